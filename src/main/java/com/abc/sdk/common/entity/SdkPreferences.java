/*
 * Reads and writes the SDK's SharedPreferences file named by PREFS_NAME, and looks up the app's
 * manifest meta-data. Every get and put helper opens that file through the given Context, so the
 * login values written by GameLoginResp.parseJson and the SDK_EXT_-prefixed values set here share
 * one store. getStringValue, getIntValue and getBooleanValue fall back to fixed defaults on a null
 * Context or a missing key: "" for strings, Integer.MIN_VALUE for ints and true for booleans. The
 * put helpers commit each value at once, one write per call.
 */
package com.abc.sdk.common.entity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 本地持久化的键常量定义.
 */
public class SdkPreferences {

    public static final String PREFS_NAME = "csdkbaseinfo";
    /**
     * The prefix keeps these keys apart from the keys GameLoginResp.parseJson writes to the same
     * file, none of which starts with "SDK_EXT_".
     */
    private static final String KEY_PREFIX = "SDK_EXT_";

    public static final String KEY_COUPON_NOTICE_ID = KEY_PREFIX + "COUPON_NOTICE_ID";
    /**
     * 获取优惠券的数量(是否需要刷新)
     */
    public static final String KEY_COUPON_NOTICE_OPEN = KEY_PREFIX + "COUPON_NOTICE_OPEN";

    /**
     * 记录最后的登录类型
     */
    public static final String KEY_LAST_LOGIN_TYPE = KEY_PREFIX + "LAST_LOGIN_TYPE";

    /**
     * 记录最后登录的第三方会员编号
     */
    public static final String KEY_LAST_LOGIN_THIRD_ID = KEY_PREFIX + "LAST_LOGIN_FOR_THIRD_ID";
    public static final String KEY_USER_CENTER_URL = KEY_PREFIX + "USER_CENTRY_URL_ADDRESS";
    public static final String KEY_GAME_ZONE_URL = KEY_PREFIX + "GAME_ZONE_URL_ADDRESS";

    public static final String KEY_MESSAGE_URL = KEY_PREFIX + "MESSAGE_URL";
    public static final String KEY_WXSTORE_URL = KEY_PREFIX + "WXSTORE_URL";
    public static final String KEY_NEW_URL = KEY_PREFIX + "NEW_URL";
    public static final String KEY_WXSTORE_APPID = KEY_PREFIX + "WXSTORE_APPID";
    public static final String KEY_MESSAGE_UNREAD = KEY_PREFIX + "MESSAAGE_IS_NOT_READ";
    public static final String KEY_MESSAGE_OPEN = KEY_PREFIX + "MESSAAGE_OPEN";

    /**
     * 微信二维码地址 - 管家新方式
     */
    public static final String KEY_WX_QRCODE = KEY_PREFIX + "WX_EWM";

    public static final String KEY_SHOPPING_MILL_URL = KEY_PREFIX + "SHOPPINGMILL_URL";
    /**
     * 提示绑定手机的问题
     */
    public static final String KEY_BIND_MOBILE_TIPS = KEY_PREFIX + "BIND_MOBILE_TIPS";

    // 以下用于统一手机号登录的键
    /**
     * 登录的手机号码
     */
    public static final String KEY_LOGIN_PHONE = KEY_PREFIX + "LOGIN_PHONE";
    /**
     * 登录的验证码
     */
    public static final String KEY_PHONE_VERCODE = KEY_PREFIX + "PHONE_VERCODE";


    /**
     * 读取个人中心的顺序
     */
    public static final String KEY_MENU_USER_CENTER = KEY_PREFIX + "MENUE_USERCENT";


    /**
     * 大厅账号是否有改动
     */
    public static final String KEY_DANJI_ACCOUNT_UPDATE = KEY_PREFIX + "DANJI_ACCOUNT_UPDATE";
    /**
     * 大厅游戏排行
     */
    public static final String KEY_DANJI_RANK = KEY_PREFIX + "DANJI_RANK";
    /**
     * 大厅游成就
     */
    public static final String KEY_DANJI_ACHIEVE = KEY_PREFIX + "DANJI_ACHIVE";
    /**
     * 大厅游公告
     */
    public static final String KEY_DANJI_BULLETIN = KEY_PREFIX + "DANJI_BULLETIN";
    /**
     * 大厅游礼包
     */
    public static final String KEY_DANJI_GIFT = KEY_PREFIX + "DANJI_GIFT";
    /**
     * 大厅社区
     */
    public static final String KEY_DANJI_BBS = KEY_PREFIX + "DANJI_BBS";
    /**
     * 大厅游戏是否有排行
     */
    public static final String KEY_IS_RANK = KEY_PREFIX + "IS_RANK";
    /**
     * 大厅游戏第一次登录时间
     */
    public static final String KEY_DANJI_FIRST_LOGIN_TIME = KEY_PREFIX + "DANJI_FOIRST_LOGIN_TIME";

