/*
 * Handles discussion-group intents: creating, inviting, quitting, renaming, updating receive
 * policies, refreshing members, initializing sessions, and sending text, image and voice messages.
 * handleIntent dispatches by action. Each network step builds a request args object and wraps it
 * in a SocketRequest whose ResultCallback writes the outcome into the provider tables for groups,
 * relationships, members, messages and recent conversations; the request is then submitted with
 * service.submitTask. Many callbacks broadcast the original intent back with EXTRA_STATUS_CODE and
 * EXTRA_IS_SERVER_CODE. Images and voice go in two stages: an HTTP upload through
 * shareRestrictions, then a socket message carrying the returned URL. A conversation's send state
 * is set through updateSendStatus: 2 while sending, 1 after success, 3 after failure.
 */
package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpClient2;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.NetworkManager.ResultCallback;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.navigation.FileTransfer.UploadCallback;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.group.DGCreateGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGGetGroupMembers;
import cn.com.bellarex.protobuf.group.DGGetGroupMembersReqArgs;
import cn.com.bellarex.protobuf.group.DGGetGroupMembersRspArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGInviteJoinGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGQuitGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGQuitGroupRspArgs;
import cn.com.bellarex.protobuf.group.DGSendImageReqArgs;
import cn.com.bellarex.protobuf.group.DGSendImageRspArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageReqArgs;
import cn.com.bellarex.protobuf.group.DGSendMessageRspArgs;
import cn.com.bellarex.protobuf.group.DGSendMultimediaReqArgs;
import cn.com.bellarex.protobuf.group.DGSendMultimediaRspArgs;
import cn.com.bellarex.protobuf.group.DGSessionInitializeReqArgs;
import cn.com.bellarex.protobuf.group.DGSessionInitializeRspArgs;
import cn.com.bellarex.protobuf.group.DGShareMultimediaFile;
import cn.com.bellarex.protobuf.group.DGUpdateGroupInfoReqArgs;
import cn.com.bellarex.protobuf.group.DGUpdateGroupInfoRspArgs;
import cn.com.bellarex.protobuf.group.DGUpdatePersonalInfoReqArgs;
import cn.com.bellarex.protobuf.group.DGUpdatePersonalInfoRspArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Relies on inherited members not defined here: service, shareRestrictions, sendMessage,
 * updateSendStatus, markSending, insertRichMessage, saveConversation, queryMessageFields and
 * getMsgIdById. It overrides saveMessage, buildRequest, buildDisplayTitle, onTransferComplete and
 * handleIntent2 so that the shared send steps produce group rows and group requests.
 */
public class GroupLogic extends BaseMessageLogic{
	/**
	 * Each action is also passed to the base constructor, so a new action must be added both there
	 * and to the dispatch chain in handleIntent.
	 */
	public static final String ACTION_DG_CREATE = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_CREATE";
	public static final String ACTION_DG_INVITEJOINGROUP = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_INVITEJOINGROUP";
	public static final String ACTION_DG_QUITGROUP = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_QUITGROUP";
	public static final String ACTION_DG_SENDMESSAGE = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_SENDMESSAGE";
	public static final String ACTION_DG_UPDATE_GROUPINFO = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_UPDATE_GROUPINFO";
	public static final String ACTION_DG_UPDATE_PERSONALINFO = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_UPDATE_PERSONALINFO";
	public static final String ACTION_DG_GET_MEMBER = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_GET_MEMBER";
	public static final String ACTION_DG_INIT_SESSION = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_INIT_SESSION";

	/**
	 * Dispatched straight to handleIntent2, the same path ACTION_DG_SENDMESSAGE takes when the
	 * content type is "audio".
	 */
	public static final String ACTION_DG_SEND_GROUP_AUDIO_MESSAGE = "cn.com.bellarex.logic.GroupLogic.ACTION_DG_SEND_GROUP_AUDIO_MESSAGE";

	public static final String EXTRA_DG_NAME = "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_NAME";
	public static final String EXTRA_DG_SELECT_FRIENDS = "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_SELECT_FRIENDS";
	public static final String EXTRA_DG_URI = "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_URI";
	/**
	 * Every callback that broadcasts sets this together with EXTRA_IS_SERVER_CODE. When that flag
	 * is true, the code is the status from the server response; otherwise it is the statusCode the
	 * callback received without a server response.
	 */
	public static final String EXTRA_STATUS_CODE = "cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE";
	/**
	 * The value's type depends on the action: fetchGroupMembers stores the whole
	 * DGGetGroupMembersRspArgs, while inviteJoinGroup stores a comma-joined String of the added
	 * members' display names.
	 */
	public static final String EXTRA_RESPONSE_RESAULT = "cn.com.bellarex.logic.GroupLogic.EXTRA_RESPONSE_RESAULT";

	/**
	 * Set by the caller when an invite follows a create. inviteJoinGroup then undoes the new group
	 * on failure, either by quitting it on the server or by deleting its local row.
	 */
	public static final String EXTRA_IS_AFTER_CREATE_DG = "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_AFTER_CREATE_DG";
	/**
	 * True once at least one invitee was accepted after a create. False when none was, in which
	 * case the local group row has already been deleted.
	 */
	public static final String EXTRA_IS_FIRST_CREATE_SUCCESS = "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_FIRST_CREATE_SUCCESS";

	public static final String EXTRA_IS_SERVER_CODE = "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE";
	
	/**
	 * These key strings carry the MessageLogic prefix although they are declared here, so senders
	 * must use these constants rather than build the key from this class name.
	 */
	public static final String EXTRA_GROUP_AUDIO_FILE_NAME="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_NAME";
	public static final String EXTRA_GROUP_AUDIO_FILE_MD5="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_MD5";
	public static final String EXTRA_GROUP_AUDIO_FILE_SIZE="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_SIZE";
	public static final String EXTRA_GROUP_AUDIO_FILE_TIME="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_TIME";
	public static final String EXTRA_GROUP_AUDIO_FILE_RATE="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_RATE";
	public static final String EXTRA_GROUP_AUDIO_FILE_PRAGMA="cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_PRAGMA";
	

