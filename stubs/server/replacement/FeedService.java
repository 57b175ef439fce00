// Part of the replacement server (stand-in for the servers the app talks to): the classmates feed
// service of the feeds widget, at "uni/": an access token for a signed-in messaging session, then
// the feeds of the account and its buddies, and new posts, both signed with OAuth 1.0 HMAC-SHA1.
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class FeedService {
    private final ReplacementServer server;
    /** Access tokens: token to {user id, secret}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** Every post, oldest first: {user id, text}. */
    final List<String[]> posts = new ArrayList<>();

    FeedService(ReplacementServer server) {
        this.server = server;
        server.http("/uni/oauth/access_token", this::accessToken);
        server.http("/uni/feeds", this::feeds);
    }

    private ReplacementServer.Reply accessToken(ReplacementServer.Request request) throws IOException {
        Map<String, String> form = request.form();
        Account account = server.accounts.get(Integer.parseInt(form.getOrDefault("userid", "0")));
        if (account == null || account.credential == null || !account.credential.equals(form.get("credential"))) {
            return ReplacementServer.Reply.of(401, "");
        }
        String token = ReplacementServer.token();
        String secret = ReplacementServer.token();
        tokens.put(token, new String[] { String.valueOf(account.userId), secret });
        return gzip("oauth_token=" + token + "&oauth_token_secret=" + secret + "&userid=" + account.userId);
    }

    private ReplacementServer.Reply feeds(ReplacementServer.Request request) throws Exception {
        Map<String, String> oauth = new TreeMap<>();
        String header = request.headers.getOrDefault("authorization", "");
        for (String pair : header.replaceFirst("^OAuth ", "").split(", ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                oauth.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 2, pair.length() - 1), StandardCharsets.UTF_8));
            }
        }
        String[] token = tokens.get(oauth.get("oauth_token"));
        Map<String, String> form = request.form();
        TreeMap<String, String> params = new TreeMap<>(form);
        params.putAll(oauth);
        String signature = params.remove("oauth_signature");
        if (token == null || signature == null || !signature.equals(sign(request.method, server.httpBase() + "uni/feeds", params, token[1]))) {
            return ReplacementServer.Reply.of(401, "");
        }
        Account account = server.accounts.get(Integer.parseInt(token[0]));
        synchronized (posts) {
            if ("POST".equals(request.method)) {
                posts.add(new String[] { token[0], form.get("status") });
                return gzip("{}");
            }
            StringBuilder json = new StringBuilder("{\"feeds\":[");
            for (int i = posts.size() - 1; i >= 0; i--) {
                Account author = server.accounts.get(Integer.parseInt(posts.get(i)[0]));
                if (author != account && !account.buddies.containsKey(author.userId)) {
                    continue;
                }
                String text = quote(posts.get(i)[1]);
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"author\":{\"name\":")
                        .append(quote(author.nickname)).append(",\"portrait\":\"\",\"id\":\"").append(author.userId)
                        .append("\"},\"object\":{\"summary\":").append(text).append("},\"summary\":").append(text).append('}');
            }
            return gzip(json.append("]}").toString());
        }
    }

    private static String sign(String method, String url, TreeMap<String, String> params, String secret) throws Exception {
        StringBuilder normalizedParams = new StringBuilder();
        for (Map.Entry<String, String> each : params.entrySet()) {
            normalizedParams.append(normalizedParams.length() == 0 ? "" : "&").append(encode(each.getKey())).append('=')
                    .append(encode(each.getValue()));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(("&" + encode(secret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String base = method + "&" + encode(url) + "&" + encode(normalizedParams.toString());
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static ReplacementServer.Reply gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new ReplacementServer.Reply(200, bytes.toByteArray());
    }
}
