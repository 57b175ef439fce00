/*
 * Collects free-text feedback, keeps a draft of it in the private preferences file "feedbackSP"
 * across pauses, and submits it through sendAction with a title built from the app version, SDK
 * level and device model. onCreate restores the draft and sets the character counter and the
 * commit button's background from it. FeedBackTextWatcher then keeps the counter, the background
 * and a 200-character limit in step with each edit. onPause writes the current text back, and a
 * 200 reply clears the field before finishing, so the draft saved by the following onPause is
 * empty.
 */
package cn.com.bellarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;

public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	/** 编辑内容 **/
	private EditText mFeedBackContent;
	/** 删除所有内容 **/
	private LinearLayout mDeleteContentLinearLayout;
	/** 提交反馈按钮 **/
	private Button btn_feed_commit;

	/** 当前输入框字数 **/
	private TextView mFontNumberTextView;
	/**
	 * Serves both as the counter's denominator and as the length limit enforced in
	 * afterTextChanged.
	 */
	private final int MAX_FEEDBACK_FONTNUMBER = 200;
	/** 提交时的进度框 **/
	private ProgressDialogF mProgressDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		SharedPreferences sharePreferences = getSharedPreferences("feedbackSP",
				Context.MODE_PRIVATE);
		// Draft written by onPause; the empty string when none has been stored yet.
		String feedback = sharePreferences.getString("feedback", "");
		
		ImageView imgBack = (ImageView)findViewById(R.id.imageview_left);
		btn_feed_commit = (Button) findViewById(R.id.btn_feed_commit);
		btn_feed_commit.setOnClickListener(this);
      
		mTitleTextView.setText(R.string.activity_feedback_title);
		mFeedBackContent = (EditText) findViewById(R.id.edittext_id_feedback);
		mFeedBackContent.setText(feedback);

		if (TextUtils.isEmpty(feedback) || "".equals(feedback)) {
			btn_feed_commit.setBackgroundResource(R.drawable.button_noupdate);
		} else {
			btn_feed_commit.setBackgroundResource(R.drawable.btn_feed_commit_selector);
		}

		// Moves the cursor to the end of the restored draft so typing continues after it.
		CharSequence text = mFeedBackContent.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		mFontNumberTextView = (TextView) findViewById(R.id.textview_id_fontnumber);
		// For example, a 12-character draft shows 12/200 until the first edit.
		if (feedback != null && feedback.length() > 0) {
			mFontNumberTextView
					.setText(feedback.length() + "/" + MAX_FEEDBACK_FONTNUMBER);
		} else {
			mFontNumberTextView.setText("0/" + MAX_FEEDBACK_FONTNUMBER);
		}
		mFeedBackContent.addTextChangedListener(new FeedBackTextWatcher());
		mDeleteContentLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_id_deleteallcontent);
		mDeleteContentLinearLayout.setOnClickListener(this);
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_id_deleteallcontent:
			// setText(null) empties the field and fires the watcher, which resets the counter to
			// 0/200 and sets the inactive button background.
			mFeedBackContent.setText(null);
			break;
		case R.id.btn_feed_commit:
			// 提交反馈
			EventStats.onEvent(11503060002L);
			// Trimmed, so whitespace-only feedback sends nothing and shows no dialog; the tracking
			// event below still fires on every click.
			final String text = mFeedBackContent.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				mProgressDialog.show();
				// 发送请求
				Intent intent = new Intent(
						"cn.com.bellarex.logic.FeedBackLogic.ACTION_SUBMIT");
				intent.putExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT", text);
				intent.putExtra(
						"cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT_TITLE",
						getFeedbackTitle());
				sendAction(intent, new ActionCallback(){

					@Override
					public void onActionResult(Intent intent)
					{
						showFeedBackResult(intent);
					
					}});
			}
			EventTracker.onEvent(280300002);
			break;

		default:
			break;
		}
	}

	/**
	 * 拼接标题
	 * 
	 * @return
	 */
	private String getFeedbackTitle() {
		// Stays empty if the package lookup throws, giving a title that begins "Android__sdk:".
		String version = "";
		try {
			version = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer buffer = new StringBuffer();

		buffer.append("Android_");
		buffer.append(version).append("_");
		buffer.append("sdk:");
		buffer.append(Build.VERSION.SDK);

		if (Build.MODEL != null) {
			buffer.append("_");
			buffer.append("Phone Model:");
			buffer.append(Build.MODEL);
		}

		// Capped at 40 characters; a 55-character title keeps only its first 40, which can cut
		// into or drop the model part.
		if (buffer != null && buffer.length() > 40) {
			return buffer.substring(0, 40);
		}
		return buffer.toString();
	}

	/**
	 * 提交是否成功
	 * 
	 * @param intent
	 */
	private void showFeedBackResult(Intent intent) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// -1 when the reply has no status extra, which is handled as a failure.
		final int status = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
				-1);
		switch (status) {
		case 200:
			// 提交成功
			ToastUtil.makeText(
					this,
					R.string.activity_feedback_successful_toast,
					Toast.LENGTH_SHORT).show();
			// Cleared before finish so the onPause that follows stores an empty draft instead of
			// the text just sent.
			mFeedBackContent.setText(null);
			finish();
			break;
		default:
			ToastUtil.makeText(this, R.string.activity_feedback_fail_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares lastText between callbacks: onTextChanged stores the live text, and afterTextChanged
	 * uses it for both the button background and the length check.
	 */
	class FeedBackTextWatcher implements TextWatcher {
		private CharSequence lastText;
		private int selectionEnd;
		private int selectionStart;

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			lastText = text;
			updateCommitButton(lastText);
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
			// On the first edit lastText is still null, which TextUtils.isEmpty treats as empty,
			// giving the inactive background.
			updateCommitButton(lastText);
		}

		@Override
		public void afterTextChanged(Editable text) {
			updateCommitButton(lastText);
			final int lastCount = MAX_FEEDBACK_FONTNUMBER - text.length();
			mFontNumberTextView.setText(text.length() + "/"
					+ MAX_FEEDBACK_FONTNUMBER);
			selectionStart = mFeedBackContent.getSelectionStart();
			selectionEnd = mFeedBackContent.getSelectionEnd();
			// lastText is the same text object passed to onTextChanged, so this compares the
			// current length. When it is over 200, the range from one before the selection start
			// to the selection end is deleted; a 201st character typed at the end with the cursor
			// at 201 removes range 200 to 201.
			if (lastText.length() > MAX_FEEDBACK_FONTNUMBER) {
				text.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				mFeedBackContent.setText(text);
				mFeedBackContent.setSelection(tempSelection);
			}
		}

		/**
		 * Empty or null text gets the inactive background, and any other text gets the commit
		 * selector.
		 */
		@SuppressLint("NewApi")
		public void updateCommitButton(CharSequence text) {
			if (TextUtils.isEmpty(text)) {
				btn_feed_commit.setBackgroundResource(R.drawable.button_noupdate);
			} else if (text.length() > 0) {
				btn_feed_commit.setBackgroundResource(R.drawable.btn_feed_commit_selector);
			} else {
				btn_feed_commit.setBackgroundResource(R.drawable.group_joinbutton_press);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sharePreferences = getSharedPreferences("feedbackSP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString("feedback", mFeedBackContent.getText().toString());
		// commit writes synchronously, so the draft is stored before onPause returns.
		editor.commit();
	}

}
