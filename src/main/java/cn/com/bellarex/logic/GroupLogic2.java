/*
 * Runs public-group operations for the messaging service: it turns incoming intents into protobuf
 * request arguments and submits them as socket requests through the service. Most callbacks write
 * the outcome into the same intent and broadcast it back. Joins, member lists and outgoing
 * messages are also kept in content-provider tables. Text and SMS sends build one request, while
 * image and audio sends first upload the file through shareRestrictions and then send a second
 * request carrying the returned URL. Message rows start with send_status 2 and end at 1 or 3, and
 * updateSendStatus gets the same values for the target.
 */
package cn.com.bellarex.logic;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpClient2;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.pgroup.PGApplyGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGApplyGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersGroupReq;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersGroupRsp;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersReq;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersRsp;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGGetGroupMembersV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGQuitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGQuitGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupRsp;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSearchGroupV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendImageReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendImageRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendMultimediaReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendMultimediaRspArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendSmsV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGSendSmsV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGShareMultimediaFile;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGUACMsgV5RspArgs;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoReq;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoRsp;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.pgroup.PGUpdatePersonalInfoV5RspArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.Config.GlobalConfig;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.RegexUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

/**
 * Every entry point reached from handleIntent either submits a SocketRequest with
 * service.submitTask or starts an upload. The provider updates and broadcasts therefore happen
 * inside callbacks, after the method that started the work has already returned.
 */
public class GroupLogic2 extends BaseMessageLogic {

    // member uris already stored for a group, keyed by their hash codes
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, String> uriHashes = new HashMap<Integer, String>();

    /**
     * Gives the base class the seven action strings this logic answers to, and handleIntent
     * compares against those same strings. The audio action uses a PGroupLogic prefix while the
     * others use GroupLogic, so a caller must match each string exactly.
     */
    public GroupLogic2(FetionService service) {
        super(service, "cn.com.bellarex.logic.GroupLogic.ACTION_PG_SEARCH_GROUP",
                "cn.com.bellarex.logic.GroupLogic.ACTION_APPLY_JOIN_GROUP",
                "cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE",
                "cn.com.bellarex.logic.GroupLogic.ACTION_PG_GET_MEMBER",
                "cn.com.bellarex.logic.GroupLogic.ACTION_PG_QUIT",
                "cn.com.bellarex.logic.GroupLogic.ACTION_PG_UPDATE_PERSONALINFO",
                "cn.com.bellarex.logic.PGroupLogic.ACTION_PG_SEND_GROUP_AUDIO_MESSAGE");
    }

