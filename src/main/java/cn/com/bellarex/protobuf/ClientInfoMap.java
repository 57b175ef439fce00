/*
 * Maps numeric protocol command codes to the fully qualified names of their request and response
 * message classes. It also keeps two-way tables between client type names and type ids, and
 * between version strings and version ids. The static initializer fills everything once through
 * the private load helpers, each of which writes a pair into both directions of a table; the
 * public static methods only read those tables afterwards. Lookups that miss return -1 for ids and
 * null for names instead of throwing. A few predicates sort command codes into groups
 * (socket-connect, login and logout, presence-style notifications, message sends) by comparing
 * against the constants declared at the top.
 */
package cn.com.bellarex.protobuf;

import cn.com.bellarex.protobuf.account.ExchangeRandomKeyV5ReqArgs;
import cn.com.bellarex.protobuf.account.ExchangeRandomKeyV5RspArgs;
import cn.com.bellarex.protobuf.account.GetNavInfoV5ReqArgs;
import cn.com.bellarex.protobuf.account.GetNavInfoV5RspArgs;
import cn.com.bellarex.protobuf.account.KeepAliveReqArgs;
import cn.com.bellarex.protobuf.account.KeepAliveRspArgs;
import cn.com.bellarex.protobuf.account.Reg2V5ReqArgs;
import cn.com.bellarex.protobuf.account.Reg2V5RspArgs;
import cn.com.bellarex.protobuf.account.Reg3V5ReqArgs;
import cn.com.bellarex.protobuf.account.Reg3V5RspArgs;
import cn.com.bellarex.protobuf.account.RequestGetSessionCodeReqArgs;
import cn.com.bellarex.protobuf.account.RequestGetSessionCodeRspArgs;
import cn.com.bellarex.protobuf.account.RequestSMSVerifyCodeReqArgs;
import cn.com.bellarex.protobuf.account.RequestSMSVerifyCodeRspArgs;
import cn.com.bellarex.protobuf.account.UnRegRspArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupReqArgs;
import cn.com.bellarex.protobuf.group.DGCreateGroupRspArgs;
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
import cn.com.bellarex.protobuf.group.DGSendShareContentReqArgs;
import cn.com.bellarex.protobuf.group.DGSendShareContentRspArgs;
import cn.com.bellarex.protobuf.group.DGSessionInitializeReqArgs;
import cn.com.bellarex.protobuf.group.DGSessionInitializeRspArgs;
import cn.com.bellarex.protobuf.group.DGUpdateGroupInfoReqArgs;
import cn.com.bellarex.protobuf.group.DGUpdateGroupInfoRspArgs;
import cn.com.bellarex.protobuf.group.DGUpdatePersonalInfoReqArgs;
import cn.com.bellarex.protobuf.group.DGUpdatePersonalInfoRspArgs;
import cn.com.bellarex.protobuf.message.ClosePublicPlatformV5ReqArgs;
import cn.com.bellarex.protobuf.message.ClosePublicPlatformV5RspArgs;
import cn.com.bellarex.protobuf.message.OpenPublicPlatformV5ReqArgs;
import cn.com.bellarex.protobuf.message.OpenPublicPlatformV5RspArgs;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseReqArgs;
import cn.com.bellarex.protobuf.message.ReceiveMessageResponseRspArgs;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5RspArgs;
import cn.com.bellarex.protobuf.message.SendOfflineV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendOfflineV5RspArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5RspArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMRequireDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMRequireDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishRspArgs;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.BNMMMultiVideoReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMByeMultiVideoReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMByeMultiVideoRsp;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMInviteMultiVideoBuddyReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMInviteMultiVideoBuddyRsp;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMInviteMultiVideoDialogReqArgs;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMInviteMultiVideoDialogRspArgs;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMInviteMultiVideoReqArgs;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMOPMultiVideoReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMOPMultiVideoRsp;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMRegMultiVideoReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMRegMultiVideoRsp;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMStartMultiVideoReq;
import cn.com.bellarex.protobuf.multimedia.mulitvideo.MMStartMultiVideoRsp;
import cn.com.bellarex.protobuf.pgroup.PGApplyGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGApplyGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGDeleteGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGDeleteGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGGroupInfoV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGGroupInfoV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGHandleInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGHandleInviteJoinGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGQuitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGQuitGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendImageReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendImageRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendMultimediaReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendMultimediaRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendSmsV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendSmsV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoV5RspArgs;
import cn.com.bellarex.protobuf.receiver.BNAddBuddyApplicationV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNApproveInviteJoinV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetGroupInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynDGGetPersonalInfoReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGUpdatePersonalInfoV5ReqArgs;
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
import cn.com.bellarex.protobuf.receiver.BNOperationNotifyReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGApproveResultReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGExitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupDeletedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGInviteJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGInviteJoinResultV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPermissionChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGPresenceChangedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveMessageV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareContentRequest;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveShareMultimediaReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPublicPlatformMsgV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSendGroupSMSV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSystemMessageReqArgs;
import cn.com.bellarex.protobuf.receiver.BNSystemNotifyReqArgs;
import cn.com.bellarex.protobuf.receiver.BNUpdateEndpointReqArgs;
import cn.com.bellarex.protobuf.receiver.NTFCrdentialRspArgs;
import cn.com.bellarex.protobuf.user.AddBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.AddBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.AddChatFriendV5ReqArgs;
import cn.com.bellarex.protobuf.user.AddChatFriendV5RspArgs;
import cn.com.bellarex.protobuf.user.AddToBlacklistV5ReqArgs;
import cn.com.bellarex.protobuf.user.AddToBlacklistV5RspArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.ContactRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.CreateBuddyListV5ReqArgs;
import cn.com.bellarex.protobuf.user.CreateBuddyListV5RspArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5ReqArgs;
import cn.com.bellarex.protobuf.user.DelBuddyV5RspArgs;
import cn.com.bellarex.protobuf.user.DeleteBuddyListV5ReqArgs;
import cn.com.bellarex.protobuf.user.DeleteBuddyListV5RspArgs;
import cn.com.bellarex.protobuf.user.DeleteChatFriendV5ReqArgs;
import cn.com.bellarex.protobuf.user.DeleteChatFriendV5RspArgs;
import cn.com.bellarex.protobuf.user.GetContactInfosV5ReqArgs;
import cn.com.bellarex.protobuf.user.GetContactInfosV5RspArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionRequestV5RspArgs;
import cn.com.bellarex.protobuf.user.PermissionResponseV5ReqArgs;
import cn.com.bellarex.protobuf.user.PermissionResponseV5RspArgs;
import cn.com.bellarex.protobuf.user.RemoveFromBlacklistV5ReqArgs;
import cn.com.bellarex.protobuf.user.RemoveFromBlacklistV5RspArgs;
import cn.com.bellarex.protobuf.user.SUBPresenceV5ReqArgs;
import cn.com.bellarex.protobuf.user.SUBPresenceV5RspArgs;
import cn.com.bellarex.protobuf.user.SetBuddyListInfoV5ReqArgs;
import cn.com.bellarex.protobuf.user.SetBuddyListInfoV5RspArgs;
import cn.com.bellarex.protobuf.user.SetContactInfoV5ReqArgs;
import cn.com.bellarex.protobuf.user.SetContactInfoV5RspArgs;
import cn.com.bellarex.protobuf.user.SetUserInfoV5ReqArgs;
import cn.com.bellarex.protobuf.user.SetUserInfoV5RspArgs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static state; all tables are complete once class initialization finishes, which
 * happens before any of its static methods can run.
 */
