// Part of the replacement server (stand-in for the messaging servers): discussion groups and
// private groups. Their members with identities and receive policies, the messages among them
// (kept for members offline until they sign in), applications that the owner approves on a page
// the server links in a system message, invitations, and the group lists after sign-in.
package replacement;

import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGGetGroupMembers;
import cn.com.bellarex.protobuf.group.DGGetGroupMembersRspArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGQuitGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGSendImageRspArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageRspArgs;
import cn.com.bellarex.protobuf.group.DGSendMultimediaRspArgs;
import cn.com.bellarex.protobuf.group.DGSessionInitializeRspArgs;
import cn.com.bellarex.protobuf.group.DGShareContent;
import cn.com.bellarex.protobuf.group.DGShareContentFile;
import cn.com.bellarex.protobuf.group.DGShareContentThumb;
import cn.com.bellarex.protobuf.group.DGUpdateGroupInfoRspArgs;
import cn.com.bellarex.protobuf.group.DGUpdatePersonalInfoRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGApplyGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersGroupReq;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersGroupRsp;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersReq;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersRsp;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGHandleInviteJoinGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGQuitGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupRsp;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendImageRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendMultimediaRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendSmsV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoReq;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoRsp;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoV5RspArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5Group;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5PersonalProperty;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGExitGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGGetGroupListReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGPropertyChangedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareContentReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareMultimediaRequest;
import cn.com.bellarex.protobuf.receiver.BNPGApproveResultReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5Member;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGExitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListReq;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5GroupMember;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveMessageV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareContentRequest;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareMultimediaReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSystemMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.PGShareContent;
import cn.com.bellarex.protobuf.receiver.PGShareContentFile;
import cn.com.bellarex.protobuf.receiver.PGShareContentThumb;

import com.feinno.serialization.protobuf.ProtoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;
import java.util.zip.CRC32;

final class GroupService {
    private static final int DISCUSSION_LIMIT = 30;
    private static final int PRIVATE_LIMIT = 100;
    /** Identities in a private group; a discussion group's members are all MEMBER. */
    private static final int OWNER = 1;
    private static final int MEMBER = 3;
    private static final int APPLYING = 4;
    /** Receive policies: 1 receive and be told, 2 receive quietly, 3 receive nothing. */
    private static final int RECEIVE_NOTHING = 3;
    /** Shared by all servers in the process, so that no two groups anywhere get one uri. */
    private static final AtomicInteger nextGroupId = new AtomicInteger(6000001);

    private final ReplacementServer server;
    private final Map<String, Group> discussions = new ConcurrentHashMap<>();
    private final Map<String, PrivateGroup> privateGroups = new ConcurrentHashMap<>();
    /** Applications to join a private group awaiting the owner, by the id in the owner's link. */
    private final Map<String, Application> applications = new ConcurrentHashMap<>();
    /** Pushes for accounts that were offline, sent when they sign in. */
    private final Map<Integer, List<Object[]>> waiting = new ConcurrentHashMap<>();

    static class Group {
        final String uri;
        String name;
        int version = 1;
        int majorVersion = 1;
        final Map<Integer, Member> members = new LinkedHashMap<>();

        Group(String uri, String name) {
            this.uri = uri;
            this.name = name;
        }

        /** The account's membership when it has joined (an applicant has not). */
        Member joined(Account account) {
            Member member = account == null ? null : members.get(account.userId);
            return member != null && member.identity < APPLYING ? member : null;
        }

        int count() {
            int count = 0;
            for (Member each : members.values()) {
                count += each.identity < APPLYING ? 1 : 0;
            }
            return count;
        }
    }

    static final class PrivateGroup extends Group {
        final int id;
        String introduce;
        String bulletin = "";
        final String created = ReplacementServer.now();
        /** The accounts invited and not answered yet. */
        final Set<Integer> invited = new HashSet<>();
        byte[] portrait;

        PrivateGroup(int id, String name, String introduce) {
            super("sip:PG" + id + "@pg.messenger.example", name);
            this.id = id;
            this.introduce = introduce;
        }
    }

    static final class Member {
        int identity;
        /** The name the member goes by in the group. */
        String nickname;
        int msgPolicy = 1;
        int smsPolicy = 1;

        Member(int identity, String nickname) {
            this.identity = identity;
            this.nickname = nickname;
        }
    }

    static final class Application {
        final PrivateGroup group;
        final Account applicant;

        Application(PrivateGroup group, Account applicant) {
            this.group = group;
            this.applicant = applicant;
        }
    }

