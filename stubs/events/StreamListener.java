package events;

/**
 * Stand-in for the UI framework's event channel listener (not served): a listener starts with a
 * session on its emitter and ends with onCancel.
 */
public interface StreamListener {
    void onSession(EventEmitter emitter);

    void onCancel();
}
