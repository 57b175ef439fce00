package replacement;

/** What tests in other packages need of the replacement server's accounts. */
public final class Accounts {
    private Accounts() {
    }

    /** Makes two accounts each other's buddies, as an accepted buddy request leaves them. */
    public static void befriend(Account one, Account other) {
        one.buddies.put(other.userId, new Account.Buddy());
        other.buddies.put(one.userId, new Account.Buddy());
    }

    public static int sid(Account account) {
        return account.sid;
    }
}
