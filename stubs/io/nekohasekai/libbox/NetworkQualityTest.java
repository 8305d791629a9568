package io.nekohasekai.libbox;

import java.net.URI;

/**
 * Stand-in for the network engine's quality test. It touches no network: start checks the config
 * URL, then reports four progress steps and a result computed from its arguments, and stops
 * early once cancelled.
 */
public final class NetworkQualityTest {
    private volatile boolean cancelled;

    public void start(String configURL, boolean serial, int maxRuntimeSeconds, boolean http3, NetworkQualityTestHandler handler) {
        String host = null;
        try {
            URI uri = new URI(configURL);
            host = uri.getScheme() != null && uri.getScheme().startsWith("http") ? uri.getHost() : null;
        } catch (Exception ignored) {
        }
        if (host == null) {
            handler.onError("invalid config URL: " + configURL);
            return;
        }
        int latency = 5 + host.length();
        // Parallel streams and HTTP/3 each double the capacity a stream reaches in maxRuntime.
        long capacity = maxRuntimeSeconds * 1_000_000L * (serial ? 1 : 2) * (http3 ? 2 : 1);
        for (int step = 1; step <= 4; step++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            handler.onProgress(new NetworkQualityProgress(latency, capacity * step / 4, capacity * step / 8, 60_000 / latency * step / 4, 30_000 / latency * step / 4));
        }
        handler.onResult(new NetworkQualityResult(latency, capacity, capacity / 2, 60_000 / latency, 30_000 / latency));
    }

    public void cancel() {
        cancelled = true;
    }
}
