/*
 * Has no notImplemented call, unlike the UI framework's result.
 */
package channel;

/**
 * Stand-in for the UI framework's method call result (not served).
 */
public interface ResultSink {
    void success(Object result);

    void error(String code, String message, Object details);
}
