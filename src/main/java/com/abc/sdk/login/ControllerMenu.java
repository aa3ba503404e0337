/*
 * Builds a horizontally scrolling row of menu items and shows it as its own overlay window through
 * a WindowManager. Each constructor inflates the items, wires them to this listener and runs
 * refreshItemVisibility. That method reads stored SDK preferences to decide which items appear,
 * then measures the row into contentWidth and contentHeight. show(left, top) adds the menu to the
 * window at that position and hide() removes it; both are guarded by the static visible flag. A
 * click closes the menu and then toggles the RecNow toolbar, opens ShareActivity, does nothing
 * further, or starts ManagementCenterActivity with the chosen view id.
 */
package com.abc.sdk.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.SpUtil;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.utils.ResUtil;
import com.aipai.recnow.RecNow;

public class ControllerMenu extends HorizontalScrollView implements View.OnClickListener {
	
	public LinearLayout rootLayout;
	
	LinearLayout 
		accountItem, usercentryItem, gamezoneItem, bbsItem, servicesItem, 
		aipaiItem, messageItem, wxstoreItem, newItem, modifyAccountItem, rankItem,
		achieveItem, shareItem, noticeItem, giftItem;
	ImageView 
		accountIcon, usercentryIcon,
		gamezoneIcon, bbsIcon, servicesIcon, aipaiIcon, messageIcon, wxstoreIcon, newIcon;
	TextView accountText, usercentryText,
			gamezoneText, bbsText,
			servicesText, aipaiText;
	/**
	 * This height is in dp and is converted to pixels when the root layout is added. Because it is
	 * static and public, a change affects every menu built afterwards.
	 */
	public static int defaultHeight = 50;
	
	Context context;
	
	/**
	 * Each constructor overwrites this, so it refers to the most recently built menu.
	 */
	public static ControllerMenu instance = null;
	
	/**
	 * This flag is static and shared by every instance. show() does nothing while it is true and
	 * hide() does nothing while it is false, which keeps the menu from being added to or removed
	 * from the window twice.
	 */
	public static boolean visible = false;
	
	/**
	 * These params are reused on every show() and replaced wholesale by setWMParams.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	
	WindowManager windowManager;

	/**
	 * These hold the row's natural size, measured at the end of each refreshItemVisibility call.
	 */
	public int contentWidth;
	public int contentHeight;
	private ShareActivity shareActivity;
	
	/**
	 * Tracks whether the last aipai click showed the RecNow toolbar, so the next click hides it.
	 */
	private boolean aipaiToolbarShown = false;

	/**
	 * Set only when built from a DragonControllerView; every click then asks it to remove the menu.
	 */
	private DragonControllerView floatControl = null;

	public ControllerMenu(Context context, WindowManager manager, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		this.windowManager = manager;
		// The static instance is set before the views are built.
		instance = this;
		initViews();
	}
	
	/**
	 * The menu takes its context from the given view.
	 */
	public ControllerMenu(View view, WindowManager manager) {
		super(view.getContext());
		
		if (view instanceof DragonControllerView) {
			floatControl = (DragonControllerView) view;
		}

		this.context = view.getContext();
		this.windowManager = manager;
		instance = this;
		initViews();
	}
	
