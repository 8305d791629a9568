package k;

import java.util.Map;

/**
 * A content provider's authority (a) and its roots by name (b).
 */
public final class b_2 {
    public final String a;
    public final Map b;

    public b_2(String authority, Map roots) {
        this.a = authority;
        this.b = roots;
    }
}
