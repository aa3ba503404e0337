/*
 * Builds a signed POST form for a gateway method and puts it on the shared request queue under the
 * caller's what code, with the listener getting the response. sendRequest is sendPayRequest with
 * no encrypt field. The base address is read from the app's manifest meta-data on each call, and
 * the token and clock offset come from SpUtils.
 */
package pay.winner.cn.payaslibrary.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.ui.RequestQueues;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;

/**
 * Description: 网关请求。每个请求 POST 到 {PAYAS_SERVER_URL}{method},表单字段 data(参数 JSON)、
 * token(会话)、timestamp(按服务器时间差校正的毫秒数)、sign = md5(method + data + timestamp + token),
 * 下单请求另带 encrypt(AES 加密的下单参数)。回调在主线程。
 */
public class RequestSender {
    /** Name of the manifest meta-data that holds the gateway's base address. */
    public static final String SERVER_URL_KEY = "PAYAS_SERVER_URL";

    public static void sendRequest(int what, Context context, String method, JSONObject params,
                                   OnResponseListener listener) {
        sendPayRequest(what, context, method, params, null, listener);
    }

    @SuppressWarnings("unchecked")
    public static void sendPayRequest(int what, Context context, String method, JSONObject params,
                                      String encryptParams, OnResponseListener listener) {
        // The JSON text is made once and used both as the data field and in the signature, so the
        // two always match.
        String data = params.toString();
        String token = SpUtils.getString(context, "token");
        // The stored offset, 0 when none is saved, is added to the device clock: a device 2000 ms
        // behind with a stored time of 2000 sends the server's time.
        String timestamp = String.valueOf(System.currentTimeMillis() + SpUtils.getLong(context, "time"));
        // When the meta-data entry is missing, getServerUrl gives "" and the request URL is the
        // method name alone.
        Request<String> request = NoHttp.createStringRequest(getServerUrl(context) + method, RequestMethod.POST);
        request.add("data", data);
        request.add("token", token);
        request.add("timestamp", timestamp);
        // With no token saved, token is "" and the signature covers only method, data and
        // timestamp.
        request.add("sign", SignUtils.md5(method + data + timestamp + token));
        // encrypt is added only for a non-null value; an empty string is still encrypted and sent.
        if (encryptParams != null) {
            request.add("encrypt", SignUtils.encryptAes(encryptParams));
        }
        RequestQueues.getRequestQueue().add(what, request, listener);
    }

    private static String getServerUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // getString with a default returns "" when the key is absent.
            return metaData == null ? "" : metaData.getString(SERVER_URL_KEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
