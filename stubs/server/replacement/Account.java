// Part of the replacement server (stand-in for the messaging servers): one account and what the
// server keeps of it.
package replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Account {
    public final int userId;
    final int sid;
    final String mobile;
    String password;
    String nickname;
    String impresa = "";
    String gender = "0";
    String birthDate = "";
    String region = "";
    int version = 1;
    String credential;
    /** The SMS key a random-key exchange left, for the next SMS login without a code. */
    String smsKey;
    /** The buddies by user id, with what this account calls them and files them under. */
    final Map<Integer, Buddy> buddies = new LinkedHashMap<>();
    /** This account's contact groups, id to name. */
    final Map<Integer, String> groups = new LinkedHashMap<>();

    static final class Buddy {
        String localName = "";
        String groupIds = "0";
    }

    Account(int userId, int sid, String mobile, String password) {
        this.userId = userId;
        this.sid = sid;
        this.mobile = mobile;
        this.password = password;
        this.nickname = mobile;
    }

    String uri() {
        return "sip:" + sid + "@sip.example;p=13205";
    }
}
