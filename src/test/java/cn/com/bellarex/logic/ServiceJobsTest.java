package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.parse.xml.SmsBibleMsg;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.EmotionLoader;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
    private static int nextMobile = 0;
    private ReplacementServer server;
    private Application app;
    private ServiceController<FetionService> service;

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
        server.createAccount(mobile, "mine12");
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
    public void theDynamicEmotionPackageIsUnpackedForTheEmotionLoader() throws Exception {
        send(new Intent(UserLogic.ACTION_GET_DYNAMIC_EMOTION), UserLogic.FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH);
        assertTrue(EmotionLoader.loadDynamicEmotion(app).get("/微笑").endsWith("/smile.png"));
    }

    @Test
    public void smsTemplatesReachTheProviderAndTheScreens() throws Exception {
        Intent tabs = send(new Intent(SmsBibleLogic.ACTION_UPDATE_SMSBIBLETAB));
        assertEquals(1, tabs.getIntExtra(SmsBibleLogic.EXTRA_STATUS_CODE, -1));
        assertEquals("生日祝福", column(ProviderUris.smsbibleTabUri, "name", "tab_id=?", "2"));
        assertEquals("2", column(ProviderUris.smsbibleTabUri, "msgcount", "tab_id=?", "2"));
        Intent page = send(new Intent(SmsBibleLogic.ACTION_GETSMSBIBLE_INFO).putExtra(SmsBibleLogic.EXTRA_SMSBIBLE_TABID, 2));
        List<String> texts = new ArrayList<>();
        for (SmsBibleMsg each : page.<SmsBibleMsg>getParcelableArrayListExtra(SmsBibleLogic.EXTRA_SMSBIBLE_LIST)) {
            texts.add(each.getContent());
        }
        assertEquals(List.of("生日快乐！", "愿你每天都开心。"), texts);
    }
}
