package com.abc.sdk.pay.common.entity;

/**
 * Asks the pay server which channels the cashier offers for this player and amount.
 */
public class PayListParams {
    public String userId, gameId, serverId;
    public double amount;

    public PayListParams(String userId, String gameId, String serverId, double amount) {
        this.userId = userId;
        this.gameId = gameId;
        this.serverId = serverId;
        this.amount = amount;
    }
}
