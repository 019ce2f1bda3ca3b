package com.tellalix.chipdnamobile;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class TerminalCapabilitiesUtils {

    /**
     * Maps a tag id or name to a 1-based byte number and a 1-based bit number, where bit 1 is the
     * least significant. For example, {3, 7} means mask 0x40 in the third byte.
     */
    private static Map<String, int[]> CDCVM_LOCATIONS = new HashMap<String, int[]>() {{
        put("TerminalInterchangeProfile", new int[]{1, 5});
        put("df811b", new int[]{1, 6});
        put("OnDeviceCvmSupported", new int[]{1, 6});
        put("9f66", new int[]{3, 7});
        put("VisaTransactionQualifiers", new int[]{3, 7});
        put("TerminalTransactionQualifiers", new int[]{3, 7});
        put("9f6e", new int[]{2, 8});
        put("Miura.AmexTransactionCapabilities", new int[]{2, 8});
    }};

    /**
     * Returns the shared map itself, so any change made by a caller is seen by every caller.
     */
    public static Map<String, int[]> getCdcvmLocations() {
        return CDCVM_LOCATIONS;
    }

    public static boolean isBitEnabled(String hexValue, int byteNumber, int bitNumber) {
        if (hexValue == null) {
            return false;
        }

        try {
            byte[] bytes = HexCodec.decode(hexValue);
            if (bytes.length <= 0 || bytes.length < byteNumber) {
                return false;
            }
            // Subtraction binds tighter than the shift, so bit 8 gives mask 0x80. The byte is
            // sign-extended, but the masked result stays positive. A byteNumber beyond the
            // decoded length gives false.
            int bitPosition = (1 << bitNumber - 1) | 0;
            return (bytes[byteNumber - 1] & bitPosition) > 0;
        } catch (IllegalArgumentException e) {
            Timber.i("Invalid Hex Value - %s", hexValue);
            return false;
        }
    }
}
