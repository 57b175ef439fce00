/*
 * Shows the device's address-book contacts, copied into the app's own provider table, as a
 * pinned-header list with a search box and a side letter index, and lets a tap on a contact start
 * an add-friend flow. On first open, when the local table is empty, a background task copies
 * contacts from the system Contacts provider through storeOrSyncSystemContact before
 * initContactList binds the adapter; the pop menu runs the same sync on demand. The letter index
 * counts local rows by sort_key to work out which list position to jump to. A tap stores phoneNo
 * and name in fields that the add-friend dialog built in onCreateDialog then reads.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.SystemContactAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.PhoneUtils;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.view.FastLetterIndexView;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

public class SystemContactActivity extends BaseActivity implements OnClickListener {

	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int DIALOG_ADD_FRIEND = 1;

	private TextView loginedUserNameTextView;

	private View mTitleLayout;
	private PinnedHeaderListView mContactListView;
	private View mConversationList;
	private TextView mClusterTextView;
	private TextView mDiscussGroupTextView;
	private TextView mContactNameTextView;
	private EditText mEditTextSearch;
	private Button mButtonClearSearch;
	private LinearLayout mInputSearchLayout;
	private TextView mNoContactListLayout, mNoContactListLayoutLogo;
	private View mNoSearchContactList;
	private View mHeaderViewAddress;
	private View mHeaderViewCluster;
	private View mHeaderViewDiscussGroup;
	private View mHeaderViewSearchbox;
	private LinearLayout mPopMenuLinearLayout;
	private PopMenuDialog mPopMenuDialog;
	private View contactView;

	private OnClickListener mOnClickListener;
	private OnContactListItemClickListener mContactListItemClickListener;
	private SystemContactAdapter mContactAdapter;

	private FastLetterIndexView mFastLetterIndexView;
	private TextView mTextViewToastIndex;
	private Handler mHandler;
	/**
	 * Message code that hides the letter toast when the Handler receives it.
	 */
	private final int fFastLetterToastIndex = 1;
	/**
	 * The letter toast stays up for 500 ms after the finger leaves the index.
	 */
	private final long fMsgDelayMillisGoneToastIndex = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_system_contact);
		setTitle(R.string.title_address_contact);

		// 联系人列表
		mContactListView = (PinnedHeaderListView) findViewById(R.id.pinnedheaderlistview_contact);
		mTextViewToastIndex = (TextView) findViewById(R.id.textview_toast_index);
		mFastLetterIndexView = (FastLetterIndexView) findViewById(R.id.fastLetterIndexView);
		mNoContactListLayout = (TextView) findViewById(R.id.textview_systemcontact_emptyview);
		mNoContactListLayoutLogo = (TextView) findViewById(R.id.textview_systemcontact_emptyview_logo);
		mNoSearchContactList = findViewById(R.id.textview_noSearchContactList);

		// 搜索框
		mHeaderViewSearchbox = getLayoutInflater().inflate(R.layout.item_contact_searchbox, null);
		mEditTextSearch = (EditText) mHeaderViewSearchbox.findViewById(R.id.edittext_search);
		mButtonClearSearch = (Button) mHeaderViewSearchbox.findViewById(R.id.button_clear_search);
		mButtonClearSearch.setOnClickListener(this);
		// The search box is a list header, so every jump to a contact row must add
		// getHeaderViewsCount to the row index.
		mContactListView.addHeaderView(mHeaderViewSearchbox);

		setPopMenu();

		// Handed to the adapter so that a click on a child view acts like a row tap: the position
		// is read from the tag stored under the view's own id and passed on to the item click
		// listener.
		mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 选择联系人
				int position = (Integer) view.getTag(view.getId());

				mContactListView.getOnItemClickListener().onItemClick(mContactListView, view, position,
						new Long(position));
			}
		};
		mContactListItemClickListener = new OnContactListItemClickListener();
		mContactListView.setOnItemClickListener(mContactListItemClickListener);

		// Any touch on the list takes focus off the search box; returning false lets the list
		// still scroll and handle clicks.
		mContactListView.setOnTouchListener(new OnTouchListener() {

			boolean isSeted = false;
			float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isSeted = false;
				startY = event.getY();

				mEditTextSearch.setSelected(false);
				mEditTextSearch.clearFocus();
				return false;
			}
		});

		mEditTextSearch.setSelected(false);
		mEditTextSearch.clearFocus();
		mEditTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button depends on the trimmed text, while the filter below still gets
				// the untrimmed text.
				if (s.toString().trim().length() > 0) {
					mButtonClearSearch.setVisibility(View.VISIBLE);
				} else {
					mButtonClearSearch.setVisibility(View.GONE);
				}
				mContactAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The local table is queried only to test whether it is empty. A count of 0 starts a first
		// sync behind a progress dialog; otherwise the list is built at once.
		final Cursor cursor = getContentResolver().query(ProviderUris.systemContactUri, null, null, null, null);
		if (null != cursor && cursor.getCount() < 1) {
			// doInBackground runs the sync off the main thread, and onPostExecute then dismisses
			// the dialog and builds the list on the main thread.
			new AsyncTask<Intent, Void, Intent>() {

				ProgressDialogF progressDialog;

				@Override
				protected Intent doInBackground(Intent... params) {
					return syncContacts(params);
				}

				@Override
				protected void onPostExecute(Intent result) {
					onSyncFinished(result);
				}

				protected Intent syncContacts(Intent... params) {
					storeOrSyncSystemContact();
					return null;
				}

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialogF(SystemContactActivity.this);
					progressDialog.setMessage(getString(R.string.progress_loading));
					progressDialog.show();
					super.onPreExecute();
				}

				protected void onSyncFinished(Intent result) {
					// 同步联系人结束
					progressDialog.dismiss();
					initContactList();
				}

			}.execute();
		} else {
			initContactList();
		}
		cursor.close();

		// Hides the letter toast when the delayed fFastLetterToastIndex message arrives.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case fFastLetterToastIndex:
					mTextViewToastIndex.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		};

		// ACTION_DOWN cancels any pending hide and shows the toast, and UP or CANCEL schedule the
		// hide. The toast text is only updated while the toast is visible.
		mFastLetterIndexView.setOnTouchLetterListener(new FastLetterIndexView.OnTouchLetterListener() {

			@Override
			public void onTouchLetter(MotionEvent event, int position, String character) {
				int selection = -1;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mHandler.removeMessages(fFastLetterToastIndex);
					mTextViewToastIndex.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
					mHandler.sendEmptyMessageDelayed(fFastLetterToastIndex, fMsgDelayMillisGoneToastIndex);
					break;
				case MotionEvent.ACTION_UP:
					mHandler.sendEmptyMessageDelayed(fFastLetterToastIndex, fMsgDelayMillisGoneToastIndex);
					break;
				default:
					break;
				}
				if (mTextViewToastIndex.getVisibility() == View.VISIBLE) {
					mTextViewToastIndex.setText(character);
				}
				// Only jumps when the list has more than one child; the search box header by
				// itself counts as one.
				if (1 < mContactListView.getChildCount()) {
					// Index position 0 scrolls to the top and focuses the search box.
					if (position == 0) {
						mContactListView.setSelection(0);
						mEditTextSearch.requestFocus();
						return;
					}

					if (!character.equals("#")) {
						// First checks whether any sort_key starts with the letter, ignoring case;
						// if none does, selection stays -1 and the list does not move.
						Cursor cursor = getContentResolver().query(ProviderUris.systemContactUri, null,
								"LOWER(SUBSTR(sort_key,1,1)) =?", new String[] { character.toLowerCase() }, null);
						if (null != cursor && cursor.getCount() > 0) {
							// The count of non-special rows whose first sort_key character sorts
							// before the letter is used as the row index. For example, with 3 rows
							// under "a" and 2 under "b", tapping "c" gives 5, and then
							// setSelection(5 + 1 header).
							Cursor tempCursor = getContentResolver().query(ProviderUris.systemContactUri, null,
									"LOWER(SUBSTR(sort_key,1,1))<? AND  special_characters=0",
									new String[] { character.toLowerCase() }, null);
							if (null != tempCursor && tempCursor.getCount() >= 0) {
								selection = tempCursor.getCount();
							}
							tempCursor.close();
						}
						if (null != cursor) {
							cursor.close();
						}
					} else {
						// “#”号单独显示在最下面
						Cursor letterCursor = getContentResolver().query(ProviderUris.systemContactUri, null,
								"LOWER(SUBSTR(sort_key,1,1))<='z' AND  special_characters=0", null, null);
						// All non-special rows up to 'z' come first, so their count is the index
						// where the "#" group starts.
						selection = letterCursor.getCount();
						letterCursor.close();
					}

					if (-1 != selection) {
						// Shifts past the search box header so the chosen contact row, not the
						// header, lands at the top.
						mContactListView.setSelection(selection + mContactListView.getHeaderViewsCount());
					}
				}
			}
		});
	}

	/**
	 * Shows the "no search result" view when isNull is true and hides it otherwise.
	 */
	public void setSearchContactList(boolean isNull) {
		if (isNull) {
			mNoSearchContactList.setVisibility(View.VISIBLE);
		} else {
			mNoSearchContactList.setVisibility(View.GONE);
		}
	}

	/**
	 * The empty-list text and its logo are always toggled together.
	 */
	public void setNoContactList(boolean isNull) {
		if (isNull) {
			mNoContactListLayout.setVisibility(View.VISIBLE);
			mNoContactListLayoutLogo.setVisibility(View.VISIBLE);
		} else {
			mNoContactListLayout.setVisibility(View.GONE);
			mNoContactListLayoutLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否正在搜索
	 * 
	 * @return
	 */
	public boolean isSearchNow() {
		// True for any non-empty text, so text made only of spaces still counts as searching.
		String text = mEditTextSearch.getText().toString();
		return !TextUtils.isEmpty(text) || !text.equals("");
	}

	/**
	 * 自定义“三个点”弹出菜单，用于刷新系统联系人
	 */
	private void setPopMenu() {
		// The pop menu holds a single item, routed to onClick, that starts a manual refresh. The
		// ImageView put in the title bar opens the menu anchored at itself.
		mPopMenuDialog = new PopMenuDialog(this);
		mPopMenuDialog.setCanceledOnTouchOutside(true);
		View popmenuview = getLayoutInflater().inflate(R.layout.dialog_popmenu_systemcontact, null);
		mPopMenuDialog.setContentView(popmenuview, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mPopMenuLinearLayout = (LinearLayout) popmenuview.findViewById(R.id.linearlayout_popmenu_systemcontact);
		mPopMenuLinearLayout.setOnClickListener(this);

		final ImageView view = new ImageView(this);
		view.setImageResource(R.drawable.contact_and_conversationlist_header_more_drawable);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopMenuDialog.setDialogLoaction(view);
				mPopMenuDialog.show();
				mPopMenuDialog.setCanceledOnTouchOutside(true);
			}
		});
		this.requestWindowTitle(true, view);
	}

	@Override
	protected void onResume() {
		// Drops focus from the search box each time the screen comes back to the front.
		if (null != mEditTextSearch) {
			mEditTextSearch.setSelected(false);
			mEditTextSearch.clearFocus();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear_search:
			// Setting empty text fires the TextWatcher, which hides this button and resets the
			// adapter filter.
			mEditTextSearch.setText("");
			break;
		case R.id.linearlayout_popmenu_systemcontact:
			mPopMenuDialog.dismiss();
			// Manual refresh. Unlike the first-run task, this one does not rebuild the adapter. It
			// only re-counts local rows to toggle the index and the empty views, then clears the
			// search.
			new AsyncTask<Intent, Void, Intent>() {

				ProgressDialogF progressDialog;

				@Override
				protected Intent doInBackground(Intent... params) {
					return syncContacts(params);
				}

				@Override
				protected void onPostExecute(Intent result) {
					onSyncFinished(result);
				}

				protected Intent syncContacts(Intent... params) {
					storeOrSyncSystemContact();
					return null;
				}

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialogF(SystemContactActivity.this);
					progressDialog.setMessage(getString(R.string.progress_refresh_system_contact));
					progressDialog.show();
					super.onPreExecute();
				}

				protected void onSyncFinished(Intent result) {
					// 同步联系人结束
					progressDialog.dismiss();

					ToastUtil.makeText(SystemContactActivity.this, R.string.toast_system_contact_refreshed, Toast.LENGTH_SHORT).show();

					// A count above 0 shows the letter index and the list; otherwise the
					// empty-state views are shown.
					Cursor c = getContentResolver().query(ProviderUris.systemContactUri, null, null, null, null);
					if (null != c && c.getCount() > 0) {
						// 竖排字符显示
						mFastLetterIndexView.setVisibility(View.VISIBLE);
						// 显示联系人列表
						setNoContactList(false);
					} else {
						// 竖排字符隐藏
						mFastLetterIndexView.setVisibility(View.GONE);
						// 提示无联系人
						setNoContactList(true);
					}

					// Clearing the text re-runs the filter, so the list shows every contact again.
					if (mEditTextSearch.getText().toString().length() > 0) {
						mEditTextSearch.setText("");
					}
				}

			}.execute();
			break;
		}
	}

	/**
	 * Resolves the tapped contact and decides between the add-friend dialog and an "already
	 * friend" toast.
	 */
	class OnContactListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// If the view has no tag, phoneNo keeps the value from the previous tap.
			if (view.getTag(R.id.contact_userid_tag) != null) {
				phoneNo = view.getTag(R.id.contact_userid_tag).toString();
			}
			DebugLog.log("fetion", "phoneNo ======= ?  " + phoneNo);
			// Looks up the name in the local table by phone; when several rows share the number,
			// the first one is used.
			final Cursor systemContactCursor = getContentResolver().query(ProviderUris.systemContactUri,
					new String[] { "name" }, "phone=?", new String[] { phoneNo }, null);
			if (null != systemContactCursor && systemContactCursor.getCount() > 0) {
				if (systemContactCursor.moveToFirst()) {
					name = systemContactCursor.getString(0);
				}
			}
			systemContactCursor.close();
			// 判断用户是否已是好友
			final Cursor cursor = getContentResolver().query(ProviderUris.contactUri,
					new String[] { "contact_status" }, "mobile_no=?",
					new String[] { phoneNo }, null);
			// contact_status 0, 2 or 3, or no matching row, opens the add-friend dialog. Status 1
			// shows the already-friend toast. Any other value does nothing.
			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					switch (cursor.getInt(0)) {
					case 0:
					case 2:
					case 3:

						// removeDialog forces onCreateDialog to run again, so the message uses the
						// current name instead of the one from a cached earlier dialog.
						removeDialog(DIALOG_ADD_FRIEND);
						showDialog(DIALOG_ADD_FRIEND);
						break;
					case 1:

						ToastUtil.makeText(SystemContactActivity.this, R.string.toast_system_contact_already_friend, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			} else {
				removeDialog(DIALOG_ADD_FRIEND);
				showDialog(DIALOG_ADD_FRIEND);
			}
			cursor.close();
		}
	}

	/**
	 * Set by the item click listener and read by the add-friend dialog and its positive button.
	 */
	private String phoneNo = null;

	private String name = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ADD_FRIEND:
			// The positive button passes phoneNo and name to AddContactActivity. Both buttons
			// remove the dialog, so the next tap rebuilds it.
			dialog = new AlertDialogF.AlertDialogBuilder(this)
					.setTitle(R.string.title_add_friend)
					.setMessage(name + getString(R.string.toast_system_contact_add_friend))
					.setPositiveButton(R.string.button_add_friend, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("addcontact_no", phoneNo);
							intent.putExtra("addcontact_name", name);
							intent.setClass(SystemContactActivity.this, AddContactActivity.class);
							SystemContactActivity.this.startActivity(intent);
							removeDialog(DIALOG_ADD_FRIEND);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_ADD_FRIEND);
						}
					}).create();

			break;
		}
		return dialog;
	}

	private void initContactList() {
		// Only rows with a non-empty name reach the adapter, which takes ownership of the cursor.
		final Cursor cursor = getContentResolver().query(ProviderUris.systemContactUri, null, "name <> ''", null, null);
		if (null != cursor) {
			mContactAdapter = new SystemContactAdapter(this, cursor, mContactListView, mOnClickListener);

			mContactListView.setAdapter(mContactAdapter);
		}

		// The list keeps the inflated section view pinned at the top; the scroll listener reports
		// the first visible item so the pinned header can follow it.
		mContactListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.widget_list_section,
				mContactListView, false));
		mContactListView.setEnabledPinnedHeaderDynamicAlphaEffect(true);

		// Set a scroll listener to update the pinned view
		mContactListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mContactListView.onPinnedHeaderScroll(firstVisibleItem);
			}
		});

		// With no rows, the letter index is hidden and the empty-state views are shown; a null
		// cursor also counts as empty for the views.
		if (null != cursor && cursor.getCount() < 1) {
			mFastLetterIndexView.setVisibility(View.GONE);
		}
		if (null != cursor && cursor.getCount() > 0) {
			mNoContactListLayout.setVisibility(View.GONE);
			mNoContactListLayoutLogo.setVisibility(View.GONE);
		} else {
			mNoContactListLayout.setVisibility(View.VISIBLE);
			mNoContactListLayoutLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 从系统联系人数据库里获取联系人，存入本地
	 */
	public void storeOrSyncSystemContact() {
		// Makes two passes. The first deletes local rows whose system contact is gone, and the
		// second inserts new contacts or updates changed ones. The local _id is the system contact
		// id.
		ContentResolver contentResolver = getContentResolver();
		int uniqueDataId;
		String displayName;
		int version;

		// ///////////////////////////////////////
		// 清除所有已删除的系统信息
		Cursor cursor = contentResolver.query(ProviderUris.systemContactUri, new String[] { ContactsContract.Data._ID }, null,
				null, null);
		// Pass one checks each local _id against Contacts._ID and deletes the local row when the
		// query finds nothing.
		if (cursor.moveToFirst()) {
			do {
				int localUniqueId = cursor.getInt(0);

				Cursor exist_cursor = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, Contacts._ID
						+ "=" + localUniqueId, null, null);
				if (exist_cursor.getCount() < 1) {
					// 数据库中已删除的系统联系人
					contentResolver.delete(ProviderUris.systemContactUri, Contacts._ID + "=" + localUniqueId, null);
				}
				exist_cursor.close();
			} while (cursor.moveToNext());
			cursor.close();
		}

		// ///////////////////////////////////////
		// 添加、更新所有系统信息

		final String[] projection = { Contacts.DISPLAY_NAME, Contacts._ID };
		// Pass two walks the system contacts in localized display-name order.
		cursor = contentResolver.query(Contacts.CONTENT_URI, projection, null, null, Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");
		if (null != cursor) {
			while (cursor.moveToNext()) {
				displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
				uniqueDataId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

				String phone = getPhone(uniqueDataId, contentResolver);

				// Contacts whose getPhone result is empty are never stored.
				if (TextUtils.isEmpty(phone) || phone.equals("")) {
					continue;
				}
				// 判断为更新
				Cursor versionCursor = null;
				try {
					// Takes the version of the first raw contact whose contact_id matches; -1 when
					// there is none.
					versionCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "version" },
							"contact_id like ?", new String[] { "" + uniqueDataId }, null);
					if (versionCursor.moveToFirst()) {
						version = versionCursor.getInt(0);
					} else {
						version = -1;
					}
				} finally {
					if (null != versionCursor && !versionCursor.isClosed()) {
						versionCursor.close();
					}
				}

				ContentValues values = new ContentValues();
				Cursor oldCursor = null;

				// The labeled block breaks out only when there is no local row, which falls
				// through to the insert. Every existing row ends in continue, either after an
				// update or because its version is unchanged.
				checkExisting: {
					try {
						oldCursor = getContentResolver().query(
								ProviderUris.systemContactUri,
								new String[] { ContactsContract.RawContacts.VERSION, "name", "phone" }, "_id=?",
								new String[] { "" + uniqueDataId }, null);

						if (!oldCursor.moveToFirst()) {
							break checkExisting;
						}
						// A version that differs from the stored one triggers the name/phone
						// comparison. If both still match, only the stored version is updated.
						if (oldCursor.getInt(oldCursor.getColumnIndex(ContactsContract.RawContacts.VERSION)) != version) {
							String oldName = oldCursor.getString(oldCursor.getColumnIndex("name"));
							String oldPhone = oldCursor.getString(oldCursor.getColumnIndex("phone"));
							String newPhone = getPhone(uniqueDataId, contentResolver);
							// If the name and phone still match, only the stored version is
							// refreshed.
							if (oldName != null && oldName.equals(displayName) && oldPhone != null
									&& oldPhone.equals(newPhone)) {
								values.put(ContactsContract.RawContacts.VERSION, version);
								getContentResolver().update(ProviderUris.systemContactUri, values, Contacts._ID + "=?", new String[] { String.valueOf(uniqueDataId) });
								values.clear();
								continue;
							}

							// The phone, name and version are rewritten; special_characters and
							// sort_key keep their stored values.
							values.put("phone", newPhone);

							values.put("name", displayName);
							values.put(ContactsContract.RawContacts.VERSION, version);
							getContentResolver().update(ProviderUris.systemContactUri, values, Contacts._ID + "=" + uniqueDataId, null);
							values.clear();
							continue;
						}
					} finally {
						if (null != oldCursor && !oldCursor.isClosed()) {
							oldCursor.close();
						}
					}
					// 版本未变，跳过
					continue;
				}

				// 存入本地
				String uniquePhone = getPhone(uniqueDataId, contentResolver);
				// Insert path for contacts not yet stored locally.
				if (!TextUtils.isEmpty(uniquePhone)) {
					// 设置联系人显示顺序
					if (displayName != null && !TextUtils.isEmpty(displayName)) {
						// A digit or any unclassified first character puts the contact in the
						// special "#" group. A letter sets english_chinese_order 2 and a Chinese
						// character sets 4, both with special_characters 0.
						char firstChar = displayName.charAt(0);
						String firstCharString = String.valueOf(firstChar);
						if (RegexUtil.isNumeric(firstCharString)) {
							// 数字
							values.put("special_characters", 1);
						} else if (RegexUtil.isLetter(firstChar)) {
							// 英文名
							values.put("special_characters", 0);
							values.put("english_chinese_order", 2);
						} else if (RegexUtil.isChinese(firstChar)) {
							// 中文名
							values.put("special_characters", 0);
							values.put("english_chinese_order", 4);
						} else {
							// 其他特殊字符
							values.put("special_characters", 1);
						}
					}
					String pinyinString = PinyinHelper.getInstance().getPinyins(displayName, " ");

					// Special rows get a "#" prefix, so their first sort_key character is '#'.
					// That matches the '#' branch of the letter index, which places this group
					// after the letters.
					String sort_key = (values.getAsInteger("special_characters") == 1 ? ("#" + pinyinString)
							: (pinyinString + ""));
					values.put("sort_key", sort_key);

					values.put("name", displayName);
					values.put("phone", uniquePhone);
					// The system contact id becomes the local _id, which pass one and the update
					// path look up.
					values.put("_id", uniqueDataId);
					values.put(ContactsContract.RawContacts.VERSION, version);
					getContentResolver().insert(ProviderUris.systemContactUri, values);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Reads data1 from the contact's first phone row and returns it normalized by
	 * PhoneUtils.toValidMobile; null is passed on when there is no phone row.
	 */
	private String getPhone(int contactId, ContentResolver contentResolver) {
		String phoneData = null;
		Cursor phone = null;
		try {
			phone = contentResolver.query(CommonDataKinds.Phone.CONTENT_URI, new String[] { "data1" }, "contact_id = "
					+ contactId, null, null);
			if (phone != null && phone.moveToFirst()) {
				phoneData = phone.getString(phone.getColumnIndex("data1"));
			}
		} finally {
			if (phone != null) {
				phone.close();
			}
		}
		return PhoneUtils.toValidMobile(phoneData);
	}

}
