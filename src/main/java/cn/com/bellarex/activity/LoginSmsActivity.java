/*
 * Shows a screen where the user enters a numeric SMS verification code, with an option to fill it
 * in automatically from an incoming text message. onCreate reads the mobile number and the ka
 * value from the launching intent, limits the code field to digits, and builds an SMS receiver.
 * onResume registers that receiver and onPause unregisters it, so codes are only caught while the
 * screen is in front. When a message from the expected sender arrives, a dialog offers to log in.
 * login() stores the encrypted code and returns the result to the caller through setResult.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;

/**
 * 短信登录界面
 */
public class LoginSmsActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACTION_START = "cn.com.bellarex.logic.AccountLogic.ACTION_START";
    public static final String START_LOGIN = "START_LOGIN";
    /**
     * 接收短信处理的广播
     */
    public static final String ACTION_FSMSRECEIVED = "cn.com.bellarex.receiver.SmsReceiver.SMS_RECEIVED";

    /**
     * 接收到数据的短信号码
     */
    private final String fSmsReceivedNumber = "12520";

    /**
     * smsMessage存储处理完之后的密码
     */
    public static final String EXTRA_SMS_MESSAGEBODY = "cn.com.bellarex.receiver.SmsReceiver.EXTRA_SMS_MESSAGEBODY";
    /**
     * Android系统收到新数据包后发送的action, 用来通知刚到的，最新的，原始的短信。
     */
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * 密码最大长度
     */
    private final int MAX_SMSPASSWORD_LENGTH = 6;
    /**
     * 短信自动登录需要的服务器返回的ka
     */
    private String mKa = null;
    private BroadcastReceiver mReceiver;
    /**
     * Set only in onResume and cleared in onPause, so unregisterReceiver is never called on a
     * receiver that is not registered, which would throw IllegalArgumentException.
     */
    private boolean mReceiverRegistered;
    private IntentFilter mIntentFilter;
    private String moblieNumber;
    private Button mLoginBtn;
    private EditText mPassword;
    private ProgressDialogF mProgressDialog;
    /**
     * Holds the back-press confirmation dialog, so that an arriving code can close it before
     * showing its own dialog.
     */
    private Dialog mAlertDialogF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);

        mPassword = (EditText) findViewById(R.id.smspassword);
        mLoginBtn = (Button) findViewById(R.id.btn_sms_login);

        moblieNumber = getIntent().getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER");
        // The ka value is not used on this screen; login() passes it back to the caller unchanged,
        // so it may be null if the launcher did not supply it.
        mKa = getIntent().getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA");

        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog tells the account logic to abort the login, through
        // BaseActivity.sendAction.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendAction(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN"));
            }
        });

        mLoginBtn.setOnClickListener(this);

        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPassword.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                            int dend) {
                        // Any insertion whose source text RegexUtil.isNumeric rejects is replaced
                        // by an empty string, so it is dropped; returning null keeps the
                        // insertion. The LengthFilter then caps the field at six characters.
                        if (!RegexUtil.isNumeric(source.toString()))
                            return "";

                        return null;
                    }
                } ,
                new InputFilter.LengthFilter(MAX_SMSPASSWORD_LENGTH)
        });

        // Created here but registered only in onResume, so SMS broadcasts are handled only while
        // the activity is resumed.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_SMS_RECEIVED.equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // "pdus" is the standard extra holding the raw PDUs of one SMS broadcast; a
                    // long text can arrive as several PDUs.
                    Object messages[] = (Object[]) bundle.get("pdus");
                    if (messages == null) {
                        return;
                    }
                    SmsMessage smsMessage[] = new SmsMessage[messages.length];
                    StringBuilder smsMessageBody = null;

                    boolean receiveCompleteMessage = false;
                    // PDUs are ignored until the first one whose sender equals fSmsReceivedNumber.
                    // After that, every later PDU is appended without checking its sender.
                    // receiveCompleteMessage is true only if such a PDU was found.
                    for (int n = 0; n < messages.length; n++) {
                        smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                        if (null != smsMessageBody) {
                            smsMessageBody.append(smsMessage[n].getMessageBody());
                        } else if (fSmsReceivedNumber.equals(smsMessage[n].getOriginatingAddress())
                                && null == smsMessageBody) {
                            smsMessageBody = new StringBuilder(smsMessage[n].getMessageBody());
                            receiveCompleteMessage = true;
                        }
                    }

                    if (receiveCompleteMessage) {
                        String feinno = smsMessageBody.toString();
                        String prefix = context.getString(R.string.activity_login_feinno_sms_password);
                        // 飞信的短信验证码的的前缀
                        if (feinno.contains(prefix)) {
                            String trimmedBody = smsMessageBody.toString().trim();
                            // The code is the first six characters of the trimmed body. For
                            // example, " 123456 is your code" trims to "123456 is your code" and
                            // gives "123456"; a body "42" gives "42".
                            String password = trimmedBody
                                    .substring(0, Math.min(trimmedBody.length(), LoginSmsActivity.this.MAX_SMSPASSWORD_LENGTH));
                            if (!TextUtils.isEmpty(password)) {
                                if (mAlertDialogF != null && mAlertDialogF.isShowing()) {
                                    mAlertDialogF.dismiss();
                                }
                                String message = getResources().getString(
                                        R.string.activity_login_sms_dialog_message, password);
                                // setText runs through the input filters, so a candidate they
                                // reject leaves the field without that text, while the dialog
                                // still shows the extracted value.
                                mPassword.setText(password);
                                new AlertDialogF.AlertDialogBuilder(LoginSmsActivity.this)
                                        .setTitle(R.string.activity_login_sms_dialog_title).setMessage(message)
                                        .setPositiveButton(R.string.activity_login_sms_dialog_button, //
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Confirming the dialog logs in with whatever the
                                                        // field holds at that moment, so any edit the user
                                                        // made before confirming is kept.
                                                        login();
                                                        LogUtil.logAction("手动的开始登录");
                                                    }
                                                })//
                                        .setNegativeButton(android.R.string.cancel, //
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        // finish() does not stop this method, so the receiver is still registered here and is
        // removed again in onPause.
        if (AccountState.isOnline()) {
            finish();
        }
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_SMS_RECEIVED);
        // The maximum priority puts this receiver ahead of others in the ordered SMS broadcast.
        // The BROADCAST_SMS permission argument accepts the broadcast only from a sender that
        // holds that permission.
        mIntentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, mIntentFilter, android.Manifest.permission.BROADCAST_SMS, null);
        mReceiverRegistered = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onPause();
    }

    private void login() {
        // The code is RSA-encrypted before it is saved, and the login logic picks it up from
        // Config rather than from the result intent.
        Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", RsaCipher.encrypt(mPassword.getText().toString()));
        Intent loginIntent = new Intent();
        // Login type 1 marks an SMS-code login for the caller. The caller receives the result only
        // if it started this screen with startActivityForResult.
        loginIntent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 1);
        loginIntent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA", mKa);
        setResult(RESULT_OK, loginIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms_login: {
                login();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onTitleBackPressed() {
        super.onTitleBackPressed();
    }

    @Override
    public void onBackPressed() {
        // back does not call super, so the screen closes only through the OK button; cancel just
        // dismisses the dialog and stays.
        mAlertDialogF = new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.activity_sms_login_dailog_title)
                .setMessage(R.string.activity_sms_login_dailog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // The flag is normally already false here because onPause cleared it, so this only
        // unregisters if destruction happens without a preceding onPause.
        if (mReceiver != null && mReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
