/*
 * Pages through a caller-supplied list of prebuilt views: each page's key object is the view
 * itself, added to the ViewPager when instantiated and removed when destroyed.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    // 界面列表
    private final List<View> views;

    private final Activity activity;

    public int position = 0;

    public ViewPagerAdapter(Activity activity, List<View> views) {
        this.activity = activity;
        this.views = views;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void destroyItem(View container, int index, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getCount() {
        // Reads the size of the list passed to the constructor on each call, so the page count
        // always matches that list's current size.
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int index) {
        ((ViewPager) container).addView(views.get(index), 0);
        return views.get(index);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so pages are rebuilt from the
        // list.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

}
