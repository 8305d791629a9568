package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's STUN test progress: phase 0 binding, 1 NAT mapping, 2 NAT
 * filtering, 3 done; mapping and filtering 0 while not known yet.
 */
public class STUNTestProgress {
    private final int phase;
    private final String externalAddr;
    private final int latencyMs;
    private final int natMapping;
    private final int natFiltering;

    public STUNTestProgress(int phase, String externalAddr, int latencyMs, int natMapping, int natFiltering) {
        this.phase = phase;
        this.externalAddr = externalAddr;
        this.latencyMs = latencyMs;
        this.natMapping = natMapping;
        this.natFiltering = natFiltering;
    }

    public int getPhase() {
        return phase;
    }

    public String getExternalAddr() {
        return externalAddr;
    }

    public int getLatencyMs() {
        return latencyMs;
    }

    public int getNATMapping() {
        return natMapping;
    }

    public int getNATFiltering() {
        return natFiltering;
    }
}
