/*
 * Tests NetworkTester's event streams under Robolectric. Recorder sinks attach through the
 * listeners map, starts launch work on tester.scope, and until idles the main looper, where
 * results are delivered, until a condition holds. The tester keeps its current test objects, jobs
 * and sinks in public fields. The tests read those fields to check that finishing, failing or
 * cancelling clears them. The eight manager streams read a StreamManager that must be set before
 * they are listened to.
 */
package networktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.share.ValueSupplier;

import coroutine.ScopeBuilders;

import events.EventEmitter;
import events.StreamListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import options.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import streams.StreamManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkTesterTest {

    /** Records what a stream sends: success events, and errors as "code: message". */
    public static final class Recorder implements EventEmitter {
        /**
         * Events in arrival order. Errors land as strings, so tests tell a failure from a progress
         * map by its type.
         */
        public final List<Object> events = new ArrayList<>();

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String code, String message) {
            events.add(code + ": " + message);
        }

        /**
         * Gives null before the first event so predicates can poll early.
         */
        public Object last() {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Runs 500 rounds of idle and a 10 ms sleep. idle runs posted main looper tasks, and the
        // sleep gives background work time to post more. The final check fails the test with
        // "timed out" if done still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * True only when the last event is a map with isRunning FALSE. An error string, or a progress
     * map with TRUE, gives false.
     */
    private static boolean finished(Recorder sink) {
        return sink.last() instanceof Map && Boolean.FALSE.equals(((Map) sink.last()).get("isRunning"));
    }

    @Test
    public void qualityTestSendsProgressThenResultAndClearsItself() throws Exception {
        NetworkTester tester = new NetworkTester();
        Recorder sink = new Recorder();
        tester.listeners().get("quality").onSession(sink);
        tester.startQuality();
        until(() -> finished(sink));
        Map first = (Map) sink.events.get(0);
        Map result = (Map) sink.last();
        // Five events in all, the last being the result. The first is progress with isRunning
        // TRUE, a lower downloadCapacityBps than the result and the same keys.
        assertEquals(5, sink.events.size());
        assertEquals(Boolean.TRUE, first.get("isRunning"));
        assertTrue((Long) first.get("downloadCapacityBps") < (Long) result.get("downloadCapacityBps"));
        assertEquals(result.keySet(), first.keySet());
        // After the result, both the test object and its job are cleared.
        assertNull(tester.qualityTest);
        assertNull(tester.qualityJob);
    }

    @Test
    public void stunTestNamesPhasesAndNatBehaviourAndReportsBadServers() throws Exception {
        NetworkTester tester = new NetworkTester();
        Recorder sink = new Recorder();
        tester.listeners().get("stun").onSession(sink);
        tester.startStun("stun.example.org:3478");
        until(() -> finished(sink));
        Map binding = (Map) sink.events.get(0);
        Map result = (Map) sink.last();
        assertEquals("binding", binding.get("phase"));
        // NAT values of 0 are sent empty while in progress.
        assertEquals("", binding.get("natMapping"));
        // The third event is already in the nat_filtering phase.
        assertEquals("nat_filtering", ((Map) sink.events.get(2)).get("phase"));
        assertEquals("done", result.get("phase"));
        // natMapping must end in Dependent or be Endpoint Independent. After success only stunJob,
        // not stunTest, is checked.
        assertTrue(((String) result.get("natMapping")).endsWith("Dependent") || "Endpoint Independent".equals(result.get("natMapping")));
        assertEquals(Boolean.TRUE, result.get("natTypeSupported"));
        assertNull(tester.stunJob);

        // A non-numeric port fails with STUN_FAILED and clears both the test and the job.
        tester.startStun("stun.example.org:port");
        until(() -> sink.last() instanceof String);
        assertEquals("STUN_FAILED: invalid STUN server: stun.example.org:port", sink.last());
        assertNull(tester.stunTest);
        assertNull(tester.stunJob);
    }

    @Test
    public void errorsGetAFixedTextWhenTheyHaveNoMessage() throws Exception {
        NetworkTester tester = new NetworkTester();
        Recorder quality = new Recorder();
        Recorder stun = new Recorder();
        tester.listeners().get("quality").onSession(quality);
        tester.listeners().get("stun").onSession(stun);
        // onError with null gives the fixed text. A message that is given passes through after the
        // STUN_FAILED code.
        new NetworkQualityHandler(tester, 0).onError(null);
        new StunTestHandler(tester, 0).onError("no route");
        until(() -> quality.events.size() == 1 && stun.events.size() == 1);
        assertEquals("QUALITY_FAILED: Network quality test failed", quality.last());
        assertEquals("STUN_FAILED: no route", stun.last());

        // An exception from a start keeps the test object but clears the job.
        tester.qualityTest = new io.nekohasekai.libbox.NetworkQualityTest();
        tester.qualityJob = JobKt.Job((Job) null);
        // The exception's message becomes the error text after QUALITY_FAILED.
        ScopeBuilders.launch(tester.scope, null, new QualityFailedAction(tester, new IllegalStateException("engine down"), null, 0), 3);
        until(() -> quality.events.size() == 2);
        assertEquals("QUALITY_FAILED: engine down", quality.last());
        assertNull(tester.qualityJob);
        assertTrue(tester.qualityTest != null);
    }

    @Test
    public void resultWithoutSinkStillClearsTheTest() throws Exception {
        NetworkTester tester = new NetworkTester();
        // No sink is attached, yet the result is still handled and clears both job and test.
        tester.startQuality();
        until(() -> tester.qualityJob == null);
        assertNull(tester.qualityTest);
    }

    @Test
    public void cancellingAListenerStopsItsTest() throws Exception {
        NetworkTester tester = new NetworkTester();
        Map<String, StreamListener> listeners = tester.listeners();
        Recorder quality = new Recorder();
        Recorder stun = new Recorder();
        listeners.get("quality").onSession(quality);
        listeners.get("stun").onSession(stun);
        tester.startQuality();
        tester.startStun("stun.example.org");
        listeners.get("quality").onCancel();
        listeners.get("stun").onCancel();
        // Cancel clears sinks and tests at once, with no looper run in between.
        assertNull(tester.qualitySink);
        assertNull(tester.stunSink);
        assertNull(tester.qualityTest);
        assertNull(tester.stunTest);
        // Gives the cancelled work time to post anything, then runs the looper. No event may reach
        // either recorder.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quality.events.isEmpty() && stun.events.isEmpty());
    }

    @Test
    public void managerStreamsReachTheirListeners() throws Exception {
        NetworkTester tester = new NetworkTester();
        Map<String, StreamListener> listeners = tester.listeners();
        // Before manager is set, listening to a manager stream throws
        // UninitializedPropertyAccessException.
        assertThrows(UninitializedPropertyAccessException.class, () -> listeners.get("mapFlow").onSession(new Recorder()));

        StreamManager manager = new StreamManager();
        tester.manager = manager;
        // Values are emitted before any listener attaches. Each recorder must still receive
        // exactly that value as its only event, so a new session gets the latest value.
        manager.stateFlow.tryEmit(2);
        manager.mapFlow.tryEmit(Map.of("k", 1));
        manager.listFlow.tryEmit(List.of("a"));
        manager.listUpdates.tryEmit(List.of("b"));
        manager.listChanges.tryEmit(List.of("c"));
        manager.listEvents.tryEmit(List.of("d"));
        manager.textFlow.tryEmit("e");
        manager.textUpdates.tryEmit("f");
        Map<String, Object> expected = Map.of("stateFlow", 2, "mapFlow", Map.of("k", 1), "listFlow", List.of("a"), "listUpdates", List.of("b"),
                "listChanges", List.of("c"), "listEvents", List.of("d"), "textFlow", "e", "textUpdates", "f");
        Map<String, Recorder> recorders = new java.util.HashMap<>();
        for (String stream : expected.keySet()) {
            recorders.put(stream, new Recorder());
            listeners.get(stream).onSession(recorders.get(stream));
        }
        until(() -> recorders.values().stream().allMatch(r -> r.events.size() == 1));
        for (String stream : expected.keySet()) {
            assertEquals(stream, expected.get(stream), recorders.get(stream).last());
        }
    }

    @Test
    public void valuesAndACancelledDelayLeavingNoTask() throws Exception {
        // The int given to ValueSupplier picks what invoke returns: a plain number for 0, and Mode
        // objects with value 0 and 1 for 2 and 3.
        assertEquals(33554432, new ValueSupplier(0).invoke());
        assertEquals(0, ((Mode) new ValueSupplier(2).invoke()).value);
        assertEquals(1, ((Mode) new ValueSupplier(3).invoke()).value);

        NetworkTester tester = new NetworkTester();
        Function2<Object, Object, Object> waiting = (scope, continuation) -> DelayKt.delay(60_000, (Continuation) continuation);
        Job job = ScopeBuilders.launch(tester.scope, null, waiting, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // After idle the 60 s delay is still queued on the main looper, so the next task time is
        // not zero.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        job.cancel(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the job must take the delay off the queue; a zero time means nothing is left
        // scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
