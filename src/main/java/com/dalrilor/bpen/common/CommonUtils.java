package com.dalrilor.bpen.common;

import com.google.gson.JsonElement;

public class CommonUtils {

    /**
     * "A1B2" gives {0xA1, 0xB2}; an odd last digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * A missing or JSON null element gives "", so the answer can be compared straight away.
     */
    public static String asString(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Width in millimetres: proportional to the pressure, 1 mm at full pressure.
     */
    public static float pressToLineWidth(int press) {
        return (float) press / Constants.PRESS_MAX;
    }
}
