/*
 * Stand-in for the TeaAgent statistics SDK's config (com.ss.android.common.applog): not the real
 * SDK; it holds the app name, channel and aid that TeaConfigBuilder was given.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    final String appName, channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
