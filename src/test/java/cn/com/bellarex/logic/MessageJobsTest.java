package cn.com.bellarex.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishRspArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String MESSAGE = "cn.com.bellarex.logic.MessageLogic.";
    private static final String BASE = "cn.com.bellarex.logic.BaseMessageLogic.";
    private static final String STATUS = "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE";
    private static int nextMobile = 0;
    private ReplacementServer server;
    private Application app;
    private ServiceController<FetionService> service;
    private Account me;
    private Account other;
    private PeerClient peer;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        Config.GlobalConfig.putString2("nav-url", server.navUrl());
        AccountState.init(app, true);
        service = Robolectric.buildService(FetionService.class).create();
        String mobile = mobile();
        me = server.createAccount(mobile, "mine12");
        other = server.createAccount(mobile(), "peer12");
        Accounts.befriend(me, other);
        int userId = send(new Intent(ACCOUNT + "ACTION_GET_NAV_INFO").putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile))
                .getIntExtra(ACCOUNT + "EXTRA_USERID", -1);
        Intent login = send(new Intent(ACCOUNT + "ACTION_LOGIN").putExtra(ACCOUNT + "EXTRA_USERID", userId)
                .putExtra(ACCOUNT + "EXTRA_USER_NAME", mobile).putExtra(ACCOUNT + "EXTRA_USER_PASSWORD", "mine12"));
        assertEquals(200, login.getIntExtra(STATUS, -1));
        peer = new PeerClient(server, other, "peer12");
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        service.destroy();
        server.stop();
    }

    private static String mobile() {
        return String.format("1370000%04d", nextMobile++);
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

    /** The next broadcast with the action from now on. */
    private Intent broadcast(String action, Runnable cause) throws Exception {
        int before = shadowOf(app).getBroadcastIntents().size();
        cause.run();
        return await(() -> {
            List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (int i = before; i < all.size(); i++) {
                if (action.equals(all.get(i).getAction())) {
                    return all.get(i);
                }
            }
            return null;
        });
    }

    /** Sends the action to the service and waits for the service's answer with the same action. */
    private Intent send(Intent intent) throws Exception {
        return broadcast(intent.getAction(), () -> service.withIntent(intent).startCommand(0, 1));
    }

    private String column(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The account's row in the app's contact list, as the contact-list push leaves it. */
    private void contact(Account account) {
        ContentValues values = new ContentValues();
        values.put("user_id", account.userId);
        values.put("sid", Accounts.sid(account));
        values.put("nick_name", "peer " + account.userId);
        values.put("carrier", "CMCC");
        values.put("sms_online_status", "0.0:0:0");
        app.getContentResolver().insert(ProviderUris.contactUri, values);
    }

    private Intent sendOffline(Account to, String contentType, String content) throws Exception {
        return send(new Intent(MESSAGE + "ACTION_SEND_OFFLINE").putExtra(BASE + "CONVERSATION_TARGET", String.valueOf(to.userId))
                .putExtra(MESSAGE + "EXTRA_MESSAGE_CONTENT_TYPE", contentType).putExtra(BASE + "EXTRA_MSG_CONTENT", content));
    }

    @Test
    public void anSmsToANonContactIsRefused() throws Exception {
        String strangerMobile = mobile();
        Account stranger = server.createAccount(strangerMobile, "other1");
        contact(stranger);
        assertEquals(404, sendOffline(stranger, "text/sms", "to a stranger").getIntExtra(STATUS, -1));
        assertEquals("3", column(ProviderUris.messageUri, "send_status", "content=?", "to a stranger"));
        assertNull(server.smsTo(strangerMobile));
    }

    private void sendVoiceData(String convId, int index, byte[] data) throws Exception {
        MMSendDataReqArgs chunk = new MMSendDataReqArgs();
        chunk.setConvId(convId);
        chunk.setPkgIdx(index);
        chunk.setContent(Base64.getEncoder().encode(data));
        peer.request(50104, chunk);
    }

    private MMSendFinishRspArgs finishVoice(String convId, int count) throws Exception {
        MMSendFinishReqArgs finish = new MMSendFinishReqArgs();
        finish.setConvId(convId);
        finish.setPkgCount(count);
        finish.setTimeLength((short) 3);
        return (MMSendFinishRspArgs) peer.request(50105, finish);
    }

    @Test
    public void aVoiceMessageInPackagesIsReassembledIntoTheAmrFile() throws Exception {
        MMCreateConvReqArgs create = new MMCreateConvReqArgs();
        create.setFromUserId(other.userId);
        create.setToUserId(List.of(me.userId));
        create.setAudioType("amr");
        create.setBitRate((short) 12200);
        MMCreateConvRspArgs conv = (MMCreateConvRspArgs) peer.request(50101, create);
        assertEquals(200, conv.getStatusCode());
        byte[][] packages = new byte[3][];
        for (int i = 0; i < 3; i++) {
            packages[i] = new byte[i == 2 ? 700 : 1600];
            Arrays.fill(packages[i], (byte) (i + 1));
        }
        sendVoiceData(conv.getConvId(), 1, packages[0]);
        sendVoiceData(conv.getConvId(), 3, packages[2]);
        MMSendFinishRspArgs lacking = finishVoice(conv.getConvId(), 3);
        assertEquals(201, lacking.getStatusCode());
        assertEquals(List.of(2), lacking.getLacks());
        sendVoiceData(conv.getConvId(), 2, packages[1]);
        assertEquals(200, finishVoice(conv.getConvId(), 3).getStatusCode());

        String path = await(() -> column(ProviderUris.richTextMessageUri, "save_path", "convid=?", conv.getConvId()));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("#!AMR\n".getBytes());
        for (byte[] each : packages) {
            expected.write(each);
        }
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(path).toPath()));
    }

}
