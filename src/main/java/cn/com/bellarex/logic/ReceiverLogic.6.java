package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.message.media.RichTextParser;
import cn.com.bellarex.message.media.RichTextParser.Segment;
import cn.com.bellarex.protobuf.group.DGShareContent;
import cn.com.bellarex.protobuf.group.DGShareContentFile;
import cn.com.bellarex.protobuf.group.DGShareContentThumb;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareContentReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendImageNotifyReqArsg;
import cn.com.bellarex.protobuf.receiver.BNSystemMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.Personal;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Handles pushed receive commands: discussion group messages and shared images, image
 * notifications and system messages, and fills ContentValues for personal and buddy rows.
 */
public class ReceiverLogic extends BaseLogic {
	private final String ownerUri;
	private String contactVersion;

	private final FetionService service;
	private ContentValues pendingMessage;

	private List<Integer> blackUserIds;

	private static CountDownLatch syncLatch = null;
	private FlushTask flushTask2;

	PictureMessageBuffer groupCache;

	/**
	 * Runs the sync under the shared lock and records that it has finished.
	 */
	private class FlushTask extends TimerTask {
		private boolean done = false;

		@Override
		public void run() {
			synchronized (lock) {
				syncGroups();
				// Set inside the lock and only after syncGroups() returns, so isDone() turns true
				// only once a full sync has run.
				done = true;
			}
		}

		public boolean isDone() {
			return done;
		}
	}

