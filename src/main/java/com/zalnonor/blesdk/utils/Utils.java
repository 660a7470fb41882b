package com.zalnonor.blesdk.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte, hex and screen helpers of BluetoothPenManager and PaperSizeManager.
 */
public class Utils {

    /**
     * Two upper-case hex digits per byte: {0x38, 0x0A} gives "380A".
     */
    public static String byteToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * The bytes as ASCII text, as the pen answers AT commands.
     */
    public static String byteToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * Bytes start (inclusive) to end (exclusive).
     */
    public static byte[] byteSub(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end);
    }

    /**
     * The value of a hex string: "01F4" gives 500.
     */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * count as a percentage of total, rounded down.
     */
    public static int getProgress(int count, int total) {
        return count * 100 / total;
    }

    /**
     * Full screen size in pixels, system bars included.
     */
    public static int getWidth(Activity activity) {
        return realMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return realMetrics(activity).heightPixels;
    }

    public static int getStateBarHeight(Activity activity) {
        return systemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return systemDimension(activity, "navigation_bar_height");
    }

    private static DisplayMetrics realMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static int systemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier(name, "dimen", "android"));
    }
}
