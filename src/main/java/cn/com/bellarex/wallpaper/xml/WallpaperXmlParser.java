/*
 * Turns one list page from a stream into a WallpaperList in a single forward pass of a pull
 * parser. Only start tags matter: a wallpapers tag sets the page numbers, and each wallpaper tag
 * with both attributes adds an item in document order. Malformed XML or a read error comes out as
 * the declared exceptions.
 */
package cn.com.bellarex.wallpaper.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one page of the online wallpaper list (UTF-8):
 *
 * <pre>
 * &lt;wallpapers currentPage="1" totalPage="3"&gt;
 *   &lt;wallpaper id="101" url="http://host/wallpaper/101.jpg"/&gt;
 * &lt;/wallpapers&gt;
 * </pre>
 *
 * A missing or bad page number reads as 0; wallpapers without an id or url are skipped.
 */
public class WallpaperXmlParser {

	public static WallpaperList parse(InputStream in) throws XmlPullParserException, IOException {
		WallpaperList list = new WallpaperList();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// Tags match wherever they appear, not only under wallpapers, and a second wallpapers tag
		// would overwrite the page numbers.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			// Names compare exactly, so a tag differing only in case is treated as unknown and
			// skipped.
			if ("wallpapers".equals(parser.getName())) {
				list.setCurrentPage(toInt(parser.getAttributeValue(null, "currentPage")));
				list.setTotalPage(toInt(parser.getAttributeValue(null, "totalPage")));
			} else if ("wallpaper".equals(parser.getName())) {
				String id = parser.getAttributeValue(null, "id");
				String url = parser.getAttributeValue(null, "url");
				if (id != null && url != null) {
					list.getItems().add(new WallpaperItem(id, url));
				}
			}
		}
		return list;
	}

	private static int toInt(String value) {
		try {
			// Spaces around the value are trimmed first, so " 3 " reads as 3 while "3a" reads as
			// 0.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
