/*
 * Keeps cache values in a caller-supplied map and accepts writes through set until the guard's
 * flag turns true, after which every set throws. Readers get a copied, unmodifiable snapshot, so
 * later writes do not show through a snapshot already handed out.
 */
package app.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Values by key. Once guard.flag is set the state is frozen and set refuses every change.
 */
public final class CacheState {
    public final Map<CacheKey, Object> map;
    public final Guard guard;

    public CacheState(Map<CacheKey, Object> map, boolean guarded) {
        // The map is stored as given, and set is the one method here that checks the guard before
        // writing to it.
        this.map = map;
        this.guard = new Guard(guarded);
    }

    // A read-only copy of the values.
    public final Map<CacheKey, Object> snapshot() {
        // Copying into a LinkedHashMap keeps the source map's iteration order and detaches the
        // result from later set calls.
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.map));
    }

    public final void set(CacheKey key, Object value) {
        if (this.guard.flag.get()) {
            throw new IllegalStateException("The state is frozen: a returned state can not be changed.");
        }
        this.map.put(key, value);
    }

    @Override
    public final String toString() {
        return this.map.toString();
    }

    public static final class Guard {
        public final AtomicBoolean flag;

        public Guard(boolean guarded) {
            this.flag = new AtomicBoolean(guarded);
        }
    }
}
