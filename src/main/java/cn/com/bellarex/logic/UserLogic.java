/*
 * Turns intents for user and contact features into socket or HTTP requests on the service. Each
 * reply is applied to the content provider, and the original intent is broadcast back with a
 * status code extra. The constructor registers the handled actions with the service, which
 * delivers them to handleIntent; that method dispatches by action string to one private worker per
 * operation. Each worker builds protobuf argument objects, wraps them in a SocketRequest with a
 * callback and submits it, so every database write and broadcast happens later, inside the
 * callback. A successful login triggers a presence subscription and, after a fixed delay, a check
 * for a newer emotion package, which is downloaded, saved as a zip and unpacked on its own thread.
 */
package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.parse.xml.DynamicEmotionParser;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.pgroup.PGHandleInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGHandleInviteJoinGroupV5RspArgs;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyReq;
import cn.com.bellarex.protobuf.user.AddBuddyV5BuddyRsp;
import cn.com.bellarex.protobuf.user.AddBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.AddBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.DGGroupContent;
import cn.com.bellarex.protobuf.user.DGGroupRegGroup;
import cn.com.bellarex.protobuf.user.DGGroupRegRequest;
import cn.com.bellarex.protobuf.user.DelBuddyV5Buddy;
import cn.com.bellarex.protobuf.user.DelBuddyV5BuddyRsp;
import cn.com.bellarex.protobuf.user.DelBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.DeleteChatFriendV5ReqArgs;
import cn.com.bellarex.protobuf.user.DeleteChatFriendV5RspArgs;
import cn.com.bellarex.protobuf.user.GGroupContact;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Req;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Rsp;
import cn.com.bellarex.protobuf.user.GetContactInfosV5ReqArgs;
import cn.com.bellarex.protobuf.user.GetContactInfosV5RspArgs;
import cn.com.bellarex.protobuf.user.PGGroupListV5ReqArgs;
import cn.com.bellarex.protobuf.user.PGGroupRegGroupReq;
import cn.com.bellarex.protobuf.user.PGGroupRegV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5Req;
import cn.com.bellarex.protobuf.user.PermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.PermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionResponseV5RspArgs;
import cn.com.bellarex.protobuf.user.SUBPresenceV5ReqArgs;
import cn.com.bellarex.protobuf.user.SUBPresenceV5RspArgs;
import cn.com.bellarex.protobuf.user.SetContactInfoV5Req;
import cn.com.bellarex.protobuf.user.SetContactInfoV5ReqArgs;
import cn.com.bellarex.protobuf.user.SetContactInfoV5Rsp;
import cn.com.bellarex.protobuf.user.SetContactInfoV5RspArgs;
import cn.com.bellarex.protobuf.user.SetUserInfoV5ReqArgs;
import cn.com.bellarex.protobuf.user.SetUserInfoV5RspArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionProvider;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.DelayedTaskScheduler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shared state is small: the service reference, plus the scheduler and task created on login.
 * Every request carries its own intent and argument objects through to its callback.
 */
public class UserLogic extends BaseLogic {
	private final String logTag = "UserLogic";
	/**
	 * Used for the content resolver, broadcasts and task submission. Also supplies the current
	 * user's row id through getStatusCode(-1).
	 */
	private final FetionService service;
	/**
	 * Stays null until the first successful login calls startTimeout; onDestroy checks for that.
	 */
	private DelayedTaskScheduler timer =  null ;  
	private Runnable timeoutTask=null ;
	/**
	 * Delay in milliseconds between a successful login and the first emotion package check: 15000
	 * means 15 s.
	 */
	private final int timeoutMillis=15000;
	/**
	 * Initialize
	 * 
	 * @param service
	 */
	public UserLogic(FetionService service) {
		super(service);
		this.service = service;
		// The service routes every action in this list to handleIntent. An action left out here is
		// never received, even if handleIntent checks for it.
		List<String> list = new ArrayList<String>();
		list.add(ACTION_ADDBUDDY);
		list.add(ACTION_DELCONTACT);
		list.add(ACTION_DELCHAT);
		list.add(ACTION_SET_USERINFO);
		list.add(ACTION_PROCESS_ADD_REQUEST);
		list.add(ACTION_PROCESS_PUBLIC_MOBILE);
		list.add("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_INVITED_JOINGROUP");
		list.add(ACTION_GET_CONTACTINFO);
		list.add(ACTION_SET_CONTACTINFO);
		list.add(ACTION_SET_USERPORTRAIT);
		list.add(ACTION_GET_DYNAMIC_EMOTION);
		list.add("cn.com.bellarex.logic.UserLogic.ACTION_PERMISSION_RESPONSE");
		this.service.registerAction(this, list);	
		// Login results arrive through the account notification channel instead, carrying the
		// status code extra that handleIntent reads.
		List<String> accountList = new ArrayList<String>();
		accountList.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
		accountList.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
		this.service.registerAccountNotify(this, accountList);
	}
	public static final String ACTION_ADDBUDDY = "cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY";
	public static final String ACTION_DELCONTACT = "cn.com.bellarex.logic.UserLogic.ACTION_DELCONTACT";
	/** 删除聊天中某人Action */
	public static final String ACTION_DELCHAT = "cn.com.bellarex.logic.UserLogic.ACTION_DELCHAT";
	/** 更改自己信息Action */
	public static final String ACTION_SET_USERINFO = "cn.com.bellarex.logic.UserLogic.ACTION_SET_USERINFO";
	/** 处理添加用户请求Action */
	public static final String ACTION_PROCESS_ADD_REQUEST = "cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_ADD_REQUEST";
	/** 设置联系人信息Action */
	public static final String ACTION_SET_CONTACTINFO = "cn.com.bellarex.logic.UserLogic.ACTION_SET_CONTACTINFO";
	
	/** 处理公共号码请求Action */
	public static final String ACTION_PROCESS_PUBLIC_MOBILE = "cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_PUBLIC_MOBILE";
	/** 获取联系人信息Action */
	public static final String ACTION_GET_CONTACTINFO = "cn.com.bellarex.logic.UserLogic.ACTION_GET_CONTACTINFO";
    public static final String ACTION_SET_USERPORTRAIT = "cn.com.bellarex.logic.UserLogic.ACTION_SET_USERPORTRAIT" ;
	public static final String ACTION_GET_DYNAMIC_EMOTION="cn.com.bellarex.logic.UserLogic.ACTION_GET_DYNAMIC_EMOTION";
	/**
	 * Broadcast action strings sent when an emotion package is unpacked or fails; they are
	 * outgoing notifications, not requests handled by this class.
	 */
	public static final String FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH="cn.com.bellarex.logic.UserLogic.ACTION_NEW_DYNAMIC_EMOTION_DOWNLOADED";
	public static final String FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FAULT="cn.com.bellarex.logic.UserLogic.ACTION_NEW_DYNAMIC_EMOTION_DOWNLOADED_FAULT";
	/** 添加好友-好友电话号码 */
	public static final String EXTRA_USERINFO_ADDBUDDY_MOBILE = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_ADDBUDDY_MOBILE";
	/** 添加好友-好友SID */
	public static final String EXTRA_USERINFO_ADDBUDDY_SID = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_ADDBUDDY_SID";
	/** 移动用户自定义分组用到的分组ID */
	public static final String EXTRA_ADDBUDDY_GROUP_ID = "cn.com.bellarex.logic.UserLogic.EXTRA_ADDBUDDY_GROUP_ID";
	/** 添加好友-备注名 */
	public static final String EXTRA_ADDBUDDY_NICK_NAME = "cn.com.bellarex.logic.UserLogic.EXTRA_ADDBUDDY_NICK_NAME";
	/** 添加好友-描述 */
	public static final String EXTRA_ADDBUDDY_DESC = "cn.com.bellarex.logic.UserLogic.EXTRA_ADDBUDDY_DESC";