    GroupService(ReplacementServer server) {
        this.server = server;
        server.onSignIn.add(this::signedIn);
        server.commands.put(40101, this::createDiscussion);
        server.commands.put(40102, this::inviteToDiscussion);
        server.commands.put(40103, this::quitDiscussion);
        server.commands.put(40104, this::sendDiscussionText);
        server.commands.put(40105, this::initSession);
        server.commands.put(40107, this::discussionMembers);
        server.commands.put(40109, this::renameDiscussion);
        server.commands.put(40111, this::discussionPolicy);
        server.commands.put(40114, this::sendDiscussionImage);
        server.commands.put(40115, this::sendDiscussionVoice);
        server.commands.put(40123, this::search);
        server.commands.put(40141, this::apply);
        server.commands.put(40144, this::privateMembers);
        server.commands.put(40147, this::answerInvitation);
        server.commands.put(40149, this::quitPrivate);
        server.commands.put(40150, this::privatePersonalInfo);
        server.commands.put(40161, this::sendPrivateText);
        server.commands.put(40162, this::sendPrivateSms);
        server.commands.put(40163, this::sendPrivateVoice);
        server.commands.put(40164, this::sendPrivateImage);
        server.accountService.servers.put("get-group-portrait", "svc/pg/portrait");
        server.http("/svc/pg/application", this::application);
        server.http("/svc/pg/portrait", this::portrait);
    }

    /** Pushes to the account, or keeps the push for its next sign-in when it is offline. */
    private void deliver(int userId, int cmd, ProtoEntity entity) {
        if (!server.push(userId, cmd, entity)) {
            waiting.computeIfAbsent(userId, k -> new ArrayList<>()).add(new Object[] { cmd, entity });
        }
    }

    /** Each joined member but the sender whose policy (msgPolicy or smsPolicy) lets it receive. */
    private static List<Integer> recipients(Group group, Account sender, ToIntFunction<Member> policy) {
        List<Integer> recipients = new ArrayList<>();
        for (Map.Entry<Integer, Member> each : group.members.entrySet()) {
            Member member = each.getValue();
            if (each.getKey() != sender.userId && member.identity < APPLYING && policy.applyAsInt(member) != RECEIVE_NOTHING) {
                recipients.add(each.getKey());
            }
        }
        return recipients;
    }

    /** The push to each joined member but the sender that receives messages. */
    private void toMembers(Group group, Account sender, int cmd, ProtoEntity entity) {
        for (int each : recipients(group, sender, member -> member.msgPolicy)) {
            deliver(each, cmd, entity);
        }
    }

    /** The push to each joined member but the one named (0: to all). */
    private void toOthers(Group group, int userId, int cmd, ProtoEntity entity) {
        for (Map.Entry<Integer, Member> each : group.members.entrySet()) {
            if (each.getKey() != userId && each.getValue().identity < APPLYING) {
                server.push(each.getKey(), cmd, entity);
            }
        }
    }

    /** The group when the account has joined it, else null. */
    private static <G extends Group> G joined(Map<String, G> groups, Object uri, Account account) {
        G group = uri == null ? null : groups.get(uri);
        return group != null && group.joined(account) != null ? group : null;
    }

    /** The lists of the account's groups, then what waited for it. */
    private synchronized void signedIn(Account account) {
        List<String> uris = new ArrayList<>();
        List<BNAsynDGGetGroupInfoReqArgs.Group> infos = new ArrayList<>();
        for (Group each : discussions.values()) {
            if (each.joined(account) != null) {
                uris.add(each.uri);
                infos.add(Entities.build(BNAsynDGGetGroupInfoReqArgs.Group.class, "groupUri", each.uri,
                        "groupName", each.name, "groupVersion", String.valueOf(each.version),
                        "groupCurrentMemberCount", each.count()));
            }
        }
        server.push(account.userId, 90159, Entities.build(BNDGGetGroupListReqArgs.class,
                "version", String.valueOf(account.discussionListVersion), "uriList", uris));
        if (!infos.isEmpty()) {
            server.push(account.userId, 90157, Entities.build(BNAsynDGGetGroupInfoReqArgs.class, "groupList", infos));
        }
        pushPrivateList(account);
        List<Object[]> kept = waiting.remove(account.userId);
        for (Object[] each : kept == null ? List.<Object[]>of() : kept) {
            server.push(account.userId, (Integer) each[0], (ProtoEntity) each[1]);
        }
    }

    /** The account's private groups with its identity in each (90192), then their info. */
    private void pushPrivateList(Account account) {
        List<BNPGGroupListReq> list = new ArrayList<>();
        List<PrivateGroup> mine = new ArrayList<>();
        for (PrivateGroup each : privateGroups.values()) {
            Member member = each.members.get(account.userId);
            if (member != null) {
                list.add(Entities.build(BNPGGroupListReq.class, "uri", each.uri, "identity", String.valueOf(member.identity)));
                mine.add(each);
            }
        }
        server.push(account.userId, 90192, Entities.build(BNPGGroupListV5ReqArgs.class,
                "version", String.valueOf(account.privateListVersion), "groups", list));
        if (!mine.isEmpty()) {
            pushPrivateInfo(account, mine);
        }
    }

