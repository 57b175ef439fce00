/*
 * Parses three server XML replies (weather forecasts, background images per screen resolution, and
 * greetings), each by walking the pull parser's START_TAG events to the end of the document. The
 * file and stream fields are shared state. When no stream is set, open() turns the file into the
 * stream, and close() always closes and clears that stream, so every parse call uses up its input
 * and the next call reopens the file. A file or stream must be set before each parse, and a stream
 * set with setInputStream serves exactly one parse.
 */
package cn.com.bellarex.parse.xml;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the home screen XML documents from a file or a stream (the stream wins when both are
 * set). All documents are UTF-8; each parse method returns null when the input cannot be opened
 * or parsed.
 * <p>
 * Weather ({@code GetWeatherInfo.aspx}), one {@code <forecast>} per day:
 *
 * <pre>
 * &lt;weather city="Beijing" time="2024-05-01 08:00"&gt;
 *   &lt;forecast date="2024-05-01" code="1" description="Sunny" temperature="25℃～12℃"
 *             wind-description="North wind" wind-power="3"/&gt;
 * &lt;/weather&gt;
 * </pre>
 *
 * Background images ({@code get-ams-config}, reply to {@code <resolutions version=".."/>}): the
 * resolution nearest the screen (smallest |width-w|+|height-h|, the first on a tie) is used. Its
 * id is the version the client sends back next time. start and end are "yyyy-MM-dd HH:mm:ss";
 * their times of day give the daily window. period is an integer priority, the highest wins.
 *
 * <pre>
 * &lt;resolutions&gt;
 *   &lt;resolution id="7" width="480" height="800"&gt;
 *     &lt;image start="2024-01-01 06:00:00" end="2024-12-31 18:00:00" period="1"&gt;http://host/day_480x800.png&lt;/image&gt;
 *   &lt;/resolution&gt;
 *   &lt;resolution id="8" width="720" height="1280"&gt;
 *     &lt;image start="2024-01-01 06:00:00" end="2024-12-31 18:00:00" period="1"&gt;http://host/day_720x1280.png&lt;/image&gt;
 *   &lt;/resolution&gt;
 * &lt;/resolutions&gt;
 * </pre>
 *
 * Greetings ({@code get-ams-config}, reply to {@code <message version=".."/>}); a reply without
 * {@code <greeting>} means "nothing new":
 *
 * <pre>
 * &lt;message version="3"&gt;
 *   &lt;greeting&gt;Good morning!&lt;/greeting&gt;
 * &lt;/message&gt;
 * </pre>
 */
public class XmlConfigReader {

    /**
     * Read only by open() when no stream is set; it is kept across parses, so the same file can be
     * read again.
     */
    private File file;
    /**
     * Set by the caller or by open(); close() nulls it after every parse, which is why a given
     * stream is never read twice.
     */
    private InputStream inputStream;

    public XmlConfigReader() {
    }

