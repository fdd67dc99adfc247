// Stand-in for the SSL VPN SDK's common helpers (com.garsadex.ssl.common.VpnCommon, not served).
package com.garsadex.ssl.common;

public class VpnCommon {

    /**
     * Dotted IPv4 text to a number, first part highest: "10.0.0.1" gives 0x0A000001. Anything
     * that is not four parts of 0..255 gives 0.
     */
    public static long ipToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        for (String part : parts) {
            int n;
            try {
                n = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return 0;
            }
            if (n < 0 || n > 255) {
                return 0;
            }
            value = (value << 8) | n;
        }
        return value;
    }
}
