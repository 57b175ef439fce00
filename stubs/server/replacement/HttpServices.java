// Part of the replacement server (stand-in for the messaging servers' HTTP services): portraits,
// the AMS config (apps, banners, home backgrounds, greetings), the weather, the dynamic emotion
// package, the SMS templates, and the feedback, behaviour and error reports the client sends,
// kept as received. Each answer is made from the tables kept here or from the request.
package replacement;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class HttpServices {
    static final String WEATHER = "svc/weather/";

    private final ReplacementServer server;
    /** Each account's portrait, by user id. */
    final Map<Integer, byte[]> portraits = new ConcurrentHashMap<>();
    /** The pictures the other tables link to, by name: one colour each, width, height and colour. */
    private final Map<String, int[]> images = new ConcurrentHashMap<>();
    /** The weather by region code ("CN.11.10"): the city, then a forecast a day from today on. */
    private final Map<String, String[][]> weather = new LinkedHashMap<>();
    /** The AMS config: its version, the banners by screen width, the apps. */
    private int amsVersion = 3;
    private final Map<Integer, List<Map<String, String>>> banners = new LinkedHashMap<>();
    private final List<Map<String, String>> apps = new ArrayList<>();
    /** The home backgrounds by resolution "id:width:height", each with its images and their times. */
    private final Map<String, List<Map<String, String>>> backgrounds = new LinkedHashMap<>();
    private final int greetingVersion = 2;
    private final List<String> greetings = new ArrayList<>();
    /** The dynamic emotion package: its version, and each face's pattern with the name of its pictures. */
    private final String emotionVersion = "1.2";
    private final Map<String, String> faces = new LinkedHashMap<>();
    /** The SMS templates: the version of their data, and each category by id, its name, then its texts. */
    private final int templateVersion = 5;
    private final Map<Integer, List<String>> templates = new LinkedHashMap<>();
    /** What the client reported: the last feedback of each account, behaviour counts by client, crash reports. */
    final Map<Integer, String> feedback = new ConcurrentHashMap<>();
    final Map<String, Map<Long, Integer>> behaviors = new ConcurrentHashMap<>();
    final List<String> errors = new CopyOnWriteArrayList<>();

    HttpServices(ReplacementServer server) {
        this.server = server;
        weather.put("CN.11.10", new String[][] { { "北京" }, { "1", "晴", "25℃～12℃", "北风", "3" },
                { "2", "多云", "23℃～13℃", "南风", "2" }, { "7", "小雨", "18℃～11℃", "东风", "3" } });
        weather.put("CN.31.21", new String[][] { { "上海" }, { "2", "多云", "24℃～17℃", "东南风", "3" },
                { "7", "小雨", "21℃～16℃", "东风", "4" }, { "1", "晴", "26℃～18℃", "南风", "2" } });
        for (int width : new int[] { 480, 720 }) {
            banners.put(width, new ArrayList<>(Arrays.asList(attributes("content",
                    image("banner-" + width + ".png", width, width / 4, Color.ORANGE), "url", "http://promo.example/"))));
        }
        apps.add(attributes("name", "新闻", "type", "1", "url", "http://news.example/", "icon",
                image("news.png", 72, 72, Color.RED), "launch", "", "owner", "0", "version", "", "desc", "每日新闻",
                "full-screen", "0", "status", "0"));
        apps.add(attributes("name", "记事本", "type", "2", "url", "http://apps.example/notes.apk", "icon",
                image("notes.png", 72, 72, Color.GREEN), "launch", "com.example.notes", "owner", "1", "version", "1.2",
                "desc", "随手记", "full-screen", "", "status", "1"));
        backgrounds.put("7:480:800", Arrays.asList(
                attributes("start", "2024-01-01 06:00:00", "end", "2030-12-31 18:00:00", "period", "1",
                        "url", image("day-480x800.png", 480, 800, Color.CYAN)),
                attributes("start", "2024-01-01 18:00:00", "end", "2030-12-31 06:00:00", "period", "1",
                        "url", image("night-480x800.png", 480, 800, Color.BLUE))));
        backgrounds.put("8:720:1280", Arrays.asList(
                attributes("start", "2024-01-01 06:00:00", "end", "2030-12-31 18:00:00", "period", "1",
                        "url", image("day-720x1280.png", 720, 1280, Color.CYAN)),
                attributes("start", "2024-01-01 18:00:00", "end", "2030-12-31 06:00:00", "period", "1",
                        "url", image("night-720x1280.png", 720, 1280, Color.BLUE))));
        greetings.addAll(Arrays.asList("早上好！", "今天也要开心。"));
        faces.put("/微笑", "smile");
        faces.put("/大哭", "cry");
        templates.put(1, Arrays.asList("节日祝福", "节日快乐！", "假期愉快，好好休息。", "新年好，万事如意！"));
        templates.put(2, Arrays.asList("生日祝福", "生日快乐！", "愿你每天都开心。"));
        server.accountService.servers.put("portrait-url", "svc/portrait/");
        server.accountService.servers.put("get-ams-config", "svc/ams");
        server.accountService.servers.put("weather-info-url", WEATHER);
        server.accountService.servers.put("system-emotion-info-url", "svc/emotion/");
        server.accountService.servers.put("dxbd-url", "svc/dxbd");
        server.accountService.servers.put("check-app-update-url", "svc/app-update");
        server.accountService.servers.put("feedback-address", "svc/feedback");
        server.accountService.servers.put("mobile-behavior-url", "svc/behavior");
        server.accountService.servers.put("mobile-error-url", "svc/error");
        server.http("/svc/portrait/SetPortrait.aspx", this::setPortrait);
        server.http("/svc/portrait/hds/GetPortrait.aspx", this::getPortrait);
        server.http("/svc/image", this::image);
        server.http("/svc/ams", this::ams);
        server.http("/" + WEATHER + "GetWeatherInfo.aspx", this::weather);
        server.http("/svc/emotion/GetEmotionconfig.aspx", this::emotionConfig);
        server.http("/svc/emotion/emotion.zip", this::emotionPackage);
        server.http("/svc/app-update", this::appUpdate);
        server.http("/svc/dxbd", this::templates);
        server.http("/svc/feedback", this::feedback);
        server.http("/svc/behavior", this::behavior);
        server.http("/svc/error", this::error);
    }

    private static Map<String, String> attributes(String... namesAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** Keeps a one-colour picture under the name; its address on this server. */
    private String image(String name, int width, int height, Color color) {
        images.put(name, new int[] { width, height, color.getRGB() });
        return "svc/image?name=" + name;
    }

    /** The picture as PNG. */
    private byte[] png(String name) throws IOException {
        int[] image = images.get(name);
        return png(image[0], image[1], image[2]);
    }

    /** A one-colour picture as PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        return picture(width, height, rgb, "png");
    }

    /** A one-colour picture in a format that ImageIO writes ("png", "gif"). */
    private static byte[] picture(int width, int height, int rgb, String format) throws IOException {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }

    private ReplacementServer.Reply image(ReplacementServer.Request request) throws IOException {
        String name = String.valueOf(request.query.get("name"));
        return images.containsKey(name) ? new ReplacementServer.Reply(200, png(name)) : ReplacementServer.Reply.of(404, "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Opens the element with the attributes (an address on this server made whole); the caller closes it. */
    private StringBuilder start(StringBuilder xml, String name, Map<String, String> attributes) {
        xml.append('<').append(name);
        for (Map.Entry<String, String> each : attributes.entrySet()) {
            xml.append(' ').append(each.getKey()).append("=\"").append(escape(absolute(each.getValue()))).append('"');
        }
        return xml;
    }

    private String absolute(String value) {
        return value.startsWith("svc/") ? server.httpBase() + value : value;
    }

    private StringBuilder element(StringBuilder xml, String name, Map<String, String> attributes, String text) {
        return start(xml, name, attributes).append('>').append(escape(absolute(text))).append("</").append(name).append('>');
    }

    /** The portrait posted (the body, a PNG) becomes the account's. */
    private ReplacementServer.Reply setPortrait(ReplacementServer.Request request) {
        Account account = server.byCredential(request);
        if (account == null || request.body.length == 0) {
            return ReplacementServer.Reply.of(account == null ? 401 : 400, "");
        }
        portraits.put(account.userId, request.body);
        return ReplacementServer.Reply.of(200, "");
    }

    /** The portrait of the account with the uri, for a signed-in asker (its credential in "c"); 404 when it has none. */
    private ReplacementServer.Reply getPortrait(ReplacementServer.Request request) {
        if (server.byCredential(String.valueOf(request.query.get("c"))) == null) {
            return ReplacementServer.Reply.of(401, "");
        }
        for (Account each : server.accounts.values()) {
            if (each.uri().equals(request.query.get("Uri")) && portraits.containsKey(each.userId)) {
                return new ReplacementServer.Reply(200, portraits.get(each.userId));
            }
        }
        return ReplacementServer.Reply.of(404, "");
    }

    /** A new AMS config version with one more banner on every width. */
    synchronized void addBanner(String url) {
        amsVersion++;
        for (Map.Entry<Integer, List<Map<String, String>>> each : banners.entrySet()) {
            int width = each.getKey();
            each.getValue().add(attributes("content", image("banner" + amsVersion + "-" + width + ".png", width,
                    width / 4, Color.MAGENTA), "url", url));
        }
    }

    /** One address, three questions: the AMS config, the home backgrounds or the greetings. */
    private synchronized ReplacementServer.Reply ams(ReplacementServer.Request request) {
        String body = request.text();
        StringBuilder xml = new StringBuilder();
        if (body.contains("<vientiane")) {
            xml.append("<vientiane version=\"").append(amsVersion).append("\">");
            for (Map.Entry<Integer, List<Map<String, String>>> each : banners.entrySet()) {
                xml.append("<images width=\"").append(each.getKey()).append("\">");
                for (Map<String, String> banner : each.getValue()) {
                    start(xml, "image", banner).append("/>");
                }
                xml.append("</images>");
            }
            xml.append("<apps>");
            for (Map<String, String> each : apps) {
                start(xml, "app", each).append("/>");
            }
            xml.append("</apps></vientiane>");
        } else if (body.contains("<resolutions")) {
            xml.append("<resolutions>");
            for (Map.Entry<String, List<Map<String, String>>> each : backgrounds.entrySet()) {
                String[] resolution = each.getKey().split(":");
                start(xml, "resolution", attributes("id", resolution[0], "width", resolution[1], "height", resolution[2]))
                        .append('>');
                for (Map<String, String> image : each.getValue()) {
                    Map<String, String> times = new LinkedHashMap<>(image);
                    element(xml, "image", times, times.remove("url"));
                }
                xml.append("</resolution>");
            }
            xml.append("</resolutions>");
        } else if (body.contains("<message")) {
            xml.append("<message version=\"").append(greetingVersion).append("\">");
            for (String each : greetings) {
                element(xml, "greeting", Map.of(), each);
            }
            xml.append("</message>");
        } else {
            return ReplacementServer.Reply.of(400, "");
        }
        return ReplacementServer.Reply.of(200, xml.toString());
    }

    /** The forecasts of the region (the widget ends its code with "."), dated from today. */
    private ReplacementServer.Reply weather(ReplacementServer.Request request) {
        String region = String.valueOf(request.query.get("Region")).replaceAll("\\.$", "");
        String[][] table = weather.get(region);
        if (table == null) {
            return ReplacementServer.Reply.of(404, "");
        }
        Calendar day = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder xml = new StringBuilder();
        start(xml, "weather", attributes("city", table[0][0],
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime()))).append('>');
        for (int i = 1; i < table.length; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            start(xml, "forecast", attributes("date", date.format(day.getTime()), "code", table[i][0],
                    "description", table[i][1], "temperature", table[i][2], "wind-description", table[i][3],
                    "wind-power", table[i][4])).append("/>");
        }
        return ReplacementServer.Reply.of(200, xml.append("</weather>").toString());
    }

    private ReplacementServer.Reply emotionConfig(ReplacementServer.Request request) {
        StringBuilder xml = start(new StringBuilder(), "emotion",
                attributes("version", emotionVersion, "data-url", "svc/emotion/emotion.zip"));
        return ReplacementServer.Reply.of(200, xml.append("/>").toString());
    }

    /**
     * The package: a folder with emoticons.xml naming each face by pattern, without extension, and
     * each face as name.png (the panel's cell) and name.gif (the chat row).
     */
    private ReplacementServer.Reply emotionPackage(ReplacementServer.Request request) throws IOException {
        StringBuilder xml = new StringBuilder("<Faces>");
        for (Map.Entry<String, String> each : faces.entrySet()) {
            start(xml, "Face", attributes("patterns", each.getKey(), "name", each.getValue())).append("/>");
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Emotions/"));
            out.putNextEntry(new ZipEntry("Emotions/emoticons.xml"));
            out.write(xml.append("</Faces>").toString().getBytes("UTF-8"));
            for (String each : faces.values()) {
                for (String format : new String[] { "png", "gif" }) {
                    out.putNextEntry(new ZipEntry("Emotions/" + each + "." + format));
                    out.write(picture(24, 24, Color.YELLOW.getRGB(), format));
                }
            }
        }
        return new ReplacementServer.Reply(200, zip.toByteArray());
    }

    /** Whether the SMS templates are offered, and the version of their data. */
    private ReplacementServer.Reply appUpdate(ReplacementServer.Request request) {
        if (!request.text().contains("<dxbd")) {
            return ReplacementServer.Reply.of(200, "<results/>");
        }
        return ReplacementServer.Reply.of(200, "<results><dxbd status=\"1\" version=\"" + templateVersion + "\"/></results>");
    }

    /** Every category, then the texts of the page asked of the category asked. */
    private ReplacementServer.Reply templates(ReplacementServer.Request request) {
        Matcher tab = Pattern.compile("<tab id=\"(\\d+)\"\\s+pageindex=\"(\\d+)\"\\s+pagesize=\"(\\d+)\"").matcher(request.text());
        if (!tab.find()) {
            return ReplacementServer.Reply.of(400, "");
        }
        int id = Integer.parseInt(tab.group(1));
        int size = Integer.parseInt(tab.group(3));
        int from = (Integer.parseInt(tab.group(2)) - 1) * size;
        StringBuilder xml = new StringBuilder("<results>");
        for (Map.Entry<Integer, List<String>> each : templates.entrySet()) {
            start(xml, "tab", attributes("id", String.valueOf(each.getKey()), "name", each.getValue().get(0),
                    "msgcount", String.valueOf(each.getValue().size() - 1))).append("/>");
        }
        List<String> texts = templates.getOrDefault(id, List.of(""));
        for (int i = Math.max(from, 0) + 1; i < texts.size() && i <= from + size; i++) {
            element(xml, "msg", attributes("code", String.format("%d-%04d", id, i)), texts.get(i));
        }
        return ReplacementServer.Reply.of(200, xml.append("</results>").toString());
    }

    /** The text of the element, its CDATA sections joined. */
    private static String cdata(String xml, String name) {
        Matcher element = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return element.find() ? element.group(1).replaceAll("(?s)<!\\[CDATA\\[(.*?)]]>", "$1") : null;
    }

    /** Feedback from a signed-in account (its credential in "Ssic"): its title and content are kept. */
    private ReplacementServer.Reply feedback(ReplacementServer.Request request) {
        Account account = server.byCredential(request.headers.getOrDefault("ssic", ""));
        String content = cdata(request.text(), "content");
        if (account == null || content == null) {
            return ReplacementServer.Reply.of(account == null ? 401 : 400, "");
        }
        feedback.put(account.userId, cdata(request.text(), "title") + "\n" + content);
        return ReplacementServer.Reply.of(200, "");
    }

    /** Behaviour counts: each event's count is added to the client's. */
    private ReplacementServer.Reply behavior(ReplacementServer.Request request) {
        String body = request.text();
        Matcher client = Pattern.compile("<behaviors client=\"([^\"]*)\"").matcher(body);
        if (!client.find()) {
            return ReplacementServer.Reply.of(400, "");
        }
        Map<Long, Integer> counts = behaviors.computeIfAbsent(client.group(1), k -> new ConcurrentHashMap<>());
        Matcher event = Pattern.compile("<event id=\"(\\d+)\" count=\"(\\d+)\"/>").matcher(body);
        while (event.find()) {
            counts.merge(Long.parseLong(event.group(1)), Integer.parseInt(event.group(2)), Integer::sum);
        }
        return ReplacementServer.Reply.of(200, "");
    }

    /** A crash report ("user=..", "version=..", then the log) is kept as sent. */
    private ReplacementServer.Reply error(ReplacementServer.Request request) {
        if (!request.text().startsWith("user=")) {
            return ReplacementServer.Reply.of(400, "");
        }
        errors.add(request.text());
        return ReplacementServer.Reply.of(200, "");
    }
}
