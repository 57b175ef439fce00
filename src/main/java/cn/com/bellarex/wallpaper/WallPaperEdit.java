/*
 * Lets the user apply a picture chosen elsewhere, working from a private copy of it. onCreate
 * copies the content at the intent's URI into files/wallpaper and decodes a reduced version for
 * display. If either step fails, it quits with a message. Applying decodes the copy at full size,
 * sets it, and records it in the database with the file name as its id; cancelling removes the
 * copy.
 */
package cn.com.bellarex.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.bellarex.util.BitmapUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.wallpaper.data.WallpaperDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture the user picked (the intent's data). "设为壁纸" sets it as the wallpaper and
 * keeps a copy in the local list (WallpaperGridView.dbAdd); "取消" leaves.
 */
public class WallPaperEdit extends Activity implements View.OnClickListener {

	/**
	 * Named from the current time in milliseconds, as photo_<millis>.jpg, so each pick gets its
	 * own file. The file name also serves as the wallpaper id in the database.
	 */
	private File copy;
	private Button apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		copy = new File(new File(getFilesDir(), "wallpaper"), "photo_" + System.currentTimeMillis() + ".jpg");
		// A null URI skips the copy, and a copy that cannot be decoded also gives null. The 1024
		// by 1024 request applies only to this preview; apply decodes the copy again.
		Bitmap picture = uri != null && copyPicture(uri, copy) ? BitmapUtils.decodeSampledFile(copy.getPath(), 1024, 1024) : null;
		if (picture == null) {
			// Removes a partial or undecodable copy, so a failed pick leaves no file behind.
			copy.delete();
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(picture);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		apply = new Button(this);
		apply.setText("设为壁纸");
		apply.setOnClickListener(this);
		bar.addView(apply, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(this);
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);
	}

	private boolean copyPicture(Uri uri, File dest) {
		// The wallpaper folder may not exist yet, and FileOutputStream does not create folders.
		FileUtils.ensureParentDir(dest);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// A provider may return no stream, which counts as a failed copy.
			if (in == null) {
				return false;
			}
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == apply) {
			try {
				Bitmap bitmap = BitmapUtils.decodeFile(copy.getPath());
				WallpaperManager.getInstance(this).setBitmap(bitmap);
				WallpaperDbHelper db = new WallpaperDbHelper(this).open();
				// The row is recorded only after setBitmap succeeds; an IOException skips both the
				// insert and the grid flag.
				db.insert(copy.getName(), WallpaperGridView.PIC_TYPE_PHOTO, 0, copy.getPath());
				db.close();
				WallpaperGridView.dbAdd = 1;
				Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
			}
			// Finishes after success or failure alike.
			finish();
		} else {
			// Cancel removes the copy, since nothing refers to it yet.
			copy.delete();
			finish();
		}
	}
}
