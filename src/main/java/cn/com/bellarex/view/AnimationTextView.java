/*
 * A TextView that holds the GifDrawable of a one-emoticon message. startGifAnimation binds that
 * drawable to this view, marks it playing and invalidates, and the drawable's draw then keeps
 * scheduling redraws of the view.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.bellarex.view.gif.GifDrawable;

/**
 * The text of a message row. A message that is one animated emoticon carries a GifDrawable in an
 * image span; the view keeps it so the row can start it again when it is bound anew.
 */
public class AnimationTextView extends TextView {

	private GifDrawable mGifDrawable;

	public AnimationTextView(Context context) {
		super(context);
	}

	public AnimationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void seGifDrawable(GifDrawable gifDrawable) {
		mGifDrawable = gifDrawable;
	}

	public GifDrawable getGifDrawable() {
		return mGifDrawable;
	}

	public void startGifAnimation() {
		if (mGifDrawable != null) {
			mGifDrawable.bindView(this);
			// setPlaying restarts the timing only when the drawable was stopped, so calling this
			// again on a playing emoticon does not send it back to frame 0.
			mGifDrawable.setPlaying(true);
			invalidate();
		}
	}
}
