/*
 * Base class for the logic-level tests. Each test gets a fresh AppHarness and its replacement
 * server, closed afterwards, and talks to FetionService only through intents. send starts the
 * service with an action and blocks until the matching broadcast arrives. login chains two such
 * sends the way the login screen does.
 */
package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.service.FetionService;
import replacement.ReplacementServer;

/** What the logic-level jobs share: the program with its server, and the service asked as the screens ask it. */
@RunWith(RobolectricTestRunner.class)
abstract class LogicJobs {
    static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    static final String BASE = "cn.com.bellarex.logic.BaseMessageLogic.";
    static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
    AppHarness phone;
    ReplacementServer server;

    @Before
    public void start() throws Exception {
        // Built per test; server is the harness's own server, not a separate one.
        phone = new AppHarness();
        server = phone.server;
    }

    @After
    public void stop() throws Exception {
        phone.close();
    }

    /** Sends the action to the service and waits for the broadcast it causes. */
    Intent send(Intent intent, String answer) {
        // setClass routes the intent to FetionService whatever action it carries.
        phone.app.startService(intent.setClass(phone.app, FetionService.class));
        return phone.awaitBroadcast(answer);
    }

    /** Sends the action to the service and waits for the service's answer with the same action. */
    Intent send(Intent intent) {
        return send(intent, intent.getAction());
    }

    /** Logs in with the password as the login screen asks the service to. */
    void login(String mobile, String password) {
        // The first step maps the mobile to a user id, or -1 if the answer has none; the login
        // itself sends the id, mobile and password together.
        int userId = send(new Intent(ACCOUNT + "ACTION_GET_NAV_INFO").putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile))
                .getIntExtra(ACCOUNT + "EXTRA_USERID", -1);
        Intent done = send(new Intent(ACCOUNT + "ACTION_LOGIN").putExtra(ACCOUNT + "EXTRA_USERID", userId)
                .putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile).putExtra(ACCOUNT + "EXTRA_USER_PASSWORD", password));
        // Any status other than 200 fails the calling test at login.
        assertEquals(200, done.getIntExtra(STATUS, -1));
    }
}