    public static int valueB = 41238;
    public static int valueC = 0;

    /**
     * Number of saved accounts, set when the login screen opens.
     */
    public static int appState = 0;

    /**
     * The app's settings from the manifest meta-data ABC_APP_ID, ABC_APP_KEY, ABC_CHANNEL and
     * ABC_GAME_ID; "" when a key is absent.
     */
    public static String getAppId(Context c) {
        return getMetaData(c, "ABC_APP_ID");
    }

    public static String getAppKey(Context c) {
        return getMetaData(c, "ABC_APP_KEY");
    }

    public static String getChannel(Context c) {
        return getMetaData(c, "ABC_CHANNEL");
    }

    public static String getGameId(Context c) {
        return getMetaData(c, "ABC_GAME_ID");
    }

    /**
     * Reads the application's meta-data bundle and turns the value into text with toString, so a
     * numeric manifest value such as 1001 comes back as "1001". A missing bundle or key and an
     * unknown package give ""; c must be non-null, since only NameNotFoundException is caught.
     */
    public static String getMetaData(Context c, String key) {
        try {
            Bundle metaData = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 登录返回信息的缓存值

    /**
     * Key "a", which the login screens show as the service QQ number.
     */
    public static String getServiceQq(Context c) {
        return getStringValue(c, GameLoginResp.KEY_SERVICE_QQ);
    }

    /**
     * Like the getters around it, returns what the last GameLoginResp.parseJson stored under its
     * key, or "" before any login reply was saved or with a null Context.
     */
    public static String getUserId(Context c) {
        return getStringValue(c, GameLoginResp.KEY_USER_ID);
    }

    /**
     * Key "c", which the login screens show as the service hotline.
     */
    public static String getServicePhone(Context c) {
        return getStringValue(c, GameLoginResp.KEY_SERVICE_PHONE);
    }

    /**
     * Key "d", the forum (BBS) page address.
     */
    public static String getBbsUrl(Context c) {
        // Never holds a value that does not start with "http", since parseJson blanks such values
        // before saving.
        return getStringValue(c, GameLoginResp.KEY_BBS_URL);
    }

    public static String getNickname(Context c) {
        return getStringValue(c, GameLoginResp.KEY_NICKNAME);
    }

    public static String getPhone(Context c) {
        return getStringValue(c, GameLoginResp.KEY_PHONE);
    }

    /**
     * Key "g", the user terms address.
     */
    public static String getTermsUrl(Context c) {
        return getStringValue(c, GameLoginResp.KEY_TERMS_URL);
    }

    /**
     * Integer.MIN_VALUE when nothing was saved, the same value parseJson stores when the reply has
     * no "h".
     */
    public static int getExpireTime(Context c) {
        return getIntValue(c, GameLoginResp.KEY_EXPIRE);
    }

    public static String getMobile(Context c) {
        return getStringValue(c, GameLoginResp.KEY_MOBILE);
    }

    public static String getEmail(Context c) {
        return getStringValue(c, GameLoginResp.KEY_EMAIL);
    }

    public static String getRealName(Context c) {
        return getStringValue(c, GameLoginResp.KEY_REALNAME);
    }

    public static String getTelecomPayIds(Context c) {
        // Returns the comma-separated text untrimmed; it is "" when the reply carried no ids.
        return getStringValue(c, GameLoginResp.KEY_TELECOM_PAY_IDS);
    }

    /**
     * Key "z", the customer service address.
     */
    public static String getServiceUrl(Context c) {
        // Unlike the BBS and terms addresses, this one is not filtered for "http" by parseJson;
        // clearUrlCache empties it.
        return getStringValue(c, GameLoginResp.KEY_SERVICE_URL);
    }

    /**
     * 用户中心地址
     *
     * @param c 上下文
     */
    public static String getUserCenterUrl(Context c) {
        // Reset to "" by clearUrlCache.
        return getStringValue(c, KEY_USER_CENTER_URL);
    }

    /**
     * 游戏社区地址
     *
     * @param c 上下文
     */
    public static String getGameZoneUrl(Context c) {
        return getStringValue(c, KEY_GAME_ZONE_URL);
    }

    /**
     * 判断是否有排行
     */
    public static Boolean isRank(Context c) {

        // Returns true when nothing was stored or the Context is null, because getBooleanValue
        // defaults to true.
        return getBooleanValue(c, KEY_IS_RANK);
    }

    /**
     * 是否有消息标志
     *
     * @param c 上下文
     */
    public static int getMessageOpen(Context c) {
        return getIntValue(c, KEY_MESSAGE_OPEN);
    }

    /**
     * Reset to "" by clearUrlCache along with the other cached addresses.
     */
    public static String getMessageUrl(Context c) {
        return getStringValue(c, KEY_MESSAGE_URL);
    }

    /**
     * 获取微信商城地址
     *
     * @param c 上下文
     * @return url
     */
    public static String getWxStoreUrl(Context c) {
        return getStringValue(c, KEY_WXSTORE_URL);
    }

    /**
     * 获取新版地址
     */
    public static String getNewUrl(Context c) {
        return getStringValue(c, KEY_NEW_URL);
    }


    /**
     * 获取微信商城AppId
     */
    public static String getWxStoreAppId(Context c) {
        return getStringValue(c, KEY_WXSTORE_APPID);
    }


    /**
     * 获取消息未读数量
     *
     * @param c 上下文
     */
    public static int getMessageUnread(Context c) {
        // Integer.MIN_VALUE until a count is first stored; after clearUrlCache it reads 0.
        return getIntValue(c, KEY_MESSAGE_UNREAD);
    }
    /**
     * 获取读点击菜单的顺序
     *
     * @param c 上下文
     */
    public static int getMenuUserCenter(Context c) {
        return getIntValue(c, KEY_MENU_USER_CENTER);
    }


    /**
     * 获取大厅游戏第一次登录的时间
     *
     * @param c 上下文
     */
    public static String getDanjiFirstLoginTime(Context c) {
        return getStringValue(c, KEY_DANJI_FIRST_LOGIN_TIME);
    }

    /**
     * 获取微信二维码地址 - 管家新方式
     *
     * @return 二维码地址
     */
    public static String getWxQrcodeUrl(Context c) {

        // Reads the literal key GameLoginResp.parseJson fills from wxQrInfo.url, which is distinct
        // from the "av" key read by getAvUrl.
        return getStringValue(c,"wxQRcodeUrl");
    }
    /**
     * 获取微信二维码地址 - 管家新方式
     *
     * @return 二维码地址
     */
    public static String getAvUrl(Context c) {

        // Reads key "av", the wxQrcodeUrl value, which parseJson keeps only when it starts with
        // "http".
        return getStringValue(c, GameLoginResp.KEY_WX_QRCODE_URL);
    }

    /**
     * 获取优惠券的期号
     *
     * @param c 上下文
     */
    public static String getCouponNoticeId(Context c) {
        return SdkPreferences.getStringValue(c, KEY_COUPON_NOTICE_ID);
    }


    /**
     * 获取优惠券的数量(是否需要刷新)
     *
     * @param c 上下文
     */
    public static boolean isCouponNoticeOpen(Context c) {
        // Defaults to true, so before any value is stored the notice reports as open.
        return getBooleanValue(c, KEY_COUPON_NOTICE_OPEN);
    }

    public static int getLastLoginType(Context c) {
        // Integer.MIN_VALUE until setLastLoginType has stored a type.
        return getIntValue(c, KEY_LAST_LOGIN_TYPE);
    }

    /**
     * 为第三方登录记录最后登录的第三方编号方法
     *
     * @param c 上下文
     */
    public static String getLastLoginThirdId(Context c) {
        return getStringValue(c, KEY_LAST_LOGIN_THIRD_ID);
    }

    /**
     * 得到手机号码
     */
    public static String getLoginPhone(Context c) {
        return getStringValue(c, KEY_LOGIN_PHONE);
    }

    /**
     * 返回验证码
     */
    public static String getPhoneVerCode(Context c) {
        return getStringValue(c, KEY_PHONE_VERCODE);
    }

    /**
     * 记录是否需要绑定手机
     */
    public static boolean isBindMobileTips(Context c) {
        // Defaults to true when the key is absent but returns false for a null Context, unlike
        // getBooleanValue, which returns true in both cases.
        boolean b = false;
        SharedPreferences prefs = null;
        if (null != c) {
            prefs = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            if (null != prefs) {
                b = prefs.getBoolean(KEY_BIND_MOBILE_TIPS, true);
            }
        }
        return b;
    }

    /**
     * 清除游戏中心 url 缓存
     */
    public static void clearUrlCache(Context c) {
        // A null Context skips the reset; otherwise each key is blanked in its own commit, and the
        // unread count becomes 0 rather than Integer.MIN_VALUE.
        if (null != c) {
            putStringValue(c, KEY_GAME_ZONE_URL, "");
            putStringValue(c, GameLoginResp.KEY_SERVICE_URL, "");
            putStringValue(c, KEY_USER_CENTER_URL, "");
            putStringValue(c, KEY_MESSAGE_URL, "");
            putStringValue(c, KEY_NEW_URL, "");
            putIntValue(c, KEY_MESSAGE_UNREAD, 0);
            putStringValue(c, "wxQRcodeUrl", ""); // the key getWxQrcodeUrl reads
        }
    }

    // ---------------------------range for put data
    // operations-----------------------------

    /**
     * 设置是否有排行
     */
    public static void setIsRank(Context c, boolean value) {
        // Read back by isRank, which stays true until false is stored here.
        putBooleanValue(c, KEY_IS_RANK, value);
    }

    /**
     * 设置优惠券的期号
     */
    public static void setCouponNoticeId(Context c, String value) {
        putStringValue(c, KEY_COUPON_NOTICE_ID, value);
    }

    /**
     * 设置优惠券的数量是否需要刷新
     */
    public static void setCouponNoticeOpen(Context c, boolean value) {
        // Stores the flag isCouponNoticeOpen reads; only a stored false makes it return false.
        putBooleanValue(c, KEY_COUPON_NOTICE_OPEN, value);
    }

    /**
     * 记录最后非第三方登录的类型
     *
     * @param c     上下文
     */
    public static void setLastLoginType(Context c, int value) {
        putIntValue(c, KEY_LAST_LOGIN_TYPE, value);
    }

    /**
     * 第三方登录记录最后登录的第三方编号方法
     */
    public static void setLastLoginThirdId(Context c, String value) {
        putStringValue(c, KEY_LAST_LOGIN_THIRD_ID, value);
    }

    /**
     *
     * 设置登录的手机号码和验证码
     */
    public static void setLoginPhoneAndCode(Context c, String phone, String code) {
        // Phone and code are committed in two separate writes, one per call.
        putStringValue(c, KEY_LOGIN_PHONE, phone);
        putStringValue(c, KEY_PHONE_VERCODE, code);
    }

    /**
     * 设置验证码
     */
    public static void setPhoneVerCode(Context c, String value) {
        putStringValue(c, KEY_PHONE_VERCODE, value);
    }


    /**
     * 记录是否需要绑定值
     */
    public static void setBindMobileTips(Context c, boolean value) {
        // isBindMobileTips reads this back and defaults to true until false is stored.
        putBooleanValue(c, KEY_BIND_MOBILE_TIPS, value);
    }

    // ----------------range for get data operations --------------------------

    /**
     * 自定义 key
     */
    public static String getStringValue(Context c, String key) {

        // "" is both the null-Context result and the default passed to getString, so an absent key
        // and a stored empty string cannot be told apart.
        String r = "";
        SharedPreferences prefs = null;
        if (null != c) {
            prefs = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            if (null != prefs) {
                r = prefs.getString(key, r);
            }
        }
        return r;
    }

    /**
     * 自定义 key
     */
    public static int getIntValue(Context c, String key) {
        // Integer.MIN_VALUE stands for both "not stored" and a null Context, so a stored 0 stays
        // distinguishable from an absent key.
        int r = Integer.MIN_VALUE;
        SharedPreferences prefs = null;
        if (null != c) {
            prefs = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            if (null != prefs) {
                r = prefs.getInt(key, r);
            }
        }
        return r;
    }

    /**
     * 自定义 key
     */
    public static boolean getBooleanValue(Context c, String key) {
        // Returns true for both a null Context and an absent key, so the only way to get false is
        // a stored false.
        boolean b = true;
        SharedPreferences prefs = null;
        if (null != c) {
            prefs = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            if (null != prefs) {
                b = prefs.getBoolean(key, true);
            }
        }
        return b;
    }

    /**
     * 自定义 key
     */
    public static void putStringValue(Context c, String key, String v) {
        // Unlike the getters, the put helpers do not check c, so a null Context throws
        // NullPointerException; commit writes the value before returning.
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putString(key, v);
        editor.commit();
    }

    /**
     * 自定义 key
     */
    public static void putIntValue(Context c, String key, int v) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putInt(key, v);
        editor.commit();
    }

    /**
     * 自定义 key
     */
    public static void putBooleanValue(Context c, String key, boolean v) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, v);
        editor.commit();
    }
}
