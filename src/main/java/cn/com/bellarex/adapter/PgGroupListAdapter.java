/*
 * Displays group-chat rows from a cursor, builds each row's avatar, name, status and
 * message-policy mark, and hands click data to a listener supplied by the caller. newView inflates
 * a row and keeps a GroupViewHolder in its tag. bindView reads that holder, fills it from the
 * current cursor row, and copies uri, version, name and status into keyed tags on both the row and
 * its clickable layer view. The avatar is loaded through the inherited loadGroupPhoto from a file
 * whose name is derived from the group uri. When the content changes, an optional
 * OnCursorChangedListener receives the new row count.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.view.RoundAngleImageView;

import java.io.File;

/**
 * class function describe: 群聊天分组列表Adapter
 */

public class PgGroupListAdapter extends BaseSyncLoadAdapter {
	public static final String TAG = "PgGroupListAdapter";
	/**
	 * Labels from the group_status string array; bindView reads only index 0, for rows whose
	 * identity is 4.
	 */
	private final String[] mStatus;
	private int[] backgroundColors = { R.color.friend_list_bg1, R.color.friend_list_bg2 };
	private final View.OnClickListener mOnHeadClickListener;
	/**
	 * Directory that holds cached group avatars. bindView names each file as the MD5 of the group
	 * uri plus the png suffix.
	 */
	private final File mPortraitDir;
	private OnCursorChangedListener mOnCursorChangedListener;

	public PgGroupListAdapter(Context context, Cursor cursor, ListView listView, View.OnClickListener onHeadClickListener) {
		super(context, cursor, listView);
		mOnHeadClickListener = onHeadClickListener;
		mPortraitDir = Config.getPublicDir(Config.portraitDir);
		mStatus = context.getResources().getStringArray(R.array.group_status);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// The row background is set to one fixed colour on every bind, whatever its position.
		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.friend_list_bg5));
		GroupViewHolder groupViewHolder = ((GroupViewHolder) convertView.getTag());
		// Recycled rows can still show the previous group's policy mark, so it is hidden first.
		// Identity 4, and any policy other than 2 or 3, then leave it hidden.
		resetViewHolder(groupViewHolder);

		String uri = cursor.getString(cursor.getColumnIndex("uri"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		cursor.getInt(cursor.getColumnIndex("group_id"));
		String version = cursor.getString(cursor.getColumnIndex("version"));
		int status = cursor.getInt(cursor.getColumnIndex("identity"));
		int msgReceivePolicy = cursor.getInt(cursor.getColumnIndex("msg_receive_policy"));
		int finished = cursor.getInt(cursor.getColumnIndex("need_download_group_photo")); // 群头像下载标志
		// The tags are keyed by resource ids, so callers holding the row can read the uri,
		// version, name and status without the cursor.
		convertView.setTag(R.id.tag_pg_uri, uri);
		convertView.setTag(R.id.tag_pg_version, version);
		convertView.setTag(R.id.tag_pg_nickname, name);
		convertView.setTag(R.id.tag_pg_status, status);
		// 设置消息策略和状态：身份为4时只显示状态文字
		if (4 == status) {
			groupViewHolder.statusView.setVisibility(View.VISIBLE);
			groupViewHolder.statusView.setText(mStatus[0]);
		} else {
			groupViewHolder.statusView.setVisibility(View.GONE);
			// Policy 1 hides the mark, 2 shows the notification icon and 3 shows the forbid icon.
			// For example, identity 2 with policy 3 hides the status text and shows the forbid
			// icon.
			switch (msgReceivePolicy) {
			case 1:
				groupViewHolder.policyMarkView.setVisibility(View.GONE);
				break;
			case 2:
				groupViewHolder.policyMarkView.setVisibility(View.VISIBLE);
				groupViewHolder.policyMarkView.setImageResource(R.drawable.group_conversation_notification);
				break;
			case 3:
				groupViewHolder.policyMarkView.setVisibility(View.VISIBLE);
				groupViewHolder.policyMarkView.setImageResource(R.drawable.group_conversation_forbid);
				break;
			default:
				break;
			}
		}
		// 下载群头像，默认头像
		final File file = new File(mPortraitDir, Md5Util.md5(uri) + Config.pngSuffix);
		// Passes the need_download_group_photo flag and the target file, with group_icon given for
		// both drawable arguments.
		LoaderData loaderData = new LoaderData(uri, -1, groupViewHolder.avatarView, finished, file, R.drawable.group_icon, R.drawable.group_icon, 1);
		loadGroupPhoto(loaderData);
		groupViewHolder.nameView.setText(name);
		// 设置点击响应事件
		groupViewHolder.layerView.setOnClickListener(mOnHeadClickListener);
		groupViewHolder.layerView.setTag(R.id.tag_pg_uri, uri);
		groupViewHolder.layerView.setTag(R.id.tag_pg_version, version);
		groupViewHolder.layerView.setTag(R.id.tag_pg_nickname, name);
		groupViewHolder.layerView.setTag(R.id.tag_pg_status, status);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_pg_grouplist, null);
		GroupViewHolder groupViewHolder = new GroupViewHolder();
		groupViewHolder.nameView = (TextView) view.findViewById(R.id.textview_groupname);
		groupViewHolder.statusView = (TextView) view.findViewById(R.id.textview_groupstatus);
		groupViewHolder.avatarView = (RoundAngleImageView) view.findViewById(R.id.imageview_groupavatar);
		groupViewHolder.policyMarkView = (ImageView) view.findViewById(R.id.group_receivepolicy_mark);
		groupViewHolder.layerView = view.findViewById(R.id.view_layer);
		view.setTag(groupViewHolder);
		return view;
	}

	@Override
	protected void onContentChanged() {
		// The base class runs first, so the count passed on is read from the cursor after the
		// change.
		super.onContentChanged();
		if (mOnCursorChangedListener != null) {
			mOnCursorChangedListener.onCursorChanged(getCursor().getCount());
		}
	}

	public void setOnCursorChangedListener(OnCursorChangedListener onCursorChangedListener) {
		mOnCursorChangedListener = onCursorChangedListener;
	}

	private void resetViewHolder(GroupViewHolder groupViewHolder) {
		groupViewHolder.policyMarkView.setVisibility(View.GONE);
	}

	/**
	 * Callback that receives the cursor's row count each time the adapter's content changes.
	 */
	public interface OnCursorChangedListener {
		public void onCursorChanged(int count);
	}

	private class GroupViewHolder {
		TextView nameView;
		TextView statusView;
		ImageView policyMarkView;
		RoundAngleImageView avatarView;
		View layerView;
	}

	@Override
	public void closeCursor() {
		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
