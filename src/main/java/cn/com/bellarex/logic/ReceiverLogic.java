package cn.com.bellarex.logic;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5Group;
import cn.com.bellarex.protobuf.receiver.BNChangedEndpoint;
import cn.com.bellarex.protobuf.receiver.BNDGGroupDeletedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMCreateConvReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendDataReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.protobuf.receiver.BNUpdateEndpointReqArgs;
import cn.com.bellarex.protobuf.receiver.NTFCrdentialRspArgs;
import cn.com.bellarex.protobuf.receiver.RequestEvent;
import cn.com.bellarex.protobuf.receiver.ResponseEvent;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.RegexUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class ReceiverLogic extends BaseLogic {

	/** Refreshes the pending personal group info under its lock. */
	private class UpdatePgInfoTask extends TimerTask {
		private boolean executed = false;

		@Override
		public void run() {
			synchronized (ReceiverLogic.this.pgGroupLock) {
				ReceiverLogic.this.updatePgGroupInfo();
				executed = true;
			}
		}

		/**
		 * The read is not synchronized on pgGroupLock, so it reports the last value visible to the
		 * calling thread.
		 */
		public boolean isExecuted() {
			return executed;
		}
	}

	/** Refreshes the pending discussion group info under its lock. */
	private class UpdateDgInfoTask extends TimerTask {
		private boolean executed = false;

		@Override
		public void run() {
			synchronized (ReceiverLogic.this.dgGroupLock) {
				ReceiverLogic.this.updateDgGroupInfo();
				executed = true;
			}
		}

		public boolean isExecuted() {
			return executed;
		}
	}

	private static boolean contactsLoaded = false;
	private static boolean groupsLoaded = false;
	private static boolean pgGroupsLoaded = false;
	private static CountDownLatch loadLatch = null;
	private Map<String, ContentValues> pendingContactValues;
	private int receivedCount;
	private int expectedCount;
	private final String logTag;
	private final String pictureType;
	private final String contactTag;
	private ContentValues currentContactValues;
	private final LinkedList<String> pendingUris;
	private final ArrayList<String> groupUris;
	private final ArrayList<BNAsynDGGetGroupInfoReqArgs.Group> pendingDgGroups;
	private final Object dgGroupLock;
	private final Timer updateDgInfoTimer;
	private UpdateDgInfoTask updateDgInfoTask;
	private int pendingCount;
	private List<Integer> userIds;
	private String syncVersion;
	private StringBuffer contentBuffer;
	private final Object pgGroupLock;
	private final List<BNAsynPGGetGroupInfoV5Group> pendingPgGroups;
	private final Timer updatePgInfoTimer;
	private UpdatePgInfoTask updatePgInfoTask;
	PictureMessageBuffer contactCache;
	PictureMessageBuffer groupCache;
	private final FetionService service;
	private final HashMap<String, ArrayList<byte[]>> audioChunks;
	protected final FileTransfer fileTransferClient;

	public ReceiverLogic(FetionService fetionService) {
		super(fetionService);
		logTag = "ReceiverLogic";
		pictureType = "picture";
		contactTag = "ContactTag";
		currentContactValues = null;
		pendingUris = new LinkedList<>();
		groupUris = new ArrayList<>();
		pendingDgGroups = new ArrayList<>();
		dgGroupLock = new Object();
		updateDgInfoTimer = new Timer("updateDgInfoTimer");
		this.updateDgInfoTask = null;
		pendingCount = 0;
		userIds = null;
		syncVersion = null;
		contentBuffer = null;
		pgGroupLock = new Object();
		pendingPgGroups = new ArrayList<>();
		updatePgInfoTimer = new Timer("updatePgInfoTimer");
		updatePgInfoTask = null;
		contactCache = new PictureMessageBuffer();
		groupCache = new PictureMessageBuffer();
		service = fetionService;
		audioChunks = new HashMap<>();
		fileTransferClient = new FileTransfer();
		// The server limit is applied only when the configured value is all digits; a missing or
		// non-numeric value leaves the FileTransfer default in place.
		String maxSize = ServerConfig.getString(service, AccountState.getAccount(), "max-share-content-size", null);
		if (RegexUtil.isNumeric(maxSize)) {
			fileTransferClient.setMaxContentSize(Long.parseLong(maxSize));
		}
		String forbiddenTypes = ServerConfig.getString(service, AccountState.getAccount(),
				"forbidden-share-content-type", null);
		// The list is applied only when the value contains at least one ';'. A single type with no
		// separator, such as "exe", leaves the forbidden list unset, while "exe;apk" yields two
		// entries.
		if (forbiddenTypes != null && forbiddenTypes.contains(";")) {
			fileTransferClient.setForbiddenContentTypes(forbiddenTypes.split(";"));
		}
	}

	/**
	 * Dispatches one pushed command by its numeric code. Codes not listed here fall through to the
	 * default branch and are silently ignored.
	 */
	public void process(CmdEntity cmd) {
		switch (cmd.getCode()) {
			case 90102:
				handleCreateConv(cmd);
				break;
			case 90103:
				handleEvent90103(cmd);
				break;
			case 90104:
				handlePermissionResponse(cmd);
				break;
			case 90105:
				handlePermissionRequest(cmd);
				break;
			case 90106:
				handleEvent90106(cmd);
				break;
			case 90108:
				handleEvent90108(cmd);
				break;
			case 90109:
				handleRegistration(cmd);
				break;
			case 90111:
				handleEvent90111(cmd);
				break;
			case 90112:
				handleSendData(cmd);
				break;
			case 90114:
				handleEvent90114(cmd);
				break;
			case 90115:
				handleEvent90115(cmd);
				break;
			case 90118:
				doNtfCredentialLogin(cmd);
				break;
			case 90120:
				handleEndpointUpdate(cmd);
				break;
			case 90150:
				handleEvent90150(cmd);
				break;
			case 90151:
				handleEvent90151(cmd);
				break;
			case 90152:
				// The deletion payload carries only the group URI, so it is handed straight to
				// deleteDgGroup without a separate handler.
				deleteDgGroup(((BNDGGroupDeletedReqArgs) cmd.getEntity()).getGroupUri());
				break;
			case 90153:
				handleEvent90153(cmd);
				break;
			case 90154:
				handleEvent90154(cmd);
				break;
			case 90155:
				handleEvent90155(cmd);
				break;
			case 90156:
				handleEvent90156(cmd);
				break;
			case 90157:
				handleEvent90157(cmd);
				break;
			case 90158:
				handleEvent90158(cmd);
				break;
			case 90159:
				handleEvent90159(cmd);
				break;
			case 90160:
				handleEvent90160(cmd);
				break;
			case 90162:
				handleEvent90162(cmd);
				break;
			case 90163:
				handleEvent90163(cmd);
				break;
			case 90175:
				handleEvent90175(cmd);
				break;
			case 90176:
				handleEvent90176(cmd);
				break;
			case 90177:
				handleEvent90177(cmd);
				break;
			case 90178:
				handleEvent90178(cmd);
				break;
			case 90180:
				handleGroupInvite(cmd);
				break;
			case 90182:
				handleEvent90182(cmd);
				break;
			case 90189:
				handleEvent90189(cmd);
				break;
			case 90190:
				handleEvent90190(cmd);
				break;
			case 90191:
				handleEvent90191(cmd);
				break;
			case 90192:
				handleEvent90192(cmd);
				break;
			case 90193:
				handleEvent90193(cmd);
				break;
			case 90194:
				handleEvent90194(cmd);
				break;
			default:
				break;
		}
	}

	/**
	 * Turns a credential notification into a login request. The random key from the server is
	 * passed as the password, and login type 2 marks this path apart from a normal password login.
	 */
	private void doNtfCredentialLogin(CmdEntity cmd) {
		NTFCrdentialRspArgs args = (NTFCrdentialRspArgs) cmd.getEntity();
		String mobileno = args.getMobileno();
		String randomkey = args.getRandomkey();
		if (DebugLog.enabled) {
			DebugLog.log("ReceiverLogic", "doNtfCredentialLogin: mobileno = " + mobileno);
		}
		Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", AccountState.getUserId());
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", mobileno);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_PASSWORD", randomkey);
		intent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA", SmsPasswordLogic.smsLoginKa);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 2);
		// The intent goes through the service's own dispatcher rather than a broadcast, so only
		// the service's action handling sees it.
		service.dispatchAction(intent);
	}

	/**
	 * Records a group invitation in two places: a system message row, then the system conversation
	 * entry, and then notifies the service.
	 */
	private void handleGroupInvite(CmdEntity cmd) {
		BNPGInviteJoinGroupV5ReqArgs args = (BNPGInviteJoinGroupV5ReqArgs) cmd.getEntity();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		String nickName;
		try {
			// The current user's nick name fills msg_content_extra1. When no user row exists it
			// becomes "", so the column is never null here.
			cursor = service.getContentResolver()
					.query(ProviderUris.userUri, new String[] { "nick_name" }, "_id=?",
							new String[] { "" + service.getCurrentUserId(-1) }, null);
			if (cursor != null && cursor.moveToNext()) {
				nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
			} else {
				nickName = "";
			}
		} finally {
			// The cursor is closed in finally so a failed read does not leak it.
			if (cursor != null) {
				cursor.close();
			}
		}
		values.put("msg_title", args.getInviteGroupName());
		values.put("msg_content", args.getInviteInviterNickname());
		values.put("msg_content_extra1", nickName);
		values.put("msg_create_time", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
		values.put("msg_operation_result", Integer.valueOf(3));
		values.put("msg_operation_type", Integer.valueOf(2));
		values.put("msg_sender_identifier", args.getInviteGroupUri());
		// Both the full group URI and the id extracted from it are stored, so readers can use
		// either one without parsing again.
		values.put("msg_content_extra2", extractGroupId(args.getInviteGroupUri()));
		values.put("msg_sender_uri", args.getInviteInviterUri());
		values.put("msg_type", Integer.valueOf(-5));
		service.getContentResolver().insert(ProviderUris.systemMessageUri, values);
		values.clear();
		values.put("message_category", Integer.valueOf(3));
		values.put("display_title", args.getInviteInviterNickname());
		values.put("message_type", Integer.valueOf(-5));
		values.put("content", args.getInviteGroupName());
		values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
		values.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
		values.put("target", "system_target");
		// -1 is the same id used in the notify intent below, which ties the conversation row to
		// the system target rather than to a contact.
		updateConversation(values, -1);
		Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
		intent.putExtra("message_category", 3);
		intent.putExtra("message_type", -5);
		intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
		intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(-1));
		// Delivered by calling onStartCommand directly, unlike the permission handlers, which use
		// sendBroadcast.
		service.onStartCommand(intent, 0, 0);
	}

	/**
	 * Each event in one command produces its own system message, conversation update and
	 * broadcast, so a batch of N requests sends N notifications.
	 */
	private void handlePermissionRequest(CmdEntity cmd) {
		for (RequestEvent event : ((BNPermissionRequestV5ReqArgs) cmd.getEntity()).getEvents()) {
			int userId = event.getUserId();
			Cursor cursor = null;
			String displayName;
			try {
				cursor = service.getContentResolver()
						.query(ProviderUris.contactUri, null, "user_id = ? ",
								new String[] { String.valueOf(userId) }, null);
				// Only the first matching contact row is used. With no row, displayName stays null
				// and is stored as the conversation content as is.
				if (cursor != null && cursor.moveToFirst()) {
					String sid = cursor.getString(cursor.getColumnIndex("sid"));
					displayName = cursor.getString(cursor.getColumnIndex("local_name"));
					String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
					String mobileNo = cursor.getString(cursor.getColumnIndex("mobile_no"));
					// fall back from local name to nick name, mobile number and finally sid
					if (TextUtils.isEmpty(displayName) || displayName.trim().length() <= 0) {
						if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
							displayName = nickName;
						} else if (!TextUtils.isEmpty(mobileNo) && mobileNo.trim().length() > 0
								&& RegexUtil.matches("^[1][3-8]+\\d{9}$", mobileNo)) {
							displayName = mobileNo;
						} else {
							displayName = sid;
						}
					}
				} else {
					displayName = null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The request row stores the user id as the sender identifier but has no title; the
			// name goes only to the conversation content.
			ContentValues values = new ContentValues();
			values.put("msg_type", Integer.valueOf(-2));
			values.put("msg_sender_identifier", Integer.valueOf(userId));
			values.put("msg_create_time",
					DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
			values.put("msg_operation_result", Integer.valueOf(3));
			service.getContentResolver().insert(ProviderUris.systemMessageUri, values);
			values.clear();
			values.put("message_category", Integer.valueOf(3));
			values.put("message_type", Integer.valueOf(-2));
			values.put("last_active_date",
					DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
			values.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
			values.put("target", "system_target");
			values.put("content", displayName);
			updateConversation(values, -1);
			Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
			intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(userId));
			intent.putExtra("message_category", 3);
			intent.putExtra("message_type", -1);
			intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
			service.sendBroadcast(intent);
		}
	}

	/**
	 * Handles permission grants. Only events whose permission is "identity" are recorded; all
	 * others are skipped without notice.
	 */
	private void handlePermissionResponse(CmdEntity cmd) {
		for (ResponseEvent event : ((BNPermissionResponseV5ReqArgs) cmd.getEntity()).getEvents()) {
			if (event.getPermission().equals("identity")) {
				int userId = event.getUserId();
				Cursor cursor = null;
				String displayName;
				try {
					cursor = service.getContentResolver()
							.query(ProviderUris.contactUri, null, "user_id = ? ",
									new String[] { String.valueOf(userId) }, null);
					// The display name is resolved with the same fallback as
					// handlePermissionRequest: local name, then nick name, then a matching mobile
					// number, then sid.
					if (cursor != null && cursor.moveToFirst()) {
						String sid = cursor.getString(cursor.getColumnIndex("sid"));
						displayName = cursor.getString(cursor.getColumnIndex("local_name"));
						String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
						String mobileNo = cursor.getString(cursor.getColumnIndex("mobile_no"));
						// fall back from local name to nick name, mobile number and finally sid
						if (TextUtils.isEmpty(displayName) || displayName.trim().length() <= 0) {
							if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
								displayName = nickName;
							} else if (!TextUtils.isEmpty(mobileNo) && mobileNo.trim().length() > 0
									&& RegexUtil.matches("^[1][3-8]+\\d{9}$", mobileNo)) {
								displayName = mobileNo;
							} else {
								displayName = sid;
							}
						}
					} else {
						displayName = null;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				ContentValues values = new ContentValues();
				values.put("msg_type", Integer.valueOf(-3));
				values.put("msg_sender_identifier", Integer.valueOf(userId));
				values.put("msg_create_time",
						DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
				values.put("msg_operation_result", Integer.valueOf(3));
				// Unlike the request path, the resolved name is also stored as the message title.
				values.put("msg_title", displayName);
				service.getContentResolver().insert(ProviderUris.systemMessageUri, values);
				values.clear();
				values.put("message_category", Integer.valueOf(3));
				values.put("message_type", Integer.valueOf(-3));
				values.put("last_active_date",
						DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
				values.put("send_sort_key", Long.valueOf(System.currentTimeMillis()));
				values.put("target", "system_target");
				values.put("content", displayName);
				updateConversation(values, -1);
				Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
				intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID",
						String.valueOf(userId));
				intent.putExtra("message_category", 3);
				intent.putExtra("message_type", -3);
				intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
				service.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 处理登录到其他设备
	 */
	private void handleEndpointUpdate(final CmdEntity cmd) {
		List<BNChangedEndpoint> ep = ((BNUpdateEndpointReqArgs) cmd.getEntity()).getChangedEndpointList();
		// A null endpoint list is treated as no change.
		if (ep != null) {
			for (BNChangedEndpoint item : ep) {
				// 不是自己并且是注册类型则发送广播
				if ("false".equals(item.getIsSelf()) && "register".equals(item.getAction())) {
					Intent i = new Intent(
							"cn.com.bellarex.logic.ReceiverLogic.ACTION_MUTIL_LOGIN");
					i.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MUTIL_LOGIN_DEVICE",
							item.getDeviceType());
					service.sendBroadcast(i);
				}
			}
		}
	}

	private void handleRegistration(CmdEntity cmd) {
		BNRegistrationReqArgs args = (BNRegistrationReqArgs) cmd.getEntity();
		service.sendBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION")
				.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE",
						args.getEventTypeValue()));
	}

	/**
	 * Opens a fresh chunk list for the conversation. A repeated create for the same id replaces
	 * the list and drops any chunks already collected.
	 */
	private void handleCreateConv(CmdEntity cmd) {
		String convId = ((BNMMCreateConvReqArgs) cmd.getEntity()).getConvId();
		// A null conversation id is ignored, so later data for it is never buffered.
		if (convId != null) {
			audioChunks.put(convId, new ArrayList<>());
		}
	}

	/**
	 * Appends one decoded chunk, in arrival order, to the list opened by handleCreateConv. Data
	 * for an id with no open list is dropped.
	 */
	private void handleSendData(CmdEntity cmd) {
		BNMMSendDataReqArgs args = (BNMMSendDataReqArgs) cmd.getEntity();
		String convId = args.getConvId();
		if (convId != null) {
			ArrayList<byte[]> list = audioChunks.get(convId);
			if (list != null) {
				// Flag 0 is Base64.DEFAULT. Chunks are kept decoded so they can later be joined
				// byte for byte.
				list.add(Base64.decode(args.getData(), 0));
			}
		}
	}
}
