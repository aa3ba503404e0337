package com.abc.sdk.login.api;

import android.app.Activity;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.login.result.OneKeyGameResult;
import com.abc.sdk.login.result.UserLoginResult;
import com.abc.sdk.utils.ResUtil;

/**
 * The login engine of the login screens: logs in on the server in the background and answers on
 * the UI thread. On success it keeps what the next start's auto-login reads back: the last login
 * type and, by type, the account, the phone and code, or the QQ/WeChat id.
 */
public class LoginFlow {

    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_PHONE = 11;

    public interface LoginCallback {
        /**
         * @param activateFlag  1 when the server asks for an activation code
         * @param antiAddiction the server's anti-addiction status
         * @param setPassword   true when the account has no password yet (phone login)
         */
        void call(LoginResult result, int activateFlag, boolean success, String message, int antiAddiction, boolean setPassword);
    }

    private static BackgroundTask<UserLoginResult> task = null;

    /**
     * @param loginType 1 account and password, 2 QQ id, 8 WeChat id, 11 phone and code
     * @param args      the name, phone or id, then the password or code ("" for QQ and WeChat)
     */
    public static synchronized void login(final Activity activity, boolean auto, final int loginType,
                                          final LoginCallback callback, final String... args) {
        final String name = args[0];
        final String password = args.length > 1 ? args[1] : "";
        run(new BackgroundTask<UserLoginResult>() {
            @Override
            protected UserLoginResult doInBackground() {
                return LoginApiClient.getInstance(activity).doUserLogin(name, password, loginType, null);
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(UserLoginResult r) {
                finish(activity, this, loginType, name, password, r, callback);
            }
        });
    }

    /** The "one key" account: the server makes a name and password, kept as the last account. */
    public static synchronized void quickLogin(final Activity activity, final LoginCallback callback) {
        run(new BackgroundTask<UserLoginResult>() {
            @Override
            protected UserLoginResult doInBackground() {
                return LoginApiClient.getInstance(activity).doOneKeyGame();
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(UserLoginResult r) {
                finish(activity, this, TYPE_ACCOUNT, "", r == null ? "" : ((OneKeyGameResult) r).password, r, callback);
            }
        });
    }

    /** Drops the running login: its answer reaches no callback. */
    public static synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public static void reset() {
        cancel();
    }

    /** The result of a login made elsewhere (register), whose account is kept as after a login. */
    public static LoginResult buildLoginResult(Activity activity, int type, String username, String password,
                                               String userId, String token, String sessionId) {
        remember(activity, type, username, username, password, userId, token, "");
        return new LoginResult(userId, username, 0, "", System.currentTimeMillis() / 1000, token, "");
    }

    private static void run(BackgroundTask<UserLoginResult> next) {
        cancel();
        task = next;
        next.execute();
    }

    private static synchronized void finish(Activity activity, BackgroundTask<UserLoginResult> from, int type,
                                            String name, String password, UserLoginResult r, LoginCallback callback) {
        if (from.isCanceled()) {
            return;
        }
        if (task == from) {
            task = null;
        }
        if (r == null || r.resultCode != 0) {
            String msg = r != null && r.resultMessage != null && r.resultMessage.length() > 0 ? r.resultMessage
                    : MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error"));
            callback.call(null, 0, false, msg, 0, false);
            return;
        }
        remember(activity, type, type == TYPE_ACCOUNT ? r.userName : name, r.userName, password, r.userId, r.token, r.phone);
        LoginResult result = new LoginResult(r.userId, r.userName, r.isVIP, r.smsPrices, r.timestamp, r.sign, r.phone);
        callback.call(result, r.activate, true, r.resultMessage, r.antiAddiction, r.setPassword);
    }

    /** name is what the next auto-login reads back; userName is the server's name of the account. */
    private static void remember(Activity activity, int type, String name, String userName, String password,
                                 String userId, String token, String phone) {
        SdkPreferences.setLastLoginType(activity, type);
        if (type == TYPE_ACCOUNT) {
            AccountCache.save(activity, new AccountCache.AccountRecord(name, password, type));
            AccountStore store = AccountStore.getInstance(activity);
            AccountStore.AccountEntry entry = new AccountStore.AccountEntry();
            entry.status = 1;
            entry.username = name;
            entry.password = password;
            entry.deviceId = DeviceInfo.getDeviceId(activity);
            entry.type = type;
            entry.updateTime = System.currentTimeMillis();
            if (store.exists(entry)) {
                store.update(entry);
            } else {
                store.insert(entry);
            }
        } else if (type == TYPE_PHONE) {
            SdkPreferences.setLoginPhoneAndCode(activity, name, password);
        } else {
            SdkPreferences.setLastLoginThirdId(activity, name);
        }
        DeviceInfo.setAccount(userId, userName, password, phone);
        DeviceInfo.setToken(token);
    }
}
