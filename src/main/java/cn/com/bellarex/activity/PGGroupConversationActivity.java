/*
 * Runs the chat screen for one public group, named by the conversation-target extra, on top of
 * BaseConversationUiActivity. onCreate reads the group's row to pick a feature number before the
 * base setup, then starts async queries for the group row and its messages, and onResume closes
 * the screen if that row is gone. Text, SMS and recorded audio are each packed into an Intent with
 * the target and a content type and handed to sendAction, with text send results mapped to toasts.
 * onResume and onPause swap the group's input-panel values in and out of the shared keys of the
 * OpenApiIcon preferences file, so the shared keys hold the group values while this screen is in
 * front.
 */
package cn.com.bellarex.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.PGConversationAdapter;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.logic.MessageSendLogic;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.PreferenceHelper;
import cn.com.bellarex.view.FetionConversationTitleRightContextView;
import cn.com.bellarex.view.gif.EmotionParser;

import java.io.File;

/**
 * This activity provides a view of a conversation between a baseuser and a
 * group. When started the list of messages in the designated user-group thread
 * are be displayed.
 */
public class PGGroupConversationActivity extends BaseConversationUiActivity {

    public static final String TAG = "PGGroupConversationActivity";
    /**
     * Preferences on the OpenApiIcon file; created in onResume, or by saveOpenApi if onPause runs
     * first.
     */
    private PreferenceHelper mSPUtil;

