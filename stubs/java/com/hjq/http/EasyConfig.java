// Stand-in for EasyHttp's EasyConfig (com.hjq.http, not served by the Maven registry): keeps the
// client, server, handler and retry policy the application configures, for the requests to read.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public final class EasyConfig
{
    private static volatile EasyConfig sConfig;

    private final OkHttpClient mClient;
    private IRequestServer mServer;
    private IRequestHandler mHandler;
    private int mRetryCount;
    private long mRetryTime;

    private EasyConfig(OkHttpClient client)
    {
        mClient = client;
    }

    public static EasyConfig with(OkHttpClient client)
    {
        return new EasyConfig(client);
    }

    /** The configuration installed by into(), or null before that. */
    public static EasyConfig getInstance()
    {
        return sConfig;
    }

    public EasyConfig setServer(IRequestServer server)
    {
        mServer = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler)
    {
        mHandler = handler;
        return this;
    }

    /** How many times a failed request is tried again. */
    public EasyConfig setRetryCount(int count)
    {
        mRetryCount = count;
        return this;
    }

    /** Milliseconds to wait before each retry. */
    public EasyConfig setRetryTime(long millis)
    {
        mRetryTime = millis;
        return this;
    }

    /** Installs this configuration for all requests. */
    public void into()
    {
        sConfig = this;
    }

    public OkHttpClient getClient()
    {
        return mClient;
    }

    public IRequestServer getServer()
    {
        return mServer;
    }

    public IRequestHandler getHandler()
    {
        return mHandler;
    }

    public int getRetryCount()
    {
        return mRetryCount;
    }

    public long getRetryTime()
    {
        return mRetryTime;
    }
}
