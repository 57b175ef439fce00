package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.protobuf.group.DGCreateGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGQuitGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageReqArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    private static final String ACCOUNT = "cn.com.bellarex.logic.AccountLogic.";
    private static final String GROUP = "cn.com.bellarex.logic.GroupLogic.";
    private static final String BASE = "cn.com.bellarex.logic.BaseMessageLogic.";
    private static final String MESSAGE = "cn.com.bellarex.logic.MessageLogic.";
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
        // The group list pushed after sign-in is applied first, so it can't undo a group joined later.
        await(() -> column(ProviderUris.userUri, "discussion_group_version", "_id=?", String.valueOf(me.userId)));
        peer = new PeerClient(server, other, "peer12");
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        service.destroy();
        server.stop();
    }

    private static String mobile() {
        return String.format("1380000%04d", nextMobile++);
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
        int before = shadowOf(app).getBroadcastIntents().size();
        service.withIntent(intent).startCommand(0, 1);
        return await(() -> {
            List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (int i = before; i < all.size(); i++) {
                if (intent.getAction().equals(all.get(i).getAction())) {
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

    /** A discussion group the peer makes and invites this account into, once the app has it. */
    private String peerGroup(String name) throws Exception {
        DGCreateGroupReqArgs create = new DGCreateGroupReqArgs();
        create.setGroupName(name);
        String uri = ((DGCreateGroupRspArgs) peer.request(40101, create)).getGroupUri();
        invite(uri, me);
        await(() -> column(ProviderUris.discussionGroupUri, "group_uri", "group_uri=?", uri));
        return uri;
    }

    private void invite(String groupUri, Account account) throws Exception {
        DGInviteJoinGroupReqArgs.User user = new DGInviteJoinGroupReqArgs.User();
        user.setUserId(account.userId);
        DGInviteJoinGroupReqArgs invite = new DGInviteJoinGroupReqArgs();
        invite.setGroupUri(groupUri);
        invite.setGroupUsers(List.of(user));
        peer.request(40102, invite);
    }

    private static DGSendMessageReqArgs text(String groupUri, String messageId, String content) {
        DGSendMessageReqArgs message = new DGSendMessageReqArgs();
        message.setTargetGroupUri(groupUri);
        message.setContentType("text/plain");
        message.setMessageId(messageId);
        message.setMessageContent(content);
        return message;
    }

    @Test
    public void aMemberWhoJoinsAndQuitsIsShownInTheGroup() throws Exception {
        String thirdMobile = mobile();
        Account third = server.createAccount(thirdMobile, "third1");
        String uri = peerGroup("hiking");
        invite(uri, third);
        String thirdId = String.valueOf(third.userId);
        assertEquals(thirdMobile, await(() -> column(ProviderUris.discussionGroupMemberUri, "nick_name", "user_id=?", thirdId)));
        await(() -> column(ProviderUris.discussionGroupRelationshipUri, "user_id", "group_uri=? and user_id=?", uri, thirdId));
        assertEquals("3", column(ProviderUris.discussionGroupUri, "invite_group_current_member_count", "group_uri=?", uri));

        try (PeerClient leaving = new PeerClient(server, third, "third1")) {
            DGQuitGroupReqArgs quit = new DGQuitGroupReqArgs();
            quit.setGroupUri(uri);
            leaving.request(40103, quit);
        }
        assertEquals(thirdMobile, await(() -> column(ProviderUris.messageUri, "content", "target=? and member_action=2", uri)));
        assertNull(column(ProviderUris.discussionGroupRelationshipUri, "user_id", "group_uri=? and user_id=?", uri, thirdId));
        assertEquals("2", column(ProviderUris.discussionGroupUri, "invite_group_current_member_count", "group_uri=?", uri));
    }

    @Test
    public void aMemberWhoTakesNoMessagesGetsNoneUntilItTakesThemAgain() throws Exception {
        String uri = peerGroup("quiet");
        Intent policy = new Intent(GroupLogic.ACTION_DG_UPDATE_PERSONALINFO).putExtra(BASE + "CONVERSATION_TARGET", uri);
        assertEquals(200, send(policy.putExtra(GROUP + "EXTRA_DG_MSG_RECV_POLICY", "3")).getIntExtra(GroupLogic.EXTRA_STATUS_CODE, -1));
        peer.request(40104, text(uri, "quiet-" + other.userId, "not for you"));
        assertEquals(200, send(policy.putExtra(GROUP + "EXTRA_DG_MSG_RECV_POLICY", "1")).getIntExtra(GroupLogic.EXTRA_STATUS_CODE, -1));
        peer.request(40104, text(uri, "loud-" + other.userId, "for you"));
        await(() -> column(ProviderUris.messageUri, "content", "msg_id=?", "loud-" + other.userId));
        assertNull(column(ProviderUris.messageUri, "content", "msg_id=?", "quiet-" + other.userId));
    }

    @Test
    public void theOwnersChangesToAPrivateGroupReachAnInvitedMember() throws Exception {
        String uri = server.createPrivateGroup(other, "Chess", "a game a day");
        server.inviteToPrivateGroup(uri, other, me);
        String message = await(() -> column(ProviderUris.systemMessageUri, "_id", "msg_sender_identifier=?", uri));
        service.withIntent(new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_INVITED_JOINGROUP")
                .putExtra("messageId", Integer.parseInt(message)).putExtra("accept", 1).putExtra("groupUri", uri))
                .startCommand(0, 1);
        assertEquals("Chess", await(() -> column(ProviderUris.pgGroupUri, "name", "uri=?", uri)));

        server.setPrivateIdentity(uri, me, 2);
        await(() -> "2".equals(column(ProviderUris.pgGroupUri, "identity", "uri=?", uri)) ? true : null);
        server.editPrivateGroup(uri, "Chess club", "Tuesdays", null);
        await(() -> "Tuesdays".equals(column(ProviderUris.pgGroupUri, "bulletin", "uri=?", uri)) ? true : null);
        assertEquals("Chess club", column(ProviderUris.pgGroupUri, "name", "uri=?", uri));
        server.removeFromPrivateGroup(uri, me);
        await(() -> column(ProviderUris.pgGroupUri, "uri", "uri=?", uri) == null ? true : null);
    }
}
