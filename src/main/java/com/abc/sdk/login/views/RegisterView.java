/*
 * Drives a two-step registration screen inside LoginActivity. Step 1 registers by phone number
 * plus an SMS verification code; step 2 registers by username, with a suggested name fetched from
 * the server. onAttachedToWindow sets up the title steps and calls initViews, which calls setRegUi
 * to bind the fields and show the layout for the current regStep. goToPhoneStep and
 * goToUsernameStep switch between the steps. onClick validates input through InputValidator and
 * hands it to submitRegister, which runs the request on a BackgroundTask and reports the outcome
 * through the activity. onStateChanged cancels whichever requests are still outstanding.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.result.GeneratedAccountResult;
import com.abc.sdk.login.result.RegisterResponse;
import com.abc.sdk.login.api.AccountStore;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;

public class RegisterView extends BaseView {
	/**
	 * Starting number written on the code button by startCountdown; later values come only from
	 * messages to handler.
	 */
	private static final int COUNTDOWN_SECONDS = 60;
	/**
	 * Message code passed to sendVerifyCode together with handler; handler reacts only to messages
	 * carrying this what value.
	 */
	public static final int VCODE_MSG_WHAT = 2753951;
	public static final int PANEL_HEIGHT = 440;
	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	public static final int WRAP_CONTENT_SIZE = -2;
	private LoginActivity activity;
	private View userInfoLayout;
	private EditText usernameEt;
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;
	private Button vcodeButton;
	private Button submitButton;
	private View vcodeLayout;
	private EditText phoneEt;
	private EditText vcodeEt;
	private ImageView userIcon;
	private ImageView newPasswordIcon;
	private ImageView confirmPasswordIcon;
	private ImageView vcodeIcon;
	private ImageView phoneIcon;
	/**
	 * Set only when doGeneratedAccount succeeds on step 2 and sent with every register request, so
	 * it stays null if that fetch never succeeded.
	 */
	String suggestedUsername;
	/**
	 * Replaced by a new instance on each code-button click, so onStateChanged can cancel only the
	 * latest request.
	 */
	private BitmapUtil verifyCodeRequest;
	/**
	 * Both task fields stay null until their first request and are kept so onStateChanged can
	 * cancel them.
	 */
	BackgroundTask<RegisterResponse> registerTask = null;
	BackgroundTask<GeneratedAccountResult> userInfoTask = null;

	private ImageView eyeIcon;
	private CheckBox agreeCheckBox;
	private LinearLayout termsLayout;
	private TextView protocolText;
	/**
	 * 1 means phone plus code, and any other value means username. It selects the visible layout,
	 * the title step and the validation branch in onClick.
	 */
	private int regStep = 1;
	/**
	 * This view's show/hide password choice; the fields start masked.
	 */
	private boolean passwordHidden = true;
	/**
	 * Numeric type codes sent to doUserRegister: 1 for the username path (step 2) and 2 for the
	 * phone path.
	 */
	private enum RegType{		
		REG_TYPE_COMMONE(1),
		REG_TYPE_PHONE(2);
		public int type;
		private RegType(int type)
		{
			this.type = type;
		}
	}	
	AccountStore loginManager ;

	/**
	 * Only inflates the layout; child views are looked up in onAttachedToWindow, so the view
	 * fields stay null until the view is attached.
	 */
	public RegisterView(LoginActivity activity,int title,int arg){
		super(activity, ResUtil.getLayoutId(activity, "abc_register_view"));
		this.activity=activity;
		loginManager = AccountStore.getInstance(getContext());
	}
	/**
	 * When offline it shows a toast and returns without creating a task. Otherwise doInBackground
	 * calls runRequest, and onPostExecute casts the untyped result and passes it to handleResult.
	 * vcode is null on the username path.
	 */
	private void submitRegister(final String username,final String password,final String vcode,final int type) {
		if(!NetworkUtil.isConnected(getContext())){
			activity.showToastMsg(MessageUtil.getString(getContext(),ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			return ;
		}	
		registerTask = new BackgroundTask() {
			protected RegisterResponse runRequest() {
				return LoginApiClient.getInstance(RegisterView.this.getContext()).doUserRegister(username, password, suggestedUsername, vcode, type) ;
			}			
			protected void handleResult(RegisterResponse result) {
				// The waiting dialog shown after execute() is dismissed first, on every outcome.
				activity.cancelWaitingDialog();
				// A null response is reported as a network error.
				if(result==null){
					activity.showToastMsg(MessageUtil.getString(RegisterView.this.getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
				}else{
					// Code 0 means success, and the session's user id, token and session id go
					// into the LoginResult.
					if(result.code == 0){
						LoginResult loginResult = LoginFlow.buildLoginResult(activity, LoginFlow.TYPE_ACCOUNT, username, password, result.session.userId,result.session.token,result.session.sessionId);
						activity.showToastMsg(MessageUtil.getString(RegisterView.this.getContext(), ResUtil.getStringId(activity, "abc_reg_succeeded")));
						// When autoLogin is 1, this view is popped and the login view refreshed
						// before the success notification is sent.
						if(1 == result.loginInfo.autoLogin){
							activity.onBackPressed();
							activity.refreshLoginView();	
						}
						LoginActivity.notifyLoginSucceeded(activity, loginResult,result.loginInfo.autoLogin,result.loginInfo.loginFlag);
					}else {
						// For a nonzero code, the server message is shown only when it is
						// non-empty; otherwise the failure passes silently.
						if(result.message != null && !"".equals(result.message))
						{
							activity.showToastMsg(result.message);
						}
					}
					
				}
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResult((RegisterResponse) result);
			}
			@Override
			protected void onCancelled() {
			}
			@Override
			public Activity getOwnerActivity() {
				return activity;
			}
			@Override
			protected Object doInBackground() {
				return runRequest();
			}
		};
		registerTask.execute();
		// Shown after execute(); handleResult is the only place here that dismisses it.
		activity.showWaitingDialog();
	}
	/**
	 * Runs on every attach. setRegUi goes first so the step layout matches regStep before the
	 * password fields, terms row, submit button, eye icon and agreement box are bound.
	 */
	private void initViews(){
		setRegUi(regStep);
		// Hides the abc_modify_pass1 row, leaving only the new and confirm password fields.
		findViewById(ResUtil.getId(activity, "abc_modify_pass1")).setVisibility(View.GONE);
		newPasswordEt = ((EditText) findViewById(ResUtil.getId(activity,"abc_modify_new_password_et")));
		newPasswordEt.setHint(ResUtil.getStringId(activity, "abc_reg_password_npass"));
		newPasswordEt.setVisibility(View.VISIBLE);
		newPasswordIcon = (ImageView) findViewById(ResUtil.getId(activity,"abc_modify_pass2_img"));
		newPasswordEt.setOnFocusChangeListener(new IconFocusListener(newPasswordIcon));
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to full-screen extract mode, so
		// the field stays visible while typing.
		newPasswordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		confirmPasswordEt = ((EditText) findViewById(ResUtil.getId(activity,"abc_modify_confirm_password_et")));
		confirmPasswordEt.setHint(ResUtil.getStringId(activity, "abc_reg_password_cpass"));
		confirmPasswordIcon = (ImageView) findViewById(ResUtil.getId(activity,"abc_modify_pass3_img"));
		confirmPasswordEt.setOnFocusChangeListener(new IconFocusListener(confirmPasswordIcon));
		confirmPasswordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		termsLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_reg_terms_layout"));
		
		String terms=SdkPreferences.getTermsUrl(activity);
		// The terms row appears only when a terms URL is stored and AppConfig.Flags.termsEnabled
		// is nonzero.
		if((terms != null && !"".equals(terms)) && AppConfig.Flags.termsEnabled != 0)
		{
			termsLayout.setVisibility(View.VISIBLE);
		}else 
		{
			termsLayout.setVisibility(View.GONE);
		}
		
		protocolText = (TextView) findViewById(ResUtil.getId(activity, "abc_reg_txt_protocal"));
		protocolText.setOnClickListener(this);
		// The underline makes the protocol text read as a link; tapping it pushes TermsView in
		// onClick.
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		submitButton = (Button) findViewById(ResUtil.getId(activity, "abc_modify_submit_bt"));
		submitButton.setOnClickListener(this);
		
		eyeIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_eye_img"));
		eyeIcon.setOnClickListener(this);
		agreeCheckBox = (CheckBox)findViewById(ResUtil.getId(activity, "abc_reg_cb_sele"));
		// Checking the box makes submit clickable with the active background, and unchecking
		// reverses that. Padding is reset afterwards because setBackgroundDrawable applies the
		// drawable's own padding.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					submitButton.setClickable(true);
					submitButton.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(activity,"abc_login_bt_l")));
					submitButton.setPadding(0, 0, 0, 0);
				}
				else
				{
					submitButton.setClickable(false);
					submitButton.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(activity,"abc_btn_res_no")));
					submitButton.setPadding(0, 0, 0, 0);
				}
			}

		});
		
	}
	/**
	 * Created without a Looper, so it runs on the looper of the thread that builds the view. For
	 * VCODE_MSG_WHAT, msg.obj is read as text: "0" resets the button, and any other value becomes
	 * the label prefix, e.g. "45" gives "45" followed by the get-again text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VCODE_MSG_WHAT) {
				String fetchedVcode = msg.obj.toString();
				if ("0".equals(fetchedVcode)) {
					resetVcodeButton();
				} else {
					// Guards against a message arriving before setRegUi has bound the button.
					if(vcodeButton!=null){
						vcodeButton.setText(fetchedVcode + MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));						
					}
				}
			}else{
				super.handleMessage(msg);
			}

		}
	};
	/**
	 * Returns the button to its clickable default label; reached when handler receives "0".
	 */
	private void resetVcodeButton(){
		vcodeButton.setEnabled(true);
		vcodeButton.setSelected(false);
		vcodeButton.setText(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
	}
	/**
	 * Disables and selects the button and writes 60 plus the get-again text. It is called only
	 * after the phone number passes validation and sendVerifyCode has been called.
	 */
	private void startCountdown(){
		vcodeButton.setEnabled(false);
		vcodeButton.setSelected(true);
		vcodeButton.setText(COUNTDOWN_SECONDS + MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
	}
	/**
	 * Re-finds and re-wires both step layouts on every call, including step switches. Whenever
	 * DeviceInfo returns a non-empty number, that number overwrites whatever was typed in the
	 * phone field. Step 1 shows the code layout; any other value shows the username layout.
	 */
	private void setRegUi(int regStep){
		userInfoLayout = findViewById(ResUtil.getId(activity, "abc_abc_modify_userifo_layout"));
		usernameEt = (EditText)findViewById(ResUtil.getId(activity, "abc_modify_username"));
		userIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_user_img"));
		usernameEt.setOnFocusChangeListener(new IconFocusListener(userIcon));
		usernameEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		vcodeLayout = findViewById(ResUtil.getId(activity, "abc_abc_modify_vcode_layout"));
		vcodeButton = (Button)findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
		vcodeButton.setOnClickListener(this);
		phoneEt = (EditText)findViewById(ResUtil.getId(activity, "abc_bind_phonenumber_et"));
		phoneIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_bind_phone_img"));
		phoneEt.setOnFocusChangeListener(new IconFocusListener(phoneIcon));
		
		String phoneNumber=DeviceInfo.getPhoneNumber(activity);
		if(phoneNumber!=null&&!phoneNumber.equals("")){
			phoneEt.setText(phoneNumber);	
		}

		vcodeEt = (EditText)findViewById(ResUtil.getId(activity, "abc_user_account_info_vcode_et"));
		vcodeIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_user_account_info_vcode_img"));
		vcodeEt.setOnFocusChangeListener(new IconFocusListener(vcodeIcon));
		
		if (1 == regStep) {
			vcodeLayout.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);
		}else{
			vcodeLayout.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStateChanged(boolean mayInterruptRunning) {
		if(verifyCodeRequest!=null){
			verifyCodeRequest.cancel();
		}
		if(registerTask!=null){
			registerTask.cancel(mayInterruptRunning);
		}
		if(userInfoTask!=null){
			userInfoTask.cancel(mayInterruptRunning);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		if (1 == regStep) {
			activity.showTitleBar(true);
			activity.showTitleSteps(View.VISIBLE, 1);
		}else{
			activity.showTitleBar(true);
			activity.showTitleSteps(View.VISIBLE, 2);			
		}

		activity.setTitleStep1Content(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_by_phone")));
		activity.setTitleStep2Content(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_by_common")));
		initViews();
		super.onAttachedToWindow();
	}
	/**
	 * Does nothing when step 1 is already shown; switching back starts no network work.
	 */
	public void goToPhoneStep(){
		if (regStep != 1) {
			activity.showTitleSteps(View.VISIBLE, 1);			
			regStep = 1;
			setRegUi(regStep);
		}
	}
	/**
	 * Each entry into step 2 fetches a fresh suggested username. When offline, the UI still
	 * switches but the fetch is skipped, so the field keeps its previous text.
	 */
	public void goToUsernameStep(){
		if (regStep != 2) {
			activity.showTitleSteps(View.VISIBLE, 2);	
			regStep = 2;
			setRegUi(regStep);
			// get suggested username
			if(!NetworkUtil.isConnected(getContext())){
				activity.showToastMsg(MessageUtil.getString(getContext(),ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
				return ;	
			}	
			userInfoTask = new BackgroundTask() {
				protected GeneratedAccountResult runRequest() {
					return LoginApiClient.getInstance(RegisterView.this.getContext()).doGeneratedAccount() ;
				}			
				protected void handleResult(GeneratedAccountResult result) {
					activity.cancelWaitingDialog();
					if(result==null){
						activity.showToastMsg(MessageUtil.getString(RegisterView.this.getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
					}else{
						if(result.code == 0){
							// The suggestion is stored for the register request and also filled
							// into the field, where the user may still edit it.
							suggestedUsername = result.account.username;
							usernameEt.setText(suggestedUsername);
						}else{
							if(result.message != null && !"".equals(result.message))
							{
								activity.showToastMsg(result.message);
							}
						}						
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					handleResult((GeneratedAccountResult) result);
				}
				@Override
				protected void onCancelled() {
				}
				@Override
				public Activity getOwnerActivity() {
					return activity;
				}
				@Override
				protected Object doInBackground() {
					return runRequest();
				}
			};		
			userInfoTask.execute();
			activity.showWaitingDialog();
		}
	}
	@Override
	public void onClick(View epView) {
		int id = epView.getId();
		if (id == ResUtil.getId(activity, "abc_modify_submit_bt")) {
			// setOnClickListener makes the button clickable again on each attach, so the box is read here
			if(!agreeCheckBox.isChecked()) return ;
			// ClickGuard.canClick throttles repeated taps before any validation runs.
			if(!ClickGuard.canClick()) return ;
			String account;
			String vcode=null;
			String password = newPasswordEt.getText().toString().trim();
			String confirmPassword = confirmPasswordEt.getText().toString().trim();
			int type = 0;
			//checking parameters
			if(2==regStep){
				//common type
				account = usernameEt.getText().toString().trim();
				String isValidUsername = InputValidator.checkUserName(account, getContext());
				if(!isValidUsername.equals(InputValidator.VALID)){
					activity.showToastMsg(isValidUsername);
					return ;
				}
				type = RegType.REG_TYPE_COMMONE.type;
			}else{
				account = phoneEt.getText().toString().trim();
				vcode = vcodeEt.getText().toString().trim();
				String isValidPhone = InputValidator.checkPhone(account, getContext());
				String isValidVcode = InputValidator.checkVerifyCode(vcode, getContext());
				if(!isValidPhone.equals(InputValidator.VALID)){
					activity.showToastMsg(isValidPhone);
					return ;
				}
				if(!isValidVcode.equals(InputValidator.VALID)){
					activity.showToastMsg(isValidVcode);
					return ;
				}
				type = RegType.REG_TYPE_PHONE.type;
			}
			String isValidPassword = InputValidator.checkPassword(password, getContext());
			if(!isValidPassword.equals(InputValidator.VALID)){
				activity.showToastMsg(isValidPassword);
				return ;
			}
			// Both passwords are compared after trimming, so "abc123 " and "abc123" count as
			// equal.
			if(confirmPassword==null || !password.equals(confirmPassword)){
				activity.showToastMsg(MessageUtil.getString(getContext(),ResUtil.getStringId(activity, "abc_password_match_error")));
				return ;
			}
			submitRegister(account,password,vcode,type);
		} else if (id == ResUtil.getId(activity, "abc_reg_txt_protocal")) {
			activity.pushViewToStack(new TermsView(activity));
		} else if (id == ResUtil.getId(activity,"abc_modify_eye_img")) {
			// passwordHidden starts true, so the first tap switches both fields to
			// HideReturnsTransformationMethod, which shows the text in plain form.
			if(!passwordHidden){
				passwordHidden=true;
				eyeIcon.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(activity,"abc_eye_off")));
				newPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				confirmPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				passwordHidden=false;
				eyeIcon.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(activity, "abc_eye_on")));
				newPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				confirmPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
		} else if (id == ResUtil.getId(activity, "abc_get_verfiy_code_bt")) {
			if(!ClickGuard.canClick()) return ;
			// The username field is read as well, even on step 1 where its layout is hidden, and
			// is passed to sendVerifyCode as it stands.
			verifyCodeRequest = new BitmapUtil();
			String username=usernameEt.getText().toString().trim();
			String phone=phoneEt.getText().toString().trim();
			String isValidPhone = InputValidator.checkPhone(phone, activity);
			if (!isValidPhone.equals(InputValidator.VALID)) {
				activity.showToastMsg(isValidPhone);
			}else{
				verifyCodeRequest.sendVerifyCode(activity,username,phone, BitmapUtil.VcodeType.RVCODE_REG_PHONE_TYPE, handler, VCODE_MSG_WHAT);
				startCountdown();				
			}			
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		activity.setTitleStep1Content("");
		activity.setTitleStep2Content("");
		activity.showTitleSteps(View.GONE, 0);
		activity.showTitleBar(false);
		super.onDetachedFromWindow();
	}
}
