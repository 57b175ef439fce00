/*
 * Lets the user edit a name in one text field and submits it through sendAction, choosing between
 * two requests by the launching intent's action. With ACTION_SHOW_NAME it sends a set-contact-info
 * request carrying the caller's user id extra and the trimmed text as a local name. Otherwise it
 * sends a set-user-info request with the text as nickname, and only when that text is non-empty.
 * The progress dialog shown on submit is dismissed when the reply callback runs, and a status of
 * 200 finishes the activity.
 */
package cn.com.bellarex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.util.AppUtils;

/**
 * 修改用户昵称
 * 
 */
public class EditUserNameActivity extends BaseActivity {
	/**
	 * Intent extra key whose string value pre-fills the text field in onCreate.
	 */
	public static final String USER_NAME = "username";
	/** 检索联系人资料的ACTION **/
	public static final String ACTION_SHOW_NAME = "ACTION_SHOW_NAME";
	private EditText mUserNameContent;
	private Button mButtonSubmitView;
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editusername);

		// The intent action decides the title here, and is read again on click and below to choose
		// the request and whether the text watcher is attached.
		if (ACTION_SHOW_NAME.equals(getIntent().getAction()))
			mTitleTextView.setText(R.string.activity_contact_info_show_name);
		else
			mTitleTextView.setText(R.string.activity_editusername_title);
		mButtonSubmitView = (Button) LayoutInflater.from(this).inflate(
				R.layout.widget_style_button, null);
		mButtonSubmitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(EditUserNameActivity.this, null);
				// Trimmed, so leading and trailing spaces are never submitted and a name made only
				// of spaces counts as empty below.
				final String username = mUserNameContent.getText().toString()
						.trim();
				mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
				mProgressDialog.show();
				if (ACTION_SHOW_NAME.equals(getIntent().getAction())) {
					Intent intent = new Intent(
							"cn.com.bellarex.logic.UserLogic.ACTION_SET_CONTACTINFO");
					intent.putExtra(
							"cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID",
							getIntent().getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID"));
					intent.putExtra(
							"cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_LOCALNAME",
							username);
					EventTracker.onEvent(230300008);
					sendAction(intent, new ActionCallback(){

						@Override
						public void onActionResult(Intent intent)
						{
							// -1 is the fallback when the reply carries no status extra; it lands
							// in the default branch, which shows nothing.
							int status = intent.getIntExtra(
									"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
									-1);
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							switch (status)
							{
								// The progress dialog is dismissed above, before the status is
								// handled, so it never stays up after a reply.
								case 200:
									ToastUtil.makeText(
											EditUserNameActivity.this,
											R.string.activity_contact_info_save,
											Toast.LENGTH_SHORT).show();

									finish();
									break;
								// -101 is the status this branch reports to the user as a lost
								// network connection.
								case -101:
									ToastUtil.makeText(
											EditUserNameActivity.this,
											R.string.hint_network_disconnected,
											Toast.LENGTH_SHORT).show();

									break;
								default:

							}
						
						}});
				} else if (!TextUtils.isEmpty(username)) {
					// Reached only outside ACTION_SHOW_NAME and with non-empty text, so an empty
					// nickname never sends a request.
					Intent intent = new Intent(
							"cn.com.bellarex.logic.UserLogic.ACTION_SET_USERINFO");
					intent.putExtra(
							"cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NICK_NAME",
							username);
					sendAction(intent, new ActionCallback(){

						@Override
						public void onActionResult(Intent intent)
						{
							showHint(intent);
						
						}});
				}
			}
		});
		requestWindowTitle(false, mButtonSubmitView);
		mUserNameContent = (EditText) findViewById(R.id.edittext_id_username);
		// Only nickname mode ties the button's enabled state to the text; in ACTION_SHOW_NAME mode
		// the button is not toggled here and an empty local name is still sent on click.
		if (!ACTION_SHOW_NAME.equals(getIntent().getAction())) {
			mUserNameContent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// do nothing;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// do nothing;

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Checks the raw length, so a single space enables the button even though the
					// click handler trims it to empty.
					if (s.length() >= 1) {
						// 设置提交按钮可点击
						mButtonSubmitView.setEnabled(true);
						mButtonSubmitView.setEnabled(true);
					} else {
						// 设置按钮不可点击
						mButtonSubmitView.setEnabled(false);
						mButtonSubmitView.setEnabled(false);
					}
				}
			});
		}

		String str = getIntent().getStringExtra(USER_NAME);
		// Set after the watcher is attached, so in nickname mode the prefilled text, empty when
		// the extra is absent, decides the button's initial enabled state.
		mUserNameContent.setText(str);
		AppUtils.moveCursorToEnd(mUserNameContent);
		// Created after the click listener is attached; this works because the listener only reads
		// the field when clicked, after onCreate has returned.
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消时发送取消登录的命令
				sendAction(new Intent(
						"cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN"));
			}

		});
	}

	/**
	 * 结果提示
	 * 
	 * @param intent
	 */
	private void showHint(Intent intent) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A missing status yields -1, which falls to the failure toast like any status other than
		// 200.
		final int status = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
				-1);
		switch (status) {
		case 200:
			finish();
			break;
		default:
			ToastUtil.makeText(this,
					R.string.activity_editusername_toast_fail,
					Toast.LENGTH_SHORT).show();
		}
	}
}
