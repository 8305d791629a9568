package networktest;

import app.cache.CacheKey;
import app.cache.CacheState;

import coroutine.Scope;

import io.nekohasekai.libbox.STUNTest;

import ktbase.UnitValue;

import ktcoroutines.SuspendContinuation;

import ktfunctions.TwoArgFunction;

import ktlambda.SuspendLambdaBase;

import ktutil.ResultUtils;

/**
 * Case 0 starts a STUN test against the given server with the given handler;
 * case 1 stores a Long value under a key in the received cache state.
 */
public final class StunTestAction extends SuspendLambdaBase implements TwoArgFunction {
    /**
     * 0 starts a STUN test, 1 writes a cache entry. Which constructor is used fixes the case.
     */
    public final int caseIndex;
    /**
     * Case 0 holds the STUNTest from the constructor. Case 1 holds null until create stores the
     * received cache state here.
     */
    public Object target;
    /**
     * Holds the server string in case 0 and the cache key in case 1. handler holds the test
     * handler or the Long value.
     */
    public final Object server;
    public final Object handler;

    public StunTestAction(STUNTest stunTest, String str, StunTestHandler stunTestHandler, SuspendContinuation continuation) {
        super(2, continuation);
        this.caseIndex = 0;
        this.target = stunTest;
        this.server = str;
        this.handler = stunTestHandler;
    }

    public StunTestAction(CacheKey cacheKey, Long value, SuspendContinuation continuation) {
        super(2, continuation);
        this.caseIndex = 1;
        this.server = cacheKey;
        this.handler = value;
    }

    /**
     * Case 0 ignores the received object. Case 1 keeps it as the cache state to write into.
     */
    @Override
    public final SuspendContinuation create(SuspendContinuation continuation, Object obj) {
        switch (caseIndex) {
            case 0:
                return new StunTestAction((STUNTest) this.target, (String) this.server, (StunTestHandler) this.handler, continuation);
            default:
                StunTestAction action = new StunTestAction((CacheKey) this.server, (Long) this.handler, continuation);
                action.target = obj;
                return action;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (caseIndex) {
            case 0: {
                Scope scope = (Scope) obj;
                StunTestAction action = (StunTestAction) create((SuspendContinuation) obj2, scope);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
            default: {
                CacheState cacheState = (CacheState) obj;
                StunTestAction action = (StunTestAction) create((SuspendContinuation) obj2, cacheState);
                UnitValue unit = UnitValue.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * Case 1 needs target set by create, so it must be started through invoke, not on a
     * constructor-built instance.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (caseIndex) {
            case 0:
                ResultUtils.throwOnFailure(obj);
                ((STUNTest) this.target).start((String) this.server, (StunTestHandler) this.handler);
                return UnitValue.INSTANCE;
            default:
                ResultUtils.throwOnFailure(obj);
                ((CacheState) this.target).set((CacheKey) this.server, (Long) this.handler);
                return UnitValue.INSTANCE;
        }
    }
}
