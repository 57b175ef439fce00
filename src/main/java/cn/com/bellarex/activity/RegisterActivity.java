/*
 * Runs a three-step sign-up screen whose phone, password and SMS-code panels share one layout;
 * only one panel is visible at a time. Each step sends an action Intent through sendAction, and
 * the reply returns as a broadcast with the same action string, which the receiver passes to
 * showHint. The normal path is: phone, nav info, order status, password, SMS code request, code
 * entry, register, then stored credentials and RESULT_OK. The fields mPhoneNumber, mPassWord,
 * mSMSCode, mIsCountDown and mSMSCodeNumber carry state between steps. Replies are only seen
 * between onResume and onPause, when the receiver is registered.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.CmccNumberChecker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.RegexUtil;

import com.feinno.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mRegisterInputPhone;
	private LinearLayout mRegisterInputCode;
	private LinearLayout mRegisterInputPassword;
	private Button mPhoneNextBtn;
	private Button mCodeNextBtn;
	private Button mPassWordNextBtn;
	private Button mGetSMSCodeBtn;
	private TextView mSmsCodeHint;
	private EditText mPhoneText;
	private EditText mPasswordText;
	private EditText mSmsCodeText;
	private TextView mFetionLicense;
	private String mSMSCode;
	private String mPassWord;
	private String mPhoneNumber;
	private final String FETION_LICENSE = "http://service.example/license/";
	private ProgressDialogF mProgressDialog;
	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * True while the resend countdown runs; onClick uses it to skip a new code request when the
	 * number has not changed.
	 */
	private boolean mIsCountDown;
	/**
	 * Number that the last successful code request was for; compared with mPhoneNumber so that a
	 * code already sent is reused only for that same number.
	 */
	private String mSMSCodeNumber;
	/**
	 * Countdown length in milliseconds, ticked every 1000 ms, so the button shows whole seconds
	 * left, e.g. 45000 ms left shows "45".
	 */
	private final int COUNT_DOWN_TIMER = 60000;

	/**
	 * Filters the text of one field and enables its next button once the length reaches minLength.
	 * minLength also picks the filter: 11 and 6 keep only digits, and any other value strips
	 * ideographs.
	 */
	class InputWatcher implements TextWatcher {
		int minLength;
		View editText;
		View nextButton;
		/**
		 * When false, onTextChanged does nothing at all.
		 */
		boolean enabled;

		InputWatcher(View nextButton, int minLength, boolean enabled) {
			this.nextButton = nextButton;
			this.minLength = minLength;
			this.enabled = enabled;
			
		}
		
		/**
		 * Must be called before typing starts; while editText is null the watcher ignores every
		 * change.
		 */
		public void setEditText(View editText){
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (enabled && editText != null) {
				String oldTest = ((EditText) editText).getText().toString();
				String newText;
				// Phone (11) and code (6) fields keep digits, e.g. "138 0013" becomes "1380013";
				// the password field (8) only loses ideographs.
				if (minLength == 11 || minLength == 6) {
					newText = keepDigits(oldTest);
				} else {
					newText = removeChinese(oldTest);
				}

				// setText fires onTextChanged again, so rewriting only on a difference stops the
				// loop: the second pass sees equal text and leaves it. The cursor is moved to the
				// end after the rewrite.
				if (!oldTest.equals(newText)) {
	                ((EditText) editText).setText(newText);
	                ((EditText) editText).setSelection(newText.length());
	            }

				// e.g. 10 phone digits leave the button disabled and 11 enable it; there is no
				// upper bound here, so the password length cap is checked in onClick.
				if (newText.length() < minLength) {
					nextButton.setEnabled(false);
				} else if (newText.length() >= minLength) {
					nextButton.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		/**
		 * Removes every character from U+4E00 to U+9FA5, then trims spaces at both ends.
		 */
		public String removeChinese(String str) throws PatternSyntaxException {
			String patter = "[\u4e00-\u9fa5]";
			Pattern p = Pattern.compile(patter);
			Matcher m = p.matcher(str);
			String s2 = m.replaceAll("").trim();
			return s2;
		}
		
		/**
		 * Drops every character other than ASCII 0–9, so the trim afterwards changes nothing.
		 */
		public String keepDigits(String str) throws PatternSyntaxException {
			String patter = "[^0-9]";
			Pattern p = Pattern.compile(patter);
			Matcher m = p.matcher(str);
			String s2 = m.replaceAll("").trim();
			return s2;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog serves every request on this screen; it is built before the layout so
		// showProgress can use it at any time.
		mProgressDialog = new ProgressDialogF(RegisterActivity.this);
		mProgressDialog.setIndeterminate(true);//使进度条有缓慢的进度，一般在不知道明确的进度时使用
		mProgressDialog.setCancelable(true);//设置进度条是否可以按退回键取消
		setContentView(R.layout.activity_register);
		mRegisterInputPhone = (LinearLayout) findViewById(R.id.registerInputPhone);
		mRegisterInputCode = (LinearLayout) findViewById(R.id.registerInputCode);
		mRegisterInputPassword = (LinearLayout) findViewById(R.id.registerInputPassword);
		mSmsCodeHint = (TextView) findViewById(R.id.textview_register_hint_register);
		mPhoneNextBtn = (Button) findViewById(R.id.btnPhoneNext);
		mCodeNextBtn = (Button) findViewById(R.id.btn_codeNext);
		mPassWordNextBtn = (Button) findViewById(R.id.btn_passwordNext);
		mGetSMSCodeBtn = (Button) findViewById(R.id.btn_getSmsCode);
		mPhoneText = (EditText) findViewById(R.id.phoneText);
		mPhoneText.requestFocus();
		// 11 is the phone length the regex in onClick also expects.
		InputWatcher inputWatcher = new InputWatcher(mPhoneNextBtn, 11, true);
		inputWatcher.setEditText(mPhoneText);
		mPhoneText.addTextChangedListener(inputWatcher);
		mPasswordText = (EditText) findViewById(R.id.passwordText);
		// Minimum 8 matches the password check in onClick, which also caps the length at 16.
		inputWatcher = new InputWatcher(mPassWordNextBtn, 8, true);
		inputWatcher.setEditText(mPasswordText);
		mPasswordText.addTextChangedListener(inputWatcher);
		mSmsCodeText = (EditText) findViewById(R.id.CodeText);
		inputWatcher = new InputWatcher(mCodeNextBtn, 6, true);
		inputWatcher.setEditText(mSmsCodeText);
		mSmsCodeText.addTextChangedListener(inputWatcher);
		mFetionLicense = (TextView) findViewById(R.id.textFetionService);
		mFetionLicense.setOnClickListener(this);

		mPhoneNextBtn.setOnClickListener(this);
		mCodeNextBtn.setOnClickListener(this);
		mPassWordNextBtn.setOnClickListener(this);
		mGetSMSCodeBtn.setOnClickListener(this);

		// Created here but registered only in onResume, so no reply is handled before the screen
		// is resumed.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				showHint(intent);
			}

		};
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void showHint(Intent it) {
		String action = it.getAction();
		// A missing status extra gives -1, which falls into each action's final branch and shows
		// the network error toast.
		int statusCode = it.getIntExtra(
				"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
				-1);
		String result = it.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_ERROR_MESSAGE");

		// Nav info is skipped because its status-200 reply starts the order-status request at
		// once, so the dialog stays up until that reply arrives.
		if (mProgressDialog.isShowing()
				&& !"cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO"
						.equals(action)) {
			mProgressDialog.dismiss();
		}

		if ("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action)) {
			if (statusCode == 200) {
				registerStatus();
			}else if(statusCode == 202){
				// With status 202, a null result or a 400 code shows the error toast, and any
				// other message shows nothing.
				if(result == null){
					ToastUtil
					.makeText(RegisterActivity.this,
							R.string.activity_register_network_error,
							Toast.LENGTH_SHORT).show();
				}else if(messageContain(result, "error code=\"400\"")){
					ToastUtil
					.makeText(RegisterActivity.this,
							R.string.activity_register_network_error,
							Toast.LENGTH_SHORT).show();
				}
				// Needed here because the general dismissal above skips nav info replies.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} else {
				ToastUtil
						.makeText(RegisterActivity.this,
								R.string.activity_register_network_error,
								Toast.LENGTH_SHORT).show();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE".equals(action)) {
			// The code was sent: switch to the code panel, start the resend countdown and remember
			// which number the code belongs to.
			if (statusCode == 200) {
				mRegisterInputPhone.setVisibility(View.GONE);
				mRegisterInputCode.setVisibility(View.VISIBLE);
				mRegisterInputPassword.setVisibility(View.GONE);
				mSmsCodeText.requestFocus();
				setTitle(R.string.activity_register_title_code);
				countDownTimer();
				mSMSCodeNumber = mPhoneNumber;
				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_smscode_ok,
						Toast.LENGTH_SHORT).show();
			} else if( statusCode == 202 ){
				// Status 202 is split by the error code found in the result text; a code not
				// matched below shows nothing.
				if (messageContain(result, "error-code=\"423\"")) {
					ToastUtil.makeText(RegisterActivity.this,
							R.string.activity_register_network_error,
							Toast.LENGTH_SHORT).show();
				} else if (messageContain(result, "error-code=\"430\"")) {
						
					// Offers a login with this number instead; confirming stores the login name
					// and the encrypted password and closes with RESULT_OK.
					final String message = getString(
							R.string.activity_register_smscode_message_430,
							mPhoneNumber);

					new AlertDialogF.AlertDialogBuilder(this)
							.setTitle(R.string.dialog_title_alert)
							.setMessage(message).
							setPositiveButton(R.string.btn_login,
									new DialogInterface.OnClickListener() {// 使用Enscrypted_Password登录

										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Config.UserConfig.putString3("USER_LONIN_NAME", mPhoneNumber);
											Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", RsaCipher.encrypt(mPassWord));
											RegisterActivity.this.setResult(Activity.RESULT_OK);
											RegisterActivity.this.finish(); 
										}
									}).setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					if (messageContain(result, "error-code=\"431\"")) {
						ToastUtil.makeText(RegisterActivity.this,
								R.string.activity_register_smscode_message_431,
								Toast.LENGTH_SHORT).show();
					} 
				}
			}else {
				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_network_error,
						Toast.LENGTH_SHORT).show();
			}
		} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER".equals(action)) {
			// A status-200 body is tested for the -104 code first, and only then for a user sid,
			// which counts as success.
			if (statusCode == 200) {
				if (messageContain(result, "error code=\"-104\"")) {
					ToastUtil.makeText(RegisterActivity.this,
							R.string.activity_register_smscode_message_104,
							Toast.LENGTH_SHORT).show();
				} else if (messageContain(result, "user sid")) {
					// Encrypted once, so the stored value and the returned value are the same.
					String encryptedPassword = RsaCipher.encrypt(mPassWord);
					Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", encryptedPassword);
					Config.UserConfig.putString3("USER_LONIN_NAME", mPhoneNumber);
					// The user config keeps nothing before a first login, so the result carries them too.
					setResult(Activity.RESULT_OK, new Intent().putExtra("USER_LONIN_NAME", mPhoneNumber)
							.putExtra("USER_ENCRYPTED_PASSWORD", encryptedPassword));
					RegisterActivity.this.finish(); 
					
				} else {
					ToastUtil.makeText(RegisterActivity.this,
							R.string.activity_register_network_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (statusCode == 400) {
				// Confirming returns to the password panel and clears mIsCountDown, so the next
				// password step requests a fresh code instead of reusing the old one.
				final String message = getString(
						R.string.activity_register_smscode_message_400);
				new AlertDialogF.AlertDialogBuilder(this)
						.setTitle(R.string.dialog_title_alert)
						.setMessage(message)
						.setPositiveButton(R.string.activity_register_smscode_dialog_400,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mRegisterInputPhone
												.setVisibility(View.GONE);
										mRegisterInputCode
												.setVisibility(View.GONE);
										mRegisterInputPassword
												.setVisibility(View.VISIBLE);
										setTitle(R.string.activity_register_title_password);
										mIsCountDown = false;

									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else if (statusCode == 409) {
				// Same message and login offer as the 430 case of the code request.
				final String message = getString(
						R.string.activity_register_smscode_message_430,
						mPhoneNumber);
				new AlertDialogF.AlertDialogBuilder(
						this)
						.setTitle(R.string.dialog_title_alert)
						.setMessage(message)
						.setPositiveButton(R.string.btn_login,
								new DialogInterface.OnClickListener() {// 使用Enscrypted_Password登录

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										String encryptedPassword= RsaCipher.encrypt(mPassWord);
										Config.UserConfig.putString3("USER_LONIN_NAME",mPhoneNumber);
										Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD",encryptedPassword);
										RegisterActivity.this.setResult(Activity.RESULT_OK);
										RegisterActivity.this.finish(); 
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_network_error,
						Toast.LENGTH_SHORT).show();

			}
		} else if("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS".equals(action)){
			// Reached after nav info succeeds. A result containing "101" offers a login, and only
			// the login name is stored, since this check follows the phone step, before a password
			// is taken.
			if (statusCode == 200) {
				if(messageContain(result, "101")){
					final String message = getString(
							R.string.activity_register_smscode_message_430,
							mPhoneNumber);
					new AlertDialogF.AlertDialogBuilder(
							this)
							.setTitle(R.string.dialog_title_alert)
							.setMessage(message)
							.setPositiveButton(R.string.btn_login,
									new DialogInterface.OnClickListener() {
		
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											RegisterActivity.this.setResult(Activity.RESULT_OK);
											Config.UserConfig.putString3("USER_LONIN_NAME",mPhoneNumber);
											RegisterActivity.this.finish(); 
										}
									}).setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}else if ( RegexUtil.isNumeric(mPhoneNumber) && !CmccNumberChecker.isCmccNumber(this, Long.parseLong(mPhoneNumber))) {
					ToastUtil
					.makeText(RegisterActivity.this,
							R.string.activity_register_phone_input_cmcc,
							Toast.LENGTH_SHORT).show();
				}else{
					mRegisterInputPhone.setVisibility(View.GONE);
					mRegisterInputCode.setVisibility(View.GONE);
					mRegisterInputPassword.setVisibility(View.VISIBLE);
					mPasswordText.requestFocus();
					setTitle(R.string.activity_register_title_password);
				}
			}else{
				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Null or empty messages give false, so callers can pass a missing result directly; e.g. a
	 * result containing "user sid" matches that key.
	 */
	private boolean messageContain(String message, String string) {
		if ( StringUtils.isEmpty(message) ) {
			return false;
		}
		return message.contains(string);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textFetionService:
			Intent it = new Intent();
			it.setClass(this, AmsBrowserActivity.class);
			// Opens the license page in AmsBrowserActivity with the URL and a page title.
			it.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG", FETION_LICENSE);
			it.putExtra("cn.com.bellarex.logic.AccountLogic.ACTION_TITLE",
					getString(R.string.activity_register_fetionservice_webview));
			startActivity(it);
			break;
		case R.id.btnPhoneNext:
			mPhoneNumber = mPhoneText.getText().toString();
			// A leading 1, then one or more digits 3–8, then nine digits; e.g. "13800138000" is 1,
			// "3" and "800138000".
			String phoneRegex = "^[1][3-8]+\\d{9}$";
			if (RegexUtil.matches(phoneRegex, mPhoneNumber)) {
				// A code already sent to this same number is still valid while the timer runs, so
				// nav info is skipped and the password panel is shown directly.
				if (mIsCountDown && mPhoneNumber.equals(mSMSCodeNumber)) {
					mRegisterInputPhone.setVisibility(View.GONE);
					mRegisterInputCode.setVisibility(View.GONE);
					mRegisterInputPassword.setVisibility(View.VISIBLE);
					setTitle(R.string.activity_register_title_password);

				} else {
					getNavInfo();
				}
			} else {
				ToastUtil
						.makeText(RegisterActivity.this,
								R.string.activity_register_phone_error,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_getSmsCode:
			// While the countdown runs, taps on the resend button are ignored.
			if (!mIsCountDown) {
				getSMSCode();
			}
			break;
		case R.id.btn_codeNext:
			mSMSCode = mSmsCodeText.getText().toString();
			if (StringUtils.isEmpty(mSMSCode)) {
				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_input_smscode,
						Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
			break;
		case R.id.btn_passwordNext:
			mPassWord = mPasswordText.getText().toString();
			// Passwords must be 8 to 16 characters long; anything outside that range shows a toast
			// and stays on this panel.
			if (StringUtils.isEmpty(mPassWord) || mPassWord.length() < 8
					|| mPassWord.length() > 16) {

				ToastUtil.makeText(RegisterActivity.this,
						R.string.activity_register_password,
						Toast.LENGTH_SHORT).show();
			} else {
				// A code for this number is still pending, so the code panel is shown again
				// without a new request; otherwise a code is requested.
				if (mIsCountDown && mPhoneNumber.equals(mSMSCodeNumber)) {
					mRegisterInputPhone.setVisibility(View.GONE);
					mRegisterInputCode.setVisibility(View.VISIBLE);
					mRegisterInputPassword.setVisibility(View.GONE);
					setTitle(R.string.activity_register_title_code);

				} else {
					getSMSCode();
				}
			}
			break;
		}
	}

	/**
	 * The dialog is shared, so each call only resets its message and shows it again.
	 */
	private void showProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(getString(R.string.activity_register_wait));
			mProgressDialog.show();
		}
	}

	/**
	 * The reply returns as ACTION_GET_NAV_INFO to showHint, which leads on to registerStatus when
	 * the status is 200.
	 */
	private void getNavInfo() {
		showProgress();
		Intent it = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		it.putExtra("cn.com.fetion.activity.RegisterActivity.EXTRA_SOURCE", 9999);
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", mPhoneNumber);
		sendAction(it);
	}

	
	/**
	 * The flag check keeps to one timer; it is set after start and cleared in onFinish. Each tick
	 * disables the resend button and shows the seconds left.
	 */
	private void countDownTimer(){
		if (!mIsCountDown) {
			new CountDownTimer(COUNT_DOWN_TIMER, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					mGetSMSCodeBtn.setTextColor(Color.parseColor("#0076D3"));
					mGetSMSCodeBtn.setEnabled(false);
					mGetSMSCodeBtn.setText("" + millisUntilFinished / 1000);
				}

				@Override
				public void onFinish() {
					mGetSMSCodeBtn.setTextColor(Color.parseColor("#0076D3"));
					mGetSMSCodeBtn.setEnabled(true);
					mGetSMSCodeBtn
							.setText(R.string.activity_register_get_smscode);
					mIsCountDown = false;
				}
			}.start();
			mIsCountDown = true;
		}
	}
	
	private void getSMSCode() {
		mSmsCodeHint.setText(getString(R.string.activity_register_hint_register, mPhoneNumber));
		showProgress();
		//以随机数的方式获得随机的验证码 更新验证码
		StringBuffer sb =new StringBuffer();
		// Math.random() * 8999 + 1000 lies in [1000, 9999), and rounding gives a 4-digit value
		// from 1000 to 9999.
		String picCode = "" + Math.round(Math.random() * 8999 + 1000);
		// Session id is the MD5 of "number%yyyy/MM/dd$picCode" in UUID form, e.g.
		// "13800138000%<today>$4321"; picCode and this id travel together in the request.
		String mSessionId = toUUID(Md5Util.md5( sb.append(mPhoneNumber).append("%").append(new SimpleDateFormat("yyyy/MM/dd").format(new Date())).append("$").append(picCode).toString() ));
		Intent it = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE");
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICCODE", picCode);
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICSESSIONID", mSessionId);
		sendAction(it);
	}

	/**
	 * Uppercases the input and splits it into 8-4-4-4-rest groups; inputs shorter than 20
	 * characters throw, and a 32-character one gives 8-4-4-4-12.
	 */
	public static String toUUID(String id) {
		String i = id.toUpperCase();
		StringBuffer sb = new StringBuffer();

		sb.append(i.substring(0, 8)).append("-").append(i.substring(8, 12))
				.append("-").append(i.substring(12, 16)).append("-")
				.append(i.substring(16, 20)).append("-")
				.append(i.substring(20));

		return sb.toString();
	}

	/**
	 * Sends the code, the password and the number together; the reply is handled in the
	 * ACTION_REGISTER branch of showHint.
	 */
	private void register() {
		showProgress();
		Intent it = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER");
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_SMSCODE", mSMSCode);
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_INPUTPASSWORD", mPassWord);
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		sendAction(it);
	}
	
	/**
	 * No showProgress call here: the dialog shown by getNavInfo is still up, because the nav info
	 * reply did not dismiss it.
	 */
	private void registerStatus(){
		Intent it = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS");
		it.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		sendAction(it);
	}

	@Override
	protected void onResume() {
		// A new filter for the four reply actions is built on each resume and registered before
		// super.onResume.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS");
		registerReceiver(mReceiver, mIntentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; replies sent while the screen is paused are not
		// received.
		unregisterReceiver(mReceiver);
		super.onPause();
	}
	
	/**
	 * Steps go phone, password, code, so back from code returns to password and back from password
	 * returns to phone; on the phone panel the screen closes with RESULT_CANCELED. The typed code
	 * is cleared on every press.
	 */
	@Override
	public void onBackPressed() {
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mSMSCode = "";
		if (mRegisterInputPhone.isShown()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (mRegisterInputCode.isShown()) {
			mRegisterInputPhone.setVisibility(View.GONE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.VISIBLE);
			setTitle(R.string.activity_register_title_password);
			mPasswordText.requestFocus();
		} else if (mRegisterInputPassword.isShown()) {
			mRegisterInputPhone.setVisibility(View.VISIBLE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.GONE);
			setTitle(R.string.activity_register_title_phone);
			mPhoneText.requestFocus();
		}

	}
	
	/**
	 * Same panel steps as the back key, but the progress dialog and mSMSCode are left untouched.
	 */
	@Override
	protected void onTitleBackPressed() {
		if (mRegisterInputPhone.isShown()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (mRegisterInputCode.isShown()) {
			mRegisterInputPhone.setVisibility(View.GONE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.VISIBLE);
			setTitle(R.string.activity_register_title_password);
			mPasswordText.requestFocus();
		} else if (mRegisterInputPassword.isShown()) {
			mRegisterInputPhone.setVisibility(View.VISIBLE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.GONE);
			mPhoneText.requestFocus();
			setTitle(R.string.activity_register_title_phone);
		}
	}

}
