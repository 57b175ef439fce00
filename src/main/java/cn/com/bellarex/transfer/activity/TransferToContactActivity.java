/*
 * Forwards shared content into the app. For a signed-in user it copies the incoming shared text,
 * an image path resolved by BitmapUtils2, and the PARENTINTENT extra into
 * ContactAndConversationListActivity on tab 1. Otherwise it sets Launcher.loginType to 1 and
 * passes only the two text extras to LoginActivity. It always finishes itself afterwards.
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
import cn.com.bellarex.util.BitmapUtils2;

public class TransferToContactActivity extends Activity {
	/**
	 * Used both as the key read from the incoming intent and as the key written to the next
	 * intent, so the value passes through unchanged.
	 */
	public static final String PARENTINTENT = "cn.com.fetion.android.intent.SHAREMESSAGE";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventStats.onEvent(11508040003l);
		// Reset to -1 so that, when already signed in, no login code from an earlier transfer
		// screen remains.
		Launcher.loginType = -1;
		try {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				Intent data = getIntent();
				getIntent().getExtras();
				String shareText = data.getStringExtra("android.intent.extra.TEXT");
				// The image location is resolved from the launching intent and forwarded as a
				// plain string under the STREAM key.
				String path = BitmapUtils2.getImagePathFromIntent(TransferToContactActivity.this, getIntent());
				String ossShareText = data.getStringExtra(PARENTINTENT);
				
				Intent i = new Intent(TransferToContactActivity.this, ContactAndConversationListActivity.class);
				i.putExtra("tab", 1);
				i.putExtra("android.intent.extra.TEXT", shareText);
				i.putExtra("android.intent.extra.STREAM", path);
				i.putExtra(PARENTINTENT, ossShareText);
				startActivity(i);
			} else {
				Launcher.loginType = 1;
				Log.d("WTR", "WTR****:" + Launcher.loginType);
				// This branch resolves no image path; only the shared text and the PARENTINTENT
				// value are forwarded to login.
				Intent ii = new Intent(TransferToContactActivity.this, LoginActivity.class);
				String shareText = getIntent().getStringExtra("android.intent.extra.TEXT");
				String ossShareText = getIntent().getStringExtra(PARENTINTENT);
				ii.putExtra("android.intent.extra.TEXT", shareText);
				ii.putExtra(PARENTINTENT, ossShareText);
				startActivity(ii);
				overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the transfer screen whether or not the navigation above threw.
			finish();
		}
	}

}
