/*
 * Robolectric tests that drive the floating ball and its menu through ABCSdkManager's show and
 * hide calls, then read the window manager's view list to see what is attached. setUp builds a
 * fresh Activity, showBall shows the ball at (10, 20), and tearDown hides it again after each
 * test. Item tests go through clickItem, which opens the menu, clicks one item, checks that both
 * windows close and that ManagementCenterActivity starts, and returns the intent so the test can
 * check its mc_view_id extra against the preferences it stored beforehand.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.R;
import com.abc.sdk.common.entity.GameLoginResp;
import com.abc.sdk.common.entity.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The floating ball and its menu, through ABCSdkManager as the demo calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DragonControllerViewTest {

	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ABCSdkManager.getInstance().hideDragonController(activity);
	}

	private List<View> windows() {
		// Robolectric's shadow of the window service records the views added through it; getViews
		// lets a test check whether the ball or the menu is attached.
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	private DragonControllerView showBall() {
		// The placement test reads these coordinates, x=10 and y=20, back from the ball's
		// WindowManager.LayoutParams.
		ABCSdkManager.getInstance().showDragonController(activity, 10, 20);
		// Runs whatever the show call posted to the main looper, so the ball is created and
		// attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tests rely on this returning the same view the show call attached, since they look
		// for it in windows().
		return DragonControllerView.getInstance(activity.getBaseContext());
	}

	/** Opens the menu from the ball, clicks the item and returns the activity it started. */
	private Intent clickItem(int itemId) {
		DragonControllerView ball = showBall();
		ball.performClick();
		// The menu is reached through its static instance field, so this lookup must come after
		// the ball click that opens it.
		View item = ControllerMenu.instance.rootLayout.findViewById(itemId);
		assertEquals(View.VISIBLE, item.getVisibility());
		item.performClick();
		// An item click is expected to detach both the ball and the menu before the page opens.
		assertFalse(windows().contains(ball));
		assertFalse(windows().contains(ControllerMenu.instance));
		// Holds the intent that the item click recorded; if no activity was started this is null
		// and the next line throws.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ManagementCenterActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void showPutsBallAtPlaceAndHideTakesItOff() {
		DragonControllerView ball = showBall();
		assertTrue(windows().contains(ball));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
		assertEquals(10, params.x);
		assertEquals(20, params.y);

		ABCSdkManager.getInstance().hideDragonController(activity);
		assertFalse(windows().contains(ball));
	}

	@Test
	public void tapOnBallOpensMenuBesideItAndSecondTapClosesIt() {
		DragonControllerView ball = showBall();
		ball.performClick();
		ControllerMenu menu = ControllerMenu.instance;
		assertTrue(windows().contains(menu));
		// The menu opens beside the ball, at the ball's own y of 20.
		assertEquals(20, menu.getWMParams().y);

		// A second tap closes the menu but leaves the ball attached.
		ball.performClick();
		assertFalse(windows().contains(menu));
		assertTrue(windows().contains(ball));
	}

	@Test
	public void accountItemOpensAccountPage() {
		// With KEY_MENU_USER_CENTER at 0 and no user centre address stored, the account item is
		// visible (see the last test), so clickItem can click it; the page is expected with
		// mc_view_id 1.
		SdkPreferences.putIntValue(app, SdkPreferences.KEY_MENU_USER_CENTER, 0);
		assertEquals(1, clickItem(R.id.abc_dragon_item_account).getIntExtra("mc_view_id", 0));
	}

	@Test
	public void messageItemClearsUnreadCount() {
		SdkPreferences.putStringValue(app, SdkPreferences.KEY_MESSAGE_URL, "http://messages");
		SdkPreferences.putIntValue(app, SdkPreferences.KEY_MESSAGE_UNREAD, 3);
		// With a message address stored and 3 unread messages, the item opens view id 12, and the
		// stored unread count drops to 0.
		assertEquals(12, clickItem(R.id.abc_dragon_item_message).getIntExtra("mc_view_id", 0));
		assertEquals(0, SdkPreferences.getMessageUnread(app));
	}

	@Test
	public void servicesItemOpensWebPageOnlyForHttpAddress() {
		SdkPreferences.putStringValue(app, GameLoginResp.KEY_SERVICE_URL, "http://service");
		// An address starting with http gives view id 6, while a value without that prefix, such
		// as kefu, gives view id 2.
		assertEquals(6, clickItem(R.id.abc_dragon_item_services).getIntExtra("mc_view_id", 0));
		SdkPreferences.putStringValue(app, GameLoginResp.KEY_SERVICE_URL, "kefu");
		// clickItem shows the ball again, because the first item click detached it.
		assertEquals(2, clickItem(R.id.abc_dragon_item_services).getIntExtra("mc_view_id", 0));
	}

	@Test
	public void userCentreItemReplacesAccountItemOnceItsAddressIsStored() {
		SdkPreferences.putIntValue(app, SdkPreferences.KEY_MENU_USER_CENTER, 0);
		showBall().performClick();
		ControllerMenu menu = ControllerMenu.instance;
		View account = menu.rootLayout.findViewById(R.id.abc_dragon_item_account);
		View userCentre = menu.rootLayout.findViewById(R.id.abc_dragon_item_usercentry);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(View.GONE, userCentre.getVisibility());

		SdkPreferences.putStringValue(app, SdkPreferences.KEY_USER_CENTER_URL, "http://user");
		// The open menu shows the newly stored address only after refreshItemVisibility; the user
		// centre item then takes the account item's place.
		menu.refreshItemVisibility();
		assertEquals(View.GONE, account.getVisibility());
		assertEquals(View.VISIBLE, userCentre.getVisibility());
	}
}