    protected void onCreate(Bundle savedInstanceState) {
        mTarget = getIntent().getStringExtra(
                "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
        AppUtils.cancelNotification(this, 3);
        Cursor cur = null;
        try {
            cur = getContentResolver().query(ProviderUris.pgGroupUri, null,
                    "uri=?", new String[] { mTarget }, null);
            // No row, or an identity other than 1 or 2, falls back to feature 5; the cursor is
            // closed in finally on every path.
            if (cur != null && cur.moveToFirst()) {
                int identity = cur.getInt(cur.getColumnIndex("identity"));
                if (identity == 1 || identity == 2) {
                    requestFetionFeature(7);
                } else {
                    requestFetionFeature(5);
                }
            } else {
                requestFetionFeature(5);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // The feature number is requested before this call, so it is already set when the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);

        // Token 0 loads the group row and token 1 the message-view rows for the same target; both
        // results arrive asynchronously through mQueryHandler.
        mQueryHandler.startQuery(0,
                null, ProviderUris.pgGroupUri, null, "uri = ? ",
                new String[] { mTarget }, null);
        mQueryHandler.startQuery(1,
                null, ProviderUris.messageViewUri, null, "target = ? ",
                new String[] { mTarget }, null);
        mTypeOfActivity = 4;
    }

    @Override
    protected void onResume() {
        // Copies grouplist, groupdefault and groupsize into the shared list, default and size keys
        // before super.onResume, so they are in place when it runs; the defaults are list 1235,
        // default 0 and size 4.
        mSPUtil = new PreferenceHelper(this, "OpenApiIcon");
        String lis = mSPUtil.getString("grouplist", "1235");
        int de = mSPUtil.getInt("groupdefault", 0);
        int iconSize = mSPUtil.getInt("groupsize", 4);
        mSPUtil.putInt("size", iconSize);
        mSPUtil.putInt("default", de);
        mSPUtil.putString("list", lis);
        super.onResume();
        // Each digit of the list string becomes one addAbility call, lowest digit first: for 1235
        // the calls are 5, 3, 2, 1. The loop runs once per character, so 0123 parses to 123 and
        // its fourth pass adds 0; a non-digit string makes parseInt throw NumberFormatException.
        int digits = Integer.parseInt(lis);
        for (int i = 0; i < lis.length(); i++) {
            int n2 = digits % 10;
            digits = digits / 10;
            addAbility(n2);
        }
        ContentResolver resolver = getContentResolver();
        Cursor cur = null;

        try {
            cur = resolver.query(ProviderUris.pgGroupUri, null,
                    "uri = ? ", new String[] { mTarget }, null);
            // Without the group row the activity finishes; finish() does not leave this method, so
            // the cursor is still closed below.
            if (cur == null || cur.getCount() == 0) {
                finish();
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    protected void onPause() {
        // Stores the shared keys back into the group keys before the base pause runs.
        saveOpenApi();
        super.onPause();
    }

    @Override
    public void recordFinish(File file, long time, long length, String name) {
        String md5 = Md5Util.fileMd5(file);
        Intent intent = new Intent(
                "cn.com.bellarex.logic.PGroupLogic.ACTION_PG_SEND_GROUP_AUDIO_MESSAGE");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                "audio");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", name);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_NAME", file.getName());
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_MD5", md5);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_SIZE", time);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_TIME", length);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_RATE", 12200);
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_GROUP_AUDIO_FILE_PRAGMA", md5
                + "xz4BBcV");
        sendAction(intent);
    }

    @Override
    protected CursorAdapter getConversationAdapter(Cursor cur) {
        return new PGConversationAdapter(this, cur, mConversationListView,
                mMessageBodyClickListener, false);
    }

    /**
     * 获取公用号标题名称
     */
    @Override
    public String getConversationTitle() {
        // Starts from the base title and replaces it with the name column of mNameCursor's first
        // row when that cursor is open and non-empty; any exception keeps the base title and is
        // only logged when DebugLog is enabled.
        String result = super.getConversationTitle();
        try {
            if (mNameCursor != null && mNameCursor.moveToFirst()) {
                result = mNameCursor.getString(mNameCursor.getColumnIndex("name"));
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "class PGGroupConversationActivity method " +
                        "getConversationTitle() has exception:" + e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected String getSendMessageAction() {
        return "cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE";
    }

    @Override
    protected FetionConversationTitleRightContextView onCreateFetionTitleRightContextView() {
        Intent menuIntent = new Intent(this, PGroupInfoActivity.class);
        menuIntent.setAction("ACTION_FROM_CONVERSATION");
        menuIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);

        FetionConversationTitleRightContextView.MenuBuilder builder =
                new FetionConversationTitleRightContextView.MenuBuilder(this);
        builder.setIntent(menuIntent);
        FetionConversationTitleRightContextView rightView = builder.build();
        rightView
                .setImageResource(R.drawable.selector_imageview_dg_info);
        return rightView;
    }

    @Override
    protected void sendFetionTextMessage(String text, boolean clearText) {

        // Both the raw text and its emotion-resolved form are sent; the type becomes
        // text/html-fragment when the resolved form is an image object, otherwise it stays
        // text/plain.
        String type = "text/plain";
        String result = EmotionParser.getInstance(getApplicationContext())
                .resolveEmotionTag(text);
        Intent intent = new Intent(
                "cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", text);
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT", result);
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        if (MessageSendLogic.isImageObject(result)) {
            type = "text/html-fragment";
        }
        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                type);
        sendAction(intent, new BaseActivity.ActionCallback() {
            @Override
            public void onActionResult(Intent result) {
                // A missing server-code flag counts as true and a missing status as 0, which
                // matches no case; only statuses 481, 482, 406, 433 and 504 show a toast, and
                // results flagged as not from the server are ignored.
                boolean isServerCode = result.getBooleanExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", true);
                int status = result.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", 0);

                if (isServerCode) {
                    switch (status) {

                    case 481:
                        ToastUtil.makeText(
                                PGGroupConversationActivity.this,
                                R.string.toast_pg_send_msg_not_invited_relationship,
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 482:
                        ToastUtil.makeText(
                                PGGroupConversationActivity.this,
                                R.string.toast_pg_send_msg_uplimit_imagenumber,
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 406:
                        ToastUtil.makeText(
                                PGGroupConversationActivity.this,
                                R.string.toast_pg_send_msg_sensitive_word,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 433:
                        ToastUtil.makeText(
                                PGGroupConversationActivity.this,
                                R.string.toast_pg_send_msg_uplimit_frequence,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 504:
                        ToastUtil.makeText(
                                PGGroupConversationActivity.this,
                                R.string.toast_pg_send_msg_response_timeout,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;

                    }

                }
            }
        });

        // The input box is cleared right after the send is queued, without waiting for the
        // callback.
        if (clearText) {
            mMessageContentEditText.setText(null);
        }
    }

    @Override
    protected void sendFetionSMSMessage(String text, boolean clearText) {
        // Empty or null text sends nothing; otherwise the SMS box is cleared before the send is
        // queued and the list is repositioned after it.
        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent(
                    "cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE");
            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", text);
            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
            intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                    "text/sms");
            mSmsContentEditText.setText("");
            sendAction(intent, new BaseActivity.ActionCallback() {

                @Override
                public void onActionResult(Intent result) {
                    int status = result.getIntExtra(
                            "cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                    switch (status) {
                    case 486:
                        break;
                    default:
                        break;
                    }

                }

            });
            positionListView();
        }

    }

    @Override
    protected void onInputModeSwitch(int newMode) {
        // After the base switch, mode 0 adds abilities 0, 1, 2, 7 and 5 and mode 1 adds only 7 and
        // 5; other modes add nothing here.
        super.onInputModeSwitch(newMode);
        switch (newMode) {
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
        }
    }

    @Override
    protected boolean canSwitchToInputMode(int mode) {
        // Mode 0 is always allowed and mode 1 only when isCM() is true, with a toast on refusal;
        // any other mode keeps the base class's answer.
        boolean flag = super.canSwitchToInputMode(mode);
        switch (mode) {
        case 0:
            flag = true;
            break;

        case 1:
            // SMS input is only allowed for China Mobile users
            flag = isCM();
            if (!flag) {
                ToastUtil.makeText(
                        PGGroupConversationActivity.this,
                        R.string.toast_pg_sms_not_cm_user,
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return flag;
    }

    /**
     * Reads the carrier column of the signed-in user's row, found by appending Config.getUserId()
     * as a numeric id. CMCC or CMHK gives true and any other carrier gives false, while a null
     * cursor or no row gives true, so SMS mode stays open when the carrier is unknown.
     * Long.valueOf throws NumberFormatException if the id is not numeric.
     */
    private boolean isCM() {
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(
                    ContentUris.withAppendedId(ProviderUris.userUri, Long
                            .valueOf(Config.getUserId())),
                    new String[] { "carrier" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String carrier = cursor.getString(0);
                boolean flag = "CMCC".equals(carrier)
                        || "CMHK".equals(carrier);
                return !flag ? false : true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return true;
    }

    @Override
    protected void onTitleBackPressed() {
        super.onTitleBackPressed();
        // Hides the soft keyboard tied to the message input's window after the base back handling.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(
                mMessageContentEditText.getWindowToken(), 0);

    }

    /**
     * Mirror of the copy in onResume: the shared list, default and size keys are stored back as
     * grouplist, groupdefault and groupsize. mSPUtil is created here if onResume has not set it.
     */
    private void saveOpenApi() {
        if (mSPUtil == null) {
            mSPUtil = new PreferenceHelper(this, "OpenApiIcon");
        }
        String lis = mSPUtil.getString("list", "1235");
        int de = mSPUtil.getInt("default", 0);
        int iconSize = mSPUtil.getInt("size", 4);
        mSPUtil.putInt("groupsize", iconSize);
        mSPUtil.putInt("groupdefault", de);
        mSPUtil.putString("grouplist", lis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = super.onKeyDown(keyCode, event);
        return flag;
    }

}
