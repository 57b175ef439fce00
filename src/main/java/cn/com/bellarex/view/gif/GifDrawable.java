/*
 * Decodes a GIF once into a Movie, or into a still Bitmap when Movie fails, and draws it scaled to
 * its bounds. draw picks a frame from the time since setPlaying(true) and renders it into a cached
 * bitmap the first time that frame is needed. While playing and bound to a live view, draw also
 * schedules the next redraw of that view, so bindView and setPlaying are what start the cycle.
 */
package cn.com.bellarex.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import cn.com.bellarex.view.AnimationTextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An animated emoticon: the GIF file of one emotion code, drawn frame by frame into its bounds.
 * Frames are rendered once and kept in the frame cache (cleared by EmotionParser to free memory);
 * while playing, the bound text view is redrawn every frame. Where Movie can't decode the file,
 * BitmapFactory's first frame shows as a still picture.
 */
public class GifDrawable extends Drawable {

	private static final int FRAME_MS = 100;

	private final Movie mMovie;
	private final Bitmap mStill;
	private final Map<Integer, Bitmap> mFrameCache = new HashMap<Integer, Bitmap>();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private WeakReference<View> mView;
	private boolean mPlaying;
	private long mStartTime;

	public GifDrawable(Context context, String emotionCode, String gifPath) throws IOException {
		Movie movie = Movie.decodeFile(gifPath);
		// A Movie with zero width or height counts as not decoded, so the still-image path takes
		// over.
		mMovie = movie != null && movie.width() > 0 && movie.height() > 0 ? movie : null;
		mStill = mMovie == null ? BitmapFactory.decodeFile(gifPath) : null;
		// Throwing here guarantees that one of mMovie and mStill is set, which draw and the size
		// getters rely on.
		if (mMovie == null && mStill == null) {
			throw new IOException("not a GIF: " + gifPath);
		}
	}

	/** The view whose text shows this drawable; it is redrawn while the animation plays. */
	public void bindView(AnimationTextView view) {
		// Held weakly so the drawable does not keep the view alive; once the view is collected,
		// the redraws simply stop.
		mView = new WeakReference<View>(view);
	}

	public Map<Integer, Bitmap> getFrameCache() {
		return mFrameCache;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setPlaying(boolean playing) {
		if (playing && !mPlaying) {
			mStartTime = SystemClock.uptimeMillis();
		}
		mPlaying = playing;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mMovie == null) {
			canvas.drawBitmap(mStill, null, getBounds(), mPaint);
			return;
		}
		int duration = mMovie.duration();
		int frame = 0;
		if (mPlaying && duration > 0) {
			// Frames are 100 ms steps of the looping time: 1234 ms after the start of an 850 ms
			// movie gives 384 ms, which is frame 3, rendered at 300 ms. When the drawable is
			// stopped it shows frame 0.
			frame = (int) ((SystemClock.uptimeMillis() - mStartTime) % duration) / FRAME_MS;
		}
		Bitmap bitmap = mFrameCache.get(frame);
		// The cache keeps one full-size ARGB bitmap per 100 ms step, so an 850 ms movie holds up
		// to 9 of them.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
			mMovie.setTime(frame * FRAME_MS);
			mMovie.draw(new Canvas(bitmap), 0, 0);
			mFrameCache.put(frame, bitmap);
		}
		canvas.drawBitmap(bitmap, null, getBounds(), mPaint);
		View view = mView != null ? mView.get() : null;
		// A movie no longer than one frame never changes, so no redraw is scheduled for it.
		if (mPlaying && duration > FRAME_MS && view != null) {
			view.postInvalidateDelayed(FRAME_MS);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mMovie != null ? mMovie.width() : mStill.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mMovie != null ? mMovie.height() : mStill.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
