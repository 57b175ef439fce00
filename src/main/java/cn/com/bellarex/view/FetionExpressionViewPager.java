/*
 * Builds its whole layout in code: a column holding the two emoticon pagers, one dot indicator and
 * the tab row, with only one pager visible at a time. The constructor loads the code array, the
 * frame array and the installed animated emoticons before it creates the pagers, because each
 * adapter is filled when it is made. A tap on an adapter is turned into a code, looked up by
 * position in mCodes or mDynamicKeys, and passed to the listener. Page changes and tab taps keep
 * the shared dot indicator in step with the visible pager.
 */
package cn.com.bellarex.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.FetionExpressionPagerAdapter;
import cn.com.bellarex.util.EmotionLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * The emoticon panel of the conversation screens: pages of the built-in emoticons (each page ends
 * with a delete key) and, when animated emoticons are installed, a second set of pages of those,
 * chosen with a row of two tabs. A tap gives the listener the emotion code to put in the message.
 */
public class FetionExpressionViewPager extends FrameLayout {

	/** The built-in emoticons, put into the text as their code. */
	public static final int TYPE_STATIC = 0;
	/** The installed animated emoticons, each sent as a message of its own. */
	public static final int TYPE_DYNAMIC = 3;

	public interface OnExpressionListener {
		void onExpressionClick(String code, int type);

		void onDeleteClick();
	}

	private final ViewPager[] mPagers = new ViewPager[2];
	private final FetionExpressionPagerAdapter[] mAdapters = new FetionExpressionPagerAdapter[2];
	private final PageControlView mPageControlView;
	private final LinearLayout mTabRow;
	/**
	 * Emotion codes in the same order as the frame array, so the position of a static tap indexes
	 * both arrays.
	 */
	private String[] mCodes;
	/**
	 * Keys of the animated emoticons, filled in the same loop as their files, so index i of the
	 * dynamic pages names file i.
	 */
	private final ArrayList<String> mDynamicKeys = new ArrayList<String>();
	private OnExpressionListener mListener;

	public FetionExpressionViewPager(Context context) {
		this(context, null);
	}

	public FetionExpressionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mCodes = getResources().getStringArray(R.array.new_fetionexpression_code_array);
		String[] frames = getResources().getStringArray(R.array.new_fetionexpression_frame_array);
		Map<String, String> dynamic = EmotionLoader.loadDynamicEmotion(context);
		ArrayList<String> dynamicFiles = new ArrayList<String>();
		for (Map.Entry<String, String> entry : dynamic.entrySet()) {
			mDynamicKeys.add(entry.getKey());
			dynamicFiles.add(entry.getValue());
		}

		addPager(column, 0, TYPE_STATIC, frames);
		addPager(column, 1, TYPE_DYNAMIC, dynamicFiles.toArray(new String[dynamicFiles.size()]));
		mPagers[1].setVisibility(View.GONE);

		mPageControlView = new PageControlView(context);
		mPageControlView.setGravity(Gravity.CENTER);
		mPageControlView.initImageSourceId(R.drawable.pagecontrol_dot_unselect,
				R.drawable.pagecontrol_dot_select);
		column.addView(mPageControlView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mTabRow = new LinearLayout(context);
		// With no animated emoticons there is nothing to switch to, so the tabs are hidden and
		// only the static pages show.
		mTabRow.setVisibility(mDynamicKeys.isEmpty() ? View.GONE : View.VISIBLE);
		addTab(0, R.string.expression_tab_static);
		addTab(1, R.string.expression_tab_dynamic);
		column.addView(mTabRow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Sets the dot count and the tab state for the static pages. It comes last because it uses
		// both pagers, the dots and the tabs.
		showPager(0);
	}

	public void setOnExpressionListener(OnExpressionListener listener) {
		mListener = listener;
	}

	private void addPager(LinearLayout column, final int index, final int type, String[] expressions) {
		// The adapter takes an Activity, so this view must be created with an Activity context;
		// the cast fails with any other context.
		FetionExpressionPagerAdapter adapter = new FetionExpressionPagerAdapter((Activity) getContext(), type);
		adapter.setDeleteButtonVisible(type == TYPE_STATIC);
		adapter.setExpressions(expressions);
		adapter.setClickListener(new FetionExpressionPagerAdapter.ExpressionClickListener() {
			@Override
			public void clickFetionExpression(int position, int expressionType) {
				if (mListener != null) {
					mListener.onExpressionClick(expressionType == TYPE_DYNAMIC
							? mDynamicKeys.get(position) : mCodes[position], expressionType);
				}
			}

			@Override
			public void exitExpressionPop(int pressState) {
			}

			@Override
			public void clickDeleteButton() {
				if (mListener != null) {
					mListener.onDeleteClick();
				}
			}
		});
		ViewPager pager = new ViewPager(getContext());
		// Each pager gets its own generated id, so the two pagers never share one.
		pager.setId(View.generateViewId());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// index is this pager's slot, so a swipe updates that pager's own adapter, while
				// the dot indicator is shared by both pagers.
				mAdapters[index].setSelectedPage(position);
				// mPageControlView is assigned after the pagers are built, but this listener runs
				// only on a swipe, after the constructor has finished.
				mPageControlView.snapCurrentIndex(position);
			}
		});
		mPagers[index] = pager;
		mAdapters[index] = adapter;
		// A height of 0 with weight 1 lets the visible pager fill whatever the dots and tabs
		// leave; the GONE pager takes no space.
		column.addView(pager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	private void addTab(final int index, int title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPager(index);
			}
		});
		mTabRow.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
	}

	private void showPager(int index) {
		mPagers[index].setVisibility(View.VISIBLE);
		mPagers[1 - index].setVisibility(View.GONE);
		for (int i = 0; i < mTabRow.getChildCount(); i++) {
			mTabRow.getChildAt(i).setSelected(i == index);
		}
		// The dots are rebuilt for the shown pager's page count and moved to the page that pager
		// was last left on.
		mPageControlView.setCount(mAdapters[index].getCount());
		mPageControlView.snapCurrentIndex(mPagers[index].getCurrentItem());
	}
}
