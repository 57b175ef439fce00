/*
 * Drives the login screen. Both login paths first ask the account logic for the number's
 * navigation info and go on only when it answers status 200 with a positive user id. The password
 * path then sends the login itself. The SMS path either hands the number and the caller's extras
 * to UniteLoginSmsActivity, or, when another screen asked for login, requests a code and lets
 * LoginSmsActivity collect it, coming back through onActivityResult to log in here. Registration
 * also comes back through onActivityResult and logs in with the stored credentials.
 */
package cn.com.bellarex.unite.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.AmsActivity;
import cn.com.bellarex.activity.BaseActivity;
import cn.com.bellarex.activity.BulkSMSListActivity;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.LoginSmsActivity;
import cn.com.bellarex.activity.RegisterActivity;
import cn.com.bellarex.activity.SettingActivity;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.transfer.activity.TransferToContactActivity;

/**
 * Login with a password or an SMS code, or registration followed by login. The reply of the login
 * is shown through UniteLoginSmsActivity.showHint, which on success opens the screen the login was
 * asked for. Started with "ACTION_NEED_LOGIN" it returns RESULT_OK once logged in and opens nothing.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** The number of the last login attempt. */
	public static String userName;

	/** What a widget asked to open after login ("opentypewidget"): 0 user info, 1 take photo, -1 none. */
	public static int openTypeFromWidget = -1;

	/**
	 * Request codes that tell onActivityResult which screen is answering; each screen is started
	 * with exactly one of them.
	 */
	private static final int REQUEST_CODE_REGISTER = 1;
	private static final int REQUEST_CODE_SMS_LOGIN = 2;
	private static final int REQUEST_CODE_SMS_PASSWORD = 3;

	private EditText mNameText;
	private EditText mPasswordText;
	private ProgressDialogF mProgressDialog;

	/**
	 * Opens the screen a launcher shortcut asked for before it sent the user to login
	 * (Launcher.loginType): 0 chats, 1 contacts, 2 bulk SMS, 3 user info, 4 settings, 5 the app list; any other
	 * value the two-tab screen.
	 */
	public static void openWhichActivity(Activity activity) {
		Intent intent;
		switch (Launcher.loginType) {
		case 0:
			intent = new Intent(activity, ContactAndConversationListActivity.class).putExtra("tab", 0);
			break;
		case 1:
			intent = new Intent(activity, ContactAndConversationListActivity.class).putExtra("tab", 1);
			// The share a shortcut brought to login goes on to the contacts.
			intent.putExtra(Intent.EXTRA_TEXT, activity.getIntent().getStringExtra(Intent.EXTRA_TEXT));
			intent.putExtra(TransferToContactActivity.PARENTINTENT,
					activity.getIntent().getStringExtra(TransferToContactActivity.PARENTINTENT));
			break;
		case 2:
			intent = new Intent(activity, BulkSMSListActivity.class);
			break;
		case 3:
			intent = new Intent(activity, UserInfoActivity.class);
			break;
		case 4:
			intent = new Intent(activity, SettingActivity.class);
			break;
		case 5:
			intent = new Intent(activity, AmsActivity.class);
			break;
		default:
			intent = new Intent(activity, ContactAndConversationListActivity.class);
			break;
		}
		// The shortcut's request is used up once it is acted on, so a later login opens the
		// default screen unless the type is set again.
		Launcher.loginType = -1;
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.btn_login);
		// Read on every creation, so a login started without the extra resets the value to -1.
		openTypeFromWidget = getIntent().getIntExtra("opentypewidget", -1);

		mNameText = (EditText) findViewById(R.id.edittext_login_name);
		mPasswordText = (EditText) findViewById(R.id.edittext_login_password);
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_login_sms).setOnClickListener(this);
		findViewById(R.id.button_login_register).setOnClickListener(this);
		mNameText.setText(Config.UserConfig.getString3("USER_LONIN_NAME", userName));

		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.activity_launcher_login_wait));
		// Touching outside does not cancel the dialog, so only a cancel through the dialog itself,
		// such as the back key, sends the cancel-login action.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendAction(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN"));
			}
		});
	}

	/**
	 * True when another screen started this one to get a result back rather than to have the next
	 * screen opened.
	 */
	private boolean isNeedLogin() {
		return ACTION_NEED_LOGIN.equals(getIntent().getAction());
	}

	@Override
	public void onClick(View v) {
		// The number is trimmed for every button, while the password is taken as typed, spaces
		// included.
		String name = mNameText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.button_login:
			String password = mPasswordText.getText().toString();
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.activity_login_toast_name_empty);
			} else if (TextUtils.isEmpty(password)) {
				showToast(R.string.activity_login_toast_password_empty);
			} else {
				// Login type 0 with no ka marks a password login; the SMS path passes the type and
				// ka its code screen returned.
				login(name, password, 0, null);
			}
			break;
		case R.id.button_login_sms:
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.activity_login_toast_name_empty);
			} else {
				smsLogin(name);
			}
			break;
		case R.id.button_login_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
			break;
		}
	}

	private void showToast(int resId) {
		Toast toast = ToastUtil.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/** Navigation info for the number first, then the login with the user id it gives. */
	private void login(final String name, final String password, final int loginType, final String ka) {
		// Recorded before the request, so it holds the attempted number even when the login fails.
		userName = name;
		mProgressDialog.show();
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", name);
		sendAction(intent, new ActionCallback() {
			@Override
			public void onActionResult(Intent result) {
				int userId = result.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", -1);
				// A status other than 200, or a missing or non-positive user id, stops the chain
				// here, and showHint is handed the navigation reply instead of a login reply.
				if (200 != result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1) || userId <= 0) {
					mProgressDialog.dismiss();
					UniteLoginSmsActivity.showHint(LoginActivity.this, result);
					return;
				}
				// The dialog shown above stays up across both requests and is dismissed by
				// whichever reply ends the chain.
				Intent login = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
				login.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", userId);
				login.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", name);
				login.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_PASSWORD", password);
				login.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", loginType);
				login.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA", ka);
				sendAction(login, new ActionCallback() {
					@Override
					public void onActionResult(Intent result) {
						mProgressDialog.dismiss();
						// RESULT_OK is set only when another screen asked for login and the login
						// answered 200; showHint is called either way with the login's reply.
						if (isNeedLogin() && 200 == result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)) {
							setResult(RESULT_OK);
						}
						UniteLoginSmsActivity.showHint(LoginActivity.this, result);
					}
				});
			}
		});
	}

	/**
	 * Navigation info for the number first: it gives the connection the code is asked for on. Then
	 * the code.
	 */
	private void smsLogin(final String name) {
		mProgressDialog.show();
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", name);
		sendAction(intent, new ActionCallback() {
			@Override
			public void onActionResult(Intent result) {
				// The dialog is dismissed before any branch; requestSmsPassword shows it again for
				// its own request.
				mProgressDialog.dismiss();
				if (200 != result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)
						|| result.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", -1) <= 0) {
					UniteLoginSmsActivity.showHint(LoginActivity.this, result);
				} else if (isNeedLogin()) {
					// The login has to come back here, so only the code is asked for on another screen.
					requestSmsPassword(name);
				} else {
					// The extras a widget or shortcut brought here go on with the login.
					startActivityForResult(new Intent(LoginActivity.this, UniteLoginSmsActivity.class).putExtras(getIntent())
							.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", name), REQUEST_CODE_SMS_LOGIN);
				}
			}
		});
	}

	/** Has the code sent to the number, then lets LoginSmsActivity take it. */
	private void requestSmsPassword(final String name) {
		mProgressDialog.show();
		Intent intent = new Intent("cn.com.bellarex.logic.SmsPasswordLogic.ACTION_GET_SMS_VERIFYCODE");
		intent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_MOBILE_NUMBER", name);
		sendAction(intent, new ActionCallback() {
			@Override
			public void onActionResult(Intent result) {
				mProgressDialog.dismiss();
				// 285 means the code was sent.
				if (285 == result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)) {
					// The ka from this reply goes to LoginSmsActivity; onActivityResult later
					// reads a ka from that screen's result data and passes it to login.
					startActivityForResult(new Intent(LoginActivity.this, LoginSmsActivity.class)
							.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER", name)
							.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA",
									result.getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA")),
							REQUEST_CODE_SMS_PASSWORD);
				} else {
					// Any other status, including a failed request, only shows the network error
					// toast, and the user can press the SMS button again.
					showToast(R.string.activity_login_sms_network_error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_REGISTER:
			if (RESULT_OK == resultCode) {
				// The register screen leaves the number and the encrypted password in the user
				// config, and in its result where there is no user config yet (no one has logged in).
				String name = data != null ? data.getStringExtra("USER_LONIN_NAME") : Config.UserConfig.getString3("USER_LONIN_NAME", null);
				String encrypted = data != null ? data.getStringExtra("USER_ENCRYPTED_PASSWORD")
						: Config.UserConfig.getString3("USER_ENCRYPTED_PASSWORD", null);
				// The name field is filled even when the password is missing, so the user can
				// still finish the login by hand.
				mNameText.setText(name);
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(encrypted)) {
					// The register screen keeps the password encrypted, so it is decrypted here
					// both for the field and for login, which takes the plain password just as the
					// password button does.
					String password = RsaCipher.decrypt(encrypted);
					mPasswordText.setText(password);
					login(name, password, 0, null);
				}
			}
			break;
		case REQUEST_CODE_SMS_PASSWORD:
			if (RESULT_OK == resultCode) {
				// The password is the one stored encrypted in the user config. The login type
				// falls back to 1 when the result omits it, unlike the 0 the password button
				// sends.
				login(mNameText.getText().toString().trim(),
						RsaCipher.decrypt(Config.UserConfig.getString3("USER_ENCRYPTED_PASSWORD", null)),
						data.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 1),
						data.getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA"));
			}
			break;
		case REQUEST_CODE_SMS_LOGIN:
			// That screen logged in and opened the next screen itself.
			if (2 == resultCode) {
				// Any other result code leaves this screen open so the user can try again.
				finish();
			}
			break;
		}
	}
}
