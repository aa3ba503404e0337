/*
 * Turns the "GameLoginResp" block of a login reply into public fields and spreads parts of it into
 * app-wide state. parseJson reads the flat values, trims most of them and blanks URL fields that
 * do not begin with "http". It then decodes the bit field under "w" into three switches, sets
 * FeatureFlags and AppConfig values, and hands the nested sections to AccountList, BindInfo,
 * SwitchInfo, AccountInfo and WxQrInfo. Last, it writes many results into the SharedPreferences
 * file named by SdkPreferences.PREFS_NAME, mostly under the keys it read them from, where the
 * SdkPreferences getters read them back. That final write is skipped when
 * LoginApiClient.appContext is null.
 */
package com.abc.sdk.common.entity;

import android.app.Activity;
import android.content.SharedPreferences;

import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.SpUtil;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.login.model.AccountList;
import com.abc.sdk.login.model.BindInfo;
import com.abc.sdk.login.model.SwitchInfo;
import com.abc.sdk.login.model.WxQrInfo;

import org.json.JSONObject;

public class GameLoginResp implements JsonEntity {

    /**
     * Root key parseJson looks up in the reply; the TAG_ and KEY_ values below are read only
     * inside that block.
     */
    private final String SHORT_NAME = "GameLoginResp";

    private final String TAG_ACCOUNT_LIST = "i";

    private final String TAG_BIND_INFO = "j";

    public static final String KEY_ACCOUNT_DATA = "at";

    private final String TAG_SHORT_INTERVAL = "r";
    private final String TAG_LONG_INTERVAL = "t";
    private final String TAG_MESSAGE = "u";
    private final String TAG_SWITCH_FLAG = "v";
    private final String TAG_FLAGS = "w";

    private final String TAG_LAST_SAVED = "aa";
    private final String TAG_YAYA_TYPE = "ab";
    private final String TAG_YAYA_NAME_VALUE = "ac";
    private final String TAG_YAYA_CONSUMPTION_TYPE = "ad";

    public static final String KEY_SWITCH_INFO = "ak";
    private final String TAG_LIST = "aj";

    //当前gamelogin通用字段
    public static final String KEY_SERVICE_QQ = "a";
    /**
     * Most of the public KEY_ values here also serve as SharedPreferences keys in the final write,
     * and SdkPreferences reads them by these constants, so changing one changes the stored key
     * too.
     */
    public static final String KEY_USER_ID = "b";
    public static final String KEY_SERVICE_PHONE = "c";
    public static final String KEY_BBS_URL = "d";
    public static final String KEY_NICKNAME = "e";
    public static final String KEY_PHONE = "f";
    public static final String KEY_TERMS_URL = "g";
    public static final String KEY_EXPIRE = "h";
    public static final String KEY_MOBILE = "m";
    public static final String KEY_EMAIL = "n";
    public static final String KEY_REALNAME = "o";
    public static final String KEY_TELECOM_PAY_IDS = "s";
    public static final String KEY_SERVICE_URL = "z";
    // 初始化后的公告: 标题和内容
    public static final String KEY_NOTICE_TITLE = "x";
    public static final String KEY_NOTICE_TEXT = "y";

    public static final String KEY_AGE_FLAG = "ai";

    public static final String KEY_YAYA_NAME = "al";
    public static final String KEY_YAYA_NUMBER = "am";


    public static final String KEY_ACCOUNT_WX = "aq";
    public static final String KEY_THIRD_FLAG = "as";
    public static final String KEY_WX_QRCODE_URL = "av";

    /**
     * Static, so one value is shared by all instances; each parse overwrites it with key "aa", or
     * "" when that key is absent.
     */
    public static String lastSavedTag = "";

    //可用电信充值的支付方式编号，逗号分隔
    public String telecomPayIds = "";
    public String mobile = "";
    public String email = "";
    public String realName = "";

    public String serviceQq = "";
    public String userId = "";
    public String servicePhone = "";
    public String bbsUrl = "";
    public String nickname = "";
    public String phone = "";
    public String termsUrl = "";
    public String serviceUrl = "";
    /**
     * Title and text of the notice shown once after init; "" when there is none.
     */
    public String noticeTitle = "";
    public String noticeText = "";
    /**
     * Integer.MIN_VALUE when the reply has no "h"; it is saved as is, and
     * SdkPreferences.getIntValue uses the same default, so an unsent value and a never-saved one
     * read back alike.
     */
    public int expireTime = Integer.MIN_VALUE;
    public String wxQrUrl = "";
    public String payUrl = "";
    public String yayaName = "";
    public String yayaNumber = "";

    public int switchFlag = 0;
    public String message = "";

    /**
     * The nested objects are built up front so they exist even when their section is missing from
     * the reply; in that case they keep their initial values.
     */
    public AccountInfo accountInfo = new AccountInfo();
    public AccountList accountList = new AccountList();
    public BindInfo bindInfo = new BindInfo();
    public SwitchInfo switchInfo = new SwitchInfo();
    public WxQrInfo wxQrInfo = new WxQrInfo();


