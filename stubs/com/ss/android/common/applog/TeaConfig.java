/*
 * Stand-in for the TeaAgent statistics SDK's config (com.ss.android.common.applog): not the real
 * SDK; it holds what TeaConfigBuilder was given.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    final Context context;
    final String appName, channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
