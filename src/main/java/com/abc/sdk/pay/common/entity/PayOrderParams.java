/*
 * A bean for one reported pay result. resultCode is held as a String, not an int. Every String
 * field starts as "" and channelId starts at 0.
 */
package com.abc.sdk.pay.common.entity;

/**
 * A pay result as the pay views report it: resultCode "0" paid, "-1" not paid.
 */
public class PayOrderParams {
    private String orderId = "", userId = "", resultCode = "", message = "", result = "";
    /**
     * The channel id is an int, the same type as ChargeOption's id.
     */
    private int channelId;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public String getResultCode() { return resultCode; }
    public void setResultCode(String resultCode) { this.resultCode = resultCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
}
