/*
 * Two end-to-end screen tests run under Robolectric on the phone and server fixtures inherited
 * from ScreenJobs. One sends feedback from the desk settings and checks what the server stores.
 * The other fills the app grid with an installed plugin and a server page, opens each, and watches
 * the banner pager refresh and rotate. Each test creates its own account first, then steps through
 * the screens in the order a user would, waiting with phone.await wherever the app works in the
 * background.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.AmsActivity;
import cn.com.bellarex.activity.AmsBrowserActivity;
import cn.com.bellarex.activity.AmsShowAppListActivity;
import cn.com.bellarex.activity.FeedBackActivity;
import cn.com.bellarex.desksettings.DeskSetting;
import cn.com.bellarex.unite.activity.LoginActivity;
import replacement.Account;

@RunWith(RobolectricTestRunner.class)
public class AppsAndFeedbackScreenJobsTest extends ScreenJobs {

    @Test
    public void feedbackFromTheDeskSettingsReachesTheServer() {
        Account me = phone.server.createAccount("13800130001", "123456");
        login("13800130001", "123456");
        homeMenu(home(), "桌面设置");
        phone.openStarted(DeskSetting.class).findViewById(R.id.suggestion).performClick();
        FeedBackActivity feedback = phone.openStarted(FeedBackActivity.class);

        // A commit with the input still empty must leave the screen open and store nothing on the
        // server for the account.
        feedback.findViewById(R.id.btn_feed_commit).performClick();
        phone.pump();
        assertFalse(feedback.isFinishing());
        assertNull(phone.server.feedbackFrom(me));

        // The text mixes markup with a CDATA terminator, so any escaping or truncation on the way
        // to the server shows up as a mismatch below.
        type(feedback, R.id.edittext_id_feedback, "it stops at <b>]]></b>");
        feedback.findViewById(R.id.btn_feed_commit).performClick();
        phone.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.activity_feedback_successful_toast), toast());
        // The stored feedback must be a single line starting with "Android_", then a newline, then
        // the typed text verbatim. The "." in the pattern matches no newline, so the prefix cannot
        // span lines.
        assertTrue(phone.server.feedbackFrom(me).matches("Android_.*\nit stops at <b>]]></b>"));
    }

    /** The names the grid shows, in its order. */
    private static List<String> names(GridView grid) {
        // Each view comes from the adapter with no view to reuse, so the names follow the
        // adapter's data even for positions the grid has not laid out yet.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.ams_grid_title));
        }
        return names;
    }

    private static void open(GridView grid, String name) {
        // The name must be in the grid. Its index serves as the adapter position for the fresh
        // view and as the clicked position.
        int i = names(grid).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getItemIdAtPosition(i));
    }

    @Test
    public void theAppListOpensPagesAndPlugins() {
        // A plugin of the messenger is installed on the phone: the AMS config's 记事本 in the version it offers.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "1.2";
        PackageManager packages = phone.app.getPackageManager();
        // The package is registered with versionName "1.2". Below, an activity in it gets a filter
        // with the main action and the plugin launcher category.
        shadowOf(packages).installPackage(notes);
        ComponentName plugin = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory("cn.com.bellarex.category.plugin.LAUNCHER");
        shadowOf(packages).addActivityIfNotPresent(plugin);
        shadowOf(packages).addIntentFilterForActivity(plugin, launcher);

        phone.server.createAccount("13800130002", "123456");
        // The home menu's entry goes through the login first.
        homeMenu(home(), "应用");
        AppHarness.logIn(phone.openStarted(LoginActivity.class), "13800130002", "123456");
        AmsActivity apps = phone.openStarted(AmsActivity.class);
        assertEquals(apps.getString(R.string.activity_vientiane_title), title(apps));
        GridView grid = (GridView) apps.findViewById(R.id.ams_gridview);
        // The installed plugin is among the apps; the page, not installed, is offered to be added.
        phone.await(() -> names(grid).equals(List.of("记事本", apps.getString(R.string.activity_vientiane_add))));

        open(grid, apps.getString(R.string.activity_vientiane_add));
        AmsShowAppListActivity more = phone.openStarted(AmsShowAppListActivity.class);
        assertEquals(more.getString(R.string.activity_vientiane_add_title), title(more));
        ListView offered = (ListView) more.findViewById(R.id.listview_ams_showAppList);
        // Only the server page is offered, because the plugin is already in the grid.
        assertEquals(List.of("新闻"), rows(offered, R.id.text_title_showapp_list));
        row(offered, R.id.text_title_showapp_list, "新闻").findViewById(R.id.button_showapp_list).performClick();
        phone.await(() -> names(grid).contains("新闻"));
        // The toast joins the added name with the success string.
        assertEquals("新闻" + more.getString(R.string.activity_vientiane_add_success), toast());

        open(grid, "新闻");
        AmsBrowserActivity browser = phone.openStarted(AmsBrowserActivity.class);
        assertEquals("http://news.example/", shadowOf((WebView) browser.findViewById(R.id.webview_ams_browser)).getLastLoadedUrl());

        open(grid, "记事本");
        // A tap on the plugin starts its activity by component instead of opening a screen of the
        // app.
        assertEquals(plugin, shadowOf(phone.app).getNextStartedActivity().getComponent());

        // A second banner goes up: the screen opened again shows the one it had, then both, which switch on
        // their own after a swipe.
        phone.server.addBanner("http://promo.example/2");
        homeMenu(home(), "应用");
        ViewPager banners = (ViewPager) phone.openStarted(AmsActivity.class).findViewById(R.id.ams_viewpager);
        // The reopened screen first shows the single banner it already had, before the server's
        // second banner arrives.
        assertEquals(1, banners.getAdapter().getCount());
        phone.await(() -> banners.getAdapter().getCount() == 2);
        // The test moves to the last of two banners and then waits for item 0, which shows that
        // the rotation wraps back to the first banner.
        banners.setCurrentItem(1);
        phone.await(() -> banners.getCurrentItem() == 0);
    }
}
