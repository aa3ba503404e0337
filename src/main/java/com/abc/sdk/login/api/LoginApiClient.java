/*
 * Sends the SDK's account, login and payment requests to the server and turns the replies into
 * result objects. Each request method takes one path: RequestJsonBuilder or PayJsonBuilder builds
 * a JSON body from the arguments, RequestSender posts it to an ApiEndpoint, and the reply string
 * is returned raw, parsed by JsonUtil.fromJson, or parsed by hand into a ChargeOrder or
 * PrepayResponse. Every method reads the static appContext set when getInstance builds the client.
 * Several payment calls also pass the raw reply to JsonUtil.updateFromJson for DeviceInfo and, for
 * charge requests, ChargeResultEntity. One method downloads plain text lines through an
 * HttpClient, and two inner classes hand host and certificate checks to the platform defaults.
 */
package com.abc.sdk.login.api;

import android.content.Context;

import com.abc.sdk.common.config.api.ApiEndpoint;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.RequestSender;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.WxChargeResult;
import com.abc.sdk.login.params.ActiveActionParams;
import com.abc.sdk.login.params.GameLoginParams;
import com.abc.sdk.login.params.PayDealParams;
import com.abc.sdk.login.params.RealNameParams;
import com.abc.sdk.login.result.AccountVerifyCodeResult;
import com.abc.sdk.login.result.BindPhoneResult;
import com.abc.sdk.login.result.GeneratedAccountResult;
import com.abc.sdk.login.result.OneKeyGameResult;
import com.abc.sdk.login.result.RealNameResponse;
import com.abc.sdk.login.result.RegisterResponse;
import com.abc.sdk.login.result.UserLoginResult;
import com.abc.sdk.login.result.VcodeResponse;
import com.abc.sdk.pay.common.entity.ChargeOption;
import com.abc.sdk.pay.common.entity.ChargeOrder;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.ChargeResultEntity;
import com.abc.sdk.pay.common.entity.PayInfoParams;
import com.abc.sdk.pay.common.entity.PayListParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.weixin.PrepayResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiClient
{
    /**
     * The one shared client; getInstance replaces it whenever it or appContext is null.
     */
    private static LoginApiClient instance = null;
    /**
     * Public and static, so all methods, both inner classes and outside code read the same
     * context; if anything sets it to null, the next getInstance call builds a fresh client from
     * its argument.
     */
    public static Context appContext = null;

    /**
     * Keeps only the application context taken from the argument, so the static field does not
     * hold the Activity or other short-lived context a caller passes in.
     */
    private LoginApiClient(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two clients. The
     * context must be non-null only when a new client is built; once both fields are set the
     * argument is ignored, so a later call with a different context still returns the old
     * instance.
     */
    public static synchronized LoginApiClient getInstance(Context context)
    {
        if ((instance == null) || (appContext == null)) {
            instance = new LoginApiClient(context);
        }
        return instance;
    }

    /**
     * Posts the game login body built from games to GAME_LOGIN with false as the sender flag; a
     * null reply gives null, any other reply is logged and parsed into GameLoginResult. Most typed
     * methods below follow this same build, send, null check, parse sequence.
     */
    public GameLoginResult doGameLogin(GameLoginParams games)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildGameLogin(games);
        LogUtil.log("doGameLogin() - Request_Jason", jsonParam.toString());
        LogUtil.log("doGameLogin() - Request_Url", ApiEndpoint.GAME_LOGIN.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.GAME_LOGIN, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doGameLogin() - Response_Jason_String", rsp_jason_string);
        return (GameLoginResult)JsonUtil.fromJson(GameLoginResult.class, rsp_jason_string);
    }

    /**
     * Unlike the login calls, this sends with true as the sender flag, as the payment calls do,
     * and logs neither request nor reply.
     */
    public WxChargeResult getWxCharge(PayOrderParams wxParams)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildWxEwmResult(wxParams);
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_WX_EWM_RESULT, true, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        return (WxChargeResult)JsonUtil.fromJson(WxChargeResult.class, rsp_jason_string);
    }

    /**
     * buildValidUser takes no arguments, so the caller supplies nothing and the request content is
     * entirely up to the builder.
     */
    public BaseResult validateUser()
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildValidUser();
        LogUtil.log("Request_Jason", jsonParam.toString());
        LogUtil.log("Request_Url", ApiEndpoint.VALID_USER.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.VALID_USER, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * Posts the builder's JSON for activeAction to ACTIVE_ACTION and parses a non-null reply into
     * the generic BaseResult.
     */
    public BaseResult doActiveAction(ActiveActionParams activeAction)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildActiveAction(activeAction);
        LogUtil.log("doActivatyAction() - Request_Jason", jsonParam.toString());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.ACTIVE_ACTION, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doActivatyAction() - Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * uid and pageParam go to the builder unchanged; the request is posted to AD_SPLASH_PIC.
     */
    public BaseResult doAdSplashPic(String uid, String pageParam)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildAdSplashPic(uid, pageParam);
        LogUtil.log("doAdSplashPic() - Request_Jason", jsonParam.toString());
        LogUtil.log("doAdSplashPic() - Request_Url", ApiEndpoint.USER_LOGIN.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.AD_SPLASH_PIC, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doAdSplashPic() - Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * The type is passed unchanged to the request builder together with the user name, the phone
     * number and its code.
     */
    public BindPhoneResult doBindUnbindPhone(String userName, String phone, String vcode, int type)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildBindUnbindPhone(userName, phone, vcode, type);
        LogUtil.log("doBindUnbindPhone() - Request_Jason", jsonParam.toString());
        LogUtil.log("doBindUnbindPhone() - Request_Url", ApiEndpoint.BIND_UNBIND_PHONE.getUrl());
        // A null reply from the sender ends the call with null before the reply is logged or
        // parsed.
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.BIND_UNBIND_PHONE, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doBindUnbindPhone() - Response_Jason_String", rsp_jason_string);

        return (BindPhoneResult)JsonUtil.fromJson(BindPhoneResult.class, rsp_jason_string);
    }

    /**
     * The token and new account go to the builder along with the password; the log gets the
     * request through withoutPasswords, while jsonParam itself, password included, is what gets
     * sent.
     */
    public BaseResult doModifyAccount(String uid, String userToken, String newAccount, String password)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildModifyAccount(uid, userToken, newAccount, password);
        LogUtil.log("doModifyAccount() - Request_Jason", withoutPasswords(jsonParam));
        LogUtil.log("doModifyPassword() - Request_Url", ApiEndpoint.MODIFY_ACCOUNT.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.MODIFY_ACCOUNT, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doModifyPassword() - Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * Same masking as doModifyAccount: the log gets a copy without password keys, and the full
     * body is posted to USER_LOGIN. type and pwdReg reach the builder unchanged.
     */
    public UserLoginResult doUserLogin(String userName, String userPwd, int type, String pwdReg)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildUserLogin(userName, userPwd, type, pwdReg);
        LogUtil.log("doUserLogin() - Request_Jason", withoutPasswords(jsonParam));
        LogUtil.log("doUserLogin() - Request_Url", ApiEndpoint.USER_LOGIN.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.USER_LOGIN, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doUserLogin() - Response_Jason_String", rsp_jason_string);
        return (UserLoginResult)JsonUtil.fromJson(UserLoginResult.class, rsp_jason_string);
    }

    /**
     * Posts the real-name params to REAL_NAME_ACTION; the reply is not logged, and null gives null
     * before parsing into RealNameResponse.
     */
    public RealNameResponse doRealNameAction(RealNameParams params)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildRealName(params);
        LogUtil.log("获取支付明细 Request_Jason：" + jsonParam.toString());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.REAL_NAME_ACTION, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        return (RealNameResponse)JsonUtil.fromJson(RealNameResponse.class, rsp_jason_string);
    }

    public RegisterResponse doUserRegister(String userName, String userPwd, String suggestedName, String vcode, int type)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildUserRegister(userName, userPwd, suggestedName, vcode, type);
        LogUtil.log("doUserRegister() - Request_Jason", withoutPasswords(jsonParam));
        LogUtil.log("doUserRegister() - Request_Url", ApiEndpoint.USER_REGISTER.getUrl());

        // No null check follows this send: the reply is logged and handed to JsonUtil.fromJson as
        // it is, so what this method returns for a failed send depends on how those two calls
        // treat null.
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.USER_REGISTER, false, jsonParam.toString());
        LogUtil.log("doUserRegister() - Response_Jason_String", rsp_jason_string);
        return (RegisterResponse)JsonUtil.fromJson(RegisterResponse.class, rsp_jason_string);
    }

    /**
     * Asks for a code for userName and phone; type goes to the builder unchanged, and a non-null
     * reply is parsed into VcodeResponse.
     */
    public VcodeResponse doVerifyCode(String userName, String phone, int type)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildVerifyCode(userName, phone, type);
        LogUtil.log("doVerifyCode() - Request_Jason", jsonParam.toString());
        LogUtil.log("doVerifyCode() - Request_Url", ApiEndpoint.GET_VERIFY_CODE.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_VERIFY_CODE, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doVerifyCode() - Response_Jason_String", rsp_jason_string);
        return (VcodeResponse)JsonUtil.fromJson(VcodeResponse.class, rsp_jason_string);
    }

    /**
     * Builds the charge body with PayJsonBuilder from both params and posts it to GET_CHARGE. The
     * reply is parsed by hand: the string becomes a JSONObject and ChargeOrder.parseJson fills a
     * new order from it. A null or empty reply, or one that is not a JSON object, gives null.
     */
    public ChargeOrder doYysCharge(ChargeParams chargeParams, PayInfoParams payInfoParams)
    {
        JSONObject jsonParam = PayJsonBuilder.getInstance(appContext).buildYysCharge(chargeParams, payInfoParams);
        LogUtil.log("doYysCharge() Request Jason -" + jsonParam.toString());
        LogUtil.log("doYysCharge() Request_Url - " + ApiEndpoint.GET_CHARGE.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_CHARGE, true, jsonParam.toString());
        // The raw reply reaches both updateFromJson calls before the null/empty check, so they
        // also receive a null or empty reply.
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        JsonUtil.updateFromJson(ChargeResultEntity.class, s);
        if ((s == null) || ("".equals(s))) {
            return null;
        }
        LogUtil.log("doYysCharge() Response Jason -" + s);
        try {
            // new JSONObject throws JSONException for text that is not a JSON object, such as "[]"
            // or "ok"; that case prints the trace and falls through to the final null.
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject != null) {
                ChargeOrder order = new ChargeOrder();
                order.parseJson(jsonObject);
                return order;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw GET_PAYDEAL reply unparsed, null included, so callers do their own parsing.
     */
    public String getPayDeal(PayDealParams payDealParams)
    {
        JSONObject jsonObj = RequestJsonBuilder.getInstance(appContext).buildPayDeal(payDealParams);
        LogUtil.log("获取支付明细 Request_Jason：" + jsonObj.toString());
        return RequestSender.getInstance(appContext).send(ApiEndpoint.GET_PAYDEAL, true, jsonObj.toString());
    }

    /**
     * Returns the raw pay list reply, after it has also been passed to updateFromJson for
     * DeviceInfo.
     */
    public String getPayList(PayListParams payListParams)
    {
        JSONObject jsonObj = PayJsonBuilder.getInstance(appContext).buildPayList(payListParams);
        LogUtil.log("请求支付列表 Request_Jason：" + jsonObj.toString());
        LogUtil.log("Request_Url:" + ApiEndpoint.GET_PAYLIST.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_PAYLIST, true, jsonObj.toString());
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        return s;
    }

    /**
     * Builds with buildCharge, posts to GET_CHARGE, passes the reply to updateFromJson for
     * DeviceInfo and ChargeResultEntity, and returns the raw string.
     */
    public String getChargeOrderNo(ChargeParams chargeParams)
    {
        JSONObject jsonObj = PayJsonBuilder.getInstance(appContext).buildCharge(chargeParams);

        LogUtil.log("非卡类获取订单号 Request_Jason：" + jsonObj.toString());
        LogUtil.log("Request_Url：" + ApiEndpoint.GET_CHARGE.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_CHARGE, true, jsonObj.toString());
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        JsonUtil.updateFromJson(ChargeResultEntity.class, s);
        return s;
    }

    /**
     * Only the builder differs from getChargeOrderNo: buildChargeWithOption also takes option into
     * the request body.
     */
    public String getChargeOrderNoByType(ChargeParams chargeParams, ChargeOption option) {
        JSONObject jsonObj = PayJsonBuilder.getInstance(appContext).buildChargeWithOption(chargeParams, option);

        LogUtil.log("非卡类获取订单号 Request_Jason：" + jsonObj.toString());
        LogUtil.log("Request_Url：" + ApiEndpoint.GET_CHARGE.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_CHARGE, true, jsonObj.toString());
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        JsonUtil.updateFromJson(ChargeResultEntity.class, s);
        return s;
    }

    /**
     * Reports a payment outcome to RETURN_CHARGERESULT using all three param objects and returns
     * the raw reply after logging it.
     */
    public String returnChargeResult(ChargeParams chargeParams, PayOrderParams payOrderParams, PayInfoParams payInfoParams)
    {
        JSONObject jsonObj = PayJsonBuilder.getInstance(appContext).buildChargeResult(chargeParams, payOrderParams, payInfoParams);
        LogUtil.log("支付返回结果 Request_Jason：" + jsonObj.toString());
        LogUtil.log("Request_Url：" + ApiEndpoint.RETURN_CHARGERESULT.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.RETURN_CHARGERESULT, true, jsonObj.toString());
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        LogUtil.log("rsp：" + s);
        return s;
    }

    // Downloads the given URL and returns its lines, or null if the request fails or does not answer 200.
    public List<String> fetchTextLines(String url)
    {
        // A null or empty URL returns null here, before any client is looked up.
        if ((url == null) || (url.length() == 0)) {
            return null;
        }
        // An empty list is a valid result: a 200 reply with an empty body returns it with no
        // lines.
        List<String> result = new ArrayList<String>();

        HttpClient httpClient = NetworkUtil.getHttpClient(appContext);
        if (httpClient == null) {
            return null;
        }
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            LogUtil.log("status == " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();

                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                // readLine drops line terminators, so a body "a\nb\n" gives ["a", "b"]; the log
                // call runs before the null test, so the end of the stream is logged once as null.
                for (;;) {
                    String line = reader.readLine();
                    LogUtil.log("----lx----" + line);
                    if (line == null) {
                        break;
                    }
                    result.add(line);
                }

                reader.close();
                // Only the 200 branch returns a list; any other status skips the body and falls to
                // the final null.
                return result;
            }
        } catch (ClientProtocolException e) {
            LogUtil.log(e.getMessage());
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
        }
        return null;
    }

    /**
     * No caller input: the builder supplies the whole body for GET_GENERATED_ACCOUNT, and a
     * non-null reply is parsed into GeneratedAccountResult.
     */
    public GeneratedAccountResult doGeneratedAccount() {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildGeneratedAccount();
        LogUtil.log("doGeneratedAccount() - Request_Jason", jsonParam.toString());
        LogUtil.log("doGeneratedAccount() - Request_Url", ApiEndpoint.GET_GENERATED_ACCOUNT.getUrl());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_GENERATED_ACCOUNT, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doGeneratedAccount() - Response_Jason_String", rsp_jason_string);
        return (GeneratedAccountResult)JsonUtil.fromJson(GeneratedAccountResult.class, rsp_jason_string);
    }

    /**
     * A null reply gives null; otherwise the reply is parsed into BaseResult, as in
     * doModifyAccount.
     */
    public BaseResult doModifyPassword(String userName, String userToken, String oldPwd, String newPwd, int type)
    {
        // Both old and new passwords go into the body; only the keys withoutPasswords removes are
        // kept out of the log.
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildModifyPassword(userName, userToken, oldPwd, newPwd, type);
        LogUtil.log("doModifyPassword() - Request_Jason", withoutPasswords(jsonParam));
        LogUtil.log("doModifyPassword() - Request_Url", ApiEndpoint.MODIFY_PASSWORD.getUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.MODIFY_PASSWORD, false, jsonParam.toString());
        if (s == null) {
            return null;
        }
        LogUtil.log("doModifyPassword() - Response_Jason_String", s);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, s);
    }

    /** The request as the log shows it: its passwords left out. */
    private static String withoutPasswords(JSONObject request)
    {
        try {
            // Reparsing the serialized request makes an independent copy, so the removes below
            // leave the object the caller is about to send untouched; removing from request itself
            // would post it without its passwords.
            JSONObject shown = new JSONObject(request.toString());
            // Only these two top-level keys are dropped; any other key, and anything nested, is
            // logged as is. Removing an absent key does nothing.
            shown.remove("password");
            shown.remove("newPassword");
            return shown.toString();
        } catch (JSONException e) {
            // If the copy cannot be parsed, the log gets an empty string rather than the unmasked
            // request.
            return "";
        }
    }

    public PrepayResponse doWeixinCharge(ChargeParams chargeParams)
    {
        // Same flow as doYysCharge, but the body comes from buildWeixinCharge with chargeParams
        // alone and the reply is parsed into PrepayResponse.
        JSONObject jsonParam = PayJsonBuilder.getInstance(appContext).buildWeixinCharge(chargeParams);
        LogUtil.log("doWeixinCharge() Request Jason -" + jsonParam.toString());
        LogUtil.log("doWeixinCharge() Request_Url - " + ApiEndpoint.GET_CHARGE.getPayUrl());
        String s = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_CHARGE, true, jsonParam.toString());
        // As in doYysCharge, these updates run before the null/empty check.
        JsonUtil.updateFromJson(DeviceInfo.class, s);
        JsonUtil.updateFromJson(ChargeResultEntity.class, s);
        if ((s == null) || ("".equals(s))) {
            return null;
        }
        LogUtil.log("doWeixinCharge() Response Jason -" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject != null) {
                PrepayResponse prepayResponse = new PrepayResponse();
                prepayResponse.parseJson(jsonObject);
                // Assigned after parseJson, so the returned packageName is this app's package
                // whatever parseJson left in the field.
                prepayResponse.packageName = appContext.getPackageName();
                return prepayResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Posts the builder's body to ONE_KEY_GAME; a null reply gives null, otherwise the reply is
     * parsed into OneKeyGameResult.
     */
    public OneKeyGameResult doOneKeyGame()
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildOneKeyGame();
        LogUtil.log("doOneKeyGame() - Request_Jason", jsonParam.toString());
        LogUtil.log("doOneKeyGame() - Request_Url", ApiEndpoint.ONE_KEY_GAME.getUrl());
        String response = RequestSender.getInstance(appContext).send(ApiEndpoint.ONE_KEY_GAME, false, jsonParam.toString());
        if (response == null) {
            return null;
        }
        LogUtil.log("doOneKeyGame() - Response_Jason_String", response);
        return (OneKeyGameResult)JsonUtil.fromJson(OneKeyGameResult.class, response);
    }

    /**
     * Unlike the other RequestJsonBuilder calls, this one is sent with true as the sender flag,
     * the flag the payment calls use; chargeParams supplies the body.
     */
    public BaseResult doRecordUserRole(ChargeParams chargeParams)
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildRecordUserRole(chargeParams);
        LogUtil.log("doRecordUserRole() - Request_Jason", jsonParam.toString());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.RECORD_USERROLE, true, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doRecordUserRole() - Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * The reply is not logged; null gives null, otherwise it is parsed into
     * AccountVerifyCodeResult.
     */
    public AccountVerifyCodeResult getAccountVerifyCode()
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildAccountVerifyCode();
        ApiEndpoint.GET_ACCOUNT_VERIFY_CODE.getUrl();
        String response = RequestSender.getInstance(appContext).send(ApiEndpoint.GET_ACCOUNT_VERIFY_CODE, false, jsonParam.toString());
        if (response == null) {
            return null;
        }
        return (AccountVerifyCodeResult)JsonUtil.fromJson(AccountVerifyCodeResult.class, response);
    }

    /**
     * Sends only the builder's base parameters to GET_SHARE and returns the raw reply, null
     * included.
     */
    public String getShareContent()
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildBaseParams();
        LogUtil.log("获取分享内容 Request_Jason：" + jsonParam.toString());
        LogUtil.log("Request_Url：" + ApiEndpoint.GET_SHARE.getUrl());
        return RequestSender.getInstance(appContext).send(ApiEndpoint.GET_SHARE, false, jsonParam.toString());
    }

    /**
     * Uses the same base parameters as getShareContent but posts them to REGBTN_ACTION and parses
     * a non-null reply into BaseResult.
     */
    public BaseResult doClickRegBtnAction()
    {
        JSONObject jsonParam = RequestJsonBuilder.getInstance(appContext).buildBaseParams();
        LogUtil.log("doClickRegBtnAction() - Request_Jason", jsonParam.toString());
        String rsp_jason_string = RequestSender.getInstance(appContext).send(ApiEndpoint.REGBTN_ACTION, false, jsonParam.toString());
        if (rsp_jason_string == null) {
            return null;
        }
        LogUtil.log("doClickRegBtnAction() - Response_Jason_String", rsp_jason_string);
        return (BaseResult)JsonUtil.fromJson(BaseResult.class, rsp_jason_string);
    }

    /**
     * Hands each host check to the default verifier of HttpsURLConnection as set at the moment of
     * the call, so it accepts exactly what that verifier accepts.
     */
    private class SystemHostnameVerifier
            implements HostnameVerifier
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Each trust check looks up the platform's default X509 trust manager again and passes the
     * certificates to it; nothing is cached between calls.
     */
    private class SystemTrustManager
            implements X509TrustManager
    {
        // Looks up the platform's default X509 trust manager to delegate to.
        private X509TrustManager platformTrustManager() throws CertificateException
        {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trust store.
                factory.init((KeyStore) null);
                // The first X509TrustManager in the array is used; if there is none the loop ends
                // and the exception below is thrown.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wrapping keeps CertificateException as the only checked exception, the one the
                // check methods already declare.
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
        {
            // A failed lookup surfaces as a CertificateException from this check, so the client
            // chain is rejected rather than accepted.
            platformTrustManager().checkClientTrusted(certificates, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
        {
            // As with client chains, a failed lookup rejects the server chain with a
            // CertificateException.
            platformTrustManager().checkServerTrusted(certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // getAcceptedIssuers cannot throw CertificateException, so a failed lookup gives
                // an empty issuer list instead.
                return new X509Certificate[0];
            }
        }
    }
}
