/*
 * Suspend lambda passed to Flow.onEach by the two test handlers, so each element a StreamManager
 * flow emits is forwarded to an event emitter as a success event. For every element, onEach calls
 * invoke, which casts the element to its expected type and lets create bind it into a new
 * instance's value field. invoke then runs invokeSuspend on that instance to call success. Case
 * indices map to flows as the handlers set them up: 0 mapFlow, 1 listFlow, 2 listUpdates, 3
 * listChanges, 4 textFlow, 5 listEvents, 6 textUpdates.
 */
package networktest;

import events.EventEmitter;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

/**
 * Forwards each value received from a manager stream to the event emitter as a
 * success event; the case index only tells the expected value type.
 */
public final class ResultCallbackAction extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the element being delivered; it stays null on the instance a handler constructs and is
     * set only on the copies create returns.
     */
    public Object value;
    /**
     * Receiving end of the session: the emitter handed to the handler's onSession.
     */
    public final EventEmitter callback;
    public final int caseIndex;

    /**
     * The 2 passed to the superclass is the lambda's arity: element and continuation.
     */
    public ResultCallbackAction(EventEmitter callback, Continuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Cases 0 to 5 keep their index and any other index becomes 6, so an instance built with
        // index 9 would deliver its element as case 6, a String.
        switch (caseIndex) {
            case 0:
                ResultCallbackAction action = new ResultCallbackAction(this.callback, continuation, 0);
                action.value = obj;
                return action;
            case 1:
                ResultCallbackAction action2 = new ResultCallbackAction(this.callback, continuation, 1);
                action2.value = obj;
                return action2;
            case 2:
                ResultCallbackAction action3 = new ResultCallbackAction(this.callback, continuation, 2);
                action3.value = obj;
                return action3;
            case 3:
                ResultCallbackAction action4 = new ResultCallbackAction(this.callback, continuation, 3);
                action4.value = obj;
                return action4;
            case 4:
                ResultCallbackAction action5 = new ResultCallbackAction(this.callback, continuation, 4);
                action5.value = obj;
                return action5;
            case 5:
                ResultCallbackAction action6 = new ResultCallbackAction(this.callback, continuation, 5);
                action6.value = obj;
                return action6;
            default:
                ResultCallbackAction action7 = new ResultCallbackAction(this.callback, continuation, 6);
                action7.value = obj;
                return action7;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The casts check element types before delivery: case 0 expects a Map, cases 1, 2, 3 and 5
        // a List, case 4 and the default a String; a mismatched element throws ClassCastException
        // here and never reaches the emitter.
        switch (caseIndex) {
            case 0: {
                Map map = (Map) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(map, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(list, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 2: {
                List list = (List) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(list, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 3: {
                List list = (List) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(list, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 4: {
                String str = (String) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(str, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 5: {
                List list = (List) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(list, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            default: {
                String str = (String) obj;
                ResultCallbackAction action = (ResultCallbackAction) create(str, (Continuation) obj2);
                action.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The element is read before throwOnFailure, which rethrows a failed resume result so that
        // no success is sent; on a normal resume the value goes to callback.success unchanged.
        switch (caseIndex) {
            case 0:
                Map map = (Map) this.value;
                ResultKt.throwOnFailure(obj);
                // Each element produces one success event; nothing here filters repeats, so an
                // element emitted twice reaches the emitter twice.
                this.callback.success(map);
                return Unit.INSTANCE;
            case 1:
                List list = (List) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(list);
                return Unit.INSTANCE;
            case 2:
                List list2 = (List) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(list2);
                return Unit.INSTANCE;
            case 3:
                List list3 = (List) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(list3);
                return Unit.INSTANCE;
            case 4:
                String str = (String) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(str);
                return Unit.INSTANCE;
            case 5:
                List list4 = (List) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(list4);
                return Unit.INSTANCE;
            default:
                String str2 = (String) this.value;
                ResultKt.throwOnFailure(obj);
                this.callback.success(str2);
                return Unit.INSTANCE;
        }
    }
}
