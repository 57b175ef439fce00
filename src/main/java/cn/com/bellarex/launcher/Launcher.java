package cn.com.bellarex.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.activity.AmsActivity;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.desksettings.DeskSetting;
import cn.com.bellarex.fetionwidget.FetionAppWidgetProviderInfo;
import cn.com.bellarex.fetionwidget.conversationlistwidget.ConversationListWidgetViewDefault;
import cn.com.bellarex.fetionwidget.homewidget.HomeWidgetView;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitWidgetView;
import cn.com.bellarex.fetionwidget.searchwidget.SearchWidgetView;
import cn.com.bellarex.fetionwidget.timewidget.TimeWidgetView;
import cn.com.bellarex.fetionwidget.uniwidget.FeedListWidgetView;
import cn.com.bellarex.fetionwidget.weatherwidget.WeatherWidgetView;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.theme.ThemeInfo;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.wallpaper.WallpaperGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen: the built-in widgets one under the other, each spanY desk rows high, then the
 * desk's shortcuts in rows of the app grid's width. A long press anywhere on a widget, or the menu
 * key, opens the menu: desk settings, wallpapers, the app drawer, the messages (with the unread
 * count), the messenger's app list and the theme shortcuts of the apps found on the phone.
 */
public class Launcher extends Activity implements View.OnLongClickListener {

	/** Which screen a shortcut asked for before the login it led to (-1 none, 0 chat, 1 contacts, 2 bulk SMS, 3 profile, 4 settings, 5 apps). */
	public static int loginType = -1;
	/** Set when the app grid size changed; the shortcut rows and the drawer are laid out anew on resume. */
	public static boolean needDrawerResize;

	private static final int MENU_DESK_SETTINGS = 1;
	private static final int MENU_WALLPAPER = 2;
	private static final int MENU_MESSAGES = 3;
	private static final int MENU_DRAWER = 4;
	private static final int MENU_APPS = 5;
	private static final int MENU_SHORTCUT = 100;

