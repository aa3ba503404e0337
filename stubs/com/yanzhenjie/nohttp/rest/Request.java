// Stand-in for NoHttp's request (com.yanzhenjie.nohttp.rest.Request): address, method and form
// parameters.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * A repeated key overwrites its value here, unlike NoHttp, where add keeps both.
     */
    public Request<T> add(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
