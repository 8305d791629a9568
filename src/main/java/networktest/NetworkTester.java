/*
 * Coordinates two long-running network tests and the stream listeners the host subscribes to. Its
 * scope combines a SupervisorJob, so one failed child does not cancel the others, with a
 * dispatcher on the main looper, so any launch without its own context runs on the main thread.
 * Each start method stores the test object and its Job, and the matching stop cancels both and
 * clears the fields. Stopping twice, or before starting, therefore does nothing. A failure while
 * creating a test is reported by QualityFailedAction, launched on the main-looper scope.
 */
package networktest;

import android.os.Handler;
import android.os.Looper;

import app.share.ShareSuspendLambda;

import coroutine.ScopeBuilders;

import dispatch.LooperDispatcher;

import events.EventEmitter;
import events.StreamListener;

import io.nekohasekai.libbox.NetworkQualityTest;
import io.nekohasekai.libbox.STUNTest;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import streams.StreamManager;

/**
 * The plug-in object the host talks to: it starts and stops the network quality and STUN tests and
 * hands the host one stream listener per stream. Events reach the sinks on the main looper.
 */
public final class NetworkTester {
    /**
     * Every coroutine launched from this class inherits this supervisor job as its parent, so
     * cancelling the scope would stop them all.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null)
            .plus(new LooperDispatcher(new Handler(Looper.getMainLooper()))));
    // Unset until the app sets it; a listener on a manager stream fails before then.
    public StreamManager manager;
    public EventEmitter qualitySink;
    public EventEmitter stunSink;
    public NetworkQualityTest qualityTest;
    public Job qualityJob;
    public STUNTest stunTest;
    public Job stunJob;

    /**
     * The ten listeners keyed by stream: the two test sinks and the manager's eight streams.
     */
    public final Map<String, StreamListener> listeners() {
        // Every call builds a fresh map with fresh handler objects, and the LinkedHashMap keeps
        // the insertion order shown below.
        Map<String, StreamListener> map = new LinkedHashMap<>();
        map.put("quality", new StunTestHandler(this, 0));
        map.put("stun", new NetworkQualityHandler(this, 1));
        map.put("stateFlow", new StunTestHandler(this, 1));
        map.put("listFlow", new StunTestHandler(this, 2));
        map.put("listChanges", new StunTestHandler(this, 3));
        map.put("listEvents", new StunTestHandler(this, 4));
        map.put("mapFlow", new NetworkQualityHandler(this, 2));
        map.put("listUpdates", new NetworkQualityHandler(this, 3));
        map.put("textFlow", new NetworkQualityHandler(this, 4));
        map.put("textUpdates", new NetworkQualityHandler(this, 0));
        return map;
    }

    // Runs the quality test on IO; its events come back through NetworkQualityHandler.
    public final void startQuality() {
        try {
            NetworkQualityTest test = new NetworkQualityTest();
            this.qualityTest = test;
            // Mask 2 keeps Dispatchers.getIO() as the context, so the test body runs off the main
            // thread; ShareSuspendLambda kind 2 receives the test and its handler.
            this.qualityJob = ScopeBuilders.launch(this.scope, Dispatchers.getIO(), new ShareSuspendLambda(test, new NetworkQualityHandler(this, 0), null, 2), 2);
        } catch (Exception e) {
            // Mask 3 replaces the null context with the default, so this launch runs on the
            // scope's main-looper dispatcher; QualityFailedAction gets 0 here and 1 in startStun.
            ScopeBuilders.launch(this.scope, null, new QualityFailedAction(this, e, null, 0), 3);
        }
    }

    // Runs a STUN test against server on IO; its events come back through StunTestHandler.
    public final void startStun(String server) {
        try {
            STUNTest test = new STUNTest();
            this.stunTest = test;
            // The test object is stored before its job is launched, so stopStun can cancel the
            // test even while the launch is still pending.
            this.stunJob = ScopeBuilders.launch(this.scope, Dispatchers.getIO(), new StunTestAction(test, server, new StunTestHandler(this, 0), null), 2);
        } catch (Exception e) {
            ScopeBuilders.launch(this.scope, null, new QualityFailedAction(this, e, null, 1), 3);
        }
    }

    // Stops and clears the quality test.
    public final void stopQuality() {
        if (this.qualityTest != null) {
            // The test is cancelled before its job, and both fields are cleared even when one of
            // them was already null.
            this.qualityTest.cancel();
        }
        if (this.qualityJob != null) {
            this.qualityJob.cancel(null);
        }
        this.qualityTest = null;
        this.qualityJob = null;
    }

    // Stops and clears the STUN test.
    public final void stopStun() {
        if (this.stunTest != null) {
            this.stunTest.cancel();
        }
        if (this.stunJob != null) {
            this.stunJob.cancel(null);
        }
        this.stunTest = null;
        this.stunJob = null;
    }
}
