/*
 * Pages discussion-group members from a Cursor into a ViewPager, twelve per page, each page a grid
 * backed by a DiscussGroupMemeberAdapter that receives the 1-based page number. Both
 * instantiateItem and updateCursor compute a width into the static pageItemWidth, shared by all
 * instances, which getPageItemWidth returns. currentPage is only stored for callers.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.bellarex.R;
import cn.com.bellarex.launcher.DisplayUtil;
import cn.com.bellarex.view.NoneScrollGridView;

import java.math.BigDecimal;

/**
 * 讨论组viewpager adapter
 */
public class DiscussGroupPagerAdapter extends PagerAdapter
{
	private final Activity activity;

	/**
	 * Overwritten by each page that is built, so it and adapter refer to the last page
	 * instantiated.
	 */
	private NoneScrollGridView gridView;

	private Cursor cursor;
	
	private static int pageItemWidth;
	
	private DiscussGroupMemeberAdapter adapter;
	
	public int currentPage = 0;

	public DiscussGroupPagerAdapter(Activity activity, Cursor cursor)
	{
		this.activity = activity;
		this.cursor = cursor;
	}
	
	@Override
    public int getCount()
    {
	    // Rounds up: 25 members give 25/12 ≈ 2.08, so 3 pages; 24 give 2; an empty cursor gives 0.
	    BigDecimal pageCount = new BigDecimal(((double)cursor.getCount()) / 12);
	    return pageCount.setScale(0, BigDecimal.ROUND_UP).intValue(); 
    }

	/** Every page is built again on a new cursor (updateCursor), so that it shows the members now. */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == (View) object;
    }
	
	@Override
	public Object instantiateItem(View container, int position)
	{
		View layout = activity.getLayoutInflater().inflate(R.layout.item_viewpager_dggroupmembers, null);
		gridView = (NoneScrollGridView) layout.findViewById(R.id.dgroupmember_gridview_default);
    
		adapter = new DiscussGroupMemeberAdapter(activity, gridView, cursor, position+1);
		
		// With several pages the width is 3 units of 60dp plus 20dp, so 200dp. With one page it is
		// ceil(members/4): 6 members give 2, so 140dp.
		int itemNumber = 0;
		if (getCount() > 1) {
			itemNumber = 3;
		} else {
			itemNumber = adapter.getCount() / 4;
			if(adapter.getCount() % 4 != 0) {
				itemNumber = itemNumber + 1;
			}
			
		}
		pageItemWidth = DisplayUtil.dipToPx(activity, 20+(itemNumber*60));
			
		gridView.setAdapter(adapter);
		((ViewPager) container).addView(layout,0);
		return layout;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}
	
	public void updateCursor(Cursor cursor) {
		// The new cursor must be set before counting, because getCount and the width below read
		// it.
		this.cursor = cursor;
		this.notifyDataSetChanged();
		
		int itemNumber = 0;
		if (getCount() > 1) {
			itemNumber = 3;
		} else {
			itemNumber = cursor.getCount() / 4;
			if(cursor.getCount() % 4 != 0) {
				itemNumber = itemNumber + 1;
			}
			
		}
		
		pageItemWidth = DisplayUtil.dipToPx(activity, 20+(itemNumber*60));
	}
	
	public Cursor getCursor()
	{
		return cursor;
	}
	
	public int getPageItemWidth() {
		return pageItemWidth;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}
}
