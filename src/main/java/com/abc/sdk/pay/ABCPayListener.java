package com.abc.sdk.pay;

import com.abc.sdk.pay.common.entity.PayCallbackInfo;

/**
 * The game's pay callback: called once when the cashier ends, with statusCode 0 when paid.
 */
public interface ABCPayListener {
    void onPayFinish(PayCallbackInfo info);
}
