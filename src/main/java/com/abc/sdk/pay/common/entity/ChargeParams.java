/*
 * A plain bean for order and role requests. Every String field starts as "", channelId as 0 and
 * amount as 0.0, so a field that is never set reads as empty rather than null.
 */
package com.abc.sdk.pay.common.entity;

/**
 * What the pay views, RecordHelper and the WeChat view send to create an order or record a role.
 */
public class ChargeParams {
    private String userId = "", gameId = "", serverId = "", serverName = "", roleId = "", roleName = "";
    private String roleLevel = "", extInfo = "", discountId = "", productName = "";
    /**
     * The channel id is an int, the same type as ChargeOption.getChannelId.
     */
    private int channelId;
    /**
     * amount is a double, unlike the int fee in PayInfoParams, so it can hold fractional values
     * such as 6.5.
     */
    private double amount;

    /**
     * Setters store what they are given, null included, so the "" defaults hold only until a
     * setter runs.
     */
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getExtInfo() { return extInfo; }
    public void setExtInfo(String extInfo) { this.extInfo = extInfo; }
    public String getDiscountId() { return discountId; }
    public void setDiscountId(String discountId) { this.discountId = discountId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
