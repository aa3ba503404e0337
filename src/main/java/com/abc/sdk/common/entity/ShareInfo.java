/*
 * Holds the share content read from a GET_SHARE reply. The fields start as "" and buildJson
 * returns null, so this entity is only read, never sent.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

/**
 * The share content under "ShareInfo" in the GET_SHARE reply: "a" title, "b" summary, "c" image
 * address, "d" target address.
 */
public class ShareInfo implements JsonEntity {
    private String title = "";
    private String summary = "";
    private String imageUrl = "";
    private String targetUrl = "";

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "ShareInfo";
    }

    @Override
    public void parseJson(JSONObject jo) {
        // When jo is null or has no ShareInfo block, the previous values stay.
        JSONObject root = jo == null ? null : jo.optJSONObject(getShortName());
        if (root != null) {
            // Once the block exists, each key missing from it resets its field to ""; unlike
            // AccountInfo, old values are not kept.
            title = root.optString("a", "");
            summary = root.optString("b", "");
            imageUrl = root.optString("c", "");
            targetUrl = root.optString("d", "");
        }
    }
}
