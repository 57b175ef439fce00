/*
 * Checks how discussion groups and private groups made or changed by others reach the app's store.
 * Setup makes two befriended accounts. signIn logs the app in, waits for the group list pushed
 * with the login, then opens a PeerClient for the buddy; stop closes that client before the
 * harness. peerGroup and invite send the buddy's requests. Every check reads provider columns
 * through phone.column and uses phone.await to wait for pushes to land. signIn must run before
 * peerGroup or invite, since peer is only set there.
 */
package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import cn.com.bellarex.protobuf.group.DGCreateGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGQuitGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageReqArgs;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

public class GroupJobsTest extends LogicJobs {
    /**
     * Prefix for GroupLogic extra names built as strings.
     */
    private static final String GROUP = "cn.com.bellarex.logic.GroupLogic.";
    private Account me;
    private Account other;
    /**
     * Null until signIn runs, which is why stop checks it.
     */
    private PeerClient peer;

    @Before
    public void accounts() {
        me = server.createAccount("13800000001", "mine12");
        other = server.createAccount("13800000002", "peer12");
        Accounts.befriend(me, other);
    }

    /** Signs in, the buddy on its own phone, once the group lists pushed after sign-in are applied. */
    private void signIn() throws Exception {
        login("13800000001", "mine12");
        // The group list pushed after sign-in is applied first, so it can't undo a group joined later.
        phone.await(() -> phone.column(ProviderUris.userUri, "discussion_group_version", "_id=?", String.valueOf(me.userId)));
        peer = new PeerClient(server, other, "peer12");
    }

    @Override
    public void stop() throws Exception {
        if (peer != null) {
            peer.close();
        }
        super.stop();
    }

    /** A discussion group the peer makes and invites this account into, once the app has it. */
    private String peerGroup(String name) throws Exception {
        DGCreateGroupReqArgs create = new DGCreateGroupReqArgs();
        create.setGroupName(name);
        // The create response carries the new group's URI, which the invite and the wait both key
        // on.
        String uri = ((DGCreateGroupRspArgs) peer.request(40101, create)).getGroupUri();
        invite(uri, me);
        // Returns only once the app's group table holds the URI.
        phone.await(() -> phone.column(ProviderUris.discussionGroupUri, "group_uri", "group_uri=?", uri));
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

    /**
     * The caller chooses the message id, so the test can later look each message up by msg_id.
     */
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
        signIn();
        Account third = server.createAccount("13800000003", "third1");
        String uri = peerGroup("hiking");
        invite(uri, third);
        String thirdId = String.valueOf(third.userId);
        // The member row must carry the third account's mobile as its nick name.
        assertEquals("13800000003", phone.await(() -> phone.column(ProviderUris.discussionGroupMemberUri, "nick_name", "user_id=?", thirdId)));
        phone.await(() -> phone.column(ProviderUris.discussionGroupRelationshipUri, "user_id", "group_uri=? and user_id=?", uri, thirdId));
        // Three members: the peer who made the group, this account, and the third account.
        assertEquals("3", phone.column(ProviderUris.discussionGroupUri, "invite_group_current_member_count", "group_uri=?", uri));

        try (PeerClient leaving = new PeerClient(server, third, "third1")) {
            DGQuitGroupReqArgs quit = new DGQuitGroupReqArgs();
            quit.setGroupUri(uri);
            // The third account quits through its own connection, which closes right after.
            leaving.request(40103, quit);
        }
        // The quit must show as a message row for the group with member_action 2 whose content is
        // the leaver's mobile; the relationship row goes and the count drops from 3 to 2.
        assertEquals("13800000003", phone.await(() -> phone.column(ProviderUris.messageUri, "content", "target=? and member_action=2", uri)));
        assertNull(phone.column(ProviderUris.discussionGroupRelationshipUri, "user_id", "group_uri=? and user_id=?", uri, thirdId));
        assertEquals("2", phone.column(ProviderUris.discussionGroupUri, "invite_group_current_member_count", "group_uri=?", uri));
    }

    @Test
    public void aMemberWhoTakesNoMessagesGetsNoneUntilItTakesThemAgain() throws Exception {
        signIn();
        String uri = peerGroup("quiet");
        // The same intent is reused; each putExtra on the policy key replaces the previous value,
        // so the second send carries only "1".
        Intent policy = new Intent(GroupLogic.ACTION_DG_UPDATE_PERSONALINFO).putExtra(BASE + "CONVERSATION_TARGET", uri);
        assertEquals(200, send(policy.putExtra(GROUP + "EXTRA_DG_MSG_RECV_POLICY", "3")).getIntExtra(GroupLogic.EXTRA_STATUS_CODE, -1));
        // Message ids include the peer's user id, so each test message is distinct.
        peer.request(40104, text(uri, "quiet-" + other.userId, "not for you"));
        assertEquals(200, send(policy.putExtra(GROUP + "EXTRA_DG_MSG_RECV_POLICY", "1")).getIntExtra(GroupLogic.EXTRA_STATUS_CODE, -1));
        peer.request(40104, text(uri, "loud-" + other.userId, "for you"));
        // Waiting for the later message gives the earlier one time to arrive; its absence then
        // shows that policy "3" kept it out.
        phone.await(() -> phone.column(ProviderUris.messageUri, "content", "msg_id=?", "loud-" + other.userId));
        assertNull(phone.column(ProviderUris.messageUri, "content", "msg_id=?", "quiet-" + other.userId));
    }

    @Test
    public void theOwnersChangesToAPrivateGroupReachAMember() throws Exception {
        // The private group exists on the server with this account in it before sign-in, so it
        // must reach the app with the login.
        String uri = server.createPrivateGroup(other, "Chess", "a game a day", me);
        signIn();
        assertEquals("Chess", phone.await(() -> phone.column(ProviderUris.pgGroupUri, "name", "uri=?", uri)));

        server.setPrivateIdentity(uri, me, 2);
        phone.await(() -> "2".equals(phone.column(ProviderUris.pgGroupUri, "identity", "uri=?", uri)));
        // The name is checked only after the bulletin arrives, since both come with the same edit.
        server.editPrivateGroup(uri, "Chess club", "Tuesdays", null);
        phone.await(() -> "Tuesdays".equals(phone.column(ProviderUris.pgGroupUri, "bulletin", "uri=?", uri)));
        assertEquals("Chess club", phone.column(ProviderUris.pgGroupUri, "name", "uri=?", uri));
        server.removeFromPrivateGroup(uri, me);
        // Removal from the group must delete the app's row, not merely change it.
        phone.await(() -> phone.column(ProviderUris.pgGroupUri, "uri", "uri=?", uri) == null);
    }
}
