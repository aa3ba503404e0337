/*
 * Runs the game-login request that completes SDK initialisation on a background task and reports
 * the outcome through InitCallback. login creates a BackgroundTask and stores it in loginTask,
 * replacing the reference to any earlier task; doInBackground calls LoginApiClient and
 * onPostExecute passes the result to handleResult, which on resultCode 0 sets up click guarding,
 * optional recording and TeaAgent statistics before reporting success. cancel and isCancelled work
 * on whichever task is currently stored, and both completion paths clear loginTask only if it
 * still holds their own task.
 */
package com.abc.sdk;

import android.app.Activity;

import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.SpUtil;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.InitInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.login.params.GameLoginParams;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.utils.ResUtil;
import com.aipai.recnow.RecNow;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

public class SdkLoginManager {
    public interface InitCallback {
        /**
         * On success message is null and the notice's title and text come from the server. On
         * failure both are null.
         */
        void onResult(boolean success, String message,String noticeTitle,String noticeText);
    }
    /**
     * Created on the first getInstance call; onGameQuit reaches the pending task through this
     * shared instance.
     */
    private static SdkLoginManager instance = null;

    public static synchronized SdkLoginManager getInstance() {
        if (instance == null) {
            instance = new SdkLoginManager();
        }
        return instance;
    }
    /**
     * Holds only the most recently started task; cancel and isCancelled read it, and it returns to
     * null when that task finishes or is cancelled.
     */
    private BackgroundTask<GameLoginResult> loginTask = null;

    /**
     * With quietOnCancel true, handleResult skips the callback once the task is cancelled and
     * onCancelled skips it as well; with it false, the guard !quietOnCancel || !isCanceled() is
     * always true and onCancelled reports an init failure. streamlining only goes into
     * GameLoginParams.
     */
    public synchronized void login(final Activity activity, final boolean quietOnCancel, final boolean streamlining,final InitCallback callback) {
        loginTask = new BackgroundTask() {
            protected GameLoginResult requestLogin() {
                return LoginApiClient.getInstance(activity).doGameLogin(new GameLoginParams(streamlining));
            }

            protected void handleResult(GameLoginResult result) {
                if (result != null) {
                    if (result.resultCode == 0) {

                        RealNameSwitch.reset(activity);
                        // InitInfo is built from the app id, key, channel and game id held in
                        // SdkPreferences, then passed to ClickGuard.init.
                        InitInfo initInfo = new InitInfo(SdkPreferences.getAppId(activity),
                                SdkPreferences.getAppKey(activity), SdkPreferences.getChannel(activity),
                                SdkPreferences.getGameId(activity));
                        // the hotline ("c") and the WeChat service address the init reply stored
                        initInfo.servicePhone = SdkPreferences.getServicePhone(activity);
                        initInfo.wxQrcodeUrl = SdkPreferences.getWxQrcodeUrl(activity);
                        ClickGuard.init(activity, initInfo);


                        // Recording starts only when aipaiSwitch is set in the THIRDSWITCH store,
                        // and it is given the Application rather than the Activity.
                        if (SpUtil.getBoolean(activity, "THIRDSWITCH", "aipaiSwitch")) {
                            RecNow.initializeWithApplication(activity.getApplication());
                        }

                        FeatureFlags.teaAid = SdkPreferences.getMetaData(activity, "TEA_AID");
                        FeatureFlags.teaAppName = SdkPreferences.getMetaData(activity, "TEA_APP_NAME");
                        FeatureFlags.teaChannel = SdkPreferences.getMetaData(activity, "TEA_CHANNEL");
                        //配置齐全时初始化TeaAgent统计
                        if (FeatureFlags.teaAid.length() != 0 && FeatureFlags.teaAppName.length() != 0 && FeatureFlags.teaChannel.length() != 0) {
                            TeaConfigBuilder teaConfigBuilder = TeaConfigBuilder.create(activity);
                            teaConfigBuilder.setAppName(FeatureFlags.teaAppName);             //应用的名称
                            teaConfigBuilder.setChannel(FeatureFlags.teaChannel);              //渠道
                            // TEA_AID is trimmed and parsed as a decimal int, so " 1234 " becomes
                            // 1234; a non-numeric value makes Integer.parseInt throw
                            // NumberFormatException inside handleResult, before the callback runs.
                            teaConfigBuilder.setAid(Integer.parseInt(FeatureFlags.teaAid.trim()));                        //app_id
                            TeaAgent.init(teaConfigBuilder.createTeaConfig());
                        }

                        // All of the setup above runs even when the task was cancelled;
                        // quietOnCancel suppresses only the callback.
                        if (!quietOnCancel || !isCanceled()) {
                            callback.onResult(true, null,result.gameLogin.noticeTitle,result.gameLogin.noticeText);
                        }
                    } else {
                        if (!quietOnCancel || !isCanceled()) {
                            // A failure whose message is null or empty reports the init as failed.
                            if (result.resultMessage == null || "".equals(result.resultMessage)) {
                                // The substitute text comes from the abc_sdk_init_failed string
                                // resource, the same one onCancelled reports.
                                result.resultMessage = MessageUtil.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_sdk_init_failed"));
                            }
                            callback.onResult(false, result.resultMessage, null,null);
                        }
                    }
                } else {
                    // A null result is reported with the abc_sdk_init_network_server_error string
                    // instead of the generic init-failed text.
                    if (!quietOnCancel || !isCanceled()) {
                        callback.onResult(false, MessageUtil.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_sdk_init_network_server_error")), null,null);
                    }
                }
                // Cleared so that isCancelled() reports true once the task has finished, unless a
                // newer task has replaced it.
                if (loginTask == this) {
                    loginTask = null;
                }
            }

            @Override
            protected Object doInBackground() {
                return requestLogin();
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onCancelled() {
                // Reports failure with the abc_sdk_init_failed string unless quietOnCancel is set,
                // then clears loginTask only if no newer task has replaced it.
                if (quietOnCancel == false) {
                    callback.onResult(false, MessageUtil.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_sdk_init_failed")), null,null);
                }
                if (loginTask == this) {
                    loginTask = null;
                }
            }

            @Override
            protected void onPostExecute(Object object) {
                // The result arrives as Object because the task is built from a raw
                // BackgroundTask, so it is cast back to GameLoginResult here.
                handleResult((GameLoginResult) object);
            }
        };
        loginTask.execute();

    }
    public boolean isCancelled() {
        // A null loginTask counts as cancelled, so this returns true before any login and after a
        // task finishes; otherwise it returns the stored task's own isCanceled state.
        return loginTask != null ? loginTask.isCanceled() : true;
    }


    public void cancel() {
        if (loginTask != null) {
            // Only the task stored most recently can be cancelled; with no task stored the call
            // does nothing.
            loginTask.cancel(true);
        }
    }


}
