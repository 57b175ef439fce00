/*
 * A ListView that acts only on size changes: after the list gets shorter, it jumps to the last row
 * if it was at or near the end.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of the conversation screens. It shows every message of the conversation, so
 * older messages are reached by scrolling up; it keeps the list at the newest row when the
 * keyboard or the input panel shrinks it.
 */
public class PullDownRefreshListView extends ListView {

	public PullDownRefreshListView(Context context) {
		super(context);
	}

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullDownRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A list that showed its last row before it got shorter shows it again afterwards.
		if (h < oldh && getCount() > 0 && getLastVisiblePosition() >= getCount() - 2) {
			// Near the end means one of the last two rows was visible. With 50 rows, a last
			// visible position of 48 or 49 selects row 49; a list that grew, or an empty one, is
			// left alone.
			setSelection(getCount() - 1);
		}
	}
}
