/*
 * Shows the recent conversations from the content provider in a ListView, with a text view shown
 * in place of the list when there is nothing to show. Once the layout is inflated, onFinishInflate
 * wires the header button and row clicks, loads the list and registers a broadcast receiver. The
 * attach and detach callbacks keep that receiver registered only while the card is in a window.
 * Each refresh queries the provider, builds a new adapter and then closes the previous cursor. Row
 * clicks and the adapter's own click listener read tags on the clicked view to choose which screen
 * to start and which extras to pass.
 */
package cn.com.bellarex.fetionwidget.conversationlistwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Acts as its own click and long-click listener, so the header button and long presses are handled
 * without extra listener objects.
 */
public class ConversationListWidgetViewCard extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private Context mContext;
	private Button btn_conversationlist;
	private ListView lv_conversationlist;
	private TextView empty_view;
	private ConversationListAdapter listAdapter;
	/**
	 * Cursor behind the current adapter, kept only so the next refresh can close it.
	 */
	private Cursor mCursor;
	/**
	 * Saved in onFinishInflate so onAttachedToWindow can register the receiver again after a
	 * detach.
	 */
	private IntentFilter mFilter;
	/**
	 * True while the receiver is registered; it keeps registration and unregistration paired.
	 */
	private boolean mReceiverRegistered;

	public ConversationListWidgetViewCard(Context context) {
		this(context, null);
	}

	public ConversationListWidgetViewCard(Context context, AttributeSet attrs) {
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
		empty_view = (TextView) findViewById(R.id.empty_view_conversationlist_card);

		lv_conversationlist
				.setOnItemClickListener(new ConversatioListOnItemclickLinstener());

		btn_conversationlist.setOnClickListener(this);

		// Must run after the lookups above, because validateRecentList and updateEmptyView use
		// lv_conversationlist and empty_view.
		validateRecentList();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("cn.com.bellarex.widget.action.conversationlist.update");
		// Registered on inflate and again on reattach; unregistered when the card is detached
		// from its window.
		mContext.registerReceiver(loginUpdateReceiver, intentFilter);
		mFilter = intentFilter;
		mReceiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mFilter is still null if the view is attached before inflation finishes, so nothing is
		// registered then; the flag skips the first attach after onFinishInflate, which has
		// already registered.
		if (!mReceiverRegistered && mFilter != null) {
			mContext.registerReceiver(loginUpdateReceiver, mFilter);
			mReceiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag is checked first.
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(loginUpdateReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	public void validateRecentList() {
		// 默认查询条件
		String columns[] = new String[] { "_id", "message_category",
				"message_type", "target", "last_active_date",
				"message_status", "unread_count", "display_title", "content",
				"sender_nickname", "conversation_type", "message_top_time",
				"send_status" };

		// 数据源
		Cursor cursor = mContext.getContentResolver().query(
				ProviderUris.recentConversationUri, columns, null, null, null);

		// A new adapter is built on every refresh from a fresh cursor; the cursor from the
		// previous refresh is closed once the new adapter is set.
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		// The adapter gets a listener for taps inside rows, this card as its long-click listener,
		// and the value 2, which is also what the default view's setConversationType returns for
		// the "card" theme.
		listAdapter = new ConversationListAdapter(mContext, cursor,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only taps on the view_layer child act. The row must carry an Integer
						// category tag, because it is unboxed here.
						if (v.getId() == R.id.view_layer) {
							int messageCategory = (Integer) v
									.getTag(R.id.conversation_message_category);
							switch (messageCategory) {
							case 1:
								EventStats.onEvent(11514010004L);
								// 进入联系人信息
								Intent contactInfoIntent = new Intent(mContext,
										ContactInfoActivity.class);
								// With no user id tag, the contact info screen opens with no
								// extras.
								if (v.getTag(R.id.contact_userid_tag) != null) {
									contactInfoIntent
											.putExtra(
													"cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID",
													v.getTag(
															R.id.contact_userid_tag)
															.toString());
									Object groupId = v
											.getTag(R.id.contact_groupid_tag);
									contactInfoIntent
											.putExtra(
													"cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
													groupId == null ? null
															: groupId
																	.toString());
								}
								mContext.startActivity(contactInfoIntent);
								break;
							case 2:
								// 进入讨论组信息
								Intent intent = new Intent(mContext,
										DiscussGroupInfoActivity.class);
								intent.putExtra(
										"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", v
												.getTag(
														R.id.contact_userid_tag)
												.toString());
								mContext.startActivity(intent);
								break;
							case 4:
								// 进入公对讨信息
								Intent receiverInfo = new Intent(mContext,
										PGroupInfoActivity.class);
								receiverInfo.putExtra(
										"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", v
												.getTag(
														R.id.contact_userid_tag)
												.toString());
								mContext.startActivity(receiverInfo);
								break;
							// Category 3 and any other value ignore taps on view_layer; they are
							// handled only by the row click listener.
							default:
								break;
							}
						}
					}
				}, this, 2);
		// Reads the listAdapter field that was just replaced, so visibility follows the new row
		// count.
		updateEmptyView();
		lv_conversationlist.setAdapter(listAdapter);
		// Closed only after the list has switched adapters, so the list is never left on a closed
		// cursor.
		if (oldCursor != null) {
			oldCursor.close();
		}
	}

	/**
	 * 描述：更新空的展示视图.
	 * 
	 */
	public void updateEmptyView() {
		// A null adapter (set by the receiver on logout) and a zero row count both show the empty
		// view.
		if (listAdapter != null && listAdapter.getCount() > 0) {
			lv_conversationlist.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
		} else {
			lv_conversationlist.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates with attachToRoot false, so the caller must add the returned view to its parent;
	 * the cast needs the layout's root element to be this class.
	 */
	public static ConversationListWidgetViewCard createConversationListWidgetView(
			Context context, ViewGroup rootView, LayoutInflater inflater) {
		return (ConversationListWidgetViewCard) inflater.inflate(
				R.layout.widget_conversationlist_card, rootView, false);
	}

	@Override
	public void onClick(View view) {
		if (view == btn_conversationlist) {
			// A logged-out user is sent to the login screen; otherwise the list activity opens
			// with extra "tab" set to 1.
			if (!Config.UserConfig.isLoggedIn()) {
				Intent i = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(i);
			} else {
				Intent intent = new Intent(mContext,
						ContactAndConversationListActivity.class);
				intent.putExtra("tab", 1);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * Routes a row click by the row's category tag: 1 opens a chat, 2 and 4 open group
	 * conversations, and 3 opens the system message list.
	 */
	public class ConversatioListOnItemclickLinstener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int messageCategory = (Integer) view
					.getTag(R.id.conversation_message_category);
			switch (messageCategory) {
			case 1:
				// 进入交流
				if (view.getTag(R.id.contact_userid_tag) != null) {
					Intent intent = new Intent(mContext,
							ConversationActivity.class);
					intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", view
							.getTag(R.id.contact_userid_tag).toString());
					// Looks up the contact's sid by user_id; if no row matches, the extra is left
					// out. The finally block closes the cursor even when reading fails.
					Cursor cursor = null;
					try {
						cursor = mContext.getContentResolver().query(
								ProviderUris.contactUri,
								new String[] { "sid" },
								"user_id=?",
								new String[] { view.getTag(
												R.id.contact_userid_tag)
												.toString() }, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
										cursor.getString(0));
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// The unread tag is parsed with Integer.valueOf on its string form, so it must
					// hold a decimal integer, for example "3", which becomes 3.
					if (view.getTag(R.id.conversation_unreadmsg_tag) != null)
						intent.putExtra(
								"cn.com.bellarex.logic.MessageLogic.EXTRA_UNREAD_MESSAGE",
								Integer.valueOf(view.getTag(
										R.id.conversation_unreadmsg_tag)
										.toString()));
					EventTracker.onEvent(220100004);
					mContext.startActivity(intent);
				}
				break;
			case 2:
				// 进入讨论组交流
				Intent discussGroupIntent = new Intent(mContext,
						DiscussGroupConversationActivity.class);
				if (view.getTag(R.id.contact_userid_tag) != null) {
					discussGroupIntent
							.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
									view.getTag(R.id.contact_userid_tag)
											.toString());
				}
				if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
					discussGroupIntent
							.putExtra(
									"cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
									Integer.valueOf(view.getTag(
											R.id.conversation_unreadmsg_tag)
											.toString()));
				}
				mContext.startActivity(discussGroupIntent);
				break;
			case 4:
				// 进入公对讨论组交流
				Intent intent = ((Activity) mContext)
						.getIntent();
				String tips = intent.getStringExtra("android.intent.extra.TEXT");

				Intent conversationIntent = new Intent(mContext,
						PGGroupConversationActivity.class);
				
				conversationIntent.putExtra("android.intent.extra.TEXT", tips);
				
				if (view.getTag(R.id.contact_userid_tag) != null) {
					conversationIntent
							.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
									view.getTag(R.id.contact_userid_tag)
											.toString());
				}
				if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
					conversationIntent
							.putExtra(
									"cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
									Integer.valueOf(view.getTag(
											R.id.conversation_unreadmsg_tag)
											.toString()));
				}
				mContext.startActivity(conversationIntent);
				break;
			case 3:
				// 进入系统信息列表
				Intent sysMessageIntent = new Intent(mContext,
						SystemMessageListActivity.class);
				mContext.startActivity(sysMessageIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On the update action, reloads the list when logged in; otherwise it clears the adapter so
	 * that only the empty view shows.
	 */
	private BroadcastReceiver loginUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.UserConfig.isLoggedIn()) {
				validateRecentList();
			} else {
				// The ListView keeps its old adapter; it is only hidden by updateEmptyView.
				listAdapter = null;
				ConversationListWidgetViewCard.this.updateEmptyView();
			}
		}
	};

	@Override
	public boolean onLongClick(View view) {
		// A long press on the card itself is not consumed. Other views pass it on as the card's
		// long click; that call comes back here with view == this and returns false, so it does
		// not recurse.
		if (view == this) {
			return false;
		}
		return performLongClick();
	}
}
