/*
 * Hosts the account management center as one full-screen activity that swaps BaseView pages
 * through a stack. launch and launchForBind put a page id and a flag into the Intent, and onCreate
 * copies them into static flags before initViews binds the widgets and calls showView. showView
 * rebuilds the stack for a page id. pushViewToStack pushes a page and calls updateContent, which
 * puts BBSView pages into webviewContent and all other pages into mainContentScroll. Back handling
 * pops pages and finishes once the stack is empty. Pages drive the title bar, menus, toasts and
 * waiting dialog through the overridden BaseActivity methods.
 */
package com.abc.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.IBindPhoneCallback;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.ActivityHelper;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.views.AccountManagementView;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.login.views.BindPhoneView;
import com.abc.sdk.login.views.CustomerServicesView;
import com.abc.sdk.login.views.ModifyAccountView;
import com.abc.sdk.login.views.PayDealView;
import com.abc.sdk.utils.ResUtil;

import java.util.Stack;

public class ManagementCenterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Opens the account page with the open-source flag set to true, so navigateBack does not
	 * restore the floating controller on exit. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
	 * start it.
	 */
	public static void launch(Context ctx) {
		Intent goIntent = new Intent(ctx, ManagementCenterActivity.class);
		goIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		goIntent.putExtra(ManagementCenterActivity.extraViewId, viewAccount);
		goIntent.putExtra(ManagementCenterActivity.extraOpenSource, true);
		ctx.startActivity(goIntent);
	}
	
	/**
	 * The callback goes into a static field before the start, because an Intent cannot carry it.
	 * onBackPressed reads it back when the bind page is left.
	 */
	public static void launchForBind(Context ctx, IBindPhoneCallback bindPhoneCallback) {
		Intent goIntent = new Intent(ctx, ManagementCenterActivity.class);
		goIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		goIntent.putExtra(ManagementCenterActivity.extraViewId, viewBindPhone);
		goIntent.putExtra(ManagementCenterActivity.extraOpenForBind, true);
		ManagementCenterActivity.bindPhoneCallback = bindPhoneCallback;
		ctx.startActivity(goIntent);
	}

	/**
	 * These keys are read back in onCreate. The int constants are the page ids that showView
	 * switches on, and ids 3 and 7 have no case there.
	 */
	public static final String extraViewId = "mc_view_id";
	public static final String extraOpenSource = "mc_open_source";
	public static final String extraOpenForBind = "mc_open_for_bind";
	public static final int viewAccount = 1;
	public static final int viewCustomerService = 2;
	public static final int viewPlaceholder3 = 3;
	public static final int viewBindPhone = 4;
	public static final int viewBbs = 5;
	public static final int viewCustomerServiceWeb = 6;
	public static final int viewPlaceholder7 = 7;
	public static final int viewDealCurrentMonth = 8;
	public static final int viewDealLastMonth = 9;
	public static final int viewUserCenter = 10;
	public static final int viewGameZone = 11;
	public static final int viewMessage = 12;
	public static final int viewAccountAlt = 13;
	public static final int viewWeixinService = 14;
	public static final int viewWxStore = 15;
	public static final int viewNew = 16;
	public static final int viewModifyAccount = 17;
	/**
	 * The page that initViews shows first. onCreate overwrites it from the Intent, and a missing
	 * extra gives viewAccount.
	 */
	private int currentViewId = viewAccount;
	
	/**
	 * These fields are static, and onCreate resets them from each new Intent, where a missing
	 * extra gives false. A launch through one method therefore clears the flag set by the other.
	 */
	public static boolean isOpenedFromButton = false;
	public static boolean isOpenedForBind = false;
	public static IBindPhoneCallback bindPhoneCallback = null;
	ImageView backButton;
	ImageView bottomBackButton;
	ImageView titleCloseButton;
	ImageView bottomCloseButton;
	LinearLayout titleSteps;
	LinearLayout spareLayout;
	
	private LinearLayout webviewContent;
	private LinearLayout titleBar;
	private LinearLayout bottomBar;
	private TextView titleDesc;
	private Button titleStep1Button;
	private Button titleStep2Button;
	private LinearLayout menuItems;
	private LinearLayout menuDeal;
	private Button menuAccountButton;
	private Button menuServiceButton;
	private Button menuDealLastMonthButton;
	private Button menuDealCurrentMonthButton;
	private LinearLayout accountTitleShadow; //管理中心首页面TITLE下部阴影部分
	private ScrollView mainContentScroll; //非BBSView的显示内容
	
	
	AsyncTask<?, ?, ?> asyncTask = null;

	/**
	 * Must run after setContentView, because every lookup resolves an id by name in that layout.
	 * showView runs last, since updateContent needs webviewContent and mainContentScroll to be
	 * bound already.
	 */
	public void initViews() {
		webviewContent = (LinearLayout)findViewById(ResUtil.getId(getBaseContext(), "abc_webview_content"));
		titleBar = (LinearLayout)findViewById(ResUtil.getId(getBaseContext(), "abc_title_bar")); //标题栏
		bottomBar = (LinearLayout)findViewById(ResUtil.getId(getBaseContext(), "abc_bottom_bar")); // 底部栏

		titleDesc = (TextView) findViewById(ResUtil.getId(getBaseContext(), "abc_title_desc")); //标题
		
		titleSteps = (LinearLayout)findViewById(ResUtil.getId(getBaseContext(), "abc_title_steps")); //两步  所在的 layout
		titleStep1Button = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_step1")); //两步 第一步button
		titleStep2Button = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_step2")); //两步 第二步button

		accountTitleShadow = (LinearLayout)findViewById(ResUtil.getId(getBaseContext(), "abc_account_title_shadow"));
		
		menuItems = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_items")); //顶部菜单按钮  所在的 layout
		
		menuAccountButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_acct")); //账号管理
		menuAccountButton.setOnClickListener(this);
		menuServiceButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_serv")); //客服中心
		menuServiceButton.setOnClickListener(this);
		
		backButton = (ImageView) findViewById(ResUtil.getId(getBaseContext(), "abc_back")); //返回按钮
		backButton.setOnClickListener(this);
		bottomBackButton = (ImageView) findViewById(ResUtil.getId(getBaseContext(), "abc_bottom_back")); //底部返回按钮
		bottomBackButton.setOnClickListener(this);
		
		titleCloseButton = (ImageView) findViewById(ResUtil.getId(getBaseContext(), "abc_title_close")); //关闭按钮
		// showTitileCloseButton later shows it in place of backButton.
		titleCloseButton.setVisibility(View.GONE);//默认隐藏
		titleCloseButton.setOnClickListener(this);
		bottomCloseButton = (ImageView) findViewById(ResUtil.getId(getBaseContext(), "abc_bottom_close")); //底部关闭按钮
		bottomCloseButton.setOnClickListener(this);
		
		menuDeal = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_deal")); //交易记录菜单  所在的 layout
		menuDealLastMonthButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_deal_lastmonth")); //上月交易按钮
		menuDealLastMonthButton.setOnClickListener(this);
		menuDealCurrentMonthButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "abc_menu_deal_currentmonth")); //本月交易按钮
		menuDealCurrentMonthButton.setOnClickListener(this);
		
		mainContentScroll = (ScrollView)findViewById(ResUtil.getId(getBaseContext(), "abc_m_content"));
		showView(currentViewId);
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is tested first, so the stack is peeked only for file-chooser results,
		// and those are passed on only when a BBSView is on top.
		if(BBSView.FILE_CHOOSER_REQUEST_CODE == requestCode && this.viewStack.peek() instanceof BBSView) {
			((BBSView) this.viewStack.peek()).handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Uses the same lock as the synchronized pushViewToStack, so a push cannot interleave with
		// a back step. The top page is tested in a fixed order: bind page opened for binding, then
		// web page, then deal page. Any other page, or an empty stack, falls through to
		// navigateBack.
		synchronized (this) {
			// 有View在Stack裡...需要 BACK到上一页
			if(this.viewStack.size() > 0) {
				//如果当前显示为绑定手机界面   并且以绑定手机方式打开
				if(this.viewStack.peek() instanceof BindPhoneView && isOpenedForBind){
					String passid = DeviceInfo.getUid(this.getBaseContext());
					String accountId = DeviceInfo.getUserName(this.getBaseContext()).trim();
					String phoneNumber = DeviceInfo.getPhoneNumber(this.getBaseContext()).trim();
					// With no registered callback, the press is consumed and the bind page stays
					// open.
					if (ManagementCenterActivity.bindPhoneCallback == null)
						return;
					// Sends -1 with an empty number when none is stored, and -2 with the stored
					// number otherwise. In both cases the activity finishes at once instead of
					// returning to the account page underneath.
					if (phoneNumber == null || "".equals(phoneNumber))
						ManagementCenterActivity.bindPhoneCallback.callback(-1, passid, accountId, "");
					else
						ManagementCenterActivity.bindPhoneCallback.callback(-2, passid, accountId, phoneNumber);
					finish();
					return;
				}
				
				if(this.viewStack.peek() instanceof BBSView){
					BBSView bbsview = (BBSView) this.viewStack.peek();
					try {
						// Web history is walked first, so back steps through pages inside the web
						// view. Only when no history is left are the web container cleared, the
						// scroll content shown again and the page popped.
						if(bbsview.webView != null && bbsview.webView.canGoBack()){
							bbsview.webView.goBack();
						}
						else{
							webviewContent.setVisibility(View.GONE);
							webviewContent.removeAllViews();
							mainContentScroll.setVisibility(View.VISIBLE);
							navigateBack();
						}
						
					} catch (Exception e) {
						// If handling the web view throws, the page is still popped, so back
						// leaves the web page.
						e.printStackTrace();
						navigateBack();
					}
					return;
				}
				
				// Back from a deal page clears the stack and shows a new account page, whatever
				// was pushed below it.
				if(this.viewStack.peek() instanceof PayDealView){
					viewStack.clear();
					pushViewToStack(new AccountManagementView(ManagementCenterActivity.this));
					return;
				}
			}
			
			navigateBack();
		}
	}

	/**
	 * Pops the top page and redraws the new top. Example: the stack [account, bind] becomes
	 * [account] and the account page shows, while [account] becomes empty and the superclass back
	 * handling closes the activity.
	 */
	private void navigateBack() {
		
		
		popViewFromStack();
		if(this.viewStack.size() > 0)
			updateContent(this.viewStack.peek());
		else {
			if (!ManagementCenterActivity.isOpenedFromButton) // 若不是从按钮打开的Activity 在finish前要补偿一个悬浮球
				ABCSdkManager.getInstance().showDragonController(getBaseContext(), 300, 300);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Hides the soft keyboard before acting on any click, then compares the view id with ids
		// resolved by name on each call.
		int id = view.getId();
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		
		if(id == ResUtil.getId(getBaseContext(), "abc_back")) { //返回键
			onBackPressed();
		} else if(id == ResUtil.getId(getBaseContext(), "abc_bottom_back")) { //底部返回键
			onBackPressed();
		} else if(id == ResUtil.getId(getBaseContext(), "abc_menu_acct")) { //按钮: 账号管理
			showView(viewAccount);
		} else if(id == ResUtil.getId(getBaseContext(), "abc_menu_serv")) { //按钮: 客服中心
			showView(viewCustomerService);
		} else if(id == ResUtil.getId(getBaseContext(), "abc_menu_deal_currentmonth")) { //按钮: 本月交易记录
			showView(viewDealCurrentMonth);
		} else if(id == ResUtil.getId(getBaseContext(), "abc_menu_deal_lastmonth")) { //按钮: 上月交易记录
			showView(viewDealLastMonth);
		} else if(id == ResUtil.getId(getBaseContext(), "abc_title_close")) { //关闭按钮
			// Both close buttons act only when a BBSView is on top. For any other page the click
			// does nothing.
			if(this.viewStack.peek() instanceof BBSView){
				navigateBack();
			}
		} else if(id == ResUtil.getId(getBaseContext(), "abc_bottom_close")) { //底部关闭按钮
			if(this.viewStack.peek() instanceof BBSView){
				navigateBack();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Android requires window features before any content is set, so requestWindowFeature and
		// these flags come before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(ResUtil.getLayoutId(getBaseContext(), "abc_management_center_activity"));
		
		// Runs before initViews, so the requested page id is known before showView is called.
		if(getIntent() != null) {
			currentViewId = getIntent().getIntExtra(ManagementCenterActivity.extraViewId, viewAccount); //显示哪个View
			isOpenedFromButton = getIntent().getBooleanExtra(ManagementCenterActivity.extraOpenSource, false); //是否是从按钮打开的
			isOpenedForBind = getIntent().getBooleanExtra(ManagementCenterActivity.extraOpenForBind, false);
			LogUtil.log("ManagementCenterActivity Opened with viewid=" + 
					currentViewId + " isOpenedFromButton=" + isOpenedFromButton + " isOpenedForBindPhone=" + isOpenedForBind);
		}
		
		initViews();
		
		// Registration happens after the views are ready.
		ActivityHelper.register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * The top of the stack is the page on screen. Every showView case except viewAccountAlt clears
	 * it first, so the stack holds only the pages of one flow.
	 */
	private Stack<BaseView> viewStack = new Stack<BaseView>();
	@Override
	public void popViewFromStack() {
		if(this.viewStack.size() > 0)
			this.viewStack.pop();
		
	}
	@Override
	public void popViewFromStackWithUpdatedContent() {
		onBackPressed();
	}
	@Override
	public synchronized void pushViewToStack(BaseView view) {
		this.viewStack.push(view);
		updateContent(view);
	}
	
	/**
	 * A single fill-parent params object is reused for every page added to mainContentScroll.
	 */
	private FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	/**
	 * 刷新mainContent内的内容
	 * @param view BaseView
	 */
	public void updateContent(View view) {
		// A webview page takes the place of a page left attached, which the close buttons and the
		// menu leave behind.
		if(view instanceof BBSView) { // BBSView很特殊, 单独进webviewContent
			// Re-adding is skipped when this web page is already the child, so returning to it
			// keeps its loaded state.
			if(webviewContent.getChildAt(0) != view) {
				webviewContent.removeAllViews();
				LinearLayout.LayoutParams WVLayoutParams = new LinearLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				webviewContent.addView(view, WVLayoutParams);
			}
			
			webviewContent.setVisibility(View.VISIBLE);
			// The previous non-web page is detached while the web container is shown.
			this.mainContentScroll.removeAllViews();
			this.mainContentScroll.setVisibility(View.GONE);
		} else { // 其它view都是直接进mainContent
			this.mainContentScroll.setVisibility(View.VISIBLE);
			webviewContent.setVisibility(View.GONE);
			// Removing first keeps the single child that a ScrollView allows.
			this.mainContentScroll.removeAllViews();
			this.mainContentScroll.addView(view, contentLayoutParams);
		}
	}
	
	
	/**
	 * 显示某个视图
	 * @param viewId 在定义的View常量中选一个
	 */
	public void showView(int viewId) {
		// currentViewId is updated even when viewId has no case below.
		currentViewId = viewId;
		// Each case builds new page objects, so showing a page again starts it fresh.
		switch (viewId) {
			case viewAccount:
				viewStack.clear(); // 清除可能的缓存页
				pushViewToStack(new AccountManagementView(ManagementCenterActivity.this));
			break;
			
			case viewCustomerService:
				viewStack.clear(); //清除可能的缓存页 
				// The web version is chosen only when the configured service address starts with
				// "http". An empty or other value falls back to the native CustomerServicesView.
				String url = SdkPreferences.getServiceUrl(getBaseContext()).trim(); //若主菜单配置了客服 跳客服地址
				if (url == null || url.equals("") || !url.startsWith("http"))
					pushViewToStack(new CustomerServicesView(ManagementCenterActivity.this));
				else 
					pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getServiceUrl(this), viewCustomerServiceWeb));
			break;
			
			// Unlike viewAccount, this keeps the current stack, so back returns to the page
			// beneath.
			case viewAccountAlt:
				pushViewToStack(new AccountManagementView(ManagementCenterActivity.this));
			break;
			
			case viewBindPhone:
				viewStack.clear(); // 清除可能的缓存页
				pushViewToStack(new AccountManagementView(ManagementCenterActivity.this)); //压入底层  作为BindPhoneView back的显示页面
				// Only when the activity was opened for binding is a stored phone number handed to
				// the bind page.
				if(isOpenedForBind) {
					String phoneNumber = DeviceInfo.getPhoneNumber(this.getBaseContext()).trim();
					if (phoneNumber != null && !"".equals(phoneNumber))
						pushViewToStack(new BindPhoneView(ManagementCenterActivity.this, phoneNumber));
					else 
						pushViewToStack(new BindPhoneView(ManagementCenterActivity.this));
				} else 
					pushViewToStack(new BindPhoneView(ManagementCenterActivity.this));
			break;
		
			case viewModifyAccount:
				viewStack.clear(); // 清除可能的缓存页
				// Prefills the page with the name and password of the last cached account.
				AccountInfo accountInfo = AccountCache.getLastAccount(this);
				pushViewToStack(new ModifyAccountView(ManagementCenterActivity.this, accountInfo.username, accountInfo.password));
			break;
			
			case viewDealCurrentMonth:
				viewStack.clear(); // 清除可能的缓存页
				// The current-month case passes 0 and the last-month case passes 1.
				pushViewToStack(new PayDealView(ManagementCenterActivity.this, 0));
			break;
			
			case viewDealLastMonth:
				viewStack.clear(); // 清除可能的缓存页
				pushViewToStack(new PayDealView(ManagementCenterActivity.this, 1));
			break;
			// Each web case passes its own page id to BBSView with an address read from
			// SdkPreferences.
			case viewBbs:
				viewStack.clear(); // 清除可能的缓存页
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getBbsUrl(this), viewBbs));
				break;
			case viewCustomerServiceWeb: //支持独立的客服中心地址嵌套
				viewStack.clear(); // 清除可能的缓存页
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getServiceUrl(this), viewCustomerServiceWeb));
				break;
			case viewUserCenter:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getUserCenterUrl(this), viewUserCenter));
				break;
			case viewGameZone:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getGameZoneUrl(this), viewGameZone));
				break;
			case viewMessage:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getMessageUrl(ManagementCenterActivity.this), viewMessage));
				break;
			case viewWeixinService:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getWxQrcodeUrl(this), viewWeixinService));
				break;
			case viewWxStore:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getWxStoreUrl(this), viewWxStore));
				break;
			case viewNew:
				viewStack.clear();
				pushViewToStack(new BBSView(ManagementCenterActivity.this, SdkPreferences.getNewUrl(this), viewNew));
				break;
			// Ids without a case, such as 3 and 7, leave the stack and the screen unchanged, but
			// currentViewId still changes.
			default:
			break;
		}
	}
	
	/**
	 * Pages may call this, but it has no effect in this activity.
	 */
	@Override
	public void showLogoBar(int visibility) {
	}
	
	public void applyAccountTitleShadow(boolean flag) {
		if(true == flag) {
			this.accountTitleShadow.setBackgroundColor(0xfff5f4ed);
		} else {
			this.accountTitleShadow.setBackgroundColor(0xfff5f4ed);
		}
	}
	
	/**
	 * When the layout has no title bar the call does nothing. The same holds for showBottomBar.
	 */
	@Override
	public void showTitleBar(boolean flag) {
		if(flag) {
			if(this.titleBar != null)
				this.titleBar.setVisibility(View.VISIBLE);
		} else {
			if(this.titleBar != null)
				this.titleBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showBottomBar(boolean flag) {
		if(flag) {
			if(this.bottomBar != null)
				this.bottomBar.setVisibility(View.VISIBLE);
		} else {
			if(this.bottomBar != null)
				this.bottomBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setTitleDesc(int visibility, String content) {
		// A null content changes only the visibility and keeps the current text.
		this.titleDesc.setVisibility(visibility);
		if(content != null)
			this.titleDesc.setText(content);
	}
	
	@Override
	public void setTitleStep1Content(String content) {
		this.titleStep1Button.setText(content);
	}
	
	@Override
	public void setTitleStep2Content(String content) {
		this.titleStep2Button.setText(content);
	}
	
	@Override
	public void showTitileCloseButton(boolean isShow) {
		if(true == isShow) { //显示关闭按钮 隐藏返回按钮
			this.titleCloseButton.setVisibility(View.VISIBLE);
			this.backButton.setVisibility(View.GONE);
		} else {
			this.titleCloseButton.setVisibility(View.GONE);
			this.backButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void showTitleSteps(int visibility, int activeStep) {
		titleSteps.setVisibility(visibility);
		if(activeStep == 1) {
			titleStep1Button.setSelected(true);
			titleStep2Button.setSelected(false);
		} else if(activeStep == 2) {
			titleStep1Button.setSelected(false);
			titleStep2Button.setSelected(true);
		}
	}
	
	@Override
	public void showMenuItems(int visibility, int activeItem) {
		menuItems.setVisibility(visibility);
		if(activeItem == 1) { // 按钮1选中
			menuAccountButton.setSelected(true);
			menuServiceButton.setSelected(false);
		} else if(activeItem == 2) { //按钮2选中
			menuAccountButton.setSelected(false);
			menuServiceButton.setSelected(true);
		}
	}
	@Override
	public void showMenuDeal(int visibility, int activeItem) {
		menuDeal.setVisibility(visibility);
		if(activeItem == 1) { // 本月交易按钮选中
			menuDealLastMonthButton.setSelected(false);
			menuDealCurrentMonthButton.setSelected(true);
		} else if(activeItem == 2) { //上月交易按钮选中
			menuDealLastMonthButton.setSelected(true);
			menuDealCurrentMonthButton.setSelected(false);
		}
	}
	
	//-----------------------------------------------------------等待框--------------------------------------------------------
	@Override
	public void showWaitingDialog() {
		// Any earlier dialog is dismissed first, so at most one waiting dialog is held.
		cancelWaitingDialog();
		
		LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
		View v = inflater.inflate(ResUtil.getLayoutId(getBaseContext(), "abc_waiting_dialog"), null);
		LinearLayout dialogLinearLayout = (LinearLayout) v.findViewById(ResUtil.getId(getBaseContext(), "abc_waiting_dialog_layout"));
		// 等待图标
		ImageView spaceshipImage = (ImageView) v.findViewById(ResUtil.getId(getBaseContext(), "abc_waiting_img"));
		// 加载动画
		Animation myAnimation = AnimationUtils.loadAnimation(this, ResUtil.getAnimId(getBaseContext(), "abc_waiting_anim"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(myAnimation);
		
		// Touches outside do not cancel it, but the back key does, and that runs the listener
		// below.
		waitingDialog = new Dialog(this, ResUtil.getStyleId(getBaseContext(), "abc_waiting_dialog"));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(dialogLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// 同时告诉下层的view: 加载被取消了
				if(viewStack.size() > 0) {
					// After a cancel, the top page is told through onStateChanged(true) and a
					// cancelled message is shown. With an empty stack nothing is reported.
					showToastMsg(MessageUtil.getString(getBaseContext(), ResUtil.getStringId(getBaseContext(), "abc_operate_cancelled")));
					(viewStack.peek()).onStateChanged(true);
				}
			}
		});
		waitingDialog.show();
	}
	
	private Dialog waitingDialog = null; //可取消的等待dialog
	@Override
	public void cancelWaitingDialog() {
		// The field is cleared even when the dialog is not showing, so repeated calls do nothing.
		if((waitingDialog != null) && waitingDialog.isShowing())
			waitingDialog.dismiss();
		waitingDialog = null;
	}
	
	/**
	 * 在UI线程显示一个长时间的Toast
	 * @param msg 显示的文字
	 */
	@Override
	public void showToastMsg(final String msg) {
			// Posting to the UI thread lets background work call this.
			runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ManagementCenterActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

}
