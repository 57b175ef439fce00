/*
 * Holds the current account's session state in static fields shared across the process. init must
 * run first: it keeps the application context, loads the saved login name, encrypted password and
 * login type from Config, and registers a content observer on the user provider URI. When asked,
 * it also registers a receiver that updates the fields from account-logic, keep-alive,
 * registration and connectivity broadcasts. reloadFromProvider copies sid, uri, name and mobile
 * number from the provider row whose _id matches Config's user id; reset clears the session fields
 * and dispose also unregisters the listeners.
 */
package cn.com.bellarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.LogUtil;

public class AccountState
{
	/**
	 * The application context rather than the caller's, so this static reference does not hold an
	 * activity; it stays null until init runs, which turns reloadFromProvider into a no-op.
	 */
	private static Context appContext;
	private static BroadcastReceiver accountReceiver;
	private static ContentObserver observer;

	private static String loginName;
	private static String encryptedPassword;
	private static int loginType;

	/**
	 * Session fields, set from broadcasts and cleared by reset; the login fields above survive
	 * reset.
	 */
	private static boolean online;
	private static boolean kicked;
	private static String epid;
	private static String credential;

	/**
	 * Profile fields that reloadFromProvider fills from the user provider row.
	 */
	private static int sid;
	private static String uri;
	private static String accountName;
	private static String mobileNo;

