/*
 * Drives the ABCSdkManager pay flows under Robolectric. Each test runs a local SdkServer on a free
 * port and points the app's ABC_SERVER_URL and ABC_PAY_SERVER_URL metadata at it. It then calls
 * one pay entry point, builds the PayActivity the game started, picks a channel and confirms. It
 * checks the PayCallbackInfo collected in results and the status the server recorded for the
 * order. Server replies arrive off the main thread, so waitFor idles the main looper and polls.
 * Plug-in screens are built from the intent the cashier started for result, and their result is
 * fed back with receiveResult.
 */
package com.abc.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.R;
import com.abc.sdk.common.util.PayStatusDialog;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.paycare.PayCareActivity;
import com.abc.sdk.server.SdkServer;
import com.example.tianhongpaysdk.PayHome;

import pay.winner.cn.payaslibrary.dialog.OrderDetailDialog;
import pay.winner.cn.payaslibrary.dialog.PayResultDialog;
import pay.winner.cn.payaslibrary.dialog.SmsInputDialog;
import pay.winner.cn.payaslibrary.server.PayGatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay jobs through ABCSdkManager's calls, against the stand-in SDK server, card gateway and
 * pay plug-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no orders or paid flag carry over between
     * tests.
     */
    private SdkServer server;
    private Activity game;
    /**
     * Every listener passed to a pay call is results::add, so its size counts callbacks and index
     * 0 holds the first one.
     */
    private final List<PayCallbackInfo> results = new ArrayList<>();
    /**
     * The metadata bundle held by Robolectric's package manager for the app; the cardPay test adds
     * PAYAS_SERVER_URL to it after setUp.
     */
    private android.os.Bundle meta;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port; url() then gives the address it actually
        // bound.
        server = SdkServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("ABC_SERVER_URL", server.url());
        meta.putString("ABC_PAY_SERVER_URL", server.url());
        // appContext is a static field, so it is cleared to keep one test's login client from
        // leaking into the next.
        LoginApiClient.appContext = null;
        // The plug-in reads this static to decide its answer; every test starts from "fail", and
        // only the union-pay test sets "success".
        com.unionpay.uppay.PayActivity.payResult = "fail";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** ABCSdkManager.pay with the demo's arguments: the cashier shows the server's channels. */
    private PayActivity cashier(int fee, int orientation) {
        ABCSdkManager.getInstance().pay(game, "1010", "abc", "1010", "abc01", "001", fee, "充值", "s1", orientation, 0, results::add);
        return opened();
    }

    /**
     * Consumes the intent the game started, builds the cashier from it, and returns once the
     * channel buttons loaded from the server appear.
     */
    private PayActivity opened() {
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> channels(cashier).getChildCount() > 0);
        return cashier;
    }

    private static ViewGroup channels(PayActivity cashier) {
        return cashier.findViewById(R.id.abc_pay_channels);
    }

    /**
     * Clicks every button whose label equals channel, not just the first. The confirm button is
     * clicked even when no label matched.
     */
    private static void pay(PayActivity cashier, String channel) {
        ViewGroup list = channels(cashier);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(channel)) {
                list.getChildAt(i).performClick();
            }
        }
        cashier.findViewById(R.id.abc_paydetail_confirm).performClick();
    }

    /**
     * Each round runs the tasks posted to the main looper, then tests the condition. It sleeps 10
     * ms so background server calls can finish, which allows about 10 seconds before failing.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The result the plug-in activity started for result answers, handed back to the cashier. */
    private static void answer(PayActivity cashier, Class<? extends Activity> plugin) {
        // Waits until the cashier has started this plug-in for result.
        ShadowActivity.IntentForResult started = started(cashier, plugin);
        // Only create() is run, which is enough for the plug-in to set its result code and intent.
        Activity screen = Robolectric.buildActivity(plugin, started.intent).create().get();
        // Hands that result to the cashier as its onActivityResult would receive it.
        shadowOf(cashier).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Each poll takes one entry off the started-for-result queue. Entries for other classes are
     * dropped, and the one-element array is the holder the lambda may write to.
     */
    private static ShadowActivity.IntentForResult started(PayActivity cashier, Class<? extends Activity> plugin) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(cashier).getNextStartedActivityForResult();
            if (next != null && plugin.getName().equals(next.intent.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The test's one order, as the stand-in numbers it. */
    private static String orderId() {
        // The format gives "P", a four-digit year, two-digit month and day, then 0001, all taken
        // from today's date.
        return String.format("P%tY%<tm%<td0001", new java.util.Date());
    }

    /** The status the pay result report left on the test's one order. */
    private String orderStatus() {
        // optString yields "" while the order has no status, so waits on a status keep polling
        // until the report lands.
        return server.order(orderId()).optString("status");
    }

    @Test
    public void payOpensTheCashierWithTheServersChannelsAndCloseReportsUnpaid() {
        PayActivity cashier = cashier(6, 1);
        // Five channels come from the server's list, and index 1 must carry the label the
        // union-pay test picks.
        assertEquals(5, channels(cashier).getChildCount());
        assertEquals("银联支付", ((Button) channels(cashier).getChildAt(1)).getText().toString());
        assertEquals("金额：6 元", ((TextView) cashier.findViewById(R.id.abc_pay_fee)).getText().toString());

        // Closing needs no wait: the -1 callback and finish happen inside the click.
        cashier.findViewById(R.id.abc_pay_close).performClick();
        assertEquals(1, results.size());
        assertEquals(-1, results.get(0).statusCode);
        assertTrue(cashier.isFinishing());
    }

    /** The page's link, followed as the user would tap it in WebViewActivity. */
    private void finishWebPay(PayActivity cashier) throws Exception {
        // The cashier starts WebViewActivity asynchronously after confirm, so the test waits for
        // the intent.
        waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent started = shadowOf(cashier).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView view = web.findViewById(R.id.abc_pay_web);
        // The WebView only records the URL it was given. The page is fetched here with
        // URL.openStream so its first href can be followed.
        String url = shadowOf(view).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // The page text is the failure message, so a page without a link shows what was served.
        assertTrue(page, link.find());
        // The client must claim the link by returning true and finish the activity, which sends
        // the outcome back to the cashier.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPayUnpaidDeliversFailureAndIsReported() throws Exception {
        // Orientation 2 is used here, while the paid case uses 1, so both values go through the
        // web flow.
        PayActivity cashier = cashier(6, 2);
        pay(cashier, "网页支付");
        finishWebPay(cashier);
        waitFor(() -> !results.isEmpty());
        assertEquals(-1, results.get(0).statusCode);
        // The result report to the server runs after the callback, so its "-1" status is awaited
        // separately.
        waitFor(() -> "-1".equals(orderStatus()));
    }

    @Test
    public void webPayPaidDeliversSuccessWithTheAmountAndIsReported() throws Exception {
        // Set before pay so the result the server gives the web flow is paid, which makes money
        // equal the fee of 6.
        server.setPaid(true);
        PayActivity cashier = cashier(6, 1);
        pay(cashier, "网页支付");
        finishWebPay(cashier);
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0).statusCode);
        assertEquals(6.0, results.get(0).money, 0);
        waitFor(() -> "0".equals(orderStatus()));
    }

    @Test
    public void singleGamePayOfZeroSucceedsAtOnce() {
        // A fee of 0 with an empty argument before it; confirming still goes through the web
        // channel.
        ABCSdkManager.getInstance().singleGamePay(game, "1010", "abc", "1010", "abc01", "", 0, "SDK充值测试", "自定义参数。。。。", 0, results::add);
        PayActivity cashier = opened();
        pay(cashier, "网页支付");
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0).statusCode);
        assertEquals(0.0, results.get(0).money, 0);
        // No web page or plug-in is started: the zero fee is answered as paid straight away with
        // money 0.
        assertNull(shadowOf(cashier).getNextStartedActivity());
    }

    @Test
    public void unionPayResultReachesTheListener() {
        com.unionpay.uppay.PayActivity.payResult = "success";
        PayActivity cashier = cashier(6, 1);
        pay(cashier, "银联支付");
        answer(cashier, com.unionpay.uppay.PayActivity.class);
        // Checked without waiting, since receiveResult delivers the callback synchronously.
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).statusCode);
        waitFor(() -> "0".equals(orderStatus()));
    }

    @Test
    public void tianhongUnpaidResultReachesTheListener() {
        // Started from the Application rather than the game activity, yet opened() still reads the
        // next started intent through the game's shadow.
        ABCSdkManager.getInstance().noLunchPay(RuntimeEnvironment.getApplication(), "1010", "abc", "1010", "abc01", "", "mark",
                6, "充值", "s1", 1, 0, results::add);
        PayActivity cashier = opened();
        pay(cashier, "天虹支付");
        answer(cashier, PayHome.class);
        assertEquals(1, results.size());
        // PayHome answers unpaid in this setup, which the cashier maps to statusCode -1.
        assertEquals(-1, results.get(0).statusCode);
    }

    @Test
    public void weixinPayAsksThroughTheStatusDialogThenPollsTheOrder() {
        PayActivity cashier = cashier(6, 1);
        pay(cashier, "微信支付");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayStatusDialog);
        // The channel hands the user to an outside ACTION_VIEW intent while the status dialog
        // waits.
        Intent browser = shadowOf(cashier).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Marking the order paid only after the browser intent shows the result comes from the
        // poll started by the done button.
        server.setPaid(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.abc_pay_status_done).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0).statusCode);
        assertEquals(6.0, results.get(0).money, 0);
    }

    @Test
    public void payCareShowsTheOrderAndTheServersQrResult() throws Exception {
        // 60 * 1000 is passed through and shows as "60000" in the order text checked below.
        ABCSdkManager.getInstance().showPayCare(game, "role123", "14", "S12", "S12N", 60 * 1000, "97");
        PayCareActivity care = Robolectric.buildActivity(PayCareActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        String order = ((TextView) care.findViewById(R.id.abc_paycare_order)).getText().toString();
        assertTrue(order, order.contains("role123") && order.contains("60000"));
        TextView result = care.findViewById(R.id.abc_paycare_result);
        // The result line is filled from the server's QR reply, so it is awaited rather than read
        // at once.
        waitFor(() -> "等待支付".equals(result.getText().toString()));
    }

    /** Channel 224: the card library opens with the order's trade number, is logged in to and paid. */
    @Test
    public void cardPayOpensTheCardLibraryWithTheTradeNumberAndItsResultReachesTheListener() throws Exception {
        String phone = "13800138000";
        // A separate card gateway on its own free port; finally stops it even when an assertion
        // fails.
        PayGatewayServer gateway = PayGatewayServer.start(0);
        try {
            meta.putString("PAYAS_SERVER_URL", gateway.getUrl());
            // Links the SDK server to this gateway, so the cashier's order and the card library's
            // trade number match.
            server.setGateway(gateway);
            gateway.addCard(phone, "招商银行储蓄卡(8888)", "6225880000008888", phone, 3);
            gateway.setPaid(true);
            PayActivity cashier = cashier(6, 1);
            pay(cashier, "银行卡支付");
            ShadowActivity.IntentForResult started = started(cashier, pay.winner.cn.payaslibrary.PayActivity.class);
            // The trade number passed as "tn" must be the same order id the SDK server reports on.
            assertEquals(orderId(), started.intent.getStringExtra("tn"));
            Activity library = Robolectric.buildActivity(pay.winner.cn.payaslibrary.PayActivity.class, started.intent).setup().get();
            SmsInputDialog login = await(SmsInputDialog.class);
            ((EditText) login.findViewById(pay.winner.cn.payaslibrary.R.id.payInputOneET)).setText(phone);
            login.findViewById(pay.winner.cn.payaslibrary.R.id.payBtnInputCode).performClick();
            // The code request is asynchronous, so the test waits until the gateway has issued a
            // code for the phone.
            waitFor(() -> gateway.lastCode(phone) != null);
            ((EditText) login.findViewById(pay.winner.cn.payaslibrary.R.id.payInputTwoET)).setText(gateway.lastCode(phone));
            login.findViewById(pay.winner.cn.payaslibrary.R.id.payBtnInputOK).performClick();
            OrderDetailDialog order = await(OrderDetailDialog.class);
            // The order list gets its adapter only after the order loads; confirming earlier would
            // pay before the details exist.
            waitFor(() -> ((RecyclerView) order.findViewById(pay.winner.cn.payaslibrary.R.id.payOrderDetailRV)).getAdapter() != null);
            order.findViewById(pay.winner.cn.payaslibrary.R.id.payOrderDetailOK).performClick();
            await(PayResultDialog.class).findViewById(pay.winner.cn.payaslibrary.R.id.payOrderDetailOK).performClick();
            // setup() ran the library through its dialogs, so its result code and intent are ready
            // to pass back.
            shadowOf(cashier).receiveResult(started.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
            assertEquals(1, results.size());
            assertEquals(0, results.get(0).statusCode);
            assertEquals(6.0, results.get(0).money, 0);
            waitFor(() -> "0".equals(orderStatus()));
        } finally {
            gateway.stop();
        }
    }

    /**
     * Requires the newest dialog to be both of this type and showing, since a dismissed dialog of
     * the same type can still be the latest.
     */
    private static <T extends Dialog> T await(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
