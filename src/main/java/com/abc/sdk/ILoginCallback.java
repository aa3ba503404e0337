package com.abc.sdk;

/**
 * 和登陆相关的回调接口.
 */
public interface ILoginCallback {
    //SDK基础业务处理成功/失败的code定义.
    //业务成功的code定义.
    public static final int SUCCEEDED = 0;
    //业务失败的code定义.
        public static final int USER_QUIT = -2;

    //SDK基础业务处理成功/失败的描述.
    //业务成功的描述定义.
    public static final String SUCCEEDED_DES = "SUCCEEDED";    
    //业务失败的描述定义.   
        public static final String USER_QUIT_DES = "USER_QUIT";

    //业务成功/失败的结果回调.
    void callback(int code, String codeDes, LoginResult result);
}
