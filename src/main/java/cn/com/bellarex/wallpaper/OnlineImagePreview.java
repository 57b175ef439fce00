/*
 * Previews online wallpapers one at a time and can page through the list it was given. show()
 * clears the image, starts the asynchronous load and sets which buttons work. Download and apply
 * both go through loadedFile, which returns the loader's cached file only once the image is on
 * screen. A database helper stays open for the activity's lifetime to check and record downloads,
 * and onDestroy closes it.
 */
package cn.com.bellarex.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.bellarex.theme.update.ThemeUpdateHelper;
import cn.com.bellarex.util.AsyncImageLoader2;
import cn.com.bellarex.util.BitmapUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.wallpaper.data.WallpaperDbHelper;
import cn.com.bellarex.wallpaper.xml.WallpaperItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shows one online wallpaper (extras "wallpaperItems", the wallpaper; "wallpaperItemsList" and
 * "position", the list to page through). "下载" copies the loaded image into the local list and
 * tells the grid (WallpaperGridView.dbAdd); "设为壁纸" sets it as the wallpaper.
 */
public class OnlineImagePreview extends Activity implements View.OnClickListener {

	/**
	 * May be null when the caller passed no list; the paging buttons then stay disabled.
	 */
	private List<WallpaperItem> items;
	private WallpaperItem item;
	/**
	 * Index of item in items. It stays in range because the buttons that change it are disabled at
	 * either end.
	 */
	private int position;
	private ImageView image;
	private Button previous;
	private Button next;
	private Button download;
	private Button apply;
	/**
	 * Opened in onCreate after the item check; it is null when the activity finished early.
	 */
	private WallpaperDbHelper db;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (WallpaperItem) getIntent().getSerializableExtra("wallpaperItems");
		items = (List<WallpaperItem>) getIntent().getSerializableExtra("wallpaperItemsList");
		position = getIntent().getIntExtra("position", 0);
		if (item == null) {
			finish();
			return;
		}
		db = new WallpaperDbHelper(this).open();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		previous = addButton(bar, "上一张");
		next = addButton(bar, "下一张");
		download = addButton(bar, "下载");
		apply = addButton(bar, "设为壁纸");
		root.addView(bar);
		setContentView(root);
		show();
	}

	private Button addButton(LinearLayout bar, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	private void show() {
		// Clearing first means loadedFile sees no bitmap until the new item's image arrives. A
		// click in between therefore cannot act on the previous picture.
		image.setImageDrawable(null);
		AsyncImageLoader2.showImage(image, item.getImageUrl());
		previous.setEnabled(items != null && position > 0);
		// Example: with 5 items, position 4 disables next and position 0 disables previous.
		next.setEnabled(items != null && position < items.size() - 1);
		// Checked against the database on every show, so an item downloaded earlier shows download
		// disabled.
		download.setEnabled(!isDownloaded());
	}

	private boolean isDownloaded() {
		Cursor c = db.queryByWallpaperId(item.getWallpaperId());
		try {
			// Any row with this id counts, whatever its type. The finally block closes the cursor
			// even on return.
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The image file the loader keeps for the item, or null until the loader has shown it: before
	 * that, a load of the same URL (the grid cell's) may still be writing the file.
	 */
	private File loadedFile() {
		// A null or non-bitmap drawable means the load has not finished yet.
		if (!(image.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) image.getDrawable()).getBitmap() == null) {
			return null;
		}
		String path = ThemeUpdateHelper.LocalCache.getLocalPath(item.getImageUrl());
		// An unknown cache path and a missing file both give null.
		return path != null && new File(path).isFile() ? new File(path) : null;
	}

	@Override
	public void onClick(View v) {
		if (v == previous || v == next) {
			// Reachable only with items set and a valid neighbour, because show() disables the
			// button otherwise.
			position += v == next ? 1 : -1;
			item = items.get(position);
			show();
			return;
		}
		File loaded = loadedFile();
		if (loaded == null) {
			// Download and apply both need the cached file, so neither one proceeds before the
			// image is shown.
			Toast.makeText(this, "图片尚未加载完成", Toast.LENGTH_SHORT).show();
		} else if (v == download) {
			// Example: id 101 is kept as files/wallpaper/online_101.jpg; the same id always maps
			// to the same file.
			File dest = new File(new File(getFilesDir(), "wallpaper"), "online_" + item.getWallpaperId() + ".jpg");
			// If the copy fails, nothing is recorded and no message shows, and the button stays
			// enabled for another try.
			if (FileUtils.copyFile(loaded, dest)) {
				// picres is 0 because the picture lives in the copied file.
				db.insert(item.getWallpaperId(), WallpaperDbHelper.TYPE_DOWNLOAD, 0, dest.getPath());
				WallpaperGridView.dbAdd = 1;
				download.setEnabled(false);
				Toast.makeText(this, "已下载", Toast.LENGTH_SHORT).show();
			}
		} else if (v == apply) {
			// Decoded from the cached file, not taken from the view's drawable.
			applyWallpaper(BitmapUtils.decodeFile(loaded.getPath()));
		}
	}

	private void applyWallpaper(Bitmap bitmap) {
		try {
			WallpaperManager.getInstance(this).setBitmap(bitmap);
			Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// db is null when onCreate finished before opening it.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
