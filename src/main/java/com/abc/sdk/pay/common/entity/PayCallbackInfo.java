package com.abc.sdk.pay.common.entity;

/**
 * Pay result handed to ABCPayListener: statusCode 0 = paid, -1 = failed or left unpaid.
 */
public class PayCallbackInfo {
    public int statusCode;
    public double money;
    public String desc;

    @Override
    public String toString() {
        return "PayCallbackInfo{statusCode=" + statusCode + ", money=" + money + ", desc=" + desc + "}";
    }
}