    @Override
    public void handleIntent(final Intent intent) {
        // Routes on the intent action. Any action that matches no branch is ignored without a
        // broadcast.
        final String action = intent.getAction();
        if ("cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE".equals(action)) {
            // Defaults to false, so a send intent without this extra is treated as a new message.
            boolean isReSend = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
            String contentType = null;
            int richTextType = -1;
            if (!isReSend) {
                contentType = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
            } else {
                // On resend the message is found by its row id in the "_id" int extra, which
                // defaults to -1.
                int messageRowId = intent.getIntExtra("_id", -1);
                Cursor cursor = null;
                try {
                    // Reads through messageViewUri rather than messageUri so it can get both
                    // content_type and rich_message_type in one query.
                    Uri messageUri = ContentUris.withAppendedId(ProviderUris.messageViewUri, messageRowId);
                    cursor = this.service.getContentResolver().query(messageUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                        richTextType = cursor.getInt(cursor.getColumnIndex("rich_message_type"));
                    } else {
                        // With no stored row the type becomes an empty string. No branch below
                        // matches it, so the resend is silently dropped.
                        contentType = "";
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Writes the looked-up type back into the intent. Later steps that read this extra
                // then see the stored type rather than whatever the caller put there.
                intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", contentType);
            }
            // Audio goes through the same path as the dedicated audio action, handleIntent2,
            // whether the message is new or a resend.
            if ("audio".equals(contentType)) {
                this.handleIntent2(intent);
            } else if ("text/plain".equals(contentType)) {
                // Plain text and SMS text reach the same base-class sendMessage. They differ only
                // in the last argument: 1 here and 6 for "text/sms".
                this.sendMessage(intent, isReSend, 4, 1, 1);
            } else if ("text/sms".equals(contentType)) {
                this.sendMessage(intent, isReSend, 4, 1, 6);
            } else if ("text/html-fragment".equals(contentType)) {
                int messageDetailType = intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE", -1);
                // Image detection uses a different source for each case. A resend uses the stored
                // rich_message_type, where 2 means image. A new send uses the detail-type extra,
                // where 1 means image. Any other value falls back to a text send of the HTML
                // fragment.
                boolean isImageMessage = isReSend ? (richTextType == 2) : (messageDetailType == 1);
                if (isImageMessage) {
                    this.sendImageMessage(intent, isReSend, 4);
                } else {
                    this.sendMessage(intent, isReSend, 4, 1, 1);
                }
            }

        } else if ("cn.com.bellarex.logic.GroupLogic.ACTION_PG_QUIT".equals(action)) {
            this.quitGroup(intent);
        } else if ("cn.com.bellarex.logic.GroupLogic.ACTION_PG_UPDATE_PERSONALINFO".equals(action)) {
            this.updatePersonalInfo(intent);
        } else if ("cn.com.bellarex.logic.GroupLogic.ACTION_APPLY_JOIN_GROUP".equals(action)) {
            this.applyJoinGroup(intent);
        } else if ("cn.com.bellarex.logic.PGroupLogic.ACTION_PG_SEND_GROUP_AUDIO_MESSAGE".equals(action)) {
            this.handleIntent2(intent);
        } else if ("cn.com.bellarex.logic.GroupLogic.ACTION_PG_SEARCH_GROUP".equals(action)) {
            this.searchGroup(intent);
        } else if ("cn.com.bellarex.logic.GroupLogic.ACTION_PG_GET_MEMBER".equals(action)) {
            getGroupMembers(intent);
        }
    }

    /**
     * Searches for groups by sid and/or keywords and returns the first page of hits as parallel
     * string lists in the broadcast intent.
     */
    private void searchGroup(final Intent intent) {
        PGSearchGroupV5ReqArgs pgSearchGroup = new PGSearchGroupV5ReqArgs();
        // Asks the server for every result attribute, so the callback can read name, introduction,
        // member count and portrait from each hit.
        pgSearchGroup.setResultAttributes("all");
        String sid = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_SID");
        // An empty or missing sid or keyword is left unset instead of being sent as an empty
        // string. Either one alone is enough to build the request.
        if (!TextUtils.isEmpty(sid)) {
            pgSearchGroup.setSid(sid);
        }
        String keywords = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_KEYS");
        if (!TextUtils.isEmpty(keywords)) {
            pgSearchGroup.setKeywords(keywords);
        }
        // Only one page of at most 100 groups is requested, and there is no follow-up call for
        // further pages.
        pgSearchGroup.setPageSize(100);
        SocketRequest<PGSearchGroupV5ReqArgs, PGSearchGroupV5RspArgs> isr = new SocketRequest<PGSearchGroupV5ReqArgs, PGSearchGroupV5RspArgs>(
                pgSearchGroup, new NetworkManager.ResultCallback<PGSearchGroupV5RspArgs>() {

            @Override
            public void onResult(boolean isServerResponse,
                                 PGSearchGroupV5RspArgs rsp, int errorCode) {
                // rsp is only read when isServerResponse is true. Otherwise the log shows the
                // local errorCode.
                if (DebugLog.enabled) {
                    DebugLog.log(
                            "PGroupLogic",
                            "Search PGroup : "
                                    + (isServerResponse ? rsp.getStatusCode()
                                    + " Count : " + rsp.getGroupCount() : errorCode));
                }
                if (isServerResponse) {
                    intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", rsp.getStatusCode());
                    // When the server returns zero groups, only the status code is added.
                    // Receivers must handle the result-list extras being absent.
                    if (rsp.getGroupCount() > 0) {
                        List<PGSearchGroupRsp> groups = rsp.getGroupList();
                        ArrayList<String> name = new ArrayList<String>();
                        ArrayList<String> introduce = new ArrayList<String>();
                        ArrayList<String> uri = new ArrayList<String>();
                        ArrayList<String> memberNumber = new ArrayList<String>();
                        ArrayList<String> groupPortraitHds = new ArrayList<String>();
                        // The five lists are filled in the same loop, so index i in each list
                        // describes the same group. Member counts are turned into strings so they
                        // fit a string list.
                        for (PGSearchGroupRsp i : groups) {
                            uri.add(i.getUri());
                            name.add(i.getName());
                            introduce.add(i.getIntroduce());
                            memberNumber.add(i.getCurrentMemberCount() + "");
                            groupPortraitHds.add(i.getGetGroupPortraitHds());
                        }
                        intent.putStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_URIS", uri);
                        intent.putStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_NAMES", name);
                        intent.putStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_INTRODUCES", introduce);
                        intent.putStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_MEMBERS", memberNumber);
                        intent.putStringArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_SEARCH_RESULT_PHOTO_URLS", groupPortraitHds);
                    }
                } else {
                    // Network or local failures reuse the same status extra with the errorCode.
                    // Receivers tell the two apart only by the value.
                    intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", errorCode);
                }
                // Broadcasts the incoming intent itself, so the reply keeps the request's action
                // and all its original extras.
                GroupLogic2.this.service.sendBroadcast(intent);
            }
        });
        this.service.submitTask(isr);
    }

    /**
     * Leaves the group named by the conversation target and reports only the status code. No
     * provider rows are changed here.
     */
    private void quitGroup(final Intent intent) {
        final String groupUri = intent
                .getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
        PGQuitGroupV5ReqArgs quitGroup = new PGQuitGroupV5ReqArgs();
        quitGroup.setUri(groupUri);
        SocketRequest<PGQuitGroupV5ReqArgs, PGQuitGroupV5RspArgs> quitGroupRequest = new SocketRequest<PGQuitGroupV5ReqArgs, PGQuitGroupV5RspArgs>(
                quitGroup,
                new NetworkManager.ResultCallback<PGQuitGroupV5RspArgs>() {

                    @Override
                    public void onResult(boolean isServerResponse,
                                         PGQuitGroupV5RspArgs rsp, int errorCode) {
                        if (DebugLog.enabled) {
                            DebugLog.log(
                                    "PGroupLogic",
                                    "Quit PGroup "
                                            + (isServerResponse ? rsp.getStatusCode()
                                            : errorCode));
                        }
                        if (isServerResponse) {
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    rsp.getStatusCode());
                        } else {
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    errorCode);
                        }
                        GroupLogic2.this.service.sendBroadcast(intent);
                    }
                });
        this.service.submitTask(quitGroupRequest);
    }