	/** 自定义头像 */
	public static final String EXTRA_SET_USERPORTRAIT = "cn.com.bellarex.logic.UserLogic.EXTRA_SET_USERPORTRAIT";
	/** 设置联系人备注名 */
	public static final String EXTRA_SETCONTACT_INFO_LOCALNAME = "cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_LOCALNAME";
	/** 设置联系人所属组列表 */
	public static final String EXTRA_SETCONTACT_INFO_GROUP_LIST = "cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_GROUP_LIST";
	/** 设置用户信息-信息签名 */
	public static final String EXTRA_USERINFO_IMPRESA = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_IMPRESA";
	/** 有/无基础服务 */
	public static final String EXTRA_BASIC_SERVICE_STATUS = "cn.com.bellarex.logic.UserLogic.EXTRA_BASIC_SERVICE_STATUS";
	/** 设置用户信息-用户昵称 */
	public static final String EXTRA_USERINFO_NICK_NAME = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NICK_NAME";
	/** 获取联系人信息-用户ID */
	public static final String EXTRA_GETCONTACT_INFO_USERID = "cn.com.bellarex.logic.UserLogic.EXTRA_GETCONTACT_INFO_USERID";
	/** 获取联系人信息-联系人版本 */
	public static final String EXTRA_GETCONTACT_INFO_VERSON = "cn.com.bellarex.logic.UserLogic.EXTRA_GETCONTACT_INFO_VERSON";
	/** 设置用户信息-信息-用户性别 */
	public static final String EXTRA_USERINFO_GENDER = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_GENDER";
	/** 设置用户信息-生日 */
	public static final String EXTRA_USERINFO_BIRTH_DATE = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_BIRTH_DATE";
	/** 设置用户信息-所在地区 */
	public static final String EXTRA_USERINFO_NAME = "cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NAME";
	/** 即将被删除的联系人ID */
	public static final String EXTRA_BE_DEL_CONTACT_ID = "cn.com.bellarex.logic.UserLogic.EXTRA_BE_DEL_CONTACT_ID";
	/** 即将被删除的联系人是否双向删除 */
	public static final String EXTRA_IS_DEL_BOTH = "cn.com.bellarex.logic.UserLogic.EXTRA_IS_DEL_BOTH";
	/** 处理添加用户请求Action-添加结果 */
	public static final String EXTRA_USERINFO_ADDBUDDY_ACCEPT = "accept";
	/** 发布公共号码请求Action-用户ID */
	public static final String EXTRA_PUBLIC_MOBILE_USERID = "userId";




