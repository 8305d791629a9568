package networktest;

import coroutine.Scope;

import events.EventEmitter;

import ktbase.UnitValue;

import ktcoroutines.SuspendContinuation;

import ktfunctions.TwoArgFunction;

import ktlambda.SuspendLambdaBase;

import ktutil.ResultUtils;

/**
 * Reports an error message of the network quality test (case 0) or of the
 * STUN test (case 1) to the matching event sink and clears the related state.
 */
public final class TestFailedAction extends SuspendLambdaBase implements TwoArgFunction {

    public final NetworkTester tester;
    public final int caseIndex;
    /**
     * May be null; invokeSuspend substitutes a fixed text per case.
     */
    public final String message;

    public TestFailedAction(NetworkTester networkTester, String str, SuspendContinuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.tester = networkTester;
        this.message = str;
    }

    /**
     * Builds a fresh action per call and runs it straight away with Unit; its return value is
     * ignored.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                Scope scope = (Scope) obj;
                TestFailedAction action = (TestFailedAction) create((SuspendContinuation) obj2, scope);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
            default: {
                Scope scope = (Scope) obj;
                TestFailedAction action = (TestFailedAction) create((SuspendContinuation) obj2, scope);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * The copy keeps tester, message and case; the scope argument is not stored.
     */
    @Override
    public final SuspendContinuation create(SuspendContinuation continuation, Object obj) {
        switch (this.caseIndex) {
            case 0:
                return new TestFailedAction(this.tester, this.message, continuation, 0);
            default:
                return new TestFailedAction(this.tester, this.message, continuation, 1);
        }
    }

    /**
     * Case 0 is the quality test, any other case the STUN test. Both the test object and its job
     * are cleared whether or not a sink is attached.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.caseIndex) {
            case 0:
                ResultUtils.throwOnFailure(obj);
                EventEmitter qualitySink = this.tester.qualitySink;
                if (qualitySink != null) {
                    String str = this.message;
                    // A null message is replaced by a fixed text, so the sink always receives one.
                    if (str == null) {
                        str = "Network quality test failed";
                    }
                    qualitySink.error("QUALITY_FAILED", str);
                }
                NetworkTester networkTester = this.tester;
                networkTester.qualityTest = null;
                networkTester.qualityJob = null;
                return UnitValue.INSTANCE;
            default:
                ResultUtils.throwOnFailure(obj);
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
                return UnitValue.INSTANCE;
        }
    }
}
