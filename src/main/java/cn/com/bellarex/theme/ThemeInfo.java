/*
 * Mutable holder for one theme's key, name, index, path and summary, all public. The four-argument
 * constructor leaves summary null; the empty one leaves every field at its default.
 */
package cn.com.bellarex.theme;

public class ThemeInfo {
    public String key;
    public String name;
    public int index;
    public String path;
    public String summary;

    public ThemeInfo(String key, String name, int index, String path, String summary) {
        this.key = key;
        this.name = name;
        this.index = index;
        this.path = path;
        this.summary = summary;
    }

    public ThemeInfo() {
    }

    public ThemeInfo(String key, String name, int index, String path) {
        this.key = key;
        this.name = name;
        this.index = index;
        this.path = path;
    }
}
