/*
 * Carries one cell of the online grid. The id, image URL and showState are fixed at construction,
 * and only state can change afterwards, through setState. OnlineDataAdapter reads isShowState and
 * getState together to decide whether to draw the downloaded mark.
 */
package cn.com.bellarex.wallpaper.data;

/**
 * One cell of the online grid: the wallpaper, whether it is already in the local list
 * ("download") or not ("undownload"), and whether the grid marks that state.
 */
public class OnlineWallpaperItem {
	private final String wallpaperId;
	/**
	 * The only mutable field. The grid compares it with "download" exactly, so any other string or
	 * null counts as not downloaded.
	 */
	private String state;
	private final String imgUrl;
	private final boolean showState;

	public OnlineWallpaperItem(String wallpaperId, String state, String imgUrl, boolean showState) {
		this.wallpaperId = wallpaperId;
		this.state = state;
		this.imgUrl = imgUrl;
		this.showState = showState;
	}

	public String getWallpaperId() {
		return wallpaperId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isShowState() {
		return showState;
	}
}
