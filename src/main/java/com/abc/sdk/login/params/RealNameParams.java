package com.abc.sdk.login.params;

/**
 * The real-name form: phone and its code, the person's name and ID card number.
 */
public class RealNameParams {
    public final String phone, vcode, realName, identityCard;

    public RealNameParams(String phone, String vcode, String realName, String identityCard) {
        this.phone = phone;
        this.vcode = vcode;
        this.realName = realName;
        this.identityCard = identityCard;
    }
}
