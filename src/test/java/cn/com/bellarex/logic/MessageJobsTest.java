/*
 * Checks that a text/sms message is refused when sent to an account that is in the app's contact
 * list but is not a buddy on the server. contact writes the row straight into the provider, and
 * the test then sends the message through the service. The refusal must show in three places: the
 * answer's status, the stored message and the server's SMS record.
 */
package cn.com.bellarex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;

import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;

public class MessageJobsTest extends LogicJobs {
    private static final String MESSAGE = "cn.com.bellarex.logic.MessageLogic.";

    /** The account's row in the app's contact list, as the contact-list push leaves it. */
    private void contact(Account account) {
        // Fills the fields a pushed contact row carries; the nickname is made up from the user id.
        ContentValues values = new ContentValues();
        values.put("user_id", account.userId);
        values.put("sid", Accounts.sid(account));
        values.put("nick_name", "peer " + account.userId);
        values.put("carrier", "CMCC");
        values.put("sms_online_status", "0.0:0:0");
        phone.app.getContentResolver().insert(ProviderUris.contactUri, values);
    }

    @Test
    public void anSmsToANonContactIsRefused() throws Exception {
        server.createAccount("13700000001", "mine12");
        login("13700000001", "mine12");
        Account stranger = server.createAccount("13700000002", "other1");
        contact(stranger);
        Intent sent = send(new Intent(MESSAGE + "ACTION_SEND_OFFLINE").putExtra(BASE + "CONVERSATION_TARGET", String.valueOf(stranger.userId))
                .putExtra(MESSAGE + "EXTRA_MESSAGE_CONTENT_TYPE", "text/sms").putExtra(BASE + "EXTRA_MSG_CONTENT", "to a stranger"));
        // The service answers 404, stores the message with send status "3", and the server must
        // hold no SMS for the stranger's number.
        assertEquals(404, sent.getIntExtra(STATUS, -1));
        assertEquals("3", phone.column(ProviderUris.messageUri, "send_status", "content=?", "to a stranger"));
        assertNull(server.smsTo("13700000002"));
    }
}
