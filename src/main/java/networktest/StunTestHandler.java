/*
 * Receives callbacks from a libbox STUN test and, as a stream listener, connects an event emitter
 * to the shared NetworkTester. Callbacks from the test only launch coroutines in the tester's
 * scope, where the sinks and jobs are updated. The kind picks the onSession channel. Kinds 1 to 4
 * subscribe to StreamManager flows, and any other kind registers the quality sink used by the
 * network quality test. This is the reverse of NetworkQualityHandler, whose kind 1 registers the
 * STUN sink.
 */
package networktest;

import app.share.ShareSuspendLambda;

import coroutine.ScopeBuilders;

import events.EventEmitter;
import events.StreamListener;

import kotlinx.coroutines.flow.FlowKt;


import io.nekohasekai.libbox.STUNTestHandler;
import io.nekohasekai.libbox.STUNTestProgress;
import io.nekohasekai.libbox.STUNTestResult;

import kotlin.jvm.internal.Intrinsics;

import streams.StreamManager;

/**
 * STUN test callbacks; as a stream listener the kind selects which sink or
 * manager stream is connected to the emitter.
 */
public final class StunTestHandler implements STUNTestHandler, StreamListener {

    public final NetworkTester tester;

    public final int kind;

    public StunTestHandler(NetworkTester networkTester, int kind) {
        this.kind = kind;
        this.tester = networkTester;
    }

    /**
     * Kinds 1 to 4 ignore cancellation. Any other kind drops the quality sink, then calls stopQuality.
     */
    @Override
    public void onCancel() {
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
            case 4:
                return;
            default:
                // Only the quality channel reacts to cancel: clearing qualitySink first means
                // later quality failures find no sink and send nothing, then stopQuality is
                // called.
                NetworkTester networkTester = this.tester;
                networkTester.qualitySink = null;
                networkTester.stopQuality();
                return;
        }
    }

    @Override
    public void onError(String str) {
        // Runs TestFailedAction case 1, which reports STUN_FAILED to stunSink with a default text
        // for a null message and clears stunTest and stunJob.
        ScopeBuilders.launch(this.tester.scope, null, new TestFailedAction(this.tester, str, null, 1), 3);
    }

    @Override
    public void onProgress(STUNTestProgress stunTestProgress) {
        // Null progress is ignored; otherwise it goes to ShareSuspendLambda variant 5 in the
        // tester's scope, as results go to variant 6.
        if (stunTestProgress == null) {
            return;
        }
        NetworkTester networkTester = this.tester;
        ScopeBuilders.launch(networkTester.scope, null, new ShareSuspendLambda(networkTester, stunTestProgress, null, 5), 3);
    }

    @Override
    public void onResult(STUNTestResult stunTestResult) {
        if (stunTestResult == null) {
            return;
        }
        NetworkTester networkTester = this.tester;
        ScopeBuilders.launch(networkTester.scope, null, new ShareSuspendLambda(networkTester, stunTestResult, null, 6), 3);
    }

    @Override
    public void onSession(EventEmitter emitter) {
        switch (this.kind) {
            case 1: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                // Same late-initialised manager check as in the other handler: a session opened
                // before manager is set throws, and throw null is never reached.
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                // stateFlow elements go through StateCallbackAction case 0; kinds 2, 3 and 4 below
                // use ResultCallbackAction cases 1, 3 and 5, all collected in the tester's scope.
                FlowKt.launchIn(FlowKt.onEach(manager.stateFlow, new StateCallbackAction(emitter, null, 0)), networkTester.scope);
                return;
            }
            case 2: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.listFlow, new ResultCallbackAction(emitter, null, 1)), networkTester.scope);
                return;
            }
            case 3: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.listChanges, new ResultCallbackAction(emitter, null, 3)), networkTester.scope);
                return;
            }
            case 4: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.listEvents, new ResultCallbackAction(emitter, null, 5)), networkTester.scope);
                return;
            }
            default:
                this.tester.qualitySink = emitter;
                return;
        }
    }
}
