/*
 * Sync adapter whose passes the system runs on a background thread. Each pass reads the signed-in
 * user id and runs the profile sync for the account's name; the extras, authority, provider and
 * result object are ignored.
 */
package cn.com.bellarex.accountsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.accountsync.batch.FetionContactSync;

/**
 * Syncs the phone's contacts with the signed-in user's buddies (FetionContactSync.syncProfile);
 * with no one signed in there is nothing to sync.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		int userId = AccountState.getUserId();
		// A user id of 0 or less counts as nobody signed in, and the pass ends without writing
		// anything to syncResult.
		if (userId > 0) {
			FetionContactSync.syncProfile(getContext(), account.name, userId);
		}
	}
}
