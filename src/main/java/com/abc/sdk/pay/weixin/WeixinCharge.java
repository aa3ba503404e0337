package com.abc.sdk.pay.weixin;

/**
 * What WeixinPayView needs of a WeChat prepay reply to start the pay: a page to show, or a
 * request URL with its payInfo (and a status URL to poll for types 222/223), or else the app pay
 * request in payInfo.
 */
public class WeixinCharge {
    private final PrepayResponse response;
    private final int chargeType;

    public WeixinCharge(PrepayResponse response, int chargeType) {
        this.response = response;
        this.chargeType = chargeType;
    }

    public int getChargeType() {
        return chargeType;
    }

    public String getWebPayUrl() {
        return response.webPayUrl;
    }

    public String getRequestUrl() {
        return response.requestUrl;
    }

    public String getStatusUrl() {
        return response.statusUrl;
    }

    public String getPayInfo() {
        return response.payInfo;
    }
}
