/*
 * Runs a three-panel phone-number registration screen (phone number, password, SMS code), with one
 * panel visible at a time. Each step sends an action intent through sendAction, and the reply
 * comes back as a broadcast with the same action string, which showHint turns into the next panel
 * or an error message. The normal order is nav info, then order status, then password entry, then
 * the SMS code request, then registration. Registering, or choosing to log in with an existing
 * account, stores the phone number (and on most paths the RSA-encrypted password) in
 * Config.UserConfig and finishes with RESULT_OK. A 60-second resend lockout and the number the
 * last code went to let a second pass skip another request.
 */
package cn.com.bellarex.unite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.activity.AmsBrowserActivity;
import cn.com.bellarex.activity.BaseActivity;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.RegexUtil;

import com.chinaMobile.MobileAgent;
import com.feinno.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{


	/**
	 * Passed to AmsBrowserActivity when the license text is tapped.
	 */
	private final String FETION_LICENSE = "http://messenger.example/license/";

	/**
	 * Length of the resend lockout in milliseconds (60 s), counted down in 1-second ticks by
	 * countDownTimer.
	 */
	private final int COUNT_DOWN_TIMER = 60000;
	private LinearLayout mPhoneNextBtn;
	private LinearLayout mCodeNextBtn;
	private LinearLayout mPassWordNextBtn;
	private Button mGetSMSCodeBtn;
	private TextView mFetionLicense;
	private EditText mPhoneText;
	private EditText mPasswordText;
	private EditText mSmsCodeText;
	private TextView mSmsCodeHint;
	private LinearLayout mRegisterInputPhone, mRegisterInputCode, mRegisterInputPassword;
	private ImageView phoneBackBt, passwordBackBt, codeBackBt;
	/**
	 * Read from the phone field only when the phone panel's next button is tapped, so later edits
	 * to the field do not change it until then.
	 */
	private String mPhoneNumber;
	/**
	 * Kept in plain text until a login dialog or a successful registration encrypts it with
	 * RsaCipher before storing it.
	 */
	private String mPassWord;
	private IntentFilter mIntentFilter;
	private String mSMSCode;
	/**
	 * True while the resend lockout runs; cleared by the timer's onFinish or by accepting the
	 * status-400 dialog.
	 */
	private boolean mIsCountDown;
	/**
	 * Number the last successful code request was for, compared with mPhoneNumber so that a code
	 * is not requested again for the same number during the lockout.
	 */
	private String mSMSCodeNumber;

	private BroadcastReceiver mReceiver;
	private ProgressDialogF mProgressDialog;
	/**
	 * Only decides whether the order-status reply with code -102 is logged.
	 */
	private boolean isTest = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both no-title requests come before setContentView, because Android accepts window
		// features only before content is set.
		requestWindowNoTitle(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mProgressDialog = new ProgressDialogF(RegisterActivity.this);
		mProgressDialog.setIndeterminate(true);
		// Cancelable, so the back key can close the wait dialog while a request is still pending.
		mProgressDialog.setCancelable(true);
		setContentView(R.layout.unite_activity_register);
		mRegisterInputPhone = (LinearLayout) findViewById(R.id.registerInputPhone);
		mRegisterInputCode = (LinearLayout) findViewById(R.id.registerInputCode);
		mRegisterInputPassword = (LinearLayout) findViewById(R.id.registerInputPassword);
		mSmsCodeHint = (TextView) findViewById(R.id.textview_register_hint_register);
		phoneBackBt = (ImageView) findViewById(R.id.phone_back_bt);
		passwordBackBt = (ImageView) findViewById(R.id.password_back_bt);
		codeBackBt = (ImageView) findViewById(R.id.code_back_bt);
		phoneBackBt.setOnClickListener(this);
		passwordBackBt.setOnClickListener(this);
		codeBackBt.setOnClickListener(this);
		mPhoneNextBtn = (LinearLayout) findViewById(R.id.phone_num_next_bt);
		mPassWordNextBtn = (LinearLayout) findViewById(R.id.password_num_next_bt);
		mCodeNextBtn = (LinearLayout) findViewById(R.id.code_num_next_bt);
		mGetSMSCodeBtn = (Button) findViewById(R.id.btn_getSmsCode);
		mPhoneText = (EditText) findViewById(R.id.phoneText);
		mPhoneText.requestFocus();
		// A minimum length of 11 also makes the watcher filter this field down to digits, since
		// the watcher picks its filter by checking for exactly 11.
		TextLimitWatcher mTextLimitWatcher = new TextLimitWatcher(mPhoneNextBtn, 11, true);
		mTextLimitWatcher.setEditText(mPhoneText);
		mPhoneText.addTextChangedListener(mTextLimitWatcher);
		// The watcher runs only when the text changes, so each next button has to start out
		// disabled here until enough characters have been typed.
		mPhoneNextBtn.setEnabled(false);
		mPasswordText = (EditText) findViewById(R.id.passwordText);
		mTextLimitWatcher = new TextLimitWatcher(mPassWordNextBtn, 8, true);
		mTextLimitWatcher.setEditText(mPasswordText);
		mPassWordNextBtn.setEnabled(false);
		mPasswordText.addTextChangedListener(mTextLimitWatcher);
		mSmsCodeText = (EditText) findViewById(R.id.CodeText);
		mTextLimitWatcher = new TextLimitWatcher(mCodeNextBtn, 6, true);
		mTextLimitWatcher.setEditText(mSmsCodeText);
		mCodeNextBtn.setEnabled(false);
		mSmsCodeText.addTextChangedListener(mTextLimitWatcher);
		mFetionLicense = (TextView) findViewById(R.id.textFetionService);
		mFetionLicense.setOnClickListener(this);
		mPhoneNextBtn.setOnClickListener(this);
		mCodeNextBtn.setOnClickListener(this);

		mPassWordNextBtn.setOnClickListener(this);

		mGetSMSCodeBtn.setOnClickListener(this);

		// Passes every broadcast that matches the filter to showHint; it is registered only
		// between onResume and onPause.
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				showHint(intent);
			}
		};
	}


	/**
	 * Converts dp to pixels and rounds half up, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so
	 * 5 px.
	 */
	public static int dip2px ( Context context, float dpValue ) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return ( int ) ( dpValue * scale + 0.5f );
	}
	/**
	 * Maps a reply broadcast to UI, keyed first by action and then by the status code extra; for
	 * status 202 and some 200 replies it also checks the error-message text for known fragments.
	 */
	private void showHint(Intent intent)
	{
		String action = intent.getAction();
		// Missing status extras read as -1, which falls into each action's generic network-error
		// branch.
		int statueCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
		String content = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_ERROR_MESSAGE");

		// A nav info reply is left out because its 200 case goes straight on to registerStatus,
		// which does not show the dialog again, so the dialog stays up until the order-status
		// reply closes it.
		if (mProgressDialog.isShowing() && !"cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action))
		{
			mProgressDialog.dismiss();
		}

		if ("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action))
		{
			if (statueCode == 200)
			{
				// The number has passed the nav check, so next ask whether it is already
				// registered.
				registerStatus();
			}
			else if (statueCode == 202)
			{
				// A reply without an error message is a network error too.
				if (content == null)
				{
					EventStats.onEvent(11509010007L);

					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
														  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}
				else if (messageContain(content, "error code=\"400\""))
				{
					EventStats.onEvent(11509010007L);

					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
														  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}

				// A 202 reply whose message matches neither case shows no message, but the dialog
				// still has to be closed here, because the check at the top skipped nav info
				// replies.
				if (mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
			}
			else
			{
				EventStats.onEvent(11509010007L);

				Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this, R.string.activity_register_network_error,
													  Toast.LENGTH_SHORT);
				getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				getSMSCodeTimeoutToast.show();

				// Closed here for the same reason as in the 202 branch.
				if (mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
			}
		}
		else if ("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE".equals(action))
		{
			if (statueCode == 200)
			{
				// The code was sent, so move to the code panel.
				mRegisterInputPhone.setVisibility(View.GONE);
				mRegisterInputCode.setVisibility(View.VISIBLE);
				mRegisterInputPassword.setVisibility(View.GONE);
				mSmsCodeText.requestFocus();
				setTitle(R.string.activity_register_title_code);

				// Starting the lockout and recording the number together is what allows the phone
				// and password next buttons to skip a new request for this number during the next
				// 60 seconds.
				countDownTimer();
				mSMSCodeNumber = mPhoneNumber;
				Toast getSMSCodeOKToast = ToastUtil.makeText(this, R.string.activity_register_smscode_ok,
													  Toast.LENGTH_SHORT);
				getSMSCodeOKToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

				getSMSCodeOKToast.show();
			}
			else if (statueCode == 202)
			{
				// Only the three error-code fragments below are acted on; any other 202 message
				// leaves the screen unchanged apart from the dialog already closed above.
				if (messageContain(content, "error-code=\"423\""))
				{
					EventStats.onEvent(11509010007L);

					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
														  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

					getSMSCodeTimeoutToast.show();
				}
				else if (messageContain(content, "error-code=\"430\""))
				{
					String message = getString(R.string.activity_register_smscode_message_430, mPhoneNumber);
					// Offers to log in with this number instead; accepting stores the name and
					// encrypted password and ends the screen with RESULT_OK, while cancel only
					// closes the dialog.
					new AlertDialogF.AlertDialogBuilder(this).setTitle(
						R.string.dialog_title_alert).setMessage(message).setPositiveButton(
						R.string.btn_login,
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Config.UserConfig.putString3("USER_LONIN_NAME",
														   mPhoneNumber);
							Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD",
														   RsaCipher.encrypt(mPassWord));
							setResult(Activity.RESULT_OK);
							finish();
						}
					}).setNegativeButton(android.R.string.cancel,
						 new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{
							dialog.dismiss();
						}
					}).show();
				}
				else if (messageContain(content, "error-code=\"431\""))
				{
					Toast getSMSCodeStatusToast = ToastUtil.makeText(this,
														  R.string.activity_register_smscode_message_431, Toast.LENGTH_SHORT);
					getSMSCodeStatusToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeStatusToast.show();
				}
			}
			else
			{
				EventStats.onEvent(11509010007L);

				Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
													  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
				getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				getSMSCodeTimeoutToast.show();
			}
		}
		else if ("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER".equals(action))
		{
			if (statueCode == 200)
			{
				// A 200 reply can still carry an error: the -104 fragment is reported, only
				// content containing "user sid" counts as success, and anything else counts as a
				// network error.
				if (messageContain(content, "error code=\"-104\""))
				{
					EventStats.onEvent(11509010005L);

					Toast getSMSCodeStatusToast = ToastUtil.makeText(this,
														  R.string.activity_register_smscode_message_104, Toast.LENGTH_SHORT);
					getSMSCodeStatusToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

					getSMSCodeStatusToast.show();
				}
				else if (messageContain(content, "user sid"))
				{
					// On success the credentials are stored before finishing, so the caller finds
					// them as soon as RESULT_OK arrives.
					Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD",
													   RsaCipher.encrypt(mPassWord));
					Config.UserConfig.putString3("USER_LONIN_NAME", mPhoneNumber);
					setResult(Activity.RESULT_OK);

					finish();
				}
				else
				{
					EventStats.onEvent(11509010007L);

					final Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
													  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}
			}
			else if (statueCode == 400)
			{
				// On a 400 reply, accepting returns to the password panel and clears mIsCountDown,
				// so the next password tap requests a new code instead of jumping back to the code
				// panel.
				String message = getString(R.string.activity_register_smscode_message_400);
				new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.dialog_title_alert)
				.setMessage(message)
				.setPositiveButton(
					R.string.activity_register_smscode_dialog_400,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
										int which)
					{
						dialog.dismiss();
						mRegisterInputPhone.setVisibility(View.GONE);
						mRegisterInputCode.setVisibility(View.GONE);
						mRegisterInputPassword
						.setVisibility(View.VISIBLE);
						setTitle(R.string.activity_register_title_password);
						mIsCountDown = false;

					}
				})
				.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
										int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
			else if (statueCode == 409)
			{
				// A 409 reply gets the same log-in dialog and stores the same values as the 430
				// case of the SMS code reply.
				EventStats.onEvent(11509010006L);

				String message = getString(R.string.activity_register_smscode_message_430,
										   mPhoneNumber);
				new AlertDialogF.AlertDialogBuilder(this).setTitle(
					R.string.dialog_title_alert).setMessage(message).setPositiveButton(
					R.string.btn_login,
					new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						final String localEncryptedPwd = RsaCipher.encrypt(mPassWord);

						Config.UserConfig.putString3("USER_LONIN_NAME",
													   mPhoneNumber);

						Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD",localEncryptedPwd);

						setResult(Activity.RESULT_OK);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel,
					 new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
			else
			{
				EventStats.onEvent(11509010007L);

				Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
													  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
				getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

				getSMSCodeTimeoutToast.show();
			}
		}
		else if ("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS".equals(action))
		{
			if (statueCode == 200)
			{
				// A plain substring check, so any content that contains "101" anywhere takes this
				// branch.
				if (messageContain(content, "101"))
				{
					String message = getString(
						R.string.activity_register_smscode_message_430,
						mPhoneNumber);
					new AlertDialogF.AlertDialogBuilder(this).setTitle(
						R.string.dialog_title_alert).setMessage(message).setPositiveButton(
						R.string.btn_login,
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{
							dialog.dismiss();
							setResult(Activity.RESULT_OK);
							// This path stores only the login name, with no password.
							Config.UserConfig.putString3(
								"USER_LONIN_NAME", mPhoneNumber);
							finish();
						}
					})
					.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{
							dialog.dismiss();
						}
					}).show();
				}
				else
				{
					// The number is free, so continue to the password panel.
					mRegisterInputPhone.setVisibility(View.GONE);
					mRegisterInputCode.setVisibility(View.GONE);
					mRegisterInputPassword.setVisibility(View.VISIBLE);
					mPasswordText.requestFocus();
					setTitle(R.string.activity_register_title_password);
				}

			}
			else if (statueCode == -102)
			{
				// No message is shown for -102; the wait dialog was already closed at the top of
				// showHint.
				if(isTest)
				{
					Log.e("register","code="+statueCode);
				}
			}
			else
			{
				EventStats.onEvent(11509010007L);

				Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
													  R.string.activity_register_network_error, Toast.LENGTH_SHORT);
				getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

				getSMSCodeTimeoutToast.show();
			}

		}

	}
	/**
	 * Returns false for null or empty messages, so callers can pass the extra unchecked.
	 */
	private boolean messageContain(String message, String key){
		if(StringUtils.isEmpty(message)) return false;
		return message.contains(key);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId())
		{
			case R.id.textFetionService:
				intent = new Intent();
				intent.setClass(RegisterActivity.this, AmsBrowserActivity.class);
				intent.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG", FETION_LICENSE);
				intent.putExtra("cn.com.bellarex.logic.AccountLogic.ACTION_TITLE",
						getString(R.string.activity_register_fetionservice_webview));
				startActivity(intent);
				break;
			case R.id.btn_getSmsCode:
				// Taps during the lockout are ignored, in addition to the button being disabled by
				// the timer.
				if (!mIsCountDown)
				{
					getSMSCode();
				}
				break;
			case R.id.phone_num_next_bt:
				mPhoneNumber = mPhoneText.getText().toString();
				// Requires a leading 1, one or more digits 3 to 8, then nine digits; for example
				// 13812345678 is 1, 3 and then 812345678.
				if (!RegexUtil.matches("^[1][3-8]+\\d{9}$",
						mPhoneNumber))
				{
					EventStats.onEvent(11509010004L);

					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
							R.string.activity_register_phone_error, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}
				else
				{
					// If a code was sent to this number in the last 60 seconds, skip the network
					// check and go straight to the password panel.
					if (mIsCountDown && mPhoneNumber.equals(mSMSCodeNumber))
					{
						mRegisterInputPhone.setVisibility(View.GONE);
						mRegisterInputPassword.setVisibility(View.VISIBLE);
						mRegisterInputCode.setVisibility(View.GONE);
						setTitle(R.string.activity_register_title_password);
					}
					else
					{
						// Starts the request chain: nav info, then order status, then the password
						// panel.
						getNavInfo();
					}
				}
				break;
			case R.id.phone_back_bt:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			// Leaving the password panel goes back to phone entry.
			case R.id.password_back_bt:
				mRegisterInputPhone.setVisibility(View.VISIBLE);
				mRegisterInputCode.setVisibility(View.GONE);
				mRegisterInputPassword.setVisibility(View.GONE);
				mPhoneText.requestFocus();
				setTitle(R.string.activity_register_title_phone);
				break;
			// Leaving the code panel goes back to the password panel, the step before it.
			case R.id.code_back_bt:
				mRegisterInputPhone.setVisibility(View.GONE);
				mRegisterInputCode.setVisibility(View.GONE);
				mRegisterInputPassword.setVisibility(View.VISIBLE);
				setTitle(R.string.activity_register_title_password);
				mPasswordText.requestFocus();
				break;
			case R.id.code_num_next_bt:
				mSMSCode = mSmsCodeText.getText().toString();
				if (StringUtils.isEmpty(mSMSCode))
				{
					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
						R.string.activity_register_input_smscode, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}
				else
				{
					register();
				}
				break;
			case R.id.password_num_next_bt:
				mPassWord = mPasswordText.getText().toString();

				// Accepts 8 to 16 characters; the watcher already keeps the button disabled below
				// 8 characters.
				if (StringUtils.isEmpty(mPassWord)
						|| mPassWord.length() < 8 || mPassWord.length() > 16)
				{
					Toast getSMSCodeTimeoutToast = ToastUtil.makeText(this,
							R.string.activity_register_password, Toast.LENGTH_SHORT);
					getSMSCodeTimeoutToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					getSMSCodeTimeoutToast.show();
				}
				else
				{
					// During the lockout, for the same number, show the code panel again without
					// requesting a second code.
					if (mIsCountDown && mPhoneNumber.equals(mSMSCodeNumber))
					{
						mRegisterInputPhone.setVisibility(View.GONE);
						mRegisterInputPassword.setVisibility(View.GONE);
						mRegisterInputCode.setVisibility(View.VISIBLE);
						setTitle(R.string.activity_register_title_code);
					}
					else
					{
						getSMSCode();
					}
				}
				break;
		}
	}

	/**
	 * Resets the message and centres the dialog on each call, because the same dialog instance is
	 * reused for every request.
	 */
	private void showProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.setMessage(getString(R.string.activity_register_wait));
			mProgressDialog.getWindow().setGravity(Gravity.CENTER);
			mProgressDialog.show();
		}
	}

	/**
	 * The reply arrives as a broadcast with the same action and is handled in showHint.
	 */
	private void getNavInfo()
	{
		showProgress();
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		intent.putExtra("cn.com.fetion.activity.RegisterActivity.EXTRA_SOURCE", 9999);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", mPhoneNumber);
		sendAction(intent);
	}

	/**
	 * Only one timer can run at a time; the flag is set after start so that repeated success
	 * replies do not stack timers.
	 */
	private void countDownTimer()
	{
		if (!mIsCountDown)
		{
			new CountDownTimer(COUNT_DOWN_TIMER, 1000)
			{

				@Override
				public void onTick(long arg0)
				{
					// Each tick keeps the button disabled and shows the whole seconds left, e.g.
					// 59500 ms remaining shows 59.
					mGetSMSCodeBtn.setTextColor(0xFF0076D3);
					mGetSMSCodeBtn.setEnabled(false);
					mGetSMSCodeBtn.setText((arg0 / 1000) + "");
				}

				@Override
				public void onFinish()
				{
					// Re-enables sending and clears the lockout flag, so the next request for any
					// number goes to the network.
					mGetSMSCodeBtn.setTextColor(0xFF0076D3);
					mGetSMSCodeBtn.setEnabled(true);
					mGetSMSCodeBtn.setText(R.string.activity_register_get_smscode);
					mIsCountDown = false;
				}
			}.start();
			mIsCountDown = true;
		}
	}

	/**
	 * Strips unwanted characters from the watched field and enables the
	 * next button once the text reaches the minimum length.
	 */
	class TextLimitWatcher implements TextWatcher {

		/**
		 * View whose enabled state follows the length of the filtered text.
		 */
		View nextButton;
		/**
		 * When false, the watcher ignores changes.
		 */
		boolean enabled;
		View editText;
		int minLength;

		/**
		 * minLength also selects the filter: 11 keeps only digits, and any other value removes CJK
		 * ideographs.
		 */
		TextLimitWatcher(View nextButton, int minLength,boolean enabled) {
			this.nextButton = nextButton;
			this.minLength = minLength;
			this.enabled = enabled;
		}

		/**
		 * Must be called before text changes arrive, because onTextChanged does nothing while
		 * editText is null.
		 */
		public void setEditText(View et) {
			editText = et;
		}
		/**
		 * Filters the field's text, writes it back only if it changed, and then sets the button
		 * from the new length.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (enabled && editText!=null) {
				String editable = ((EditText) editText).getText()
						.toString();
				String str = null;
				if (minLength==11) {
					str = stripNonDigits(editable.toString());
				} else{
					str = stripChinese(editable.toString());
				}
				// setText fires this watcher again; on that pass the text already equals the
				// filtered result, so it is not written again and the loop stops. The cursor is
				// moved to the end because setText resets it.
				if (!editable.equals(str)) {
					((EditText) editText).setText(str);
					((EditText) editText).setSelection(str
							.length());
				}
				// For example, a 6-character password keeps its button disabled, and the button is
				// enabled at 8 characters.
				if (str.length() < minLength) {
					nextButton.setEnabled(false);
				}
				else if (str.length() >= minLength) {
					nextButton.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		/**
		 * Removes characters in the U+4E00 to U+9FA5 range and trims leading and trailing
		 * whitespace, so spaces at either end of a password are also dropped.
		 */
		public String stripChinese(String str) throws PatternSyntaxException {
			String regex = "[\u4E00-\u9FA5]";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			str = m.replaceAll("").trim();
			return str;
		}

		/**
		 * Keeps only ASCII digits, so pasted text such as "138-1234-5678" becomes 13812345678.
		 */
		public String stripNonDigits(String str) throws PatternSyntaxException {
			String regex = "[^0-9]";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			str = m.replaceAll("").trim();
			return str;
		}
	}

	/**
	 * Requests an SMS code for mPhoneNumber, sending along a random four-digit value and a session
	 * id derived from it.
	 */
	private void getSMSCode()
	{
		// The hint on the code panel is set now, before the reply, and names the number the code
		// is for.
		mSmsCodeHint.setText(getString(R.string.activity_register_hint_register, mPhoneNumber));
		showProgress();
		StringBuffer str = new StringBuffer();
		double randomDouble = Math.random();
		// Scales [0, 1) to [1000, 9999) and rounds, so the value is always four digits between
		// 1000 and 9999.
		randomDouble = randomDouble * 8999d + 1000d;
		String random = "" + Math.round(randomDouble);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Session id: MD5 of "phone%date$code", formatted like a UUID
		String picSessionId = Md5Util.md5(str.append(mPhoneNumber)
										  .append("%").append(sdf.format(new Date())).append("$").append(random)
										  .toString());
		// Needs at least 20 characters, or substring throws.
		picSessionId = toUUID(picSessionId);

		// The reply is handled in the ACTION_GETSMSCODE branch of showHint.
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICCODE", random);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICSESSIONID", picSessionId);
		sendAction(intent);
	}

	/**
	 * Uppercases the string and splits it 8-4-4-4-rest; a 32-character string becomes the
	 * 8-4-4-4-12 layout of a UUID.
	 */
	public static String toUUID(String uuid)
	{
		uuid = uuid.toUpperCase();

		return new StringBuffer().append(uuid.substring(0, 8)).append("-").
				append(uuid.substring(8, 12)).append("-").append(uuid.substring(12, 16)).append("-").
				append(uuid.substring(16, 20)).append("-").
				append(uuid.substring(20)).toString();

	}

	/**
	 * Sends the code, password and number collected on the three panels; the reply is handled in
	 * the ACTION_REGISTER branch of showHint.
	 */
	private void register()
	{
		showProgress();
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_SMSCODE", mSMSCode);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_INPUTPASSWORD", mPassWord);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		sendAction(intent);

	}

	/**
	 * Sent only after a successful nav info reply, without showing the dialog again, since that
	 * dialog is still up.
	 */
	private void registerStatus()
	{
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", mPhoneNumber);
		sendAction(intent);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobileAgent.onResume(this);
		// The filter lists exactly the four actions that showHint handles.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER");
		mIntentFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// From Android 13 the receiver can be registered with an export flag;
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mReceiver, mIntentFilter);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobileAgent.onPause(this);
		// Unregistered on every pause, so replies that arrive while the screen is paused are not
		// delivered to showHint.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onBackPressed()
	{
		if (mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		// Any typed code is cleared on every back press, including presses that only change panel.
		mSMSCode = "";
		if (mRegisterInputPhone.isShown())
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if (mRegisterInputCode.isShown())
		{
			mRegisterInputPhone.setVisibility(View.GONE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.VISIBLE);
			setTitle(R.string.activity_register_title_password);
			mPasswordText.requestFocus();
		}
		else if (mRegisterInputPassword.isShown())
		{
			mRegisterInputPhone.setVisibility(View.VISIBLE);
			mRegisterInputCode.setVisibility(View.GONE);
			mRegisterInputPassword.setVisibility(View.GONE);
			setTitle(R.string.activity_register_title_phone);
			mPhoneText.requestFocus();
		}
	}
}
