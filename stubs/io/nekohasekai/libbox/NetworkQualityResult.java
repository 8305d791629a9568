package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's final quality test result: the last progress values.
 */
public final class NetworkQualityResult extends NetworkQualityProgress {
    public NetworkQualityResult(int idleLatencyMs, long downloadCapacity, long uploadCapacity, int downloadRPM, int uploadRPM) {
        super(idleLatencyMs, downloadCapacity, uploadCapacity, downloadRPM, uploadRPM);
    }
}
