/*
 * Robolectric tests that run the SDK's login flows end to end: ABCSdkManager's login calls start
 * LoginActivity from a plain game Activity, the tests fill its fields and click its buttons by id,
 * and requests go to the SdkServer that setUp starts through ServerSetting and tearDown stops. One
 * ILoginCallback appends each result code to codes and keeps the last LoginResult, so a test can
 * check what was delivered and also that nothing was. Server replies come back off the main
 * thread, so checks on them go through waitFor, and top tells which BaseView the screen is showing
 * at each step.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.R;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.views.AccountInfoView;
import com.abc.sdk.login.views.ActivateDialog;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.login.views.MLoginPasswordView;
import com.abc.sdk.login.views.RegisterView;
import com.abc.sdk.pay.common.views.TipDialog;
import com.abc.sdk.server.SdkServer;
import com.abc.sdk.server.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The login jobs through ABCSdkManager's login calls, against the stand-in SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private SdkServer server;
    private Application app;
    private Activity game;
    private final List<Integer> codes = new ArrayList<>();
    private LoginResult result;
    /**
     * Codes are kept in order so a test can assert exactly one SUCCEEDED or USER_QUIT; result
     * holds only the last LoginResult and stays null if the callback never ran or was passed null.
     */
    private final ILoginCallback callback = (code, des, r) -> {
        codes.add(code);
        result = r;
    };

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so every screen runs with both permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The LoginActivity the last launch started, created and shown. */
    private LoginActivity started() {
        // The launch call only records an intent on the game activity; the LoginActivity itself is
        // built here from that intent and taken through setup to the resumed state.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** "Switch account" (ABCSdkManager.switchLoginAccount): straight to the account login view. */
    private LoginActivity openLoginView() {
        ABCSdkManager.getInstance().switchLoginAccount(game, callback, false);
        return started();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each sleeping 10 ms of real time so background requests can answer,
        // then advancing the main looper 100 ms so posted replies and delayed UI work run: about 3
        // s real and 30 s of looper time before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static BaseView top(LoginActivity a) {
        // The first child of abc_login_content is the view currently shown; tests compare its
        // class to follow the screen's steps.
        return (BaseView) ((android.view.ViewGroup) a.findViewById(R.id.abc_login_content)).getChildAt(0);
    }

    /** Fills and submits the account form of LoginView (the first tap opens the form). */
    private void accountLogin(LoginActivity login, String name, String password) {
        // The first tap on submit opens the account form, so the name and password fields exist
        // before they are filled.
        login.findViewById(R.id.abc_login_submit_bt).performClick();
        type(login, R.id.abc_login_username_et, name);
        type(login, R.id.abc_login_password_et, password);
        login.findViewById(R.id.abc_login_submit_bt).performClick();
    }

    /** 找回密码 by account on the login view, with the code sent to the phone. */
    private void findPassword(LoginActivity login, String name, String phone, String password) {
        type(login, R.id.abc_modify_username, name);
        type(login, R.id.abc_bind_phonenumber_et, phone);
        // The code must already have been sent to this phone; codeSentTo gives the code the server
        // last issued for it.
        type(login, R.id.abc_user_account_info_vcode_et, server.codeSentTo(phone));
        type(login, R.id.abc_modify_new_password_et, password);
        type(login, R.id.abc_modify_confirm_password_et, password);
        login.findViewById(R.id.abc_modify_submit_bt).performClick();
    }

    @Test
    public void findPasswordByAccountTakesOnlyTheCodeOfTheAccountsOwnPhone() throws Exception {
        LoginApiClient api = LoginApiClient.getInstance(app);
        register("player1", "secret1");
        register("player2", "secret2");
        // Binds the phone to player1 only: request a code, then bind it with the code the server
        // sent.
        api.doVerifyCode("player1", "13900000003", 3);
        api.doBindUnbindPhone("player1", "13900000003", server.codeSentTo("13900000003"), 1);
        LoginActivity login = openLoginView();
        login.findViewById(R.id.abc_login_submit_bt).performClick();
        login.findViewById(R.id.abc_find_password_tv).performClick();
        login.findViewById(R.id.abc_step2).performClick();
        type(login, R.id.abc_bind_phonenumber_et, "13900000003");
        // Remembers the binding code, so the wait below can tell when the find-password request
        // has issued a new one.
        String bound = server.codeSentTo("13900000003");
        login.findViewById(R.id.abc_get_verfiy_code_bt).performClick();
        waitFor(() -> !bound.equals(server.codeSentTo("13900000003")));
        // The phone is player1's, so its code must not reset player2's password; the server
        // answers with a toast refusing the change.
        findPassword(login, "player2", "13900000003", "secret9");
        waitFor(() -> "无权修改该账号的密码".equals(ShadowToast.getTextOfLatestToast()));
        findPassword(login, "player1", "13900000003", "secret9");
        // With the right account the change succeeds and the screen returns to LoginView; the
        // direct logins below confirm player1 has the new password and player2 kept its old one.
        waitFor(() -> top(login) instanceof LoginView);
        assertEquals(0, api.doUserLogin("player1", "secret9", 1, null).resultCode);
        assertEquals(0, api.doUserLogin("player2", "secret2", 1, null).resultCode);
    }

    private String register(String name, String password) {
        return LoginApiClient.getInstance(app).doUserRegister(name, password, null, null, 1).session.userId;
    }

    @Test
    public void accountLoginDeliversUserIdAndName() throws Exception {
        String uid = register("player1", "secret1");
        LoginActivity login = openLoginView();
        accountLogin(login, "player1", "secret1");
        // The login reply arrives off the main thread, so the callback is awaited rather than
        // checked right after the click.
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        assertEquals(uid, result.userId);
        assertEquals("player1", result.userName);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsShownAndNothingIsDelivered() throws Exception {
        register("player1", "secret1");
        LoginActivity login = openLoginView();
        accountLogin(login, "player1", "wrong12");
        // Waits for the server's wrong-password toast; the callback must not have been called at
        // all.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void emptyUserNameIsRefusedWithTheValidatorsMessage() throws Exception {
        LoginActivity login = openLoginView();
        accountLogin(login, "", "secret1");
        // An empty name is refused before any request, so the toast is checked without waiting and
        // must equal the validator's own message for an empty name.
        assertEquals(InputValidator.checkUserName("", app), ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void leavingTheLoginScreenDeliversUserQuit() {
        LoginActivity login = openLoginView();
        // Backing out reports USER_QUIT with a null LoginResult and finishes the activity.
        login.onBackPressed();
        assertEquals(List.of(ILoginCallback.USER_QUIT), codes);
        assertNull(result);
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginWithIssuedCodeThenSetPassword() throws Exception {
        ABCSdkManager.getInstance().switchPhoneModelLogin(game, callback, false);
        LoginActivity login = started();
        type(login, R.id.abc_login_username_et, "13800000000");
        // The server records the code it issues, and the test reads it back from there to type it
        // in.
        login.findViewById(R.id.abc_mlogin_get_vercode).performClick();
        waitFor(() -> server.codeSentTo("13800000000") != null);
        type(login, R.id.abc_login_vercode_et, server.codeSentTo("13800000000"));
        login.findViewById(R.id.abc_mlogin_btn).performClick();
        // a new phone account has no password yet: the screen asks for one before the login is reported
        waitFor(() -> top(login) instanceof MLoginPasswordView);
        assertTrue(codes.isEmpty());
        type(login, R.id.abc_login_password_et, "secret2");
        type(login, R.id.abc_mlogin_confirm_password_et, "secret2");
        // Submitting matching passwords completes the login, delivered with the phone number as
        // the user name.
        login.findViewById(R.id.abc_mlogin_common_lbt).performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        assertEquals("13800000000", result.userName);
    }

    @Test
    public void quickAccountThenAccountInfoConfirm() throws Exception {
        LoginActivity login = openLoginView();
        // The quick-start button creates a new account; the name shown afterwards must be the one
        // AccountCache saved last.
        login.findViewById(R.id.abc_login_start_bt).performClick();
        waitFor(() -> top(login) instanceof AccountInfoView);
        String shown = ((TextView) login.findViewById(R.id.abc_account_info_account)).getText().toString();
        assertEquals(AccountCache.getLastAccount(app).username, shown);
        assertTrue(codes.isEmpty());
        // The confirm tap delivers SUCCEEDED with no wait in the test, carrying the name that was
        // shown.
        login.findViewById(R.id.abc_user_account_info_btn).performClick();
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        assertEquals(shown, result.userName);
    }

    @Test
    public void registerByNameDeliversTheNewAccount() throws Exception {
        LoginActivity login = openLoginView();
        login.findViewById(R.id.abc_login_submit_bt).performClick();
        login.findViewById(R.id.abc_login_reg_bt).performClick();
        assertTrue(top(login) instanceof RegisterView);
        login.findViewById(R.id.abc_step2).performClick();
        EditText name = (EditText) login.findViewById(R.id.abc_modify_username);
        // The screen fills the user name itself, off the main thread, so the test waits until it
        // is non-empty; that name is later expected in the result.
        waitFor(() -> name.getText().length() > 0);
        type(login, R.id.abc_modify_new_password_et, "secret3");
        type(login, R.id.abc_modify_confirm_password_et, "secret3");
        // without the terms ticked, submit does nothing, also after a look at the terms
        CheckBox terms = (CheckBox) login.findViewById(R.id.abc_reg_cb_sele);
        terms.setChecked(false);
        login.findViewById(R.id.abc_reg_txt_protocal).performClick();
        login.onBackPressed();
        login.findViewById(R.id.abc_modify_submit_bt).performClick();
        // An outcome that must not happen cannot be awaited, so a fixed 300 ms sleep plus an idle
        // gives any request time to answer before checking nothing was delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes.isEmpty());
        terms.setChecked(true);
        login.findViewById(R.id.abc_modify_submit_bt).performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        assertEquals(name.getText().toString(), result.userName);
    }

    @Test
    public void nextLaunchAfterAccountLoginShowsQuickLoginBanner() throws Exception {
        register("player1", "secret1");
        accountLogin(openLoginView(), "player1", "secret1");
        waitFor(() -> !codes.isEmpty());
        // Cleared so that the wait below sees only what the banner delivers.
        codes.clear();
        // the game's next start: the banner over the game, no login screen
        ABCSdkManager.getInstance().launchLoginActivity(game, true, callback, false);
        // With a login already saved, the launch shows a dialog over the game instead of starting
        // LoginActivity, so the queue of started activities stays empty.
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(((TextView) banner.findViewById(R.id.abc_popuwind_title)).getText().toString().contains("player1"));
        // after its countdown the banner logs the account in again
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(ILoginCallback.SUCCEEDED), codes);
        assertEquals("player1", result.userName);
    }

    /** The startup page of ABCSdkManager.launchLoginActivity, created, before its init answers. */
    private ActivityController<LoginActivity> startupPage() {
        ABCSdkManager.getInstance().launchLoginActivity(game, true, callback, false);
        // Only create is run, so the page can be checked before its init reply is handled; the
        // caller moves the lifecycle on itself.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).create();
    }

    private static String hotline(Activity a) {
        return ((TextView) a.findViewById(R.id.abc_start_hotline_tv)).getText().toString();
    }

    @Test
    public void openLoginRunsTheInitOnTheStartupPageThenShowsLoginViewAndNotice() throws Exception {
        // The notice stored here is expected in the TipDialog once the init has answered.
        server.setNotice("公告", "维护通知");
        ActivityController<LoginActivity> page = startupPage();
        // no init yet in this process: the manifest's hotline
        assertEquals("客服电话：400-000-0000", hotline(page.get()));
        // Moving the page on through start, postCreate, resume and visible lets the init run;
        // waitFor then lets its reply replace the startup view with LoginView.
        LoginActivity login = page.start().postCreate(null).resume().visible().get();
        waitFor(() -> login.findViewById(R.id.abc_login_content) != null && top(login) instanceof LoginView);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof TipDialog && notice.isShowing());
        assertEquals("维护通知", ((TextView) notice.findViewById(R.id.abc_tip_content)).getText().toString());
        // Dismissing the notice closes it without delivering any login result.
        notice.findViewById(R.id.abc_tip_ok_bt).performClick();
        assertTrue(!notice.isShowing() && codes.isEmpty());
        // the init started the statistics
        ABCSdkManager.getInstance().onResume(game);
        ABCSdkManager.getInstance().onPause(game);
        // Exactly two lines under this log tag are expected, resume then pause, each naming the
        // game activity's class.
        assertEquals(List.of("abc_sdk_demo/demo/100100 resume android.app.Activity", "abc_sdk_demo/demo/100100 pause android.app.Activity"),
                ShadowLog.getLogsForTag("TeaAgent").stream().map(log -> log.msg).collect(Collectors.toList()));
        // the next startup page shows the init's hotline, and its WeChat link opens the service page
        LoginActivity next = startupPage().get();
        assertEquals("客服电话：400-600-0000", hotline(next));
        next.findViewById(R.id.abc_start_qq_tv).performClick();
        // The link starts a page whose mc_view_id is 14.
        assertEquals(14, shadowOf(next).getNextStartedActivity().getIntExtra("mc_view_id", 0));
    }

    @Test
    public void switchAccountOnTheBannerDuringItsInitEndsOnTheLoginView() throws Exception {
        register("player1", "secret1");
        accountLogin(openLoginView(), "player1", "secret1");
        waitFor(() -> !codes.isEmpty());
        ABCSdkManager.getInstance().launchLoginActivity(game, true, callback, false);
        Thread.sleep(500); // the banner's init has answered; its answer waits on the main thread
        // Tapping switch after the banner's init reply is queued still starts LoginActivity, which
        // must end on LoginView, and nothing more is started on the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.abc_login_popuwind_bt).performClick();
        LoginActivity login = started();
        waitFor(() -> login.findViewById(R.id.abc_login_content) != null && top(login) instanceof LoginView);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void activationCodeRefusedByTheServerIsShownAndCancelEndsTheDialog() throws Exception {
        // With activation off on the server, the account login stops at ActivateDialog instead of
        // delivering a result.
        server.setActivated(false);
        register("player1", "secret1");
        accountLogin(openLoginView(), "player1", "secret1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.abc_activate_code_et)).setText("bad-code");
        // The server refuses bad-code with its invalid-code toast, and the dialog stays open for
        // the cancel below.
        dialog.findViewById(R.id.abc_activate_ok_bt).performClick();
        waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        dialog.findViewById(R.id.abc_activate_cancel_bt).performClick();
        // Cancel dismisses the dialog and delivers nothing.
        assertTrue(!dialog.isShowing() && codes.isEmpty());
    }
}
