/*
 * Binds rows of a conversation cursor to item_conversation_list views for a CursorAdapter. newView
 * inflates a row once and caches its child views in a ViewHolder kept as the row's plain tag.
 * bindView refills those views from the current cursor row each time a row is shown or recycled.
 * It also stamps the category, target and other row data as keyed tags on the row, its main layout
 * and its avatar layer, so the listeners handed in can read them without the cursor. Contact
 * avatars are looked up per row in the contact provider and handed to the shared ImageLoader2.
 */
package cn.com.bellarex.adapter;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

import java.io.File;

/**
 * Rows of the recent-conversation table. Type 0 is the list of the app; types 1 (default) and 2
 * (card) are the home-screen widget, whose rows also take a long-click listener. Clicks on the
 * avatar layer go to the given listener, tagged with the category, target and group.
 */
public class ConversationListAdapter extends CursorAdapter {

	private final View.OnClickListener mAvatarClickListener;
	private final View.OnLongClickListener mLongClickListener;
	private final int mType;
	private final ImageLoader2 mImageLoader;

	public ConversationListAdapter(Context context, Cursor c, View.OnClickListener avatarClickListener, int type) {
		// With no long-click listener, rows of every type get only the avatar click.
		this(context, c, avatarClickListener, null, type);
	}

	public ConversationListAdapter(Context context, Cursor c, View.OnClickListener avatarClickListener,
			View.OnLongClickListener longClickListener, int type) {
		super(context, c);
		mAvatarClickListener = avatarClickListener;
		mLongClickListener = longClickListener;
		mType = type;
		// The cast needs getApplicationContext to return an Application, or construction throws
		// ClassCastException.
		mImageLoader = ImageLoader2.getInstance((Application) context.getApplicationContext());
	}

	/**
	 * Caches the child views of one row, so bindView needs no findViewById on each bind.
	 */
	private static class ViewHolder {
		View mainLayout;
		View layerView;
		ImageView portraitView;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView unreadView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_list, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mainLayout = view.findViewById(R.id.main_layout);
		holder.layerView = view.findViewById(R.id.view_layer);
		holder.portraitView = (ImageView) view.findViewById(R.id.imageview_conversation_list_portrait);
		holder.titleView = (TextView) view.findViewById(R.id.textview_conversation_list_title);
		holder.contentView = (TextView) view.findViewById(R.id.textview_conversation_list_content);
		holder.timeView = (TextView) view.findViewById(R.id.textview_conversation_list_time);
		holder.unreadView = (TextView) view.findViewById(R.id.textview_conversation_list_unread);
		// The avatar listener is set once per inflated view; bindView changes only the tags it
		// reads, so recycled rows keep the listener.
		holder.layerView.setOnClickListener(mAvatarClickListener);
		if (mType != 0 && mLongClickListener != null) {
			view.setOnLongClickListener(mLongClickListener);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// This is the plain tag set in newView; the keyed tags below use their own ids and do not
		// replace it.
		ViewHolder holder = (ViewHolder) view.getTag();
		// getColumnIndex returns -1 for a missing column, so the cursor's query must supply every
		// column named here.
		int category = cursor.getInt(cursor.getColumnIndex("message_category"));
		String target = cursor.getString(cursor.getColumnIndex("target"));
		String title = cursor.getString(cursor.getColumnIndex("display_title"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String senderNickname = cursor.getString(cursor.getColumnIndex("sender_nickname"));
		String lastActiveDate = cursor.getString(cursor.getColumnIndex("last_active_date"));
		String topTime = cursor.getString(cursor.getColumnIndex("message_top_time"));
		int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
		// conversation_type is the input mode of the last message: 0 text, 1 SMS.
		int inputMode = cursor.getInt(cursor.getColumnIndex("conversation_type"));

		// Category 3 rows always get the fixed string as title. Other rows fall back to the target
		// when display_title is null or empty.
		if (category == 3) {
			title = context.getString(R.string.textview_recent_system_msg);
		} else if (TextUtils.isEmpty(title)) {
			title = target;
		}
		holder.titleView.setText(title);
		// Group rows show who wrote the last message.
		if ((category == 2 || category == 4) && !TextUtils.isEmpty(senderNickname)) {
			// A null content becomes empty here, so sender "A" with no content shows "A: ".
			content = senderNickname + ": " + (content == null ? "" : content);
		}
		holder.contentView.setText(content);
		holder.timeView.setText(formatTime(lastActiveDate));
		// Counts above 99 show as "99+". A count of zero or less hides the badge, though its text
		// is still set.
		holder.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		holder.unreadView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));

		// The row view, its main layout and the avatar layer each carry their own copy of the row
		// data, since a listener receives only the view that was clicked or held.
		view.setTag(R.id.conversation_message_category, category);
		view.setTag(R.id.contact_userid_tag, target);
		view.setTag(R.id.recent_conversation_type_tag, inputMode);
		view.setTag(R.id.conversation_unreadmsg_tag, unreadCount);

		holder.mainLayout.setTag(R.id.contact_userid_tag, target);
		holder.mainLayout.setTag(R.id.conversation_message_category, category);
		// A missing top time is stored as "0", so this tag is never null or empty.
		holder.mainLayout.setTag(R.id.recent_conversation_top_tag, TextUtils.isEmpty(topTime) ? "0" : topTime);
		holder.mainLayout.setTag(R.id.textview_user_name, title);

		holder.layerView.setTag(R.id.conversation_message_category, category);
		holder.layerView.setTag(R.id.contact_userid_tag, target);
		// The group id is cleared on each bind, so a recycled row never carries an old value.
		holder.layerView.setTag(R.id.contact_groupid_tag, null);

		bindPortrait(holder.portraitView, category, target);
	}

