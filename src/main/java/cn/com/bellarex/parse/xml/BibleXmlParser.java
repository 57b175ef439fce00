/*
 * Each of three independent methods walks a reply string with a fresh pull parser from newParser
 * and picks out one element kind: the first dxbd, every tab or every msg. Elements of other kinds,
 * including the results root, are skipped, so the order of tabs and msgs in a reply does not
 * matter. The instance keeps no state between calls.
 */
package cn.com.bellarex.parse.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the SMS bible replies. Each method returns null when the text cannot be parsed.
 * <p>
 * {@code check-app-update-url}, reply to {@code <args><client/><dxbd/></args>}; status is "1"
 * when the SMS bible is offered, "0" when not, and version is the version of its data:
 *
 * <pre>
 * &lt;results&gt;
 *   &lt;dxbd status="1" version="5"/&gt;
 * &lt;/results&gt;
 * </pre>
 *
 * {@code dxbd-url}, reply to {@code <args><client/><tab id pageindex pagesize/></args>}: every
 * category, then the messages of the requested page of the requested category ({@code code} is
 * the message's unique code; id and msgcount are integers):
 *
 * <pre>
 * &lt;results&gt;
 *   &lt;tab id="1" name="Holidays" msgcount="40"/&gt;
 *   &lt;tab id="2" name="Birthdays" msgcount="25"/&gt;
 *   &lt;msg code="1-0001"&gt;Happy holidays!&lt;/msg&gt;
 *   &lt;msg code="1-0002"&gt;Have a good rest.&lt;/msg&gt;
 * &lt;/results&gt;
 * </pre>
 */
public class BibleXmlParser {

    /**
     * Returns a parser positioned at the start of the document, so getEventType() is
     * START_DOCUMENT before the first next().
     */
    private XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /** Returns {status, version} of the {@code <dxbd>} element, or null when there is none. */
    public String[] parseDxbd(String xml) {
        try {
            XmlPullParser parser = newParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the first dxbd element is read; an array entry is null when its attribute
                // is missing, for example {"1", null} for a dxbd without a version.
                if (eventType == XmlPullParser.START_TAG && "dxbd".equals(parser.getName())) {
                    return new String[] {
                            parser.getAttributeValue(null, "status"),
                            parser.getAttributeValue(null, "version") };
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the categories. With includeEmpty false, categories whose msgcount is 0 are left
     * out.
     */
    public List<SmsBibleTab> parseTabs(String xml, boolean includeEmpty) {
        List<SmsBibleTab> tabs = new ArrayList<SmsBibleTab>();
        try {
            XmlPullParser parser = newParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // msgcount is read first so that empty tabs can be skipped; a missing or
                    // non-numeric id or msgcount makes the whole result null, not a shorter list.
                    // Example: with includeEmpty false, a tab with msgcount 0 is dropped and one
                    // with 40 is kept.
                    int msgCount = Integer.parseInt(parser.getAttributeValue(null, "msgcount"));
                    if (includeEmpty || msgCount > 0) {
                        tabs.add(new SmsBibleTab(
                                Integer.parseInt(parser.getAttributeValue(null, "id")),
                                parser.getAttributeValue(null, "name"), msgCount));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return tabs;
    }

    /**
     * Returns the messages; each is given tabId and, as its position, pageIndex (the request's
     * values), and status 0.
     */
    public ArrayList<SmsBibleMsg> parseMsgs(String xml, int tabId, int pageIndex) {
        ArrayList<SmsBibleMsg> msgs = new ArrayList<SmsBibleMsg>();
        try {
            XmlPullParser parser = newParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "msg".equals(parser.getName())) {
                    String code = parser.getAttributeValue(null, "code");
                    // nextText consumes the text and leaves the parser on </msg>, so the next()
                    // below moves past it; a msg with child elements throws, which makes the whole
                    // result null, and code is null when its attribute is absent.
                    msgs.add(new SmsBibleMsg(code, parser.nextText(), tabId, pageIndex));
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // On a parse error no partial list is returned, even when some messages were already
            // read.
            return null;
        }
        return msgs;
    }
}
