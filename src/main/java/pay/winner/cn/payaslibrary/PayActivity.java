/*
 * Before it shows the payment or login dialog, the screen asks the server for its time and keeps
 * the offset from the device clock. A loading layout stays visible while the request runs. When it
 * finishes, the stored token decides which dialog opens.
 */
package pay.winner.cn.payaslibrary;

import android.view.View;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.ui.BasePayActivity;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;

public class PayActivity extends BasePayActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initExtra() {
        super.initExtra();
        RequestSender.sendRequest(13, context, "checkTime", new JSONObject(), new OnResponseListener() {
            @Override
            public void onStart(int what) {
                findViewById(R.id.payLoadingLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucceed(int what, Response response) {
                try {
                    JSONObject json = new JSONObject((String) response.get());
                    // Only a 13-digit millisecond value is used. If the server is 2000 ms ahead of
                    // the device, the stored "time" is +2000.
                    if (json != null && json.optString("time").length() == 13) {
                        SpUtils.putLong(PayActivity.this, "time", json.optLong("time", 0) - System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // Catches a non-String body or invalid JSON, so the offset simply keeps its
                    // earlier value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }

            @Override
            public void onFinish(int what) {
                // Runs after success or failure, so a dialog is shown even when the time check
                // fails.
                findViewById(R.id.payLoadingLayout).setVisibility(View.GONE);
                // When SignUtils.isEmpty reports the stored token as empty, the login dialog
                // opens; otherwise the payment dialog does.
                if (SignUtils.isEmpty(SpUtils.getString(context, "token"))) {
                    showLoginDialog();
                } else {
                    showPayDialog();
                }
            }
        });
    }
}
