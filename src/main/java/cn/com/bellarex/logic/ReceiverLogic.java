/*
 * Routes server push commands, chosen by numeric id in dispatchEvent, to handlers that write the
 * results into the app's content provider and then announce them with broadcasts. Chat, voice,
 * image and system messages become message, rich-text and system-message rows, and each one also
 * passes through updateConversation, which keeps the recent-conversation row and its unread count
 * current. Contact pages, presence and user-info syncs rebuild the contact, contact-group and
 * relation tables, and a static CountDownLatch holds presence back until the last contact page is
 * stored. Group lists and group info for discussion groups and for the groups under pgGroupUri are
 * merged in batches, with incoming info buffered and flushed by a timer or as soon as ten entries
 * wait. Image messages are completed only after their text segment, thumbnail and file link have
 * all arrived, and PictureMessageBuffer tracks this per lowercased file name.
 */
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
import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.message.media.RichTextParser;
import cn.com.bellarex.message.media.RichTextParser.Segment;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.group.DGShareContent;
import cn.com.bellarex.protobuf.group.DGShareContentFile;
import cn.com.bellarex.protobuf.group.DGShareContentThumb;
import cn.com.bellarex.protobuf.group.DGShareMultimediaFile;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseReqArgs;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGShareMultimediaFile;
import cn.com.bellarex.protobuf.receiver.BNAddBuddyApplicationV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5Group;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5PersonalProperty;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNChangedEndpoint;
import cn.com.bellarex.protobuf.receiver.BNDGExitGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGGetGroupListReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGGroupDeletedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGJoinGroupReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGPropertyChangedReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareContentReqArgs;
import cn.com.bellarex.protobuf.receiver.BNDGReceiveShareMultimediaRequest;
import cn.com.bellarex.protobuf.receiver.BNMMCreateConvReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendDataReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendFinishReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendImageNotifyReqArsg;
import cn.com.bellarex.protobuf.receiver.BNNotifyCollectionReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGApproveResultReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5Member;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGExitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupDeletedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListReq;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5GroupMember;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5Group;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5GroupMember;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveMessageV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareContentRequest;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareMultimediaReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSystemMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNUpdateEndpointReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.ContactGroup;
import cn.com.bellarex.protobuf.receiver.ContactListInfo01;
import cn.com.bellarex.protobuf.receiver.NTFCrdentialRspArgs;
import cn.com.bellarex.protobuf.receiver.PGShareContent;
import cn.com.bellarex.protobuf.receiver.PGShareContentFile;
import cn.com.bellarex.protobuf.receiver.PGShareContentThumb;
import cn.com.bellarex.protobuf.receiver.Personal;
import cn.com.bellarex.protobuf.receiver.RequestEvent;
import cn.com.bellarex.protobuf.receiver.ResponseEvent;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionDatabaseHelper;
import cn.com.bellarex.store.FetionProvider;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;

import com.feinno.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

/**
 * 类的功能描述: 处理服务器推送消息的逻辑类
 *
 * Handles pushed receive commands: discussion group messages and shared images, image
 * notifications and system messages, and fills ContentValues for personal and buddy rows.
 *
 * Receives server pushes for group lists, group info, per-user group settings and group messages,
 * and writes them to the content provider in batches.
 */
public class ReceiverLogic extends BaseLogic {

	private static boolean contactsLoaded = false;
	private static boolean groupsLoaded = false;
	private static boolean pgGroupsLoaded = false;
	/**
	 * Created by the first saveContactPage call and counted down once the last contact page has
	 * been stored. updatePresence waits on it, so presence is not written before the contact rows
	 * it updates. It is static and is assigned only while it is null, so after the first completed
	 * sync it stays at zero and later waits return at once.
	 */
	private static CountDownLatch syncLatch = null;
	private int receivedCount;
	private int expectedCount;
	private final String logTag;
	private final String pictureType;
	private final String contactTag;
	/**
	 * Recent message ids that rememberMessageId uses to drop repeated pushes, oldest first and
	 * capped at MESSAGE_ID_CACHE_SIZE entries. It is held only in memory, so a new ReceiverLogic
	 * starts with an empty history and accepts any id once.
	 */
	private final LinkedList<String> pendingIds;
	/**
	 * Discussion-group URIs that syncGroupList found on the server but not in the local table.
	 * When info for such a URI arrives, syncGroups inserts a row instead of updating one, then
	 * drops the URI from this list.
	 */
	private final ArrayList<String> dgGroupUris;
	/**
	 * Discussion-group info waiting for syncGroups. It is read and changed only while holding
	 * lock, and it is cleared only after the batch that writes it succeeds.
	 */
	private final ArrayList<BNAsynDGGetGroupInfoReqArgs.Group> pendingGroups2;
	/**
	 * Guards pendingGroups2 and flushTask2, which the push thread and the timer2 thread both use.
	 */
	private final Object lock;
	/**
	 * Runs the delayed FlushTask for discussion-group info on its own background thread.
	 */
	private final Timer timer2;
	/**
	 * The most recently scheduled FlushTask. It is replaced by a fresh task whenever the delay
	 * restarts, because a TimerTask that has been cancelled cannot be scheduled again.
	 */
	private FlushTask flushTask2;
	/**
	 * Running total of the presence entries received since this object was created. It is used
	 * only in the debug log written by batchUpdatePresence.
	 */
	private int pendingCount;
	/**
	 * Blacklisted user ids. saveContactPage replaces the list with the ids from a page's blacklist
	 * when that blacklist is non-empty. While the list is still null, putBuddyValuesWithStatus
	 * loads it from rows marked is_blocked 1. insertBuddies and updateBuddies skip every id in it.
	 */
	private List<Integer> blackUserIds;
	/**
	 * Contact-list version taken from page 1 of a contact sync and written to the user row once
	 * the last page has been stored.
	 */
	private String contactVersion;
	/**
	 * Collects every buddy and chat-friend id seen across the pages of one contact sync. Page 1
	 * opens it with "(", and the last page closes it into the "not in" list that removes stale
	 * contacts.
	 */
	private StringBuffer logBuffer;
	/**
	 * Guards pendingGroups and flushTask, the buffer of group info that flushGroupInfo writes to
	 * the pgGroupUri table.
	 */
	private final Object groupLock;
	/**
	 * Group info for the pgGroupUri table waiting for flushGroupInfo. It is cleared only after its
	 * batch succeeds.
	 */
	private final List<BNAsynPGGetGroupInfoV5Group> pendingGroups;
	/**
	 * Runs the delayed ContactReloadTask that flushes pendingGroups.
	 */
	private final Timer timer;
	/**
	 * The most recently scheduled ContactReloadTask. It is replaced on each restart of the
	 * two-second delay in receiveGroupInfo.
	 */
	private ContactReloadTask flushTask;
	/**
	 * Collects the parts of image messages from groups stored under pgGroupUri.
	 * receiveGroupMessage adds the segments and message ids, and handleShareContent adds the
	 * thumbnails and file links.
	 */
	PictureMessageBuffer pictureBuffer;
	/**
	 * The same buffering for discussion-group image messages. handleGroupMessage adds the segments
	 * and message ids, and handleGroupShareContent adds the thumbnails and file links.
	 */
	PictureMessageBuffer groupCache;
	/**
	 * Gives every handler its content resolver, broadcasts, network submission and the value of
	 * getStatusCode(-1). The handlers compare that value with user ids to spot the logged-in user
	 * and use it as the user row _id.
	 */
	private final FetionService service;
	/**
	 * Base64-decoded audio data for each voice conversation id. handleCreateConv starts an entry
	 * empty, handleSendData appends to it, and receiveVoiceMessage writes the collected data out
	 * to a file.
	 */
	private final HashMap<String, ArrayList<byte[]>> audioChunks;
	/**
	 * Performs the audio downloads for both kinds of group. The constructor configures it from
	 * per-account server settings.
	 */
	protected final FileTransfer fileTransferClient;

	/**
	 * Reads two per-account server settings to configure fileTransferClient. A missing or
	 * malformed setting leaves that part of the client unconfigured by this code.
	 */
	public ReceiverLogic(FetionService fetionService) {
		super(fetionService);
		logTag = "ReceiverLogic";
		pictureType = "picture";
		contactTag = "ContactTag";
		pendingMessage = null;
		pendingIds = new LinkedList<>();
		dgGroupUris = new ArrayList<>();
		pendingGroups2 = new ArrayList<>();
		lock = new Object();
		timer2 = new Timer("updateDgInfoTimer");
		this.flushTask2 = null;
		pendingCount = 0;
		blackUserIds = null;
		contactVersion = null;
		logBuffer = null;
		groupLock = new Object();
		pendingGroups = new ArrayList<>();
		timer = new Timer("updatePgInfoTimer");
		flushTask = null;
		pictureBuffer = new PictureMessageBuffer();
		groupCache = new PictureMessageBuffer();
		service = fetionService;
		audioChunks = new HashMap<>();
		fileTransferClient = new FileTransfer();
		ownerUri = AccountState.getUri();
		// A size given as a numeric string becomes the size limit. Any other value, including
		// null, is ignored.
		String maxSize = ServerConfig.getString(service, AccountState.getLoginName(), "max-share-content-size", null);
		if (RegexUtil.isNumeric(maxSize)) {
			fileTransferClient.setSizeLimit(Long.parseLong(maxSize));
		}
		String forbiddenTypes = ServerConfig.getString(service, AccountState.getLoginName(),
				"forbidden-share-content-type", null);
		// Only a value that contains ';' is applied. For example "a;b" becomes {"a","b"}, while a
		// single entry with no ';' is not passed on at all.
		if (forbiddenTypes != null && forbiddenTypes.contains(";")) {
			fileTransferClient.setAllowedExtensions(forbiddenTypes.split(";"));
		}
	}

	/**
	 * Picks the handler from the command id carried by the entity. Each handler casts getEntity()
	 * to the argument type for its id, so an id must arrive with its matching payload or the cast
	 * throws ClassCastException. Ids with no case fall to default and are dropped without any log.
	 */
	public void dispatchEvent(CmdEntity cmd) {
		switch (cmd.getCmd()) {
			case 90102:
				handleCreateConv(cmd);
				break;
			case 90103:
				handleSendImageNotify(cmd);
				break;
			case 90104:
				handlePermissionResponse(cmd);
				break;
			case 90105:
				handlePermissionRequest(cmd);
				break;
			case 90106:
				receiveSystemNotice(cmd);
				break;
			case 90108:
				onOfflineMessage(cmd);
				break;
			case 90109:
				handleRegistration(cmd);
				break;
			case 90111:
				receiveVoiceMessage(cmd);
				break;
			case 90112:
				handleSendData(cmd);
				break;
			case 90114:
				handleSystemMessage(cmd);
				break;
			case 90115:
				handleNotifyCollection(cmd);
				break;
			case 90118:
				doNtfCredentialLogin(cmd);
				break;
			case 90120:
				handleEndpointUpdate(cmd);
				break;
			case 90150:
				handleGroupShareMultimedia(cmd);
				break;
			case 90151:
				exitGroup(cmd);
				break;
			case 90152:
				// The deletion payload carries only the group URI, so it is handed straight to
				// deleteGroup without a separate handler.
				deleteGroup(((BNDGGroupDeletedReqArgs) cmd.getEntity()).getGroupUri());
				break;
			case 90153:
				inviteJoinGroup(cmd);
				break;
			case 90154:
				joinGroup(cmd);
				break;
			case 90155:
				handleGroupMessage(cmd);
				break;
			case 90156:
				onGroupPropertyChanged(cmd);
				break;
			case 90157:
				queueGroupInfo(cmd);
				break;
			// This id is accepted, but handleIgnored has an empty body, so the push is consumed
			// without effect.
			case 90158:
				handleIgnored(cmd);
				break;
			case 90159:
				syncGroupList(cmd);
				break;
			case 90160:
				handleGroupShareContent(cmd);
				break;
			case 90162:
				receiveGroupInfo(cmd);
				break;
			case 90163:
				receivePersonalProperties(cmd);
				break;
			case 90175:
				handleAuthorizeApprove(cmd);
				break;
			case 90176:
				handleDeleteMember(cmd);
				break;
			case 90177:
				handleExitGroup(cmd);
				break;
			case 90178:
				handleGroupDeleted(cmd);
				break;
			case 90180:
				handleGroupInvite(cmd);
				break;
			case 90182:
				handleJoinGroup(cmd);
				break;
			case 90189:
				handlePgPermissionChanged(cmd);
				break;
			case 90190:
				handlePgPresenceChanged(cmd);
				break;
			case 90191:
				receiveGroupMessage(cmd);
				break;
			case 90192:
				onPgGroupList(cmd);
				break;
			case 90193:
				handleShareMultimedia(cmd);
				break;
			case 90194:
				handleShareContent(cmd);
				break;
			default:
				break;
		}
	}

	/**
	 * Turns a pushed credential into a login request. The mobile number and random key go in as
	 * user name and password, together with login type 2 and the SMS login key. The intent is
	 * handed to the service's own dispatchAction rather than sent as a broadcast.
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
		intent.putExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA", SmsPasswordLogic.smsGuid);
		intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 2);
		service.dispatchAction(intent);
	}

	/**
	 * Records a group invitation in two places: a system message row, then the system conversation
	 * entry, and then broadcasts a new-message notice.
	 */
	private void handleGroupInvite(CmdEntity cmd) {
		BNPGInviteJoinGroupV5ReqArgs args = (BNPGInviteJoinGroupV5ReqArgs) cmd.getEntity();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		String nickName;
		try {
			// Reads the local user's nick name from the user row whose _id is getStatusCode(-1). A
			// missing row yields the empty string, which is then stored as msg_content_extra1.
			cursor = service.getContentResolver()
					.query(ProviderUris.userUri, new String[] { "nick_name" }, "_id=?",
							new String[] { "" + service.getStatusCode(-1) }, null);
			if (cursor != null && cursor.moveToNext()) {
				nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
			} else {
				nickName = "";
			}
		} finally {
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
		// extractGroupId needs an '@' at index 6 or later in the invite URI. Without one its
		// substring call throws, and the method stops before the system message is inserted.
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
		// userId -1 makes updateConversation skip the contact-name lookup and keep "system_target"
		// as the key. Buddy applications, permission events and approvals also share that single
		// system conversation row.
		updateConversation(values, -1);
		Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
		intent.putExtra("message_category", 3);
		intent.putExtra("message_type", -5);
		intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 3);
		intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", String.valueOf(-1));
		service.sendBroadcast(intent);
	}

