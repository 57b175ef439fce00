/*
 * Turns emoticon codes in text into image spans, and into OBJECT tags for outgoing content. A
 * lazily built singleton reads code and frame-name arrays from resources, compiles a
 * case-insensitive pattern for the classic codes and an exact pattern for the new codes, and loads
 * a map of dynamic emoticons. setSmileySpans scans text with the new-code pattern and attaches
 * ImageSpans whose asset drawables sit in static soft-reference caches keyed by pixel size.
 * Animated GIFs are cached by file path and bound to an AnimationTextView, while toObjectTags and
 * toObjectTag rewrite codes as XML tags.
 */
package cn.com.bellarex.view.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.EmotionLoader;
import cn.com.bellarex.view.AnimationTextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {

    /**
     * Edge lengths in pixels, shared by every instance and set in the constructor; sizeFor picks
     * one by the type argument.
     */
    private static int largeSize = 0;
    private static int smallSize = 0;
    private static int conversationSize = 0;
    private static int gifSize = 0;
    /**
     * Keyed by GIF file path; the soft references may be cleared by the VM under memory pressure,
     * so a present entry can still yield null.
     */
    private static HashMap<String, SoftReference<GifDrawable>> gifCache = new HashMap<String, SoftReference<GifDrawable>>();

    /**
     * Outer key is the pixel size and inner key the emoticon code, so one code drawn at two sizes
     * keeps two separately bounded drawables.
     */
    private static HashMap<Integer, HashMap<String, SoftReference<Drawable>>> drawableCache = new HashMap<Integer, HashMap<String, SoftReference<Drawable>>>();

    private static EmotionParser instance;

    private static Context appContext;
    private Pattern classicPattern;
    private Pattern newCodePattern;

    /**
     * Same order as newCodes, filled by buildNewPattern, so an indexOf result here also indexes
     * newEmotionFiles in toObjectTags.
     */
    private ArrayList<String> codeList;

    private final String[] newFrameNames;

    private final String[] classicFrameNames;

    private final String[] newCodes;

    private final String[] classicCodes;

    private final String[] newEmotionNames;

    private final String[] newEmotionFiles;

    private final String logTag = "EmotionParserV5";

    /**
     * Values are file paths without an extension: loadDynamicDrawable appends ".png" or ".gif",
     * and toObjectTag takes the last path segment as the tag ID.
     */
    public Map<String, String> smileyMap = null;

    /**
     * Sizes and arrays must be loaded before the patterns are built, because buildClassicPattern
     * and buildNewPattern read classicCodes and newCodes.
     */
    private EmotionParser(Context context) {
        appContext = context;
        largeSize = AppUtils.dpToPx(appContext, 22f);
        conversationSize = appContext.getResources().
                getDimensionPixelSize(R.dimen.conversion_cont_express_size);

        smallSize = AppUtils.dpToPx(appContext, 14f);
        gifSize = AppUtils.dpToPx(appContext, 88f);

        newFrameNames = appContext.getResources().
                getStringArray(R.array.new_fetionexpression_frame_array);

        classicFrameNames = appContext.getResources().
                getStringArray(R.array.classic_fetionexpression_frame_array);

        newCodes = appContext.getResources().
                getStringArray(R.array.new_fetionexpression_code_array);

        classicCodes = appContext.getResources().
                getStringArray(R.array.classic_fetionexpression_code_array);

        newEmotionFiles = appContext.getResources().
                getStringArray(R.array.new_fetionexpression_array);

        newEmotionNames = appContext.getResources().
                getStringArray(R.array.new_fetionexpression_array);

        loadEmotionMap();
        buildClassicPattern();
        buildNewPattern();
    }

    /**
     * The context passed on the first call is the one kept; contexts passed later are ignored.
     */
    public static EmotionParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionParser(context);
        }
        return instance;
    }

    private void buildClassicPattern() {
        StringBuilder buffer = new StringBuilder();

        // Each code has its '|' escaped first, because '|' is also the separator joining the
        // alternatives; every ASCII letter then becomes a two-letter class, so ":D" becomes
        // ":[Dd]" and matches either case.
        for (String code : classicCodes) {
            code = code.replace("|", "\\|");
            for (int i = 0, length = code.length(); i < length; i++) {
                char c = code.charAt(i);
                if ('a' <= c && c <= 'z') {
                    buffer.append('[').append(c).append((char) (c - 'a' + 'A')).append(']');
                } else if ('A' <= c && c <= 'Z') {
                    buffer.append('[').append(c).append((char) (c - 'A' + 'a')).append(']');
                } else {
                    buffer.append(c);
                }
            }
            buffer.append('|');
        }
        // Drops the trailing separator; the check keeps an empty code array from deleting at index
        // -1.
        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        // The remaining metacharacters are escaped only after the letter classes exist, so the '['
        // and ']' added above stay active as classes.
        classicPattern = Pattern.compile(buffer.toString()
                .replace(")", "\\)")
                .replace("(", "\\(")
                .replace("^", "\\^")
                .replace("$", "\\$")
                .replace("*", "\\*")
                .replace("?", "\\?")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("+", "\\+"));
    }

    /**
     * New codes are joined without escaping, so their characters act as regex syntax, and at one
     * position the earlier alternative in the resource array wins. newCodes must be non-empty, or
     * deleteCharAt(-1) throws.
     */
    private void buildNewPattern() {
        StringBuilder buffer = new StringBuilder();
        codeList = new ArrayList<String>();
        for (String code : newCodes) {
            codeList.add(code);
            buffer.append(code).append("|");
        }
        newCodePattern = Pattern.compile(buffer.deleteCharAt(buffer.length() - 1).toString());
    }

    public void loadEmotionMap() {
        smileyMap = EmotionLoader.loadDynamicEmotion(appContext);
    }

    private boolean isHttpPrefix(Spannable text, String code, int start) {
        if (start > ("http".length() - 1) &&
                (code.equals(":/"))
                && (text.subSequence(start - "http".length(), start).toString().toLowerCase()
                .equals("http"))) {
            return true;
        }
        return false;
    }

    public void insertSmileys(Spannable spannable, final View view, final int type) {
        setSmileySpans(spannable, view, type);
    }

    /**
     * Codes whose drawable cannot be loaded stay as plain text. Type 1 uses ImageSpan's default
     * bottom alignment, and other types align to the baseline.
     */
    public void setSmileySpans(Spannable text, View view, int type) {
        Matcher matcher = newCodePattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String code = text.subSequence(start, end).toString();
            //http://中://不能转成表情
            if (isHttpPrefix(text, code, start)) {
                continue;
            }

            Drawable drawable = loadStaticDrawable(code, type, view);

            if (drawable != null) {
                ImageSpan span = null;
                if (type == 1) {
                    span = new ImageSpan(drawable);
                } else {
                    span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                }

                text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * The whole spannable text is taken as one code, so the span covers every character; returns
     * null and adds no span when the text is not a loadable code.
     */
    public Drawable insertImageSpan(Spannable spannable, final int type, View view) {
        Drawable drawable = null;
        String key = spannable.toString();
        drawable = loadStaticDrawable(key, type, view);
        if (drawable != null) {
            ImageSpan imgSpan = new ImageSpan(drawable);
            spannable.setSpan(imgSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return drawable;
    }

    /**
     * If the code is not in newCodes, or has no matching frame name, null is returned.
     */
    private Drawable loadStaticDrawable(String code, int type, View view) {

        Drawable drawable = null;
        int index = 0;
        // Linear scan; when nothing matches, index ends equal to newCodes.length, which the length
        // check below turns into null when the frame array is no longer.
        for (String emotionCode : newCodes) {
            if (emotionCode.equals(code)) {
                break;
            }
            index++;
        }

        int size = 0;
        // sizeFor throws IllegalArgumentException for any type other than 0, 1 or 2, before the
        // cache is consulted.
        size = sizeFor(type, false);

        if (index >= newFrameNames.length) {
            return null;
        }
        String file = newFrameNames[index];

        try {
            // A hit needs the size map, the code entry and the still-live referent; a reclaimed
            // referent falls through to a reload.
            if (drawableCache.get(size) != null && drawableCache.get(size).get(code) != null && drawableCache.get(size).get(code).get() != null) {
                return drawableCache.get(size).get(code).get();
            }
            // The frame name is an asset path; a failed open lands in the IOException branch and
            // the method returns null.
            drawable = Drawable.createFromStream(appContext.getAssets().open(file), "");
            drawable.setBounds(0, 0, size, size);
            if (drawableCache.get(size) == null) {
                drawableCache.put(size, new HashMap<String, SoftReference<Drawable>>());
            }
            if (drawableCache.get(size).get(code) == null || drawableCache.get(size).get(code).get() == null) {
                drawableCache.get(size).put(code, new SoftReference<Drawable>(drawable));
            }
        } catch (IOException e) {
            drawable = null;
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Type 0 gives the 14dp size and type 2 the 22dp size. Type 1 gives the 88dp GIF size when
     * isGifDrawable is true, else the conversation dimension.
     */
    private int sizeFor(int type, boolean isGifDrawable) {
        int size = 0;

        switch (type) {
            case 0:
                size = smallSize;
                break;
            case 1:
                size = isGifDrawable ? gifSize : conversationSize;
                break;
            case 2:
                size = largeSize;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return size;
    }

    /**
     * Like insertImageSpan, but the whole text is looked up in smileyMap, and for type 1 an
     * animated drawable bound to the view comes back.
     */
    public Drawable insertAnimatedSpan(Spannable spannable, final int type, AnimationTextView view) {
        Drawable drawable = null;
        final String key = spannable.toString();
        drawable = loadDynamicDrawable(key, type, view);
        if (drawable != null) {
            ImageSpan imgSpan = new ImageSpan(drawable);
            spannable.setSpan(imgSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return drawable;
    }

    /**
     * Type 0 decodes a PNG from the file system, type 1 loads a GIF, and any other type or a key
     * missing from smileyMap returns null.
     */
    private Drawable loadDynamicDrawable(String key, int type, AnimationTextView view) {
        Drawable drawable = null;
        if (smileyMap.containsKey(key)) {
            switch (type) {
                case 0:
                    String path = smileyMap.get(key) + ".png";
                    try {
                        InputStream inStream = new FileInputStream(path);
                        drawable = Drawable.createFromStream(inStream, "");
                        // For type 0 the isGifDrawable flag has no effect, so the PNG gets the
                        // small 14dp bounds.
                        int size = sizeFor(type, true);
                        drawable.setBounds(0, 0, size, size);
                    } catch (IOException ioException) {
                        drawable = null;
                        if (DebugLog.enabled) {
                            DebugLog.log(logTag, logTag
                                    + "-mothod:addDynamicSmiley has exception:"
                                    + ioException.getMessage());
                        }
                    }
                    break;
                case 1:
                    path = smileyMap.get(key) + ".gif";
                    drawable = loadGifDrawable(path, key, view, type, true);
                    break;
                default:
                    break;
            }
        }

        return drawable;
    }

    /**
     * A null view returns null and caches nothing. On a cache hit the cached drawable is rebound
     * to this view, so one GIF path shares a single drawable across views.
     */
    public Drawable loadGifDrawable(String path, String emotionCode, AnimationTextView can, int type, boolean single) {
        if (can == null) {
            return null;
        }
        GifDrawable gifDrawable = null;
        try {

            int size = sizeFor(type, single);

            if (gifCache.get(path) != null) {
                gifDrawable = gifCache.get(path).get();
                if (gifDrawable != null && can != null) {
                    gifDrawable.bindView(can);
                    can.seGifDrawable(gifDrawable);
                    return gifDrawable;
                }
            }
            // Reached on a miss or when the soft reference was cleared; the new entry replaces the
            // old one for this path.
            gifDrawable = new GifDrawable(appContext, emotionCode, path);
            if (can != null) {
                gifDrawable.bindView(can);
                can.seGifDrawable(gifDrawable);
            }

            gifDrawable.setBounds(0, 0, size, size);
            gifCache.put(path, new SoftReference<GifDrawable>(gifDrawable));
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "getGifDrawable emotioncode:" + emotionCode + " has exception:" + e.getMessage());
            }
        }

        return gifDrawable;
    }

    /**
     * Empties the frame caches of drawables still alive but keeps every map entry, so the
     * drawables themselves stay cached.
     */
    public void clearGifCaches() {
        Iterator<Entry<String, SoftReference<GifDrawable>>> itr = gifCache.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, SoftReference<GifDrawable>> enty = itr.next();
            SoftReference<GifDrawable> reference = enty.getValue();
            if (reference.get() != null) {
                reference.get().getFrameCache().clear();
            }
        }
    }

    /**
     * 转成Xml标签
     */
    public String toObjectTags(String tags) {
        // From each '/', the candidate grows one character at a time until codeList contains it,
        // and each hit is replaced by an OBJECT tag. With code "/ab" mapped to file
        // "x/pcSmile.gif", "hi /ab" tries "/", "/a", then "/ab", and becomes "hi <OBJECT TYPE="CE"
        // NAME="ab" ID="SMILE">/ab</OBJECT>". Returns null when nothing is replaced.
        String emotionXml = null;

        // 表情
        int star = tags.indexOf("/");
        int len = tags.length();
        StringBuffer result = new StringBuffer(tags);
        int end2 = 0;
        int nextStar;

        for (; star >= 0 && end2 < len; star = nextStar) {
            // Clamps so a slash at the very end yields a one-character candidate instead of
            // reading past the string.
            end2 = star + 1 >= len ? len : star + 1;
            String payMins = tags.substring(star, end2);
            nextStar = tags.indexOf("/", star + 1);
            int index;
            while (true) {
                index = codeList.indexOf(payMins);
                if (index >= 0) {
                    break;
                }
                end2++;
                // Once the candidate runs past the next slash, matching restarts there, so a stray
                // slash does not hide a following code.
                if (nextStar > star && end2 > nextStar) {
                    // 从第二个斜线位置再开始尝试
                    end2 = nextStar + 1 >= len ? len : nextStar + 1;
                    int star3 = tags.indexOf("/", nextStar + 1);
                    payMins = tags.substring(nextStar, end2);
                    star = nextStar;
                    nextStar = star3;
                    continue;
                }
                // Leaves end2 at len + 1 and index at -1, so the replacement block below is
                // skipped.
                if (end2 > len) {// 后面没有表情
                    break;
                }
                payMins = tags.substring(star, end2);
            }
            if (end2 <= len) {
                String code;
                // Tries one more character and keeps the longer code if it is known, but never
                // lets that character reach the next slash.
                if (end2 < len && (end2 + 1 <= nextStar || nextStar < 0)) {
                    code = tags.substring(star, end2 + 1);
                    if (codeList.indexOf(code) >= 0) {
                        index = codeList.indexOf(code);
                        end2++;
                    } else {
                        code = payMins;
                    }
                } else {
                    code = payMins;
                }
                if (index >= 0 && index < newEmotionFiles.length) {
                    emotionXml = newEmotionFiles[index];
                    // The ID is the upper-cased file name with its directory, a leading "PC" and a
                    // ".GIF" suffix removed; "x/pcSmile.gif" gives "SMILE".
                    String ID = emotionXml.toUpperCase();
                    ID = ID.substring(ID.lastIndexOf("/") + 1, ID.length());
                    if (ID.startsWith("PC")) {
                        ID = ID.substring(ID.indexOf("PC") + 2, ID.length());
                    }
                    if (ID.endsWith(".GIF")) {
                        ID = ID.substring(0, ID.lastIndexOf(".GIF"));
                    }
                    String checked = code.subSequence(0, code.length()).toString();
                    String k = "<OBJECT TYPE=\"CE\" NAME=\"" + code.substring(1) + "\" ID=\"" + ID + "\">" + checked + "</OBJECT>";

                    // result is edited in place, and tags and len follow it, so later substring
                    // calls read the already-rewritten text.
                    emotionXml = result.replace(star, end2, k).toString();
                    len = emotionXml.length();
                    tags = emotionXml;
                    // 替换后修正下一个斜线的位置
                    if (nextStar > 0) {
                        // For example, replacing the three-character "/ab" with a 50-character tag
                        // moves the next slash 47 characters forward.
                        nextStar += k.length() - code.length();
                    }
                }
            }
        }

        return emotionXml;

    }

    /**
     * 转成Xml标签
     */
    public String toObjectTag(String payMins) {
        // The whole payMins must be a smileyMap key. Unlike toObjectTags, the ID is not
        // upper-cased here, so stripping "PC" and ".GIF" only matches those exact capitals.
        String emotionXml = null;

        emotionXml = smileyMap.get(payMins);
        String ID = emotionXml;
        ID = ID.substring(ID.lastIndexOf("/") + 1, ID.length());
        if (ID.startsWith("PC")) {
            ID = ID.substring(ID.indexOf("PC") + 2, ID.length());
        }
        if (ID.endsWith(".GIF")) {
            ID = ID.substring(0, ID.lastIndexOf(".GIF"));
        }
        String checked = payMins.subSequence(0, payMins.length()).toString();
        String k = "<OBJECT TYPE=\"CE\" NAME=\"" + payMins.substring(1) + "\" ID=\"" + ID + "\">" + checked + "</OBJECT>";

        return k;
    }

    /**
     * A string the loader reports as one dynamic emoticon becomes a single tag; anything else is
     * scanned for codes, and a null or empty result returns the content unchanged.
     */
    public String resolveEmotionTag(String content) {
        String resultXml = "";

        if (EmotionLoader.containsEmoticon(content, appContext)) {
            resultXml = toObjectTag(content);
        } else {
            resultXml = toObjectTags(content);
        }
        if (resultXml != null && !resultXml.equals("")) {
            return resultXml;
        }
        return content;
    }

}