    public static GameLoginResp create() {
        return new GameLoginResp();
    }

    /**
     * Bit field from "w"; parseJson turns bits 4, 8 and 16 into the three switches below.
     */
    private int flags = 0;

    /**
     * The switches start false, and parseJson only ever sets them to true.
     */
    public boolean yayaSwitch = false;

    public boolean aipaiSwitch = false;

    public boolean dealPaySwitch = false;

    public String yayaType = "";

    public String yayaNameValue = "";

    public String yayaConsumptionType = "";

    private String thirdFlag = "";

    public String wxQrcodeUrl = "";



    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

    @Override
    public void parseJson(JSONObject jo) {
        if (jo == null) {
            return;
        }

        // A value under "GameLoginResp" that is not a JSON object makes this cast throw
        // ClassCastException; a missing one returns early with every field unchanged.
        JSONObject joRoot = (JSONObject) jo.opt(getShortName());
        if (joRoot == null) {
            return;
        }

        serviceQq = joRoot.optString(KEY_SERVICE_QQ, "").trim();
        userId = joRoot.optString(KEY_USER_ID, "").trim();
        servicePhone = joRoot.optString(KEY_SERVICE_PHONE, "").trim();

        bbsUrl = joRoot.optString(KEY_BBS_URL, "").trim();
        // Only values that begin with "http" after trimming survive, so a relative value such as
        // "/bbs" becomes "". The same check is applied to termsUrl, wxQrUrl, payUrl and
        // wxQrcodeUrl, so those stored URLs are either "" or start with "http".
        if (!bbsUrl.startsWith("http")) {
            bbsUrl = "";
        }

        mobile = joRoot.optString(KEY_MOBILE, "").trim();
        email = joRoot.optString(KEY_EMAIL, "").trim();
        realName = joRoot.optString(KEY_REALNAME, "").trim();

        nickname = joRoot.optString(KEY_NICKNAME, "").trim();
        phone = joRoot.optString(KEY_PHONE, "").trim();
        termsUrl = joRoot.optString(KEY_TERMS_URL, "").trim();
        serviceUrl = joRoot.optString(KEY_SERVICE_URL, "").trim();
        // The notice texts, unlike the fields around them, are kept untrimmed.
        noticeTitle = joRoot.optString(KEY_NOTICE_TITLE, "");
        noticeText = joRoot.optString(KEY_NOTICE_TEXT, "");

        if (!termsUrl.startsWith("http")) {
            termsUrl = "";
        }

        expireTime = joRoot.optInt(KEY_EXPIRE, Integer.MIN_VALUE);
        // optInt without a default gives 0 when "w" is missing, so no switch is set.
        flags = joRoot.optInt(this.TAG_FLAGS);

        // Each test checks one bit: with flags = 12 (8 + 4), yayaSwitch and dealPaySwitch become
        // true and aipaiSwitch is left as it was.
        if(4 == ((flags) & 4)){
            yayaSwitch = true;
            if(AppConfig.Flags.mode==0){

            }
        }

        if(16 == ((flags) & 16)){
            aipaiSwitch = true;
        }

        if(8 == ((flags) & 8)){
            dealPaySwitch = true;
        }

        wxQrUrl = joRoot.optString(KEY_AGE_FLAG, "").trim();

        if (!wxQrUrl.startsWith("http")) {
            wxQrUrl = "";
        }


        payUrl = joRoot.optString(TAG_LIST, "").trim();

        if (!payUrl .startsWith("http")) {
            payUrl = "";
        }



        wxQrcodeUrl = joRoot.optString(KEY_WX_QRCODE_URL, "").trim();
        if (!wxQrcodeUrl.startsWith("http"))
        {
            wxQrcodeUrl = "";
        }
        yayaName = joRoot.optString(KEY_YAYA_NAME, "").trim();

        yayaNumber = joRoot.optString(KEY_YAYA_NUMBER, "").trim();

        // The three switches are passed on to SpUtil under "THIRDSWITCH" on every parse, whatever
        // their value.
        SpUtil.putBoolean(LoginApiClient.appContext,"THIRDSWITCH","yayaSwitch",yayaSwitch);
        SpUtil.putBoolean(LoginApiClient.appContext,"THIRDSWITCH","aipaiSwitch",aipaiSwitch);
        SpUtil.putBoolean(LoginApiClient.appContext,"THIRDSWITCH","dealPaySwitch",dealPaySwitch);

        switchFlag = joRoot.optInt(this.TAG_SWITCH_FLAG,0);

        // Any nonzero "v" maps to switchState 2; 0 or a missing key maps to 0.
        if(switchFlag!=0){
            AppConfig.Flags.switchState = 2;
        }else {
            AppConfig.Flags.switchState = 0;
        }
        message = joRoot.optString(this.TAG_MESSAGE,"");

        ClickGuard.saveMessage(LoginApiClient.appContext, message);

        // Missing "r" and "t" reset the shared intervals to 30 and 180.
        FeatureFlags.shortInterval = joRoot.optInt(this.TAG_SHORT_INTERVAL, 30);
        FeatureFlags.longInterval = joRoot.optInt(this.TAG_LONG_INTERVAL, 180);
        lastSavedTag = joRoot.optString(this.TAG_LAST_SAVED, "");

        yayaType = joRoot.optString(this.TAG_YAYA_TYPE,"");
        ClickGuard.saveString(LoginApiClient.appContext, "yayatype",yayaType);
        yayaNameValue = joRoot.optString(this.TAG_YAYA_NAME_VALUE,"");
        ClickGuard.saveString(LoginApiClient.appContext, "yayaname",yayaNameValue);
        yayaConsumptionType = joRoot.optString(this.TAG_YAYA_CONSUMPTION_TYPE,"");
        ClickGuard.saveString(LoginApiClient.appContext, "yayaonsumptiontype",yayaConsumptionType);


        // Key "s" holds the comma-separated payment ids, saved back under "s" and read by
        // SdkPreferences.getTelecomPayIds.
        telecomPayIds = joRoot.optString(KEY_TELECOM_PAY_IDS,"");
        LogUtil.log("canUseTelecomChargePaymentIds="+telecomPayIds);
        String[] paments;
        if(!"".equals(telecomPayIds)){
            paments = telecomPayIds.split(",");
        }

        // A missing account, bind or switch section turns the matching FeatureFlags switch off; a
        // present one is parsed and the flag is left untouched here. A non-object value under
        // these keys makes the cast throw.
        JSONObject joAccount = (JSONObject) joRoot.opt(this.TAG_ACCOUNT_LIST);
        if (null != joAccount) {
            accountList.parseJson(joAccount);
        }else{
            FeatureFlags.accountListEnabled = false;
        }
        JSONObject joBind = (JSONObject) joRoot.opt(this.TAG_BIND_INFO);
        if (null != joBind) {
            bindInfo.parseJson(joBind);
        }else{
            FeatureFlags.bindEnabled = false;
        }
        JSONObject joSwitch = (JSONObject) joRoot.opt(KEY_SWITCH_INFO);
        if (null != joSwitch) {
            switchInfo.parseJson(joSwitch);
        }else{
            FeatureFlags.switchEnabled = false;
        }
        // accountInfo and wxQrInfo have no flag fallback: without their sections they simply keep
        // their initial state.
        JSONObject joData = (JSONObject) joRoot.opt(KEY_ACCOUNT_DATA);
        if (null != joData) {
            accountInfo.parseJson(joData);
        }
        JSONObject joWx = (JSONObject) joRoot.opt(KEY_ACCOUNT_WX);
        if (null != joWx) {
            wxQrInfo.parseJson(joWx);
        }
        thirdFlag = joRoot.optString(KEY_THIRD_FLAG,"");
        // Only the exact string "1" enables third-party login, since thirdFlag is not trimmed; "",
        // "0" or " 1" disable it, and QQ and Weixin login follow that value.
        if (thirdFlag != null && thirdFlag.equals("1")) {
            FeatureFlags.thirdEnabled = true;
        }
        else
        {
            FeatureFlags.thirdEnabled = false;
        }
        FeatureFlags.qqLoginEnabled = FeatureFlags.weixinLoginEnabled = FeatureFlags.thirdEnabled;

        SharedPreferences prefs = null;
        // The write-back runs last so that it stores the trimmed, filtered values and the freshly
        // parsed wxQrInfo; with a null appContext none of it is saved.
        if (null != LoginApiClient.appContext) {
            prefs = LoginApiClient.appContext.getSharedPreferences(SdkPreferences.PREFS_NAME, Activity.MODE_PRIVATE);
            if (null != prefs) {
                LogUtil.log("-------更新SDKBaseInfo-------");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_SERVICE_QQ, serviceQq);
                editor.putString(KEY_USER_ID, userId);
                editor.putString(KEY_SERVICE_PHONE, servicePhone);
                editor.putString(KEY_BBS_URL, bbsUrl);
                editor.putString(KEY_NICKNAME, nickname);
                editor.putString(KEY_PHONE, phone);
                editor.putString(KEY_TERMS_URL, termsUrl);
                editor.putString(KEY_SERVICE_URL, serviceUrl);
                editor.putInt(KEY_EXPIRE, expireTime);

                editor.putString(KEY_MOBILE, mobile);
                editor.putString(KEY_EMAIL, email);
                editor.putString(KEY_REALNAME, realName);

                editor.putString(KEY_TELECOM_PAY_IDS, telecomPayIds);
                editor.putString(KEY_AGE_FLAG, wxQrUrl);
                // Stored under the literal key "wxQRcodeUrl", which SdkPreferences.getWxQrcodeUrl
                // reads and clearUrlCache empties; the wxQrcodeUrl field goes under "av" on the
                // next line.
                editor.putString("wxQRcodeUrl",wxQrInfo.url);
                editor.putString(KEY_WX_QRCODE_URL, wxQrcodeUrl);
                editor.commit();
            }
        }
    }
}
