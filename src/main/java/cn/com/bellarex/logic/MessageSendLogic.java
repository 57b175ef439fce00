/*
 * Sends outgoing messages in response to intents: one-to-one text and rich messages, images,
 * audio, bulk SMS and a native SMS. Each path first writes or updates a local row through the
 * content resolver with send_status 2 (pending). It then queues a SocketRequest, or an upload,
 * whose callback sets send_status to 1 on success or 3 on failure, records statistics events and
 * usually broadcasts the intent back with a status code. Text and media sends go through the
 * inherited sendMessage and sendMediaMessage, while the overridden build methods here supply the
 * requests. Audio is sent as three steps: a conversation-create request, 1600-byte data packets,
 * and a finish request carrying the packet count.
 */
package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5RspArgs;
import cn.com.bellarex.protobuf.message.SendOfflineV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendOfflineV5RspArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5RspArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendImageNotifArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.RegexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 发送消息逻辑
 */
public class MessageSendLogic extends BaseMessageLogic {
	/**
	 * Log tag used by the debug output in sendImage.
	 */
	private final String tag = "MessageLogic";

	/**
	 * Built once when the class loads from the external storage path, and ends with a separator so
	 * file names can be appended directly.
	 */
	public static final String AUDIO_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "fetion/audio/";

	/**
	 * Hands the base class the action strings that this logic answers to.
	 */
	public MessageSendLogic(FetionService service) {
		super(service, "cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE",
				"cn.com.bellarex.logic.MessageLogic.ACTION_RE_SEND_OFFLINE",
				"cn.com.bellarex.logic.MessageLogic.ACTION_DOWNLOAD_IMAGE",
				"cn.com.bellarex.logic.MessageLogic.ACTION_SEND_SMS",
				"cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS",
				"cn.com.bellarex.logic.MessageLogic.ACTION_SEND_NATIVE_SMS");
	}

	/**
	 * Chooses a send path from the intent action, and for offline sends also from the message
	 * content type.
	 */
	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();

