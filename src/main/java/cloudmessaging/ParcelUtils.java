/*
 * Holds a single static int marker, starting at zero, and no other state.
 */
package cloudmessaging;

public final class ParcelUtils {
    // Read before a reply is parsed, so that this class is loaded first.
    public static int initMarker;
}
