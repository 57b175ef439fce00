/*
 * Discussion-group chat screen built on the shared conversation activity. It loads the group's
 * messages and name through the shared query handler and sends text, media and voice messages as
 * action intents. Failure codes from a text send are mapped to toasts. The more panel's open-API
 * icons live in one preference file: onResume copies the group keys into the generic list, default
 * and size keys before super.onResume, and onPause copies them back, so the generic keys hold the
 * group's values while this screen is in front. The static instance field points at the most
 * recently created screen.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.DGConversationAdapter;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.logic.MessageSendLogic;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.PreferenceHelper;
import cn.com.bellarex.view.FetionConversationTitleRightContextView;
import cn.com.bellarex.view.gif.EmotionParser;

import java.io.File;

/**
 * 讨论组会话界面
 */
public class DiscussGroupConversationActivity extends BaseConversationUiActivity {

    public static final String TAG = "DiscussGroupConversationActivity";

    /**
     * Set in onCreate to the latest created screen and never cleared in this class.
     */
    public static DiscussGroupConversationActivity instance = null;

    /**
     * Created in onResume; saveOpenApi creates it itself if it is still null.
     */
    private PreferenceHelper mSPUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestFetionFeature(5);
        AppUtils.cancelNotification(this, 2);
        super.onCreate(savedInstanceState);
        // Token 1 loads the messages for this group; mTarget is read only after super.onCreate,
        // since this class never assigns it.
        mQueryHandler.startQuery(1, null, ProviderUris.messageViewUri,
                null, "target = ? "
                        , new String[] {
                                mTarget
                        }, null);
        // 注册接收退出请求的广播
        registerFinishActivityReceiver(mTarget);
        mTypeOfActivity = 3;
        instance = this;
    }

    @Override
    protected void onInputModeSwitch(int mode) {
        super.onInputModeSwitch(mode);

        // Mode 0 adds abilities 0, 1, 2, 7 and 5 in that order, mode 1 adds only 7 and 5, and any
        // other mode adds nothing beyond what super did.
        switch (mode) {
        case 0:
            addAbility(0);
            addAbility(1);
            addAbility(2);
            addAbility(7);
            addAbility(5);
            break;
        case 1:
            addAbility(7);
            addAbility(5);
            break;
        default:
            break;

        }
    }

    @Override
    protected String getSendMessageAction() {
        return "cn.com.bellarex.logic.GroupLogic.ACTION_DG_SENDMESSAGE";
    }

    /**
     * 讨论组title右边的按钮
     */
    @Override
    protected FetionConversationTitleRightContextView onCreateFetionTitleRightContextView() {

        // The title-bar button opens the group info screen for the same target.
        Intent intent = new Intent(this, DiscussGroupInfoActivity.class);
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);

        FetionConversationTitleRightContextView.MenuBuilder builder =
                new FetionConversationTitleRightContextView.MenuBuilder(this);
        builder.setIntent(intent);

        FetionConversationTitleRightContextView view = builder.build();

        view.setImageResource(R.drawable.selector_imageview_dg_info);

        return view;
    }

    @Override
    protected CursorAdapter getConversationAdapter(Cursor c) {
        return new DGConversationAdapter(this, c, mConversationListView,
                mMessageBodyClickListener);
    }

    @Override
    public String getConversationTitle() {
        // Keeps the base title when the name cursor is null or empty; a missing column or any
        // other exception is logged only when debug logging is on, and the base title is still
        // returned.
        String title = super.getConversationTitle();
        try {
            if (mNameCursor != null
                    && mNameCursor.moveToFirst()) {
                title = mNameCursor.getString(mNameCursor
                        .getColumnIndex("group_name"));
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error(TAG,
                        "class DiscussGroupConversationActivity method getConversationTitle() has exception:"
                        + e.getMessage());
            }
        }
        return title;
    }

    @Override
    protected void onResume() {
        // Token 0 requests the group's name for the title.
        mQueryHandler.startQuery(0, null, ProviderUris.discussionGroupUri,
                new String[] { "group_name" }, "group_uri=?",
                new String[] { mTarget }, null);
        setTitle(getConversationTitle());
        // Copies the group values into the generic keys, defaulting to "1235", 0 and 4 when
        // nothing was saved, before super.onResume runs.
        mSPUtil = new PreferenceHelper(this, "OpenApiIcon");
        String liststr = mSPUtil.getString("grouplist", "1235");
        int df = mSPUtil.getInt("groupdefault", 0);
        int size = mSPUtil.getInt("groupsize", 4);
        mSPUtil.putInt("size", size);
        mSPUtil.putInt("default", df);
        mSPUtil.putString("list", liststr);
        super.onResume();
        //恢复更多面板的开放接口图标和数量
        int buttonnum = Integer.parseInt(liststr);
        for (int i = 0; i < liststr.length(); i++) {
            int value = buttonnum % 10;
            buttonnum = buttonnum / 10;
            addAbility(value);
        }
    }

    private void initCursor(String target) {
    }

    /**
     * 讨论组需要初始化时，发送会话初始化请求
     *
     * @param groupUri
     */
    private void doInitDgSession(String groupUri) {
        Cursor c = null;
        boolean needInit = true;
        try {
            c = getContentResolver()
                    .query(ProviderUris.discussionGroupUri,
                            new String[] {
                                "need_init"
                            },
                            "group_uri=?",
                            new String[] {
                                groupUri
                            }, null);
            if (c.moveToFirst()) {
                needInit = c
                        .getInt(c
                                .getColumnIndex("need_init")) == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (needInit) {
            Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_INIT_SESSION");
            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
            sendAction(intent);
        }
    }

    @Override
    protected void onPause() {
        // Saves the icon settings before the base class pauses.
        saveOpenApi();
        super.onPause();
    }

    /**
     * 发文字
     */
    @Override
    protected void sendFetionTextMessage(final String formatContent,
            boolean clearEditText) {
        // The emotion-resolved text goes in the format-content extra and the raw input in the
        // content extra.
        final String sendContent = EmotionParser.getInstance(
                getApplicationContext()).resolveEmotionTag(formatContent);

        Intent sendIntent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_SENDMESSAGE");
        sendIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendIntent.putExtra(
                "cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT",
                sendContent);
        sendIntent.putExtra(
                "cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT",
                formatContent);
        sendIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", false);
        // Image content is sent as an HTML fragment with rich-text detail type 0; everything else
        // is sent as plain text.
        if (MessageSendLogic.isImageObject(sendContent)) {
            sendIntent.putExtra(
                    "cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                    "text/html-fragment");
            sendIntent
                    .putExtra(
                            "cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE",
                            0);
        } else {
            sendIntent.putExtra(
                    "cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                    "text/plain");
        }

        sendAction(sendIntent, new ActionCallback() {

            @Override
            public void onActionResult(Intent resultIntent) {
                // The flag separates server status codes from local ones; without a status code
                // the value is -1, which no case matches, so nothing is shown.
                final boolean isServerCode = resultIntent.getBooleanExtra(
                        "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", false);
                final int statusCode = resultIntent.getIntExtra(
                        "cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                if (isServerCode) {
                    // Server codes 403, 404, 406, 433, 482 and 504 each show their own toast; any
                    // other server code is only logged when debug logging is on.
                    switch (statusCode) {
                    case 403:// 不是群成员
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.dg_toast_not_member, 0).show();
                        break;
                    case 404:// 讨论组不存在
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.dg_toast_dg_not_exist, 0).show();
                        break;
                    case 406:// 消息内容过滤
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.activity_dg_conversation_toast_msg_sensitive, 0).show();
                        break;
                    case 433:// 发送频繁
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.activity_dg_conversation_toast_sendmsg_frequnce_uplimit, 0).show();
                        break;
                    case 482:// 图片数目超过上限
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.activity_dg_conversation_toast_picture_number_uplimit, 0).show();
                        break;
                    case 504:// 在有效时间内服务器未返回
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.activity_dg_conversation_toast_response_timeout, 0).show();
                        break;
                    default:
                        if (DebugLog.enabled) {
                            DebugLog.error(TAG, "错误消息码:" + statusCode);
                        }
                        break;
                    }
                } else {
                    // Local codes -100 and -102 show toasts; other local codes are ignored.
                    switch (statusCode) {
                    case -100:
                        // 网络超时
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.nativecode_error_toast_network_timeout, 0).show();
                        break;
                    case -102:
                        // 请求发送失败
                        ToastUtil.makeText(
                                DiscussGroupConversationActivity.this,
                                R.string.nativecode_error_toast_request_send_failed, 0).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        // The input is cleared here after sendAction returns, not inside the result callback, so
        // it does not depend on the send result.
        if (clearEditText) {
            mMessageContentEditText.setText(null);
        }
    }

    @Override
    protected void sendFetionMediaMessage(String target, MediaMsg mediaMessage) {

        // Media uses the offline send action with the target passed in, not mTarget, and a body
        // built by MediaMsg.buildMsg.
        Intent intent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT",
                MediaMsg.buildMsg(mediaMessage));
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                "text/object");
        sendAction(intent);
    }

    public void startQueryInfo(int queryToken, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
    }

    /**
     * 异步录音完成后，发送语音讨论组消息
     */
    @Override
    public void recordFinish(File audioFile, long audioFileSize,
            long totalTime, String message) {
        String md5 = Md5Util.fileMd5(audioFile);
        Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_SEND_GROUP_AUDIO_MESSAGE");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                "audio");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", message);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_NAME",
                audioFile.getName());
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_MD5", md5);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_SIZE", audioFileSize);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_TIME", totalTime);
        // The rate is fixed rather than read from the recording.
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_RATE", 12200);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_PRAGMA", md5
                + "xz4BBcV");

        sendAction(intent);
    }


    /**
     * Reverse of the copy in onResume: the generic keys go back into the group keys, with the same
     * defaults "1235", 0 and 4.
     */
    private void saveOpenApi() {
        if (mSPUtil == null) {
            mSPUtil = new PreferenceHelper(this, "OpenApiIcon");
        }
        String liststr = mSPUtil.getString("list", "1235");
        int df = mSPUtil.getInt("default", 0);
        int size = mSPUtil.getInt("size", 4);
        mSPUtil.putInt("groupsize", size);
        mSPUtil.putInt("groupdefault", df);
        mSPUtil.putString("grouplist", liststr);

    }
}
