/*
 * Lets the user search public groups and open one from the results. doInitView wires the views: a
 * text watcher enables the clear and search buttons only while the box has text, and the search
 * button shows a progress dialog and sends an ACTION_PG_SEARCH_GROUP intent through sendAction,
 * whose callback hands the result to showSearchResult. That method closes the dialog and either
 * fills the list from five parallel string lists on status 200 or shows a failure toast, and
 * tapping a row opens PGroupInfoActivity with that row's fields.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.PGroupSearchListAdapter;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventTracker;

import java.util.ArrayList;

/**
 * This activity displays a list of search results of public group
 */
public class PGroupSearchListActivity extends BaseActivity {

	private ListView mListView;
	private EditText mSearchEditText;
	private Button mSearchClearButton;
	private Button mSearchButton;
	private TextView mSearchNoResultView;
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pggroup_search_list);
		doInitView();
	}

	private void doInitView() {

		setTitle(R.string.textview_fetion_group_search);
		mListView = (ListView) findViewById(R.id.listview_pggroup);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    
				// Each item is cast to String[]; indexes 0 to 4 are read as uri, name,
				// introduction, members and photo URL, the same order as the extras below.
				String[] infosOfPGrooup = (String[]) mListView
						.getItemAtPosition(position);

				Intent intent = new Intent(PGroupSearchListActivity.this,
						PGroupInfoActivity.class);
				intent.putExtra("SHOW_INFO_BY_URI", infosOfPGrooup[0]);
				intent.putExtra("SHOW_INFO_NAME", infosOfPGrooup[1]);
				intent.putExtra("SHOW_INFO_INTRODUCE", infosOfPGrooup[2]);
				intent.putExtra("SHOW_INFO_MEMBERS", infosOfPGrooup[3]);
				intent.putExtra("SHOW_INFO_PHOTO_URL", infosOfPGrooup[4]);
				startActivity(intent);
			}
		});

		mSearchEditText = (EditText) findViewById(R.id.pgroup_search_edit);
		mSearchEditText.requestFocus();
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			// Holds the text from the latest onTextChanged so afterTextChanged can test its
			// length.
			private CharSequence lastText;

			@Override
            public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				lastText = text;
			}

			@Override
            public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
            public void afterTextChanged(Editable editable) {
				// With text the clear button shows and search is clickable; an empty box hides the
				// clear button and blocks search.
				if (lastText.length() > 0) {
					mSearchClearButton.setVisibility(View.VISIBLE);
					mSearchButton.setClickable(true);
				} else {
					mSearchClearButton.setVisibility(View.INVISIBLE);
					mSearchButton.setClickable(false);

				}
			}
		});

		mSearchClearButton = (Button) findViewById(R.id.button_clear_search);
		mSearchClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				mSearchEditText.setText("");

			}
		});

		mSearchButton = (Button) findViewById(R.id.pgroup_search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// Input that is empty after trimming, such as only spaces, does nothing and shows
				// no dialog.
				String keywordString = mSearchEditText.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(keywordString)) {
					mSearchNoResultView.setVisibility(View.INVISIBLE);
					mProgressDialog.show();

					Intent intent = new Intent(
							"cn.com.bellarex.logic.GroupLogic.ACTION_PG_SEARCH_GROUP");
					// a 7 to 10 digit input is treated as a group id, anything else as keywords
					if ((keywordString.length() >= 7) && (keywordString.length() <= 10)
							&& (isNumeric(keywordString))) {
						// For example 12345678 is sent as a group id, while 123456 or 1234567a are
						// sent as keywords.
						intent.putExtra(
								"cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_SID",
								keywordString);
					} else {
						intent.putExtra(
								"cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_KEYS",
								keywordString);
					}

					// The progress dialog stays up until showSearchResult dismisses it in this
					// callback.
					sendAction(intent, new BaseActivity.ActionCallback() {

						@Override
						public void onActionResult(Intent result) {
							showSearchResult(result);
						}

					});
				}

			}
		});

		// Sets the button's starting state, since the watcher only reacts to later edits.
		if (!TextUtils.isEmpty(mSearchEditText.getText())) {
			mSearchButton.setClickable(true);
		} else {
			mSearchButton.setClickable(false);
		}

		mSearchNoResultView = (TextView) findViewById(R.id.listview_pggroup_no_result);

		// The dialog is indeterminate and ignores touches outside it, so the user waits for the
		// search callback.
		mProgressDialog = new ProgressDialogF(PGroupSearchListActivity.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog
				.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
	}
	
	/*
	 * 检测收到的是否是数字
	 */
    private boolean isNumeric(String str){
        // Scans from the last character to the first and fails on any char outside 0 to 9; an
        // empty string returns true, though the caller only passes non-empty text.
        for (int i=str.length();--i>=0;){
            char c = str.charAt(i);
            if (c < '0' || c > '9'){
                return false;
            }
        }
        return true;
  }

	
	/*
	 * it shows Search Results on the screen
	 */
	private void showSearchResult(Intent intent) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// A missing status reads as -1 and, like any status other than 200, shows the failure
		// toast while the previous results stay in the list.
		int status = intent.getIntExtra(
				"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
		switch (status) {
		case 200:
			ArrayList<String> nameList = intent
					.getStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_NAMES");
			ArrayList<String> uriList = intent
					.getStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_URIS");
			ArrayList<String> introduceList = intent
					.getStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_INTRODUCES");
			ArrayList<String> membersList = intent
					.getStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_MEMBERS");
			ArrayList<String> photoUrlsList = intent
					.getStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_PHOTO_URLS");

			// The five lists are parallel, one entry per group, and a new adapter replaces the old
			// one on each successful search.
			mListView.setAdapter(new PGroupSearchListAdapter(
					PGroupSearchListActivity.this, nameList, uriList,
					introduceList, membersList, photoUrlsList));

			// A missing or empty uri list counts as no results: it records event 300200002 and
			// shows the no-result text.
			if (uriList == null || uriList.size() <= 0) {
				EventTracker.onEvent(300200002);
				mSearchNoResultView.setVisibility(View.VISIBLE);
			} else {
				mSearchNoResultView.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			ToastUtil.makeText(
					PGroupSearchListActivity.this,
					R.string.textview_fetion_group_search_fail,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
