/*
 * Bridges the engine's blocking lookup call to a coroutine. lookup takes the active network from
 * ConnectivityManager and blocks the calling thread in runBlocking until HostLookupCoroutine has
 * written the answer or an error code into the exchange.
 */
package app.transport;

import android.content.Context;
import android.net.ConnectivityManager;

import app.dns.HostLookupCoroutine;

import io.nekohasekai.libbox.ExchangeContext;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

/**
 * The engine's local DNS: looks a domain up on the active network and answers the exchange.
 */
public final class LocalDnsTransport {
    public final Context context;

    public LocalDnsTransport(Context context) {
        this.context = context;
    }

    /**
     * network is the engine's network type ("ip4", "ip6" or another); returns once the exchange has
     * its answer or code.
     */
    public final void lookup(ExchangeContext exchangeContext, String network, String domain) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork returns null when no network is active, and the coroutine receives that
        // value as it is.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new HostLookupCoroutine(connectivity.getActiveNetwork(), this, exchangeContext, network, domain, null));
    }
}
