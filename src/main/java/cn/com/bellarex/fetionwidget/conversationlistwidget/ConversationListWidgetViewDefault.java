/*
 * Shows the same recent-conversation list as the card view, but its layout holds two sections,
 * each with its own button, list and empty view. The theme is read once from the "theme" shared
 * preferences and defaults to "default". It decides which section is visible, which list gets the
 * adapter and which value is passed to the adapter. "default" and "current" use the first section;
 * any other theme fills the second. A broadcast receiver is registered on each attach and removed
 * on detach, and every attach also reloads the list. Row clicks log an event for the first five
 * positions and then open a screen chosen by the row's category tag, as the card view does.
 */
package cn.com.bellarex.fetionwidget.conversationlistwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.ContactInfoActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.activity.DiscussGroupConversationActivity;
import cn.com.bellarex.activity.DiscussGroupInfoActivity;
import cn.com.bellarex.activity.PGGroupConversationActivity;
import cn.com.bellarex.activity.PGroupInfoActivity;
import cn.com.bellarex.activity.SystemMessageListActivity;
import cn.com.bellarex.adapter.ConversationListAdapter;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.unite.activity.LoginActivity;

public class ConversationListWidgetViewDefault extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private Context mContext;
	private Button btn_conversationlist;
	private ListView lv_conversationlist;
	private TextView empty_view;
	private ConversationListAdapter listAdapter;

	/**
	 * Views of the second section (ll_theme_card); they are used for any theme other than
	 * "default" and "current".
	 */
	private Button btn_conversationlist2;
	private ListView lv_conversationlist2;
	private TextView empty_view2;

	/**
	 * Read only in onFinishInflate; later refreshes and broadcasts reuse this value even if the
	 * preference changes.
	 */
	private String theme;
	private SharedPreferences themeSP;
	/**
	 * Roots of the first (v1) and second (v2) section; setThemeStyle shows one and hides the
	 * other.
	 */
	private View v1;
	private View v2;

	public ConversationListWidgetViewDefault(Context context) {
		this(context, null);
	}

	public ConversationListWidgetViewDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWillNotCacheDrawing(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnLongClickListener(this);
		btn_conversationlist = (Button) findViewById(R.id.btn_conversationlist);
		lv_conversationlist = (ListView) findViewById(R.id.lv_conversationlist);
		empty_view = (TextView) findViewById(R.id.empty_view_conversationlist_default);

		lv_conversationlist.setOnItemClickListener(new ConversatioListOnItemclickLinstener());
		btn_conversationlist.setOnClickListener(this);

		v1 = findViewById(R.id.ll_theme_default);
		v2 = findViewById(R.id.ll_theme_card);

		btn_conversationlist2 = (Button) findViewById(R.id.btn_conversationlist2);
		lv_conversationlist2 = (ListView) findViewById(R.id.lv_conversationlist2);
		empty_view2 = (TextView) findViewById(R.id.empty_view_conversationlist_card);

		lv_conversationlist2.setOnItemClickListener(new ConversatioListOnItemclickLinstener());

		btn_conversationlist2.setOnClickListener(this);
		// The first section starts visible; setThemeStyle changes this only for "default",
		// "current" or "card".
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);

		themeSP = mContext.getSharedPreferences("theme", Context.MODE_PRIVATE);
		theme = themeSP.getString("theme", "default");

		setThemeStyle(theme);

		// Runs after every lookup above, because it may touch either list and either empty view.
		validateRecentList(theme);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new filter is built on each attach, so no filter is kept in a field.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.bellarex.widget.action.conversationlist.update");
		// Registered while attached and unregistered on detach.
		mContext.registerReceiver(loginUpdateReceiver, intentFilter);
		// Reloads on every attach, so the first attach after inflation queries the provider a
		// second time.
		validateRecentList(theme);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, which happens on every attach.
		mContext.unregisterReceiver(loginUpdateReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Cursor behind the current adapter; it is closed when the next query replaces it.
	 */
	private Cursor mCursor;

	public void validateRecentList(String theme) {
		// 默认查询条件
		String columns[] = new String[] { "_id", "message_category", "message_type", "target", "last_active_date",
				"message_status", "unread_count", "display_title", "content", "sender_nickname",
				"conversation_type", "message_top_time", "send_status" };

		// 数据源
		Cursor cursor = mContext.getContentResolver().query(ProviderUris.recentConversationUri, columns, null, null,
				null);
		// The identity check keeps a cursor from being closed if the query returns the same object
		// that is already held.
		if (mCursor != null && mCursor != cursor) {
			mCursor.close();
		}
		mCursor = cursor;

		listAdapter = new ConversationListAdapter(mContext, cursor, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_layer) {
					int messageCategory = (Integer) v.getTag(R.id.conversation_message_category);
					switch (messageCategory) {
					case 1:
						EventStats.onEvent(11514010004L);
						// 进入联系人信息
						Intent contactInfoIntent = new Intent(mContext, ContactInfoActivity.class);
						if (v.getTag(R.id.contact_userid_tag) != null) {
							contactInfoIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", v
									.getTag(R.id.contact_userid_tag).toString());
							Object groupId = v.getTag(R.id.contact_groupid_tag);
							contactInfoIntent.putExtra(
									"cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
									groupId == null ? null : groupId.toString());
						}
						mContext.startActivity(contactInfoIntent);
						break;
					case 2:
						// 进入讨论组信息
						Intent intent = new Intent(mContext, DiscussGroupInfoActivity.class);
						intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", v
								.getTag(R.id.contact_userid_tag).toString());
						mContext.startActivity(intent);
						break;
					case 4:
						// 进入公对讨信息
						Intent receiverInfo = new Intent(mContext, PGroupInfoActivity.class);
						receiverInfo.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", v
								.getTag(R.id.contact_userid_tag).toString());
						mContext.startActivity(receiverInfo);
						break;
					default:
						break;
					}
				}
			}
		}, this, setConversationType(theme));
		// Only "default" and "current" use the first section; "card" and any unknown value use the
		// second.
		if (theme.equals("default") || theme.equals("current")) {
			updateEmptyView();
			lv_conversationlist.setAdapter(listAdapter);
		} else {
			updateEmptyView2();
			lv_conversationlist2.setAdapter(listAdapter);
		}
	}

	/**
	 * Maps a theme name to the adapter's int argument; for example "current" gives 1, "card" gives
	 * 2 and "night" gives 0.
	 */
	private int setConversationType(String theme) {
		int conversationType = 0;
		if (theme.equals("default") || theme.equals("current")) {
			conversationType = 1;
		} else if (theme.equals("card")) {
			conversationType = 2;
		}
		return conversationType;
	}

	/**
	 * 描述：更新空的展示视图.
	 * 
	 */
	public void updateEmptyView() {
		if (listAdapter != null && listAdapter.getCount() > 0) {
			lv_conversationlist.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
		} else {
			lv_conversationlist.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 描述：更新空的展示视图(2个主题).
	 * 
	 */
	public void updateEmptyView2() {
		// Same rule as updateEmptyView, applied to the second section's list and empty view.
		if (listAdapter != null && listAdapter.getCount() > 0) {
			lv_conversationlist2.setVisibility(View.VISIBLE);
			empty_view2.setVisibility(View.GONE);
		} else {
			lv_conversationlist2.setVisibility(View.GONE);
			empty_view2.setVisibility(View.VISIBLE);
		}
	}

	public static ConversationListWidgetViewDefault createConversationListWidgetView(Context context,
			ViewGroup rootView, LayoutInflater inflater) {
		return (ConversationListWidgetViewDefault) inflater
				.inflate(R.layout.widget_conversationlist_parent, rootView, false);
	}

	@Override
	public void onClick(View view) {
		// Both sections' buttons behave the same way: an event is logged, then login or the list
		// activity opens.
		if (view == btn_conversationlist || view == btn_conversationlist2) {
			EventStats.onEvent(11504070001L);
			if (!Config.UserConfig.isLoggedIn()) {
				Intent i = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(i);
			} else {
				Intent intent = new Intent(mContext, ContactAndConversationListActivity.class);
				intent.putExtra("tab", 1);
				mContext.startActivity(intent);
			}

		}
	}

	public class ConversatioListOnItemclickLinstener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 to 4 each log their own event and later positions log none; the category
			// routing below runs in every case.
			switch (position) {
			case 0:
				EventStats.onEvent(11504070003L);
				break;
			case 1:
				EventStats.onEvent(11504070004L);
				break;
			case 2:
				EventStats.onEvent(11504070005L);
				break;
			case 3:
				EventStats.onEvent(11504070006L);
				break;
			case 4:
				EventStats.onEvent(11504070007L);
				break;
			default:
				break;
			}
			// The row must carry an Integer category tag; 1 opens a chat, 2 and 4 open group
			// conversations, and 3 opens the system message list.
			int messageCategory = (Integer) view.getTag(R.id.conversation_message_category);
			switch (messageCategory) {
			case 1:
				// 进入交流
				if (view.getTag(R.id.contact_userid_tag) != null) {
					Intent intent = new Intent(mContext, ConversationActivity.class);
					intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", view
							.getTag(R.id.contact_userid_tag).toString());
					// Looks up the contact's sid by user_id and adds it only if a row is found;
					// finally closes the cursor on every path.
					Cursor cursor = null;
					try {
						cursor = mContext.getContentResolver().query(ProviderUris.contactUri,
								new String[] { "sid" },
								"user_id=?",
								new String[] { view.getTag(R.id.contact_userid_tag).toString() }, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", cursor.getString(0));
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// The unread count is parsed from the tag's string form, so the tag must hold
					// a decimal integer.
					if (view.getTag(R.id.conversation_unreadmsg_tag) != null)
						intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_UNREAD_MESSAGE",
								Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag).toString()));
					EventTracker.onEvent(220100004);
					mContext.startActivity(intent);
				}
				break;
			case 2:
				// 进入讨论组交流
				Intent discussGroupIntent = new Intent(mContext, DiscussGroupConversationActivity.class);
				if (view.getTag(R.id.contact_userid_tag) != null) {
					discussGroupIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", view
							.getTag(R.id.contact_userid_tag).toString());
				}
				if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
					discussGroupIntent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
							Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag).toString()));
				}
				mContext.startActivity(discussGroupIntent);
				break;
			case 4:
				// 进入公对讨论组交流
				Intent intent2 = ((Activity) mContext).getIntent();
				String tips = intent2.getStringExtra("android.intent.extra.TEXT");

				Intent conversationIntent = new Intent(mContext, PGGroupConversationActivity.class);
				
				conversationIntent.putExtra("android.intent.extra.TEXT", tips);
				
				if (view.getTag(R.id.contact_userid_tag) != null) {
					conversationIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", view
							.getTag(R.id.contact_userid_tag).toString());
				}
				if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
					conversationIntent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
							Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag).toString()));
				}
				mContext.startActivity(conversationIntent);
				break;
			case 3:
				// 进入系统信息列表
				Intent sysMessageIntent = new Intent(mContext, SystemMessageListActivity.class);
				mContext.startActivity(sysMessageIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uses the theme field to refresh or blank the same section that validateRecentList filled.
	 */
	private BroadcastReceiver loginUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.UserConfig.isLoggedIn()) {
				validateRecentList(theme);
			} else {
				listAdapter = null;
				if (theme.equals("default") || theme.equals("current")) {
					ConversationListWidgetViewDefault.this.updateEmptyView();
				} else {
					ConversationListWidgetViewDefault.this.updateEmptyView2();
				}
			}
		}
	};

	@Override
	public boolean onLongClick(View view) {
		// A long press on the view itself is not consumed; other views forward it through
		// performLongClick, which comes back here with view == this and stops.
		if (view == this) {
			return false;
		}
		return performLongClick();
	}

	/**
	 * Any theme other than "default", "current" and "card" leaves both sections' visibility
	 * unchanged.
	 */
	private void setThemeStyle(String currentTheme) {
		if (currentTheme.equals("default") || currentTheme.equals("current")) {
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
		} else if (currentTheme.equals("card")) {
			v2.setVisibility(View.VISIBLE);
			v1.setVisibility(View.GONE);
		}
	}
}
