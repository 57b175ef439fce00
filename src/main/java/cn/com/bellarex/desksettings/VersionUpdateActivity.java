/*
 * Activity that, on each start, passes its launch intent, itself as context and the inherited mApp
 * to VersionUpdateUtil.showVersionUpdate.
 */
package cn.com.bellarex.desksettings;

import android.content.Context;
import android.os.Bundle;

import cn.com.bellarex.activity.BaseActivity;

public class VersionUpdateActivity extends BaseActivity {
	private static String TAG = "VersionUpdateActivity";
	
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs in onStart, so each return to this activity calls showVersionUpdate again with the
		// same intent.
		VersionUpdateUtil update = new VersionUpdateUtil();
		update.showVersionUpdate(mApp, mContext, getIntent());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
