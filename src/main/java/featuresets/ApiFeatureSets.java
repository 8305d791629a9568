/*
 * Holds one shared empty Feature array, so callers pass this instance instead of allocating a new
 * one.
 */
package featuresets;

import com.google.android.gms.common.Feature;

public final class ApiFeatureSets {
    // No optional feature is asked of the service.
    public static final Feature[] DEFAULT = new Feature[0];
}
