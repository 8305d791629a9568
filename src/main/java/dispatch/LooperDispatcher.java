/*
 * A coroutine dispatcher over an Android Handler. dispatch posts each block to the handler's
 * queue, and delays become postDelayed messages. Delay's default implementations handle delay and
 * invokeOnTimeout in terms of these two methods.
 */
package dispatch;

import android.os.Handler;

import app.share.ShareCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

/**
 * Coroutine dispatcher that runs every block on the looper of its Handler.
 */
public final class LooperDispatcher extends CoroutineDispatcher implements Delay {
    public final Handler handler;

    public LooperDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        // post never runs the block inline, even when the caller is already on the handler's
        // thread, so every dispatch waits its turn in the queue.
        this.handler.post(block);
    }

    /**
     * The resume is posted after the delay; cancelling the continuation removes it from the queue
     * through ShareCallback variant 1.
     */
    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation) {
        // The task resumes with Unit, the value a suspended delay completes with.
        Runnable task = () -> continuation.resumeWith(Unit.INSTANCE);
        this.handler.postDelayed(task, timeMillis);
        // The handler is given the same task instance that was posted, so that exact message can
        // be identified for removal on cancel.
        continuation.invokeOnCancellation(new ShareCallback(1, this, task));
    }

    @Override
    public final Object delay(long time, Continuation continuation) {
        // The default delay returns at once for non-positive times; otherwise it suspends and ends
        // up in scheduleResumeAfterDelay above.
        return Delay.DefaultImpls.delay(this, time, continuation);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        return Delay.DefaultImpls.invokeOnTimeout(this, timeMillis, block, context);
    }
}
