// Part of the replacement server (stand-in for the servers the app talks to): the online wallpaper
// catalogue of the wallpaper screen, a page at a time, and the pictures it lists.
package replacement;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

final class WallpaperService {
    private static final int PAGE_SIZE = 6;
    private final ReplacementServer server;
    /** The catalogue: wallpaper id to its colour. */
    final Map<String, Color> wallpapers = new TreeMap<>();

    WallpaperService(ReplacementServer server) {
        this.server = server;
        for (int i = 1; i <= 8; i++) {
            wallpapers.put(String.valueOf(100 + i), Color.getHSBColor(i / 8f, 0.4f, 0.8f));
        }
        server.http("/v1/launcher/wallpaperlist.xml", this::list);
        for (String id : wallpapers.keySet()) {
            server.http("/wallpaper/" + id + ".png", request -> picture(id));
        }
    }

    private ReplacementServer.Reply list(ReplacementServer.Request request) {
        String page = request.form().getOrDefault("page", request.query.getOrDefault("page", "1"));
        int current = Math.max(1, Integer.parseInt(page));
        int total = (wallpapers.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder xml = new StringBuilder("<wallpapers currentPage=\"" + current + "\" totalPage=\"" + total + "\">");
        wallpapers.keySet().stream().skip((current - 1) * (long) PAGE_SIZE).limit(PAGE_SIZE).forEach(id -> xml
                .append("<wallpaper id=\"").append(id).append("\" url=\"").append(server.httpBase()).append("wallpaper/")
                .append(id).append(".png\"/>"));
        return ReplacementServer.Reply.of(200, xml.append("</wallpapers>").toString());
    }

    private ReplacementServer.Reply picture(String id) throws IOException {
        return new ReplacementServer.Reply(200, HttpServices.png(48, 80, wallpapers.get(id).getRGB()));
    }
}
