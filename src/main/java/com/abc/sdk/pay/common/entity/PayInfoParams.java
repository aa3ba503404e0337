/*
 * A bean holding the game's order, filled by PayActivity.onCreate from the start extras and read
 * back by the pay-list request and each BasePayView. String fields default to "" and fee to 0.
 */
package com.abc.sdk.pay.common.entity;

/**
 * The game's order as it is handed to the cashier: product, fee and the player's server and role.
 */
public class PayInfoParams {
    private String orderId = "", productName = "", productId = "", productDesc = "", productPic = "";
    /**
     * PayActivity.onCreate never sets roleId, so there it keeps "". roleName takes the game's user
     * argument.
     */
    private String userId = "", gameId = "", serverId = "", roleId = "", roleName = "", extInfo = "";
    /**
     * The fee is a whole number; BasePayView shows it as the starting amount, and the pay-list
     * request widens it to a double.
     */
    private int fee;

    public String getOrderId() { return orderId; }
    /**
     * Setters accept null, and Intent.getStringExtra returns null for a missing extra, which then
     * replaces the "" default.
     */
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getProductPic() { return productPic; }
    public void setProductPic(String productPic) { this.productPic = productPic; }
    public int getFee() { return fee; }
    public void setFee(int fee) { this.fee = fee; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getExtInfo() { return extInfo; }
    public void setExtInfo(String extInfo) { this.extInfo = extInfo; }
}
