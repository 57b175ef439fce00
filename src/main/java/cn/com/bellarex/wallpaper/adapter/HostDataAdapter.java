/*
 * Supplies the local wallpaper grid with one cropped image cell per HostWallpaperItem. Cells are
 * plain ImageViews recycled through convertView. Each call fills the cell from the item's drawable
 * resource, or decodes its file down to the cell size.
 */
package cn.com.bellarex.wallpaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.bellarex.launcher.DensityUtil;
import cn.com.bellarex.util.BitmapUtils;
import cn.com.bellarex.wallpaper.data.HostWallpaperItem;

import java.util.List;

/**
 * The local wallpaper grid: one thumbnail a wallpaper, from its drawable or its file.
 */
public class HostDataAdapter extends BaseAdapter {

	private final Context context;
	private final List<HostWallpaperItem> items;
	/**
	 * 160 dp in pixels, used both as the cell height and as the decode bound.
	 */
	private final int cellHeight;

	public HostDataAdapter(Context context, List<HostWallpaperItem> items) {
		this.context = context;
		this.items = items;
		this.cellHeight = DensityUtil.dipToPx(context, 160);
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter creates is an ImageView.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
		}
		HostWallpaperItem item = items.get(position);
		if (item.getPath() == null) {
			view.setImageResource(item.getRes());
		} else {
			// Decoded again on every call, including for a recycled cell, with the cell height as
			// both bounds.
			view.setImageBitmap(BitmapUtils.decodeSampledFile(item.getPath(), cellHeight, cellHeight));
		}
		return view;
	}
}
