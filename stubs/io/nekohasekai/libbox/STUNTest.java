package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's STUN test. It touches no network: start checks the server
 * ("host" or "host:port", port 3478 by default), then reports the four phases and a result computed
 * from the server, and stops early once cancelled.
 */
public final class STUNTest {
    private volatile boolean cancelled;

    public void start(String server, STUNTestHandler handler) {
        String host = server == null ? "" : server.trim();
        int port = 3478;
        int colon = host.lastIndexOf(':');
        try {
            if (colon >= 0) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (host.isEmpty() || port < 1 || port > 65535) {
            handler.onError("invalid STUN server: " + server);
            return;
        }
        int hash = host.hashCode() & 0x7fffffff;
        // The mapped address lies in the documentation range 198.51.100.0/24.
        String external = "198.51.100." + (1 + hash % 254) + ":" + port;
        int latency = 5 + host.length();
        int mapping = 1 + hash % 3;
        int filtering = 1 + hash / 3 % 3;
        int[][] phases = {{0, 0, 0}, {1, mapping, 0}, {2, mapping, filtering}, {3, mapping, filtering}};
        for (int[] phase : phases) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            handler.onProgress(new STUNTestProgress(phase[0], external, latency, phase[1], phase[2]));
        }
        handler.onResult(new STUNTestResult(external, latency, mapping, filtering, true));
    }

    public void cancel() {
        cancelled = true;
    }
}
