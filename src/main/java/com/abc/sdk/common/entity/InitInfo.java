package com.abc.sdk.common.entity;

/**
 * The app's settings kept after init. servicePhone and wxQrcodeUrl stay null unless set; the
 * start page then falls back to the manifest and the string resources.
 */
public class InitInfo {
    public String appId;
    public String appKey;
    public String channel;
    public String gameId;
    public String servicePhone;
    public String wxQrcodeUrl;

    public InitInfo(String appId, String appKey, String channel, String gameId) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.gameId = gameId;
    }
}
