/*
 * Holds one local wallpaper as read-only values. Consumers treat a null path as a drawable
 * wallpaper shown from res, and a non-null path as an image file to decode.
 */
package cn.com.bellarex.wallpaper.data;

/**
 * One wallpaper of the local list: a drawable resource (type 0), a picture of the user's
 * (type 1) or a downloaded one (type -3, path is the file).
 */
public class HostWallpaperItem {
	private final String wallpaperId;
	private final int res;
	private final String path;

	public HostWallpaperItem(String wallpaperId, int res, String path, int type) {
		this.wallpaperId = wallpaperId;
		this.res = res;
		this.path = path;
	}

	public String getWallpaperId() {
		return wallpaperId;
	}

	public int getRes() {
		return res;
	}

	public String getPath() {
		return path;
	}
}