public class ClientInfoMap {

	/**
	 * Passed to getTypeIdFromType this yields 41, not 16, because the second loadType call for the
	 * same name overwrites the first entry in the name-to-id table.
	 */
	public static final String TYPE_ANDROID = "LAUNCHER";
	public static final int LOGIC_ID_RECEIVER = 9;

	/* 10xxx */
	public static final int CMD_REG2 = 10102;
	/**
	 * Along with CMD_REG2, CMD_REQUEST_SMS_VERIFY_CODE, CMD_REQUEST_GET_SESSION and
	 * CMD_NTF_CREDENTIAL, this code makes isNeedSocketConnectCmd return true.
	 */
	public static final int CMD_REG3 = 10104;
	/**
	 * Registered with no request class, so getReqProtoEntityFromCmd(10105) returns null and only
	 * the response class name is available; it is the single code isLoginAndLogoutCmd adds on top
	 * of isNeedSocketConnectCmd.
	 */
	public static final int CMD_UNREG = 10105;
	public static final int CMD_REQUEST_SMS_VERIFY_CODE = 10108;
	/**
	 * The last of the 10xxx codes counted by isNeedSocketConnectCmd; the other 10xxx codes loaded
	 * below (10101, 10103, 10109) have no constant here and are not counted.
	 */
	public static final int CMD_REQUEST_GET_SESSION = 10110;

	/* 30xxx */
	// 发离线消息
	public static final int CMD_SEND_OFFLINE_V5 = 30101;
	// 批量群发短信
	public static final int CMD_SEND_BULK_SMS_V5 = 30102;
	// 发送短信
	public static final int CMD_SEND_SMS_V5 = 30103;
	// 发送公众号消息
	public static final int CMD_PUBLIC_PLATFORM_MSG_V5 = 30107;
	// 用户接收到消息后，发的应答
	public static final int CMD_RECEIVE_MESSAGE_RESPONSE = 30108;


	/* 40xxx */
	/* ---------点到点消息----------- */
	// 发送文本消息
	public static final int CMD_DG_SEND_MESSAGE = 40104;
	// 分享名片
	public static final int CMD_DG_SEND_SHARE_CONTENT = 40113;
	// 发送图片
	public static final int CMD_DG_SEND_IMAGE = 40114;
	// 发送多媒体（照片、视频、语音）
	public static final int CMD_DG_SEND_MULTIMEDIA = 40115;

	/* ----------点到群消息------------ */
	// 发送群消息
	public static final int CMD_PG_UAC_MSG = 40161;
	// 发送群短信
	public static final int CMD_PG_SEND_SMS = 40162;
	// 发送多媒体消息（照片、视频、语音）
	public static final int CMD_PG_SEND_MULTIMEDIA = 40163;
	// 发送图片消息
	public static final int CMD_PG_SEND_IMAGE = 40164;

	/* 50xxx */
	// 创建多媒体会话
	public static final int CMD_MM_CREATE_CONV = 50101;
	// 多媒体会话下载完成
	public static final int CMD_MM_FINISH_DOWNLOAD = 50102;
	// 多媒体完成发送数据
	public static final int CMD_MM_SEND_FINISH = 50105;


