/*
 * Holds the hot shared flows the app publishes to. Each one is a MutableSharedFlow with replay 1
 * and no extra buffer, and it drops the oldest value on overflow.
 */
package streams;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * The app's eight streams that NetworkTester's listeners forward. Each keeps its latest value, so
 * a listener that comes later still gets it.
 */
public final class StreamManager {
    /**
     * With replay 1 and DROP_OLDEST, emitting never suspends and tryEmit never fails: a new value
     * replaces the replayed one, so a slow collector can miss intermediate values.
     */
    public final MutableSharedFlow<Object> stateFlow = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<Map> mapFlow = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<List> listFlow = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<List> listUpdates = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<List> listChanges = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<List> listEvents = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<String> textFlow = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
    public final MutableSharedFlow<String> textUpdates = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST);
}
