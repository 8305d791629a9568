/*
 * Base state carrying only an immutable int version.
 */
package r;

/**
 * A cache state at a version.
 */
public class VersionedState {
    public final int version;

    public VersionedState(int version) {
        this.version = version;
    }
}
