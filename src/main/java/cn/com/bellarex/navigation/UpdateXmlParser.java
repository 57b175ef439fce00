/*
 * Builds an update-check POST request with an XML config body and parses the XML reply into a
 * NavConfig.UpdateInfo. buildRequest always adds a client element carrying version, platform and
 * tag. It adds a user element only when sid matches one of three patterns, and it records a
 * tracking event for the pattern that matched. parseUpdateInfo walks the reply with a pull parser
 * and copies the text of four known elements.
 */
package cn.com.bellarex.navigation;

import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.util.RegexUtil;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateXmlParser {

    public static HttpRequest2 buildRequest(String url, String sid, String version) {
        
        StringBuffer xml = new StringBuffer();

        xml.append("<").append("config").append(">")
        
            .append("<").append("client").append(" type=\"")
            .append("Android Launcher").append("\" version=\"")
            .append(version).append("\" platform=\"")
            .append(ClientInfo.platform).append("\" tag=\"")
            .append(ClientInfo.appTag).append("\"/>");

        String sidAttr = null;

        // The patterns are tried in order and the first match wins, so "13812345678" becomes
        // mobile-no even though it would also match the digits rule. A sid that matches none of
        // them adds no user element and records no event.
        if(RegexUtil.matches("^[1][3-8]+\\d{9}$", sid)) {
            sidAttr = "mobile-no";
            EventTracker.onEvent(200100001);
        } else if(RegexUtil.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$", sid)) {
            sidAttr = "email";
            EventTracker.onEvent(200100003);
        }else if(RegexUtil.matches("^\\d{5,}$", sid)) {
            sidAttr = "sid";
            EventTracker.onEvent(200100002);
        }
        
        if(sidAttr != null) {
            xml.append("<user ").append(sidAttr).append("=\"").append(sid).append("\"/>");
        }
        
        xml.append("</").append("config").append(">");

        // getBytes() encodes the body with the platform default charset.
        return new HttpRequest2(url, HttpRequest2.METHOD_POST, xml.toString().getBytes());
    }

    /**
     * Always returns a non-null info; null input or a parse error leaves its fields at their
     * defaults. Exceptions are printed and not rethrown.
     */
    public static NavConfig.UpdateInfo parseUpdateInfo(byte[] xmlResponse) {
         NavConfig.UpdateInfo info = new NavConfig.UpdateInfo();
         try {
             if(xmlResponse != null) {

                 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                 XmlPullParser parser = factory.newPullParser();
                 parser.setInput(new ByteArrayInputStream(xmlResponse, 0, xmlResponse.length), "UTF-8");
                 
                 int eventType = parser.getEventType();
                 String tagName;
 
                 while (eventType != XmlPullParser.END_DOCUMENT) {
                     // getName is null for events that are not tags, but it is only compared on
                     // START_TAG.
                     tagName = parser.getName();
                     switch (eventType) {
                         case XmlPullParser.START_TAG:
                             if ("highest".equals(tagName)) {
                                 // nextText reads the element's text and leaves the parser on its
                                 // end tag, which next() then steps past. Matching ignores
                                 // nesting, so a later element with the same name overwrites an
                                 // earlier one.
                                 info.highest = parser.nextText();
                             } else if ("compatible".equals(tagName)) {
                                 info.compatible = parser.nextText();
                             } else if ("desc".equals(tagName)) {
                                 info.desc = parser.nextText();
                             } else if ("install-uri".equals(tagName)) {
                                 info.installUri = parser.nextText();
                             }
                             break;
                         default:
                             break;
                     }
                     eventType = parser.next();

                 }
             }
         } catch (Exception e) {
            e.printStackTrace();
         }
        return info;
    }
}
