/*
 * Checks that a friendship removed on the server while the app is logged out is also removed from
 * the app's contact list at the next login. Two PeerClient connections set up the friendship
 * before the app ever logs in. Between the app's two logins, the friend deletes the friendship on
 * both sides through a fresh connection.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyReq;
import cn.com.bellarex.protobuf.user.AddBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5Buddy;
import cn.com.bellarex.protobuf.user.DelBuddyV5ReqArgs;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.PeerClient;

public class ContactJobsTest extends LogicJobs {

    /**
     * Builds a one-buddy add request that addresses the buddy by mobile as a tel: URI; the group
     * id is passed through as given, null included.
     */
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

    /**
     * Reads the contact row's status by user id; null means the app has no row for that contact.
     */
    private String status(Account contact) {
        return phone.column(ProviderUris.contactUri, "contact_status", "user_id=?", String.valueOf(contact.userId));
    }

    @Test
    public void aBuddyWhoLeftWhileTheAppWasOfflineIsGoneAfterLogin() throws Exception {
        Account me = server.createAccount("13800000051", "mine11");
        Account friend = server.createAccount("13800000052", "their1");
        try (PeerClient mine = new PeerClient(server, me, "mine11");
                PeerClient theirs = new PeerClient(server, friend, "their1")) {
            mine.request(20103, addBuddy("13800000052", null));
            // The friend accepts with result 1; status "1" after login shows the app stored the
            // friendship.
            theirs.request(20105, answer(me.userId, 1));
        }
        login("13800000051", "mine11");
        phone.await(() -> "1".equals(status(friend)));
        // The app logs out before the delete, so the change happens while it is offline.
        send(new Intent(ACCOUNT + "ACTION_LOGOUT"));
        DelBuddyV5Buddy both = new DelBuddyV5Buddy();
        both.setUserId(me.userId);
        both.setDeleteBoth(1);
        DelBuddyV5ReqArgs delete = new DelBuddyV5ReqArgs();
        delete.setBuddies(Arrays.asList(both));
        // The connection closes before the app logs back in, so only the server's record carries
        // the deletion.
        try (PeerClient theirs = new PeerClient(server, friend, "their1")) {
            theirs.request(20104, delete);
        }
        login("13800000051", "mine11");
        phone.await(() -> status(friend) == null);
    }
}
