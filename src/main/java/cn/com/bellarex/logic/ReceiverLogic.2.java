package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAddBuddyApplicationV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGExitGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGGetGroupListReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendFinishReqArgs;
import cn.com.bellarex.service.FetionService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiverLogic extends BaseLogic {

    private static boolean retryPending = false;

    private static boolean initialized = false;

    private Map<String, ContentValues> cachedValues;

    private final Object lock;

    private final Timer timer2;

    private FlushTask flushTask2;

    private final ArrayList<BNAsynDGGetGroupInfoReqArgs.Group> pendingGroups2;

    private final FetionService service;

    private final ArrayList<String> dgGroupUris;

    private final LinkedList<String> pendingIds;

    private StringBuffer logBuffer;

    private final HashMap<String, ArrayList<byte[]>> audioChunks;

    /**
     * Writes the buffered chunks for a conversation to a new AMR file. It then stores the message
     * and its rich-text record, updates the conversation and may broadcast a notification. Nothing
     * happens when the conversation id is empty, has no buffered chunks, or has no valid second
     * dot-separated part.
     */
    private void receiveVoiceMessage(CmdEntity entity) {
        BNMMSendFinishReqArgs req = (BNMMSendFinishReqArgs) entity.getEntity();
        LogUtil.logAction("\u7528\u6237\u63a5\u6536\u8bed\u97f3\u6d88\u606f");
        final String targetConvId = req.getConvId();
        long messageId;
        if (!TextUtils.isEmpty(targetConvId)) {
            ArrayList<byte[]> be = audioChunks.get(targetConvId);
            if (be != null) {
                // The peer id is the second dot-separated field of the conversation id. For
                // example, "a.123.b" gives "123".
                String[] subsplit_remote = targetConvId.toString().split("\\.");
                if (subsplit_remote != null && subsplit_remote.length >= 2
                        && RegexUtil.isNumeric(subsplit_remote[1])) {
                    String remote = subsplit_remote[1];
                    // The file name is the current time in milliseconds. The message row stores
                    // this path even if the file write below fails, because the exception is only
                    // printed.
                    String path = Config.getPublicDir(Config.messageAudioDir)
                            + File.separator + System.currentTimeMillis()
                            + ".amr";
                    try {
                        FileUtils.delete(new File(path));
                        FileOutputStream fout = new FileOutputStream(new File(
                                path));
                        // AMR file header "#!AMR\n"
                        byte[] buffer = {0x23, 0x21, 0x41, 0x4d, 0x52, 0x0A};
                        fout.write(buffer);
                        for (int i = 0, size = be.size(); i < size; i++) {
                            fout.write(be.get(i));
                        }
                        fout.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MMFinishDownloadReqArgs ifd = new MMFinishDownloadReqArgs();
                    ifd.setConvId(targetConvId);
                    SocketRequest<MMFinishDownloadReqArgs> r = new SocketRequest<MMFinishDownloadReqArgs>(
                            ifd, null);
                    service.submitTask(r);
                    ContentValues msg_addContenValue = new ContentValues();
                    msg_addContenValue.put("target", remote);
                    msg_addContenValue.put("content", path);
                    msg_addContenValue.put("read_status", 0);
                    msg_addContenValue.put("receive_type", 1);
                    msg_addContenValue
                            .put("create_date", (new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss")).format(new Date()));
                    msg_addContenValue.put("send_sort_key",
                            System.currentTimeMillis());
                    msg_addContenValue.put("message_type", 2);
                    // The stored tag is read before it is cleared below. It decides send_flag,
                    // message_al and whether a broadcast is sent.
                    String al = Config.GlobalConfig.getString2(targetConvId, "");
                    if (!TextUtils.isEmpty(al)) {
                        msg_addContenValue.put("send_flag", 0);
                    } else {
                        msg_addContenValue.put("send_flag", 1);
                    }
                    // The tag is cleared after one use, so a later voice message on the same
                    // conversation is treated as untagged.
                    Config.GlobalConfig.putString2(targetConvId, "");
                    msg_addContenValue.put("send_status", 1);
                    ContentResolver resolver = service.getContentResolver();
                    // The new message row id links the rich-text row inserted next.
                    messageId = ContentUris.parseId(resolver.insert(
                            ProviderUris.messageUri, msg_addContenValue));

                    ContentValues rmsg_addContenValue = new ContentValues();
                    rmsg_addContenValue.put("conversation_id", messageId);
                    rmsg_addContenValue.put("rich_message_type", 3);
                    rmsg_addContenValue.put("save_path", path);
                    rmsg_addContenValue.put("convid", targetConvId);
                    rmsg_addContenValue.put("time_long", req.getLength());
                    resolver.insert(ProviderUris.richTextMessageUri,
                            rmsg_addContenValue);
                    ContentValues recconvaddContenValue = new ContentValues();
                    recconvaddContenValue.put("message_category", 1);
                    recconvaddContenValue.put("message_type", 3);
                    recconvaddContenValue.put("last_active_date", DateFormat
                            .format("yyyy-MM-dd kk:mm:ss",
                                    System.currentTimeMillis()).toString());
                    recconvaddContenValue.put("send_sort_key",
                            System.currentTimeMillis());
                    recconvaddContenValue.put("target", remote);
                    if (!TextUtils.isEmpty(al)) {
                        recconvaddContenValue.put("message_al", al);
                    }
                    // remote must parse as an int here. A non-numeric second field would throw
                    // after the message rows were already inserted.
                    int _target = Integer.valueOf(remote);
                    updateConversation(recconvaddContenValue, _target);
                    Intent in = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
                    in.putExtra("message", "\u3010\u8bed\u97f3\u3011");
                    in.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", remote);
                    in.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 1);
                    // A tag of "sms" or "cc" suppresses the broadcast. Any other tag, or no tag,
                    // sends it.
                    if (!TextUtils.isEmpty(al)) {
                        if (!al.equals("sms") && !al.equals("cc")) {
                            service.sendBroadcast(in);
                        }
                    } else {
                        service.sendBroadcast(in);
                    }
                }
            }
        }
    }

    /**
     * Reconciles local discussion groups with the server list. Nothing changes when local rows
     * exist and the stored version equals the server version.
     */
    private void syncGroupList(CmdEntity entity) {
        BNDGGetGroupListReqArgs req = (BNDGGetGroupListReqArgs) entity
                .getEntity();
        String serverVersion = req.getVersion();
        List<String> serverDgUris = req.getUriList();
        // A null server list is treated as empty, so every local group is scheduled for deletion.
        if (serverDgUris == null) {
            serverDgUris = new ArrayList<String>();
        }
        List<String> localDgUris = new ArrayList<String>();
        List<String> insertDgUris = new ArrayList<String>();
        List<String> deleteDgUris = new ArrayList<String>();
        {
            Cursor cursor = null;
            try {
                cursor = service.getContentResolver().query(
                        ProviderUris.discussionGroupUri,
                        new String[] { "group_uri" }, null, null, null);
                // With no local group rows the version check is skipped. Every server uri then
                // counts as an insert and the stored version is overwritten.
                if (cursor != null && cursor.moveToFirst()) {
                    String localVersion = null;
                    Cursor cursor2 = null;
                    try {
                        cursor2 = service.getContentResolver().query(
                                ProviderUris.userUri,
                                new String[] { "discussion_group_version" },
                                "_id=?",
                                new String[] { service.getStatusCode(-1) + ""},
                                null);
                        localVersion = cursor2 != null && cursor2.moveToFirst() ? cursor2
                                .getString(cursor2
                                        .getColumnIndex("discussion_group_version"))
                                : null;
                    } finally {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                    if (TextUtils.isEmpty(localVersion)
                            || !localVersion.equals(serverVersion)) {
                        do {
                            String key = cursor.getString(cursor
                                    .getColumnIndex("group_uri"));
                            localDgUris.add(key);
                        } while (cursor.moveToNext());
                    } else {
                        return;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        // The lists are compared with contains(), so each pass is quadratic in the number of
        // groups.
        for (int i = 0; i < localDgUris.size(); i++) {
            if (!serverDgUris.contains(localDgUris.get(i))) {
                deleteDgUris.add(localDgUris.get(i));
            }
        }
        for (int j = 0; j < serverDgUris.size(); j++) {
            if (!localDgUris.contains(serverDgUris.get(j))) {
                insertDgUris.add(serverDgUris.get(j));
            }
        }
        applyGroupChanges(insertDgUris, deleteDgUris, serverVersion);

    }

    /**
     * Server-only uris are only added to dgGroupUris, with no rows written. Local-only groups are
     * deleted together with their relations and messages. The version update goes in the same
     * batch as these deletions.
     */
    private void applyGroupChanges(List<String> insertDgUris,
            List<String> deleteDgUris, String serverVersion) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (String insertDgUri : insertDgUris) {
            dgGroupUris.add(insertDgUri);

        }

        // For each removed group, relations and messages are deleted before the group row itself.
        for (String deleteDgUri : deleteDgUris) {

            ContentProviderOperation operation = ContentProviderOperation
                    .newDelete(ProviderUris.discussionGroupRelationshipUri)
                    .withSelection("group_uri=?", new String[] { deleteDgUri })
                    .build();
            ContentProviderOperation operation2 = ContentProviderOperation
                    .newDelete(ProviderUris.messageUri)
                    .withSelection("target=?", new String[] { deleteDgUri })
                    .build();
            ContentProviderOperation operation3 = ContentProviderOperation
                    .newDelete(ProviderUris.discussionGroupUri)
                    .withSelection("group_uri=?", new String[] { deleteDgUri })
                    .build();
            operations.add(operation);
            operations.add(operation2);
            operations.add(operation3);

        }

        ContentValues cv = new ContentValues();
        cv.put("discussion_group_version", serverVersion);
        // This operation is appended last, so the version is written after the deletions. If
        // applyBatch throws, the exception is only printed.
        operations.add(ContentProviderOperation
                .newUpdate(ProviderUris.userUri)
                .withValues(cv)
                .withSelection("_id=?",
                        new String[] { service.getStatusCode(-1) + "" })
                .build());
        try {
            service.getContentResolver().applyBatch(
                    "cn.com.bellarex",
                    operations);

        } catch (RemoteException e) {
            e.printStackTrace();

        } catch (OperationApplicationException e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores a buddy-application notice as a system message, then updates the shared system
     * conversation. The target is the fixed "system_target" and the id is -1.
     */
    private void receiveSystemNotice(CmdEntity entity) {

        BNAddBuddyApplicationV5ReqArgs req = (BNAddBuddyApplicationV5ReqArgs) entity
                .getEntity();
        ContentValues values = new ContentValues();
        values.put("msg_type", -1);
        values.put("msg_sender_uri", req.getUri());
        values.put("msg_sender_identifier", req.getUserId());
        values.put("msg_content", req.getDesc());
        values.put("msg_title", req.getDesc());
        values.put("begin_time", req.getTime());
        values.put("msg_create_time", DateFormat.format("yyyy-MM-dd kk:mm:ss",
                System.currentTimeMillis()).toString());
        values.put("msg_operation_type", 1);
        values.put("msg_operation_result", 3);
        service.getContentResolver().insert(ProviderUris.systemMessageUri,
                values);
        // The same ContentValues is reused for the conversation row, so it must be cleared to keep
        // system-message columns out of that row.
        values.clear();
        int messageCategory = 3;

        values.put("message_category", messageCategory);
        values.put("message_type", -1);
        values.put("last_active_date",
                DateFormat.format("yyyy-MM-dd kk:mm:ss",
                        System.currentTimeMillis()).toString());
        values.put("send_sort_key", System.currentTimeMillis());
        values.put("content", req.getDesc());
        values.put("target", "system_target");
        int _id = -1;
        updateConversation(values, _id);
        Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
        intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID",
                String.valueOf(req.getUserId()));
        intent.putExtra("message_category", messageCategory);
        intent.putExtra("message_type", -1);
        intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
        service.sendBroadcast(intent);
    }

    /**
     * Removes the member relation, writes the new member count and version, and inserts a system
     * "left" message, all in one batch.
     */
    private void exitGroup(CmdEntity entity) {
        BNDGExitGroupReqArgs req = (BNDGExitGroupReqArgs) entity.getEntity();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String groupUri = req.getGroupUri();
        {
            // The count is read before the batch. For example, 5 members are stored as 4. Two
            // exits handled at the same time would read the same starting value.
            int memberCount = GroupLogic.getInviteMemberCount(groupUri, service);
            ContentProviderOperation deleteGroupRelationShip = ContentProviderOperation
                    .newDelete(ProviderUris.discussionGroupRelationshipUri)
                    .withSelection(
                            "group_uri" + "=? AND " + "user_id" + "=?",
                            new String[] { groupUri, req.getGroupExitMemberId() })
                    .build();
            operations.add(deleteGroupRelationShip);

            ContentValues values = new ContentValues();
            values.put("member_major_version", req.getGroupMemberMajorVersion());
            values.put("invite_group_current_member_count", (memberCount - 1));
            ContentProviderOperation updateGroup = ContentProviderOperation
                    .newUpdate(ProviderUris.discussionGroupUri)
                    .withSelection("group_uri=?",
                            new String[] { groupUri }).withValues(values)
                    .build();
            operations.add(updateGroup);

        }
        {
            ContentValues values = new ContentValues();
            values.put("from_sms_down", false);
            values.put("from_sms_up", false);
            values.put("send_flag", "1");
            values.put("sender_nick_name", "system");
            values.put("sender_user_id", -100);
            values.put("target", req.getGroupUri());
            values.put("content", req.getGroupExitMemberNickname());
            values.put("create_date",
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                            .format(new Date()));
            values.put("error_reason", "");
            values.put("send_sort_key", System.currentTimeMillis());
            values.put("message_type", 3);
            values.put("member_action", 2);
            ContentProviderOperation sendGroupMsg = ContentProviderOperation
                    .newInsert(ProviderUris.messageUri).withValues(values)
                    .build();
            operations.add(sendGroupMsg);
        }
        try {
            service.getContentResolver().applyBatch(
                    "cn.com.bellarex",
                    operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The group name is read before the batch runs, because the batch deletes the row it comes
     * from. If the name is empty, the group uri is used in its place.
     */
    private void deleteGroup(String groupUri) {
        String groupName = null;
        String[] whereArgs = new String[] { groupUri };
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation deleteDGRelationShip = ContentProviderOperation
                .newDelete(ProviderUris.discussionGroupRelationshipUri)
                .withSelection("group_uri=?", whereArgs)
                .build();
        ContentProviderOperation deleteMessage = ContentProviderOperation
                .newDelete(ProviderUris.messageUri)
                .withSelection("target=?", whereArgs)
                .build();
        ContentProviderOperation deleteDg = ContentProviderOperation
                .newDelete(ProviderUris.discussionGroupUri)
                .withSelection("group_uri=?", whereArgs)
                .build();
        ContentProviderOperation deleteRecConv = ContentProviderOperation
                .newDelete(ProviderUris.recentConversationUri)
                .withSelection("target=?", whereArgs)
                .build();
        operations.add(deleteDGRelationShip);
        operations.add(deleteMessage);
        operations.add(deleteDg);
        operations.add(deleteRecConv);

        Cursor c = null;
        try {
            c = service.getContentResolver().query(
                    ProviderUris.discussionGroupUri,
                    new String[] { "group_name", "group_uri" },
                    "group_uri=?", whereArgs, null);
            if (c != null && c.moveToFirst()) {
                groupName = c.getString(c.getColumnIndex("group_name"));
                if (TextUtils.isEmpty(groupName)) {
                    groupName = c.getString(c.getColumnIndex("group_uri"));
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {

            service.getContentResolver().applyBatch(
                    "cn.com.bellarex",
                    operations);
            Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_DELETE");
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_URI", groupUri);
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_NAME", groupName);
            // The broadcast is sent only when applyBatch returns without an exception.
            service.sendBroadcast(intent);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("ReceiverLogic", e.getMessage());
            }
        }
    }

    /**
     * Inserts an invited group with version and member_major_version set to 0. A later version
     * comparison will therefore treat it as stale.
     */
    private void inviteJoinGroup(CmdEntity entity) {
        BNDGInviteJoinGroupReqArgs req = (BNDGInviteJoinGroupReqArgs) entity
                .getEntity();
        ContentValues values = new ContentValues();
        values.put("group_name", req.getInviteGroupName());
        values.put("group_uri", req.getInviteGroupUri());
        values.put("version", 0);
        values.put("invite_group_current_member_count",
                req.getInviteGroupCurrentMemberCount());
        values.put("invite_group_limit_member_count",
                req.getInviteGroupLimitMemberCount());
        values.put("member_major_version", 0);
        service.getContentResolver().insert(ProviderUris.discussionGroupUri,
                values);
    }

    private void joinGroup(CmdEntity entity) {
        BNDGJoinGroupReqArgs req = (BNDGJoinGroupReqArgs) entity.getEntity();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        {
            ContentValues values = new ContentValues();
            values.put("group_uri", req.getGroupUri());
            values.put("user_id", req.getGroupMemberId());
            ContentProviderOperation addGroupRelationShip = ContentProviderOperation
                    .newInsert(ProviderUris.discussionGroupRelationshipUri)
                    .withValues(values).build();
            operations.add(addGroupRelationShip);
        }
        {
            // A member row is added only when none exists for this user id. An existing row keeps
            // its nickname and photo data.
            boolean hasMember = GroupLogic.hasMemberRecord(
                    req.getGroupMemberId(), service);
            if (!hasMember) {
                ContentValues values = new ContentValues();
                values.put("member_id", req.getGroupMemberId());
                values.put("nick_name", req.getGroupMemberNickname());
                values.put("protrait_crc", req.getGroupProtraitCrc());
                values.put("photo_path", "");
                values.put("sid", req.getGroupMemberUri());
                values.put("need_download_photo", 1);
                values.put("user_id", req.getGroupMemberId());
                ContentProviderOperation addMember = ContentProviderOperation
                        .newInsert(ProviderUris.groupMemberUri)
                        .withValues(values).build();
                operations.add(addMember);
            }

        }

        {
            // The new count is the value read here plus 1. For example, 3 becomes 4.
            int inviteMemberCount = GroupLogic.getInviteMemberCount(
                    req.getGroupUri(), service);
            ContentValues values = new ContentValues();

            values.put("member_major_version", req.getGroupMemberMajorVersion());
            values.put("invite_group_current_member_count",
                    (inviteMemberCount + 1));
            ContentProviderOperation updateGroup = ContentProviderOperation
                    .newUpdate(ProviderUris.discussionGroupUri)
                    .withValues(values)
                    .withSelection("group_uri=?",
                            new String[] { req.getGroupUri() }).build();
            operations.add(updateGroup);
        }
        {
            ContentValues values = new ContentValues();
            values.put("from_sms_down", false);
            values.put("from_sms_up", false);
            // A join message uses send_flag 2 as an integer, while the exit message in exitGroup
            // stores the string "1". Unlike exitGroup, no send_sort_key is set.
            values.put("send_flag", 2);
            values.put("sender_nick_name", "system");
            values.put("sender_user_id", -100);
            values.put("target", req.getGroupUri());
            values.put("content", req.getGroupMemberNickname());
            values.put("create_date",
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                            .format(new Date()));
            values.put("error_reason", "");
            values.put("message_type", 3);
            values.put("member_action", 1);
            ContentProviderOperation sendGroupMsg = ContentProviderOperation
                    .newInsert(ProviderUris.messageUri).withValues(values)
                    .build();
            operations.add(sendGroupMsg);
        }
        try {
            service.getContentResolver().applyBatch(
                    "cn.com.bellarex",
                    operations);
            // The join broadcast is sent only after the batch applies successfully.
            Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_JOIN");
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_RESPONSE_RESAULT",
                    req.getGroupMemberNickname());
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_URI", req.getGroupUri());
            service.sendBroadcast(intent);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    // Collects group info; flushes at once when 10 or more are pending, else after a 2 s delay.
    private void queueGroupInfo(CmdEntity entity) {
        BNAsynDGGetGroupInfoReqArgs req = (BNAsynDGGetGroupInfoReqArgs) entity
                .getEntity();
        List<BNAsynDGGetGroupInfoReqArgs.Group> groups = req.getGroupList();
        synchronized (lock) {
            pendingGroups2.addAll(groups);

            // Reaching 10 pending groups flushes at once instead of waiting. For example, 4 groups
            // already queued plus 7 in this request gives 11, so the flush runs now on the
            // caller's thread.
            if (pendingGroups2.size() >= 10) {
                boolean cancelled = true;
                // A task that is not done has either not run yet or is already inside run()
                // waiting for the lock held here. cancel() returns true only in the first case.
                if (flushTask2 != null && !flushTask2.isDone()) {
                    cancelled = flushTask2.cancel();
                    flushTask2 = null;
                }
                // If cancel() returned false, the running task will call syncGroups() after this
                // lock is released. It will see the groups just added, so flushing here as well is
                // skipped.
                if (cancelled) {
                    syncGroups();
                }
            } else {
                boolean cancelled = true;
                // Every call below the threshold restarts the 2 s delay. A steady stream of small
                // requests therefore keeps pushing the flush back until the queue reaches 10.
                if (flushTask2 != null && !flushTask2.isDone()) {
                    cancelled = flushTask2.cancel();
                    flushTask2 = null;
                }
                // When the old task could not be cancelled, it is about to flush, so no new task
                // is scheduled. Groups that arrive after that flush wait for the next request.
                if (cancelled) {
                    flushTask2 = new FlushTask();
                    timer2.schedule(flushTask2, 2000L);

                }
            }
        }
    }

    /**
     * Timer task that flushes pending groups under the same lock as queueGroupInfo. The queue and
     * this flag are therefore only ever changed while that lock is held.
     */
    private class FlushTask extends TimerTask {

        private boolean done = false;

        @Override
        public void run() {
            synchronized (lock) {
                syncGroups();
                // done is set while still holding the lock. When queueGroupInfo sees done as true,
                // the flush has fully finished.
                done = true;
            }
        }

        public boolean isDone() {
            return done;
        }

    }

}