	private LauncherApplication app;
	private LinearLayout favoritesView;
	/** The widgets with the desk rows each spans, and the rows of the desk grid they were laid out for. */
	private final Map<View, Integer> widgetSpans = new LinkedHashMap<View, Integer>();
	private int deskRows;
	private List<ThemeInfo> shortcuts = new ArrayList<ThemeInfo>();
	private CounterReceiver counterReceiver;
	/** The theme the widgets were made in. */
	private String theme;
	/** The app drawer, over the desk while open; made when first opened. */
	private ViewPager drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LauncherApplication) getApplication();
		theme = LauncherApplication.currentTheme;

		ScrollView scroll = new ScrollView(this);
		LinearLayout desk = new LinearLayout(this);
		desk.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(desk);
		for (Object each : app.getLauncherData().getWidgetInfos()) {
			FetionAppWidgetProviderInfo info = (FetionAppWidgetProviderInfo) each;
			View widget = createWidget(info.provider.getClassName(), desk);
			if (widget != null) {
				// The widgets pass long presses on to their root, whose listener must not be the
				// widget itself (it would call itself again).
				widget.setOnLongClickListener(this);
				desk.addView(widget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
				widgetSpans.put(widget, info.spanY);
			}
		}
		layoutWidgets();
		favoritesView = new LinearLayout(this);
		favoritesView.setOrientation(LinearLayout.VERTICAL);
		desk.addView(favoritesView);
		setContentView(scroll);

		counterReceiver = new CounterReceiver(this);
		IntentFilter filter = new IntentFilter(CounterReceiver.ACTION_UPDATE_COUNTER);
		filter.addAction(CounterReceiver.counterAction);
		registerReceiver(counterReceiver, filter);

		app.bindLauncher(this);
	}

	/** Makes each widget as high as the desk rows it spans, a row being the screen's height over the grid's rows. */
	private void layoutWidgets() {
		deskRows = LauncherModel.getCellCountY();
		int cellHeight = getResources().getDisplayMetrics().heightPixels / (deskRows == 0 ? 5 : deskRows);
		for (Map.Entry<View, Integer> each : widgetSpans.entrySet()) {
			each.getKey().getLayoutParams().height = each.getValue() * cellHeight;
			each.getKey().requestLayout();
		}
	}

	/** Creates a widget by its descriptor's provider name, through the widget's own factory. */
	private View createWidget(String provider, ViewGroup parent) {
		LayoutInflater inflater = getLayoutInflater();
		switch (provider) {
		case "ConversationListWidgetProviderInfo":
			return ConversationListWidgetViewDefault.createConversationListWidgetView(this, parent, inflater);
		case "TimeWidgetProviderInfo":
			return TimeWidgetView.createTimeWidgetView(this, parent, inflater);
		case "PortraitWidgetProviderInfo":
			return PortraitWidgetView.createPortraitWidgetView(this, parent, inflater);
		case "WeatherWidgetProviderInfo":
			return WeatherWidgetView.createWeatherWidgetView(this, parent, inflater);
		case "HomeWidgetProviderInfo":
			return HomeWidgetView.createHomeWidgetView(this, parent, inflater);
		case "SearchWidgetProviderInfo":
			return SearchWidgetView.createSearchWidgetView(this, parent, inflater);
		case "FeedListWidgetProviderInfo":
			return FeedListWidgetView.createFeedListWidgetView(this, parent, inflater);
		default:
			return null;
		}
	}

	/** Shows the desk's shortcuts, in rows as wide as the app grid. */
	public void bindFavorites(List<LauncherData.Favorite> favorites) {
		favoritesView.removeAllViews();
		int columns = Math.max(1, DrawerManager.getInstance().getCellCountX());
		LinearLayout row = null;
		for (int i = 0; i < favorites.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(this);
				favoritesView.addView(row);
			}
			row.addView(createShortcut(favorites.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = favorites.size() % columns; row != null && i > 0 && i < columns; i++) {
			row.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
		}
	}

	private View createShortcut(final LauncherData.Favorite favorite) {
		TextView view = new TextView(this);
		view.setText(favorite.title);
		view.setGravity(Gravity.CENTER);
		try {
			Drawable icon = getPackageManager().getActivityIcon(favorite.intent);
			view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		} catch (Exception e) {
			// shown without an icon
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(new Intent(favorite.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		view.setOnLongClickListener(this);
		return view;
	}

	private void start(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到可以打开的应用", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "没有找到可以打开的应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.onActivityResumed(this, true);
		// Another theme picked on the theme screen: the widgets are made anew in it.
		if (!theme.equals(LauncherApplication.currentTheme)) {
			recreate();
		} else if (deskRows != LauncherModel.getCellCountY()) {
			// A new desk layout, or a restored backup, changed the grid while away.
			layoutWidgets();
		}
		if (needDrawerResize) {
			needDrawerResize = false;
			bindFavorites(app.getLauncherData().getFavorites());
			if (drawer != null) {
				DrawerManager.getInstance().layOut(drawer);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(counterReceiver);
		app.onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The home screen stays; an open drawer closes.
		if (drawer != null) {
			drawer.setVisibility(View.GONE);
		}
	}

	/** Opens the drawer with the apps as they are now. */
	private void openDrawer() {
		if (drawer == null) {
			drawer = new ViewPager(this);
			drawer.setBackgroundColor(0xFFF5F5F5);
			addContentView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		DrawerManager.getInstance().layOut(drawer);
		drawer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onLongClick(View v) {
		openOptionsMenu();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_DESK_SETTINGS, 0, "桌面设置");
		menu.add(0, MENU_WALLPAPER, 0, "壁纸");
		menu.add(0, MENU_DRAWER, 0, "应用程序");
		int unread = LauncherApplication.unreadCount;
		menu.add(0, MENU_MESSAGES, 0, unread > 0 ? "飞信消息 (" + (unread > 99 ? "99+" : unread) + ")" : "飞信消息");
		menu.add(0, MENU_APPS, 0, "应用");
		SubMenu apps = menu.addSubMenu(0, 0, 0, "快捷方式");
		shortcuts = new ArrayList<ThemeInfo>();
		for (ThemeInfo shortcut : app.getThemeManager().shortcuts) {
			if (getPackageManager().resolveActivity(shortcutIntent(shortcut), 0) != null) {
				apps.add(0, MENU_SHORTCUT + shortcuts.size(), 0, shortcut.path);
				shortcuts.add(shortcut);
			}
		}
		return true;
	}

	/** A theme shortcut (key package, name class, summary action if any) as an intent. */
	private static Intent shortcutIntent(ThemeInfo shortcut) {
		Intent intent = new Intent(shortcut.summary != null ? shortcut.summary : Intent.ACTION_MAIN);
		intent.setClassName(shortcut.key, shortcut.name);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == MENU_DESK_SETTINGS) {
			start(new Intent(this, DeskSetting.class));
		} else if (id == MENU_WALLPAPER) {
			start(new Intent(this, WallpaperGridView.class));
		} else if (id == MENU_MESSAGES) {
			start(new Intent(this, ContactAndConversationListActivity.class).putExtra("tab", 0));
		} else if (id == MENU_APPS) {
			if (Config.UserConfig.isLoggedIn() || AccountState.isOnline()) {
				start(new Intent(this, AmsActivity.class));
			} else {
				loginType = 5;
				start(new Intent(this, LoginActivity.class));
			}
		} else if (id == MENU_DRAWER) {
			openDrawer();
		} else if (id >= MENU_SHORTCUT && id - MENU_SHORTCUT < shortcuts.size()) {
			start(shortcutIntent(shortcuts.get(id - MENU_SHORTCUT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
