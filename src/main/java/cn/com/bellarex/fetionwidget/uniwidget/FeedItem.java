/*
 * Holds one feed row; a null portraitUri shows the default icon.
 */
package cn.com.bellarex.fetionwidget.uniwidget;

import android.net.Uri;

public class FeedItem {
	public String name;
	public String summary;
	public String time;
	public String feedId;
	public Uri portraitUri;
}