	/**
	 * Only builds and submits requests, so it returns before any reply arrives. Login actions do
	 * nothing unless their status extra is exactly 200; a missing extra reads as -1.
	 */
	@Override
	public void handleIntent(final Intent intent) {
		String action = intent.getAction();	
		if("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(intent.getAction()) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(intent.getAction()) ){
			int statusCode=intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
			// Both calls need a logged-in session: the presence subscription is sent at once and
			// the emotion check 15 s later.
			if( 200==statusCode){
				subscribePresence();	
				startTimeout();
			 
			}
		}

 		else if (ACTION_ADDBUDDY.equals(action)) {
			addBuddy(intent);
		} else if (ACTION_DELCONTACT.equals(action)) {
			deleteBuddy(intent);
		} else if (ACTION_DELCHAT.equals(action)) {
			deleteChatFriend(intent);
		} else if (ACTION_SET_USERINFO.equals(action)) {
			setUserInfo(intent);
		} else if (ACTION_SET_CONTACTINFO.equals(action)) {
			setContactInfo(intent);
		} else if (ACTION_PROCESS_ADD_REQUEST.equals(action)) {
			handleAddRequest(intent);

		}  else if (ACTION_GET_CONTACTINFO.equals(action)) {
			getContactInfo(intent);
		} else if (ACTION_PROCESS_PUBLIC_MOBILE.equals(action)) {
			sendPermissionRequest(intent);	
		} else if (ACTION_SET_USERPORTRAIT.equals(action)) {
			uploadPortrait(intent);	
		} else if (ACTION_GET_DYNAMIC_EMOTION.equals(action)) {
			// Unlike the other branches this takes no intent, so the caller gets the FALG_
			// broadcasts rather than its own intent back.
			downloadDynamicEmotion();	
		} else if ("cn.com.bellarex.logic.UserLogic.ACTION_PERMISSION_RESPONSE".equals(action)) {
			handlePermissionResponse(intent);
		} else if ("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_INVITED_JOINGROUP".equals(action)) {
			handleInviteJoinGroup(intent);
	 
		}
	}
	/**
	 * Answers a permission request from userId by granting identity=1, with the own mobile number
	 * as ref. Two requests are submitted back to back without waiting on each other: the response
	 * itself, and a contact update that records the same permission and the group list from the
	 * intent. messageId names the system message row to mark and is -1 when the extra is absent.
	 */
	private void handlePermissionResponse( Intent intent){
		int userId =intent.getIntExtra("userId", -1);
		int messageId=intent.getIntExtra("messageId", -1);
		if (DebugLog.enabled)
			DebugLog.log(logTag ,"public mobile  isAccept =   userId="+userId);
		final PermissionResponseV5ReqArgs args = new PermissionResponseV5ReqArgs();
		args.setUserId(userId);
		args.setPermission("identity=1");
		args.setRef(AccountState.getMobileNo());
		final SocketRequest<PermissionResponseV5ReqArgs, PermissionResponseV5RspArgs> r = new SocketRequest<PermissionResponseV5ReqArgs, PermissionResponseV5RspArgs>(
				args, new NetworkManager.ResultCallback<PermissionResponseV5RspArgs>() {

					public void onResult(boolean isServerResponse, PermissionResponseV5RspArgs resultArgs, int nativeStatusCode) {

						// Only a 403 reply is recorded, by setting the system message result to 4;
						// any other reply leaves the row unchanged.
						if(isServerResponse &&  403==resultArgs.getStatusCode() ){
							ContentResolver cr = service.getContentResolver();									
							ContentValues value = new ContentValues();
							value.put("msg_operation_result", 4);
							cr.update(ProviderUris.systemMessageUri, value, "_id=?", new String[] {String.valueOf(messageId)} );

						}
						
					}
				});
		service.submitTask(r);
		final SetContactInfoV5Req contactReq = new SetContactInfoV5Req();
		contactReq.setUserId(userId);
		contactReq.setPermission("identity=1");
		contactReq.setBuddyLists(intent.getStringExtra( EXTRA_SETCONTACT_INFO_GROUP_LIST));
		final SetContactInfoV5ReqArgs contactArgs = new SetContactInfoV5ReqArgs();
		List<SetContactInfoV5Req> contacts =new ArrayList<SetContactInfoV5Req>();
		contacts.add(contactReq);
		contactArgs.setContacts(contacts);
		final SocketRequest<SetContactInfoV5ReqArgs, SetContactInfoV5RspArgs> r1 = new SocketRequest<SetContactInfoV5ReqArgs, SetContactInfoV5RspArgs>(
				contactArgs, new NetworkManager.ResultCallback<SetContactInfoV5RspArgs>() {

					public void onResult(boolean isServerResponse, SetContactInfoV5RspArgs resultArgs,
							int nativeStatusCode) {
					}
				});
		// The second request's result is ignored. Only this one gets an explicit 15 s timeout; the
		// first uses whatever SocketRequest does by default.
		r1.setTimeout(15000);
		service.submitTask(r1);
	} 
	/**
	 * Asks userId for the identity permission and echoes the caller's intent back with the status
	 * code. A missing user id extra is sent as -1.
	 */
	private void sendPermissionRequest( final Intent intent){
		int userId=intent.getIntExtra(EXTRA_PUBLIC_MOBILE_USERID, -1);
		if (DebugLog.enabled)
			DebugLog.log(logTag ,"public mobile  isAccept =   userId="+userId);
		PermissionRequestV5ReqArgs requestArgs=new PermissionRequestV5ReqArgs();
		PermissionRequestV5Req permissionRequestV5Req=new PermissionRequestV5Req();
		permissionRequestV5Req.setUserId(userId);
		permissionRequestV5Req.setPermission("identity");
		List<PermissionRequestV5Req> buddies=new ArrayList<PermissionRequestV5Req>();
		buddies.add(permissionRequestV5Req);
		requestArgs.setBuddies(buddies);
		final SocketRequest<PermissionRequestV5ReqArgs, PermissionRequestV5RspArgs> r = new SocketRequest<PermissionRequestV5ReqArgs, PermissionRequestV5RspArgs>(
				requestArgs, new NetworkManager.ResultCallback<PermissionRequestV5RspArgs>() {

					public void onResult(boolean isServerResponse, PermissionRequestV5RspArgs resultArgs,
							int nativeStatusCode) {
						
						DebugLog.log("tag", "sendOffline.isServerResponse = " + isServerResponse
								+ ", nativeStatusCode = " + nativeStatusCode);
						// Uses the server's status code whenever a reply object exists and the
						// transport-level code otherwise, so listeners always receive a value.
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (resultArgs != null) ? resultArgs.getStatusCode() : nativeStatusCode);
						service.sendBroadcast(intent);
					}
				});
		service.submitTask(r);
	}


	/**
	 * Accepts or declines an incoming contact request. messageId, userId and the accept flag each
	 * default to -1 and must all be present. Any -1 makes the method return without sending
	 * anything.
	 */
	private void handleAddRequest(final Intent intent) {
		int isAccept =intent.getIntExtra( EXTRA_USERINFO_ADDBUDDY_ACCEPT, -1);
		int userId=intent.getIntExtra( EXTRA_PUBLIC_MOBILE_USERID, -1);
		String groupId=intent.getStringExtra(EXTRA_ADDBUDDY_GROUP_ID);
		final int messageId= intent.getIntExtra("messageId", -1);
		if(messageId!=-1){
		if(userId!=-1){		
		if(isAccept!=-1){ 
		ContactRequestV5ReqArgs requestArgs = new ContactRequestV5ReqArgs();
		requestArgs.setUserId(userId);
		// The groupId call a few lines below replaces this value, so the request carries whatever
		// group the intent named.
		requestArgs.setBuddyLists("0");
		requestArgs.setOnlineNotify(0);
		requestArgs.setExposeMobileNo(0);
		requestArgs.setExposeBasicPresence(1);
		requestArgs.setAcceptInstantMessage(1);
		requestArgs.setExposeName(0); 
		requestArgs.setBuddyLists(groupId);
		final SocketRequest<ContactRequestV5ReqArgs, ContactRequestV5RspArgs> socketRequest = new SocketRequest<ContactRequestV5ReqArgs, ContactRequestV5RspArgs>(
				requestArgs, new NetworkManager.ResultCallback<ContactRequestV5RspArgs>() {
					// On 200 the relation status decides the local effect: only status 1 inserts a
					// contact row, but the system message is always stamped with that status. On
					// 403 a contact row is inserted regardless and the message is stamped 4.
					public void onResult(boolean isServerResponse, ContactRequestV5RspArgs resultArgs, int nativeStatusCode) {

						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							int result=resultArgs.getRelationStatus(); 
							ContentResolver cr = service.getContentResolver();									
							ContentValues cv = new ContentValues();
								if(result==1){ 
									cv.put("user_id", resultArgs.getUserId());
									cv.put("local_name", resultArgs.getLocaName());
									cv.put("version", resultArgs.getContactsVersion());
									cv.put("contact_status", resultArgs.getRelationStatus());
									cr.insert(ProviderUris.contactUri, cv);
								}
							// Clearing cv before reuse keeps the contact columns out of the system
							// message update.
							cv.clear();
							cv.put("msg_operation_result", resultArgs.getRelationStatus());
							cr.update(ProviderUris.systemMessageUri, cv, "_id=?", new String[] {String.valueOf(messageId)} );
						} else if(isServerResponse && 403==resultArgs.getStatusCode() ){
							ContentResolver cr = service.getContentResolver();									
							ContentValues cv = new ContentValues();	
							cv.put("user_id", resultArgs.getUserId());
							cv.put("local_name", resultArgs.getLocaName());
							cv.put("version", resultArgs.getContactsVersion());
							cv.put("contact_status", resultArgs.getRelationStatus());
							cr.insert(ProviderUris.contactUri, cv);
							cv.clear();
							cv.put("msg_operation_result", 4);
							cr.update(ProviderUris.systemMessageUri, cv, "_id=?", new String[] {String.valueOf(messageId)} );
						}
					}
				});
		
		// An accept flag of 1 sends result 1; any other value that passed the -1 check, such as 0
		// or 2, sends result 0. It is set after the callback is built but before submitTask, so
		// the submitted arguments include it.
		if(1==isAccept)	
		requestArgs.setResult(1);
		else
		requestArgs.setResult(0);	
		
		service.submitTask(socketRequest);
		}
		}
		}
	}

	/**
	 * 订阅联系人状态
	 */
	private void subscribePresence() {
		// One request bundles the presence fields to watch for self and buddies, the stored
		// discussion groups with their versions, and the list and registration data for the other
		// group kind. The contact presence version is always sent as 0.
		SUBPresenceV5ReqArgs subPresenceArgs = new SUBPresenceV5ReqArgs();
		subPresenceArgs.setSelf(SUBPresenceV5ReqArgs.formatParam("v4default"));
		subPresenceArgs.setBuddy(SUBPresenceV5ReqArgs.formatParam("sid",
				"nick-name", "impresa", "portrait-crc", "mobile-no",
				"sms-online-status", "home-phone", "carrier",
				"device-id"));
		subPresenceArgs.setVersion("0");

		DGGroupRegRequest dgGroupRegRequest = new DGGroupRegRequest();
		dgGroupRegRequest.setGroupAttributes("3");
		dgGroupRegRequest.setGroupPersonalAttributes("0");
		// May be null when no discussion groups are stored, because queryDgGroups returns null
		// rather than an empty list.
		dgGroupRegRequest.setGroupList(queryDgGroups());

		DGGroupContent dgGroupContent = new DGGroupContent();
		dgGroupContent.setDgGroupReg(dgGroupRegRequest);
		// Both group versions come from the logged-in user's row and fall back to 0 when that row
		// is missing.
		dgGroupContent.setDgListVersion(getConfigValue("discussion_group_version"));


		PGGroupListV5ReqArgs pgGroupListArgs=new PGGroupListV5ReqArgs();
		pgGroupListArgs.setVersion(getConfigValue("pg_group_version"));
 
		PGGroupRegV5ReqArgs pgRegReq=new PGGroupRegV5ReqArgs();
		pgRegReq.setGroups(queryPgGroups());
		
		GGroupContact gGroupContact=new GGroupContact();
		gGroupContact.setGroupAttr("GI;PI;SUB;INVITE;");
		gGroupContact.setGroupCaps("1C");
		gGroupContact.setGroupList(pgGroupListArgs);
		gGroupContact.setGroupReg(pgRegReq);

		subPresenceArgs.setDgGroupContact(dgGroupContent);
		subPresenceArgs.setPgGroupContact(gGroupContact);	

		final SocketRequest<SUBPresenceV5ReqArgs, SUBPresenceV5RspArgs> socketRequest = new SocketRequest<SUBPresenceV5ReqArgs, SUBPresenceV5RspArgs>(
				subPresenceArgs, new NetworkManager.ResultCallback<SUBPresenceV5RspArgs>() {

					// The reply only feeds a debug log; nothing is stored and no broadcast is
					// sent.
					public void onResult(boolean isServerResponse, SUBPresenceV5RspArgs resultArgs, int nativeStatusCode) {
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							if (DebugLog.enabled)
							DebugLog.log(logTag, "subPresence.StatusCode = " + (isServerResponse ? resultArgs.getStatusCode() : nativeStatusCode));
						}
					}
				});

		service.submitTask(socketRequest);
	}

	/**
	 * Reads every stored group's uri and version into registration entries, in cursor order.
	 * Returns an empty list, never null, when the table is empty or the query yields no cursor.
	 * The cursor is closed in every case.
	 */
	private List<PGGroupRegGroupReq> queryPgGroups() {
		Cursor cursor = null;
		List<PGGroupRegGroupReq> groupList = new ArrayList<PGGroupRegGroupReq>();
		try {
			ContentResolver cr = service.getContentResolver();
			cursor = cr.query(ProviderUris.pgGroupUri, new String[] { "uri", "version" }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				PGGroupRegGroupReq groupReq = null;
				while (cursor.moveToNext()) {
					groupReq = new PGGroupRegGroupReq();
					groupReq.setUri(cursor.getString(cursor.getColumnIndex("uri")));
					groupReq.setVersion(cursor.getString(cursor.getColumnIndex("version")));
					groupList.add(groupReq);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}

	/**
	 * Query the stored discussion groups.
	 * 
	 * @return a list of DGGroupRegGroup, or null if there are none.
	 */
	private List<DGGroupRegGroup> queryDgGroups() {
		// The list is created only once the cursor has rows, which is why the result is null for
		// an empty table or a null cursor.
		Cursor cursor = null;
		List<DGGroupRegGroup> groupList = null;
		try {
			ContentResolver cr = service.getContentResolver();
			cursor = cr.query(ProviderUris.discussionGroupUri, new String[] { "group_uri", "version" }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				groupList = new ArrayList<DGGroupRegGroup>();
				DGGroupRegGroup group = null;
				while (cursor.moveToNext()) {
					group = new DGGroupRegGroup();
					group.setUri(cursor.getString(cursor.getColumnIndex("group_uri")));
					group.setGroupVersion(cursor.getString(cursor.getColumnIndex("version")));
					groupList.add(group);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}

	/**
	 * Reads one column from the user row whose _id is service.getStatusCode(-1). Returns the
	 * string 0 when no row matches. If the row exists but the column holds null, that null is
	 * returned as is.
	 */
	private String getConfigValue(String colName) {
		String version = "0";
		Cursor cursor = null;
		try {
			ContentResolver cr = service.getContentResolver();
			cursor = cr.query(ProviderUris.userUri, new String[] { colName }, "_id=?", new String[] { service.getStatusCode(-1)+"" }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				version = cursor.getString(cursor.getColumnIndex(colName));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return version;
	}

	/**
	 * Sends a friend request for one buddy, identified by mobile number or, when no mobile extra
	 * is present, by sid. The mobile path sets expose-mobile to 1 and the sid path to 0. The reply
	 * is merged into the contacts table and the caller's intent is broadcast with a status code.
	 */
	private void addBuddy(final Intent intent) {
		final AddBuddyV5BuddyReq addBuddyV5BuddyReq = new AddBuddyV5BuddyReq();
		// Default group for the request, replaced below only when the intent names a non-empty
		// group id.
		addBuddyV5BuddyReq.setBuddyLists("未分组");
		String mobileNo = intent.getStringExtra(EXTRA_USERINFO_ADDBUDDY_MOBILE);
		String sid = null;
		if (mobileNo != null) {
			addBuddyV5BuddyReq.setUri("tel:" + mobileNo);
			addBuddyV5BuddyReq.setExposeMobileNo(1);
		} else {
			sid = intent.getStringExtra(EXTRA_USERINFO_ADDBUDDY_SID);
			addBuddyV5BuddyReq.setUri("sip:" + sid);
			addBuddyV5BuddyReq.setExposeMobileNo(0);
		}
		addBuddyV5BuddyReq.setAddBuddyPhraseId(0);
		addBuddyV5BuddyReq.setLocalName(intent.getStringExtra(EXTRA_ADDBUDDY_NICK_NAME));
		addBuddyV5BuddyReq.setDesc(intent.getStringExtra(EXTRA_ADDBUDDY_DESC));
		final String groupId = intent.getStringExtra(EXTRA_ADDBUDDY_GROUP_ID);
		if (!TextUtils.isEmpty(groupId)) {
			addBuddyV5BuddyReq.setBuddyLists(groupId);
			Log.d("jdoe", "groupId = " + groupId);
		}
		final List<AddBuddyV5BuddyReq> list = new ArrayList<AddBuddyV5BuddyReq>();
		list.add(addBuddyV5BuddyReq);
		final AddBuddyV5ReqArgs addBuddyV5ReqArgs = new AddBuddyV5ReqArgs();
		addBuddyV5ReqArgs.setBuddies(list);
		// Re-read as finals for the callback. Unlike mobileNo and sid above, both may be non-null
		// here, and the callback checks mobile first.
		final String mobileNo2 = intent.getStringExtra(EXTRA_USERINFO_ADDBUDDY_MOBILE);
		final String sid2 = intent.getStringExtra(EXTRA_USERINFO_ADDBUDDY_SID);
		final SocketRequest<AddBuddyV5ReqArgs, AddBuddyV5RspArgs> socketRequest = new SocketRequest<AddBuddyV5ReqArgs, AddBuddyV5RspArgs>(
				addBuddyV5ReqArgs, new NetworkManager.ResultCallback<AddBuddyV5RspArgs>() {
					public void onResult(boolean isServerResponse, AddBuddyV5RspArgs resultArgs, int nativeStatusCode) {
						// Per-buddy codes matter only inside an overall 200 reply. Any other
						// outcome broadcasts once, with the server code or the transport code.
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							List<AddBuddyV5BuddyRsp> buddys = resultArgs.getBuddies();
							Cursor c = null;
							for (AddBuddyV5BuddyRsp buddy : buddys) {
								if (buddy.getStatusCode() == 200) {
									ContentResolver cr = service.getContentResolver();
									ContentValues cv = new ContentValues();
									String queryStr;
									boolean isRepeat = false;
									try {
										String selection;
										// Looks for an existing row using the same key as the
										// request: mobile first, then sid, then the user id the
										// server returned. For example, with a mobile extra the
										// selection is mobile_no=?, and a match turns the write
										// below into an update.
										if (!TextUtils.isEmpty(mobileNo2)) {
											selection = "mobile_no=?";
											queryStr = mobileNo2;
										} else if (!TextUtils.isEmpty(sid2)) {
											selection = "sid=?";
											queryStr = sid2;
										} else {
											selection = "user_id=?";
											queryStr = buddy.getUserId();
										}
										if (DebugLog.enabled)
											Log.v("UserLogic", "selection === " + selection + " ---- queryStr = " + queryStr);
										c = cr.query(ProviderUris.contactUri, new String[] { "_id" }, selection, new String[] { queryStr }, null);
										if (c != null && c.getCount() > 0) {
											isRepeat = true;
										}
									} finally {
										if (null != c) {
											c.close();
										}
									}
									// contact_status 0 is written for both insert and update, so
									// adding an existing contact again resets its status.
									fillBuddyValues(cv, buddy, mobileNo2, sid2);
									cv.put("contact_status", 0);
									String userId = buddy.getUserId();
									// The update matches on user_id even when the duplicate was
									// found by mobile or sid, so it changes only a row that
									// already has this user id.
									if (isRepeat) {
										cr.update(ProviderUris.contactUri, cv, "user_id=?", new String[] { userId });
									} else {
										cr.insert(ProviderUris.contactUri, cv);
									}
									// Runs for any non-null group id. The relation row is added
									// only if this user and group pair is not stored yet.
									if (groupId != null) {
										boolean isGroupRelationRepeat = false;
										Cursor c1 = null;
										try {
											c1 = cr.query(ProviderUris.contactGroupRelationUri, new String[] { "_id" }, "user_id=? and group_id=?", new String[] { userId, groupId }, null);
											if (c1 != null && c1.getCount() > 0) {
												isGroupRelationRepeat = true;
											}
										} finally {
											if (c1 != null) {
												c1.close();
											}
										}
										if (!isGroupRelationRepeat) {
											ContentValues cv1 = new ContentValues();
											cv1.put("group_id", groupId);
											cv1.put("user_id", userId);
											cr.insert(ProviderUris.contactGroupRelationUri, cv1);
										}
									}
									// Sends one broadcast per buddy in the reply, each carrying
									// that buddy's code; with the single buddy sent here, that is
									// one broadcast.
									intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", buddy.getStatusCode());
									service.sendBroadcast(intent);
								} else {
									intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", buddy.getStatusCode());
									service.sendBroadcast(intent);
								}
							}
							DebugLog.log("UserLogic", "addBuddy  200    addBuddy.getStatusCode = " + resultArgs.getStatusCode());
						} else {
							service.sendBroadcast(intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (isServerResponse ? resultArgs.getStatusCode() : nativeStatusCode)));
						}
					}
				});
		// 8 s timeout, shorter than the 15 s used by the delete and user-info requests.
		socketRequest.setTimeout(8000);
		service.submitTask(socketRequest);
	}

	/**
	 * Fetches one contact's profile by user id and by the version the caller holds (0 when
	 * absent), saves it and broadcasts the intent with the details. Only a 200 reply broadcasts;
	 * failures and timeouts send nothing back.
	 */
	private void getContactInfo(final Intent intent) {
		GetContactInfoV5Req contactInfoV5Req = new GetContactInfoV5Req();
		contactInfoV5Req.setUserId(intent.getIntExtra(EXTRA_GETCONTACT_INFO_USERID, -1));
		contactInfoV5Req.setVersion(intent.getIntExtra(EXTRA_GETCONTACT_INFO_VERSON, 0));
		GetContactInfosV5ReqArgs reqArgs = new GetContactInfosV5ReqArgs();
		List<GetContactInfoV5Req> contactList = new ArrayList<GetContactInfoV5Req>();
		contactList.add(contactInfoV5Req);
		reqArgs.setContactList(contactList);
		SocketRequest<GetContactInfosV5ReqArgs, GetContactInfosV5RspArgs> socketRequest = new SocketRequest<GetContactInfosV5ReqArgs, GetContactInfosV5RspArgs>(
				reqArgs, new NetworkManager.ResultCallback<GetContactInfosV5RspArgs>() {
					public void onResult(boolean isServerResponse, GetContactInfosV5RspArgs resultArgs, int nativeStatusCode) {
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							// Relies on the reply list holding at least the one contact requested.
							GetContactInfoV5Rsp contactInfo = resultArgs.getContactList().get(0);
							int basicServiceStatus = contactInfo.getBasicServiceStatus();
							intent.putExtra(EXTRA_BASIC_SERVICE_STATUS, basicServiceStatus);
							saveContactInfo(contactInfo);
							// A basic service status of 0 leaves the detail extras off. The status
							// itself is always attached, so receivers can tell the two cases
							// apart.
							if (basicServiceStatus != 0) {
								intent.putExtra(EXTRA_USERINFO_IMPRESA, contactInfo.getImpresa());
								intent.putExtra(EXTRA_USERINFO_GENDER, contactInfo.getGender());
								intent.putExtra(EXTRA_USERINFO_BIRTH_DATE, contactInfo.getBirthDate());
								intent.putExtra(EXTRA_USERINFO_NAME, contactInfo.getUserRegion());
								intent.putExtra(EXTRA_USERINFO_ADDBUDDY_MOBILE, contactInfo.getMobileNo());
								intent.putExtra(EXTRA_USERINFO_ADDBUDDY_SID, contactInfo.getSid());
							}
							service.sendBroadcast(intent);
						}
					}
				});
		service.submitTask(socketRequest);
	}

	/**
	 * Merges a fetched profile into the contacts table, writing only the fields the server sent.
	 * An update by user_id is tried first; if no row matched, a new row is inserted with
	 * contact_status 3. The sort key is recomputed whenever the name data it depends on may have
	 * changed.
	 */
	private void saveContactInfo(GetContactInfoV5Rsp contactInfo) {
		if (contactInfo != null) {
			final ContentValues cv = new ContentValues();
			if (contactInfo.getGender() != null)
				cv.put("gender", contactInfo.getGender());
			if (contactInfo.getCarrier() != null)
				cv.put("carrier", contactInfo.getCarrier());
			if (contactInfo.getBirthDate() != null)
				cv.put("birth_date", contactInfo.getBirthDate());
			if (contactInfo.getUserRegion() != null)
				cv.put("region", contactInfo.getUserRegion());
			if (contactInfo.getImpresa() != null)
				cv.put("impresa", contactInfo.getImpresa());
			if (contactInfo.getUri() != null)
				cv.put("uri", contactInfo.getUri());
			if (contactInfo.getPortraitCrc() != null)
				cv.put("portrait_crc", contactInfo.getPortraitCrc());
			if (contactInfo.getMobileNo() != null)
				cv.put("mobile_no", contactInfo.getMobileNo());
			String version = contactInfo.getVersion();
			// Empty or 0 versions are skipped, so a reply without a real version never overwrites
			// a stored one.
			if (!TextUtils.isEmpty(version) && !"0".equals(version))
				cv.put("version", version);
			String nickName = contactInfo.getNickName();
			if (nickName != null)
				cv.put("nick_name", nickName);
			// Returns before touching the database when the reply carried none of the fields
			// above; sid alone never causes a write.
			if (cv.size() == 0) {
				return;
			}
			final ContentResolver cr = service.getContentResolver();
			cv.put("sid", contactInfo.getSid());
			int userId = contactInfo.getUserId();
			boolean hasSortKey = false;
			Cursor c = null;
			try {
				// Reads the stored row to decide which name should drive the sort key.
				c = cr.query(ProviderUris.contactUri, new String[] { "local_name", "nick_name", "mobile_no", "sid" }, "user_id=?", new String[] { userId + "" }, null);
				if (c != null && c.moveToFirst()) {
					String localName = c.getString(c.getColumnIndex("local_name"));
					// A stored local name wins: it is put back into cv so that setSortKeyFromName
					// sorts by it rather than by the new nickname.
					if (!TextUtils.isEmpty(localName)) {
						hasSortKey = true;
						cv.put("local_name", localName);
					} else {
						String oldNickName = c.getString(c.getColumnIndex("nick_name"));
						// Taken when the nickname changed, for example from stored B to new A, or
						// from an empty stored value. If the reply had no mobile number, the
						// stored one is copied in and the sort key is rebuilt. When the reply did
						// carry a mobile number, hasSortKey stays false here.
						if ((nickName != null || oldNickName != null) && (TextUtils.isEmpty(oldNickName) || !oldNickName.equals(nickName))) {

							String mobileNo = cv.getAsString("mobile_no");
							if (TextUtils.isEmpty(mobileNo) || mobileNo.trim().length() == 0) {
								mobileNo = c.getString(c.getColumnIndex("mobile_no"));
								if (!TextUtils.isEmpty(mobileNo) && mobileNo.trim().length() >= 0) {
									hasSortKey = true;
									cv.put("mobile_no", mobileNo);
								}
							}
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (hasSortKey) {
				FetionProvider.setSortKeyFromName(cv);
			}
			// Update first; a count of 0 means the contact is not stored yet.
			int updateCount = cr.update(ProviderUris.contactUri, cv, "user_id=?", new String[] { userId + "" });
			if (DebugLog.enabled)
				DebugLog.log("UserLogic", "hasSortKey ==== " + hasSortKey + " ---- updateConut == " + updateCount);
			if (updateCount <= 0) {
				cv.put("user_id", contactInfo.getUserId());
				// A new row always gets a sort key, computed here if the branch above did not
				// already set one.
				if (!hasSortKey) {
					FetionProvider.setSortKeyFromName(cv);
				}
				cv.put("contact_status", 3);
				cr.insert(ProviderUris.contactUri, cv);
			}
		}
	}

	/**
	 * Copies the add-buddy reply and the request's keys into value, skipping nulls so an update
	 * keeps existing columns. ower_id is set to service.getStatusCode(-1), the same id used
	 * elsewhere to select the user row.
	 */
	private void fillBuddyValues(ContentValues value, AddBuddyV5BuddyRsp buddy, String mobileNo, String sid) {
		final String name = buddy.getLocalName();
		if (name != null) {
			value.put("local_name", name);
		}
		if (mobileNo != null) {
			value.put("mobile_no", mobileNo);
		}
		if (sid != null) {
			value.put("sid", sid);
		}
		if (name != null) {
			value.put("local_name", name);
		}
		if (buddy.getUserId() != null) {
			value.put("user_id", buddy.getUserId());
		}
		value.put("ower_id", service.getStatusCode(-1));
	}

	/**
	 * 
	 * @param intent
	 *            <br>
	 *            EXTRA_BE_DEL_CONTACT_ID : 即将被删除的联系人ID<br>
	 *            EXTRA_IS_DEL_BOTH : 即将被删除的联系人是否双向删除<br>
	 */
	private void deleteBuddy(final Intent intent) {
		// Missing extras default to user id 0 and deleteBoth 0.
		final DelBuddyV5Buddy buddy = new DelBuddyV5Buddy();
		buddy.setUserId(intent.getIntExtra(EXTRA_BE_DEL_CONTACT_ID, 0));
		buddy.setDeleteBoth(intent.getIntExtra(EXTRA_IS_DEL_BOTH, 0));
		List<DelBuddyV5Buddy> list = new ArrayList<DelBuddyV5Buddy>();
		list.add(buddy);
		final DelBuddyV5ReqArgs delBuddyV5ReqArgs = new DelBuddyV5ReqArgs();
		delBuddyV5ReqArgs.setBuddies(list);
		final SocketRequest<DelBuddyV5ReqArgs, DelBuddyV5RspArgs> socketRequest = new SocketRequest<DelBuddyV5ReqArgs, DelBuddyV5RspArgs>(
				delBuddyV5ReqArgs, new NetworkManager.ResultCallback<DelBuddyV5RspArgs>() {
					// The loop stops at the first buddy whose code is not 200 and then reports the
					// transport code; rows already deleted stay deleted. An overall non-200 reply
					// keeps isOk true, so that server code is what gets broadcast.
					public void onResult(boolean isServerResponse, DelBuddyV5RspArgs resultArgs, int nativeStatusCode) {
						boolean isOk = true;
						int statusCode;
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							List<DelBuddyV5BuddyRsp> buddies = resultArgs.getBuddies();
							ContentValues values = new ContentValues();
							ContentResolver cr = service.getContentResolver();
							for (DelBuddyV5BuddyRsp delBuddyV5BuddyRsp : buddies) {
								statusCode = delBuddyV5BuddyRsp.getStatusCode();
								if (200 == statusCode) {
									String userId = delBuddyV5BuddyRsp.getUserId();
									values.put("user_id", userId);
									// Removes the local contact row only after the server
									// confirmed this buddy.
									cr.delete(ProviderUris.contactUri, "user_id=?", new String[] { String.valueOf(userId) });
									if (DebugLog.enabled) {
										DebugLog.log("UserLogic", "ok...............delBuddy.getStatusCode = " + resultArgs.getStatusCode());
										DebugLog.log("UserLogic", "buddies = " + buddies);
									}
								} else {
									isOk = false;
									break;
								}
							}
						} else {
							DebugLog.log("UserLogic", "fail ............delBuddy = " + (isServerResponse ? resultArgs.getStatusCode() : nativeStatusCode));
						}
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (isServerResponse && isOk) ? resultArgs.getStatusCode() : nativeStatusCode);
						service.sendBroadcast(intent);
					}
				});
		socketRequest.setTimeout(15000);
		service.submitTask(socketRequest);
	}

	/**
	 * 
	 * @param intent
	 *            <br>
	 *            EXTRA_BE_DEL_CONTACT_ID : 即将被删除的聊天ID
	 */
	private void deleteChatFriend(final Intent intent) {
		// A missing contact id extra sends user id 0.
		DeleteChatFriendV5ReqArgs delChatArgs = new DeleteChatFriendV5ReqArgs();
		List<Integer> delChatIds = new ArrayList<Integer>();
		delChatIds.add(intent.getIntExtra(EXTRA_BE_DEL_CONTACT_ID, 0));
		delChatArgs.setChatFriendUserIds(delChatIds);
		SocketRequest<DeleteChatFriendV5ReqArgs, DeleteChatFriendV5RspArgs> socketRequest = new SocketRequest<DeleteChatFriendV5ReqArgs, DeleteChatFriendV5RspArgs>(
				delChatArgs, new NetworkManager.ResultCallback<DeleteChatFriendV5RspArgs>() {
					public void onResult(boolean isServerResponse, DeleteChatFriendV5RspArgs resultArgs, int nativeStatusCode) {
						boolean isOk = true;
						// Every id the server echoes back is deleted from the contacts table. An
						// empty or null list deletes nothing but still reports the server's 200.
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							List<Integer> delChatId = resultArgs.getChatFriendUserIds();
							ContentValues values = new ContentValues();
							if (delChatId != null && delChatId.size() > 0) {
								ContentResolver cr = service.getContentResolver();
								for (int user_id : delChatId) {
									values.put("user_id", user_id);
									cr.delete(ProviderUris.contactUri, "user_id=?", new String[] { String.valueOf(user_id) });
									values.clear();
									if (DebugLog.enabled) {
										DebugLog.log("UserLogic", "ok...............delChat.getStatusCode = " + resultArgs.getStatusCode());
										DebugLog.log("UserLogic", "delChatId ===== " + user_id);
									}
								}
							}
						} else {
							isOk = false;
							DebugLog.log("UserLogic", "fail ............delChat = " + (isServerResponse ? resultArgs.getStatusCode() : nativeStatusCode));
						}
						// Success broadcasts the server code. Any failure, including a server
						// reply with a non-200 code, broadcasts nativeStatusCode.
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (isServerResponse && isOk) ? resultArgs.getStatusCode() : nativeStatusCode);
						service.sendBroadcast(intent);
					}
				});
		socketRequest.setTimeout(15000);
		service.submitTask(socketRequest);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param intent
	 *            <br>
	 *            EXTRA_USERINFO_NAME <br>
	 *            EXTRA_USERINFO_NICK_NAME <br>
	 *            EXTRA_USERINFO_GENDER <br>
	 *            EXTRA_USERINFO_BIRTH_DATE <br>
	 *            EXTRA_USERINFO_IMPRESA <br>
	 */
	private void setUserInfo(Intent intent) {
		// Only extras that are present are set, so absent fields are left out of the request.
		final SetUserInfoV5ReqArgs setUserInfoV5ReqArgs = new SetUserInfoV5ReqArgs();
		String name = intent.getStringExtra(EXTRA_USERINFO_NICK_NAME);
		if (name != null) {
			setUserInfoV5ReqArgs.setNickname(name);
		}
		String impresa = intent.getStringExtra(EXTRA_USERINFO_IMPRESA);
		if (impresa != null) {
			setUserInfoV5ReqArgs.setImpresa(impresa);
		}
		String gender = intent.getStringExtra(EXTRA_USERINFO_GENDER);
		if (gender != null) {
			setUserInfoV5ReqArgs.setGender(gender);
		}
		String bir = intent.getStringExtra(EXTRA_USERINFO_BIRTH_DATE);
		if (bir != null) {
			setUserInfoV5ReqArgs.setBirthDate(bir);
		}
		String region = intent.getStringExtra(EXTRA_USERINFO_NAME);
		if (region != null) {
			setUserInfoV5ReqArgs.setUserRegion(region);
		}
		SocketRequest<SetUserInfoV5ReqArgs, SetUserInfoV5RspArgs> socketRequest = new SocketRequest<SetUserInfoV5ReqArgs, SetUserInfoV5RspArgs>(
				setUserInfoV5ReqArgs, new NetworkManager.ResultCallback<SetUserInfoV5RspArgs>() {

					@Override
					public void onResult(boolean isServerResponse, SetUserInfoV5RspArgs resultArgs, int nativeStatusCode) {
						// Writes back only what the server echoes: null strings and a gender of 0
						// are skipped, so they never clear stored values. The target is the user
						// row whose _id is service.getStatusCode(-1).
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							ContentValues cv = new ContentValues();
							if (resultArgs.getName() != null) {
								cv.put("name", resultArgs.getName());
							}
							if (resultArgs.getNickname() != null) {
								cv.put("nick_name", resultArgs.getNickname());
							}
							if (resultArgs.getImpresa() != null) {
								cv.put("impresa", resultArgs.getImpresa());
							}
							if (resultArgs.getBirthDate() != null) {
								cv.put("birth_date", resultArgs.getBirthDate());
							}
							if (resultArgs.getUserRegion() != null) {
								cv.put("user_region", resultArgs.getUserRegion());
							}
							if (resultArgs.getGender() != 0) {
								cv.put("gender", resultArgs.getGender());
							}

							ContentResolver cr = service.getContentResolver();
							cr.update(ProviderUris.userUri, cv, "_id=?", new String[] { service.getStatusCode(-1)+"" });
						}
						// The action is reset so receivers see ACTION_SET_USERINFO. The status is
						// broadcast for success and failure alike.
						intent.setAction(ACTION_SET_USERINFO);
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (isServerResponse) ? resultArgs.getStatusCode() : nativeStatusCode);
						service.sendBroadcast(intent);
					}
				});
		socketRequest.setTimeout(15000);
		service.submitTask(socketRequest);
	}

	/**
	 * Renames a contact and sets its groups. The server's local name is then copied to the contact
	 * row, and the new contact list version to the user row.
	 */
	private void setContactInfo(final Intent intent) {
		String userId = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID");
		String localName = intent.getStringExtra(EXTRA_SETCONTACT_INFO_LOCALNAME);
		final SetContactInfoV5Req contactReq = new SetContactInfoV5Req();
		// The user id extra must be a decimal string; parseInt throws NumberFormatException for
		// null or other text, before anything is sent.
		contactReq.setUserId(Integer.parseInt(userId));
		contactReq.setLocalName(localName);
		contactReq.setBuddyLists(intent.getStringExtra(EXTRA_SETCONTACT_INFO_GROUP_LIST));
		final SetContactInfoV5ReqArgs contactArgs = new SetContactInfoV5ReqArgs();
		List<SetContactInfoV5Req> contacts = new ArrayList<SetContactInfoV5Req>();
		contacts.add(contactReq);
		contactArgs.setContacts(contacts);
		final SocketRequest<SetContactInfoV5ReqArgs, SetContactInfoV5RspArgs> r = new SocketRequest<SetContactInfoV5ReqArgs, SetContactInfoV5RspArgs>(
				contactArgs, new NetworkManager.ResultCallback<SetContactInfoV5RspArgs>() {

					public void onResult(boolean isServerResponse, SetContactInfoV5RspArgs resultArgs,
							int nativeStatusCode) {
						if (isServerResponse && 200 == resultArgs.getStatusCode()) {
							List<SetContactInfoV5Rsp> rspContact = resultArgs.getContacts();
							// Only the first contact in the reply is applied, matching the single
							// one sent.
							if ((rspContact != null) && (rspContact.size() > 0)) {
								SetContactInfoV5Rsp contact = rspContact.get(0);
								ContentValues cv = new ContentValues();
								cv.put("local_name", contact.getLocalName());
								ContentResolver cr = service.getContentResolver();
								cr.update(ProviderUris.contactUri, cv, "user_id=?", new String[] {
										contact.getUserId() + "", });
								cv = new ContentValues();
								cv.put("contact_version", resultArgs.getContactListVersion());
								cr = service.getContentResolver();
								cr.update(ProviderUris.userUri, cv, "_id=?", new String[] { service.getStatusCode(-1)+"" });
								DebugLog.log("fetion", "nickName = " + rspContact.get(0).getLocalName());
							}
						} else
							DebugLog.log("fetion", " setUserInfo      failure");
						// Any reply object supplies its own code, even a failed one; the transport
						// code is used only when resultArgs is null.
						intent
								.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (resultArgs != null) ? resultArgs.getStatusCode()
										: nativeStatusCode);
						service.sendBroadcast(intent);
					}
				});
		service.submitTask(r);
	}

	/**
	 * Posts PNG bytes from the intent to the portrait URL kept in server config, with the ssic
	 * cookie, and broadcasts the HTTP response code. The byte array extra must be present, because
	 * its length is read for Content-Length.
	 */
	private void uploadPortrait(final Intent intent) {
		String ssi = ServerConfig.getString(service, AccountState.getLoginName(),
				"portrait-url", null)
				+ "SetPortrait.aspx?Save-history=0";
		byte[] portrait = intent.getByteArrayExtra(EXTRA_SET_USERPORTRAIT);
		HttpRequest2 httpRequest = new HttpRequest2(ssi, HttpRequest2.METHOD_POST, new HttpResponseListener() {
			public void onResponse(HttpResponse2 response) {
				intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
				service.sendBroadcast(intent);
			}
		});
		httpRequest.addHeader("Content-Type", "image/png");
		httpRequest.addHeader("Content-Length", String.valueOf(portrait.length));
		httpRequest.addHeader("Cookie", "ssic=" + AccountState.getCredential());
		httpRequest.setBody(portrait);
		// 5 s connect timeout; the response listener is the only path back to the caller.
		httpRequest.setConnectTimeout(5*1000);
		service.submitRequest(httpRequest);
	}

	/**
	 * Works in two steps. The config request sends the stored version in a header, and its parsed
	 * reply gives the latest version and the package URL. If that version is new, the package is
	 * fetched, written as a private zip, recorded as current and unpacked on a new thread.
	 * Outcomes are signalled with FALG_ broadcasts, but an unchanged version ends without any
	 * broadcast.
	 */
	public void downloadDynamicEmotion() {
		String ssi = ServerConfig.getString(service, AccountState.getLoginName(),
				"system-emotion-info-url", null)
				+ "GetEmotionconfig.aspx?clienttype=Pc";		
		final String localVersion = Config.UserConfig.getString3( "DYNAMIC_EMOTION_VERSION", "0");
		// Captured before any download: the previously unpacked directory name, deleted once the
		// new package is in place.
		final String localDirName = Config.UserConfig.getString3( "DYNAMIC_EMOTION_PATH", "");
		HttpRequest2 httpRequest = new HttpRequest2(ssi, HttpRequest2.METHOD_GET, new HttpResponseListener() {			
			public void onResponse(HttpResponse2 response) {
				if (DebugLog.enabled)
				DebugLog.log( logTag ,   "doDownloadDynamicEmotion response code " +response.getResponseCode());	
				if( 200 == response.getResponseCode()  ){		
				final byte[] body=response.getBody();
				final DynamicEmotionParser parser=new DynamicEmotionParser();
				parser.parse(body);			
				final String version=parser.getVersion();			
				// For example, version 1.2 gives dynamic_emotion1.2.zip in the app's private files
				// directory.
				final String zipName="dynamic_emotion"+version+".zip";				
				// Re-read with an empty default, so a first run with nothing stored always counts
				// as new.
				String localVersion = Config.UserConfig.getString3( "DYNAMIC_EMOTION_VERSION", "");
				// An empty parsed version also skips the download, without any broadcast.
				if( !TextUtils.isEmpty(version) &&   ! version.equals(localVersion) ){	
					HttpRequest2 httpRequest = new HttpRequest2( parser.getDataUrl(), HttpRequest2.METHOD_GET, new HttpResponseListener(){
						public void onResponse(HttpResponse2 response) {
							try {
								if( response!=null && 200 == response.getResponseCode() ){
									byte[] data=response.getBody();
									if( data!=null && data.length>0 ){
										FileOutputStream out=null ;
										try {
											out = service.openFileOutput( zipName , Context.MODE_PRIVATE);
											out.write( data , 0 , data.length);
											// The new version is stored as soon as the bytes are
											// written, before unpacking, so a failed unzip is not
											// retried for the same version.
											Config.UserConfig.putString3("DYNAMIC_EMOTION_VERSION", version);
										}  finally{
											if( null!=out )
												out.close();
										}					
									}
									final File dir=service.getFilesDir();
									final File file=new File( dir, zipName);
									// An existing file is unpacked even when this reply had an
									// empty body and nothing new was written.
									if( file.exists() ){
										// Unzipping runs off the response thread. The finish
										// broadcast is sent after the zip and the old directory
										// are deleted, whatever unzipEmotion returned.
										new Thread( new  Runnable(){
											public void run() {
												unzipEmotion( file ,   dir.getAbsolutePath() , version);							
												file.delete();
												File f=new File(localDirName);
												if( f.exists() )
													f.delete();
												service.sendBroadcast(new Intent(FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH));
											}							
										}).start();
									}
								}
								else 
									service.sendBroadcast(new Intent(FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FAULT));								
							} catch (IOException e) {
								// Failures while writing or closing the zip file end in a fault
								// broadcast.
								e.printStackTrace();
								if (DebugLog.enabled)
								DebugLog.log( logTag ,   "download fault,exception message:" +e.getMessage());
								service.sendBroadcast(new Intent(FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FAULT));
							}
						}			
					});
					service.submitRequest(httpRequest);
				}
				}else 
					service.sendBroadcast(new Intent( FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FAULT));				
			}
		});
		// The stored version header (0 when none) lets the server compare versions; the body is
		// empty, hence Content-Length 0.
		httpRequest.addHeader("Content-Length", "0");
		httpRequest.addHeader("Accept-Language", " utf-8");
		httpRequest.addHeader("version", localVersion);
		httpRequest.addHeader("Cookie", "ssic=" + AccountState.getCredential());
		httpRequest.setConnectTimeout(5*1000);
		service.submitRequest(httpRequest);
	}
	
	/**
	 * Unpacks zip into outputDirectory, placing each file directly in the most recent directory
	 * entry seen. That directory's name gets the version appended with its dots removed. Returns
	 * true when every entry was written, or false after any exception; the zip is closed in both
	 * cases.
	 */
	private  static boolean unzipEmotion( File zip, String outputDirectory ,String version  ){	
		ZipFile zipFile=null;
		try {
			if (DebugLog.enabled)
			DebugLog.log(  "FileUtil"  ,   "开始解压:"+System.currentTimeMillis());	
			zipFile = new ZipFile(zip);
			// directory of the most recent directory entry; files are written into it
			String dirName = null;
			for( Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ){			
				ZipEntry entry = (ZipEntry) entries.nextElement();					
				String fileName=entry.getName();
				if( entry.isDirectory() ){
					// For example, entry emotion/ with version 1.2 becomes emotion12. The name is
					// stored as DYNAMIC_EMOTION_PATH, so the last directory entry in the archive
					// wins.
					dirName=fileName.substring( 0,  fileName.length() - 1);
					dirName+=version.replace(".", "");								
					File f = new File( outputDirectory + "/" + dirName );
					// Aborts the whole archive, through the catch below, if the directory resolves
					// outside outputDirectory.
					if( !isInsideDirectory( outputDirectory , f ) )
						throw new IOException("Zip entry outside target directory: " + fileName);
					Config.UserConfig.putString3( "DYNAMIC_EMOTION_PATH" , dirName);				
					f.mkdirs();
				} else{							
					BufferedInputStream in=null;
					FileOutputStream out=null;
					try {
							// Keeps only the part of the name from the last slash onward. With
							// dirName emotion12, entry emotion/smile.gif becomes
							// emotion12//smile.gif, which File reduces to emotion12/smile.gif
							// under outputDirectory.
							File file = new File(outputDirectory + "/"  + dirName + "/" +  entry.toString().substring( entry.toString().lastIndexOf("/") , fileName.length()));
							// Checked again for each file, before any stream is opened.
							if( !isInsideDirectory( outputDirectory , file ) )
								throw new IOException("Zip entry outside target directory: " + fileName);
							in = new BufferedInputStream(zipFile.getInputStream(entry));
							File parent=file.getParentFile();
							if(parent != null && (!parent.exists()))
								parent.mkdirs();						
							 out = new FileOutputStream(file);					
							// Copies in 1 KB chunks. The finally block closes out before in, on
							// success or failure.
							byte[] buffer = new byte[1024];
							int count;
							while( ( count = in.read(buffer) ) !=-1 )
								out.write(buffer, 0, count);
							out.flush();
					} finally{
						if( out != null )
							out.close();
						if( in != null )
							in.close();
					}			
				}			
			}
			zipFile.close();
			if (DebugLog.enabled)
			DebugLog.log(  "FileUtil"  ,   "解压结束:"+System.currentTimeMillis());
			return true;		
		} catch (Exception e) {
			// Any failure, including a rejected path, leaves already written files in place and
			// returns false.
			e.printStackTrace();	
			try{
				if (zipFile != null)
					zipFile.close();}
			catch(IOException e1){
				if (DebugLog.enabled)
				DebugLog.log(  "FileUtil"  ,   "解压错误:"+e1.getMessage());	
			}
		}
		return false;
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The separator suffix
	 * rules out sibling prefixes: with base /data/files, /data/files/x passes but /data/files2/x
	 * does not. getCanonicalPath can itself throw IOException, which the caller treats as failure.
	 */
	private static boolean isInsideDirectory( String baseDirectory, File target ) throws IOException {
		String basePath = new File( baseDirectory ).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals( basePath ) || targetPath.startsWith( basePath + File.separator );
	}
 
	/**
	 * Answers a group invitation with action 1 for any accept flag other than -1 and 2. A missing
	 * messageId or flag, or a flag of 2, sends nothing. The invitation details come straight from
	 * the intent extras, and the reply updates no stored state and sends no broadcast.
	 */
	public void handleInviteJoinGroup( final Intent intent){
		
		final int isAccept =intent.getIntExtra( EXTRA_USERINFO_ADDBUDDY_ACCEPT, -1);
		final int messageId= intent.getIntExtra("messageId", -1);		
		if( messageId!=-1  && isAccept!=-1 && 2 != isAccept ){  
			final String groupUri=intent.getStringExtra("groupUri");
			final String inviteeNickname=intent.getStringExtra("inviteeNickname");
			final String inviterUri=intent.getStringExtra("inviterUri");
			final String inviterNickname=intent.getStringExtra("inviterNickname");
			
			final PGHandleInviteJoinGroupV5ReqArgs args=new PGHandleInviteJoinGroupV5ReqArgs();
			args.setGroupUri(groupUri);
			args.setInviteeNickname(inviteeNickname);
			args.setInviterNickname(inviterNickname);
			args.setInviterUri(inviterUri);		
			args.setAction("1");
			final SocketRequest<PGHandleInviteJoinGroupV5ReqArgs, PGHandleInviteJoinGroupV5RspArgs> r1 = new SocketRequest<PGHandleInviteJoinGroupV5ReqArgs, PGHandleInviteJoinGroupV5RspArgs>(
					args, new NetworkManager.ResultCallback<PGHandleInviteJoinGroupV5RspArgs>() {

						public void onResult(boolean isServerResponse, PGHandleInviteJoinGroupV5RspArgs resultArgs,
								int nativeStatusCode) {
							if (isServerResponse && 200 == resultArgs.getStatusCode()) {
								resultArgs.getAction();
							}
						}
					});
			service.submitTask(r1);
		}
	}
	/**
	 * Cancels pending tasks on the scheduler created by the latest login. Before any login timer
	 * is null and nothing is done.
	 */
	@Override
	public void onDestroy(){
		if(timer!=null)
			timer.cancelAll();
	}
	/**
	 * Each call makes a new scheduler and replaces timer, so only the newest one is reachable from
	 * onDestroy. The task runs downloadDynamicEmotion once, after timeoutMillis.
	 */
	private void startTimeout(){
		  timer =  new DelayedTaskScheduler ( "UserLogic" );   
		  
		  timeoutTask=new Runnable(){  
		  	  public void run() {
		  		downloadDynamicEmotion(); 
		  	  }	   
		  };
		  timer.schedule(timeoutTask, timeoutMillis);	
	}		


}
