package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.Objects;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyReq;
import cn.com.bellarex.protobuf.user.AddBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5Buddy;
import cn.com.bellarex.protobuf.user.DelBuddyV5ReqArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.PeerClient;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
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

    private void login(String mobile, String password) throws InterruptedException {
        int userId = send(new Intent(ACCOUNT + "ACTION_GET_NAV_INFO").putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile))
                .getIntExtra(ACCOUNT + "EXTRA_USERID", -1);
        Intent done = send(new Intent(ACCOUNT + "ACTION_LOGIN").putExtra(ACCOUNT + "EXTRA_USERID", userId)
                .putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile).putExtra(ACCOUNT + "EXTRA_USER_PASSWORD", password));
        assertEquals(200, done.getIntExtra(STATUS, -1));
    }

    /** Waits until the provider's row that the selection picks has the value in the column (null: no row). */
    private void awaitColumn(Uri uri, String column, String selection, Object arg, String value) throws InterruptedException {
        String seen = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            try (Cursor row = app.getContentResolver().query(uri, new String[] { column }, selection,
                    new String[] { String.valueOf(arg) }, null)) {
                seen = row.moveToFirst() ? row.getString(0) : null;
            }
            if (Objects.equals(value, seen)) {
                return;
            }
        }
        assertEquals(value, seen);
    }

    private static AddBuddyV5ReqArgs addBuddy(String mobile, String groupId) {
        AddBuddyV5BuddyReq buddy = new AddBuddyV5BuddyReq();
        buddy.setUri("tel:" + mobile);
        buddy.setBuddyLists(groupId);
        AddBuddyV5ReqArgs args = new AddBuddyV5ReqArgs();
        args.setBuddies(Arrays.asList(buddy));
        return args;
    }

    private static ContactRequestV5ReqArgs answer(int userId, int result) {
        ContactRequestV5ReqArgs args = new ContactRequestV5ReqArgs();
        args.setUserId(userId);
        args.setResult(result);
        return args;
    }

    @Test
    public void aBuddyWhoLeftWhileTheAppWasOfflineIsGoneAfterLogin() throws Exception {
        Account me = server.createAccount("13800000051", "mine11");
        Account friend = server.createAccount("13800000052", "their1");
        try (PeerClient mine = new PeerClient(server, me, "mine11");
                PeerClient theirs = new PeerClient(server, friend, "their1")) {
            mine.request(20103, addBuddy("13800000052", null));
            theirs.request(20105, answer(me.userId, 1));
        }
        login("13800000051", "mine11");
        awaitColumn(ProviderUris.contactUri, "contact_status", "user_id=?", friend.userId, "1");
        send(new Intent(ACCOUNT + "ACTION_LOGOUT"));
        DelBuddyV5Buddy both = new DelBuddyV5Buddy();
        both.setUserId(me.userId);
        both.setDeleteBoth(1);
        DelBuddyV5ReqArgs delete = new DelBuddyV5ReqArgs();
        delete.setBuddies(Arrays.asList(both));
        try (PeerClient theirs = new PeerClient(server, friend, "their1")) {
            theirs.request(20104, delete);
        }
        login("13800000051", "mine11");
        awaitColumn(ProviderUris.contactUri, "contact_status", "user_id=?", friend.userId, null);
    }
}
