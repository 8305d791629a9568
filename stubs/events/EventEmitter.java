/*
 * Error takes no details and has no endOfStream, unlike the framework's sink.
 */
package events;

/**
 * Stand-in for the UI framework's event channel sink (not served): success events and errors.
 */
public interface EventEmitter {
    void success(Object event);

    void error(String code, String message);
}