    /**
     * Applies to join a group. The local pgGroup row is written before the request, and the
     * server's reply then decides whether that row is kept, changed or deleted.
     */
    private void applyJoinGroup(final Intent intent) {
        final String uri = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI");
        // The value from the version extra is sent to the server as desc and stored locally in the
        // version column.
        String desc = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_VERSION");

        // Uses the account name unless the user table has a nick_name for Config.getUserId(), in
        // which case that nickname is used.
        String nickname = AccountState.getAccountName();
        Cursor cursor = this.service.getContentResolver().query(
                ProviderUris.userUri, new String[]{"nick_name"},
                "_id=?",
                new String[]{"" + Config.getUserId()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            nickname = cursor.getString(cursor
                    .getColumnIndex("nick_name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        PGApplyGroupV5ReqArgs pGApplyGroupv5Args = new PGApplyGroupV5ReqArgs();
        pGApplyGroupv5Args.setNickname(nickname);
        pGApplyGroupv5Args.setDesc(desc);
        pGApplyGroupv5Args.setUri(uri);
        // These values mark the group with identity 4 and identify_sort 1 until the server
        // answers. The reply handler can later set identity 3 with sort 0.
        final ContentValues values1 = new ContentValues();
        values1.put("uri", uri);
        values1.put("version", desc);
        values1.put("group_nickename", nickname);
        values1.put("identity", 4);
        values1.put("identify_sort", 1);
        // The update runs right away, before the request is submitted. Its row count is captured
        // so the callback knows whether a row already existed.
        final int updatedRows = this.service.getContentResolver().update(
                ProviderUris.pgGroupUri, values1,
                "uri=?",
                new String[]{uri});
        SocketRequest<PGApplyGroupV5ReqArgs, PGApplyGroupV5RspArgs> applyJoinGroupReq = new SocketRequest<PGApplyGroupV5ReqArgs, PGApplyGroupV5RspArgs>(
                pGApplyGroupv5Args,
                new NetworkManager.ResultCallback<PGApplyGroupV5RspArgs>() {

                    @Override
                    public void onResult(boolean isServerResponse,
                                         PGApplyGroupV5RspArgs pGroupApplyRspv5, int errorCode) {

                        ContentValues values = new ContentValues();
                        if (isServerResponse) {
                            boolean update = false;
                            // Inserts the pending row only if the update changed nothing and the
                            // status is not 522. For example, status 200 with updatedRows 0
                            // inserts it, while status 522 never creates a row.
                            if (pGroupApplyRspv5.getStatusCode() != 522 && updatedRows <= 0) {
                                GroupLogic2.this.service.getContentResolver().insert(
                                        ProviderUris.pgGroupUri, values1);
                            }

                            // Status 200 and 202 defer to the detail value. 409 sets identity 3.
                            // Any other status deletes the group row.
                            switch (pGroupApplyRspv5.getStatusCode()) {
                                case 200:
                                case 202:
                                    // Value 1 sets identity 3 and sort 0. Value 2 deletes the row.
                                    // Value 3 restores identity 4 and sort 1. Any other value only
                                    // sets the update flag.
                                    switch (pGroupApplyRspv5.getStatusCodeValue()) {
                                        case 1:
                                            values.put("identity", 3);
                                            values.put("identify_sort", 0);
                                            update = true;
                                            break;
                                        case 2:
                                            GroupLogic2.this.service.getContentResolver().delete(
                                                    ProviderUris.pgGroupUri, "uri=?",
                                                    new String[]{uri});
                                            break;
                                        case 3:
                                            update = true;
                                            values.put("identity", 4);
                                            values.put("identify_sort", 1);
                                            break;
                                        default:
                                            update = true;
                                            break;
                                    }
                                    break;
                                // Status 409 gets the same columns as detail value 1, identity 3
                                // with identify_sort 0.
                                case 409:
                                    values.put("identity", 3);
                                    values.put("identify_sort", 0);
                                    update = true;
                                    break;
                                // Any other status deletes the row by the requested uri, including
                                // a row that existed before this application.
                                default:
                                    GroupLogic2.this.service.getContentResolver().delete(
                                            ProviderUris.pgGroupUri, "uri=?",
                                            new String[]{uri});
                                    break;
                            }
                            // The update filters on the uri echoed in the response, while the
                            // deletes above use the uri from the request intent.
                            if (update) {
                                GroupLogic2.this.service.getContentResolver().update(
                                        ProviderUris.pgGroupUri, values,
                                        "uri=?",
                                        new String[]{pGroupApplyRspv5.getUri()});
                            }
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    pGroupApplyRspv5.getStatusCode());
                        } else {
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", errorCode);
                        }
                        GroupLogic2.this.service.sendBroadcast(intent);
                    }
                });
        this.service.submitTask(applyJoinGroupReq);
    }

    /**
     * Sends the user's nickname and message-receive policy for one group and echoes the resulting
     * policy back in the broadcast.
     */
    private void updatePersonalInfo(final Intent intent) {
        PGUpdatePersonalInfoV5ReqArgs args = new PGUpdatePersonalInfoV5ReqArgs();
        List<PGUpdatePersonalInfoReq> personalProperties = new ArrayList<PGUpdatePersonalInfoReq>();
        PGUpdatePersonalInfoReq req = new PGUpdatePersonalInfoReq();
        String groupUri = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI");
        String newName = intent.getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_NICKNAME");
        req.setGroupUri(groupUri);
        req.setGroupNickname(newName);
        // The policy is read as an int under the conversation-target key, with a default of 1. The
        // reply writes the policy back under that same key.
        final int newConfig = intent.getIntExtra(
                "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                1);
        req.setMsgRecvPolicy(newConfig);
        personalProperties.add(req);
        // The request always carries exactly one property entry, for the single group named in the
        // intent.
        args.setPersonalProperties(personalProperties);

        SocketRequest<PGUpdatePersonalInfoV5ReqArgs, PGUpdatePersonalInfoV5RspArgs> isr = new SocketRequest<PGUpdatePersonalInfoV5ReqArgs, PGUpdatePersonalInfoV5RspArgs>(
                args,
                new NetworkManager.ResultCallback<PGUpdatePersonalInfoV5RspArgs>() {

                    @Override
                    public void onResult(boolean isServerResponse,
                                         PGUpdatePersonalInfoV5RspArgs rsp, int errorCode) {
                        if (DebugLog.enabled) {
                            DebugLog.log("PGroupLogic",
                                    "Update PGroup info"
                                            + (isServerResponse ? rsp.getStatusCode()
                                            : errorCode));
                        }
                        if (isServerResponse) {
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    rsp.getStatusCode());
                            // The requested policy goes in first, so it stays in the broadcast
                            // when the server returns no properties.
                            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                    newConfig);

                            List<PGUpdatePersonalInfoRsp> personalProperties = rsp
                                    .getPersonalProperties();
                            // When the server returns properties, the first entry's policy
                            // overwrites the requested value in the broadcast. An empty list
                            // keeps the requested value.
                            if (personalProperties != null
                                    && !personalProperties.isEmpty()
                                    && personalProperties.get(0) != null) {
                                intent.putExtra(
                                        "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                        personalProperties.get(0)
                                                .getMsgRecvPolicy());
                            }
                        } else {
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    errorCode);
                        }
                        GroupLogic2.this.service.sendBroadcast(intent);
                    }
                });
        this.service.submitTask(isr);

    }

    /**
     * Fetches one group's member list, sending the last stored list versions, and saves the result
     * through saveGroupMembers.
     */
    private void getGroupMembers(final Intent intent) {
        PGGetGroupMembersV5ReqArgs args = new PGGetGroupMembersV5ReqArgs();
        List<PGGetGroupMembersGroupReq> groups = new ArrayList<PGGetGroupMembersGroupReq>();
        List<PGGetGroupMembersReq> groupMembers = new ArrayList<PGGetGroupMembersReq>();
        PGGetGroupMembersGroupReq req = new PGGetGroupMembersGroupReq();
        final PGGetGroupMembersReq req2 = new PGGetGroupMembersReq();
        final String groupUri = intent
                .getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI");

        // The stored versions start at "0" and are replaced by saveGroupMembers after each
        // successful fetch. They are kept per group.
        final String majorVersion = GlobalConfig.getString2(
                "GET_GROUP_MEMBER_MAJOR_VERSION" + groupUri, "0");
        final String minorVersion = GlobalConfig.getString2(
                "GET_GROUP_MEMBER_MINOR_VERSION" + groupUri, "0");
        req2.setGroupUri(groupUri);
        req2.setMembersMajorVersion(majorVersion);
        req2.setMembersMinorVersion(minorVersion);
        groupMembers.add(req2);
        req.setGroupMembers(groupMembers);
        // The attributes are one semicolon-separated string that names the five member fields the
        // server should return.
        req.setAttributes("member-uri;"
                + "member-nickname;"
                + "member-iicnickname;"
                + "member-identity;"
                + "member-t6svcid");
        groups.add(req);
        args.setGroups(groups);

        SocketRequest<PGGetGroupMembersV5ReqArgs, PGGetGroupMembersV5RspArgs> isr = new SocketRequest<PGGetGroupMembersV5ReqArgs, PGGetGroupMembersV5RspArgs>(
                args,
                new NetworkManager.ResultCallback<PGGetGroupMembersV5RspArgs>() {

                    @Override
                    public void onResult(boolean isServerResponse,
                                         PGGetGroupMembersV5RspArgs rsp, int errorCode) {
                        // Only status 200 stores anything. The broadcast below goes out in every
                        // case and carries no status extra, so receivers read the member table to
                        // see the outcome.
                        if (isServerResponse) {
                            if (200 == rsp.getStatusCode()) {
                                saveGroupMembers(rsp.getGroups(),
                                        groupUri);
                            }
                        }
                        GroupLogic2.this.service.sendBroadcast(intent);
                    }
                });
        this.service.submitTask(isr);
    }

    /**
     * Syncs the local member table for a group with the first group in the response. Rows are
     * updated, inserted or deleted so that the table matches the server list.
     */
    private void saveGroupMembers(List<PGGetGroupMembersGroupRsp> pg, String groupUri) {
        // Only the first group entry is used. A null or empty list changes nothing, versions
        // included.
        if (pg != null && !pg.isEmpty() && pg.get(0) != null) {
            PGGetGroupMembersGroupRsp g = pg.get(0);
            // The versions are saved before the member check, so a reply with no members still
            // moves the versions on. Local member rows stay untouched in that case.
            GlobalConfig.putString2(
                    "GET_GROUP_MEMBER_MAJOR_VERSION" + groupUri, g.getMemberListMajorVersion());
            GlobalConfig.putString2(
                    "GET_GROUP_MEMBER_MINOR_VERSION" + groupUri, g.getMemberListMinorVersion());

            List<PGGetGroupMembersRsp> members = g.getMembers();
            if (members != null && !members.isEmpty()) {
                ContentResolver cr = this.service.getContentResolver();
                ContentValues values = new ContentValues();

                // The group's member count is set from the size of the returned list, not from the
                // count of rows in the table.
                values.put("current_member_count", members.size());
                cr.update(
                        ProviderUris.pgGroupUri,
                        values,
                        "uri=?",
                        new String[]{groupUri});

                // Loads every stored member uri for this group. Each member the server returns is
                // removed from the map, so whatever is left afterwards is gone from the server
                // list.
                this.uriHashes.clear();
                Cursor cursor = null;
                try {
                    cursor = cr.query(
                            ProviderUris.groupMemberUri,
                            new String[]{"uri"},
                            "group_uri=?",
                            new String[]{groupUri}, null);
                    while (cursor != null && cursor.moveToNext()) {
                        String uri = cursor.getString(0);
                        this.uriHashes.put(uri.hashCode(), uri);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                Iterator<PGGetGroupMembersRsp> iterator = members.iterator();

                while (iterator.hasNext()) {

                    PGGetGroupMembersRsp each = iterator.next();

                    // The same ContentValues object is reused from the count update and from
                    // earlier members. Clearing it stops columns such as english_chinese_order
                    // from leaking into the next member.
                    values.clear();
                    values.put("group_uri", groupUri);

                    String uri = each.getUri();
                    values.put("uri", uri);

                    values.put("identity", each.getIdentity());

                    values.put("user_id", each.getUserId());

                    values.put("t6svcid", each.getT6svcid());

                    values.put("iicnickname", each.getIicnickname());

                    // The display name falls back in order to the nickname, then iicnickname, then
                    // the sid parsed from the member uri.
                    String nickname = each.getNickname();
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = each.getIicnickname();
                    }
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = AppUtils.parseSid(each.getUri());
                    }

                    // A first character that is a letter or Chinese gives flag 0 and sets
                    // english_chinese_order to 2 or 4. Any other first character, or an empty
                    // name, gives flag 1 and no order column.
                    int specialFlag = 1;
                    if (!TextUtils.isEmpty(nickname)) {
                        char firstCh = nickname.charAt(0);
                        if (RegexUtil.isSpecialCharacter(String.valueOf(firstCh))) {
                            specialFlag = 1;//特殊字符
                        } else {
                            if (RegexUtil.isLetter(firstCh)) {
                                specialFlag = 0;//英文
                                values.put(
                                        "english_chinese_order",
                                        2);
                            } else if (RegexUtil.isChinese(firstCh)) {
                                specialFlag = 0;
                                values.put(
                                        "english_chinese_order",
                                        4);
                            } else {
                                specialFlag = 1;//特殊字符
                            }
                        }
                    } else {
                        specialFlag = 1;
                    }
                    values.put("special_characters", specialFlag);
                    // The nickname is turned into pinyin with the pieces separated by spaces.
                    String pinyins = PinyinHelper.getInstance().getPinyins(nickname, " ");
                    // Special names get a "#" prefix on the key, and normal names use the pinyin
                    // as it is. For a member with flag 1 whose pinyin is P, the sort_key becomes
                    // "#P".
                    String sortKey = values.getAsInteger("special_characters") == 1 ? "#" + pinyins : pinyins + "";
                    values.put("nickname", nickname);
                    values.put("sort_key", sortKey);

                    // Stamps each row with the value from service.getStatusCode(-1). The same
                    // value is used as the user id in saveMessage and getSenderNickName.
                    values.put("ower_id", service.getStatusCode(-1));

                    // A member already stored for this group is updated in place, and a new one is
                    // inserted.
                    if (this.uriHashes.containsKey(uri.hashCode())) {
                        cr.update(ProviderUris.groupMemberUri, values,
                                "group_uri=? and uri=?",
                                new String[]{groupUri, uri});
                    } else {
                        cr.insert(ProviderUris.groupMemberUri, values);
                    }
                    // Removing the uri marks the member as still present, so it is not deleted
                    // below.
                    this.uriHashes.remove(uri.hashCode());
                }
                // members no longer in the server list are removed
                if (!this.uriHashes.isEmpty()) {
                    // For example, if the table held A, B and C and the server returned B, C and
                    // D, then B and C were updated, D was inserted, and A is deleted here.
                    Iterator<Integer> keys = this.uriHashes.keySet().iterator();
                    while (keys.hasNext()) {
                        String memberUri = this.uriHashes.get(keys.next());
                        cr.delete(
                                ProviderUris.groupMemberUri,
                                "group_uri=? and uri=?",
                                new String[]{groupUri, memberUri});
                    }
                }
                // Clears the map so it holds nothing between syncs.
                this.uriHashes.clear();
            }

        }
    }

    /**
     * Called once the large image has been uploaded. It sends the group image message that points
     * at the uploaded URL and then records the result on the message and rich-text rows.
     */
    @Override
    protected void onTransferComplete(File img, File thumbnail, final String uri, String url, final String messageRowId) {
        String checksum = Md5Util.fileMd5(img);
        PGSendImageReqArgs reqArgs = new PGSendImageReqArgs();
        reqArgs.setHeadTargetGroupUri(uri);
        reqArgs.setFileUrl(url);
        reqArgs.setFileId(checksum);
        reqArgs.setFilePragma("xz4BBcV" + checksum);
        reqArgs.setFileSize(String.valueOf(img.length()));
        reqArgs.setHeadMessageId(this.getMsgIdById(messageRowId));

        String imgName = img.getName();
        // The server-side name is the checksum plus the original extension. For example,
        // "photo.jpg" with checksum abc becomes "abc.jpg".
        reqArgs.setImageName(checksum + imgName.substring(imgName.lastIndexOf(".")));
        reqArgs.setThumbSize(String.valueOf(thumbnail.length()));
        reqArgs.setThumbTrue(String.valueOf(true));
        // The thumbnail travels inline as Base64 without line breaks.
        reqArgs.setThumData(Base64.encodeToString(FileUtils.readBytes(thumbnail), Base64.NO_WRAP));

        // Marks the target as sending before the request is submitted. The callback then sets it
        // to 1 or 3.
        this.updateSendStatus(uri, 2);
        SocketRequest<PGSendImageReqArgs, PGSendImageRspArgs> imgRequest = new SocketRequest<PGSendImageReqArgs, PGSendImageRspArgs>(reqArgs, new NetworkManager.ResultCallback<PGSendImageRspArgs>() {
            @Override
            public void onResult(boolean serverResponse, PGSendImageRspArgs response, int errorCode) {
                ContentValues richValue = new ContentValues();
                ContentValues messageValue = new ContentValues();
                // Only status 200 counts as success. That sets receive_status 2 and send_status 1,
                // while every other outcome writes 3 to both rows.
                if (serverResponse && response != null && response.getStatusCode() == 200) {
                    richValue.put("receive_status", 2);
                    messageValue.put("send_status", 1);
                    updateSendStatus(uri, 1);
                } else {
                    richValue.put("receive_status", 3);
                    updateSendStatus(uri, 3);
                    messageValue.put("send_status", 3);
                }
                service.getContentResolver().update(ProviderUris.messageUri, messageValue, "_id= ?", new String[]{String.valueOf(messageRowId)});
                // The rich-text row is found by its conversation_id, which holds the message row
                // id given to insertRichMessage.
                service.getContentResolver().update(ProviderUris.richTextMessageUri, richValue, "conversation_id=? ", new String[]{messageRowId});
            }
        });
        this.service.submitTask(imgRequest);
    }

    /**
     * Sends a new group image, or resends a stored one, by uploading the large image and then
     * calling onTransferComplete with the uploaded URL.
     */
    public void sendImageMessage(Intent intent, boolean isReSend, int messageCategory) {
        long messageRowId = -1;
        LogUtil.logAction("群组发送图片消息");
        if (isReSend) {
            // A resend takes the row id from the "_id" extra. If the extra is missing, the id
            // stays -1 and the condition below skips the whole send.
            messageRowId = intent.getIntExtra("_id", -1);
        }
        if (DebugLog.enabled) {
            DebugLog.log("PGroupLogic", "send image message,isResend=" + isReSend + "  msgId=" + messageRowId);
        }
        if (messageRowId != -1 || !isReSend) { //reSend or sendNewOne

            final String uri = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
            String bigImgPath = null;
            String thumbImgPath = null;
            if (isReSend) {
                Cursor cursor = null;
                try {
                    Uri messageUri = ContentUris.withAppendedId(ProviderUris.messageUri, messageRowId);
                    cursor = this.service.getContentResolver().query(messageUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // On resend the message content column holds the thumbnail path, and the
                        // large path is derived from it.
                        thumbImgPath = cursor.getString(cursor.getColumnIndex("content"));
                        cursor.getString(cursor.getColumnIndex("msg_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Inserts Config.bigSuffix before the last dot. For example, "/a/img.jpg" with
                // suffix S becomes "/a/imgS.jpg".
                bigImgPath = new StringBuffer(thumbImgPath).insert(
                        thumbImgPath.lastIndexOf("."),
                        Config.bigSuffix).toString();
                // Resends reuse the existing row and mark it as sending, instead of inserting a
                // new message.
                this.markSending(messageRowId);
            } else {
                String msgId = UUID.randomUUID().toString();
                bigImgPath = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH");
                // For a new image the thumbnail path is the large path with every occurrence of
                // the suffix removed, which reverses the derivation used on resend.
                thumbImgPath = bigImgPath.replace(Config.bigSuffix, "");
                // The message row stores the thumbnail path as its content, and the rich-text row
                // gets the large path. A resend depends on this to rebuild both paths.
                messageRowId = this.saveMessage(
                        thumbImgPath,
                        null,
                        msgId,
                        uri,
                        2,
                        "text/html-fragment");
                this.insertRichMessage(
                        messageRowId,
                        2,
                        bigImgPath, null);
            }
            // Moves the group conversation to the top with the current time and records message
            // type 2 in category 4.
            ContentValues values = new ContentValues();
            values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
            values.put("send_sort_key", System.currentTimeMillis());
            values.put("target", uri);
            values.put("message_type", 2);
            values.put("message_category", 4);
            this.saveConversation(values);

            final File bigImage = new File(bigImgPath);
            String.valueOf(bigImage.length());
            final File thumbImage = new File(thumbImgPath);
            // The check and upload URLs come from the server config for the logged-in account and
            // are built against "CMC". Image and audio uploads use the same two keys.
            String checkUrl = ServerConfig.getString(this.service, AccountState.getLoginName(), "multiple-check-grouppic-url", null);
            String uploadUrl = ServerConfig.getString(this.service, AccountState.getLoginName(), "multiple-upload-grouppic-url", null);
            this.updateSendStatus(uri, 2);

            // Copied into a final local so the upload callbacks can reach the row id.
            final long finalRowId = messageRowId;
            this.shareRestrictions.uploadForGroup(
                    ServerConfig.buildUrl("CMC", checkUrl),
                    ServerConfig.buildUrl("CMC", uploadUrl),
                    "Android Launcher", ClientInfo.getVersionName(this.service),
                    bigImage, AccountState.getCredential(),
                    new FileTransfer.UploadCallback() {

                        @Override
                        public HttpResponse2 execute(HttpRequest2 request) {
                            HttpResponse2 rsp = null;
                            try {
                                // Sends the HTTP request directly. An IOException is only printed
                                // and returns null, so the uploader receives no response.
                                rsp = new HttpClient2().sendRequestDirect(request);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return rsp;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                        }

                        @Override
                        public void onFinished(String url) {
                            // onTransferComplete submits the image request and marks the target as
                            // 2. The updateSendStatus call right after it sets 1 before the image
                            // request's own callback runs.
                            GroupLogic2.this.onTransferComplete(bigImage, thumbImage, uri, url, String.valueOf(finalRowId));
                            GroupLogic2.this.updateSendStatus(uri, 1);
                        }

                        @Override
                        public void onFailed() {
                            // A failed upload marks both the target and the message row as 3, so
                            // the message can be picked up for resend.
                            ContentValues values = new ContentValues();
                            values.put("send_status", 3);
                            GroupLogic2.this.updateSendStatus(uri, 3);
                            Uri uri2 = ContentUris.withAppendedId(ProviderUris.messageUri, finalRowId);
                            GroupLogic2.this.service.getContentResolver().update(uri2, values, null, null);
                        }

                    });
        }
    }

    @Override
    public void handleImageDownload(Intent intent) {
    }

    /**
     * Inserts the outgoing message row and returns its new id, or -1 when the insert returns no
     * uri.
     */
    @Override
    public long saveMessage(String msgContent,
                            String formateMsgContent, String msgId, String conversationId,
                            int messageType, String contentType) {
        ContentValues cv = new ContentValues();
        cv.put("content_type", contentType);
        cv.put("msg_id", msgId);
        cv.put("from_sms_down", false);
        cv.put("from_sms_up", false);
        // The sender's user id and nickname come from the same service.getStatusCode(-1) value.
        cv.put("sender_user_id", this.service.getStatusCode(-1));
        cv.put("sender_nick_name", this.getSenderNickName());
        cv.put("message_type", messageType);
        cv.put("content", msgContent);
        cv.put("formated_content", formateMsgContent);
        // New rows start with send_status 2. The request callbacks later set 1 on success or 3 on
        // failure.
        cv.put("send_status", 2);
        cv.put("read_status", Boolean.FALSE);
        cv.put("error_reason", "");
        // The creation date uses the device's default time zone and locale in a 24-hour format.
        cv.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cv.put("send_sort_key", System.currentTimeMillis());
        cv.put("send_flag", "0");
        cv.put("target", conversationId);
        // Rows are stored with message_category 3, while the conversation rows written in this
        // class use category 4.
        cv.put("message_category", 3);

        Uri messageUri = this.service.getContentResolver().insert(
                ProviderUris.messageUri, cv);
        return messageUri == null ? -1 : ContentUris.parseId(messageUri);
    }

    /**
     * Looks up the current user's nick_name and returns null when the user table has no matching
     * row.
     */
    private String getSenderNickName() {

        String senderName = null;
        String userId = String.valueOf(this.service.getStatusCode(-1));
        Cursor cursor = null;
        try {
            cursor = this.service.getContentResolver().query(ProviderUris.userUri,
                    new String[]{"nick_name"}, "_id=?",
                    new String[]{userId}, null);
            if (cursor != null && cursor.moveToNext()) {
                senderName = cursor.getString(cursor.getColumnIndex("nick_name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return senderName;
    }

    /**
     * Builds the group text request for a message row. On success it sets send_status 1. On
     * failure it sets 3 and broadcasts the server or local code.
     */
    @Override
    public SocketRequest<?, ?> buildRequest(final Intent intent, final long rowId, String messageId, final String uri, String msgContent, String contentType, boolean needAckForReSend) {
        PGUACMsgV5ReqArgs args = new PGUACMsgV5ReqArgs();
        args.setContentType(contentType);
        args.setMessageId(messageId);
        args.setTargetUri(uri);
        args.setContent(msgContent);
        this.updateSendStatus(uri, 2);
        SocketRequest<PGUACMsgV5ReqArgs, PGUACMsgV5RspArgs> request = new SocketRequest<>(args, new NetworkManager.ResultCallback<PGUACMsgV5RspArgs>() {
            @Override
            public void onResult(boolean b, PGUACMsgV5RspArgs rsp, int code) {
                ContentValues values = new ContentValues();
                // Success needs a server response with status 200. Every other outcome is a
                // failure.
                if (b && rsp.getStatusCode() == 200) {
                    values.put("send_status", 1);
                    GroupLogic2.this.updateSendStatus(uri, 1);
                } else {
                    values.put("send_status", 3);
                    GroupLogic2.this.updateSendStatus(uri, 3);
                    // Only the failure path broadcasts. The flag tells receivers whether the
                    // status code came from the server or is a local error code.
                    intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", b);
                    intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", b ? rsp.getStatusCode() : code);
                    GroupLogic2.this.service.sendBroadcast(intent);
                }
                // The message row is updated in both cases, by its id appended to messageUri.
                Uri messageRowUri = ContentUris.withAppendedId(ProviderUris.messageUri, rowId);
                GroupLogic2.this.service.getContentResolver().update(messageRowUri, values, null, null);
            }
        });
        return request;
    }

    /**
     * Returns the group's name from pgGroup, falls back to its uri column when the name is empty,
     * and returns null if no group row matches.
     */
    @Override
    protected String buildDisplayTitle(String fetionUri) {
        String nickname = null;
        Cursor cursor = null;
        try {
            cursor = this.service.getContentResolver().query(
                    ProviderUris.pgGroupUri,
                    new String[]{"name", "uri"},
                    "uri=?",
                    new String[]{String.valueOf(fetionUri)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                nickname = cursor.getString(cursor.getColumnIndex("name"));
                if (TextUtils.isEmpty(nickname)) {
                    nickname = cursor.getString(cursor.getColumnIndex("uri"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nickname;
    }

    /**
     * Builds the group SMS request. Success here is status 280, not 200, and the intent is
     * broadcast on success and failure alike.
     */
    @Override
    protected SocketRequest<?, ?> buildSendRequest(final Intent intent, final long messageRowId, final String uri, String msgContent, boolean needAckForReSend) {
        PGSendSmsV5ReqArgs sendSmsArgs = new PGSendSmsV5ReqArgs();
        sendSmsArgs.setTargetUri(uri);
        sendSmsArgs.setContent(msgContent);
        this.updateSendStatus(uri, 2);
        SocketRequest<PGSendSmsV5ReqArgs, PGSendSmsV5RspArgs> sendSmsRequest = new SocketRequest<PGSendSmsV5ReqArgs, PGSendSmsV5RspArgs>(sendSmsArgs, new NetworkManager.ResultCallback<PGSendSmsV5RspArgs>() {
            @Override
            public void onResult(boolean isServerResponse, PGSendSmsV5RspArgs sendSmsRspArgs, int errorCode) {
                ContentValues values = new ContentValues();
                // Needs a server response, a non-null body and status 280 for send_status 1.
                if (isServerResponse && sendSmsRspArgs != null && 280 == sendSmsRspArgs.getStatusCode()) {
                    values.put("send_status", 1);
                    GroupLogic2.this.updateSendStatus(uri, 1);
                } else {
                    values.put("send_status", 3);
                    // Without a response body the code sent is 3 and the reason is null. Otherwise
                    // the server's code and reason are passed on.
                    intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", (sendSmsRspArgs == null ? 3 : sendSmsRspArgs.getStatusCode()));
                    intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUS_ERROR_REASON", (sendSmsRspArgs == null ? null : sendSmsRspArgs.getReason()));
                    GroupLogic2.this.updateSendStatus(uri, 3);
                }
                GroupLogic2.this.service.sendBroadcast(intent);
                Uri messageRowUri = ContentUris.withAppendedId(ProviderUris.messageUri, messageRowId);
                GroupLogic2.this.service.getContentResolver().update(messageRowUri, values, null, null);
            }
        });
        return sendSmsRequest;
    }

    /**
     * Sends a group voice message. It either creates the message, rich-text, audio and
     * conversation rows, or reloads the stored audio fields for a resend, and then starts the
     * upload.
     */
    @Override
    public void handleIntent2(Intent intent) {
        LogUtil.logAction("群组发送语音消息");
        String uri = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
        String file_name = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_NAME");
        String file_id = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_MD5");
        long file_size = intent.getLongExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_SIZE", 0);
        long file_time = intent.getLongExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_TIME", 0);
        // The bitrate defaults to 12200 when the extra is missing.
        int bit = intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_RATE", 12200);
        String file_pragma = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_PRAGMA");
        ContentResolver resolver = this.service.getContentResolver();
        boolean isReSend = intent.getBooleanExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
        String content = null;
        long messageRowId;
        String msgId = null;
        if (isReSend){
            // The row id for a resend comes from the "_id" int extra. A missing extra gives -1,
            // and the row is then not marked as sending.
            messageRowId = intent.getIntExtra("_id", -1);
            Cursor cursor = null;
            try {
                // In the array returned by queryMessageFields, index 2 is used as the message id
                // and index 1 as the target uri. The audio row is only looked up when a message id
                // is present.
                String[] messageInfos = this.queryMessageFields(messageRowId);
                if (messageInfos != null && messageInfos.length > 0 && !TextUtils.isEmpty(messageInfos[2])) {
                    cursor = resolver.query(ProviderUris.audiosMessageUri, null,
                            "msg_id=?",
                            new String[]{messageInfos[2]}, null);
                }
                // When the audio row is found, every file field is replaced with its stored value.
                // Otherwise the values from the intent are kept, and content stays null, so
                // sendAudioRequest does nothing.
                if (cursor != null && cursor.moveToFirst()) {
                    msgId = messageInfos[2];
                    uri = messageInfos[1];
                    content = cursor.getString(cursor.getColumnIndex("content"));
                    file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    file_pragma = cursor.getString(cursor.getColumnIndex("file_pragma"));
                    file_id = cursor.getString(cursor.getColumnIndex("file_id"));
                    file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
                    file_time = cursor.getLong(cursor.getColumnIndex("file_time"));
                    bit = cursor.getInt(cursor.getColumnIndex("file_bitrate"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }


            if (messageRowId > 0) {
                this.markSending(messageRowId);
            }
        }else {
            // A new send gets a random UUID as its message id. The same id links the message row
            // and the audio row.
            msgId = UUID.randomUUID().toString();
            String conversationId = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
            String contentType = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
            content = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT");
            messageRowId = this.saveMessage(
                    content,
                    null,
                    msgId,
                    conversationId,
                    2,
                    contentType);

            // The rich-text row is type 3 and keeps the audio file path as its save_path. The
            // time_long update below finds it by that path.
            this.insertRichMessage(
                    messageRowId,
                    3,
                    content, null);

            // The audio row keeps every file field so a later resend can rebuild the request
            // without the original intent.
            ContentValues audioValues = new ContentValues();
            audioValues.put("msg_id", msgId);
            audioValues.put("head_target_group_uri", uri);
            audioValues.put("content", content);
            audioValues.put("file_name", file_name);
            audioValues.put("file_id", file_id);
            audioValues.put("file_size", file_size);
            audioValues.put("file_time", file_time);
            audioValues.put("file_bitrate", bit);
            audioValues.put("file_pragma", file_pragma);

            audioValues.put("ower_id",
                    this.service.getStatusCode(-1));
            resolver.insert(ProviderUris.audiosMessageUri, audioValues);

            // Updates the conversation with the current time, message type 3 and category 4.
            // Unlike the image path, no send_sort_key is set here.
            ContentValues values = new ContentValues();
            values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
            values.put("target", conversationId);
            values.put("message_category",
                    4);
            values.put("message_type",
                    3);
            this.saveConversation(values);

            ContentValues richTimeValues = new ContentValues();
            richTimeValues.put("time_long", file_time);
            resolver.update(ProviderUris.richTextMessageUri, richTimeValues,
                    "save_path=? ",
                    new String[]{content});

            // Records one of six events by length bucket: up to 10 maps to the first id and up to
            // 60 to the sixth. Lengths above 60 record nothing.
            if (file_time <= 10) {
                EventStats.onEvent(11522010014L);
            } else if (file_time <= 20) {
                EventStats.onEvent(11522010015L);
            } else if (file_time <= 30) {
                EventStats.onEvent(11522010016L);
            } else if (file_time <= 40) {
                EventStats.onEvent(11522010017L);
            } else if (file_time <= 50) {
                EventStats.onEvent(11522010018L);
            } else if (file_time <= 60) {
                EventStats.onEvent(11522010019L);
            }
        }
        // The size passed on is six less than the stored size, so a 1006 becomes 1000. The audio
        // row keeps the full value.
        sendAudioRequest(
                intent,
                uri,
                file_name,
                file_id,
                file_size - 6L,
                file_time,
                bit,
                file_pragma,
                content,
                String.valueOf(messageRowId),
                msgId);
    }

    /**
     * Uploads the audio file and, once it has a URL, sends the multimedia request through
     * sendMultimediaRequest.
     */
    private void sendAudioRequest(
            Intent intent,
            final String uri,
            final String file_name,
            final String file_id,
            final long file_size,
            final long file_time,
            final int bit,
            final String file_pragma,
            String content, final String messageRowId, final String msgId) {
        // An empty path or a missing file returns without any upload or status change, so the
        // message row keeps whatever status it already had.
        if (!TextUtils.isEmpty(content)) {
            File file = new File(content);
            if (file.exists()) {
                String checkUrl = ServerConfig.getString(this.service,
                        AccountState.getLoginName(),
                        "multiple-check-grouppic-url",
                        null);
                String uploadUrl = ServerConfig.getString(this.service, AccountState.getLoginName(), "multiple-upload-grouppic-url", null);
                this.updateSendStatus(uri, 2);
                this.shareRestrictions.uploadAudioForGroup(
                        ServerConfig.buildUrl("CMC", checkUrl),
                        ServerConfig.buildUrl("CMC", uploadUrl), "Android Launcher",
                        ClientInfo.getVersionName(this.service), file,
                        AccountState.getCredential(),
                        new FileTransfer.UploadCallback() {

                            @Override
                            public HttpResponse2 execute(HttpRequest2 request) {
                                HttpResponse2 response = null;
                                try {
                                    // Sends through sendRequest with false, whereas the image
                                    // upload uses sendRequestDirect. An IOException returns null
                                    // to the uploader.
                                    response = new HttpClient2().sendRequest(
                                            request, false);
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                                return response;
                            }

                            @Override
                            public void onProgress(long currentSize,
                                                   long totalSize) {

                            }

                            @Override
                            public void onFinished(String message) {
                                // The target is marked 1 as soon as the upload finishes.
                                // sendMultimediaRequest then sets it to 2 again and finally to 1
                                // or 3 once the server answers.
                                GroupLogic2.this.updateSendStatus(
                                        uri,
                                        1);
                                GroupLogic2.this.sendMultimediaRequest(
                                        uri,
                                        file_name,
                                        file_id,
                                        String.valueOf(file_size),
                                        message, String.valueOf(file_time),
                                        String.valueOf(bit),
                                        file_pragma,
                                        messageRowId,
                                        msgId);
                            }

                            @Override
                            public void onFailed() {
                                ContentValues values = new ContentValues();
                                values.put("send_status",
                                        3);
                                GroupLogic2.this.updateSendStatus(
                                        uri,
                                        3);
                                // The row id comes as a string and is parsed back to an int to
                                // build the message uri for the failure update.
                                GroupLogic2.this.service.getContentResolver().update(
                                        ContentUris.withAppendedId(ProviderUris.messageUri,
                                                Integer.parseInt(messageRowId)), values, null,
                                        null);
                            }
                        });
            }
        }
    }

    /**
     * Sends the group multimedia message that points at an uploaded audio file, then records the
     * result on the message and rich-text rows in the same way as the image path.
     */
    protected void sendMultimediaRequest(final String uri,
                                         final String file_name, final String file_id,
                                         final String file_size, String message, String time,
                                         String bitrate, String pragma, final String messageRowId, String msgId) {
        final PGSendMultimediaReqArgs args = new PGSendMultimediaReqArgs();
        args.setHeadTargetGroupUri(uri);
        args.setHeadMessageId(msgId);
        PGShareMultimediaFile shareMultimediaFile = new PGShareMultimediaFile();
        shareMultimediaFile.setFileBitrate(bitrate);
        shareMultimediaFile.setFileId(file_id);
        shareMultimediaFile.setFileName(file_name);
        shareMultimediaFile.setFilePragma(pragma);
        // The file is always reported as "completed", because this request is only built after a
        // finished upload.
        shareMultimediaFile.setFileResult("completed");
        shareMultimediaFile.setFileSize(file_size);
        shareMultimediaFile.setFileTime(time);
        // The file URL is the value the uploader gave to onFinished.
        shareMultimediaFile.setFileUrl(message);
        args.setShareMultimediaFile(shareMultimediaFile);
        this.updateSendStatus(uri, 2);

        SocketRequest<PGSendMultimediaReqArgs, PGSendMultimediaRspArgs> mmsRequest = new SocketRequest<PGSendMultimediaReqArgs, PGSendMultimediaRspArgs>(
                args, new NetworkManager.ResultCallback<PGSendMultimediaRspArgs>() {

            @Override
            public void onResult(boolean isServerResponse,
                                 PGSendMultimediaRspArgs response, int errorCode) {
                if (DebugLog.enabled) {
                    DebugLog.log("devlog", "isServerResponse: "
                            + isServerResponse);
                }
                ContentValues richContentValues = new ContentValues();
                ContentValues messageContentValues = new ContentValues();
                // Status 200 gives receive_status 2 and send_status 1. Any other outcome, a null
                // response included, writes 3 to both.
                if (isServerResponse && response != null
                        && response.getStatusCode() == 200) {
                    richContentValues.put("receive_status",
                            2);
                    messageContentValues.put("send_status",
                            1);
                    GroupLogic2.this.updateSendStatus(uri, 1);
                } else {
                    richContentValues.put("receive_status",
                            3);
                    messageContentValues.put("send_status",
                            3);
                    GroupLogic2.this.updateSendStatus(uri, 3);
                }
                GroupLogic2.this.service.getContentResolver().update(
                        ProviderUris.messageUri, messageContentValues, "_id= ?",
                        new String[]{String.valueOf(messageRowId)});
                // As with images, the rich-text row is found by conversation_id, which holds the
                // message row id.
                GroupLogic2.this.service.getContentResolver().update(
                        ProviderUris.richTextMessageUri, richContentValues,
                        "conversation_id=? ",
                        new String[]{messageRowId});
            }
        });
        this.service.submitTask(mmsRequest);
    }
}
