// Stand-in for NoHttp's settings (com.yanzhenjie.nohttp.InitializationConfig): timeouts, retries
// and the executor that RequestQueue uses; cache and cookie stores are only held.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class InitializationConfig {
    private int connectionTimeout = 10000, readTimeout = 10000, retry;
    private OkHttpNetworkExecutor networkExecutor = new OkHttpNetworkExecutor();

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetry() {
        return retry;
    }

    public OkHttpNetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static class Builder {
        private final InitializationConfig config = new InitializationConfig();

        public Builder connectionTimeout(int timeout) {
            config.connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            config.readTimeout = timeout;
            return this;
        }

        /**
         * The cache store is dropped here rather than kept in the config as NoHttp's builder keeps
         * it, so no reply is ever cached.
         */
        public Builder cacheStore(DBCacheStore cacheStore) {
            return this;
        }

        /**
         * The cookie store is dropped too, so no cookies are kept between requests, unlike NoHttp,
         * which uses the store it is given.
         */
        public Builder cookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            config.networkExecutor = executor;
            return this;
        }

        public Builder retry(int count) {
            config.retry = count;
            return this;
        }

        public InitializationConfig build() {
            return config;
        }
    }
}
