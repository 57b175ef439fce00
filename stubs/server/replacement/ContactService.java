// Part of the replacement server (stand-in for the messaging servers): contacts and presence. The
// contact list after login, adding, answering and deleting buddies, contact and own info, and the
// mobile-number permission, on the buddies and groups each Account keeps.
package replacement;

import cn.com.bellarex.protobuf.receiver.BNAddBuddyApplicationV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNNotifyCollectionReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.ContactGroup;
import cn.com.bellarex.protobuf.receiver.ContactListInfo01;
import cn.com.bellarex.protobuf.receiver.RequestEvent;
import cn.com.bellarex.protobuf.receiver.ResponseEvent;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyReq;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyRsp;
import cn.com.bellarex.protobuf.user.AddBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5Buddy;
import cn.com.bellarex.protobuf.user.DelBuddyV5BuddyRsp;
import cn.com.bellarex.protobuf.user.DelBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.DeleteChatFriendV5RspArgs;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Req;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Rsp;
import cn.com.bellarex.protobuf.user.GetContactInfosV5RspArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5Req;
import cn.com.bellarex.protobuf.user.PermissionRequestV5Rsp;
import cn.com.bellarex.protobuf.user.PermissionRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.PermissionResponseV5RspArgs;
import cn.com.bellarex.protobuf.user.SUBPresenceV5RspArgs;
import cn.com.bellarex.protobuf.user.SetContactInfoV5Req;
import cn.com.bellarex.protobuf.user.SetContactInfoV5Rsp;
import cn.com.bellarex.protobuf.user.SetContactInfoV5RspArgs;
import cn.com.bellarex.protobuf.user.SetUserInfoV5RspArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ContactService {
    private final ReplacementServer server;

    ContactService(ReplacementServer server) {
        this.server = server;
        server.onSignIn.add(this::signedIn);
        server.commands.put(20103, this::addBuddy);
        server.commands.put(20104, this::deleteBuddy);
        server.commands.put(20105, this::answerRequest);
        server.commands.put(20110, this::deleteChatFriend);
        server.commands.put(20111, this::contactInfo);
        server.commands.put(20114, this::askPermission);
        server.commands.put(20115, this::grantPermission);
        server.commands.put(20116, this::subscribePresence);
        server.commands.put(20117, this::setContactInfo);
        server.commands.put(20119, this::setUserInfo);
    }

    /**
     * The contact list (one page: groups, buddies, chat friends), then what the buddies online
     * are now; those buddies are told the same of this account.
     */
    private void signedIn(Account account) {
        List<Buddy> buddies = new ArrayList<>();
        List<Buddy> online = new ArrayList<>();
        for (int id : account.buddies.keySet()) {
            Account other = server.accounts.get(id);
            buddies.add(entry(account, other, null));
            if (mutual(account, other) && server.sessions.containsKey(id)) {
                online.add(info(account, other));
                server.push(id, 90115, notice("Presence", list(info(other, account))));
            }
        }
        List<ContactGroup> groups = new ArrayList<>();
        for (Map.Entry<Integer, String> each : account.groups.entrySet()) {
            groups.add(Entities.build(ContactGroup.class, "id", String.valueOf(each.getKey()), "name", each.getValue()));
        }
        server.push(account.userId, 90115, notice("ContactList", Entities.build(ContactListInfo01.class,
                "version", String.valueOf(account.contactVersion), "buddies", buddies, "contactGroup", groups,
                "chatfriends", new ArrayList<Buddy>(), "pageIndex", 1, "pageCount", 1)));
        if (!online.isEmpty()) {
            server.push(account.userId, 90115, notice("Presence", Entities.build(ContactListInfo01.class, "buddies", online)));
        }
    }

    private Object addBuddy(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<AddBuddyV5BuddyRsp> answers = new ArrayList<>();
        for (AddBuddyV5BuddyReq each : Entities.<List<AddBuddyV5BuddyReq>>get(request, "buddies")) {
            String uri = Entities.get(each, "uri");
            Account other = server.byMobile(uri.replaceFirst("^(tel|sip):", "").replaceFirst("@.*", ""));
            Account.Buddy entry = other == null ? null : account.buddies.get(other.userId);
            if (other == null || other == account) {
                answers.add(Entities.build(AddBuddyV5BuddyRsp.class, "statusCode", 404, "uri", uri));
            } else if (entry != null && entry.relationStatus == 1) {
                answers.add(Entities.build(AddBuddyV5BuddyRsp.class, "userId", String.valueOf(other.userId),
                        "statusCode", 521, "uri", uri));
            } else {
                entry = new Account.Buddy();
                entry.localName = text(Entities.get(each, "localName"));
                entry.groupIds = groupIds(account, Entities.get(each, "buddyLists"));
                entry.relationStatus = 0;
                entry.permission = "identity=" + Entities.get(each, "exposeMobileNo");
                account.buddies.put(other.userId, entry);
                account.contactVersion++;
                answers.add(Entities.build(AddBuddyV5BuddyRsp.class, "userId", String.valueOf(other.userId),
                        "statusCode", 200, "uri", other.uri(), "localName", entry.localName, "buddyLists", entry.groupIds,
                        "relationStatus", 0, "basicServiceStatus", 1));
                server.push(other.userId, 90106, Entities.build(BNAddBuddyApplicationV5ReqArgs.class,
                        "userId", account.userId, "uri", account.uri(), "desc", Entities.get(each, "desc"),
                        "time", ReplacementServer.now()));
            }
        }
        return Entities.build(AddBuddyV5RspArgs.class, "statusCode", 200,
                "contactsVersion", String.valueOf(account.contactVersion), "buddies", answers);
    }

    /** The asked account's answer: both become buddies, or the asker's entry is marked refused. */
    private Object answerRequest(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        int userId = Entities.get(request, "userId");
        Account asker = server.accounts.get(userId);
        Account.Buddy asked = asker == null ? null : asker.buddies.get(account.userId);
        if (asked == null || asked.relationStatus != 0) {
            return Entities.build(ContactRequestV5RspArgs.class, "statusCode", 404, "userId", userId);
        }
        int result = Entities.get(request, "result");
        asked.relationStatus = result == 1 ? 1 : 2;
        asker.contactVersion++;
        String localName = "";
        if (result == 1) {
            Account.Buddy entry = new Account.Buddy();
            entry.localName = localName = text(Entities.get(request, "localName"));
            entry.groupIds = groupIds(account, Entities.get(request, "buddyLists"));
            entry.permission = "identity=" + Entities.get(request, "exposeMobileNo");
            account.buddies.put(userId, entry);
            account.contactVersion++;
            // The app stores the answer and the presence notice on separate threads, and the notice only updates
            // a row that is there: as from the real presence service, it comes a moment after the answer.
            server.later(() -> server.push(account.userId, 90115, notice("Presence", list(info(account, asker)))), 500);
        }
        server.push(userId, 90115, notice("SyncUserInfo", list(entry(asker, account, "update"))));
        return Entities.build(ContactRequestV5RspArgs.class, "statusCode", 200,
                "contactsVersion", String.valueOf(account.contactVersion), "userId", userId, "uri", asker.uri(),
                "result", result, "locaName", localName, "relationStatus", asked.relationStatus);
    }

    /** Deletes buddies from this account's list, and this account from theirs where asked to. */
    private Object deleteBuddy(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<DelBuddyV5BuddyRsp> answers = new ArrayList<>();
        for (DelBuddyV5Buddy each : Entities.<List<DelBuddyV5Buddy>>get(request, "buddies")) {
            int userId = Entities.get(each, "userId");
            boolean known = account.buddies.remove(userId) != null;
            answers.add(Entities.build(DelBuddyV5BuddyRsp.class, "userId", String.valueOf(userId),
                    "statusCode", known ? 200 : 404));
            if (!known) {
                continue;
            }
            account.contactVersion++;
            Account other = server.accounts.get(userId);
            if ((int) Entities.get(each, "deleteBoth") == 1 && other.buddies.remove(account.userId) != null) {
                other.contactVersion++;
                Buddy gone = Entities.build(Buddy.class, "action", "remove", "userId", account.userId, "uri", account.uri());
                server.push(userId, 90115, notice("SyncUserInfo", list(gone)));
            }
        }
        return Entities.build(DelBuddyV5RspArgs.class, "statusCode", 200,
                "contactsVersion", String.valueOf(account.contactVersion), "buddies", answers);
    }

    private Object deleteChatFriend(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<Integer> ids = Entities.get(request, "chatFriendUserIds");
        account.contactVersion++;
        return Entities.build(DeleteChatFriendV5RspArgs.class, "statusCode", 200,
                "contactsVersion", String.valueOf(account.contactVersion), "chatFriendUserIds", ids);
    }

    private Object contactInfo(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<GetContactInfoV5Rsp> answers = new ArrayList<>();
        for (GetContactInfoV5Req each : Entities.<List<GetContactInfoV5Req>>get(request, "contactList")) {
            Account other = server.accounts.get((int) Entities.get(each, "userId"));
            if (other != null) {
                answers.add(Entities.build(GetContactInfoV5Rsp.class, "userId", other.userId, "basicServiceStatus", 1,
                        "version", String.valueOf(other.version), "sid", String.valueOf(other.sid), "uri", other.uri(),
                        "nickName", other.nickname, "impresa", other.impresa, "gender", other.gender,
                        "birthDate", other.birthDate, "userRegion", other.region,
                        "mobileNo", exposes(other, account) ? other.mobile : null, "carrier", "CMCC"));
            }
        }
        return Entities.build(GetContactInfosV5RspArgs.class, "statusCode", answers.isEmpty() ? 404 : 200,
                "contactList", answers);
    }

    /** Asks accounts for their mobile number; each asked account online gets 90105. */
    private Object askPermission(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<PermissionRequestV5Rsp> answers = new ArrayList<>();
        for (PermissionRequestV5Req each : Entities.<List<PermissionRequestV5Req>>get(request, "buddies")) {
            Account other = server.accounts.get((int) Entities.get(each, "userId"));
            answers.add(Entities.build(PermissionRequestV5Rsp.class, "statusCode", other == null ? 404 : 200));
            if (other != null) {
                other.permissionAsks.add(account.userId);
                server.push(other.userId, 90105, Entities.build(BNPermissionRequestV5ReqArgs.class,
                        "events", Arrays.asList(Entities.build(RequestEvent.class, "userId", account.userId))));
            }
        }
        return Entities.build(PermissionRequestV5RspArgs.class, "statusCode", 200,
                "contactsVersion", String.valueOf(account.contactVersion), "buddies", answers);
    }

    /** Grants an asking buddy the permission ("identity=1"); the asker gets 90104. */
    private Object grantPermission(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        int userId = Entities.get(request, "userId");
        Account.Buddy entry = account.buddies.get(userId);
        if (entry == null || !account.permissionAsks.remove(userId)) {
            return Entities.build(PermissionResponseV5RspArgs.class, "statusCode", 403);
        }
        entry.permission = Entities.get(request, "permission");
        ResponseEvent granted = Entities.build(ResponseEvent.class, "userId", account.userId,
                "permission", entry.permission.split("=")[0]);
        server.push(userId, 90104, Entities.build(BNPermissionResponseV5ReqArgs.class, "events", Arrays.asList(granted)));
        return Entities.build(PermissionResponseV5RspArgs.class, "statusCode", 200);
    }

    private Object subscribePresence(ReplacementServer.Session session, Object request) {
        return Entities.build(SUBPresenceV5RspArgs.class, "statusCode", 200);
    }

    /** Sets local names, groups and permissions of buddies; moved buddies come back as 90115. */
    private Object setContactInfo(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<SetContactInfoV5Rsp> answers = new ArrayList<>();
        List<Buddy> moved = new ArrayList<>();
        for (SetContactInfoV5Req each : Entities.<List<SetContactInfoV5Req>>get(request, "contacts")) {
            int userId = Entities.get(each, "userId");
            Account.Buddy entry = account.buddies.get(userId);
            if (entry == null) {
                answers.add(Entities.build(SetContactInfoV5Rsp.class, "userId", userId, "statusCode", 404));
                continue;
            }
            String localName = Entities.get(each, "localName");
            String lists = Entities.get(each, "buddyLists");
            String permission = Entities.get(each, "permission");
            if (localName != null) {
                entry.localName = localName;
            }
            if (permission != null) {
                entry.permission = permission;
            }
            if (lists != null) {
                entry.groupIds = groupIds(account, lists);
                moved.add(entry(account, server.accounts.get(userId), "update"));
            }
            answers.add(Entities.build(SetContactInfoV5Rsp.class, "userId", userId, "localName", entry.localName,
                    "buddyLists", entry.groupIds, "permission", entry.permission, "statusCode", 200));
        }
        account.contactVersion++;
        if (!moved.isEmpty()) {
            session.after(() -> server.push(account.userId, 90115,
                    notice("SyncUserInfo", Entities.build(ContactListInfo01.class, "buddies", moved))));
        }
        return Entities.build(SetContactInfoV5RspArgs.class, "statusCode", 200,
                "contactListVersion", String.valueOf(account.contactVersion), "contacts", answers);
    }

    /** Sets the account's own info and raises its version; buddies online get it as presence. */
    private Object setUserInfo(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        String nickname = Entities.get(request, "nickname");
        String impresa = Entities.get(request, "impresa");
        String gender = Entities.get(request, "gender");
        String birthDate = Entities.get(request, "birthDate");
        String region = Entities.get(request, "userRegion");
        if (nickname != null) {
            account.nickname = nickname;
        }
        if (impresa != null) {
            account.impresa = impresa;
        }
        if (gender != null) {
            account.gender = gender;
        }
        if (birthDate != null) {
            account.birthDate = birthDate;
        }
        if (region != null) {
            account.region = region;
        }
        account.version++;
        for (int id : account.buddies.keySet()) {
            Account other = server.accounts.get(id);
            if (mutual(account, other)) {
                server.push(id, 90115, notice("Presence", list(info(other, account))));
            }
        }
        return Entities.build(SetUserInfoV5RspArgs.class, "statusCode", 200, "nickname", account.nickname,
                "impresa", account.impresa, "gender", Integer.parseInt(account.gender), "birthDate", account.birthDate,
                "userRegion", account.region);
    }

    /** What the viewer is shown of the other account: its own info, its number where it shows it. */
    private static Buddy info(Account viewer, Account other) {
        return Entities.build(Buddy.class, "userId", other.userId, "uri", other.uri(), "sid", other.sid,
                "nickName", other.nickname, "impresa", other.impresa, "personalVersion", other.version,
                "mobileNo", exposes(other, viewer) ? other.mobile : null, "carrier", "CMCC",
                "smsOnlineStatus", "0.0:0:0");
    }

    /** The viewer's entry for a buddy: its info, with the viewer's name for it, groups and relation. */
    private static Buddy entry(Account viewer, Account other, String action) {
        Account.Buddy mine = viewer.buddies.get(other.userId);
        Buddy buddy = info(viewer, other);
        Entities.set(buddy, "action", action);
        Entities.set(buddy, "localName", mine.localName);
        Entities.set(buddy, "contactListId", mine.groupIds);
        Entities.set(buddy, "relationStatus", String.valueOf(mine.relationStatus));
        return buddy;
    }

    /** Whether the account shows its mobile number to the viewer. */
    private static boolean exposes(Account account, Account viewer) {
        Account.Buddy entry = account.buddies.get(viewer.userId);
        return entry != null && "identity=1".equals(entry.permission);
    }

    /** Whether each of the two has the other as a buddy, so that they see each other's presence. */
    private static boolean mutual(Account a, Account b) {
        Account.Buddy ab = a.buddies.get(b.userId);
        Account.Buddy ba = b.buddies.get(a.userId);
        return ab != null && ab.relationStatus == 1 && ba != null && ba.relationStatus == 1;
    }

    /** The group ids as the account keeps them: ";"-joined ids of its own groups, else "0" (none). */
    private static String groupIds(Account account, String lists) {
        StringBuilder ids = new StringBuilder();
        for (String id : lists == null ? new String[0] : lists.split(";")) {
            if (id.matches("\\d{1,9}") && account.groups.containsKey(Integer.parseInt(id))) {
                ids.append(ids.length() == 0 ? "" : ";").append(id);
            }
        }
        return ids.length() == 0 ? "0" : ids.toString();
    }

    private static BNNotifyCollectionReqArgs notice(String type, ContactListInfo01 contactList) {
        return Entities.build(BNNotifyCollectionReqArgs.class, "type", type, "contactList", contactList);
    }

    private static ContactListInfo01 list(Buddy buddy) {
        return Entities.build(ContactListInfo01.class, "buddies", Arrays.asList(buddy));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
