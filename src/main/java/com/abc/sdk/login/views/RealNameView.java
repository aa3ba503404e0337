/*
 * Shows a real-name verification form inside a BaseActivity and reports the outcome through a
 * RealNameCallback. The constructor binds the widgets, then shows or hides the verification-code
 * and anti-addiction sections according to the RealNameSwitch. Clicks are routed through onClick,
 * which shares a single 2-second debounce across all buttons. Submitting validates the fields,
 * runs a BackgroundTask that calls LoginApiClient, and turns the response into a RealNameResult
 * for a listener. Requesting a code starts a button countdown whose later text is driven by
 * messages posted to the handler.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.params.RealNameParams;
import com.abc.sdk.login.result.RealNameResponse;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.utils.ResUtil;

public class RealNameView extends BaseView implements View.OnClickListener {

   private BaseActivity activity;
   private RealNameSwitch realNameSwitch;
   private LoginResult loginResult = null;
   private EditText usernameEdit, identityCardEdit, phoneEdit, vcodeEdit;
   private Button getVcodeButton, submitButton;
   private TextView tipsText;
   private ImageView userIcon, identityIcon, phoneIcon, vcodeIcon;
   private ImageView titleIcon;
   private RealNameCallback resultCallback = null;
   private BitmapUtil vcodeSender;
   private BackgroundTask<RealNameResponse> verifyTask;
   private TextView protocolText;
   private LinearLayout termsLayout;
   /**
    * Timestamp in milliseconds of the last accepted click on any button, so one button's click
    * also blocks the others for 2 seconds.
    */
   private long lastClickTime = 0;
   private RelativeLayout vcodeLayout;
   private RelativeLayout antiAddictionLayout;
   private static final int VCODE_WAIT_SECONDS = 60;
   public static final int VCODE_MSG_WHAT = 2753952;
   /**
    * Created with the default constructor, so it is bound to the looper of the thread that builds
    * the view; sendVerifyCode receives it and the VCODE_MSG_WHAT id.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case VCODE_MSG_WHAT:
               // msg.obj carries the remaining seconds as text; "0" ends the countdown, and any
               // other value, such as "42", becomes "42" followed by the get-again string.
               String s = msg.obj.toString();
               if ("0".equals(s)) {
                  resetVcodeButton();
               } else {
                  if (getVcodeButton != null) {
                     getVcodeButton.setText(s + MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_get_vcode_again")));
                  }
               }
               break;
            default:
               super.handleMessage(msg);
               break;
         }
      }

   };

   public RealNameView(BaseActivity parent, RealNameSwitch realNs, RealNameCallback cb) {
      super(parent, ResUtil.getLayoutId(parent, "abc_login_realnameview"));
      init(parent, realNs, null, cb);
   }

   public interface RealNameCallback {
      /**
       * 实名认证结果回调
       */
      public void onResult(boolean result, int realNameEvent);
   }

   public interface RealNameResultListener {
      public void onRealNameResult(RealNameResult result, String errMsg, int realNameEvent);
   }
   public enum RealNameResult {
      REAL_NAME_SUCCESS,
      REAL_NAME_FAIL,
      REAL_NAME_CANCEL
   }

   /**
    * Only one verification request is kept: a running task is cancelled before the new one
    * replaces it in verifyTask.
    */
   private void startVerifyTask(final Activity activity, final String phone, final String vcode, final String username, final String identity, final RealNameResultListener listener) {
      if (verifyTask != null) {
         verifyTask.cancel(true);
      }
      verifyTask = new BackgroundTask<RealNameResponse>() {
         protected RealNameResponse doInBackground() {
            return verify();
         }

         @Override
         public Activity getOwnerActivity() {
            return activity;
         }

         protected RealNameResponse verify() {
            return LoginApiClient.getInstance(getContext()).doRealNameAction(new RealNameParams(phone, vcode, username, identity));
         }

         // A null response or a non-zero code is reported as REAL_NAME_FAIL with event 0; the
         // error text is the server message when it is non-empty, otherwise the network-error
         // string. Code 0 reports success with the event value taken from result.data.
         protected void handleResult(RealNameResponse result) {
            String errMsg = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_netwrok_error"));
            if (result != null) {
               if (result.code == 0) {
                  // activate success
                  listener.onRealNameResult(RealNameResult.REAL_NAME_SUCCESS, null, result.data.getValue());
                  // Clearing the field on every exit path lets the next submit start a task
                  // without cancelling a finished one.
                  verifyTask = null;
                  return;
               } else if (!(result.message == null || result.message.equals(""))) {
                  errMsg = result.message;
               }
            }
            listener.onRealNameResult(RealNameResult.REAL_NAME_FAIL, errMsg, 0);
            verifyTask = null;
         }

         @Override
         protected void onCancelled() {
            // A cancelled task is reported to its listener as a failure with the cancel string,
            // not as REAL_NAME_CANCEL.
            String errMsg = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_activate_cancel"));
            listener.onRealNameResult(RealNameResult.REAL_NAME_FAIL, errMsg, 0);
            verifyTask = null;
         }

         @Override
         protected void onPostExecute(RealNameResponse result) {
            handleResult(result);
         }
      };
      verifyTask.execute();
   }

   /**
    * The order is required: realNameSwitch must be set before bindViews reads its tips HTML, and
    * bindViews must run before setViewStatus uses vcodeLayout and antiAddictionLayout.
    */
   private void init(BaseActivity parent, RealNameSwitch realNs, LoginResult loginResult, RealNameCallback cb) {
      activity = parent;
      realNameSwitch = realNs;
      this.loginResult = loginResult;
      resultCallback = cb;
      bindViews();
      setViewStatus(realNs);
   }

   private void bindViews() {
      // Any exception here is only logged, so the fields not yet assigned stay null and later use
      // of them can throw.
      try {
         vcodeLayout = (RelativeLayout) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_vcode_layout"));
         antiAddictionLayout = (RelativeLayout) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_anti_addiction_layout"));
         userIcon = (ImageView) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_user_img"));
         identityIcon = (ImageView) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_identity_card_img"));
         phoneIcon = (ImageView) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_phone_img"));
         vcodeIcon = (ImageView) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_vcode_img"));
         usernameEdit = (EditText) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_username"));
         identityCardEdit = (EditText) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_identity_card"));
         phoneEdit = (EditText) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_phonenumber_et"));
         vcodeEdit = (EditText) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_vcode_et"));
         usernameEdit.setOnFocusChangeListener(new IconFocusListener(userIcon));
         usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
         identityCardEdit.setOnFocusChangeListener(new IconFocusListener(identityIcon));
         identityCardEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
         phoneEdit.setOnFocusChangeListener(new IconFocusListener(phoneIcon));
         phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
         vcodeEdit.setOnFocusChangeListener(new IconFocusListener(vcodeIcon));
         vcodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

         getVcodeButton = (Button) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_get_verfiy_code_bt"));
         getVcodeButton.setOnClickListener(this);
         submitButton = (Button) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_submit_bt"));
         submitButton.setOnClickListener(this);
         //协议
         String url = SdkPreferences.getTermsUrl(getContext());
         // Looked up through the view's own findViewById rather than mainView.
         termsLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(), "abc_reg_terms_layout"));
         // The terms row is hidden when the URL is null or empty, or when the termsEnabled flag is
         // 0; otherwise it is shown.
         if (url == null || "".equals(url) || AppConfig.Flags.termsEnabled == 0) {
            termsLayout.setVisibility(View.GONE);
         } else {
            termsLayout.setVisibility(View.VISIBLE);
         }
         protocolText = (TextView) mainView.findViewById(ResUtil.getId(getContext(), "abc_reg_txt_protocal"));
         protocolText.setOnClickListener(this);
         protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
         tipsText = (TextView) mainView.findViewById(ResUtil.getId(getContext(), "abc_realname_tips"));
         // The tips text is taken as HTML, so markup from the switch is rendered as styled text.
         tipsText.setText(Html.fromHtml(realNameSwitch.getTipsHtml()));
      } catch (Exception e) {
         LogUtil.log("UI hava a problem");
      }
   }

   /**
    * Called when the countdown message reports "0"; re-enables the button and restores its
    * original label.
    */
   private void resetVcodeButton() {
      getVcodeButton.setEnabled(true);
      getVcodeButton.setSelected(false);
      getVcodeButton.setText(MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_vcode_submit_bt")));
   }

   /**
    * Disables the button and shows a hard-coded "60" immediately; later values come from the
    * handler messages.
    */
   private void startCountdown() {
      getVcodeButton.setEnabled(false);
      getVcodeButton.setSelected(true);
      getVcodeButton.setText("60" + MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_get_vcode_again")));
   }

   /**
    * isVcodeNotRequired is negated, so the code row is shown only when a code is required.
    */
   private void setViewStatus(RealNameSwitch rns) {
      if (!rns.isVcodeNotRequired()) {
         vcodeLayout.setVisibility(View.VISIBLE);
      } else {
         vcodeLayout.setVisibility(View.GONE);
      }
      if (rns.isAntiAddictionRequired()) {
         antiAddictionLayout.setVisibility(View.VISIBLE);
      } else {
         antiAddictionLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public boolean canClose() {
      // Returns false in every case, so the view never closes itself here. It only notifies the
      // callback: true for NOT_MUST or NOT_NEED, false for MUST. Unlike onClick, it leaves
      // resultCallback set, so it can fire again.
      if (RealNameSwitch.Mode.NOT_MUST == realNameSwitch.getMode() || RealNameSwitch.Mode.NOT_NEED == realNameSwitch.getMode()) {
         if (resultCallback != null) {
            resultCallback.onResult(true, 0);
         }
      } else if (RealNameSwitch.Mode.MUST == realNameSwitch.getMode()) {
         if (resultCallback != null) {
            resultCallback.onResult(false, 0);
         }
      }
      return false;
   }

   @Override
   protected void onAttachedToWindow() {
      // While attached, the activity shows its title bar with a close button and this view's
      // title; detaching reverses all three.
      activity.showTitleBar(true);
      activity.showTitileCloseButton(true);
      String title = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_realname_title"));
      activity.setTitleDesc(View.VISIBLE, title);
      super.onAttachedToWindow();
   }

   @Override
   protected void onDetachedFromWindow() {
      activity.showTitileCloseButton(false);
      activity.showTitleBar(false);
      activity.setTitleDesc(View.GONE, "");
      super.onDetachedFromWindow();
   }

   @Override
   public void onClick(View v) {
      long cur = System.currentTimeMillis();
      if (v.getId() == ResUtil.getId(getContext(), "abc_realname_submit_bt")) {//实名认证提交按钮
         // Example: a submit at t=10000 is accepted, and a second tap at t=11500 gives 1500, which
         // is not above 2000, so it is ignored.
         if ((cur - lastClickTime) > 2000L) {
            lastClickTime = cur;
            String phone = phoneEdit.getText().toString().trim();
            String vcode = vcodeEdit.getText().toString().trim();
            String username = usernameEdit.getText().toString().trim();
            String identity = identityCardEdit.getText().toString().trim();
            // In NOT_NEED mode no field is checked and, below, no request is sent, so submit only
            // updates lastClickTime.
            if (RealNameSwitch.Mode.NOT_NEED != realNameSwitch.getMode()) {
               // Phone and code are required together only when the switch needs a verification
               // code; either empty shows the err1 toast.
               if (!realNameSwitch.isVcodeNotRequired()) {
                  if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(vcode)) {
                     String errMsg = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_realname_err1"));
                     activity.showToastMsg(errMsg);
                     return;
                  }
               }
               // Name and ID number are required only when anti-addiction is on; either empty
               // shows the err2 toast.
               if (realNameSwitch.isAntiAddictionRequired()) {
                  final String errMsg = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_realname_err2"));
                  if (StringUtils.isEmpty(username) || StringUtils.isEmpty(identity)) {
                     activity.showToastMsg(errMsg);
                     return;
                  }
               }
            }
            //实名认证请求
            if (RealNameSwitch.Mode.NOT_NEED != realNameSwitch.getMode()) {
               // The button stays disabled and the waiting dialog stays open until the listener
               // runs, which re-enables and closes them in every outcome.
               submitButton.setEnabled(false);
               activity.showWaitingDialog();
               startVerifyTask(activity, phone, vcode, username, identity, new RealNameResultListener() {

                  @Override
                  public void onRealNameResult(RealNameResult result, String errMsg, int realNameEvent) {
                     submitButton.setEnabled(true);
                     activity.cancelWaitingDialog();
                     if (RealNameResult.REAL_NAME_SUCCESS == result) {
                        // The verified state is recorded even when no callback remains.
                        realNameSwitch.markVerified(activity);
                        // Nulling the callback makes the success result deliverable once; the page
                        // is popped only when a callback was present.
                        if (resultCallback != null) {
                           resultCallback.onResult(true, realNameEvent);
                           resultCallback = null;
                           activity.onBackPressed(); // 回到上一层页面或者关闭对话框
                        }
                     } else {
                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                     }
                  }
               });
            }
         }
      } else if (v.getId() == ResUtil.getId(getContext(), "abc_realname_title_close")) {//关闭按钮
         if ((cur - lastClickTime) > 2000L) {
            lastClickTime = cur;
            // For NOT_MUST or NOT_NEED, closing reports success, but the page is popped only if a
            // callback was still set.
            if (RealNameSwitch.Mode.NOT_MUST == realNameSwitch.getMode() || RealNameSwitch.Mode.NOT_NEED == realNameSwitch.getMode()) {
               if (resultCallback != null) {
                  resultCallback.onResult(true, 0);
                  resultCallback = null;
                  activity.onBackPressed(); // 回到上一层页面或者关闭对话框
               }
            } else if (RealNameSwitch.Mode.MUST == realNameSwitch.getMode()) {
               if (resultCallback != null) {
                  resultCallback.onResult(false, 0);
                  resultCallback = null;
                  activity.onBackPressed(); // 回到上一层页面或者关闭对话框
               } else {
                  activity.onBackPressed();
               }
            }
         }
      } else if (v.getId() == ResUtil.getId(getContext(), "abc_reg_txt_protocal")) {//用户协议
         if ((cur - lastClickTime) > 2000L) {
            lastClickTime = cur;
            // Pushes the terms page onto the activity's view stack, so going back returns to this
            // form.
            activity.pushViewToStack(new TermsView(activity));
         }
      } else if (v.getId() == ResUtil.getId(getContext(), "abc_realname_get_verfiy_code_bt")) {
         if ((cur - lastClickTime) > 2000L) {
            lastClickTime = cur;
            // ClickGuard adds its own check on top of the 2-second debounce before a code request
            // is sent.
            if (ClickGuard.canClick()) {
               startCountdown();
               vcodeSender = new BitmapUtil();
               String phone = phoneEdit.getText().toString().trim();
               String imei = DeviceInfo.getDeviceId(getContext());
               // The phone is sent without an empty check here. The device id and the
               // MOBILE_AUTHENTUCATION type go with it, and the handler receives the countdown
               // updates under VCODE_MSG_WHAT.
               vcodeSender.sendVerifyCode(activity, imei, phone, BitmapUtil.VcodeType.MOBILE_AUTHENTUCATION, handler, VCODE_MSG_WHAT);
            }
         }
      }
   }
}
