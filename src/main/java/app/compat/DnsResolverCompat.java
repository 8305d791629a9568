/*
 * Static wrappers over DnsResolver.query that always pass FLAG_EMPTY. queryType asks for the one
 * record type given in nsType, and query leaves the record type to the resolver. Both deliver to
 * callback on executor, and cancelling signal stops the query.
 */
package app.compat;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * DnsResolver queries, API 29 and up, with no flags.
 */
public final class DnsResolverCompat {

    public static void queryType(DnsResolver resolver, Network network, String domain, int nsType, Executor executor, CancellationSignal signal, DnsResolver.Callback callback) {
        resolver.query(network, domain, nsType, DnsResolver.FLAG_EMPTY, executor, signal, callback);
    }

    public static void query(DnsResolver resolver, Network network, String domain, Executor executor, CancellationSignal signal, DnsResolver.Callback callback) {
        resolver.query(network, domain, DnsResolver.FLAG_EMPTY, executor, signal, callback);
    }
}