	/* 90xxx */
	// 创建多媒体会话通知
	public static final int CMD_BN_MM_CREATE_CONV = 90102;
	/*发送图片消息通知*/
	public static final int CMD_BN_MM_SEND_IMAGE_NOTIFY = 90103;
	// 通知用户处理权限请求
	public static final int CMD_BN_PERMISSION_RESPONSE = 90104;
	// 通知用户加好友请求
	public static final int CMD_BN_PERMISSION_REQUEST = 90105;
	// 通知用户有新的好友申请
	public static final int CMD_BN_ADD_BUDDY_APPLICATION = 90106;
	// 接收离线消息
	public static final int CMD_BN_RECEIVE_OFFLINE = 90108;
	// 向手机客户端发起注册请求
	public static final int CMD_BN_REGISTRATION = 90109;
	// 群发短信
	public static final int CMD_BN_SEND_GROUP_SMS = 90110;
	// 多媒体消息完成发送
	public static final int CMD_BN_MM_SEND_FINISH = 90111;
	// 通知有多媒体消息可以接收
	public static final int CMD_BN_MM_SEND_DATA = 90112;
	// 系统消息通知
	public static final int CMD_BN_SYSTEM_MESSAGE = 90114;
	// 通知客户端处理漫游
	public static final int CMD_BN_NOTIFY_COLLECTION = 90115;
	// 系统通知，提醒终端重连
	// 或者强制终端断开所有会话并且退出登录状态
	public static final int CMD_BN_SYSTEM_NOTIFY = 90116;
	// 操作通知
	// 当收到此通知后，终端需要到心跳从命令字中读取是哪个实体类
	public static final int CMD_BN_OPERATION_NOTIFY = 90117;
	// 临时秘钥更新通知
	public static final int CMD_NTF_CREDENTIAL = 90118;
	// 更新会话连接信息
	public static final int CMD_BN_UPDATE_END_POINT = 90120;
	// 接收点到公众号消息
	public static final int CMD_BN_PUBLIC_PLATFORM_MSG = 90121;
	// 接收视频请求
	public static final int CMD_BN_MULTI_VIDEO = 90122;
	// 视频邀请通知
	public static final int CMD_BN_INVITE_MULTI_VIDEO = 90123;

	/* -------DG相关回调同步-------- */
	// 同步分享多媒体接口中的BN
	public static final int CMD_BN_DG_RECEIVE_SHARE_MULTIMEDIA = 90150;
	// 同步PG分享名片接口中的BN
	public static final int CMD_BN_PG_RECEIVE_SHARE_CONTENT = 90194;
	// 同步离开群接口中的BN
	public static final int CMD_BN_DG_EXIT_GROUP = 90151;
	// 同步群解散接口中的BN
	public static final int CMD_BN_DG_GROUP_DELETED = 90152;
	// 同步邀请加入群接口中的BN
	public static final int CMD_BN_DG_INVITE_JOIN_GROUP = 90153;
	// 同步加入群接口中的BN
	public static final int CMD_BN_DG_JOIN_GROUP = 90154;
	// 同步接收消息接口中的BN
	public static final int CMD_BN_DG_RECEIVE_MESSAGE = 90155;
	// 群成员全部的信息通知回调
	public static final int CMD_BN_DG_PROPERTY_CHANGED = 90156;
	// DG获取群信息通知回调
	public static final int CMD_BN_ASYN_DG_GET_GROUP_INFO = 90157;
	// DG获取个人信息通知回调
	public static final int CMD_BN_ASYN_DG_GET_PERSONAL_INFO = 90158;
	// 获取群通讯录成员列表 回调
	public static final int CMD_BN_DG_GET_GROUP_LIST = 90159;
	// 同步分享名片接口中的BN
	public static final int CMD_BN_DG_RECEIVE_SHARE_CONTENT = 90160;

	/* --------PG相关回调同步-------- */
	// 异步获取群信息接口中的BN
	public static final int CMD_BN_ASYN_PG_GET_GROUP_INFO = 90162;
	// 异步获取个人信息接口中的BN
	public static final int CMD_BN_ASYN_PG_GET_PERSONAL_INFO = 90163;
	/**
	 * Registered in the BN-PG block with only a request class, as every 90xxx code is, so
	 * getRspProtoEntityFromCmd returns null for it.
	 */
	public static final int CMD_BN_ASYN_PG_UPDATE_PERSONAL_INFO = 90168;
	// 处理被邀请加入群的消息接口中的BN
	public static final int CMD_BN_APPROVE_INVITE_JOIN = 90174;
	// 同步PG-Invite-Join-Approval-V5接口中的BN
	public static final int CMD_BN_PG_APPROVE_RESULT = 90175;
	// 同步PG-Delete-User-V5接口中的BN
	public static final int CMD_BN_PG_DELETE_MEMBER = 90176;
	// 同步PG-Quit-Group-V5接口中的BN
	public static final int CMD_BN_PG_EXIT_GROUP = 90177;
	// 同步PG-Delete-Group-V5接口中的BN
	public static final int CMD_BN_PG_GROUP_DELETE = 90178;
	// 同步PG-Invite-Join-Group-V5接口中的BN
	public static final int CMD_BN_PG_INVITE_JOIN_GROUP = 90180;
	// 同步PG-Invite-Join-Result-V5接口中的BN
	public static final int CMD_BN_PG_INVITE_JOIN_RESULT = 90181;
	// 同步PG-Join-Group-V5接口中的BN
	public static final int CMD_BN_PG_JOIN_GROUP = 90182;
	// 同步PG-Permission-Changed-V5接口中的BN
	public static final int CMD_BN_PG_PERMISSION_CHANGE = 90189;
	// 同步PG-Presence-Changed-V5接口中的BN
	public static final int CMD_BN_PG_PRESENCE_CHANGED = 90190;
	// 同步PG-Receive-Message-V5接口中的BN
	public static final int CMD_BN_PG_RECEIVE_MESSAGE = 90191;
	// 同步PG-Group-List-V5接口中的BN
	public static final int CMD_BN_PG_GROUP_LIST = 90192;
	// 同步PG-Receive-Share-Multimedia接口中的BN
	public static final int CMD_BN_PG_RECEIVE_SHARE_MULTIMEDIA = 90193;

