/*
 * Collects the items and page numbers of one parsed list page. The setters are package-private, so
 * only code in this package, the XML parser, fills in the page numbers. Items are added through
 * the list that getItems returns.
 */
package cn.com.bellarex.wallpaper.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the online wallpaper list.
 */
public class WallpaperList {
	private final List<WallpaperItem> items = new ArrayList<WallpaperItem>();
	/**
	 * Stays 0 until set, which is also what the parser stores for a missing or bad value.
	 */
	private int currentPage;
	private int totalPage;

	public List<WallpaperItem> getItems() {
		return items;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
