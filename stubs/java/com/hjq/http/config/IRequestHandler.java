// Stand-in for EasyHttp (com.hjq.http, not served by the Maven registry): turns a raw okhttp
// response into the request's result, and a failure into the exception reported to the caller.
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler
{
    /** Reads the response and returns it as an object of the given type; throws when it is no success. */
    Object requestSucceed(Response response, Type type) throws Exception;

    /** Maps a failure (network, parse or one thrown by requestSucceed) to the exception handed on. */
    Exception requestFail(Exception e);
}