	/**
	 * Categories 2, 3 and 4 get fixed drawables. Every other category is treated as a contact
	 * whose user id is the target.
	 */
	private void bindPortrait(ImageView portraitView, int category, String target) {
		switch (category) {
		case 2:
			portraitView.setImageResource(R.drawable.chat_group);
			break;
		case 3:
			portraitView.setImageResource(R.drawable.system_message);
			break;
		case 4:
			portraitView.setImageResource(R.drawable.group_icon);
			break;
		default:
			// The default icon is set first, so a recycled row does not keep the previous
			// contact's photo while loading or when the lookup finds nothing.
			portraitView.setImageResource(R.drawable.default_icon_contact);
			Cursor c = null;
			try {
				// This query runs on the calling thread during bind, once for each contact row
				// shown.
				c = mContext.getContentResolver().query(ProviderUris.contactUri,
						new String[] { "uri", "need_download_photo" }, "user_id=?", new String[] { target }, null);
				if (c != null && c.moveToFirst()) {
					// The target must be a decimal id here: a non-numeric one makes parseInt
					// throw, though the finally block still closes the cursor.
					int userId = Integer.parseInt(target);
					// Column 0 is the photo uri and column 1 the need_download_photo flag. The
					// local file is the user id plus Config.pngSuffix in the portrait directory;
					// for example, user 123 gives "123" + pngSuffix.
					mImageLoader.loadContactPhoto(new ImageLoader2.LoaderData(c.getString(0), userId, portraitView,
							c.getInt(1), new File(Config.getPublicDir(Config.portraitDir), userId + Config.pngSuffix),
							R.drawable.default_icon_contact, R.drawable.default_icon_contact, 0));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			break;
		}
	}

	/** Today's messages show the time, older ones the date; the stored form is "yyyy-MM-dd kk:mm:ss". */
	private String formatTime(String date) {
		// Null, or a string shorter than "yyyy-MM-dd kk:mm", comes back unchanged.
		if (date == null || date.length() < 16) {
			return date;
		}
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		// Characters 11 to 15 are "kk:mm" and 5 to 9 are "MM-dd". A row from today shows its hour
		// and minute, and an older row its month and day.
		return date.startsWith(today) ? date.substring(11, 16) : date.substring(5, 10);
	}
}
