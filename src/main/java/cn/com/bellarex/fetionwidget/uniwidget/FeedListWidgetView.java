/*
 * Combines a feed list, an empty-state text and a publish button in one view. onFinishInflate
 * wires the adapter, registers a receiver for a feed-list update action and two login actions,
 * sets the empty state and starts a FetchFeedTask. A login broadcast starts another fetch, while
 * the update broadcast reloads the adapter from its store and refreshes visibility.
 * mReceiverRegistered pairs registration with unregistration across inflate, attach and detach, so
 * the receiver is never registered twice. Tapping a row launches an installed app found by its
 * label, or opens a download screen.
 */
package cn.com.bellarex.fetionwidget.uniwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.fetionwidget.uniwidget.feedtask.FetchFeedTask;
import cn.com.bellarex.unite.activity.DownloadFetionUniActivity;
import cn.com.bellarex.unite.activity.UniFeedPublishActivity;

import java.util.List;

public class FeedListWidgetView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
	AdapterView.OnItemClickListener{
	
	private ListView lv_uni_feed;
	private Button btn_uni_feed_publish;

	private Context mContext;
	private FeedListAdapter feedListAdapter;
	private TextView empty_view;
	private IntentFilter mUpdateFilter;
	/**
	 * Set true on each registration and false on unregistration; because the first registration
	 * happens at inflate, before any attach, this flag stops onAttachedToWindow from registering a
	 * second time.
	 */
	private boolean mReceiverRegistered;
	
	public FeedListWidgetView(Context context)
	{
		this(context, null);
	}
	
	public FeedListWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setWillNotCacheDrawing(false);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnLongClickListener(this);
		
		lv_uni_feed = (ListView) this.findViewById(R.id.lv_uni_feed);
		btn_uni_feed_publish = (Button) this.findViewById(R.id.btn_uni_feed_publish);
		empty_view = (TextView) this.findViewById(R.id.empty_view_uni_feedlist);
		
		feedListAdapter = new FeedListAdapter(mContext);
		lv_uni_feed.setAdapter(feedListAdapter);
		lv_uni_feed.setOnItemClickListener(this);
		btn_uni_feed_publish.setOnClickListener(this);
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("cn.com.bellarex.widget.action.feedlist.update");
		// A login gives the token request its account, so the feeds are fetched again then.
		iFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
		iFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
		// The receiver is unregistered while the view is detached from its window and registered again on attach.
		mUpdateFilter = iFilter;
		// Registered at inflate rather than at attach, so broadcasts arrive as soon as the view is
		// built.
		mContext.registerReceiver(feedListUpdateReceiver, iFilter);
		mReceiverRegistered = true;
		
		// The adapter has no rows yet, because it only loads them in notifyDataSetChanged, so the
		// empty text shows until an update broadcast arrives.
		updateEmptyView();
		
		FetchFeedTask feedTask = new FetchFeedTask(this.mContext);
		feedTask.execute();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mUpdateFilter stays null only if onFinishInflate never ran, in which case nothing is
		// registered.
		if (!mReceiverRegistered && mUpdateFilter != null) {
			mContext.registerReceiver(feedListUpdateReceiver, mUpdateFilter);
			mReceiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(feedListUpdateReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	public static FeedListWidgetView createFeedListWidgetView(Context context, ViewGroup parent, LayoutInflater inflater) {
		FeedListWidgetView feedListWidgetView = (FeedListWidgetView)inflater.inflate(R.layout.widget_uni_feed, parent, false);
		return feedListWidgetView;
	}
	
	public void updateEmptyView(){
		// The list is shown only while the adapter holds at least one row; otherwise the empty
		// text replaces it.
		if((feedListAdapter != null && feedListAdapter.getCount() > 0)){
			lv_uni_feed.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
		}else{
			lv_uni_feed.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	private BroadcastReceiver feedListUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either login action starts a fresh fetch and returns without touching the view; the
			// rows change only when the update action arrives.
			if (!"cn.com.bellarex.widget.action.feedlist.update".equals(intent.getAction())) {
				new FetchFeedTask(mContext).execute();
				return;
			}
			// The adapter's override of notifyDataSetChanged reloads rows from its store, so this
			// is the step that brings fetched data into the list.
			feedListAdapter.notifyDataSetChanged();
			updateEmptyView();
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v == btn_uni_feed_publish){
			EventStats.onEvent(11504080003L);
			mContext.startActivity(new Intent(mContext, UniFeedPublishActivity.class));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// launch the app labelled 飞信同窗 if installed, otherwise open the download page
		List<PackageInfo> packageInfos= mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS); 
		boolean hasFeigeInstalled = false;
		for (PackageInfo packageInfo : packageInfos) {
			if(packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).equals("飞信同窗")){
				Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
				mContext.startActivity(launchIntent);
				hasFeigeInstalled = true;
				break;
			}
		}
		if(!hasFeigeInstalled){
			Intent intent = new Intent(mContext, DownloadFetionUniActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mContext.startActivity(intent);
		}
	}
	
}
