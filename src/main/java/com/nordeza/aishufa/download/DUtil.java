/*
 * Fetches one URL into one file on a background thread and reports start, progress, finish or
 * error through a main-thread Handler. The chained calls set the URL, folder, name and part count.
 * build turns the folder and name into the target file, so it must run before start. download
 * either streams one GET into the file, or gets the size from a HEAD request and splits the file
 * into byte ranges fetched by a thread pool. Every part writes through write, which adds to a
 * shared byte counter and posts each newly reached percent once.
 */
package com.nordeza.aishufa.download;

import android.content.Context;
import android.os.Handler;

import com.nordeza.aishufa.download.callback.SimpleDownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to a file:
 * DUtil.init(context).url(u).path(folder).name(file).childTaskCount(n).build().start(callback).
 * With more than one child task and a known size, the file is fetched as that many byte ranges at
 * once. The callback runs on the main thread; a failed download leaves no file behind.
 */
public class DUtil
{
    /**
     * One client for every instance, so all downloads share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler;
    private String url;
    private String path;
    private String name;
    private int childTaskCount = 1;
    private File file;
    /**
     * Bytes written so far across all parts, updated by several pool threads at once, hence
     * atomic.
     */
    private final AtomicLong currentSize = new AtomicLong();
    /**
     * Highest percent already posted, so each percent is reported at most once even when several
     * parts cross it.
     */
    private final AtomicInteger lastPercent = new AtomicInteger();

    private DUtil(Context context)
    {
        handler = new Handler(context.getMainLooper());
    }

    public static DUtil init(Context context)
    {
        return new DUtil(context);
    }

    public DUtil url(String url)
    {
        this.url = url;
        return this;
    }

    /** The folder the file goes to; it is made if missing. */
    public DUtil path(String path)
    {
        this.path = path;
        return this;
    }

    public DUtil name(String name)
    {
        this.name = name;
        return this;
    }

    public DUtil childTaskCount(int childTaskCount)
    {
        // Zero or negative counts become 1, which takes the single-request path.
        this.childTaskCount = Math.max(1, childTaskCount);
        return this;
    }

    public DUtil build()
    {
        file = new File(path, name);
        return this;
    }

    public void start(SimpleDownloadCallback callback)
    {
        new Thread(() ->
        {
            try
            {
                download(callback);
                // Posted only when download returns without an exception, that is after every part
                // has completed.
                handler.post(() -> callback.onFinish(file));
            }
            catch (Exception e)
            {
                file.delete();
                // A failure in a range part reaches here wrapped by Future.get. Unwrapping it
                // reports the part's own error, for example "java.io.IOException: HTTP 404".
                Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
                handler.post(() -> callback.onError(String.valueOf(cause)));
            }
        }).start();
    }

    private void download(SimpleDownloadCallback callback) throws Exception
    {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        // The single-request path opens the file with "rw", which keeps old bytes beyond the new
        // length. Deleting the file first stops a shorter download from leaving a stale tail.
        file.delete();
        // Only a split download asks for the size in advance. A HEAD result of -1 or 0 falls back
        // to one GET.
        long total = childTaskCount > 1 ? headLength() : -1;
        if (total <= 0)
        {
            // One task; the size comes with the response.
            try (Response response = call(new Request.Builder().url(url)))
            {
                // This is -1 when the server sends no length; then write never posts progress, and
                // the callback sees -1 as the total.
                long length = response.body().contentLength();
                handler.post(() -> callback.onStart(0, length, 0));
                write(response, 0, length, callback);
            }
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
        {
            // Sizes the file to its full length so each part can seek to its own offset and write
            // on its own.
            out.setLength(total);
        }
        handler.post(() -> callback.onStart(0, total, 0));
        ExecutorService pool = Executors.newFixedThreadPool(childTaskCount);
        try
        {
            List<Future<Void>> parts = new ArrayList<>();
            for (int i = 0; i < childTaskCount; i++)
            {
                // Splits the total into near-equal inclusive ranges. For 10 bytes and 3 parts they
                // are 0-2, 3-5 and 6-9, so the last part takes the remainder.
                long from = total * i / childTaskCount;
                long to = total * (i + 1) / childTaskCount - 1;
                parts.add(pool.submit(() ->
                {
                    try (Response response = call(new Request.Builder().url(url).header("Range", "bytes=" + from + "-" + to)))
                    {
                        // A server that ignores Range answers 200 with the whole body. Written
                        // from this part's offset, that body would overrun the next part, so only
                        // 206 is accepted.
                        if (response.code() != 206)
                            throw new IOException("ranges not served: HTTP " + response.code());
                        // Progress is measured against the whole file, not against this range.
                        write(response, from, total, callback);
                    }
                    return null;
                }));
            }
            // Waits for the parts in order; the first failure met is thrown, and the finally block
            // then interrupts the parts still running.
            for (Future<Void> part : parts)
                part.get();
        }
        finally
        {
            pool.shutdownNow();
        }
    }

    private long headLength() throws IOException
    {
        try (Response response = call(new Request.Builder().url(url).head()))
        {
            String length = response.header("Content-Length");
            // A missing header gives -1, which sends download to the single-request path.
            return length == null ? -1 : Long.parseLong(length);
        }
    }

    private static Response call(Request.Builder request) throws IOException
    {
        Response response = CLIENT.newCall(request.build()).execute();
        // A non-2xx response is closed here and raised as "HTTP <code>", so this method returns
        // only successful responses.
        if (!response.isSuccessful())
        {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }

    /** Writes the response body into the file from offset on, reporting each new percent. */
    private void write(Response response, long offset, long total, SimpleDownloadCallback callback) throws IOException
    {
        byte[] buffer = new byte[8192];
        // Each call opens its own RandomAccessFile, so parallel parts never share a file pointer.
        try (InputStream in = response.body().byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw"))
        {
            out.seek(offset);
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
                long current = currentSize.addAndGet(n);
                // For example, 1,010,000 of 2,000,000 bytes gives 50. With an unknown total the
                // value stays 0, so nothing is posted.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                int last = lastPercent.get();
                // Only the thread whose compare-and-set succeeds posts the percent. If another
                // thread moved lastPercent first, this read is skipped and a later read posts the
                // next higher percent.
                if (percent > last && lastPercent.compareAndSet(last, percent))
                    handler.post(() -> callback.onProgress(current, total, percent));
            }
        }
    }
}
