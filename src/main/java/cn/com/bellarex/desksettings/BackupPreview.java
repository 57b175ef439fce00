/*
 * Shows one desk backup that DeskManager reads from the file named in the "path" extra. The screen
 * has a summary line with the two grid sizes and the shortcut count, and a four-column grid of the
 * icons of the apps the shortcuts start. A button restores the file and closes the screen. An
 * unreadable backup closes the screen at once with a toast. The whole layout is built in code.
 */
package cn.com.bellarex.desksettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.launcher.DeskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One desk backup (extra "path"): its grid sizes and the icons of its shortcuts; "恢复此备份"
 * puts it back as the desk.
 */
public class BackupPreview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// String.valueOf turns a missing extra into a file named "null" instead of throwing a
		// NullPointerException here.
		final File file = new File(String.valueOf(getIntent().getStringExtra("path")));
		JSONObject backup = DeskManager.getInstance().readBackup(file);
		if (backup == null) {
			Toast.makeText(this, "备份无法读取", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(file.getName());
		JSONArray favorites = backup.optJSONArray("favorites");
		List<Bitmap> icons = new ArrayList<Bitmap>();
		// Shortcuts whose app icon can't be loaded are skipped, so the grid can hold fewer icons
		// than the count in the summary.
		for (int i = 0; favorites != null && i < favorites.length(); i++) {
			Bitmap icon = loadIcon(favorites.optJSONObject(i).optString("intent"));
			if (icon != null) {
				icons.add(icon);
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView summary = new TextView(this);
		// An unset size (0) shows as 4X5.
		summary.setText("桌面 " + grid(backup.optInt("cell"), "4X5") + "，应用 " + grid(backup.optInt("apps"), "4X5") + "，"
				+ (favorites == null ? 0 : favorites.length()) + "个图标");
		root.addView(summary);
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setAdapter(new PrepicAdapter(this, icons));
		// Height 0 with weight 1 lets the grid take all the space left between the summary and the
		// button.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button restore = new Button(this);
		restore.setText("恢复此备份");
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The restore runs on the UI thread inside the click handler, and the screen
				// closes whatever the result.
				boolean done = DeskManager.getInstance().restore(file);
				Toast.makeText(BackupPreview.this, done ? "已恢复" : "恢复失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		root.addView(restore);
		setContentView(root);
	}

	/**
	 * Writes a size stored as two digits, tens digit first: 45 gives "4X5" and 0 gives the unset
	 * text.
	 */
	private static String grid(int xy, String unset) {
		return xy == 0 ? unset : xy / 10 + "X" + xy % 10;
	}

	/** The icon of the app a shortcut starts, drawn into a bitmap; null when it is not installed. */
	private Bitmap loadIcon(String intentUri) {
		try {
			Drawable drawable = getPackageManager().getActivityIcon(Intent.parseUri(intentUri, 0));
			// Math.max(1, ...) keeps createBitmap from getting a zero or negative size, since a
			// drawable without an intrinsic size reports -1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
