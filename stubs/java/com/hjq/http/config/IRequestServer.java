// Stand-in for EasyHttp (com.hjq.http, not served by the Maven registry): the request server
// configuration, reduced to the host that every request path is resolved against.
package com.hjq.http.config;

public interface IRequestServer
{
    /** The base URL, e.g. "http://127.0.0.1:8765/". */
    String getHost();
}
