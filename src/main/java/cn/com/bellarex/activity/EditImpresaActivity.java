/*
 * Edits the user's signature text. The editor is prefilled from the "impresa" extra, and a counter
 * shows how many of 128 characters remain. Submitting trims the text, shows a progress dialog and
 * sends a set-userinfo action. A status of 200 returns the text under ACTIVITY_RESULT_EDIT_IMPRESA
 * with RESULT_OK and finishes; any other status shows a failure toast. The progress dialog is
 * created at the end of onCreate but is used only after submit is clicked.
 */
package cn.com.bellarex.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;

/**
 * 编辑个性签名界面
 * 
 */
public class EditImpresaActivity extends BaseActivity implements OnClickListener {
	/**
	 * Result-intent key holding the saved signature.
	 */
	public static final String ACTIVITY_RESULT_EDIT_IMPRESA = "ACTIVITY_RESULT_EDIT_IMPRESA";

	/**
	 * Launch-intent key holding the current signature to prefill.
	 */
	public static final String IMPRESA = "impresa";

	/**
	 * 自定义标题栏的提交按钮
	 */
	private Button mButtonSubmitView;
	/**
	 * 个性签名内容
	 */
	private EditText mImpresaContent;

	/**
	 * 个性签名文字数值
	 */
	private TextView mFontNumberTextView;

	/**
	 * 删除按钮
	 */
	private LinearLayout mDeleteContentLinearLayout;

	/**
	 * 进度框
	 */
	private ProgressDialogF mProgressDialog;

	/**
	 * 个性签名最大字数128
	 */
	private final int MAX_FEEDBACK_FONTNUMBER = 128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editimpresa);
		mTitleTextView.setText(R.string.activity_editimpresa_title);
		// Inflated without a parent, then placed in the title bar by requestWindowTitle.
		mButtonSubmitView = (Button) LayoutInflater.from(this).inflate(
				R.layout.widget_style_button, null);
		mButtonSubmitView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
				mProgressDialog.show();
				// Whitespace is trimmed before sending, so "  hi  " is saved as "hi".
				final String content = mImpresaContent.getText().toString()
						.trim();
				if (content != null) {
					Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_SET_USERINFO");
					intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_IMPRESA",
							content);
					sendAction(intent, new ActionCallback() {

						@Override
						public void onActionResult(Intent intent) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							// A missing status code defaults to -1 and is handled like any other
							// non-200 failure.
							int statueCode = intent.getIntExtra(
									"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
							if (statueCode == 200) {
								// The launching intent is reused as the result, so its original
								// extras come back alongside the new signature.
								Intent intent1 = getIntent();
								intent1.putExtra(ACTIVITY_RESULT_EDIT_IMPRESA,
										content);
								setResult(RESULT_OK, intent1);
								EditImpresaActivity.this.finish();
							} else
								ToastUtil
										.makeText(EditImpresaActivity.this,
												R.string.activity_editusername_toast_fail,
												0).show();
						}
					});
				}
			}
		});
		requestWindowTitle(true, mButtonSubmitView);
		mImpresaContent = (EditText) findViewById(R.id.edittext_id_impresa);
		mImpresaContent.setText(getIntent().getStringExtra(IMPRESA));
		mImpresaContent.addTextChangedListener(new ImpresaTextWatcher());
		mFontNumberTextView = (TextView) findViewById(R.id.textview_id_impresa_fontnumber);
		mDeleteContentLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_id_deleteallcontent);
		mDeleteContentLinearLayout.setOnClickListener(this);
		
		String impresaContent=getIntent().getStringExtra(IMPRESA);
		// The counter is set here only for non-empty prefill; a 10-character signature shows 118.
		// Otherwise the counter keeps its layout text until the first edit.
		if(impresaContent != null && !impresaContent.equals("")){
			mImpresaContent.setSelection(impresaContent.length());
			mFontNumberTextView.setText(String.valueOf(MAX_FEEDBACK_FONTNUMBER-impresaContent.length()));
		}
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_id_deleteallcontent:
			// Clearing the text runs the watcher, which resets the counter to 128.
			mImpresaContent.setText(null);
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the remaining-character counter after every edit and cuts input that goes past 128
	 * characters.
	 */
	class ImpresaTextWatcher implements TextWatcher {

		private int selectionStart;
		private int selectionEnd;
		private CharSequence lastText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the text as it is after the change, for the length check in afterTextChanged.
			lastText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter can briefly show a negative value, for example -1 at 129 characters,
			// before the cut below.
			int mNumber = MAX_FEEDBACK_FONTNUMBER - s.length();
			mFontNumberTextView.setText("" + mNumber);
			selectionStart = mImpresaContent.getSelectionStart();
			selectionEnd = mImpresaContent.getSelectionEnd();
			// When over the limit, the character before the cursor is deleted. Re-setting the text
			// runs the watcher again at the shorter length.
			if (lastText.length() > MAX_FEEDBACK_FONTNUMBER) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				mImpresaContent.setText(s);
				mImpresaContent.setSelection(tempSelection);
			}
		}

	}
}
