/*
 * An ImageView that draws a filled rectangle over its image, rising from the bottom of the padded
 * area to a height in proportion to the last volume set.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The microphone of the voice-input panel: over its image a bar rises with the input volume.
 */
public class VolumeMicrophone extends ImageView {

	/** The loudest volume the recognizer reports. */
	public static final int MAX_VOLUME = 30;

	private final Paint mPaint = new Paint();
	private int mVolume;

	public VolumeMicrophone(Context context) {
		super(context);
		init();
	}

	public VolumeMicrophone(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VolumeMicrophone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(0x8800AA00);
	}

	/** volume runs from 0 to MAX_VOLUME. */
	public void setVolume(int volume) {
		// The clamp turns out-of-range values into an empty or a full bar; invalidate then redraws
		// it.
		mVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mVolume > 0) {
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Multiplying before dividing keeps integer precision. A view 120 px tall with 10 px
			// padding at top and bottom leaves 100 px; volume 15 gives 50 px, so the bar's top is
			// at 120 - 10 - 50 = 60.
			int top = getHeight() - getPaddingBottom() - height * mVolume / MAX_VOLUME;
			canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom(), mPaint);
		}
	}
}
