/*
 * Acts as a pass-through launch point. On each start it records a stats event, then checks whether
 * the user is signed in, using Config.UserConfig.isLoggedIn() or AccountState.isOnline(). A
 * signed-in user is sent to BulkSMSListActivity; otherwise the shared static Launcher.loginType is
 * set to 2 and LoginActivity opens with a custom transition.
 */
package cn.com.bellarex.transfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BulkSMSListActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.unite.activity.LoginActivity;

public class TransferToBulkSMSConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		EventStats.onEvent(11508040006l);
		// Reset to -1 first, so a code left by an earlier transfer screen is not read when the
		// user is already signed in.
		Launcher.loginType = -1;
		try {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				startActivity(new Intent(TransferToBulkSMSConversationActivity.this,BulkSMSListActivity.class));
			} else {
				Launcher.loginType = 2;
				Log.d("WTR", "WTR*TransferToBulkSMSConversationActivity**loginType*:"
						+ Launcher.loginType);
				Intent intent0 = new Intent(TransferToBulkSMSConversationActivity.this, LoginActivity.class);
				startActivity(intent0);
				overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when starting the next screen throws, so this screen never stays on the
			// back stack; the exception is only printed.
			finish();
		}
	}
}
