/*
 * Acts as a pass-through launch point like the other transfer screens. After a stats event it
 * opens ContactAndConversationListActivity on tab 0 for a signed-in user. Otherwise it sets the
 * static Launcher.loginType to 0 and opens LoginActivity, finishing itself in both cases.
 */
package cn.com.bellarex.transfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.unite.activity.LoginActivity;

public class TransferToChatActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		EventStats.onEvent(11508040002l);
		// Cleared to -1 before the check, so only the login branch leaves a real code in the
		// shared static.
		Launcher.loginType = -1;
		try {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				Intent i = new Intent(TransferToChatActivity.this, ContactAndConversationListActivity.class);
				// Tab 0 is chosen here; TransferToContactActivity opens the same screen with tab
				// 1.
				i.putExtra("tab", 0);
				startActivity(i);
			} else {
				Launcher.loginType = 0;
				Log.d("WTR", "WTR**TransferToChatActivity*loginType*:"
						+ Launcher.loginType);
				Intent intent0 = new Intent(TransferToChatActivity.this, LoginActivity.class);
				startActivity(intent0);
				overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Finishes even if a start call throws, since the catch only prints the stack trace.
			finish();
		}
	}
}
