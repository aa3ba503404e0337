/*
 * Checks the shared view helpers on a plain Robolectric activity. It covers looking up resource
 * ids by name, the waiting dialog's spinner, the two buttons of WarningDialog, and cancelling
 * AutoLoginDialog. Each test creates its own dialogs; only `LoginView.sIsDialogShowing` is static,
 * and the test that reads it sets it first.
 */
package com.abc.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.abc.sdk.R;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.common.views.WarningDialog;
import com.abc.sdk.login.AutoLoginDialog;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void resUtilFindsLayoutAndIdByName() {
        assertEquals(R.layout.abc_waiting_dialog, ResUtil.getLayoutId(activity, "abc_waiting_dialog"));
        assertEquals(R.id.abc_waiting_img, ResUtil.getId(activity, "abc_waiting_img"));
        // A name with no resource gives 0 and not an exception.
        assertEquals(0, ResUtil.getId(activity, "abc_no_such_id"));
    }

    @Test
    public void waitingDialogShowsSpinnerAndDismisses() {
        Dialog dialog = WaitingDialogs.showWaitingDialog(activity);
        assertTrue(dialog.isShowing());
        // The spinner image gets an animation when the dialog shows.
        assertNotNull(dialog.findViewById(R.id.abc_waiting_img).getAnimation());
        WaitingDialogs.dismissWaitingDialog(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void warningDialogOkAndCloseReachCallback() {
        final List<WarningDialog.ResultType> results = new ArrayList<>();
        // Records only the result type of each callback, in order.
        WarningDialog.Callback callback = (type, message) -> results.add(type);
        WarningDialog ok = new WarningDialog(activity, callback);
        ok.show();
        ok.findViewById(R.id.abc_warn_dialog_view_ok).performClick();
        WarningDialog close = new WarningDialog(activity, callback);
        close.show();
        close.findViewById(R.id.abc_warn_dialog_view_cancel).performClick();
        // OK reports SUCCESS and the close button reports CANCEL, one callback each.
        assertEquals(List.of(WarningDialog.ResultType.SUCCESS, WarningDialog.ResultType.CANCEL), results);
        // Both buttons dismiss their dialog.
        assertFalse(ok.isShowing() || close.isShowing());
    }

    @Test
    public void autoLoginDialogOpensAndCancels() {
        // Static, so it is reset first; otherwise a value left by another test could make the
        // final check pass without this dialog.
        LoginView.sIsDialogShowing = false;
        AutoLoginDialog dialog = new AutoLoginDialog(activity);
        dialog.show();
        assertTrue(dialog.cancelButton.isShown());
        dialog.cancelButton.performClick();
        // Runs the work the cancel click posts before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After cancelling, the flag ends up true.
        assertTrue(LoginView.sIsDialogShowing);
    }
}
