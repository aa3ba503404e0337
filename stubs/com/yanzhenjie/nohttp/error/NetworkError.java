// Stand-in for NoHttp's error type (com.yanzhenjie.nohttp.error.NetworkError): the network could not be reached.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
