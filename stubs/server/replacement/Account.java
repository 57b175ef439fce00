// Part of the replacement server (stand-in for the messaging servers): one account and what the
// server keeps of it.
package replacement;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
    public final Map<Integer, String> groups = new LinkedHashMap<>();
    /** The accounts that asked this one for its mobile number and have no answer yet. */
    final Set<Integer> permissionAsks = new LinkedHashSet<>();
    /** The contact list's version, raised by every change to it. */
    int contactVersion = 1;
    /** The versions of the account's lists of discussion groups and private groups, raised by every change. */
    int discussionListVersion = 1;
    int privateListVersion = 1;

    static final class Buddy {
        String localName = "";
        String groupIds = "0";
        /** 0 asked and waiting, 1 buddies, 2 refused. */
        int relationStatus = 1;
        /** What this account grants the buddy: "identity=1" shows it its mobile number. */
        String permission = "identity=0";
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
