/*
 * Account-and-password login screen, shown either full-screen or as a centered dialog depending on
 * the mode flag given to the constructor. The constructor picks one of two layouts and loads the
 * last used account, then initViews wires the form's clickable views to onClick, which dispatches
 * on resource ids. Normal login and quick login check the network, start LoginFlow with a callback
 * and show a waiting dialog; the callback closes the dialog and either reports success or shows a
 * toast. A drop-down popup lists saved accounts from AccountCache, or from AccountStore when the
 * cache is empty; picking one fills the form and deleting one removes it from both stores.
 * Attaching to the window sizes the dialog and prefills the form, and detaching restores a
 * full-display window.
 */
package com.abc.sdk.login.views;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.AccountStore;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;

/**
 * Acts as the click handler for the form (onClick overrides the base view's) and as the item-click
 * handler for the account drop-down list.
 */
public class MLoginCommonView extends BaseView implements AdapterView.OnItemClickListener {
	public LoginActivity loginActivity = null;

	/**
	 * Resource ids looked up by name at runtime; onClick compares the clicked view's id against
	 * these fields.
	 */
	private int loginButtonId;
	private int findPasswordId;
	private int thirdLoginId;
	private int phoneTextId;
	private int qqTextId;
	private int quickLoginId;

	private Button loginButton = null;
	private ImageView closeButton = null;
	
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	
	private TextView phoneText = null;
	private TextView changeSafeText = null;
	private TextView protocolText = null;
	private TextView qqText = null;
	private TextView quickLoginText = null;

	private String username;
	private String password;

	private PopupWindow accountPopup = null;
	private ListView accountListView = null;
	private int popupWidth = 0;
	/**
	 * One list instance for the screen's lifetime: refreshAccountPopup clears and refills it, the
	 * adapter keeps a reference to it, and onItemClick indexes it by list position.
	 */
	private ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
	private AccountAdapter accountAdapter = null;
	/**
	 * Last account from AccountCache; it prefills the form on attach and is read again after an
	 * account is deleted.
	 */
	private AccountInfo selectedAccount;
	private View downContainer = null;
	private LayoutInflater inflater;
	private ImageView eyeButton = null;//是否显示密码
	
	private ImageView downArrow = null;
	private AccountStore accountStore;
	private View headImage = null;
	private View qqLayout = null;
	private View phoneLayout = null;
	private View termsLayout = null;
	private int phoneLayoutId;
	private int qqLayoutId;
	private int protocolId;
	private int changeSafeId;
	private int closeId;
	
	/**
	 * True selects the dialog layout, shows the close button and makes onAttachedToWindow resize
	 * the activity window into a centered dialog.
	 */
	private boolean dialogMode = false;
	/**上次点击登录的时间*/
	private long lastClickTime = 0;
	private long lastSubmitTime = 0;

	/**
	 * The layout is chosen inside the super call so the base view inflates the right one;
	 * initViews runs last because it needs loginActivity, and its handlers use accountStore and
	 * inflater.
	 */
	public MLoginCommonView(LoginActivity activity, boolean mode) {
		super(activity, mode ? ResUtil.getLayoutId(activity,
				"abc_mlogin_commom_dialog_view") : ResUtil.getLayoutId(
				activity, "abc_mlogin_commom_view"));
		loginActivity = activity;
		dialogMode = mode;
		selectedAccount = AccountCache.getLastAccount(loginActivity);//获取上一次登录的账号和密码
		inflater = LayoutInflater.from(getContext());
		accountStore = AccountStore.getInstance(getContext());
		initViews();
	}

	/**
	 * The checks run in order and stop at the first failure: a username message is shown and the
	 * password is never checked; a password message is shown; with no network a fixed string is
	 * shown. Only when both checks return VALID and the device is connected is a request made.
	 */
	private void login(String username, String password) {
		String message = InputValidator.checkUserName(username,getContext());
		if (message.equals(InputValidator.VALID)) {
			String passwordMessage = InputValidator.checkPassword(password,getContext());
			if (passwordMessage.equals(InputValidator.VALID)) {
				if (NetworkUtil.isConnected(getContext())) {
					LoginFlow.login(loginActivity, false,
							LoginFlow.TYPE_ACCOUNT, new LoginFlow.LoginCallback() {
								@Override
								public void call(LoginResult loginResult,
										int activateFlag, boolean execOk,
										String errMsg, int antiAddiction,
										boolean setPassword) {
									// Every outcome first closes the waiting dialog opened after
									// LoginFlow.login was called.
									loginActivity.cancelWaitingDialog();
									if (execOk) {
										if (loginActivity instanceof LoginActivity) {
											LoginActivity.notifyLoginSucceeded(
													loginActivity, loginResult, activateFlag, antiAddiction);
										}														
									} else {
										loginActivity.showToastMsg(errMsg);
									}
								}
							}, username, password);
					loginActivity.showWaitingDialog();
				}else{
					loginActivity.showToastMsg(MessageUtil.getString(getContext(),
							ResUtil.getStringId(loginActivity,
									"abc_no_netwrok_connected")));
				}

			} else {
				loginActivity.showToastMsg(passwordMessage);
			}

		} else {
			loginActivity.showToastMsg(message);
		}
	}
	