    /** The groups' info and the account's own settings in them. */
    private void pushPrivateInfo(Account account, List<PrivateGroup> groups) {
        List<BNAsynPGGetGroupInfoV5Group> infos = new ArrayList<>();
        List<BNAsynPGGetPersonalInfoV5PersonalProperty> personal = new ArrayList<>();
        for (PrivateGroup each : groups) {
            Member member = each.members.get(account.userId);
            infos.add(Entities.build(BNAsynPGGetGroupInfoV5Group.class, "statusCode", 200,
                    "attributesVersion", String.valueOf(each.version), "uri", each.uri, "name", each.name,
                    "category", "1", "introduce", each.introduce, "bulletin", each.bulletin, "searchable", "1",
                    "joinApprovedType", "1", "currentMemberCount", each.count(), "limitMemberCount", PRIVATE_LIMIT,
                    "createTime", each.created, "groupRank", 1, "maxRank", 1, "groupType", 1, "enableMemberInvited", 1,
                    "portraitCrc", crc(each.portrait), "getGroupPortraitHds", portraitAddress(each)));
            personal.add(Entities.build(BNAsynPGGetPersonalInfoV5PersonalProperty.class, "statusCode", 200,
                    "groupUri", each.uri, "groupNickname", member.nickname, "iicNickname", account.nickname,
                    "smsRecvPolicy", member.smsPolicy, "msgRecvPolicy", member.msgPolicy));
        }
        server.push(account.userId, 90162, Entities.build(BNAsynPGGetGroupInfoV5ReqArgs.class, "groupsGroupList", infos));
        server.push(account.userId, 90163, Entities.build(BNAsynPGGetPersonalInfoV5ReqArgs.class, "personalPropertyList", personal));
    }

    // ---- discussion groups

    private synchronized Object createDiscussion(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        Group group = new Group("sip:DG" + nextGroupId.getAndIncrement() + "@dg.messenger.example",
                Entities.get(request, "groupName"));
        group.members.put(account.userId, new Member(MEMBER, account.nickname));
        discussions.put(group.uri, group);
        account.discussionListVersion++;
        return Entities.build(DGCreateGroupRspArgs.class, "statusCode", 200,
                "groupListVersion", String.valueOf(account.discussionListVersion), "groupUri", group.uri,
                "groupVersion", String.valueOf(group.version), "groupMemberMajorVersion", String.valueOf(group.majorVersion),
                "groupMemberMinorVersion", "1");
    }

    /**
     * Adds the accounts named to the group: each one added gets the group (90153), the members
     * there before, but the inviter, are told who joined (90154).
     */
    private synchronized Object inviteToDiscussion(ReplacementServer.Session session, Object request) {
        Account inviter = session.account();
        Group group = joined(discussions, Entities.get(request, "groupUri"), inviter);
        if (group == null) {
            return Entities.build(DGInviteJoinGroupRspArgs.class, "statusCode", 403);
        }
        List<Integer> before = new ArrayList<>(group.members.keySet());
        List<DGInviteJoinGroupRspArgs.User> answers = new ArrayList<>();
        List<Account> added = new ArrayList<>();
        for (DGInviteJoinGroupReqArgs.User each : Entities.<List<DGInviteJoinGroupReqArgs.User>>get(request, "groupUsers")) {
            int userId = Entities.get(each, "userId");
            Account other = server.accounts.get(userId);
            int status = other == null ? 404 : group.members.containsKey(userId) ? 409
                    : group.members.size() >= DISCUSSION_LIMIT ? 403 : 200;
            if (status == 200) {
                group.members.put(userId, new Member(MEMBER, other.nickname));
                other.discussionListVersion++;
                added.add(other);
            }
            answers.add(Entities.build(DGInviteJoinGroupRspArgs.User.class, "userId", userId, "statusCode", status));
        }
        if (!added.isEmpty()) {
            group.majorVersion++;
        }
        for (Account each : added) {
            server.push(each.userId, 90153, Entities.build(BNDGInviteJoinGroupReqArgs.class, "inviteStateCode", 200,
                    "inviteGroupUri", group.uri, "inviteGroupName", group.name,
                    "inviteGroupCurrentMemberCount", String.valueOf(group.count()),
                    "inviteGroupLimitMemberCount", String.valueOf(DISCUSSION_LIMIT), "inviteInviterUri", inviter.uri(),
                    "inviteInviterNickname", inviter.nickname));
            for (int member : before) {
                if (member != inviter.userId) {
                    server.push(member, 90154, Entities.build(BNDGJoinGroupReqArgs.class, "groupUri", group.uri,
                            "groupName", group.name, "groupMemberUri", each.uri(), "groupMemberId", String.valueOf(each.userId),
                            "groupMemberNickname", each.nickname, "groupMemberMajorVersion", String.valueOf(group.majorVersion)));
                }
            }
        }
        return Entities.build(DGInviteJoinGroupRspArgs.class, "statusCode", 200, "groupUsers", answers);
    }

    /** The member leaves; the others are told (90151). The last one out ends the group. */
    private synchronized Object quitDiscussion(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        Group group = joined(discussions, Entities.get(request, "groupUri"), account);
        if (group == null) {
            return Entities.build(DGQuitGroupRspArgs.class, "statusCode", 404);
        }
        Member gone = group.members.remove(account.userId);
        account.discussionListVersion++;
        group.majorVersion++;
        if (group.members.isEmpty()) {
            discussions.remove(group.uri);
        }
        toOthers(group, account.userId, 90151, Entities.build(BNDGExitGroupReqArgs.class, "groupUri", group.uri,
                "groupExitMemberUri", account.uri(), "groupExitMemberId", String.valueOf(account.userId),
                "groupExitMemberNickname", gone.nickname, "groupMemberMajorVersion", String.valueOf(group.majorVersion)));
        return Entities.build(DGQuitGroupRspArgs.class, "statusCode", 200);
    }

