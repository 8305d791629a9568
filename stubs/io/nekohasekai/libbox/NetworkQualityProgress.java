package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's quality test progress: latency, capacities in bits per second
 * and round trips per minute.
 */
public class NetworkQualityProgress {
    private final int idleLatencyMs;
    private final long downloadCapacity;
    private final long uploadCapacity;
    private final int downloadRPM;
    private final int uploadRPM;

    public NetworkQualityProgress(int idleLatencyMs, long downloadCapacity, long uploadCapacity, int downloadRPM, int uploadRPM) {
        this.idleLatencyMs = idleLatencyMs;
        this.downloadCapacity = downloadCapacity;
        this.uploadCapacity = uploadCapacity;
        this.downloadRPM = downloadRPM;
        this.uploadRPM = uploadRPM;
    }

    public int getIdleLatencyMs() {
        return idleLatencyMs;
    }

    public long getDownloadCapacity() {
        return downloadCapacity;
    }

    public long getUploadCapacity() {
        return uploadCapacity;
    }

    public int getDownloadRPM() {
        return downloadRPM;
    }

    public int getUploadRPM() {
        return uploadRPM;
    }
}
