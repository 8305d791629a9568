/*
 * Coroutine body launched by a test handler's onError: it reports the error text to the failed
 * test's sink and then drops the tester's references to that test and its job. invoke creates a
 * fresh copy bound to the continuation and runs invokeSuspend on it. The case index, 0 for the
 * network quality test and 1 for STUN, picks the sink, error code, default text and fields.
 */
package networktest;

import kotlinx.coroutines.CoroutineScope;

import events.EventEmitter;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

/**
 * Reports an error message of the network quality test (case 0) or of the
 * STUN test (case 1) to the matching event sink and clears the related state.
 */
public final class TestFailedAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final NetworkTester tester;
    public final int caseIndex;
    /**
     * Error text from the libbox callback; may be null, in which case a default text is sent.
     */
    public final String message;

    public TestFailedAction(NetworkTester networkTester, String str, Continuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.tester = networkTester;
        this.message = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                CoroutineScope scope = (CoroutineScope) obj;
                TestFailedAction action = (TestFailedAction) create(scope, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineScope scope = (CoroutineScope) obj;
                TestFailedAction action = (TestFailedAction) create(scope, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Any index other than 0 is rebuilt as 1, so it is handled as a STUN failure.
        switch (this.caseIndex) {
            case 0:
                return new TestFailedAction(this.tester, this.message, continuation, 0);
            default:
                return new TestFailedAction(this.tester, this.message, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.caseIndex) {
            case 0:
                // Rethrows when the coroutine resumed with a failure, so nothing is reported or
                // cleared.
                ResultKt.throwOnFailure(obj);
                EventEmitter qualitySink = this.tester.qualitySink;
                // With no registered sink, for example after onCancel cleared it, the error is not
                // sent, but the state below is still cleared.
                if (qualitySink != null) {
                    String str = this.message;
                    if (str == null) {
                        str = "Network quality test failed";
                    }
                    qualitySink.error("QUALITY_FAILED", str);
                }
                // Resets both the test object and its job, so the tester holds no reference to the
                // failed quality test.
                NetworkTester networkTester = this.tester;
                networkTester.qualityTest = null;
                networkTester.qualityJob = null;
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                EventEmitter stunSink = this.tester.stunSink;
                if (stunSink != null) {
                    String str2 = this.message;
                    if (str2 == null) {
                        str2 = "STUN test failed";
                    }
                    stunSink.error("STUN_FAILED", str2);
                }
                NetworkTester networkTester2 = this.tester;
                networkTester2.stunTest = null;
                networkTester2.stunJob = null;
                return Unit.INSTANCE;
        }
    }
}
