/*
 * Tests the settings reached from the home screen's menu. These are the desk grid size stored in
 * LauncherModel, the default-home prompt and import from another home app, the version-update
 * prompt, and online wallpaper download. Also covered are the menu's shortcut list, the card theme
 * and the app drawer's paging. Fake apps and providers are registered on Robolectric's package
 * manager before the Launcher is shown, and a shadow stands in for WallpaperManager to record the
 * set bitmap. Several tests pause and resume the home screen's controller, since the Launcher
 * relays its widgets or theme only when it comes back.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.SubMenu;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import cn.com.bellarex.R;
import cn.com.bellarex.ReadOnlyProvider;
import cn.com.bellarex.desksettings.DefaultActivity;
import cn.com.bellarex.desksettings.DeskSetting;
import cn.com.bellarex.desksettings.VersionUpdateActivity;
import cn.com.bellarex.desksettings.aboutActivity;
import cn.com.bellarex.fetionwidget.homewidget.HomeWidgetView;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.launcher.LauncherModel;
import cn.com.bellarex.launcher.homemigrate.HomeMigrateActivity;
import cn.com.bellarex.theme.update.ThemeUpdateActivity;
import cn.com.bellarex.wallpaper.HostImagePreview;
import cn.com.bellarex.wallpaper.OnlineImagePreview;
import cn.com.bellarex.wallpaper.WallpaperGridView;
import replacement.Navigation;

/** The home screen's settings: the desk, the version update, wallpapers and the menu's shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsJobsTest extends HomeJobs {

    /** The desk settings, from the home screen's menu. */
    DeskSetting deskSettings(Launcher home) {
        // The settings screen is the activity the menu item starts, opened through the phone
        // helper.
        homeMenu(home, "桌面设置");
        return phone.openStarted(DeskSetting.class);
    }

    @Test
    public void theDeskGridIsStoredForTheLauncherAndResetToTheDefault() {
        // Built with its own controller so the test can pause and resume this home screen around
        // the change.
        ActivityController<Launcher> shown = Robolectric.buildActivity(Launcher.class).setup();
        Launcher home = shown.get();
        int screen = home.getResources().getDisplayMetrics().heightPixels;
        View widget = find(home.getWindow().getDecorView(), HomeWidgetView.class);
        // The widget's row span at the default 5 rows. For example, with a 800 px screen and a 320
        // px widget: 320 / 160 = 2 rows, and after 4X4 the expected height is 2 * 200 = 400.
        int spanned = widget.getLayoutParams().height / (screen / 5);
        DeskSetting desk = deskSettings(home);
        // The home screen is paused while the settings are on top, so the later resume runs its
        // relayout.
        shown.pause();
        assertEquals("4X5", text(desk.getWindow().getDecorView(), R.id.desk_downtext));
        desk.findViewById(R.id.desk_layout).performClick();
        // Picking a grid stores it and closes the settings at once.
        choose("4X4");
        assertTrue(desk.isFinishing());
        assertEquals(4, LauncherModel.getCellCountX());
        assertEquals(4, LauncherModel.getCellCountY());
        // The open home screen lays its widgets out anew for the grid when it comes back.
        shown.resume();
        assertEquals(spanned * (screen / 4), widget.getLayoutParams().height);
        desk = deskSettings(home);
        assertEquals("4X4", text(desk.getWindow().getDecorView(), R.id.desk_downtext));

        desk.findViewById(R.id.back_default).performClick();
        // The reset asks for confirmation first. After it, the stored column count reads 0, while
        // the settings screen again shows the default 4X5.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.await(desk::isFinishing);
        assertEquals(0, LauncherModel.getCellCountX());
        assertEquals("4X5", text(deskSettings(home).getWindow().getDecorView(), R.id.desk_downtext));
    }

    /** What a home activity answers. */
    static IntentFilter homeFilter() {
        // The same filter is used both to register the other home and to record the preferred
        // home, so both match a HOME start.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Another home app on the phone, whose own settings provider holds one shortcut. */
    public static final class OtherHome extends ReadOnlyProvider {
        static final String PACKAGE = "com.example.home";

        /**
         * Registers an activity labelled "Other Home" that answers the home filter, plus a
         * provider under PACKAGE.settings. Robolectric then routes that authority to this class's
         * query.
         */
        static void install(PackageManager packageManager) {
            ShadowPackageManager pm = shadowOf(packageManager);
            ComponentName home = new ComponentName(PACKAGE, PACKAGE + ".Home");
            pm.addActivityIfNotPresent(home).nonLocalizedLabel = "Other Home";
            pm.addIntentFilterForActivity(home, homeFilter());
            ProviderInfo settings = pm.addProviderIfNotPresent(new ComponentName(PACKAGE, PACKAGE + ".Settings"));
            settings.authority = PACKAGE + ".settings";
            // The authority is set on the ProviderInfo before it is written back, so the package
            // manager knows the provider by it.
            pm.addOrUpdateProvider(settings);
            Robolectric.setupContentProvider(OtherHome.class, settings.authority);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns the same single row, whatever its uri or selection: the title
            // Calculator and an intent URI for com.example.calc.Main. The import is expected to
            // report one icon.
            MatrixCursor favorites = new MatrixCursor(new String[] { "title", "intent" });
            favorites.addRow(new Object[] { "Calculator", new Intent(Intent.ACTION_MAIN).setClassName("com.example.calc", "com.example.calc.Main").toUri(0) });
            return favorites;
        }
    }

    @Test
    public void theDefaultHomeIsAskedForAgainAndAnotherHomesShortcutsAreImported() {
        OtherHome.install(phone.app.getPackageManager());
        // The user has chosen this launcher as the default home.
        phone.app.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(phone.app, Launcher.class));
        Launcher home = home();
        DeskSetting desk = deskSettings(home);
        // This view is expected to be visible when this Launcher is the preferred home.
        assertEquals(View.VISIBLE, desk.findViewById(R.id.fetion_default).getVisibility());
        desk.findViewById(R.id.default_text).performClick();
        // The spare home activity, enabled for a moment, makes the system forget the choice and ask.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        // Once the home start is made, DefaultActivity is left disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                phone.app.getPackageManager().getComponentEnabledSetting(new ComponentName(phone.app, DefaultActivity.class)));

        desk.findViewById(R.id.desk_move).performClick();
        HomeMigrateActivity migrate = phone.openStarted(HomeMigrateActivity.class);
        ListView homes = find(migrate.getWindow().getDecorView(), ListView.class);
        // Only the other home is offered; this launcher is not listed.
        assertEquals(Arrays.asList("Other Home"), rows(homes, android.R.id.text1));
        homes.performItemClick(homes.getAdapter().getView(0, null, homes), 0, 0);
        assertEquals("已导入1个图标", toast());
        // The imported shortcut shows up on the open home screen by its title.
        phone.await(() -> find(home.getWindow().getDecorView(), "Calculator") != null);
    }

    @Test
    public void aNewerVersionNamedByTheServerIsPromptedAndOfferedInDeskSettingsAndAbout() throws Exception {
        // 5.10.0 comes after 5.2.3, though not as text.
        Navigation.setHighestVersion(phone.server, "5.10.0");
        phone.server.createAccount("13800070041", "123456");
        Launcher home = home();
        loginOnline("13800070041");
        NotificationManager notifications = phone.app.getSystemService(NotificationManager.class);
        // Waits for the notification posted under id 13, then sends its content intent as a tap
        // would.
        phone.await(() -> shadowOf(notifications).getNotification(13)).contentIntent.send();
        phone.openStarted(VersionUpdateActivity.class);
        // The update dialog names the server's version.
        assertEquals("版本 5.10.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textview_description));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        String installUrl = phone.server.httpBase() + "download/client.apk";
        // Confirming starts a view of the server's download path for the client package.
        assertEquals(Uri.parse(installUrl), started().getData());

        DeskSetting desk = deskSettings(home);
        // The desk settings mark that a newer version exists.
        assertEquals(View.VISIBLE, desk.findViewById(R.id.new_version).getVisibility());
        desk.findViewById(R.id.about).performClick();
        aboutActivity about = phone.openStarted(aboutActivity.class);
        // The about screen's update label carries the version with a V prefix, and tapping it
        // starts the same download.
        assertEquals("有新版本V5.10.0   立刻下载", text(about.getWindow().getDecorView(), R.id.update));
        about.findViewById(R.id.update).performClick();
        assertEquals(Uri.parse(installUrl), started().getData());
    }

    /**
     * The phone's wallpaper service: it keeps the picture last set. (Robolectric's own shadow of
     * WallpaperManager names an SDK 36 class and cannot load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static final class PhoneWallpaper {
        /**
         * Static so the test reads whatever bitmap the app set through any WallpaperManager
         * instance.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap picture, Rect crop, boolean allowBackup, int which) {
            bitmap = picture;
            // Only this setBitmap form is replaced. It returns 1 as the set wallpaper's id.
            return 1;
        }
    }

    /**
     * Native graphics give decoded bitmaps real sizes, which the width and height checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneWallpaper.class)
    public void anOnlineWallpaperIsDownloadedIntoTheLocalListAndSet() throws Exception {
        // External storage is reported as mounted so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher home = home();
        homeMenu(home, "壁纸");
        ActivityController<WallpaperGridView> grid = Robolectric.buildActivity(WallpaperGridView.class, started()).setup();
        GridView online = (GridView) grid.get().findViewById(R.id.gridview);
        // Six online pictures are expected from the server. The second, at index 1, is picked.
        phone.await(() -> online.getCount() == 6);
        online.performItemClick(online.getAdapter().getView(1, null, online), 1, 1);
        // The grid is paused while the preview is on top, and resumed later so it recounts the
        // local pictures.
        grid.pause();
        OnlineImagePreview preview = phone.openStarted(OnlineImagePreview.class);
        View download = find(preview.getWindow().getDecorView(), "下载");
        // Taken once the picture has come from the server.
        phone.await(() -> {
            // The click is repeated on each poll until the toast confirms the download.
            download.performClick();
            return "已下载".equals(toast());
        });
        // Cleared first, so the size check proves this click set the wallpaper.
        PhoneWallpaper.bitmap = null;
        find(preview.getWindow().getDecorView(), "设为壁纸").performClick();
        assertEquals("壁纸设置成功", toast());
        assertEquals(48, PhoneWallpaper.bitmap.getWidth());

        grid.resume();
        // The local tab's title is host_title with the picture count appended, so "(1)" shows the
        // download was kept.
        find(grid.get().getWindow().getDecorView(), grid.get().getString(R.string.host_title) + "(1)").performClick();
        GridView local = (GridView) grid.get().findViewById(R.id.gridview_host);
        assertEquals(1, local.getCount());
        local.performItemClick(local.getAdapter().getView(0, null, local), 0, 0);
        // Cleared again so the height check is about the local picture.
        PhoneWallpaper.bitmap = null;
        find(phone.openStarted(HostImagePreview.class).getWindow().getDecorView(), "设为壁纸").performClick();
        assertEquals(80, PhoneWallpaper.bitmap.getHeight());
    }

    /** An app of the phone whose launcher activity also answers the action. */
    void installApp(String packageName, String action) {
        // The activity gets no label. One filter answers the action with DEFAULT, and another
        // makes it a MAIN/LAUNCHER entry for the drawer.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theShortcutsOfTheHomeMenuOpenTheirTargets() throws Exception {
        // Apps that answer ACTION_DIAL and ACTION_SETTINGS let the matching shortcuts resolve.
        installApp("com.example.dialer", Intent.ACTION_DIAL);
        installApp("com.example.settings", Settings.ACTION_SETTINGS);
        Launcher home = home();
        SubMenu shortcuts = item(menu(home), "快捷方式").getSubMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shortcuts.size(); i++) {
            titles.add(String.valueOf(shortcuts.getItem(i).getTitle()));
            // Each shortcut is selected in menu order and must start something.
            home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shortcuts.getItem(i));
            Intent started = started();
            // The explicit component must be the one the package manager resolves for the intent,
            // so the target exists on the phone.
            assertEquals(started.getComponent().getClassName(),
                    phone.app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            if (started.getComponent().getPackageName().equals(phone.app.getPackageName())) {
                // Targets inside this app are also built and shown, so they must start without
                // failing.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
            }
        }
        // The cameras named by package aren't on the phone.
        assertEquals(Arrays.asList("电话", "设置", "聊天", "好友", "飞信设置", "群发短信", "我的资料", "主题", "桌面设置"), titles);
    }

    @Test
    public void theCardThemePickedOnTheThemeScreenShowsInTheHomeScreensWidgets() {
        // Launched as HOME. In the default theme the weather icon is expected to be gone.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        phone.pump();
        assertEquals(View.GONE, home.get().findViewById(R.id.homewidget_weather_icon).getVisibility());
        // The theme screen is reached through the shortcuts submenu.
        home.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(item(menu(home.get()), "快捷方式").getSubMenu(), "主题"));
        ListView themes = find(phone.openStarted(ThemeUpdateActivity.class).getWindow().getDecorView(), ListView.class);
        // No theme has been downloaded into the theme folder.
        assertEquals(Arrays.asList("默认", "卡片"), rows(themes, android.R.id.text1));
        // The card theme is the second row, so position 1 is passed.
        themes.performItemClick(row(themes, android.R.id.text1, "卡片"), 1, 1);

        // Back on the home screen, its widgets are made anew in the card theme.
        home.pause().resume();
        phone.pump();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_theme_card).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.ll_theme_default).getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.homewidget_weather_icon).getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.bg_rect).getVisibility());
    }

    @Test
    public void theDrawerShowsThePhonesAppsInTheChosenGridAndOpensThem() {
        // With this app's own entry there are 17 apps. A 4X5 page holds 20, so one page; a 4X4
        // page holds 16, so two pages after the change.
        for (int i = 1; i <= 16; i++) {
            installApp("com.example.app" + i, Intent.ACTION_MAIN);
        }
        Launcher home = home();
        homeMenu(home, "应用程序");
        ViewPager drawer = find(home.getWindow().getDecorView(), ViewPager.class);
        // The page is built asynchronously, so the grid is waited for.
        GridView page = phone.await(() -> find(drawer, GridView.class));
        // With this app's own, 17 apps: one page of 4 columns and 5 rows.
        assertEquals(1, drawer.getAdapter().getCount());
        assertEquals(4, page.getNumColumns());
        assertEquals(17, page.getCount());
        // An app without a label of its own is named by its activity.
        View app = find(drawer, "com.example.app7.Main");
        // The label and its icon share a parent, and the icon must have been loaded.
        assertTrue(((ImageView) ((View) app.getParent()).findViewById(R.id.ams_grid_img)).getDrawable() != null);
        // The position comes from the row view, so the click reports the right app.
        int position = page.getPositionForView(app);
        page.performItemClick(app, position, position);
        assertEquals(new ComponentName("com.example.app7", "com.example.app7.Main"), started().getComponent());

        // Back closes the drawer before the settings change.
        home.onBackPressed();
        deskSettings(home).findViewById(R.id.drawer_layout).performClick();
        choose("4X4");
        homeMenu(home, "应用程序");
        // The drawer object found earlier is reused and now pages 17 apps at 16 per page.
        assertEquals(2, drawer.getAdapter().getCount());
    }
}
