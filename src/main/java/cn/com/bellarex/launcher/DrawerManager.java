package cn.com.bellarex.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.ViewPagerAdapter;
import cn.com.bellarex.launcher.util.LauncherQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app drawer: the phone's launchable apps, in pages of the app grid chosen in the desk settings
 * ("apps.cell.count.xy" = x*10+y, default "apps.cell.count.defaultxy" or 4X5), X columns and Y rows
 * a page.
 */
public class DrawerManager {

	private static DrawerManager instance;

	private int cellCountX;
	private int cellCountY;

	private DrawerManager() {
		refreshLayout();
	}

	public static synchronized DrawerManager getInstance() {
		if (instance == null) {
			instance = new DrawerManager();
		}
		return instance;
	}

	/** Reads the app grid chosen in the desk settings again; the drawer is laid out in it from then on. */
	public void refreshLayout() {
		SharedPreferences prefs = LauncherApplication.getInstance().getSharedPreferences(LauncherApplication.getPrefsName(),
				Context.MODE_PRIVATE);
		int xy = prefs.getInt("apps.cell.count.xy", 0);
		if (xy == 0) {
			xy = prefs.getInt("apps.cell.count.defaultxy", 45);
		}
		cellCountX = xy / 10;
		cellCountY = xy % 10;
	}

	public int getCellCountX() {
		return cellCountX;
	}

	/** Fills the drawer with the launchable apps as they are now, a page of the grid each; a tap opens the app. */
	public void layOut(ViewPager drawer) {
		final Context context = drawer.getContext();
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = LauncherQueries.queryLauncherApps(context);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		int perPage = Math.max(1, cellCountX * cellCountY);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < apps.size(); i += perPage) {
			GridView page = new GridView(context);
			page.setNumColumns(cellCountX);
			page.setAdapter(new ArrayAdapter<ResolveInfo>(context, 0, apps.subList(i, Math.min(i + perPage, apps.size()))) {
				@Override
				public View getView(int position, View view, ViewGroup parent) {
					if (view == null) {
						view = LayoutInflater.from(context).inflate(R.layout.item_ams_gridview, parent, false);
					}
					((ImageView) view.findViewById(R.id.ams_grid_img)).setImageDrawable(getItem(position).loadIcon(pm));
					((TextView) view.findViewById(R.id.ams_grid_title)).setText(getItem(position).loadLabel(pm));
					return view;
				}
			});
			page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ActivityInfo app = ((ResolveInfo) parent.getItemAtPosition(position)).activityInfo;
					context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
							.setClassName(app.packageName, app.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			});
			pages.add(page);
		}
		drawer.setAdapter(new ViewPagerAdapter((Activity) context, pages));
	}
}
