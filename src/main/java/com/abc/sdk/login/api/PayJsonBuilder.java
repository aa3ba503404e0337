/*
 * Builds the JSON bodies of the pay requests. buildCharge starts from RequestJsonBuilder's base
 * fields and puts the order's fields over them; the other charge builders start from buildCharge
 * and put a few keys on top, replacing any key of the same name. Null values become "" through
 * RequestJsonBuilder.put.
 */
package com.abc.sdk.login.api;

import android.content.Context;

import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.pay.common.entity.ChargeOption;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayInfoParams;
import com.abc.sdk.pay.common.entity.PayListParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;

import org.json.JSONObject;

/**
 * Builds the request bodies of the pay calls: RequestJsonBuilder's base fields and the order's.
 */
public class PayJsonBuilder {
    private static PayJsonBuilder instance = null;
    private final Context context;

    private PayJsonBuilder(Context context) {
        this.context = context;
    }

    public static synchronized PayJsonBuilder getInstance(Context context) {
        // Cached per context: a call with a different context makes a new builder and drops the
        // old one.
        if (instance == null || instance.context != context) {
            instance = new PayJsonBuilder(context);
        }
        return instance;
    }

    /** The game id is the app's own when the order names none. */
    public JSONObject buildCharge(ChargeParams p) {
        // getGameId must return a non-null value, since length() is called on it; a value of ""
        // falls back to SdkPreferences.getGameId, so an empty order game id still sends the app's
        // id.
        return RequestJsonBuilder.getInstance(context).with("userId", p.getUserId(), "channelId", p.getChannelId(),
                "gameId", p.getGameId().length() > 0 ? p.getGameId() : SdkPreferences.getGameId(context),
                "serverId", p.getServerId(), "roleId", p.getRoleId(), "roleName", p.getRoleName(), "amount", p.getAmount(),
                "extInfo", p.getExtInfo(), "discountId", p.getDiscountId(), "productName", p.getProductName());
    }

    public JSONObject buildChargeWithOption(ChargeParams p, ChargeOption option) {
        // The option's channelId replaces the one buildCharge took from the params.
        return RequestJsonBuilder.put(buildCharge(p), "channelId", option.getChannelId());
    }

    public JSONObject buildWeixinCharge(ChargeParams p) {
        return buildCharge(p);
    }

    public JSONObject buildYysCharge(ChargeParams p, PayInfoParams info) {
        return RequestJsonBuilder.put(buildCharge(p), "gameOrderId", info.getOrderId(), "productId", info.getProductId());
    }

    public JSONObject buildPayList(PayListParams p) {
        // Reads the PayListParams fields directly and has no gameId fallback, so an empty gameId
        // is sent as "".
        return RequestJsonBuilder.getInstance(context).with("userId", p.userId, "gameId", p.gameId, "serverId", p.serverId,
                "amount", p.amount);
    }

    public JSONObject buildChargeResult(ChargeParams p, PayOrderParams order, PayInfoParams info) {
        // The order's channelId replaces the charge params' channelId, and gameOrderId comes from
        // info.
        return RequestJsonBuilder.put(buildCharge(p), "orderId", order.getOrderId(), "channelId", order.getChannelId(),
                "resultCode", order.getResultCode(), "message", order.getMessage(), "result", order.getResult(),
                "gameOrderId", info.getOrderId());
    }
}