	/**
	 * Pairs the request and response class names for one command; either side is null when that
	 * direction has no message class, e.g. 10105 has only a response and each 90xxx code only a
	 * request.
	 */
	private static class Args {
		/**
		 * Fully qualified request class name, or null when the command has no request message.
		 */
		String req;
		/**
		 * Fully qualified response class name, or null for the one-way notification codes.
		 */
		String rsp;

		private Args(String req, String rsp) {
			this.req = req;
			this.rsp = rsp;
		}
	}

	/**
	 * Command codes that isSendMessageCmd treats as message sends, filled at the end of the static
	 * block; because the list is public and not wrapped, anything added to it later also changes
	 * that method's answer.
	 */
	public static final ArrayList<Integer> mSendMessageCmds = new ArrayList<Integer>();
	/**
	 * Type name to type id; a name loaded twice keeps only its last id, as happens with LAUNCHER
	 * (16, then 41).
	 */
	private static final HashMap<String, Integer> mTypeToTypeIdMap = new HashMap<String, Integer>();
	/**
	 * Type id to type name; both 16 and 41 map back to LAUNCHER, so this table holds 41 entries
	 * against 40 in the name-to-id table.
	 */
	private static final HashMap<Integer, String> mTypeIdToTypeMap = new HashMap<Integer, String>();

	/**
	 * Version string to version id: the 5.x strings take 1 to 10, while 1.x and 2.x take 100 or
	 * 200 plus the minor digit.
	 */
	private static final HashMap<String, Integer> mVersionToVersionIdMap = new HashMap<String, Integer>();
	/**
	 * Reverse of the table above; all 30 ids and all 30 strings are distinct, so the two tables
	 * are exact inverses and every lookup round-trips.
	 */
	private static final HashMap<Integer, String> mVersionIdToVersionMap = new HashMap<Integer, String>();

	/**
	 * Command code to its request/response class-name pair, read by the two class-name getters and
	 * by hasCmd.
	 */
	public static final HashMap<Integer, Args> mCmdToProtoEntity = new HashMap<Integer, Args>();
	/**
	 * Request class name to command code, used by getCmdFromProtoEntity; because loadCmd inserts
	 * the request name even when it is null, 10105 ends up under a null key, and no other call
	 * passes a null request to overwrite it.
	 */
	public static final HashMap<String, Integer> mReqProtoEntityToCmd = new HashMap<String, Integer>();

