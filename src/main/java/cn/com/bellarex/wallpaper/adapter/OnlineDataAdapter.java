/*
 * Feeds the online wallpaper grid from a list of OnlineWallpaperItem cells. Each cell is a
 * FrameLayout with the image at child 0 and the downloaded mark at child 1. getView reuses those
 * children from recycled cells, restarts the image load for the item's URL and shows the mark
 * according to the item's state. notifyAdatperUIAndDate swaps in a new list and redraws.
 */
package cn.com.bellarex.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.launcher.DensityUtil;
import cn.com.bellarex.util.AsyncImageLoader2;
import cn.com.bellarex.wallpaper.data.OnlineWallpaperItem;
import cn.com.bellarex.wallpaper.xml.WallpaperItem;

import java.util.List;

/**
 * The online wallpaper grid: each cell loads its image in the background and, for wallpapers
 * already in the local list, shows a "已下载" mark.
 */
public class OnlineDataAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Replaced as a whole by notifyAdatperUIAndDate, never changed in place.
	 */
	private List<OnlineWallpaperItem> items;
	private final int cellHeight;

	public OnlineDataAdapter(Context context, List<OnlineWallpaperItem> items, List<WallpaperItem> wallpaperItems) {
		this.context = context;
		this.items = items;
		this.cellHeight = DensityUtil.dipToPx(context, 160);
	}

	/**
	 * Takes the cells anew (their download states may have changed) and redraws the grid. The
	 * cells carry all the grid shows, so the wallpaper list is not kept.
	 */
	public void notifyAdatperUIAndDate(List<WallpaperItem> wallpaperItems, List<OnlineWallpaperItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			cell = new FrameLayout(context);
			// Fixed height of 160 dp; the width follows the grid column.
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			TextView mark = new TextView(context);
			mark.setText("已下载");
			mark.setTextColor(Color.WHITE);
			// Half-transparent black behind white text keeps the mark readable over any image.
			mark.setBackgroundColor(0x80000000);
			// Added second, so getView finds it at index 1; the image added before it is index 0.
			cell.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		}
		OnlineWallpaperItem item = items.get(position);
		ImageView image = (ImageView) cell.getChildAt(0);
		// Otherwise a recycled cell would show the previous item's image until the new one loads.
		image.setImageDrawable(null);
		AsyncImageLoader2.showImage(image, item.getImgUrl());
		// The mark shows only when the item asks for it and its state is exactly "download"; a
		// null state reads as not downloaded.
		cell.getChildAt(1).setVisibility(item.isShowState() && "download".equals(item.getState()) ? View.VISIBLE : View.GONE);
		return cell;
	}
}
