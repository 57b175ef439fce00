/*
 * Shared steps for the home-screen tests: a user befriended with a nicknamed buddy on the phone's
 * server, a message sent from that buddy's own client, a view-tree search for a shown text, and a
 * wait for the next started activity.
 */
package cn.com.bellarex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/** What the jobs started from the home screen share: the accounts, a buddy's messages, what the screens show and start. */
abstract class HomeJobs extends ScreenJobs {

    /** An account with a buddy who has the nickname; the buddy is returned. */
    Account withBuddy(String mobile, String buddyMobile, String nickname) {
        // Both accounts get the password 123456, which say uses to sign the buddy in.
        Account me = phone.server.createAccount(mobile, "123456");
        Account buddy = phone.server.createAccount(buddyMobile, "123456");
        Accounts.nickname(buddy, nickname);
        Accounts.befriend(me, buddy);
        return buddy;
    }

    /** The buddy (password 123456) writes to the account from another phone. */
    void say(Account from, String toMobile, String text) throws Exception {
        try (PeerClient peer = new PeerClient(phone.server, from, "123456")) {
            // The message id changes with each call through System.nanoTime, and the peer client
            // is closed once the message is sent.
            say(peer, Accounts.byMobile(phone.server, toMobile), "m-" + System.nanoTime(), text);
        }
    }

    /** The view on the screen that shows the text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        // A view that is not a ViewGroup fails the loop test at once and yields null. Children are
        // searched depth-first in order, so the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity the app starts, waited for. */
    Intent started() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call yields the
        // next start.
        return phone.await(() -> shadowOf(phone.app).getNextStartedActivity());
    }
}
