/*
 * Decodes a normal PNG and a pressed PNG at a given source density, scales both to the system
 * display density and wraps them in a StateListDrawable that swaps them on touch.
 */
package cn.com.bellarex.launcher.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;

/**
 * Builds a pressed/normal drawable from two theme PNG files.
 */
public class StateDrawableFactory {

	/**
	 * The images are taken as drawn for densityDpi and scaled to the screen. Returns null when
	 * either file is missing or cannot be decoded.
	 */
	public static StateListDrawable createStateDrawable(String normalPngPath, String pressedPngPath, int densityDpi) {
		Resources res = Resources.getSystem();
		Bitmap normal = decode(normalPngPath, densityDpi, res);
		Bitmap pressed = decode(pressedPngPath, densityDpi, res);
		if (normal == null || pressed == null) {
			return null;
		}
		StateListDrawable drawable = new StateListDrawable();
		// Order matters: StateListDrawable uses the first entry whose state set matches, and the
		// empty set matches every state, so the pressed entry must be added first.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(res, pressed));
		drawable.addState(new int[] {}, new BitmapDrawable(res, normal));
		return drawable;
	}

	private static Bitmap decode(String path, int densityDpi, Resources res) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = densityDpi;
		// Example: files drawn for 240 dpi and shown on a 480 dpi screen decode at twice their
		// size, so a 100-pixel-wide image becomes 200 pixels wide.
		opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
		opts.inScaled = true;
		return BitmapFactory.decodeFile(path, opts);
	}
}
