package com.abc.sdk.login.params;

/**
 * Asks for the user's pay records of this month (month 0) or the last (1).
 */
public class PayDealParams {
    public final int month;

    public PayDealParams(int month) {
        this.month = month;
    }
}
