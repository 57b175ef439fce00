/*
 * Streams the reply once with a pull parser. The root element sets the changed flag. Each images
 * group is collected and scored by how far its width is from the screen width, and image elements
 * go into the group that is open. Every app element becomes an AppInfo appended to the config. A
 * closing group replaces the best one only if it is strictly nearer, and after the loop the
 * winning group is copied into the config's images.
 */
package cn.com.bellarex.parse.xml;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the {@code get-ams-config} reply to a {@code <vientiane version=".."/>} request.
 * <p>
 * The root carries the server's config version. Banner images come in one {@code <images>} group
 * per screen width; the group whose width is nearest the screen width is used (the first on a
 * tie). {@code type}, {@code status} and the group {@code width} are integers.
 *
 * <pre>
 * &lt;vientiane version="12"&gt;
 *   &lt;images width="480"&gt;
 *     &lt;image content="http://host/banner_480.png" url="http://host/promo"/&gt;
 *   &lt;/images&gt;
 *   &lt;images width="720"&gt;
 *     &lt;image content="http://host/banner_720.png" url="http://host/promo"/&gt;
 *   &lt;/images&gt;
 *   &lt;apps&gt;
 *     &lt;app name="News" type="1" url="http://host/news" icon="http://host/news.png" launch=""
 *          owner="0" version="" desc="Daily news" full-screen="0" status="0"/&gt;
 *     &lt;app name="Notes" type="2" url="http://host/notes.apk" icon="http://host/notes.png"
 *          launch="com.example.notes" owner="1" version="1.2" desc="" full-screen="" status="1"/&gt;
 *   &lt;/apps&gt;
 * &lt;/vientiane&gt;
 * </pre>
 */
public class AmsConfigParser {

    /**
     * The parse reads this stream to its end, so setInput must be called again before each new
     * parseConfig.
     */
    private InputStream inputStream;
    /**
     * Set only by parseConfig, which resets it to false first, so a reply without a root element
     * reports no change.
     */
    private boolean changed;

    public void setInput(byte[] data) {
        inputStream = new ByteArrayInputStream(data);
    }

    /** Null until {@link #setInput(byte[])} has been called. */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Reads the reply. {@link #isChanged()} then tells whether the reply's version differs from
     * amsVersion; after a parse error it is false.
     */
    public AmsConfig parseConfig(String amsVersion, int screenWidth) {
        AmsConfig config = new AmsConfig();
        changed = false;
        ArrayList<AmsConfig.ImageInfo> bestImages = null;
        int bestDistance = Integer.MAX_VALUE;
        ArrayList<AmsConfig.ImageInfo> group = null;
        // Distance of the open group; it is compared with bestDistance when that group's </images>
        // arrives.
        int groupDistance = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("vientiane".equals(name)) {
                        // TextUtils.equals treats two nulls as equal, so a missing version
                        // attribute counts as unchanged only when amsVersion is null too.
                        changed = !TextUtils.equals(amsVersion,
                                parser.getAttributeValue(null, "version"));
                    } else if ("images".equals(name)) {
                        group = new ArrayList<AmsConfig.ImageInfo>();
                        // A missing or non-numeric width throws NumberFormatException and ends the
                        // whole parse through the catch below.
                        groupDistance = Math.abs(Integer.parseInt(
                                parser.getAttributeValue(null, "width")) - screenWidth);
                    } else if ("image".equals(name) && group != null) {
                        AmsConfig.ImageInfo image = config.new ImageInfo();
                        image.setContent(parser.getAttributeValue(null, "content"));
                        image.setUrl(parser.getAttributeValue(null, "url"));
                        group.add(image);
                    } else if ("app".equals(name)) {
                        AmsConfig.AppInfo app = config.new AppInfo();
                        app.name = parser.getAttributeValue(null, "name");
                        app.type = Integer.parseInt(parser.getAttributeValue(null, "type"));
                        app.url = parser.getAttributeValue(null, "url");
                        app.icon = parser.getAttributeValue(null, "icon");
                        app.launch = parser.getAttributeValue(null, "launch");
                        app.owner = parser.getAttributeValue(null, "owner");
                        app.version = parser.getAttributeValue(null, "version");
                        app.desc = parser.getAttributeValue(null, "desc");
                        app.fullScreen = parser.getAttributeValue(null, "full-screen");
                        app.status = Integer.parseInt(parser.getAttributeValue(null, "status"));
                        config.getApps().add(app);
                    }
                } else if (eventType == XmlPullParser.END_TAG && "images".equals(parser.getName())) {
                    // The strict < keeps the first group on a tie. Example with screenWidth 540:
                    // width 480 gives 60 and becomes best, and width 720 gives 180 and is ignored;
                    // with screenWidth 600 both give 120 and 480 stays.
                    if (groupDistance < bestDistance) {
                        bestDistance = groupDistance;
                        bestImages = group;
                    }
                    // Clearing the group sends any later stray image element to the ignored case
                    // above.
                    group = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // A broken reply must not replace the stored apps.
            changed = false;
            // Apps and closed image groups read before the error are kept, so the returned config
            // may be partial while isChanged() is false.
            e.printStackTrace();
        }
        // When no group was ever closed, images stays empty.
        if (bestImages != null) {
            config.getImages().addAll(bestImages);
        }
        return config;
    }

    /** Whether the last parsed reply carried a version other than the one passed in. */
    public boolean isChanged() {
        return changed;
    }
}
