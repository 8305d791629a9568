/*
 * Holds one constant set; adding to it throws UnsupportedOperationException.
 */
package u;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class KeySets {
    // The set that asks for all keys; it is told apart by identity, not by its (empty) contents.
    public static final Set ALL = Collections.unmodifiableSet(new HashSet());
}
