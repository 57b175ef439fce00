/*
 * ViewPager that can be made to ignore touch entirely and that, when its height is wrap_content or
 * otherwise bounded, sizes itself to its tallest child. Touch blocking is toggled through
 * setNeedMove; measurement runs twice, once normally and once with an exact height.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AutoViewPager extends ViewPager {
	/**
	 * When true, both touch hooks return false, so the pager neither intercepts nor handles
	 * swipes.
	 */
	private boolean mIsNeedMove;
	
	public AutoViewPager(Context context) {
		super(context);
	}
	
	public AutoViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsNeedMove) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsNeedMove) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	public void setNeedMove(boolean isNeedMove) {
		mIsNeedMove = isNeedMove;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only an AT_MOST height spec triggers child-based sizing; with EXACTLY or UNSPECIFIED the
        // first measure stands.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

        
        if (wrapHeight) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Children are measured at the pager's first-pass width, forced exact, so their
            // heights are taken at the width they will be shown.
            int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int h = 0;

            // Check each child view, the height of the biggest
            // view is set to the height of all view.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child may be at most the first-pass height. For children of 120, 300 and
                // 200 px, h ends at 300.
                child.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

                int childHeight = child.getMeasuredHeight();
                if (childHeight > h) h = childHeight;
            }

            // Re-measures with the tallest child height as an exact spec; with no children h stays
            // 0 and the pager gets zero height.
            super.onMeasure(w, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

    }
	
}
