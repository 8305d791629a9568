/*
 * Walks five jobs in a fixed order and waits on each through printed lines. Every printer and
 * answer sink writes to standard output and also appends to printed. until from NetworkTesterTest
 * then polls printedEnding, or a prefix match, until a job has reported. All jobs share one
 * Robolectric application and its main looper, which until idles. The DNS step leaves the default
 * network inactive for the steps after it. Results are printed rather than asserted, so apart from
 * thrown exceptions only a timed-out wait fails the run.
 */
package example;

import static networktest.NetworkTesterTest.until;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import app.cache.CacheKey;
import app.cache.CacheState;
import app.cache.CacheStateTest;
import app.cache.StateSnapshotCoroutine;
import app.share.ShareSuspendLambda;
import app.share.Share;
import app.transport.LocalDnsTransport;

import channel.ResultSink;

import cloudmessaging.CloudMessagingApi;
import cloudmessaging.CloudMessagingClient;
import cloudmessaging.CloudMessagingServiceProxy;
import cloudmessaging.CloudMessagingTest;
import cloudmessaging.RegisterCallback;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import events.EventEmitter;

import io.nekohasekai.libbox.ExchangeContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import networktest.NetworkTester;
import networktest.StunTestAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import playservices.CloudMessagingServiceStandIn;

import streams.StreamManager;

