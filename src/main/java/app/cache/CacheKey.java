/*
 * Identifies a CacheState entry by its name string alone; equality, hashing and printing all go
 * through that name.
 */
package app.cache;

/**
 * A key of the cache state; two keys with the same name are the same key.
 */
public final class CacheKey {
    public final String name;

    public CacheKey(String name) {
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        // The class is final, so this matches only other CacheKeys, and a null name on this side
        // throws NullPointerException.
        return other instanceof CacheKey && this.name.equals(((CacheKey) other).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