	/**
	 * Must run after layout, because the popup width is the measured width of the username row and
	 * would be 0 before layout. Cached records are read newest-last and copied in reverse, so
	 * records [a, b, c] appear as c, b, a; AccountStore entries are used only when the cache has
	 * none, and keep their stored order.
	 */
	private void refreshAccountPopup() {
		popupWidth = findViewById(
				ResUtil.getId(loginActivity, "abc_login_user_layout"))
				.getWidth();
		accounts.clear();
		ArrayList<AccountCache.AccountRecord> accountRecords = new ArrayList<AccountCache.AccountRecord>();
		accountRecords = AccountCache.getAccounts(loginActivity, true);
		if (accountRecords.size() > 0) {
			// The drop-down container is clickable only when at least one account was found in
			// either source.
			downContainer.setClickable(true);
			for (int i = accountRecords.size() - 1; i >= 0; i--) {
				AccountCache.AccountRecord record = accountRecords.get(i);
				accounts.add(new AccountInfo(record.username,
						record.password, 1));
			}
		} else {
			ArrayList<AccountStore.AccountEntry> all = new ArrayList<AccountStore.AccountEntry>();
			all = accountStore.getAccounts();
			if((all == null) || (all.size() <= 0)){
				downContainer.setClickable(false);
			}else{
				downContainer.setClickable(true);
				for (int i = 0; i < all.size(); i++) {
					AccountStore.AccountEntry accountEntry = all.get(i);
					accounts.add(new AccountInfo(accountEntry.username, accountEntry.password, 1));
				}
			}
		}
		// The first call creates the adapter; later calls hand it the same list object it already
		// references.
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(accounts);
		} else {
			accountAdapter.setAccounts(accounts);
		}

		if (accountListView == null) {
			accountListView = new ListView(loginActivity);
		}

		// Both colors have a zero alpha byte, so the cache hint and the divider are transparent
		// and leave a 2 px gap between rows.
		accountListView.setCacheColorHint(0x00ED6E3B);
		accountListView.setOnItemClickListener(this);
		accountListView.setDivider(new ColorDrawable(0x00ED6E3B));
		accountListView.setDividerHeight(2);
		accountListView.setPadding(2, 2, 2, 2);
		accountListView.setAdapter(accountAdapter);

