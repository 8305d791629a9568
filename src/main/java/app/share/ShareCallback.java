package app.share;

import ref.ObjectHolder;

import functions.UnaryFunction;

import tasks.ScheduledTask;

import channel.ResultSink;

import core.Outcome;

import core.NoValue;

import dispatch.LooperDispatcher;

public final class ShareCallback implements UnaryFunction {
    // Selects which of the merged callback bodies runs.
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * first and second must suit the variant: holder and sink for 0, dispatcher and task
     * otherwise, or invoke throws ClassCastException.
     */
    public ShareCallback(int i, Object obj, Object obj2) {
        this.variant = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // functions.UnaryFunction
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                ObjectHolder holder = (ObjectHolder) this.first;
                ResultSink result = (ResultSink) this.second;
                Throwable error = Outcome.exceptionOf(((Outcome) obj).value);
                Object done = NoValue.INSTANCE;
                // Success sends nothing to the sink; on failure the session is closed and its
                // target cleared before the error is reported.
                if (error != null) {
                    ((ShareSession) holder.value).closed.set(true);
                    ((ShareSession) holder.value).target = null;
                    result.error("Share failed", error.getMessage(), error);
                }
                return done;
            default:
                LooperDispatcher dispatcher = (LooperDispatcher) this.first;
                ScheduledTask task = (ScheduledTask) this.second;
                // Cancels the task if it is still queued.
                dispatcher.handler.removeCallbacks(task);
                return NoValue.INSTANCE;
        }
    }
}
