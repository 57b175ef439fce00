/*
 * Converts card messages between the MediaMsg fields and their single-element XML text: buildMsg
 * writes it, isMediaMsg recognises it by its prefix and parseMsg reads it back.
 */
package cn.com.bellarex.message.media;

import android.util.Base64;
import android.util.Xml;

import cn.com.bellarex.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * A card message ("text/object"): 2 picture and text, 3 text, 4 list, 8 location. It travels as
 * one element, {@code <card type="8" title=".." description=".." url=".." thumbnails="base64">content</card>}.
 */
public class MediaMsg {
	public int type;
	public String content;
	public String title;
	public String description;
	public String url;
	public byte[] thumbnails;

	public static boolean isMediaMsg(String text) {
		// Only the prefix is checked; text that has the prefix but broken XML passes here and is
		// rejected later by parseMsg.
		return text != null && text.startsWith("<card ");
	}

	/** Null when the text is not a card. */
	public static MediaMsg parseMsg(String text) {
		if (!isMediaMsg(text)) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(text));
			parser.nextTag();
			MediaMsg msg = new MediaMsg();
			// A missing or non-numeric type throws, and the catch below turns that failure, or any
			// other, into a null result.
			msg.type = Integer.parseInt(parser.getAttributeValue(null, "type"));
			msg.title = parser.getAttributeValue(null, "title");
			msg.description = parser.getAttributeValue(null, "description");
			msg.url = parser.getAttributeValue(null, "url");
			String thumbnails = parser.getAttributeValue(null, "thumbnails");
			if (thumbnails != null) {
				msg.thumbnails = Base64.decode(thumbnails, Base64.NO_WRAP);
			}
			// nextText reads the element's text up to </card>; an empty element gives "", and a
			// child element inside makes the parse fail.
			msg.content = parser.nextText();
			return msg;
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildMsg(MediaMsg msg) {
		// Attributes whose field is null are left out, so parseMsg reads them back as null;
		// thumbnails round-trip as Base64 without line breaks.
		StringBuilder sb = new StringBuilder("<card type=\"").append(msg.type).append('"');
		attribute(sb, "title", msg.title);
		attribute(sb, "description", msg.description);
		attribute(sb, "url", msg.url);
		if (msg.thumbnails != null) {
			attribute(sb, "thumbnails", Base64.encodeToString(msg.thumbnails, Base64.NO_WRAP));
		}
		sb.append('>');
		if (msg.content != null) {
			sb.append(LogUtil.escapeXml(msg.content));
		}
		return sb.append("</card>").toString();
	}

	private static void attribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(LogUtil.escapeXml(value)).append('"');
		}
	}
}
