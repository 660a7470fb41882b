package com.nordeza.aishufa.v2.utils;

import com.nordeza.aishufa.word.App;

public class FileUtil
{
    /** The folder pen firmware is downloaded to, inside the app's external files. */
    public static final String FOLD_PATH = App.getContext().getExternalFilesDir("firmware").getAbsolutePath();
}
