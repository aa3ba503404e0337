package com.abc.sdk.login.api;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.views.AccountInfoView;

/**
 * UI helpers of the login screens.
 */
public class LoginHelper {

    /**
     * Closes the account-info screen's keyboard before it reports the login; the stack is left to
     * the caller, which goes back itself when it must.
     */
    public static void closeView(LoginActivity activity, AccountInfoView view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
