// Stand-in for NoHttp's error type (com.yanzhenjie.nohttp.error.URLError): the address is malformed.
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {
    public URLError(Throwable cause) {
        super(cause);
    }
}
