/*
 * Robolectric tests of LocalDnsTransport against the application context. Each lookup runs on a
 * fresh ExchangeContext and is read back through its answer and code fields. The tests cover the
 * active-network path, choosing the record type by network name, unknown hosts, lookups without a
 * network, and cancellation.
 */
package app.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import app.transport.LocalDnsTransport;

import io.nekohasekai.libbox.ExchangeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDnsTransportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalDnsTransport transport = new LocalDnsTransport(app);

    private ExchangeContext lookup(String network, String domain) throws Exception {
        ExchangeContext exchange = new ExchangeContext();
        // lookup blocks until the exchange holds its answer or code, so the fields can be read
        // straight afterwards.
        transport.lookup(exchange, network, domain);
        return exchange;
    }

    private void withoutNetwork() {
        // The shadow's default network is marked inactive, so every later lookup in the same test
        // runs without one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    @Test
    public void looksUpOnTheActiveNetwork() throws Exception {
        assertEquals("127.0.0.1", lookup("ip4", "localhost").answer);
    }

    @Test
    public void recordTypeFollowsTheNetworksLastCharacter() throws Exception {
        // AAAA records only: localhost's IPv4 address is left out.
        assertFalse(lookup("ip6", "localhost").answer.contains("127.0.0.1"));
        // "ip" ends in neither 4 nor 6, so both address families are asked for and the IPv4
        // address appears.
        assertTrue(lookup("ip", "localhost").answer.contains("127.0.0.1"));
    }

    @Test
    public void unknownHostsAnswerCode3() throws Exception {
        ExchangeContext resolver = lookup("ip4", "no-such-host.invalid");
        assertEquals(3, resolver.code);
        // A failed lookup sets only the code and leaves answer null.
        assertNull(resolver.answer);
        withoutNetwork();
        // The same unknown host also gives 3 once no network is active.
        assertEquals(3, lookup("ip4", "no-such-host.invalid").code);
    }

    @Test
    public void withoutANetworkTheSystemResolverAnswersEveryFamily() throws Exception {
        withoutNetwork();
        assertTrue(lookup("ip6", "localhost").answer.contains("127.0.0.1"));
    }

    @Test
    public void cancellingTheExchangeCancelsTheQuery() throws Exception {
        ExchangeContext exchange = new ExchangeContext();
        // The exchange is cancelled before the lookup runs, so its query is expected never to be
        // answered.
        exchange.cancel();
        // The lookup runs on its own thread because it blocks, which lets the test check that it
        // is still waiting.
        Thread lookup = new Thread(() -> {
            try {
                transport.lookup(exchange, "ip4", "localhost");
            } catch (Exception ignored) {
            }
        });
        lookup.start();
        lookup.join(500);
        // A cancelled query is never answered; the lookup waits until its own coroutine ends.
        assertTrue(lookup.isAlive());
        assertNull(exchange.answer);
        assertEquals(-1, exchange.code);
        // Interrupting the thread ends its blocked runBlocking call; the exception is caught, so
        // the thread can finish within the join.
        lookup.interrupt();
        lookup.join(5000);
        assertFalse(lookup.isAlive());
    }
}