	static {
		// Java runs static field initializers and static blocks in textual order, so the map
		// fields must stay declared above this block or the load helpers would write into null
		// fields.
		loadType("PC", 1);
		loadType("SMARTPHONE", 2);
		loadType("POCKETPC", 3);
		loadType("SYMBIAN", 4);
		loadType("J2ME", 5);
		loadType("WAP", 6);
		loadType("WEB", 7);
		loadType("WV", 8);
		loadType("POC", 9);
		loadType("SYMBIANR1", 10);
		loadType("J2MER1", 11);
		loadType("LINUXMOTO", 12);
		loadType("SMS", 13);
		loadType("OMS", 14);
		loadType("IPHONE", 15);
		// First registration of LAUNCHER, as id 16.
		loadType("LAUNCHER", 16);
		loadType("MTKVRE", 17);
		loadType("MTKMYTHROAD", 18);
		loadType("MTKDALOADER", 19);
		loadType("MTKMORE", 20);
		loadType("ROBOT", 21);
		loadType("BLACKBERRY", 22);
		loadType("PCGAME", 23);
		loadType("WEBGAME", 24);
		loadType("PCMUSIC", 25);
		loadType("PCSMART", 26);
		loadType("WEBBAR", 27);
		loadType("IPAD", 28);
		loadType("WEBUNION", 29);
		loadType("MTKMEX", 30);
		loadType("MTKSXM", 31);
		loadType("MTK", 32);
		loadType("EANDROID", 33);
		loadType("ESYMBIAN", 34);
		loadType("EIPHONE", 35);
		loadType("WINPHONE", 36);
		loadType("WIN8", 37);
		loadType("PCMAC", 38);
		loadType("SMSDEP", 39);
		loadType("SMSBP", 40);

		// Re-registers LAUNCHER as 41: the name lookup now returns 41, while id 16 still resolves
		// back to LAUNCHER.
		loadType("LAUNCHER", 41);

		// 5.0 through 5.9 take ids 1 to 10, one per minor step, e.g.
		// getVersionIdFromVersion("5.3") returns 4.
		loadVersion("5.0", 1);
		loadVersion("5.1", 2);
		loadVersion("5.2", 3);
		loadVersion("5.3", 4);
		loadVersion("5.4", 5);

		loadVersion("5.5", 6);
		loadVersion("5.6", 7);
		loadVersion("5.7", 8);
		loadVersion("5.8", 9);
		loadVersion("5.9", 10);


		// From 1.0 on, the id is the major number times 100 plus the minor digit: "1.7" gives 107
		// and "2.3" gives 203; ids 110 to 199 are never loaded, so getVersionFromVersionId(110)
		// returns null.
		loadVersion("1.0", 100);
		loadVersion("1.1", 101);
		loadVersion("1.2", 102);
		loadVersion("1.3", 103);
		loadVersion("1.4", 104);
		loadVersion("1.5", 105);
		loadVersion("1.6", 106);
		loadVersion("1.7", 107);
		loadVersion("1.8", 108);
		loadVersion("1.9", 109);
		loadVersion("2.0", 200);
		loadVersion("2.1", 201);
		loadVersion("2.2", 202);
		loadVersion("2.3", 203);
		loadVersion("2.4", 204);
		loadVersion("2.5", 205);
		loadVersion("2.6", 206);
		loadVersion("2.7", 207);
		loadVersion("2.8", 208);
		loadVersion("2.9", 209);


		// Each loadCmd call records getName() of both class literals, so later lookups compare
		// plain strings rather than Class objects; 10101 is registered but has no named constant.
		loadCmd(10101, GetNavInfoV5ReqArgs.class, GetNavInfoV5RspArgs.class);

		loadCmd(10102, Reg2V5ReqArgs.class, Reg2V5RspArgs.class);
		// 10103 and, below, 10109 have no constant in this class and are not among the
		// socket-connect codes.
		loadCmd(10103, KeepAliveReqArgs.class, KeepAliveRspArgs.class);
		loadCmd(10104, Reg3V5ReqArgs.class, Reg3V5RspArgs.class);

		// 10105 has no request type: the pair stores a null request name, and mReqProtoEntityToCmd
		// gains a null key mapping to 10105.
		loadCmd(10105, null, UnRegRspArgs.class);

		loadCmd(10108, RequestSMSVerifyCodeReqArgs.class, RequestSMSVerifyCodeRspArgs.class);
		loadCmd(10109, ExchangeRandomKeyV5ReqArgs.class, ExchangeRandomKeyV5RspArgs.class);
		loadCmd(10110, RequestGetSessionCodeReqArgs.class, RequestGetSessionCodeRspArgs.class);

		// 20xxx
		loadCmd(20101, AddToBlacklistV5ReqArgs.class, AddToBlacklistV5RspArgs.class);
		loadCmd(20102, RemoveFromBlacklistV5ReqArgs.class, RemoveFromBlacklistV5RspArgs.class);
		loadCmd(20103, AddBuddyV5ReqArgs.class, AddBuddyV5RspArgs.class);
		loadCmd(20104, DelBuddyV5ReqArgs.class, DelBuddyV5RspArgs.class);
		loadCmd(20105, ContactRequestV5ReqArgs.class, ContactRequestV5RspArgs.class);
		loadCmd(20106, CreateBuddyListV5ReqArgs.class, CreateBuddyListV5RspArgs.class);
		loadCmd(20107, DeleteBuddyListV5ReqArgs.class, DeleteBuddyListV5RspArgs.class);
		loadCmd(20108, SetBuddyListInfoV5ReqArgs.class, SetBuddyListInfoV5RspArgs.class);
		loadCmd(20109, AddChatFriendV5ReqArgs.class, AddChatFriendV5RspArgs.class);
		loadCmd(20110, DeleteChatFriendV5ReqArgs.class, DeleteChatFriendV5RspArgs.class);
		loadCmd(20111, GetContactInfosV5ReqArgs.class, GetContactInfosV5RspArgs.class);
		loadCmd(20114, PermissionRequestV5ReqArgs.class, PermissionRequestV5RspArgs.class);
		loadCmd(20115, PermissionResponseV5ReqArgs.class, PermissionResponseV5RspArgs.class);
		loadCmd(20116, SUBPresenceV5ReqArgs.class, SUBPresenceV5RspArgs.class);
		loadCmd(20117, SetContactInfoV5ReqArgs.class, SetContactInfoV5RspArgs.class);
		loadCmd(20119, SetUserInfoV5ReqArgs.class, SetUserInfoV5RspArgs.class);

		// 30xxx
		loadCmd(30101, SendOfflineV5ReqArgs.class, SendOfflineV5RspArgs.class);
		loadCmd(30102, SendBulkSmsV5ReqArgs.class, SendBulkSmsV5RspArgs.class);
		loadCmd(30103, SendSMSV5ReqArgs.class, SendSMSV5RspArgs.class);
		// 30105 and 30106 are registered here but have no named constant and are not in the
		// send-message list.
		loadCmd(30105, OpenPublicPlatformV5ReqArgs.class, OpenPublicPlatformV5RspArgs.class);
		loadCmd(30106, ClosePublicPlatformV5ReqArgs.class, ClosePublicPlatformV5RspArgs.class);
		loadCmd(30108, ReceiveMessageResponseReqArgs.class, ReceiveMessageResponseRspArgs.class);

		// 40xxx DG
		loadCmd(40101, DGCreateGroupReqArgs.class, DGCreateGroupRspArgs.class);
		loadCmd(40102, DGInviteJoinGroupReqArgs.class, DGInviteJoinGroupRspArgs.class);
		loadCmd(40103, DGQuitGroupReqArgs.class, DGQuitGroupRspArgs.class);
		loadCmd(40104, DGSendMessageReqArgs.class, DGSendMessageRspArgs.class);
		loadCmd(40105, DGSessionInitializeReqArgs.class, DGSessionInitializeRspArgs.class);
		loadCmd(40107, DGGetGroupMembersReqArgs.class, DGGetGroupMembersRspArgs.class);
		loadCmd(40109, DGUpdateGroupInfoReqArgs.class, DGUpdateGroupInfoRspArgs.class);
		loadCmd(40111, DGUpdatePersonalInfoReqArgs.class, DGUpdatePersonalInfoRspArgs.class);
		loadCmd(40113, DGSendShareContentReqArgs.class, DGSendShareContentRspArgs.class);
		loadCmd(40114, DGSendImageReqArgs.class, DGSendImageRspArgs.class);
		loadCmd(40115, DGSendMultimediaReqArgs.class, DGSendMultimediaRspArgs.class);

		// 40xxx PG
		loadCmd(40121, PGGroupInfoV5ReqArgs.class, PGGroupInfoV5RspArgs.class);
		loadCmd(40123, PGSearchGroupV5ReqArgs.class, PGSearchGroupV5RspArgs.class);
		loadCmd(40125, PGDeleteGroupV5ReqArgs.class, PGDeleteGroupV5RspArgs.class);
		loadCmd(40141, PGApplyGroupV5ReqArgs.class, PGApplyGroupV5RspArgs.class);
		loadCmd(40144, PGGetGroupMembersV5ReqArgs.class, PGGetGroupMembersV5RspArgs.class);
		loadCmd(40147, PGHandleInviteJoinGroupV5ReqArgs.class, PGHandleInviteJoinGroupV5RspArgs.class);
		loadCmd(40149, PGQuitGroupV5ReqArgs.class, PGQuitGroupV5RspArgs.class);
		loadCmd(40150, PGUpdatePersonalInfoV5ReqArgs.class, PGUpdatePersonalInfoV5RspArgs.class);
		// 40161 to 40164 are both mapped here and listed in mSendMessageCmds, matching the
		// CMD_PG_* constants, so isSendMessageCmd and hasCmd are both true for them.
		loadCmd(40161, PGUACMsgV5ReqArgs.class, PGUACMsgV5RspArgs.class);
		loadCmd(40162, PGSendSmsV5ReqArgs.class, PGSendSmsV5RspArgs.class);
		loadCmd(40163, PGSendMultimediaReqArgs.class, PGSendMultimediaRspArgs.class);
		loadCmd(40164, PGSendImageReqArgs.class, PGSendImageRspArgs.class);

		// 50xxx
		loadCmd(50101, MMCreateConvReqArgs.class, MMCreateConvRspArgs.class);
		loadCmd(50102, MMFinishDownloadReqArgs.class, MMFinishDownloadRspArgs.class);
		loadCmd(50103, MMRequireDataReqArgs.class, MMRequireDataRspArgs.class);
		loadCmd(50104, MMSendDataReqArgs.class, MMSendDataRspArgs.class);
		loadCmd(50105, MMSendFinishReqArgs.class, MMSendFinishRspArgs.class);
		// 多人视频Protobuf
		loadCmd(50111, MMStartMultiVideoReq.class, MMStartMultiVideoRsp.class);
		loadCmd(50112, MMRegMultiVideoReq.class, MMRegMultiVideoRsp.class);
		loadCmd(50113, MMInviteMultiVideoBuddyReq.class, MMInviteMultiVideoBuddyRsp.class);
		loadCmd(50114, MMByeMultiVideoReq.class, MMByeMultiVideoRsp.class);
		loadCmd(50115, MMOPMultiVideoReq.class, MMOPMultiVideoRsp.class);
		loadCmd(50116, MMInviteMultiVideoDialogReqArgs.class, MMInviteMultiVideoDialogRspArgs.class);

		// 90xxx
		loadCmd(CMD_BN_MM_CREATE_CONV, BNMMCreateConvReqArgs.class, null);
		// From the 90xxx block on, every registration gives only a request class and a null
		// response, so getRspProtoEntityFromCmd returns null for all of these notification codes.
		loadCmd(CMD_BN_MM_SEND_IMAGE_NOTIFY, BNMMSendImageNotifyReqArsg.class, null);
		loadCmd(CMD_BN_PERMISSION_RESPONSE, BNPermissionResponseV5ReqArgs.class, null);
		loadCmd(CMD_BN_PERMISSION_REQUEST, BNPermissionRequestV5ReqArgs.class, null);
		loadCmd(CMD_BN_ADD_BUDDY_APPLICATION, BNAddBuddyApplicationV5ReqArgs.class, null);
		loadCmd(CMD_BN_RECEIVE_OFFLINE, BNReceiveOfflineV5ReqArgs.class, null);
		loadCmd(CMD_BN_REGISTRATION, BNRegistrationReqArgs.class, null);
		loadCmd(CMD_BN_SEND_GROUP_SMS, BNSendGroupSMSV5ReqArgs.class, null);
		loadCmd(CMD_BN_MM_SEND_FINISH, BNMMSendFinishReqArgs.class, null);
		loadCmd(CMD_BN_MM_SEND_DATA, BNMMSendDataReqArgs.class, null);
		loadCmd(CMD_BN_SYSTEM_MESSAGE, BNSystemMessageReqArgs.class, null);
		loadCmd(CMD_BN_NOTIFY_COLLECTION, BNNotifyCollectionReqArgs.class, null);
		loadCmd(CMD_BN_SYSTEM_NOTIFY, BNSystemNotifyReqArgs.class, null);
		loadCmd(CMD_BN_OPERATION_NOTIFY, BNOperationNotifyReqArgs.class, null);
		// NTFCrdentialRspArgs sits in the request slot, so getReqProtoEntityFromCmd(90118) returns
		// that name and getCmdFromProtoEntity maps an instance of it back to 90118.
		loadCmd(CMD_NTF_CREDENTIAL, NTFCrdentialRspArgs.class, null);
		loadCmd(CMD_BN_UPDATE_END_POINT, BNUpdateEndpointReqArgs.class, null);
		loadCmd(CMD_BN_PUBLIC_PLATFORM_MSG, BNPublicPlatformMsgV5ReqArgs.class, null);
		loadCmd(CMD_BN_MULTI_VIDEO, BNMMMultiVideoReq.class, null);
		// This code uses a class from the multimedia package rather than the receiver package; the
		// lookups only see its class name.
		loadCmd(CMD_BN_INVITE_MULTI_VIDEO, MMInviteMultiVideoReqArgs.class, null);

		// BN-DG
		loadCmd(CMD_BN_DG_EXIT_GROUP, BNDGExitGroupReqArgs.class, null);
		loadCmd(CMD_BN_DG_GROUP_DELETED, BNDGGroupDeletedReqArgs.class, null);
		loadCmd(CMD_BN_DG_INVITE_JOIN_GROUP, BNDGInviteJoinGroupReqArgs.class, null);
		loadCmd(CMD_BN_DG_JOIN_GROUP, BNDGJoinGroupReqArgs.class, null);
		loadCmd(CMD_BN_DG_RECEIVE_MESSAGE, BNDGReceiveMessageReqArgs.class, null);
		loadCmd(CMD_BN_DG_PROPERTY_CHANGED, BNDGPropertyChangedReqArgs.class, null);
		loadCmd(CMD_BN_ASYN_DG_GET_GROUP_INFO, BNAsynDGGetGroupInfoReqArgs.class, null);
		loadCmd(CMD_BN_ASYN_DG_GET_PERSONAL_INFO, BNAsynDGGetPersonalInfoReqArgs.class, null);
		loadCmd(CMD_BN_DG_GET_GROUP_LIST, BNDGGetGroupListReqArgs.class, null);
		loadCmd(CMD_BN_DG_RECEIVE_SHARE_CONTENT, BNDGReceiveShareContentReqArgs.class, null);

		// BN-PG
		loadCmd(CMD_BN_ASYN_PG_GET_GROUP_INFO, BNAsynPGGetGroupInfoV5ReqArgs.class, null);
		loadCmd(CMD_BN_ASYN_PG_GET_PERSONAL_INFO, BNAsynPGGetPersonalInfoV5ReqArgs.class, null);
		loadCmd(CMD_BN_ASYN_PG_UPDATE_PERSONAL_INFO, BNAsynPGUpdatePersonalInfoV5ReqArgs.class, null);
		loadCmd(CMD_BN_APPROVE_INVITE_JOIN, BNApproveInviteJoinV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_APPROVE_RESULT, BNPGApproveResultReqArgs.class, null);
		loadCmd(CMD_BN_PG_DELETE_MEMBER, BNPGDeleteMemberV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_EXIT_GROUP, BNPGExitGroupV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_GROUP_DELETE, BNPGGroupDeletedV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_INVITE_JOIN_GROUP, BNPGInviteJoinGroupV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_INVITE_JOIN_RESULT, BNPGInviteJoinResultV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_JOIN_GROUP, BNPGJoinGroupV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_PERMISSION_CHANGE, BNPGPermissionChangedV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_PRESENCE_CHANGED, BNPGPresenceChangedV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_RECEIVE_MESSAGE, BNPGReceiveMessageV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_GROUP_LIST, BNPGGroupListV5ReqArgs.class, null);
		loadCmd(CMD_BN_PG_RECEIVE_SHARE_MULTIMEDIA, BNPGReceiveShareMultimediaReqArgs.class, null);

		// These two codes come after the BN-PG block although their constants are declared among
		// the DG group; order does not matter because every code and every request class name in
		// the block is distinct.
		loadCmd(CMD_BN_DG_RECEIVE_SHARE_MULTIMEDIA, BNDGReceiveShareMultimediaRequest.class, null);
		loadCmd(CMD_BN_PG_RECEIVE_SHARE_CONTENT, BNPGReceiveShareContentRequest.class, null);

		// Sixteen codes: the 30xxx message sends, the point-to-point and group sends from 40xxx,
		// and the media conversation codes 50101, 50102 and 50105; order has no effect because
		// only membership is tested.
		mSendMessageCmds.add(30101);
		mSendMessageCmds.add(30102);
		mSendMessageCmds.add(30103);
		// 30107 is on this list but has no loadCmd entry, so isSendMessageCmd(30107) is true while
		// hasCmd(30107) is false and both class-name getters return null.
		mSendMessageCmds.add(30107);
		mSendMessageCmds.add(30108);
		mSendMessageCmds.add(40104);
		mSendMessageCmds.add(40113);
		mSendMessageCmds.add(40114);
		mSendMessageCmds.add(40115);
		mSendMessageCmds.add(40161);
		mSendMessageCmds.add(40162);
		mSendMessageCmds.add(40163);
		mSendMessageCmds.add(40164);
		// The three 50xxx codes match CMD_MM_CREATE_CONV, CMD_MM_FINISH_DOWNLOAD and
		// CMD_MM_SEND_FINISH; 50103 and 50104 are registered above but not listed.
		mSendMessageCmds.add(50101);
		mSendMessageCmds.add(50102);
		mSendMessageCmds.add(50105);

	}

