/*
 * Lets the user pick contacts from a searchable, sectioned list and turns the choice into a result
 * or a new discussion group. Each change to the search text calls startQueryContact, which hands
 * the text to the adapter's filter. The adapter keeps the checked map that selectedContacts reads;
 * onContactClick updates that map and the count on the done button. In single-choice mode one tap
 * ends the screen, and in multiple mode the done button does. finishWith branches on
 * mSourceActivity: some sources set a result and finish, while others go through
 * createDiscussGroup, which runs a create action and then an invite action before opening the
 * group.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.MultiselectContactAdapter;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.logic.GroupLogic;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Contact picker. EXTRA_SOURCE says what the choice is for: 0 a new discussion group, 1 an invite
 * into a discussion group, 2 a new conversation, 3 a discussion group made from a one-to-one chat,
 * 4 the recipients of a bulk SMS (mobile numbers of the operator only). The contacts of
 * "selected_contact" are not offered again. Sources 1, 2 (one contact) and 4 return the choice,
 * sources 0, 3 and 2 (several contacts) make a discussion group and open it.
 */
public class MultiselectActivity extends BaseContactActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate: the source (default 0), the adapter's selection mode
	 * (default 2), and how many recipients were picked before (default 0), which counts against
	 * the bulk SMS limit.
	 */
	private static final String EXTRA_SOURCE = "cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE";
	private static final String SELECTED_MODE = "cn.com.fetion.activity.MultiselectActivity.SELECTED_MODE";
	private static final String SELECT_COUNT = "cn.com.fetion.activity.MultiselectActivity.SELECT_COUNT";

	/** Most recipients one bulk SMS takes. */
	private static final int MAX_BULK_SMS_COUNT = 100;

	/**
	 * Read from EXTRA_SOURCE; finishWith and the bulk SMS limit both branch on it.
	 */
	public int mSourceActivity;

	private int mSelectCount;
	/**
	 * Contacts passed in as "selected_contact", or null when that extra is absent. The list goes
	 * to the adapter and is added back to the result for sources 3 and 4.
	 */
	private ArrayList<Integer> mSelectedList;
	private PinnedHeaderListView mContactListView;
	private MultiselectContactAdapter mMultiselectAdapter;
	private View mNoContactView;
	private Button mDoneButton;
	/**
	 * Shown while a group is being created; either action callback dismisses it.
	 */
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiselect);
		setTitle(R.string.activity_multiselect_title);

		Intent intent = getIntent();
		mSourceActivity = intent.getIntExtra(EXTRA_SOURCE, 0);
		int selectedMode = intent.getIntExtra(SELECTED_MODE, 2);
		mSelectCount = intent.getIntExtra(SELECT_COUNT, 0);
		mSelectedList = intent.getIntegerArrayListExtra("selected_contact");

		mContactListView = (PinnedHeaderListView) findViewById(R.id.pinnedheaderlistview_multiselect);
		mNoContactView = findViewById(R.id.textview_multiselect_empty);
		mDoneButton = (Button) findViewById(R.id.button_multiselect_done);
		mDoneButton.setOnClickListener(this);

		// The search box is the one header row; the adapter counts list positions from it.
		View searchBox = getLayoutInflater().inflate(R.layout.item_contact_searchbox, null);
		mEditTextSearch = (EditText) searchBox.findViewById(R.id.edittext_search);
		final View clearButton = searchBox.findViewById(R.id.button_clear_search);
		clearButton.setOnClickListener(this);
		mEditTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				startQueryContact(appendSelection());
			}
		});
		mContactListView.addHeaderView(searchBox);

		// The adapter starts with no cursor; the first startQueryContact call at the end of
		// onCreate gives it rows through the filter.
		mMultiselectAdapter = new MultiselectContactAdapter(this, null, mContactListView, selectedMode,
				mSelectedList, this);
		mAdapter = mMultiselectAdapter;
		mContactListView.setAdapter(mMultiselectAdapter);
		mContactListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.widget_list_section,
				mContactListView, false));
		mContactListView.setEnabledPinnedHeaderDynamicAlphaEffect(true);
		mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Lets the pinned section header follow the first visible row.
				mContactListView.onPinnedHeaderScroll(firstVisibleItem);
			}
		});
		mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onContactClick(position);
			}
		});

		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.activity_multiselect_creating));
		// Sets the done button label to a count of zero before the first query runs.
		updateDoneButton();
		startQueryContact(appendSelection());
	}

	/** The adapter builds the whole selection (excluded contacts, operator, search text) itself. */
	@Override
	public String appendSelection() {
		return null;
	}

	@Override
	public void startQueryContact(String initSelection) {
		// Ignores initSelection and passes the current search text, which may be empty, to the
		// adapter's filter.
		mMultiselectAdapter.getFilter().filter(mEditTextSearch.getText().toString());
	}

	/** This screen offers no group menu. */
	@Override
	protected void onContactGroupClick() {
	}

	@Override
	public void setSearchContactList(boolean isEmpty) {
		mNoContactView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	private void onContactClick(int position) {
		// List positions include the search header, so with one header, position 1 is cursor row
		// 0. A tap on the header gives a negative row and is ignored.
		int row = position - mContactListView.getHeaderViewsCount();
		Cursor cursor = mMultiselectAdapter.getCursor();
		if (row < 0 || cursor == null || !cursor.moveToPosition(row)) {
			return;
		}
		int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		// Outside multiple-choice mode, one tap picks a single contact and ends the screen through
		// finishWith.
		if (mContactListView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(userId);
			finishWith(selected);
			return;
		}
		// The list toggles the row's check state before this listener runs, so checked holds the
		// new state.
		boolean checked = mContactListView.isItemChecked(position);
		// The new contact is not in the checked map yet. With 40 earlier recipients and 60 already
		// checked here, 40 + 60 = 100 reaches the limit, so the check is undone. The total
		// therefore never goes past 100.
		if (checked && mSourceActivity == 4 && mSelectCount + selectedContacts().size() >= MAX_BULK_SMS_COUNT) {
			mContactListView.setItemChecked(position, false);
			ToastUtil.makeText(this, getString(R.string.activity_multiselect_dg_toast_can_add_xxperson,
					MAX_BULK_SMS_COUNT), Toast.LENGTH_SHORT).show();
			return;
		}
		// Records the state in the adapter's checked map, which selectedContacts reads, and then
		// updates that row's checkbox.
		mMultiselectAdapter.putValue(userId, checked);
		mMultiselectAdapter.changCheckBox(userId, checked);
		updateDoneButton();
	}

	/**
	 * Collects only the ids whose map value is true, because unchecked ids can stay in the map
	 * mapped to false. The order follows the map's iteration order.
	 */
	private ArrayList<Integer> selectedContacts() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : mMultiselectAdapter.getCheckedMap().entrySet()) {
			if (entry.getValue()) {
				selected.add(entry.getKey());
			}
		}
		return selected;
	}

	private void updateDoneButton() {
		mDoneButton.setText(getString(R.string.activity_multiselect_done, selectedContacts().size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear_search:
			mEditTextSearch.setText("");
			break;
		case R.id.button_multiselect_done:
			ArrayList<Integer> selected = selectedContacts();
			// An empty choice keeps the screen open and shows a hint.
			if (selected.isEmpty()) {
				ToastUtil.makeText(this, R.string.toast_please_chose_friends, Toast.LENGTH_SHORT).show();
			} else {
				finishWith(selected);
			}
			break;
		}
	}

	/**
	 * Turns the choice into the screen's outcome according to the source. The group branches
	 * return without setResult and leave finishing to createDiscussGroup's callback.
	 */
	private void finishWith(ArrayList<Integer> selected) {
		Intent data = new Intent();
		switch (mSourceActivity) {
		case 0:
			createDiscussGroup(selected);
			return;
		case 3:
			// The peer of the chat joins the group too.
			if (mSelectedList != null) {
				selected.addAll(mSelectedList);
			}
			createDiscussGroup(selected);
			return;
		case 2:
			if (selected.size() > 1) {
				createDiscussGroup(selected);
				return;
			}
			// One contact: the extras of the conversation with that contact.
			String target = String.valueOf(selected.get(0));
			data.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
			// Looks up the contact's sid and adds it only if a row is found; otherwise the result
			// carries just the target.
			Cursor c = getContentResolver().query(ProviderUris.contactUri, new String[] { "sid" }, "user_id=?",
					new String[] { target }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					data.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", c.getString(0));
				}
				c.close();
			}
			break;
		case 4:
			// The recipients already chosen stay on the bulk SMS.
			if (mSelectedList != null) {
				// Inserted at the front, so the earlier recipients stay ahead of the new ones.
				selected.addAll(0, mSelectedList);
			}
			data.putIntegerArrayListExtra("selected_contact", selected);
			break;
		default:
			// Source 1 and any unlisted value return only the newly picked ids.
			data.putIntegerArrayListExtra("selected_contact", selected);
			break;
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/** Creates a discussion group named after its first members, invites them, then opens it. */
	private void createDiscussGroup(final ArrayList<Integer> members) {
		mProgressDialog.show();
		Intent intent = new Intent(GroupLogic.ACTION_DG_CREATE);
		intent.putExtra(GroupLogic.EXTRA_DG_NAME, groupName(members));
		sendAction(intent, new ActionCallback() {
			@Override
			public void onActionResult(Intent result) {
				final String groupUri = result.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
				// The create must report status 200 and a group uri. Otherwise the dialog closes
				// and the picker stays open for another try.
				if (200 != result.getIntExtra(GroupLogic.EXTRA_STATUS_CODE, -1) || groupUri == null) {
					mProgressDialog.dismiss();
					ToastUtil.makeText(MultiselectActivity.this, R.string.activity_multiselect_create_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent invite = new Intent(GroupLogic.ACTION_DG_INVITEJOINGROUP);
				// The members captured from finishWith are invited into the new group, and the
				// flag marks this invite as part of creating it.
				invite.putIntegerArrayListExtra(GroupLogic.EXTRA_DG_SELECT_FRIENDS, members);
				invite.putExtra(GroupLogic.EXTRA_DG_URI, groupUri);
				invite.putExtra(GroupLogic.EXTRA_IS_AFTER_CREATE_DG, true);
				sendAction(invite, new ActionCallback() {
					@Override
					public void onActionResult(Intent result) {
						mProgressDialog.dismiss();
						// The group opens only when the invite result reports success. The picker
						// then finishes, so going back skips it.
						if (result.getBooleanExtra(GroupLogic.EXTRA_IS_FIRST_CREATE_SUCCESS, false)) {
							startActivity(new Intent(MultiselectActivity.this, DiscussGroupConversationActivity.class)
									.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri));
							finish();
						} else {
							ToastUtil.makeText(MultiselectActivity.this, R.string.activity_multiselect_create_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/** The shown names of the first three members, joined by commas. */
	private String groupName(ArrayList<Integer> members) {
		StringBuilder name = new StringBuilder();
		// Stops after three members, so a ten-member group is named after its first three.
		for (int i = 0; i < members.size() && i < 3; i++) {
			Cursor c = getContentResolver().query(ProviderUris.contactUri,
					new String[] { "local_name", "nick_name", "mobile_no", "sid" }, "user_id=?",
					new String[] { String.valueOf(members.get(i)) }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String shown = null;
					// Takes the first non-empty value among local name, nick name, mobile number
					// and sid, in that order.
					for (int column = 0; column < 4 && TextUtils.isEmpty(shown); column++) {
						shown = c.getString(column);
					}
					// Commas go only between names, never before the first.
					if (name.length() > 0) {
						name.append(',');
					}
					name.append(shown);
				}
				c.close();
			}
		}
		return name.toString();
	}
}
