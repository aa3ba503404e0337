/*
 * Before each test, both servers start, the metadata URLs point at them, the phone and storage
 * permissions are granted and the demo activity is built. Tests tap the demo's buttons and take
 * the intents it starts. They build LoginActivity, PayActivity and the card library's activity
 * from those intents by hand, because Robolectric does not launch them. Server replies arrive on
 * other threads, so every check that depends on them goes through `waitFor`, which both sleeps and
 * advances the main looper. The servers record roles, orders and issued SMS codes, which the tests
 * read back. DeviceInfo, FeatureFlags and the manager singletons are static and carry state
 * between steps.
 */
package com.abc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.login.ControllerMenu;
import com.abc.sdk.login.DragonControllerView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.server.SdkServer;
import com.abc.sdk.server.ServerSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pay.winner.cn.payaslibrary.dialog.OrderDetailDialog;
import pay.winner.cn.payaslibrary.dialog.SmsInputDialog;
import pay.winner.cn.payaslibrary.server.PayGatewayServer;

/**
 * The demo app through its own buttons, with the stand-in servers of stubs/ started and the
 * settings pointed at them. start() is the README's start command: it prints what the demo shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ABCSdkDemoTest {
    private SdkServer server;
    private PayGatewayServer gateway;
    private Application app;
    private ABCSdkDemo demo;

    /**
     * The order matters: the servers must be running and the metadata URLs set before the demo
     * activity is built, since the demo is created last and uses these settings.
     */
    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        gateway = PayGatewayServer.start(0);
        Bundle meta = ServerSetting.metaData();
        // Points the WeChat token exchange at the SDK server, not an outside host.
        meta.putString("WX_TOKEN_URL", server.url() + "sns/oauth2/access_token");
        meta.putString("PAYAS_SERVER_URL", gateway.getUrl());
        // Links the SDK server to the gateway so that orders it creates can be passed on to the
        // card payment flow.
        server.setGateway(gateway);
        app = RuntimeEnvironment.getApplication();
        // Grants the permissions before the demo is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        demo = Robolectric.buildActivity(ABCSdkDemo.class).setup().get();
    }

    @After
    public void tearDown() {
        // Both servers are stopped after each test so that the next test's `setUp` starts fresh
        // ones.
        server.stop();
        gateway.stop();
    }

    @Test
    public void start() {
        View panel = demo.findViewById(R.id.abc_demo_pay);
        // The pay panel stays hidden until a login succeeds;
        // `loginShowsToastAndPayPanelAndRecordsRole` checks that it appears afterwards.
        assertEquals(View.GONE, panel.getVisibility());
        System.out.println("ABCSdkDemo; SDK server " + server.url() + ", pay gateway " + gateway.getUrl());
        // Walks the tree from the root of the demo's own layout, the first child of the content
        // frame.
        show(((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0), panel);
    }

    /** Prints each view with an id: name, shown or hidden, label; every button outside the panel is shown. */
    private static void show(View v, View panel) {
        if (v.getId() != View.NO_ID) {
            // EditText is tested before TextView because it is a subclass; checked the other way
            // round, an input would print its text instead of its hint.
            CharSequence label = !(v instanceof TextView) ? "" : v instanceof EditText ? ((EditText) v).getHint() : ((TextView) v).getText();
            System.out.println(String.format("%-22s %-7s %s", v.getResources().getResourceEntryName(v.getId()),
                    v.isShown() ? "shown" : "hidden", label));
            // Buttons placed directly in the pay panel may be hidden before login; any other
            // button that is not shown fails the test.
            assertTrue(!(v instanceof Button) || v.getParent() == panel || v.isShown());
        }
        // The `instanceof` check comes first in the condition, so a plain View ends the loop
        // before the cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            show(((ViewGroup) v).getChildAt(i), panel);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times. Each pass sleeps 10 ms of real time so that network threads can
        // progress, then moves the looper clock 100 ms so that posted callbacks and delays run.
        // That is up to about 3 s of real time and 30 s of looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(condition.getAsBoolean());
    }

    private String register(String name) {
        // Registers straight through the API client with the same password that `login` types, and
        // returns the new user's id.
        return LoginApiClient.getInstance(app).doUserRegister(name, "secret1", null, null, 1).session.userId;
    }

    /** Taps the demo's login button and logs in on the login view it opens; returns the demo's toast. */
    private String login(int button, String name) throws Exception {
        demo.findViewById(button).performClick();
        // The demo's click only records the intent; the login activity is built from it on the
        // next line.
        Intent started = shadowOf(demo).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // Waits until the content host exists and holds a LoginView, which appears only after the
        // activity's start-up work.
        waitFor(() -> login.findViewById(R.id.abc_login_content) != null
                && ((ViewGroup) login.findViewById(R.id.abc_login_content)).getChildAt(0) instanceof LoginView);
        if (login.findViewById(R.id.abc_login_start_bt).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.abc_login_submit_bt).performClick(); // opens the account form
        }
        ((EditText) login.findViewById(R.id.abc_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.abc_login_password_et)).setText("secret1");
        login.findViewById(R.id.abc_login_submit_bt).performClick();
        // Waits for the demo's own toast for this user, because other toasts may show during
        // login.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Demo: [" + name + "]"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginShowsToastAndPayPanelAndRecordsRole() throws Exception {
        String uid = register("player1");
        assertTrue(login(R.id.Button01, "player1").startsWith("Demo: [player1] 登录成功 ,id = " + uid));
        assertEquals(View.VISIBLE, demo.findViewById(R.id.abc_demo_pay).getVisibility());
        // After the login, the manager reports YY voice as open for the demo.
        assertTrue(ABCSdkManager.getInstance().isOpenYYVoice(demo));
        // The role report is sent after login on its own schedule, so the test polls until the
        // server has recorded one.
        waitFor(() -> !server.roles().isEmpty());
        JSONObject role = server.roles().get(0);
        assertEquals(uid, role.getString("uid"));
        // The expected role id and name are the values the demo sends after login.
        assertEquals("r123", role.getString("roleId"));
        assertEquals("熊猫", role.getString("roleName"));
    }

    @Test
    public void payWithEmptyFieldsOpensCashierForOneAndItsCardOrderReachesTheGateway() throws Exception {
        String uid = register("player1");
        login(R.id.Button01, "player1");
        // an amount past int range is refused, and no cashier opens
        ((EditText) demo.findViewById(R.id.abc_demo_money)).setText("99999999999");
        demo.findViewById(R.id.paymentBtnOne).performClick();
        // 99999999999 is above the int maximum of 2147483647, so the demo rejects it and shows
        // this toast.
        assertEquals("Demo: 金额无效 99999999999", ShadowToast.getTextOfLatestToast());
        // No cashier opens for the rejected amount.
        assertNull(shadowOf(demo).getNextStartedActivity());
        ((EditText) demo.findViewById(R.id.abc_demo_money)).setText("");
        demo.findViewById(R.id.paymentBtnOne).performClick();
        // With the amount field empty, the demo falls back to 1 yuan, as the fee line in the
        // cashier shows.
        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals("001", started.getStringExtra("productPic"));
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        assertEquals("金额：1 元", ((TextView) cashier.findViewById(R.id.abc_pay_fee)).getText().toString());
        // the card channel (the first): after its SMS login the card library shows the order
        ViewGroup channels = cashier.findViewById(R.id.abc_pay_channels);
        // The channel list fills asynchronously, so the test waits for at least one entry before
        // tapping the first.
        waitFor(() -> channels.getChildCount() > 0);
        channels.getChildAt(0).performClick();
        cashier.findViewById(R.id.abc_paydetail_confirm).performClick();
        // Peek, and not get, so that the intent stays queued for the next line to take.
        waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent card = shadowOf(cashier).getNextStartedActivity();
        // The order number in the card intent's "tn" extra names an order stored on the SDK
        // server, whose "userId" must be the logged-in player.
        assertEquals(uid, server.order(card.getStringExtra("tn")).optString("userId")); // the charge names the payer
        // Builds the card library's activity from the cashier's intent; its SMS dialog then shows.
        Robolectric.buildActivity(pay.winner.cn.payaslibrary.PayActivity.class, card).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmsInputDialog);
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.payInputOneET)).setText("13800138000");
        sms.findViewById(R.id.payBtnInputCode).performClick();
        // The gateway keeps the last code issued for each phone, so the test can type the real
        // code in.
        waitFor(() -> gateway.lastCode("13800138000") != null);
        ((EditText) sms.findViewById(R.id.payInputTwoET)).setText(gateway.lastCode("13800138000"));
        sms.findViewById(R.id.payBtnInputOK).performClick();
        // The sheet's adapter is set after the dialog appears, so both conditions are polled
        // together.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderDetailDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.payOrderDetailRV)).getAdapter() != null);
        // the order sheet's third row, 商品名称, names the product the game passed
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.payOrderDetailRV);
        // A RecyclerView only creates its row views during layout, so without this measure and
        // layout at a fixed 1080 by 1920, `getChildAt(2)` would find no row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals("abc", ((TextView) rows.getChildAt(2).findViewById(R.id.payDOItemContent)).getText().toString());
    }

    @Test
    public void switchAccountLogsInSecondAccount() throws Exception {
        register("player1");
        String second = register("player2");
        login(R.id.Button01, "player1");
        // The second login goes through the switch-account button; the returned toast must carry
        // the second user's id.
        assertTrue(login(R.id.bindMBtn, "player2").contains("id = " + second));
        // The stored uid changes to the second account.
        assertEquals(second, DeviceInfo.getUid(app));
    }

    @Test
    public void singleGameLoginShowsTheModifyAccountStoreAndRecorderItemsOnTheBall() throws Exception {
        register("player1");
        login(R.id.singleLoginModuleBtn, "player1");
        demo.findViewById(R.id.openfloat).performClick();
        // Taps the floating ball to open its menu.
        DragonControllerView.getInstance(demo.getBaseContext()).performClick();
        for (int item : new int[]{R.id.abc_dragon_item_modify_account, R.id.abc_dragon_item_wxstore, R.id.abc_dragon_item_aipai}) {
            assertTrue(ControllerMenu.instance.rootLayout.findViewById(item).isShown());
        }
        demo.findViewById(R.id.closefloat).performClick();
        // Runs the posted removal of the ball before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean ballShown() {
        // The ball is added as a window, so the test checks the shadow window manager's views and
        // not the activity's view tree.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().anyMatch(v -> v instanceof DragonControllerView);
    }

    /**
     * Puts the demo in a logged-in state without a real login: it shows the ball, stores account
     * "7" and marks the SDK initialized. `assertQuit` checks that a quit clears all three.
     */
    private void inGame() {
        demo.findViewById(R.id.openfloat).performClick();
        DeviceInfo.setAccount("7", "player1", "secret1", "");
        // Set by hand so that `assertQuit` can show that a quit resets it.
        FeatureFlags.initialized = true;
        assertTrue(ballShown());
    }

    private void assertQuit() {
        assertFalse(ballShown());
        assertEquals("", DeviceInfo.getUid(app));
        assertFalse(FeatureFlags.initialized);
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work that the dialog's button listener posts before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameQuitButtonAndConfirmedBackKeyQuitTheSdk() {
        inGame();
        // The quit button quits with no confirmation dialog.
        demo.findViewById(R.id.netgameout).performClick();
        assertQuit();

        inGame();
        demo.onBackPressed();
        // A negative answer to the back key's dialog keeps the activity and the account.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(demo.isFinishing());
        assertEquals("7", DeviceInfo.getUid(app));
        demo.onBackPressed();
        // A positive answer finishes the activity and quits the SDK.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(demo.isFinishing());
        assertQuit();
    }

    @Test
    public void singleGameQuitReachesItsCallback() {
        demo.findViewById(R.id.singlegameout).performClick();
        // Single-game quit asks for confirmation; confirming sends the demo's callback, which
        // shows code 0 and QUIT in a toast.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Demo: 单机退出 0 QUIT", ShadowToast.getTextOfLatestToast());
    }
}
