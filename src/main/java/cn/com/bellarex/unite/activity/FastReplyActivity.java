/*
 * Provides a compact quick-reply conversation screen built on BaseConversationUiActivity. onCreate
 * cancels the notification given by the notifyId extra and starts async queries for the target
 * contact and its messages. It reads the user's carrier and links the avatar and name to the full
 * ConversationActivity. Sends go out as ACTION_SEND_OFFLINE intents, and the shared clickNum
 * counter, raised on each send, is bucketed into a stats event in onDestroy.
 */
package cn.com.bellarex.unite.activity;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CursorAdapter;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.activity.BaseConversationUiActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.adapter.ConversationAdapter;
import cn.com.bellarex.logic.MessageSendLogic;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.view.gif.EmotionParser;

import com.chinaMobile.MobileAgent;

public class FastReplyActivity extends BaseConversationUiActivity {
	public static final String TAG = "FastConversationActivity";

	private String carrier = null;
	
	/**
	 * Counts sendFetionTextMessage calls over this activity's life; only onDestroy reads it.
	 */
	private int clickNum = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		// Window requests come before super.onCreate, since Android accepts requestWindowFeature
		// only before content is added. mTypeOfActivity is 5 while the base onCreate runs and is
		// changed to 2 afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestFetionFeature(4);
		mTypeOfActivity = 5;
		requestWindowNoTitle(true);
		super.onCreate(icicle);
		EventStats.onEvent(11505010001l);
		EventStats.onEvent(11505010002l);
		EventStats.onEvent(11505010003l);
		LauncherApplication topAppApplication = ((LauncherApplication) getApplication());
		topAppApplication.setCurrentTarget(String.valueOf(mTarget));

		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when notifyId is absent, so notification id 0 is cancelled in
		// that case.
		int notifyId = bundle.getInt("notifyId");
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(notifyId);

		// Tokens 0 (contact row by user_id) and 1 (message view by target) let the query handler
		// tell the two async results apart.
		mQueryHandler.startQuery(0, null, ProviderUris.contactUri,
				null, "user_id = ? ", new String[] { mTarget }, null);
		mQueryHandler.startQuery(1, null,
				ProviderUris.messageViewUri, null, "target = ? ",
				new String[] { mTarget }, null);

		mTypeOfActivity = 2;
		
		// carrier stays null when the cursor is null or has no row.
		Cursor userCursor = getContentResolver().query(ContentUris.withAppendedId(ProviderUris.userUri, Long.valueOf(Config.getUserId()).longValue()), new String[]{"carrier"}, null, null, null);
		if(userCursor != null){
			try{
				if(userCursor.moveToFirst()){
					carrier = userCursor.getString(0);
				}

			}finally{
				if(userCursor != null){
					userCursor.close();
				}
			}
		}
		// add ui listener
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FastReplyActivity.this,
						ConversationActivity.class);
				intent.putExtra(
						"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
						String.valueOf(mTarget));
				intent.putExtra("BackActivityKey", "ConversatioList");
				startActivity(intent);
				FastReplyActivity.this.finish();
			}
		});
		talkFriendName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FastReplyActivity.this,
						ConversationActivity.class);
				intent.putExtra(
						"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
						String.valueOf(mTarget));
				intent.putExtra("BackActivityKey", "ConversatioList");
				startActivity(intent);
				FastReplyActivity.this.finish();
			}
		});
		//add max length filter
		InputFilter[] filter = new InputFilter[1];
		// The input cap comes from the server config key max-msg-length; with the default "400"
		// the field accepts at most 400 characters.
		filter[0] = new InputFilter.LengthFilter(Integer.valueOf(ServerConfig.getString(this,AccountState.getLoginName(),"max-msg-length","400")));
		contentText.setFilters(filter);
		contentText.requestFocus();
	}

	@Override
	public String getConversationTitle() {
		String conversationTitle = super.getConversationTitle();
		Cursor cursor = mNameCursor;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String sid = cursor.getString(cursor
									.getColumnIndex("sid"));
					String local_name = cursor.getString(cursor
							.getColumnIndex("local_name"));
					String name = null;
					String nick_name = cursor.getString(cursor
							.getColumnIndex("nick_name"));
					String mobile_no = cursor.getString(cursor
							.getColumnIndex("mobile_no"));;
					// once the columns are read, a failure below falls back to the sid
					conversationTitle = sid;
					if (!TextUtils.isEmpty(local_name)
							&& local_name.trim().length() > 0) {
						name = local_name;
					} else if (!TextUtils.isEmpty(nick_name)
							&& nick_name.trim().length() > 0) {
						name = nick_name;
					}else if (!TextUtils.isEmpty(mobile_no)
							&& mobile_no.trim().length() > 0) {
						if (RegexUtil.matches("^[1][3-8]+\\d{9}$", mobile_no)) {
							name = mobile_no;
						} else {
							name = sid;
						}
					} else {
						name = sid;
					}
					conversationTitle = name;
				}
			}
		} catch (Exception e) {
			if(DebugLog.enabled){
				DebugLog.log(TAG,
						"class FastReplyActivity method getConversationTitle() has exception:" + e.getMessage());
			}
		}
		return conversationTitle;
	}
	
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}

	@Override
	protected String getSendMessageAction() {
		// Same action string that sendFetionTextMessage puts on its own intent.
		return "cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE";
	}

	@Override
	protected CursorAdapter getConversationAdapter(Cursor cursor) {
		return new ConversationAdapter(this, cursor, mConversationListView,
				mMessageBodyClickListener, true);
	}

	@Override
	protected void sendFetionTextMessage(String msg, boolean clearInputText) {
		// Incremented before sending, so an attempt counts even if a later step throws.
		clickNum += 1;
		Context context = getApplicationContext();
		// The raw text and the emotion-resolved text are both sent; the content type is chosen
		// from the resolved form.
		String fetionTextMessageFormat = EmotionParser
				.getInstance(context).resolveEmotionTag(msg);
		Intent it = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
		it.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", msg);
		it
				.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT",
						fetionTextMessageFormat);
		it.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);

		if (MessageSendLogic
				.isImageObject(fetionTextMessageFormat)) {
			it.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
					"text/html-fragment");
		} else {
			it.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
					"text/plain");
		}
		//长度统计
		int length = msg.length();
		if(length <= 10){
			//十个字以内
			EventStats.onEvent(11505010009l);
		}
		else if(length <= 20 && length > 10){
			//十个字以上到二十个字
			EventStats.onEvent(11505010010l);
		}
		else if(length <= 30 && length > 20){
			//二十个字以上到三十个字
			EventStats.onEvent(11505010011l);
		}
		else if(length <= 50 && length > 30){
			//三十个字以上到五十个字
			EventStats.onEvent(11505010012l);
		}
		else{
			EventStats.onEvent(11505010013l);
		}
		sendAction(it);

		if (clearInputText)
			contentText.setText(null);
	}	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Buckets are 1, 2, 3, 4–5 and more than 5 sends; with no sends, no event is recorded.
		if(clickNum == 1){
		    EventStats.onEvent(11505010004l);
		}
		else if(clickNum == 2){
		    EventStats.onEvent(11505010005l);
		}
		else if(clickNum == 3){
		   EventStats.onEvent(11505010006l);
		}
		else if(clickNum <= 5 && clickNum > 3){
		    EventStats.onEvent(11505010007l);
		}
		else if(clickNum > 5){
		    EventStats.onEvent(11505010008l);
		}
	}
}
