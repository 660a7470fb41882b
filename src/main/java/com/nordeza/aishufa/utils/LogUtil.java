/*
 * Forwards messages unchanged to android.util.Log at info, warning and error levels. Which Logcat
 * filter shows them depends on the fixed tag or the caller's tag.
 */
package com.nordeza.aishufa.utils;

import android.util.Log;

/**
 * Logcat output; the one-argument forms log under the app's tag.
 */
public class LogUtil
{
    private static final String TAG = "aishufa";

    public static void i(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void w(String msg)
    {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
