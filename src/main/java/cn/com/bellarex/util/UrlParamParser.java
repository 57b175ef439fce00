/*
 * Parses name=value pairs from a URL's query string into a map. Also supplies a disk-cache file
 * name generator for Universal Image Loader that names files by a URL's generator_key parameter.
 */
package cn.com.bellarex.util;

import cn.com.bellarex.http.HttpClient2;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * a simple url parser
 */
public class UrlParamParser {

    private static HttpClient2 client = new HttpClient2();

    private static KeyFileNameGenerator keyGenerator = new KeyFileNameGenerator();

    /**
     * url must be non-null. Only the text between the first and second ? is read, pairs without a
     * value are dropped, and a later duplicate name overwrites an earlier one: a?x=1&y=&x=3 yields
     * {x=3}.
     */
    public static Map<String, String> parseQuery(String url) {

        Map<String, String> querys = new HashMap<String, String>();

        if (url.indexOf("?") != -1) {
            String[] queryStrings = url.split("\\?");
            if (queryStrings.length >= 2) {
                String query = queryStrings[1];
                if (query.indexOf("&") != -1) {
                    queryStrings = query.split("&");
                    for (String q : queryStrings) {
                        String[] nv = q.split("=");
                        // A value that itself contains = is cut at it, since only nv[1] is kept.
                        if (nv != null && nv.length > 1) {
                            querys.put(nv[0], nv[1]);
                        }
                    }
                } else if (query.indexOf("=") != -1) {
                    queryStrings = query.split("=");
                    if (queryStrings != null && queryStrings.length > 1) {
                        querys.put(queryStrings[0], queryStrings[1]);
                    }
                }
            }
        }

        return querys;
    }

    private static class KeyFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String imageUri) {
            // Returns null when the URL has no generator_key value.
            return UrlParamParser.parseQuery(imageUri).get("generator_key");
        }
    }
}
