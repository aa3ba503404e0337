/*
 * Drives the login screen, the account centre, bind and unbind phone, real name, web pages, share
 * and the QQ and WeChat logins against the SDK server. It mostly calls ABCSdkManager on a plain
 * game activity, takes the intent that activity started, and builds the target activity from it.
 * Login callbacks add their codes to `codes`, and bind-phone callbacks add "status name phone"
 * lines to `bound`; the tests wait on these lists. ClickGuard, Tencent's signed-in user and the
 * account data in DeviceInfo are static, so `setUp` and `tearDown` reset what they can.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.R;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.views.AccountManagementView;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.login.views.BindPhoneView;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.login.views.RealNameView;
import com.abc.sdk.login.views.ResultView;
import com.abc.sdk.login.views.UnbindPhoneView;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.server.SdkServer;
import com.abc.sdk.server.ServerSetting;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The account centre, bind phone, real name, web pages, share and QQ / WeChat login, through
 * ABCSdkManager's calls where it has one, against the stand-in SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private SdkServer server;
    private Application app;
    private Activity game;
    /**
     * Each login callback adds its code here; an empty list means no login has been delivered yet.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> bound = new ArrayList<>();
    /**
     * The LoginResult of the latest callback, read for the user name and the anti-addiction flag.
     */
    private LoginResult result;
    private final ILoginCallback callback = (code, des, r) -> {
        codes.add(code);
        result = r;
    };

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        // WeChat's token exchange goes to the SDK server, where the test checks what was sent.
        ServerSetting.metaData().putString("WX_TOKEN_URL", server.url() + "sns/oauth2/access_token");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // ClickGuard's last click is static and may come from an earlier test's clock
        while (!ClickGuard.canClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // The QQ user is static, so it is cleared to keep later QQ tests from being signed in
        // already.
        Tencent.setSignedInUser(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends Activity> T started(Class<T> cls) {
        // Only intents started from the game activity are found here, so this works only right
        // after a manager call that launches from `game`.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static BaseView top(Activity a, int hostId) {
        ViewGroup host = a.findViewById(hostId);
        // Returns null while the host is not yet in the layout, so `waitFor` can poll before the
        // content is inflated.
        return host == null ? null : (BaseView) host.getChildAt(0);
    }

    /** The login screen after the init request (ABCSdkManager.launchLoginActivity). */
    private LoginActivity openLogin() throws Exception {
        ABCSdkManager.getInstance().launchLoginActivity(game, false, callback, false);
        LoginActivity login = started(LoginActivity.class);
        // The login view replaces the host's content only after the init request answers, so the
        // test polls for it.
        waitFor(() -> top(login, R.id.abc_login_content) instanceof LoginView);
        return login;
    }

    /** An account login of a new user through the login screen. */
    private LoginActivity loginAs(String name) throws Exception {
        // The user is registered directly through the API client before the form is filled.
        LoginApiClient.getInstance(app).doUserRegister(name, "secret1", null, null, 1);
        return submit(openLogin(), name);
    }

    /** Fills and submits the login view's account form, opening it first where it is closed. */
    private static LoginActivity submit(LoginActivity login, String name) {
        // When the start button is showing, the first tap on submit only opens the account form;
        // the second tap submits.
        if (login.findViewById(R.id.abc_login_start_bt).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.abc_login_submit_bt).performClick();
        }
        ((EditText) login.findViewById(R.id.abc_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.abc_login_password_et)).setText("secret1");
        login.findViewById(R.id.abc_login_submit_bt).performClick();
        return login;
    }

    private ManagementCenterActivity openBindPhone() throws Exception {
        loginAs("player1");
        // Binding a phone needs a logged-in account, so the test waits for the login callback
        // first.
        waitFor(() -> !codes.isEmpty());
        // Each bind result is stored as "status name phone", which the tests compare as whole
        // strings.
        ABCSdkManager.getInstance().launchBindPhoneView(game, (status, uid, name, phone) -> bound.add(status + " " + name + " " + phone));
        return started(ManagementCenterActivity.class);
    }

    private void bindWithCode(ManagementCenterActivity mca, String code) throws Exception {
        ((EditText) mca.findViewById(R.id.abc_bind_phonenumber_et)).setText("13900000001");
        // Moves the looper clock 1 s so that the next tap passes ClickGuard, whose `canClick`
        // depends on that clock, as `setUp` shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mca.findViewById(R.id.abc_get_verfiy_code_bt).performClick();
        waitFor(() -> server.codeSentTo("13900000001") != null);
        ((EditText) mca.findViewById(R.id.abc_bind_code_et)).setText(code == null ? server.codeSentTo("13900000001") : code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mca.findViewById(R.id.abc_bind_submit_btn).performClick();
    }

    @Test
    public void accountCentreOpensOnTheAccountPage() throws Exception {
        loginAs("player1");
        waitFor(() -> !codes.isEmpty());
        ABCSdkManager.getInstance().openUserManagementCenter(game);
        ManagementCenterActivity mca = started(ManagementCenterActivity.class);
        assertTrue(top(mca, R.id.abc_m_content) instanceof AccountManagementView);
        // The account page shows the bind entry for a user with no phone.
        assertTrue(mca.findViewById(R.id.abc_mc_bind_layout).isShown());
    }

    @Test
    public void bindPhoneWithTheIssuedCodeDeliversThePhone() throws Exception {
        ManagementCenterActivity mca = openBindPhone();
        assertTrue(top(mca, R.id.abc_m_content) instanceof BindPhoneView);
        bindWithCode(mca, null);
        waitFor(() -> !bound.isEmpty());
        // Status 0 with the account name and the bound phone; the centre closes afterwards.
        assertEquals(List.of("0 player1 13900000001"), bound);
        assertTrue(mca.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        ManagementCenterActivity mca = openBindPhone();
        bindWithCode(mca, "000000");
        // The server's error text is shown as a toast and no bind callback is delivered.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bound.isEmpty());
    }

    @Test
    public void backInBindModeDeliversNotBound() throws Exception {
        ManagementCenterActivity mca = openBindPhone();
        mca.onBackPressed();
        // Leaving in bind mode reports status -1 with an empty phone.
        assertEquals(List.of("-1 player1 "), bound);
        assertTrue(mca.isFinishing());
    }

    @Test
    public void unbindPhoneWithTheIssuedCodeShowsTheResult() throws Exception {
        LoginApiClient api = LoginApiClient.getInstance(app);
        api.doUserRegister("player3", "secret1", null, null, 1);
        // Sets up an already-bound user through the API: it requests a code and binds with the
        // code the server issued.
        api.doVerifyCode("player3", "13900000003", 3);
        api.doBindUnbindPhone("player3", "13900000003", server.codeSentTo("13900000003"), 1);
        loginAs("player3");
        waitFor(() -> !codes.isEmpty());
        ABCSdkManager.getInstance().openUserManagementCenter(game);
        ManagementCenterActivity mca = started(ManagementCenterActivity.class);
        mca.findViewById(R.id.abc_mc_unbind_go).performClick();
        assertTrue(top(mca, R.id.abc_m_content) instanceof UnbindPhoneView);
        // Saves the code from the bind step so that `waitFor` can tell when a new unbind code has
        // been issued.
        String sent = server.codeSentTo("13900000003");
        mca.findViewById(R.id.abc_unbind_get_code_bt).performClick();
        waitFor(() -> !sent.equals(server.codeSentTo("13900000003")));
        ((EditText) mca.findViewById(R.id.abc_unbind_code_et)).setText(server.codeSentTo("13900000003"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mca.findViewById(R.id.abc_unbind_submit_btn).performClick();
        // A successful unbind shows the result view and clears the stored phone.
        waitFor(() -> top(mca, R.id.abc_m_content) instanceof ResultView);
        assertEquals("", DeviceInfo.getPhoneNumber(app));
    }

    @Test
    public void tradeDetailsListTheMonthsOrders() throws Exception {
        loginAs("player4");
        waitFor(() -> !codes.isEmpty());
        ChargeParams order = new ChargeParams();
        order.setAmount(6);
        // Creates an order of 6 through the API so that the trade list has one entry.
        LoginApiClient.getInstance(app).getChargeOrderNo(order);
        ABCSdkManager.getInstance().openUserManagementCenter(game);
        ManagementCenterActivity mca = started(ManagementCenterActivity.class);
        assertTrue(mca.findViewById(R.id.abc_mc_detail_layout).isShown());
        mca.findViewById(R.id.abc_mc_detail_layout).performClick();
        ViewGroup list = mca.findViewById(R.id.abc_pay_deal_list);
        waitFor(() -> list.getChildCount() > 0);
        // The first row names the amount as "6元".
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("6元"));
    }

    @Test
    public void modifyAccountRenamesTheCachedAccount() throws Exception {
        loginAs("player5");
        waitFor(() -> !codes.isEmpty());
        // The view-id extra selects the page the activity opens on; here the test expects the
        // modify-account fields.
        Intent intent = new Intent(game, ManagementCenterActivity.class).putExtra("mc_view_id", 17);
        ManagementCenterActivity mca = Robolectric.buildActivity(ManagementCenterActivity.class, intent).setup().get();
        ((EditText) mca.findViewById(R.id.abc_modify_account_new_et)).setText("player6");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mca.findViewById(R.id.abc_modify_account_submit_bt).performClick();
        waitFor(() -> "账号修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rename also updates the cached last account.
        assertEquals("player6", AccountCache.getLastAccount(app).username);
    }

    private static void submitRealName(LoginActivity login, String idCard) throws InterruptedException {
        ((EditText) login.findViewById(R.id.abc_realname_identity_card)).setText(idCard);
        Thread.sleep(2100); // the view takes clicks 2 s apart on the wall clock
        login.findViewById(R.id.abc_realname_submit_bt).performClick();
    }

    @Test
    public void realNameAfterLoginThenSucceeded() throws Exception {
        // Switches the server to the real-name mode under which login stops at the real-name view.
        server.setRealNameMode("1");
        LoginActivity login = loginAs("player2");
        waitFor(() -> top(login, R.id.abc_login_content) instanceof RealNameView);
        // No login callback is delivered while real name is pending.
        assertTrue(codes.isEmpty());
        assertTrue(login.findViewById(R.id.abc_realname_anti_addiction_layout).isShown());
        ((EditText) login.findViewById(R.id.abc_realname_phonenumber_et)).setText("13900000002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.abc_realname_get_verfiy_code_bt).performClick();
        waitFor(() -> server.codeSentTo("13900000002") != null);
        ((EditText) login.findViewById(R.id.abc_realname_vcode_et)).setText(server.codeSentTo("13900000002"));
        ((EditText) login.findViewById(R.id.abc_realname_username)).setText("张三");
        submitRealName(login, "1101012015");
        // The short id number is rejected with the server's message, and the device stays
        // unverified.
        waitFor(() -> "姓名或身份证号码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new RealNameSwitch().isVerified(app));
        submitRealName(login, "11010120150101001X"); // a minor's
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        // Only the accepted submission delivers SUCCEEDED, and the result carries anti-addiction
        // flag 1.
        assertEquals(1, result.antiAddiction);
        // the next account on this device has its own check
        codes.clear();
        LoginApiClient.getInstance(app).doUserRegister("player7", "secret1", null, null, 1);
        ABCSdkManager.getInstance().switchLoginAccount(game, callback, false);
        LoginActivity second = submit(started(LoginActivity.class), "player7");
        waitFor(() -> top(second, R.id.abc_login_content) instanceof RealNameView);
        // Verification does not carry over: the second account on the same device also stops at
        // the real-name view.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void webPageOpensTheAddressFromTheInitReply() throws Exception {
        // The init request made by opening the login screen supplies the service page address.
        openLogin();
        ABCSdkManager.getInstance().openServicer(game);
        ManagementCenterActivity mca = started(ManagementCenterActivity.class);
        BBSView page = (BBSView) top(mca, R.id.abc_webview_content);
        // The page address comes from the init reply.
        assertEquals(server.url() + "page/service", shadowOf((WebView) page.webView).getLastLoadedUrl());
        // a link to an outside site opens in the browser; the site's own pages stay in the view
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Returning true means the view does not load the outside link itself; it starts a browser
        // intent with that URL.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://outside.example/"));
        assertEquals("http://outside.example/", shadowOf(mca).getNextStartedActivity().getDataString());
        // A link on the server's own site loads inside the same web view.
        client.shouldOverrideUrlLoading(page.webView, server.url() + "page/faq");
        assertEquals(server.url() + "page/faq", shadowOf(page.webView).getLastLoadedUrl());
        // the menu's account page, then its service page again: the new page takes the old one's place
        mca.findViewById(R.id.abc_menu_acct).performClick();
        mca.findViewById(R.id.abc_menu_serv).performClick();
        // Switching to the account page and back creates a new service page in place of the old
        // one.
        assertNotSame(page, top(mca, R.id.abc_webview_content));
    }

    @Test
    public void qqLoginWithTheSignedInUserDeliversSucceededThenBindsAPhone() throws Exception {
        // With a signed-in QQ user, tapping the QQ button completes the login without a prompt.
        Tencent.setSignedInUser("0123456789ABCDEF0123456789ABCDEF");
        openLogin().findViewById(R.id.abc_qq_btn).performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        ABCSdkManager.getInstance().launchBindPhoneView(game, (status, uid, name, phone) -> bound.add(status + " " + name + " " + phone));
        bindWithCode(started(ManagementCenterActivity.class), null);
        waitFor(() -> !bound.isEmpty());
        // The bind callback carries the name from the QQ login result.
        assertEquals(List.of("0 " + result.userName + " 13900000001"), bound);
    }

    @Test
    public void qqLoginCancelledDeliversNothing() throws Exception {
        // No QQ user is signed in, so the authorisation is reported as cancelled and no callback
        // is delivered.
        openLogin().findViewById(R.id.abc_qq_btn).performClick();
        waitFor(() -> "授权已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void weChatLoginFromSendAuthRespDeliversSucceeded() throws Exception {
        openLogin().findViewById(R.id.abc_weixin_btn).performClick();
        // WeChat's answer: a SendAuth.Resp sent to <package>.wxapi.WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        // The state must be the value the SDK's WeChat request uses, or the response would not be
        // matched to it.
        resp.code = "wx-code-1";
        resp.state = "abc_20160808";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        MMessageActV2.send(game, args);
        // `send` starts an activity on the game activity, so the test takes that intent to check
        // where it is sent.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
        // The login activity is built from WeChat's intent; it exchanges the code with the server
        // and delivers the login.
        Robolectric.buildActivity(ABCWeiXinLoginActivity.class, sent).setup();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        // the code goes to the game's server, which keeps the app secret
        assertFalse(server.lastRequest("sns/oauth2/access_token").has("secret"));
    }

    @Test
    public void sharePopupFetchesItsContent() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The share buttons appear only after the content request answers.
        waitFor(() -> share.findViewById(R.id.abc_share_weixin) != null);
        assertTrue(share.findViewById(R.id.abc_share_qq).isShown());
    }
}
