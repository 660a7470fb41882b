/*
 * Feeds a MediaRecorder from a virtual display that mirrors the screen through a MediaProjection.
 * It writes H.264 video and AAC microphone audio to a new file in the external cache folder. The
 * projection field marks a running recording: startRecord and stopRecord both check it first, so a
 * second start or stop is ignored. A recording ends through stopRecord, through the system
 * stopping the projection, or when the last client unbinds.
 */
package com.nordeza.aishufa.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.nordeza.aishufa.R;

import java.io.File;

/**
 * Records the screen together with the microphone into an MP4 file, as a foreground service while
 * it runs. Bind to it, set the listener, then startRecord and stopRecord.
 */
public class RecordService extends Service
{
    private static final String CHANNEL_ID = "record";
    private static final int NOTIFICATION_ID = 2;

    private final RecordBinder binder = new RecordBinder();
    private OnRecordListener listener;
    /**
     * Non-null exactly while a recording runs; startRecord and stopRecord use it as their guard.
     */
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private File file;

    public class RecordBinder extends Binder
    {
        public RecordService getService()
        {
            return RecordService.this;
        }
    }

    public interface OnRecordListener
    {
        void onStarted();

        /** file is the recording, or null when it failed. */
        void onComplete(File file);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /** A recording still running when the last client leaves is stopped without a report. */
    @Override
    public boolean onUnbind(Intent intent)
    {
        listener = null;
        stopRecord();
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public void setOnRecordListener(OnRecordListener listener)
    {
        this.listener = listener;
    }

    /** Starts recording what the projection captures; does nothing while a recording runs. */
    @SuppressWarnings("deprecation")
    public void startRecord(MediaProjection mediaProjection)
    {
        if (projection != null)
            return;
        startForeground();
        // Set before the try, so that stopRecord called from the catch passes its guard and
        // releases what was built.
        projection = mediaProjection;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Encoders want even sizes.
        int width = metrics.widthPixels / 2 * 2;
        // Halving and then doubling drops an odd pixel, so 1081 becomes 1080.
        int height = metrics.heightPixels / 2 * 2;
        // The name comes from the current time in milliseconds, so recordings do not overwrite one
        // another.
        file = new File(getExternalCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try
        {
            // MediaRecorder needs the sources set before the output format, and the output file
            // and encoders set after it.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // Five bits per pixel per second, so 1080 by 2340 pixels gives 12,636,000 bits per
            // second.
            recorder.setVideoEncodingBitRate(5 * width * height);
            recorder.prepare();
            // The system stops the projection when the user revokes it; the recording ends then.
            projection.registerCallback(new MediaProjection.Callback()
            {
                @Override
                public void onStop()
                {
                    stopRecord();
                }
            }, null);
            // The virtual display draws into the recorder's input surface, which exists only after
            // prepare.
            display = projection.createVirtualDisplay("record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        }
        catch (Exception e)
        {
            // After any setup failure the partial file is dropped and stopRecord tears everything
            // down. The listener then gets onComplete(null) and never gets onStarted.
            file.delete();
            file = null;
            stopRecord();
            return;
        }
        if (listener != null)
            listener.onStarted();
    }

    /** Ends the recording and hands the file to the listener. */
    public void stopRecord()
    {
        if (projection == null)
            return;
        // projection is cleared first. So when stopping.stop() below makes the registered onStop
        // call back into this method, that call returns at the guard.
        MediaProjection stopping = projection;
        projection = null;
        File recorded = file;
        try
        {
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            // Nothing usable was recorded.
            if (recorded != null)
                recorded.delete();
            recorded = null;
        }
        // Released whether stop succeeded or not, so the next startRecord builds a fresh recorder.
        recorder.release();
        recorder = null;
        if (display != null)
            display.release();
        display = null;
        stopping.stop();
        stopForeground(true);
        if (listener != null)
            listener.onComplete(recorded);
    }

    private void startForeground()
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.own_record_channel), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.own_record_notification))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
        // From Android 10 on, the service declares the media projection type when it goes
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        else
            startForeground(NOTIFICATION_ID, notification);
    }
}
