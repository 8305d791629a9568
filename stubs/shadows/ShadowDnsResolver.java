package shadows;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of DnsResolver: the device's resolver is not in the host, so queries are
 * answered by the system resolver on the given executor. An unknown name answers rcode 3
 * (NXDOMAIN); a cancelled query answers nothing.
 */
@Implements(DnsResolver.class)
public class ShadowDnsResolver {

    @Implementation
    protected void query(Network network, String domain, int nsType, int flags, Executor executor, CancellationSignal signal, DnsResolver.Callback<? super List<InetAddress>> callback) {
        // The network and flags arguments are ignored here and the system resolver answers, unlike
        // the platform DnsResolver, which sends the query on the given network and applies the
        // given flags.
        answer(domain, nsType, executor, signal, callback);
    }

    @Implementation
    protected void query(Network network, String domain, int flags, Executor executor, CancellationSignal signal, DnsResolver.Callback<? super List<InetAddress>> callback) {
        answer(domain, 0, executor, signal, callback);
    }

    // nsType 0 takes both address families.
    private static void answer(String domain, int nsType, Executor executor, CancellationSignal signal, DnsResolver.Callback<? super List<InetAddress>> callback) {
        executor.execute(() -> {
            List<InetAddress> found = new ArrayList<>();
            int rcode = 0;
            try {
                for (InetAddress address : InetAddress.getAllByName(domain)) {
                    if (nsType == 0 || (nsType == DnsResolver.TYPE_A) == (address instanceof Inet4Address)) {
                        found.add(address);
                    }
                }
            } catch (UnknownHostException e) {
                rcode = 3;
            }
            if (signal == null || !signal.isCanceled()) {
                callback.onAnswer(found, rcode);
            }
        });
    }
}
