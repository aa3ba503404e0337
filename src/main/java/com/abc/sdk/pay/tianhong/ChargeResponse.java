/*
 * Holds the server's charge reply for the Tianhong flow. After the base fields are read, parseJson
 * fills chargeInfo and the payment fields that TianhongPay packs into its launch data. Each field
 * is set only when the matching JSON objects exist; otherwise it keeps its initial value.
 */
package com.abc.sdk.pay.tianhong;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

public class ChargeResponse extends BaseResult {
    final private static String
            KEY_TRADE_NO = "",
            KEY_PAY_URL = "",
            KEY_SIGN = "",
            KEY_APP_ID = "",
            KEY_NONCE = "",
            KEY_TIMESTAMP = "",
            KEY_MERCHANT_ID = "",
            KEY_CHANNEL = "",
            KEY_EXTRA = "";
    private final String signType = "";
    private final String payType = "";

    public String getChargeInfo() {
        return chargeInfo;
    }

    /**
     * TianhongPay reads this field directly as the order id; it keeps its initial value unless a
     * "ChargeResp" object is present.
     */
    public String chargeInfo = "";

    /**
     * These stay null when "ChargeResp" or its nested data object is missing, so the getters can
     * return null.
     */
    private String
            tradeNo,
            payUrl,
            sign,
            appId,
            amount,
            currency,
            description,
            extraData;
    /**
     * Starts at 0L and is read with a default of 0, so getExpireTime never returns null.
     */
    private Long
            expireTime = 0L;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getAppId() {
        return appId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public String getExtraData() {
        return extraData;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            super.parseJson(json);
            JSONObject response = json.optJSONObject("ChargeResp");
            if (response != null) {
                this.chargeInfo = response.optString(KEY_TRADE_NO,"");
                JSONObject data = response.optJSONObject(KEY_TRADE_NO);
                if (data != null) {
                    this.tradeNo = data.optString(KEY_TRADE_NO, "");
                    this.payUrl = data.optString(KEY_PAY_URL, "");
                    this.sign = data.optString(KEY_SIGN, "");
                    this.appId = data.optString(KEY_APP_ID, "");
                    this.amount = data.optString("", "");
                    this.currency = data.optString("", "");
                    this.description = data.optString("","");
                    this.expireTime = data.optLong("", 0);
                    this.extraData = data.optString("", "");
                }
            }


        }
    }
}
