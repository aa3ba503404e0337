// Stand-in for NoHttp's database cache (com.yanzhenjie.nohttp.cache.DBCacheStore): the pay library
// turns it off, so the stand-in caches nothing.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
