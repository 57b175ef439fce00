/*
 * Account authenticator for the contacts sync account type. Adding an account returns an intent to
 * the login screen that carries the system's response object, and every other request is refused
 * or answered empty because the account holds no credentials.
 */
package cn.com.bellarex.accountsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.bellarex.unite.activity.LoginActivity;

/**
 * The account type "cn.com.bellarex.accountsync" the contacts are synced under. Adding an
 * account from the system settings opens the login, which adds the account when it succeeds;
 * the account has no tokens or passwords of its own.
 */
public class Authenticator extends AbstractAccountAuthenticator {

	private final Context context;

	public Authenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(context, LoginActivity.class);
		// The system's response rides along in the extras so the screen started by this intent can
		// answer the pending add request.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle result = new Bundle();
		// Returning KEY_INTENT rather than an account name tells AccountManager to start the
		// intent itself.
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		Bundle result = new Bundle();
		// A caller asking for a token gets an unsupported-operation error code in the bundle
		// rather than a thrown exception.
		result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		result.putString(AccountManager.KEY_ERROR_MESSAGE, "no tokens");
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// Every requested feature is reported as missing, whatever the list holds, even an empty
		// one.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
