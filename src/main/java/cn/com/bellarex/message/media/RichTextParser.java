/*
 * Turns a markup message body into an ordered list of display segments. stripTags drops formatting
 * tags but keeps object elements, and parseSegments then walks the text one object at a time.
 * Plain runs become text segments, img and audio objects become resource segments holding their
 * id, and ce objects become inline emoticons or are merged into nearby text. Consecutive
 * non-inline pieces are concatenated into the last segment rather than starting a new one.
 */
package cn.com.bellarex.message.media;

import android.content.Context;
import android.text.TextUtils;

import cn.com.bellarex.util.EmotionLoader;
import cn.com.bellarex.util.LogUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextParser {
	
	/**
	 * One display piece. Img objects and recognised emoticons are inline; img and audio carry
	 * their id attribute as text and are resources; only audio is playable.
	 */
	public static class Segment {
		public boolean isResource;
		public boolean isPlayable;
		public String text;
		public boolean isInline;
		
		public Segment(String text, boolean isInline, boolean isResource, boolean isPlayable){
			this.text = text;
			this.isResource = isResource;
			this.isInline = isInline;
			this.isPlayable = isPlayable;
		}
	}
	
	private static Pattern TAG_PATTERN = Pattern.compile("<(.[^>]*>)|</(.[^>]*)>");
	
	/**
	 * When both <font and </font> occur, the text is first cropped to the span from the first
	 * <font through the first </font>. Every tag is then removed except those starting with
	 * <object and the exact </object>, which parseSegments needs. Matches are read from the
	 * unmodified text, but replace deletes every occurrence of a tag string at once.
	 */
	private static String stripTags(String text) {
		int start = text.indexOf("<font", 0);
		int end = text.indexOf("</font>", 0);
		
		if ((start != -1) && (end != -1)) {
			text = text.substring(start, end + "</font>".length());
		}
		
		Matcher t = TAG_PATTERN.matcher(text);
		String result = text;
		while (t.find()) {
			String marchedSubStr = text.substring(t.start(), t.end());
			if ((!marchedSubStr.startsWith("<object")) && (!marchedSubStr.equals("</object>"))) {
				result = result.replace(marchedSubStr, "");
			}
		}
		
		return result;
	}
	
	/**
	 * text must be non-null, since contains is called on it first. A blank result after stripping
	 * yields one plain segment holding it; otherwise the loop returns once no complete
	 * <object/</object> pair remains.
	 */
	public static ArrayList<Segment> parseSegments(String text,
			Context activity) {
		ArrayList<Segment> orderedList = new ArrayList<Segment>();
		
		String copy = text;
		// Only the upper-case spellings trigger lower-casing the whole text, so that the
		// lower-case searches below find the tags. The next steps restore /Hold and /OK, which
		// lower-casing changed.
		if ((copy.contains("<OBJECT ")) || (copy.contains("</OBJECT>"))) {
			text = text.toLowerCase();
			copy = stripTags(text);
			if (copy.contains("/hold")) {
				copy = copy.replace("/hold", "/Hold");
			}
			
			if (copy.contains("/ok")) {
				copy = copy.replace("/ok", "/OK");
			}
		} else {
			copy = stripTags(copy);
		}
		text = LogUtil.unescapeXml(copy);
		copy = new String(text);
		int findObjStartInd = 0;
		
		// Gathers plain text and emoticon codes since the last media object and is emptied when an
		// img or audio segment is added; it is only printed, never returned.
		StringBuilder actualText = new StringBuilder();
		
		if (copy.trim().length() > 0) {
			do {
				int beginInd = text.indexOf("<object", findObjStartInd);
				int endInd = text.indexOf("</object>", findObjStartInd);

				// With no further object, the remainder starts a trimmed text segment if the list
				// is empty or ends inline. Otherwise it is appended untrimmed to the last segment,
				// which may also be an audio segment.
				if ((beginInd == -1) || (endInd == -1)) {
					String residua = text.substring(findObjStartInd, text.length());
					if (residua.trim().length() > 0) {
						if ((orderedList.size() == 0) || (orderedList.get(orderedList.size() - 1).isInline)) {
							orderedList.add(new Segment(residua.trim(), false, false, false));
						} else {
							Segment last = orderedList.get(orderedList.size() - 1);
							last.text = last.text + residua;
						}
					}
					
					actualText.append(residua);
					return orderedList;
				}
				// Text before the object follows the same start-or-append rule as the remainder.
				if (findObjStartInd < beginInd) {
					String nomalText = text.substring(findObjStartInd, beginInd);
					actualText.append(nomalText);
					if (nomalText.trim().length() > 0) {
						if ((orderedList.size() == 0) || (orderedList.get(orderedList.size() - 1).isInline)) {
							orderedList.add(new Segment(nomalText.trim(), false, false, false));
						} else {
							Segment last = orderedList.get(orderedList.size() - 1);
							last.text = last.text + nomalText;
						}
					}
				}
				
				// If a closing tag comes before the next opening tag, no object is parsed and the
				// loop just skips past that closing tag.
				if (beginInd < endInd) {
					// The slice ends at endInd + 8, one character short of the full closing tag;
					// only attributes and text before the first inner < are read from it.
					String innerObjStr = text.substring(beginInd, "</object>".length() + endInd - 1);
					

					String innerCopy = new String(innerObjStr);
					String className = null;
					int classNameBeginInd = innerObjStr.indexOf("type=\"");
					int classNameEndInd = innerObjStr.indexOf("\"", "type=\"".length() + classNameBeginInd);
					if ((classNameBeginInd != -1) && (classNameEndInd != -1)
							&& (classNameBeginInd < classNameEndInd)) {
						className = innerObjStr
								.substring(
										classNameBeginInd + "type=\"".length(),
										classNameEndInd);
					} else {
						classNameBeginInd = innerObjStr.indexOf("type='");
						// The offset reuses the length of type=", which is 6, the same as type='.
						classNameEndInd = innerObjStr.indexOf("'", "type=\"".length() + classNameBeginInd);
						if ((classNameBeginInd != -1)
								&& (classNameEndInd != -1)
								&& (classNameBeginInd < classNameEndInd)) {
							className = innerObjStr
									.substring(classNameBeginInd
											+ "type=\"".length(),
											classNameEndInd);
						}
					}

					// For hi<object type="img" id="a.png"></object>yo, an inline resource a.png
					// follows the text segment hi. The trailing yo then starts a new text segment,
					// because the last segment is inline.
					if ("img".equals(className)) {
						String path = null;
						int eleBeginInd = innerObjStr.indexOf("id=\"");
						int eleEndInd = innerObjStr.indexOf("\"", "id=\"".length() + eleBeginInd);
						if ((eleBeginInd != -1) && (eleEndInd != -1)
								&& (eleBeginInd < eleEndInd)) {
							path = innerObjStr.substring(eleBeginInd
									+ "id=\"".length(), eleEndInd);
						}

						if (path != null) {							
							if(actualText.length() > 0) {
								actualText.delete(0, actualText.length());
							}

							orderedList.add(new Segment(path, true, true, false));
						}
					} else if ("ce".equals(className)) {

						// The expression is whatever lies between the first > and the next <. If
						// that is empty, the name attribute prefixed with / is used, or a fixed
						// placeholder when there is no name.
						int eleBeginInd = innerObjStr.indexOf(">");
						int eleEndInd = innerObjStr.indexOf("<", eleBeginInd);

						
						String exp = innerObjStr.substring(eleBeginInd + 1, eleEndInd);
						if (TextUtils.isEmpty(exp)) {
							int nameBeginInd = innerCopy.indexOf("name=\"");
							int nameEndInd = innerCopy.indexOf("\"", "name=\"".length() + nameBeginInd);
							String name = ((nameBeginInd != -1) && (nameEndInd != -1))
									? innerCopy.substring(nameBeginInd + "name=\"".length(), nameEndInd) : null;
							if (TextUtils.isEmpty(name)) {
								exp = "【表情】";
							} else {
								exp = "/" + name;
							}
						}

						actualText.append(exp);

						// Codes known to EmotionLoader become inline segments; others are treated
						// as text and merged into the last segment unless that one is inline.
						if (EmotionLoader.containsEmoticon(exp, activity)) {
							orderedList.add(new Segment(exp, true, false, false));
						} else if (orderedList.size() > 0){
							if(orderedList.get(orderedList.size() - 1).isInline){
								orderedList.add(new Segment(exp, false, false, false));
							}
							else{
								orderedList.get(orderedList.size() - 1).text += exp;
							}
						} else{
							orderedList.add(new Segment(exp, false, false, false));
						}
						
					} else if ("audio".equals(className)) {
						String path = null;
						int eleBeginInd = innerObjStr.indexOf("id=\"");
						int eleEndInd = innerObjStr.indexOf("\"", "id=\"".length() + eleBeginInd);
						if ((eleBeginInd != -1) && (eleEndInd != -1)
								&& (eleBeginInd < eleEndInd)) {
							path = innerObjStr.substring(eleBeginInd + "id=\"".length(), eleEndInd);
						}

						if (path != null) {
							if(actualText.length() > 0) {
								actualText.delete(0, actualText.length());
							}
							orderedList.add(new Segment(path, false, true, true));
						}
						
					}
				}

				System.out.println(actualText.toString());
				// endInd + 9 is at most the text length, so the loop continues and a later pass
				// returns through the remainder branch.
				findObjStartInd = endInd + "</object>".length();
			} while (findObjStartInd < text.length() + 1);
		} else {
			orderedList.add(new Segment(copy, false, false, false));
			return orderedList;
		}

		return null;
	}

}
