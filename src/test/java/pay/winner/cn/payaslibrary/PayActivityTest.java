/*
 * Runs the card PayActivity under Robolectric against a PayGatewayServer found through
 * PAYAS_SERVER_URL metadata. The gateway holds order TN1 worth 100 and one card for PHONE. Tests
 * go through the dialogs in order: SMS login, the order detail, the PIN keyboard, then the result.
 * They read dialogs as laid-out text and check toasts, the stored token and the result the
 * activity finishes with. Finishing sets result code 123, with "result" 1 after payment and 0 when
 * login is closed.
 */
package pay.winner.cn.payaslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import pay.winner.cn.payaslibrary.dialog.CardListDialog;
import pay.winner.cn.payaslibrary.dialog.OrderDetailDialog;
import pay.winner.cn.payaslibrary.dialog.PayResultDialog;
import pay.winner.cn.payaslibrary.dialog.PasswordDialog;
import pay.winner.cn.payaslibrary.dialog.SmsInputDialog;
import pay.winner.cn.payaslibrary.server.PayGatewayServer;
import pay.winner.cn.payaslibrary.utils.SpUtils;

/** The pay activity as AsPayView starts it, with a trade number, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Both the login number and the reserved phone of the first card.
     */
    private static final String PHONE = "13800138000";
    private PayGatewayServer server;
    private PayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PayGatewayServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PAYAS_SERVER_URL", server.getUrl());
        // An amount of 100 is shown as "100.00" in the order and result rows.
        server.addOrder("TN1", 100, "钻石礼包", "测试商户");
        server.addCard(PHONE, "招商银行储蓄卡(8888)", "6225880000008888", PHONE, 3);
        activity = Robolectric.buildActivity(PayActivity.class,
                new Intent(app, PayActivity.class).putExtra("tn", "TN1")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsLoginShowsTheOrderWithItsAmountAndCard() {
        String rows = rows(login());
        assertTrue(rows, rows.contains("实付金额￥ 100.00"));
        assertTrue(rows, rows.contains("钻石礼包") && rows.contains("测试商户"));
        assertTrue(rows, rows.contains("支付方式招商银行储蓄卡(8888)"));
    }

    @Test
    public void orderWithPinStaysUnpaidThenPaidFinishesWithResult1() {
        server.setPin(PHONE, "258046");
        OrderDetailDialog order = login();
        order.findViewById(R.id.payOrderDetailOK).performClick();
        typePin("258046");
        // The first confirm, while the gateway is unpaid, ends in a toast and leaves both the
        // dialog and the activity open.
        waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(order.isShowing());
        assertFalse(activity.isFinishing());

        server.setPaid(true);
        // The same dialog can be confirmed again once the gateway reports paid.
        order.findViewById(R.id.payOrderDetailOK).performClick();
        PayResultDialog result = await(PayResultDialog.class);
        assertTrue(rows(result).contains("实付金额￥ 100.00"));
        result.findViewById(R.id.payOrderDetailOK).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(123, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void wrongPinIsShownToTheUser() {
        server.setPin(PHONE, "258046");
        login().findViewById(R.id.payOrderDetailOK).performClick();
        typePin("111111");
        // The gateway's wrong-PIN answer reaches the user as a toast, and the activity stays open.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingLoginFinishesWithResult0() {
        await(SmsInputDialog.class).findViewById(R.id.payInputClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(123, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void couponLowersThePayableAmount() throws Exception {
        // A coupon of 10 on the 100 order makes the payable row read 90.00, and a coupon row shows
        // -10.00.
        server.addCoupon("TN1", "Q1", "满100减10", 10);
        server.setPin(PHONE, "258046");
        server.setPaid(true);
        OrderDetailDialog order = login();
        String rows = rows(order);
        assertTrue(rows, rows.contains("实付金额￥ 90.00") && rows.contains("优惠券-￥ 10.00"));
        // the order names the coupon by its id, and the gateway takes it off
        order.findViewById(R.id.payOrderDetailOK).performClick();
        typePin("258046");
        assertTrue(rows(await(PayResultDialog.class)).contains("实付金额￥ 90.00"));
    }

    @Test
    public void cardChosenAfterAnUnpaidOneSendsItsOwnReservedPhone() throws Exception {
        // A second card with its own reserved phone; it is picked after the first card's unpaid
        // attempt.
        server.addCard(PHONE, "工商银行储蓄卡(6666)", "6222020000006666", "13900139000", 1);
        OrderDetailDialog order = login();
        order.findViewById(R.id.payOrderDetailOK).performClick(); // the first card, unpaid
        waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // Child 4 of the laid-out order rows opens the card list, where child 1 is the second card
        // added.
        laidOut(order, R.id.payOrderDetailRV).getChildAt(4).performClick();
        laidOut(await(CardListDialog.class), R.id.payCardRV).getChildAt(1).performClick();
        waitFor(() -> rows(order).contains("工商银行储蓄卡(6666)"));
        order.findViewById(R.id.payOrderDetailOK).performClick();
        SmsInputDialog code = await(SmsInputDialog.class);
        // The SMS step must be prefilled with the chosen card's reserved phone, not the login
        // number.
        assertEquals("13900139000", ((EditText) code.findViewById(R.id.payInputOneET)).getText().toString());
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        OrderDetailDialog order = login();
        // Replacing the stored token makes the next gateway call fail its session check.
        SpUtils.putString(activity, "token", "expired");
        order.findViewById(R.id.payOrderDetailOK).performClick();
        await(SmsInputDialog.class);
        assertFalse(order.isShowing());
        // The expired token is cleared to "" and the order dialog closes, so login starts again.
        assertEquals("", SpUtils.getString(activity, "token"));
    }

    /**
     * Requests a code, waits for the gateway to issue it, and types it back. Waiting for the
     * product name makes sure the order has loaded before it is returned.
     */
    private OrderDetailDialog login() {
        SmsInputDialog dialog = await(SmsInputDialog.class);
        ((EditText) dialog.findViewById(R.id.payInputOneET)).setText(PHONE);
        dialog.findViewById(R.id.payBtnInputCode).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        ((EditText) dialog.findViewById(R.id.payInputTwoET)).setText(server.lastCode(PHONE));
        dialog.findViewById(R.id.payBtnInputOK).performClick();
        OrderDetailDialog order = await(OrderDetailDialog.class);
        waitFor(() -> rows(order).contains("钻石礼包"));
        return order;
    }

    private void typePin(String pin) {
        // Keys are found by their label inside the pay_pkv view and tapped one digit at a time.
        View keyboard = await(PasswordDialog.class).findViewById(R.id.pay_pkv);
        for (char digit : pin.toCharArray()) {
            find(keyboard, String.valueOf(digit)).performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T await(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * Same polling as idle then check, but 200 rounds of 25 ms give about 5 seconds before
     * failing.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The texts of the order rows, laid out as the screen shows them. */
    private static String rows(Dialog dialog) {
        return text(laidOut(dialog, R.id.payOrderDetailRV));
    }

    /**
     * A RecyclerView creates its child rows only when it is measured and laid out, so an exact
     * 1080 by 1920 pass runs first.
     */
    private static RecyclerView laidOut(Dialog dialog, int listId) {
        RecyclerView list = dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Hidden TextViews add "", and children join in order with no separator. A label and an amount
     * in one row therefore read as "实付金额￥ 100.00", as the tests match.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
