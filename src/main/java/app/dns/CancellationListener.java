/*
 * A Function1<Throwable, Unit> handler that cancels its CancellationSignal whatever the cause, so
 * a cancelled coroutine also stops the resolver query tied to that signal.
 */
package app.dns;

import android.os.CancellationSignal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1: a cancelled lookup cancels its signal, and with it the resolver query.
 */
public final class CancellationListener implements Function1<Throwable, Unit> {
    public final int kind;
    public final CancellationSignal signal;

    public CancellationListener(int kind, CancellationSignal signal) {
        this.kind = kind;
        this.signal = signal;
    }

    @Override
    public final Unit invoke(Throwable cause) {
        this.signal.cancel();
        return Unit.INSTANCE;
    }
}
