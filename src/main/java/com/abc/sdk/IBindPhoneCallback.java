package com.abc.sdk;

/**
 * 绑定手机的回调接口.
 * status: 0 绑定成功 (phoneNumber 为绑定的手机号); -1 用户未绑定手机就退出;
 * -2 用户退出时账号已绑定手机 (phoneNumber 为已绑定的手机号).
 */
public interface IBindPhoneCallback {
    void callback(int status, String userId, String userName, String phoneNumber);
}
