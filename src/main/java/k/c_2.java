package k;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public final class c_2 {

    // One root, "cache", the cache dir that holds the share folder; canonical, as the paths it meets.
    public static b_2 c(Context context, String authority) throws IOException {
        return new b_2(authority, Collections.singletonMap("cache", context.getCacheDir().getCanonicalFile()));
    }

    // The path without a trailing "/".
    public static String a(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
