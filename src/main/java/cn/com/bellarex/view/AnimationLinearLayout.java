/*
 * LinearLayout that repaints itself whenever any drawable calls back to it, so frame-by-frame
 * animations on it or its children redraw.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 为运行AnimationDrawable而特殊处理的LinearLayout */
public class AnimationLinearLayout extends LinearLayout {

	public AnimationLinearLayout(Context context) {
		super(context);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * AnimationDrawable通过Drawable的回调切换动画帧，这里在回调时额外刷新整个容器View。
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		super.invalidateDrawable(drawable);
		// Invalidates the whole layout rather than only the drawable's dirty bounds, so every
		// frame change forces a full redraw.
		invalidate();
	}
	
	// 接受任意Drawable的回调
	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Because every drawable passes this check, super.invalidateDrawable also invalidates for
		// drawables this view does not own.
		return true;
	}

}
