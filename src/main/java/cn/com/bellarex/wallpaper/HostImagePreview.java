/*
 * Shows one local wallpaper picked from the grid's static hostList and lets the user apply or
 * remove it. onCreate reads the index, builds the image and a button bar in code, and decodes a
 * file wallpaper once into bitmap. onClick then applies that bitmap or the drawable resource. Or
 * it deletes the row and file and leaves flags on WallpaperGridView for the grid to read after
 * this activity finishes.
 */
package cn.com.bellarex.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.bellarex.util.BitmapUtils;
import cn.com.bellarex.wallpaper.data.HostWallpaperItem;
import cn.com.bellarex.wallpaper.data.WallpaperDbHelper;

import java.io.File;
import java.io.IOException;

/**
 * Shows one wallpaper of the local list (extra "id", its index in WallpaperGridView.hostList).
 * "设为壁纸" sets it as the wallpaper; "删除" takes a picture or downloaded wallpaper out of the
 * list and tells the grid (WallpaperGridView.delete, deleteId, wallpaperId).
 */
public class HostImagePreview extends Activity implements View.OnClickListener {

	private int index;
	private HostWallpaperItem item;
	/** The picture of a wallpaper with a path, decoded once for the screen and for setting it. */
	private Bitmap bitmap;
	private Button apply;
	private Button delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("id", -1);
		// A missing extra gives -1. That, or an index outside the current list, ends the activity
		// before item is ever used.
		if (WallpaperGridView.hostList == null || index < 0 || index >= WallpaperGridView.hostList.size()) {
			finish();
			return;
		}
		item = WallpaperGridView.hostList.get(index);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (item.getPath() == null) {
			image.setImageResource(item.getRes());
		} else {
			bitmap = BitmapUtils.decodeFile(item.getPath());
			image.setImageBitmap(bitmap);
		}
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		apply = addButton(bar, "设为壁纸");
		delete = addButton(bar, "删除");
		// Drawable wallpapers have no file or row to remove, so delete is clickable only when
		// there is a path. The delete branch of onClick relies on this when it builds the File.
		delete.setEnabled(item.getPath() != null);
		root.addView(bar);
		setContentView(root);
	}

	private Button addButton(LinearLayout bar, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == apply) {
			try {
				WallpaperManager manager = WallpaperManager.getInstance(this);
				if (item.getPath() == null) {
					// A resource wallpaper goes to the wallpaper manager by its id, with no bitmap
					// decoded here.
					manager.setResource(item.getRes());
				} else {
					manager.setBitmap(bitmap);
				}
				Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
			}
		} else if (v == delete) {
			WallpaperDbHelper db = new WallpaperDbHelper(this).open();
			// Removes every row with this wallpaper id, then the file. The grid learns of it only
			// through the static fields set below.
			db.delete(item.getWallpaperId());
			db.close();
			new File(item.getPath()).delete();
			// The grid reads these after this activity finishes; index names the entry in hostList
			// to drop.
			WallpaperGridView.delete = 1;
			WallpaperGridView.deleteId = index;
			WallpaperGridView.wallpaperId = item.getWallpaperId();
			finish();
		}
	}
}
