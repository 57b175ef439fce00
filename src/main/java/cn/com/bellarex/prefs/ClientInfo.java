/*
 * Gathers the facts about the client that are sent to the server: platform and tag constants,
 * version name, network and operator type, device statistics, login digests and crash reports. The
 * static helpers read system services through the given Context on every call and keep no state.
 * ResponseBuilder and ErrorReporter are separate nested helpers, and ErrorReporter shares
 * getVersionName.
 */
package cn.com.bellarex.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpClient2;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.Md5Util;

import java.io.IOException;

/**
 * Who the client is (platform, tag, OEM, version) and what network it is on.
 */
public class ClientInfo {
    /**
     * These are public, mutable statics, so a change anywhere applies to the whole process;
     * BehaviorPayloadBuilder sends platform with every upload.
     */
    public static String platform = "android";
    public static String appTag = "launcher";
    /** Replaced by R.string.oem in Config.init. */
    public static String oem = "bellarex";

    /** The app's version name, e.g. "5.2.3"; the socket protocol knows the client by its first two parts. */
    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context, context.getPackageName());
    }

    /** 0 none, 1 wifi, 2 mobile internet, 3 mobile wap. */
    public static int getNetworkType(NetworkInfo info) {
        // A null info (no active network) and a known but disconnected network both give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Non-wifi networks are told apart by their extra info text: an extra of "XYZWAP"
        // lowercases to contain "wap" and gives 3, while null or any other text gives 2.
        String extra = info.getExtraInfo();
        return extra != null && extra.toLowerCase().contains("wap") ? 3 : 2;
    }

    public static int getNetworkType(Context context) {
        // Reads the active network at call time, so the result can change between calls.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return getNetworkType(cm.getActiveNetworkInfo());
    }

    /** 1 China Mobile, 2 another operator, 0 no SIM. */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty operator string gives 0; exactly the three listed codes give 1, and any
        // other non-empty code gives 2.
        String operator = tm.getSimOperator();
        if (operator == null || operator.length() == 0) {
            return 0;
        }
        return operator.equals("46000") || operator.equals("46002") || operator.equals("46007") ? 1 : 2;
    }

    /** Model, system version and screen, sent with the login: "Pixel;15;1080x2400". */
    public static String getStatistics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The fields are joined with ";", and the screen size is in pixels as the resources'
        // display metrics report it.
        return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The login proofs. The server keeps the same secrets and makes the same digests, so a
     * password or SMS key never travels in the clear. A proof sent with a time is "time;digest":
     * the server checks the digest and tells the client its own time when the two clocks differ too
     * much.
     */
    public static class ResponseBuilder {

        /** The password login proof of a user on a service domain. */
        public String build(int userId, String password, String domain, String serverTime) {
            // The server time is sent in the clear and also folded into the digest, which binds
            // the proof to that time. For user 5, domain "d", password "p" and time "t", the
            // result is "t;" followed by the digest of "5:d:p:t".
            return serverTime + ";" + digest(userId + ":" + domain + ":" + password + ":" + serverTime);
        }

        /** The SMS login key of a number and its code, or the stored key sealed with the client's half. */
        public String build(String a, String b) {
            // The parts are joined with ":" like the other builds, and the server must join the
            // same parts in the same order to match.
            return digest(a + ":" + b);
        }

        /** The SMS key made from both halves of an exchanged random key. */
        public String build(String randomKeyD, String randomKeyC, String rawPwd, int userId) {
            return digest(randomKeyD + ":" + randomKeyC + ":" + rawPwd + ":" + userId);
        }

        /** The proof of an SMS key. */
        public String buildWithPassword(String key, String serverTime) {
            // Same "time;digest" form as the password proof, with the key and the time joined by
            // ":".
            return serverTime + ";" + digest(key + ":" + serverTime);
        }

        /**
         * Every build goes through this one method, so the digest comes from Md5Util in a single
         * place and must match what the server computes.
         */
        private static String digest(String text) {
            return Md5Util.md5(text);
        }
    }

    /** Sends a crash report to the error service (the nav's mobile-error-url). */
    public static class ErrorReporter {

        public void report(Context context, String log, int userId, String url) {
            // A null url means no error service is configured, and nothing is sent.
            if (url == null) {
                return;
            }
            HttpRequest2 request = new HttpRequest2(url, HttpRequest2.METHOD_POST,
                    ("user=" + userId + "\nversion=" + getVersionName(context) + "\n" + log).getBytes());
            // A 3-second connect timeout limits how long an unreachable service holds the caller.
            request.setConnectTimeout(3000);
            try {
                new HttpClient2().sendRequestDirect(request);
            } catch (IOException e) {
                // An IOException is logged rather than thrown, so a failed report does not raise a
                // new error while a crash is being reported.
                DebugLog.log("ErrorReporter", "report failed: " + e.getMessage());
            }
        }
    }
}
