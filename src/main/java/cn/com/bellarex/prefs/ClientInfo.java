package cn.com.bellarex.prefs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Who the client is (platform, tag, OEM, version) and what network it is on.
 */
public class ClientInfo {
    public static String platform = "android";
    public static String appTag = "launcher";
    /** Replaced by R.string.oem in Config.init. */
    public static String oem = "bellarex";

    /** The app's version name, e.g. "5.2.3"; the socket protocol knows the client by its first two parts. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 0 none, 1 wifi, 2 mobile internet, 3 mobile wap. */
    public static int getNetworkType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        String extra = info.getExtraInfo();
        return extra != null && extra.toLowerCase().contains("wap") ? 3 : 2;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return getNetworkType(cm.getActiveNetworkInfo());
    }

    /** 1 China Mobile, 2 another operator, 0 no SIM. */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (operator == null || operator.length() == 0) {
            return 0;
        }
        return operator.equals("46000") || operator.equals("46002") || operator.equals("46007") ? 1 : 2;
    }
}
