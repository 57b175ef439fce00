/*
 * Stateless static helpers for the rest of the app: network and storage checks, package and
 * process lookups, keyboard and intent shortcuts, a session temp folder, and location names read
 * from an xml resource. Helpers that start activities add FLAG_ACTIVITY_NEW_TASK so that any
 * context can call them. Several checks build on isSdCardMounted.
 */
package cn.com.bellarex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.store.Config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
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
		// intent.toString() gives the action and data; the extras follow as ", key=value" pairs in
		// the bundle's key order.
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
		// No active network (null) counts as not connected, and so does a network that is still
		// connecting.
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
		// The list can be null when the system reports no processes; that reads as background.
		if (am.getRunningAppProcesses() == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
		{
			// Only the process named exactly like the package is checked, so the app's extra
			// processes (named package:suffix) never count.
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
			// Interfaces and their addresses are walked in the order the system lists them, so
			// with several networks the first IPv4 address found wins.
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
			// Any failure, including a null interface list reaching Collections.list, is logged
			// and yields "".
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
		// With no ':' start is 0, so the text up to any '@' is taken. With "sip:123@host;p=1",
		// start is 4 and end is 7, giving "123".
		int start = uri.indexOf(':') + 1;
		int end = uri.indexOf('@');
		// Without '@' (end -1), or with '@' before the ':', everything after the ':' is kept, so
		// "tel:13800138000" gives "13800138000".
		return end > start ? uri.substring(start, end) : uri.substring(start);
	}

	/** A user's services are ";"-separated names; "1" when they hold "vip", else "0". */
	public static String parseVip(String services)
	{
		if (services != null)
		{
			// Each name is trimmed and compared ignoring case, so "news; VIP" counts as vip.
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

	/** The name of the process this runs in, or null when the system does not list it. */
	public static String getCurrentProcessName(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null)
		{
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
			{
				if (process.pid == pid)
				{
					return process.processName;
				}
			}
		}
		return null;
	}

	/** The session's temporary files (the widgets' portrait among them) live in rootDir/Temp. */
	private static File sessionDir()
	{
		// Config.rootDir is passed as the public-directory name under external storage, with Temp
		// beneath it.
		return new File(Environment.getExternalStoragePublicDirectory(Config.rootDir), "Temp");
	}

	/** Makes the session's temporary folder when the storage is there. */
	public static void initSession(Context context)
	{
		if (isSdCardMounted())
		{
			sessionDir().mkdirs();
		}
	}

	/** Deletes the session's temporary files, on logout and exit. */
	public static void clearSessionCache(Context context)
	{
		if (isSdCardMounted())
		{
			// Only the contents are removed; the Temp folder itself stays, so it needs no new
			// initSession before its next use.
			deleteContents(sessionDir());
		}
	}

	private static void deleteContents(File dir)
	{
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// Children are emptied first because File.delete removes a folder only when it is
				// empty; for a plain file listFiles gives null, which ends the recursion.
				deleteContents(file);
				file.delete();
			}
		}
	}

	/** Hides the soft keyboard of the view, or of the activity's focused view when the view is null. */
	public static void hideKeyboard(Context context, View view)
	{
		// A null view falls back to the focused view only for an activity context; with any other
		// context and a null view nothing happens.
		if (view == null && context instanceof Activity)
		{
			view = ((Activity) context).getCurrentFocus();
		}
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Shows the soft keyboard for the activity's focused view. */
	public static void showSoftInput(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}

	public static void moveCursorToEnd(EditText editText)
	{
		editText.setSelection(editText.getText().length());
	}

	public static void openNetworkSettings(Context context)
	{
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Notification ids: the user id for a one-to-one chat, 1 system messages, 2 discussion groups, 3 groups. */
	public static void cancelNotification(Context context, int id)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** Opens the dialer with the number; false when no dialer is there. */
	public static boolean dial(Context context, String number)
	{
		try
		{
			// The number goes into the tel: uri as given; ACTION_DIAL only fills in the dialer and
			// places no call.
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	public static void setComponentEnabled(Context context, Class<?> component, boolean enabled)
	{
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/** Plays the default notification sound once. */
	public static void playNotificationSound(Context context)
	{
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null)
		{
			ringtone.play();
		}
	}

	/** Asks the home screen to pin a shortcut that starts the activity. */
	public static void createShortcut(Activity activity, String title, int iconRes, Class<?> activityClass)
	{
		ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
		// Pinning needs a home screen that supports it; without one this returns quietly and no
		// shortcut is made.
		if (manager != null && manager.isRequestPinShortcutSupported())
		{
			// The activity class name is the shortcut id, so asking again for the same class
			// refers to the same shortcut.
			ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, activityClass.getName())
					.setShortLabel(title)
					.setIcon(Icon.createWithResource(activity, iconRes))
					.setIntent(new Intent(Intent.ACTION_MAIN).setClass(activity, activityClass))
					.build();
			manager.requestPinShortcut(shortcut, null);
		}
	}

	/**
	 * Names of a location code "country.province.city." (the province part repeats the country
	 * when the country has no provinces), looked up in the xml of Country, Province and City tags
	 * (attribute 0 the name, attribute 1 the code). A country named in the special names array is
	 * shown after the special prefix. Null when the code is empty or names no country.
	 */
	public static String getLocationName(Context context, int xmlRes, String code, int specialNamesRes,
			String specialPrefix)
	{
		if (TextUtils.isEmpty(code))
		{
			return null;
		}
		// A trailing dot adds no empty part, since split drops trailing empty strings: "1.2.3."
		// gives [1, 2, 3] and "1." gives [1].
		String[] parts = code.split("\\.");
		String[] names = new String[3];
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try
		{
			boolean inCountry = false;
			boolean inProvince = false;
			// One pass over the xml. A Country tag opens or closes the country scope, a Province
			// tag inside the matching country opens or closes the province scope, and a City is
			// taken when its code matches inside that scope.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG || parser.getAttributeCount() < 2)
				{
					continue;
				}
				String tag = parser.getName();
				String value = parser.getAttributeValue(1);
				if ("Country".equals(tag))
				{
					// A later Country tag with another code ends the scope, so provinces and
					// cities of other countries are never matched.
					inCountry = value.equals(parts[0]);
					inProvince = false;
					if (inCountry)
					{
						names[0] = parser.getAttributeValue(0);
					}
				}
				else if (inCountry && "Province".equals(tag) && parts.length > 1)
				{
					inProvince = value.equals(parts[1]);
					if (inProvince)
					{
						names[1] = parser.getAttributeValue(0);
					}
				}
				else if (inCountry && "City".equals(tag) && parts.length > 2
						&& (inProvince || parts[1].equals(parts[0])) && value.equals(parts[2]))
				{
					names[2] = parser.getAttributeValue(0);
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// A resource that cannot be parsed gives null, the same as a code that names no
			// country.
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			parser.close();
		}
		if (names[0] == null)
		{
			return null;
		}
		StringBuilder location = new StringBuilder();
		// The prefix is added once for each array entry equal to the country name, and it goes
		// before all the names.
		for (String special : context.getResources().getStringArray(specialNamesRes))
		{
			if (special.equals(names[0]))
			{
				location.append(specialPrefix).append(' ');
			}
		}
		// Names are joined by spaces in country, province, city order, and parts with no match are
		// left out.
		for (String name : names)
		{
			if (name != null)
			{
				location.append(name).append(' ');
			}
		}
		return location.toString().trim();
	}

	/** Room left on the external storage for pictures and voice: at least 2 MB. */
	public static boolean hasFreeSpace()
	{
		// The limit is strictly more than 2 MB, that is 2097152 bytes, counted as space usable by
		// this app, which can be less than the free space.
		return isSdCardMounted() && Environment.getExternalStorageDirectory().getUsableSpace() > 2L * 1024 * 1024;
	}

	/** Hands the download link of an app to the browser. */
	public static void downloadApp(Context context, String url)
	{
		try
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (ActivityNotFoundException e)
		{
			DebugLog.warn("AppUtils", "no browser for " + url);
		}
	}

	/** Starts the installed app's launcher activity. */
	public static void launchApp(Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** The version name of the installed package, or null when it is not installed. */
	public static String getVersionName(Context context, String packageName)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static int dpToPx(Context context, float dp)
	{
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
		// 1.5 is 15.0 + 0.5, giving 15, and 11 dp is 16.5 + 0.5, giving 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The uri of a user for the portrait service: "sip:" and the sid. */
	public static String formatUri(String sid)
	{
		return "sip:" + sid;
	}

	/** The picture file at the path, or null. */
	public static Drawable getDrawable(Context context, String path)
	{
		return Drawable.createFromPath(path);
	}
}
