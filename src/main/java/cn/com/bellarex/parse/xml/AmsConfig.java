/*
 * Holds the result of one parse: AmsConfigParser fills the apps list directly and, when parsing
 * ends, adds the chosen banner group to images.
 */
package cn.com.bellarex.parse.xml;

import java.util.ArrayList;

/**
 * The AMS (app market) configuration read by {@link AmsConfigParser}: the banner images for the
 * screen width and the app entries that go into the app table.
 */
public class AmsConfig {

    /**
     * Both lists are final and created empty, so a config in which nothing was parsed still
     * returns empty lists, not null.
     */
    private final ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    /** Never null; callers may add to it. */
    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    /** Never null. */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    /**
     * A banner: the image URL (icon_url column) and the page opened on a click (app_url column).
     */
    public class ImageInfo {
        /**
         * Both fields stay null until set; the parser sets them from the content and url
         * attributes of an image element, and either attribute may be absent.
         */
        private String content;
        private String url;

        public ImageInfo() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * An app entry; each getter feeds the app table column named beside it.
     */
    public class AppInfo {
        /**
         * The fields are package-private and filled straight from the parser's app attributes;
         * String fields stay null when their attribute is absent, while type and status must parse
         * as integers.
         */
        String name;
        int type;
        String url;
        String icon;
        String launch;
        String owner;
        String version;
        String desc;
        String fullScreen;
        int status;

        /**
         * The constructor is package-private, and because AppInfo is a non-static inner class each
         * one is made through an AmsConfig instance (config.new AppInfo()), so only code in this
         * package creates entries.
         */
        AppInfo() {
        }

        /** name */
        public String getName() {
            return name;
        }

        /** type; 1 = web app opened in the AMS browser, otherwise an installable package. */
        public int getType() {
            return type;
        }

        /** app_url: page address of a web app, or download address of a package. */
        public String getUrl() {
            return url;
        }

        /** icon_url */
        public String getIcon() {
            return icon;
        }

        /** package_name: the package to launch. */
        public String getLaunch() {
            return launch;
        }

        /** owner: "0" main grid, "1" recommended grid. */
        public String getOwner() {
            return owner;
        }

        /** app_version: the package version name. */
        public String getVersion() {
            return version;
        }

        /** desc */
        public String getDesc() {
            return desc;
        }

        /** full_screen: passed as is to the AMS browser. */
        public String getFullScreen() {
            return fullScreen;
        }

        /** app_status: 0 shown, 1 not installed (2 is used by the banner rows). */
        public int getStatus() {
            return status;
        }
    }
}
