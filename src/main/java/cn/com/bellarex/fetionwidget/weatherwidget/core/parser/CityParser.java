/*
 * Walks the XML events once, keeping the codes of the current Country and Province and making a
 * CityEntry with those two codes for each City tag. The parser is always closed, whether the walk
 * ends or fails.
 */
package cn.com.bellarex.fetionwidget.weatherwidget.core.parser;

import android.content.res.XmlResourceParser;

import cn.com.bellarex.fetionwidget.weatherwidget.core.model.CityEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the region list (Country, Province and City tags, attribute 0 the name, attribute 1 the
 * code) into its cities. A city's region is the country and province it is nested in; a city
 * straight under a country has an empty province code.
 */
public class CityParser {

	/** Returns the cities read before any error; empty for a null parser. */
	public static List<CityEntry> parse(XmlResourceParser parser) {
		List<CityEntry> cities = new ArrayList<CityEntry>();
		if (parser == null) {
			return cities;
		}
		String country = "";
		String province = "";
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Tags with fewer than two attributes are skipped, so such a Country or Province
				// leaves the previous code in place.
				if (event == XmlPullParser.START_TAG && parser.getAttributeCount() > 1) {
					String tag = parser.getName();
					if ("Country".equals(tag)) {
						country = parser.getAttributeValue(1);
						// A new country clears the province, so the country's direct cities get no
						// province code.
						province = "";
					} else if ("Province".equals(tag)) {
						province = parser.getAttributeValue(1);
					} else if ("City".equals(tag)) {
						cities.add(new CityEntry(parser.getAttributeValue(0), parser.getAttributeValue(1),
								new CityEntry.Region(country, province)));
					}
				} else if (event == XmlPullParser.END_TAG && "Province".equals(parser.getName())) {
					// Closing a province clears its code, so later cities directly under the
					// country don't inherit it.
					province = "";
				}
			}
		} catch (XmlPullParserException e) {
			// Errors are only logged, and the cities read so far are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return cities;
	}
}
