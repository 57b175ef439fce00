/*
 * Binds each message row of a conversation cursor into a chat bubble through MessageViewBuilder,
 * choosing the layout from send flag, message type and rich-message type, then fills file
 * progress, voice state, avatar and a time label relative to the previous row. Each bind attaches
 * ConversationMessage snapshots of the row to the content view and the failed icon, so click
 * handlers can act without the cursor. A static map from target to the last animated message _id
 * lets the bubble animation run once per newly arrived last message, and it is shared by every
 * instance. The overrides at the end give the base class the contact table, columns and selection
 * used for avatar lookup.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.ConversationMessageViews.MessageViewBuilder;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.view.PullDownRefreshListView;

import java.util.HashMap;

public class ConversationAdapter extends BaseConversationAdapter {
    private static int LastId = -1;
    private static int isLast = 0;
    /**
     * Maps a conversation target to the _id of its last row that already triggered the bubble
     * animation.
     */
    private static HashMap<String, Integer> last = new HashMap<String, Integer>();
    private MessageViewBuilder builder;

    public ConversationAdapter(Context context, Cursor cursor,
            PullDownRefreshListView listView,
            View.OnClickListener clickListener, Boolean messageState) {
        super(context, cursor, listView, clickListener, messageState);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String path = cursor.getString(cursor
                .getColumnIndex("save_path"));
        String sendFlag = cursor.getString(cursor
                .getColumnIndex("send_flag"));
        int messageType = cursor.getInt(cursor
                .getColumnIndex("message_type"));
        int sendStatus = cursor.getInt(cursor
                .getColumnIndex("send_status"));
        String target = cursor.getString(cursor
                .getColumnIndex("target"));

        // isLast becomes 1 only for the cursor's last row when its _id differs from the one
        // recorded for that target. For example, if the map holds 56 for target "12" and message
        // 57 arrives, 57 animates once and is recorded, and rebinding it later gives 0.
        isLast = 0;
        if (cursor.isLast()) {
            if (last.get(target) != null
                    && last.get(target) == cursor.getInt(cursor
                            .getColumnIndex("_id"))) {
                isLast = 0;
            } else {
                isLast = 1;
                LastId = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                last.put(target, LastId);
            }
        }

        // The two branches differ only in the fast-reply flag passed to setSenderLayout.
        if (isFastReply) {
            builder = new MessageViewBuilder(holder, context)
                    .startBubbleAnimation(isLast, sendFlag)
                    .setSendStatus(sendStatus)
                    .setSenderLayout(sendFlag, messageType, true)
                    .setStatusVisibility(View.GONE);
        } else {
            builder = new MessageViewBuilder(holder, context)
                    .startBubbleAnimation(isLast, sendFlag)
                    .setSendStatus(sendStatus)
                    .setSenderLayout(sendFlag, messageType, false)
                    .setStatusVisibility(View.GONE);
        }

        int richMessageType = cursor.getInt(cursor
                .getColumnIndex("rich_message_type"));
        String content = cursor.getString(cursor
                .getColumnIndex("content"));
        int msgCategory = cursor.getInt(cursor
                .getColumnIndex("message_category"));
        String receiveUserUrl = cursor.getString(cursor
                .getColumnIndex("receive_user_url"));
        String audioToTextContent = cursor.getString(cursor
                .getColumnIndex("audio_content"));

        String pcsCode = cursor.getString(cursor
                .getColumnIndex("conversation_id"));

        builder = builder.setMessageContent(msgCategory, messageType,
                richMessageType, content);

        holder.textMessageView.setVisibility(View.VISIBLE);
        // Message types 2 and 5 hide the text view, and every other type shows it.
        if (2 == messageType
                || 5 == messageType) {
            holder.textMessageView.setVisibility(View.GONE);
        }

        // Only types 1 and 6 set a tag here. Type 6 content is parsed as a MediaMsg whose content
        // field replaces the shown text, and that text is then copied into the tag.
        if (messageType != 1
                && messageType != 6) {
            holder.msgText.setOnLongClickListener(null);
            holder.msgContent.setOnLongClickListener(this);
            holder.msgContent.setLongClickable(true);
        } else {
            MediaMsg mediaMsg = MediaMsg.parseMsg(content);
            if (mediaMsg != null
                    && messageType == 6) {
                holder.msgText.setText(mediaMsg.content);
            }
            holder.msgContent.setOnLongClickListener(this);
            holder.msgContent
                    .setTag(new ConversationMessage(
                            sendStatus,
                            messageType,
                            richMessageType,
                            sendFlag,
                            content,
                            holder.msgText.getText().toString(),
                            cursor.getLong(cursor
                                    .getColumnIndex("_id")),
                            path,
                            cursor.getInt(cursor
                                    .getColumnIndex("click_status")),
                            cursor.getString(cursor
                                    .getColumnIndex("content_type")),
                            cursor.getString(cursor
                                    .getColumnIndex("url")),
                            true));
            holder.msgContent.setLongClickable(true);
        }

        boolean sendFlags = "1".equals(sendFlag);
        // 文件
        if (2 == richMessageType) {
            int fileSize = cursor.getInt(cursor
                    .getColumnIndex("size"));
            int receivedSize = cursor.getInt(cursor
                    .getColumnIndex("process_size"));
            if (!sendFlags) {
                if (sendStatus == 2) {
                    float downloadFloat = fileSize > 0 ? receivedSize * 1f
                            / fileSize : 0f;
                    int downloadPercent = (int) (downloadFloat * 100);
                    holder.progressText.setText(downloadPercent + "%");
                } else {
                    holder.progressText.setText("");
                }
            }
        }

        // 语音消息
        if (3 == richMessageType) {
            // Rows with send flag "1" get the left audio state and the others the right. Only send
            // flag "1" rows show the audio-to-text control, whose MessageExtra carries the save
            // path, the recognized text and the conversation_id.
            int clickStatus = cursor
                    .getInt(cursor
                            .getColumnIndex("click_status"));
            String len = cursor.getString(cursor
                    .getColumnIndex("time_long"));
            if (sendFlag.equals("1")) {
                builder = builder.setAudioDuration(len).setLeftAudioState(
                        clickStatus);
            } else {
                builder = builder.setAudioDuration(len).setRightAudioState(
                        clickStatus);
            }
            if (sendFlags) {
                MessageExtra messageExtra = new MessageExtra();
                messageExtra.setTitle(path);
                messageExtra.setSubtitle(audioToTextContent);
                messageExtra.setUrl(pcsCode);
                holder.audioToText.setTag(messageExtra);
                holder.audioToText.setVisibility(View.VISIBLE);
            } else {
                holder.audioToText.setVisibility(View.GONE);
            }
        }

        holder.receiveLayer.setTag(R.id.conversation_image_tag, target);
        // This snapshot replaces any tag set on msgContent above, so the content view always
        // carries the latest row data.
        holder.msgContent
                .setTag(new ConversationMessage(
                        sendStatus,
                        messageType,
                        richMessageType,
                        sendFlag,
                        content,
                        holder.msgText.getText().toString(),
                        cursor.getLong(cursor
                                .getColumnIndex("_id")),
                        path,
                        cursor.getInt(cursor
                                .getColumnIndex("click_status")),
                        cursor.getString(cursor
                                .getColumnIndex("content_type")),
                        cursor.getString(cursor
                                .getColumnIndex("url")),
                        true));

        int id = cursor.getInt(cursor
                .getColumnIndex("_id"));
        holder.sendFailedIcon
                .setTag(new ConversationMessage(
                        sendStatus,
                        messageType,
                        richMessageType,
                        sendFlag,
                        content,
                        holder.msgText.getText().toString(),
                        cursor.getLong(cursor
                                .getColumnIndex("_id")),
                        path,
                        cursor.getInt(cursor
                                .getColumnIndex("click_status")),
                        cursor.getString(cursor
                                .getColumnIndex("content_type")),
                        cursor.getString(cursor
                                .getColumnIndex("url")),
                        true));

        holder.msgImage.setTag(id);

        // Category 4 rows need target to be a decimal integer string, because it is parsed with
        // Integer.parseInt; other rows load the avatar from receive_user_url and target.
        if (msgCategory == 4) {
            loadPublicFriendPhoto(sendFlag, Integer.parseInt(target), holder);
        } else {
            loadPhoto(sendFlags, receiveUserUrl, target, holder);
        }
        // This is the last cursor read, because moveToPrevious shifts the cursor. On the first row
        // the previous time stays 0.
        long bindSendTime = cursor.getLong(cursor
                .getColumnIndex("send_sort_key"));
        long prevSendTime = 0;
        if (cursor.moveToPrevious()) {
            prevSendTime = cursor.getLong(cursor
                    .getColumnIndex("send_sort_key"));
        }

        String sendDateString = LogUtil.formatConversationTime(bindSendTime,
                prevSendTime, isFastReply);

        // A non-empty time label is shown; in normal mode the send flag is replaced by null. An
        // empty label is hidden.
        if (!TextUtils.isEmpty(sendDateString)) {
            if (isFastReply) {
                builder = builder.setTextMessage(sendDateString,
                        View.VISIBLE, isFastReply, sendFlag);
            } else {
                builder = builder.setTextMessage(sendDateString,
                        View.VISIBLE, isFastReply, null);
            }
        } else {
            builder = builder.setTextMessage(sendDateString,
                    View.GONE, isFastReply, sendFlag);
        }
    }

    @Override
    protected Uri getSelectTable() {
        // These overrides give the base class the contact table, the uri and need_download_photo
        // columns and a user_id=? selection for avatar data.
        return ProviderUris.contactUri;
    }

    @Override
    protected String[] getProjection() {
        return new String[] { "uri",
                "need_download_photo" };
    }

    @Override
    protected String getSelection() {
        return "user_id=?";
    }

    @Override
    protected int getImageLoaderFlag(boolean isSend) {
        // The same image-loader flag is used for sent and received messages.
        return 0;
    }

    @Override
    public void closeCursor() {
        Cursor cursor = getCursor();
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
