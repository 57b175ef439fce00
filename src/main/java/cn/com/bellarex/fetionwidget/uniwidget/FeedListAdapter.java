/*
 * Supplies feed rows to a list view. The list stays empty until notifyDataSetChanged is called.
 * That call reloads rows from FeedStore when the user is logged in, or clears them otherwise, and
 * then notifies observers. getView builds each row from the current snapshot.
 */
package cn.com.bellarex.fetionwidget.uniwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.fetionwidget.uniwidget.feedstore.FeedStore;
import cn.com.bellarex.store.Config.UserConfig;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter{

	private ArrayList<FeedItem> mItemList;
	private Context mContext;
	private FeedStore dbHelper;
	private TextView tv_uni_name;
	private TextView tv_uni_summary;
	private ImageView iv_uni_portrait;

	public FeedListAdapter(Context context)
	{
		this.mContext = null;
		this.mItemList = new ArrayList<FeedItem>();
		this.mContext = context;
		dbHelper = new FeedStore(this.mContext);
	}
	
	@Override
	public int getCount() {
		return this.mItemList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; since the whole list is replaced on each reload, ids are
		// not stable, matching hasStableIds.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public FeedItem getItem(int position) {
		return this.mItemList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call without reusing convertView, and the three view
		// fields are overwritten each time, so they only refer to the most recently built row.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.widget_uni_feed_item, null);
		
		tv_uni_name = (TextView) itemView.findViewById(R.id.tv_uni_name);
		tv_uni_summary = (TextView) itemView.findViewById(R.id.tv_uni_summary);
		iv_uni_portrait = (ImageView) itemView.findViewById(R.id.iv_uni_portrait);
		
		if(this.mItemList!=null&&mItemList.size()>0)
		{
			FeedItem item = mItemList.get(position);
			tv_uni_name.setText(item.name);
			tv_uni_summary.setText(item.summary);
			// With no portrait URI, the default contact icon is shown instead.
			if(item.portraitUri == null){
				iv_uni_portrait.setImageResource(R.drawable.default_icon_contact);
			}else{
				iv_uni_portrait.setImageURI(item.portraitUri);
			}
		}
		return itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		ArrayList<FeedItem> list = initData();
		// A null result from loadFeeds keeps the previous rows; the clone is shallow, so the
		// FeedItem objects themselves are shared.
		if(list != null){
			this.mItemList = (ArrayList<FeedItem>) list.clone();
		}
		super.notifyDataSetChanged();
	}
	
	private ArrayList<FeedItem> initData() {
		ArrayList<FeedItem> history = new ArrayList<FeedItem>();
		// When logged out, an empty list is returned, which clears the rows on the next notify.
		boolean hasLogin = UserConfig.isLoggedIn();
		if(hasLogin){
			history = dbHelper.loadFeeds();
		}
		return history;
	}


}
