package com.abc.sdk.login.api;

import android.content.Context;

import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.utils.ResUtil;

/**
 * Input checks of the login screens. Each returns VALID itself, or the message to show the user.
 */
public class InputValidator {

    public static final String VALID = "VALID";

    /** 4-20 letters, digits or underscores (the quick accounts the server makes fit too). */
    public static String checkUserName(String name, Context c) {
        if (name == null || name.trim().length() == 0) {
            return message(c, "abc_username_empty");
        }
        return name.matches("[A-Za-z0-9_]{4,20}") ? VALID : message(c, "abc_username_invalid");
    }

    /** 6-20 characters without blanks. */
    public static String checkPassword(String password, Context c) {
        if (password == null || password.length() == 0) {
            return message(c, "abc_password_empty");
        }
        return password.matches("\\S{6,20}") ? VALID : message(c, "abc_password_invalid");
    }

    /** An 11-digit mobile number starting with 1. */
    public static String checkPhone(String phone, Context c) {
        return phone != null && phone.matches("1\\d{10}") ? VALID : message(c, "abc_phone_invalid");
    }

    /** 4-6 digits, as the SMS codes are. */
    public static String checkVerifyCode(String code, Context c) {
        return code != null && code.matches("\\d{4,6}") ? VALID : message(c, "abc_vcode_invalid");
    }

    private static String message(Context c, String name) {
        return MessageUtil.getString(c, ResUtil.getStringId(c, name));
    }
}
