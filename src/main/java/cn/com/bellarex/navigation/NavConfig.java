/*
 * Handles the navigation configuration exchange. buildConfigRequest assembles an XML config body
 * naming the client, the account and the locally held version of each section, and wraps it in a
 * POST HttpRequest2. parseNavInfo reads the XML reply with a pull parser into a NavInfo. Each
 * section element in the reply fills two maps keyed by its name: one holds its version attribute
 * and one holds its child key/value pairs. A client section fills an UpdateInfo instead.
 */
package cn.com.bellarex.navigation;

import android.text.TextUtils;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.perf.TimingTracker;
import cn.com.bellarex.util.RegexUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavConfig {

	/**
	 * Result of parseNavInfo. userId stays -1 unless the config element carries a numeric uid, and
	 * both maps stay null until parsing reaches the document start.
	 */
	public static class NavInfo {
		private int userId;
		private Map<String, String> versions;
		private Map<String, Map<String, String>> services;
		private UpdateInfo client;

		public NavInfo() {
			userId = -1;
		}

		public int getUserId() {
			return userId;
		}

		public Map<String, String> getVersions() {
			return versions;
		}

		public Map<String, Map<String, String>> getServices() {
			return services;
		}

		/**
		 * An update entry lacking an install URI or a description is discarded here for good, so
		 * this call and every later one return null.
		 */
		public UpdateInfo getClient() {
			if (client != null
					&& (TextUtils.isEmpty(client.installUri) || TextUtils
							.isEmpty(client.desc))) {
				client = null;
			}
			return client;
		}

		/**
		 * Empties both maps in place and drops the update entry; userId is left unchanged.
		 */
		public void clear() {
			if (versions != null) {
				versions.clear();
			}
			if (services != null) {
				services.clear();
			}
			client = null;
		}
	}

	/**
	 * client强更信息
	 */
	public static class UpdateInfo {
		/**
		 * Filled from the highest, compatible, install-uri and desc children of a client element
		 * in the reply.
		 */
		public String highest;
		public String compatible;
		public String installUri;
		public String desc;

		public UpdateInfo() {
		}
	}

	/**
	 * 组配置请求HttpRequest
	 */
	public static HttpRequest2 buildConfigRequest(final String gallery,
			final String account, final String version,
			final String version_servers, final String version_service_no,
			final String version_parameters,
			final String version_mobile_no) {
		// The body is one config element containing a client element, an optional user element,
		// version elements for servers, service-no, parameters and mobile-no, and a credential
		// element.
		StringBuffer sb = new StringBuffer();
		sb.append("<").append("config").append(">");
		sb.append("<").append("client").append(" type=\"")
				.append("Android Launcher").append("\" version=\"")
				.append(version).append("\" platform=\"")
				.append(ClientInfo.platform).append("\" tag=\"")
				.append(ClientInfo.appTag).append("\"/>");

		String type = null;
		// The first matching pattern wins, so order matters. 13812345678 matches both the mobile
		// pattern (1, then 3, then nine digits) and the five-or-more-digit sid pattern, and is
		// sent as mobile-no. An account that matches none gets no user element, and each match
		// records its own tracking event.
		if (RegexUtil.matches("^[1][3-8]+\\d{9}$", account)) {
			type = "mobile-no";
			EventTracker.onEvent(200100001);
		} else if (RegexUtil.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$",
				account)) {
			type = "email";
			EventTracker.onEvent(200100003);
		} else if (RegexUtil.matches("^\\d{5,}$", account)) {
			type = "sid";
			EventTracker.onEvent(200100002);
		}

		if (type != null) {
			sb.append("<").append("user").append(" ").append(type)
					.append("=\"").append(account).append("\"/>");
		}

		sb.append("<").append("servers").append(" ")
				.append("version").append("=\"")
				.append(version_servers).append("\"/>");

		sb.append("<").append("service-no").append(" ")
				.append("version").append("=\"")
				.append(version_service_no).append("\"/>");

		sb.append("<").append("parameters").append(" ")
				.append("version").append("=\"")
				.append(version_parameters).append("\"/>");

		sb.append("<").append("credential").append(" domains=\"")
				.append("127.0.0.1").append("\"/>");

		sb.append("<").append("mobile-no").append(" ")
				.append("version").append("=\"")
				.append(version_mobile_no).append("\"/>");
		sb.append("</").append("config").append(">");

		// getBytes without a charset encodes with the platform default charset.
		return new HttpRequest2(gallery, HttpRequest2.METHOD_POST, sb.toString().getBytes());
	}

	/**
	 * A null reply returns null. A parse or read error is only printed, and the partly filled
	 * NavInfo is still returned.
	 */
	public static NavInfo parseNavInfo(byte[] tag) {
		NavInfo info = null;
		if (tag != null) {
			XmlPullParser parser = null;
			InputStream stream = null;
			Map<String, String> item = null;
			info = new NavInfo();
			try {
				TimingTracker.begin("parser");
				parser = XmlPullParserFactory.newInstance().newPullParser();
				stream = new ByteArrayInputStream(tag, 0, tag.length);
				parser.setInput(stream, "UTF-8");
				int eventType = parser.getEventType();
				boolean isMobileNoTag = false;
				boolean isClientTag = false;
				// item is the open section's map. It is non-null only between that section's start
				// and end tags, so elements outside a section are not stored. The two flags mark
				// the sections whose children need special handling.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						info.versions = new HashMap<String, String>();
						info.services = new HashMap<String, Map<String, String>>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();

						// A missing or non-numeric uid leaves userId at -1.
						if ("config".equals(name)) {
							String uid = parser
									.getAttributeValue(null, "uid");
							if (RegexUtil.isNumeric(uid)) {
								info.userId = Integer.parseInt(uid);
							}

							if (DebugLog.enabled) {
								DebugLog.log("NavParser",
										"doGetNavInfo.userId = "
												+ info.userId);
							}

							break;
						}

						if ("servers".equals(name)
								|| "parameters".equals(name)
								|| "service-no".equals(name)
								|| "parameters".equals(name)
								|| "mobile-no".equals(name)
								|| "client".equals(name)) {

							// A section start records its version attribute under the element
							// name, even when it is null, and opens a fresh item map.
							info.versions.put(name,
									parser.getAttributeValue(null,
											"version"));

							if (DebugLog.enabled) {
								DebugLog.log("NavParser",
										"doGetNavInfo.versions.key = "
												+ name + ", value = "
												+ parser.getAttributeValue(null,
														"version"));
							}

							item = new HashMap<String, String>();
							if ("mobile-no".equals(name)) {
								isMobileNoTag = true;
							}
							if ("client".equals(name)) {
								info.client = new UpdateInfo();
								isClientTag = true;
							}
							break;
						}

						if (item != null) {
							String key = null;
							String value = null;
							// Under mobile-no, item children supply key and value attributes.
							// Children of other non-client sections use the tag name as key and
							// their text as value. nextText moves to the child's end tag, which
							// the END_TAG case ignores.
							if ((isMobileNoTag)
									&& "item".equals(name)) {
								key = parser.getAttributeValue(null,
										"key");
								value = parser.getAttributeValue(null,
										"value");
							} else {
								// Client children fill UpdateInfo fields; key and value stay null,
								// so a null/null entry is still put into the client item map.
								if (isClientTag) {
									if ("highest".equals(name)) {
										info.client.highest = parser
												.nextText();
									} else if ("compatible".equals(name)) {
										info.client.compatible = parser
												.nextText();
									} else if ("desc".equals(name)) {
										info.client.desc = parser
												.nextText();
									} else if ("install-uri".equals(name)) {
										info.client.installUri = parser
												.nextText();
									}
								} else {
									key = parser.getName();
									value = parser.nextText();
								}
							}
							item.put(key, value);

							if (DebugLog.enabled) {
								DebugLog.log("NavParser",
										"doGetNavInfo.key = " + key
												+ ", value = " + value);
							}
						}

						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if ("servers".equals(name)
								|| "parameters".equals(name)
								|| "service-no".equals(name)
								|| "parameters".equals(name)
								|| "mobile-no".equals(name)
								|| "client".equals(name)) {

							// Closing a section stores its map in services under the same name,
							// replacing any earlier section of that name. item is then reset so
							// that following elements are not taken as its children.
							info.services.put(parser.getName(), item);
							if ("mobile-no".equals(name)) {
								isMobileNoTag = false;
							}
							if ("client".equals(name)) {
								isClientTag = false;
							}
							item = null;
						}
						break;
					}

					eventType = parser.next();
				}
				// Only reached when parsing completes without an exception.
				TimingTracker.end("parser", new String[0]);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A section left open by an error never had its map stored in services; that map
				// is cleared here.
				if (item != null) {
					item.clear();
				}
			}

		}

		return info;
	}
}
