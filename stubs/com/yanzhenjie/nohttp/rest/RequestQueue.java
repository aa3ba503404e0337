// Stand-in for NoHttp's request queue (com.yanzhenjie.nohttp.rest.RequestQueue): runs each request
// on a worker thread with the settings NoHttp.initialize keeps, retrying failed connections, and
// hands every callback to the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp");
            thread.setDaemon(true);
            return thread;
        });
    }

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mainHandler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            InitializationConfig config = NoHttp.getConfig() != null ? NoHttp.getConfig()
                    : new InitializationConfig.Builder().build();
            Response<T> response = null;
            for (int attempt = 0; response == null; attempt++) {
                try {
                    response = new Response<>((T) config.getNetworkExecutor().execute(request,
                            config.getConnectionTimeout(), config.getReadTimeout()), null);
                } catch (IOException e) {
                    if (attempt >= config.getRetry() || e instanceof MalformedURLException) {
                        response = new Response<>(null, toError(e));
                    }
                }
            }
            final Response<T> result = response;
            mainHandler.post(() -> {
                if (result.getException() == null) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        });
    }

    /** Ends the worker threads once the requests already queued have run. */
    public void stop() {
        executor.shutdown();
    }

    private static Exception toError(IOException e) {
        if (e instanceof SocketTimeoutException) return new TimeoutError(e);
        if (e instanceof UnknownHostException) return new UnKnownHostError(e);
        if (e instanceof MalformedURLException) return new URLError(e);
        if (e instanceof ProtocolException) return e;
        return new NetworkError(e);
    }
}
