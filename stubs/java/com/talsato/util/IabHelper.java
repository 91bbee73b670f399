// Stand-in for the Play billing helper that util/IabResult names (no billing service here; every
// purchase answers unpaid): only the text for a billing response code.
package com.talsato.util;

/**
 * Play billing helper; here only the text for a billing response code.
 */
public class IabHelper {

    /**
     * The description of a Play billing response code, e.g. 1 gives "User Canceled".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item Unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item Not Owned";
            default: return "Unknown response code: " + code;
        }
    }
}
