/*
 * Shows a find-friends screen with a title and a join-group row. onCreate sets the layout, then
 * finds views, binds the click listener and initializes, in that order, since each step uses the
 * views found before it. A receiver is registered in onResume with a filter holding no actions and
 * is unregistered in onPause.
 */
package cn.com.bellarex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.bellarex.R;

public class SearchFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTextViewTitle;

	private RelativeLayout mRelativeLayoutJoinGroup;

	private Context mContext;
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfriend);
		mContext = this;
		doFindView();
		doBindListener();
		doInit();
	}

	private void doFindView() {
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);

		mRelativeLayoutJoinGroup = (RelativeLayout) findViewById(R.id.relativelayout_joingroup);
	}

	private void doBindListener() {
		mRelativeLayoutJoinGroup.setOnClickListener(this);
	}

	private void doInit() {
		// The title is set at runtime, so it replaces any text in the layout.
		mTextViewTitle.setText("找朋友");
		
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

	}

	@Override
	protected void onResume() {
		// A new empty filter is built on every resume; it must be registered here for the
		// unregister call in onPause to succeed.
		mIntentFilter = new IntentFilter();
		registerReceiver(mBroadcastReceiver, mIntentFilter);

		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
	}

}