		// The popup and its list view are built once and reused, so the width measured on that
		// first call stays fixed; the true flag makes it focusable, so a touch outside or Back
		// dismisses it.
		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountListView, popupWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		accountPopup.setFocusable(true);
		accountPopup.setOutsideTouchable(true);
		accountPopup.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(loginActivity, "abc_mlogin_poplist_shape")));
		accountPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// Restores the collapsed arrow icon; showAccountPopup switches it to the
					// expanded one.
					@Override
					public void onDismiss() {
						if (downArrow != null) {
							downArrow
									.setBackgroundResource(ResUtil
											.getDrawableId(loginActivity,
													"abc_account_pop"));
						}
					}
				});
	}

	/**
	 * Sends no typed input. On success the name and password shown on AccountInfoView are read
	 * from AccountCache's last account, not from the callback; on failure a fixed network-error
	 * string is shown and errMsg is ignored.
	 */
	private void quickLogin() {
		if(NetworkUtil.isConnected(getContext())){
			LoginFlow.quickLogin(loginActivity,
					new LoginFlow.LoginCallback() {
						@Override
						public void call(LoginResult loginResult,
								int activateFlag, boolean execOk, String errMsg,
								int antiAddiction, boolean setPassword) {
							loginActivity.cancelWaitingDialog();
							if (execOk) {
								AccountInfo altResult = AccountCache.getLastAccount(loginActivity);
								AccountInfoView accountInfoView = new AccountInfoView(loginActivity, altResult.username,
										altResult.password, loginResult,
										activateFlag, antiAddiction);
								loginActivity
										.pushViewToStack(accountInfoView);
							} else {
								loginActivity.showToastMsg(MessageUtil
										.getString(getContext(), ResUtil
												.getStringId(loginActivity,
														"abc_netwrok_error")));
							}
						}
					});
			loginActivity.showWaitingDialog();
		}else{
			loginActivity.showToastMsg(MessageUtil.getString(getContext(),
					ResUtil.getStringId(loginActivity,
							"abc_no_netwrok_connected")));
		}
	}

	/**
	 * 查找资源，设置各按钮事件
	 */
	public void initViews() {
		closeId = ResUtil.getId(getContext(), "mlogin_close");
		closeButton = (ImageView) findViewById(closeId);
		closeButton.setOnClickListener(this);
		// The close button exists only in dialog mode; full-screen mode relies on the activity's
		// own back handling.
		if (dialogMode) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		phoneTextId = ResUtil.getId(getContext(),
				"mlogin_server_view_phonenumber");
		phoneText = (TextView) findViewById(phoneTextId);
		//客服电话隐藏
		phoneLayoutId = ResUtil.getId(getContext(),
				"abc_mlogin_server_phone_view");
		phoneLayout = findViewById(phoneLayoutId);
		String servicePhone = SdkPreferences.getServicePhone(loginActivity);
		// A null, empty or whitespace-only service phone hides the whole phone row; the QQ row
		// below follows the same rule.
		if (servicePhone == null || servicePhone.trim().equals("")) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			phoneText
					.setText(servicePhone);
			phoneLayout.setVisibility(View.VISIBLE);
		}
		
		qqTextId = ResUtil.getId(getContext(), "mlogin_server_qqnumber");
		qqText = (TextView) findViewById(qqTextId);
		qqLayoutId = ResUtil.getId(getContext(), "mlogin_server_qq_view");
		qqLayout = findViewById(qqLayoutId);
		String serviceQq = SdkPreferences.getServiceQq(loginActivity);
		if (serviceQq == null || serviceQq.trim().equals("")) {
			qqLayout.setVisibility(View.GONE);
		} else {
			qqText.setText(serviceQq);
			qqLayout.setVisibility(View.VISIBLE);
		}

		loginButtonId = ResUtil.getId(getContext(), "abc_mlogin_common_lbt");
		loginButton = (Button) findViewById(loginButtonId);
		loginButton.setOnClickListener(this);

		quickLoginId = ResUtil.getId(getContext(), "abc_mlogin_quicklogin");
		quickLoginText = (TextView) findViewById(quickLoginId);
		quickLoginText.setOnClickListener(this);

		changeSafeId = ResUtil.getId(getContext(), "abc_mlogin_changesafe_view");
		changeSafeText = (TextView) findViewById(changeSafeId);
		changeSafeText.setOnClickListener(this);
		
		usernameEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_username_et"));
		// Stops the keyboard from opening its full-screen extract editor, so the form stays
		// visible in landscape.
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		passwordEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_password_et"));
		passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		downContainer = findViewById(ResUtil.getId(getContext(),
				"abc_login_down_container"));
		downArrow = (ImageView) findViewById(ResUtil.getId(getContext(),
				"abc_login_down"));
		// The list is rebuilt before each toggle so deletions are reflected; with no accounts, or
		// when the popup is already open, the click closes it instead of opening it.
		downArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshAccountPopup();
				if (accountPopup.isShowing() || accounts.size() == 0) {
					dismissAccountPopup();
				} else {
					showAccountPopup();
				}
			}
		});
		
		eyeButton = (ImageView) findViewById(ResUtil.getId(getContext(),"abc_login_eye_img"));
		// Selected state means the password is visible: the icon and the input type change
		// together, and toggling starts from the hidden state.
		eyeButton.setSelected(false);
		eyeButton.setBackgroundResource(ResUtil.getDrawableId(getContext(), "abc_passwod_hide"));
		eyeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(eyeButton.isSelected()){
					eyeButton.setSelected(false);
					eyeButton.setBackgroundResource(ResUtil.getDrawableId(getContext(), "abc_passwod_hide"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					eyeButton.setSelected(true);
					eyeButton.setBackgroundResource(ResUtil.getDrawableId(getContext(), "abc_passwod_show"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		headImage = findViewById(ResUtil.getId(getContext(),"mlogin_head_img"));
		//用户服务协议查看
		protocolId = ResUtil.getId(getContext(),"abc_reg_txt_protocal");
		protocolText = (TextView) findViewById(protocolId);
		protocolText.setOnClickListener(this);
		//用户服务协议界面
		termsLayout = findViewById(ResUtil.getId(getContext(), "mlogin_terms_view"));
		String termsurl = SdkPreferences.getTermsUrl(getContext());
		// The terms row shows only when a terms URL is set; onAttachedToWindow reads that
		// visibility to pick the dialog height.
		if(termsurl==null||"".equals(termsurl)){
			termsLayout.setVisibility(View.GONE);
		}else{
			termsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Relies on refreshAccountPopup having created accountPopup; the popup opens under the
	 * username row, shifted 2 px up.
	 */
	public void showAccountPopup() {
		RelativeLayout upContainer = (RelativeLayout) findViewById(ResUtil
				.getId(loginActivity, "abc_login_user_layout"));
		//点击展开位置
		if (downArrow != null) {
			downArrow.setBackgroundResource(ResUtil.getDrawableId(loginActivity,
					"abc_mlogin_down"));
		}
		
		accountPopup.showAsDropDown(upContainer, 0, -2);
	}
	

	/**
	 * Relies on accountPopup having been created by refreshAccountPopup.
	 */
	public void dismissAccountPopup() {
		accountPopup.dismiss();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onAttachedToWindow() {
		// The dialog is 320 dp wide and 200 dp tall, or 220 dp when the terms row is shown, with
		// the height capped at the display height. For example, if dpToPx turns 220 dp into 440 px
		// on a 400 px tall display, the height becomes 400 px.
		if (dialogMode) {
			loginActivity.setTheme(ResUtil.getStyleId(loginActivity, "abc_DialogTheme"));
			Display d = loginActivity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = loginActivity.getWindow().getAttributes();
			int dialogHeight = 200;
			//用户协议显示时,加大dialog高度
			 if(termsLayout.isShown()){
				 dialogHeight = 220;
			 }
			// Both branches currently apply the same size.
			if (Configuration.ORIENTATION_PORTRAIT == (loginActivity.getResources().getConfiguration().orientation)) {
				p.height = DensityUtil.dpToPx(loginActivity, dialogHeight);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}
				p.width = DensityUtil.dpToPx(loginActivity, 320);
			} else {
				p.height = DensityUtil.dpToPx(loginActivity, dialogHeight);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}
				p.width = DensityUtil.dpToPx(loginActivity, 320);
			}
			p.gravity = Gravity.CENTER;
			loginActivity.getWindow().setAttributes(p);
		}
		
		// The form is prefilled only when a last account exists with both a non-empty name and a
		// non-empty password; otherwise the fields keep their content.
		if (selectedAccount != null&& !selectedAccount.username.equals("") && !selectedAccount.password.equals("")) {
			usernameEdit.setText(selectedAccount.username);
			passwordEdit.setText(selectedAccount.password);
		}
		
		// With headMode 0 the head image is hidden and titleMode decides the bars: 1 shows the
		// title bar with the login title, 0 hides the logo and title bars, and any other value
		// leaves them as they are.
		if (AppConfig.Flags.headMode == 0) {
			headImage.setVisibility(View.GONE);
			if (AppConfig.Flags.titleMode == 1) {
              loginActivity.showTitleBar(true);
              loginActivity.setTitleDesc(View.VISIBLE, MessageUtil.getString(
					getContext(), ResUtil.getStringId(loginActivity,
							"abc_login_title")));
			} else if (AppConfig.Flags.titleMode == 0) {
                loginActivity.showLogoBar(View.GONE);
                loginActivity.showTitleBar(false);
			}
		} else {
			headImage.setVisibility(View.VISIBLE);
		}
		
		// This comes after the title-bar flags, so dialog mode hides the title bar whatever
		// titleMode says.
		if (dialogMode) {
			 loginActivity.showTitleBar(false);		
		}
		super.onAttachedToWindow();
	}
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		 // Login and quick login share lastClickTime, so a click on either is ignored unless more
		 // than 2000 ms have passed since the last accepted one. For example, login at 10000 ms
		 // then quick login at 11500 ms gives 1500, which is ignored; at 12001 ms it goes through.
		 final int id = v.getId();
		 long currentTime=System.currentTimeMillis();
		if (id == closeId) {
			//关闭输入法
			InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
            if(inputMethodManager.isActive()){
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
            }
			loginActivity.onBackPressed();
		} else  if (id == changeSafeId) {
			loginActivity.onBackPressed();
		} else if (id == loginButtonId) {			
			username=usernameEdit.getText().toString();
			password=passwordEdit.getText().toString();
			if(currentTime-lastClickTime>2*1000){
				lastClickTime=currentTime;
				// The values passed to login are trimmed, so leading and trailing spaces in either
				// field are never sent.
				username= usernameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				login(username,password);
			}
		} else if (id == findPasswordId) {
			FindPasswordView findPasswordView = new FindPasswordView(loginActivity);
			loginActivity.pushViewToStack(findPasswordView);
		} else if (id == thirdLoginId) {
			loginActivity.openManagementCenter(loginActivity);
		} else if(id == quickLoginId){
			if(currentTime-lastClickTime>2*1000){
				lastClickTime=currentTime;
				quickLogin();
			}
		}else if(id == protocolId){
			TermsView terms = new TermsView(loginActivity);
			loginActivity.pushViewToStack(terms);
		}
	}

	/**
	 * Runs in both modes: the common theme is restored and the window is set to the full display
	 * size, undoing the dialog sizing.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {		
		loginActivity.setTheme(ResUtil.getStyleId(loginActivity, "abc_commonTheme"));
		Display d = loginActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = loginActivity.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		loginActivity.getWindow().setAttributes(p);
		super.onDetachedFromWindow();
	}

	/**
	 * The position indexes the shared accounts list; the chosen account fills both fields and the
	 * popup closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AccountInfo accountInfo = accounts.get(position);
		final String name = accountInfo.username;
		final String pwd = accountInfo.password;
		usernameEdit.setText(name);
		passwordEdit.setText(pwd);
		dismissAccountPopup();
	}
	
	/**
	 * ListView实现展示
	 */
	public class AccountAdapter extends BaseAdapter {

		/**
		 * Refers to the same list object as the outer accounts field, so removing a row here also
		 * removes it from what onItemClick indexes.
		 */
		ArrayList<AccountInfo> accounts;

		public AccountAdapter(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}
		public void setAccounts(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		public int getCount() {
			return accounts.size();
		}

		public Object getItem(int position) {
			return accounts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated once and then recycled through the holder stored with setTag; the
		 * delete handler is rebound on every bind so it captures the name, password and position
		 * of the row now shown.
		 */
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e("position", position + "");
			AccountViewHolder holder;
			final String name =  accounts.get(position).username;
			final String pwd = accounts.get(position).password;
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(loginActivity,
						"abc_mlogin_account_list_item"), null);
				holder = new AccountViewHolder();
				holder.nameText = (TextView) convertView.findViewById(ResUtil.getId(loginActivity, "abc_account_name"));
				holder.deleteButton = (RelativeLayout) convertView.findViewById(ResUtil.getId(loginActivity, "abc_account_dele"));
				convertView.setTag(holder);			
				LogUtil.debug("==========convertView为空==========");
			} else {
				holder = (AccountViewHolder) convertView.getTag();
				LogUtil.debug("==========convertView不为空==========");
			}
			holder.nameText.setText(name);
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Removes the row from the list, clears both fields if the trimmed username
					// matches the deleted name, and deletes the account from both AccountStore and
					// AccountCache, so refreshAccountPopup cannot bring it back from either
					// source.
					AccountCache.AccountRecord record = new AccountCache.AccountRecord(name, pwd, 0);
					accounts.remove(position);	
					if (usernameEdit.getText().toString().trim().equals(record.username)) {
						usernameEdit.setText("");
						passwordEdit.setText("");
					}
					accountStore.removeAccount(name);
					AccountCache.removeAccount(loginActivity, record);
					// 重新取得一次存储的账户信息
					selectedAccount = AccountCache.getLastAccount(loginActivity);
					// The list is redrawn at once because the popup stays open while rows are
					// deleted.
					accountAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Holds the name label and the delete area found in a recycled row, so getView does not look
	 * them up again.
	 */
	class AccountViewHolder {
		TextView nameText;
		RelativeLayout deleteButton;
	}
}
