/*
 * Lists message categories from a cursor, showing each category's name and message count with
 * alternating row backgrounds. The context must be an SmsBibleActivity, because the constructor
 * casts it. newView creates a ViewHolder that bindView fills from the name, msgcount and tab_id
 * columns.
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
import cn.com.bellarex.activity.SmsBibleActivity;

public class SmsBibleAdapter extends CursorAdapter {

	private final SmsBibleActivity mContext;

	private class ViewHolder {
		TextView nameView;
		TextView countView;
	}

	public SmsBibleAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		mContext = (SmsBibleActivity) context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// A null cursor yields no view at all.
		if (null == cursor) {
			return null;
		}
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_smsbible, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.nameView = (TextView) view.findViewById(R.id.textview_smsbible_name);
		viewHolder.countView = (TextView) view.findViewById(R.id.textview_smsbible_number);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int msgcount = cursor.getInt(cursor.getColumnIndex("msgcount"));
		int tabId = cursor.getInt(cursor.getColumnIndex("tab_id"));
		// The layout ids here serve only as unique tag keys: the row carries its name, tab_id and
		// message count for whoever handles the row.
		view.setTag(R.id.textview_smsbible_name, name);
		view.setTag(R.id.imageview_smiley_image, tabId);
		view.setTag(R.id.textview_smsbible_content, msgcount);
		// An odd cursor position selects bg1 and an even one selects bg2. For example, position 0
		// gives (0+1+2)%2 = 1, so bg2; position 1 gives 4%2 = 0, so bg1.
		if ((cursor.getPosition() + 1 + 2) % 2 == 0) {
			view.setBackgroundResource(R.drawable.item_smsbible_list_bg1);
		} else {
			view.setBackgroundResource(R.drawable.item_smsbible_list_bg2);
		}
		viewHolder.nameView.setText(name);
		// The count is wrapped in parentheses, so 12 is displayed as "(12)".
		viewHolder.countView.setText("(" + msgcount + ")");
	}

}
