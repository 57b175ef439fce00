package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
    private ReplacementServer server;
    private Application app;
    private ServiceController<FetionService> service;
    private int seen;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        Config.GlobalConfig.putString2("nav-url", server.navUrl());
        AccountState.init(app, true);
        service = Robolectric.buildService(FetionService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /** Sends the action to the service and waits for the service's answer with the same action. */
    private Intent send(Intent intent) throws InterruptedException {
        int before = shadowOf(app).getBroadcastIntents().size();
        service.withIntent(intent).startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (int i = before; i < all.size(); i++) {
                if (intent.getAction().equals(all.get(i).getAction())) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return all.get(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + intent.getAction());
    }

    private Intent nav(String mobile) throws InterruptedException {
        return send(new Intent(ACCOUNT + "ACTION_GET_NAV_INFO").putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile));
    }

    private Intent login(String mobile, String password) throws InterruptedException {
        int userId = nav(mobile).getIntExtra(ACCOUNT + "EXTRA_USERID", -1);
        return send(new Intent(ACCOUNT + "ACTION_LOGIN").putExtra(ACCOUNT + "EXTRA_USERID", userId)
                .putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile).putExtra(ACCOUNT + "EXTRA_USER_PASSWORD", password));
    }

    @Test
    public void loginStoresTheUserAndAWrongPasswordIsRefused() throws Exception {
        int userId = server.createAccount("13800000001", "right1").userId;
        assertEquals(401, login("13800000001", "wrong1").getIntExtra(STATUS, -1));
        Intent ok = login("13800000001", "right1");
        assertEquals(200, ok.getIntExtra(STATUS, -1));
        Cursor user = app.getContentResolver().query(ProviderUris.userUri, new String[] { "mobile_no" }, "_id=?",
                new String[] { String.valueOf(userId) }, null);
        assertTrue(user.moveToFirst());
        assertEquals("13800000001", user.getString(0));
    }
}
