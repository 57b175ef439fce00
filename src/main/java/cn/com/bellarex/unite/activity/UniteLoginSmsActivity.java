/*
 * Runs the SMS-code login screen. On creation it asks the logic layer for a verification code for
 * the phone number passed in the intent. A 60-second countdown locks the resend button, and an SMS
 * broadcast receiver can fill in the code and log in automatically. Login is two chained actions
 * sent through sendAction: a navigation-info request whose successful result starts the login
 * action carrying the number, code and key. The static showHint turns a result's status code or
 * registration event into a toast, a dialog, or on success a sync account and the next screen. The
 * callbacks, the receiver and the back handling share mKa, mIsCountDown and mAlertDialogF.
 */
package cn.com.bellarex.unite.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseActivity;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.receiver.BootCompletedReceiver;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;

import com.chinaMobile.MobileAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Activity owning the code field, the resend and login buttons, and the receiver that reads the
 * code from an incoming SMS; the logic layer does all network work in response to the intents
 * built here.
 */
public class UniteLoginSmsActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_FSMSRECEIVED = "cn.com.bellarex.receiver.SmsReceiver.SMS_RECEIVED";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String ACTION_START = "cn.com.bellarex.logic.AccountLogic.ACTION_START";
    public static final String EXTRA_SMS_MESSAGEBODY = "cn.com.bellarex.receiver.SmsReceiver.EXTRA_SMS_MESSAGEBODY";
    public static final String START_LOGIN = "START_LOGIN";
    public static final String SWITCH_TAB = "tab";
    private EditText mPassword; // 验证码
    private String moblieNumber; // 账号
    private ProgressDialogF mProgressDialog;// 进度框
    /**
     * Countdown length in milliseconds; with the 1000 ms tick in countDownTimer the resend button
     * shows whole seconds left.
     */
    private final int COUNT_DOWN_TIMER = 60 * 1000;
    /**
     * Compared with each PDU's originating address; concatenation starts only from a PDU sent from
     * exactly this address.
     */
    private final String fSmsReceivedNumber = "12520";
    /**
     * Code length shared by the length filter, the watcher threshold that enables login, and the
     * substring taken from the SMS; the watcher also uses it to choose digit-only filtering.
     */
    private final int MAX_SMSPASSWORD_LENGTH = 6; // 验证码最大长度
    private Button mGetSMSCodeBtn; // 验证码按钮
    private Button mLoginBtn; // 登录按钮
    /**
     * Key sent with the login action; it starts from the intent extra and is replaced only when a
     * code request returns status 285.
     */
    private String mKa = null;
    /**
     * True while a timer is running, so onResume and the resend button cannot stack a second timer
     * on the button.
     */
    private boolean mIsCountDown;// 是否倒计时标志
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;
    private ImageView titleBackBT;
    /**
     * Holds the latest back-confirmation dialog so the SMS receiver can close it before logging in
     * automatically.
     */
    private Dialog mAlertDialogF; // 对话框
    private ProgressBar mProgressBar; // 进度条
    private TextView mProgressTxt; // 进度条文字

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so both
        // requests come before the layout is set.
        requestWindowNoTitle(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unite_activity_sms_login);
        mProgressBar = (ProgressBar) findViewById(R.id.smslogin_progress);
        mProgressTxt = (TextView) findViewById(R.id.smslogin_progress_text);
        mPassword = (EditText) findViewById(R.id.smspassword);
        mGetSMSCodeBtn = (Button) findViewById(R.id.btn_getSmsCode);
        mLoginBtn = (Button) findViewById(R.id.btn_sms_login);
        titleBackBT = (ImageView) findViewById(R.id.sms_code_back_bt);
        titleBackBT.setOnClickListener(this);
        // 验证码
        PasswordInputWatcher passwordWatcher = new PasswordInputWatcher(mLoginBtn, MAX_SMSPASSWORD_LENGTH, true);
        passwordWatcher.setTarget(mPassword);
        mPassword.addTextChangedListener(passwordWatcher);
        // The watcher runs only on text changes, so the button starts disabled to match the empty
        // field.
        mLoginBtn.setEnabled(false);
        // 获取携带的信息账号、Ka
        moblieNumber = this.getIntent().getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER");
        mKa = this.getIntent().getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA");
        // 初始化进度框
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog, for example with the back key, sends the cancel-login
        // action to the logic layer.
        mProgressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendAction(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN"));
            }
        });
        // 按钮点击事件
        mGetSMSCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The first filter drops a whole inserted chunk (returns an empty replacement) whenever
        // RegexUtil.isNumeric rejects it, instead of removing only the bad characters; returning
        // null keeps the input. The length filter then caps the field at six characters.
        mPassword.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (!RegexUtil.isNumeric(source.toString())) {
                            return "";
                        }
                        return null;
                    }
                }, new InputFilter.LengthFilter(MAX_SMSPASSWORD_LENGTH)
        });
        // Created here but registered only in onResume, so no SMS is handled before the first
        // resume.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_SMS_RECEIVED.equals(intent.getAction())) {
                    boolean isParsed = false;
                    StringBuilder messageBody = null;
                    Bundle extras = intent.getExtras();
                    // The standard SMS broadcast carries each part of a multi-part message as a
                    // byte[] PDU under "pdus"; the single-argument createFromPdu used below is
                    // deprecated, hence the annotation on onCreate.
                    Object[] messages = (Object[]) extras.get("pdus");
                    // Only the first PDU from the expected sender opens the body; every later PDU
                    // is appended whatever its sender. For PDUs from [other, expected, other] the
                    // body is the second text plus the third.
                    for (Object msgBody : messages) {
                        SmsMessage threePartMessage = SmsMessage.createFromPdu((byte[]) msgBody);
                        if (messageBody != null) {
                            messageBody.append(threePartMessage.getMessageBody());
                        } else {
                            if ((fSmsReceivedNumber.equals(threePartMessage.getOriginatingAddress())) && (messageBody == null)) {
                                isParsed = true;
                                messageBody = new StringBuilder(threePartMessage.getMessageBody());
                            }
                        }
                    }
                    // isParsed is set only together with messageBody, so the body is never null
                    // here.
                    if (isParsed) {
                        String messages1 = messageBody.toString();
                        // The SMS is ignored unless it contains the text of this string resource,
                        // which keeps unrelated messages from the same sender from being used.
                        if (!messages1.contains(context.getString(R.string.activity_login_feinno_sms_password))) {
                            return;
                        }
                        // Only called once the body contains the expected code-message marker; the
                        // first 6 characters of the trimmed body, or the whole shorter body, are
                        // taken as the code, so the message text must start with the code.
                        String trimmedBody = messages1.trim();
                        String password = trimmedBody.substring(0, Math.min(trimmedBody.length(), MAX_SMSPASSWORD_LENGTH));
                        if (TextUtils.isEmpty(password)) {
                            return;
                        }
                        // Closes a pending back-confirmation dialog so the user is not left on it
                        // while login runs.
                        if (mAlertDialogF != null && mAlertDialogF.isShowing()) {
                            mAlertDialogF.dismiss();
                        }
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mProgressTxt.setVisibility(View.INVISIBLE);
                        // setText triggers the watcher, which filters the text and enables the
                        // login button; login() is then called directly without waiting for a
                        // click.
                        mPassword.setText(password);
                        login();
                    }
                }
            }
        };
        // The first code request goes out on creation; the countdown that locks the resend button
        // starts in onResume.
        getVarfiyCode(moblieNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        // finish() does not return early, so the receiver registration and countdown below still
        // run on this resume.
        if (AccountState.isOnline()) {
            finish();
        }
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_SMS_RECEIVED);
            mIntentFilter.setPriority(Integer.MAX_VALUE);
            // Registered on the first onResume only and unregistered in onDestroy, so it stays
            // active while paused. Requiring BROADCAST_SMS limits senders to holders of
            // that permission, and the maximum priority lets it see the SMS before lower-priority
            // receivers.
            registerReceiver(mReceiver, mIntentFilter, android.Manifest.permission.BROADCAST_SMS, null);
        }
        // Called on every resume; the mIsCountDown guard makes it a no-op while a timer is already
        // running.
        countDownTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
    }

    // 登录
    private void login() {
        // Read from the field so the button and the SMS auto-fill paths both use whatever text is
        // currently there; it is captured as final for the nested callbacks.
        final String password = mPassword.getText().toString();// 密码
        // 密码加密 保存

        Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", RsaCipher.encrypt(password));
        // Shown before the first action; every branch of the callbacks below dismisses it before
        // showing any result.
        mProgressDialog.setMessage(getString(R.string.activity_launcher_login_wait));
        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        mProgressDialog.show();
        // 传递参数
        Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
        intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", moblieNumber);
        // Also stored in a static field on LoginActivity for other screens to read.
        LoginActivity.userName = moblieNumber;
        sendAction(intent, new ActionCallback() { // 获取导航信息后执行登录
                    @Override
                    public void onActionResult(Intent result) {
                        // Both extras default to -1 when absent, so a missing status or a
                        // non-positive user id goes to the else branch. For example status 200
                        // with user id -1 shows the hint for the navigation result instead of
                        // logging in.
                        if (200 == result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)
                                && result.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", -1) > 0) {
                            Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
                            intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID",
                                    result.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", -1));
                            intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", moblieNumber);
                            intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_PASSWORD", password);
                            intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 1);
                            intent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA", mKa);
                            // Step two performs the login; its result comes back through the
                            // nested callback.
                            sendAction(intent, new ActionCallback() {
                                @Override
                                public void onActionResult(Intent result) {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    // When the boolean flag read here is set, the user gets a
                                    // toast and a cancel-login action is sent instead of the
                                    // normal result handling.
                                    if (result.getBooleanExtra("EXTRA_IS_NOT_CMCC", false)) {
                                        Toast toast = ToastUtil.makeText(UniteLoginSmsActivity.this, R.string.activity_login_name_not_cmcc,
                                                Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                        toast.show();
                                        Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
                                        sendAction(intent);
                                    } else {
                                        // The result's action decides in showHint whether a
                                        // failure appears as a toast or a dialog.
                                        showHint(UniteLoginSmsActivity.this, result);
                                    }
                                };
                            });
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // Reached for a failed navigation step; showHint maps its status code
                            // the same way as for a login result.
                            showHint(UniteLoginSmsActivity.this, result);
                        }
                    }
                });
    }

    // 验证码获取
    private void getVarfiyCode(String mobileNumber) {
        EventStats.onEvent(11509010002L);
        // 传递账号参数
        Intent intent = new Intent("cn.com.bellarex.logic.SmsPasswordLogic.ACTION_GET_SMS_VERIFYCODE");
        intent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_MOBILE_NUMBER", mobileNumber);
        // 执行获取验证回调函数
        sendAction(intent, new ActionCallback() {
            @Override
            public void onActionResult(Intent result) {
                // -1 when the logic layer put no status on the result; it then falls to the
                // failure toast below.
                int errorCode = result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);

                if (mProgressDialog != null && mProgressDialog.isShowing()) { // 关闭进度框
                    mProgressDialog.dismiss();
                }
                String moblieNumbers = moblieNumber;
                String message = getString(R.string.activity_login_sms_login_password_come, moblieNumbers);
                // Only status 285 counts as the code having been sent; the returned key then
                // replaces mKa for the next login. Any other status, including -1, leaves mKa as
                // it was and shows the network-error toast.
                if (errorCode == 285) {
                    mKa = result.getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA");
                    Toast toast = ToastUtil.makeText(UniteLoginSmsActivity.this, message,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    Toast toast = ToastUtil.makeText(UniteLoginSmsActivity.this, R.string.activity_login_sms_network_error,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        });
    }

    // 倒计时功能
    private void countDownTimer() {
        // Only one timer runs at a time; the flag is cleared in onFinish, so the resend button can
        // start the next one only after the current one ends.
        if (!mIsCountDown) {
            new CountDownTimer(COUNT_DOWN_TIMER, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mGetSMSCodeBtn.setEnabled(false);
                    // Integer division drops the fraction, so 42,500 ms left is shown as "42".
                    mGetSMSCodeBtn.setText(millisUntilFinished / 1000 + "");
                }

                @Override
                public void onFinish() {
                    // Restores the resend button, clears the guard flag and switches the progress
                    // area to its retry text, hiding the spinner.
                    mGetSMSCodeBtn.setEnabled(true);
                    mGetSMSCodeBtn.setText(R.string.activity_sms_login_btn_reget);
                    mIsCountDown = false;
                    mProgressBar.setVisibility(View.GONE);
                    mProgressTxt.setText(R.string.activity_sms_login_progress_ret);
                }
            }.start();
            // Set right after start() so a call arriving before the first tick still sees the
            // timer as running.
            mIsCountDown = true;
        }
    }

    /**
     * TextWatcher that rewrites the target field to its filtered form and enables the button only
     * once the filtered text reaches maxLength.
     */
    class PasswordInputWatcher implements TextWatcher {

        View button;
        View target;
        int maxLength;
        boolean filterEnabled;

        PasswordInputWatcher(View btn, int maxLength, boolean filterEnabled) {
            this.button = btn;
            this.maxLength = maxLength;
            this.filterEnabled = filterEnabled;
        }

        public void setTarget(View target) {
            this.target = target;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Does nothing until setTarget has been called, since the text is read from the target
            // rather than from s.
            if (filterEnabled && target != null) {
                String initial = ((EditText) target).getText().toString();
                String filtered;
                // The mode is chosen by comparing maxLength with the code length; with the watcher
                // built in onCreate, maxLength is six, so only digits are kept.
                if (maxLength == MAX_SMSPASSWORD_LENGTH) {
                    filtered = keepDigits(initial.toString());
                } else {
                    filtered = removeChinese(initial.toString());
                }
                // setText re-enters onTextChanged; on that pass the text is already filtered, so
                // the strings match and the loop stops. The cursor is moved to the end because
                // setText resets it.
                if (!initial.equals(filtered)) {
                    ((EditText) target).setText(filtered);
                    ((EditText) target).setSelection(filtered.length());
                }
                // Five characters such as "12345" disable the button, and "123456" enables it; the
                // length filter stops the field going past six.
                if (filtered.length() < maxLength) {
                    button.setEnabled(false);
                } else if (filtered.length() >= maxLength) {
                    button.setEnabled(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOTHING
        }

        @Override
        public void afterTextChanged(Editable s) {
            // NOTHING
        }

        public String removeChinese(String str) throws PatternSyntaxException {
            Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher matcher = pattern.matcher(str);
            String modifiedStr = matcher.replaceAll("").trim();
            return modifiedStr;
        }

        /**
         * Removes every character other than ASCII 0-9, so the trim afterwards never has
         * whitespace left to remove.
         */
        public String keepDigits(String str) throws PatternSyntaxException {
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(str);
            String modifiedStr = matcher.replaceAll("").trim();
            return modifiedStr;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The resend button is disabled during the countdown, so this normally runs only after
            // a timer has finished; it shows the progress text, requests a new code and starts a
            // new countdown.
            case R.id.btn_getSmsCode: // 验证码获取
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTxt.setText(R.string.activity_sms_login_progress_get);
                EventStats.onEvent(11509010003L);
                getVarfiyCode(moblieNumber);
                countDownTimer();
                break;
            case R.id.btn_sms_login: // 登录
                // Reachable only once the watcher has enabled the button at six characters.
                login();
                break;
            case R.id.sms_code_back_bt: // 返回
                // Uses BaseActivity's title back handling rather than the confirmation dialog in
                // onBackPressed.
                super.onTitleBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, and only the positive button
        // finishes the activity. The dialog is kept in mAlertDialogF so an arriving SMS can close
        // it.
        mAlertDialogF = new AlertDialogF.AlertDialogBuilder(this)
                .setTitle(R.string.activity_sms_login_dailog_title)
                .setMessage(R.string.activity_sms_login_dailog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // The negative listener does nothing itself, so the activity stays open.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ;
                    }
                }).show();
    }

    /**
     * Maps a logic-layer result to user feedback. A status code takes precedence; the registration
     * event is used only when no status extra exists. Status 200 leaves hintId at -1 and finishes
     * the activity, so no hint is shown for success.
     */
    public static void showHint(final Activity activity, final Intent result) {
        String action = result.getAction();
        int code = result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
        String registrationEvent = result.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE");
        int hintId = -1;
        if (code != -1) {
            switch (code) {
                case 200:
                    // Success path: ensure a sync account exists, then open the next screen unless
                    // the activity was started with ACTION_NEED_LOGIN. A null intent action does
                    // not equal that string, so it counts as a normal start.
                    UniteLoginSmsActivity.addCount(activity);
                    if (!"ACTION_NEED_LOGIN".equals(activity.getIntent().getAction())) {
                        LogUtil.logAction("登录成功");
                        activity.setResult(2);
                        // The next screen follows the static open type on LoginActivity: 0 opens
                        // user info, 1 opens the photo screen, and any other value is passed to
                        // openWhichActivity.
                        switch (LoginActivity.openTypeFromWidget) {
                            case 0:
                                activity.startActivity(new Intent(activity, UserInfoActivity.class));
                                break;
                            case 1:
                                activity.startActivity(new Intent(activity, TakePhotoActivity.class));
                                break;
                            default:
                                LoginActivity.openWhichActivity(activity);
                                break;
                        }
                        // Records one of two statistics events depending on the operator type that
                        // ClientInfo reports.
                        if (ClientInfo.getOperatorType(activity) == 1) {
                            EventStats.onEvent(11510010001L);
                        } else {
                            EventStats.onEvent(11510010002L);
                        }
                    }
                    // Enables the boot receiver component and finishes on every success, even when
                    // no next screen was opened.
                    AppUtils.setComponentEnabled(activity, BootCompletedReceiver.class, true);
                    activity.finish();
                    break;
                case 400:
                    // Each known failure code selects a hint string, and most also record a
                    // statistics event; 404, 574, 575 and -100 record none, and 573 and 575 share
                    // the same message.
                    hintId = R.string.activity_login_name_or_password_error;
                    EventStats.onEvent(11524010001L);
                    break;
                case 401:
                    hintId = R.string.activity_login_password_error;
                    EventStats.onEvent(11524010002L);
                    break;
                case 404:
                    hintId = R.string.activity_login_user_not_exist;
                    break;
                case 405:
                    hintId = R.string.activity_login_is_system_blacklist;
                    EventStats.onEvent(11524010003L);
                    break;
                case 409:
                    hintId = R.string.activity_login_client_version_too_low;
                    EventStats.onEvent(11524010004L);
                    break;
                case 410:
                    hintId = R.string.activity_login_user_not_exist_in_server_compartment;
                    EventStats.onEvent(11524010005L);
                    break;
                case 424:
                    hintId = R.string.activity_login_login_frequent;
                    EventStats.onEvent(11524010006L);
                    break;
                case 430:
                    hintId = R.string.activity_login_user_identity_changed;
                    EventStats.onEvent(11524010007L);
                    break;
                case 436:
                    hintId = R.string.activity_login_dont_allow_multiple_sign_on;
                    EventStats.onEvent(11524010008L);
                    break;
                case 437:
                    hintId = R.string.activity_login_is_logged_in_multiple_clients;
                    EventStats.onEvent(11524010009L);
                    break;
                case 438:
                    hintId = R.string.activity_login_is_logged_in_not_support_multiple_clients;
                    EventStats.onEvent(11524010010L);
                    break;
                case 494:
                    hintId = R.string.activity_login_user_locked;
                    EventStats.onEvent(11524010011L);
                    break;
                case 571:
                    hintId = R.string.activity_login_feinno_sms_password_dict;
                    EventStats.onEvent(11524010012L);
                    break;
                case 573:
                    hintId = R.string.activity_login_feinno_sms_password_error;
                    EventStats.onEvent(11524010013L);
                    break;
                case 574:
                    hintId = R.string.activity_login_feinno_sms_password_much;
                    break;
                case 575:
                    hintId = R.string.activity_login_feinno_sms_password_error;
                    break;
                case -100:
                    hintId = R.string.activity_login_login_timeout;
                    break;
                case -101: // 断网
                    hintId = R.string.hint_network_disconnected;
                    EventStats.onEvent(11524010014L);
                    break;
                default:
                    // Any other status code gets a generic failure message.
                    hintId = R.string.activity_base_send_failed;
                    EventStats.onEvent(11524010015L);
                    break;
            }
        } else {
            // Used only without a status code; an empty or unlisted event leaves hintId at -1, so
            // nothing is shown.
            if (!TextUtils.isEmpty(registrationEvent)) {
                if ("unsubscribed".equals(registrationEvent)) {
                    hintId = R.string.activity_login_user_not_exist;
                }
                else if ("server-maintains".equals(registrationEvent)) {
                    hintId = R.string.activity_login_server_maintains;
                }
                else if ("login-times-limit".equals(registrationEvent)) {
                    hintId = R.string.activity_login_login_frequent;
                }
                else if ("sid-changed".equals(registrationEvent)) {
                    hintId = R.string.activity_login_user_identity_changed;
                }
                else if ("binding-success".equals(registrationEvent)) {
                    hintId = R.string.activity_login_not_cm_account_binding_success;
                }
                else if ("unbinding-success".equals(registrationEvent)) {
                    hintId = R.string.activity_login_cm_account_unbinding_success;
                }
                else if ("email-changed".equals(registrationEvent)) {
                    hintId = R.string.activity_login_email_changed;
                }
                else if ("password-changed".equals(registrationEvent)) {
                    hintId = R.string.activity_login_password_error;
                }
            }

        }
        // Resource ids are positive, so -1 means no hint. Navigation and login results appear as a
        // toast, cache-login and registration results as a dialog, and results with any other
        // action show nothing.
        if (hintId > 0) {
            if ("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action)
                    || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(action)) {
                Toast toast = ToastUtil.makeText(activity, hintId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action)
                    || "cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION".equals(action)) {
                // Only for the "unsubscribed" event does OK open LoginActivity and finish the
                // caller; otherwise OK has no listener.
                new AlertDialogF.AlertDialogBuilder(activity).setMessage(hintId)
                        .setPositiveButton(android.R.string.ok, "unsubscribed".equals(registrationEvent)
                                ? new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivity(new Intent(activity, LoginActivity.class));
                                        activity.finish();
                                    }
                                } : null).show();
            }
        }
    }

    /**
     * 没有同步帐号时添加同步帐号
     * 
     * @param context
     */
    private static void addCount(Context context) {
        // Creates the sync account only when none of this type exists, so repeated successful
        // logins add nothing.
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("cn.com.bellarex.accountsync");
        int length = accounts.length;
        try {
            if (!(length > 0 ? true : false)) {
                // The user id is the fallback name when the user row is missing or the cursor is
                // null.
                String account_name = Integer.toString(Config.getUserId());
                Cursor cursor = context.getContentResolver().query(ProviderUris.userUri,
                        new String[] {
                                "nick_name", "mobile_no", "sid"
                        }, "_id=" + Config.getUserId(), null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The name is built as "nick[number]", using sid when mobile_no is null or
                    // empty: nick_name "n", empty mobile_no and sid "7" give "n[7]".
                    account_name = String.format("%s[%s]", cursor.getString(0),
                            cursor.isNull(1) || cursor.getString(1).isEmpty() ? cursor.getString(2) : cursor.getString(1));
                }
                if (cursor != null) {
                    cursor.close();
                }
                Account account = new Account(account_name, "cn.com.bellarex.accountsync");
                if (accountManager.addAccountExplicitly(account, null, null)) {
                    // Casts the context to Activity to read the authenticator response from its
                    // intent; showHint always passes its Activity argument here.
                    AccountAuthenticatorResponse accountAuthentResponse = (AccountAuthenticatorResponse) ((Activity) context)
                            .getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
                    if (accountAuthentResponse != null) {
                        // When the screen was opened through the account manager's add-account
                        // flow, the waiting caller is told the request finished.
                        accountAuthentResponse.onResult(new Bundle());
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("sync", "account --------------  ok");
                    }
                }
            }
        } catch (SecurityException e) {
            // SecurityException from AccountManager, for example when this app is not the
            // authenticator for the type, is only printed, so a failed account creation does not
            // interrupt login.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the SMS receiver does not outlive the activity.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
