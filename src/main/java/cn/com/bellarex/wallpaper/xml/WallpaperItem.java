/*
 * Holds one entry of the online list as two immutable strings. It is Serializable so a single item
 * and a whole list can travel between activities as intent extras, which is how OnlineImagePreview
 * receives them.
 */
package cn.com.bellarex.wallpaper.xml;

import java.io.Serializable;

/**
 * One wallpaper of the online list: its id and the address of its image.
 */
public class WallpaperItem implements Serializable {
	/**
	 * Fixed, so serialized forms keep matching as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String wallpaperId;
	private final String imageUrl;

	public WallpaperItem(String wallpaperId, String imageUrl) {
		this.wallpaperId = wallpaperId;
		this.imageUrl = imageUrl;
	}

	public String getWallpaperId() {
		return wallpaperId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