	/**
	 * Writes the pair into both type tables; HashMap.put replaces an existing key, so a repeated
	 * name or id keeps its last value in that direction, while the other direction keeps both
	 * entries.
	 */
	private static void loadType(String type, int typeId) {
		mTypeToTypeIdMap.put(type, typeId);
		mTypeIdToTypeMap.put(typeId, type);
	}

	/**
	 * Same two-way insert for versions; the current calls repeat no string and no id, so neither
	 * table loses an entry.
	 */
	private static void loadVersion(String version, int versionId) {
		mVersionToVersionIdMap.put(version, versionId);
		mVersionIdToVersionMap.put(versionId, version);
	}

	/**
	 * Stores class names rather than Class objects, turning null class arguments into null names;
	 * the reverse map is keyed by the request name only, so a response class can never be used to
	 * find its command.
	 */
	private static void loadCmd(int cmd, Class<?> reqProtoEntity, Class<?> rspProtoEntity) {

		// getName() gives the binary name, so a nested message class would be recorded with a
		// dollar-sign separator, the same form getClass().getName() produces at lookup time.
		String req = reqProtoEntity == null ? null : reqProtoEntity.getName();
		String rsp = rspProtoEntity == null ? null : rspProtoEntity.getName();

		// Replaces any earlier pair for the same code; each code in the static block is loaded
		// once, so nothing is replaced there.
		mCmdToProtoEntity.put(cmd, new Args(req, rsp));
		// A later call with the same request class would overwrite the code stored here, while the
		// forward map would keep both codes.
		mReqProtoEntityToCmd.put(req, cmd);
	}

