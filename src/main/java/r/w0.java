package r;

/**
 * A cache state at version a.
 */
public class w0 {
    public final int a;

    public w0(int version) {
        this.a = version;
    }
}
