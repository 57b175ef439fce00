/*
 * Lays out a title row, a 3 dp indicator strip and its own ViewPager in one column. Callers set
 * the pager's adapter through getViewPager and the titles through initTitle, one title per page.
 * All tab state comes from the pager: its scrolling moves the indicator, its page selection
 * recolours the titles and notifies the listener, and a title tap only sets the pager's current
 * item.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a pager: a tap on a title turns to its page, and the title of the
 * current page is highlighted and underlined by an indicator that follows the swipe.
 */
public class TabScrollView extends LinearLayout {

	public interface TabChangeListener {
		void onTabSelected(int position);
	}

	private static final int SELECTED_COLOR = 0xFF2C8FD8;
	private static final int NORMAL_COLOR = Color.DKGRAY;

	private final LinearLayout mTitleRow;
	private final View mIndicator;
	private final ViewPager mViewPager;
	/**
	 * Empty until initTitle runs, so the indicator and colour code does nothing while there are no
	 * titles.
	 */
	private TextView[] mTitles = new TextView[0];
	private TabChangeListener mTabChangeListener;

	public TabScrollView(Context context) {
		this(context, null);
	}

	public TabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());

		mTitleRow = new LinearLayout(context);
		mTitleRow.setOrientation(HORIZONTAL);
		addView(mTitleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mIndicator = new View(context);
		mIndicator.setBackgroundColor(SELECTED_COLOR);
		// Width starts at 0; onSizeChanged gives it the width of one tab once titles exist.
		addView(mIndicator, new LayoutParams(0, indicatorHeight));

		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (mTitles.length > 0) {
					// Each tab is width / count wide. On a 720 px view with 3 tabs, halfway from
					// page 1 to page 2 (position 1, offset 0.5) puts the indicator at 1.5 * 240 =
					// 360 px.
					mIndicator.setTranslationX((position + offset) * getWidth() / mTitles.length);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mTabChangeListener != null) {
					mTabChangeListener.onTabSelected(position);
				}
			}
		});
	}

	public void initTitle(String[] titles) {
		mTitleRow.removeAllViews();
		mTitles = new TextView[titles.length];
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(titles[i]);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, padding, 0, padding);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the pager; the colouring and the listener follow from
					// onPageSelected.
					mViewPager.setCurrentItem(position);
				}
			});
			mTitles[i] = title;
			mTitleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// Colours the titles for the page already shown, since no page-selected event comes for
		// that page.
		select(mViewPager.getCurrentItem());
	}

	public void updateText(int position, String text) {
		if (position >= 0 && position < mTitles.length) {
			mTitles[position].setText(text);
		}
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setTabChangeListener(TabChangeListener listener) {
		mTabChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mTitles.length > 0) {
			// Width and offset are both fractions of the view's width, so they are recomputed from
			// the new width. This runs only on a size change, and it uses the title count at that
			// time.
			mIndicator.getLayoutParams().width = w / mTitles.length;
			mIndicator.setTranslationX(mViewPager.getCurrentItem() * w / mTitles.length);
			mIndicator.requestLayout();
		}
	}

	private void select(int position) {
		for (int i = 0; i < mTitles.length; i++) {
			mTitles[i].setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}
}
