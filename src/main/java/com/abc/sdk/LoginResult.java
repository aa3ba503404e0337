/*
 * Carries the login details the SDK hands to the game: user id and name, VIP flag, SMS price list,
 * timestamp, signature, phone number and anti-addiction status. Both constructors fill every
 * field. The first always sets antiAddiction to ANTIADDICTION_STATUS_NO_NEED, and the second takes
 * it from the caller. toString gives a one-line text form of part of the data.
 */
package com.abc.sdk;

/**
 *  ABC SDK和接入游戏之间传递的登陆信息数据单元.
 *  
 *  该类内部的属性均为public可见性，但强烈建议外界不要直接修改其内部数据.
 */
public class LoginResult {

    /**
     * 不需要防沉迷认证.
     */
    public static final int ANTIADDICTION_STATUS_NO_NEED = 0;
    /**
     * 必须要进行防沉迷认证.
     */
    public static final int ANTIADDICTION_STATUS_MUST = 1;

    
    //====================================
    //登陆成功后必须要包含的信息段.
    //====================================
    /** 用户ID. */
    public String userId = null;
    
    /** 用户名. */
    public String userName = null;
    
    /** 是否vip标识. */
    public int isVIP = Integer.MIN_VALUE;
    
    /** 支持的短信计费支付费用. */
    public String supportSmsPrices = null;
    
    /** 时间戳. */
    public long timestamp = Long.MIN_VALUE;
    
    /** 鉴权签名串. */
    public String sign = null;
    
    //====================================
    //可选填的信息段.
    //====================================
    
    /** 是否需要防沉迷，默认为不需要. */
    public int antiAddiction = ANTIADDICTION_STATUS_NO_NEED;
    

    /** 手机号. */
    public String phoneNumber = null;
    

    
    /**
     * antiAddiction is always set to ANTIADDICTION_STATUS_NO_NEED (0). The isVIP and timestamp
     * MIN_VALUE defaults are always replaced by the arguments.
     */
    public LoginResult(
            String userId, String userName, int isVIP, String supportSmsPrices,
            long timestamp, String sign, String phoneNumber) {
        
        this.userId = userId;
        this.userName = userName;
        this.isVIP = isVIP;
        this.supportSmsPrices = supportSmsPrices;
        this.timestamp = timestamp;
        this.sign = sign;
        this.antiAddiction = 0;
        this.phoneNumber = phoneNumber;
    }
    
    /**
     * antiAddiction comes from the caller.
     */
    public LoginResult(
            String userId, String userName, int isVIP, String supportSmsPrices,
            long timestamp, String sign, String phoneNumber,int antiAddiction) {
        
        this.userId = userId;
        this.userName = userName;
        this.isVIP = isVIP;
        this.supportSmsPrices = supportSmsPrices;
        this.timestamp = timestamp;
        this.sign = sign;
        // Stored as given, with no check against the two ANTIADDICTION_STATUS constants, so any
        // int passes through.
        this.antiAddiction = antiAddiction;
        this.phoneNumber = phoneNumber;
    }

    
    @Override
	public String toString() {
    	// Only userId, userName, isVIP, supportSmsPrices, timestamp and sign are written, so
    	// antiAddiction and phoneNumber never show. A null field prints as "null". For example,
    	// userId "u1", isVIP 1, timestamp 5 and other strings null give
    	// "LoginResult(userId=u1,userName=null,isVIP=1,supportSmsPrices=null,timestamp=5,sign=null)".
    	StringBuilder buf = new StringBuilder();
		buf.append("LoginResult(");
        buf.append("userId=");
        buf.append(userId);
        buf.append(",userName=");
        buf.append(userName);
        buf.append(",isVIP=");
        buf.append(isVIP);
        buf.append(",supportSmsPrices=");
        buf.append(supportSmsPrices);
        buf.append(",timestamp=");
        buf.append(timestamp);
        buf.append(",sign=");
        buf.append(sign);
        buf.append(")");
        
		return buf.toString();
	}
    
}