	private void putPersonalValues(ContentValues values, Personal personal,
			String user_id) {
		values.put("version", personal.getVersion());
		if (personal.getRegisterEmail() != null)
			values.put("register_email", personal.getRegisterEmail());
		if (personal.getMobileNo() != null)
			values.put("mobile_no", personal.getMobileNo());
		if (personal.getUri() != null)
			values.put("uri", personal.getUri());
		if (personal.getName() != null)
			values.put("name", personal.getName());
		if (personal.getNickname() != null)
			values.put("nick_name", personal.getNickname());
		if (personal.getGender() != null)
			values.put("gender", personal.getGender());
		if (personal.getImpresa() != null)
			values.put("impresa", personal.getImpresa());
		// The stored CRC is read before the new one is put, so a changed portrait is detected. If
		// no row matches user_id, portraitCrc stays null and the photo is flagged for sync.
		if (personal.getPortraitCrc() != null) {
			Cursor cursor = null;
			String portraitCrc = null;
			try {
				cursor = service.getContentResolver().query(ProviderUris.userUri,
						new String[] { "portrait_crc" }, "_id=?",
						new String[] { user_id }, null);
				if (cursor != null && cursor.moveToFirst())
					portraitCrc = cursor.getString(cursor
							.getColumnIndex("portrait_crc"));
				if (!personal.getPortraitCrc().equals(portraitCrc))
					values.put("need_sync_photo", 1);
				values.put("portrait_crc", personal.getPortraitCrc());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		if (personal.getBirthDate() != null)
			values.put("birth_date", personal.getBirthDate());
		if (personal.getUserRegion() != null)
			values.put("user_region", personal.getUserRegion());
	}

	private void putBuddyValues(ContentValues values, Buddy buddy, int status) {
		String localName = buddy.getLocalName();
		String nickName = buddy.getNickName();

		if (buddy.getImpresa() != null) {
			values.put("impresa", buddy.getImpresa());
		}
		if (localName != null) {
			values.put("local_name", localName);
		}

		if (buddy.getUri() != null)
			values.put("uri", buddy.getUri());
		if (nickName != null)
			values.put("nick_name", nickName);
		if (buddy.getPortraitCrc() != null)
			values.put("portrait_crc", buddy.getPortraitCrc());
		if (buddy.getSid() != 0)
			values.put("sid", buddy.getSid());
		if (buddy.getUserId() != 0)
			values.put("user_id", buddy.getUserId());

		// 黑名单同步
		if (3 == status || 4 == status) {
			values.put("contact_status", status);
		} else if (!TextUtils.isEmpty(buddy.getRelationStatus())) {
			status = Integer.valueOf(buddy.getRelationStatus());
			values.put("contact_status", status);
		}
		// Only status 4 marks the contact as blocked. For example, relation status "4" gives
		// is_blocked=1, and "1" gives is_blocked=0.
		values.put("is_blocked", 4 == status ? 1 : 0);

		if (buddy.getMobileNo() != null)
			values.put("mobile_no", buddy.getMobileNo());
		// The owner column is filled from service.getStatusCode(-1), which ties the row to the
		// current account.
		values.put("ower_id", service.getStatusCode(-1));
		values.put("version", buddy.getPersonalVersion());
		if (buddy.getSmsOnlineStatus() != null)
			values.put("sms_online_status", buddy.getSmsOnlineStatus());
		if (buddy.getCarrier() != null)
			values.put("carrier", buddy.getCarrier());
	}

	private void putBuddyValuesWithStatus(ContentValues values, Buddy buddy,
			String status) {
		Cursor cursor = null;
		String localName = buddy.getLocalName();
		String nickName = buddy.getNickName();

		if (buddy.getImpresa() != null) {
			values.put("impresa", buddy.getImpresa());
		}
		if (localName != null) {
			values.put("local_name", localName);
		}
		if (buddy.getUri() != null)
			values.put("uri", buddy.getUri());
		if (nickName != null)
			values.put("nick_name", nickName);
		if (null != buddy.getServices()) {
			if (DebugLog.enabled) {
				DebugLog.info("services:----------->", buddy.getServices());
			}
			// 用户类型
			values.put("services", buddy.getServices());
			if (AppUtils.isVip(buddy.getServices())) {
				values.put("is_vip", 1);
			}
		}

		if (buddy.getPortraitCrc() != null) {
			String portraitCrc = null;
			try {
				cursor = service.getContentResolver().query(ProviderUris.contactUri,
						new String[] { "portrait_crc" }, "user_id=?",
						new String[] { buddy.getUserId() + "" }, null);
				if (cursor != null && cursor.moveToFirst())
					portraitCrc = cursor.getString(cursor
							.getColumnIndex("portrait_crc"));
				// A missing contact row leaves portraitCrc null, so any CRC that is present
				// triggers a photo download.
				if (!buddy.getPortraitCrc().equals(portraitCrc))
					values.put("need_download_photo", 1);
				values.put("portrait_crc", buddy.getPortraitCrc());
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}
		if (buddy.getSid() != 0)
			values.put("sid", buddy.getSid());

		// 联系人关系状态
		if (null != status) {
			try {
				values.put("contact_status", Integer.parseInt(status));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (null != buddy.getRelationStatus()
				&& !TextUtils.isEmpty(buddy.getRelationStatus())) {
			values.put("contact_status",
					Integer.valueOf(buddy.getRelationStatus()));
		}
		if (buddy.getMobileNo() != null)
			values.put("mobile_no", buddy.getMobileNo());
		if (buddy.getPersonalVersion() != 0)
			values.put("version", buddy.getPersonalVersion());
		if (buddy.getSmsOnlineStatus() != null)
			values.put("sms_online_status", buddy.getSmsOnlineStatus());
		if (buddy.getCarrier() != null)
			values.put("carrier", buddy.getCarrier());

		// The blocked-id list is loaded from the contact table once per instance and reused on
		// later calls. Rows blocked after the first load are not reflected here.
		if (null == blackUserIds) {
			blackUserIds = new ArrayList<Integer>();
			try {
				cursor = service.getContentResolver().query(ProviderUris.contactUri,
						new String[] { "user_id" }, "is_blocked=?",
						new String[] { String.valueOf(1) }, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						blackUserIds.add(cursor.getInt(0));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		int buddyId = buddy.getUserId();
		if (0 != buddyId)
			values.put("user_id", buddyId);
		// Every buddy gets an explicit is_blocked of 0 or 1, so a buddy missing from the list is
		// unblocked on update.
		if (blackUserIds.contains(buddyId)) {
			values.put("is_blocked", 1);
		} else {
			values.put("is_blocked", 0);
		}
	}

	/**
	 * Handle Discussion Group Message Relay Receive.
	 * @param entity
	 */
	private void handleGroupMessage(CmdEntity entity) {
		BNDGReceiveMessageReqArgs content = (BNDGReceiveMessageReqArgs) entity
				.getEntity();

		if (content == null)
			return;

		String messageId = content.getMessageId();

		if (TextUtils.isEmpty(messageId)) {
			return;
		}

		if (DebugLog.enabled) {
			DebugLog.log(
					"ReceiverLogic",
					"messageId === " + messageId + " ,,,, Content === "
							+ content.getMessageContent());
		}
		// No exists message
		if (!hasMessage(messageId)) {
			String plainMessage = "";

			ContentValues values = new ContentValues();
			values.put("msg_id", messageId);
			// persist content type
			values.put("content_type", content.getContentType());
			values.put("create_date",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
			values.put("send_sort_key", parseSentDate(content.getSendDatetime()));
			values.put("send_flag", "1");

			// The id is built from a number plus "", so it is never empty. The self-check compares
			// it with the logged-in user id.
			String userId = content.getSenderUserId() + "";

			//判断是否为自己发出的消息 
			if (!TextUtils.isEmpty(userId)
					&& userId.equals(AccountState.getUserId() + "")) {
				values.put("send_flag", "0");
			}

			String nickName;
			try {
				nickName = URLDecoder.decode(content.getNickName());
			} catch (Exception e) {
				nickName = content.getNickName();
			}
			values.put("sender_nick_name", nickName);
			values.put("sender_user_id", userId);
			// store message target
			values.put("target", content.getFromGroupUri());
			// the user uri
			values.put("receive_user_url", content.getSenderUri());

			values.put("message_category", 2);

			ArrayList<Segment> segments = RichTextParser.parseSegments(
					content.getMessageContent(), service);

			// Each text or image segment becomes its own message row with a copy of the shared
			// values.
			for (Segment segment : segments) {
				// A playable segment is kept in pendingMessage and the method returns at once. No
				// rows are inserted, no conversation is updated and no broadcast is sent for it
				// here, and any segments after it are not stored.
				if (segment.isPlayable) {
					pendingMessage = new ContentValues();
					pendingMessage.put("target", content.getFromGroupUri());
					pendingMessage.put("message_type", 2);
					// persist content type
					pendingMessage.put("content_type", content.getContentType());

					try {
						nickName = URLDecoder.decode(content.getNickName());
					} catch (Exception e) {
						nickName = content.getNickName();
					}
					pendingMessage.put("sender_nick_name", nickName);
					pendingMessage.put("receive_user_url", content.getSenderUri());
					pendingMessage.put("sender_user_id",
							getUserIdByUri(content.getSenderUri()));
					pendingMessage.put("from_sms_down",
							content.isFromSmsDown());
					pendingMessage.put("from_sms_up", content.isFromSmsUp());
					pendingMessage
							.put("create_date",
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
											.format(new Date()));
					pendingMessage.put("send_sort_key",
							parseSentDate(content.getSendDatetime()));
					pendingMessage.put("send_flag", "1");

					if (!TextUtils.isEmpty(userId)
							&& userId.equals(AccountState.getUserId() + "")) {
						pendingMessage.put("send_flag", "0");
					}else{
						LogUtil.logAction("讨论组接收语音消息");
					}
					pendingMessage.put("message_category", 2);
					pendingMessage.put("send_status", 1);
					pendingMessage.put("receive_type", 1);
					pendingMessage.put("read_status", 0);
					return;
				}

				ContentValues resolverContentValues = new ContentValues(values);
				if (segment.isResource) {
					plainMessage = "【图片】";
					LogUtil.logAction("讨论组接收图片消息");
					// The image row stores the local path built from the segment text.
					// handleSendImageNotify later finds this row by the same path.
					File file = new File(Config.getPublicDir(Config.messageImageDir), segment.text);
					resolverContentValues.put("content", file.getPath());
					resolverContentValues
							.put("message_type", 2);
				} else {
					LogUtil.logAction("讨论组接收文本消息");
					plainMessage = segment.text;
					resolverContentValues.put("content", segment.text);
					resolverContentValues.put("message_type", 1);
				}

				Uri uri = service.getContentResolver().insert(ProviderUris.messageUri,
						resolverContentValues);
				recordConversation(groupCache, segment, uri);
			}

			// Update conversation
			Segment lastSegment = segments.get(segments.size() - 1);

			ContentValues cv = new ContentValues();
			cv.put("last_active_date",
					DateFormat.format("yyyy-MM-dd kk:mm:ss",
							System.currentTimeMillis()).toString());
			cv.put("send_sort_key", parseSentDate(content.getSendDatetime()));
			//Store target, It is group uri .
			cv.put("target", content.getFromGroupUri());
			cv.put("message_category", 2);
			//动态带上发送人的名称
			cv.put("sender_nickname", nickName);
			if (lastSegment.isResource) {
				cv.put("message_type", 2);

			} else {
				cv.put("message_type", 1);
			}
			//从别人给自己的动态消息加上发送人
			if (content.getSenderUserId() != service.getStatusCode(-1)) {
				try {
					nickName = URLDecoder.decode(content.getNickName());
				} catch (Exception e) {
					nickName = content.getNickName();
				}
				//显示的信息带上发送人
				lastSegment.text = nickName + ":" + lastSegment.text;
				plainMessage = nickName + ":" + plainMessage;
			}
			cv.put("content", lastSegment.text);

			Cursor cursor = null;
			try {
				cursor = service.getContentResolver().query(
						ProviderUris.discussionGroupUri,
						new String[] { "group_name" }, "group_uri=?",
						new String[] { content.getFromGroupUri() }, null);
				if (cursor != null && cursor.moveToFirst()) {
					cv.put("display_title", cursor.getString(0));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// Own messages are marked with message_al so the conversation can tell them apart.
			if (!TextUtils.isEmpty(userId)
					&& userId.equals(AccountState.getUserId() + "")) {
				cv.put("message_al", "cc");
			}
			updateConversation(cv, -1);

			// Broadcast target, It is group uri.
			 Intent newMessageIntent = new
			 Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
			 newMessageIntent
			 .putExtra("message", plainMessage);// for notify
			 newMessageIntent
			 .putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID",
			 content.getFromGroupUri());
			 newMessageIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE",
			 2);
			 // Own messages update the conversation but do not raise a new-message notification.
			 if (TextUtils.isEmpty(userId)||!userId.equals(AccountState.getUserId() + "")) {
			 service.sendBroadcast(newMessageIntent);
			 }

		} else {// messageId is exit..no operation.
			if (DebugLog.enabled) {
				DebugLog.log("ReceiverLogic", "checkMessageIsExit(messageId) ==讨论组消息排重=>>> "
						+ messageId);
			}
		}
	}

	/**
	 * Handle Discussion Group Share Content,when uploading image to
	 * discussionGroup. Filter image data add to PictureMessageBuffer.
	 * 
	 * @param entity
	 */
	private void handleGroupShareContent(CmdEntity entity) {
		BNDGReceiveShareContentReqArgs content = (BNDGReceiveShareContentReqArgs) entity
				.getEntity();

		if (content == null) {
			return;
		}
		DGShareContent shareContent = content.getShareContent();

		DGShareContentThumb thumb = shareContent.getThumb();

		if (thumb != null) {
			if (DebugLog.enabled) {
				DebugLog.log("picture", "90160 doDgGroupImageInfoNotify() thumb = "
						+ thumb.toString());
			}
			// Filenames are lowercased so thumb and file parts of one image share a buffer key.
			// The same lowercasing is used for the image file name in handleSendImageNotify.
			String key = thumb.getFilename();
			if (!TextUtils.isEmpty(key)) {
				// for unique key.
				key = key.toLowerCase();
				// Only the thumb's filename is rewritten. The file part keeps its original name,
				// and only its buffer key is lowercased.
				thumb.setFilename(key);
			}
			// PictureMessageBuffer.
			groupCache.addPart(key, thumb);
		}

		DGShareContentFile contentFile = shareContent.getFile();
		if (contentFile != null) {
			if (DebugLog.enabled) {
				DebugLog.log("picture",
						"90160 doDgGroupImageInfoNotify() contentFile = "
								+ contentFile.toString());
			}
			String key = contentFile.getFilename();

			if (!TextUtils.isEmpty(key)) {
				// for unique key.
				key = key.toLowerCase();
			}
			//Note!!! File itself can not alter
			groupCache.addPart(key, contentFile);
		}

	}

	/**
	 * Handle Send Image Notify,Received to store image parts to DataBase and
	 * display in chatting UI.
	 * 
	 * @param entity
	 *            , Send Image Notify
	 */
	private void handleSendImageNotify(CmdEntity entity) {
		if (entity == null || entity.getEntity() == null) {
			return;
		}
		ContentResolver resolver = service.getContentResolver();

		BNMMSendImageNotifyReqArsg arsg = (BNMMSendImageNotifyReqArsg) entity
				.getEntity();

		// images of unknown file type are skipped
		if (arsg != null && arsg.getFileType() != null
				&& arsg.getFileType().equals("unknown")) {
			return;
		}

		byte[] imageBytes;
		try {
			imageBytes = Base64.decode(arsg.getImgData(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The canonical form of "." names the image directory itself. isInsideDir compares against
		// it.
		File imageDir = new File(Config.getPublicDir(Config.messageImageDir), ".");
		File destFile = new File(Config.getPublicDir(Config.messageImageDir),
				arsg.getFileName().toLowerCase());
		// The file name comes from the notification. Writing is refused when it resolves outside
		// the image directory, for example through "../".
		if (!isInsideDir(imageDir, destFile)) {
			return;
		}
		FileUtils.writeBytes(destFile, imageBytes, true);

		// Update Message status, from downloading to completed.
		ContentValues resolverContentValues = new ContentValues();
		resolverContentValues.put("content", destFile.getAbsolutePath());// image path
		resolverContentValues.put("read_status", 1);
		resolverContentValues.put("receive_type", 1);

		resolverContentValues.put("create_date", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
		resolverContentValues.put("message_type", 2);

		// RichTextMessage: update status+image parts.
		ContentValues richtextValues = new ContentValues();
		richtextValues.put("rich_message_type", 2);
		richtextValues.put("size", arsg.getFileSize());
		String uri = arsg.getDownloadUri();
		if (!TextUtils.isEmpty(uri)) {
			richtextValues.put("url", uri);
		} else {
			richtextValues.put("save_path", destFile.getAbsolutePath());
		}
		// Set status to completed.
		richtextValues.put("receive_status", 0);

		// WHERE [file_md5] == filePath
		resolver.update(ProviderUris.richTextMessageUri, richtextValues, "file_md5=?",
				new String[] { destFile.getPath() });

		// Se status to completed.
		resolver.update(ProviderUris.messageUri, resolverContentValues, "content=?",
				new String[] { destFile.getPath() });

	}

	/**
	 * Compares canonical paths so "..", "." and links are resolved first. The trailing separator
	 * keeps a sibling such as "images2" from passing as inside "images". Any I/O error counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void handleSystemMessage(CmdEntity entity) {
		BNSystemMessageReqArgs notification = (BNSystemMessageReqArgs) entity
				.getEntity();
		if (null != notification) {
			String msgId = notification.getMsgId();
			// 判断是否重复推送过来的消息
			if (TextUtils.isEmpty(msgId) || !rememberMessageId(msgId)) {
				// Persist SystemNotification.
				ContentValues values = new ContentValues();

				ContentResolver resolver = service.getContentResolver();

				if (DebugLog.enabled)
					DebugLog.log("tag", "system.-=" + notification.getMsgUrl());
				// Type "5" only updates the space conversation and is never written to the system
				// message table. All other types are stored there first and then update the system
				// conversation.
				if("5".equals(notification.getMsgType())){
					values.put("message_category", 6);
					values.put("message_type",-8);
					values.put("content", notification.getMsgContent());
					String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
							System.currentTimeMillis()).toString();
					values.put("last_active_date", date);
					values.put("send_sort_key", System.currentTimeMillis());
					values.put("target", "space_target");
					values.put("receive_user_url", notification.getMsgUrl());
					// The -1 user id in the broadcast marks a conversation that belongs to no
					// contact. The extra message type tells receivers which kind it is.
					updateConversation(values, -1);
					Intent newMessageIntent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
					newMessageIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(-1));
					newMessageIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 6);
					service.sendBroadcast(newMessageIntent);
				}else{
					values.put("msg_content", notification.getMsgContent());
					values.put("auto", notification.getAuto());
					values.put("begin_time", notification.getBeginTime());
					values.put("content_type", notification.getContentType());
					values.put("domain_value", notification.getDomainValue());
					values.put("end_time", notification.getEndTime());
					values.put("event_type", notification.getEventType());
					values.put("mini", notification.getMini());
					values.put(
							"msg_create_time",
							DateFormat.format("yyyy-MM-dd kk:mm:ss",
									System.currentTimeMillis()).toString());
					values.put("msg_id", notification.getMsgId());
					values.put("msg_type", notification.getMsgType());
					values.put("msg_url", notification.getMsgUrl());
					values.put("show_once", notification.getShowOnce());
					values.put("msg_operation_type", 3);
	
					// Collect all of system notification.
					resolver.insert(ProviderUris.systemMessageUri, values);
					if (DebugLog.enabled)
						DebugLog.log("ReceiverLogic", "doSystemMessageNotify " + values);
	
					// The same ContentValues is cleared and reused for the conversation update, so
					// no system-table column carries over.
					values.clear();
					values.put("message_category", 3);
					values.put("message_type", 1);
					values.put("content", notification.getMsgContent());
					String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
							System.currentTimeMillis()).toString();
					values.put("last_active_date", date);
					values.put("send_sort_key", System.currentTimeMillis());
					values.put("target", "system_target");
					updateConversation(values, -1);
	
					Intent newMessageIntent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
					newMessageIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(-1));
					newMessageIntent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
					service.sendBroadcast(newMessageIntent);
				}
			}
		}
	}

}
