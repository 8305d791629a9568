/*
 * A suspend lambda that takes each element collected from a flow and hands it to an EventEmitter
 * as a success. create makes a fresh instance holding that element, and invoke runs its body at
 * once, so the emit happens synchronously inside the collector's call.
 */
package networktest;

import events.EventEmitter;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Forwards each state received from the manager's stateFlow to the event emitter as a success
 * event; case 0 is the only case.
 */
public final class StateCallbackAction extends SuspendLambda implements Function2<Object, Object, Object> {

    // Set by create to the state received from the stream.
    public Object value;
    public final EventEmitter callback;
    public final int caseIndex;

    public StateCallbackAction(EventEmitter callback, Continuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A new instance per element keeps each value separate, since the instance the collector
        // holds is reused for every element.
        StateCallbackAction action = new StateCallbackAction(this.callback, continuation, this.caseIndex);
        action.value = obj;
        return action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StateCallbackAction action = (StateCallbackAction) create(obj, (Continuation) obj2);
        // invokeSuspend never suspends here, so invoke can return Unit straight away instead of a
        // suspension marker.
        action.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the resume value is a failure, it is rethrown here before anything is emitted.
        ResultKt.throwOnFailure(obj);
        this.callback.success(this.value);
        return Unit.INSTANCE;
    }
}
