// Stand-in for android-transcoder (net.ypresto.androidtranscoder, not served by the Maven
// registry): transcodes one video at a time on a background thread and reports to the listener on
// the calling thread's looper (the main looper when it has none).
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.engine.MediaTranscoderEngine;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaTranscoder
{
    private static volatile MediaTranscoder sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "MediaTranscoder");
        thread.setDaemon(true);
        return thread;
    });

    public interface Listener
    {
        /** progress is from 0 to 1. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        /** The returned Future was cancelled while transcoding. */
        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static MediaTranscoder getInstance()
    {
        if (sInstance == null)
        {
            synchronized (MediaTranscoder.class)
            {
                if (sInstance == null)
                {
                    sInstance = new MediaTranscoder();
                }
            }
        }
        return sInstance;
    }

    /** Writes the input video to outPath as MP4, each track encoded as the strategy says. */
    public Future<Void> transcodeVideo(FileDescriptor inFileDescriptor, String outPath, MediaFormatStrategy outFormatStrategy, Listener listener)
    {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return mExecutor.submit(() ->
        {
            try
            {
                new MediaTranscoderEngine(inFileDescriptor, outPath, outFormatStrategy,
                        progress -> handler.post(() -> listener.onTranscodeProgress(progress))).transcode();
            }
            catch (InterruptedException e)
            {
                handler.post(listener::onTranscodeCanceled);
                throw e;
            }
            catch (Exception e)
            {
                handler.post(() -> listener.onTranscodeFailed(e));
                throw e;
            }
            handler.post(listener::onTranscodeCompleted);
            return null;
        });
    }
}
