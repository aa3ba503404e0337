package com.abc.sdk;

/**
 * 单机游戏退出的回调接口: code 为 ILoginCallback.SUCCEEDED (退出) 或 ILoginCallback.USER_QUIT (取消).
 */
public interface IABCGameQuitCallBack {
    void callback(int code, String codeDes);
}
