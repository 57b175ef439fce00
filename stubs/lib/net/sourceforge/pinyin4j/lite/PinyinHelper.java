// Stand-in for the "lite" pinyin helper the app calls; it hands on to pinyin4j
// (com.belerweb:pinyin4j on Maven Central).
package net.sourceforge.pinyin4j.lite;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    /**
     * Each Chinese character becomes its first reading; a run of other characters stays as it is.
     * The parts are joined by the separator: "张三abc" gives "zhang san abc" with " ".
     */
    public String getPinyins(String text, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean inRun = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached with the format above
            }
            if (readings != null && readings.length > 0) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(readings[0]);
                inRun = false;
            } else {
                if (!inRun && sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(c);
                inRun = true;
            }
        }
        return sb.toString();
    }
}
