/*
 * Builds new entry animations for message rows from a shared singleton whose only state is the
 * duration. Callers call init once with a Context to take the platform's medium animation time,
 * then ask for photo or bubble animations. Each getter reads the duration at the moment it is
 * called, so animations made before init run 300 ms.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * The animations of a newly arrived message row: the bubble grows out of its sender's side and
 * the portrait fades in. Each call gives a new animation, so rows never share one.
 */
public class AnimationHelper {

	private static AnimationHelper sInstance;

	private long mDuration = 300;

	private AnimationHelper() {
	}

	public static synchronized AnimationHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AnimationHelper();
		}
		return sInstance;
	}

	public void init(Context context) {
		mDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
	}

	public Animation getRightPhotoAnimation() {
		return photo();
	}

	public Animation getLeftPhotoAnimation() {
		return photo();
	}

	public Animation getRightBubbleAnimation() {
		return bubble(1f);
	}

	public Animation getLeftBubbleAnimation() {
		return bubble(0f);
	}

	private Animation photo() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(mDuration);
		return animation;
	}

	// pivotX 1 grows the bubble from its right edge (own messages), 0 from its left edge.
	private Animation bubble(float pivotX) {
		// false lets each child keep its own interpolator, so only the scale overshoots and the
		// fade does not.
		AnimationSet set = new AnimationSet(false);
		// Starts at 30 percent size with pivotY 1 on the bottom edge, so the bubble grows out of
		// its bottom-left or bottom-right corner.
		ScaleAnimation scale = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
				Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1f);
		scale.setInterpolator(new OvershootInterpolator());
		set.addAnimation(scale);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(mDuration);
		return set;
	}
}
