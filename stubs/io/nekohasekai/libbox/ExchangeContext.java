package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's DNS exchange: it keeps what the app answers (addresses one a
 * line, or a DNS response code) and lets the engine's side cancel it.
 */
public final class ExchangeContext {
    public String answer;
    public int code = -1;
    private Runnable onCancel;
    private boolean cancelled;

    // A callback set after the cancel runs at once.
    public synchronized void onCancel(Runnable callback) {
        this.onCancel = callback;
        if (cancelled) {
            callback.run();
        }
    }

    public void success(String addresses) {
        this.answer = addresses;
    }

    public void errorCode(int code) {
        this.code = code;
    }

    // The engine's side: gives up on the exchange.
    public synchronized void cancel() {
        cancelled = true;
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
