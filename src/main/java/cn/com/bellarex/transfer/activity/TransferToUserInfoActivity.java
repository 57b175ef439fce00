/*
 * Acts as a pass-through launch point. It sends a signed-in user to UserInfoActivity, or sets the
 * static Launcher.loginType to 3 and opens LoginActivity with a custom transition. It records a
 * stats event on each start and always finishes itself.
 */
package cn.com.bellarex.transfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.unite.activity.LoginActivity;

public class TransferToUserInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset first, so an already signed-in user does not leave a stale login code from another
		// transfer screen.
		Launcher.loginType = -1;
		EventStats.onEvent(11508040004l);
		try {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				startActivity(new Intent(TransferToUserInfoActivity.this,
						UserInfoActivity.class));
			} else {
				Launcher.loginType = 3;
				Log.d("WTR", "WTR****:" + Launcher.loginType);
				Intent intent0 = new Intent(TransferToUserInfoActivity.this,
						LoginActivity.class);
				startActivity(intent0);
				overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ensures the activity closes even if starting the next screen threw.
			finish();
		}
	}
}
