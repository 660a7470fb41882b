/*
 * Gives the path of the shared external storage root, and checks whether a file exists, treating a
 * null file as absent.
 */
package com.nordeza.aishufa.utils;

import android.os.Environment;

import java.io.File;

public class DeviceUtils
{
    /** The root of the shared external storage. */
    public static String getSDCardPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isFileExists(File file)
    {
        return file != null && file.exists();
    }
}
