// Stand-in for the string helpers of the messaging maker's utility library (not available);
// only the member the app calls.
package com.feinno.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