/**
 * The example: plays the host (Android under Robolectric, the UI framework, the network engine and
 * Play services), calls each job with real input and prints what comes back. Run by the README's
 * second command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lines are kept in order and never cleared, so an earlier line can satisfy a later wait that
     * looks for the same ending.
     */
    private final List<String> printed = new ArrayList<>();

    // The UI framework's side of a stream: prints each event.
    private EventEmitter printer(String stream) {
        return new EventEmitter() {
            @Override
            public void success(Object event) {
                print(stream + " <- " + event);
            }

            @Override
            public void error(String code, String message) {
                print(stream + " <- error " + code + ": " + message);
            }
        };
    }

    // The UI framework's side of a method call: prints its answer.
    private ResultSink answer(String call) {
        return new ResultSink() {
            @Override
            public void success(Object result) {
                print(call + " answered: " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                print(call + " answered error " + code + ": " + message);
            }
        };
    }

    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    /**
     * Matches on the ending so a wait can ignore the stream or call name that starts each line.
     */
    private boolean printedEnding(String end) {
        return printed.stream().anyMatch(line -> line.endsWith(end));
    }

    @Test
    public void run() throws Exception {
        networkTests();
        share();
        dns();
        cache();
        cloudMessaging();
    }

    private void networkTests() throws Exception {
        System.out.println("== network quality and STUN tests");
        NetworkTester tester = new NetworkTester();
        // Sinks are attached before the tests start so no event is missed.
        tester.listeners().get("quality").onSession(printer("quality"));
        tester.listeners().get("stun").onSession(printer("stun"));
        tester.startQuality();
        tester.startStun("stun.example.org:3478");
        // Waits for both the STUN result and the quality result, whichever arrives last. A quality
        // map starting with isRunning=false is its final event.
        until(() -> printedEnding("natTypeSupported=true}") && printed.stream().anyMatch(l -> l.startsWith("quality <- {isRunning=false")));
        // A port that is not a number makes STUN fail with an error on the stun stream.
        tester.startStun("stun.example.org:none");
        until(() -> printedEnding("STUN_FAILED: invalid STUN server: stun.example.org:none"));
        // Starting and cancelling at once shows what the cancel leaves in qualityTest and
        // qualityJob.
        tester.startQuality();
        tester.listeners().get("quality").onCancel();
        System.out.println("quality test cancelled: test " + tester.qualityTest + ", job " + tester.qualityJob);

        StreamManager manager = new StreamManager();
        // The other streams read the manager, so it is set before their listeners attach.
        // Attaching earlier throws, as NetworkTesterTest shows.
        tester.manager = manager;
        tester.listeners().forEach((stream, listener) -> {
            if (!stream.equals("quality") && !stream.equals("stun")) {
                listener.onSession(printer(stream));
            }
        });
        // One value per flow. The wait covers three of them, and the idle after it drains whatever
        // is still queued on the main looper.
        manager.stateFlow.tryEmit("started");
        manager.mapFlow.tryEmit(Map.of("uploaded", 12));
        manager.listFlow.tryEmit(List.of("one", "two"));
        manager.listUpdates.tryEmit(List.of(1, 2));
        manager.listChanges.tryEmit(List.of("changed"));
        manager.listEvents.tryEmit(List.of("event"));
        manager.textFlow.tryEmit("text");
        manager.textUpdates.tryEmit("update");
        until(() -> printedEnding("textUpdates <- update") && printedEnding("stateFlow <- started") && printedEnding("listEvents <- [event]"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the chooser so the next share waits for its own. If none starts, until fails on its
     * assertion.
     */
    private Intent chooser() throws Exception {
        until(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("chooser " + chooser.getAction() + " for " + send.getAction() + " " + send.getType() + ", extras " + send.getExtras());
        return chooser;
    }

    private void share() throws Exception {
        System.out.println("== share");
        Share share = new Share(app, null);
        // This call is answered only after a pick, which the next lines send through the chooser's
        // IntentSender.
        share.share(Map.of("text", "See you at eight", "subject", "Dinner"), answer("share text"));
        Intent chooser = chooser();
        // The user picks a target: the chooser reports it through its IntentSender (API 35's key).
        IntentSender picked = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.mail", "org.example.mail.Compose")), null, null);
        until(() -> printedEnding("org.example.mail/org.example.mail.Compose"));

        File photo = Files.write(new File(app.getFilesDir(), "photo.png").toPath(), new byte[] {1, 2, 3}).toFile();
        File scan = Files.write(new File(app.getFilesDir(), "scan.jpeg").toPath(), new byte[] {4, 5}).toFile();
        // No target is picked for the file share, so only its chooser is awaited, not an answer.
        share.share(Map.of("paths", List.of(photo.getPath(), scan.getPath()), "mimeTypes", List.of("image/png", "image/jpeg")), answer("share files"));
        chooser();
        // A missing file is answered with an error and starts no chooser, so the wait matches the
        // call name at the start of the line.
        share.share(Map.of("paths", List.of(new File(app.getFilesDir(), "missing.png").getPath())), answer("share missing file"));
        until(() -> printed.stream().anyMatch(line -> line.startsWith("share missing file")));
    }

    private void dns() throws Exception {
        System.out.println("== local DNS");
        LocalDnsTransport transport = new LocalDnsTransport(app);
        String[][] lookups = {{"ip4", "localhost"}, {"ip6", "localhost"}, {"ip4", "no-such-host.invalid"}};
        for (String[] lookup : lookups) {
            // A fresh ExchangeContext per lookup, since the lookup writes its answer and code into
            // the context it is given.
            ExchangeContext exchange = new ExchangeContext();
            transport.lookup(exchange, lookup[0], lookup[1]);
            System.out.println(lookup[0] + " " + lookup[1] + ": answer " + exchange.answer + ", code " + exchange.code);
        }
        // Marks the default network inactive through Robolectric's ConnectivityManager shadow,
        // then repeats the ip6 lookup to print how the transport answers without a network. The
        // setting stays for the rest of the run.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ExchangeContext exchange = new ExchangeContext();
        transport.lookup(exchange, "ip6", "localhost");
        System.out.println("no network, ip6 localhost: answer " + exchange.answer + ", code " + exchange.code);
    }

    private void cache() throws Exception {
        System.out.println("== cache state");
        CacheState old = new CacheState(new HashMap<>(Map.of(new CacheKey("theme"), "dark")), false);
        // Each edit runs an inner StateSnapshotCoroutine holding a StunTestAction with a key and a
        // value, wrapped in an outer one. CacheStateTest.run runs the outer one against a state
        // and returns a CacheState.
        StateSnapshotCoroutine first = new StateSnapshotCoroutine(new StunTestAction(new CacheKey("lastSync"), 1734300000L, null), null, 1);
        CacheState edited = (CacheState) CacheStateTest.run(new StateSnapshotCoroutine(first, null, 0), old);
        StateSnapshotCoroutine second = new StateSnapshotCoroutine(new StunTestAction(new CacheKey("launches"), 7L, null), null, 1);
        // The second edit starts from the first edit's result, not from old.
        CacheState next = (CacheState) CacheStateTest.run(new StateSnapshotCoroutine(second, null, 0), edited);
        // old is printed beside next so the output shows whether the edits changed it.
        System.out.println("new state " + next + ", old state " + old);
        try {
            // next is expected to refuse a direct set; the IllegalStateException's message is
            // printed.
            next.set(new CacheKey("theme"), "light");
        } catch (IllegalStateException e) {
            System.out.println("guarded state refuses a change: " + e.getMessage());
        }
        // ShareSuspendLambda is run with a key set and 7, with a function and 8, and with a
        // VersionedState and 1. Each result is printed after the question its run is labelled
        // with.
        System.out.println("keys theme, font missing? " + CacheStateTest.run(new ShareSuspendLambda(Set.of("theme", "font"), null, 7), next));
        System.out.println("keys theme, launches missing? " + CacheStateTest.run(new ShareSuspendLambda(Set.of("theme", "launches"), null, 7), next));
        CacheStateTest.run(new ShareSuspendLambda((Function1) state -> {
            System.out.println("function applied to " + state);
            return Unit.INSTANCE;
        }, null, 8), next);
        // DataState versions 2 and 4 sit on either side of VersionedState 3.
        System.out.println("data state v2 at or below v3? " + CacheStateTest.run(new ShareSuspendLambda(new r.VersionedState(3), null, 1), new r.DataState(2, next)));
        System.out.println("data state v4 at or below v3? " + CacheStateTest.run(new ShareSuspendLambda(new r.VersionedState(3), null, 1), new r.DataState(4, next)));
    }

    private void cloudMessaging() throws Exception {
        System.out.println("== cloud messaging");
        // Same API and client setup as CloudMessagingTest, reusing its static client builder.
        CloudMessagingApi api = new CloudMessagingApi(app, CloudMessagingApi.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        CloudMessagingClient client = CloudMessagingTest.client(app);
        CloudMessagingServiceStandIn service = new CloudMessagingServiceStandIn();
        CloudMessagingServiceProxy proxy = (CloudMessagingServiceProxy) client.createServiceInterface(service);
        Bundle request = new Bundle();
        request.putString("sender", "123456789");
        Status[] statuses = {Status.RESULT_SUCCESS, new Status(10, "sender unknown"),
                new Status(6, "sign in first", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))};
        // Each status gets a new source and callback. The task is read as soon as register
        // returns, since the exchange completes inside that call.
        for (Status status : statuses) {
            service.status = status;
            TaskCompletionSource source = new TaskCompletionSource();
            proxy.register(request, new RegisterCallback(api, source));
            Task task = source.getTask();
            System.out.println("reply to " + status.getStatusCode() + ": " + (task.isSuccessful() ? "token " + task.getResult() : task.getException()));
        }
        // Registers through the API itself, polled for up to 300 rounds of idle plus 10 ms, about
        // three seconds. It is reported as its exception, or as "no answer" if it never completes.
        Task direct = api.register(request);
        for (int i = 0; i < 300 && !direct.isComplete(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("the API call without Play services: " + (direct.isComplete() ? direct.getException() : "no answer"));
    }
}
