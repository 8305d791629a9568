package u;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class k_2 {
    // The set that asks for all keys; it is told apart by identity, not by its (empty) contents.
    public static final Set a = Collections.unmodifiableSet(new HashSet());
}
