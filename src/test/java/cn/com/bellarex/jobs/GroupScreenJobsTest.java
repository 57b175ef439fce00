/*
 * Drives the app's group screens end to end under Robolectric, with PeerClient sessions acting as
 * the other members. Each test creates accounts on phone.server and signs in through login. It
 * then reaches a group screen by clicks and phone.openStarted and acts in the UI. Finally it
 * checks what the peers receive through pushed, and what the screens show through phone.await. Two
 * tests cover discussion groups among buddies and two cover private groups made on the server; the
 * helpers in between build groups and messages from a peer's side with request, and
 * try-with-resources closes each test's peers.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.bellarex.Gallery;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.DiscussGroupConversationActivity;
import cn.com.bellarex.activity.DiscussGroupInfoActivity;
import cn.com.bellarex.activity.DiscussGroupListActivity;
import cn.com.bellarex.activity.MultiselectActivity;
import cn.com.bellarex.activity.PGGroupConversationActivity;
import cn.com.bellarex.activity.PGroupInfoActivity;
import cn.com.bellarex.activity.PGroupSearchListActivity;
import cn.com.bellarex.activity.PgGroupListActivity;
import cn.com.bellarex.protobuf.group.DGCreateGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGExitGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGPropertyChangedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareContentReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareMultimediaRequest;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGExitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveMessageV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareContentRequest;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareMultimediaReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSystemMessageReqArgs;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/**
 * Robolectric runs the activities inside the JVM; phone, login, pushed, rows and the other helpers
 * used without a declaration here come from ScreenJobs.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreenJobsTest extends ScreenJobs {

    @Test
    public void aDiscussionGroupMadeInThePickerCarriesTextPicturesAndVoice() throws Exception {
        // The gallery is installed and external storage is reported as mounted before any screen
        // opens, ahead of the picture and voice steps near the end.
        Gallery gallery = Gallery.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account me = phone.server.createAccount("13800080001", "123456");
        // Kim and Lee are set up as buddies of the signed-in account, so the picker can offer them
        // later.
        Account kim = buddy(me, "13800080002", "Kim");
        Account lee = buddy(me, "13800080003", "Lee");
        ContactAndConversationListActivity main = login("13800080001", "123456");
        contacts(main, "Kim", "Lee");
        // Both peers are signed in before the group exists, so the invite and message pushes have
        // somewhere to arrive.
        try (PeerClient kimPhone = new PeerClient(phone.server, kim, "123456");
                PeerClient leePhone = new PeerClient(phone.server, lee, "123456")) {
            main.findViewById(R.id.item_header_view_discussgroup).performClick();
            DiscussGroupListActivity groups = phone.openStarted(DiscussGroupListActivity.class);
            titleButton(groups);
            MultiselectActivity picker = phone.openStarted(MultiselectActivity.class);
            // Nobody picked yet.
            picker.findViewById(R.id.button_multiselect_done).performClick();
            assertEquals(picker.getString(R.string.toast_please_chose_friends), toast());
            pick(picker, "Kim", "Lee");
            picker.findViewById(R.id.button_multiselect_done).performClick();
            DiscussGroupConversationActivity chat = phone.openStarted(DiscussGroupConversationActivity.class);
            // Kim's invite carries the group URI that Kim's own reply targets further down.
            String uri = ((BNDGInviteJoinGroupReqArgs) pushed(kimPhone, 90153)).getInviteGroupUri();
            // The group is named after the members picked.
            String name = ((BNDGInviteJoinGroupReqArgs) pushed(leePhone, 90153)).getInviteGroupName();
            // Comparing as sets accepts the names in either order, so "Lee,Kim" passes as well as
            // "Kim,Lee".
            assertEquals(Set.of("Kim", "Lee"), Set.of(name.split(",")));
            ListView list = groups.findViewById(R.id.listview_discussgroup);
            // The group list opened earlier is still alive under the conversation, and it must
            // come to hold exactly the one new group.
            phone.await(() -> rows(list, R.id.textview_groupname).equals(Arrays.asList(name)));

            type(chat, R.id.edittext_conversation_message, "who drives?");
            chat.findViewById(R.id.button_conversation_send).performClick();
            // Every member other than the sender gets the text.
            for (PeerClient each : Arrays.asList(kimPhone, leePhone)) {
                assertEquals("who drives?", ((BNDGReceiveMessageReqArgs) pushed(each, 90155)).getMessageContent());
            }
            // Kim answers from its own phone with a plain-text message that targets the group URI,
            // under its own message id.
            DGSendMessageReqArgs answer = new DGSendMessageReqArgs();
            answer.setTargetGroupUri(uri);
            answer.setContentType("text/plain");
            answer.setMessageId("k1");
            answer.setMessageContent("I do");
            kimPhone.request(40104, answer);
            ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
            // containsAll rather than equals, so rows other than these two texts do not fail the
            // wait.
            phone.await(() -> rows(messages, R.id.textview_msg_text).containsAll(Arrays.asList("who drives?", "I do")));

            // The bytes of this file are compared below with what Kim downloads, so the picture
            // must reach the peer unchanged.
            File photo = picture(new File(phone.app.getFilesDir(), "car.png"), 40);
            sendPicture(chat, gallery.add(photo));
            // A picture arrives at a peer as two pushes: a message of type text/html-fragment,
            // then a share-content push whose file URL serves the picture.
            assertEquals("text/html-fragment", ((BNDGReceiveMessageReqArgs) pushed(kimPhone, 90155)).getContentType());
            BNDGReceiveShareContentReqArgs picture = (BNDGReceiveShareContentReqArgs) pushed(kimPhone, 90160);
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    kimPhone.download(picture.getShareContent().getFile().getUrl()));

            useAbility(chat, 3);
            // The two factors pair with the size check below: 60 units of 320 are recorded, and
            // the file holds 60 frames of 32 bytes, 1920 bytes in all.
            talk(chat, 320 * 60);
            assertEquals("audio", ((BNDGReceiveMessageReqArgs) pushed(kimPhone, 90155)).getContentType());
            BNDGReceiveShareMultimediaRequest voice = (BNDGReceiveShareMultimediaRequest) pushed(kimPhone, 90150);
            // A second and a fifth of sound: 60 frames, fetched as the group's voice file.
            assertEquals(60 * 32, kimPhone.download(voice.getShareMultimediaFile().getFileUrl()).length);
        }
    }

    /** The texts of the views with the id in the tree, as shown. */
    private static List<String> shown(View root, int id) {
        List<String> texts = new ArrayList<>();
        // isShown is true only when the view and every ancestor are visible, so hidden rows are
        // left out; any view carrying the id must be a TextView.
        if (root.getId() == id && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        // The instanceof test in the loop condition stops the walk at leaves, so only ViewGroups
        // are cast and searched, depth first in child order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /** A discussion group the peer makes with the members. */
    private static String discussion(PeerClient owner, String name, Account... members) throws Exception {
        DGCreateGroupReqArgs create = new DGCreateGroupReqArgs();
        create.setGroupName(name);
        // The create request has to come first, because the invite needs the URI that its response
        // returns.
        String uri = ((DGCreateGroupRspArgs) owner.request(40101, create)).getGroupUri();
        // Each member becomes a User holding only its user id; with no members, an invite with an
        // empty list is still sent.
        List<DGInviteJoinGroupReqArgs.User> users = new ArrayList<>();
        for (Account each : members) {
            DGInviteJoinGroupReqArgs.User user = new DGInviteJoinGroupReqArgs.User();
            user.setUserId(each.userId);
            users.add(user);
        }
        DGInviteJoinGroupReqArgs invite = new DGInviteJoinGroupReqArgs();
        invite.setGroupUri(uri);
        invite.setGroupUsers(users);
        owner.request(40102, invite);
        return uri;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDiscussionGroupsInfoRenamesInvitesShowsTheMembersAndQuits() throws Exception {
        Account me = phone.server.createAccount("13800080011", "123456");
        Account kim = buddy(me, "13800080012", "Kim");
        Account lee = buddy(me, "13800080013", "Lee");
        // Max is a buddy but is left out of the group, to be invited from the info screen later.
        buddy(me, "13800080014", "Max");
        ContactAndConversationListActivity main = login("13800080011", "123456");
        contacts(main, "Kim", "Lee", "Max");
        try (PeerClient kimPhone = new PeerClient(phone.server, kim, "123456")) {
            // The group is made from Kim's phone with me and Lee, so the app learns of it rather
            // than creating it.
            String uri = discussion(kimPhone, "hiking", me, lee);
            main.findViewById(R.id.item_header_view_discussgroup).performClick();
            DiscussGroupListActivity groups = phone.openStarted(DiscussGroupListActivity.class);
            ListView list = groups.findViewById(R.id.listview_discussgroup);
            phone.await(() -> rows(list, R.id.textview_groupname).equals(Arrays.asList("hiking")));
            // Position 0 matches the row, since the wait above left "hiking" as the only row.
            list.performItemClick(row(list, R.id.textview_groupname, "hiking"), 0, 0);
            DiscussGroupConversationActivity chat = phone.openStarted(DiscussGroupConversationActivity.class);
            titleButton(chat);
            DiscussGroupInfoActivity info = phone.openStarted(DiscussGroupInfoActivity.class);
            View screen = info.getWindow().getDecorView();
            phone.await(() -> new HashSet<>(shown(screen, R.id.textview_dg_membername)).containsAll(Set.of("Kim", "Lee")));
            // A member's name shows whole under the portrait, in the row's height (text has its size in native
            // graphics).
            TextView name = screen.findViewById(R.id.textview_dg_membername);
            Rect seen = new Rect();
            // getGlobalVisibleRect is true when any part is on screen; a visible height equal to
            // the view's height means no part of the name is cut off.
            assertTrue(name.getGlobalVisibleRect(seen) && seen.height() == name.getHeight());
            // A portrait redrawn with a see-through picture keeps nothing of the last one; one drawn before it
            // has a size draws nothing.
            ImageView head = screen.findViewById(R.id.imageview_dg_memberhead);
            // The bitmap takes the portrait's laid-out size, so the view must already have been
            // measured with a non-zero width and height.
            Bitmap drawn = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
            head.draw(new Canvas(drawn));
            head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The bitmap is cleared before the second draw, so whatever the centre pixel holds
            // afterwards comes only from the transparent picture.
            drawn.eraseColor(Color.TRANSPARENT);
            head.draw(new Canvas(drawn));
            assertEquals(Color.TRANSPARENT, drawn.getPixel(head.getWidth() / 2, head.getHeight() / 2));
            View grid = head;
            // Walking up the parents finds the member grid that holds the portrait.
            while (!(grid instanceof AdapterView)) {
                grid = (View) grid.getParent();
            }
            ((AdapterView<?>) grid).getAdapter().getView(0, null, (ViewGroup) grid)
                    .findViewById(R.id.imageview_dg_memberhead).draw(new Canvas(drawn));

            // A blank name is refused; a new one reaches the members.
            info.findViewById(R.id.imageView_edit).performClick();
            // A single space counts as a blank name.
            type(info, R.id.editview_dg_name, " ");
            info.findViewById(R.id.imageView_change).performClick();
            assertEquals(info.getString(R.string.dg_toast_dg_name_null), toast());
            type(info, R.id.editview_dg_name, "weekend walk");
            info.findViewById(R.id.imageView_change).performClick();
            // Kim learns the rename through a property-changed push that carries the new group
            // name.
            BNDGPropertyChangedReqArgs renamed = (BNDGPropertyChangedReqArgs) pushed(kimPhone, 90156);
            assertEquals("weekend walk", renamed.getGroupList().get(0).getGroupName());
            // The info screen shows "weekend walk" cut short, so the wait matches the shortened
            // text and not the full name.
            phone.await(() -> "weekend …".equals(text(screen, R.id.textview_dg_name)));

            info.findViewById(R.id.relatevitelayout_invite).performClick();
            MultiselectActivity picker = phone.openStarted(MultiselectActivity.class);
            pick(picker, "Max");
            picker.findViewById(R.id.button_multiselect_done).performClick();
            // returnResult hands the picker's chosen members back to the info screen, which sends
            // the invite.
            returnResult(picker, info);
            assertEquals("Max", ((BNDGJoinGroupReqArgs) pushed(kimPhone, 90154)).getGroupMemberNickname());
            phone.await(() -> new HashSet<>(shown(screen, R.id.textview_dg_membername))
                    .containsAll(Set.of("Kim", "Lee", "Max")));

            info.findViewById(R.id.relatevitelayout_dg_exit_group).performClick();
            showManagedDialog(info);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The exit push names the leaving member by user id written as a string.
            assertEquals(String.valueOf(me.userId), ((BNDGExitGroupReqArgs) pushed(kimPhone, 90151)).getGroupExitMemberId());
            // Quitting also removes the group from the list screen still open underneath.
            phone.await(() -> rows(list, R.id.textview_groupname).isEmpty());
        }
    }

    /** A member of a private group (not a buddy), signed in on its own phone. */
    private Account stranger(String mobile, String nickname) {
        // Unlike buddy, this only creates the account and sets its nickname, so it never shows in
        // the contact list.
        Account account = phone.server.createAccount(mobile, "123456");
        Accounts.nickname(account, nickname);
        return account;
    }

    /** The private groups list, from its row on the contacts tab. */
    private PgGroupListActivity privateGroups(ContactAndConversationListActivity main) {
        contacts(main);
        main.findViewById(R.id.item_header_view_pggroup).performClick();
        return phone.openStarted(PgGroupListActivity.class);
    }

    /** The account's identity in the private group as the app keeps it (1 owner, 2 manager, 3 member, 4 applying). */
    private String identity(String uri) {
        // The identity is read as a string from the app's private-group store, from the row whose
        // uri matches.
        return phone.column(ProviderUris.pgGroupUri, "identity", "uri=?", uri);
    }

    /** Opens the group's conversation from its row in the list, once the list shows it. */
    private PGGroupConversationActivity open(PgGroupListActivity groups, String name) {
        ListView list = groups.findViewById(R.id.listview_pggroup);
        // contains rather than equals, so other groups may be listed too.
        phone.await(() -> rows(list, R.id.textview_groupname).contains(name));
        list.performItemClick(row(list, R.id.textview_groupname, name), 0, 0);
        return phone.openStarted(PGGroupConversationActivity.class);
    }

    /** Searches the private groups for what is typed, from the list's title button, until 读书会 alone is found. */
    private ListView search(PgGroupListActivity groups, String typed) {
        // Each call opens a new search screen from the list's title button, on top of whatever is
        // already open.
        titleButton(groups);
        PGroupSearchListActivity search = phone.openStarted(PGroupSearchListActivity.class);
        type(search, R.id.pgroup_search_edit, typed);
        search.findViewById(R.id.pgroup_search_button).performClick();
        ListView found = search.findViewById(R.id.listview_pggroup);
        // The wait ends only when the results hold that single row.
        phone.await(() -> rows(found, R.id.textview_groupname).equals(Arrays.asList("读书会")));
        return found;
    }

    @Test
    public void aPrivateGroupFoundAndJoinedOnTheOwnersApprovalCarriesTextSmsPicturesAndVoice() throws Exception {
        Gallery gallery = Gallery.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account me = phone.server.createAccount("13800080021", "123456");
        Account nia = stranger("13800080022", "Nia");
        Account oli = stranger("13800080023", "Oli");
        // Nia owns the group with Oli as a member; the signed-in account starts outside it and
        // must find it by search.
        String uri = phone.server.createPrivateGroup(nia, "读书会", "每月读一本书", oli);
        PgGroupListActivity groups = privateGroups(login("13800080021", "123456"));
        try (PeerClient owner = new PeerClient(phone.server, nia, "123456");
                PeerClient member = new PeerClient(phone.server, oli, "123456")) {
            // "读书" is the start of the name and finds the group.
            ListView found = search(groups, "读书");
            found.performItemClick(row(found, R.id.textview_groupname, "读书会"), 0, 0);
            PGroupInfoActivity info = phone.openStarted(PGroupInfoActivity.class);
            // The id that the info screen shows finds the group too.
            search(groups, text(info.getWindow().getDecorView(), R.id.textview_pgroup_num));
            // The first application shows the join-ok toast and the repeat shows the reapply
            // toast; both are awaited.
            info.findViewById(R.id.imageview_pgroup_add_group).performClick();
            String sent = info.getString(R.string.textview_pgroup_info_join_ok);
            phone.await(() -> sent.equals(toast()));
            // Asking again sends the same application again.
            info.findViewById(R.id.imageview_pgroup_add_group).performClick();
            String again = info.getString(R.string.textview_pgroup_info_join_reapply_sucess);
            phone.await(() -> again.equals(toast()));
            // The owner opens the link of the system message the application gives it, and approves.
            BNSystemMessageReqArgs asked = (BNSystemMessageReqArgs) pushed(owner, 90114);
            owner.download(asked.getMsgUrl() + "&answer=1");

            // The group only shows in the list after the owner's approval, and open waits for
            // that.
            PGGroupConversationActivity chat = open(groups, "读书会");
            type(chat, R.id.edittext_conversation_message, "hello all");
            chat.findViewById(R.id.button_conversation_send).performClick();
            // Both the owner and the other member get the text.
            for (PeerClient each : Arrays.asList(owner, member)) {
                assertEquals("hello all", ((BNPGReceiveMessageV5ReqArgs) pushed(each, 90191)).getMessageContent());
            }

            File photo = picture(new File(phone.app.getFilesDir(), "book.png"), 30);
            sendPicture(chat, gallery.add(photo));
            assertEquals("text/html-fragment", ((BNPGReceiveMessageV5ReqArgs) pushed(member, 90191)).getContentType());
            BNPGReceiveShareContentRequest picture = (BNPGReceiveShareContentRequest) pushed(member, 90194);
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    member.download(picture.getShareContent().getFile().getUrl()));

            useAbility(chat, 3);
            talk(chat, 320 * 60);
            assertEquals("audio", ((BNPGReceiveMessageV5ReqArgs) pushed(member, 90191)).getContentType());
            BNPGReceiveShareMultimediaReqArgs voice = (BNPGReceiveShareMultimediaReqArgs) pushed(member, 90193);
            assertEquals(60 * 32, member.download(voice.getShareMultimediaFile().getFileUrl()).length);

            // SMS is for the group's managers: the owner makes this member one.
            phone.server.setPrivateIdentity(uri, me, 2);
            // The local store has to read "2" before going on, so the wait covers the server's
            // change reaching the app.
            phone.await(() -> "2".equals(identity(uri)));
            // The conversation is closed and opened again once the stored identity reads 2, so the
            // new screen starts with it.
            chat.finish();
            PGGroupConversationActivity managing = open(groups, "读书会");
            // The mode switch moves typing to the SMS box, which the send button then uses.
            managing.findViewById(R.id.textview_conversation_mode).performClick();
            type(managing, R.id.edittext_conversation_sms, "meet on Friday");
            managing.findViewById(R.id.button_conversation_send).performClick();
            // Both the owner's number and the other member's number must get the SMS text.
            phone.await(() -> "meet on Friday".equals(phone.server.smsTo("13800080022"))
                    && "meet on Friday".equals(phone.server.smsTo("13800080023")));
        }
    }

    /** The owner says the text in its private group. */
    private static void say(PeerClient owner, String uri, String id, String text) throws Exception {
        // The message is built like a discussion-group text, plain text under a given id, but
        // addressed by target URI and sent as a private-group request.
        PGUACMsgV5ReqArgs message = new PGUACMsgV5ReqArgs();
        message.setTargetUri(uri);
        message.setContentType("text/plain");
        message.setMessageId(id);
        message.setContent(text);
        owner.request(40161, message);
    }

    @Test
    public void aPrivateGroupsInfoCountsTheMembersSetsTheReceivePolicyAndQuits() throws Exception {
        Account me = phone.server.createAccount("13800080031", "123456");
        Account pam = stranger("13800080032", "Pam");
        // Pam owns the group and both me and Quin are members, which gives the "3 人" count awaited
        // below.
        String uri = phone.server.createPrivateGroup(pam, "棋社", "一天一局", me, stranger("13800080033", "Quin"));
        PgGroupListActivity groups = privateGroups(login("13800080031", "123456"));
        PGGroupConversationActivity chat = open(groups, "棋社");
        titleButton(chat);
        PGroupInfoActivity info = phone.openStarted(PGroupInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        phone.await(() -> "3 人".equals(text(screen, R.id.textview_pgroup_info_members_num)));
        // Index 2 of the select_mode options stops messages and index 0 lets them through again,
        // as the switch texts awaited after each choice show.
        String[] modes = info.getResources().getStringArray(R.array.select_mode);
        try (PeerClient owner = new PeerClient(phone.server, pam, "123456")) {
            // Nothing from the group while it takes no messages.
            info.findViewById(R.id.linear_pgroup_info_receive_massage).performClick();
            choose(modes[2]);
            phone.await(() -> info.getString(R.string.textview_pgroup_voice_cant_listen).equals(
                    text(screen, R.id.switch_pgroup_voice_notify)));
            // p1 is sent while the group takes no messages.
            say(owner, uri, "p1", "not for you");
            info.findViewById(R.id.linear_pgroup_info_receive_massage).performClick();
            choose(modes[0]);
            phone.await(() -> info.getString(R.string.textview_pgroup_voice_listen).equals(
                    text(screen, R.id.switch_pgroup_voice_notify)));
            say(owner, uri, "p2", "for you");
            ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
            // equals rather than contains: the list must hold only "for you", so p1 must never
            // have been shown.
            phone.await(() -> rows(messages, R.id.textview_msg_text).equals(Arrays.asList("for you")));

            info.findViewById(R.id.btn_pgroup_info_exit).performClick();
            // The exit button's confirmation is answered directly with the positive button.
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The exit push here carries the leaving user's id as a number.
            assertEquals(me.userId, ((BNPGExitGroupV5ReqArgs) pushed(owner, 90177)).getGroupExitUserId());
            ListView list = groups.findViewById(R.id.listview_pggroup);
            phone.await(() -> rows(list, R.id.textview_groupname).isEmpty());
        }
    }
}