	public GroupLogic(FetionService service) {
		super(service, ACTION_DG_CREATE, ACTION_DG_INVITEJOINGROUP,
				ACTION_DG_QUITGROUP, ACTION_DG_SENDMESSAGE,
				ACTION_DG_UPDATE_GROUPINFO, ACTION_DG_UPDATE_PERSONALINFO,
				ACTION_DG_GET_MEMBER, ACTION_DG_INIT_SESSION,
				ACTION_DG_SEND_GROUP_AUDIO_MESSAGE
				);
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_DG_CREATE.equals(action)) {
			createGroup(intent);

		} else if (ACTION_DG_INVITEJOINGROUP.equals(action)) {
			inviteJoinGroup(intent);

		} 
		else if (ACTION_DG_SENDMESSAGE.equals(action)) {
			String contentType =intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
			int mslRestrictions=-1;
			// On a re-send the stored message decides the type: the content type and
			// rich_message_type are reloaded from the message view row named by the "_id" extra,
			// overriding what the intent carried.
			boolean isReSend= intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
			if(isReSend){
				int msgId = intent.getIntExtra("_id", -1);
				Cursor c =null;
				try {
					c=service.getContentResolver().query(ContentUris.withAppendedId(ProviderUris.messageViewUri, msgId), null,null, null, null);
					if(c!=null && c.moveToFirst()){
						contentType =c.getString(c.getColumnIndex("content_type"));
						// Stays -1 when not re-sending or when no row matches; only the value 2
						// later selects the image path.
						mslRestrictions=c.getInt(c.getColumnIndex("rich_message_type"));
					}
				}finally{
					if(c!=null) c.close();
				}
				// Written back so that handleIntent2 and the inherited sendMessage see the stored
				// content type instead of the one from the original intent.
				intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",contentType);
			}
			
			if("audio".equals(contentType)) {
				handleIntent2(intent);
				return;
			}
			// Plain text goes to the inherited sendMessage with the same fixed arguments used
			// below for rich text detail type 0.
			if("text/plain".equals(contentType)){
				sendMessage(intent,isReSend,2,1,1);
				return;
			}
			
			// Only "text/html-fragment" passes this test; any other type, including "text/object",
			// falls through without sending or broadcasting.
			if(!"text/object".equals(contentType) && "text/html-fragment".equals(contentType)){
				int messageDetailType =intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE", 0);
				// On a re-send the extra is replaced: stored rich_message_type 2 becomes detail
				// type 1 (image), and any other value becomes 0 (text). For example, a row with
				// rich_message_type 2 is re-sent through sendImageFromIntent.
				if(isReSend){
					if(mslRestrictions==2) messageDetailType =1;
					else messageDetailType = 0;
				}
				// Detail types other than 0 and 1 send nothing.
				if(0==messageDetailType){
					sendMessage(intent,isReSend,2,1,1);
				}else if(1 == messageDetailType){
					sendImageFromIntent(intent,isReSend,2);
				}
			}

		} else if (ACTION_DG_QUITGROUP.equals(action)) {
			quitGroup(intent);

		} else if (ACTION_DG_UPDATE_GROUPINFO.equals(action)) {
			updateGroupInfo(intent);

		} else if (ACTION_DG_UPDATE_PERSONALINFO.equals(action)) {
			updatePersonalInfo(intent);

		} else if (ACTION_DG_GET_MEMBER.equals(action)) {
			fetchGroupMembers(intent);
		} else if (ACTION_DG_INIT_SESSION.equals(action)) {
			initSession(intent);
		}else if(ACTION_DG_SEND_GROUP_AUDIO_MESSAGE.equals(action)){
			handleIntent2(intent);
		}
	}

	/**
	 * Asks the server to initialize the group session, with the group attributes fixed at "3".
	 * Only a server response with status 200 has an effect, clearing need_init on this group's
	 * row. No broadcast is sent on any outcome.
	 */
	private void initSession(Intent intent) {
		String groupUri =intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		
		DGSessionInitializeReqArgs args = new DGSessionInitializeReqArgs();
		args.setGroupUri(groupUri);
		args.setGroupAttributes("3");
		
		SocketRequest request = new SocketRequest(args, new ResultCallback<DGSessionInitializeRspArgs>(){
			@Override
			public void onResult(boolean isServerResponse,
					DGSessionInitializeRspArgs result, int statusCode) {
				if(isServerResponse && result.getStatusCode()==200){
					ContentValues value =new ContentValues();
					value.put("need_init", 0);
					service.getContentResolver().update(ProviderUris.discussionGroupUri, value, "group_uri=?", new String[]{groupUri});
				}
			}
		});
		service.submitTask(request);
	}

	/**
	 * Refreshes a group's member list. Before the request it makes sure the own user has a
	 * relationship and member row for the group. It also sends the locally stored versions so
	 * syncGroupMembers can skip an unchanged list, and missing or empty versions go out as "0".
	 * The intent is always broadcast back, with the response attached only on status 200.
	 */
	private void fetchGroupMembers(final Intent intent) {
		DGGetGroupMembersReqArgs args = new DGGetGroupMembersReqArgs();
		final String groupUri =  intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		ensureSelfInGroup(groupUri);
		String[] versions = getGroupVersions(groupUri);
		// getGroupVersions returns member_major_version at index 0 and group_minor_version at
		// index 1; either can be null when the group has no row.
		String major = versions[0], minor = versions[1];
		args.setMembersMajorVersion(TextUtils.isEmpty(major) ? "0" : major);
		args.setMembersMinorVersion(TextUtils.isEmpty(minor) ? "0" : minor);
		args.setUri(groupUri);
		SocketRequest request = new SocketRequest<DGGetGroupMembersReqArgs, DGGetGroupMembersRspArgs>(
				args, new ResultCallback<DGGetGroupMembersRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGGetGroupMembersRspArgs result, int statusCode) {

						statusCode = isSeverResponse ? result.getStatusCode()
								: statusCode;
						intent.putExtra(EXTRA_STATUS_CODE, statusCode);
						intent.putExtra(EXTRA_IS_SERVER_CODE, isSeverResponse);

						if (isSeverResponse && 200 == result.getStatusCode()) {
							// Local tables are synced before the broadcast, so receivers that read
							// the provider see the new members.
							syncGroupMembers(result);
							intent.putExtra(EXTRA_RESPONSE_RESAULT, result);
						}
						service.sendBroadcast(intent);
					}

				});
		service.submitTask(request);
	}

	/**
	 * Writes each returned member's sid, cut from its URI by extractSid, into every member row
	 * with that user_id, all in one batch. A null result or an empty member list does nothing, and
	 * a failed batch is only logged.
	 */
	private void updateMemberSids(DGGetGroupMembersRspArgs result) {
		if (null == result ||  null==result.getMembers() || result.getMembers().size() <= 0) {
			return;
		}
		List<DGGetGroupMembers> members = result.getMembers();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for(DGGetGroupMembers member : members){
			String sid = extractSid(member.getUri());
			operations.add(ContentProviderOperation.newUpdate(ProviderUris.discussionGroupMemberUri)
							.withSelection("user_id=?",new String[] { String.valueOf(member.getUserId()) })
							.withValue("sid", sid).build());
		}
		
		try {
			service.getContentResolver().applyBatch("cn.com.bellarex", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
			
	}

	// the sid sits between the 4-character prefix and the '@'
	private String extractSid(String uri) {
		// For "sip:123@host" this yields "123". A URI with no '@' makes indexOf return -1, and
		// substring then throws StringIndexOutOfBoundsException.
		return uri.substring(4, uri.indexOf('@'));
	}

	/**
	 * Reads the stored member count of a group. Returns 0 when the provider gives no cursor or has
	 * no row for the URI.
	 */
	public static int getInviteMemberCount(String groupUri, Context context) {

		int ret = 0;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					ProviderUris.discussionGroupUri,
					new String[] { "invite_group_current_member_count"},
					"group_uri=?",
					new String[] { groupUri }, null);
			if (null != c && c.moveToFirst()) {
				ret = c.getInt(c
						.getColumnIndex("invite_group_current_member_count"));
			}

		} finally {
			if (null != c)
				c.close();

		}
		return ret;
	}

	/**
	 * Matches member_id across the whole member table with no group filter, so a row stored for
	 * any group counts. A null cursor counts as no record.
	 */
	public static boolean hasMemberRecord(String memberId, Context context) {
		boolean hasUser = false;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					ProviderUris.discussionGroupMemberUri,
					null,
					"member_id=?",
					new String[] { memberId }, null);
			hasUser = c == null ? false : c.getCount() > 0;
		} finally {
			if (null != c)
				c.close();
		}
		return hasUser;
	}

	/**
	 * True only when a relationship row links this user id to this group URI; both values are
	 * matched as strings.
	 */
	private boolean isGroupMember(String userId, String groupUri) {
		boolean isMember = false;
		Cursor c = null;
		try {
			c = service.getContentResolver()
					.query(ProviderUris.discussionGroupRelationshipUri,
							null,
							"group_uri=? and user_id=?", new String[] { groupUri, userId },
							null);
			isMember = c == null ? false : c.getCount() > 0;
		} finally {
			if (null != c)
				c.close();
		}
		return isMember;
	}

	/**
	 * The returned two-element array is never null itself, but its entries are null when no group
	 * row matches.
	 */
	private String[] getGroupVersions(String groupUri) {
		String[] versions = new String[2];
		Cursor c = null;
		try {
			c = service.getContentResolver().query(
					ProviderUris.discussionGroupUri,
					new String[] { "group_minor_version",
							"member_major_version" },
					"group_uri=?",
					new String[] { groupUri }, null);
			String major = null, minor = null;
			if (null != c && c.moveToFirst()) {
				major = c
						.getString(c
								.getColumnIndex("member_major_version"));
				minor = c
						.getString(c
								.getColumnIndex("group_minor_version"));
			}
			versions[0] = major;
			versions[1] = minor;
		} finally {
			if (null != c)
				c.close();
		}
		return versions;
	}

	/**
	 * Makes the local member tables match a member-list response, returning early when the
	 * versions are unchanged. Otherwise it deletes relationships for local members missing from
	 * the response, adds relationships and member rows for new ones, refreshes sids, and stores
	 * the new count and versions. It then inserts a placeholder member row for any returned member
	 * whose sid has no row. For local {1,2,3} and remote {2,3,4}: user 1's relationship is
	 * deleted, 4 is added, and the count becomes 3.
	 */
	private void syncGroupMembers(DGGetGroupMembersRspArgs result) {
		Cursor c =null,c2 =null;
		String groupUri = result.getUri();
		String[] versions = getGroupVersions(groupUri);
		String major = versions[0], minor = versions[1];

		String majorResultVersion = result.getMembersMajorVersion();
		String minorResultVersion = result.getMembersMinorVersion();

		// The shortcut needs both local versions present, so a group with null or empty versions
		// always takes the full path, even when the server sends matching values.
		if (!TextUtils.isEmpty(major) && !TextUtils.isEmpty(minor)
				&& major.equals(majorResultVersion)
				&& minor.equals(minorResultVersion)) {
			return;
		}
		
		// User ids are compared as decimal strings, the form in which the relationship query
		// returns user_id.
		List<String> remoteMemberIds = new ArrayList<String>();
		for (DGGetGroupMembers member : result.getMembers()) {
			remoteMemberIds.add(String.valueOf(member.getUserId()));
		}
		List<String> localMemberIds = new ArrayList<String>();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		try {
			c = service
					.getContentResolver()
					.query(ProviderUris.discussionGroupRelationshipUri,
							new String[] { "user_id" },
							"group_uri=?",
							new String[] { groupUri }, null);
			// Everything below runs only when the relationship query returns a cursor; a null
			// cursor leaves the tables unchanged.
			if (null != c) {
				while (c.moveToNext()) {
					String localId = c
							.getString(c
									.getColumnIndex("user_id"));
					localMemberIds.add(localId);
					// Deletes are only queued here, so they are applied in the same batch as the
					// group row update at the end.
					if (!remoteMemberIds.contains(localId)) {
						operations.add(ContentProviderOperation
								.newDelete(
										ProviderUris.discussionGroupRelationshipUri)
								.withSelection(
										"user_id=? and group_uri=?",
										new String[] {
												localId,
												result.getUri()}).build());
					}
				}
				ArrayList<Integer> needAddCsIds = new ArrayList<Integer>();
				for (String remoteId : remoteMemberIds) {
					if (!localMemberIds.contains(remoteId)) {
						needAddCsIds.add(Integer.valueOf(remoteId));
					}
				}
				// needNotify is false, so syncing adds rows without the system join message and
				// without the count increase addGroupMembers makes for invites. The count is
				// instead set absolutely from the response size below.
				addGroupMembers(needAddCsIds, groupUri,false);
				// addGroupMembers and updateMemberSids write immediately, before the queued
				// deletes and the group update are applied.
				updateMemberSids(result);

				ContentValues discussGroupValues = new ContentValues();

				// Set to the full size of the returned list, replacing any count built up
				// incrementally by invites.
				discussGroupValues.put("invite_group_current_member_count",
						result.getMembers().size());
				discussGroupValues.put("member_major_version", majorResultVersion);
				discussGroupValues.put("group_minor_version", minorResultVersion);

				operations
						.add(ContentProviderOperation
								.newUpdate(ProviderUris.discussionGroupUri)
								.withSelection("group_uri=?",
										new String[] { result.getUri() })
								.withValues(discussGroupValues).build());

				service.getContentResolver().applyBatch(
						"cn.com.bellarex", operations);
				
				// Second pass: members are matched by sid rather than user id, with one query per
				// returned member.
				String[] projection = new String[] { "user_id" };
				String selection = "sid = ?";
				ContentValues memberValues = new ContentValues();
				for (DGGetGroupMembers member : result.getMembers()) {
					int userId = member.getUserId();
					String sid = AppUtils.parseSid(member.getUri());
					c2 = service
							.getContentResolver()
							.query(ProviderUris.discussionGroupMemberUri,
									projection, selection,new String[] { sid }, null);

					// Inserts a placeholder row with empty name and photo fields. The id from
					// service.getStatusCode(-1) is stored as ower_id, as in the other inserts of
					// this class.
					if (null == c2 || !c2.moveToFirst()) {
						if(null!=c2) c2.close();
						memberValues.clear();
						memberValues.put("member_id",
								userId);
						memberValues.put("nick_name", "");
						memberValues.put("local_name", "");
						memberValues.put("photo_path", "");
						memberValues.put("protrait_crc", "");
						memberValues.put("sid", sid);
						memberValues.put(
								"need_download_photo",
								"");
						memberValues.put("version",
								"");
						memberValues.put("user_id",
								userId);
						memberValues.put("ower_id",
								service.getStatusCode(-1));
						service.getContentResolver().insert(
								ProviderUris.discussionGroupMemberUri,
								memberValues);
					} else {
						// Closed in both branches because c2 is reassigned on every loop; the
						// finally block only reaches the last cursor.
						if(null!=c2) c2.close();
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}finally{
			if(null!=c) c.close();
			if(null!=c2) c2.close();
		}
	}

	/**
	 * Creates a group named by EXTRA_DG_NAME. On status 200 the group is stored locally and its
	 * new URI is put in CONVERSATION_TARGET. The intent is broadcast on every outcome, so
	 * receivers must check EXTRA_STATUS_CODE.
	 */
	private void createGroup(Intent intent) {
		final String groupName = intent
				.getStringExtra(EXTRA_DG_NAME);
		DGCreateGroupReqArgs args = new DGCreateGroupReqArgs();
		args.setGroupName(groupName);
		SocketRequest request = new SocketRequest<DGCreateGroupReqArgs, DGCreateGroupRspArgs>(
				args, new ResultCallback<DGCreateGroupRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGCreateGroupRspArgs result, int statusCode) {
						statusCode = isSeverResponse ? result.getStatusCode()
								: statusCode;
						intent.putExtra(EXTRA_STATUS_CODE, statusCode);
						intent.putExtra(EXTRA_IS_SERVER_CODE, isSeverResponse);
						if ( isSeverResponse
								&& 200 == result.getStatusCode()) {
							saveNewGroup(result, groupName);
							intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", result.getGroupUri());
						}

						service.sendBroadcast(intent);
					}

				});
		service.submitTask(request);
	}

	/**
	 * Inserts the new group row with a member count of 0 and the versions from the response. It
	 * also stores the group-list version on the own user row, matched by _id from
	 * service.getStatusCode(-1). Both writes go in one batch, and a failure is only logged.
	 */
	private void saveNewGroup(DGCreateGroupRspArgs result,
			String groupName) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues values = null;
		values = new ContentValues();
		values.put("group_name", groupName);
		values.put("group_uri", result.getGroupUri());
		values.put("version", result.getGroupVersion());
		values.put("invite_group_current_member_count", 0);
		values.put("member_major_version",result.getGroupMemberMajorVersion());
		values.put("group_minor_version",result.getGroupMemberMinorVersion());
		operations.add(ContentProviderOperation.newInsert(ProviderUris.discussionGroupUri).withValues(values).build());
		ContentValues selfValues = new ContentValues();
		selfValues.put("discussion_group_version",
				result.getGroupListVersion());
		operations.add(ContentProviderOperation.newUpdate(ProviderUris.userUri)
						.withValues(selfValues).withSelection(
								"_id=?",
								new String[] { "" + service.getStatusCode(-1) }).build());

		try {
			service.getContentResolver().applyBatch(
					"cn.com.bellarex", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invites the selected friends. If the request as a whole fails, that status is broadcast at
	 * once, and a group just created is also quit through quitGroup. Only invitees with their own
	 * status 200 are added locally. If none is accepted after a create, the local group row is
	 * deleted and EXTRA_IS_FIRST_CREATE_SUCCESS false is broadcast; if none is accepted for an
	 * existing group, nothing is broadcast.
	 */
	private void inviteJoinGroup(final Intent intent) {
		DGInviteJoinGroupReqArgs args = buildInviteArgs(intent);
		final boolean isAfterCreate = intent.getBooleanExtra(
				EXTRA_IS_AFTER_CREATE_DG, false);
		final String groupUri = intent.getStringExtra(EXTRA_DG_URI);
		SocketRequest request = new SocketRequest<DGInviteJoinGroupReqArgs, DGInviteJoinGroupRspArgs>(
				args, new ResultCallback<DGInviteJoinGroupRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGInviteJoinGroupRspArgs result, int statusCode) {
						if (!isSeverResponse || 200 != result.getStatusCode()) {

							if (isAfterCreate) {
								// The quit uses a fresh intent with no action, so its own success
								// broadcast carries only the group URI and the status extras.
								Intent quitIntent = new Intent();
								quitIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
								quitGroup(quitIntent);
							}
							intent.putExtra(EXTRA_IS_SERVER_CODE,
									isSeverResponse);
							statusCode = isSeverResponse ? result
									.getStatusCode() : statusCode;
							intent.putExtra(EXTRA_STATUS_CODE, statusCode);
							service.sendBroadcast(intent);
							return;
						}

						List<DGInviteJoinGroupRspArgs.User> groupUsers = result
								.getGroupUsers();
						ArrayList<Integer> userIds = new ArrayList<Integer>();
						for (DGInviteJoinGroupRspArgs.User user : groupUsers) {
							// Each invitee has its own status and only the 200 entries are added,
							// so a partly accepted invite still succeeds with the accepted subset.
							if (user.getStatusCode()==200) {
								userIds.add(user.getUserId());
							}
						}
						if (userIds.size() > 0) {
							if(isAfterCreate){
								// After a create, the own user is added as relationship and member
								// first, so the new group lists its creator as well.
								ensureSelfInGroup(groupUri);
							}
							
							// With needNotify true this also inserts the system message listing
							// the added names and raises the stored member count. The returned
							// names become EXTRA_RESPONSE_RESAULT and can be null when no new
							// contact was found.
							String nickNames = addGroupMembers(userIds, groupUri,true);
							intent.putExtra(EXTRA_STATUS_CODE, 200);
							intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
							intent.putExtra(EXTRA_IS_SERVER_CODE, true);
							intent.putExtra(EXTRA_RESPONSE_RESAULT, nickNames);
							intent.putExtra(EXTRA_IS_AFTER_CREATE_DG,
									isAfterCreate);
							intent.putExtra(EXTRA_IS_FIRST_CREATE_SUCCESS, true);
							service.sendBroadcast(intent);
						}else{
							if(isAfterCreate){
								service.getContentResolver().delete(ProviderUris.discussionGroupUri,
										"group_uri=?",new String[]{groupUri});
								intent.putExtra(EXTRA_IS_FIRST_CREATE_SUCCESS, false);
								intent.putExtra(EXTRA_IS_AFTER_CREATE_DG, true);
								service.sendBroadcast(intent);
							}
						}
					}
				});
		service.submitTask(request);

	}

	/**
	 * Builds the invite request from EXTRA_DG_URI and the integer list EXTRA_DG_SELECT_FRIENDS,
	 * looking each friend up in the contact table. Friends with no contact row are left out, and a
	 * null nick name is replaced by the user id in decimal.
	 */
	private DGInviteJoinGroupReqArgs buildInviteArgs(Intent intent) {
		String groupUri = intent.getStringExtra(EXTRA_DG_URI);
		List<Integer> selectFriends = intent.getIntegerArrayListExtra(EXTRA_DG_SELECT_FRIENDS);
		List<DGInviteJoinGroupReqArgs.User> userEntities = new ArrayList<DGInviteJoinGroupReqArgs.User>();
		DGInviteJoinGroupReqArgs args = new DGInviteJoinGroupReqArgs();
		String[] projection = new String[] { "user_id","nick_name" };
		StringBuilder userSb = new StringBuilder();
		userSb.append("(");
		// Builds an SQL IN list by joining the ids with commas and trimming the last comma: [7, 9]
		// gives "user_id in (7,9)". The ids are integers, so no quoting is involved.
		for (Integer userId : selectFriends) {
			userSb.append(String.valueOf(userId)).append(",");
		}
		userSb.deleteCharAt(userSb.length() - 1);
		userSb.append(")");
		String selection = "user_id in " + userSb.toString();
		Cursor c = null;
		try {
			c = service.getContentResolver().query(ProviderUris.contactUri,
					projection, selection, null, null);

			while (null != c && c.moveToNext()) {

				int userId = c
						.getInt(c.getColumnIndex("user_id"));
				String nickName = c.getString(c.getColumnIndex("nick_name"));
				DGInviteJoinGroupReqArgs.User entity = new DGInviteJoinGroupReqArgs.User();
				entity.setNickname(null == nickName ? ("" + userId)
						: nickName);
				entity.setUserId(userId);
				userEntities.add(entity);
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}

		args.setGroupUri(groupUri);
		args.setGroupUsers(userEntities);
		return args;
	}

	/**
	 * Makes sure the own user, identified by service.getStatusCode(-1), has a relationship row for
	 * the group and a member row; the member row is copied from the own profile by
	 * ensureSelfContact. Each insert happens only when its lookup finds nothing, so repeated calls
	 * add no duplicates.
	 */
	private void ensureSelfInGroup(String groupUri) {
		Cursor groupMemberCursor =null;
		Cursor relationShipCursor= null;
		int selfCsId = service.getStatusCode(-1);
		ContentValues value = new ContentValues();
		value.put("group_uri", groupUri);
		value.put("user_id", selfCsId);
		try {
			relationShipCursor = service
					.getContentResolver()
					.query(ProviderUris.discussionGroupRelationshipUri,
							new String[] { "user_id" },
							"group_uri=? and  user_id =?",
							new String[] { groupUri,String.valueOf(selfCsId) }, null);

			if (null == relationShipCursor || relationShipCursor.getCount()<1) {
				service.getContentResolver().insert(
						ProviderUris.discussionGroupRelationshipUri,
						value);
			}
		
		} finally {
			if (null != relationShipCursor)
				relationShipCursor.close();
		}
		
		boolean hasRecord =false;
		try {
			groupMemberCursor = service.getContentResolver()
					.query(ProviderUris.discussionGroupMemberUri,
							new String[] { "_id" },
							"user_id=?",
							new String[] { String.valueOf(selfCsId) }, null);
			// The member check matches user_id alone, so a member row from any group satisfies it.
			hasRecord= groupMemberCursor==null? false : groupMemberCursor.getCount() >0;
			
		} finally {
			if (null != groupMemberCursor)
				groupMemberCursor.close();
		}

		if (!hasRecord) {
			ensureSelfContact();
		}

	}

	/**
	 * Copies the own user row into the member table, renaming columns on the way: portrait_crc
	 * becomes protrait_crc and need_sync_photo becomes need_download_photo. Nothing is written
	 * when the user row is missing, and the member lookup is repeated so an existing row is kept.
	 */
	private void ensureSelfContact() {
		Cursor c = null, groupMemberCursor = null;
		try {
			c = service.getContentResolver().query(ProviderUris.userUri,
					null, "_id=?",
					new String[] { "" + service.getStatusCode(-1) }, null);

			if (null != c && c.moveToFirst()) {
				ContentValues values = new ContentValues();
				int csId = c.getInt(c.getColumnIndex("_id"));
				values.put("member_id", csId);
				values.put(
						"nick_name",
						c.getString(c.getColumnIndex("nick_name")));
				values.put(
						"protrait_crc",
						c.getString(c.getColumnIndex("portrait_crc")));
				values.put("sid", c.getString(c.getColumnIndex("sid")));
				values.put(
						"need_download_photo",
						c.getInt(c.getColumnIndex("need_sync_photo")));
				values.put("version",
						c.getString(c.getColumnIndex("version")));
				values.put("user_id", csId);

				try {
					groupMemberCursor = service
							.getContentResolver()
							.query(ProviderUris.discussionGroupMemberUri,
									null, "user_id=?",
									new String[] { String.valueOf(csId) },
									null);

					if (null == groupMemberCursor
							|| groupMemberCursor.getCount() < 1) {
						service.getContentResolver().insert(
								ProviderUris.discussionGroupMemberUri,
								values);
					}
				} finally {
					if (null != groupMemberCursor)
						groupMemberCursor.close();
				}
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
	}

	/**
	 * Adds relationship rows for given ids not yet in the group, and member rows, filled from the
	 * contact table, for those that have none. With needNotify true and at least one name found,
	 * it also inserts a system message with the comma-joined names, raises the stored member count
	 * and returns those names; otherwise it returns null. Ids with no contact row get a
	 * relationship but neither a member row nor a name.
	 */
	private String addGroupMembers(ArrayList<Integer> needAddCsIds,
			String groupUri,boolean needNotify) {
		String operateUserName = null;
		if (null == needAddCsIds || needAddCsIds.size() <= 0) {
			return operateUserName;
		}
		Cursor contactCursor =null, relationCursor=null;

		StringBuilder usernameSb = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		// Each id that passes the member check is appended here; for example, ids 4 and 5 give
		// "user_id in (4,5)" once the trailing comma is replaced.
		sb.append("user_id").append(" in ").append("(");
		for (Integer csId : needAddCsIds) {
			if (!isGroupMember(String.valueOf(csId), groupUri)) {
				sb.append(String.valueOf(csId)).append(",");

				ContentValues ralationshipValues = new ContentValues();
				ralationshipValues.put(
						"group_uri",
						groupUri);
				ralationshipValues.put(
						"user_id", csId);
				ralationshipValues.put("ower_id", service.getStatusCode(-1));
				try {
					relationCursor = service
							.getContentResolver()
							.query(ProviderUris.discussionGroupRelationshipUri,
									new String[] { "user_id" },
									"group_uri=? and  user_id =?",
									new String[] { groupUri,String.valueOf(csId) }, null);

					if (null == relationCursor || relationCursor.getCount()<1) {
						service.getContentResolver().insert(
								ProviderUris.discussionGroupRelationshipUri,
								ralationshipValues);
					}
				
				} finally {
					if (null != relationCursor)
						relationCursor.close();
					// Reset so that the next iteration's finally block cannot close a cursor left
					// from an earlier one.
					relationCursor= null;
				}
				
			}
		}

		// If every id was skipped, there is no contact to look up and no name to announce.
		if (sb.charAt(sb.length() - 1) == '(') {
			return operateUserName;
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		try {
			String[] projection = { "nick_name",
					"local_name", "user_id",
					"need_download_photo",
					"portrait_crc",
					"photo_path", "version",
					"sid", "uri" };
			contactCursor = service.getContentResolver().query(ProviderUris.contactUri, 
					projection,sb.toString(), null, null);
			if (null != contactCursor && contactCursor.moveToFirst()) {
				do {
					String nickName = contactCursor
							.getString(contactCursor
									.getColumnIndex("nick_name"));
					String loginName = contactCursor
							.getString(contactCursor
									.getColumnIndex("local_name"));
					String sid = contactCursor
							.getString(contactCursor
									.getColumnIndex("sid"));
					int memberIds = contactCursor.getInt(contactCursor
							.getColumnIndex("user_id"));
					String uri = contactCursor.getString(contactCursor.getColumnIndex("uri"));
					// Display name preference is local_name, then nick_name, then sid. Each name
					// is followed by a comma that is trimmed later.
					if (!TextUtils.isEmpty(loginName)) {
						usernameSb.append(loginName).append(",");
					} else if (!TextUtils.isEmpty(nickName)) {
						usernameSb.append(nickName).append(",");
					} else {
						usernameSb.append(sid).append(",");
					}
					ContentValues memberValues = new ContentValues();
					// Member rows are checked by member_id across all groups, so a contact already
					// stored for another group is not inserted again.
					if (!hasMemberRecord(String.valueOf(memberIds), service)) {

						int needDownloadHead = contactCursor.getInt(contactCursor.getColumnIndex("need_download_photo"));
						String portRect = contactCursor.getString(contactCursor.getColumnIndex("portrait_crc"));
						String path = contactCursor.getString(contactCursor.getColumnIndex("photo_path"));
						String version = contactCursor.getString(contactCursor.getColumnIndex("version"));
						memberValues.put("member_id",memberIds);
						memberValues.put("nick_name", nickName);
						memberValues.put("local_name", loginName);
						memberValues.put("photo_path",path);
						memberValues.put("protrait_crc",portRect);
						memberValues.put("sid",memberIds);
						memberValues.put("need_download_photo",needDownloadHead);
						memberValues.put("version",version);
						memberValues.put("user_id",memberIds);
						memberValues.put("ower_id", service.getStatusCode(-1));

						service.getContentResolver().insert(ProviderUris.discussionGroupMemberUri,memberValues);
					}
				} while (contactCursor.moveToNext());
			}

		} finally {
			if (null != contactCursor) {
				contactCursor.close();
			}
		}
		String ret = null;
		// A length above 1 means at least one name plus its comma; "Ann,Bob," becomes "Ann,Bob" as
		// both the message content and the return value.
		if (usernameSb.length() > 1 && needNotify) {
			ret = usernameSb.deleteCharAt(usernameSb.length() - 1).toString();
			
			ContentValues conncetValues = new ContentValues();
			conncetValues.put("from_sms_down", false);
			conncetValues.put("from_sms_up", false);
			conncetValues.put("send_flag", "1");
			// The notice uses sender id -100 with nick name "system", message_type 3,
			// member_action 1 and send_flag "1", and is owned by the own user id.
			conncetValues.put("sender_nick_name","system");
			conncetValues.put("sender_user_id",-100);
			conncetValues.put("target", groupUri);
			conncetValues.put("content", ret);
			conncetValues.put("create_date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			conncetValues.put("error_reason", "");
			conncetValues.put("message_type",3);
			conncetValues.put("member_action",1);
			conncetValues.put("send_sort_key", System.currentTimeMillis());
			conncetValues.put("ower_id", service.getStatusCode(-1));
			service.getContentResolver().insert(ProviderUris.messageUri, conncetValues);
			
			
		
	    	// The new count is the stored count plus the size of the whole id list: a stored 3
	    	// with ids [4,5] gives 5.
	    	int currentMemberCount = getInviteMemberCount(groupUri,service)+needAddCsIds.size();
	    	ContentValues valuesGroup =new ContentValues();
	    	valuesGroup.put("invite_group_current_member_count", currentMemberCount);
	    	service.getContentResolver().update(ProviderUris.discussionGroupUri, valuesGroup, 
	    			"group_uri=?", new String[]{groupUri});
		}

		return ret;

	}


	/**
	 * Returns the own nick name from the user row matched by service.getStatusCode(-1), or null
	 * when that row is missing.
	 */
	private String getSelfNickName() {
		String ret = null;
		String csid = String.valueOf(service.getStatusCode(-1));
		Cursor c = null;
		try {
			c = service.getContentResolver().query(
    				ProviderUris.userUri,
					new String[] { "nick_name" },
					"_id=?", new String[] {csid}, null);
			if (null != c && c.moveToNext()) {
				ret = c.getString(c.getColumnIndex("nick_name") );
			}

		} finally {
			if (null != c) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Quits the group on the server; only status 200 has an effect. In that case the group's
	 * relationships, messages, group row and recent conversation are deleted in one batch, and the
	 * intent is broadcast. Any other outcome, including no server response, sends no broadcast.
	 */
	private void quitGroup(final Intent intent) {
		final String groupUri = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		DGQuitGroupReqArgs args = new DGQuitGroupReqArgs();
		args.setGroupUri(groupUri);
		SocketRequest request = new SocketRequest<DGQuitGroupReqArgs, DGQuitGroupRspArgs>(args,
				new ResultCallback<DGQuitGroupRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGQuitGroupRspArgs result, int statusCode) {

						statusCode = isSeverResponse ? result.getStatusCode() : statusCode;
						intent.putExtra(EXTRA_STATUS_CODE, statusCode);
						intent.putExtra(EXTRA_IS_SERVER_CODE,
								isSeverResponse);

						if ( isSeverResponse
								&& 200 == result.getStatusCode()) {

							String[] args = new String[] { groupUri };
							ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
							ContentProviderOperation delete1 = ContentProviderOperation
									.newDelete(
											ProviderUris.discussionGroupRelationshipUri)
									.withSelection(
											"group_uri=?", args).build();
							ContentProviderOperation delete2 = ContentProviderOperation
									.newDelete(
											ProviderUris.messageUri)
									.withSelection(
											"target=?",
											args).build();
							ContentProviderOperation delete3 = ContentProviderOperation
									.newDelete(ProviderUris.discussionGroupUri)
									.withSelection(
											"group_uri=?", args).build();
							ContentProviderOperation delete4 = ContentProviderOperation
									.newDelete(
											ProviderUris.recentConversationUri)
									.withSelection(
											"target=?", args).build();
							operations.add(delete1);
							operations.add(delete2);
							operations.add(delete3);
							operations.add(delete4);
							try {
								service.getContentResolver().applyBatch("cn.com.bellarex", operations);
								// CONVERSATION_TARGET is set only when the batch applied, yet the
								// broadcast goes out even when the batch failed.
								intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}
							service.sendBroadcast(intent);
						}
					}
				});
		service.submitTask(request);
	}

	/**
	 * Renames the group. On status 200, saveGroupInfo updates the local rows and the name and URI
	 * are put back on the intent; the intent is broadcast on every outcome.
	 */
	private void updateGroupInfo(Intent intent) {
		final String groupName = intent.getStringExtra(EXTRA_DG_NAME);
		final String groupUri = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		DGUpdateGroupInfoReqArgs args = new DGUpdateGroupInfoReqArgs();
		args.setName(groupName);
		args.setUri(groupUri);
		SocketRequest request = new SocketRequest<DGUpdateGroupInfoReqArgs, DGUpdateGroupInfoRspArgs>(
				args, new ResultCallback<DGUpdateGroupInfoRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGUpdateGroupInfoRspArgs result, int statusCode) {
						statusCode = isSeverResponse ? result.getStatusCode()
								: statusCode;
						intent.putExtra(EXTRA_STATUS_CODE, statusCode);
						intent.putExtra(EXTRA_IS_SERVER_CODE,
								isSeverResponse);
						if ( isSeverResponse && 200 == result.getStatusCode()) {
							saveGroupInfo(result, groupName);
							intent.putExtra(EXTRA_DG_NAME, groupName);
							intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
							
						}
						service.sendBroadcast(intent);
					}
				});
		service.submitTask(request);
	}
	
	/**
	 * Stores the new name and version on the group row and inserts a system message (message_type
	 * 3, member_action 3) carrying the new name. It also updates the recent conversation's display
	 * title. All three writes go in one batch, and a failure is only logged.
	 */
	private void saveGroupInfo(
			DGUpdateGroupInfoRspArgs result, String groupName) {
		String groupUri = result.getUri();
		String groupVersion = result.getVersion();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();
		values.put("group_name", groupName);
		values.put("version", groupVersion);
		operations.add(ContentProviderOperation.newUpdate(ProviderUris.discussionGroupUri).withSelection(
						"group_uri=?",
						new String[] { groupUri })
						.withValues(values).build());

		
		values.clear();
		values.put("message_type",3);
		values.put("content", groupName);
		values.put("create_date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("send_sort_key",System.currentTimeMillis());
		values.put("send_flag", "1");
		values.put("sender_nick_name", "");
		values.put("sender_user_id", "");
		values.put("target", groupUri);
		values.put("member_action",3);
		operations.add(ContentProviderOperation.newInsert(
				ProviderUris.messageUri).withValues(values).build());

		values.clear();
		values.put("display_title", groupName);
		operations.add(ContentProviderOperation.newUpdate(ProviderUris.recentConversationUri)
				.withSelection("target=?",
						new String[] { groupUri }).withValues(values).build());

		try {
			service.getContentResolver().applyBatch("cn.com.bellarex", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the group message and SMS receive policies taken from the intent extras. Nothing is
	 * stored locally, and the intent is broadcast with the status on every outcome.
	 */
	private void updatePersonalInfo(final Intent intent) {
		DGUpdatePersonalInfoReqArgs args = new DGUpdatePersonalInfoReqArgs();
		args.setUri(intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
		args.setMsgRecvPolicy(intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_MSG_RECV_POLICY"));
		args.setSmsRecvPolicy(intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_SMS_RECV_POLICY"));
		SocketRequest request = new SocketRequest<DGUpdatePersonalInfoReqArgs, DGUpdatePersonalInfoRspArgs>(
				args, new ResultCallback<DGUpdatePersonalInfoRspArgs>() {

					@Override
					public void onResult(boolean isSeverResponse,
							DGUpdatePersonalInfoRspArgs result, int statusCode) {
						statusCode = isSeverResponse ? result.getStatusCode() : statusCode;
						intent.putExtra(EXTRA_STATUS_CODE, statusCode);
						intent.putExtra(EXTRA_IS_SERVER_CODE, isSeverResponse);
						service.sendBroadcast(intent);
					}
				});
		service.submitTask(request);
	}

	/**
	 * Counts every row of the group table; returns 0 when the provider gives no cursor.
	 */
	public static int getGroupCount(final Context context) {
		int ret = 0;
		Cursor c = null;
		
		try {
			c = context.getContentResolver().query(ProviderUris.discussionGroupUri, 
					null,	null,	null, null);
			ret=c==null?0:c.getCount();
		} finally {
			if (null != c)
				c.close();
		}
		return ret;
	}

	/**
	 * Second stage of an image send, called from sendImageFromIntent's upload callback with the
	 * full-size file, the smaller file and the upload result as file URL. The file id is the MD5
	 * of the full-size file, and the smaller file is sent Base64 encoded as the thumbnail. The
	 * reply sets the message's send_status (1 on status 200, 3 otherwise) and the rich text row's
	 * receive_status (2 or 3).
	 */
	@Override
	protected void onTransferComplete(File file, File file2, String groupUri,
			String fileurl, String messageId) {
		
		final File dest = file;
		String fileMd5 = Md5Util.fileMd5(file);
		
		DGSendImageReqArgs args =new DGSendImageReqArgs();
		args.setHeadTargetGroupUri(groupUri);
		args.setFileUrl(fileurl);
		args.setFileId(fileMd5);
		args.setFilePragma("xz4BBcV" + fileMd5);
		args.setFileSize(String.valueOf(dest.length()));
		args.setHeadMessageId(getMsgIdById(messageId));
		String temp = dest.getName();
		// Keeps the extension with its dot: "pic.jpg" with hash "abc" gives "abc.jpg".
		args.setImageName(fileMd5+temp.substring(temp.lastIndexOf(".")));
		args.setThumbSize(String.valueOf(file2.length()));
		args.setThumbTrue(String.valueOf(true));
		args.setThumData(Base64.encodeToString(FileUtils.readBytes(file2), Base64.NO_WRAP));
		
		final String msgId = messageId;
		updateSendStatus(groupUri, 2);
		
		SocketRequest<DGSendImageReqArgs, DGSendImageRspArgs> request = new SocketRequest<DGSendImageReqArgs, DGSendImageRspArgs>(args, 
				new ResultCallback<DGSendImageRspArgs>() {
			@Override
			public void onResult(boolean isSeverResponse,
					DGSendImageRspArgs result, int statusCode) {
				ContentValues resultValues =new ContentValues();
				ContentValues values =new ContentValues();
				
				if( isSeverResponse && result != null && 200 == result.getStatusCode()){
					resultValues.put("receive_status", 2);
					values.put("send_status", 1);
					updateSendStatus(groupUri, 1);
				}else{
					resultValues.put("receive_status", 3);
					values.put("send_status", 3);
					updateSendStatus(groupUri, 3);
				}
				// The message row is matched by _id and the rich text row by conversation_id, both
				// with the same local row id.
				service.getContentResolver().update(ProviderUris.messageUri,values,
						"_id= ?", new String[]{String.valueOf(msgId)});
				
				service.getContentResolver().update(ProviderUris.richTextMessageUri, resultValues,
						"conversation_id=? ", new String[]{msgId});
			}
		});
		
		service.submitTask(request);
	}

	/**
	 * Sends an image to a group. A re-send reuses the stored row named by the "_id" extra; a new
	 * send stores a message row and a rich text row first. The full-size file is uploaded with the
	 * group picture check and upload URLs from ServerConfig, and onTransferComplete then sends the
	 * socket message. An upload failure sets the message's send_status to 3.
	 */
	public void sendImageFromIntent(Intent intent,boolean isReSend,int messageCategory){
		
		LogUtil.logAction("\u8ba8\u8bba\u7ec4\u53d1\u9001\u56fe\u7247\u6d88\u606f");
		long msgId=-1;
		if(isReSend) msgId =intent.getIntExtra("_id", -1);
		if(DebugLog.enabled){
			DebugLog.log("GroupLogic", "send image message,isResend="+isReSend+"  msgId="+msgId);
		}
		// A re-send without an "_id" extra stops here with no status change.
		if(msgId==-1 && isReSend){
			return;
		}
		String sid =intent.getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID");
		String groupUri = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		String filePath =null, protraitPath=null;
		if(isReSend){
			Cursor c =null;
			try {
				c= service.getContentResolver().query(
						ContentUris.withAppendedId(ProviderUris.messageUri, msgId), null, null, null, null);
				updateSendStatus(groupUri, 2);
				if(c!=null &&c.moveToFirst()){
					String msgContentId = c.getString(c.getColumnIndex("msg_id"));
					filePath= c.getString(c.getColumnIndex("content"));
				}
			} finally{
				if(c!=null)c.close();
			}
			
			// The stored content is the smaller image path. The full-size path is made by
			// inserting Config.bigSuffix before the extension, so "/p/a.jpg" becomes "/p/a" +
			// bigSuffix + ".jpg".
			StringBuffer originSb =new StringBuffer(filePath);
			int end=filePath.lastIndexOf(".");
			protraitPath = originSb.insert(end, Config.bigSuffix).toString();
			markSending(msgId);
		}else{
			String msgContentId= UUID.randomUUID().toString();
			// For a new send the extra names the full-size file, and removing Config.bigSuffix
			// gives the smaller file. The smaller path is stored as the message content, while the
			// rich text row gets the full-size path.
			protraitPath = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH");
			filePath = protraitPath.replace(Config.bigSuffix, "");
			// Content type "text/html-fragment" is the one handleIntent requires to reach this
			// method again on a re-send.
			msgId = saveMessage(filePath, null, msgContentId, groupUri, 2, "text/html-fragment");
			insertRichMessage(msgId, 2, protraitPath, null);
		}
		
		ContentValues cv =new ContentValues();
		cv.put("last_active_date",
				DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
		cv.put("send_sort_key", System.currentTimeMillis());
		cv.put("target", groupUri);
		cv.put("message_category", 2);
		cv.put("message_type", 2);
		
		saveConversation(cv);
		
		File file = new File(protraitPath);
		long size = file.length();
		String fileSize = String.valueOf(size);
		File file2 = new File(filePath);
		// Both URLs come from per-account ServerConfig entries built with "CMC"; sendAudioFile
		// uses the same two keys for voice uploads.
		String url = ServerConfig.getString(service, AccountState.getLoginName(),
				"multiple-check-grouppic-url", null);
		final String serverUri = ServerConfig.buildUrl(
				"CMC", url);

		String url2 = ServerConfig.getString(service, AccountState.getLoginName(),
				"multiple-upload-grouppic-url", null);
		final String forwardUri = ServerConfig.buildUrl(
				"CMC", url2);
		final File destFile = file;
		final File file3 = file2 ;
		final String receipId = groupUri;
		final long msgid2 = msgId;
		updateSendStatus(groupUri, 2);
		shareRestrictions.uploadForGroup(serverUri,
				forwardUri, "Android Launcher",
				ClientInfo.getVersionName(service),
				file, 
				AccountState.getCredential(),
				new UploadCallback() {

					@Override
					public void onProgress(long total, long finished) {
					}

					@Override
					public void onFinished(String result) {
						// The conversation is set to 1 here; onTransferComplete then sets 2 again,
						// and finally 1 or 3 from the socket reply.
						updateSendStatus(groupUri,1);
						onTransferComplete(destFile, file3, receipId, result, String.valueOf(msgid2));
					}

					@Override
					public void onFailed() {
						ContentValues values =new ContentValues();
						values.put("send_status", 3);
						updateSendStatus(groupUri,3);
						service.getContentResolver().update(
								ContentUris.withAppendedId(ProviderUris.messageUri, msgid2), 
								values, null, null);
					}

					@Override
					public HttpResponse2 execute(HttpRequest2 request) {
						HttpClient2 client = new HttpClient2();
						HttpResponse2 response = null;
						try {
							response = client.sendRequestDirect(request);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return response;
					}
				});
		
	}

	/**
	 * Inserts an outgoing group message from the own user as pending (send_status 2, send_flag
	 * "0", message_category 2), looking up the own nick name on every call. Returns the new row
	 * id, or -1 when the insert returns no URI.
	 */
	@Override
	public long saveMessage(String content, String formatedContent,
			String messageId, String target, int messageType,
			String contentType) {
		ContentValues values = new ContentValues();
		values.put("content_type", contentType);
		values.put("msg_id", messageId);
		values.put("from_sms_down", false);
		values.put("from_sms_up", false);
		values.put("sender_user_id", service.getStatusCode(-1));
		values.put("sender_nick_name",getSelfNickName());
		values.put("message_type", messageType);
		values.put("content", content);
		values.put("formated_content", formatedContent);
		values.put("send_status", 2);
		values.put("read_status", false);
		values.put("error_reason", "");
		values.put("create_date",	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("send_sort_key", System.currentTimeMillis());
		values.put("send_flag", "0");
		values.put("target", target);
		values.put("message_category", 2);
		Uri uri = service.getContentResolver().insert(ProviderUris.messageUri, values);
		return uri==null?-1:ContentUris.parseId(uri);
	}

	/**
	 * Builds the socket request for a text or rich text group message. The reply updates the
	 * message row and the recent conversation row, both addressed by appending msgId, and
	 * broadcasts the intent with the status. On success send_status becomes 1 and the status code
	 * goes into error_reason. On failure send_status becomes 3, and for "text/object" the content
	 * is written back as well.
	 */
	@Override
	public SocketRequest<?, ?> buildRequest(final Intent intent,
			final long msgId, final String messageId,
			final String target, final String content, final String contentType, boolean withSid) {
		
		DGSendMessageReqArgs args = new DGSendMessageReqArgs();
		args.setTargetGroupUri(target);
		args.setMessageContent(content);
		args.setMessageId(messageId);
		args.setMessageId(String.valueOf(System.currentTimeMillis()));
		args.setContentType(contentType);
		args.setSupportList("");

		// The conversation is marked as sending (2) as soon as the request is built, before it is
		// submitted.
		updateSendStatus(target, 2);
		return new SocketRequest<DGSendMessageReqArgs,DGSendMessageRspArgs>(
			args,
			new ResultCallback<DGSendMessageRspArgs>() {

				@Override
				public void onResult(boolean isServerResponse,
						DGSendMessageRspArgs result,int statusCode) {

					statusCode= isServerResponse?result.getStatusCode():statusCode;
					
					ContentValues values = new ContentValues();
					if (isServerResponse && 200 == statusCode) {
						updateSendStatus(target, 1);
                        values.put("send_status",1);
                        values.put("error_reason", statusCode);
                        

					} else {
						updateSendStatus(target, 3);
						values.put("send_status",3);
						if ("text/object".equals(contentType)) {
							values.put("content", content);
						}

					}
					
					service.getContentResolver().update(
						ContentUris.withAppendedId(ProviderUris.messageUri, msgId),
						values, null, null);
					service.getContentResolver().update(
						ContentUris.withAppendedId(
							ProviderUris.recentConversationUri, msgId),
						values, null, null);
					intent.putExtra(EXTRA_STATUS_CODE, statusCode);
					intent.putExtra(EXTRA_IS_SERVER_CODE, isServerResponse);
					service.sendBroadcast(intent);
				}
			});
	}

	/**
	 * The title is the stored group name, or the group URI when the name is empty; it is null when
	 * no group row matches.
	 */
	@Override
	protected String buildDisplayTitle(String targetUri) {
		Cursor c = null;
		String ret = null;
		try {
			c = service.getContentResolver().query(
					ProviderUris.discussionGroupUri,
					new String[] { "group_name","group_uri" },
					"group_uri=?",
					new String[] { String.valueOf(targetUri) }, null);
			if (null != c && c.moveToFirst()) {
				ret = c.getString(c.getColumnIndex("group_name") );
						
				if(TextUtils.isEmpty(ret)){
					ret= c.getString(c.getColumnIndex("group_uri"));
				}
				
			}

		} finally {
			if (null != c)
				c.close();
		}

		return ret;
	}

	/**
	 * Sends a voice message to a group. A re-send reloads every audio field from the audios table
	 * through the message row. A new send stores the message, rich text, audio and conversation
	 * rows and records a duration event. Both paths end in sendAudioFile, which uploads the file
	 * and then calls sendMultimediaMessage.
	 */
	@Override
	public void handleIntent2(Intent intent) {
		LogUtil.logAction("\u8ba8\u8bba\u7ec4\u53d1\u9001\u8bed\u97f3\u6d88\u606f");
		String groupUri =intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
		String fileName= intent.getStringExtra(EXTRA_GROUP_AUDIO_FILE_NAME);
		String md5 = intent.getStringExtra(EXTRA_GROUP_AUDIO_FILE_MD5);
		long size= intent.getLongExtra(EXTRA_GROUP_AUDIO_FILE_SIZE, 0);
		long time =intent.getLongExtra(EXTRA_GROUP_AUDIO_FILE_TIME, 0);
		int bitrate = intent.getIntExtra(EXTRA_GROUP_AUDIO_FILE_RATE, 12200);
		String pragma =intent.getStringExtra(EXTRA_GROUP_AUDIO_FILE_PRAGMA);
		long msgId = -1;
		String content =null, messageId =null;
		Cursor c =null;
		
		ContentResolver cr =service.getContentResolver();
		boolean isReSend = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
		if(isReSend){
			msgId= intent.getIntExtra("_id", -1);
			try {
				// Read by position: index 1 is used as the group URI, and index 2 as the message
				// id that keys the audio row.
				String[] ret =queryMessageFields(msgId);
				// When this lookup finds no audio row, or throws, the values from the intent
				// extras are kept; any exception is only logged.
				if(ret!=null && ret.length>0 &&!TextUtils.isEmpty(ret[2])){
					c=cr.query(ProviderUris.audiosMessageUri, null, 
							"msg_id=?", new String[]{ret[2]}, null);
					if(c!=null &&c.moveToFirst()){
						groupUri = ret[1];
						messageId = ret[2];
						content =c.getString(c.getColumnIndex("content"));
						fileName =c.getString(c.getColumnIndex("file_name"));
						pragma =c.getString(c.getColumnIndex("file_pragma"));
						md5=c.getString(c.getColumnIndex("file_id"));
						size =c.getLong(c.getColumnIndex("file_size"));
						time =c.getLong(c.getColumnIndex("file_time"));
						bitrate=c.getInt(c.getColumnIndex("file_bitrate"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null && !c.isClosed()){
					c.close();
				}
			}
			// msgId comes from an int extra that defaults to -1, so markSending runs only for an
			// actual row id.
			if(msgId>0){
				markSending(msgId);
			}
		}else{
			messageId= UUID.randomUUID().toString();
			String target = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
			String contentType = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
			content = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT");
			
			msgId = saveMessage(content, null, messageId, target, 2, contentType);
			insertRichMessage(msgId, 3, content, null);
			
			ContentValues cv =new ContentValues();
			cv.put("msg_id", messageId);
			cv.put("head_target_group_uri", groupUri);
			cv.put("content", content);
			cv.put("file_name", fileName);
			cv.put("file_id", md5);
			cv.put("file_size", size);
			cv.put("file_time", time);
			cv.put("file_bitrate", bitrate);
			cv.put("file_pragma", pragma);
			cv.put("ower_id", service.getStatusCode(-1));
			
			Uri uri = cr.insert(ProviderUris.audiosMessageUri, cv);
			
			cv.clear();
			cv.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
			cv.put("target", target);
			cv.put("message_category", 2);
			cv.put("message_type", 3);
			saveConversation(cv);
			
			cv.clear();
			cv.put("time_long", time);
			// Stores the duration on rich text rows whose save_path equals the audio file path
			// held in content.
			cr.update(ProviderUris.richTextMessageUri, cv, "save_path=? ", new String[]{content});
			
			// Durations fall into buckets of ten up to 60: a time of 25 first matches the test
			// time <= 30. Times above 60 record no event.
			if(time<=10){
				EventStats.onEvent(11522010014L);
			}else if(time<=20){
				EventStats.onEvent(11522010015L);
			}else if(time<=30){
				EventStats.onEvent(11522010016L);
			}else if(time<=40){
				EventStats.onEvent(11522010017L);
			}else if(time<=50){
				EventStats.onEvent(11522010018L);
			}else if(time<=60){
				EventStats.onEvent(11522010019L);
			}
		}
		
		// The size passed on is the stored size minus 6, so 1006 becomes 1000. The local row id is
		// passed as a string.
		sendAudioFile(intent, groupUri, fileName, md5, size-6L, time, bitrate, pragma, content, String.valueOf(msgId), messageId);
	}
	
	/**
	 * Uploads the audio file named by content and, on success, sends the multimedia message with
	 * the returned URL. An empty path or a missing file makes it return without changing any
	 * status. An upload failure sets send_status 3 after parsing msgId back to an int, so msgId
	 * must be a decimal row id.
	 */
	private void sendAudioFile(final Intent intent, final String groupUri, final String fileName, final String fileMd5
			, final long fileSize, final long fileTime, final int fileBitrate, final String filePragma,
			final String content, final String msgId, final String messageId){
		if(!TextUtils.isEmpty(content )){
			File file = new File(content);
			if(file.exists()){
				String urlcheck = ServerConfig.getString(service, AccountState.getLoginName(),
						"multiple-check-grouppic-url", null);
				final String url = ServerConfig.buildUrl(
						"CMC", urlcheck);
		
				String urlupload = ServerConfig.getString(service, AccountState.getLoginName(),
						"multiple-upload-grouppic-url", null);
				final String forwardUri = ServerConfig.buildUrl(
						"CMC", urlupload);
				updateSendStatus(groupUri, 2);
				shareRestrictions.uploadAudioForGroup(url,
						forwardUri, "Android Launcher",
						ClientInfo.getVersionName(service),
						file, 
						AccountState.getCredential(),
						new UploadCallback() {
	
							@Override
							public void onProgress(long total, long finished) {
							}
	
							@Override
							public void onFinished(String result) {
								sendMultimediaMessage(groupUri, fileName, fileMd5, String.valueOf(fileSize)
										, result, String.valueOf(fileTime), String.valueOf(fileBitrate),
										filePragma,msgId, messageId);
							}
	
							@Override
							public void onFailed() {
								ContentValues values =new ContentValues();
								updateSendStatus(groupUri, 3);
								values.put("send_status", 3);
								service.getContentResolver().update(
										ContentUris.withAppendedId(ProviderUris.messageUri, Integer.parseInt(msgId)),
										values, null, null);
							}
	
							@Override
							public HttpResponse2 execute(HttpRequest2 request) {
								HttpClient2 client = new HttpClient2();
								HttpResponse2 response = null;
								try {
									// Unlike the image upload, requests here go through
									// sendRequest with false. An IOException is logged and null is
									// returned.
									response = client.sendRequest(request,false);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return response;
							}
						});
			}
		}
	}
	
	/**
	 * Sends the socket message announcing an uploaded audio file, with the file result fixed at
	 * "completed" and the upload URL as the file URL. The reply sets send_status 1 or 3 and
	 * send_flag "0" on the message row. It also sets receive_status 2 or 3 on the rich text row
	 * whose conversation_id is the local row id.
	 */
	protected void sendMultimediaMessage(final String groupUri, final String fileName, final String fileMd5
			, final String fileSize, final String content
			, final String fileTime, final String fileBitrate,
			final String filePragma, final String msgId, final String messageId){
		DGSendMultimediaReqArgs args = new DGSendMultimediaReqArgs();
		args.setHeadTargetGroupUri(groupUri);
		// messageId is the stored message id (a fresh UUID on a new send), while msgId is the
		// local row id used for the row updates.
		args.setHeadMessageId(messageId);
		DGShareMultimediaFile mutimedia = new DGShareMultimediaFile();
		mutimedia.setFileBitrate(fileBitrate);
		mutimedia.setFileId(fileMd5);
		mutimedia.setFileName(fileName);
		mutimedia.setFilePragma(filePragma);
		mutimedia.setFileResult("completed");
		mutimedia.setFileSize(fileSize);
		mutimedia.setFileTime(fileTime);
		mutimedia.setFileUrl(content);
		args.setShareMultimediaFile(mutimedia);
		updateSendStatus(groupUri, 2);
		SocketRequest<DGSendMultimediaReqArgs, DGSendMultimediaRspArgs> request =
				new SocketRequest<DGSendMultimediaReqArgs, DGSendMultimediaRspArgs>(args, 
				new NetworkManager.ResultCallback<DGSendMultimediaRspArgs>() {

					@Override
					public void onResult(boolean isServerResponse,
							DGSendMultimediaRspArgs result, int statusCode) {
						Log.e("tester", "isServerResponse: " + isServerResponse);
						ContentValues resultValues =new ContentValues();
						ContentValues values =new ContentValues();
						
						if( isServerResponse && result != null && 200 == result.getStatusCode()){
							resultValues.put("receive_status", 2);
							values.put("send_status", 1);
							values.put("send_flag", "0");
							updateSendStatus(groupUri, 1);
						}else{
							resultValues.put("receive_status", 3);
							values.put("send_status", 3);
							values.put("send_flag", "0");
							updateSendStatus(groupUri, 3);
						}
						service.getContentResolver().update(ProviderUris.messageUri,values,
								"_id= ?", new String[]{String.valueOf(msgId)});
						
						service.getContentResolver().update(ProviderUris.richTextMessageUri, resultValues,
								"conversation_id=? ", new String[]{msgId});
					}
				});
		service.submitTask(request);
	}
}
