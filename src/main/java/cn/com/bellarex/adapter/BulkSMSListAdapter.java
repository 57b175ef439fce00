/*
 * Lists bulk SMS records from a cursor, showing the content, receiver count, target name, a
 * relative send time and a status icon for each row. The context must be a BulkSMSListActivity: it
 * handles clicks on the status view and is told through updatePosition whenever the cursor content
 * changes. Passing true to the super constructor turns on auto-requery.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.BulkSMSListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BulkSMSListAdapter extends CursorAdapter implements View.OnClickListener {

	private final BulkSMSListActivity mContext;

	public BulkSMSListAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.mContext = (BulkSMSListActivity) context;
	}

	private String getTimeDiff(String date) {
		String result = "";
		// Both the send time and the current time are cut to their day with "yyyy-MM-dd". Their
		// millisecond gap is divided by 86,400,000, so a time from today gives 0 and one from
		// yesterday gives 1. Parsing reads only the leading date part of the longer send_time
		// string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date mid = formatter.parse(date);
			Date d = formatter.parse(formatter.format(new Date()));
			int diff_days = (int) ((d.getTime() - mid.getTime()) / (24 * 60 * 60 * 1000));

			Date date_ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(date);
			SimpleDateFormat fmt = null;
			// 0 days shows "HH:mm", 1 day adds the localised "yesterday" text in front, and any
			// other value, including negative ones for future times, shows month and day. An
			// unparseable string is returned unchanged.
			switch (diff_days) {
			case 0:
				fmt = new SimpleDateFormat("HH:mm");
				result = fmt.format(date_ms);
				break;
			case 1:
				fmt = new SimpleDateFormat("HH:mm");
				result = mContext
						.getString(R.string.activity_bulksms_yesterday)
						+ fmt.format(date_ms);
				break;
			default:
				fmt = new SimpleDateFormat("MM月dd日 HH:mm");
				result = fmt.format(date_ms);
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			result = date;
		}
		return result;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ItemHolder holder = (ItemHolder) view.getTag();
		holder.contentView
				.setText(cursor.getString(cursor.getColumnIndex("content")));
		String receiver_count = cursor.getString(cursor
				.getColumnIndex("receiver_count"));
		holder.senderInfoView.setText(mContext.getString(
				R.string.activity_bulksms_sender, receiver_count));
		holder.senderView.setText(cursor.getString(cursor
				.getColumnIndex("target_name")));
		String time = cursor.getString(cursor.getColumnIndex("send_time"));
		holder.timeView.setText(getTimeDiff(time));
		int send_status = cursor.getInt(cursor.getColumnIndex("send_status"));
		// Only statuses 1, 2 and 3 set a background; any other value leaves the status view as it
		// was.
		if(send_status == 1) {
			holder.statusView.setText("");
			holder.statusView.setBackgroundResource(R.drawable.group_message_succes);
		} else if(send_status == 2) {
			holder.statusView.setText("");
			holder.statusView.setBackgroundResource(R.drawable.group_message_sending);
		} else if(send_status == 3) {
			holder.statusView.setText("");
			holder.statusView.setBackgroundResource(R.drawable.group_message_fail);
		}
		// Stores the row position on the status view, whose clicks go to the activity as set up in
		// newView.
		holder.statusView.setTag(cursor.getPosition());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (cursor == null) {
			return null;
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates without a parent and keeps the child views in an ItemHolder tag, which bindView
		// relies on without a null check.
		View view = inflater.inflate(R.layout.item_multismslist, null);
		ItemHolder holder = new ItemHolder();
		holder.contentView = (TextView) view
				.findViewById(R.id.textview_multisms_content);
		holder.senderInfoView = (TextView) view
				.findViewById(R.id.textview_multisms_sender_info);
		holder.senderView = (TextView) view
				.findViewById(R.id.textview_multisms_sender);
		holder.timeView = (TextView) view
				.findViewById(R.id.textview_bulk_sms_time);
		holder.statusView = (TextView) view.findViewById(R.id.textview_bulk_sms_status);
		holder.statusView.setOnClickListener(mContext);
		view.setTag(holder);
		return view;
	}

	private class ItemHolder {
		TextView contentView;
		TextView senderInfoView;
		TextView senderView;
		TextView timeView;
		TextView statusView;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		// Runs after the base class has handled the change, so the activity's updatePosition sees
		// the refreshed content.
		mContext.updatePosition() ;
	}
}
