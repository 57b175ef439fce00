/*
 * Acts as a pass-through launch point. It opens SettingActivity for a signed-in user, or sets the
 * static Launcher.loginType to 4 and shows LoginActivity with a custom transition. A stats event
 * is recorded each start, and the activity finishes itself whatever the outcome.
 */
package cn.com.bellarex.transfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.SettingActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.unite.activity.LoginActivity;

public class TransferToSettingActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Cleared before the sign-in check so only the login branch leaves a meaningful code in
		// the shared static.
		Launcher.loginType = -1;
		EventStats.onEvent(11508040005l);
		try {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				startActivity(new Intent(TransferToSettingActivity.this,SettingActivity.class));
			} else {
				Launcher.loginType = 4;
				Log.d("WTR", "WTR*TransferToSettingActivity*loginType**:"
						+ Launcher.loginType);
				Intent intent0 = new Intent(TransferToSettingActivity.this, LoginActivity.class);
				startActivity(intent0);
				overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs after success or a caught exception, keeping this screen off the back stack.
			finish();
		}
	}
}
