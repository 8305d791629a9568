/*
 * Helpers that build a provider's single named root and trim paths; rootsFor canonicalizes the
 * cache dir, which can throw IOException.
 */
package k;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public final class ProviderPaths {

    // One root, "cache", the cache dir that holds the share folder; canonical, as the paths it meets.
    public static ProviderRoots rootsFor(Context context, String authority) throws IOException {
        return new ProviderRoots(authority, Collections.singletonMap("cache", context.getCacheDir().getCanonicalFile()));
    }

    // The path without a trailing "/".
    public static String withoutTrailingSlash(String path) {
        // For example, "a/b/" becomes "a/b"; only one slash is removed, so "a//" gives "a/".
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
