/*
 * Draws one extra header view over a ListView's rows, placed and styled by the adapter for the
 * first visible position. setPinnedHeaderView supplies the view, setAdapter keeps the adapter only
 * if it implements PinnedHeaderAdapter, and measure and layout size the header along with the
 * list. onPinnedHeaderScroll, called from layout and from the scroll listener, asks the adapter
 * for the state, moves the header and sets a visibility flag. dispatchDraw then paints the header
 * after the rows, so it sits on top. Without both a header and such an adapter, nothing is drawn.
 */
package cn.com.bellarex.view.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the section header of its first visible row drawn at the top. The adapter
 * decides per position whether the header is hidden, shown, or pushed up by the next section.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * The list's adapter implements this; with any other adapter the header is left unmanaged.
	 */
	public interface PinnedHeaderAdapter {
		/** 0 = header gone, 1 = header visible, 2 = header pushed up by the next section. */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 0 to 255. State 1 always passes 255, and state 2 passes less only when
		 * the dynamic alpha effect is on.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Only onPinnedHeaderScroll sets this and dispatchDraw reads it, so the header is always drawn
	 * in the state last computed.
	 */
	private boolean mHeaderViewVisible;
	private boolean mDynamicAlpha;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// The header would otherwise be drawn over the faded top edge.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setEnabledPinnedHeaderDynamicAlphaEffect(boolean enabled) {
		mDynamicAlpha = enabled;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface sets this to null, which makes onPinnedHeaderScroll
		// return at once and leaves the visibility flag unchanged.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured by hand with the list's own
			// specs. Layout and the state 2 offset both use this measured size.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Each layout pass recomputes the header state, so a new adapter or data set places
			// the header before any scroll happens.
			onPinnedHeaderScroll(getFirstVisiblePosition());
		}
	}

	/** Called from the scroll listener with the first visible position. */
	public void onPinnedHeaderScroll(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			// Only the flag changes and the header keeps its position; a later state 1 or 2 moves
			// it back where needed.
			mHeaderViewVisible = false;
			break;
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out again only if an earlier state 2 pushed it up, which avoids a
			// layout call on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			}
			mHeaderViewVisible = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			if (firstView == null) {
				// With no rows there is nothing to push against, so the header keeps its last
				// position and visibility.
				break;
			}
			// The header slides up with the bottom of the last row of its section.
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			// Example: with a header 40 high and the first row's bottom at 25, y = -15 and the
			// header spans -15 to 25. A bottom at 40 or more keeps y at 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			// In the same example with the effect on, alpha is 255 * (40 - 15) / 40 = 159 by
			// integer division. A headerHeight of 0 (header not laid out yet) falls back to full
			// alpha and avoids dividing by zero.
			int alpha = mDynamicAlpha && headerHeight > 0 ? MAX_ALPHA * (headerHeight + y) / headerHeight : MAX_ALPHA;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight() + y);
			}
			mHeaderViewVisible = true;
			break;
		}
		// Redraws even when the state is unchanged, so the new position and alpha appear.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so it covers whatever row lies beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
