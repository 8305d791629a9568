package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's STUN test callbacks.
 */
public interface STUNTestHandler {
    void onError(String message);

    void onProgress(STUNTestProgress progress);

    void onResult(STUNTestResult result);
}
