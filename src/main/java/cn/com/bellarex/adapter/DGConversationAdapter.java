/*
 * Binds one discussion-group chat message from a cursor row into a recycled ViewHolder, feeding a
 * MessageViewBuilder with send status, sender side, time header, voice state, content and
 * system-message details, then loading the avatar. The time header compares the row's
 * send_sort_key with the previous row's, so the cursor is briefly moved back and then restored. A
 * static map keyed by target remembers the last row's _id per conversation, shared by every
 * instance, to decide which bubble gets the animation. Overrides hand the base class a contact
 * query, an image loader flag and a cursor close.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.com.bellarex.R;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.view.PullDownRefreshListView;

import java.util.HashMap;

/**
 * 讨论组会话Adapter
 */
public class DGConversationAdapter extends BaseConversationAdapter {

	/** 最后一条标识 */
	private static int LastId = -1;
	/** 是否是最后一条 */
	private static int isLast = 0;

	/**
	 * Maps each conversation's target to the _id of the last cursor row bound for it; being
	 * static, it is shared by every adapter instance and outlives any single one.
	 */
	private static HashMap<String, Integer> last = new HashMap<String, Integer>();

	/**
	 * 构造函数
	 */
	public DGConversationAdapter(final Context context, final Cursor c,
			final PullDownRefreshListView listView,
			final View.OnClickListener onClickListener) {
		super(context, c, listView, onClickListener, false,
				3);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder;
		holder = (ViewHolder) view.getTag();

		/* 获取消息文本 */
		String content = cursor.getString(cursor
				.getColumnIndex("content"));
		/* 消息状态，0接收，1发送 */
		String sendFlag = cursor.getString(cursor
				.getColumnIndex("send_flag"));
		// A null send_flag becomes "1", so such rows are drawn as this user's own messages (isSelf
		// below).
		if (null == sendFlag) {
			sendFlag = "1";
		}
		/* 用户昵称 */
		String userName = cursor.getString(cursor
				.getColumnIndex("sender_nick_name"));
		/* 用户ID */
		String senderUserId = cursor.getString(cursor.getColumnIndex("sender_user_id"));
		// save_path is carried later as the userPhotoId slot of both ConversationMessage tags and
		// as the MessageExtra title.
		String userPhotoId = cursor.getString(cursor.getColumnIndex("save_path"));
		/* 消息类型 */
		int messageType = cursor.getInt(cursor
				.getColumnIndex("message_type"));
		/* 发送者头像地址 */
		String receiveUserUrl = cursor.getString(cursor
				.getColumnIndex("receive_user_url"));
		/* 语音转文字内容 */
		String e_audio_content = cursor.getString(cursor.getColumnIndex("audio_content"));
		// Holds conversation_id, which becomes the MessageExtra url for voice rows.
		String e_stringcontent = cursor.getString(cursor
				.getColumnIndex("conversation_id"));
		// 消息ID
		final long message_id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		// 不同会话ID的target 达到区分的目的
		String target = cursor.getString(cursor
				.getColumnIndex("target"));

		
		holder.receiveLayer.setTag(senderUserId);

		// 最后一条数据的数据ID记录到集合中， 达到不同会话不同标注的目的
		int sendStatus = cursor.getInt(cursor.getColumnIndex("send_status"));

		// isLast is reset on every bind and becomes 1 only the first time the cursor's final row
		// is bound for its target. Example: final row _id 57, target T, no entry yet stores T→57
		// and sets 1; rebinding that row finds 57 already stored and leaves 0; a newer final row
		// 58 replaces the entry and sets 1 again.
		isLast = 0;
		if (cursor.isLast()) {
			if (null != last.get(target)
					&& last.get(target).intValue() == cursor
							.getInt(cursor.getColumnIndex("_id"))) {
				isLast = 0;
			} else {
				LastId = cursor.getInt(cursor
						.getColumnIndex("_id"));
				last.put(target, LastId);
				isLast = 1;
			}
		}

		ConversationMessageViews.MessageViewBuilder builder = new ConversationMessageViews.MessageViewBuilder(holder, context);
		// 设置消息的状态
		builder = builder.setSendStatus(sendStatus);
		builder = builder.setSenderLayout(sendFlag, messageType, false).setStatusText(userName);
		// 标记最后一条消息
		if (null != last.get(target)
				&& last.get(target).intValue() == message_id) {
			// Runs for whichever row matches the stored last id, with 1 on that first binding and
			// 0 on later rebinds.
			builder.startBubbleAnimation(isLast, sendFlag);
		}

		// 普通信息显示dateTextView
		long time_ = cursor.getLong(cursor.getColumnIndex("send_sort_key"));
		// Stays 0 on the first row, which has no previous message to compare with.
		long previousTime_ = 0;
		if (cursor.moveToPrevious()) {
			previousTime_ = cursor.getLong(cursor
					.getColumnIndex("send_sort_key"));
		}
		// Restores the bound row: from row n, moveToPrevious lands on n-1 and this returns to n;
		// on row 0 moveToPrevious fails but still moves before the first row, so this also returns
		// to 0. Later reads in this method depend on being back on the bound row.
		cursor.moveToNext();
		String time = LogUtil.formatConversationTime(time_, previousTime_, false);
		// An empty result hides the time header rather than showing a blank one.
		if (!TextUtils.isEmpty(time)) {
			builder = builder.setTextMessage(time, View.VISIBLE, false, null);
		} else {
			builder = builder.setTextMessage(time, View.GONE, false, null);
		}

		// Hidden first so a recycled view that last showed a voice message does not keep that
		// layout; only rich type 3 shows it again.
		holder.richMsgLayout.setVisibility(View.GONE);
		// 是否是语音消息
		int isRichMessageType = cursor.getInt(cursor.getColumnIndex("rich_message_type"));
		boolean isSelf = "1".equals(sendFlag);
		if (isRichMessageType == 3) {
			holder.richMsgLayout.setVisibility(View.VISIBLE);
			final int click_status = cursor.getInt(cursor
					.getColumnIndex("click_status"));
			final String audiSize = cursor.getString(cursor
					.getColumnIndex("time_long"));
			if (isSelf) {
				// Only the message whose id matches the one currently playing gets the animated
				// drawable.
				if (message_id == this.getMessae_ID_playing()) {
					holder.audioMsgNormal.setImageDrawable(context.getResources()
							.getDrawable(R.anim.play_audio));
					final AnimationDrawable animaDraw = (AnimationDrawable) holder.audioMsgNormal
							.getDrawable();
					animaDraw.setOneShot(false);
					// Posting runs the restart on the view's message queue after this bind
					// returns; stop before start makes the frames begin again from the first.
					holder.audioMsgNormal.post(new Runnable() {
						@Override
						public void run() {
							animaDraw.stop();
							animaDraw.start();
						}
					});
				}
				builder = builder.setAudioDuration(audiSize).setLeftAudioState(click_status);

				// Whoever handles the audio-to-text view reads save_path, the transcript and
				// conversation_id back from its tag through MessageExtra's title, subtitle and url
				// slots.
				MessageExtra me = new MessageExtra();
				me.setTitle(userPhotoId);
				me.setSubtitle(e_audio_content);
				me.setUrl(e_stringcontent);
				holder.audioToText.setTag(me);
				holder.audioToText.setVisibility(View.VISIBLE);
				holder.senderText.setVisibility(View.VISIBLE);
			} else {
				if (message_id == this.getMessae_ID_playing()) {
					holder.audioMsgNormal.setImageDrawable(context.getResources()
							.getDrawable(R.anim.right_play_audio));
					
					final AnimationDrawable animaDraw = (AnimationDrawable) holder.audioMsgNormal
							.getDrawable();
					animaDraw.setOneShot(false);
					holder.audioMsgNormal.post(new Runnable() {
						@Override
						public void run() {
							animaDraw.stop();
							animaDraw.start();
						}
					});
				}
				// Received voice rows use the right-side animation and hide both the transcript
				// control and senderText.
				builder = builder.setAudioDuration(audiSize).setRightAudioState(click_status);
				holder.audioToText.setVisibility(View.GONE);
				holder.senderText.setVisibility(View.GONE);
			}
		} else {
			// Non-voice rows still show senderText only for this user's own messages.
			if (isSelf) {
				holder.senderText.setVisibility(View.VISIBLE);
			} else {
				holder.senderText.setVisibility(View.GONE);
			}
		}

		// The text view appears only for received rows (send_flag "0") whose message_type is
		// neither 2 nor 5; a null flag was turned into "1" above and so hides it.
		if (!"0".equals(sendFlag) || 2 == messageType || 5 == messageType) {
			holder.textMessageView.setVisibility(View.GONE);
		} else {
			holder.textMessageView.setVisibility(View.VISIBLE);
		}

		//讨论组系统消息
		final int action_type = cursor.getInt(cursor.getColumnIndex("member_action"));

		builder = builder.setMessageContent(cursor.getInt(cursor.getColumnIndex("message_category")), messageType,
				isRichMessageType, content);
		// message_type 3 is drawn as a group system message using member_action; other types get
		// the default icon as a placeholder until the avatar load below replaces it.
		if (messageType == 3) {
			builder.setSystemMessage(action_type, content);
		} else {
			holder.receivePhoto.setImageResource(R.drawable.conversation_default_icon);
		}

		if (messageType != 3) {
			this.loadPhoto(isSelf, receiveUserUrl, senderUserId, holder);
		} else {
			
			holder.receivePhoto.setImageResource(R.drawable.system_message);
			this.loadDissGroupPhoto(
					holder.receivePhoto, "R.drawable.system_message", R.drawable.system_message);
		}
		final int pkey = cursor.getInt(cursor
				.getColumnIndex("_id"));
		/* 点击头像时使用的发送者ID */
		holder.receiveLayer.setTag(R.id.conversation_image_tag, senderUserId);

		// Both tags are built from the same row values; holder.msgText is read after the builder
		// calls above, so they capture the text set for this row rather than one left in a
		// recycled view.
		holder.sendFailedIcon
				.setTag(new ConversationMessage(
						sendStatus, // 消息发送状态
						messageType, // 消息类型
						isRichMessageType, // 消息内容类型
						sendFlag, // 消息收发标识
						content, // 短信文本内容，未编码
						holder.msgText.getText().toString(), // 短信文本编码后内容
						message_id, // 消息id
						userPhotoId,
						cursor.getInt(cursor.getColumnIndex("click_status")),
						cursor.getString(cursor.getColumnIndex("content_type")),
						cursor.getString(cursor.getColumnIndex("url")),
						false
				));
		holder.msgContent
				.setTag(new ConversationMessage(
						sendStatus, // 消息发送状态
						messageType, // 消息类型
						isRichMessageType, // 消息内容类型
						sendFlag, // 消息收发标识
						content, // 短信文本内容，未编码
						holder.msgText.getText().toString(), // 短信文本编码后内容
						message_id, // 消息id
						userPhotoId,
						cursor.getInt(cursor.getColumnIndex("click_status")),
						cursor.getString(cursor.getColumnIndex("content_type")),
						cursor.getString(cursor.getColumnIndex("url")),
						false
				));
		holder.msgImage.setTag(pkey);

	}

	/**
	 * Together with the next two overrides this describes a contact-table lookup of the uri and
	 * need_download_photo columns for one user_id bound to the ? placeholder.
	 */
	@Override
	protected Uri getSelectTable() {

		return ProviderUris.contactUri;
	}

	@Override
	protected String[] getProjection() {
		return new String[] { "uri", "need_download_photo" };
	}

	@Override
	protected String getSelection() {
		return "user_id" + "=?";
	}

	/**
	 * 返回加载头像需要的标志
	 */
	@Override
	protected int getImageLoaderFlag(boolean isSelf) {
		// 0 for this user's own messages, 5 for everyone else's.
		return isSelf ? 0 : 5;
	}

	/**
	 * 关闭cursor
	 */
	@Override
	public void closeCursor() {
		// Closes only an open cursor, so repeated calls or a missing cursor do nothing.
		Cursor cursor = this.getCursor();
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
