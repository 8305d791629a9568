package r;

/**
 * A cache state at version a that holds data (b).
 */
public final class c_2 extends w0 {
    public final Object b;

    public c_2(int version, Object data) {
        super(version);
        this.b = data;
    }
}
