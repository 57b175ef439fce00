/*
 * Robolectric tests that run the service and the content provider inside one test application.
 * Each test starts from setUp's fresh config and account state. It may sign a user in through
 * signIn and puts any FetionService it builds in the service field, so tearDown can destroy it.
 * Results are checked the way the app sees them: through content provider queries, and through
 * broadcasts recorded by the shadow application, which awaitBroadcast polls while running the main
 * looper.
 */
package cn.com.bellarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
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
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.logic.ReceiverLogic;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    /**
     * Robolectric gives each test a new application, so everything setUp initialises on it is
     * redone for every test.
     */
    private Application app;
    /**
     * Null in tests that never start the service; tearDown only destroys it when it is set.
     */
    private ServiceController<FetionService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        AccountState.init(app, true);
    }

    /** The service goes as Android ends it, with its threads, before the next test's app starts. */
    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** What a login leaves behind: the current user everywhere the processes read it. */
    private void signIn(int userId) {
        // All three places get the same id, and signing in again overwrites all three with the new
        // one, which is how the contacts test switches owner.
        Config.GlobalConfig.putInt2("CURRENT_USER_ID", userId);
        Config.setUserId(userId);
        Config.UserConfig.putInt3("USER_ID", userId);
        // Adds a row to the user table keyed by the same id, so the provider holds a record of the
        // signed-in user.
        ContentValues user = new ContentValues();
        user.put("_id", userId);
        app.getContentResolver().insert(ProviderUris.userUri, user);
        // Runs whatever the insert posted to the main looper before the caller goes on, since
        // Robolectric's looper holds posted work until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first broadcast of the action within the time given, running the main looper meanwhile. */
    private Intent awaitBroadcast(String action, long millis) throws InterruptedException {
        // The deadline is wall-clock time because the service answers on its own threads; with
        // 5000 ms the loop checks about every 20 ms until then.
        long end = System.currentTimeMillis() + millis;
        do {
            // Idling first delivers broadcasts posted to the main thread since the last pass;
            // getBroadcastIntents lists every broadcast sent so far, so a match sent earlier is
            // found again.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent each : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(each.getAction())) {
                    return each;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Null after the deadline makes the caller's assertNotNull fail instead of hanging.
        return null;
    }

    @Test
    public void actionReachesItsLogicAndItsResultComesBack() throws Exception {
        // create() only runs onCreate; the command is delivered separately below.
        service = Robolectric.buildService(FetionService.class).create();
        Intent submit = new Intent("cn.com.bellarex.logic.FeedBackLogic.ACTION_SUBMIT")
                .putExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT", "hello");
        // Flags 0 and start id 1 are passed with the intent, as for a first start of the service.
        service.withIntent(submit).startCommand(0, 1);
        // The answer comes back as a broadcast with the same action as the request; only the
        // presence of its status code extra is checked, not the value.
        Intent result = awaitBroadcast(submit.getAction(), 5000);
        assertNotNull(result);
        assertTrue(result.hasExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE"));
    }

    @Test
    public void pushedOfflineMessageIsStoredAndAnnounced() throws Exception {
        // User 1001 is signed in as the receiver; the sender set below is 2002.
        signIn(1001);
        service = Robolectric.buildService(FetionService.class).create();
        BNReceiveOfflineV5ReqArgs message = new BNReceiveOfflineV5ReqArgs();
        message.setMessageId("m-1");
        message.setUserId(2002);
        message.setSenderUri("sip:2002@sip.example");
        message.setSenderNickname("李四");
        message.setContentType("text/plain");
        message.setContext("你好");
        message.setSentdate("Mon, 14 Dec 2026 10:00:00 GMT");
        // dispatchEvent is called directly, with no socket, and the queries right after it rely on
        // the message being stored by the time it returns.
        new ReceiverLogic(service.get()).dispatchEvent(new CmdEntity(90108, message));

        Cursor messages = app.getContentResolver().query(ProviderUris.messageUri, new String[] { "content", "target" },
                null, null, null);
        assertTrue(messages.moveToFirst());
        assertEquals("你好", messages.getString(0));
        // The recent conversation is keyed by the sender's user id, read back as the text "2002".
        Cursor recent = app.getContentResolver().query(ProviderUris.recentConversationUri,
                new String[] { "target", "unread_count" }, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("2002", recent.getString(0));
        assertNotNull(awaitBroadcast("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY", 1000));
    }

    @Test
    public void contactsAreSortedByPinyinForTheirOwner() {
        signIn(1001);
        // Neither row names an owner or a sort key; the provider fills both, the owner from the
        // signed-in user and the key from the nickname's pinyin.
        ContentValues zhang = new ContentValues();
        zhang.put("user_id", 3);
        zhang.put("nick_name", "张三");
        ContentValues li = new ContentValues();
        li.put("user_id", 4);
        li.put("nick_name", "李四");
        app.getContentResolver().insert(ProviderUris.contactUri, zhang);
        app.getContentResolver().insert(ProviderUris.contactUri, li);
        Cursor cursor = app.getContentResolver().query(ProviderUris.contactUri, new String[] { "nick_name", "sort_key" },
                null, null, null);
        assertEquals(2, cursor.getCount());
        // 李四 comes first because its key "li si" sorts before that of 张三, which begins with
        // "zhang".
        cursor.moveToFirst();
        assertEquals("李四", cursor.getString(0));
        assertEquals("li si", cursor.getString(1));
        // After switching to user 1002 the same query returns no rows, so the provider only shows
        // the current user's contacts.
        signIn(1002);
        assertEquals(0, app.getContentResolver().query(ProviderUris.contactUri, null, null, null, null).getCount());
    }
}
