/*
 * Shows the stored system messages newest first and turns taps on their rows and buttons into
 * action intents, provider updates and screen launches. onClick first checks whether the view
 * carries a message-type tag under main_content_layout. Untagged views handle opening contact
 * info, accepting or refusing friend requests and clearing all messages. Tagged views switch on
 * the view id and then on the type code. Accepting or refusing writes msg_operation_result back to
 * the provider, with 1 for accepted and 2 for refused. Deletions record the largest deleted id in
 * mDelOldId, which onPause uses to refresh the recent-conversation summary before it broadcasts
 * the counter update.
 */
package cn.com.bellarex.activity;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.SystemMesssageAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.launcher.CounterReceiver;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;

import com.feinno.util.StringUtils;

/**
 * 互动消息Activity.
 */
public class SystemMessageListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	
	private ListView mListView;
	private ImageButton mButtonMore;
	private PopMenuDialog mPopMenuDialog;

	private SystemMesssageAdapter mAdapter;
	private String mGroupId;
	/**
	 * Display names for the group chooser. Index 0 is the default group, and each later index
	 * lines up with the same index in mGroupIds. initGroupDate fills both arrays once.
	 */
	private String[] mGroupDate;
	private String[] mGroupIds;
	private AlertDialogF mSelectGroupDialog;
	/**
	 * Index of the group last picked in the chooser, kept as a string and parsed back to preselect
	 * that row next time. Null preselects row 0.
	 */
	private String mSelectedGroupId;
	/**
	 * Sentinel meaning no message has been deleted since the recent-conversation summary was last
	 * refreshed.
	 */
	private final long fNODEL = -1l;

	/**
	 * Largest message id deleted since the last refresh. deleteMessage only raises it, and
	 * pauseDelUpdateRecentConversation and delSystemMessageRecent reset it to fNODEL.
	 */
	private long mDelOldId = fNODEL;
	
	private static final int AGREE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_list);
		initTitleButton();
		this.mListView = (ListView) findViewById(R.id.listview_message_list);
		// Ordering by msg_create_time DESC puts the newest message at row 0. startManagingCursor
		// ties the cursor to the activity lifecycle, so it is not closed here.
		Cursor cursor = getContentResolver().query(ProviderUris.systemMessageUri, null, null, null, "msg_create_time DESC");
		startManagingCursor(cursor);
		// The activity itself is passed in, and it implements both the click and long-click
		// listener interfaces.
		mAdapter = new SystemMesssageAdapter(this, mListView,cursor, this);
		mListView.setAdapter(mAdapter);
		setTitle(R.string.system_message_title);
		// Cancels notification id 1, the same id the clear-all action cancels through
		// NotificationManager.
		AppUtils.cancelNotification(this, 1);
	}

	@Override
	protected void onPause() {
		// The unread count is zeroed before the counter broadcast below, so the broadcast follows
		// the updated count.
		ContentValues values = new ContentValues(1);
		values.put("unread_count", 0);
		this.getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?", new String[] { "system_target" });
		
		// Runs before the broadcast. It rewrites the recent-conversation summary only if messages
		// were deleted while the screen was open.
		pauseDelUpdateRecentConversation();
		this.sendBroadcast(new Intent(CounterReceiver.ACTION_UPDATE_COUNTER));
		super.onPause();
	}

	/**
	 * description: set unread number of recent list, notify app update
	 * notification
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ContentValues values = new ContentValues(1);
		values.put("unread_count", 0);
		// update returns the number of rows changed, so the app's notifications are refreshed only
		// when a system conversation row existed.
		int rtnUri = getContentResolver().update(ProviderUris.recentConversationUri, values, "target= ?", new String[] { "system_target" });
		if (rtnUri > 0) {
			((LauncherApplication) getApplication()).updateNotifications(false, 0);
		}
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		// 视图未带消息类型标签
		if (view.getTag(R.id.main_content_layout) == null) {
			// Tapping a contact layer opens contact info. The user and group extras are added only
			// when the view carries a user id tag.
			if (id == R.id.view_layer) {
				EventTracker.onEvent(230100005);
				Intent intent = new Intent(this, ContactInfoActivity.class);
				if (view.getTag(R.id.contact_userid_tag) != null) {
					String userId = view.getTag(R.id.contact_userid_tag).toString();
					intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", userId);
					Object groupId = view.getTag(R.id.contact_groupid_tag);
					// mGroupId is overwritten on every such tap. A missing group tag stores null,
					// and null is still put as the extra.
					mGroupId = (groupId == null) ? null : groupId.toString();
					intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID", mGroupId);
				}
				startActivity(intent);
			}
			if (id == R.id.system_accept_button) {

				// Both ids are read before the chooser opens and captured as finals for its
				// listener. A missing tag makes the toString call throw here.
				final Integer userId = Integer.valueOf(view.getTag(R.id.system_message_userid).toString());
				final Integer messageId = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());
				// Builds the group lists only on the first accept; later accepts reuse them.
				initGroupDate();
				// An earlier pick of index 2 reopens the chooser on row 2, while a first accept
				// starts on row 0, the default group.
				mSelectGroupDialog = new AlertDialogF.AlertDialogBuilder(SystemMessageListActivity.this).setTitle(R.string.add_contact_choose_group).setSingleChoiceItems(mGroupDate, mSelectedGroupId == null ? 0 : Integer.valueOf(mSelectedGroupId), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is kept as a string; the group sent is the one at that index
						// ("-2", the default group, at index 0).
						mSelectedGroupId = which + "";
						mSelectGroupDialog.cancel();
						Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_ADD_REQUEST");
						intent.putExtra("accept", 1);
						if (messageId != null) {
							intent.putExtra("messageId", messageId);
						}
						if (userId != null) {
							intent.putExtra("userId", userId);
						}
						if (!TextUtils.isEmpty(mSelectedGroupId)) {
							intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_ADDBUDDY_GROUP_ID", mGroupIds[which]);
						}
						sendAction(intent);
						ContentValues values = new ContentValues();
						values.put("msg_operation_result", 1);
						// Result 1 marks this one message, matched by _id, as accepted.
						getContentResolver().update(ProviderUris.systemMessageUri, values, "_id=?", new String[] { String.valueOf(messageId) });
						dialog.dismiss();
						// Detaching the accept button stops a second tap from sending another
						// request.
						view.setOnClickListener(null);
					}
				}).create();
				mSelectGroupDialog.show();
				mSelectGroupDialog.setDialogHeight(5);

			}
			if(id == R.id.system_refuse_button) {
				Integer userId = Integer.valueOf(view.getTag(R.id.system_message_userid).toString());
				Integer messageId = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());
				Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_ADD_REQUEST");
				intent.putExtra("accept", 0);
				if (messageId != null) {
					intent.putExtra("messageId", messageId);
				}
				if (userId != null) {
					intent.putExtra("userId", userId);
				}
				sendAction(intent);
				// Result 2 marks the message as refused. The listener is removed so the button
				// cannot send the refusal twice.
				ContentValues values = new ContentValues();
				values.put("msg_operation_result", 2);
				getContentResolver().update(ProviderUris.systemMessageUri, values, "_id=?", new String[] { String.valueOf(messageId) });
				view.setOnClickListener(null);
			}
			if (id == R.id.clear_conversation) {
				// 系统消息为空时只弹出提示
				Cursor query = getContentResolver().query(ProviderUris.systemMessageUri, null, null, null, null);
				if (query.getCount() == 0) {
					Toast.makeText(this, R.string.no_systemmessage_string, Toast.LENGTH_SHORT).show();
					// The pop menu is dismissed on both paths, the empty-table toast and the
					// confirm dialog.
					mPopMenuDialog.dismiss();
					return;
				}
				AlertDialogF clearMsg = new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.dialog_title_alert).setMessage(R.string.clear_conversation_confirm).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清空系统消息表格
						getContentResolver().delete(ProviderUris.systemMessageUri, null, null);
						// 删除最近会话中系统消息类别的数据
						getContentResolver().delete(ProviderUris.recentConversationUri, "message_category=?", new String[] { "3" });
						// 清除notice
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(1);
					}
				}).setNegativeButton(android.R.string.cancel, null).create(R.style.FetionTheme_Dialog_Alert);
				clearMsg.show();
				mPopMenuDialog.dismiss();
			}
		}

		// 带消息类型标签的视图
		else {
			// The tag is cast straight to Integer. It carries the message type code that drives
			// the inner switches: 1, -3, -4 and -5 for row taps, and -2 and -5 for the buttons.
			int type = (Integer) view.getTag(R.id.main_content_layout);
			// The outer switch picks the control and the inner switch picks the type. Any type not
			// listed does nothing.
			switch (id) {
				case R.id.main_content_layout:
				case R.id.system_msg_bottom:
					switch (type) {
						// 打开消息中的地址
						case 1:
							// The address is read from the system_msg_bottom child's tag, keyed by
							// a string resource id, and opened in the in-app browser.
							String address = view.findViewById(R.id.system_msg_bottom).getTag(R.string.system_message_address).toString();
							Intent intent = new Intent(this, AmsBrowserActivity.class);
							intent.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG", address);
							startActivity(intent);
							break;
						case -3:
							Integer userid = Integer.valueOf(view.findViewById(R.id.system_msg_bottom).getTag(R.id.system_message_userid).toString());
							Integer messageId = Integer.valueOf(view.findViewById(R.id.system_msg_bottom).getTag(R.id.system_message_messageid).toString());
							// Opens a one-to-one conversation, passing the sender's user id as a
							// string target.
							Intent intentIM = new Intent(this, ConversationActivity.class);
							intentIM.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", userid + "");
							startActivity(intentIM);
							break;
						case -4:
							// The group conversation opens only when status parses to 1. For
							// example, a status of "0" leaves the tap with no effect.
							String status = view.findViewById(R.id.main_content_layout).getTag(R.id.tag_pg_status).toString();
							if (!StringUtils.isEmpty(status) && 1 == Integer.parseInt(status)) {
								String groupUri = view.findViewById(R.id.system_msg_bottom).getTag(R.id.system_message_group_groupuri).toString();
								Intent intents = new Intent(this, PGGroupConversationActivity.class);
								intents.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
								startActivity(intents);
							}
							break;
							 
						case -5:
							 String groupUri2 = view.findViewById(R.id.system_msg_bottom).getTag(R.id.system_message_group_groupuri).toString();
							 // Unlike type -4, the status here is read from the system_msg_bottom
							 // child and parsed without an empty check.
							 String status2 = view.findViewById(R.id.system_msg_bottom).getTag(R.id.tag_pg_status).toString();
							 int pgStatus2 = Integer.parseInt(status2);
							 if(1 ==pgStatus2) {
									Intent intent22 = new Intent(this, PGGroupConversationActivity.class);
									intent22.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri2);
									startActivity(intent22);
							 }
								
							break;
					}
					break;
				case R.id.system_refuse_button:
					switch (type) {
						// Refusing a -2 message sends no action intent. It only records result 2
						// locally and detaches the button.
						case -2:
							EventStats.onEvent(11512020002L);
							ContentValues values2 = new ContentValues();
							Integer messageId2 = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());
							values2.put("msg_operation_result", 2);
							getContentResolver().update(ProviderUris.systemMessageUri, values2, "_id=?", new String[] { String.valueOf(messageId2) });
							view.setOnClickListener(null);
							break;
						case -5:
							Integer messageId = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());
							String groupUri = view.getTag(R.id.system_message_group_groupuri).toString();
							String inviteeNickname = view.getTag(R.id.system_message_group_my_nickname).toString();
							String inviterUri = view.getTag(R.id.system_message_group_inviter_uri).toString();
							String inviterNickname = view.getTag(R.id.system_message_group_inviter_nickname).toString();
							String status = view.getTag(R.id.tag_pg_status).toString();
							// accept 2 refuses the group invitation. The same intent with accept 1
							// further down accepts it.
							Intent intent2 = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_INVITED_JOINGROUP");
							if (messageId != null) {
								intent2.putExtra("messageId", messageId);
							}
							intent2.putExtra("accept", 2);
							intent2.putExtra("groupUri", groupUri);
							intent2.putExtra("inviteeNickname", inviteeNickname);
							intent2.putExtra("inviterUri", inviterUri);
							intent2.putExtra("inviterNickname", inviterNickname);
							sendAction(intent2);
							ContentValues values = new ContentValues();
							values.put("msg_operation_result", 2);
							// Matching on msg_sender_identifier marks every stored message from
							// this group URI as refused, not only the tapped one.
							getContentResolver().update(ProviderUris.systemMessageUri, values, "msg_sender_identifier=?", new String[] { groupUri });
							break;
					}
					break;
				case R.id.system_accept_button:
					switch (type) {
						case -2:
							EventStats.onEvent(11512020001L);
							final Integer userId = Integer.valueOf(view.getTag(R.id.system_message_userid).toString());
							final Integer messageId = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());

							// Accepting a -2 message goes through ACTION_PERMISSION_RESPONSE with
							// an empty callback. The row is marked 1 right away, without waiting
							// for the action's result.
							Intent intent2 = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PERMISSION_RESPONSE");
							if (messageId != null) {
								intent2.putExtra("messageId", messageId);
							}
							if (userId != null) {
								intent2.putExtra("userId", userId);
							}
							sendAction(intent2, new ActionCallback() {

								@Override
								public void onActionResult(Intent intent) {
								}
							});
							ContentValues values2 = new ContentValues();
							values2.put("msg_operation_result", 1);
							getContentResolver().update(ProviderUris.systemMessageUri, values2, "_id=?", new String[] { String.valueOf(messageId) });

							view.setOnClickListener(null);

							break;
						case -5:
							Integer messageId2 = Integer.valueOf(view.getTag(R.id.system_message_messageid).toString());
							String groupUri = view.getTag(R.id.system_message_group_groupuri).toString();
							String inviteeNickname = view.getTag(R.id.system_message_group_my_nickname).toString();
							String inviterUri = view.getTag(R.id.system_message_group_inviter_uri).toString();
							String inviterNickname = view.getTag(R.id.system_message_group_inviter_nickname).toString();
							String status = view.getTag(R.id.tag_pg_status).toString();
							Intent intent22 = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_INVITED_JOINGROUP");
							if (messageId2 != null) {
								intent22.putExtra("messageId", messageId2);
							}
							intent22.putExtra("accept", 1);
							intent22.putExtra("groupUri", groupUri);
							intent22.putExtra("inviteeNickname", inviteeNickname);
							intent22.putExtra("inviterUri", inviterUri);
							intent22.putExtra("inviterNickname", inviterNickname);
							sendAction(intent22);
							ContentValues values22 = new ContentValues();
							values22.put("msg_operation_result", 1);
							// As with refusal, every message whose sender identifier is this group
							// URI is marked as accepted.
							getContentResolver().update(ProviderUris.systemMessageUri, values22, "msg_sender_identifier=?", new String[] { groupUri });
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Only views tagged with a message id offer the delete item. The Integer tag is widened to
		// long for the provider URI.
		Integer id = (Integer) view.getTag(R.id.system_message_messageid);
		if (id != null) {
			final long messageId = Long.parseLong(String.valueOf(id));
			AlertDialogF deleteMsg = new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.activity_conversation_msg_title).setItems(new String[] { getString(R.string.activity_conversation_delete_msg) }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessage(messageId);
				}
			}).create(R.style.FetionTheme_Dialog_Alert);
			deleteMsg.show();
		}
		// Returns false, so the long click is reported as not consumed.
		return false;
	}

	public void deleteMessage(long deletedId) {

		// 删除该消息，并记录被删除的最大ID
		if (getContentResolver().delete(ContentUris.withAppendedId(ProviderUris.systemMessageUri, deletedId), null, null) > 0 && deletedId > mDelOldId) {
			mDelOldId = deletedId;
		}
		Cursor query = null;
		try {
			query = getContentResolver().query(ProviderUris.systemMessageUri, null, null, null, null);
			// A null cursor or an empty table removes the system entry from recent conversations
			// and leaves the screen.
			if(query ==null || query.getCount() <= 0) {
				delSystemMessageRecent();
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	/**
	 * Resetting the marker here makes the later onPause skip its summary refresh, because the
	 * recent-conversation row it would update has just been deleted.
	 */
	private void delSystemMessageRecent(){
		mDelOldId = fNODEL;
		getContentResolver().delete(ProviderUris.recentConversationUri, "target=?", new String[]{"system_target"});
		onTitleBackPressed();
	}
	
	/**
	 * 删除消息后，更新最近会话中的系统消息摘要
	 */
	private void pauseDelUpdateRecentConversation() {
			// 有消息被删除时才更新
			if (mDelOldId != fNODEL) {
				// The marker is copied and then reset, so each batch of deletions triggers at most
				// one refresh.
				long delOldId = mDelOldId;
				mDelOldId = fNODEL;
				ContentResolver cr = getContentResolver();
				// Max(msg_create_time) aggregates over the whole table, so at most one row comes
				// back, and column 0 is empty when no messages remain.
				Cursor systemCursor = cr.query(
						ProviderUris.systemMessageUri, new String[] { "Max(msg_create_time)",  "msg_type",
								"msg_content","msg_title","msg_operation_result", "_id"},
						null, null, null);
				if (systemCursor != null && systemCursor.moveToFirst()) {
					if (!TextUtils.isEmpty(systemCursor.getString(0))) {
						// If the newest message's id is larger than every deleted id, the summary
						// still describes a message that exists and is left as it is. For example,
						// with 7 deleted and 9 newest the method returns early, while with 9
						// deleted and 7 newest the summary is rewritten.
						if (systemCursor.getInt(5) > delOldId) {
							systemCursor.close();
							return;
						}
						ContentValues values = new ContentValues();
						int type = systemCursor.getInt(1);
						values.put("message_type", type);
						// Only type -4 keeps a status, copied from msg_operation_result. Every
						// other type stores null.
						values.put("message_status", type == -4  ? systemCursor.getInt(4) : null);
						String content = systemCursor.getString(2);
						String title = systemCursor.getString(3);
						//如果有标题，则最近联系人界面显示标题
						values.put("content", TextUtils.isEmpty(title) ? content : title);
						// display_title 存放消息内容
						values.put("display_title", content);
						cr.update(ProviderUris.recentConversationUri, values, "target=?", new String[] { "system_target" });
					}
					systemCursor.close();
				}
			}
		}

	/**
	 * Queries only while mGroupDate is null. After one successful query both arrays are reused,
	 * and a null cursor leaves them null.
	 */
	private void initGroupDate() {
		if (mGroupDate == null) {
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(ProviderUris.contactGroupUri, null, null, null, "group_sort_key");
				if (cursor == null) {
					return;
				}
				// Reserves one extra slot for the default group. For example, three stored groups
				// give arrays of length 4, with those groups at indexes 1 to 3 in group_sort_key
				// order.
				mGroupDate = new String[cursor.getCount() + 1];
				mGroupIds = new String[mGroupDate.length];
				mGroupDate[0] = getString(R.string.textview_default_group_name);
				mGroupIds[0] = "-2";
				int i = 1;
				if (cursor.moveToFirst()) {
					do {
						mGroupDate[i] = cursor.getString(cursor.getColumnIndex("group_name"));
						int id = cursor.getInt(cursor.getColumnIndex("group_id"));
						mGroupIds[i] = String.valueOf(id);
						i++;
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Builds the title-bar "more" button and its pop menu. The menu's clear entry uses this
	 * activity as its listener, so it is handled by the clear_conversation branch of onClick.
	 */
	private void initTitleButton(){
		mButtonMore = new ImageButton(this);
		mButtonMore.setBackgroundResource(R.drawable.contact_and_conversationlist_header_more_drawable);
		View view = getLayoutInflater().inflate(R.layout.dialog_popmemu_system_message, null);
		mPopMenuDialog = new PopMenuDialog(this);
		mPopMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.clear_conversation).setOnClickListener(this);
		mButtonMore.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventTracker.onEvent(220200001);
				mPopMenuDialog.show();
				mPopMenuDialog.setDialogLoaction(mTitleBarView);
				mPopMenuDialog.setCanceledOnTouchOutside(true);
			}
		});
		
		// When the screen was opened from a notification, shown by the fromNotifyExtra flag, the
		// left title action is disabled.
		if(getIntent().getBooleanExtra(LauncherApplication.fromNotifyExtra, false)) {
			setLeftTitleEnable(false);
		}

		requestWindowTitle(true, mButtonMore);
	}

}
