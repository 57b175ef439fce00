/*
 * Collects a number or id, an optional name and a note, then sends them as one add-buddy action
 * through the base activity. A progress dialog covers the wait, and the status code in the
 * callback picks the toast. Only status 200 closes the screen; any other result leaves the input
 * in place for another try. The address book and group search links only start their screens.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.logic.UserLogic;
import cn.com.bellarex.util.RegexUtil;

/**
 * Sends a friend request to a mobile number or an account id ("addcontact_no", with the name to
 * keep for the friend in "addcontact_name"), into the group of the extra CONTACT_INFO_TARGET_GROUP_ID.
 * Also leads to the address book and to the group search.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

	private EditText mNumberText;
	private EditText mNameText;
	private EditText mDescText;
	/**
	 * Built once in onCreate and reused for every send; it is shown just before sendAction and
	 * dismissed first thing in the callback.
	 */
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		setTitle(R.string.title_add_friend);

		mNumberText = (EditText) findViewById(R.id.edittext_addcontact_number);
		mNameText = (EditText) findViewById(R.id.edittext_addcontact_name);
		mDescText = (EditText) findViewById(R.id.edittext_addcontact_desc);
		findViewById(R.id.button_addcontact_send).setOnClickListener(this);
		findViewById(R.id.textview_addcontact_address_book).setOnClickListener(this);
		findViewById(R.id.textview_addcontact_pg_search).setOnClickListener(this);
		// Prefilled from the extras; a missing extra gives null, which leaves the field empty.
		mNumberText.setText(getIntent().getStringExtra("addcontact_no"));
		mNameText.setText(getIntent().getStringExtra("addcontact_name"));

		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.activity_addcontact_sending));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_addcontact_send:
			addBuddy();
			break;
		case R.id.textview_addcontact_address_book:
			startActivity(new Intent(this, SystemContactActivity.class));
			break;
		case R.id.textview_addcontact_pg_search:
			startActivity(new Intent(this, PGroupSearchListActivity.class));
			break;
		}
	}

	private void addBuddy() {
		// Trimmed so that input made only of spaces counts as empty and stops here with a toast.
		String number = mNumberText.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			ToastUtil.makeText(this, R.string.phonenumber_cannot_null, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(UserLogic.ACTION_ADDBUDDY);
		// A mobile number is asked for by number, anything else as an account id.
		if (RegexUtil.matches("^[1][3-8]\\d{9}$", number)) {
			intent.putExtra(UserLogic.EXTRA_USERINFO_ADDBUDDY_MOBILE, number);
		} else {
			intent.putExtra(UserLogic.EXTRA_USERINFO_ADDBUDDY_SID, number);
		}
		intent.putExtra(UserLogic.EXTRA_ADDBUDDY_NICK_NAME, mNameText.getText().toString().trim());
		intent.putExtra(UserLogic.EXTRA_ADDBUDDY_DESC, mDescText.getText().toString().trim());
		// The caller's target group is passed through unchanged and is null when the caller gave
		// none.
		intent.putExtra(UserLogic.EXTRA_ADDBUDDY_GROUP_ID,
				getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID"));
		mProgressDialog.show();
		sendAction(intent, new ActionCallback() {
			@Override
			public void onActionResult(Intent result) {
				mProgressDialog.dismiss();
				// -1 is the fallback when the result carries no status code, and it falls through
				// to the generic failure toast.
				int statusCode = result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
				if (200 == statusCode) {
					ToastUtil.makeText(AddContactActivity.this, R.string.activity_addcontact_sent, Toast.LENGTH_SHORT).show();
					finish();
				} else if (-101 == statusCode) {
					ToastUtil.makeText(AddContactActivity.this, R.string.hint_network_disconnected, Toast.LENGTH_SHORT).show();
				} else {
					ToastUtil.makeText(AddContactActivity.this, R.string.activity_addcontact_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
