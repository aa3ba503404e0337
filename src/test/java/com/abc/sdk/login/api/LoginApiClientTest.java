/*
 * Robolectric tests of LoginApiClient and the helpers around it, each sending real requests to the
 * SdkServer that setUp starts and tearDown stops. Most client calls return parsed result objects
 * directly, so tests assert on their fields and then on what the server stored, such as codes,
 * orders and roles. Work that answers through a callback or handler is awaited with await, which
 * polls with short sleeps and runs the main looper. The last test chains the remaining calls on
 * one quick account, so earlier steps supply the token, phone code and order id that later ones
 * use.
 */
package com.abc.sdk.login.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.abc.sdk.SdkLoginManager;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.ShareInfo;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.RecordHelper;
import com.abc.sdk.login.params.ActiveActionParams;
import com.abc.sdk.login.params.PayDealParams;
import com.abc.sdk.login.params.RealNameParams;
import com.abc.sdk.login.result.OneKeyGameResult;
import com.abc.sdk.login.result.UserLoginResult;
import com.abc.sdk.pay.common.entity.ChargeOption;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayInfoParams;
import com.abc.sdk.pay.common.entity.PayListParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.weixin.PrepayResponse;
import com.abc.sdk.pay.common.entity.ChargeResultEntity;
import com.abc.sdk.server.SdkServer;
import com.abc.sdk.server.ServerSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginApiClientTest {
    private SdkServer server;
    private Activity activity;
    private LoginApiClient client;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = LoginApiClient.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of a 10 ms real sleep then a main-looper idle, about 5 s, before the
        // final check fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private List<Object[]> init() throws Exception {
        final List<Object[]> results = new ArrayList<>();
        SdkLoginManager.getInstance().login(activity, false, false, new SdkLoginManager.InitCallback() {
            @Override
            public void onResult(boolean success, String message, String noticeTitle, String noticeText) {
                // One entry per callback call, holding success, message and notice text; the tests
                // read the first.
                results.add(new Object[]{success, message, noticeText});
            }
        });
        await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void initReportsSuccessWithTheNotice() throws Exception {
        server.setNotice("公告", "今晚维护");
        Object[] result = init().get(0);
        assertEquals(true, result[0]);
        assertEquals("今晚维护", result[2]);
    }

    @Test
    public void initReportsTheServersMessageOnFailure() throws Exception {
        // Removing the app id from the metadata ServerSetting supplies makes the server refuse the
        // init, and the failure message is the server's own text.
        ServerSetting.metaData().remove("ABC_APP_ID");
        Object[] result = init().get(0);
        assertEquals(false, result[0]);
        assertEquals("游戏未登记，请检查appId", result[1]);
    }

    @Test
    public void registerThenLoginAndWrongPasswordRefused() {
        assertEquals(0, client.doUserRegister("alice", "secret1", null, null, 1).code);
        UserLoginResult login = client.doUserLogin("alice", "secret1", 1, null);
        assertEquals(0, login.resultCode);
        assertEquals("alice", login.userName);
        UserLoginResult wrong = client.doUserLogin("alice", "secret2", 1, null);
        assertEquals(1, wrong.resultCode);
        assertEquals("用户名或密码错误", wrong.resultMessage);
        assertEquals(0, client.doModifyPassword("alice", "", "secret1", "secret3", 1).resultCode);
        // No log line may contain a password; every password used here contains secret.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("secret"));
        }
    }

    @Test
    public void verifyCodeIssuedCountedDownAcceptedAndWrongOneRefused() throws Exception {
        final String phone = "13800001111";
        final List<String> ticks = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ticks.add((String) msg.obj);
            }
        };
        // The handler receives countdown ticks as strings; once the code is sent, one second of
        // looper time yields the first tick, 59.
        new BitmapUtil().sendVerifyCode(activity, "", phone, BitmapUtil.VcodeType.RVCODE_REG_PHONE_TYPE, handler, 7);
        await(() -> server.codeSentTo(phone) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", ticks.get(0));

        String code = server.codeSentTo(phone);
        // Choosing whichever of the two fixed codes differs from the issued one guarantees a wrong
        // code.
        String wrongCode = code.equals("123456") ? "654321" : "123456";
        // Registering by phone with the wrong code is refused with the server's wrong-code
        // message, then succeeds with the issued code.
        assertEquals("验证码错误", client.doUserRegister(phone, "secret1", null, wrongCode, 2).message);
        assertEquals(0, client.doUserRegister(phone, "secret1", null, code, 2).code);
    }

    @Test
    public void orderCreatedAndItsNumberReturned() throws Exception {
        ChargeParams params = new ChargeParams();
        params.setAmount(6);
        params.setChannelId(221);
        String reply = client.getChargeOrderNo(params);
        String orderId = ((ChargeResultEntity) JsonUtil.fromJson(ChargeResultEntity.class, reply)).getOrderId();
        // Order numbers begin with P, and the server stored the amount 6 under that number.
        assertTrue(orderId.startsWith("P"));
        assertEquals(6, server.order(orderId).getDouble("amount"), 0);
    }

    @Test
    public void recordUserRoleReachesTheServer() throws Exception {
        RecordHelper.recordUserRole(activity, "s1", "一区", "r1", "勇者", "10");
        // recordUserRole sends in the background, so the test waits until the server holds a role.
        await(() -> !server.roles().isEmpty());
        JSONObject role = server.roles().get(0);
        assertEquals("一区", role.getString("serverName"));
        assertEquals("勇者", role.getString("roleName"));
        assertEquals("10", role.getString("roleLevel"));
    }

    @Test
    public void everyOtherMethodGetsItsParsedReply() throws Exception {
        OneKeyGameResult quick = client.doOneKeyGame();
        assertFalse(quick.password.isEmpty());
        // Puts the quick account and its token into DeviceInfo before the account calls below.
        DeviceInfo.setAccount(quick.userId, quick.userName, quick.password, "");
        DeviceInfo.setToken(quick.token);
        assertFalse(client.doGeneratedAccount().account.username.isEmpty());
        assertEquals(0, client.doVerifyCode(quick.userName, "13900002222", BitmapUtil.VcodeType.RVCODE_BIND_PHONE_TYPE.id).resultCode);
        String code = server.codeSentTo("13900002222");
        // The same code is used again by the real-name request below.
        assertEquals(0, client.doBindUnbindPhone(quick.userName, "13900002222", code, 1).resultCode);
        assertEquals(0, client.doModifyPassword(quick.userName, quick.token, quick.password, "secret9", 1).resultCode);
        // Renames the account to bob with the new password; the activation call below uses that
        // name.
        assertEquals(0, client.doModifyAccount(quick.userId, quick.token, "bob", "secret9").resultCode);
        assertEquals(0, client.doRealNameAction(new RealNameParams("13900002222", code, "张三", "11010119800101123X")).data.getValue());
        assertNotNull(BitmapUtil.stringToBitmap(client.getAccountVerifyCode().data.image));
        // Activating bob with this code is expected to give result code 1, not 0.
        assertEquals(1, client.doActiveAction(new ActiveActionParams("bob", "ABC")).resultCode);
        ShareInfo share = (ShareInfo) JsonUtil.fromJson(ShareInfo.class, client.getShareContent());
        assertTrue(share.getTargetUrl().startsWith(server.url()));
        assertTrue(client.getPayList(new PayListParams(quick.userId, "", "", 6)).contains("224"));

        ChargeParams params = new ChargeParams();
        params.setAmount(6);
        params.setChannelId(222);
        // The prepayId of this reply serves as the order id of the calls that follow.
        PrepayResponse prepay = client.doWeixinCharge(params);
        assertFalse(prepay.statusUrl.isEmpty());
        assertEquals(activity.getPackageName(), prepay.packageName);
        PayOrderParams order = new PayOrderParams();
        order.setOrderId(prepay.prepayId);
        order.setResultCode("0");
        // getWxCharge is expected to report code 2 for this order.
        assertEquals(2, client.getWxCharge(order).wxChargeCode);
        client.returnChargeResult(params, order, new PayInfoParams());
        // returnChargeResult sends the result code 0 set above, and the server stores it as the
        // order's status.
        assertEquals("0", server.order(prepay.prepayId).getString("status"));
        // The order then appears in the pay-deal list.
        assertTrue(client.getPayDeal(new PayDealParams(0)).contains(prepay.prepayId));
        assertEquals(0, client.doYysCharge(params, new PayInfoParams()).resultCode);
        assertNotNull(client.getChargeOrderNoByType(params, new ChargeOption(new JSONObject().put("id", 224))));
        // These remaining calls are checked only for a result code of 0.
        for (BaseResult r : new BaseResult[]{client.validateUser(), client.doAdSplashPic(quick.userId, ""),
                client.doClickRegBtnAction(), client.doRecordUserRole(params)}) {
            assertEquals(0, r.resultCode);
        }
    }
}
