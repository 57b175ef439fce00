/*
 * Builds the HTTP requests for a feed service and holds the single HttpClient that sends them.
 * accessTokenRequest posts the account's user id and credential to get an OAuth token and secret.
 * feedRequest and buildFeedPost take that pair, and sign signs each request with a fresh nonce and
 * timestamp. The client is a lazily made singleton over a pooled connection manager that registers
 * a socket factory only for plain http. Requests are only built here; callers run them through
 * getClient.
 */
package cn.com.bellarex.fetionwidget.uniwidget.net;

import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.store.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * The requests of the classmates feed service. Its address is the "uni-url" setting
 * (Config.GlobalConfig, e.g. "http://host:port/uni/"); unset, the requests have no host and fail.
 * Every reply is expected gzip-compressed (the tasks unzip it themselves).
 * <ul>
 * <li>POST uni-url + "oauth/access_token", form userid, credential (the messaging session's):
 * "oauth_token=T&amp;oauth_token_secret=S&amp;userid=U".</li>
 * <li>GET uni-url + "feeds": JSON {"feeds":[{"author":{"name","portrait","id"},
 * "object":{"summary"},"summary"}]}.</li>
 * <li>POST uni-url + "feeds", form status (the message).</li>
 * </ul>
 * The last two carry an OAuth 1.0 Authorization header: oauth_token, oauth_nonce,
 * oauth_timestamp, oauth_signature_method HMAC-SHA1, oauth_version 1.0 and oauth_signature, the
 * HMAC-SHA1 (key "&amp;" + token secret) of "METHOD&amp;" + enc(url) + "&amp;" + enc(the sorted
 * oauth and form parameters, "k=v" joined by "&amp;"), enc being RFC 3986 percent-encoding.
 */
public class HttpClientManager {

	private static HttpClientManager instance;

	private final HttpClient client;
	private final SecureRandom random = new SecureRandom();

	private HttpClientManager() {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// With content compression off, the client neither adds its own Accept-Encoding nor unzips
		// replies; the gzip header is set by hand on each request.
		client = HttpClientBuilder.create().setConnectionManager(connections).disableContentCompression().build();
	}

	/**
	 * Synchronized so two threads can't each create a client.
	 */
	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	public HttpClient getClient() {
		return client;
	}

	private static String baseUrl() {
		// Read on every request, so a changed setting applies to the next request without
		// rebuilding the client.
		return Config.GlobalConfig.getString2("uni-url", "");
	}

	public HttpUriRequest accessTokenRequest() {
		HttpPost post = new HttpPost(baseUrl() + "oauth/access_token");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("userid", String.valueOf(AccountState.getUserId())));
		form.add(new BasicNameValuePair("credential", AccountState.getCredential()));
		// This request is not signed; its fields travel only as the form body.
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		post.setHeader("Accept-Encoding", "gzip");
		return post;
	}

	public HttpUriRequest feedRequest(String oauthToken, String tokenSecret) {
		HttpGet get = new HttpGet(baseUrl() + "feeds");
		// A GET has no form, so only the oauth parameters enter the signature.
		sign(get, new TreeMap<String, String>(), oauthToken, tokenSecret);
		return get;
	}

	public HttpUriRequest buildFeedPost(String message, String oauthToken, String tokenSecret) {
		HttpPost post = new HttpPost(baseUrl() + "feeds");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("status", message));
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The form field is repeated in the signed map because the signature also covers form
		// parameters.
		params.put("status", message);
		sign(post, params, oauthToken, tokenSecret);
		return post;
	}

	private void sign(HttpRequestBase request, TreeMap<String, String> params, String oauthToken, String tokenSecret) {
		TreeMap<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_token", oauthToken);
		// A random 64-bit value in hex, up to 16 characters, new for each request.
		oauth.put("oauth_nonce", Long.toHexString(random.nextLong()));
		// Seconds since the epoch.
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_version", "1.0");
		// This changes the caller's map; both callers pass a fresh one. TreeMap keeps the keys
		// sorted, which the normalized string needs.
		params.putAll(oauth);
		StringBuilder normalizedParams = new StringBuilder();
		for (Map.Entry<String, String> each : params.entrySet()) {
			normalizedParams.append(normalizedParams.length() == 0 ? "" : "&").append(encode(each.getKey())).append('=')
					.append(encode(each.getValue()));
		}
		// The full URI string is used as it stands, so for a GET the base starts "GET&" followed
		// by the encoded address.
		String base = request.getMethod() + "&" + encode(request.getURI().toString()) + "&" + encode(normalizedParams.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is "&" followed by the encoded token secret.
			mac.init(new SecretKeySpec(("&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			// The signature is added only after the base is built, so it never covers itself.
			// NO_WRAP keeps the value on one line for the header.
			oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			// Rethrown unchecked, so callers need no checked handling.
			throw new IllegalStateException(e);
		}
		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> each : oauth.entrySet()) {
			// Length 6 means only the "OAuth " prefix is present, so no comma precedes the first
			// pair. Pairs come out in key order, each value encoded and quoted.
			header.append(header.length() == 6 ? "" : ", ").append(each.getKey()).append("=\"").append(encode(each.getValue()))
					.append('"');
		}
		request.setHeader("Authorization", header.toString());
		request.setHeader("Accept-Encoding", "gzip");
	}

	private static String encode(String value) {
		try {
			// URLEncoder does form encoding; the replacements turn it into RFC 3986 encoding, so
			// "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
