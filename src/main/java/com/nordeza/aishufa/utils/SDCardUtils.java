package com.nordeza.aishufa.utils;

import android.os.Environment;

import com.nordeza.aishufa.word.App;

public class SDCardUtils
{
    /** The folder downloaded update packages go to: the app's own Download folder. */
    public static String getApkPath()
    {
        return App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
