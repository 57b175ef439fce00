/*
 * Robolectric unit tests for the app's utility classes: pinyin and substring search, ranged file
 * reads and writes, text checks, conversation timestamps, XML escaping, password encryption and
 * event counting. The tests do not depend on one another, and only the encryption test initialises
 * Config on the test application.
 */
package cn.com.bellarex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void pinyinSearchMatchesInitialsInOrderFromTheFirstLetter() {
        // An initial may have two letters: "sh" from sha and "f" from fa give "shf" for 沙发.
        assertTrue(PinyinMatcher.matchesPinyin("沙发", "shf"));
        assertTrue(PinyinMatcher.matchesPinyin("张三", "zs"));
        // Order counts: "sz" fails for 张三 even though both initials are present.
        assertFalse(PinyinMatcher.matchesPinyin("张三", "sz"));
        // "0013" is found inside 13800138000 starting at index 3, so a digit query matches
        // anywhere in the text, not only at its start.
        assertTrue(PinyinMatcher.matches("13800138000", "0013"));
        // Empty text matches nothing, not even a one-letter query.
        assertFalse(PinyinMatcher.matches("", "a"));
    }

    @Test
    public void rangedReadStopsAtTheEndOfTheFile() throws Exception {
        File file = File.createTempFile("chunk", ".bin");
        // Six bytes are written, then two appended (true), leaving 0 to 7 in an eight-byte file.
        FileUtils.writeBytes(file, new byte[] { 0, 1, 2, 3, 4, 5 }, false);
        FileUtils.writeBytes(file, new byte[] { 6, 7 }, true);
        // The end index is inclusive: 2 to 4 yields three bytes.
        assertArrayEquals(new byte[] { 2, 3, 4 }, FileUtils.readBytes(file, 2, 4));
        // This asks for 32 KiB from offset 5 but gets only the three bytes left, 5 to 7.
        assertArrayEquals(new byte[] { 5, 6, 7 }, FileUtils.readBytes(file, 5, 5 + 32 * 1024 - 1));
        // writeChunk overwrites in place at offset 1; the file keeps its eight bytes.
        FileUtils.writeChunk(file, new byte[] { 9 }, 1);
        assertArrayEquals(new byte[] { 0, 9, 2, 3, 4, 5, 6, 7 }, FileUtils.readBytes(file));
    }

    @Test
    public void textChecksRefuseNullAndTellChineseApart() {
        // Null input gives false from each check rather than an exception.
        assertFalse(RegexUtil.matches("^[1][3-8]+\\d{9}$", null));
        assertFalse(RegexUtil.isNumeric(null));
        assertFalse(RegexUtil.isNumeric("12a"));
        assertTrue(RegexUtil.isChinese('张'));
        assertFalse(RegexUtil.isLetter('张'));
        assertTrue(RegexUtil.containsChinese("abc张"));
        assertTrue(RegexUtil.isSpecialCharacter("#"));
        assertFalse(RegexUtil.isSpecialCharacter("张"));
    }

    @Test
    public void aConversationFromTheDayBeforeYesterdayShowsItsOwnDate() {
        // Midnight today in the default time zone, less 86,400,000 ms and then 60,000 ms, gives
        // 23:59 two days back, which must be shown as month, day and time.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // 23:59 on the day before yesterday.
        long sent = day.getTimeInMillis() - 24 * 60 * 60 * 1000 - 60 * 1000;
        assertEquals(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(sent)),
                LogUtil.formatConversationTime(sent, 0L, false));
    }

    @Test
    public void escapedXmlComesBackAsItWas() {
        String text = "a &lt; b <c> & \"d\"";
        // & is escaped first, so the existing "&lt;" becomes "&amp;lt;" and unescaping gives it
        // back unchanged.
        assertEquals("a &amp;lt; b &lt;c&gt; &amp; &quot;d&quot;", LogUtil.escapeXml(text));
        assertEquals(text, LogUtil.unescapeXml(LogUtil.escapeXml(text)));
    }

    @Test
    public void storedPasswordIsUnreadableAndComesBack() {
        // RsaCipher is only called after Config is initialised on the test application.
        Config.init(RuntimeEnvironment.getApplication());
        String encrypted = RsaCipher.encrypt("secret1");
        assertNotEquals("secret1", encrypted);
        assertEquals("secret1", RsaCipher.decrypt(encrypted));
    }

    @Test
    public void eventCountsAreHandedOnOnce() {
        // The long id goes through EventStats and the int id twice through EventTracker; both end
        // up in the same log, the int id under its long value.
        EventStats.onEvent(11521010001L);
        EventTracker.onEvent(200100019);
        EventTracker.onEvent(200100019);
        HashMap<Long, Integer> counts = EventStats.getTraceLog();
        assertEquals(Integer.valueOf(1), counts.get(11521010001L));
        assertEquals(Integer.valueOf(2), counts.get(200100019L));
        // getTraceLog hands the counts over and empties the log, so a second call finds nothing.
        assertTrue(EventStats.getTraceLog().isEmpty());
    }
}
