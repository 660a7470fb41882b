// Stand-in for MMKV (com.tencent.mmkv): the served AAR needs its native libmmkv.so, which a JVM
// cannot load. initialize sets up the folder MMKV keeps its files in.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV
{
    /** Creates <files dir>/mmkv and returns its path. */
    public static String initialize(Context context)
    {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
