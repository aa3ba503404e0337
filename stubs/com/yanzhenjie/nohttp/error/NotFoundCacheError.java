// Stand-in for NoHttp's error type (com.yanzhenjie.nohttp.error.NotFoundCacheError): no cached reply was found.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
    public NotFoundCacheError(Throwable cause) {
        super(cause);
    }
}
