/*
 * Builds and drives an Android login screen offering account and password login, a one-tap quick
 * login, a dropdown of remembered accounts, and third-party QQ and WeChat entry points. The view
 * switches between a collapsed state, where the start button shows and the credential inputs are
 * hidden, and an expanded login state; the start button's visibility is the only record of which
 * state is active. Clicks route through onClick to validation, LoginFlow calls or new views pushed
 * onto the owning LoginActivity. Remembered accounts come from AccountCache first and AccountStore
 * second, and feed an adapter shown in a PopupWindow built by loadAccounts. Attaching and
 * detaching the view resize and restyle the activity window when it runs as a dialog.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.LoginSession;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.AccountStore;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.login.result.AccountVerifyCodeResult;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.thirdparty.QQLoginView;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;

/**
 * Also acts as the click listener for every button registered in initViews, through the onClick
 * override below.
 */
public class LoginView extends BaseView implements
		AdapterView.OnItemClickListener {
	
	EditText usernameEdit;
	EditText passwordEdit;
	Button submitButton;
	Button registerButton;
	Button startButton;
	TextView modifyPasswordText;
	TextView findPasswordText;
	TextView contactUsText1;
	TextView contactUsText2;
	LinearLayout contactUsLayout;
	private ImageView logoImageView;
	private ImageView eyeButton;

	private ImageView vcodeImageView;
	private ProgressBar vcodeProgressBar;

	private RelativeLayout infoLayout;
	
	public static boolean sIsDialogShowing = false;

	private RelativeLayout logoLayout;
	private RelativeLayout downContainer;
	private RelativeLayout thirdPartyLayout;

	private TextView qqTextView;
	private TextView hotlineTextView;

	private ImageView arrowImageView;
	private ImageView userIconView;
	private ImageView passIconView;

	LayoutInflater inflater;

	LoginSession loginSession;
	AsyncTask<Integer, Integer, Integer> vcodeTask;

	/**
	 * The popup, its list and its adapter are created lazily by loadAccounts and then reused, so
	 * showAccountPopup and hideAccountPopup must not run before the first loadAccounts call.
	 */
	private PopupWindow accountPopup = null;
	private ListView accountListView = null;
	private AccountAdapter accountAdapter = null;
	/**
	 * Captured from the username row's width when loadAccounts runs; the popup takes this width
	 * only when it is first created.
	 */
	private int popupWidth;

	/**
	 * One list instance is shared with the adapter, so removals made by the adapter's delete
	 * handler are visible here as well.
	 */
	ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
	AccountStore accountStore;

	private boolean isDialogMode = false;
	/**
	 * Shared by the submit, start, QQ and WeChat buttons, so any accepted click on one of them
	 * blocks the others for the same 2000 ms window.
	 */
	private long lastClickTime = 0;

	private Button qqButton;
	private Button weixinButton;
	private Button sinaButton;
	public QQLoginView qqLoginView;

	LoginActivity activity;

	/**
	 * Last account read from AccountCache; collapseIfEmpty treats a non-null value as "not empty",
	 * and it is refreshed after each delete.
	 */
	private AccountInfo savedAccount;

	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT; it also serves as the popup's vertical
	 * offset in showAccountPopup.
	 */
	public static final int WRAP_CONTENT = -2;
	public static final int POPUP_WIDTH_DP = 440;

	public LoginView(LoginActivity activity, boolean isDialogMode) {
		super(activity, ResUtil.getLayoutId(activity, "abc_login_view"));

		this.activity = activity;
		this.isDialogMode = isDialogMode;

		// 读取默认账号
		savedAccount = AccountCache.getLastAccount(activity);

		this.setFocusable(true);
		inflater = LayoutInflater.from(getContext());

		accountStore = AccountStore.getInstance(getContext());

		// An exception here is only printed, so the view is still built but any field assigned
		// after the failing step stays null.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's child views in the row tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView nameText;
		RelativeLayout deleteLayout;
	}

	/**
	 * Binds remembered accounts to popup rows, each showing a username and a delete control.
	 */
	public class AccountAdapter extends BaseAdapter {

		ArrayList<AccountInfo> accounts;

		public AccountAdapter(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		/**
		 * Swaps the list reference only; callers still need notifyDataSetChanged or setAdapter for
		 * the list to redraw.
		 */
		public void setAccounts(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.e("position", position + "");

			// Standard recycle pattern: a row is inflated only when convertView is null, otherwise
			// the holder stored in its tag is reused.
			ViewHolder holder = null;
			final String username = this.accounts.get(position).username;
			final String password = this.accounts.get(position).password;

			if (convertView == null) {

				convertView = inflater.inflate(ResUtil.getLayoutId(activity,
						"abc_account_list_item"), null);

				holder = new ViewHolder();

				holder.nameText = (TextView) convertView
						.findViewById(ResUtil.getId(activity,
								"abc_account_name"));
				holder.deleteLayout = (RelativeLayout) convertView
						.findViewById(ResUtil.getId(activity,
								"abc_account_dele"));

				convertView.setTag(holder);

				LogUtil.debug("==========convertView为空==========");
			} else {
				holder = (ViewHolder) convertView.getTag();

				LogUtil.debug("==========convertView不为空==========");
			}

			holder.nameText.setText(username);
			// The listener is replaced on every bind so it captures this row's position and
			// credentials, not those of the row it was recycled from.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					AccountCache.AccountRecord account = new AccountCache.AccountRecord(username,
							password, 0);

					// 删除
					accounts.remove(position);

					// Compared with the trimmed text, so a username typed with surrounding spaces
					// still counts as a match and both inputs are cleared.
					if (usernameEdit.getText().toString().trim()
							.equals(account.username)) {
						usernameEdit.setText("");
						passwordEdit.setText("");
					}

					// The account is removed from both sources loadAccounts reads, otherwise the
					// next dropdown open would bring it back.
					accountStore.removeAccount(username);
					
					AccountCache.removeAccount(activity, account);
					
					// Refreshed so collapseIfEmpty sees whichever account is now last, or null
					// once the cache is empty.
					savedAccount = AccountCache.getLastAccount(activity);
					
					// Deleting the last entry closes the popup and returns to the collapsed state,
					// since the dropdown has nothing left to show.
					if(accounts.size()==0){
						hideAccountPopup();
						switchLoginMode(false);
					}

					accountAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * Checks the username, then the password, then connectivity, stopping at the first failure
	 * with a toast; InputValidator returns VALID on success and otherwise the message to show.
	 */
	private void login(final String username, final String pwd) {

		String result = InputValidator.checkUserName(username, this.getContext());

		if (!result.equals(InputValidator.VALID)) {
			activity.showToastMsg(result);
			return;
		}

		// 判断密码
		String result2 = InputValidator.checkPassword(pwd, this.getContext());

		if (!result2.equals(InputValidator.VALID)) {
			this.activity.showToastMsg(result2);
			return;
		}

		// 判断网络
		if (!NetworkUtil.isConnected(this.getContext())) {
			activity.showToastMsg(MessageUtil.getString(
					this.getContext(),
					ResUtil.getStringId(activity,
							"abc_no_netwrok_connected")));
			return;
		}

		// The callback closes the waiting dialog opened just below, then either reports success to
		// LoginActivity or shows the failure message.
		LoginFlow
				.login(activity, false, LoginFlow.TYPE_ACCOUNT,
						new LoginFlow.LoginCallback() {

							@Override
							public void call(LoginResult rst, int activateFlag,
									boolean succ, String msg, int antiAddiction,
									boolean setPassword) {

								activity.cancelWaitingDialog();
								if (succ) {

									if (activity instanceof LoginActivity) {
										LoginActivity
												.notifyLoginSucceeded(activity,
														rst, activateFlag, antiAddiction);
									}

								} else {
									activity.showToastMsg(msg);
								}
							}
						}, username, pwd);

		activity.showWaitingDialog();
	}

	/**
	 * true expands to the credential inputs and register button; false collapses to the start
	 * button and the account button rows. onClick and collapseIfEmpty read startButton visibility
	 * to learn which state is current.
	 */
	private void switchLoginMode(boolean isLoginMode) {

		View accountInfoLayout = findViewById(ResUtil.getId(activity,
				"abc_account_info_layout"));
		View loginPassmLayout = findViewById(ResUtil.getId(activity,
				"abc_login_passm_layout"));
		View accountBtLayoutV2 = findViewById(ResUtil.getId(activity,
				"abc_account_bt_layout_v2"));
		View accountBtLayoutV1 = findViewById(ResUtil.getId(activity,
				"abc_account_bt_layout_v1"));

		if (isLoginMode) {

			// Only in portrait dialog mode is the logo spacing adjusted: 20 dp above and 5 dp
			// below when expanded, to fit the extra inputs in the fixed-height window.
			if (isDialogMode
					&& Configuration.ORIENTATION_PORTRAIT == activity
							.getResources().getConfiguration().orientation) {
				RelativeLayout logo_RL = (RelativeLayout) this
						.findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));
				((RelativeLayout.LayoutParams) logo_RL.getLayoutParams()).topMargin = DensityUtil
						.dpToPx(activity, 20);
				((RelativeLayout.LayoutParams) logo_RL.getLayoutParams()).bottomMargin = DensityUtil
						.dpToPx(activity, 5);

			}
			
			accountInfoLayout.setVisibility(View.VISIBLE);
			loginPassmLayout.setVisibility(View.VISIBLE);
			accountBtLayoutV1.setVisibility(View.GONE);
			accountBtLayoutV2.setVisibility(View.GONE);
			registerButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		} else {
			
			// Collapsed portrait dialog mode pushes the logo down to 46 dp with no bottom margin,
			// since the inputs are hidden.
			if (isDialogMode
					&& Configuration.ORIENTATION_PORTRAIT == activity
							.getResources().getConfiguration().orientation) {
				RelativeLayout logo_RL = (RelativeLayout) this
						.findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));
				((RelativeLayout.LayoutParams) logo_RL.getLayoutParams()).topMargin = DensityUtil
						.dpToPx(activity, 46);
				((RelativeLayout.LayoutParams) logo_RL.getLayoutParams()).bottomMargin = DensityUtil
						.dpToPx(activity, 0);
			}
			
			accountInfoLayout.setVisibility(View.GONE);
			loginPassmLayout.setVisibility(View.GONE);

			accountBtLayoutV1.setVisibility(View.VISIBLE);
			accountBtLayoutV2.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up each widget by resource name through ResUtil, wires listeners, fills the support
	 * contact lines, and expands the form when a saved account can be prefilled.
	 */
	private void initViews() {

		this.logoLayout = (RelativeLayout) this
				.findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));

		this.logoImageView = (ImageView) this
				.findViewById(ResUtil.getId(activity, "abc_login_logo_img"));
		// Opens the URL held in the abc_net_add string in an external viewer; a blank string does
		// nothing, and a parse or launch failure, such as no app able to handle the intent, is
		// swallowed.
		logoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				String strUrl = MessageUtil.getString(
						activity,
						ResUtil.getStringId(activity,
								"abc_net_add"));
				if ((strUrl != null) && (!strUrl.trim().equals(""))) {
					Uri uri;
					try {
						uri = Uri.parse(strUrl);
						Intent it = new Intent(Intent.ACTION_VIEW,
								uri);
						activity.startActivity(it);
					} catch (Exception e) {

					}
				}
			}
		});

		this.userIconView = (ImageView) this
				.findViewById(ResUtil.getId(activity, "abc_login_user_img"));

		this.usernameEdit = (EditText) this
				.findViewById(ResUtil.getId(activity, "abc_login_username_et"));

		// Each input is given a listener bound to its own icon; what the listener does lives in
		// IconFocusListener.
		this.usernameEdit
				.setOnFocusChangeListener(new IconFocusListener(
						this.userIconView));
		// Asks the keyboard not to switch to full-screen extract mode, so the input stays visible
		// in landscape.
		this.usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		this.passIconView = (ImageView) this.findViewById(ResUtil
				.getId(activity, "abc_login_pass_img"));

		this.passwordEdit = (EditText) this
				.findViewById(ResUtil.getId(activity, "abc_login_password_et"));

		this.passwordEdit
				.setOnFocusChangeListener(new IconFocusListener(
						this.passIconView));
		this.passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		this.eyeButton = (ImageView) findViewById(ResUtil.getId(activity,
				"abc_login_eye_img"));
		this.eyeButton.setSelected(false);
		eyeButton.setBackgroundResource(ResUtil.getDrawableId(activity,
				"abc_eye_off"));
		// The selected state records whether the password is shown: selected means
		// visible-password input type and the eye-on image, unselected means masked input.
		eyeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (eyeButton.isSelected()) {
					eyeButton.setSelected(false);
					eyeButton.setBackgroundResource(ResUtil.getDrawableId(
							activity, "abc_eye_off"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeButton.setSelected(true);
					eyeButton.setBackgroundResource(ResUtil.getDrawableId(
							activity, "abc_eye_on"));
					passwordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		this.infoLayout = ((RelativeLayout) this.findViewById(ResUtil.getId(
				activity, "abc_login_info_layout")));

		this.submitButton = ((Button) this.findViewById(ResUtil.getId(activity,
				"abc_login_submit_bt")));

		submitButton.setOnClickListener(this);

		this.registerButton = ((Button) this.findViewById(ResUtil.getId(
				activity, "abc_login_reg_bt")));

		registerButton.setOnClickListener(this);

		this.modifyPasswordText = ((TextView) this.findViewById(ResUtil.getId(
				activity, "abc_modify_password_tv")));
		modifyPasswordText.setOnClickListener(this);

		this.contactUsLayout = ((LinearLayout) this.findViewById(ResUtil
				.getId(activity, "abc_login_contactus_tv1_layout")));
		this.contactUsText1 = ((TextView) this.findViewById(ResUtil.getId(
				activity, "abc_login_contactus_tv1")));
		contactUsText1.setOnClickListener(this);

		this.contactUsText2 = ((TextView) this.findViewById(ResUtil.getId(
				activity, "abc_login_contactus_tv2")));
		contactUsText2.setOnClickListener(this);
		contactUsText2.setVisibility(View.GONE);

		this.findPasswordText = ((TextView) this.findViewById(ResUtil.getId(
				activity, "abc_find_password_tv")));
		findPasswordText.setOnClickListener(this);

		this.startButton = ((Button) this.findViewById(ResUtil.getId(activity,
				"abc_login_start_bt")));

		startButton.setOnClickListener(this);

		thirdPartyLayout = (RelativeLayout) this.findViewById(ResUtil.getId(
				activity, "abc_login_thirdparty_layout"));

		qqTextView = (TextView) this.findViewById(ResUtil.getId(activity,
				"abc_login_qq_tv"));
		// Both lines start empty and are filled only when a value is stored in SdkPreferences.
		qqTextView.setText("");
		hotlineTextView = (TextView) this.findViewById(ResUtil.getId(activity,
				"abc_login_hotline_tv"));
		hotlineTextView.setText("");

		String qq = SdkPreferences.getServiceQq(this.activity);

		String hotline = SdkPreferences.getServicePhone(this.activity);

		if ((qq != null) && (!"".equals(qq))) {
			// Every "x" in the resource template is replaced, so a template "QQ: x" with value
			// 12345 becomes "QQ: 12345".
			qqTextView.setText(MessageUtil.getString(
					this.getContext(),
					ResUtil.getStringId(activity, "abc_qq"))
					.replace("x", qq));
		}

		if ((hotline != null) && (!"".equals(hotline))) {
			hotlineTextView.setText(MessageUtil.getString(
					this.getContext(),
					ResUtil.getStringId(activity, "abc_hotline"))
					.replace("x", hotline));
		}

		downContainer = (RelativeLayout) this.findViewById(ResUtil.getId(
				activity, "abc_login_down_container"));
		downContainer.setOnClickListener(this);

		arrowImageView = (ImageView) this.findViewById(ResUtil.getId(activity,
				"abc_login_down"));

		qqButton = (Button) this.findViewById(ResUtil.getId(activity,
				"abc_qq_btn"));
		qqButton.setOnClickListener(this);

		weixinButton = (Button) this.findViewById(ResUtil.getId(activity,
				"abc_weixin_btn"));
		weixinButton.setOnClickListener(this);

		sinaButton = (Button) this.findViewById(ResUtil.getId(activity,
				"abc_sina_btn"));
		sinaButton.setOnClickListener(this);

		// Prefills and expands only when both username and password are non-empty; otherwise the
		// form keeps the state its layout defines.
		if (this.savedAccount != null) {
			if (!savedAccount.username.equals("") && !savedAccount.password.equals("")) {
				usernameEdit.setText(savedAccount.username);
				passwordEdit.setText(savedAccount.password);
				switchLoginMode(true);
			}
		}
	}

	/**
	 * Quick login needs no typed input, so only connectivity is checked before
	 * LoginFlow.quickLogin starts.
	 */
	private void startAccountLogin() {
		if (!NetworkUtil.isConnected(this.getContext())) {
			activity.showToastMsg(MessageUtil.getString(
					this.getContext(),
					ResUtil.getStringId(activity,
							"abc_no_netwrok_connected")));
			return;
		}

		LoginFlow
				.quickLogin(activity,
						new LoginFlow.LoginCallback() {
							@Override
							public void call(LoginResult rst, int activateFlag,
									boolean succ, String msg, int antiAddiction,
									boolean setPassword) {

								activity.cancelWaitingDialog();

								if (succ) {

									// Credentials for the next view are read back from
									// AccountCache, not from the result, so this depends on that
									// cache holding the just-created account when the callback
									// runs.
									AccountInfo info = AccountCache.getLastAccount(activity);
									AccountInfoView accountView = new AccountInfoView(
											activity, info.username, info.password, rst,
											activateFlag, antiAddiction);
									activity.pushViewToStack(accountView);
								} else {
									activity.showToastMsg(msg);
								}
							}
						});

		activity.showWaitingDialog();
	}

	/**
	 * Fetches a verification code image in the background, keeping the progress bar visible until
	 * onPostExecute runs.
	 */
	private void getVcode() {

		LogUtil.debug("vcode img clicked");
		vcodeProgressBar.setVisibility(View.VISIBLE);

		BackgroundTask task = new BackgroundTask() {
			protected AccountVerifyCodeResult loadVerifyCode() {
				return LoginApiClient.getInstance(activity).getAccountVerifyCode();
			}

			protected void showVerifyCode(AccountVerifyCodeResult rst) {
				LogUtil.debug("result is error");
				vcodeProgressBar.setVisibility(View.GONE);

				if (rst == null) {
					return;
				}

				// Code 0 is success; its image string is decoded by BitmapUtil into the background
				// of the code view, and an empty image leaves the old one. Any other code shows
				// the vcode error toast.
				if (rst.code == 0) {
					if ((rst.data.image != null) && (!rst.data.image.equals(""))) {
						Bitmap img = BitmapUtil.stringToBitmap(rst.data.image);
						vcodeImageView.setBackgroundDrawable(new BitmapDrawable(
								img));
					}
				} else {
					activity.showToastMsg(MessageUtil.getString(
							LoginView.this.getContext(),
							ResUtil.getStringId(
									activity,
									"abc_login_vcode_error")));
				}
			}

			@Override
			protected Object doInBackground() {
				return loadVerifyCode();
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			protected void onPostExecute(Object result) {
				showVerifyCode((AccountVerifyCodeResult) result);
			}
		};
		task.execute();
	}

	/**
	 * Rebuilds the dropdown's account list and makes sure the list view, adapter and popup exist;
	 * called on every dropdown tap so deletions and new logins show up.
	 */
	private void loadAccounts() {

		// Read at call time, so it is 0 if the row has not been laid out yet.
		popupWidth = findViewById(ResUtil.getId(activity, "abc_login_user_layout")).getWidth();
		accounts.clear();

		ArrayList<AccountStore.AccountEntry> store = new ArrayList<AccountStore.AccountEntry>();
		ArrayList<AccountCache.AccountRecord> accounts = new ArrayList<AccountCache.AccountRecord>();

		accounts = AccountCache.getAccounts(activity, true);

		if (accounts.size() > 0) {

			this.downContainer.setClickable(true);

			// Walked from the end so the most recently stored account comes first: cached records
			// a, b, c give the list c, b, a.
			for (int i = accounts.size() - 1; i >= 0; i--) {
				AccountCache.AccountRecord record = accounts.get(i);

				this.accounts.add(new AccountInfo(record.username, record.password, 1));
			}

		} else {

			// AccountStore is read only when the cache is empty, and its entries keep their stored
			// order.
			store = accountStore.getAccounts();

			if (store.size() > 0) {

				this.downContainer.setClickable(true);

				for (int i = 0; i < store.size(); i++) {
					AccountStore.AccountEntry entry = store.get(i);
					this.accounts.add(new AccountInfo(entry.username, entry.password, 1));
				}

			} else {

				// With no remembered accounts the dropdown arrow area stops reacting to taps.
				this.downContainer.setClickable(false);
			}

		}

		if (this.accountAdapter == null) {
			accountAdapter = new AccountAdapter(this.accounts);
		} else {
			accountAdapter.setAccounts(this.accounts);
		}

		if (accountListView == null) {
			accountListView = new ListView(activity);
		}

		accountListView.setDivider(new ColorDrawable(0xff202022));
		accountListView.setCacheColorHint(0xff313133);
		accountListView.setOnItemClickListener(this);
		accountListView.setDividerHeight(2);
		accountListView.setAdapter(accountAdapter);

		// Created once; later calls reuse it with the width from the first call even if the row
		// width has since changed.
		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountListView, popupWidth,
					WRAP_CONTENT, true);
		}

		// Focusable with outside touch enabled, so a tap outside or the back key dismisses it,
		// which in turn fires the dismiss listener below.
		accountPopup.setFocusable(true);
		accountPopup.setOutsideTouchable(true);
		accountPopup.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(activity, "abc_input_down")));

		accountPopup
				.setOnDismissListener(
					new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {

							// Restores the plain arrow however the popup closes; showAccountPopup
							// switches it to the selected image.
							if (arrowImageView != null) {
								arrowImageView
										.setBackgroundResource(ResUtil
												.getDrawableId(activity,
														"abc_arrow_down"));
							}
						}
					});
	}

	@Override
	public void onStateChanged(boolean isStartLogin) {
		// Clears LoginFlow state whenever the view reports a state change, whatever the flag
		// passed in.
		LoginFlow.reset();
	}

	@Override
	public boolean canClose() {
		// Returns true only after collapsing an expanded but empty form; see collapseIfEmpty.
		return collapseIfEmpty();
	}

	/**
	 * Called from outside to pick up an account saved after this view was built; it only expands
	 * and fills, and never collapses.
	 */
	public void reloadSavedAccount() {
		this.savedAccount = AccountCache.getLastAccount(activity);

		if (this.savedAccount != null) {
			if (!savedAccount.username.equals("") && !savedAccount.password.equals("")) {
				usernameEdit.setText(savedAccount.username);
				passwordEdit.setText(savedAccount.password);
				switchLoginMode(true);
			}
		}
	}

	/**
	 * "Expanded" means the start button is hidden. The form counts as empty only if there is no
	 * saved account and the trimmed username is blank; in that case it collapses and reports true.
	 */
	public boolean collapseIfEmpty() {
		boolean expanded = (this.startButton.getVisibility() != View.VISIBLE);
		boolean empty = (this.savedAccount == null)
				&& this.usernameEdit.getText().toString().trim().equals("");

		if (expanded && empty) {
			switchLoginMode(false);
			return true;
		}

		return false;
	}

	/**
	 * Anchors the popup under the username row; the -2 pixel offset overlaps the row by two
	 * pixels. Requires a prior loadAccounts call.
	 */
	public void showAccountPopup() {

		RelativeLayout relativellayout = (RelativeLayout) this
				.findViewById(ResUtil.getId(activity, "abc_login_user_layout"));

		if (arrowImageView != null) {
			arrowImageView.setBackgroundResource(ResUtil.getDrawableId(
					activity, "abc_arrow_down_sel"));
		}

		accountPopup.showAsDropDown(relativellayout, 0, WRAP_CONTENT);
	}

	public void hideAccountPopup() {
		accountPopup.dismiss();
	}

	/**
	 * In dialog mode, styles the activity window as a centered dialog sized for the current
	 * orientation, then sets title, logo, third-party and contact visibility from AppConfig and
	 * FeatureFlags.
	 */
	@Override
	protected void onAttachedToWindow() {

		if (isDialogMode) {
			
			activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));

			((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(ResUtil
					.getId(activity, "abc_login_user_layout"))).getLayoutParams()).topMargin = 5;
			((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(ResUtil
					.getId(activity, "abc_login_passm_layout"))).getLayoutParams()).topMargin = 5;

			// 调整窗体大小
			Display d = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = activity.getWindow()
					.getAttributes();


			// 如果是竖屏
			if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
				// Portrait target is 470 by 300 dp, with the height capped at the display height:
				// at density 3, 470 dp is 1410 px, so a 1280 px tall display gives 1280.
				p.height = DensityUtil.dpToPx(activity, 470);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}

				p.width = DensityUtil.dpToPx(activity, 300);
				
			} else {
				((RelativeLayout.LayoutParams) logoImageView.getLayoutParams()).topMargin = DensityUtil
						.dpToPx(activity, 10);

				// Landscape uses 330 by 469 dp, with the same cap on height.
				p.height = DensityUtil.dpToPx(activity, 330);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}

				p.width = DensityUtil.dpToPx(activity, 469);
				
			}

			
			p.gravity = Gravity.CENTER;
			
			// The attributes are changed in place and then written back; the window applies them
			// only on setAttributes.
			activity.getWindow().setAttributes(p);
		}

		activity.showTitleBar(false);
		activity.showLogoBar(View.GONE);

		// headMode 0 hides the in-view logo; titleMode then decides whether the activity's title
		// bar shows the login title (1) or no bar at all (0).
		if (AppConfig.Flags.headMode == 0) {
			this.logoLayout.setVisibility(View.GONE);
			if (AppConfig.Flags.titleMode == 1) {
				activity.showTitleBar(true);
				activity.setTitleDesc(
						View.VISIBLE,
						MessageUtil.getString(
								this.getContext(),
								ResUtil.getStringId(activity,
										"abc_login_title")));
			} else if (AppConfig.Flags.titleMode == 0) {
				activity.showLogoBar(View.GONE);
				activity.showTitleBar(false);
			}
		} else {
			this.logoLayout.setVisibility(View.VISIBLE);
			this.logoImageView.setVisibility(View.VISIBLE);
		}

		// The third-party row shows when any one provider flag is set, and each provider button is
		// then shown or hidden by its own flag.
		if ((FeatureFlags.qqLoginEnabled) || (FeatureFlags.sinaLoginEnabled) || (FeatureFlags.weixinLoginEnabled)) {
			thirdPartyLayout.setVisibility(View.VISIBLE);
			contactUsLayout.setVisibility(View.GONE);
			contactUsText2.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);

			if (FeatureFlags.qqLoginEnabled) {
				qqButton.setVisibility(View.VISIBLE);
			} else {
				qqButton.setVisibility(View.GONE);
			}

			if (FeatureFlags.sinaLoginEnabled) {
				sinaButton.setVisibility(View.VISIBLE);
			} else {
				sinaButton.setVisibility(View.GONE);
			}

			if (FeatureFlags.weixinLoginEnabled) {
				weixinButton.setVisibility(View.VISIBLE);
			} else {
				weixinButton.setVisibility(View.GONE);
			}

		} else {
			thirdPartyLayout.setVisibility(View.GONE);
			contactUsLayout.setVisibility(View.GONE);
			contactUsText2.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}

		// contactMode 1 forces both contact entries hidden, whatever the branch above did.
		if (AppConfig.Flags.contactMode == 1) {
			contactUsLayout.setVisibility(View.GONE);
			contactUsText2.setVisibility(View.GONE);
		}

		postInvalidate();

		super.onAttachedToWindow();
	}

	/**
	 * Submit, start, QQ and WeChat are debounced: a click is accepted only if more than 2000 ms
	 * have passed since the last accepted one. With an accepted click at t=10000, a click at 11500
	 * is ignored and one at 12001 goes through.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		long curtime = System.currentTimeMillis();

		if (id == ResUtil.getId(activity, "abc_login_submit_bt")) {

			if (curtime - lastClickTime > 2000) {
				
				// When collapsed, the first submit tap only expands the form; lastClickTime is not
				// updated, so the next tap can log in right away.
				if (startButton.getVisibility() == View.VISIBLE) { // 已下拉，需先显示登录样式
					switchLoginMode(true);
				} else {
					lastClickTime = curtime;
					login(this.usernameEdit.getText().toString().trim(),
							this.passwordEdit.getText().toString().trim());
				}
			}
		} else if (id == ResUtil.getId(activity, "abc_login_start_bt")) {
			if (curtime - lastClickTime > 2000) {
				lastClickTime = curtime;
				startAccountLogin();
			}
		} else if (id == ResUtil.getId(activity, "abc_login_reg_bt")) {
			LogUtil.info("registr");

			// 获取注册信息
			(new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					return LoginApiClient.getInstance(activity).doClickRegBtnAction();
				}

			}).execute();

			// The register view is given mainView's current pixel size.
			activity.pushViewToStack(new RegisterView(activity,
					mainView.getWidth(), mainView.getHeight()));
		} else if (id == ResUtil.getId(activity, "abc_modify_password_tv")) {
			// Passes the trimmed username so the modify-password view can start with it.
			ModifyPasswordView modifyView = new ModifyPasswordView(activity,
					this.usernameEdit.getText().toString().trim(), true);
			activity.pushViewToStack(modifyView);
		} else if (id == ResUtil.getId(activity, "abc_find_password_tv")) {
			FindPasswordView findView = new FindPasswordView(activity);
			activity.pushViewToStack(findView);
		} else if (id == ResUtil.getId(activity, "abc_login_contactus_tv1")) {
			activity.pushViewToStack(new CustomerServicesView(activity));
		} else if (id == ResUtil.getId(activity, "abc_login_contactus_tv2")) {
		} else if (id == ResUtil
				.getId(activity, "abc_login_down_container")) {
			// Reloads the accounts on every tap, then opens the popup only if it is closed and
			// there is at least one account; otherwise it closes it.
			loadAccounts();

			if (!accountPopup.isShowing() && accounts.size() != 0) {
				showAccountPopup();
			} else {
				hideAccountPopup();
			}

		} else if (id == ResUtil.getId(activity, "abc_qq_btn")) {
			if (curtime - lastClickTime > 2000) {
				lastClickTime = curtime;
				// Each accepted tap creates a new QQLoginView, kept in the public field so other
				// code can reach it while the login is in progress.
				qqLoginView = new QQLoginView(activity);
				qqLoginView.startQQLogin();
				activity.showWaitingDialog();
			}
		} else if (id == ResUtil.getId(activity, "abc_weixin_btn")) {
			if (curtime - lastClickTime > 2000) {
				lastClickTime = curtime;
				ABCWeiXinLoginActivity.regAppToWeiXin(activity);
				activity.showWaitingDialog();
			}
		} else if (id == ResUtil.getId(activity, "abc_weixin_service_lint_tv")) {// 微信客服点击指向事件
			activity.openManagementCenter(activity);
		}
	}

	/**
	 * Undoes the dialog styling: switches back to the common theme, sizes the window to the full
	 * display and shows the logo bar again.
	 */
	@Override
	protected void onDetachedFromWindow() {

		activity.setTheme(ResUtil.getStyleId(activity, "abc_commonTheme"));
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = activity.getWindow()
				.getAttributes();
		p.height = d.getHeight();// 调整窗体的大小
		p.width = d.getWidth();
		activity.getWindow().setAttributes(p);
		activity.showTitleBar(false);
		activity.showLogoBar(View.VISIBLE);

		super.onDetachedFromWindow();
	}

	/**
	 * Picking a remembered account only fills both inputs and closes the popup; logging in still
	 * needs the submit button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AccountInfo account = this.accounts.get(position);

		String username = account.username;
		String password = account.password;

		this.usernameEdit.setText(username);
		this.passwordEdit.setText(password);

		hideAccountPopup();
	}
}
