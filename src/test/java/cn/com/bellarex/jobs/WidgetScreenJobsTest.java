/*
 * Drives the launcher's home screen through its widgets, using the harness phone and server
 * inherited from ScreenJobs. Before each test, locate sets a Beijing location fix and mounted
 * storage. After each test, unlocate clears the fix and restores the JVM time zone, because
 * moveClock changes the zone for the whole process. Each test waits for the forecast before
 * calling moveClock, which returns the expected clock and weekday text in the new zone. One test
 * follows a portrait from the server into two widgets, then back out to the server after a new
 * photo is taken and cropped; the other follows clock and location changes.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.bellarex.R;
import cn.com.bellarex.fetionwidget.homewidget.HomeWidgetView;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitWidgetView;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.CropActivity;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.CropView;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.fetionwidget.timewidget.TimeWidgetView;
import cn.com.bellarex.fetionwidget.weatherwidget.WeatherWidgetView;
import cn.com.bellarex.launcher.Launcher;
import com.baidu.location.LocationClient;
import replacement.Account;
import replacement.Accounts;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetScreenJobsTest extends ScreenJobs {
    /**
     * JUnit builds a new instance for each test, so this holds the zone in force before that test
     * moves the clock.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The phone is in Beijing, with its storage card in. */
    @Before
    public void locate() {
        // The fix reads as latitude, longitude and city name; the city part is what the weather
        // widgets are later expected to show as their location.
        System.setProperty(LocationClient.FIX_PROPERTY, "39.915,116.404,北京市");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void unlocate() {
        System.clearProperty(LocationClient.FIX_PROPERTY);
        // Restores the zone moveClock set, which would otherwise stay the default for every later
        // test in the same JVM.
        TimeZone.setDefault(zone);
    }

    /** The phone's clock changes zone (the system says so); the time there as "h:mm", and the short weekday. */
    private String[] moveClock(String zoneId) {
        // The default changes before the broadcast, so anything reacting to it already reads the
        // new zone.
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
        phone.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        phone.pump();
        Date now = new Date();
        // Both formats use the new default zone and locale: "h:mm" is the 12-hour time with no
        // leading zero on the hour, such as 9:05, and "E" is the short weekday name.
        return new String[] { new SimpleDateFormat("h:mm").format(now), new SimpleDateFormat("E").format(now) };
    }

    @Test
    public void theHomeWidgetShowsTheTimeTheWeatherAndThePortraitTakenFromIt() throws Exception {
        Account me = phone.server.createAccount("13800110001", "123456");
        Accounts.setPortrait(phone.server, me, png(Color.BLUE));
        Launcher home = home();
        HomeWidgetView widget = find(home.getWindow().getDecorView(), HomeWidgetView.class);
        // The forecast is awaited before the zone moves, for the same reason given in the other
        // test.
        phone.await(() -> text(widget, R.id.homewidget_city).contains("25℃～12℃"));
        String[] clock = moveClock("Asia/Shanghai");
        assertEquals(clock[0], text(widget, R.id.homewidget_time));
        // The city line must be the city, any whitespace, the weekday, then the sky and the range
        // with two spaces between them.
        assertTrue(text(widget, R.id.homewidget_city).matches("北京市\\s+" + clock[1] + " 晴  25℃～12℃"));

        ImageView portrait = (ImageView) widget.findViewById(R.id.homewidget_portrait);
        ImageView small = (ImageView) find(home.getWindow().getDecorView(), PortraitWidgetView.class)
                .findViewById(R.id.widget_portrait_iv);
        // The portrait the account has on the server comes to both widgets with the login.
        login("13800110001", "123456");
        phone.await(() -> colour(portrait) == Color.BLUE && colour(small) == Color.BLUE);

        // The new-photo path: the take-photo button opens TakePhotoActivity, the photo is taken in
        // red, and CropActivity follows.
        widget.findViewById(R.id.homewidget_portrait_take_photo).performClick();
        TakePhotoActivity take = phone.openStarted(TakePhotoActivity.class);
        choose("拍照");
        takePhoto(take, Color.RED);
        CropActivity crop = phone.openStarted(CropActivity.class);
        CropView picture = find(crop.getWindow().getDecorView(), CropView.class);
        phone.await(() -> picture.getCrop() != null);
        // The title button is pressed only once the crop view holds a crop.
        titleButton(crop);
        phone.await(crop::isFinishing);
        // A finished crop must update the server's portrait as well as both widgets.
        assertEquals(Color.RED, colour(Accounts.portrait(phone.server, me)));
        assertEquals(Color.RED, colour(portrait));
        assertEquals(Color.RED, colour(small));
    }

    @Test
    public void theTimeAndWeatherWidgetsFollowTheClockAndThePhone() {
        View desk = home().getWindow().getDecorView();
        TimeWidgetView time = find(desk, TimeWidgetView.class);
        WeatherWidgetView weather = find(desk, WeatherWidgetView.class);
        // Today's forecast is shown before the zone moves, so that the server and the phone date
        // it alike.
        phone.await(() -> "25℃～12℃".equals(text(weather, R.id.widget_weather_description_right)));
        String[] clock = moveClock("Asia/Shanghai");
        // The time widget's clock and weekday must match what moveClock computed in the new zone.
        assertEquals(clock[0], text(time, R.id.widget_time_digital_clock));
        assertEquals(clock[1], text(time, R.id.widget_time_weekday_date));
        assertEquals("北京市", text(weather, R.id.widget_location).trim());
        assertEquals("晴", text(weather, R.id.widget_weather_description));

        // The fix moves to Shanghai and the weather alarm is fired; the widget must then show
        // Shanghai's range, sky and city.
        System.setProperty(LocationClient.FIX_PROPERTY, "31.230,121.473,上海市");
        fireAlarm("cn.com.bellarex.widget.action.WEATHER_ALARM");
        phone.await(() -> "24℃～17℃".equals(text(weather, R.id.widget_weather_description_right)));
        assertEquals("上海市", text(weather, R.id.widget_location).trim());
        assertEquals("多云", text(weather, R.id.widget_weather_description));
    }
}
