/*
 * Splits an array of expression strings into pages of a ViewPager, each a 7-column grid of 21
 * cells. setExpressions must run before the pager asks for pages. For types other than 3, each
 * page holds 20 expressions and a blank last cell used as delete; type 3 pages hold 21. Click and
 * long-press handlers map a cell back to an array index through selectedPage and call the two
 * listener interfaces. The static pressState links a long press to the later touch-up report.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class FetionExpressionPagerAdapter extends PagerAdapter
{
	private ExpressionClickListener clickListener;
	private ExpressionLongClickListener longClickListener;
	private List<String> currentRow;

	private String[] expressions;
	/**
	 * Each setExpressions call appends to this list without clearing it, so a second call adds the
	 * new pages after the old ones.
	 */
	private final List<List<String>> pages = new ArrayList<List<String>>();
	/**
	 * Both variants hold 21 cells in 7 columns, so every page is 3 rows.
	 */
	private final int expressionsPerPage = 21;
	private final int columns = 7;
	private final int expressionsPerPageAlt = 21;
	private final int columnsAlt = 7;
	private final Activity activity;
	public int selectedPage = 0;

	/**
	 * Static, so it is shared by every instance: a long press sets it to 1, and a click or
	 * touch-up resets it.
	 */
	private static int pressState = 0;

	/**
	 * Cells per page rather than rows; it is 21 for every type.
	 */
	private int rowsPerPage;
	/**
	 * 表情类型。
	 */
	private int expressionType = -1;

	/**
	 * 删除按钮是否显示
	 */
	private boolean deleteButtonVisible;

	public FetionExpressionPagerAdapter(Activity activity, int type)
	{
		this.activity = activity;
		this.expressionType = type;

		if (3 == expressionType)
		{
			rowsPerPage = expressionsPerPageAlt;
		}
		else
		{
			rowsPerPage = expressionsPerPage;
		}
	}

	public ExpressionClickListener getClickListener()
	{
		return clickListener;
	}

	/**
	 * 设置表情点击的监听器
	 */
	public void setClickListener(ExpressionClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public void setSelectedPage(int index)
	{
		selectedPage = index;
	}

	public int getSelectedPage()
	{
		return selectedPage;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		View layout = activity.getLayoutInflater().inflate(
				R.layout.item_viewpager_fetionexpression, null);
		final GridView mExpressionGridView = (GridView) layout
				.findViewById(R.id.expression_gridview_default);
		if (3 == expressionType)
		{
			mExpressionGridView.setNumColumns(columnsAlt);
		}
		else
		{
			mExpressionGridView.setNumColumns(columns);
		}
		final FetionExpressionGridViewAdapter adapter = new FetionExpressionGridViewAdapter(
				activity, expressionType);
		// Overwritten by each page that is built, so it holds the last instantiated page's data.
		currentRow = pages.get(position);
		adapter.setData(currentRow);
		//需要对删除按钮做下处理。
		adapter.setDeleteButtonVisiable(deleteButtonVisible);
		mExpressionGridView.setAdapter(adapter);

		mExpressionGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id)
					{

						// The last cell acts as delete only when the button is visible, and never
						// for type 3, whose last cell holds an expression.
						if ((rowsPerPage - 1) == position
								&& deleteButtonVisible && 3 != expressionType)
						{
							clickListener.clickDeleteButton();
							return;
						}

						// The global index uses selectedPage, not this page's position, so it is
						// correct only when selectedPage is kept in sync with the pager. Type 3
						// pages hold 21 expressions; other types hold 20. For example, page 2,
						// cell 5 gives index 47 for type 3 as 2*21+5 and 45 for others as 2*20+5.
						// Clicks on padding cells beyond the array are ignored.
						if (3 == expressionType)
						{
							if ((getSelectedPage() * rowsPerPage + position) < expressions.length)
							{
								clickListener
										.clickFetionExpression(
												Integer.valueOf(getSelectedPage()
														* rowsPerPage)
														+ position,
												expressionType);
								pressState = 0;
								EventTracker.onEvent(241000003);
							}
						}else{
							if ((getSelectedPage() * (rowsPerPage - 1) + position) < expressions.length)
							{
								clickListener
										.clickFetionExpression(
												Integer.valueOf(getSelectedPage()
														* (rowsPerPage - 1))
														+ position,
												expressionType);
								pressState = 0;
								EventTracker.onEvent(241000003);
							}
						}
					}
				});

		/*
		 * 长按的监听事件
		 */
		mExpressionGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						// A long press on the delete cell also deletes.
						if ((rowsPerPage - 1) == position
								&& deleteButtonVisible && 3 != expressionType)
						{
							clickListener.clickDeleteButton();
							return false;
						}
						// The long-press index uses 21 per page for type 3 and 20 for others.
						int perPage = (3 == expressionType) ? rowsPerPage : (rowsPerPage - 1);
						if ((getSelectedPage() * perPage + position) < expressions.length)
						{
							// Set even when no long-click listener is registered, so the touch-up
							// report below still fires.
							pressState = 1;
							if (longClickListener != null)
							{
								longClickListener
										.longClickFetionExpression(
												mExpressionGridView
														.getChildAt(position),
												Integer.valueOf(getSelectedPage()
														* perPage)
														+ position,
												expressionType);
							}
						}
						return false;
					}
				});
		mExpressionGridView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Only type 0 reports the release; returning false lets the grid go on handling
				// the touch.
				if ((event.getAction() == MotionEvent.ACTION_UP || event
						.getAction() == MotionEvent.ACTION_CANCEL)
						&& pressState == 1 && expressionType == 0)
				{
					clickListener
							.exitExpressionPop(pressState);
					pressState = 0;
				}
				return false;
			}
		});
		((ViewPager) container).addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container)
	{
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		// Returns no state, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container)
	{
	}

	public interface ExpressionClickListener
	{
		/**
		 * 表情消息显示的时候的点击事件。
		 * @param index 表情的索引
		 * @param type 表情的类型
		 */
		public void clickFetionExpression(int index, int type);

		/**
		 * 长按表情后抬起手指时的通知事件
		 * @param pressState 按下的状态
		 */
		public void exitExpressionPop(int pressState);

		/**
		 * 用来定义删除动作。
		 */
		public void clickDeleteButton();
	}

	public interface ExpressionLongClickListener
	{
		/**
		 * 长按表情的相关处理
		 * @param view 长按表情的View元素
		 * @param index 表情的位置
		 */
		public void longClickFetionExpression(View view, int index,
				int type);
	}

	/**
	 * For types other than 3 with 45 items: pages 0 and 1 get 20 items plus a blank cell, and the
	 * last 5 get 16 blanks, giving 3 pages. An exact multiple such as 40 ends with an extra
	 * all-blank page, and the same holds for type 3 with 42. Null or empty input gives one blank
	 * page.
	 */
	public void setExpressions(String[] expressions)
	{
		this.expressions = expressions;
		List<String> temp = new ArrayList<String>();

		if (expressions != null && expressions.length > 0)
		{
			for (int i = 0; i < this.expressions.length; i++)
			{
				temp.add(this.expressions[i]);
				if (3 != expressionType)
				{
					if (temp.size() == (rowsPerPage - 1))
					{
						//每一页的最后一格留给删除图标
						temp.add("");
						pages.add(temp);
						temp = new ArrayList<String>();
					}
				}
				else
				{
					if (temp.size() == rowsPerPage)
					{
						pages.add(temp);
						temp = new ArrayList<String>();
					}
				}
				if (i == this.expressions.length - 1)
				{
					// Pads the last page with blanks up to 21 cells, so every page fills the grid.
					int count = rowsPerPage - temp.size();
					for (int j = 0; j < count; j++)
					{
						temp.add("");
					}

					pages.add(temp);
				}
			}
		}
		else
		{
			//没有表情时放一页空白
			for (int i = 0; i < rowsPerPage; i++)
			{
				temp.add("");

			}
			pages.add(temp);
		}
	}

	public void setDeleteButtonVisible(boolean deleteButtonVisible)
	{
		// Must be set before pages are built for the grid adapters to get it; click handlers read
		// it at click time.
		this.deleteButtonVisible = deleteButtonVisible;
	}

	public ExpressionLongClickListener getLongClickListener()
	{
		return longClickListener;
	}

	public void setLongClickListener(ExpressionLongClickListener longClickListener)
	{
		this.longClickListener = longClickListener;
	}
}
