/*
 * Adds a data payload to a VersionedState; both the version and the data are fixed at
 * construction.
 */
package r;

/**
 * A cache state at a version that holds data.
 */
public final class DataState extends VersionedState {
    public final Object data;

    public DataState(int version, Object data) {
        super(version);
        this.data = data;
    }
}
