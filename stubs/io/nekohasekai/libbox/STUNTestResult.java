package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's STUN test result.
 */
public final class STUNTestResult extends STUNTestProgress {
    private final boolean natTypeSupported;

    public STUNTestResult(String externalAddr, int latencyMs, int natMapping, int natFiltering, boolean natTypeSupported) {
        super(3, externalAddr, latencyMs, natMapping, natFiltering);
        this.natTypeSupported = natTypeSupported;
    }

    public boolean getNATTypeSupported() {
        return natTypeSupported;
    }
}
