package cn.com.bellarex.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.fetionwidget.weatherwidget.WeatherUpdatedService;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.EmotionLoader;
import com.baidu.location.LocationClient;

import replacement.Account;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
    private static int nextMobile = 0;
    private ReplacementServer server;
    private Application app;
    private ServiceController<FetionService> service;
    private Account me;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        Config.GlobalConfig.putString2("nav-url", server.navUrl());
        AccountState.init(app, true);
        service = Robolectric.buildService(FetionService.class).create();
        String mobile = String.format("1390000%04d", nextMobile++);
        me = server.createAccount(mobile, "mine12");
        int userId = send(new Intent(ACCOUNT + "ACTION_GET_NAV_INFO").putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile))
                .getIntExtra(ACCOUNT + "EXTRA_USERID", -1);
        Intent login = send(new Intent(ACCOUNT + "ACTION_LOGIN").putExtra(ACCOUNT + "EXTRA_USERID", userId)
                .putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile).putExtra(ACCOUNT + "EXTRA_USER_PASSWORD", "mine12"));
        assertEquals(200, login.getIntExtra(STATUS, -1));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /** Waits up to ten seconds, running the main looper, for the value to be there. */
    private <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Sends the action to the service and waits for the service's answer with the same action. */
    private Intent send(Intent intent) throws Exception {
        return send(intent, intent.getAction());
    }

    /** Sends the action to the service and waits for the broadcast it causes. */
    private Intent send(Intent intent, String answer) throws Exception {
        int before = shadowOf(app).getBroadcastIntents().size();
        service.withIntent(intent).startCommand(0, 1);
        return await(() -> {
            List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (int i = before; i < all.size(); i++) {
                if (answer.equals(all.get(i).getAction())) {
                    return all.get(i);
                }
            }
            return null;
        });
    }

    private String column(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void thePortraitSetIsTheOneGetPortraitReturns() throws Exception {
        byte[] portrait = new byte[3000];
        new Random(3).nextBytes(portrait);
        Intent set = send(new Intent(UserLogic.ACTION_SET_USERPORTRAIT).putExtra(UserLogic.EXTRA_SET_USERPORTRAIT, portrait));
        assertEquals(200, set.getIntExtra(STATUS, -1));
        // The address as the screens build it for a contact's portrait.
        String address = String.format(ServerConfig.getString(app, AccountState.getLoginName(), "portrait-url", null)
                + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s", AccountState.getUri(), 96,
                URLEncoder.encode(AccountState.getCredential(), "UTF-8"));
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(portrait, in.readAllBytes());
        }
    }

    @Test
    public void theDynamicEmotionPackageIsUnpackedForTheEmotionLoader() throws Exception {
        send(new Intent(UserLogic.ACTION_GET_DYNAMIC_EMOTION), UserLogic.FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH);
        assertTrue(EmotionLoader.loadDynamicEmotion(app).get("/微笑").endsWith("/smile.png"));
    }

    @Test
    public void theWeatherWidgetShowsTheForecastWhereThePhoneIs() throws Exception {
        System.setProperty(LocationClient.FIX_PROPERTY, "39.9,116.4,北京市");
        Config.GlobalConfig.putString2("weather-url", server.weatherUrl());
        ServiceController<WeatherUpdatedService> widget = Robolectric.buildService(WeatherUpdatedService.class).create();
        try {
            Intent shown = await(() -> {
                for (Intent each : shadowOf(app).getBroadcastIntents()) {
                    if ("cn.com.bellarex.widget.action.WEATHER_UPDATE".equals(each.getAction())
                            && !TextUtils.isEmpty(each.getStringExtra("topTemp"))) {
                        return each;
                    }
                }
                return null;
            });
            assertEquals("25", shown.getStringExtra("topTemp"));
            assertEquals("12", shown.getStringExtra("lowTemp"));
        } finally {
            widget.destroy();
            System.clearProperty(LocationClient.FIX_PROPERTY);
        }
    }

    @Test
    public void feedbackIsReceived() throws Exception {
        Intent sent = send(new Intent("cn.com.bellarex.logic.FeedBackLogic.ACTION_SUBMIT")
                .putExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT_TITLE", "crash")
                .putExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT", "it stops at <b>]]></b>"));
        assertEquals(200, sent.getIntExtra(STATUS, -1));
        assertEquals("crash\nit stops at <b>]]></b>", server.feedbackFrom(me));
    }

    @Test
    public void theAmsConfigReachesTheProvider() throws Exception {
        send(new Intent("cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS"));
        assertEquals("com.example.notes", column(ProviderUris.appUri, "package_name", "name=?", "记事本"));
        assertEquals("每日新闻", column(ProviderUris.appUri, "desc", "name=?", "新闻"));
    }
}
