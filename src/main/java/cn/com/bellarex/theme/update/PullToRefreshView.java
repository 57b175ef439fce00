/*
 * Watches touches before passing them on. ACTION_DOWN stores the start y, and each ACTION_MOVE
 * checks the travel against a fixed distance and asks the first AbsListView child whether it sits
 * at its top or end. A passing move marks that edge as refreshing, shows its bar if enabled and
 * calls its listener, while events still reach the children.
 */
package cn.com.bellarex.theme.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout around one list or grid that asks for more data when the list, scrolled to
 * its top, is pulled down (header refresh) or, scrolled to its end, is pushed up (footer
 * refresh). While a refresh runs, a progress bar shows at that edge if the edge's loading view is
 * enabled; the listener ends it with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Runs on the UI thread inside touch dispatch. Until onHeaderRefreshComplete is called,
	 * neither edge can start another refresh.
	 */
	public interface HeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface FooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private final ProgressBar headerView;
	private final ProgressBar footerView;
	/**
	 * Travel needed before a pull counts: four touch slops, so a slop of 8 px gives 32 px.
	 */
	private final int pullDistance;
	private boolean showHeaderLoadingView = true;
	private boolean showFooterLoadingView = true;
	/**
	 * At most one of these flags is true. Each start method refuses while either is set, so a pull
	 * at the other edge waits for the first refresh to complete.
	 */
	private boolean headerRefreshing;
	private boolean footerRefreshing;
	private HeaderRefreshListener headerRefreshListener;
	private FooterRefreshListener footerRefreshListener;
	private float downY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		headerView = newLoadingView(context);
		footerView = newLoadingView(context);
	}

	private static ProgressBar newLoadingView(Context context) {
		ProgressBar bar = new ProgressBar(context);
		bar.setVisibility(GONE);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bars join the layout only here, after XML inflation. The header goes to index 0
		// above the list and the footer to the end, each with its own copy of the params.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(headerView, 0, lp);
		addView(footerView, new LayoutParams(lp));
	}

	public void setShowHeaderLoadingView(boolean show) {
		showHeaderLoadingView = show;
	}

	public void setShowFooterLoadingView(boolean show) {
		showFooterLoadingView = show;
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved down. A down at 100 and a move at 140 give 40, beyond
			// a 32 px distance, so a list at its top starts a header refresh.
			float dy = ev.getY() - downY;
			if (dy > pullDistance && isAtTop()) {
				startHeaderRefresh();
			} else if (-dy > pullDistance && isAtBottom()) {
				startFooterRefresh();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startHeaderRefresh() {
		if (headerRefreshing || footerRefreshing || headerRefreshListener == null) {
			return;
		}
		// Set before the callback, so a listener that completes at once does clear it. Repeated
		// moves in the same gesture then return early.
		headerRefreshing = true;
		if (showHeaderLoadingView) {
			headerView.setVisibility(VISIBLE);
		}
		headerRefreshListener.onHeaderRefresh(this);
	}

	private void startFooterRefresh() {
		if (headerRefreshing || footerRefreshing || footerRefreshListener == null) {
			return;
		}
		footerRefreshing = true;
		if (showFooterLoadingView) {
			footerView.setVisibility(VISIBLE);
		}
		footerRefreshListener.onFooterRefresh(this);
	}

	private AbsListView getList() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
		}
		return null;
	}

	private boolean isAtTop() {
		AbsListView list = getList();
		// With no list or an empty one, both edges count as reached, so a pull in either direction
		// can start a refresh.
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// Index 0 must be first and its top must not sit above the top padding, so a list scrolled
		// even a few pixels does not count.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isAtBottom() {
		AbsListView list = getList();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last visible item must be the adapter's last and must end inside the bottom padding.
		// With height 800 and padding 10, its bottom must be 790 or less.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
