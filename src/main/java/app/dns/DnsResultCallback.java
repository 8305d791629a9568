/*
 * Receives a DnsResolver result, writes it into the ExchangeContext, and then resumes the
 * suspended lookup so the waiting coroutine can finish. Each callback calls exactly one of success
 * or errorCode, and always does so before the continuation resumes.
 */
package app.dns;

import android.net.DnsResolver;

import io.nekohasekai.libbox.ExchangeContext;

import java.net.InetAddress;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Kind 1: hands a resolver answer to the exchange, then resumes the lookup.
 */
public final class DnsResultCallback implements DnsResolver.Callback<List<InetAddress>> {
    public final ExchangeContext exchangeContext;
    public final Continuation continuation;
    public final int kind;

    public DnsResultCallback(ExchangeContext exchangeContext, Continuation continuation, int kind) {
        this.exchangeContext = exchangeContext;
        this.continuation = continuation;
        this.kind = kind;
    }

    // Rcode 0 sends the addresses, one a line; any other rcode is passed on as it is.
    @Override
    public final void onAnswer(List<InetAddress> answer, int rcode) {
        if (rcode == 0) {
            StringBuilder lines = new StringBuilder();
            for (InetAddress address : answer) {
                // The separator goes before every address except the first, so two addresses give
                // "a\nb" with no trailing newline.
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                lines.append(address.getHostAddress());
            }
            this.exchangeContext.success(lines.toString());
        } else {
            this.exchangeContext.errorCode(rcode);
        }
        // The resume comes after the exchange has been written, so the lookup sees the result as
        // soon as it continues.
        this.continuation.resumeWith(Unit.INSTANCE);
    }

    // A failed query reports code 2 (server failure).
    @Override
    public final void onError(DnsResolver.DnsException error) {
        this.exchangeContext.errorCode(2);
        // The lookup is resumed here just as in onAnswer, so a failed query also lets the waiting
        // caller return.
        this.continuation.resumeWith(Unit.INSTANCE);
    }
}
