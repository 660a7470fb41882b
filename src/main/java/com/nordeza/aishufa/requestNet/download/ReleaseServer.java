package com.nordeza.aishufa.requestNet.download;

import com.hjq.http.config.IRequestServer;
import com.nordeza.aishufa.requestNet.Api;

/**
 * The backend every BaseRequest goes to.
 */
public class ReleaseServer implements IRequestServer {

    @Override
    public String getHost() {
        return Api.APP_DOMAIN;
    }
}
