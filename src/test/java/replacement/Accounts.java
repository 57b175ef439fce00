/*
 * Test helpers that reach into the replacement server's package-private state: each account's
 * buddy table, the HTTP services' portrait store and the feed service's post list. They read and
 * change that state directly, with no request through the server, so the app only sees a change
 * when it next asks the server. The post list is locked on while either helper uses it.
 */
package replacement;

import java.util.List;
import java.util.stream.Collectors;

/** What tests in other packages need of the replacement server's accounts. */
public final class Accounts {
    private Accounts() {
    }

    /** Makes two accounts each other's buddies, as an accepted buddy request leaves them. */
    public static void befriend(Account one, Account other) {
        // Each side gets a fresh Buddy entry with whatever defaults Buddy starts with, replacing
        // any entry it already had for the other.
        one.buddies.put(other.userId, new Account.Buddy());
        other.buddies.put(one.userId, new Account.Buddy());
    }

    /** Files a buddy of the account under one of its groups. */
    public static void file(Account account, Account buddy, int groupId) {
        // Throws a NullPointerException when the two are not buddies; the group list is replaced
        // by this one group, e.g. 5 gives "5".
        account.buddies.get(buddy.userId).groupIds = String.valueOf(groupId);
    }

    /** Lets a buddy see the account's mobile number, as a granted permission leaves it. */
    public static void showNumber(Account account, Account buddy) {
        // Replaces the whole permission string, and throws when the two are not buddies.
        account.buddies.get(buddy.userId).permission = "identity=1";
    }

    public static void nickname(Account account, String nickname) {
        account.nickname = nickname;
    }

    public static int sid(Account account) {
        return account.sid;
    }

    /** The account with the mobile number, or null. */
    public static Account byMobile(ReplacementServer server, String mobile) {
        return server.byMobile(mobile);
    }

    /** The account's relation to the other: 1 buddies, 0 asked and waiting, 2 refused, -1 none. */
    public static int relation(Account account, Account other) {
        // With no entry there is no relation at all, -1; otherwise the stored status is returned
        // as it is.
        Account.Buddy entry = account.buddies.get(other.userId);
        return entry == null ? -1 : entry.relationStatus;
    }

    /** What the account calls the buddy and the groups it files it under ("5;6"), or null when not a buddy. */
    public static String entry(Account account, Account buddy) {
        Account.Buddy entry = account.buddies.get(buddy.userId);
        // Null fields come out as the text null, e.g. "null|5;6" for a buddy with no local name.
        return entry == null ? null : entry.localName + "|" + entry.groupIds;
    }

    /** Gives the account a portrait (a PNG), as set from another phone. */
    public static void setPortrait(ReplacementServer server, Account account, byte[] png) {
        // Keyed by user id, so a second call replaces the first portrait.
        server.httpServices.portraits.put(account.userId, png);
    }

    /** The portrait the server keeps for the account, or null. */
    public static byte[] portrait(ReplacementServer server, Account account) {
        return server.httpServices.portraits.get(account.userId);
    }

    /** A post of the account on the classmates feed service, as its own app would publish it. */
    public static void post(ReplacementServer server, Account author, String text) {
        synchronized (server.feedService.posts) {
            // Each post is stored as the author's user id as text plus the post text, and
            // appending keeps them oldest first.
            server.feedService.posts.add(new String[] { String.valueOf(author.userId), text });
        }
    }

    /** The texts of the account's posts on the classmates feed service, oldest first. */
    public static List<String> posts(ReplacementServer server, Account author) {
        synchronized (server.feedService.posts) {
            // The matching texts are collected into a new list inside the lock, so later posts do
            // not change what the caller gets.
            return server.feedService.posts.stream().filter(post -> post[0].equals(String.valueOf(author.userId)))
                    .map(post -> post[1]).collect(Collectors.toList());
        }
    }
}
