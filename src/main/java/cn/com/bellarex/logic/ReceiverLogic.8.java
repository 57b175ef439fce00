package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.protobuf.group.DGShareMultimediaFile;
import cn.com.bellarex.protobuf.pgroup.PGShareMultimediaFile;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareMultimediaRequest;
import cn.com.bellarex.protobuf.receiver.BNPGApproveResultReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5GroupMember;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5GroupMember;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareContentRequest;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareMultimediaReqArgs;
import cn.com.bellarex.protobuf.receiver.PGShareContent;
import cn.com.bellarex.protobuf.receiver.PGShareContentFile;
import cn.com.bellarex.protobuf.receiver.PGShareContentThumb;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiverLogic extends BaseLogic {

    // =========================================================================
    // Static / class-level fields
    // =========================================================================
    private static boolean initialized = false;

    // =========================================================================
    // Instance fields
    // =========================================================================
    private final String ownerUri;
    private int pendingCount;

    private FlushTask flushTask2;
    protected final FileTransfer fileTransferClient;

    private ContentValues pendingMessage;   // pending incoming message being downloaded

    private final Timer timer;
    private ContactReloadTask flushTask;

    private final FetionService service;
    PictureMessageBuffer pictureBuffer;

    // =========================================================================
    // Inner Classes
    // =========================================================================

    // -------------------------------------------------------------------------
    // FlushTask — timer task that runs syncGroups() under lock
    // -------------------------------------------------------------------------
    private class FlushTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            synchronized (lock) {
                syncGroups();
                done = true;
            }
        }

        public boolean isDone() {
            return done;
        }
    }

    // -------------------------------------------------------------------------
    // ContactReloadTask — timer task that runs flushGroupInfo() under groupLock
    // -------------------------------------------------------------------------
    private class ContactReloadTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            synchronized (groupLock) {
                flushGroupInfo();
                done = true;
            }
        }

        public boolean isDone() {
            return done;
        }
    }

    private void handleShareContent(CmdEntity cmdEntity) {
        BNPGReceiveShareContentRequest request = (BNPGReceiveShareContentRequest) cmdEntity.getEntity();
        if (request != null) {
            PGShareContent shareContent = request.getShareContent();
            PGShareContentThumb thumb = shareContent.getThumb();
            if (thumb != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("picture", "90194 doPgReceiverShareContent() thumb = " + thumb.toString());
                }

                String thumbName = thumb.getFilename();
                if (!TextUtils.isEmpty(thumbName)) {
                    thumbName = thumbName.toLowerCase();
                    thumb.setFilename(thumbName);
                }

                pictureBuffer.addPart(thumbName, thumb);
            }

            PGShareContentFile contentFile = shareContent.getFile();
            if (contentFile != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("picture", "90194 doPgReceiverShareContent() contentFile = " + contentFile.toString());
                }

                String fileName = contentFile.getFilename();
                if (!TextUtils.isEmpty(fileName)) {
                    fileName = fileName.toLowerCase();
                }

                pictureBuffer.addPart(fileName, contentFile);
            }
        }
    }

    private void handleShareMultimedia(CmdEntity cmd) {
        BNPGReceiveShareMultimediaReqArgs request = (BNPGReceiveShareMultimediaReqArgs) cmd.getEntity();
        if (request != null) {
            ContentResolver resolver = this.service.getContentResolver();
            String fromGroupUri = request.getFromGroupUri();
            PGShareMultimediaFile shareMultimediaFile = request.getShareMultimediaFile();
            String fileUrl = shareMultimediaFile.getFileUrl();
            String fileName = shareMultimediaFile.getFileName();
            // the result does not stop the download for private groups
            if (fileName != null && rememberMessageId(fileName)) {
            }
            String fileSizeStr = shareMultimediaFile.getFileSize();
            String fileTimeStr = shareMultimediaFile.getFileTime();

            FileTransfer.DownloadCallback requestion = new FileTransfer.DownloadCallback() {
                @Override
                public void onChunk(String s, String s1, byte[] data, long length) {

                    String filePath = Config.getPublicDir(Config.messageAudioDir) + File.separator + System.currentTimeMillis() + "";
                    try {
                        FileUtils.createFile(new File(filePath));
                        FileOutputStream fos = new FileOutputStream(new File(filePath));
                        if (length == 0) fos.write(new byte[0]);
                        fos.write(data);
                        fos.flush();
                        fos.close();

                        if (pendingMessage != null) {
                            pendingMessage.put("content", filePath);
                            Uri insertedUri = resolver.insert(ProviderUris.messageUri, pendingMessage);
                            ContentValues richTextValues = new ContentValues();
                            richTextValues.put("conversation_id", Long.valueOf(ContentUris.parseId(insertedUri)));
                            richTextValues.put("rich_message_type", 3);
                            richTextValues.put("save_path", filePath);
                            richTextValues.put("convid", Long.valueOf(ContentUris.parseId(insertedUri)));
                            richTextValues.put("time_long", fileTimeStr);
                            resolver.insert(ProviderUris.richTextMessageUri, richTextValues);

                            ContentValues notificationValues = new ContentValues();
                            notificationValues.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
                            notificationValues.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
                            notificationValues.put("target", fromGroupUri);
                            notificationValues.put("message_category", 4);
                            notificationValues.put("sender_nickname", pendingMessage.getAsString("sender_nick_name"));
                            notificationValues.put("message_type", 3);

                            Cursor groupCursor = null;
                            try {
                                ContentResolver contentResolver2 = service.getContentResolver();
                                groupCursor = contentResolver2.query(ProviderUris.pgGroupUri, new String[]{"name"}, "uri=?", new String[]{pendingMessage.getAsString("target")}, null);
                                if (groupCursor != null && groupCursor.moveToFirst()) {
                                    notificationValues.put("display_title", groupCursor.getString(0));
                                }
                            } finally {
                                if (groupCursor != null) {
                                    groupCursor.close();
                                }
                            }

                            ReceiverLogic.this.updateConversation(notificationValues, -1);
                            Intent notificationIntent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
                            notificationIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", fromGroupUri);
                            notificationIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 4);
                            service.sendBroadcast(notificationIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(long l, long l0) {}
                @Override
                public void onNotFound() {}
                @Override
                public HttpResponse2 execute(HttpRequest2 request) {
                    return ReceiverLogic.this.service.executeRequest(request);
                }
                @Override
                public void onFailed() {}
            };

            this.fileTransferClient.downloadAudio(fileUrl, Long.parseLong(fileSizeStr), fileName, AccountState.getCredential(), "Android Launcher", ClientInfo.getVersionName(this.service), requestion);
        }
    }

    private void handleGroupShareMultimedia(CmdEntity cmdEntity) {
        BNDGReceiveShareMultimediaRequest request = (BNDGReceiveShareMultimediaRequest) cmdEntity.getEntity();
        if (request != null) {
            ContentResolver resolver = this.service.getContentResolver();
            String fromGroupUri = request.getFromGroupUri();
            DGShareMultimediaFile shareMultimediaFile = request.getShareMultimediaFile();
            String fileUrl = shareMultimediaFile.getFileUrl();
            String fileName = shareMultimediaFile.getFileName();
            if (fileName == null || !rememberMessageId(fileName)) {
                String fileSize = shareMultimediaFile.getFileSize();
                String fileTime = shareMultimediaFile.getFileTime();

                FileTransfer.DownloadCallback callback = new FileTransfer.DownloadCallback() {
                    @Override
                    public void onChunk(String s, String s1, byte[] data, long length) {
                        String pathName = Config.getPublicDir(Config.messageAudioDir) + File.separator + System.currentTimeMillis() + "";
                        try {
                            FileUtils.createFile(new File(pathName));
                            FileOutputStream stream = new FileOutputStream(new File(pathName));
                            if (length == 0L) {
                                stream.write(new byte[0]);
                            }

                            stream.write(data);
                            stream.close();
                            if (ReceiverLogic.this.pendingMessage != null) {
                                ReceiverLogic.this.pendingMessage.put("content", pathName);
                                Uri insertedUri = resolver.insert(ProviderUris.messageUri, ReceiverLogic.this.pendingMessage);
                                ContentValues richTextValues = new ContentValues();
                                richTextValues.put("conversation_id", Long.valueOf(ContentUris.parseId(insertedUri)));
                                richTextValues.put("rich_message_type", Integer.valueOf(3));
                                richTextValues.put("save_path", pathName);
                                richTextValues.put("convid", Long.valueOf(ContentUris.parseId(insertedUri)));
                                richTextValues.put("time_long", fileTime);
                                resolver.insert(ProviderUris.richTextMessageUri, richTextValues);
                                ContentValues notificationValues = new ContentValues();
                                notificationValues.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
                                notificationValues.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
                                notificationValues.put("target", fromGroupUri);
                                notificationValues.put("message_category", Integer.valueOf(2));
                                notificationValues.put("sender_nickname", ReceiverLogic.this.pendingMessage.getAsString("sender_nick_name"));
                                notificationValues.put("message_type", Integer.valueOf(3));
                                Cursor groupCursor = null;
                                try {
                                    groupCursor = ReceiverLogic.this.service.getContentResolver().query(ProviderUris.discussionGroupUri, new String[]{"group_name"}, "group_uri=?", new String[]{ReceiverLogic.this.pendingMessage.getAsString("target")}, null);
                                    if (groupCursor != null && groupCursor.moveToFirst()) {
                                        notificationValues.put("display_title", groupCursor.getString(0));
                                    }
                                } finally {
                                    if (groupCursor != null) {
                                        groupCursor.close();
                                    }
                                }

                                ReceiverLogic.this.updateConversation(notificationValues, -1);
                                Intent notificationIntent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
                                notificationIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", fromGroupUri);
                                notificationIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 2);
                                ReceiverLogic.this.service.sendBroadcast(notificationIntent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(long l, long l0) {
                    }

                    @Override
                    public void onNotFound() {}

                    @Override
                    public HttpResponse2 execute(HttpRequest2 request) {
                        return service.executeRequest(request);
                    }

                    @Override
                    public void onFailed() {}
                };
                this.fileTransferClient.downloadAudio(fileUrl, Long.parseLong(fileSize), fileName, AccountState.getCredential(), "Android Launcher", ClientInfo.getVersionName(this.service), callback);
            }
        }
    }

    private void handleAuthorizeApprove(CmdEntity cmdEntity) {
        BNPGApproveResultReqArgs reqArgs = (BNPGApproveResultReqArgs) cmdEntity.getEntity();
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = this.service.getContentResolver();
        if (reqArgs.getAuthorizeApproveResult() == 1) {
            values.put("identity", 3);
            values.put("identify_sort", 0);
        }
        if (reqArgs.getAuthorizeApproveResult() == 2) {
            values.put("identity", 5);
        }
        contentResolver.update(ProviderUris.pgGroupUri, values, "uri=?", new String[]{reqArgs.getAuthorizeGroupUri()});
        values.clear();
        Cursor cursor = null;
        String groupName = "";
        try {
            cursor = this.service.getContentResolver().query(ProviderUris.pgGroupUri, new String[]{"name"}, "uri=?", new String[]{reqArgs.getAuthorizeGroupUri()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupName = cursor.getString(cursor.getColumnIndex("name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        values.put("msg_title", groupName);
        values.put("msg_sender_identifier", reqArgs.getAuthorizeGroupUri());
        values.put("msg_content_extra2", extractGroupId(reqArgs.getAuthorizeGroupUri()));
        values.put("msg_sender_uri", reqArgs.getAuthorizeGroupUri());
        values.put("msg_content", reqArgs.getAuthorizeApproverNickname());
        values.put("msg_content_extra1", reqArgs.getAuthorizeApplicantNickname());
        values.put("msg_type", -4);
        values.put("msg_create_time", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
        if (reqArgs.getAuthorizeApproveResult() == 1) {
            values.put("msg_operation_result", 1);
        }
        if (reqArgs.getAuthorizeApproveResult() == 2) {
            values.put("msg_operation_result", 2);
        }
        contentResolver.insert(ProviderUris.systemMessageUri, values);
        values.clear();
        values.put("message_category", 3);
        values.put("display_title", groupName);
        values.put("message_type", -4);
        values.put("content", groupName);
        if (reqArgs.getAuthorizeApproveResult() == 1) {
            values.put("message_status", 1);
        }
        if (reqArgs.getAuthorizeApproveResult() == 2) {
            values.put("message_status", 2);
        }
        values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
        values.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
        values.put("target", "system_target");
        updateConversation(values, -1);
        Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
        intent.putExtra("message_category", 3);
        intent.putExtra("message_type", -1);
        intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
        intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(-1));
        this.service.sendBroadcast(intent);
    }

    //私有群在线状态更新
    private void handlePgPresenceChanged(CmdEntity cmdEntity) {
        if (cmdEntity == null || cmdEntity.getEntity() == null) {
            return;
        }
        BNPGPresenceChangedV5ReqArgs args = (BNPGPresenceChangedV5ReqArgs) cmdEntity.getEntity();
        if (args == null || args.getGroupList() == null) {
            return;
        }
        for (BNPGPresenceChangedV5Group group : args.getGroupList()) {
            ContentValues values = new ContentValues();
            if (group.getName() != null) {
                values.put("name", group.getName());
            }
            if (group.getBulletin() != null) {
                values.put("bulletin", group.getBulletin());
            }
            if (group.getCategory() != null) {
                values.put("category", group.getCategory());
            }
            if (group.getIntroduce() != null) {
                values.put("introduce", group.getIntroduce());
            }
            if (group.getGroupAttributesVersion() != null) {
                values.put("version", group.getGroupAttributesVersion());
            }
            if (group.getPortraitCrc() != null) {
                values.put("portrait_crc", group.getPortraitCrc());
            }
            if (group.getEnableSearched() != 0) {
                values.put("searchable", Integer.valueOf(group.getEnableSearched()));
            }
            if (group.getValidType() != 0) {
                values.put("join_approved_type", Integer.valueOf(group.getValidType()));
            }
            if (values.size() > 0) {
                this.service.getContentResolver().update(ProviderUris.pgGroupUri, values, "uri=?", new String[]{group.getUri()});
            }
            if (group.getMemberList() != null) {
                String uri = AccountState.getUri();
                if (TextUtils.isEmpty(uri)) {
                    uri = Config.UserConfig.getString3("USER_URI", null);
                }
                if (uri != null) {
                    for (BNPGPresenceChangedV5GroupMember member : group.getMemberList()) {
                        if (uri.equalsIgnoreCase(member.getUri())) {
                            values.clear();
                            if (member.getIdentity() != 0) {
                                values.put("identity", Integer.valueOf(member.getIdentity()));
                                values.put("identify_sort",
                                    Integer.valueOf(Integer.valueOf(member.getIdentity()).intValue() != 4 ? 0 : 1));
                                if (DebugLog.enabled) {
                                    DebugLog.log("ReceiverLogic", "--ReceiverLogic.doPgPresenceChanged()--member.getIdentity() != 0--xxxxxxxx2-");
                                }
                                this.service.getContentResolver().update(ProviderUris.pgGroupUri, values, "uri=?", new String[]{group.getUri()});
                            }
                        }
                    }
                }
            }
            if (group.getName() != null) {
                values.clear();
                values.put("display_title", group.getName());
                this.service.getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?", new String[]{group.getUri()});
            }
        }
    }

    /* PGGroupPermissionChangedV5 */
    private void handlePgPermissionChanged(CmdEntity cmdEntity) {
        BNPGPermissionChangedV5ReqArgs reqArgs = (BNPGPermissionChangedV5ReqArgs) cmdEntity.getEntity();
        int userId = this.service.getStatusCode(-1);
        for (BNPGPermissionChangedV5Group group : reqArgs.getGroupList()) {
            String groupUri = group.getGroupUri();
            for (BNPGPermissionChangedV5GroupMember member : group.getGroupMemberList()) {
                if (userId == member.getUserId()) {
                    ContentValues values = new ContentValues();
                    values.put("identity", Integer.valueOf(member.getIdentity()));
                    values.put("identify_sort",
                        Integer.valueOf(Integer.valueOf(member.getIdentity()).intValue() != 4 ? 0 : 1));
                    this.service.getContentResolver().update(ProviderUris.pgGroupUri, values, "uri=?", new String[]{groupUri});
                }
            }
        }
    }
}