	/**
	 * Exact, case-sensitive match against the loaded type names; hasType(null) is false because no
	 * null name is stored.
	 */
	public static boolean hasType(String type) {
		return mTypeToTypeIdMap.containsKey(type);
	}

	/**
	 * Checks before getting, so an unknown name returns -1 instead of unboxing a null Integer,
	 * which would throw NullPointerException. Example: "IPHONE" gives 15, "iphone" gives -1.
	 */
	public static int getTypeIdFromType(String type) {
		return mTypeToTypeIdMap.containsKey(type) ? mTypeToTypeIdMap.get(type) : -1;
	}

	/**
	 * True only for ids 1 through 41, the only ids loaded.
	 */
	public static boolean hasTypeId(int typeId) {
		return mTypeIdToTypeMap.containsKey(typeId);
	}

	/**
	 * Unknown ids give null; 16 and 41 both give "LAUNCHER".
	 */
	public static String getTypeFromTypeId(int typeId) {
		return mTypeIdToTypeMap.containsKey(typeId) ? mTypeIdToTypeMap.get(typeId) : null;
	}

	/**
	 * Matches the string exactly, so "5" or "5.00" are not found even though "5.0" is.
	 */
	public static boolean hasVersion(String version) {
		return mVersionToVersionIdMap.containsKey(version);
	}

