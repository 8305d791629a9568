/*
 * Receives callbacks from a libbox network quality test and, as a stream listener, wires an event
 * emitter to the shared NetworkTester. Progress, result and error callbacks only launch coroutines
 * in the tester's scope, so the sink and job fields they touch are updated there rather than on
 * the calling thread. The kind chosen at construction decides both what onCancel does and which
 * sink or StreamManager flow onSession connects, so one class serves several channels.
 */
package networktest;

import app.share.ShareSuspendLambda;

import coroutine.ScopeBuilders;

import events.EventEmitter;
import events.StreamListener;

import kotlinx.coroutines.flow.FlowKt;


import io.nekohasekai.libbox.NetworkQualityProgress;
import io.nekohasekai.libbox.NetworkQualityResult;
import io.nekohasekai.libbox.NetworkQualityTestHandler;

import kotlin.jvm.internal.Intrinsics;

import streams.StreamManager;

/**
 * Network quality test callbacks; as a stream listener the kind selects which
 * sink or manager stream is connected to the emitter.
 */
public final class NetworkQualityHandler implements NetworkQualityTestHandler, StreamListener {

    public final NetworkTester tester;

    /**
     * Kind 1 is the STUN sink channel; kinds 2, 3, 4 and any other value subscribe to mapFlow,
     * listUpdates, textFlow and textUpdates respectively.
     */
    public final int kind;

    public NetworkQualityHandler(NetworkTester networkTester, int kind) {
        this.kind = kind;
        this.tester = networkTester;
    }

    /**
     * Only kind 1 reacts: it drops the STUN sink, then calls stopStun. Other kinds do nothing.
     */
    @Override
    public void onCancel() {
        switch (this.kind) {
            case 1:
                NetworkTester networkTester = this.tester;
                // The sink is cleared before stopStun so failure actions, which send only when
                // stunSink is non-null, no longer report to the cancelled listener.
                networkTester.stunSink = null;
                networkTester.stopStun();
                return;
            default:
                return;
        }
    }

    @Override
    public void onError(String str) {
        // Runs TestFailedAction case 0, which reports QUALITY_FAILED to the quality sink,
        // substituting a default text when the message is null, and clears qualityTest and
        // qualityJob.
        ScopeBuilders.launch(this.tester.scope, null, new TestFailedAction(this.tester, str, null, 0), 3);
    }

    @Override
    public void onProgress(NetworkQualityProgress networkQualityProgress) {
        // Null progress is ignored; otherwise it is handed to ShareSuspendLambda variant 3 in the
        // tester's scope.
        if (networkQualityProgress == null) {
            return;
        }
        NetworkTester networkTester = this.tester;
        ScopeBuilders.launch(networkTester.scope, null, new ShareSuspendLambda(networkTester, networkQualityProgress, null, 3), 3);
    }

    @Override
    public void onResult(NetworkQualityResult networkQualityResult) {
        // Null results are dropped; others go to ShareSuspendLambda variant 4.
        if (networkQualityResult == null) {
            return;
        }
        NetworkTester networkTester = this.tester;
        ScopeBuilders.launch(networkTester.scope, null, new ShareSuspendLambda(networkTester, networkQualityResult, null, 4), 3);
    }

    @Override
    public void onSession(EventEmitter emitter) {
        switch (this.kind) {
            case 1:
                // Storing the emitter here is what lets STUN failures from TestFailedAction and
                // QualityFailedAction reach this listener.
                this.tester.stunSink = emitter;
                return;
            case 2: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                // manager is a late-initialised property: a session opened before it is set throws
                // UninitializedPropertyAccessException, and the throw null after it is never
                // reached.
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                // Each Map emitted by mapFlow is sent to the emitter through ResultCallbackAction
                // case 0; the collection runs in the tester's scope and ends when that scope is
                // cancelled.
                FlowKt.launchIn(FlowKt.onEach(manager.mapFlow, new ResultCallbackAction(emitter, null, 0)), networkTester.scope);
                return;
            }
            case 3: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.listUpdates, new ResultCallbackAction(emitter, null, 2)), networkTester.scope);
                return;
            }
            case 4: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.textFlow, new ResultCallbackAction(emitter, null, 4)), networkTester.scope);
                return;
            }
            default: {
                NetworkTester networkTester = this.tester;
                StreamManager manager = networkTester.manager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("manager");
                    throw null;
                }
                FlowKt.launchIn(FlowKt.onEach(manager.textUpdates, new ResultCallbackAction(emitter, null, 6)), networkTester.scope);
                return;
            }
        }
    }
}
