/*
 * Implements a one-argument callback that runs one of two bodies chosen by variant and reads its
 * two captured objects differently in each. Variant 0 takes an Outcome, and if it carries an
 * error, it marks the held ShareSession closed, clears its target, then reports the error to the
 * ResultSink. Any other variant removes a Runnable from the dispatcher's handler. Both return
 * Unit.
 */
package app.share;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.functions.Function1;


import channel.ResultSink;

import core.Outcome;

import kotlin.Unit;

import dispatch.LooperDispatcher;

public final class ShareCallback implements Function1 {
    // Selects which of the merged callback bodies runs.
    public final int variant;
    /**
     * Holds a Ref.ObjectRef of a ShareSession for variant 0, and a LooperDispatcher for any other
     * variant.
     */
    public final Object first;
    /**
     * Holds a ResultSink for variant 0, and a Runnable otherwise.
     */
    public final Object second;

    public ShareCallback(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                Ref.ObjectRef holder = (Ref.ObjectRef) this.first;
                ResultSink result = (ResultSink) this.second;
                Throwable error = Outcome.exceptionOf(((Outcome) obj).value);
                // A successful outcome does nothing.
                if (error != null) {
                    ((ShareSession) holder.element).closed.set(true);
                    ((ShareSession) holder.element).target = null;
                    result.error("Share failed", error.getMessage(), error);
                }
                return Unit.INSTANCE;
            default:
                LooperDispatcher dispatcher = (LooperDispatcher) this.first;
                Runnable task = (Runnable) this.second;
                // The argument is ignored here.
                dispatcher.handler.removeCallbacks(task);
                return Unit.INSTANCE;
        }
    }
}
