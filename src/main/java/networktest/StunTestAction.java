/*
 * Suspend lambda with two unrelated bodies, chosen by the constructor used. The first starts a
 * libbox STUN test against a server with a StunTestHandler. The second writes a Long under a
 * CacheKey into the CacheState it is invoked with. The three object fields take a different
 * meaning in each case, and create must rebuild them the same way, so a change to one constructor
 * has to match the casts in create and invokeSuspend.
 */
package networktest;

import app.cache.CacheKey;
import app.cache.CacheState;

import kotlinx.coroutines.CoroutineScope;

import io.nekohasekai.libbox.STUNTest;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

/**
 * Case 0 starts a STUN test against the given server with the given handler;
 * case 1 stores a Long value under a key in the received cache state.
 */
public final class StunTestAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int caseIndex;
    /**
     * For case 0 the STUNTest; for case 1 it stays null until create stores the CacheState
     * received as the lambda argument.
     */
    public Object target;
    /**
     * The server string in case 0, the CacheKey in case 1.
     */
    public final Object server;
    /**
     * The StunTestHandler in case 0, the Long value in case 1.
     */
    public final Object handler;

    public StunTestAction(STUNTest stunTest, String str, StunTestHandler stunTestHandler, Continuation continuation) {
        super(2, continuation);
        this.caseIndex = 0;
        this.target = stunTest;
        this.server = str;
        this.handler = stunTestHandler;
    }

    public StunTestAction(CacheKey cacheKey, Long value, Continuation continuation) {
        super(2, continuation);
        this.caseIndex = 1;
        this.server = cacheKey;
        this.handler = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (caseIndex) {
            // Case 0 ignores obj, the coroutine scope, and copies the captured test, server and
            // handler.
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
                CoroutineScope scope = (CoroutineScope) obj;
                StunTestAction action = (StunTestAction) create(scope, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            default: {
                CacheState cacheState = (CacheState) obj;
                StunTestAction action = (StunTestAction) create(cacheState, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (caseIndex) {
            case 0:
                // After a failed resume result is rethrown, the test is started from inside the
                // coroutine with the captured server and handler.
                ResultKt.throwOnFailure(obj);
                ((STUNTest) this.target).start((String) this.server, (StunTestHandler) this.handler);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                ((CacheState) this.target).set((CacheKey) this.server, (Long) this.handler);
                return Unit.INSTANCE;
        }
    }
}
