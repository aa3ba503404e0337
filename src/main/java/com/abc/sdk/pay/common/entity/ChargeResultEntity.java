package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * The new order of a charge reply, under "ChargeResult": its number (a), the card library's
 * trade number (b), UnionPay's trade number (c) and the web pay page (d).
 */
public class ChargeResultEntity implements JsonEntity {
    private String orderId = "", payData = "", payUrl = "", webPayUrl = "";

    public String getOrderId() { return orderId; }
    public String getPayData() { return payData; }
    public String getPayUrl() { return payUrl; }
    public String getWebPayUrl() { return webPayUrl; }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "ChargeResult";
    }

    @Override
    public void parseJson(JSONObject jo) {
        JSONObject root = jo == null ? null : jo.optJSONObject(getShortName());
        if (root != null) {
            orderId = root.optString("a", "");
            payData = root.optString("b", "");
            payUrl = root.optString("c", "");
            webPayUrl = root.optString("d", "");
        }
    }

    @Override
    public String toString() {
        return "ChargeResultEntity(orderId=" + orderId + ",payData=" + payData + ",payUrl=" + payUrl + ",webPayUrl=" + webPayUrl + ")";
    }
}
