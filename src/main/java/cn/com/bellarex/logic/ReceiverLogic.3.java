package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.message.media.RichTextParser;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseReqArgs;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseRspArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGPropertyChangedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionProvider;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.LogUtil;

import com.feinno.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类的功能描述: 处理服务器推送消息的逻辑类
 */
public class ReceiverLogic extends BaseLogic {

    private final Object lock;
    private final ArrayList<String> dgGroupUris;
    private final ArrayList<BNAsynDGGetGroupInfoReqArgs.Group> pendingGroups2;
    private final Timer timer2;

    private FlushTask flushTask2;
    private final FetionService service;
    private final String ownerUri;

    /**
     * Runs the group flush on the timer thread while holding lock. This keeps it from interleaving
     * with code that fills pendingGroups2 under the same lock, and done is set only after the
     * flush has finished.
     */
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

    /**
     * 同步最新的群组
     */
    private void syncGroups() {
        // Flushes every queued group in one provider batch. The queue is cleared only when the
        // batch succeeds, so a failed batch leaves the groups in place for the next flush.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (final BNAsynDGGetGroupInfoReqArgs.Group group : pendingGroups2) {
            ContentValues values = new ContentValues();
            fillGroupValues(values, group);
            // Groups still listed in dgGroupUris get an insert and every other group gets an
            // update by group_uri. Each uri is removed from the list after use, so a second entry
            // for the same group becomes an update.
            if (dgGroupUris.contains(group.getGroupUri())) {
                ops.add(ContentProviderOperation
                        .newInsert(ProviderUris.discussionGroupUri).withValues(values)
                        .build());
            } else {
                ops.add(ContentProviderOperation
                        .newUpdate(ProviderUris.discussionGroupUri)
                        .withSelection("group_uri=?",
                                new String[] {group.getGroupUri()})
                        .withValues(values).build());
            }
            // 更新会话表的groupName
            dgGroupUris.remove(group.getGroupUri());
            ContentValues cvConversation = new ContentValues();
            // The conversation title is changed only when the group reports a name, so an unnamed
            // update never blanks an existing title.
            if (null != group.getGroupName()) {
                cvConversation.put(
                        "display_title",
                        group.getGroupName());
                ops.add(ContentProviderOperation
                        .newUpdate(ProviderUris.recentConversationUri)
                        .withValues(cvConversation)
                        .withSelection(
                                "target=?",
                                new String[] {group.getGroupUri()}).build());
            }
        }
        try {
            service.getContentResolver().applyBatch(
                    "cn.com.bellarex", ops);
            pendingGroups2.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private void fillGroupValues(final ContentValues values,
            final BNAsynDGGetGroupInfoReqArgs.Group group) {
        if (group.getGroupName() != null) {
            values.put("group_name", group.getGroupName());
        }
        if (group.getGroupUri() != null) {
            values.put("group_uri", group.getGroupUri());
        }
        if (group.getGroupVersion() != null) {
            values.put("version", group.getGroupVersion());
        }
        // -1 表示没有成员数
        if (-1 != group.getGroupCurrentMemberCount()) {
            values.put("invite_group_current_member_count",
                    Integer.valueOf(group.getGroupCurrentMemberCount()));
        }
        FetionProvider.prepareValues(values, new String[] {"group_name"});
    }

    /**
     * 群组资料变化（群名称变化、群资料变化 更新本地数据库）
     * 
     * @param cmd
     */
    private void onGroupPropertyChanged(final CmdEntity cmd) {
        BNDGPropertyChangedReqArgs rspArgs = (BNDGPropertyChangedReqArgs) cmd.getEntity();
        List<BNDGPropertyChangedReqArgs.Group> groups = rspArgs.getGroupList();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (final BNDGPropertyChangedReqArgs.Group group : groups) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    "group_minor_version",
                    group.getGroupMemberMinorVersion());
            // Unlike the sync path, these values are written even when null, so a missing field
            // overwrites the stored value.
            contentValues.put("group_name",
                    group.getGroupName());
            contentValues.put("member_major_version",
                    group.getGroupMemberMajorVersion());
            contentValues.put("version",
                    group.getGroupVersion());
            ops.add(ContentProviderOperation
                    .newUpdate(ProviderUris.discussionGroupUri)
                    .withValues(contentValues)
                    .withSelection("group_uri=?",
                            new String[] {group.getGroupUri()})
                    .build());
            // 添加一条群资料变更提示消息
            ContentValues cvMessage = new ContentValues();
            cvMessage.put("message_type",
                    Integer.valueOf(3));
            cvMessage.put("content",
                    group.getGroupName());
            cvMessage.put(
                    "create_date",
                    new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").format(new Date()));
            cvMessage.put("send_sort_key",
                    Long.valueOf(System.currentTimeMillis()));
            cvMessage.put("send_flag",
                    Integer.valueOf(2));
            cvMessage.put("sender_nick_name",
                    "");
            cvMessage.put("sender_user_id",
                    "");
            cvMessage.put("target",
                    group.getGroupUri());
            cvMessage.put("member_action",
                    Integer.valueOf(3));
            ops.add(ContentProviderOperation
                    .newInsert(ProviderUris.messageUri)
                    .withValues(cvMessage).build());

            // 更新会话表的groupName
            ContentValues cvConversation = new ContentValues();
            cvConversation.put(
                    "display_title",
                    group.getGroupName());
            ops.add(ContentProviderOperation
                    .newUpdate(ProviderUris.recentConversationUri)
                    .withSelection(
                            "target=?",
                            new String[] {group.getGroupUri()})
                    .withValues(cvConversation).build());

        }
        try {
            service.getContentResolver().applyBatch(
                    "cn.com.bellarex", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private void handleIgnored(final CmdEntity message) {

    }

    /**
     * 处理推送的新离线消息
     * 
     * @param msg
     */
    private void onOfflineMessage(final CmdEntity msg) {
        // A message without an id cannot be deduplicated or acknowledged, so it is dropped before
        // any state change.
        if (null == msg || null == msg.getEntity()) {
            return;
        }
        // The cast assumes the command carrying an offline message always wraps a
        // BNReceiveOfflineV5ReqArgs; any other entity type throws ClassCastException here.
        BNReceiveOfflineV5ReqArgs notice = (BNReceiveOfflineV5ReqArgs) msg.getEntity();
        String messageId = notice.getMessageId();
        if (DebugLog.enabled) {
            DebugLog.log("ReceiverLogic", "messageId ===  " + messageId + " ,,, context ===  "
                    + notice.getContext());
        }
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        resetState();
        // A message id that is already stored is not saved again and is not acknowledged a second
        // time.
        if (hasMessage(messageId)) {
            if (DebugLog.enabled) {
                DebugLog.log("ReceiverLogic",
                        "checkMessageIsExit(messageId) =消息已经存在== true ====>>> "
                                + messageId);
            }
            return;
        }
        saveNewMessage(notice);

        // 处理完毕后，发送回执
        ReceiveMessageResponseReqArgs reqArgs = new ReceiveMessageResponseReqArgs();
        reqArgs.setUserId(notice.getUserId());
        reqArgs.setContentType(notice.getContentType());
        reqArgs.setMessageId(notice.getMessageId());
        SocketRequest<ReceiveMessageResponseRspArgs> request = new SocketRequest<ReceiveMessageResponseRspArgs>(
                reqArgs, new NetworkManager.ResultCallback<ReceiveMessageResponseRspArgs>() {
                    @Override
                    public void onResult(final boolean success,
                            final ReceiveMessageResponseRspArgs args, final int cmdId) {
                        if (DebugLog.enabled) {
                            DebugLog.log("ReceiverLogic",
                                "receive message response is " + (args == null ? null : args.getStatusCode()));
                        }
                        if (args != null && args.getStatusCode() == 200) {
                        }
                    }
                });
        service.submitTask(request);

    }

    /**
     * 
     * @param value
     *            更新服务器消息到本地数据库(收到新消息)
     * @param userId
     *            消息发送者的用户ID
     */
    private void updateConversation(final ContentValues value, final int userId) {
        Cursor c = null;
        final ContentResolver cr = service.getContentResolver();
        String message_al = null;
        if (value.containsKey("message_al")) {
            message_al = value.getAsString("message_al");
            value.remove("message_al");
        }
        String target = value.getAsString("target");
        updateSendStatus(target, 1);
        try {
            c = cr.query(
                    ProviderUris.recentConversationUri,
                    new String[] {
                            "unread_count",
                            "display_title" },
                    "target=?", new String[] {target}, null);
            if (c != null && c.moveToNext()) {
                int unreadCount = c.getInt(0);
                String display_title = c.getString(1);
                if (TextUtils.isEmpty(display_title)) {
                    String contactName = getContactName(userId);
                    if (!TextUtils.isEmpty(contactName)) {
                        value.put(
                                "display_title",
                                contactName);
                    }
                }
                // A row for "space_target" is deleted instead of having its count changed. The
                // update below then matches no row.
                if ("space_target".equals(target)) {
                    String where = "target=?";
                    cr.delete(
                            ProviderUris.recentConversationUri,
                            where, new String[] {target});
                } else if (TextUtils.isEmpty(message_al)) {
                    // 未读消息数量原有计数器加1
                    unreadCount++;
                    value.put(
                            "unread_count",
                            unreadCount);

                } else if ((!TextUtils.isEmpty(message_al)
                        && message_al.equals("cc"))
                        || message_al.equals("al")) {
                    // 不能增加未读消息数
                    value.put(
                            "unread_count",
                            unreadCount);
                } else {
                    // 未读消息数量原有计数器加1
                    unreadCount++;
                    value.put(
                            "unread_count",
                            unreadCount);
                }
                cr.update(
                        ProviderUris.recentConversationUri,
                        value,
                        "target=?",
                        new String[] {target});
            } else {
                // An insert happens only when the query really returned zero rows. A null cursor
                // writes nothing.
                if (c != null && c.getCount() == 0) {
                    if (userId > 0) {
                        String contactName = getContactName(userId);
                        if (!TextUtils.isEmpty(contactName)) {
                            value.put(
                                    "display_title",
                                    contactName);
                        }
                        // For a new row with a positive user id, target is rewritten to that id.
                        // It sits in the same column as before, but now holds the numeric form.
                        value.put("target", userId);
                    }
                    // A brand-new "cc" or "al" conversation starts at zero unread. Other new
                    // conversations get whatever default count the provider applies.
                    if (!TextUtils.isEmpty(message_al)
                            && (message_al.equals("cc") || message_al
                                    .equals("al"))) {
                        // 不能增加未读消息数
                        value.put(
                                "unread_count", 0);
                    }

                    // 以target为主键。有则update，无则insert
                    cr.insert(
                            ProviderUris.recentConversationUri,
                            value);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        resetState();
    }

    /**
     * 首先按照优先级“原有姓名》昵称》手机号》飞信号”在Contacts表中查询
     * 
     * @param userId
     */
    private String getContactName(final int userId) {
        String contactName = null;
        Cursor c = null;
        try {
            if (userId > 0) {
                c = service.getContentResolver().query(
                        ProviderUris.contactUri,
                        new String[] {
                                "local_name",
                                "nick_name",
                                "mobile_no",
                                "sid" },
                        "user_id=?",
                        new String[] { String.valueOf(userId) },
                        null);
                if (c != null && c.moveToFirst()) {
                    contactName = c.getString(c.getColumnIndex("local_name"));
                    if (TextUtils.isEmpty(contactName)) {
                        contactName = c.getString(c.getColumnIndex("nick_name"));
                    }
                    if (TextUtils.isEmpty(contactName)) {
                        contactName = c.getString(c.getColumnIndex("mobile_no"));
                    }
                    if (TextUtils.isEmpty(contactName)) {
                        contactName = c.getString(c.getColumnIndex("sid"));
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contactName;
    }

    /**
     * Parses an RFC 1123 style date such as "Tue, 05 Mar 2013 10:20:30 GMT" into epoch
     * milliseconds, returned as a string. English locale is needed so day and month names parse on
     * any device language.
     */
    private String parseSentDate(final String sentDate) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        long time = -1;
        try {
            Date date = format.parse(sentDate);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 解析失败时使用当前时间
        return "" + (time == -1 ? System.currentTimeMillis() : time);
    }

    /**
     * Writes one received offline message into the message tables, then creates or refreshes the
     * matching conversation row and broadcasts a new-message notice. Media messages and text
     * messages take separate paths.
     */
    private void saveNewMessage(
            final BNReceiveOfflineV5ReqArgs notice) {
        if (notice == null) {
            return;
        }
        final ContentResolver cr = service.getContentResolver();
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(1);
        String context = notice.getContext();
        ContentValues contentValues = new ContentValues();
        ContentValues conversationValues = new ContentValues();
        int userId = notice.getUserId();
        String message = "";
        LogUtil.logAction("收到新信息");
        contentValues.put("message_category",
                1);
        contentValues.put("target", notice.getUserId());
        contentValues.put("msg_id",
                notice.getMessageId());
        contentValues.put("send_flag",
                1);
        contentValues.put("read_status", 0);
        contentValues.put("content_type", notice.getContentType());

        contentValues.put(
                "create_date",
                new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The sort key is the server's sent time in milliseconds, so messages order by when they
        // were sent, not when they arrived. create_date stays the local receipt time.
        contentValues.put("send_sort_key",
                parseSentDate(notice.getSentdate()));
        String al = notice.getAl();
        // Only "sms" and "cc" mark a message as coming from outside the client. They change
        // send_flag from 1 to 0 and keep message_al for the conversation logic.
        if (!TextUtils.isEmpty(al)
                && (al.equals("sms") || al.equals("cc"))) {
            contentValues.put(
                    "message_al", al);
            // 短信标志
            contentValues.put("send_flag",
                    0);
        }

        ContentValues richTextContentValues = new ContentValues();
        if (MediaMsg.isMediaMsg(context)) {
            contentValues.put(
                    "message_type",
                    5);
            MediaMsg media = MediaMsg.parseMsg(context);
            richTextContentValues.put(
                    "rich_message_type",
                    media.type);
            richTextContentValues.put(
                    "url", media.url);
            context = LogUtil.unescapeXml(context);
            contentValues.put("content", context);

            ops.add(ContentProviderOperation
                    .newInsert(ProviderUris.messageUri)
                    .withValues(contentValues).build());
            // 写入消息内容表
            conversationValues.put(
                    "message_type",
                    4);
            Uri uri = cr.insert(
                    ProviderUris.messageUri, contentValues);
            if (uri!=null) {
            	long messageId = ContentUris.parseId(uri);
            	
            	richTextContentValues.put(
                		"conversation_id", messageId);
            	cr.insert(ProviderUris.richTextMessageUri, richTextContentValues);
        	
            }

            
            // 写入简单Conversation表（往会话列表界面插入或更新一条会话记录）
            conversationValues.put(
                    "message_category",
                    1);
            conversationValues.put(
                    "content",
                    context);
            String dateTime = DateFormat.format(
                    "yyyy-MM-dd kk:mm:ss",
                    System.currentTimeMillis()).toString();
            conversationValues.put(
                    "last_active_date",
                    dateTime);

            conversationValues.put(
                    "send_sort_key",
                    parseSentDate(notice.getSentdate()));
            conversationValues.put(
                    "target",
                    notice.getUserId());
            conversationValues.put(
                    "sid",
                    notice.getSid());
            // updateConversation removes "message_al" from these values before writing. This media
            // branch never sets it, so its conversation unread count is always incremented by one
            // when a row exists.
            updateConversation(conversationValues, userId);

            String msg = media.content;
            Intent intent = new Intent(
                    "cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
            intent.putExtra("message", msg);
            intent.putExtra(
                    "cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID",
                    String.valueOf(notice.getUserId()));
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 1);
            service.sendBroadcast(intent);
        } else {
            // 这是一条文本消息
            // 解析消息段落，分段写入消息表
            ArrayList<RichTextParser.Segment> segments = RichTextParser.parseSegments(context,
                    service);
            if (segments != null && segments.size() > 0) {
                for (RichTextParser.Segment seg : segments) {
                    // Each segment starts from a copy of the shared values, so one segment's
                    // content or message_type cannot leak into the next.
                    ContentValues values = new ContentValues(
                            contentValues);
                    if (seg.isResource) {
                        // 是图片
                        message = "【图片】";
                        values.put(
                                "content",
                                new File(
                                        Config.getPublicDir(
                                                Config.messageImageDir),
                                        seg.text).getPath());
                        values.put(
                                "message_type",
                                2);
                    } else {
                        // 是文字
                        message = seg.text;
                        values.put("content",
                                seg.text);
                        values.put(
                                "message_type",
                                1);
                    }
                    Uri uri = cr.insert(
                            ProviderUris.messageUri, values);

                    // Only image segments get a rich-text row, and it is linked to the message row
                    // through the id that the insert returned. If the insert returns null, the
                    // rich-text row is skipped.
                    if (uri != null && seg.isResource) {
                        // 写入富文本的具体的子类消息内容表
                        long messageId = ContentUris.parseId(uri);
                        // richTextContentValues is reused across segments. Each image segment
                        // overwrites the same three keys, so no stale value survives from an
                        // earlier image.
                        richTextContentValues.put(
                        		"conversation_id", messageId);
                        // 文件路径
                        richTextContentValues.put(
                                "file_md5",
                                (new File(
                                        Config.getPublicDir(
                                                Config.messageImageDir),
                                        seg.text)).getPath());
                        // 图片类型
                        richTextContentValues.put(
                                "rich_message_type",
                                2);

                        cr.insert(
                                ProviderUris.richTextMessageUri,
                                richTextContentValues);
                    }
                }
                if (segments.size() > 0) {
                    // The conversation preview reflects only the last segment. A message ending in
                    // an image shows type 2 with the image file name as its content.
                    if (segments.get(segments.size() - 1).isResource) {
                        conversationValues.put(
                                "message_type",
                                2);
                    } else {
                        conversationValues.put(
                                "message_type",
                                1);
                    }
                    // 写入简单Conversation表（往会话列表界面插入或更新一条会话记录）
                    conversationValues.put(
                            "message_category",
                            1);
                    conversationValues.put(
                            "content",
                            segments.get(segments.size() - 1).text);
                    String dateTime = DateFormat.format(
                            "yyyy-MM-dd kk:mm:ss",
                            System.currentTimeMillis()).toString();
                    conversationValues.put(
                            "last_active_date",
                            dateTime);

                    conversationValues.put(
                            "send_sort_key",
                            parseSentDate(notice.getSentdate()));
                    conversationValues.put(
                            "target",
                            notice.getUserId());
                    conversationValues.put(
                            "sid",
                            notice.getSid());
                    // Passing "al" here lets updateConversation decide whether the unread count
                    // grows. The key is removed before the conversation row is written.
                    conversationValues.put(
                            "message_al",
                            al);
                    updateConversation(conversationValues, userId);

                    final String msg = message;
                    Intent intent = new Intent(
                            "cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
                    intent.putExtra("message", msg);
                    intent.putExtra(
                            "cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID",
                            String.valueOf(notice.getUserId()));
                    intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 1);
                    // SMS and "cc" messages are stored, but no notification broadcast goes out for
                    // them. Any other non-empty al value, or an empty one, does broadcast.
                    if (!TextUtils.isEmpty(al)) {
                        if (!(al.equals("sms") || al.equals("cc"))) {
                            service.sendBroadcast(intent);
                        }
                    } else {
                        service.sendBroadcast(intent);
                    }
                }
            }
        }

    }
}
