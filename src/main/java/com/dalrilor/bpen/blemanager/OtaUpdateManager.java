/*
 * Downloads a firmware package over HTTP into a local file, then hands that file to a DFU service
 * that flashes the connected pen. otaUpdate runs the download asynchronously on OkHttp's threads.
 * Only once the file is completely written does it report success and call flash. flash registers
 * progressListener and starts the DFU service aimed at BluetoothLEService.connectedAddress. The
 * listener forwards each DFU event to the callback and removes itself on completion or error, so
 * each flash registers it anew.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import com.dalrilor.bpen.callback.OtaUpdateCallback;
import com.dalrilor.bpen.service.BluetoothLEService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Upgrades the connected pen: downloads the firmware package (a Nordic DFU zip), then flashes
 * it with the given DfuBaseService, reporting each step to the callback.
 */
public class OtaUpdateManager {
    private final Context context;
    private final Class<? extends DfuBaseService> serviceClass;
    private final OtaUpdateCallback callback;

    public OtaUpdateManager(Context context, Class<?> serviceClass, OtaUpdateCallback callback) {
        // The application context is kept because the download and DFU callbacks can run long
        // after the caller returns.
        this.context = context.getApplicationContext();
        // asSubclass throws ClassCastException right here when the class does not extend
        // DfuBaseService, instead of when the upgrade starts.
        this.serviceClass = serviceClass.asSubclass(DfuBaseService.class);
        this.callback = callback;
    }

    /**
     * Downloads url into folder (under its last path segment), then starts the upgrade.
     */
    public void otaUpdate(String url, String folder) {
        // The file takes the URL's last segment: .../fw/pen_v2.zip is saved as folder/pen_v2.zip,
        // and a URL without a slash uses the whole string.
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a failure that has no HTTP status, such as a network or file error.
                callback.onDownloadErrorCallback(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the body here releases the connection on every path, the early return
                // for a failed status included.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onDownloadErrorCallback(response.code(), response.message());
                        return;
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported at all.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Long arithmetic keeps done * 100 from overflowing on large
                                // files; 4096 of 16384 bytes gives 25.
                                callback.downloadProgresscallback((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (IOException e) {
                    callback.onDownloadErrorCallback(-1, e.toString());
                    return;
                }
                // Reached only after the file is written and closed; an IOException returns before
                // this, so nothing is flashed.
                callback.downloadSucesscallback();
                flash(file);
            }
        });
    }

    private void flash(File file) {
        // Registered before start so that the service's first events reach the callback.
        DfuServiceListenerHelper.registerProgressListener(context, progressListener);
        new DfuServiceInitiator(BluetoothLEService.connectedAddress)
                .setZip(file.getPath())
                .setForeground(false)
                .setDisableNotification(true)
                .start(context, serviceClass);
    }

    private final DfuProgressListenerAdapter progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String address) {
            callback.onDeviceConnecting(address);
        }

        @Override
        public void onDeviceConnected(String address) {
            callback.onDeviceConnected(address);
        }

        @Override
        public void onDfuProcessStarting(String address) {
            callback.onDfuProcessStarting(address);
        }

        @Override
        public void onDfuProcessStarted(String address) {
            callback.onDfuProcessStarted(address);
        }

        @Override
        public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            callback.onProgressChanged(address, percent, speed, avgSpeed, currentPart, partsTotal);
        }

        @Override
        public void onFirmwareValidating(String address) {
            callback.onFirmwareValidating(address);
        }

        @Override
        public void onDeviceDisconnecting(String address) {
            callback.onDeviceDisconnecting(address);
        }

        @Override
        public void onDeviceDisconnected(String address) {
            callback.onDeviceDisconnected(address);
        }

        @Override
        public void onDfuCompleted(String address) {
            // Completion and error end a run, so the listener is removed at both.
            DfuServiceListenerHelper.unregisterProgressListener(context, this);
            callback.onDfuCompleted(address);
        }

        @Override
        public void onError(String address, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(context, this);
            callback.onError(error, message);
        }
    };
}
