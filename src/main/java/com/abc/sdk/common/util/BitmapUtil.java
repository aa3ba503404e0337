package com.abc.sdk.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.login.api.LoginApiClient;

/**
 * Despite its name, mostly the verification-code sender: it asks the server for a code and counts
 * the wait down. Also turns a base64 picture into a Bitmap.
 */
public class BitmapUtil {
    public enum VcodeType {
        MOBILE_LOGIN_TYPE(1), RVCODE_REG_PHONE_TYPE(2), RVCODE_BIND_PHONE_TYPE(3), MOBILE_AUTHENTUCATION(4),
        RVCODE_UNBIND_PHONE_TYPE(5);

        public final int id;

        VcodeType(int id) {
            this.id = id;
        }
    }

    private static final int WAIT_SECONDS = 60;
    private Handler handler;
    private int what;

    /**
     * Requests a code for the phone on a worker thread and posts what to the handler once a second,
     * obj the seconds left as text, "59" down to "0". When the server refuses, its message is shown
     * and "0" is posted at once.
     */
    public void sendVerifyCode(final Activity activity, final String account, final String phone, final VcodeType type,
                               final Handler handler, final int what) {
        this.handler = handler;
        this.what = what;
        for (int i = 1; i <= WAIT_SECONDS; i++) {
            handler.sendMessageDelayed(handler.obtainMessage(what, String.valueOf(WAIT_SECONDS - i)), i * 1000L);
        }
        new Thread() {
            @Override
            public void run() {
                final BaseResult result = LoginApiClient.getInstance(activity).doVerifyCode(account, phone, type.id);
                if (result == null || result.resultCode != 0) {
                    cancel();
                    handler.sendMessage(handler.obtainMessage(what, "0"));
                    if (result != null && result.resultMessage.length() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, result.resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /** Stops the countdown. */
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public static Bitmap stringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
