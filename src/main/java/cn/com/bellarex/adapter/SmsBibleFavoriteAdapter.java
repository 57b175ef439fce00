/*
 * Lists favourite messages from a cursor, with a store icon on each row whose click listener is
 * supplied by the caller. The context must be an SmsBibleListActivity, because the constructor
 * casts it. newView builds a ViewHolder and attaches the listener. bindView fills in the message
 * text and stores that text, the row's _id and its cursor position as keyed tags on the store
 * icon, so the listener can work out which message was clicked. The text is also tagged on the
 * text view and on the row itself.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.SmsBibleListActivity;

public class SmsBibleFavoriteAdapter extends CursorAdapter
{
	private SmsBibleListActivity mContext = null;
	private View.OnClickListener mOnClickListener = null;

	private class ViewHolder
	{
		TextView contentView;
		ImageView storeView;
		View itemView;
	}

	public SmsBibleFavoriteAdapter(Context context, Cursor c, View.OnClickListener onClickListener)
	{
		super(context, c);
		mContext = (SmsBibleListActivity) context;
		mOnClickListener = onClickListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_smsbible_list, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contentView = (TextView) view.findViewById(R.id.textview_smsbible_content);
		viewHolder.storeView = (ImageView) view.findViewById(R.id.imageview_smsbible_store);
		viewHolder.itemView = view.findViewById(R.id.relativeLayout_smsbible_item);
		// The listener is attached here and again in bindView, so every row's icon has it
		// regardless of how the row was created.
		viewHolder.storeView.setOnClickListener(mOnClickListener);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		int curPos = 0;
		// Reads the message column and the _id column of the current row; these become the data
		// carried by the click tags.
		String content = cursor.getString(cursor.getColumnIndex("message"));
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		curPos = cursor.getPosition() + 1;
		viewHolder.contentView.setText(content);
		// The text view and the row view both carry the message text under the same key, so code
		// that holds either view can read it.
		viewHolder.contentView.setTag(R.id.textview_smsbible_content, content); // 内容
		viewHolder.storeView.setTag(R.id.imageview_smsbible_store, id);
		viewHolder.storeView.setOnClickListener(mOnClickListener);
		// The row layout's id is the key for the cursor position, while the other ids key the
		// message text and the _id.
		viewHolder.storeView.setTag(R.id.relativeLayout_smsbible_item, cursor.getPosition());
		viewHolder.storeView.setTag(R.id.textview_smsbible_content, content);
		viewHolder.storeView.setTag(R.id.imageview_smsbible_store, id);
		// The row view holds only the message text; the _id and position are stored on the store
		// icon.
		view.setTag(R.id.textview_smsbible_content, content);
	}
}
