package com.abc.sdk.login.params;

/**
 * An activation code the user enters for the account.
 */
public class ActiveActionParams {
    public final String userName, activeCode;

    public ActiveActionParams(String userName, String activeCode) {
        this.userName = userName;
        this.activeCode = activeCode;
    }
}
