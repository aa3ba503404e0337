// Stand-in for NoHttp's error type (com.yanzhenjie.nohttp.error.UnKnownHostError): the server's host name is unknown.
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {
    public UnKnownHostError(Throwable cause) {
        super(cause);
    }
}
