/*
 * Decides by digits alone: the number must have exactly 11 decimal digits, and its first three
 * must be one of PREFIXES.
 */
package cn.com.bellarex.prefs;

import android.content.Context;

/**
 * Tells China Mobile numbers by their three-digit prefix.
 */
public class CmccNumberChecker {
    private static final int[] PREFIXES = { 134, 135, 136, 137, 138, 139, 147, 150, 151, 152, 157, 158, 159,
            178, 182, 183, 184, 187, 188, 198 };

    public static boolean isCmccNumber(Context context, long mobile) {
        String number = String.valueOf(mobile);
        // As a long, the number loses any leading zero and keeps a minus sign, so only 11-digit
        // positive numbers pass; 13812345678, for example, gives prefix 138.
        if (number.length() != 11) {
            return false;
        }
        int prefix = Integer.parseInt(number.substring(0, 3));
        for (int each : PREFIXES) {
            if (each == prefix) {
                return true;
            }
        }
        return false;
    }
}