    private BNDGReceiveMessageReqArgs discussionMessage(Group group, Account sender, String sent, String contentType,
            String messageId, String content) {
        return Entities.build(BNDGReceiveMessageReqArgs.class, "fromGroupUri", group.uri, "senderUserId", sender.userId,
                "contentType", contentType, "sendDatetime", sent, "messageId", messageId, "messageContent", content,
                "nickName", group.members.get(sender.userId).nickname, "senderUri", sender.uri());
    }

    /** The answer to a message sent to a group: 403 when the sender has not joined it. */
    private static Object sent(Class<?> type, Group group, Object uri, String sent, Object messageId) {
        return Entities.build(type, "statusCode", group == null ? 403 : 200, "targetGroupUri", uri,
                "sendDatetime", sent, "messageId", messageId);
    }

    private synchronized Object sendDiscussionText(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        Group group = joined(discussions, Entities.get(request, "targetGroupUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            toMembers(group, sender, 90155, discussionMessage(group, sender, now, Entities.get(request, "contentType"),
                    Entities.get(request, "messageId"), Entities.get(request, "messageContent")));
        }
        return sent(DGSendMessageRspArgs.class, group, Entities.get(request, "targetGroupUri"), now,
                Entities.get(request, "messageId"));
    }

    /** The message that shows a picture or voice: an object of the type, by the file's name. */
    private static String object(String type, String name) {
        return "<object type=\"" + type + "\" id=\"" + name + "\"></object>";
    }

    /** A picture's share content: its thumbnail, and the address of the whole file. */
    private static <T> T picture(Class<T> type, Class<?> thumb, Class<?> file, Object request) {
        String name = Entities.get(request, "imageName");
        return Entities.build(type, "action", "image",
                "thumb", Entities.build(thumb, "filename", name, "data", Entities.get(request, "thumData"),
                        "thumb", Entities.get(request, "thumbTrue")),
                "file", Entities.build(file, "url", Entities.get(request, "fileUrl"), "filename", name,
                        "filesize", Entities.get(request, "fileSize")));
    }

    /** A picture: the message naming it (90155), then its share content (90160). */
    private synchronized Object sendDiscussionImage(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        Group group = joined(discussions, Entities.get(request, "headTargetGroupUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            toMembers(group, sender, 90155, discussionMessage(group, sender, now, "text/html-fragment",
                    Entities.get(request, "headMessageId"), object("img", Entities.get(request, "imageName"))));
            toMembers(group, sender, 90160, Entities.build(BNDGReceiveShareContentReqArgs.class, "fromGroupUri", group.uri,
                    "shareContent", picture(DGShareContent.class, DGShareContentThumb.class, DGShareContentFile.class, request)));
        }
        return sent(DGSendImageRspArgs.class, group, Entities.get(request, "headTargetGroupUri"), now,
                Entities.get(request, "headMessageId"));
    }

    /** A voice message: the message naming it (90155), then where to fetch it (90150). */
    private synchronized Object sendDiscussionVoice(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        Group group = joined(discussions, Entities.get(request, "headTargetGroupUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            Object file = Entities.get(request, "shareMultimediaFile");
            toMembers(group, sender, 90155, discussionMessage(group, sender, now, "audio",
                    Entities.get(request, "headMessageId"), object("audio", Entities.get(file, "fileName"))));
            toMembers(group, sender, 90150, Entities.build(BNDGReceiveShareMultimediaRequest.class,
                    "fromGroupUri", group.uri, "shareMultimediaFile", file));
        }
        return sent(DGSendMultimediaRspArgs.class, group, Entities.get(request, "headTargetGroupUri"), now,
                Entities.get(request, "headMessageId"));
    }

    private synchronized Object initSession(ReplacementServer.Session session, Object request) {
        Group group = joined(discussions, Entities.get(request, "groupUri"), session.account());
        return Entities.build(DGSessionInitializeRspArgs.class, "statusCode", group == null ? 404 : 200);
    }

    private synchronized Object discussionMembers(ReplacementServer.Session session, Object request) {
        Group group = joined(discussions, Entities.get(request, "uri"), session.account());
        if (group == null) {
            return Entities.build(DGGetGroupMembersRspArgs.class, "statusCode", 403, "uri", Entities.get(request, "uri"));
        }
        List<DGGetGroupMembers> members = new ArrayList<>();
        for (int each : group.members.keySet()) {
            members.add(Entities.build(DGGetGroupMembers.class, "userId", each, "uri", server.accounts.get(each).uri()));
        }
        return Entities.build(DGGetGroupMembersRspArgs.class, "statusCode", 200, "uri", group.uri,
                "membersMajorVersion", String.valueOf(group.majorVersion), "membersMinorVersion", "1", "members", members);
    }

    /** A new name; the other members are told (90156). */
    private synchronized Object renameDiscussion(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        Group group = joined(discussions, Entities.get(request, "uri"), account);
        if (group == null) {
            return Entities.build(DGUpdateGroupInfoRspArgs.class, "statusCode", 403);
        }
        group.name = Entities.get(request, "name");
        group.version++;
        toOthers(group, account.userId, 90156, Entities.build(BNDGPropertyChangedReqArgs.class, "groupList",
                Arrays.asList(Entities.build(BNDGPropertyChangedReqArgs.Group.class, "groupUri", group.uri,
                        "groupName", group.name, "groupVersion", String.valueOf(group.version),
                        "groupMemberMajorVersion", String.valueOf(group.majorVersion), "groupMemberMinorVersion", "1"))));
        return Entities.build(DGUpdateGroupInfoRspArgs.class, "statusCode", 200, "uri", group.uri,
                "version", String.valueOf(group.version));
    }

    /** The member's receive policies ("1" to "3"); one not given stays. */
    private synchronized Object discussionPolicy(ReplacementServer.Session session, Object request) {
        Group group = joined(discussions, Entities.get(request, "uri"), session.account());
        String msg = Entities.get(request, "msgRecvPolicy");
        String sms = Entities.get(request, "smsRecvPolicy");
        if (group == null || msg != null && !msg.matches("[123]") || sms != null && !sms.matches("[123]")) {
            return Entities.build(DGUpdatePersonalInfoRspArgs.class, "statusCode", group == null ? 403 : 400);
        }
        Member member = group.joined(session.account());
        if (msg != null) {
            member.msgPolicy = Integer.parseInt(msg);
        }
        if (sms != null) {
            member.smsPolicy = Integer.parseInt(sms);
        }
        return Entities.build(DGUpdatePersonalInfoRspArgs.class, "statusCode", 200);
    }

    // ---- private groups

    synchronized String createPrivate(Account owner, String name, String introduce, Account... members) {
        PrivateGroup group = new PrivateGroup(nextGroupId.getAndIncrement(), name, introduce);
        group.members.put(owner.userId, new Member(OWNER, owner.nickname));
        for (Account each : members) {
            group.members.put(each.userId, new Member(MEMBER, each.nickname));
        }
        privateGroups.put(group.uri, group);
        return group.uri;
    }

    /** Groups whose id is the sid asked for, or whose name or introduction holds the keywords. */
    private synchronized Object search(ReplacementServer.Session session, Object request) {
        String sid = Entities.get(request, "sid");
        String keywords = Entities.get(request, "keywords");
        int pageSize = Entities.get(request, "pageSize");
        List<PGSearchGroupRsp> found = new ArrayList<>();
        for (PrivateGroup each : privateGroups.values()) {
            boolean match = String.valueOf(each.id).equals(sid) || keywords != null
                    && (each.name.contains(keywords) || each.introduce.contains(keywords));
            if (match && found.size() < pageSize) {
                found.add(Entities.build(PGSearchGroupRsp.class, "uri", each.uri, "name", each.name,
                        "introduce", each.introduce, "currentMemberCount", each.count(),
                        "getGroupPortraitHds", portraitAddress(each)));
            }
        }
        return Entities.build(PGSearchGroupV5RspArgs.class, "statusCode", 200, "groupCount", found.size(), "groupList", found);
    }

    /**
     * An application waits for the owner (200, value 3; 202 when it was made before): the owner
     * gets a system message (90114) with the address of the page where it approves or refuses.
     */
    private synchronized Object apply(ReplacementServer.Session session, Object request) {
        Account applicant = session.account();
        PrivateGroup group = privateGroups.get((String) Entities.get(request, "uri"));
        if (group == null) {
            return Entities.build(PGApplyGroupV5RspArgs.class, "statusCode", 404, "uri", Entities.get(request, "uri"));
        }
        if (group.joined(applicant) != null) {
            return Entities.build(PGApplyGroupV5RspArgs.class, "statusCode", 409, "uri", group.uri);
        }
        boolean again = group.members.containsKey(applicant.userId);
        if (!again) {
            String nickname = Entities.get(request, "nickname");
            group.members.put(applicant.userId, new Member(APPLYING, nickname == null ? applicant.nickname : nickname));
            String id = ReplacementServer.token();
            applications.put(id, new Application(group, applicant));
            String desc = Entities.get(request, "desc");
            deliver(owner(group), 90114, Entities.build(BNSystemMessageReqArgs.class, "msgId", id, "msgType", "1",
                    "msgContent", group.members.get(applicant.userId).nickname + " 申请加入群 " + group.name
                            + (desc == null ? "" : ": " + desc),
                    "msgUrl", server.httpBase() + "svc/pg/application?id=" + id));
        }
        return Entities.build(PGApplyGroupV5RspArgs.class, "statusCode", again ? 202 : 200, "statusCodeValue", 3,
                "uri", group.uri);
    }

    private static int owner(PrivateGroup group) {
        for (Map.Entry<Integer, Member> each : group.members.entrySet()) {
            if (each.getValue().identity == OWNER) {
                return each.getKey();
            }
        }
        throw new IllegalStateException("a group without owner");
    }

    /**
     * The owner's page for an application: answer=1 approves, answer=2 refuses, none shows the
     * two links. The applicant learns the answer (90175); once in, it gets the group's info and
     * the members are told (90182).
     */
    private synchronized ReplacementServer.Reply application(ReplacementServer.Request request) {
        String id = request.query.get("id");
        Application application = id == null ? null : applications.get(id);
        if (application == null) {
            return ReplacementServer.Reply.of(404, "<html><body>没有这个申请</body></html>");
        }
        PrivateGroup group = application.group;
        Account applicant = application.applicant;
        String answer = request.query.get("answer");
        if (!"1".equals(answer) && !"2".equals(answer)) {
            String link = server.httpBase() + "svc/pg/application?id=" + id + "&answer=";
            return ReplacementServer.Reply.of(200, "<html><body>" + group.members.get(applicant.userId).nickname
                    + " 申请加入群 " + group.name + "<br><a href=\"" + link + "1\">同意</a> <a href=\"" + link
                    + "2\">拒绝</a></body></html>");
        }
        applications.remove(id);
        Account approver = server.accounts.get(owner(group));
        Member member = "1".equals(answer) ? group.members.get(applicant.userId) : group.members.remove(applicant.userId);
        deliver(applicant.userId, 90175, Entities.build(BNPGApproveResultReqArgs.class, "authorizeGroupUri", group.uri,
                "authorizeApproveResult", Integer.parseInt(answer), "authorizeApproverUri", approver.uri(),
                "authorizeApproverNickname", approver.nickname, "authorizeApplicantUri", applicant.uri(),
                "authorizeApplicantNickname", member.nickname));
        if ("1".equals(answer)) {
            join(group, applicant, member);
        }
        return ReplacementServer.Reply.of(200, "<html><body>" + ("1".equals(answer) ? "已同意" : "已拒绝") + "</body></html>");
    }

    /** The account becomes a member: it gets its group list and the groups' info, the others are told (90182). */
    private void join(PrivateGroup group, Account account, Member member) {
        member.identity = MEMBER;
        group.majorVersion++;
        account.privateListVersion++;
        if (server.sessions.containsKey(account.userId)) {
            pushPrivateList(account);
        }
        toOthers(group, account.userId, 90182, Entities.build(BNPGJoinGroupV5ReqArgs.class, "groupUri", group.uri,
                "groupName", group.name, "groupMemberUri", account.uri(), "groupMemberNickname", member.nickname,
                "groupMemberUserid", account.userId, "groupMemberListMajorVersion", String.valueOf(group.majorVersion),
                "groupIdentity", MEMBER));
    }

    /** The owner invites an account (from elsewhere: no client command invites); it gets 90180. */
    synchronized void inviteToPrivate(String uri, Account inviter, Account invitee) {
        PrivateGroup group = privateGroups.get(uri);
        group.invited.add(invitee.userId);
        deliver(invitee.userId, 90180, Entities.build(BNPGInviteJoinGroupV5ReqArgs.class, "inviteGroupUri", group.uri,
                "inviteGroupName", group.name, "inviteGroupCategory", "1", "inviteGroupIntroduce", group.introduce,
                "inviteGroupCurrentMemberCount", group.count(), "inviteGroupLimitMemberCount", PRIVATE_LIMIT,
                "inviteGroupValidType", 1, "inviteInviterUri", inviter.uri(), "inviteInviterNickname", inviter.nickname));
    }

    /** An invited account accepts ("1") and joins; another answer only ends the invitation. */
    private synchronized Object answerInvitation(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        String uri = Entities.get(request, "groupUri");
        String action = Entities.get(request, "action");
        PrivateGroup group = uri == null ? null : privateGroups.get(uri);
        if (group == null || !group.invited.remove(account.userId)) {
            return Entities.build(PGHandleInviteJoinGroupV5RspArgs.class, "statusCode", 404, "groupUri", uri, "action", action);
        }
        if ("1".equals(action)) {
            String nickname = Entities.get(request, "inviteeNickname");
            Member member = new Member(MEMBER, nickname == null ? account.nickname : nickname);
            group.members.put(account.userId, member);
            session.after(() -> join(group, account, member));
        }
        return Entities.build(PGHandleInviteJoinGroupV5RspArgs.class, "statusCode", 200, "groupUri", uri, "action", action);
    }

    private synchronized Object privateMembers(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<PGGetGroupMembersGroupRsp> answers = new ArrayList<>();
        for (PGGetGroupMembersGroupReq each : Entities.<List<PGGetGroupMembersGroupReq>>get(request, "groups")) {
            for (PGGetGroupMembersReq asked : Entities.<List<PGGetGroupMembersReq>>get(each, "groupMembers")) {
                String uri = Entities.get(asked, "groupUri");
                PrivateGroup group = joined(privateGroups, uri, account);
                if (group == null) {
                    answers.add(Entities.build(PGGetGroupMembersGroupRsp.class, "statusCode", 403, "uri", uri));
                    continue;
                }
                List<PGGetGroupMembersRsp> members = new ArrayList<>();
                for (Map.Entry<Integer, Member> member : group.members.entrySet()) {
                    Account other = server.accounts.get(member.getKey());
                    if (member.getValue().identity < APPLYING) {
                        members.add(Entities.build(PGGetGroupMembersRsp.class, "uri", other.uri(),
                                "nickname", member.getValue().nickname, "iicnickname", other.nickname,
                                "identity", String.valueOf(member.getValue().identity), "userId", other.userId));
                    }
                }
                answers.add(Entities.build(PGGetGroupMembersGroupRsp.class, "statusCode", 200, "uri", uri,
                        "memberListMajorVersion", String.valueOf(group.majorVersion), "memberListMinorVersion", "1",
                        "members", members));
            }
        }
        return Entities.build(PGGetGroupMembersV5RspArgs.class, "statusCode", 200, "groups", answers);
    }

    /**
     * A member leaves (the owner cannot) and the others are told (90177); an applicant takes its
     * application back.
     */
    private synchronized Object quitPrivate(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        String uri = Entities.get(request, "uri");
        PrivateGroup group = uri == null ? null : privateGroups.get(uri);
        Member gone = group == null ? null : group.members.get(account.userId);
        if (gone == null || gone.identity == OWNER) {
            return Entities.build(PGQuitGroupV5RspArgs.class, "statusCode", gone == null ? 404 : 403);
        }
        group.members.remove(account.userId);
        if (gone.identity == APPLYING) {
            applications.values().removeIf(each -> each.group == group && each.applicant == account);
            return Entities.build(PGQuitGroupV5RspArgs.class, "statusCode", 200);
        }
        group.majorVersion++;
        account.privateListVersion++;
        toOthers(group, account.userId, 90177, Entities.build(BNPGExitGroupV5ReqArgs.class, "groupUri", group.uri,
                "groupExitMemberUri", account.uri(), "groupExitUserId", account.userId,
                "groupExitMemberNickname", gone.nickname, "groupExitMemberIdentity", gone.identity,
                "groupMemberListMajorVersion", String.valueOf(group.majorVersion)));
        return Entities.build(PGQuitGroupV5RspArgs.class, "statusCode", 200);
    }

    /** The member's name in each group and its receive policies (1 to 3; 0 is not given). */
    private synchronized Object privatePersonalInfo(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        List<PGUpdatePersonalInfoRsp> answers = new ArrayList<>();
        for (PGUpdatePersonalInfoReq each : Entities.<List<PGUpdatePersonalInfoReq>>get(request, "personalProperties")) {
            String uri = Entities.get(each, "groupUri");
            PrivateGroup group = joined(privateGroups, uri, account);
            int msg = Entities.get(each, "msgRecvPolicy");
            int sms = Entities.get(each, "smsRecvPolicy");
            if (group == null || msg > RECEIVE_NOTHING || sms > RECEIVE_NOTHING) {
                answers.add(Entities.build(PGUpdatePersonalInfoRsp.class, "groupUri", uri, "statusCode", group == null ? 403 : 400));
                continue;
            }
            Member member = group.joined(account);
            String nickname = Entities.get(each, "groupNickname");
            member.nickname = nickname == null ? member.nickname : nickname;
            member.msgPolicy = msg > 0 ? msg : member.msgPolicy;
            member.smsPolicy = sms > 0 ? sms : member.smsPolicy;
            answers.add(Entities.build(PGUpdatePersonalInfoRsp.class, "groupUri", uri, "groupNickname", member.nickname,
                    "smsRecvPolicy", member.smsPolicy, "msgRecvPolicy", member.msgPolicy, "statusCode", 200));
        }
        return Entities.build(PGUpdatePersonalInfoV5RspArgs.class, "statusCode", 200, "personalProperties", answers);
    }

    private BNPGReceiveMessageV5ReqArgs privateMessage(Group group, Account sender, String sent, String contentType,
            String messageId, String content) {
        return Entities.build(BNPGReceiveMessageV5ReqArgs.class, "fromGroupUri", group.uri, "senderUri", sender.uri(),
                "sendDatetime", sent, "contentType", contentType, "messageContent", content,
                "senderNickname", group.members.get(sender.userId).nickname, "messageId", messageId,
                "senderUserId", sender.userId);
    }

    private synchronized Object sendPrivateText(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        PrivateGroup group = joined(privateGroups, Entities.get(request, "targetUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            toMembers(group, sender, 90191, privateMessage(group, sender, now, Entities.get(request, "contentType"),
                    Entities.get(request, "messageId"), Entities.get(request, "content")));
        }
        return sent(PGUACMsgV5RspArgs.class, group, Entities.get(request, "targetUri"), now, Entities.get(request, "messageId"));
    }

    /** The text goes as an SMS to the phone of each other member that takes SMS; 280 when sent. */
    private synchronized Object sendPrivateSms(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        PrivateGroup group = joined(privateGroups, Entities.get(request, "targetUri"), sender);
        if (group == null) {
            return Entities.build(PGSendSmsV5RspArgs.class, "statusCode", 403, "targetUri", Entities.get(request, "targetUri"),
                    "reason", "not a member");
        }
        for (int each : recipients(group, sender, member -> member.smsPolicy)) {
            server.accountService.smsOutbox.put(server.accounts.get(each).mobile, Entities.get(request, "content"));
        }
        return Entities.build(PGSendSmsV5RspArgs.class, "statusCode", 280, "targetUri", group.uri,
                "sendDatetime", MessageService.sentDate());
    }

    /** A picture: the message naming it (90191), then its share content (90194). */
    private synchronized Object sendPrivateImage(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        PrivateGroup group = joined(privateGroups, Entities.get(request, "headTargetGroupUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            toMembers(group, sender, 90191, privateMessage(group, sender, now, "text/html-fragment",
                    Entities.get(request, "headMessageId"), object("img", Entities.get(request, "imageName"))));
            toMembers(group, sender, 90194, Entities.build(BNPGReceiveShareContentRequest.class, "fromGroupUri", group.uri,
                    "shareContent", picture(PGShareContent.class, PGShareContentThumb.class, PGShareContentFile.class, request)));
        }
        return sent(PGSendImageRspArgs.class, group, Entities.get(request, "headTargetGroupUri"), now,
                Entities.get(request, "headMessageId"));
    }

    /** A voice message: the message naming it (90191), then where to fetch it (90193). */
    private synchronized Object sendPrivateVoice(ReplacementServer.Session session, Object request) {
        Account sender = session.account();
        PrivateGroup group = joined(privateGroups, Entities.get(request, "headTargetGroupUri"), sender);
        String now = MessageService.sentDate();
        if (group != null) {
            Object file = Entities.get(request, "shareMultimediaFile");
            toMembers(group, sender, 90191, privateMessage(group, sender, now, "audio",
                    Entities.get(request, "headMessageId"), object("audio", Entities.get(file, "fileName"))));
            toMembers(group, sender, 90193, Entities.build(BNPGReceiveShareMultimediaReqArgs.class,
                    "fromGroupUri", group.uri, "shareMultimediaFile", file));
        }
        return sent(PGSendMultimediaRspArgs.class, group, Entities.get(request, "headTargetGroupUri"), now,
                Entities.get(request, "headMessageId"));
    }

    // ---- what the owner does elsewhere (no client command does it): the members are told

    /** A new identity for a member (2 admin, 3 member); 90189. */
    synchronized void setIdentity(String uri, Account account, int identity) {
        PrivateGroup group = privateGroups.get(uri);
        group.members.get(account.userId).identity = identity;
        toOthers(group, 0, 90189, Entities.build(BNPGPermissionChangedV5ReqArgs.class, "groupList",
                Arrays.asList(Entities.build(BNPGPermissionChangedV5Group.class, "groupUri", uri, "groupMemberList",
                        Arrays.asList(Entities.build(BNPGPermissionChangedV5GroupMember.class, "userId", account.userId,
                                "identity", identity))))));
    }

    /** A new name, bulletin and portrait (null: none); 90190. */
    synchronized void edit(String uri, String name, String bulletin, byte[] portrait) {
        PrivateGroup group = privateGroups.get(uri);
        group.name = name;
        group.bulletin = bulletin;
        group.portrait = portrait;
        group.version++;
        toOthers(group, 0, 90190, Entities.build(BNPGPresenceChangedV5ReqArgs.class, "groupList",
                Arrays.asList(Entities.build(BNPGPresenceChangedV5Group.class, "uri", uri,
                        "groupAttributesVersion", String.valueOf(group.version), "name", name, "bulletin", bulletin,
                        "introduce", group.introduce, "portraitCrc", crc(portrait)))));
    }

    private static String crc(byte[] portrait) {
        if (portrait == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(portrait);
        return Long.toHexString(crc.getValue());
    }

    private String portraitAddress(PrivateGroup group) {
        return group.portrait == null ? null : server.httpBase() + "svc/pg/portrait?Uri=" + group.uri;
    }

    /** A private group's portrait (get-group-portrait), for a signed-in account; 404 when it has none. */
    private synchronized ReplacementServer.Reply portrait(ReplacementServer.Request request) {
        if (server.byCredential(String.valueOf(request.query.get("c"))) == null) {
            return ReplacementServer.Reply.of(401, "");
        }
        PrivateGroup group = privateGroups.get(String.valueOf(request.query.get("Uri")));
        return group == null || group.portrait == null ? ReplacementServer.Reply.of(404, "")
                : new ReplacementServer.Reply(200, group.portrait);
    }

    /** The member is put out of the group; it and the others are told (90176). */
    synchronized void remove(String uri, Account account) {
        PrivateGroup group = privateGroups.get(uri);
        Account owner = server.accounts.get(owner(group));
        BNPGDeleteMemberV5ReqArgs removed = Entities.build(BNPGDeleteMemberV5ReqArgs.class, "memberList",
                Arrays.asList(Entities.build(BNPGDeleteMemberV5Member.class, "groupUri", uri, "groupName", group.name,
                        "uri", account.uri(), "userId", account.userId, "adminUri", owner.uri(), "adminName", owner.nickname,
                        "memberListMajorVersion", String.valueOf(++group.majorVersion))));
        toOthers(group, 0, 90176, removed);
        group.members.remove(account.userId);
        account.privateListVersion++;
    }
}