	/**
	 * Same guarded unboxing as getTypeIdFromType: "5.9" gives 10, "2.9" gives 209 and "3.0" gives
	 * -1.
	 */
	public static int getVersionIdFromVersion(String version) {
		return mVersionToVersionIdMap.containsKey(version) ? mVersionToVersionIdMap.get(version) : -1;
	}

	public static boolean hasVersionId(int versionId) {
		return mVersionIdToVersionMap.containsKey(versionId);
	}

	/**
	 * Returns null for any id outside 1 to 10, 100 to 109 and 200 to 209.
	 */
	public static String getVersionFromVersionId(int versionId) {
		return mVersionIdToVersionMap.containsKey(versionId) ? mVersionIdToVersionMap.get(versionId) : null;
	}

	/**
	 * True only for codes passed to loadCmd; a code with a null request or response side still
	 * counts, e.g. hasCmd(10105) is true.
	 */
	public static boolean hasCmd(int cmd) {
		return mCmdToProtoEntity.containsKey(cmd);
	}

	/**
	 * Uses the exact runtime class name of the object, so an instance of a subclass of a
	 * registered class, or of any unregistered type, gives -1. A null argument returns -1 before
	 * the map is touched, so the null key stored for 10105 is never matched here.
	 */
	public static int getCmdFromProtoEntity(Object reqProtoEntity) {
		if (reqProtoEntity != null) {
			String clazz = reqProtoEntity.getClass().getName();
			if (mReqProtoEntityToCmd.containsKey(clazz)) {
				return mReqProtoEntityToCmd.get(clazz);
			}
		}
		return -1;
	}

	/**
	 * Returns null both for an unknown code and for a code registered with a null request, so the
	 * result alone cannot tell them apart; hasCmd separates the two. Example: 40104 gives
	 * "cn.com.bellarex.protobuf.group.DGSendMessageReqArgs", 10105 gives null.
	 */
	public static String getReqProtoEntityFromCmd(int cmd) {
		String classname = null;
		if (mCmdToProtoEntity.containsKey(cmd)) {
			Args args = mCmdToProtoEntity.get(cmd);
			// For a code loaded through loadCmd the value is never null, because loadCmd always
			// stores a new Args.
			classname = args == null ? null : args.req;
		}
		return classname == null ? null : classname;
	}

	/**
	 * Mirror of the request getter for the response side: it returns null for every 90xxx
	 * notification code and the UnRegRspArgs class name for 10105.
	 */
	public static String getRspProtoEntityFromCmd(int cmd) {
		String classname = null;
		if (mCmdToProtoEntity.containsKey(cmd)) {
			Args args = mCmdToProtoEntity.get(cmd);
			classname = args == null ? null : args.rsp;
		}
		return classname == null ? null : classname;
	}

	/**
	 * True for exactly five codes, 10102, 10104, 10108, 10110 and 90118; every other code,
	 * including the other 10xxx commands such as 10101 and 10105, gives false.
	 */
	public static boolean isNeedSocketConnectCmd(int cmd) {
		return CMD_REG2 == cmd ||
				CMD_REG3 == cmd||
				CMD_REQUEST_SMS_VERIFY_CODE== cmd||
				CMD_REQUEST_GET_SESSION==cmd||
				CMD_NTF_CREDENTIAL == cmd;
	}

	/**
	 * Adds only CMD_UNREG (10105) to the five codes above, so six codes in total return true.
	 */
	public static boolean isLoginAndLogoutCmd(int cmd) {
		return isNeedSocketConnectCmd(cmd) || CMD_UNREG== cmd;
	}

	/**
	 * 判断当前命令是否为心跳返回消息
	 *
	 * @param cmd
	 * @return
	 */
	public static boolean isPresenceResponseCmd(int cmd) {
		// Six notification codes qualify: 90159, 90192, 90162, 90190, 90115 and 90157; the check
		// is a plain comparison chain and does not consult the command tables.
		return CMD_BN_DG_GET_GROUP_LIST == cmd ||
				CMD_BN_PG_GROUP_LIST == cmd ||
				CMD_BN_ASYN_PG_GET_GROUP_INFO == cmd ||
				CMD_BN_PG_PRESENCE_CHANGED == cmd ||
				CMD_BN_NOTIFY_COLLECTION == cmd ||
				CMD_BN_ASYN_DG_GET_GROUP_INFO == cmd;
	}

	/**
	 * Linear search over the list, 16 entries as loaded; the int is boxed and compared with
	 * equals, so value equality, not object identity, decides the result.
	 */
	public static boolean isSendMessageCmd(int cmd) {
		return mSendMessageCmds.contains(cmd);
	}
}
