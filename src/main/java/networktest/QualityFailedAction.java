package networktest;

import coroutine.Scope;

import events.EventEmitter;

import ktbase.UnitValue;

import ktcoroutines.SuspendContinuation;

import ktfunctions.TwoArgFunction;

import ktlambda.SuspendLambdaBase;

import ktutil.ResultUtils;

/**
 * Reports an exception of the network quality test (case 0) or of the STUN
 * test (case 1) to the matching event sink and clears the related state.
 */
public final class QualityFailedAction extends SuspendLambdaBase implements TwoArgFunction {

    public final NetworkTester tester;
    public final Exception error;
    public final int caseIndex;

    public QualityFailedAction(NetworkTester networkTester, Exception exc, SuspendContinuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.tester = networkTester;
        this.error = exc;
    }

    /**
     * Case 0 reports to qualitySink and clears qualityJob; other cases use stunSink and stunJob.
     * The message goes out unchanged, even when null. Unlike TestFailedAction, qualityTest and
     * stunTest stay set.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (caseIndex) {
            case 0:
                // Rethrows if the resumed value is a failure, before any event is sent.
                ResultUtils.throwOnFailure(obj);
                EventEmitter qualitySink = this.tester.qualitySink;
                // With no sink attached the error is dropped, but the job is still cleared.
                if (qualitySink != null) {
                    qualitySink.error("QUALITY_FAILED", this.error.getMessage());
                }
                this.tester.qualityJob = null;
                return UnitValue.INSTANCE;
            default:
                ResultUtils.throwOnFailure(obj);
                EventEmitter stunSink = this.tester.stunSink;
                if (stunSink != null) {
                    stunSink.error("STUN_FAILED", this.error.getMessage());
                }
                this.tester.stunJob = null;
                return UnitValue.INSTANCE;
        }
    }

    /**
     * Each start gets a fresh action with the same tester, error and case. The received object is
     * not kept.
     */
    @Override
    public final SuspendContinuation create(SuspendContinuation continuation, Object obj) {
        switch (caseIndex) {
            case 0:
                return new QualityFailedAction(this.tester, this.error, continuation, 0);
            default:
                return new QualityFailedAction(this.tester, this.error, continuation, 1);
        }
    }

    /**
     * Runs the fresh action at once with Unit, so throwOnFailure passes. The result of
     * invokeSuspend is discarded.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (caseIndex) {
            case 0: {
                Scope scope = (Scope) obj;
                QualityFailedAction action = (QualityFailedAction) create((SuspendContinuation) obj2, scope);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
            default: {
                Scope scope = (Scope) obj;
                QualityFailedAction action = (QualityFailedAction) create((SuspendContinuation) obj2, scope);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }
}
