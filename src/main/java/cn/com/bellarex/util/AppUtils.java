package cn.com.bellarex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.store.Config;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app helpers shared by the screens and the logics.
 */
public class AppUtils
{
	/** The action, data and extras of an intent, for the log. */
	public static String intentToString(Intent intent)
	{
		if (intent == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				sb.append(", ").append(key).append('=').append(extras.get(key));
			}
		}
		return sb.toString();
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** External storage is mounted and writable. */
	public static boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Crash logs are written while the log is on and there is storage for them. */
	public static boolean isDebug()
	{
		return DebugLog.enabled && isSdCardMounted();
	}

	/** The behaviour trace is kept in a file on external storage. */
	public static boolean isTraceEnabled()
	{
		return isSdCardMounted();
	}

	/** Behaviour counts are uploaded only for a signed-in user with a network. */
	public static boolean isReady(Context context)
	{
		return Config.getUserId() > 0 && isNetworkConnected(context);
	}

	public static boolean isAppOnForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
		{
			if (process.processName.equals(context.getPackageName()))
			{
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The device's first non-loopback IPv4 address, or "" without one. */
	public static String getClientIpAddress(Context context)
	{
		try
		{
			for (NetworkInterface each : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(each.getInetAddresses()))
				{
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.log("AppUtils", "getClientIpAddress: " + e.getMessage());
		}
		return "";
	}

	/** Opens the SMS app on a message to the number. */
	public static void sendSms(Context context, String number)
	{
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** "sip:123@host;p=1" gives "123", "tel:13800138000" gives "13800138000". */
	public static String parseSid(String uri)
	{
		if (uri == null)
		{
			return null;
		}
		int start = uri.indexOf(':') + 1;
		int end = uri.indexOf('@');
		return end > start ? uri.substring(start, end) : uri.substring(start);
	}

	/** A user's services are ";"-separated names; "1" when they hold "vip", else "0". */
	public static String parseVip(String services)
	{
		if (services != null)
		{
			for (String each : services.split(";"))
			{
				if ("vip".equalsIgnoreCase(each.trim()))
				{
					return "1";
				}
			}
		}
		return "0";
	}

	public static boolean isVip(String services)
	{
		return "1".equals(parseVip(services));
	}
}
