/*
 * Drives the home screen as a user would. Each test creates accounts on the phone's server, opens
 * the Launcher and signs in. It then causes events on the server, such as a buddy's message or a
 * post, and waits until the widgets show them. Clicks on widget rows are followed into the
 * activity they start, whose intent extra must carry the right user id. The last test runs the
 * app's sync adapter by hand through its binder, checks the contacts rows it writes, and opens
 * those rows through LinkActivity.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import cn.com.bellarex.AddressBook;
import cn.com.bellarex.R;
import cn.com.bellarex.accountsync.SyncService;
import cn.com.bellarex.activity.ContactInfoActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.unite.activity.LinkActivity;
import cn.com.bellarex.unite.activity.UniFeedPublishActivity;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.QuickSearchBox;
import replacement.Account;
import replacement.Accounts;

/** The jobs a user starts from the home screen (the Launcher as HOME): its widgets, the unread count, the contacts sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest extends HomeJobs {

    /**
     * The list is looked up before sign-in, so the widget must fill the same list object when the
     * message arrives. The wait covers both visibility and content because rows come in
     * asynchronously.
     */
    @Test
    public void theConversationWidgetShowsANewMessageAndOpensTheChat() throws Exception {
        // withBuddy returns the buddy, so mia is the sender and 13800070001 is the signed-in user.
        Account mia = withBuddy("13800070001", "13800070002", "Mia");
        Launcher home = home();
        ListView list = (ListView) home.findViewById(R.id.lv_conversationlist);
        loginOnline("13800070001");
        say(mia, "13800070001", "hello");
        phone.await(() -> list.getVisibility() == View.VISIBLE
                && rows(list, R.id.textview_conversation_list_content).equals(Arrays.asList("hello")));
        // The title row shows the buddy's nickname, not the mobile number.
        assertEquals(Arrays.asList("Mia"), rows(list, R.id.textview_conversation_list_title));
        assertEquals(View.GONE, home.findViewById(R.id.empty_view_conversationlist_default).getVisibility());

        // A real row view from the adapter is passed so the list's click listener runs for
        // position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ConversationActivity chat = phone.openStarted(ConversationActivity.class);
        // The chat is opened for the sender: its user id is passed as a string extra.
        assertEquals(String.valueOf(mia.userId),
                chat.getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
    }

    @Test
    public void aNewMessageRaisesTheUnreadCountOnTheHomeMenuAndReadingItClearsIt() throws Exception {
        Account ned = withBuddy("13800070011", "13800070012", "Ned");
        Launcher home = home();
        loginOnline("13800070011");
        // Before any message the menu item has no count suffix, and the later wait for this same
        // title is how the test sees that the count was cleared.
        assertTrue(item(menu(home), "飞信消息") != null);
        say(ned, "13800070011", "one");
        // Two messages from one buddy give the count of 2 in the title.
        say(ned, "13800070011", "two");
        phone.await(() -> item(menu(home), "飞信消息 (2)") != null);

        // Read in the chat the widget opens, and left.
        ListView list = (ListView) home.findViewById(R.id.lv_conversationlist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The started chat is built, shown and paused, which is enough for the count to drop back.
        Robolectric.buildActivity(ConversationActivity.class, started()).setup().pause();
        phone.await(() -> item(menu(home), "飞信消息") != null);
    }

    @Test
    public void theSearchWidgetSuggestsContactsByNameOrPinyinAndOpensThePickedOne() throws Exception {
        // Two buddies with Chinese nicknames: the first should match the pinyin query "zhang", the
        // second the character query.
        Account zhang = withBuddy("13800070021", "13800070022", "张三");
        Account li = phone.server.createAccount("13800070023", "123456");
        Accounts.nickname(li, "李四");
        Accounts.befriend(Accounts.byMobile(phone.server, "13800070021"), li);
        Launcher home = home();
        loginOnline("13800070021");
        home.findViewById(R.id.search_layout).performClick();
        QuickSearchBox search = phone.openStarted(QuickSearchBox.class);
        ListView suggestions = find(search.getWindow().getDecorView(), ListView.class);
        EditText query = find(search.getWindow().getDecorView(), EditText.class);
        // Each setText replaces the whole query, and the wait expects exactly one suggestion row,
        // so the other contact must drop out.
        query.setText("李");
        phone.await(() -> rows(suggestions, android.R.id.text1).equals(Arrays.asList("李四")));
        query.setText("zhang");
        phone.await(() -> rows(suggestions, android.R.id.text1).equals(Arrays.asList("张三")));

        // Picking the pinyin match must open that buddy's contact info, which carries its user id.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ContactInfoActivity contact = phone.openStarted(ContactInfoActivity.class);
        assertEquals(String.valueOf(zhang.userId), contact.getIntent().getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID"));
    }

    @Test
    public void theFeedsWidgetPublishesAPostAndListsTheFeedsFromTheServer() throws Exception {
        Account kai = withBuddy("13800070031", "13800070032", "Kai");
        Account me = Accounts.byMobile(phone.server, "13800070031");
        // The buddy's post exists before sign-in, so it can only reach the list through the fetch
        // that follows login.
        Accounts.post(phone.server, kai, "今天下雨");
        Launcher home = home();
        loginOnline("13800070031");
        ListView feeds = (ListView) home.findViewById(R.id.lv_uni_feed);
        // The login has the feeds fetched.
        phone.await(() -> rows(feeds, R.id.tv_uni_summary).equals(Arrays.asList("今天下雨")));
        home.findViewById(R.id.btn_uni_feed_publish).performClick();
        UniFeedPublishActivity publish = phone.openStarted(UniFeedPublishActivity.class);
        type(publish, R.id.et_input, "去爬山");
        publish.findViewById(R.id.btn_uni_feed_publish).performClick();
        // The server must hold exactly the new post for the user before the publish screen
        // finishes.
        phone.await(() -> Accounts.posts(phone.server, me).equals(Arrays.asList("去爬山")));
        phone.await(publish::isFinishing);
        assertEquals("发布成功!", toast());
        // The publish screen has the feeds fetched again ten seconds later.
        phone.await(() -> rows(feeds, R.id.tv_uni_summary).equals(Arrays.asList("去爬山", "今天下雨")), 20);
        // Newest first: the user, who has no nickname, is named by mobile number, and the buddy by
        // nickname.
        assertEquals(Arrays.asList("13800070031", "Kai"), rows(feeds, R.id.tv_uni_name));
        assertEquals(View.VISIBLE, feeds.getVisibility());
    }

    @Test
    public void afterLoginTheBuddiesAreSyncedIntoThePhonesContactsWhoseRowsOpenTheApp() throws Exception {
        // The address book already knows the buddy's number in spaced international form. The test
        // expects the synced name to be this "Omar", not the nickname "Omar F".
        AddressBook.install().add("Omar", "+86 138 0007 0052");
        Account omar = withBuddy("13800070051", "13800070052", "Omar F");
        Accounts.showNumber(omar, Accounts.byMobile(phone.server, "13800070051"));
        home();
        loginOnline("13800070051");
        // The system runs the sync the app asks for, through the app's sync service.
        String type = "cn.com.bellarex.accountsync";
        // Yields null until an account of the app's type exists and a sync has been requested for
        // it, so the wait keeps polling.
        android.accounts.Account account = phone.await(() -> {
            android.accounts.Account[] accounts = AccountManager.get(phone.app).getAccountsByType(type);
            return accounts.length > 0 && ShadowContentResolver.getStatus(accounts[0], type).syncRequests > 0 ? accounts[0] : null;
        });
        // The calling uid is made the system's, so the binder call looks as if the sync manager
        // sent it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The same string serves as both account type and authority. The sync context passed is
        // null.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, type, account, new Bundle());

        // The chat data row may appear only after the sync thread finishes, hence the wait.
        Uri chat = phone.await(() -> row(type, "vnd.android.cursor.item/vnd.bellarex.buddychat"));
        try (Cursor name = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "account_type=? AND mimetype=?", new String[] { type, StructuredName.CONTENT_ITEM_TYPE }, null)) {
            assertTrue(name.moveToFirst());
            assertEquals("Omar", name.getString(0));
        }
        // Viewing the chat row through LinkActivity must start a conversation with the synced
        // buddy.
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, chat)).setup();
        assertEquals(String.valueOf(omar.userId), phone.openStarted(ConversationActivity.class).getIntent()
                .getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
        // The vcard row is read without waiting, because it is expected by the time the chat row
        // exists. Opening it must start the contact info screen.
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, row(type, "vnd.android.cursor.item/vnd.bellarex.buddyvcard"))).setup();
        phone.openStarted(ContactInfoActivity.class);
    }

    /** The row of the phone's contacts of the sync account type with the mime type, or null. */
    Uri row(String accountType, String mimeType) {
        // Only the first matching row is used. Null on no match lets phone.await keep polling.
        try (Cursor row = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "_id" },
                "account_type=? AND mimetype=?", new String[] { accountType, mimeType }, null)) {
            return row.moveToFirst() ? ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0)) : null;
        }
    }
}
