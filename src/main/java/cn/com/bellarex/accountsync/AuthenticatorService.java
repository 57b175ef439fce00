/*
 * Bound service that the account manager binds to. It builds one authenticator per service
 * instance in onCreate and returns that authenticator's binder on every bind.
 */
package cn.com.bellarex.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the account authenticator (manifest: action
 * android.accounts.AccountAuthenticator, meta-data xml/authenticator).
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