	/**
	 * Handles each request event on its own. It resolves a display name for the requesting user,
	 * stores a system message of type -2, bumps the shared system conversation and broadcasts. For
	 * a user with no contact row the name is null, and the conversation shows no name.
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
							// Reached only when the number matches ^[1][3-8]+\d{9}$: a 1, then one
							// or more digits from 3 to 8, then exactly nine digits at the end. An
							// eleven-digit number with a 3 to 8 in second place passes. A number
							// with 0, 2 or 9 in second place falls through to sid.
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
			// The resolved name goes into the conversation content, so the list shows who asked.
			// The system message row itself stores only the numeric user id.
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
	 * Follows the same pattern as handlePermissionRequest, but with type -3. Only events whose
	 * permission is "identity" are recorded, and the name is also stored as msg_title. Events for
	 * any other permission are skipped without trace.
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
		// A null endpoint list means there is nothing to report. Each other endpoint that is
		// registering gets its own broadcast carrying its device type, and the self check compares
		// against the string "false". So two such endpoints in one push produce two broadcasts.
		List<BNChangedEndpoint> ep = ((BNUpdateEndpointReqArgs) cmd.getEntity()).getChangedEndpointList();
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

	/**
	 * Forwards the registration event type unchanged as a broadcast extra. No database work is
	 * done.
	 */
	private void handleRegistration(CmdEntity cmd) {
		BNRegistrationReqArgs args = (BNRegistrationReqArgs) cmd.getEntity();
		service.sendBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION")
				.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE",
						args.getEventTypeValue()));
	}

	/**
	 * Opens the buffer for a new voice conversation, and handleSendData drops data for any id that
	 * was not opened here. A repeated create for the same id replaces the buffer and discards the
	 * data collected so far.
	 */
	private void handleCreateConv(CmdEntity cmd) {
		String convId = ((BNMMCreateConvReqArgs) cmd.getEntity()).getConvId();
		if (convId != null) {
			audioChunks.put(convId, new ArrayList<>());
		}
	}

	private void handleSendData(CmdEntity cmd) {
		BNMMSendDataReqArgs args = (BNMMSendDataReqArgs) cmd.getEntity();
		String convId = args.getConvId();
		if (convId != null) {
			ArrayList<byte[]> list = audioChunks.get(convId);
			if (list != null) {
				// Flag 0 is Base64.DEFAULT. Chunks are kept in arrival order, which is the order
				// receiveVoiceMessage writes them to the file.
				list.add(Base64.decode(args.getData(), 0));
			}
		}
	}

    private static boolean retryPending = false;

    private static boolean initialized = false;

    private Map<String, ContentValues> cachedValues;

    /**
     * Completes a voice message. It writes the buffered chunks behind a fixed header into an .amr
     * file, tells the server the download finished, then stores the message, rich-text and
     * conversation rows and sends a notice. Nothing happens unless handleCreateConv opened the
     * conversation id and its second dot-separated part is numeric.
     */
    private void receiveVoiceMessage(CmdEntity entity) {
        BNMMSendFinishReqArgs req = (BNMMSendFinishReqArgs) entity.getEntity();
        LogUtil.logAction("\u7528\u6237\u63a5\u6536\u8bed\u97f3\u6d88\u606f");
        final String targetConvId = req.getConvId();
        long messageId;
        if (!TextUtils.isEmpty(targetConvId)) {
            ArrayList<byte[]> be = audioChunks.get(targetConvId);
            if (be != null) {
                // The sender's user id is the second '.'-separated part of the conversation id.
                // For "x.12345.y" the remote id is "12345". An id with no dot leaves one part, and
                // the message is skipped.
                String[] subsplit_remote = targetConvId.toString().split("\\.");
                if (subsplit_remote != null && subsplit_remote.length >= 2
                        && RegexUtil.isNumeric(subsplit_remote[1])) {
                    String remote = subsplit_remote[1];
                    String path = Config.getPublicDir(Config.messageAudioDir)
                            + File.separator + System.currentTimeMillis()
                            + ".amr";
                    try {
                        // Any file already at this path is deleted, and its parent directory is
                        // created before the stream opens. The file name is the current time in
                        // milliseconds.
                        FileUtils.delete(new File(path));
                        FileUtils.ensureParentDir(new File(path));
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
                    // This runs even after a write failure, because the catch above only prints.
                    // In that case the message rows still point at the path.
                    MMFinishDownloadReqArgs ifd = new MMFinishDownloadReqArgs();
                    ifd.setConvId(targetConvId);
                    SocketRequest<MMFinishDownloadReqArgs, MMFinishDownloadRspArgs> r = new SocketRequest<MMFinishDownloadReqArgs, MMFinishDownloadRspArgs>(
                            ifd, null);
                    // The finish notice is submitted with a null callback, so its response is
                    // never examined here.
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
                    // A non-empty flag stored in GlobalConfig for this conversation id marks the
                    // message as send_flag 0 and is passed on as message_al. The flag is cleared
                    // right after it is read, so it applies to this one message only.
                    String al = Config.GlobalConfig.getString2(targetConvId, "");
                    if (!TextUtils.isEmpty(al)) {
                        msg_addContenValue.put("send_flag", 0);
                    } else {
                        msg_addContenValue.put("send_flag", 1);
                    }
                    Config.GlobalConfig.putString2(targetConvId, "");
                    msg_addContenValue.put("send_status", 1);
                    ContentResolver resolver = service.getContentResolver();
                    // parseId needs the insert to return a URI. The new message id links the
                    // rich-text row of type 3, which holds the file path, the conversation id and
                    // the duration from the request.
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
                    // The part passed the numeric check above, so it parses. The id lets
                    // updateConversation look up the contact's name and key a new conversation row
                    // by user id.
                    int _target = Integer.valueOf(remote);
                    updateConversation(recconvaddContenValue, _target);
                    Intent in = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
                    in.putExtra("message", "\u3010\u8bed\u97f3\u3011");
                    in.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", remote);
                    in.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 1);
                    // No notice is broadcast when the flag is "sms" or "cc". With no flag, or with
                    // any other value, the notice is sent.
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
     * Reconciles the local discussion-group table with the server's list. When local rows exist
     * and the stored discussion_group_version equals the server version, it returns without any
     * change. Otherwise it works out which URIs to add and which to remove and hands both lists to
     * applyGroupChanges.
     */
    private void syncGroupList(CmdEntity entity) {
        BNDGGetGroupListReqArgs req = (BNDGGetGroupListReqArgs) entity
                .getEntity();
        String serverVersion = req.getVersion();
        List<String> serverDgUris = req.getUriList();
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
                // With no local rows the version check is skipped. localDgUris then stays empty
                // and every server URI is treated as new.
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

        // Both differences use List.contains, so the cost grows with the product of the two list
        // sizes. Example: local {A,B} and server {B,C} give delete {A} and insert {C}.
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

    private void applyGroupChanges(List<String> insertDgUris,
            List<String> deleteDgUris, String serverVersion) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // New URIs get no row here. Remembering them makes syncGroups insert the row once the
        // group info push for that URI arrives.
        for (String insertDgUri : insertDgUris) {
            dgGroupUris.add(insertDgUri);

        }

        // For each removed group, its relationship rows, its messages and the group row itself are
        // added to the same batch.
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

        // The version update is appended every time. So the batch runs and stores the server
        // version even when nothing was added or removed.
        ContentValues cv = new ContentValues();
        cv.put("discussion_group_version", serverVersion);
        operations.add(ContentProviderOperation
                .newUpdate(ProviderUris.userUri)
                .withValues(cv)
                .withSelection("_id=?",
                        new String[] { service.getStatusCode(-1) + "" })
                .build());
        // A failed batch is only printed. By then dgGroupUris has already been extended with the
        // new URIs.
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
     * Stores a buddy application as a system message of type -1 that carries the applicant's uri,
     * id and description. It then bumps the shared system conversation and broadcasts with the
     * applicant's id as a string.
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
     * Applies a member leaving a discussion group as one batch. The batch removes that member's
     * relationship row, stores the new member major version with a member count one lower, and
     * adds a system message with member_action 2 that names the member.
     */
    private void exitGroup(CmdEntity entity) {
        BNDGExitGroupReqArgs req = (BNDGExitGroupReqArgs) entity.getEntity();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String groupUri = req.getGroupUri();
        {
            // The count is read before the batch, so the decrement starts from the local value.
            // For example, 5 stored gives 4 written, whatever count the server holds.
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
            // The values -100 and the nick name "system" mark this as a generated membership row
            // rather than a member's message. joinGroup writes the same pair.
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
     * Removes a discussion group and every row keyed by its URI: relationship rows, messages, the
     * group row and its recent conversation. All four deletes run in one batch, and then a
     * broadcast carries the URI and the group name.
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

        // The name must be read before the batch runs, because the batch deletes the row it comes
        // from. An empty name falls back to the URI, and a missing row leaves the name null in the
        // broadcast.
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
            // The delete broadcast is sent only when applyBatch returns normally.
            Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_DELETE");
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_URI", groupUri);
            intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_NAME", groupName);
            service.sendBroadcast(intent);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Other exceptions from the batch or the broadcast are caught as well. They are only
            // logged, and only when debug logging is on.
            if (DebugLog.enabled) {
                DebugLog.log("ReceiverLogic", e.getMessage());
            }
        }
    }

    /**
     * Creates the discussion-group row from the invitation alone, with version and
     * member_major_version both 0 and the counts taken from the invite. No relationship rows or
     * member rows are added.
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

    /**
     * Applies a member joining a discussion group as one batch. The batch adds a relationship row,
     * a member row when GroupLogic reports none for that member, the new major version with the
     * local count plus one, and a system message with member_action 1. ACTION_DG_JOIN is broadcast
     * only after the batch succeeds.
     */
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
            // The member check and the count read both run before the batch. So the values they
            // supply reflect the table as it was when this push arrived.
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
                        .newInsert(ProviderUris.discussionGroupMemberUri)
                        .withValues(values).build();
                operations.add(addMember);
            }

        }

        {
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
        // Everything below runs under lock, which FlushTask also takes. So adding groups and
        // flushing them can never interleave.
        synchronized (lock) {
            pendingGroups2.addAll(groups);

            if (pendingGroups2.size() >= 10) {
                boolean cancelled = true;
                // A task marked done has already flushed, so it is left alone. cancel() returns
                // false when the task has already started. Because lock is held here, such a task
                // is waiting to enter its synchronized block and will flush every pending group
                // itself, so the flush here is skipped.
                if (flushTask2 != null && !flushTask2.isDone()) {
                    cancelled = flushTask2.cancel();
                    flushTask2 = null;
                }
                if (cancelled) {
                    // Example: 4 groups are pending and a push of 7 more arrives. The total of 11
                    // reaches the threshold, so the timer is cancelled and all 11 are written at
                    // once in one batch.
                    syncGroups();
                }
            } else {
                boolean cancelled = true;
                if (flushTask2 != null && !flushTask2.isDone()) {
                    cancelled = flushTask2.cancel();
                    flushTask2 = null;
                }
                // Each push below the threshold restarts the two-second wait. Pushes of 3 and then
                // 2 groups one second apart end in a single flush of 5, about two seconds after
                // the second push.
                if (cancelled) {
                    flushTask2 = new FlushTask();
                    timer2.schedule(flushTask2, 2000L);

                }
            }
        }
    }

    /**
     * Timer task that flushes pendingGroups2 under lock. done is set after the flush, so
     * queueGroupInfo can tell a finished task from one still pending.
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

    private final String ownerUri;

    /**
     * 同步最新的群组
     */
    private void syncGroups() {
        // Must run with lock held, as both callers do. It builds one batch from every pending
        // group: an insert when the URI is waiting in dgGroupUris, otherwise an update by URI.
        // When a name is present it also adds a display_title update for the group's recent
        // conversation.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (final BNAsynDGGetGroupInfoReqArgs.Group group : pendingGroups2) {
            ContentValues values = new ContentValues();
            fillGroupValues(values, group);
            // A URI leaves dgGroupUris after its first use. So a second info push for the same new
            // group updates the row that the first push inserted.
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
            // The buffer is cleared only after a successful batch. On failure the same groups are
            // written again on the next flush, together with any that arrived in the meantime.
            pendingGroups2.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the fields that the push carries. An update built from these values leaves every
     * absent column as stored.
     */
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
        FetionProvider.resetSortKeyFromColumns(values, new String[] {"group_name"});
    }

    /**
     * 群组资料变化（群名称变化、群资料变化 更新本地数据库）
     * 
     * @param cmd
     */
    private void onGroupPropertyChanged(final CmdEntity cmd) {
        // Each changed group adds three operations to one batch: the update of the group row, a
        // notice message with member_action 3 and send_flag 2 that shows the new name, and the
        // title of its recent conversation. A failed batch is only printed.
        BNDGPropertyChangedReqArgs rspArgs = (BNDGPropertyChangedReqArgs) cmd.getEntity();
        List<BNDGPropertyChangedReqArgs.Group> groups = rspArgs.getGroupList();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (final BNDGPropertyChangedReqArgs.Group group : groups) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    "group_minor_version",
                    group.getGroupMemberMinorVersion());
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
        // A null entity, an empty message id or an id already in the message table ends processing
        // with no acknowledgement. Only a newly stored message is acknowledged to the server with
        // its user id, content type and message id.
        if (null == msg || null == msg.getEntity()) {
            return;
        }
        BNReceiveOfflineV5ReqArgs notice = (BNReceiveOfflineV5ReqArgs) msg.getEntity();
        String messageId = notice.getMessageId();
        if (DebugLog.enabled) {
            DebugLog.log("ReceiverLogic", "messageId ===  " + messageId + " ,,, context ===  "
                    + notice.getContext());
        }
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        noop();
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
        SocketRequest<ReceiveMessageResponseReqArgs, ReceiveMessageResponseRspArgs> request = new SocketRequest<ReceiveMessageResponseReqArgs, ReceiveMessageResponseRspArgs>(
                reqArgs, new NetworkManager.ResultCallback<ReceiveMessageResponseRspArgs>() {
                    @Override
                    public void onResult(final boolean success,
                            final ReceiveMessageResponseRspArgs args, final int cmdId) {
                        if (DebugLog.enabled) {
                            DebugLog.log("ReceiverLogic",
                                "receive message response is " + (args == null ? null : args.getStatusCode()));
                        }
                        // The response status is only logged. A failed acknowledgement does not
                        // undo the stored message.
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
        // message_al is taken out of the values before they are written. It only steers the unread
        // count and never reaches the conversation table as a column.
        String message_al = null;
        if (value.containsKey("message_al")) {
            message_al = value.getAsString("message_al");
            value.remove("message_al");
        }
        String target = value.getAsString("target");
        // updateSendStatus runs first. It refreshes the timestamps of an existing row and sets its
        // send_status to 1, and it does nothing when no row exists yet.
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
                // An existing row without a title gets the contact's name. That lookup only
                // returns something for a userId above 0.
                if (TextUtils.isEmpty(display_title)) {
                    String contactName = getContactName(userId);
                    if (!TextUtils.isEmpty(contactName)) {
                        value.put(
                                "display_title",
                                contactName);
                    }
                }
                // For "space_target" the existing row is deleted instead of having its unread
                // count changed.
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
                // Worked unread count for an existing row: a stored 4 with no message_al becomes
                // 5, with "cc" or "al" it stays 4, and with any other value such as "sms" it
                // becomes 5.
                cr.update(
                        ProviderUris.recentConversationUri,
                        value,
                        "target=?",
                        new String[] {target});
            } else {
                // A new row is inserted only when the query ran and returned no rows. A null
                // cursor skips both the update path and the insert path.
                if (c != null && c.getCount() == 0) {
                    if (userId > 0) {
                        String contactName = getContactName(userId);
                        if (!TextUtils.isEmpty(contactName)) {
                            value.put(
                                    "display_title",
                                    contactName);
                        }
                        // For a positive userId the target is rewritten as the numeric user id,
                        // and the contact's name becomes the title when one is found.
                        value.put("target", userId);
                    }
                    // A new row with "cc" or "al" starts with unread_count 0. In every other case
                    // the insert leaves unread_count out of the values.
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
        noop();
    }

    /**
     * 首先按照优先级“原有姓名》昵称》手机号》飞信号”在Contacts表中查询
     * 
     * @param userId
     */
    private String getContactName(final int userId) {
        // Returns null for a userId of 0 or below, when no contact row exists, or when all four
        // columns are empty.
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
     * Parses an English, weekday-first date with a time zone into epoch milliseconds and returns
     * them as a decimal string for send_sort_key. A null input also ends in the catch block.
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
     * Stores a one-to-one offline message. Rich media becomes one message row of type 5 plus a
     * rich-text row holding the media type and URL. Plain content is split by RichTextParser into
     * one row per segment, text as type 1 and images as type 2. Either way a conversation update
     * and a new-message broadcast follow.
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
        // send_sort_key comes from the server's sent date, so messages sort by send time rather
        // than by arrival.
        contentValues.put("send_sort_key",
                parseSentDate(notice.getSentdate()));
        String al = notice.getAl();
        // Only "sms" and "cc" are recorded on the message row, and either one turns send_flag to
        // 0.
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
            // The message row is inserted directly. The rich-text row is written only when that
            // insert returns a URI, and it is keyed by the new row id.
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
            // No message_al is passed on this path. So an existing conversation's unread count
            // rises by one even for "sms" or "cc", and the broadcast below is sent in every case.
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
            // A null or empty segment list stores nothing and sends no notice.
            if (segments != null && segments.size() > 0) {
                for (RichTextParser.Segment seg : segments) {
                    // Each segment row starts from a copy of the shared values, so the content and
                    // type of one segment never carry over into the next row.
                    ContentValues values = new ContentValues(
                            contentValues);
                    if (seg.isResource) {
                        // 是图片
                        message = "【图片】";
                        // An image segment's content is its path under the image directory.
                        // handleSendImageNotify later matches this exact path to fill in the
                        // downloaded file.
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

                    if (uri != null && seg.isResource) {
                        // 写入富文本的具体的子类消息内容表
                        long messageId = ContentUris.parseId(uri);
                        // richTextContentValues is reused for every image segment, and
                        // conversation_id and file_md5 are overwritten each time. file_md5 holds
                        // the image path, which is how the image notice finds the row.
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
                // The conversation shows the last segment. A message that ends with an image gets
                // type 2, and one that ends with text gets type 1 with that text.
                if (segments.size() > 0) {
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
                    // al is passed on as message_al, so updateConversation's rules decide the
                    // unread count for it. A null al counts as empty there. "sms" and "cc" also
                    // suppress the broadcast below.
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

    private static final String TAG = "ReceiverLogic";
    
    private static final String ACTION_ADD_BUDDY = "cn.com.bellarex.logic.ReceiverLogic.ACTION_ADD_BUDDY";
    private static final String ACTION_DELETE_BUDDY = "cn.com.bellarex.logic.ReceiverLogic.ACTION_DELETE_BUDDY";

    /**
     * Splits a collection notice by its type string. "ContactList" stores one page of the contact
     * list. "Presence" refreshes discussion-group members and then contact presence.
     * "SyncUserInfo" applies incremental changes to buddies, chat friends, public-platform
     * entries, the blacklist, contact groups and the user's own profile. Any other type is
     * ignored.
     */
    private void handleNotifyCollection(CmdEntity entity) {
        BNNotifyCollectionReqArgs notify = (BNNotifyCollectionReqArgs)entity.getEntity();
        if(notify != null) {
            String containerType = notify.getType();
    
            if(DebugLog.enabled) {
                DebugLog.log(TAG, "doNotifyCollection.type = " + containerType);
            }
            if("ContactList".equals(containerType)) { // 联系人
                ContactListInfo01 contactList = notify.getContactList();
                if(contactList != null) {
                    saveContactPage(contactList);
                }
            } else if("Presence".equals(containerType)) { // 在线状态
                ContactListInfo01 presence = notify.getContactList();
                if(presence != null) {
                    // syncDgMembers must run first, because updatePresence empties the buddy list
                    // it is given once it finishes.
                    syncDgMembers(presence); //更新讨论组中的人员信息
                    updatePresence(presence); //联系人在线状态
                }
                if(DebugLog.enabled) {
                    if(presence == null) {
                        DebugLog.log("ReceivePresence", "contact list is null");
                    } else {
                        DebugLog.log("ReceivePresence", presence.toString());
                    }
                }
            }else if("SyncUserInfo".equals(containerType)){
                ContactListInfo01 contactInfo = notify.getContactList();
                if(contactInfo != null){
                    //根据action的不同，添加、删除和更新联系人，联系人分组
                    String id = String.valueOf(service.getStatusCode(-1) );
                    List<Buddy> buddies = contactInfo.getBuddies();
                    List<Buddy> chatfriends = contactInfo.getChatfriends();
                    List<Buddy> blackList = contactInfo.getBlackList();
                    List<Buddy> pubPlatformList = contactInfo.getPubPlatformList();
                    // The list type decides contact_status. Types 3 and the blacklist's 4 are
                    // forced. Types -1 and 5 both fall back to each buddy's relation status.
                    syncBuddies(buddies,-1);
                    syncBuddies(chatfriends,3);
                    syncBuddies(pubPlatformList,5);
                    syncBlackList(blackList);
                    
                    List<ContactGroup> contactGroups = contactInfo.getContactGroup();//需同步联系人分组
                    ContentResolver resolver = service.getContentResolver();
                    // When the notice carries contact groups, only the groups are handled here and
                    // the buddy loop in the else branch is skipped. syncBuddies has already
                    // applied those buddies above.
                    if(contactGroups!=null){
	                    for(ContactGroup cg : contactGroups){
	                    	String action = cg.getAction();
	                    	if("add".equals(action)){
	                    		ContentValues contactGroupValue = new ContentValues();
	                    		contactGroupValue.put("group_id", cg.getId());
	                    		contactGroupValue.put("group_name", cg.getName());
	                    		// Group sort keys come from toPinyin. Every name that starts with
	                    		// neither a letter nor a Chinese character gets the same
	                    		// placeholder key.
	                    		String sortKey = toPinyin(cg.getName());
	                    		contactGroupValue.put("group_sort_key", sortKey);
	                    		resolver.insert(ProviderUris.contactGroupUri, contactGroupValue);
	                    	}else if("remove".equals(action)){
	                    		resolver.delete(ProviderUris.contactGroupUri, "group_id=?", new String[]{cg.getId()});
	                    	}else if("update".equals(action)){
	                    		ContentValues contactGroupValue = new ContentValues();
	                    		contactGroupValue.put("group_name", cg.getName());
	                    		contactGroupValue.put("group_sort_key", toPinyin(cg.getName()));
	                    		resolver.update(ProviderUris.contactGroupUri, contactGroupValue, "group_id=?", new String[]{cg.getId()});
	                    	}
	                    }
                    } else {
                    	// Without contact groups the buddies are applied a second time. This pass
                    	// skips robot entries, identified by their uri, and the logged-in user.
                    	if(buddies!=null){
                    		//更新联系人信息，需要解析buddies
                    		for(Buddy buddy : buddies){
                    			// 跳过登录用户
                    			if(id == null || !id.equals( String.valueOf( buddy.getUserId() ) )){
		                    		String action = buddy.getAction();
		                    		if("remove".equals(action)){
		                    			//需要判断是否是废话秘书
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    				continue;
		                    			}
		                    			String[] selectionArgument = { String.valueOf(buddy.getUserId() ) };
		                    			resolver.delete(ProviderUris.contactUri, "user_id=?",  selectionArgument);
		                    		}else if("add".equals(action)){
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    				continue;
		                    			}
		                    			ContentValues values = new ContentValues();
		                    			putBuddyValuesWithStatus(values,buddy,null);
		                    			resolver.insert(ProviderUris.contactUri, values);
		                    			// ACTION_ADD_BUDDY is broadcast for every added buddy
		                    			// except one whose relation status is "2".
		                    			if(!"2".equals(buddy.getRelationStatus())){
                                            Intent intent = new Intent(ACTION_ADD_BUDDY);
                                            service.sendBroadcast(intent);
		                    			}
		                    		}else if("update".equals(action)){
		                    			String[] selectionArgument = { String.valueOf(buddy.getUserId() ) };
		                    			
		                    			ContentValues values = new ContentValues();
		                    			int contactId = buddy.getUserId();
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    			}else{
		                    				putBuddyValuesWithStatus(values,buddy,null);
		                    				resolver.update(ProviderUris.contactUri, values, "user_id=?",selectionArgument);
		                    			}
		                    			// Whether or not the contact row was updated, a matching
		                    			// discussion-group member row receives the buddy's
		                    			// non-null names, CRC and non-zero version.
		                    			Cursor c = null;
		                    			try{
		                    				c = resolver.query(ProviderUris.discussionGroupMemberUri, null, "user_id= ?",  selectionArgument, null);
			                                if(c != null && c.getCount() > 0){ //讨论组成员也存在，则更新
			                                	ContentValues members = new ContentValues();
			                                    fillUpdateValues(members,buddy);
			                                    resolver.update(ProviderUris.discussionGroupMemberUri, members, "user_id=?",selectionArgument);
			                                }
		                    			} finally{
		                    				if(c != null){
		                    					c.close();
		                    				}
		                    			}
		                    		}
                    			}
                    		}
                    	}
                    }
                    
                    //本人信息也需要返回
                    Personal pp = notify.getPersonal();
                    // The user's own profile, when present, updates the user row with the same id.
                    // Observers of the recent-conversation and message views are then notified.
                    if(pp!=null){
                    	//本人信息存在，更新
                    	ContentValues values = new ContentValues();
                    	putPersonalValues(values, pp, id);
                    	resolver.update(ProviderUris.userUri, values, "_id=?", new String[]{id});
                    	//更新Recent和消息视图UI
                    	resolver.notifyChange(ProviderUris.recentConversationUri, null);
                    	resolver.notifyChange(ProviderUris.messageViewUri, null);
                    }
                }
            }
        }
    }

    /**
     * Applies blacklist changes. "remove" clears is_blocked and sets contact_status 1 by user id.
     * "add" sets is_blocked 1 and contact_status 4 on this owner's row and refreshes the recent
     * title. Afterwards the group relations of every listed entry are rebuilt.
     */
    private void syncBlackList(List<Buddy> contacts) {
    	if(contacts!=null){
    	    for(Buddy buddy : contacts){
    				DebugLog.log(TAG, "sync user info " + buddy.toString());
			}
    	}
    	String id = String.valueOf(service.getStatusCode(-1) );
    	ContentResolver resolver = service.getContentResolver();
    	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
    	ContentProviderOperation op;
    	
    	if(contacts != null){
    		for(Buddy buddy : contacts){
    			String action = buddy.getAction();
    			ContentValues values = new ContentValues();
    			if("remove".equals(action)){
    				values.put("is_blocked", 0);
    				values.put("contact_status", 1);
                    op = ContentProviderOperation.newUpdate(ProviderUris.contactUri).withValues(values).withSelection(
                            "user_id=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);
                    try {
                        resolver.applyBatch("cn.com.bellarex", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
    			} else if("add".equals(action)){
    				values.put("is_blocked", 1);
    				values.put("contact_status", 4); //已拉黑
                    
                    resolver.update(ProviderUris.contactUri, values, "ower_id=? AND user_id=?", new String[]{id, String.valueOf(buddy.getUserId())});
                    
                    // The recent targets are read again for each added entry.
                    // updateRecentDisplayTitle only touches conversations that are already in that
                    // set.
                    Set<String> thisRecentSet = loadRecentTargets();
                    updateRecentDisplayTitle(buddy,thisRecentSet);
    			}
    		}
    		insertGroupRelations(contacts);
    	}
    
    }
    /**
     * Applies one list of buddy changes, with the values built once per buddy from the list's
     * buddyType. "remove" deletes the contact and its recent conversation and broadcasts
     * ACTION_DELETE_BUDDY with the id. "add" inserts the contact and retitles an existing
     * conversation. "update" merges in the stored names before writing. The logged-in user's own
     * entry is skipped.
     */
    private void syncBuddies(List<Buddy> contacts, int buddyType){
    	if(contacts!=null){
    	    for(Buddy buddy : contacts){
    				DebugLog.log(TAG, "sync user info " + buddy.toString());
			}
    	}
    	String id = String.valueOf(service.getStatusCode(-1) );
    	ContentResolver resolver = service.getContentResolver();
    	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
    	ContentProviderOperation op;
    	if(contacts != null){
    		for(Buddy buddy : contacts){
    			// 跳过登录用户
    			if(id != null && id.equals(String.valueOf(buddy.getUserId()))){			
    				continue;
    			}
        	    String action = buddy.getAction();
    			ContentValues values = new ContentValues();
    			putBuddyValues(values, buddy, buddyType);
    			if("remove".equals(action)){
                    op = ContentProviderOperation.newDelete(ProviderUris.contactUri).withSelection(
                            "user_id=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);
                    op = ContentProviderOperation.newDelete(ProviderUris.recentConversationUri).withSelection(
                            "target=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);

                    final Intent intent = new Intent(ACTION_DELETE_BUDDY);
                    intent.putExtra("userId", buddy.getUserId());
                    service.sendBroadcast(intent);
                    DebugLog.log("delete", "--- delete contactId = " + buddy.getUserId());
    			    try {
                        resolver.applyBatch("cn.com.bellarex", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }

    			} else if("add".equals(action)){
    				resolver.insert(ProviderUris.contactUri, values);
					DebugLog.log(TAG,"----add---"+values);
    			    Set<String> thisRecentSet = loadRecentTargets();
    			    updateRecentDisplayTitle(buddy,thisRecentSet);
    			} else if("update".equals(action)){
    				int contactId = Integer.valueOf(buddy.getUserId());
    				// fillFromExistingContact fills in any names the push left out, using the
    				// stored row, and retitles the conversation. So an update that carries only a
    				// nick name also writes back the stored local name, mobile number and sid.
    				fillFromExistingContact(contactId, values);
                    resolver.update(ProviderUris.contactUri, values, "ower_id=? AND user_id=?", new String[]{id, String.valueOf(buddy.getUserId())});
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "--syncContactInfo--update---" + values);
                    }
    			}
    		}
    		// Group relations are then rebuilt for the whole list, removed entries included, using
    		// only numeric group ids.
    		insertGroupRelations(contacts);
    	}
    }

    // 同步讨论组中的成员信息
    private void syncDgMembers(ContactListInfo01 presence) {
        // Refreshes discussion-group member rows from presence data. A stored member with a
        // matching buddy is updated when its stored version is empty or differs from the buddy's
        // personal version. Afterwards, buddies with no member row at all are inserted.
        List<Buddy> buddies = presence.getBuddies();
        if(buddies != null && buddies.size() > 0) {
            ContentResolver resolver = service.getContentResolver();
            Cursor c = null;
            Cursor cursor = null;
            Map<Integer, String> userHashCodes = new HashMap<Integer, String>();

            try {
                List<Integer> contactIds = new ArrayList<Integer>();
                c = resolver.query(ProviderUris.contactUri, new String[]{"user_id"}, null, null, null);
                if(c != null) {
                    while(c.moveToNext()) {
                        contactIds.add(c.getInt(c.getColumnIndex("user_id")));
                    }
                }

                cursor = resolver.query(ProviderUris.discussionGroupMemberUri, new String[] { "version", "user_id", "protrait_crc" }, null, null, null);
                while (cursor.moveToNext()) {
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    int memberId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String onlineProtraitCrc = cursor.getString(cursor.getColumnIndex("protrait_crc"));
                    // Every stored member id is recorded, whether or not it matched a buddy. So
                    // the insert pass below only adds buddies that are absent from the member
                    // table.
                    userHashCodes.put(memberId, version);

                    boolean updateMember = true;
                    int size = buddies.size();
                    for(int i = 0; i < size && updateMember; i++) {
                        Buddy member = buddies.get(i);
                        int userId = member.getUserId();
                        if(memberId == userId) {
                            updateMember = false;
                            // 讨论组成员信息更新
                            if(TextUtils.isEmpty(version) || !version.equals(String.valueOf(member.getPersonalVersion()))) {
                                String portraitCrc = member.getPortraitCrc();
                                ContentValues values = new ContentValues();
                                fillUpdateValues(values,member);
                                // need_download_photo becomes 1 only when the pushed CRC differs
                                // from the stored one, and 0 when they match. An absent CRC leaves
                                // the flag as it was.
                                if(!TextUtils.isEmpty(portraitCrc)) {
                                    // 判断头像是否已经更新了
                                    if(portraitCrc.equals(onlineProtraitCrc)) {
                                        values.put("need_download_photo", 0);
                                    } else {
                                        values.put("need_download_photo", 1);
                                    }
                                }
                                resolver.update(ProviderUris.discussionGroupMemberUri, values, "user_id=?", new String[] { String.valueOf(member.getUserId()) });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the update pass early and is only logged. The insert pass
                // below still runs with the ids recorded up to that point.
                if(DebugLog.enabled) {
                    DebugLog.log(TAG, "update dg member has exception:" + e.getMessage());
                }
            }finally{
                if (c != null) {
                    c.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            // insert the not exists member
            for(Buddy member : buddies) {
                if(!userHashCodes.containsKey(member.getUserId())) {
                    ContentValues values = new ContentValues();
                    fillMemberValues(values, member);
                    resolver.insert(ProviderUris.discussionGroupMemberUri, values);
                }
            }
        }
    }

    /**
     * Builds a complete new member row. need_download_photo starts at 1 and photo_path is empty,
     * the owner is the value of getStatusCode(-1), and sort keys are derived from local_name,
     * nick_name and sid.
     */
    private void fillMemberValues(ContentValues values, Buddy m) {
        values.put("member_id", m.getUserId());
        values.put("local_name", m.getLocalName());
        values.put("need_download_photo", 1);
        values.put("nick_name", m.getNickName());
        values.put("photo_path", "");
        values.put("protrait_crc", m.getPortraitCrc());
        values.put("sid", m.getSid());
        values.put("user_id", m.getUserId());
        values.put("version", m.getPersonalVersion());
        values.put("ower_id", service.getStatusCode(-1));
        FetionProvider.resetSortKeyFromColumns(values,
                new String[]{"local_name",
                "nick_name",
                "sid"}
        );
    }

    /**
     * Builds a partial update: only non-null names and CRC, and the version only when it is not 0.
     * Fields that are absent or zero keep their stored values.
     */
    private void fillUpdateValues(ContentValues values, Buddy member) {
        // 更新
        if (member.getLocalName() != null) {
            values.put("local_name", member.getLocalName());
        }
        if (member.getNickName() != null) {
            values.put("nick_name", member.getNickName());
        }
        if(member.getPortraitCrc() != null) {
            values.put("protrait_crc", member.getPortraitCrc());
        }
        if(member.getPersonalVersion() != 0) {
            values.put("version", member.getPersonalVersion());
        }
        FetionProvider.resetSortKeyFromColumns(values,
                new String[]{"local_name",
                "nick_name"});
    }

    /**
     * Waits on the contact-sync latch before touching any contact, then adds the batch size to
     * pendingCount and writes the batch.
     */
    private void updatePresence(ContactListInfo01 presence) {
        awaitInitLatch();

        List<Buddy> contacts;

        if(presence != null && null != (contacts = presence.getBuddies())) {
            pendingCount += contacts.size();
            if(contacts != null && !contacts.isEmpty() ) {
                batchUpdatePresence(contacts);
            }
        }
    }

    /**
     * Writes presence for each buddy. The logged-in user's own entry updates the user row, and
     * only when fillBuddyValues found at least one field. Every other buddy is merged with its
     * stored names and written straight to the contact table through the database helper.
     */
    private void batchUpdatePresence(List<Buddy> contacts) {

        int contactSize = contacts.size();
        
        if(DebugLog.enabled) {
            DebugLog.log("contact_count_tag","begin batchUpdatePresence,size= " + contactSize);
        }

        ContentResolver resolver = service.getContentResolver();
        long time = System.currentTimeMillis();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for(int i = 0; i < contactSize; i++) {
        	
            Buddy presence = contacts.get(i);
            String[] selectionArgs = { String.valueOf(presence.getUserId() ) };
            String id = String.valueOf(service.getStatusCode(-1) );
            if(id != null && id.equals(String.valueOf(presence.getUserId() ))){
            	//更新本人用户信息
                selectionArgs[0] = id;
                ContentValues values = new ContentValues();
                boolean isChanged = fillBuddyValues(values, presence, id );
                if(isChanged){
	                resolver.update(ProviderUris.userUri, values, "_id=?", selectionArgs);
                }
            }else{
                Cursor c = null;
                try {
                    if(contacts.size() == 1 && DebugLog.enabled) {
                        DebugLog.log("contact_tag", contacts.get(0).toString());
                    }
                    ContentValues values = new ContentValues();
                    putBuddyValuesWithStatus(values, presence, null);
                    // 此处需要获得旧数据完成数据的
                    fillFromExistingContact(presence.getUserId(), values);
                    
                    FetionProvider.setSortKeyFromName(values);
                    // user_id is removed only after fillFromExistingContact, which reads it to
                    // retitle the conversation. It is the selection key here, so it does not need
                    // to be rewritten.
                    values.remove("user_id");
                   
                    // This update goes to the SQLiteDatabase directly rather than through the
                    // content resolver. Observers learn of it only from the notifyChange calls at
                    // the end.
                    FetionDatabaseHelper.getInstance(
                            service ).getWritableDatabase().update("contact", values,
                            "user_id=?",
                            selectionArgs);
                   
                    if(DebugLog.enabled) {
                        DebugLog.log(TAG, "--syncContactInfo--update---" + values);
                    }

                } finally {
                    if(c != null) {
                        c.close();
                    }
                }
            }
        }
        
        int size = operations.size();
        if(size > 0) {
            try {
                resolver.applyBatch("cn.com.bellarex", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        if(DebugLog.enabled) {
            time = System.currentTimeMillis() - time;
            DebugLog.log("contact_tag", "update batch presence,use time = " + time + " size=" + contactSize + " total presence count = " + pendingCount);
        }
        
        // The list passed in is emptied after the write, so a caller must not expect its contents
        // afterwards.
        contacts.clear();
        resolver.notifyChange(ProviderUris.recentConversationUri, null);
        resolver.notifyChange(ProviderUris.messageViewUri, null);
        if(size == 0) {
            resolver.notifyChange(ProviderUris.contactUri, null);
    		resolver.notifyChange(ProviderUris.contactGroupViewUri, null);
        }
    }

    /**
     * Merges stored names into values before an update. Nothing happens when values is null or
     * empty, when all four name fields are null, or when no stored row exists. A stored non-blank
     * name fills a field missing from values, and sid is also filled when it is present but empty.
     */
    private void fillFromExistingContact(int contactId, ContentValues contact) {
        if(contact == null || contact.size() == 0) {
            return;
        }
        String localName = contact.getAsString("local_name");
        String nickName = contact.getAsString("nick_name");
        String mobileNo = contact.getAsString("mobile_no");
        String sid = contact.getAsString("sid");
        
        if(localName == null && nickName == null && mobileNo == null && sid == null){
        	return;
        }
        
        String newLocalName,newNickName,newMobiNo,newSid;

        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(
            		ProviderUris.contactUri,
                    new String[] { "local_name","nick_name",
                    	"mobile_no","sid"},
                    "user_id= ?",
                    new String[] { String.valueOf( contactId ) }, null );
            // From here on the code unboxes user_id from values, so the key must be present or a
            // NullPointerException follows. Both value builders put user_id whenever the buddy's
            // id is not 0.
            if(cursor != null && cursor.moveToFirst()) {
                // 现有数据库数据				
            	newLocalName = cursor.getString(0);
            	newNickName = cursor.getString(1);
            	newMobiNo =cursor.getString(2);
            	newSid=cursor.getString(3);
                if(newLocalName != null && newLocalName.trim().length() != 0 && null == contact.getAsString("local_name")){
                    contact.put("local_name", newLocalName);
                }
                if(newNickName != null && newNickName.trim().length() != 0 && null == contact.getAsString("nick_name")){
                    contact.put("nick_name", newNickName);
                }
                if(newMobiNo != null && newMobiNo.trim().length() != 0 && null == contact.getAsString("mobile_no")){
                    contact.put("mobile_no", newMobiNo);
                }
                if(newSid != null && newSid.trim().length() != 0 && TextUtils.isEmpty(contact.getAsString("sid"))){
                    contact.put("sid", newSid);
                }
				
				// 用备注名或昵称更新display_title
				int  userId = contact.getAsInteger("user_id");
				if(userId>0){
					// The title prefers local_name and falls back to nick_name. A blank result
					// leaves the conversation title unchanged.
					String displayName = contact.getAsString("local_name");
					if(displayName==null||displayName.trim().length()==0){
						displayName = contact.getAsString("nick_name");
					}
					
					if (displayName != null && displayName.trim().length() > 0) {
					    updateDisplayTitle(String.valueOf(userId),displayName);
					}
				}
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
	}
    
	/**
	 * 更新Recent表中的联系人名称
	 */
	private void updateDisplayTitle(String id, String displayTitle) {
	    // Changes nothing for an empty id or a blank title. Otherwise every recent conversation
	    // whose target equals the id gets the new title.
	    if(!TextUtils.isEmpty(id)){
			ContentValues values = new ContentValues();
			if(displayTitle != null && displayTitle.trim().length() > 0){
				values.put("display_title", displayTitle);
	            service.getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?", new String[] { String.valueOf(id) });
			}
		}
	}
	
    /**
     * Returns at once before any contact page has arrived, because the latch is still null then.
     * Otherwise it waits until the last page counts the latch down. An interrupt is caught and the
     * wait resumes, so the interrupt is consumed rather than ending the wait.
     */
    private void awaitInitLatch() {
        if(syncLatch == null) {
            return;
        }
        while(true) {
            try {
                syncLatch.await();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row counts taken on page 1 of a contact sync and used by every later page of the same sync.
     * contactCount decides between inserting and updating buddies and whether stale contacts are
     * deleted at the end.
     */
    private int groupCount;
    private int contactCount;

    /**
     * 保存一页好友列表到数据库中
     */
    private void saveContactPage(ContactListInfo01 contact) {
        // Stores one page of the contact list. Page 1 resets the bookkeeping, counts the existing
        // groups and contacts and reconciles the group table. Every page inserts or updates its
        // buddies. The last page deletes contacts missing from every page, saves the version,
        // releases the presence latch and broadcasts. Pages must start with 1, since later pages
        // rely on the logBuffer and counts that page 1 sets up.
        if(syncLatch==null){
            syncLatch= new CountDownLatch(1);
        }
        String userId = String.valueOf(service.getStatusCode(-1));
        // A value of -1 stops processing before anything is written or the latch is released.
        if ("-1".equals(userId)) {
            if (DebugLog.enabled) DebugLog.log("contact_tag","storeOrUpdateContacts,userId is -1.return");
            return;
        }
        if(DebugLog.enabled) DebugLog.log("contact_tag","current package index = " + contact.getPageIndex()
                + " total package count = " + contact.getPageCount());
        ContentResolver resolver = service.getContentResolver();
        List<ContactGroup> groups = contact.getContactGroup();
        if(contact.getPageIndex()==1){//第一包好友分组
            logBuffer = new StringBuffer();
            logBuffer.append("(");//用于记录数据库中最新的联系人状态
            contactVersion = contact.getVersion();
            Cursor c = null;
            try{//取得数据库中好友分组的数目
                c = resolver.query(ProviderUris.contactGroupUri, null, null, null, null);
                if(c!=null){
                    groupCount = c.getCount();
                }
            }finally{
                if(c!=null){
                    c.close();
                }
            }
            Cursor c1 = null;
            try{//取得数据库中好友的数目
                c1 = resolver.query(ProviderUris.contactUri, null, null, null, null);
                if(c1!=null){
                    contactCount = c1.getCount();
                }
            }finally{
                if(c1!=null){
                    c1.close();
                }
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if(groups!=null&&!groups.isEmpty()){
                // With groups already stored, each pushed group is updated in place, and an insert
                // is queued when no row matched. Stored groups and relations whose id is missing
                // from the page are then deleted.
                if(groupCount>0){
                    StringBuffer groupIdBuffer = new StringBuffer();
                    groupIdBuffer.append("(");
                    List<String> groupIdArgs = new ArrayList<String>();
                    //遍历分组数据
                    for(ContactGroup group : groups){
                        groupIdBuffer.append("?,");
                        groupIdArgs.add(group.getId());
                        ContentValues values = new ContentValues();
                        values.put("group_name", group.getName());
                        values.put("group_sort_key", toPinyin(group.getName()));
                        //更新或插入一个组
                        int updateNum = resolver.update(ProviderUris.contactGroupUri, values, "group_id=?", new String[]{group.getId()});
                        if(DebugLog.enabled) DebugLog.log("contact_tag","update group,name=" + group.getName() + " id=" + group.getId() + " count =" + updateNum);
                        if (updateNum < 1) {
                            values.put("group_id", group.getId());
                            ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupUri).withValues(values).build());
                        }
                    }
                    // The closing "0)" turns the run of "?," into valid SQL and keeps group id 0
                    // out of the deletion. Ids 5 and 7 give "group_id not in (?,?,0)" with
                    // arguments {"5","7"}.
                    groupIdBuffer.append("0)");
                    String[] groupIdArray = groupIdArgs.toArray(new String[groupIdArgs.size()]);
                    int deleteNum = resolver.delete(ProviderUris.contactGroupUri, "group_id not in "+ groupIdBuffer.toString(), groupIdArray);
                    int relationNum = resolver.delete(ProviderUris.contactGroupRelationUri, "group_id not in "+ groupIdBuffer.toString(), groupIdArray);
                    if(DebugLog.enabled) DebugLog.log("contact_tag","delete group count = " + deleteNum + ",relationCount=" + relationNum + " delete not in id = " + groupIdArgs);
                }else{
                    for(ContactGroup group : groups){
                        ContentValues values = new ContentValues();
                        values.put("group_id", group.getId());
                        values.put("group_name", group.getName());
                        values.put("group_sort_key", toPinyin(group.getName()));
                        ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupUri).withValues(values).build());
                        
                    }
                    if(DebugLog.enabled) DebugLog.log("contact_tag","insert CONTACT_GROUP_URI,count = " + ops.size());
                }
                    
            }
            try{  
                // The queued inserts run as one batch. An empty or missing groups list gives an
                // empty batch.
                resolver.applyBatch("cn.com.bellarex",ops);//批量更新分组数据
            }catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        List<Buddy> mbs = contact.getBuddies();
        List<Buddy> dxs = contact.getChatfriends();
        List<Buddy> bls = contact.getBlackList(); //取得黑名单
        //取得黑名单中的用户id存入列表
        if(bls!=null&&bls.size()>0){
            // A page with a non-empty blacklist replaces the whole id list. So later filtering
            // only knows the ids from the most recent page that carried a blacklist.
            blackUserIds = new ArrayList<Integer>();
            for(Buddy b : bls){
                blackUserIds.add(b.getUserId());
            }
        }
        // contactCount comes from page 1. So when the table started out empty, every page of this
        // sync takes the insert path.
        if(contactCount<=0){//如果数据库中没有联系人,直接插入好友
            
                insertBuddies(mbs,null);
                insertBuddies(dxs,String.valueOf(3));
               
        }else{//如果有,更新数据
            if(mbs!=null&&mbs.size()>0){
                for(Buddy b:mbs){
                    logBuffer.append(b.getUserId()).append(",");//记录最新联系人状态
                }
                updateBuddies(mbs);
            }
            if(dxs!=null&&dxs.size()>0){
                for(Buddy b:dxs){
                    logBuffer.append(b.getUserId()).append(",");//记录最新联系人状态
                }
                updateBuddies(dxs);
            }
        }
        
        // Runs only on the last page and only when the database already held contacts; logBuffer
        // has then gathered every buddy and chat-friend id from all pages, so deleting everything
        // "not in" it drops contacts the server no longer lists.
        if(contact.getPageIndex()==contact.getPageCount()&&contactCount>0){//如果是最后一包好友列表
            // The closing "0" follows the trailing "," of the append loops and keeps the list valid
            // SQL when no page carried a buddy, e.g. "(101,102,0)" or "(0)".
            logBuffer.append("0)");
            if(DebugLog.enabled) DebugLog.log("contact_tag","allContactBuffer = " + logBuffer);
            
            int num = resolver.delete(ProviderUris.contactUri, "user_id not in "+ logBuffer.toString(), null);
            int relationNum = resolver.delete(ProviderUris.contactGroupRelationUri, "user_id not in "+ logBuffer.toString()+" and ower_id=?", new String[] { userId });
            
            if(DebugLog.enabled) DebugLog.log("contact_tag","delete contact count = " + num + " relCount = " + relationNum);
        }
        
        if(contact.getPageIndex()==contact.getPageCount()){//如果是最后一包好友列表,更新本地用户的联系人版本
            ContentValues cv = new ContentValues();
            cv.put("contact_version", contactVersion);
            int num = resolver.update(ProviderUris.userUri, cv, "_id=?", new String[]{userId});
            // Counting down releases any presence update waiting in awaitInitLatch.
            syncLatch.countDown();
            if(DebugLog.enabled) DebugLog.log("contact_tag","contact has save update,can update precence,version = " + contactVersion+" updateNum="+num);
            // The broadcast needs a positive page count. A page whose index equals a page count of
            // 0 still saves the version and releases the latch.
            if(contact.getPageCount()>0){
                
                if(DebugLog.enabled) DebugLog.log("contact_tag","sendBroadcast(ACTION_SYNC_CONTACTS)");
                service.sendBroadcast(new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_SYNC_CONTACTS"));
            }
        }
    }
    
    /**
     * Inserts buddies together with their group relations, for a contact table that was empty at
     * sync start. Blacklisted ids and the logged-in user are skipped, and relations for the listed
     * buddies are deleted first. Robot entries get relation rows but no contact row.
     */
    private void insertBuddies(List<Buddy> buddies,String buddyType){
       long beginTime = System.currentTimeMillis();
       if(buddies==null||buddies.isEmpty()){
           return;
       }
       String userId = String.valueOf(service.getStatusCode(-1));
       if("-1".equals(userId)){
           return;
       }
       //先删除好友和分组的关系数据
       deleteGroupRelations(buddies);
       
       ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
       ArrayList<ContentProviderOperation> relationOps = new ArrayList<ContentProviderOperation>();
       int size = 0;
       Buddy mb;
       if(buddies!=null&&buddies.size()>0){
           for(int i=0;i<buddies.size();i++){
               mb = buddies.get(i);
               //过滤黑名单好友和自己
               if((blackUserIds!=null&&blackUserIds.contains(mb.getUserId()))||userId.equals(String.valueOf(mb.getUserId()))){
                   continue;
               }
               ContentValues cv = new ContentValues();
               putBuddyValuesWithStatus(cv, mb,buddyType);
               // The best available name, tried as local, nick, mobile and then sid, retitles any
               // existing conversation with this buddy.
               String dt = cv.getAsString("local_name");
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("nick_name");
               }
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("mobile_no");
               }
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("sid");
               }
               if(!TextUtils.isEmpty(dt)){
                   updateDisplayTitle(String.valueOf(mb.getUserId()), dt);
               }
               
               cv.put("ower_id", userId);
               size++;
               FetionProvider.setSortKeyFromName(cv);
               String uri = cv.getAsString("uri");
               //小G编码不插入联系人表
               if(uri==null||(!uri.contains("t=robot")&&!uri.equals("ROBOT"))){
                   ops.add(ContentProviderOperation.newInsert(ProviderUris.contactUri).withValues(cv).build());
               }
               //添加用户和分组关系
               ContentValues relationValues = new ContentValues();
               String groupId = mb.getContactListId();//分组ID
               // An empty id or the literal "未分组" maps to group 0. For example, "3;;5" splits into
               // "3", "" and "5" and yields relations to groups 3, 0 and 5.
               if(TextUtils.isEmpty(groupId)||TextUtils.equals(groupId, "未分组")){
                   groupId="0";
               }
               relationValues.put("ower_id", userId);
               // This delete runs at once, outside the batch, and clears the buddy's relations
               // before the batched inserts recreate them.
               service.getContentResolver().delete(ProviderUris.contactGroupRelationUri, "user_id=?", new String[]{String.valueOf(mb.getUserId())});
               if(groupId.indexOf(";")==-1){
                   relationValues.put("group_id", groupId);
                   relationValues.put("user_id", mb.getUserId());
                   size++;
                   ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(relationValues).build());
               }else{
                   String[] gids = groupId.split(";");
                   for(String gid : gids){
                       if(TextUtils.isEmpty(gid)||TextUtils.equals(gid, "未分组")){
                           gid="0";
                       }
                       relationValues.put("group_id", gid);
                       relationValues.put("user_id", mb.getUserId());
                       size++;
                       ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(relationValues).build());
                   }
               }
           }
       } 
       try {
           // Contact inserts and relation inserts share one batch, in list order.
           service.getContentResolver().applyBatch("cn.com.bellarex",ops);
           service.getContentResolver().applyBatch("cn.com.bellarex",relationOps);
           
       } catch (RemoteException e) {
           e.printStackTrace();
       } catch (OperationApplicationException e) {
           e.printStackTrace();
       }
       if(DebugLog.enabled) DebugLog.log("contact_tag","batch insert finish,size = " + size + "time = " +(System.currentTimeMillis()-beginTime));
    }

    /**
     * Updates a page of buddies against existing rows. A buddy found in the table gets its new
     * local name, when changed, and has its relation rows added again. The rest are inserted as
     * new contacts, skipping blacklisted ids, the logged-in user and uris containing "t=robot".
     * Matched buddies are removed from the caller's list.
     */
    private void updateBuddies(List<Buddy> buddies){
        String userId = String.valueOf(service.getStatusCode(-1));
        if("-1".equals(userId)){
            return;
        }
        ContentResolver resolver = service.getContentResolver();
        
        //过滤黑名单好友数据
        StringBuffer contactSb = new StringBuffer();
        contactSb.append("(");
        for(Buddy mb: buddies){
            if(blackUserIds!=null&&blackUserIds.contains(mb.getUserId())){
                continue;
            }
            contactSb.append(mb.getUserId()).append(",");
        }
        // The last "," is removed only when an id was appended, so an all-blacklisted page gives
        // " in ()".
        if (contactSb.charAt(contactSb.length() - 1) == ',') {
            contactSb.deleteCharAt(contactSb.length() - 1);//去掉最后一个","
        }
        contactSb.append(")");
        //查询数据库中当前的联系人
        Cursor contacts = null;
        try{
            // When none of the page's ids exist in the table, the whole block is skipped, so that
            // page inserts no buddies here. An all-blacklisted page queries with "in ()". When
            // rows do exist, relations for the whole page are cleared first, and then matched
            // buddies add theirs back.
            contacts = resolver.query(ProviderUris.contactUri, new String[]{"user_id","local_name"}, "user_id in " + contactSb.toString() , null, null);
            if(contacts!=null&&contacts.moveToFirst()){
                //Pre Delete
                deleteGroupRelations(buddies);
                do{//遍历当前的联系人
                    int userID = contacts.getInt(0);
                    String localName = contacts.getString(1);
                    for(Iterator<Buddy> it=buddies.iterator();it.hasNext();){
                        Buddy mb = it.next();
                        if (mb.getUserId() == userID) {//如果数据库中的联系人和服务器上的联系人有匹配的就更新数据库
                            ContentValues cv = new ContentValues();
                            //更新备注名
                            if(!TextUtils.equals(localName ,mb.getLocalName() )){
                                cv.put("local_name", mb.getLocalName());
                            }
                            if(cv.size()>0){
                                if(cv.getAsString("local_name")!=null){
                                    FetionProvider.setSortKey(cv, mb.getLocalName());
                                }
                                int updateCount = resolver.update(ProviderUris.contactUri, cv, "user_id=?", new String[]{String.valueOf(mb.getUserId())});
                                if(DebugLog.enabled) DebugLog.log("contact_tag", "buddy localName change,from [" +localName+"]  to " + mb.getLocalName() + " update count = " + updateCount );
                            }
                            
                            
                            //更新好友所在的组
                            ContentValues relationValues = new ContentValues();
                            String groupId = mb.getContactListId();//有可能多个值,用;隔开
                            relationValues.put("ower_id", userId);
                            if(!TextUtils.isEmpty(groupId)){
                                if(groupId.contains(";")){
                                    String[] gids = groupId.split(";");
                                    for(String gid : gids){
                                        // Non-numeric group ids become 0 here.
                                        // insertGroupRelations skips them instead.
                                        if(!RegexUtil.isNumeric(gid)){
                                            gid="0";
                                        }
                                        relationValues.put("group_id", gid);
                                        relationValues.put("user_id", mb.getUserId());
                                        resolver.insert(ProviderUris.contactGroupRelationUri, relationValues);//服务端多个数据返回
                                        if(DebugLog.enabled) DebugLog.log("contact_tag", "ContactGroupRelation add,content = " + relationValues);
                                    }
                                }else{
                                    if(!RegexUtil.isNumeric(groupId)){
                                        groupId="0";
                                    }
                                    relationValues.put("group_id", groupId);
                                    relationValues.put("user_id", mb.getUserId());
                                    resolver.insert(ProviderUris.contactGroupRelationUri, relationValues);
                                    if(DebugLog.enabled) DebugLog.log("contact_tag", "ContactGroupRelation add,content = " + relationValues);
                                }
                            }
                            // Removing a matched buddy shortens the later searches and leaves only
                            // unmatched buddies for the insert pass below.
                            it.remove();
                            break;
                        }
                    }
                }while (contacts.moveToNext());
                if(!buddies.isEmpty()){
                    for(Buddy mb: buddies){//最后剩下的就是新插入的联系人了
                        if(blackUserIds!=null&&blackUserIds.contains(mb.getUserId())){
                            continue;
                        }
                        if(userId.equals(String.valueOf(mb.getUserId()))){
                            continue;
                        }

                       //非小G编码 
                        if(mb.getUri() == null || !mb.getUri().contains("t=robot")){
                            ContentValues cv = new ContentValues();
                            putBuddyValuesWithStatus(cv, mb,null);
                            FetionProvider.setSortKeyFromName(cv);
                            cv.put("ower_id",userId);
                            resolver.insert(ProviderUris.contactUri, cv);
                        }
                        if(DebugLog.enabled) DebugLog.log("contact_tag","add buddy,content = " + mb);
                    }
                }
            }
        }finally{
            if(contacts!=null){
                contacts.close();
            }
        }
    }
    
    /**
     * Rebuilds the group relations for a list of buddies. Old relations are deleted, then one row
     * per numeric group id is inserted, and non-numeric ids are skipped. The list must not be
     * null.
     */
    private void insertGroupRelations(List<Buddy> buddies){
        int contactCount = buddies.size();
        //先删除所有的Buddy的组关系
        deleteGroupRelations(buddies);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for(int i=0;i<contactCount;i++){
            Buddy mb = buddies.get(i);
            String groupIds = mb.getContactListId();
            if(!TextUtils.isEmpty(groupIds)){
                if(groupIds.indexOf(";")==-1){//有可能只有一个分组
                    if(RegexUtil.isNumeric(groupIds)){
                        ContentValues cv = new ContentValues();
                        cv.put("user_id", mb.getUserId());
                        cv.put("group_id", groupIds);
                        ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(cv).build());
                    }
                }else{//多个分组,用;隔开
                    String[] groupIdsArray = groupIds.split(";");
                    for(String groupId:groupIdsArray){
                        if(RegexUtil.isNumeric(groupId)){
                            ContentValues cv = new ContentValues();
                            cv.put("user_id", mb.getUserId());
                            cv.put("group_id", groupId);
                            ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(cv).build());
                        }
                    }
                }
            }
            // Batches are flushed at 400 operations and after the last buddy. For example, 1000
            // buddies with one group each flush as 400, 400 and 200.
            if(ops.size()>=400||i==contactCount-1){//如果是最后一个或者满400
                long beginTime = System.currentTimeMillis();
                if(DebugLog.enabled) DebugLog.log("ContactTag","--begin batch insert,size=" + ops.size());
                try {
                    service.getContentResolver().applyBatch("cn.com.bellarex",ops);
                    if(DebugLog.enabled) DebugLog.log("ContactTag","--batch insert finish,time=" + (System.currentTimeMillis()-beginTime));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                ops.clear();
            }
        }
    }

    /**
     * Deletes the relations of listed buddies that carry a group id. The first buddy's id is
     * always written first, then ",id" for every buddy with a non-empty contactListId, the first
     * one included, and the delete runs only if a comma was added. Buddies 11 with group "2", 12
     * with none and 13 with "5" give "user_id IN (11,11,13)". A list where no buddy has a group
     * deletes nothing.
     */
    private void deleteGroupRelations(List<Buddy> buddies){
        if(buddies==null||buddies.isEmpty()){
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(buddies.get(0).getUserId());
        int size = buddies.size();
        for(int i=0;i<size;i++){
            if(!TextUtils.isEmpty(buddies.get(i).getContactListId())){
                sb.append(",");
                sb.append(buddies.get(i).getUserId());
            }
        }
        sb.append(")");
        if(sb.toString().contains(",")){
            service.getContentResolver().delete(ProviderUris.contactGroupRelationUri, "user_id IN " + sb.toString(), null);
        }
        sb.delete(0, sb.length());
    }
    
    /**
     * Reads every recent-conversation target into a set. The set is empty when the table is empty
     * or the cursor is null.
     */
    private Set<String> loadRecentTargets(){
        Set<String> recentTargetsExists = new HashSet<String>();
        Cursor c = null;
        try{
            c = service.getContentResolver().query(ProviderUris.recentConversationUri, new String[]{"target"}, null, null, null);
            if(c!=null&&c.moveToFirst()){
                do{
                    recentTargetsExists.add(c.getString(0));
                }while(c.moveToNext());
            }
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return recentTargetsExists;
    }

    /**
     * Retitles only conversations that already exist for this user id. The title is chosen from
     * local, nick and mobile by null checks, so an empty local name still wins over a nick name.
     * With all three null nothing changes.
     */
    private void updateRecentDisplayTitle(Buddy buddy,Set<String> recentTargetsExists){
        int userId = buddy.getUserId();
        if(!recentTargetsExists.isEmpty()&&recentTargetsExists.contains(String.valueOf(userId))){//只更新最近表本来就有的用户
            String displayTitle = buddy.getLocalName();
            if(displayTitle == null){
                displayTitle = buddy.getNickName();
            }
            if(displayTitle == null){
                displayTitle = buddy.getMobileNo();
            }
            ContentValues cv = new ContentValues();
            if(displayTitle!=null){
                cv.put("display_title", displayTitle);
                service.getContentResolver().update(ProviderUris.recentConversationUri,cv,"target=?",new String[]{String.valueOf(userId)});
                if(DebugLog.enabled) DebugLog.log("ContactTag","update recent table,displayTitle=" + displayTitle);
            }
        }
    }
    
    /**
     * 通过Buddy取得ContentValues
     * @param cv
     * @param buddy
     * @return hasInfo
     */
    private boolean fillBuddyValues(ContentValues cv,Buddy buddy,String userId){
        // Builds the update for the logged-in user's own row and reports whether nick name,
        // impresa, portrait CRC or mobile number was present. A CRC that differs from the stored
        // one, or no stored CRC, also sets need_sync_photo. The services string is saved to user
        // config along with the VIP value parsed from it, and this does not affect the result.
        boolean hasInfo = false;
        if (buddy.getNickName() != null) {
            cv.put("nick_name", buddy.getNickName());
            hasInfo = true;
        }
        if (buddy.getImpresa() != null) {
            cv.put("impresa", buddy.getImpresa());
            hasInfo = true;
        }
        if (buddy.getPortraitCrc() != null) {
            cv.put("portrait_crc", buddy.getPortraitCrc());
            Cursor cursor = null;
            String crc = null;
            try {
                cursor = service.getContentResolver().query(
                        ProviderUris.userUri,
                        new String[] { "portrait_crc" },
                        "_id=?",
                        new String[] {userId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    crc = cursor.getString(cursor.getColumnIndex("portrait_crc"));
                }
                if (!buddy.getPortraitCrc().equals(crc)) {
                    cv.put("need_sync_photo", 1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            hasInfo = true;
        }
        if (buddy.getMobileNo() != null) {
            cv.put("mobile_no", buddy.getMobileNo());
            hasInfo = true;
        }

        String services = buddy.getServices();
        if (services != null) {
        	Config.UserConfig.putString3("SERVICES",services);
        	String vip = AppUtils.parseVip(services);
        	Config.UserConfig.putString3("VIP",vip);
        }
        return hasInfo;
    }

	/**
	 * Builds the user-row update from the profile. version is always written, and every other
	 * field only when it is non-null. need_sync_photo is set when the CRC differs from the stored
	 * one or none is stored.
	 */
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

	/**
	 * Builds contact values for syncBuddies. A status of 3 or 4 is stored as contact_status
	 * directly. Any other status gives way to the buddy's relation status when that is non-empty,
	 * and a non-numeric one throws NumberFormatException. is_blocked is 1 only when the final
	 * status is 4: buddyType 5 with relation "4" is blocked, while buddyType 3 is not. version is
	 * written even when it is 0.
	 */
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
		values.put("is_blocked", 4 == status ? 1 : 0);

		if (buddy.getMobileNo() != null)
			values.put("mobile_no", buddy.getMobileNo());
		values.put("ower_id", service.getStatusCode(-1));
		values.put("version", buddy.getPersonalVersion());
		if (buddy.getSmsOnlineStatus() != null)
			values.put("sms_online_status", buddy.getSmsOnlineStatus());
		if (buddy.getCarrier() != null)
			values.put("carrier", buddy.getCarrier());
	}

	/**
	 * Builds contact values with an optional status string that overrides the buddy's relation
	 * status. A non-numeric string is printed and leaves contact_status unset. is_vip is only ever
	 * set to 1 here, never back to 0.
	 */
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
				// need_download_photo is set when the pushed CRC differs from the stored contact's
				// CRC, which includes the case where no contact exists yet.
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

		// On first use the blacklist is loaded from rows with is_blocked 1. So is_blocked is
		// decided from the table even before any contact page has supplied a blacklist.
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

		// Messages are de-duplicated against msg_id in the message table, and a message with an
		// empty id is dropped.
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

			// A message sent by the logged-in user is stored as outgoing with send_flag 0. Its
			// conversation later gets message_al "cc" and no broadcast.
			String userId = content.getSenderUserId() + "";

			//判断是否为自己发出的消息 
			if (!TextUtils.isEmpty(userId)
					&& userId.equals(AccountState.getUserId() + "")) {
				values.put("send_flag", "0");
			}

			String nickName;
			try {
				// URLDecoder.decode without a charset uses the platform default encoding. Any
				// failure keeps the raw nick name.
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

			for (Segment segment : segments) {
				// A playable segment is not stored now. Its row is prepared in pendingMessage and
				// the method returns, and handleGroupShareMultimedia inserts that row once the
				// audio has been downloaded, then updates the conversation and broadcasts.
				// Segments stored before this one stay in the table.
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
				// recordConversation links an image row to groupCache, so the picture can be
				// completed once its thumbnail and file parts arrive.
				recordConversation(groupCache, segment, uri);
			}

			// Update conversation
			Segment lastSegment = segments.get(segments.size() - 1);

			// The conversation preview uses the last segment, so a message with no segments makes
			// the lookup of the last element throw.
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
				// For a message from someone else, the preview and the notice text get the decoded
				// sender name as a prefix, as in "nick:hello". This also changes the segment
				// object's text.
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
				// display_title comes from the stored discussion-group name. Without a group row,
				// the conversation keeps the title it already has.
				if (cursor != null && cursor.moveToFirst()) {
					cv.put("display_title", cursor.getString(0));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// "cc" keeps the unread count unchanged for one's own messages.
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
			// Both parts are filed under the lowercased file name, and the thumbnail object also
			// takes the lowercased name. The image segment from handleGroupMessage is filed under
			// its text as parsed.
			String key = thumb.getFilename();
			if (!TextUtils.isEmpty(key)) {
				// for unique key.
				key = key.toLowerCase();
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
		// Completes the image of a one-to-one message. It decodes the pushed data, writes it under
		// its lowercased name in the image directory, and marks the matching rich-text and message
		// rows complete. A file name that resolves outside the image directory stops processing
		// before anything is written.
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
			// Base64 that cannot be decoded ends processing with no database change.
			imageBytes = Base64.decode(arsg.getImgData(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The directory is given as "." inside the image directory, so its canonical form is the
		// directory itself for the containment check.
		File imageDir = new File(Config.getPublicDir(Config.messageImageDir), ".");
		File destFile = new File(Config.getPublicDir(Config.messageImageDir),
				arsg.getFileName().toLowerCase());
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
		// Rows are located by the path form saveNewMessage stored: file_md5 in the rich-text table
		// and content in the message table. receive_status 0 and read_status 1 are written
		// together.
		richtextValues.put("rich_message_type", 2);
		richtextValues.put("size", arsg.getFileSize());
		// A download URI is stored when present. Otherwise save_path records the local file.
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
	 * Compares canonical paths, which resolve "..", symbolic links and relative parts. The
	 * separator appended to the base keeps a sibling such as "images2" from passing as inside
	 * "images". Any IOException counts as outside.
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

	/**
	 * Stores a system notice unless its id is among the last ids seen by rememberMessageId, and an
	 * empty id is never de-duplicated. Type "5" only updates the "space_target" conversation with
	 * the notice URL. Any other type adds a full system-message row, bumps the shared system
	 * conversation and broadcasts message type 3.
	 */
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
				// Under "space_target", updateConversation deletes an existing row and inserts one
				// only when none exists. No system-message row is written for this type.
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

	/**
	 * Identity values for groups that the last list push showed but the table lacks, keyed by URI.
	 * flushGroupInfo merges an entry into the row it writes and removes it. While this map is
	 * non-null, onPgGroupList also processes lists whose version matches.
	 */
	private Map<String, ContentValues> pendingValues;
	private int onlineMessageCount;
	private FlushTask syncTask;
	private StringBuffer buffer;

	// 在群锁内批量写入缓存的群信息
	private class ContactReloadTask extends TimerTask {
		private boolean done = false;
		@Override
		public void run() {
			// Runs on the timer thread under groupLock. done is set only after flushGroupInfo, so
			// receiveGroupInfo skips cancelling a task that has already flushed.
			synchronized (groupLock) 
			{
				flushGroupInfo();
				done = true;
				return;
			}
		}
		
		public boolean isDone() 
		{
			return done;
		}

	}

	/**
	 * Reconciles the pgGroupUri table with a group list push. An empty list changes nothing. Local
	 * groups absent from the list are deleted, present ones get their identity refreshed, and new
	 * ones are only remembered in pendingValues until their info push arrives.
	 */
	private void onPgGroupList(final CmdEntity cmd)
	{
		BNPGGroupListV5ReqArgs args = (BNPGGroupListV5ReqArgs)cmd.getEntity();
		if (args.getGroups()!=null && args.getGroups().size()>0)
		{      
	        String version = args.getVersion();
	        Cursor c = null;
	        String versionDb = null;
	        try
	        {
	        	c = service.getContentResolver().query(ProviderUris.userUri, new String[] {"pg_group_version"}, "_id=?", new String[]{"" + service.getStatusCode(-1)},null);	          
	        	if (c!=null && c.moveToFirst())
	        	{
	        		versionDb = c.getString(c.getColumnIndex("pg_group_version"));	          
	        	}
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	          {
	        	  DebugLog.log("ReceiverLogic", "method doGetPgGroupList has exception:" + e.getMessage());
	          }
	        }
	        finally 
	        {
	        	if(c != null)
	        	{
	        		c.close();
	        	}
	        }
	        
	        // Work proceeds when earlier identity values still wait in pendingValues or when the
	        // stored pg_group_version is empty or differs from the pushed one.
	        if (pendingValues != null
			|| TextUtils.isEmpty(versionDb) || !versionDb.equals(version)) 
	        {
	        	List<BNPGGroupListReq> groupList = args.getGroups();
	        	int size = groupList.size();
	        	if (size > 0 && pendingValues == null)
	        	{
	        		pendingValues = new HashMap<String, ContentValues>();
	        	}
	        	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(size);
	        	        
	        	c = null;
	        	List<String> uriListLocal = new ArrayList<String> ();
	        	try
	        	{
	        		c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"uri"}, null, null, null);
	        		if (c!=null && c.getCount()>0)
	        		{
	        			while (c.moveToNext()) 
	        			{	        			
	        				String groupId = c.getString(c.getColumnIndex("uri"));
	        				uriListLocal.add(groupId);
	        			}
	        		}
	        	}
	        	catch (Exception e)
	        	{
	        		if(DebugLog.enabled)
	        		{
	        			DebugLog.log("ReceiverLogic", "method doGetPgGroupList has exception:" + e.getMessage());
	        		}
	        	}
	        	finally 
	        	{
	        		if(c != null)
	        		{
	        			c.close();
	        		}
	        	}
	        	List<String> uriListServer = new ArrayList<String> ();
	        	for(BNPGGroupListReq pgTemp : groupList)
	        	{
	        		String groupUri = pgTemp.getUri();
	        		uriListServer.add(groupUri);
	      
	        		if(!uriListLocal.contains(groupUri))
	        		{
	        			ContentValues values = new ContentValues();
	        			values.put("uri", groupUri);
	        			values.put("identity", pgTemp.getIdentity());
	        			// identify_sort is 1 exactly when identity is 4, so identity "4" gives 1
	        			// and "3" gives 0. A non-numeric identity throws NumberFormatException.
	        			values.put("identify_sort", (Integer.valueOf(pgTemp.getIdentity())==4) ? 1 : 0);
	        			pendingValues.put(groupUri, values);
	        		}	        	
	        	}
	        	for(String uriLocal : uriListLocal)
	        	{
	        		if(!uriListServer.contains(uriLocal))
	        		{
	        			operations.add(ContentProviderOperation.newDelete(ProviderUris.pgGroupUri).withSelection("uri=?", new String[]{uriLocal}).build());
	        		}
	        		else
	        		{
	        			// uriListServer was built in groupList order, so its index points at the
	        			// matching server entry.
	        			BNPGGroupListReq pgTemp = groupList.get(uriListServer.indexOf(uriLocal));
	        			ContentValues values = new ContentValues();
	        			values.put("identity", pgTemp.getIdentity());
	        			values.put("identify_sort", (Integer.valueOf(pgTemp.getIdentity())==4) ? 1 : 0);
	        			operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(values).withSelection("uri=?", new String[]{uriLocal}).build());	        			
	        		}
	        	}
	        	ContentValues values = new ContentValues();
	        	values.put("pg_group_version", version);
	        	// The version update is always appended, so the batch always runs and stores the
	        	// pushed version.
	        	operations.add(ContentProviderOperation.newUpdate(ProviderUris.userUri).withValues(values).withSelection("_id=?", new String[]{"" + service.getStatusCode(-1)}).build());
	        	//批量存储群信息
	        	if(operations.size()>0)
		        {
		        	try
		        	{
		        		service.getContentResolver().applyBatch("cn.com.bellarex", operations);
		        	}
		        	catch (Exception e)
		        	{
		        		if(DebugLog.enabled)
		        		{
		        			DebugLog.log("ReceiverLogic", "Batch Insert PgGroup exception:" + e.getMessage());
		        		}
		        	}
		        }
	        }
		}
	}

	/**
	 * Writes buffered group info, with the caller holding groupLock. Each group merges its pending
	 * identity values, every attribute from the push and a need_download_group_photo flag. An
	 * existing row is updated and a missing one inserted, and its recent conversation title
	 * follows. ACTION_PG_GET_GROUP_INFO is broadcast on every call, even with nothing pending or
	 * after a failed batch.
	 */
	private void flushGroupInfo() 
	{
		if (pendingGroups!=null && pendingGroups.size()>0)
		{		
			final String[] requireFields = {"name"};
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentValues values2 = null;
			for (BNAsynPGGetGroupInfoV5Group groupinfo : pendingGroups) 
			{
				String uri = groupinfo.getUri();
				ContentValues groupPendingValues=null;
				if (pendingValues!=null && pendingValues.size()>0) 
				{
					groupPendingValues= pendingValues.remove(uri);
				}
				else
				{
					groupPendingValues = null;
				}
				if (groupPendingValues==null) 
				{
					groupPendingValues = new ContentValues();
				}
					groupPendingValues .put("name", groupinfo.getName());
					groupPendingValues .put("uri", uri);
					// extractGroupId needs an '@' at index 6 or later in the URI. Otherwise it
					// throws and the flush stops before the batch.
					groupPendingValues .put("group_id", extractGroupId(groupinfo.getUri()));
					groupPendingValues .put("bulletin", groupinfo.getBulletin());
					groupPendingValues .put("category", groupinfo.getCategory());
					groupPendingValues .put("create_time", groupinfo.getCreateTime());
					groupPendingValues .put("current_member_count", groupinfo.getCurrentMemberCount());
					groupPendingValues .put("destroy_time", groupinfo.getDestroyTime());
					groupPendingValues .put("enable_member_invited", groupinfo.getEnableMemberInvited());
					groupPendingValues .put("get_group_portrait_hds", groupinfo.getGetGroupPortraitHds());
					groupPendingValues .put("group_rank", groupinfo.getGroupRank());
					groupPendingValues .put("group_type", groupinfo.getGroupType());
					groupPendingValues .put("introduce", groupinfo.getIntroduce());
					groupPendingValues .put("join_approved_type", groupinfo.getJoinApprovedType());
					groupPendingValues .put("limit_member_count", groupinfo.getLimitMemberCount());
					groupPendingValues .put("max_rank", groupinfo.getMaxRank());
					groupPendingValues .put("portrait_crc", groupinfo.getPortraitCrc());
					groupPendingValues .put("searchable", groupinfo.getSearchable());
					groupPendingValues .put("set_group_portrait_hds", groupinfo.getSetGroupPortraitHds());
					
					groupPendingValues .put("version", groupinfo.getAttributesVersion());
						Cursor c = null;
						  try {
							  c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"portrait_crc"}, "uri=?" , new String[] {groupinfo.getUri()}, null);
							    if (c != null && c.moveToFirst()) 
							    {
							    	 String serverPortraitCrc = null;
							    	 int serverPortraitCrcIndex = c.getColumnIndex("portrait_crc");
							    	 serverPortraitCrc = c.getString(serverPortraitCrcIndex);
									String localPortraitCrc = groupinfo.getPortraitCrc();
							    	// The flag is 0 only when the stored CRC is non-empty and
							    	// equals the pushed one, ignoring case, and 1 otherwise. A
							    	// newly inserted row gets no flag.
							    	if(!TextUtils.isEmpty(serverPortraitCrc) && serverPortraitCrc.equalsIgnoreCase(localPortraitCrc)){
							    		
							    		groupPendingValues.put("need_download_group_photo" , 0);
							    			
							    	}else{
							    		
							    		groupPendingValues.put("need_download_group_photo" , 1);
							    	}
							    	FetionProvider.resetSortKeyFromColumns(groupPendingValues , requireFields);
							    	operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(groupPendingValues)
							    			.withSelection("uri=?", new String[]{groupinfo.getUri()}).build());
							    }
							    else
							    {
							    	FetionProvider.resetSortKeyFromColumns(groupPendingValues , requireFields);
							    	operations.add(ContentProviderOperation.newInsert(ProviderUris.pgGroupUri).withValues(groupPendingValues).build());
							    }
							    // 同步更新会话列表中的群名称
							    values2 = new ContentValues();
							    values2.put("display_title", groupinfo.getName());
							    operations.add(ContentProviderOperation.newUpdate(ProviderUris.recentConversationUri).withValues(values2)
							    		.withSelection("target=?", new String[]{groupinfo.getUri()}).build());
							    values2.clear();
						  } finally{
							    if (c != null) {
							      c.close();
							    }
							  }
				}
				
			try
	        {
				// 批量存储群信息
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", operations);
	        	// Cleared only on success. Groups from a failed batch stay and are retried on the
	        	// next flush.
	        	pendingGroups.clear();
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	        	{
	        		DebugLog.log("ReceiverLogic", "method doGetPgGroupInfo exception:" + e.getMessage());
	        	}
	        }
		}
		Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_PG_GET_GROUP_INFO");
		service.sendBroadcast(intent);
	}
	
	/**
	 * Buffers pushed group info and flushes it at once when 10 or more entries wait, otherwise two
	 * seconds after the last push. The cancel rules match queueGroupInfo. For example, with 6
	 * pending and 5 more arriving, all 11 are flushed immediately.
	 */
	private void receiveGroupInfo(final CmdEntity cmd)
	{
		BNAsynPGGetGroupInfoV5ReqArgs args = (BNAsynPGGetGroupInfoV5ReqArgs)cmd.getEntity();
		List<BNAsynPGGetGroupInfoV5Group> inforoot = args.getGroupsGroupList();
		
		boolean timerDone = true;
		synchronized (groupLock) 
		{
			pendingGroups.addAll(inforoot);
			if (pendingGroups.size() >= 10) 
			{
				if (flushTask != null && flushTask.isDone() == false) 
				{
					timerDone = flushTask.cancel();
					flushTask = null;
				}
				if (timerDone) 
				{
					flushGroupInfo();
				}
			}
			else //如果还不够10个，定时器2秒后执行
			{
				if (flushTask != null && flushTask.isDone() == false) {
					// Timer 是否已经取消
					timerDone = flushTask.cancel();
					flushTask = null;
				}
				// A false cancel means the old task is already running and blocked on groupLock.
				// It will flush the groups added here, so no new task is needed.
				if (timerDone == false) {
					return;
				}
				flushTask = new ContactReloadTask();
				timer.schedule(flushTask, 2 * 1000L);
			}
			return;
		}
	}

	/**
	 * Stores the user's per-group nickname, iic_name and SMS and message receive policies for each
	 * listed group. An existing row is updated. A missing one is inserted with only these columns,
	 * and flushGroupInfo later updates that row with the group's attributes.
	 */
	private void receivePersonalProperties(final CmdEntity cmd)
	{
		BNAsynPGGetPersonalInfoV5ReqArgs args = (BNAsynPGGetPersonalInfoV5ReqArgs)cmd.getEntity();
		List<BNAsynPGGetPersonalInfoV5PersonalProperty> infoPersonalroot = args.getPersonalPropertyList();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		for(BNAsynPGGetPersonalInfoV5PersonalProperty info : infoPersonalroot)
		{
			ContentValues groupPendingPersonValues  = new ContentValues();
			groupPendingPersonValues   .put("group_nickename", info.getGroupNickname());
			groupPendingPersonValues   .put("uri", info.getGroupUri());
			groupPendingPersonValues   .put("iic_name" , info.getIicNickname());
			groupPendingPersonValues   .put("sms_receive_policy" , info.getSmsRecvPolicy());
			groupPendingPersonValues   .put("msg_receive_policy" , info.getMsgRecvPolicy());
			
			//是否已经存在
			Cursor c = null;
			  try {
				  c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"uri"}, "uri=?" , new String[] {info.getGroupUri()}, null);
				    if (c != null && c.moveToFirst()) 
				    {
				    	operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(groupPendingPersonValues  )
				        		.withSelection("uri=?", new String[]{info.getGroupUri()}).build());
				    }
				    else
				    {
				    	operations.add(ContentProviderOperation.newInsert(ProviderUris.pgGroupUri).withValues(groupPendingPersonValues  ).build());
				    }
				    	
			  } finally{
				    if (c != null) {
				      c.close();
				    }
				  }
		}
		//批量存储群信息
		 try
	        {
			 service.getContentResolver().applyBatch("cn.com.bellarex", operations);
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	        	{
	        		DebugLog.log("ReceiverLogic", "method doGetPgGroupInfo exception:" + e.getMessage());
	        	}
	        }
	}

	/**
	 * 从URI中提取出相应的group_id
	 */
	public String extractGroupId(String uri)
	{
		// Returns the characters from index 6 up to the first '@'. For example "abcdef123@host"
		// gives "123". A URI with no '@', or with '@' before index 6, makes substring throw.
		return uri.substring(6, uri.indexOf('@'));
	}
	
	/**
	 * 根据URI从本地库中读出相应的用户ID
	 */
	public String getUserIdByUri(String uri) {
		// Returns the user_id of the first contact whose uri matches, as a string, or null when
		// none matches. pendingMessage stores this value, so an audio sender who is not a contact
		// gets a null sender_user_id.
		String id = null;
		ContentResolver resolver = service.getContentResolver();
		Cursor c = null;
		try {
			c = resolver.query(ProviderUris.contactUri, new String[] {
					"user_id" },
					"uri=?",
					new String[] { uri }, null);
			if (c != null && c.moveToFirst()) {
				id = c.getString(c
						.getColumnIndex("user_id"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	   * 图片消息插入数据库后，记录富文本消息及图片所对应的消息ID
	   */
	  private void recordConversation(PictureMessageBuffer buffer, RichTextParser.Segment segment,
	      Uri imageMsgUri) 
	  {
		  // Applies only to image segments that have an inserted row with a real id. The message
		  // id is recorded under the image name before the segment is offered to the buffer,
		  // because addPart completes a picture only once an id is present. When two messages
		  // carry the same image, both ids are kept and the segment is added once, so a single
		  // update later completes both rows.
		  if (!segment.isResource || imageMsgUri == null || ContentUris.parseId(imageMsgUri) == -1) 
		  {
			  return;
		  }
		  String imageName = segment.text;
		  ContentResolver resolver = service.getContentResolver();
		  ContentValues values = new ContentValues();
		  long id = ContentUris.parseId(imageMsgUri);
		  values.put("conversation_id", id);
		  // 2 -> 图片消息
		  values.put("rich_message_type", 2);
		  resolver.insert(ProviderUris.richTextMessageUri, values);
		  boolean contains = buffer.hasPictureId(imageName);
		  buffer.addPictureId(imageName, id);
		  // 如果之前没有添加进过，我们才添加
		  if (!contains) {
			  buffer.addPart(imageName, segment);
		  }
	  }
	  
	  /**
	   * Follows the same flow as handleGroupMessage for groups stored under pgGroupUri. Message
	   * rows use category 3 and the conversation category 4, images go to pictureBuffer, group
	   * names come from the name column, and the broadcast carries message type 4. The sender nick
	   * name is stored as received and URL-decoded only for the preview prefix.
	   */
	  private void receiveGroupMessage(final CmdEntity cmd) 
	  {
		  BNPGReceiveMessageV5ReqArgs args = (BNPGReceiveMessageV5ReqArgs) cmd.getEntity();
		  if (args != null) 
		  {
			  String messageId = args.getMessageId();
			  if(!TextUtils.isEmpty(messageId))
			  {
				  if (DebugLog.enabled) 
			      {
			    	  DebugLog.log("ReceiverLogic", "messageID ===  "+messageId+" === "+args.getMessageContent());
			      }
			
			  	if (!hasMessage(messageId)) 
			    {
			        String textContent = "";
			        ContentValues values = new ContentValues();
			        values.put("msg_id", args.getMessageId());
			        values.put("target", args.getFromGroupUri());
			        values.put("content_type", args.getContentType());
			        values.put("sender_nick_name", args.getSenderNickname());
			        String userId = args.getSenderUserId()+"";
			        values.put("receive_user_url", args.getSenderUri());
			        values.put("sender_user_id", userId);
			        values.put("from_sms_down", args.isFromSmsDown());
			        values.put("from_sms_up", args.isFromSmsUp());

			        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			        Date currentDate = new Date();
			        values.put("create_date", formatter.format(currentDate));
			        values.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        // 发送标志，0 -> 发送,  1 -> 接收(当发送者为自己时，发送标志为发送)
			        values.put("send_flag", "1");
			        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId() + "")) 
			        {
			        	values.put("send_flag", "0");
			        }
			        values.put("message_category", 3);
				        
			        ArrayList<RichTextParser.Segment> segments = RichTextParser.parseSegments(args.getMessageContent(), service);
			       
			        for (RichTextParser.Segment segment : segments) {
			        	
			        	// A playable segment fills pendingMessage and returns at once. Segments
			        	// already inserted stay in the database, but no conversation update or
			        	// broadcast takes place.
			        	if(segment.isPlayable)
			        	{
			        		pendingMessage = new ContentValues();

			        		pendingMessage.put("target", args.getFromGroupUri());
			        		pendingMessage.put("message_type", 2);
			        		pendingMessage.put("content_type", args.getContentType());
			        		pendingMessage.put("sender_nick_name", args.getSenderNickname());
			        		pendingMessage.put("receive_user_url", args.getSenderUri());
			        		pendingMessage.put("sender_user_id", getUserIdByUri(args.getSenderUri()));
			        		pendingMessage.put("from_sms_down", args.isFromSmsDown());
			        		pendingMessage.put("from_sms_up", args.isFromSmsUp());

			        		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			        		Date currentDate1 = new Date();
			        		pendingMessage.put("create_date", formatter1.format(currentDate1));
			        		
			        		pendingMessage.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        		
			        		// 发送标志，0 -> 发送,  1 -> 接收(当发送者为自己时，发送标志为发送)
					        pendingMessage.put("send_flag", "1");
					        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId() + "")) 
					        {
					        pendingMessage.put("send_flag", "0");
					        }
					        else
					        {
					        	 LogUtil.logAction("群组接收语音消息");
					        }
			        		pendingMessage.put("message_category", 3);
			        		pendingMessage.put("send_status", 1);
			        		pendingMessage.put("receive_type", 1);
			        		pendingMessage.put("read_status", 0);
			        		
			        		return;
			        	}          	
			        	ContentValues segmentValues = new ContentValues(values);
			            if (segment.isResource) 
			            {
			              textContent = "【图片】";
			              LogUtil.logAction("群组接收图片消息");
	
			              segmentValues.put("content", new File(Config.getPublicDir(Config.messageImageDir), segment.text).getPath());
			              segmentValues.put("message_type", 2);
			            } 
			            else 
			            {
			            	textContent = segment.text;
			            	LogUtil.logAction("群组接收文本消息");
			            	segmentValues.put("content", segment.text);
			                segmentValues.put("message_type", 1);
			            }
			            // 一定要先插入数据库,而后记录富文本消息,否则此处得到的ID为-1
			            Uri brandNewMsg = service.getContentResolver().insert(ProviderUris.messageUri, segmentValues);
			            recordConversation(pictureBuffer, segment, brandNewMsg);
			        }

			        // 最新活跃信息同时更新至会话列表
			        RichTextParser.Segment lastSegment = segments.get(segments.size() - 1);
			        ContentValues cvalues = new ContentValues();
			        cvalues.put("last_active_date",
			        		DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
			        cvalues.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        cvalues.put("target", args.getFromGroupUri());
			        cvalues.put("message_category", 4);
			        cvalues.put("sender_nickname", args.getSenderNickname());
			        if (lastSegment.isResource) 
			        {
			          cvalues.put("message_type", 2);
			        } 
			        else 
			        {
			          cvalues.put("message_type", 1);
			        }
			        // 发送者不是当前用户时，在内容前加上发送者昵称
			        if (args.getSenderUserId() != service.getStatusCode(-1))
			        {
	 			         // The prefix is added when the sender id differs from getStatusCode(-1),
	 			         // so the user's own messages show without a name.
	 			         String tempValues =null;
			        	try
			        	{
			        		tempValues = URLDecoder.decode(
			        				args.getSenderNickname());
			        	}
			        	 catch (Exception e)
			        	{
			        		 tempValues = args.getSenderNickname();
			        	}
	 			         
	 			         lastSegment.text = tempValues+ ":"+lastSegment.text;
	 			         textContent = tempValues + ":"+textContent;
			        }
			        
			        cvalues.put("content", lastSegment.text);
			        Cursor c2 = null;
			        try {
			        	c2 = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"name"}, "uri=?" , new String[] {args.getFromGroupUri()}, null);
			        	
			     		if (c2 != null && c2.moveToFirst()) 
			     		{	     			
			     			cvalues.put("display_title", c2.getString(0));
			     		}			  		
			        }
			        finally 
			        {
			        	if (c2 != null) 
			        	{
			        		c2.close();
			        	}
			        }
			        // Own messages carry "cc", which keeps the unread count unchanged and
			        // suppresses the broadcast below.
			        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId()+""))
			        {
			        	cvalues.put("message_al", "cc");
			        }
			        	
			        updateConversation(cvalues, -1);
			
			        	Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
			        	intent.putExtra("message",textContent);
			        	intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", args.getFromGroupUri());
			        	intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 4);
			        	intent.putExtra("message_category", 4);
			        	if(userId!=null && (TextUtils.isEmpty(userId) || !userId.equals(AccountState.getUserId()+"")))
			        	{
			        		service.sendBroadcast(intent);
			        	}			   
			        	return;
			    	}
			        if (DebugLog.enabled) {
			        	DebugLog.log("ReceiverLogic", "checkMessageIsExit(messageID) ==群消息排重=>>>>  "+messageId);
			        }
			    }
		    }
	  }

    /**
     * Row for the most recent audio segment, prepared by handleGroupMessage or receiveGroupMessage
     * and inserted by the download callbacks. It is read when a callback runs, so a later audio
     * message replaces an earlier one that has not finished downloading.
     */
    private ContentValues pendingMessage;   // pending incoming message being downloaded

    /**
     * Group counterpart of handleGroupShareContent. Thumbnail and file parts go to pictureBuffer
     * under their lowercased names, and the thumbnail object takes the lowercased name too.
     */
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

    /**
     * Downloads a shared audio file for a group stored under pgGroupUri. When pendingMessage is
     * prepared, the callback turns the file into a stored voice message with a conversation update
     * and a broadcast. The file size must be a decimal string, or Long.parseLong throws before the
     * download starts.
     */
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

                    // Each call writes the data it receives into a new file named by the current
                    // milliseconds, with no extension.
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
                            // parseId gives the new message id, which is used both as
                            // conversation_id and as convid of the rich-text row of type 3 with
                            // the pushed duration.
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

                            // message_al is not set, so an existing conversation's unread count
                            // rises by one, and the broadcast is always sent.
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
                    // HTTP requests for the transfer are executed through the service.
                    return ReceiverLogic.this.service.executeRequest(request);
                }
                @Override
                public void onFailed() {}
            };

            this.fileTransferClient.downloadAudio(fileUrl, Long.parseLong(fileSizeStr), fileName, AccountState.getCredential(), "Android Launcher", ClientInfo.getVersionName(this.service), requestion);
        }
    }

    /**
     * Discussion-group version of handleShareMultimedia. Here the file name is de-duplicated: a
     * name among the last ids seen by rememberMessageId is not downloaded again, while a null name
     * always is. The stored conversation is category 2 and the broadcast carries message type 2.
     */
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

    /**
     * Records the outcome of a join request. Result 1 sets identity 3 with identify_sort 0, and
     * result 2 sets identity 5. A system message of type -4 and the system conversation get
     * operation result and message_status 1 or 2 to match, with the group name read after the
     * identity update. Any other result adds no identity or status fields.
     */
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
        // Applies group attribute changes. Only non-null strings and non-zero searchable and
        // validation values are written, so a 0 cannot be stored through this push. If the member
        // list includes the logged-in user, matched by URI ignoring case, a non-zero identity also
        // updates identity and identify_sort.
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
                // The user's URI falls back to USER_URI in user config when AccountState has none.
                // With neither, member entries are ignored.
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
            // A new name also retitles the group's recent conversation.
            if (group.getName() != null) {
                values.clear();
                values.put("display_title", group.getName());
                this.service.getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?", new String[]{group.getUri()});
            }
        }
    }

    /* PGGroupPermissionChangedV5 */
    private void handlePgPermissionChanged(CmdEntity cmdEntity) {
        // Only entries for the logged-in user change anything. Each one sets identity and
        // identify_sort, which is 1 for identity 4 and 0 otherwise, on that group's row.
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

    /** 非字母、非汉字开头时使用的排序占位符 */
    private final static String SAME_VOICE = String.valueOf('\u9fa6');

	/**
	 * 防止重复收到的消息
	 */
	private final static int MESSAGE_ID_CACHE_SIZE = 50;

	private void noop() {
	}

	/**
	 * Returns true when msgId is among the remembered ids, and otherwise records it and returns
	 * false. At 50 entries the oldest is dropped before adding, so an id that repeats after 50
	 * other ids counts as new again.
	 */
	private boolean rememberMessageId(final String msgId) {
		if (pendingIds.size() <= 0) {
			pendingIds.add(msgId);
			return false;
		} else {
			if (pendingIds.contains(msgId))
				return true;

			if (pendingIds.size() >= MESSAGE_ID_CACHE_SIZE)
				pendingIds.remove(0);

			pendingIds.add(msgId);
			return false;
		}
	}

	/**
	 * Checks the message table for any row with this msg_id. A null resolver or cursor counts as
	 * not found.
	 */
	private boolean hasMessage(String msgId) {
		ContentResolver resolver = service.getContentResolver();
		if (resolver != null) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(ProviderUris.messageUri, null,
						"msg_id=?", new String[] { msgId }, null);
				if (cursor != null && cursor.moveToFirst())
					return true;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Refreshes an existing recent conversation: last_active_date and send_sort_key become now,
	 * and send_status is set. A null target or no matching row changes nothing.
	 */
	public void updateSendStatus(String target, int status) {

		ContentValues values = new ContentValues();
		String dateString = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
		values.put("last_active_date", dateString);
		values.put("send_sort_key", System.currentTimeMillis());
		values.put("target", target);
		values.put("send_status", status);
		if (values== null||values.getAsString("target") ==null)
		{
			return;
		}
		ContentResolver resolver = service.getContentResolver();
		Cursor cursor=null;
		try
		{
			cursor= resolver.query(ProviderUris.recentConversationUri,new String[] {"_id"}, "target=?" ,new String[] {target}, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				resolver.update(ProviderUris.recentConversationUri, values,
						"target=?" , new String[] {target});
			}
		}
		finally
		{
			if (cursor!=null)
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * 图片消息各部分的缓存
	 * 
	 */
	private class PictureMessageBuffer {
		/**
		 * Holds the parts received so far for each image name: the message segment, the thumbnail
		 * and the file link, which may arrive in any order.
		 */
		Map<String, List<Object>> pendingPictures = new HashMap<String, List<Object>>();
		/**
		 * Message row ids waiting for each image name. Several messages with the same image share
		 * one set.
		 */
		Map<String, Set<Long>> pictureIds = new HashMap<String, Set<Long>>();

		/**
		 * 将消息的三部分保存到数据库
		 */
		private void saveMessageParts(List<Object> parts, String key) {
			// Writes a completed picture and consumes every part. The segment sets file_md5 to the
			// image path. A thumbnail with a matching name is decoded and written into the image
			// directory, and one whose getThumb() is "false" also sets save_path. A file part with
			// a matching name sets url and size. The final update covers every waiting message row
			// at once.
			ContentResolver resolver = service.getContentResolver();
			ContentValues values = new ContentValues();
			// Set.toString gives a form like "[17, 23]". Stripping the brackets leaves "17, 23"
			// for the "conversation_id in(...)" clause.
			String s=pictureIds.remove(key).toString();
			String keyId = s.substring(1, s.length() - 1);
			String fileKey = null;
			for (int i = 0; i < parts.size(); i++) {
				Object part = parts.get(i);
				if (part instanceof Segment) {
					final Segment spliteMsg = (Segment) part;
					if (DebugLog.enabled) {
						DebugLog.log("picture",
								"spliteMsg.content = " + spliteMsg.text);
					}
					File destFile=new File(Config.getPublicDir(Config.messageImageDir),key);
					fileKey = destFile.getPath();

					values.put("file_md5", fileKey);
					// Removing the current part and stepping i back keeps the loop on the element
					// that slid into this position.
					parts.remove(part);
					i--;

				} else if (part instanceof PGShareContentThumb
						|| part instanceof DGShareContentThumb) {
					final String encodedImageString;
					String imageName;
					final String isThumb;
					if ((part instanceof PGShareContentThumb)) {
						PGShareContentThumb thumb = (PGShareContentThumb) part;
						encodedImageString = thumb.getData();
						imageName = thumb.getFilename();
						if (!TextUtils.isEmpty(imageName)) {
							imageName = imageName.toLowerCase();
						}
						isThumb = thumb.getThumb();
					} else {

						DGShareContentThumb thumb = (DGShareContentThumb) part;
						encodedImageString = thumb.getData();
						imageName = thumb.getFilename();
						if (!TextUtils.isEmpty(imageName)) {
							imageName = imageName.toLowerCase();
						}
						isThumb = thumb.getThumb();
					}
					if (key.equals(imageName)) {
						File fileName = new File(Config.getPublicDir(Config.messageImageDir),imageName);
						if (isInImageDir(fileName) && FileUtils.writeBytes(fileName,
								Base64.decode(encodedImageString, 0), true)) {
							ContentValues values1 = new ContentValues();
							values1.put("content",
									fileName.getAbsolutePath());
							// Message rows storing the relative path are rewritten to store the
							// absolute one.
							resolver.update(ProviderUris.messageUri, values1, "content=?", new String[]{fileName.getPath()});
							if ("false".equals(isThumb)) {
								if (DebugLog.enabled) {
									DebugLog.log("picture",
											"thumb.getThumb() = is thumb");
								}

								values.put("save_path",
										fileName.getAbsolutePath());
							}
						}
					}
					parts.remove(part);
					i--;

				} else if (part instanceof PGShareContentFile
						|| part instanceof DGShareContentFile) {
					final String actionUrl;
					final String name;
					final String size;
					if (part instanceof PGShareContentFile) {
						PGShareContentFile file = (PGShareContentFile) part;
						actionUrl = file.getUrl();
						name = file.getFilename();
						size = file.getFilesize();
					} else {
						DGShareContentFile file = (DGShareContentFile) part;
						actionUrl = file.getUrl();
						name = file.getFilename();
						size = file.getFilesize();
					}
					if (key.equals(name.toLowerCase())) {
						values.put("url", actionUrl);
						values.put("size", size);
					}
					parts.remove(part);
					i--;

				}
			}
			// Without a save_path from the thumbnail, one from another rich-text row with the same
			// file_md5 is reused, but only if that file still exists.
			if (!TextUtils.isEmpty(fileKey)
					&& TextUtils.isEmpty(values
							.getAsString("save_path"))) {
				Cursor cur = null;
				try {
					cur = service.getContentResolver().query(
							ProviderUris.richTextMessageUri, null,
							"file_md5 = ?", new String[] { fileKey }, null);
					if (cur != null && cur.moveToFirst()) {
						String savePath = cur.getString(cur
								.getColumnIndex("save_path"));
						if (DebugLog.enabled) {
							DebugLog.log("ReceiverLogic",
									"handleMessageBody -- savePath === "
											+ savePath);
						}
						if (!TextUtils.isEmpty(savePath)) {
							File file = new File(savePath);
							if (file.exists()) {
								values.put(
										"save_path",
										savePath);
							}
						}
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}

			resolver.update(ProviderUris.richTextMessageUri, values,
					"conversation_id in("
							+ keyId + ")", null);
		}

		/**
		 * Same canonical-path containment test as isInsideDir. The separator added to the base
		 * rejects sibling directories whose names begin with the image directory's name.
		 */
		private boolean isInImageDir(File file) {
			try {
				String base = new File(Config.getPublicDir(Config.messageImageDir), ".").getCanonicalPath();
				return file.getCanonicalPath().startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		public void addPictureId(String key, long id) {
			Set<Long> set = pictureIds.get(key);
			if (null == set) {
				set = new HashSet<Long>();
				pictureIds.put(key, set);
			}
			set.add(id);

		}

		public boolean hasPictureId(String key) {
			return pictureIds.containsKey(key);
		}

		// 将消息部分加入缓存，当缩略图、文件链接、简单文本都存在时保存到数据库，并移除缓存
		public void addPart(String key, Object part) {
			List<Object> parts = pendingPictures.get(key);
			if (parts == null) {
				parts = new ArrayList<Object>();
				pendingPictures.put(key, parts);
			}
			parts.add(part);

			// Completion needs at least three parts and a recorded id. For example, with three
			// file links and no thumbnail the entry keeps waiting, and it completes when a
			// thumbnail arrives, after which it is removed.
			if (parts.size() >= 3 && hasPictureId(key)) {
				if (DebugLog.enabled) {
					DebugLog.log("picture",
							"final deel the picture to rich message DB");
				}
				if (!hasAllParts(parts)) {
					if (DebugLog.enabled) {
						DebugLog.log("picture",
								"can not contain 123 so return;");
					}
					return;
				}
				saveMessageParts(parts, key);
				parts.clear();
				pendingPictures.remove(key);
			}
		}

		/**
		 * True only when the list holds at least one segment, one thumbnail and one file part, of
		 * either group kind.
		 */
		private boolean hasAllParts(List<Object> parts) {
			boolean hasSplite = false;
			boolean hasThumb = false;
			boolean hasFile = false;
			for (int j = 0; j < parts.size(); j++) {
				Object value = parts.get(j);
				if (value instanceof Segment) {
					hasSplite = true;
				} else if (value instanceof PGShareContentThumb
						|| value instanceof DGShareContentThumb) {
					hasThumb = true;
				} else if (value instanceof PGShareContentFile
						|| value instanceof DGShareContentFile) {
					hasFile = true;
				}
			}
			return hasSplite && hasThumb && hasFile;
		}
	}

	/**
	 * Returns the pinyin of the whole string, joined by spaces, when it starts with a letter or a
	 * Chinese character. Otherwise it returns SAME_VOICE, which is also the result for null or
	 * empty input.
	 */
	public static String toPinyin(String data) {
		String tagPY = SAME_VOICE;
		if (!TextUtils.isEmpty(data)) {
			String temp = data.substring(0, 1);
			if (!RegexUtil.isLetter(temp.charAt(0)) && !RegexUtil.isChinese(temp.toCharArray()[0])) {
			} else {
				tagPY = PinyinHelper.getInstance().getPinyins(data, " ");
			}
		}
		return tagPY;
	}

	/**
	 * Handles removed members one item at a time. If the removed member is the logged-in user, the
	 * group row, its messages and its recent conversation are deleted. For anyone else the stored
	 * current_member_count drops by one. Each item runs its own batch, and ops is emptied in
	 * finally so items never share operations.
	 */
	private void handleDeleteMember(CmdEntity cmd) {
		BNPGDeleteMemberV5ReqArgs args = (BNPGDeleteMemberV5ReqArgs) cmd
				.getEntity();

		if (args.getMemberList() != null && args.getMemberList().size() > 0) {
			int statusCode = service
					.getStatusCode(-1);
			int memCount= -1;

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (BNPGDeleteMemberV5Member memberItem : args.getMemberList()) {
				if (memberItem.getUserId() == statusCode) {

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.pgGroupUri).withSelection(
									"uri=?\t",
									new String[] { memberItem.getGroupUri() })
							.build());

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.messageUri)
							.withSelection("target=?",
									new String[] { memberItem.getGroupUri() })
							.build());

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.recentConversationUri)
							.withSelection("target=?",
									new String[] { memberItem.getGroupUri() })
							.build());
					try {
						service.getContentResolver().applyBatch(
								"cn.com.bellarex", ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} finally {
						ops.clear();
					}

				} else {
					memberItem.getMemberListMajorVersion();
					ContentValues values=new ContentValues();

					Cursor cursor = null;
					try {
						cursor = service.getContentResolver().query(
								ProviderUris.pgGroupUri,
								new String[] { "current_member_count" }, "uri=?",
								new String[] { memberItem.getGroupUri() }, null);
						if (cursor.moveToNext()) {
							memCount= cursor.getInt(0);
						}
						if (memCount!=-1) {
							memCount=memCount-1;
							values.put("current_member_count", memCount);
						}
						// 空的更新操作在构建时会抛出异常
						if (values.size()>0) {
							ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
									.withSelection("uri=?",
											new String[]{memberItem.getGroupUri()})
									.withValues(values).build());
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					try {
						service.getContentResolver().applyBatch(
								"cn.com.bellarex", ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} finally {
						ops.clear();
					}

				}

			}
		}
	}

	/**
	 * Lowers current_member_count by one for the group, so a stored 12 becomes 11. Nothing is
	 * written when the group has no row.
	 */
	private void handleExitGroup(CmdEntity cmd) {
		BNPGExitGroupV5ReqArgs args = (BNPGExitGroupV5ReqArgs) cmd.getEntity();
		int memCount=-1;

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentValues values=new ContentValues();
		Cursor cursor = null;
		try {
			cursor = service.getContentResolver().query(
					ProviderUris.pgGroupUri,
					new String[] { "current_member_count" }, "uri=?",
					new String[] { args.getGroupUri() }, null);
			if (cursor != null&&cursor.moveToNext()) {
				memCount= cursor.getInt(0);
			}
			if (memCount!=-1) {
				memCount=memCount-1;
				values.put("current_member_count", memCount);
			}
			if (values.size()>0) {
				ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
						.withSelection("uri=?",
								new String[]{args.getGroupUri()})
						.withValues(values).build());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (ops.size()>0) {
			try {
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Raises current_member_count by one, the counterpart of handleExitGroup, so a stored 12
	 * becomes 13. Nothing is written when the group has no row.
	 */
	private void handleJoinGroup(CmdEntity cmd) {
		BNPGJoinGroupV5ReqArgs args = (BNPGJoinGroupV5ReqArgs) cmd.getEntity();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int memCount=-1;
		ContentValues values=new ContentValues();

		Cursor cursor = null;
		try {
			cursor = service.getContentResolver().query(
					ProviderUris.pgGroupUri,
					new String[] { "current_member_count" }, "uri=?",
					new String[] { args.getGroupUri() }, null);
			if (cursor.moveToNext()) {
				memCount= cursor.getInt(0);
			}
			if (memCount!=-1) {
				memCount=memCount+1;
				values.put("current_member_count", memCount);
			}
			if (values.size()>0) {
				ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
						.withSelection("uri=?",
								new String[]{args.getGroupUri()})
						.withValues(values).build());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (ops.size()>0) {
			try {
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Deletes the group row, its messages and its recent conversation in one batch. Messages and
	 * the conversation are matched by a target equal to the group URI.
	 */
	private void handleGroupDeleted(CmdEntity cmd) {
		BNPGGroupDeletedV5ReqArgs args = (BNPGGroupDeletedV5ReqArgs) cmd.getEntity();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ProviderUris.pgGroupUri)
				.withSelection("uri=?\t",
						new String[] {   args.getGroupUri() })
				.build());

		ops.add(ContentProviderOperation.newDelete(ProviderUris.messageUri)
				.withSelection("target=?",
						new String[] {  args.getGroupUri()  }).build());

		ops.add(ContentProviderOperation
				.newDelete(ProviderUris.recentConversationUri)
				.withSelection("target=?",
						new String[] { args.getGroupUri()  }).build());
		try {
			service.getContentResolver().applyBatch(
					"cn.com.bellarex", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
