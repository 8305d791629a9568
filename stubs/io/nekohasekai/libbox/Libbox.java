package io.nekohasekai.libbox;

/**
 * Stand-in for the network engine's library, which is not served: only the calls the app makes.
 */
public final class Libbox {

    // NAT mapping behaviour (RFC 4787) by number.
    public static String formatNATMapping(int mapping) {
        return format(mapping);
    }

    // NAT filtering behaviour (RFC 4787) by number.
    public static String formatNATFiltering(int filtering) {
        return format(filtering);
    }

    private static String format(int behaviour) {
        switch (behaviour) {
            case 1:
                return "Endpoint Independent";
            case 2:
                return "Address Dependent";
            case 3:
                return "Address and Port Dependent";
            default:
                return "Unknown";
        }
    }
}
