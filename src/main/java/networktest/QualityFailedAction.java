/*
 * Coroutine body that reports an exception of one test to its event sink and marks that test's job
 * as finished. invoke follows the suspend-lambda pattern: create copies the captured tester,
 * exception and case into a fresh instance bound to the continuation, then invokeSuspend does the
 * work on that copy.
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
 * Reports an exception of the network quality test (case 0) or of the STUN
 * test (case 1) to the matching event sink and clears the related state.
 */
public final class QualityFailedAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final NetworkTester tester;
    public final Exception error;
    public final int caseIndex;

    public QualityFailedAction(NetworkTester networkTester, Exception exc, Continuation continuation, int caseIndex) {
        // Arity 2 matches invoke's two arguments, the coroutine scope and the continuation.
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.tester = networkTester;
        this.error = exc;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (caseIndex) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure result, so nothing is
                // reported or cleared.
                ResultKt.throwOnFailure(obj);
                EventEmitter qualitySink = this.tester.qualitySink;
                if (qualitySink != null) {
                    // The exception message is passed as is and may be null; no default text is
                    // supplied here.
                    qualitySink.error("QUALITY_FAILED", this.error.getMessage());
                }
                // Only the job is cleared; qualityTest keeps its value, unlike TestFailedAction,
                // which clears both.
                this.tester.qualityJob = null;
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                EventEmitter stunSink = this.tester.stunSink;
                if (stunSink != null) {
                    // Same steps for the STUN test: STUN_FAILED goes to stunSink when one is
                    // registered, then stunJob is cleared.
                    stunSink.error("STUN_FAILED", this.error.getMessage());
                }
                this.tester.stunJob = null;
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (caseIndex) {
            case 0:
                return new QualityFailedAction(this.tester, this.error, continuation, 0);
            default:
                return new QualityFailedAction(this.tester, this.error, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (caseIndex) {
            case 0: {
                CoroutineScope scope = (CoroutineScope) obj;
                QualityFailedAction action = (QualityFailedAction) create(scope, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineScope scope = (CoroutineScope) obj;
                QualityFailedAction action = (QualityFailedAction) create(scope, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }
}
