package com.nordeza.aishufa.download.callback;

import java.io.File;

/**
 * What a DUtil download reports, on the main thread. progress is the percentage done (0 to 100);
 * totalSize is -1 while the size is not known.
 */
public abstract class SimpleDownloadCallback
{
    public abstract void onStart(long currentSize, long totalSize, float progress);

    public abstract void onProgress(long currentSize, long totalSize, float progress);

    public abstract void onFinish(File file);

    public void onError(String error)
    {
    }

    public void onPause()
    {
    }

    public void onWait()
    {
    }
}