    public XmlConfigReader(File file) {
        this.file = file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Stores the opened FileInputStream in inputStream so the caller's finally block can release
     * it through close(); the input is always decoded as UTF-8.
     */
    private XmlPullParser open() throws IOException, XmlPullParserException {
        if (inputStream == null) {
            inputStream = new FileInputStream(file);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        return parser;
    }

    /**
     * Errors on close are only printed; clearing the field lets the next parse fall back to the
     * file.
     */
    private void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }

    /**
     * Returns null unless the document has a {@code <weather>} element. Forecasts are keyed by
     * date.
     */
    public WeatherInfo parseWeather() {
        WeatherInfo info = null;
        try {
            XmlPullParser parser = open();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // A forecast seen before any weather element is skipped because info is still
                    // null; a second weather element replaces the info built so far and drops its
                    // forecasts.
                    if ("weather".equals(name)) {
                        info = new WeatherInfo();
                        info.setCity(parser.getAttributeValue(null, "city"));
                        info.setTime(parser.getAttributeValue(null, "time"));
                    } else if ("forecast".equals(name) && info != null) {
                        WeatherInfo.Forecast forecast = info.newForecast();
                        forecast.date = parser.getAttributeValue(null, "date");
                        forecast.code = parser.getAttributeValue(null, "code");
                        forecast.description = parser.getAttributeValue(null, "description");
                        forecast.temperature = parser.getAttributeValue(null, "temperature");
                        forecast.windDescription = parser.getAttributeValue(null, "wind-description");
                        forecast.windPower = parser.getAttributeValue(null, "wind-power");
                        // Keyed by the date attribute, so of two forecasts with the same date only
                        // the later one is kept.
                        info.getForecasts().put(forecast.date, forecast);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // A parse error discards anything read so far, so the caller gets either the full
            // result or null.
            info = null;
        } finally {
            close();
        }
        return info;
    }

    /**
     * Picks the resolution nearest sizes ({width, height}) and returns its images. The list is
     * empty when that resolution's id equals version (the client has it already) or the document
     * lists no resolution; pass "-1" to always get the images.
     */
    public List<ResolutionSlot> parseResolutions(String[] sizes, String version) {
        // sizes must hold two integer strings. They are parsed before the try, so a bad size
        // throws NumberFormatException to the caller instead of returning null.
        int width = Integer.parseInt(sizes[0]);
        int height = Integer.parseInt(sizes[1]);
        // The best* variables track the nearest resolution closed so far, and the current*
        // variables describe the one being read. Starting bestDistance at Integer.MAX_VALUE lets
        // the first resolution always win at first.
        List<ResolutionSlot> best = null;
        String bestId = null;
        int bestDistance = Integer.MAX_VALUE;
        List<ResolutionSlot> current = null;
        String currentId = null;
        int currentDistance = 0;
        try {
            XmlPullParser parser = open();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("resolution".equals(name)) {
                        current = new ArrayList<ResolutionSlot>();
                        currentId = parser.getAttributeValue(null, "id");
                        // Distance is the sum of the absolute width and height differences. On a
                        // 720x1280 screen, a 480x800 resolution scores 240+480=720 and a 720x1280
                        // one scores 0. A missing width or height makes parseInt throw, which ends
                        // in the null return below.
                        currentDistance = Math.abs(Integer.parseInt(
                                parser.getAttributeValue(null, "width")) - width)
                                + Math.abs(Integer.parseInt(
                                        parser.getAttributeValue(null, "height")) - height);
                    } else if ("image".equals(name) && current != null) {
                        String start = parser.getAttributeValue(null, "start");
                        String end = parser.getAttributeValue(null, "end");
                        String period = parser.getAttributeValue(null, "period");
                        // nextText() reads the URL and leaves the parser on the image end tag, so
                        // the next() below moves past it.
                        current.add(new ResolutionSlot(currentId, parser.nextText(), start, end,
                                period));
                    }
                } else if (eventType == XmlPullParser.END_TAG
                        && "resolution".equals(parser.getName())) {
                    // Compared only at the resolution end tag, once all its images are in. The
                    // strict < keeps the first of equal distances, so with two 0-distance entries
                    // the earlier one stays best.
                    if (currentDistance < bestDistance) {
                        bestDistance = currentDistance;
                        best = current;
                        bestId = currentId;
                    }
                    // Clearing current keeps images that come after this resolution from joining
                    // it.
                    current = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
            // null means the reply could not be read, unlike the empty list below, which means
            // there is nothing to change.
            return null;
        } finally {
            close();
        }
        // Only the nearest resolution's id is compared with version: with version "8" and nearest
        // id "8" the result is empty. A nearest resolution that has no images also yields an empty
        // list.
        if (best == null || bestId != null && bestId.equals(version)) {
            return new ArrayList<ResolutionSlot>();
        }
        return best;
    }

    /** The greetings of the {@code <message>} document; empty when it has none. */
    public GreetingConfig parseGreetings() {
        // Greetings are collected from anywhere in the document and keep their order; a document
        // with none gives a config with an empty list rather than null.
        List<String> greetings = new ArrayList<String>();
        try {
            XmlPullParser parser = open();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("greeting".equals(parser.getName())) {
                        greetings.add(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Returns null only on read or parse errors, so callers can tell a broken reply from
            // an empty one.
            return null;
        } finally {
            close();
        }
        return new GreetingConfig(greetings);
    }
}
