/*
 * Both fields are stored as given, so the roots map, such as the one rootsFor builds, is shared
 * rather than copied.
 */
package k;

import java.util.Map;

/**
 * A content provider's authority and its roots by name.
 */
public final class ProviderRoots {
    public final String authority;
    public final Map roots;

    public ProviderRoots(String authority, Map roots) {
        this.authority = authority;
        this.roots = roots;
    }
}
