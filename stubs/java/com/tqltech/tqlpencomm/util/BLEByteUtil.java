package com.tqltech.tqlpencomm.util;

import com.zalnonor.blesdk.utils.Utils;

/**
 * Stand-in for the TQL pen SDK's byte helpers (not served by any registry).
 */
public class BLEByteUtil {

    /**
     * A TQL pen's advertisement carries manufacturer data (AD type 0xFF) starting "1234": the
     * same test as SearchV2Adapter's.
     */
    public static boolean isToneSmartPen(byte[] scanRecord) {
        return Utils.byteToHex(scanRecord).contains("FF31323334");
    }
}
