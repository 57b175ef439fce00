/*
 * Binds conversation message rows from a cursor. MessageViewBuilder sets send status, sender
 * layout, status text, content, audio state and time, while the visibility of the text, voice and
 * sender views is set directly. A voice message gets a looping play animation when its _id matches
 * the one currently playing, plus a duration label; sent voice messages also get a MessageExtra
 * tag on the speech-to-text control. Static state tracks the newest message per target, so the
 * bubble animation flag is raised once for each new last message. The adapter also supplies the
 * contact query parts and the image loader flag used for photos.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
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

public class PGConversationAdapter extends BaseConversationAdapter {

    /**
     * These static fields are shared by every adapter instance; last maps a target to the _id of
     * the newest message bound for it.
     */
    private static int LastId = -1;
    private static int isLast=0;  
    private static HashMap<String,Integer> last = new HashMap<String,Integer>();

    public PGConversationAdapter(Context context, Cursor cursor, PullDownRefreshListView listView,
            View.OnClickListener clickHandler, Boolean isSpecView) {

        super(context, cursor, listView, clickHandler, isSpecView,
                4);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String savePath = cursor.getString(cursor.getColumnIndex("save_path"));
        String sendFlag = cursor.getString(cursor.getColumnIndex("send_flag"));
        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        int sendStatus = cursor.getInt(cursor.getColumnIndex("send_status"));
        String sender_user_id = cursor.getString(cursor.getColumnIndex("sender_user_id"));
        int rich_message_type = cursor
                .getInt(cursor.getColumnIndex("rich_message_type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        int messageCategory = cursor
                .getInt(cursor.getColumnIndex("message_category"));
        String userurl = cursor.getString(cursor.getColumnIndex("receive_user_url"));
        String audioContent = cursor
                .getString(cursor.getColumnIndex("audio_content"));
        String conversationId = cursor.getString(cursor
                .getColumnIndex("conversation_id"));

        //获取发送方的name
        String sender_nick_name = cursor
                .getString(cursor.getColumnIndex("sender_nick_name"));

        long messaeID = cursor.getLong(cursor.getColumnIndex("_id"));
       
        final String targetId = cursor.getString(cursor.getColumnIndex("target"));
        
        // isLast becomes 1 only when the last cursor row is bound and its _id differs from the one
        // stored for the target, which then stores the new _id. E.g. the first bind of row 42 for
        // target T stores T→42 with isLast 1, and rebinding row 42 gives 0. Other rows leave it at
        // 0.
        isLast = 0;
        if(cursor.isLast()) {
        	
        	if (null!=last.get(targetId)&&last.get(targetId) == cursor.getInt(cursor
        	    		.getColumnIndex("_id"))) {
    			isLast = 0;
    		}
        	else {
        		LastId = cursor.getInt(cursor.getColumnIndex("_id"));
        		last.put(targetId, LastId);
        		isLast = 1;
        	}
        }
        
        MessageViewBuilder builder = new MessageViewBuilder(viewHolder, context)
                .setSendStatus(sendStatus)
                .setSenderLayout(sendFlag, messageType, false)
                .setStatusText(sender_nick_name);
        // Only the stored newest message gets startBubbleAnimation, with the flag worked out
        // above.
        if(null!=last.get(targetId)&&last.get(targetId) == messaeID) {
        	builder.startBubbleAnimation(isLast,sendFlag);
        }
        builder = builder.setMessageContent(messageCategory, messageType,
                        rich_message_type, content);
        viewHolder.textMessageView.setVisibility(View.VISIBLE);
        viewHolder.richMsgLayout.setVisibility(View.GONE);

        // Types 2 and 5 hide the plain text view. Types 1 and 6 parse content as MediaMsg, but
        // only type 6 puts the parsed text in msgText, and a null parse leaves msgText as it was.
        if (2 == messageType
                || 5 == messageType) {
            viewHolder.textMessageView.setVisibility(View.GONE);

        }

        if (messageType == 1 || messageType == 6) {
            MediaMsg media = MediaMsg.parseMsg(content);
            if (media != null && messageType == 6) {
                viewHolder.msgText.setText(media.content);
            }
		}

		boolean is_send = "1".equals(sendFlag);
		if (rich_message_type == 3) {// 语音消息
			viewHolder.richMsgLayout.setVisibility(View.VISIBLE);
			// 获取语音消息是否已点击
			int clickStatus = cursor.getInt(cursor.getColumnIndex("click_status"));
			// 获取语音消息播放时长
			String audioDuration = cursor.getString(cursor.getColumnIndex("time_long"));

			// 发送的语音消息的控制操作
			if (is_send) {
				// The restart is posted so it runs after the drawable is set on the view;
				// setOneShot(false) keeps it looping until a later bind replaces the drawable.
				if (messaeID == getMessae_ID_playing()) {
					viewHolder.audioMsgNormal.setImageDrawable(context
							.getResources().getDrawable(R.anim.play_audio));
					final AnimationDrawable ad = (AnimationDrawable) viewHolder.audioMsgNormal
							.getDrawable();
					ad.setOneShot(false);
					viewHolder.audioMsgNormal.post(new Runnable() {
						@Override
						public void run() {
							ad.stop();
							ad.start();
						}
					});
				}

				// The duration is shown with a trailing double-quote, e.g. "5" shows as 5".
				viewHolder.audioMsgLong.setText(audioDuration + "\"");
				viewHolder.audioMsgLong.setVisibility(View.VISIBLE);

				// 设置语音播放时长和左区语音消息的点击状态
				builder = builder.setAudioDuration(audioDuration)
						.setLeftAudioState(clickStatus);

				// 将左区语音消息的状态信息保存到临时变量message中
				MessageExtra message = new MessageExtra();
				// Carries the save path as title, the audio content as subtitle and the
				// conversation id as url, so a handler on audioToText can get them from its tag.
				message.setTitle(savePath);
				message.setSubtitle(audioContent);
				message.setUrl(conversationId);
				// 将消息传递给audioToText标签
				viewHolder.audioToText.setTag(message);
				viewHolder.audioToText.setVisibility(View.VISIBLE);
				
				viewHolder.senderText.setVisibility(View.VISIBLE);
			}
			// 收到的语音消息的控制操作
			else {
				if (messaeID == getMessae_ID_playing()) {
					viewHolder.audioMsgNormal.setImageDrawable(context
							.getResources().getDrawable(R.anim.right_play_audio));
					final AnimationDrawable ad = (AnimationDrawable) viewHolder.audioMsgNormal
							.getDrawable();
					ad.setOneShot(false);
					viewHolder.audioMsgNormal.post(new Runnable() {
						@Override
						public void run() {
							ad.stop();
							ad.start();
						}
					});
				}

				builder = builder.setAudioDuration(audioDuration)
						.setRightAudioState(clickStatus);
				viewHolder.audioMsgLong.setText(audioDuration + "\"");
				viewHolder.audioMsgLong.setVisibility(View.VISIBLE);

				// Received voice messages hide the speech-to-text control and the sender text.
				viewHolder.audioToText.setVisibility(View.GONE);
				viewHolder.senderText.setVisibility(View.GONE);
			}
		} else {
			if (is_send) {
				viewHolder.senderText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.senderText.setVisibility(View.GONE);
			}
		}
        // Category 4 loads the photo by numeric sender id, so sender_user_id must parse as an int
        // there; other categories load by receive_user_url and sender id.
        if (messageCategory == 4) {

        	loadPublicFriendPhoto(sendFlag,
					Integer.parseInt(sender_user_id), viewHolder);
        } else {
            	loadPhoto(is_send, userurl,
            			sender_user_id, viewHolder);
        }

        viewHolder.receiveLayer.setTag(R.id.conversation_image_tag,
                sender_user_id);
        // msgContent and sendFailedIcon each get their own ConversationMessage with the same
        // fields, including the msgText already set above; msgImage gets the row's _id.
        viewHolder.msgContent.setTag(new ConversationMessage(sendStatus,messageType,
                rich_message_type, sendFlag, content, viewHolder.msgText
                        .getText().toString(), cursor.getLong(
                        cursor.getColumnIndex("_id")), savePath, cursor
                        .getInt(cursor.getColumnIndex("click_status")), cursor
                        .getString(cursor.getColumnIndex("content_type")),
                cursor.getString(cursor.getColumnIndex("url")), true));
        
        int message_id = cursor.getInt(cursor.getColumnIndex("_id"));
        viewHolder.sendFailedIcon.setTag(new ConversationMessage(sendStatus,messageType,
      		      rich_message_type, sendFlag, content, viewHolder.msgText
      		              .getText().toString(), cursor.getLong(
      		              cursor.getColumnIndex("_id")), savePath, cursor
      		              .getInt(cursor.getColumnIndex("click_status")), cursor
      		              .getString(cursor.getColumnIndex("content_type")),
      		      cursor.getString(cursor.getColumnIndex("url")), true));
        viewHolder.msgImage.setTag(message_id);

        final long sendTime = cursor.getLong(cursor.getColumnIndex("send_sort_key"));
        // moveToPrevious reads the row above to compare times; on the first row it fails and 0 is
        // used as the previous time. An empty result from formatConversationTime hides the time
        // view.
        final long lastSendTime = cursor.moveToPrevious() ? cursor.getLong(cursor
                .getColumnIndex("send_sort_key")) : 0;

        // 显示消息的发送时间
        final String time = LogUtil.formatConversationTime(sendTime,
                lastSendTime, false);

        if (!TextUtils.isEmpty(time)) {
            builder.setTextOrHide(time, View.VISIBLE);
        } else {
            builder.setTextOrHide(time, View.GONE);
        }
    }

    private String cutOutSidFromUri(String uri) {
        return uri.substring("sip:".length(), uri.indexOf('@'));
    }

    @Override
    protected Uri getSelectTable() {
        // Together with the next two methods, this gives a contact lookup: the contact table, its
        // uri and need_download_photo columns, and a user_id=? filter.
        return ProviderUris.contactUri;
    }

    @Override
    protected String[] getProjection() {

        return new String[] { "uri", "need_download_photo" };
    }

    @Override
    protected String getSelection() {
        return "user_id=?";
    }

    @Override
    protected int getImageLoaderFlag(boolean is_send) {
        // Sent messages use flag 0 and received ones 5.
        return is_send == true ? 0 : 5;
    }

    @Override
    public void closeCursor() {
        // Closes only a cursor that exists and is still open, so repeat calls do nothing.
        Cursor oldCursor = getCursor();
        if ((oldCursor != null) && (!oldCursor.isClosed()))
            oldCursor.close();
    }
}
