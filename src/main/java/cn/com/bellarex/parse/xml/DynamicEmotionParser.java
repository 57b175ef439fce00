/*
 * parse fills the two fields from the first emotion element and stops there, and the getters read
 * them afterwards.
 */
package cn.com.bellarex.parse.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the {@code GetEmotionconfig.aspx} reply: the version of the current dynamic emotion
 * package and the address of its zip file. UTF-8.
 *
 * <pre>
 * &lt;emotion version="2.1" data-url="http://host/emotions/2.1.zip"/&gt;
 * </pre>
 */
public class DynamicEmotionParser {

    /**
     * Both fields keep the values of an earlier parse when a later call returns early or fails, so
     * each instance should parse only one reply.
     */
    private String version;
    private String dataUrl;

    /** Fills version and data URL; both stay null when data is null or cannot be parsed. */
    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "emotion".equals(parser.getName())) {
                    version = parser.getAttributeValue(null, "version");
                    dataUrl = parser.getAttributeValue(null, "data-url");
                    // Returning here skips any later emotion elements; an absent attribute leaves
                    // its field null.
                    return;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        return version;
    }

    public String getDataUrl() {
        return dataUrl;
    }
}
