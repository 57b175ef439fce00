/*
 * Lists discussion groups on the home screen, one row per cursor record. newView inflates
 * item_dg_grouplist and keeps its name text and layer view in a GroupHolder stored as the row's
 * plain tag; bindView reuses that holder to show group_name and puts group_uri on the row under
 * tag_dg_uri and as the layer view's plain tag, which the supplied click listener receives.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.com.bellarex.R;

/**
 * 首界面讨论组Adapter
 */
public class DiscussGroupListAdapter extends CursorAdapter {

	private final View.OnClickListener mOnHeadClickListener; // 点击头像的点击事件

	private Context mContext;

	private int[] backgroundColors = {
			R.color.friend_list_bg1,
			R.color.friend_list_bg2
	};

	public DiscussGroupListAdapter(Context context, Cursor c, View.OnClickListener onHeadClickListener) {
		super(context, c);

		this.mOnHeadClickListener = onHeadClickListener;

		mContext = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		view.setBackgroundColor(mContext.getResources().getColor(R.color.friend_list_bg5));

		String user_id = cursor.getString(cursor.getColumnIndex("group_uri"));
		String group_name = cursor.getString(cursor.getColumnIndex("group_name"));

		// A keyed tag is separate from the plain tag holding the GroupHolder, so both can live on
		// the same row.
		view.setTag(R.id.tag_dg_uri, user_id);

		GroupHolder holder = (GroupHolder) view.getTag();
		holder.nameText.setText(group_name);

		holder.layerView.setOnClickListener(mOnHeadClickListener);

		// 点击头像时所用到的tag
		holder.layerView.setTag(user_id);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_dg_grouplist, null);
		GroupHolder holder = new GroupHolder();
		holder.nameText = (TextView) view.findViewById(R.id.textview_groupname);

		holder.layerView = view.findViewById(R.id.view_layer);
		view.setTag(holder);

		return view;
	}
	
	private class GroupHolder {
		TextView nameText;
		View layerView;
	}

}
