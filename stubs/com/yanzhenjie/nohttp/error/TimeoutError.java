// Stand-in for NoHttp's error type (com.yanzhenjie.nohttp.error.TimeoutError): the server did not answer in time.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
