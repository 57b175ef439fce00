/*
 * Robolectric tests drive the app's contact screens against an in-process server held by the
 * inherited `phone`, with `PeerClient` sessions acting as other people. The tests cover group
 * filtering, search and the letter index on the contacts tab, and editing and deleting a contact
 * from its profile. They also cover three ways of sending a buddy request, and answering buddy,
 * number and group requests in the system messages. Each test creates accounts on the server,
 * signs in, and clicks through real views. It then awaits both what the screen shows and the
 * server or provider state behind it, such as `Accounts.entry`, `Accounts.relation` or a column
 * read through `phone.column`.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.bellarex.AddressBook;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.AddContactActivity;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.ContactInfoActivity;
import cn.com.bellarex.activity.SystemContactActivity;
import cn.com.bellarex.activity.SystemMessageListActivity;
import cn.com.bellarex.protobuf.receiver.BNAddBuddyApplicationV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyReq;
import cn.com.bellarex.protobuf.user.AddBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5Req;
import cn.com.bellarex.protobuf.user.PermissionRequestV5ReqArgs;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.unite.activity.LinkActivity;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenJobsTest extends ScreenJobs {

    /** Picks the group in the picker the title opens; the groups it offered. */
    private List<String> pickGroup(ContactAndConversationListActivity main, String group) {
        // The middle of the title opens the group picker dialog. Its rows are read before any
        // click, so the returned list records what was offered, not what is left afterwards.
        main.findViewById(R.id.linearlayout_middle).performClick();
        ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_contact_group);
        List<String> offered = rows(groups, R.id.group_item);
        // The row is built afresh from the adapter at the group's index and its item is clicked
        // there, so this works whether or not that row is on screen. A group that was not offered
        // gives index -1 and the lookup fails.
        groups.getAdapter().getView(offered.indexOf(group), null, groups).findViewById(R.id.group_item).performClick();
        return offered;
    }

    private List<String> shown(ListView list) {
        // This runs inside `await` lambdas, so every poll first pumps pending work and then reads
        // the nicknames as they are after the latest filter or data change.
        phone.pump();
        return rows(list, R.id.textview_contact_nickname);
    }

    @Test
    public void theContactListWithGroupsSearchAndLetterIndex() {
        Account me = phone.server.createAccount("13800010001", "123456");
        // The account owns two groups, 5 and 6. The picker and the title show them by name, never
        // by number.
        me.groups.put(5, "同学");
        me.groups.put(6, "同事");
        String[] names = { "Anna", "Bob", "Carl", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kim", "张三" };
        for (int i = 0; i < names.length; i++) {
            // Numbers run from 13800020010 for Anna to 13800020021 for 张三. The first six contacts
            // (Anna to Fay) are filed in group 5 and the other six in group 6.
            Account each = buddy(me, "138000200" + (10 + i), names[i]);
            Accounts.file(me, each, i < 6 ? 5 : 6);
        }
        ContactAndConversationListActivity main = login("13800010001", "123456");
        ListView list = contacts(main, names);

        // The picker offers the all-contacts entry, the two groups and the default group, in that
        // order. Choosing group 6 leaves exactly its six members, and the title takes the group's
        // name.
        assertEquals(Arrays.asList(main.getString(R.string.textview_all_contact), "同事", "同学",
                main.getString(R.string.textview_default_group_name)), pickGroup(main, "同事"));
        phone.await(() -> shown(list).equals(Arrays.asList("Gus", "Hal", "Ivy", "Jon", "Kim", "张三")));
        assertEquals("同事", text(main.getWindow().getDecorView(), R.id.textview_title));

        // The search runs within the chosen group. Typing zs keeps only 张三, so matching goes
        // beyond the literal nickname text.
        type(main, R.id.edittext_search, "zs");
        phone.await(() -> shown(list).equals(Arrays.asList("张三")));
        // 13800020011 is Bob's number, but Bob sits in group 5. So inside group 6 nothing matches
        // and the empty-search view shows. Switching to all contacts with the same text still
        // typed then finds Bob.
        type(main, R.id.edittext_search, "13800020011");
        phone.await(() -> shown(list).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noSearchContactList).getVisibility());
        pickGroup(main, main.getString(R.string.textview_all_contact));
        phone.await(() -> shown(list).equals(Arrays.asList("Bob")));
        // Clearing the search brings back all twelve contacts.
        type(main, R.id.edittext_search, "");
        phone.await(() -> shown(list).size() == names.length);

        View index = main.findViewById(R.id.fastLetterIndexView);
        // With the index split into 28 equal bands, 4.5/28 of its height is the middle of the
        // fifth band (index 4). A down and up there is expected to select Dan's row.
        float y = index.getHeight() * (4 + 0.5f) / 28;
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        // Pumping lets the list apply the selection before the selected view is read.
        phone.pump();
        assertEquals("Dan", text(list.getSelectedView(), R.id.textview_contact_nickname));
    }

    /** Opens the profile of the contact from its row's portrait on the contacts tab. */
    private ContactInfoActivity profile(ListView list, String name) {
        // The click goes to the portrait layer inside the row, not to the row itself. The profile
        // returned is the activity that click started.
        row(list, R.id.textview_contact_nickname, name).findViewById(R.id.view_layer).performClick();
        return phone.openStarted(ContactInfoActivity.class);
    }

    @Test
    public void aProfileFromTheServerGetsALocalNameAndAGroup() {
        Account me = phone.server.createAccount("13800030001", "123456");
        me.groups.put(5, "同学");
        Account carol = buddy(me, "13800030002", "Carol");
        ListView list = contacts(login("13800030001", "123456"), "Carol");
        ContactInfoActivity info = profile(list, "Carol");
        // The profile fills in from the server, so the nickname is awaited before the mobile
        // number is checked.
        phone.await(() -> "Carol".equals(text(info.getWindow().getDecorView(), R.id.textview_id_userinfo_nickname)));
        assertEquals("13800030002", text(info.getWindow().getDecorView(), R.id.textview_userinfo_mobilenumber));

        info.findViewById(R.id.button_id_userinfo_localname_edit).performClick();
        type(info, R.id.et_username, "卡罗");
        info.findViewById(R.id.button_id_userinfo_localname_save).performClick();
        // The server's entry for Carol reads as local name and group joined by a bar, here group
        // 0. Once the server has it, the contacts list shows the local name instead of the
        // nickname.
        phone.await(() -> "卡罗|0".equals(Accounts.entry(me, carol)));
        phone.await(() -> shown(list).equals(Arrays.asList("卡罗")));

        info.findViewById(R.id.img_id_userinfor_edit).performClick();
        // The edit menu's move-to-group item opens a chooser. Picking group 5 by name changes both
        // the server entry and the app's own group relation row.
        ShadowDialog.getLatestDialog().findViewById(R.id.move_to_group).performClick();
        choose("同学");
        phone.await(() -> "卡罗|5".equals(Accounts.entry(me, carol)));
        phone.await(() -> "5".equals(groupOf(carol)));
    }

    @Test
    public void deleteAContactOnOneSideOrBoth() {
        Account me = phone.server.createAccount("13800030011", "123456");
        Account dave = buddy(me, "13800030012", "Dave");
        Account erin = buddy(me, "13800030013", "Erin");
        ListView list = contacts(login("13800030011", "123456"), "Dave", "Erin");
        // A one-sided delete removes Dave from this account's list on the server. Dave's relation
        // towards this account stays 1.
        delete(profile(list, "Dave"), false);
        phone.await(() -> shown(list).equals(Arrays.asList("Erin")));
        assertNull(Accounts.entry(me, dave));
        assertEquals(1, Accounts.relation(dave, me));
        // Deleting with both sides ticked also drops this account from Erin's own list.
        delete(profile(list, "Erin"), true);
        phone.await(() -> shown(list).isEmpty());
        assertNull(Accounts.entry(erin, me));
    }

    private void delete(ContactInfoActivity info, boolean both) {
        info.findViewById(R.id.img_id_userinfor_edit).performClick();
        // The edit menu's delete item opens an alert that holds the both-sides row.
        ShadowDialog.getLatestDialog().findViewById(R.id.del_contact).performClick();
        if (both) {
            // A finger on the row ticks the box: the dialog's window hands the touch to whatever takes it there.
            View row = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.del_both_layout);
            // Pumping first gets the dialog laid out; before that, the row has no position or
            // height to aim the touch at.
            phone.pump();
            int[] at = new int[2];
            row.getLocationInWindow(at);
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                // Down and up go to the dialog's root view, 10 px in from the row's left edge and
                // half its height down, so the window routes them as it would a real tap.
                row.getRootView().dispatchTouchEvent(
                        MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + row.getHeight() / 2f, 0));
            }
            phone.pump();
            assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
        // The positive button confirms the delete. The profile finishing is the sign that the
        // delete was carried out.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.await(info::isFinishing);
    }

    /** The group the app files the contact under. */
    private String groupOf(Account contact) {
        // Reads `group_id` from the app's contact-group relation table by user id. It returns
        // text, so callers compare it with the group number as a string.
        return phone.column(ProviderUris.contactGroupRelationUri, "group_id", "user_id=?", String.valueOf(contact.userId));
    }

    /** The add-contact screen from the add button on the contacts tab. */
    private AddContactActivity addContact(ContactAndConversationListActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpagerContactAndConversationList)).setCurrentItem(1);
        // The pager is moved to page 1 first, so that the title button acts as the add button
        // there.
        titleButton(main);
        return phone.openStarted(AddContactActivity.class);
    }

    /** Sends the request the add-contact screen holds; the asked peer gets it and answers. */
    private void sendAndAnswer(AddContactActivity add, PeerClient peer, int me, int result) throws Exception {
        // The description typed here is what the peer must receive.
        type(add, R.id.edittext_addcontact_desc, "hello");
        add.findViewById(R.id.button_addcontact_send).performClick();
        // The screen finishing marks the request as sent. The peer then waits for the 90106 push
        // and checks that it names this account and carries the description.
        phone.await(add::isFinishing);
        BNAddBuddyApplicationV5ReqArgs asked = (BNAddBuddyApplicationV5ReqArgs) peer.awaitPush(90106);
        assertEquals(me, asked.getUserId());
        assertEquals("hello", asked.getDesc());
        // The peer answers with request 20105. In these tests a result of 1 is an acceptance and 0
        // a refusal.
        ContactRequestV5ReqArgs answer = new ContactRequestV5ReqArgs();
        answer.setUserId(me);
        answer.setResult(result);
        peer.request(20105, answer);
    }

    @Test
    public void addAContactByNumberWhoAccepts() throws Exception {
        Account me = phone.server.createAccount("13800040001", "123456");
        Account frank = phone.server.createAccount("13800040002", "123456");
        Accounts.nickname(frank, "Frank");
        ContactAndConversationListActivity main = login("13800040001", "123456");
        ListView list = contacts(main);
        AddContactActivity add = addContact(main);
        type(add, R.id.edittext_addcontact_number, "13800040002");
        try (PeerClient peer = new PeerClient(phone.server, frank, "123456")) {
            sendAndAnswer(add, peer, me.userId, 1);
        }
        // After the acceptance Frank shows by nickname, and both sides hold relation 1 towards
        // each other.
        phone.await(() -> shown(list).equals(Arrays.asList("Frank")));
        assertEquals(1, Accounts.relation(frank, me));
        assertEquals(1, Accounts.relation(me, frank));
    }

    @Test
    public void anEmptyNumberIsRefusedAndARefusalLeavesTheListsAsTheyWere() throws Exception {
        Account me = phone.server.createAccount("13800040011", "123456");
        Account gina = phone.server.createAccount("13800040012", "123456");
        ContactAndConversationListActivity main = login("13800040011", "123456");
        ListView list = contacts(main);
        AddContactActivity add = addContact(main);
        // Sending with the number field empty only raises this toast; nothing reaches the server.
        add.findViewById(R.id.button_addcontact_send).performClick();
        assertEquals(add.getString(R.string.phonenumber_cannot_null), toast());
        type(add, R.id.edittext_addcontact_number, "13800040012");
        try (PeerClient peer = new PeerClient(phone.server, gina, "123456")) {
            sendAndAnswer(add, peer, me.userId, 0);
        }
        // A refusal leaves contact status 2 in the app's store. The contacts list stays empty and
        // Gina keeps no entry for this account.
        phone.await(() -> "2".equals(contactStatus(gina)));
        assertTrue(shown(list).isEmpty());
        assertNull(Accounts.entry(gina, me));
    }

    @Test
    public void addAContactFromTheAddressBook() throws Exception {
        // The address book holds the number with a country code and spaces. The prefilled field
        // must read 13800040022, so the app strips these before filling it.
        AddressBook.install().add("Hank Hill", "+86 138 0004 0022");
        Account me = phone.server.createAccount("13800040021", "123456");
        Account hank = phone.server.createAccount("13800040022", "123456");
        AddContactActivity add = addContact(login("13800040021", "123456"));
        add.findViewById(R.id.textview_addcontact_address_book).performClick();
        SystemContactActivity book = phone.openStarted(SystemContactActivity.class);
        ListView people = (ListView) book.findViewById(R.id.pinnedheaderlistview_contact);
        phone.await(() -> rows(people, R.id.textview_contact_nickname).equals(Arrays.asList("Hank Hill")));
        View hankRow = row(people, R.id.textview_contact_nickname, "Hank Hill");
        // The position passed is the header count, which makes it the first real row below any
        // headers.
        people.performItemClick(hankRow, people.getHeaderViewsCount(), 0);
        // Confirming the dialog opens a fresh add-contact screen prefilled with the number and the
        // name from the address book.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        AddContactActivity prefilled = phone.openStarted(AddContactActivity.class);
        assertEquals("13800040022", text(prefilled.getWindow().getDecorView(), R.id.edittext_addcontact_number));
        assertEquals("Hank Hill", text(prefilled.getWindow().getDecorView(), R.id.edittext_addcontact_name));
        try (PeerClient peer = new PeerClient(phone.server, hank, "123456")) {
            sendAndAnswer(prefilled, peer, me.userId, 1);
        }
        phone.await(() -> Accounts.relation(me, hank) == 1);
    }

    @Test
    public void addAContactFromTheSystemContactsApp() throws Exception {
        AddressBook book = AddressBook.install();
        // A data row of the app's buddy-add type is added to Ivan's address-book entry. Its Uri is
        // opened with `ACTION_VIEW` through `LinkActivity`, which must start add-contact with
        // Ivan's name filled in.
        Uri buddyAdd = book.profileRow(book.add("Ivan", "13800040032"), "vnd.android.cursor.item/vnd.bellarex.buddyadd", "13800040032");
        Account me = phone.server.createAccount("13800040031", "123456");
        Account ivan = phone.server.createAccount("13800040032", "123456");
        // Signing in comes before the link is opened, so the request is sent from this account.
        login("13800040031", "123456");
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, buddyAdd)).setup();
        AddContactActivity add = phone.openStarted(AddContactActivity.class);
        assertEquals("Ivan", text(add.getWindow().getDecorView(), R.id.edittext_addcontact_name));
        try (PeerClient peer = new PeerClient(phone.server, ivan, "123456")) {
            sendAndAnswer(add, peer, me.userId, 1);
        }
        phone.await(() -> Accounts.relation(me, ivan) == 1);
    }

    /** The contact's relation as the app keeps it (1 buddies, 0 asked, 2 refused), or null. */
    private String contactStatus(Account contact) {
        return phone.column(ProviderUris.contactUri, "contact_status", "user_id=?", String.valueOf(contact.userId));
    }

    /** The system messages, opened from their row on the conversations tab once the row is there. */
    private SystemMessageListActivity systemMessages(ContactAndConversationListActivity main) {
        ListView conversations = recent(main);
        View row = phone.await(() -> {
            // The adapter may still be null or empty while conversations load. Each row is built
            // from the adapter, and the one tagged with message category 3 is returned. Returning
            // null makes the await poll again.
            for (int i = 0; conversations.getAdapter() != null && i < conversations.getAdapter().getCount(); i++) {
                View each = conversations.getAdapter().getView(i, null, conversations);
                if (Integer.valueOf(3).equals(each.getTag(R.id.conversation_message_category))) {
                    return each;
                }
            }
            return null;
        });
        conversations.performItemClick(row, 0, 0);
        return phone.openStarted(SystemMessageListActivity.class);
    }

    /** Presses accept or refuse on the system message with the text, scrolled to, once it shows them. */
    private void answer(SystemMessageListActivity messages, String message, int button) {
        ListView list = (ListView) messages.findViewById(R.id.listview_message_list);
        View pressed = phone.await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are built off screen only to find the message by its text. The list is then
                // scrolled to that message so its real, laid-out child can be looked up.
                if (message.equals(text(list.getAdapter().getView(i, null, list), R.id.textview_msg_content))) {
                    list.setSelection(i);
                    phone.pump();
                    // List children are indexed from the first visible position, so the offset
                    // turns the adapter position into a child index. Null is returned until the
                    // button is actually shown.
                    View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                    return shown != null && shown.findViewById(button).isShown() ? shown.findViewById(button) : null;
                }
            }
            return null;
        });
        // The button's label shows whole (text has its size in native graphics).
        TextView label = (TextView) pressed;
        assertTrue(label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom()
                >= label.getLayout().getHeight());
        pressed.performClick();
        phone.pump();
    }

    /** The peer asks the account on the server to be its buddy. */
    private static void askToBeBuddies(PeerClient peer, String mobile) throws Exception {
        AddBuddyV5BuddyReq buddy = new AddBuddyV5BuddyReq();
        // The peer names this account by a tel: URI of its mobile number. It sends that as a
        // one-item list in request 20103, with a description.
        buddy.setUri("tel:" + mobile);
        buddy.setDesc("hi, it's me");
        AddBuddyV5ReqArgs args = new AddBuddyV5ReqArgs();
        args.setBuddies(Arrays.asList(buddy));
        peer.request(20103, args);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRequestFromThePeerIsAcceptedInTheSystemMessages() throws Exception {
        Account me = phone.server.createAccount("13800050001", "123456");
        me.groups.put(7, "家人");
        Account jill = phone.server.createAccount("13800050002", "123456");
        Accounts.nickname(jill, "Jill");
        ContactAndConversationListActivity main = loginOnline("13800050001");
        try (PeerClient peer = new PeerClient(phone.server, jill, "123456")) {
            askToBeBuddies(peer, "13800050001");
            // Accepting opens a group chooser. Choosing group 7 leaves an entry with a blank local
            // name and group 7.
            answer(systemMessages(main), main.getString(R.string.system_message_add_buddy), R.id.system_accept_button);
            choose("家人");
            phone.await(() -> "|7".equals(Accounts.entry(me, jill)));
        }
        // Jill's side then holds relation 1 towards this account, and the contacts tab lists her
        // by nickname.
        assertEquals(1, Accounts.relation(jill, me));
        ListView list = contacts(main, "Jill");
        assertEquals(Arrays.asList("Jill"), shown(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buddyAndNumberRequestsAndGroupInvitationsAreAnswered() throws Exception {
        Account me = phone.server.createAccount("13800060001", "123456");
        Account kate = buddy(me, "13800060002", "Kate");
        Account liam = phone.server.createAccount("13800060003", "123456");
        ContactAndConversationListActivity main = loginOnline("13800060001");
        SystemMessageListActivity messages;
        try (PeerClient stranger = new PeerClient(phone.server, liam, "123456");
                PeerClient friend = new PeerClient(phone.server, kate, "123456")) {
            // Liam is not a buddy. Refusing his request makes his relation 2 and leaves this
            // account with no entry for him.
            askToBeBuddies(stranger, "13800060001");
            messages = systemMessages(main);
            answer(messages, main.getString(R.string.system_message_add_buddy), R.id.system_refuse_button);
            phone.await(() -> Accounts.relation(liam, me) == 2);
            assertNull(Accounts.entry(me, liam));

            // Kate, already a buddy, asks for this account's number with request 20114. Accepting
            // it must reach her as a 90104 push that names this account.
            PermissionRequestV5Req asking = new PermissionRequestV5Req();
            asking.setUserId(me.userId);
            PermissionRequestV5ReqArgs ask = new PermissionRequestV5ReqArgs();
            ask.setBuddies(Arrays.asList(asking));
            friend.request(20114, ask);
            answer(messages, main.getString(R.string.system_message_mobile), R.id.system_accept_button);
            BNPermissionResponseV5ReqArgs granted = (BNPermissionResponseV5ReqArgs) friend.awaitPush(90104);
            assertEquals(me.userId, granted.getEvents().get(0).getUserId());
        }
        // The group is created and the invite sent after both peer sessions have closed. The
        // invitation's text carries Kate's name through the format string.
        String group = phone.server.createPrivateGroup(kate, "读书会", "每月一本");
        phone.server.inviteToPrivateGroup(group, kate, me);
        answer(messages, main.getString(R.string.system_message_invited_joingroup, "Kate"), R.id.system_accept_button);
        // After acceptance the system message whose sender is the group uri is marked 1.
        phone.await(() -> "1".equals(operationResult(group)));
        // Accepted, the account is a member (identity 3) of the group.
        phone.await(() -> "3".equals(phone.column(ProviderUris.pgGroupUri, "identity", "uri=?", group)));
    }

    /** How the app marks the system message from the sender: 3 open, 1 accepted, 2 refused. */
    private String operationResult(String sender) {
        return phone.column(ProviderUris.systemMessageUri, "msg_operation_result", "msg_sender_identifier=?", sender);
    }
}