		if ("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE".equals(action)) {
			// Row id of the message being resent; it defaults to -1 when the extra is absent.
			int messageId = intent.getIntExtra("_id", -1);
			boolean isResend = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
			String string = "";
			int type = -1;
			// On resend the content type and rich type come from the stored message row rather
			// than the intent, so a resend takes the same path as the original send.
			if (isResend) {
				Cursor defaultCursor = null;
				try {
					defaultCursor = service.getContentResolver().query(ContentUris.withAppendedId(ProviderUris.messageViewUri, messageId), null,
							null, null, null);
					if (defaultCursor != null && defaultCursor.moveToFirst()) {
						string = defaultCursor.getString(defaultCursor.getColumnIndex("content_type"));
						type = defaultCursor.getInt(defaultCursor.getColumnIndex("rich_message_type"));
					}
				} finally {
					if (defaultCursor != null) {
						defaultCursor.close();
					}
				}
				// Writes the stored content type back into the intent, so later send code and the
				// result broadcast see the same extra a fresh send would carry.
				intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", string);
			} else {
				string = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
			}
			// Content types other than the five matched below are ignored, and no broadcast is
			// sent for them.
			if ("audio".equals(string)) {
				sendMediaMessage(intent, isResend, 1);
			} else if ("text/plain".equals(string)) {
				sendMessage(intent, isResend, 1, 1, 1);
			} else if ("text/object".equals(string)) {
				this.sendMediaSelf(intent, isResend);
			} else if ("text/html-fragment".equals(string)) {
				int imageType = intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE", -1);
				
				// A resend is an image when the stored rich_message_type is 2; a fresh send is an
				// image when the detail-type extra is 1. Any other value sends the HTML fragment
				// as a plain message.
				boolean sendImage = isResend ? type == 2 : imageType == 1;
				if (sendImage) {
					DebugLog.log("MessageSendLogic", "发送图片消息");
					// When no SID extra is present and the target is all digits, the SID is looked
					// up from the numeric user id. This is the same extra key that sendImage later
					// reads into the upload URL.
					if (TextUtils.isEmpty(intent.getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID"))
							&& RegexUtil.isNumeric(intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"))) {
						intent.putExtra(
								"cn.com.fetion.logic.MessageLogic.EXTRA_SID",
								service.getSid(Integer.parseInt(intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"))));
					}
					sendImage(intent, isResend, 1);
				} else {
					sendMessage(intent, isResend, 1, 1, 1);
				}
			} else if ("text/sms".equals(string)) {
				String userId = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
				// A result of -1 is treated as no usable account state, so the intent is broadcast
				// straight back with status -100 and nothing is sent.
				int status = service.getStatusCode(-1);
				if (status == -1) {
					intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -100);
					service.sendBroadcast(intent);
				} else {
					Cursor cursor = null;
					try {
						// The contact's carrier and SMS online status decide whether the SMS path
						// is allowed. If the contact has no row, nothing is sent and nothing is
						// broadcast.
						cursor = service.getContentResolver().query(ProviderUris.contactUri, new String[] { "carrier", "sms_online_status" },
								"user_id=?", new String[] { userId }, null);
						if (cursor != null && cursor.moveToFirst()) {
							String carrier = cursor.getString(0);
							String online = cursor.getString(1);
							// Both conditions must match exactly: the carrier must be one of the
							// two listed strings and the status must equal the literal string.
							// Otherwise the intent is broadcast back with -100.
							boolean isOpenSms = ("CMCC".equals(carrier) || "CMHK".equals(carrier)) && "0.0:0:0".equals(online);
							if (isOpenSms == true) {
								sendMessage(intent, isResend, 1, 1, 6);
							} else {
								intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -100);
								service.sendBroadcast(intent);
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else if ("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS".equals(action)) {
			sendBulkSms(intent);
		} else if ("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_NATIVE_SMS".equals(action)) {
			// Sends to a fixed number; no other intent data is used.
			sendNativeSms("12520050");
		} else if ("cn.com.bellarex.logic.MessageLogic.ACTION_DOWNLOAD_IMAGE".equals(action)) {
			handleImageDownload(intent);
		}
	}

	/**
	 * 仅当 MESSAGE_MEDIA_SELF 为真时发送
	 */
	private void sendMediaSelf(Intent intent, boolean isResend) {
		// When the extra is false or absent, the intent is dropped without a send and without a
		// broadcast.
		boolean isMediaSelf = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.MESSAGE_MEDIA_SELF", false);
		if (isMediaSelf) {
			sendMessage(intent, isResend, 1, 4, 5);
		}

	}

	private void sendNativeSms(String target) {
		AppUtils.sendSms(service, target);
	}

	/**
	 * 发送群发消息
	 */
	private void sendBulkSms(Intent intent) {
		// Targets and content come from the intent on a fresh send and from the stored bulk record
		// on a resend.
		ArrayList<Integer> targetUserIds = null;
		ArrayList<String> targetUserNames = null;
		String content = null;
		long conversationId = -1;

		boolean isResend = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
		conversationId = intent.getLongExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", -1);
		ContentResolver resolver = service.getContentResolver();

		// A resend needs the record id of the bulk row; without it there is nothing to reload, so
		// the method returns.
		if (isResend && conversationId == -1) {
			return;
		}

		if (isResend == false) {
			content = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT");
			targetUserIds = intent.getIntegerArrayListExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_BULK_USERIDS");
			targetUserNames = intent.getStringArrayListExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_BULK_USERNAMES");
		}

		if (isResend && conversationId != -1) {
			Cursor defaultCursor = null;
			try {
				// Reloads the content and target ids of the earlier bulk send from its row.
				defaultCursor = resolver.query(ContentUris.withAppendedId(ProviderUris.bulkSmsMessageUri, conversationId), null, null, null,
						null);
				if (defaultCursor != null && defaultCursor.moveToFirst()) {
					content = defaultCursor.getString(defaultCursor.getColumnIndex("content"));
					String target = defaultCursor.getString(defaultCursor.getColumnIndex("target_user_ids"));
					targetUserIds = new ArrayList<Integer>();
					// A stored row with no targets ends the resend, and its status is left
					// unchanged.
					if (TextUtils.isEmpty(target)) {
						return;
					}
					// Stored targets are split on commas or semicolons; a new record stores its
					// targets joined with semicolons.
					if (target.indexOf(",") == -1 && target.indexOf(";") == -1) {
						// A single id holds no separator. For example "1001;1002" splits into
						// [1001, 1002].
						targetUserIds.add(Integer.parseInt(target));
					} else {
						String[] arr = target.split("[,;]");
						for (String string : arr) {
							targetUserIds.add(Integer.parseInt(string));
						}
					}
				}
			} finally {
				if (defaultCursor != null) {
					defaultCursor.close();
				}
			}
		}

		SendBulkSmsV5ReqArgs reqArgs = new SendBulkSmsV5ReqArgs();
		reqArgs.setTargetUserIds(targetUserIds);
		reqArgs.setContent(content);
		// One timestamp and one millisecond sort key are shared by the row written below, so the
		// record moves to the top of the sort order each time it is sent.
		final String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		final String sortKey = String.valueOf(System.currentTimeMillis());
		long tmp = 0;
		// A resend marks the existing row pending again with the new time and sort key. A fresh
		// send inserts a new row.
		if (isResend) {
			ContentValues values = new ContentValues();
			values.put("send_status", 2);
			values.put("sort_key", sortKey);
			values.put("send_time", sendTime);
			resolver.update(ContentUris.withAppendedId(ProviderUris.bulkSmsMessageUri, conversationId), values, null, null);
		} else {
			// Joins ids and names with ';'. For example ids [5, 7] and names ["A", "B"] give
			// "5;7", "A;B" and size 2. Both lists must be non-empty, and the names list must be at
			// least as long as the ids list.
			String userIds = targetUserIds.get(0).toString();
			String userNames = targetUserNames.get(0);
			int size = targetUserIds.size();
			for (int i = 1; i < targetUserIds.size(); i++) {
				userIds = userIds + ";" + targetUserIds.get(i).toString();
			}
			for (int i = 1; i < targetUserIds.size(); i++) {
				userNames = userNames + ";" + targetUserNames.get(i);
			}
			tmp = insertBulkRecord(content, sendTime, sortKey, userIds, userNames, size);
		}

		// The row that the response callback will update: the reloaded record on a resend, or the
		// newly inserted one.
		final long recordId = isResend ? conversationId : tmp;
		SocketRequest<SendBulkSmsV5ReqArgs, SendBulkSmsV5RspArgs> socketRequest = new SocketRequest<SendBulkSmsV5ReqArgs, SendBulkSmsV5RspArgs>(reqArgs,
				new NetworkManager.ResultCallback<SendBulkSmsV5RspArgs>() {

					@Override
					public void onResult(boolean isSuccess, SendBulkSmsV5RspArgs t, int error) {
						ContentValues values = new ContentValues();
						// Status codes 200, 406 and 401 all count as delivered. A transport
						// failure, a missing response or any other code marks the row failed (3)
						// and records an event.
						if (isSuccess == false || t == null || (200 != t.getStatusCode() && 406 != t.getStatusCode() && 401 != t.getStatusCode())) {
							values.put("send_status", 3);
							EventTracker.onEvent(270200005);
						} else {
							values.put("send_status", 1);
						}
						service.getContentResolver().update(ContentUris.withAppendedId(ProviderUris.bulkSmsMessageUri, recordId), values, null,
								null);
					}
				});

		// The request is queued, and its callback runs when the response or failure arrives.
		service.submitTask(socketRequest);
	}

	/**
	 * Runs after an image upload finishes. It sends an offline message pointing at the uploaded
	 * file and records the result on both the rich-text row and the message row.
	 */
	@Override
	protected void onTransferComplete(File file, File thumbFile, String target, String fpath, String id) {
		String ext = FileUtils.getExtension(file.getAbsolutePath());

		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
		}
		// Maps the local record id back to the message id that was stored when the message was
		// saved.
		String messageId = getMsgIdById(id);
		// The file is named after the MD5 of the full-size file and its lowercased extension. For
		// example, photo.JPG becomes "<md5>.jpg".
		String fileName = Md5Util.fileMd5(file) + "." + ext;
		final SendOfflineV5ReqArgs reqArgs = new SendOfflineV5ReqArgs();
		reqArgs.setUserId(Integer.valueOf(target));
		// This markup is what isImageObject recognises as an image message.
		reqArgs.setContent("<OBJECT TYPE=\"IMG\" ID=\"" + fileName + "\">[图片]</OBJECT>");
		reqArgs.setContentType("text/html-fragment");
		reqArgs.setMessageId(messageId);

		MMSendImageNotifArgs imageInfo = new MMSendImageNotifArgs();
		imageInfo.setFileName(fileName);
		imageInfo.setFileSize(String.valueOf(file.length()));
		imageInfo.setActionType("share-content");
		imageInfo.setTransmitType("block");

		// The thumbnail is sent inline as unwrapped Base64 preview data. If the thumbnail cannot
		// be read, the preview is left unset.
		byte[] imageData = FileUtils.readBytes(thumbFile);
		if (imageData != null) {
			imageInfo.setPreviewImage(Base64.encodeToString(imageData, Base64.NO_WRAP));
		}
		// fpath is the file id returned by the upload's onFinished callback.
		imageInfo.setFileUri(fpath);
		imageInfo.setUserId(Integer.valueOf(target));
		imageInfo.setFileType("direct-send-image");

		reqArgs.setImageInfo(imageInfo);
		reqArgs.setEvent("ForceOfflineMsg");

		SocketRequest<SendOfflineV5ReqArgs, SendOfflineV5RspArgs> socketRequest = new SocketRequest<SendOfflineV5ReqArgs, SendOfflineV5RspArgs>(reqArgs,
				new NetworkManager.ResultCallback<SendOfflineV5RspArgs>() {

					@Override
					public void onResult(boolean isSuccess, SendOfflineV5RspArgs t, int error) {
						ContentValues values = new ContentValues();
						ContentValues values2 = new ContentValues();
						// Only status 200 counts as success. It sets receive_status 2 on the rich
						// row and send_status 1 on the message. Anything else sets 3 on both and
						// records an event chosen by the server reply or the local error code.
						if (isSuccess && 200 == t.getStatusCode()) {
							EventTracker.onEvent(240800005);
							values.put("receive_status", 2);
							values2.put("send_status", 1);
						} else {
							values.put("receive_status", 3);
							values2.put("send_status", 3);
							if (isSuccess) {
								EventTracker.onEvent(240800008);
							} else {
								switch (error) {
								case -100:
									EventTracker.onEvent(240800006);
									break;
								case -101:
									EventTracker.onEvent(240800007);
									break;
								}
							}
						}
						// id is the message row id as a string. It serves as both the rich row's
						// conversation_id and the message _id, matching how sendImage keys the
						// rich row.
						service.getContentResolver().update(ProviderUris.richTextMessageUri, values, "conversation_id= ?", new String[] { id });
						service.getContentResolver().update(ProviderUris.messageUri, values2, "_id= ?", new String[] { String.valueOf(id) });
					}
				});
		service.submitTask(socketRequest);
	}

	/**
	 * 群发消息的插入
	 */
	private long insertBulkRecord(String content, String sendTime, String sortKey, String targets, String targetNames, int size) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("receiver_count", String.valueOf(size));
		values.put("target_user_ids", targets);
		values.put("send_time", sendTime);
		values.put("target_name", targetNames);
		values.put("sort_key", sortKey);
		values.put("ower_id", service.getStatusCode(-1));
		values.put("send_status", 2);

		return ContentUris.parseId(service.getContentResolver().insert(ProviderUris.bulkSmsMessageUri, values));
	}

	/**
	 * Returns true only when both "<OBJECT " (with its trailing space) and "</OBJECT>" appear. For
	 * example, the content built in onTransferComplete gives true, "hello" gives false, and null
	 * gives false.
	 */
	public static boolean isImageObject(String content) {
		try {
			if (null != content) {
				if (content.contains("<OBJECT ") && content.contains("</OBJECT>")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inserts an outgoing message row marked read, pending (send_status 2) and with send_flag 0,
	 * using the current time for both the date and the sort key. It returns the new row id, or -1
	 * when the insert returns no URI.
	 */
	@Override
	public long saveMessage(String content, String formatedContent, String msgId, String userId, int messageType, String contentType) {
		ContentValues values = new ContentValues();
		values.put("target", userId);
		values.put("msg_id", msgId);
		values.put("content", content);
		values.put("formated_content", formatedContent);
		values.put("create_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
		values.put("message_type", messageType);
		values.put("read_status", 1);
		values.put("receive_type", 1);
		values.put("send_flag", 0);
		values.put("send_sort_key", System.currentTimeMillis());
		values.put("send_status", 2);
		values.put("message_category", 1);
		values.put("content_type", contentType);
		Uri uri = service.getContentResolver().insert(ProviderUris.messageUri, values);

		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/**
	 * Builds the finish request that ends an audio transfer. It tells the server how many packets
	 * were sent (maxIndex) and the duration.
	 */
	@Override
	protected SocketRequest<?, ?> buildAudioRequest(final Intent intent, String target, int maxIndex, short duration, final String path,
			final boolean isResend) {
		MMSendFinishReqArgs reqArgs = new MMSendFinishReqArgs();
		reqArgs.setCallId("1");
		reqArgs.setContentType("1");
		reqArgs.setConvId(target);
		reqArgs.setPkgCount(maxIndex);
		reqArgs.setTimeLength(duration);
		reqArgs.setUserId(service.getStatusCode(-1));

		// Records one statistics event per 10-second duration bucket up to 60 seconds. For
		// example, 25 seconds falls in the third bucket; durations over 60 record nothing.
		if (duration <= 10) {
			EventStats.onEvent(11522010014L);
		} else if (duration <= 20) {
			EventStats.onEvent(11522010015L);
		} else if (duration <= 30) {
			EventStats.onEvent(11522010016L);
		} else if (duration <= 40) {
			EventStats.onEvent(11522010017L);
		} else if (duration <= 50) {
			EventStats.onEvent(11522010018L);
		} else if (duration <= 60) {
			EventStats.onEvent(11522010019L);
		}

		SocketRequest<MMSendFinishReqArgs, MMSendFinishRspArgs> req = new SocketRequest<MMSendFinishReqArgs, MMSendFinishRspArgs>(reqArgs,
				new NetworkManager.ResultCallback<MMSendFinishRspArgs>() {

					@Override
					public void onResult(boolean isSuccess, MMSendFinishRspArgs t, int error) {
						int sendStatus = 3;
						if (DebugLog.enabled) {
							DebugLog.log("MessageAudio", "send audio finish response,res = " + t);
						}
						// Status 200 means the audio was delivered and the row becomes sent (1).
						// Any other result leaves sendStatus at 3 unless the branch below changes
						// it.
						if (t != null && isSuccess && 200 == t.getStatusCode()) {
							// Replaces the local error with the server status, so the broadcast
							// carries the server's code.
							error = t.getStatusCode();
							EventTracker.onEvent(240800009);
							sendStatus = 1;
						} else if (isSuccess) {
							// A server reply other than 200 keeps the row pending (2) while the
							// retry-count extra is present and below 3, so the send can be
							// retried.
							int times = intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_RETYR_TIMES", -1);
							if (times != -1 && times < 3) {
								sendStatus = 2;
							}
							error = t.getStatusCode();
							// Status 201 lists the packet indexes the server is missing. They are
							// stored in the intent so that only those packets need to be sent
							// again.
							if (error == 201) {
								List<Integer> lacks = t.getLacks();
								if (lacks != null) {
									ArrayList<Integer> tmp = new ArrayList<Integer>(lacks);
									intent.putIntegerArrayListExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_REPEATED_INDEX",
											tmp);
								}
							}
							EventTracker.onEvent(240800012);
						} else {
							switch (error) {
							case -100:
								EventTracker.onEvent(240800011);
								break;
							case -101:
								EventTracker.onEvent(240800010);
								break;
							}
						}

						ContentValues values = new ContentValues();
						values.put("send_status", sendStatus);
						values.put("send_flag", 0);
						// Audio rows are matched by their content column, which holds the file
						// path passed in.
						service.getContentResolver().update(ProviderUris.messageUri, values, "content=?", new String[] { path });
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", error);
						// Resends, including every call from sendAudioFile, update the row
						// silently without broadcasting.
						if (!isResend) {
							service.sendBroadcast(intent);
						}
					}
				});

		return req;
	}

	/**
	 * Builds one audio data packet: the bytes are sent Base64-encoded with index maxIndex in
	 * conversation target. Its callback only logs, so per-packet failures never change the row.
	 */
	@Override
	protected SocketRequest<?, ?> buildVideoRequest(final byte[] data, String target, int maxIndex) {
		MMSendDataReqArgs reqArgs = new MMSendDataReqArgs();
		reqArgs.setCallId("1");
		reqArgs.setContent(Base64.encode(data, Base64.NO_WRAP));
		reqArgs.setContentType("1");
		reqArgs.setConvId(target);
		reqArgs.setFromUserId(service.getStatusCode(-1));
		reqArgs.setPkgIdx(maxIndex);

		SocketRequest<MMSendDataReqArgs, MMSendDataRspArgs> req = new SocketRequest<MMSendDataReqArgs, MMSendDataRspArgs>(reqArgs,
				new NetworkManager.ResultCallback<MMSendDataRspArgs>() {

					@Override
					public void onResult(boolean isSuccess, MMSendDataRspArgs t, int error) {
						if (DebugLog.enabled) {
							DebugLog.log("MessageAudio", "send audio finish response,res = " + t);
						}
					}
				});

		return req;
	}

	/**
	 * Builds the request that opens a media conversation with a single parsed target user, and
	 * stores the local message id in the intent for later steps.
	 */
	@Override
	protected SocketRequest<?, ?> buildFileRequest(final Intent intent, String target, final long messageId, final boolean isResend) {
		MMCreateConvReqArgs reqArgs = new MMCreateConvReqArgs();
		reqArgs.setAudioChannel((byte) 1);
		reqArgs.setAudioType("amr");
		reqArgs.setBitRate((short) 12200);
		reqArgs.setCallId("1");
		reqArgs.setContentType("1");
		reqArgs.setFromEpid(AccountState.getEpid());
		reqArgs.setFromUserId(service.getStatusCode(-1));
		reqArgs.setSendNotify(true);
		List<Integer> to = new ArrayList<Integer>();
		to.add(Integer.parseInt(target));
		reqArgs.setToUserId(to);
		reqArgs.setVersion(1);

		intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_ID", messageId);
		SocketRequest<MMCreateConvReqArgs, MMCreateConvRspArgs> req = new SocketRequest<MMCreateConvReqArgs, MMCreateConvRspArgs>(reqArgs,
				new NetworkManager.ResultCallback<MMCreateConvRspArgs>() {

					@Override
					public void onResult(boolean isSuccess, MMCreateConvRspArgs t, int error) {
						// The broadcast status is the server code when a response arrived,
						// otherwise the local error.
						int status = isSuccess ? t.getStatusCode() : error;
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", status);
						if (DebugLog.enabled) {
							DebugLog.log("MessageAudio", "send audio start response,res = "
									+ ((isSuccess && t != null && 200 == t.getStatusCode())) + " isRsend=" + isResend);
						}
						// On success the server's conversation id is stored in the intent. A
						// resend then streams every packet of the stored file at once; a fresh
						// send only records an event here.
						if (t != null && isSuccess && 200 == t.getStatusCode()) {
							final String target = t.getConvId();
							intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", target);
							if (isResend) {
								// needIndex -1 sends all packets. If sendAudioFile returns false,
								// the message is marked failed (3).
								if (!sendAudioFile(intent, messageId, target, -1)) {
									EventTracker.onEvent(240100015);
									ContentResolver resolver = service.getContentResolver();
									ContentValues values = new ContentValues();
									values.put("send_status", 3);
									resolver.update(ProviderUris.messageUri, values, "_id=? ", new String[] { String.valueOf(messageId) });
								}
							} else {
								EventTracker.onEvent(240100019);
							}
						} else {
							// Any failure to open the conversation marks the message failed (3).
							ContentResolver resolver = service.getContentResolver();
							ContentValues values = new ContentValues();
							values.put("send_status", 3);
							resolver.update(ProviderUris.messageUri, values, "_id=? ", new String[] { String.valueOf(messageId) });
						}
						if (!isResend) {
							service.sendBroadcast(intent);
						}
					}
				});
		return req;
	}

	/**
	 * Streams a stored audio file as 1600-byte packets, then sends the finish request. It returns
	 * false when the row lacks a path or duration, or when opening or reading the file throws.
	 */
	private boolean sendAudioFile(final Intent intent, final long messagId, final String target, int needIndex) {
		Cursor defaultCursor = null;
		String path = null;
		short time = -1;

		try {
			defaultCursor = service.getContentResolver().query(ContentUris.withAppendedId(ProviderUris.messageViewUri, messagId), null, null,
					null, null);
			if (defaultCursor != null && defaultCursor.moveToFirst()) {
				path = defaultCursor.getString(defaultCursor.getColumnIndex("save_path"));
				time = defaultCursor.getShort(defaultCursor.getColumnIndex("time_long"));
			}
		} finally {
			if (defaultCursor != null) {
				defaultCursor.close();
			}
		}

		// time_long stays -1 when no row was found, so a missing row and a missing path are
		// handled the same way.
		if (TextUtils.isEmpty(path) || time == -1) {
			return false;
		}
		final File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		FileInputStream fis = null;
		try {

			fis = new FileInputStream(file);
			byte[] bs = new byte[1600];
			int realIndex = 0;
			int maxIndex = 0;

			// 跳过 AMR 文件头
			fis.skip(6);
			while (true) {
				try {
					// Reads can return fewer bytes than asked, so realIndex builds each buffer
					// until it is full. Every packet except the last is exactly 1600 bytes.
					int size = fis.read(bs, realIndex, bs.length - realIndex);
					if (size > 0) {
						realIndex += size;
						if (realIndex == bs.length) {
							realIndex = 0;
							// Packets are numbered from 1. For example, 4000 bytes after the
							// header give packets 1 and 2 of 1600 bytes and packet 3 of 800 bytes,
							// so maxIndex ends at 3.
							maxIndex++;
							SocketRequest<?, ?> socketRequest = buildVideoRequest(bs, target, maxIndex);
							// needIndex -1 sends every packet. Any other value sends only the
							// packet with that index, but all packets are still counted.
							if (needIndex == -1 || needIndex == maxIndex) {
								service.submitTask(socketRequest);
							}
							// A new buffer is started for the next packet, so the bytes handed to
							// the last request are not refilled.
							bs = new byte[1600];
						}
					} else {
						// The partly filled final buffer is cut to its real length before it is
						// sent.
						if (realIndex > 0) {
							byte[] tmp = new byte[realIndex];
							System.arraycopy(bs, 0, tmp, 0, tmp.length);
							realIndex = 0;
							maxIndex++;
							SocketRequest<?, ?> socketRequest = buildVideoRequest(tmp, target, maxIndex);
							if (needIndex == -1 || needIndex == maxIndex) {
								service.submitTask(socketRequest);
							}
						}
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A read error ends the loop, and the finish request still reports the packets
					// counted so far.
					break;
				}
			}
			// The finish request is built as a resend, so its callback updates the row but does
			// not broadcast.
			if (maxIndex > 0) {
				SocketRequest<?, ?> finishReq = buildAudioRequest(intent, target, maxIndex, time, file.getAbsolutePath(), true);
				service.submitTask(finishReq);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Picks the first non-empty value among the local name, nick name, mobile number and SID. It
	 * returns null when the contact has no row or all four are empty.
	 */
	@Override
	protected String buildDisplayTitle(String userId) {
		String displayName = null;

		Cursor defaultCursor = null;
		try {
			defaultCursor = service.getContentResolver().query(ProviderUris.contactUri,
					new String[] { "local_name", "nick_name", "mobile_no", "sid" }, "user_id=?", new String[] { String.valueOf(userId) }, null);
			if (defaultCursor != null && defaultCursor.moveToFirst()) {
				displayName = defaultCursor.getString(defaultCursor.getColumnIndex("local_name"));
				if (TextUtils.isEmpty(displayName)) {
					displayName = defaultCursor.getString(defaultCursor.getColumnIndex("nick_name"));
				}
				if (TextUtils.isEmpty(displayName)) {
					displayName = defaultCursor.getString(defaultCursor.getColumnIndex("mobile_no"));
				}
				if (TextUtils.isEmpty(displayName)) {
					displayName = defaultCursor.getString(defaultCursor.getColumnIndex("sid"));
				}
			}
		} finally {
			if (defaultCursor != null) {
				defaultCursor.close();
			}
		}
		return displayName;
	}

	/**
	 * Saves or reloads an image message, updates the conversation, then uploads the full-size
	 * file. The upload callbacks track progress and the final send status.
	 */
	public void sendImage(Intent intent, boolean isResend, int id) {
		long msgId = -1;
		if (isResend) {
			msgId = intent.getIntExtra("_id", -1);
		}
		if (DebugLog.enabled) {
			DebugLog.log(tag, "send image message,isResend=" + isResend + "  msgId=" + msgId);
		}

		// A resend without a row id cannot reload its paths, so it records an event and stops.
		if (msgId == -1 && isResend) {
			EventStats.onEvent(11522010030L);
			return;
		}

		String sid = intent.getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID");
		String target = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		String imagePath;
		String bigImagePath;

		if (isResend) {
			Cursor defaultCursor = null;
			try {
				defaultCursor = service.getContentResolver().query(ContentUris.withAppendedId(ProviderUris.messageUri, msgId), null, null, null,
						null);
				if (defaultCursor != null && defaultCursor.moveToFirst()) {
					// On resend, the stored content is the thumbnail path.
					imagePath = defaultCursor.getString(defaultCursor.getColumnIndex("content"));
					defaultCursor.getString(defaultCursor.getColumnIndex("msg_id"));
				} else {
					imagePath = null;
				}
			} finally {
				if (defaultCursor != null) {
					defaultCursor.close();
				}
			}
			// The full-size path is the thumbnail path with Config.bigSuffix inserted before the
			// last dot. For a suffix S, /x/img.jpg becomes /x/imgS.jpg.
			String ext = Config.bigSuffix;
			StringBuffer tmp = new StringBuffer(imagePath).insert(imagePath.lastIndexOf("."), ext);
			bigImagePath = tmp.toString();
			// The reloaded row is marked as sending before the upload starts again.
			markSending(msgId);
		} else {
			String uuid = UUID.randomUUID().toString();
			bigImagePath = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH");
			// A fresh send gets the full-size path and recovers the thumbnail path by removing the
			// suffix. The message row stores the thumbnail path, and the rich row keyed by the new
			// id stores the full-size path.
			imagePath = bigImagePath.replace(Config.bigSuffix, "");
			msgId = saveMessage(imagePath, null, uuid, target, 2, "text/html-fragment");
			insertRichMessage(msgId, 2, bigImagePath, null);
		}

		// Moves the conversation to the top with the current time and records it as an image
		// conversation.
		ContentValues values2 = new ContentValues();
		values2.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
		values2.put("send_sort_key", System.currentTimeMillis());
		values2.put("target", target);
		values2.put("message_type", 2);
		values2.put("message_category", 1);
		saveConversation(values2);
		final File file = new File(bigImagePath);
		String fileSize = String.valueOf(file.length());
		final File thumbFile = new File(imagePath);
		// The upload URL is read from server config for this login, with the file size and the
		// recipient SID appended as query parameters.
		String url = ServerConfig.getString(service, AccountState.getLoginName(), "upload-share-content", null) + "?FileSize=" + fileSize + "&To="
				+ sid;
		updateSendStatus(target, 2);
		final long recordId = msgId;
		shareRestrictions.upload(target, url, file, AccountState.getCredential(), new FileTransfer.UploadCallback() {

			@Override
			public HttpResponse2 execute(HttpRequest2 hr) {
				return service.executeRequest(hr);
			}

			@Override
			public void onProgress(long cur, long total) {
				ContentValues values = new ContentValues();
				values.put("size", total);
				// Progress is written to the rich row keyed by the message id, the same key that
				// onTransferComplete updates.
				values.put("process_size", cur);
				service.getContentResolver().update(ProviderUris.richTextMessageUri, values, "conversation_id=?",
						new String[] { String.valueOf(recordId) });
			}

			@Override
			public void onFinished(String fileId) {
				EventStats.onEvent(11522010028L);
				// Passes the returned file id on as the path that the offline message refers to.
				onTransferComplete(file, thumbFile, target, fileId, String.valueOf(recordId));
				// The target is marked sent once the upload finishes, before the offline message's
				// own result arrives.
				updateSendStatus(target, 1);
			}

			@Override
			public void onFailed() {
				// An upload failure marks both the target and the message row failed (3).
				EventStats.onEvent(11522010029L);
				ContentValues values = new ContentValues();
				values.put("send_status", 3);
				updateSendStatus(target, 3);
				service.getContentResolver().update(ContentUris.withAppendedId(ProviderUris.messageUri, recordId), values, null, null);
			}
		});

	}

	/**
	 * Builds an SMS request for a numeric target. Only status 280 counts as delivered on this
	 * path.
	 */
	@Override
	protected SocketRequest<?, ?> buildSendRequest(final Intent intent, final long messageId, final String target, String content, boolean isResend) {
		SendSMSV5ReqArgs reqArgs = new SendSMSV5ReqArgs();
		reqArgs.setUserId(Integer.parseInt(target));
		reqArgs.setContent(content);

		SocketRequest<?, ?> socketRequest = new SocketRequest<SendSMSV5ReqArgs, SendSMSV5RspArgs>(reqArgs,
				new NetworkManager.ResultCallback<SendSMSV5RspArgs>() {

					@Override
					public void onResult(boolean isSuccess, SendSMSV5RspArgs t, int error) {
						ContentValues values = new ContentValues();
						if (isSuccess && t != null && 280 == t.getStatusCode()) {
							values.put("send_status", 1);
							updateSendStatus(target, 1);
							EventStats.onEvent(11523010004L);
						} else {
							EventStats.onEvent(11523010005L);
							values.put("send_status", 3);
							// On failure the broadcast carries the server status when a response
							// arrived, otherwise the local error.
							intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", t != null ? t.getStatusCode() : error);
							updateSendStatus(target, 3);
						}
						service.getContentResolver().update(ContentUris.withAppendedId(ProviderUris.messageUri, messageId), values, null, null);
						// Every result is broadcast, whether or not the message is a resend.
						service.sendBroadcast(intent);
					}
				});

		// The target is marked pending when the request is built, before it is queued.
		updateSendStatus(target, 2);
		return socketRequest;
	}

	/**
	 * Builds the offline message request. Its callback updates the message row, broadcasts the
	 * result and records events chosen by content type.
	 */
	@Override
	public SocketRequest<?, ?> buildRequest(Intent intent, long messageId, final String msgId, final String target, String content,
			final String contentType, boolean isResend) {

		SendOfflineV5ReqArgs reqArgs = new SendOfflineV5ReqArgs();
		reqArgs.setMessageId(msgId);
		reqArgs.setUserId(Integer.valueOf(target));
		reqArgs.setContent(content);
		reqArgs.setContentType(contentType);

		final Intent intentInfo = intent;
		final String contentInfo = content;
		final long recordId = messageId;

		SocketRequest<SendOfflineV5ReqArgs, SendOfflineV5RspArgs> req = new SocketRequest<SendOfflineV5ReqArgs, SendOfflineV5RspArgs>(reqArgs,
				new NetworkManager.ResultCallback<SendOfflineV5RspArgs>() {

					@Override
					public void onResult(boolean isSuccess, SendOfflineV5RspArgs t, int error) {
						if (isSuccess) {
							// When the server answered, its status code replaces the local error,
							// and all later checks use that code.
							error = t.getStatusCode();
						}
						ContentValues values = new ContentValues();
						// Codes 200, 280, 401, 404 and 406 all count as sent, and the server's
						// reason text is stored with them. Code 280 also changes the row's
						// message_type to 6.
						if (isSuccess && (200 == error || 280 == error || 401 == error || 404 == error || 406 == error)) {
							values.put("send_status", 1);
							values.put("error_reason", t.getReason());

							if (280 == error) {
								values.put("message_type", 6);
							}

							updateSendStatus(target, 1);
							EventStats.onEvent(11523010004L);
						} else {
							EventStats.onEvent(11523010005L);
							values.put("send_status", 3);
							// A failed object message gets its row content reset to the content
							// that was just sent.
							if ("text/object".equals(contentType)) {
								values.put("content", contentInfo);
							}
							updateSendStatus(target, 3);
						}
						service.getContentResolver().update(ContentUris.withAppendedId(ProviderUris.messageUri, recordId), values, null, null);
						intentInfo.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", error);
						// Tells receivers whether the status code came from the server or from a
						// local error.
						intentInfo.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", isSuccess);
						service.sendBroadcast(intentInfo);

						// Only object and plain-text messages record events. Success codes share
						// one event; -101 and -102 share another; any other code falls to the
						// default event.
						if ("text/object".equals(contentType)) {
							switch (error) {
							case -100:
								EventTracker.onEvent(240800015);
								break;
							case -101:
							case -102:
								EventTracker.onEvent(240800014);
								break;
							case 200:
							case 280:
							case 401:
							case 404:
							case 406:
								EventTracker.onEvent(240800013);
								break;
							default:
								EventTracker.onEvent(240800016);
								break;
							}
						} else if ("text/plain".equals(contentType)) {
							switch (error) {
							case -100:
								EventTracker.onEvent(240800003);
								break;
							case -101:
							case -102:
								EventTracker.onEvent(240800002);
								break;
							case 200:
							case 280:
							case 401:
							case 404:
							case 406:
								EventTracker.onEvent(240800001);
								break;
							default:
								EventTracker.onEvent(240800004);
								break;
							}
						}
					}
				});

		updateSendStatus(target, 2);
		return req;
	}
}