	/**
	 * Any exception while inflating or wiring items is printed and not rethrown. Fields assigned
	 * before it keep their views, and the rest stay null.
	 */
	private void initViews() {
		try {
		rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(context, "abc_dragon_menu"), null);
		
		accountItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_account"));
		accountItem.setOnClickListener(this);
		// The account and modify-account items start hidden; refreshItemVisibility decides whether
		// either one appears.
		accountItem.setVisibility(View.GONE);
		
		modifyAccountItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_modify_account"));
		modifyAccountItem.setOnClickListener(this);
		modifyAccountItem.setVisibility(View.GONE);
		
		accountIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_account_img"));
		accountText = (TextView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_account_text"));
		
		aipaiItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai"));
		aipaiItem.setOnClickListener(this);
		
		aipaiIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai_img"));
		aipaiText = (TextView) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai_text"));
		
		usercentryItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry"));
		usercentryItem.setOnClickListener(this);
		usercentryIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry_img"));
		usercentryText = (TextView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry_text"));
		
		bbsItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs"));
		bbsItem.setOnClickListener(this);
		bbsIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs_img"));
		bbsText = (TextView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs_text"));
		
		servicesItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_services"));
		servicesItem.setOnClickListener(this);
		
		messageItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_message"));
		messageIcon =(ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_message_img"));
		messageItem.setOnClickListener(this);
		
		servicesIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_services_img"));
		servicesText = (TextView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_services_text"));
		
		gamezoneItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone"));
		gamezoneItem.setOnClickListener(this);
		gamezoneIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone_img"));
		gamezoneText = (TextView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone_text"));
				
		wxstoreItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_wxstore"));
		wxstoreIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_wxstore_img"));
		wxstoreItem.setOnClickListener(this);
		
		newItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_new"));
		newIcon = (ImageView)rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_new_img"));
		newItem.setOnClickListener(this);
		
		rankItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_rank"));
		rankItem.setOnClickListener(this);
		
		achieveItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_achieve"));
		achieveItem.setOnClickListener(this);
		
		shareItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_share"));
		// refreshItemVisibility never changes shareItem, so it stays hidden unless other code
		// makes it visible.
		shareItem.setVisibility(GONE);
		shareItem.setOnClickListener(this);
		
		noticeItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_notice"));
		noticeItem.setOnClickListener(this);
		
		giftItem = (LinearLayout) rootLayout.findViewById(ResUtil.getId(context, "abc_dragon_item_gift"));
		giftItem.setOnClickListener(this);
		
		// HorizontalScrollView is a FrameLayout, so its child takes FrameLayout params. The row
		// wraps its width and gets a fixed pixel height, for example 50 dp at density 2 is 100 px.
		this.addView(rootLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(getContext(), defaultHeight)));
		
		refreshItemVisibility();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets each item to VISIBLE or GONE from the current preferences, then remeasures the row. The
	 * menu calls it when built and again whenever it is attached to a window. Flag items appear
	 * only when their int value is exactly 1. Link items appear only when their trimmed URL is
	 * non-empty, so a URL of spaces trims to "" and hides the item.
	 */
	public void refreshItemVisibility() {
		LogUtil.debug("doMeasure() is done");
		// trim() runs before the null checks, so the SdkPreferences getters must not return null.
		String url = SdkPreferences.getBbsUrl(context).trim();
		if (SdkPreferences.getIntValue(context, "SDK_EXT_DANJI_RANK") == 1) {
			rankItem.setVisibility(View.VISIBLE);
		} else {
			rankItem.setVisibility(View.GONE);
		}
		
		if (url != null && !"".equals(url)) {
			bbsItem.setVisibility(View.VISIBLE);
		} else {
			bbsItem.setVisibility(View.GONE);
		}
		
		if (SdkPreferences.getIntValue(context, "SDK_EXT_DANJI_ACHIVE") == 1) {
			achieveItem.setVisibility(View.VISIBLE);
		} else {
			achieveItem.setVisibility(View.GONE);
		}
		
		if (SdkPreferences.getIntValue(context, "SDK_EXT_DANJI_BULLETIN") == 1) {
			noticeItem.setVisibility(View.VISIBLE);
		} else {
			noticeItem.setVisibility(View.GONE);
		}
		
		if (SdkPreferences.getIntValue(context, "SDK_EXT_DANJI_GIFT") == 1) {
			giftItem.setVisibility(View.VISIBLE);
		} else {
			giftItem.setVisibility(View.GONE);
		}
		
		url = SdkPreferences.getServiceUrl(context).trim();
		if (url != null && !"".equals(url)) {
			servicesItem.setVisibility(View.VISIBLE);
		} else {
			servicesItem.setVisibility(View.GONE);
		}
		
		url = SdkPreferences.getGameZoneUrl(context).trim();
		if (url != null && !"".equals(url)) {
			gamezoneItem.setVisibility(View.VISIBLE);
		} else {
			gamezoneItem.setVisibility(View.GONE);
		}
		
		// The message item also picks its icon here: one drawable when the unread count is above
		// 0, another otherwise.
		url = SdkPreferences.getMessageUrl(context).trim();
		int isRead = SdkPreferences.getMessageUnread(context);
		if (url != null && !"".equals(url)) {
			messageItem.setVisibility(View.VISIBLE);
			if (isRead > 0) {
				messageIcon.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message1"));
			} else {
				messageIcon.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message2"));
			}
		} else {
			messageItem.setVisibility(View.GONE);
		}
		
		url = SdkPreferences.getUserCenterUrl(context).trim();
		// When this setting is 0, exactly one of user centre and account shows: user centre if its
		// URL is set, account otherwise. Any other value hides both.
		if(SdkPreferences.getMenuUserCenter(context) == 0){
			if (url != null && !"".equals(url)) {
				usercentryItem.setVisibility(View.VISIBLE);
				accountItem.setVisibility(View.GONE);
			} else {
				usercentryItem.setVisibility(View.GONE);
				accountItem.setVisibility(View.VISIBLE);
			}
		}else{
			usercentryItem.setVisibility(View.GONE);
			accountItem.setVisibility(View.GONE);
		}
		// Real-name mode takes effect after the user centre block, so when it is enabled it hides
		// both items whatever that block chose. Modify-account needs real-name mode and an update
		// flag of 1 together.
		RealNameSwitch realname = new RealNameSwitch();
		int ec = SdkPreferences.getIntValue(context, "SDK_EXT_DANJI_ACCOUNT_UPDATE");
		if (realname.isEnabled(context) && ec == 1) {
			modifyAccountItem.setVisibility(View.VISIBLE);
		} else {
			modifyAccountItem.setVisibility(View.GONE);
		}
		if(realname.isEnabled(context)){
			usercentryItem.setVisibility(View.GONE);
			accountItem.setVisibility(View.GONE);
		}
		url = SdkPreferences.getWxStoreUrl(context).trim();
		String appId = SdkPreferences.getWxStoreAppId(context).trim();
		// The mini-program store item needs both a non-empty URL and a non-empty app id.
		if (url != null && !"".equals(url) && appId.length() != 0) {
			wxstoreItem.setVisibility(View.VISIBLE);
		} else {
			wxstoreItem.setVisibility(View.GONE);
		}
		url = SdkPreferences.getNewUrl(context).trim();
		if (url != null && !"".equals(url)) {
			newItem.setVisibility(View.VISIBLE);
		} else {
			newItem.setVisibility(View.GONE);
		}
		
		
		// The aipai item follows a boolean read through SpUtil with "THIRDSWITCH" and
		// "aipaiSwitch".
		if(SpUtil.getBoolean(context, "THIRDSWITCH", "aipaiSwitch")){
			aipaiItem.setVisibility(View.VISIBLE);
		}else{
			aipaiItem.setVisibility(View.GONE);
		}
	
		// Measuring with UNSPECIFIED gives the natural size of the row. GONE items take no space,
		// so hiding items shrinks contentWidth.
		int w =MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h =MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    rootLayout.measure(w, h);
	    contentHeight = rootLayout.getMeasuredHeight();
		contentWidth = rootLayout.getMeasuredWidth();
		this.setHorizontalScrollBarEnabled(true);
		LogUtil.debug("Dragon Menu height = " + contentHeight + "，Dragon Menu width = " + contentWidth);
				
	}

	/**
	 * Adds the menu as an overlay window whose top-left corner is at (left, top) in screen pixels.
	 * Calling it again while the menu is shown does nothing.
	 */
	public void show(int left, int top) {
		if (!visible) {
			visible = true;
			setVisibility(VISIBLE);
			
			// The unread count is read again here because it may have changed since the last
			// refresh. The icon is updated only when messageItem.isShown() is true.
			int isRead = SdkPreferences.getMessageUnread(context);
			if (messageItem.isShown()) {
				if (isRead > 0) {
					messageIcon.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message1"));
				} else {
					messageIcon.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message2"));
				}
			}
			
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			// Picks the window type by API level. API 26 and above uses TYPE_APPLICATION_OVERLAY.
			// API 21 to 24 uses TYPE_PHONE when SYSTEM_ALERT_WINDOW is granted and TYPE_TOAST when
			// it is not. Every other level, such as 19 or 25, uses TYPE_PHONE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
					layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
			
			// With these flags, touches outside the menu reach the windows behind it, and the menu
			// never takes key focus from the game.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Top-left gravity makes x and y offsets from the top-left corner of the screen.
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.format = PixelFormat.RGBA_8888;
			
			layoutParams.x = left;
			layoutParams.y = top;
			visible = true;
			
			windowManager.addView(ControllerMenu.this, layoutParams);
		}
	}
	
	/**
	 * Clears the shared flag before removing the view. Removal errors are swallowed, for example
	 * when the view was never added.
	 */
	public void hide() {
		if (visible) {
			visible = false;
			this.setVisibility(ControllerMenu.GONE);
			try {
				if (windowManager != null) {
					windowManager.removeView(this);
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	public WindowManager.LayoutParams getWMParams() {
		return layoutParams;
	}
	
	/**
	 * Updates the window at once, so call it only while the menu is added to windowManager;
	 * updateViewLayout fails for a view that is not attached.
	 */
	public void setWMParams(WindowManager.LayoutParams params) {
		layoutParams = params;
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Refreshing on every attach makes each showing reflect the preferences as they are at that
	 * moment.
	 */
	@Override
	protected void onAttachedToWindow() {
		refreshItemVisibility();
		super.onAttachedToWindow();
	}

	/**
	 * Every click first removes and hides the menu, even on branches that return early. Aipai,
	 * rank, achieve, share, notice and gift return before the floating controller is hidden and no
	 * ManagementCenterActivity starts. An id that matches no branch still starts the activity,
	 * just without a view id extra.
	 */
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
		// NEW_TASK lets startActivity work when the view's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int id = v.getId();
		
		// 点击后自动删除下拉菜单
		if (floatControl != null) {
			floatControl.removeMenu();
		}
		hide();
		
		if (id == ResUtil.getId(context, "abc_dragon_item_bind")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewBindPhone);
		} else if (id == ResUtil.getId(context, "abc_dragon_item_services")) {
			String url = SdkPreferences.getServiceUrl(context).trim();
			// A services URL that starts with "http" selects the web page; otherwise the built-in one.
			if(url !=null && !url.equals("") && url.startsWith("http")){
				intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewCustomerServiceWeb);
			}else{
				intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewCustomerService);
			}
			
		} else if (id == ResUtil.getId(context, "abc_dragon_item_aipai")) {
			// The first click enables and shows the RecNow toolbar, the next one hides it, and so
			// on. The state lives in this menu instance.
			if(!aipaiToolbarShown) {
				RecNow.enableToolbar();
				RecNow.showToolbar();
				aipaiToolbarShown = true;
			}
			else {
				RecNow.hideToolbar();
				aipaiToolbarShown = false;
			}
			return;
		} else if (id == ResUtil.getId(context, "abc_dragon_item_account")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewAccount);
		}else if (id == ResUtil.getId(context, "abc_dragon_item_bbs")) {//sdk论坛
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewBbs);
		}else if (id == ResUtil.getId(context, "abc_dragon_item_wxstore")) {//微信小程序
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewWxStore);
		}else if (id == ResUtil.getId(context, "abc_dragon_item_new")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewNew);
		}else if (id == ResUtil.getId(context, "abc_dragon_item_message")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewMessage);
			// Opening messages stores 0 under "SDK_EXT_MESSAAGE_IS_NOT_READ" before the activity
			// starts.
			SdkPreferences.putIntValue(context, "SDK_EXT_MESSAAGE_IS_NOT_READ", 0);
		} else if (id == ResUtil.getId(context, "abc_dragon_item_usercentry")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewUserCenter);
		} else if (id == ResUtil.getId(context, "abc_dragon_item_gamezone")) {
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewGameZone);
		} else if (id == ResUtil.getId(context, "abc_dragon_item_rank")) {
			return;
		} else if (id == ResUtil.getId(context, "abc_dragon_item_achieve")) {
			return;
		} else if (id == ResUtil.getId(context, "abc_dragon_item_share")) {
			// The share item opens ShareActivity directly, not ManagementCenterActivity.
			Intent mainintent = new Intent(getContext(), ShareActivity.class);
			mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(mainintent);
			return;
		} else if (id == ResUtil.getId(context, "abc_dragon_item_notice")) {
			return;
		} else if (id == ResUtil.getId(context, "abc_dragon_item_gift")) {
			return;
		}else if (id == ResUtil.getId(context, "abc_dragon_item_modify_account")) {//修改账户信息（实名制）
			intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewModifyAccount);
		}
		// The floating controller is hidden before the management screen opens, and only on
		// branches that reach this point.
		ABCSdkManager.getInstance().hideDragonController(getContext());
		getContext().startActivity(intent);
	}
	

}
