/*
 * Carries an initialisation outcome as a code and message pair, with the standard codes and
 * descriptions kept as public static fields: SUCCEEDED 0, FAILED -1 and ALREADY_INITIALIZED -2.
 */
package com.abc.sdk;

/**
 *  ABC SDK和接入游戏之间传递的初始化信息数据单元.
 *  
 *  该类内部的属性均为public可见性，但强烈建议外界不要直接修改其内部数据.
 */
public class InitResult {
    //SDK基础业务处理成功/失败的code定义.
    //业务成功的code定义.
    public static int SUCCEEDED = 0;
    /** 游戏初始化成功. */
    public static String SUCCEEDED_DES = "INIT_SUCCEEDED";
    //业务失败的code定义.
    public static int ALREADY_INITIALIZED = -2;
    /** 游戏已经初始化. */
    public static String ALREADY_INITIALIZED_DES = "INIT_ALREADY ";

    public static int FAILED = -1;
    /** 初始化失败. */
    public static String FAILED_DES = "INTT_FAILED";
    /** 网络失败. */
    public static String NETWORK_OR_SERVER_ERROR_DES = "INIT_NETWORK_OR_SERVER_ERROR";
    
    
    /** 初始化结果码.*/
    public int code = Integer.MIN_VALUE;
    
    /** 初始化结果描述.*/
    public String message = "";
    
    
    
    /**
     * Both fields are replaced by the arguments here, so the MIN_VALUE and empty-string
     * initialisers never reach callers; a null message is stored as given.
     */
    public InitResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
