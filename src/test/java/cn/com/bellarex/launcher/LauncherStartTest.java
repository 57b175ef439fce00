/*
 * Checks the launcher's start-up without the shared harness. Creating the application must start
 * FetionService with the SIM-check action. The home activity must then put all seven widget views
 * in its window. The test walks the view tree recursively and collects each view's runtime class,
 * so a widget counts only if its exact class appears.
 */
package cn.com.bellarex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.fetionwidget.conversationlistwidget.ConversationListWidgetViewDefault;
import cn.com.bellarex.fetionwidget.homewidget.HomeWidgetView;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitWidgetView;
import cn.com.bellarex.fetionwidget.searchwidget.SearchWidgetView;
import cn.com.bellarex.fetionwidget.timewidget.TimeWidgetView;
import cn.com.bellarex.fetionwidget.uniwidget.FeedListWidgetView;
import cn.com.bellarex.fetionwidget.weatherwidget.WeatherWidgetView;
import cn.com.bellarex.service.FetionService;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void homeShowsTheSevenWidgetsAndTheServiceChecksTheSim() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LauncherApplication);
        // Takes the first service start the application queued; the SIM check must be that one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FetionService.class.getName(), started.getComponent().getClassName());
        assertEquals("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_SIM", started.getAction());

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup drives the activity through creation to a resumed state, so the widgets are
        // inflated before the tree is walked.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        Set<Class<?>> widgets = new HashSet<>();
        collect(launcher.getWindow().getDecorView(), widgets);
        for (Class<?> each : new Class<?>[] { HomeWidgetView.class, TimeWidgetView.class, WeatherWidgetView.class,
                PortraitWidgetView.class, SearchWidgetView.class, ConversationListWidgetViewDefault.class,
                FeedListWidgetView.class }) {
            // The simple name is the failure message, so a failure names the missing widget.
            assertTrue(each.getSimpleName(), widgets.contains(each));
        }
    }

    /**
     * Depth-first walk; the set keeps one entry however many views share a class.
     */
    private static void collect(View view, Set<Class<?>> found) {
        found.add(view.getClass());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
