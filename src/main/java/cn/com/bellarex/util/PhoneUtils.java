/*
 * Normalises mobile numbers: stripPrefix removes at most one known leading prefix and then every
 * non-digit character, and toValidMobile keeps the result only if it matches the mobile-number
 * pattern.
 */
package cn.com.bellarex.util;

import android.text.TextUtils;

/**
 * 类描述：PhoneUtils
 * 
 */
public class PhoneUtils {
    private static String carrierCode = "12520";
    /**
     * Checked in order, and only the first match is removed; for example "+8613812345678" becomes
     * "13812345678".
     */
    private static String[] prefixes = new String[] { "+86", carrierCode, "12593", "17951" };

    public static String toValidMobile(String mobile) {
        mobile = PhoneUtils.stripPrefix(mobile);
        // A 1, then one or more digits from 3 to 8, then exactly nine digits; "13812345678"
        // matches as 1, 3, then 812345678.
        String regex = "^[1][3-8]+\\d{9}$";
        return !RegexUtil.matches(regex, mobile) ? null : mobile;
    }

    public static String stripPrefix(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            StringBuffer sb = new StringBuffer(mobile);
            for (int i = 0; i < prefixes.length; i++) {
                if (mobile.startsWith(prefixes[i])) {
                    // 去掉手机号前缀
                    sb.delete(0, prefixes[i].length());
                    break;
                }
            }
            if (sb.length() > 0) {
                // Walks from the end, so a deletion never shifts a character that is still to be
                // checked.
                for (int i = sb.length() - 1; i >= 0; i--) {
                    char ch = sb.charAt(i);
                    if (!Character.isDigit(ch)) {
                        sb.deleteCharAt(i);
                    }
                }
                return sb.toString();
            }
        }
        // Null or empty input, or input consisting only of a prefix, returns null.
        return null;
    }
}
