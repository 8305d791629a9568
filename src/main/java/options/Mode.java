/*
 * Immutable holder for a single int mode value.
 */
package options;

public final class Mode {
    public final int value;

    public Mode(int value) {
        this.value = value;
    }
}
