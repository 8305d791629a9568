package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's quality test callbacks.
 */
public interface NetworkQualityTestHandler {
    void onError(String message);

    void onProgress(NetworkQualityProgress progress);

    void onResult(NetworkQualityResult result);
}