	public static void init(Context context, boolean registrReceiver)
	{
		appContext = context.getApplicationContext();

		loginName = Config.UserConfig.getString3("USER_LONIN_NAME", null);
		encryptedPassword = Config.UserConfig.getString3("USER_ENCRYPTED_PASSWORD", null);
		loginType = Config.UserConfig.getInt3("USER_ENCRYPTED_LOGIN_TYPE", 0);

		// Callers passing false still get the content observer, but no broadcast-driven updates.
		if (registrReceiver)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT");
			filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION");
			filter.addAction("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			accountReceiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (DebugLog.enabled)
						DebugLog.log("Account", "onReceive.intent = " + AppUtils.intentToString(intent));
					if ("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(intent.getAction()))
					{
						// The nav-info reply for this one login name is ignored entirely; for any
						// other name the user id is stored only on status 200, while the login
						// name is stored regardless of status.
						if (!intent.getStringExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME").equals("13800138000"))
						{
							if (200 == intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1))
								setUserId(intent.getIntExtra("cn.com.bellarex.Account.EXTRA_USER_ID", -1));
							setLoginName(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME"));
						}
					}
					else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(intent.getAction())
							|| "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(intent.getAction()))
					{
						// Profile fields are refreshed first, and user id and login name are
						// overwritten only when the intent carries them; password, online flag,
						// epid and credential are always replaced, becoming null or false when
						// their extra is absent.
						reloadFromProvider();
						if (intent.hasExtra("cn.com.bellarex.Account.EXTRA_USER_ID"))
							setUserId(intent.getIntExtra("cn.com.bellarex.Account.EXTRA_USER_ID", -1));
						if (intent.hasExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME"))
							setLoginName(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME"));
						setEncryptedPassword(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_ENCRYPTED_PASSWORD"));
						setOnline(intent.getBooleanExtra("cn.com.bellarex.Account.EXTRA_IS_ONLINE", false));
						setEpid(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_EPID"));
						setCredential(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_CREDENTIAL"));
					}
					else if ("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN".equals(intent.getAction())
							|| "cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(intent.getAction())
							|| "cn.com.bellarex.logic.AccountLogic.ACTION_EXIT".equals(intent.getAction()))
					{
						// Exit also unregisters the receiver and observer; cancel and logout only
						// clear the session fields, so the receiver keeps listening.
						if ("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT".equals(intent.getAction()))
						{
							dispose();
						}
						else
							reset();
					}
					else if ("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE".equals(intent.getAction()))
					{
						// A keep-alive reply without the online extra marks the user offline.
						setOnline(intent.getBooleanExtra("cn.com.bellarex.Account.EXTRA_IS_ONLINE", false));
						setCredential(intent.getStringExtra("cn.com.bellarex.Account.EXTRA_CREDENTIAL"));
					}
					else if ("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION".equals(intent.getAction()))
					{
						// Every registration event marks the session offline; kicked is set only
						// for event types that BNRegistrationReqArgs.isKicked accepts, and only
						// reset clears it again.
						if (BNRegistrationReqArgs.isKicked(intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE")))
						{
							setKicked(true);
						}
						setOnline(false);
					}
					else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
					{
						NetworkInfo netWorkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						// Only a known disconnection changes state; regaining a network never sets
						// online back to true, which waits for a login or keep-alive broadcast.
						if (netWorkInfo != null && !netWorkInfo.isConnected())
							setOnline(false);
					}
				}
			};
			appContext.registerReceiver(accountReceiver, filter);
		}

		// With a null Handler, onChange is called directly instead of being posted to a looper, so
		// provider changes trigger a reload without waiting on the main thread.
		observer = new ContentObserver(null)
		{

			@Override
			public void onChange(boolean isSelf)
			{
				reloadFromProvider();
			}

		};
		// notifyForDescendants is false, so only notifications on userUri itself trigger a reload.
		appContext.getContentResolver().registerContentObserver(ProviderUris.userUri, false, observer);
	}

	public static void reloadFromProvider()
	{
		if (appContext != null)
		{
			// Selects the row whose _id equals Config's user id; with no match, the profile fields
			// keep their previous values.
			Cursor cursor = appContext.getContentResolver().query(ProviderUris.userUri,
							new String[] { "sid", "uri", "name", "mobile_no" },
							"_id = ?", new String[] { String.valueOf(getUserId()) }, null);
			try
			{
				if (cursor != null && cursor.moveToFirst())
				{
					setSid(cursor.getInt(cursor.getColumnIndex("sid")));
					setUri(cursor.getString(cursor.getColumnIndex("uri")));
					setAccountName(cursor.getString(cursor.getColumnIndex("name")));
					setMobileNo(cursor.getString(cursor.getColumnIndex("mobile_no")));
				}
			}
			finally
			{
				// Runs even if a column read throws, so the cursor is always released.
				if (cursor != null)
					cursor.close();
			}
		}
	}

	/**
	 * The user id is kept in Config instead of a field here, so reads and writes go through
	 * Config's storage.
	 */
	public static int getUserId()
	{
		return Config.getUserId();
	}

	public static void setUserId(int id)
	{
		Config.setUserId(id);
	}

	public static String getLoginName()
	{
		return loginName;
	}

	public static void setLoginName(String loginName)
	{
		AccountState.loginName = loginName;
	}

	public static String getEncryptedPassword()
	{
		return encryptedPassword;
	}

	public static void setEncryptedPassword(String encryptedPassword)
	{
		AccountState.encryptedPassword = encryptedPassword;
	}

	public static boolean isOnline()
	{
		return online;
	}

	public static void setOnline(boolean online)
	{
		// Every call writes an action log entry, even when the value does not change.
		if (online)
			LogUtil.logAction("\u7528\u6237\u5728\u7ebf");
		else
			LogUtil.logAction("\u7528\u6237\u79bb\u7ebf");

		AccountState.online = online;
	}

	public static boolean isKicked()
	{
		return kicked;
	}

	public static void setKicked(boolean kicked)
	{
		AccountState.kicked = kicked;
	}

	public static String getEpid()
	{
		return epid;
	}

	public static void setEpid(String epid)
	{
		AccountState.epid = epid;
	}

	public static String getCredential()
	{
		return credential;
	}

	public static void setCredential(String credential)
	{
		AccountState.credential = credential;
	}

	public static int getLoginType()
	{
		return loginType;
	}

	public static void setLoginType(int loginType)
	{
		AccountState.loginType = loginType;
	}

	/**
	 * User id, login name, password, login type and profile fields are left as they are, so a
	 * later login can reuse them.
	 */
	public static void reset()
	{
		online = false;
		kicked = false;
		epid = null;
		credential = null;
	}

	/**
	 * Unregisters only what init registered, then clears the session fields the same way reset
	 * does.
	 */
	public static void dispose()
	{
		if (accountReceiver != null)
			appContext.unregisterReceiver(accountReceiver);
		if (observer != null)
			appContext.getContentResolver().unregisterContentObserver(observer);
		reset();
	}

	public static int getSid()
	{
		return sid;
	}

	public static void setSid(int sid)
	{
		AccountState.sid = sid;
	}

	public static String getUri()
	{
		return uri;
	}

	public static void setUri(String uri)
	{
		AccountState.uri = uri;
	}

	public static String getAccountName()
	{
		return accountName;
	}

	public static void setAccountName(String accountName)
	{
		AccountState.accountName = accountName;
	}

	public static String getMobileNo()
	{
		return mobileNo;
	}

	public static void setMobileNo(String mobileNo)
	{
		AccountState.mobileNo = mobileNo;
	}
}
