package com.abc.sdk.pay.common.entity;

import org.json.JSONObject;

/**
 * One pay channel of the pay-list reply: its id, the name shown, and the kind of pay view
 * ("as", "unionpay", "web", "weixin", "tianhong").
 */
public class ChargeOption {
    private final int channelId;
    private final String name, kind;

    public ChargeOption(JSONObject item) {
        channelId = item.optInt("id");
        name = item.optString("name", "");
        kind = item.optString("kind", "");
    }

    public int getChannelId() { return channelId; }
    public String getName() { return name; }
    public String getKind() { return kind; }
}
