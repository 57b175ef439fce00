/*
 * Decides whether a piece of text matches a query, either as a plain substring or, for an ASCII
 * query, as an ordered run of letters within the text's pinyin from PinyinHelper.
 */
package cn.com.bellarex.util;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

/**
 * 拼音查找
 * @see pinyin4j.jar
 * 
 */
public class PinyinMatcher {

    /**
     * True only for a non-empty string whose chars are all at most 127; null and empty give false.
     */
    private static boolean isAscii(String string) {

        boolean ascii = false;

        if (string != null && !string.isEmpty()) {
            ascii = true;
            for (int i = 0, len = string.length(); i < len; ++i) {
                if (string.charAt(i) > 127) {
                    ascii = false;
                    break;
                }
            }
        }
        return ascii;
    }

    /**
     * 支持模糊匹配..
     * 沙发  ==>>  shafa
     */
    public static boolean matchesPinyin(String fromStr, String andStr) {
        boolean match = false;

        PinyinHelper helper = PinyinHelper.getInstance();
        String pinyin = helper.getPinyins(fromStr, "");

        // An empty pinyin never matches. An empty or null query matches any text whose pinyin is
        // non-empty.
        if (pinyin != null && !pinyin.isEmpty()) {
            if (andStr == null || andStr.isEmpty()) {
                match = true;
            } else {

                pinyin = pinyin.toLowerCase();
                andStr = andStr.toLowerCase();

                char start = andStr.charAt(0);
                // The query's first letter must start the pinyin, and the remaining letters must
                // follow in order, not necessarily adjacent. For pinyin shafa and query sf, s is
                // at 0 and f at 3, so it matches; query hf fails at once.
                if (pinyin.startsWith(start + "")) {
                    int offset = 0;
                    for (int i = 0, len = andStr.length(); i < len; ++i) {
                        offset = pinyin.indexOf(andStr.charAt(i), offset);
                        if (offset != -1) {
                            offset++;
                        } else {
                            break;
                        }

                        // Reached only after the last query char was found.
                        if (i + 1 >= len) {
                            match = true;
                        }
                    }
                }
            }
        }
        return match;
    }

    public static boolean matches(String number, String contact) {

        boolean matched = true;
        if (number == null || number.isEmpty()) {
            matched = false;
        } else {
            boolean ascii = contact != null && isAscii(contact);
            // A non-empty query matches outright when it occurs in number. Only otherwise, and
            // only for an ASCII query, is the pinyin match tried. A null or empty query matches
            // any non-empty number.
            if (contact != null && !contact.isEmpty() && (number.length() < contact.length() || !number.contains(contact))) {
                if (!ascii || !matchesPinyin(number, contact)) {
                    matched = false;
                }
            }
        }

        return matched;
    }
}
