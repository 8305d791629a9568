/*
 * A Runnable that cancels the CancellationSignal it was built with, so running it stops whatever
 * operation is listening on that signal.
 */
package app.callback;

import android.os.CancellationSignal;

/**
 * Kind 4: the engine cancelled the exchange, so its signal is cancelled.
 */
public final class CancelCallback implements Runnable {
    public final int kind;
    public final CancellationSignal signal;

    public CancelCallback(int kind, CancellationSignal signal) {
        this.kind = kind;
        this.signal = signal;
    }

    @Override
    public final void run() {
        this.signal.cancel();
    }
}
