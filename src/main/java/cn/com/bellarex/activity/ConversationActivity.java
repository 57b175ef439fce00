/*
 * Runs a one-to-one chat screen for the peer in mTarget. It loads the peer's contact and message
 * rows and picks the screen title. It also decides whether SMS input may open, based on both
 * sides' carrier values and the peer's SMS status. Every outgoing item (text, SMS, media, or the
 * three-stage audio upload) becomes an intent with one shared send action, handed to sendAction,
 * with results returned through callbacks. Building the title-bar menu stores the peer number in
 * mMobileNumber, which the call dialogs read later. A receiver registered in onCreate and removed
 * in onDestroy keeps smsOnline current, and onResume and onPause copy an ability list between two
 * sets of preference keys.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.adapter.ConversationAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.logic.MessageSendLogic;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.PreferenceHelper;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.util.audio.AmrRecorder;
import cn.com.bellarex.view.FetionConversationTitleRightContextView;
import cn.com.bellarex.view.gif.EmotionParser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Subclass of BaseConversationUiActivity that overrides the title, adapter, input-mode checks and
 * every send method for the single peer held in mTarget.
 */
public class ConversationActivity extends BaseConversationUiActivity {
    public static final String TAG = "ConversationActivity";

    /**
     * Positions in the call_telephone item list shown by DIALOG_TEL_LIST; the click handler maps
     * the tapped index onto these, so the array resource order must match them.
     */
    private static final int CALL_DIRECT = 0;
    private static final int CALL_WITH_17951 = 1;
    private static final int CALL_WITH_12593 = 2;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog; any other id is handed to the
     * base class.
     */
    private static final int DIALOG_TEL_LIST = 9;
    private static final int DIALOG_TEL_EDIT = 10;

    /**
     * Labels for the call dialog, loaded once in onCreate from the call_telephone array.
     */
    private String[] itemNameList = null;
    /**
     * The peer's carrier and SMS status, read in onCreate; smsOnline is re-read whenever the
     * status broadcast arrives, and both stay null when the contact row is missing.
     */
    private String carrier = null;
    private String smsOnline = null;

    /**
     * Created on the first getConversationAdapter call and released in onDestroy.
     */
    private ConversationAdapter mConversationAdapter = null;
    private BroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Peer number, filled while the title-bar menu is built and read later by the call dialogs; it
     * stays null until the menu has been built.
     */
    private String mMobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings are made before super.onCreate, so they are already in place while the
        // base class initialises.
        requestFetionFeature(7);
        mTypeOfActivity = 2;
        super.onCreate(savedInstanceState);

        // mTarget is only read after super.onCreate, and it must parse as a decimal int here,
        // otherwise NumberFormatException ends onCreate.
        AppUtils.cancelNotification(this, Integer.parseInt(mTarget));

        itemNameList = this
                .getResources()
                .getStringArray(R.array.call_telephone);

        // Two asynchronous queries on the shared handler; tokens 0 and 1 tell the contact-row
        // result apart from the message-row result when each completes.
        mQueryHandler.startQuery(0, null, ProviderUris.contactUri, null, "user_id = ? ", new String[]{mTarget}, null);
        mQueryHandler.startQuery(1, null, ProviderUris.messageViewUri, null, "target = ? ", new String[]{mTarget}, null);

        // A one-off synchronous read: the peer's carrier goes into carrier, and its SMS status
        // goes into smsOnline. Both stay null if its row is missing, which canSwitchToInputMode
        // then treats as not eligible.
        Cursor cursor = this.getContentResolver().query(ProviderUris.contactUri,
                new String[]{"carrier", "sms_online_status"},
                "user_id=?", new String[]{mTarget},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                carrier = cursor.getString(0);
                // Carrier is read by projection index 0 and the status by column name; both agree
                // with the projection order above.
                smsOnline = cursor.getString(cursor
                        .getColumnIndex("sms_online_status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Limits come from server config for the logged-in name, with 400 and 350 characters as
        // defaults; Integer.valueOf throws if a stored value is not numeric.
        mMessageContentEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Integer.valueOf(ServerConfig.getString(this, AccountState.getLoginName(), "max-msg-length", "400")))});

        mSmsContentEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Integer.valueOf(ServerConfig.getString(this, AccountState.getLoginName(), "max-sms-length", "350")))});

        // The null checks keep one filter and one receiver for the activity's life, and both are
        // registered once at the end of onCreate.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("cn.com.bellarex.logic.MessageLogic.EXTRA_UPDATE_ONLINE_STATUS");
        }

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, " Conversation activity receive action = " + action);
                    }
                    // 接收广播更新会话Activity
                    if ("cn.com.bellarex.logic.MessageLogic.EXTRA_UPDATE_ONLINE_STATUS".equals(action)) {
                        // Re-queries only the status column; if the row is gone, smsOnline keeps
                        // its previous value, so a later SMS-mode check uses the last known
                        // status.
                        Cursor cursorTemp = getContentResolver()
                                .query(ProviderUris.contactUri,
                                        new String[]{"sms_online_status"},
                                        "user_id=?",
                                        new String[]{mTarget},
                                        null);
                        try {
                            if ((cursorTemp != null) && cursorTemp.moveToFirst()) {
                                smsOnline = cursorTemp.getString(cursorTemp
                                        .getColumnIndex("sms_online_status"));
                            }
                        } catch (Exception ex) {
                            // Query or column errors are only logged, and only when debug logging
                            // is on, leaving smsOnline unchanged.
                            if (DebugLog.enabled) {
                                DebugLog.error(TAG, ex.getMessage());
                            }
                        } finally {
                            if (cursorTemp != null) {
                                cursorTemp.close();
                            }
                        }
                    }
                }
            };
        }

        // Paired with unregisterReceiver in onDestroy, so status updates keep arriving while the
        // activity is paused.
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onResume() {

        // A fresh helper on the "OpenApiIcon" preferences on each resume; saveOpenApi reuses this
        // instance when onPause runs.
        mSPUtil = new PreferenceHelper(ConversationActivity.this, "OpenApiIcon");
        String list;
        int defaultPosition, size;
        // Defaults when nothing was saved yet: list "12345", default position 0, size 5.
        list = mSPUtil.getString("messagelist", "12345");
        defaultPosition = mSPUtil.getInt("messagedefault", 0);
        size = mSPUtil.getInt("messagesize", 5);

        // Copies the saved "message" values into the plain "size", "default" and "list" keys
        // before super.onResume runs; saveOpenApi copies them back the other way on pause.
        mSPUtil.putInt("size", size);
        mSPUtil.putInt("default", defaultPosition);
        mSPUtil.putString("list", list);
        super.onResume();

        // Digits are taken from the right, once per character of list: "12345" calls addAbility
        // with 5, 4, 3, 2, 1 in that order, and "0123" parses to 123 and yields 3, 2, 1, 0.
        // parseInt throws on non-numeric text or a value beyond int range.
        int list_int = Integer.parseInt(list);
        for (int i = 0; i < list.length(); i++) {
            int j = list_int % 10;
            list_int = list_int / 10;
            addAbility(j);
        }
        // Cleared again on every resume with the same id derived from mTarget as in onCreate.
        AppUtils.cancelNotification(this, Integer.valueOf(mTarget));
    }

    @Override
    public String getConversationTitle() {
        // The base title survives only when mNameCursor is null, empty, or throws before the next
        // assignment; otherwise sid becomes the fallback.
        String title = super.getConversationTitle();
        try {
            if (mNameCursor != null && mNameCursor.moveToFirst()) {
                String sid = mNameCursor
                        .getString(mNameCursor.getColumnIndex("sid"));
                String localName = mNameCursor.getString(mNameCursor.getColumnIndex("local_name"));

                String nickName = mNameCursor.getString(mNameCursor.getColumnIndex("nick_name"));
                String mobileNum = mNameCursor.getString(mNameCursor.getColumnIndex("mobile_no"));
                title = sid;
                // Priority is local name (returned at once), then nick name, then mobile number,
                // then sid; null, empty and whitespace-only values are skipped.
                if (!TextUtils.isEmpty(localName) && localName.trim().length() > 0) {
                    return localName;
                } else if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
                    title = nickName;
                } else if (!TextUtils.isEmpty(mobileNum) && mobileNum.trim().length() > 0
                        && RegexUtil.matches("^[1][3-8]+\\d{9}$", mobileNum)) {
                    // The number is used only if it matches: a 1, one or more digits from 3 to 8,
                    // then nine digits. For example, "13800000000" passes as 1, then 3, then
                    // 800000000, while "12000000000" fails on its second digit.
                    title = mobileNum;
                }
            }
        } catch (Exception ex) {
            // An exception leaves title holding whatever it had when the failure hit, which may
            // already be sid.
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "class DiscussGroupConversationActivity method getConversationTitle() has exception:" + ex.getMessage());
            }
        }
        return title;
    }

    @Override
    protected String getSendMessageAction() {
        // The same action string that every send method in this class puts on its intents.
        return "cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE";
    }

    @Override
    protected CursorAdapter getConversationAdapter(Cursor cursor) {
        // The adapter is built only on the first call; later calls return it unchanged and ignore
        // the cursor argument.
        if (mConversationAdapter == null) {
            mConversationAdapter = new ConversationAdapter(this, cursor, mConversationListView, mMessageBodyClickListener, false);
        }
        return mConversationAdapter;
    }

    @Override
    protected void onPause() {

        // Copies the working ability keys back to the "message" keys that onResume reads the next
        // time the screen returns.
        saveOpenApi();
        super.onPause();
    }

    @Override
    protected boolean canSwitchToInputMode(int mode) {
        // The base result is returned only for modes other than 0 and 1; for mode 1 a passing
        // check sets can to true and falls through past the switch.
        boolean can = super.canSwitchToInputMode(mode);
        switch (mode) {
            case 0:
                return true;
            case 1:
                try {
                    // Reads the logged-in user's own carrier; the cursor lives in the mCursorSMS
                    // field and the finally block closes it on every path out of this case.
                    mCursorSMS = getContentResolver()
                            .query(ContentUris.withAppendedId(ProviderUris.userUri,
                                    Long.valueOf(Config.getUserId())),
                                    new String[]{"carrier"},
                                    null,
                                    null,
                                    null);
                    if (mCursorSMS != null && mCursorSMS.moveToFirst()) {
                        // This local carrier is the user's own value and shadows the field, which
                        // is why the peer check below uses this.carrier.
                        String carrier = mCursorSMS.getString(0);
                        if (!("CMCC".equals(carrier)
                                || "CMHK".equals(carrier))) {
                            // 中国移动才能发消息
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ToastUtil.makeText(ConversationActivity.this,
                                            R.string.activity_conversation_no_send_sms,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }, 400);

                            EventStats.onEvent(11518010002L);
                            can = false;
                            return false;
                        }
                        // The peer must have one of the same two carrier codes and an SMS status
                        // exactly equal to the compared string; a null carrier or status, as left
                        // by a missing contact row, fails this check.
                        if (!(("CMCC".equals(this.carrier)
                                || "CMHK"
                                .equals(this.carrier)) && "0.0:0:0"
                                .equals(smsOnline))) {
                            // 对方无法接收短信
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ToastUtil.makeText(ConversationActivity.this,
                                            R.string.activity_conversation_no_receive_sms,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }, 400);
                            can = false;
                            return false;
                        }
                        can = true;
                    } else {
                        // With no row for the user, the toast shows at once with no delay, and the
                        // same event as the own-carrier rejection is logged.
                        ToastUtil.makeText(this,
                                R.string.activity_conversation_no_send_sms,
                                Toast.LENGTH_SHORT)
                                .show();
                        EventStats.onEvent(11518010002L);
                        return false;
                    }
                } finally {
                    if (mCursorSMS != null) {
                        mCursorSMS.close();
                    }
                }
            default:
                break;
        }
        return can;
    }

    @Override
    protected void onInputModeSwitch(int mode) {
        super.onInputModeSwitch(mode);
        switch (mode) {
            case 0:
                // Mode 0 passes -1; mode 1 adds abilities 7 and 5 in that order and logs an event;
                // other modes only run the base switch.
                addAbility(-1);
                break;
            case 1:
                addAbility(7);
                addAbility(5);
                EventStats.onEvent(11518010001L);
                break;

            default:
                break;
        }
    }

    @Override
    protected FetionConversationTitleRightContextView onCreateFetionTitleRightContextView()
            throws Exception {
        FetionConversationTitleRightContextView.MenuBuilder builder = new FetionConversationTitleRightContextView.MenuBuilder(
                ConversationActivity.this);
        Cursor cursor = null;
        try {
            // The target is read from the launching intent extra here, not from mTarget.
            String usreId = getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
            cursor = getContentResolver().query(ProviderUris.contactUri, null, "user_id = ?", new String[]{usreId}, null);
            if (cursor != null && cursor.moveToNext()) {
                mMobileNumber = cursor.getString(cursor.getColumnIndex("mobile_no"));
                // The call entry is added only for a number that is non-null, non-empty and not
                // "0"; mMobileNumber still keeps whatever the row holds when the entry is skipped.
                if ((mMobileNumber != null) && !(mMobileNumber.equals("")) && !("0".equals(mMobileNumber))) {
                    FetionConversationTitleRightContextView.MenuItem callItem = new FetionConversationTitleRightContextView.MenuItem();
                    callItem.titleRes = R.string.activity_conversation_popmenu_callphone;
                    callItem.iconRes = R.drawable.call_phone;
                    callItem.actionId = 240200002;
                    builder.addItemListener(callItem, new FetionConversationTitleRightContextView.MenuItemListener() {
                        @Override
                        public void onMenuItemClick(FetionConversationTitleRightContextView.MenuItem item, PopMenuDialog popMenuDialog) {
                            super.onMenuItemClick(item, popMenuDialog);
                            // Opens the number list dialog, which the dialog framework creates
                            // once through onCreateDialog and then reuses.
                            showDialog(DIALOG_TEL_LIST);
                        }
                    });

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FetionConversationTitleRightContextView.MenuItem invitedFriendItem = new FetionConversationTitleRightContextView.MenuItem();
        invitedFriendItem.titleRes = R.string.activity_conversation_popmenu_validatefriends;
        invitedFriendItem.iconRes = R.drawable.add_frends;
        invitedFriendItem.actionId = 240200007;
        builder.addItemListener(invitedFriendItem, new FetionConversationTitleRightContextView.MenuItemListener() {

            @Override
            public void onMenuItemClick(FetionConversationTitleRightContextView.MenuItem item, PopMenuDialog popMenuDialog) {
                super.onMenuItemClick(item, popMenuDialog);
                EventStats.onEvent(11517010017L);
                // The config key has no default; a missing value applies no limit. Any value of 30
                // or less shows the limit toast instead of opening the invite screen.
                String maxDiscussLimit = ServerConfig.getString(ConversationActivity.this, AccountState.getLoginName(), "max-join-discussgroup-count", null);
                int maxDiscussLimitCount = TextUtils.isEmpty(maxDiscussLimit) ? Integer.MAX_VALUE : Integer.parseInt(maxDiscussLimit);
                // For example, "30" shows the toast, while "31" or a missing value opens the
                // invite screen; non-numeric text makes parseInt throw.
                if (maxDiscussLimitCount <= 30) {
                    ToastUtil.makeText(ConversationActivity.this, R.string.dg_toast_more_than_group_limit, Toast.LENGTH_SHORT).show();
                } else {
                    doInvitedFriend();
                }
            }
        });

        FetionConversationTitleRightContextView.MenuItem showFriendMsg = new FetionConversationTitleRightContextView.MenuItem();
        showFriendMsg.titleRes = R.string.activity_conversation_popmenu_friend_message;
        showFriendMsg.iconRes = R.drawable.friend_message;
        showFriendMsg.actionId = 240200008;
        builder.addItemListener(showFriendMsg, new FetionConversationTitleRightContextView.MenuItemListener() {

            @Override
            public void onMenuItemClick(FetionConversationTitleRightContextView.MenuItem item, PopMenuDialog popMenuDialog) {
                super.onMenuItemClick(item, popMenuDialog);
                // Passes the peer id under the user-id extra so the contact screen opens on this
                // peer.
                Intent intent = new Intent(ConversationActivity.this, ContactInfoActivity.class);
                intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", mTarget);
                startActivity(intent);
            }
        });

        FetionConversationTitleRightContextView.MenuItem clearConversationItem = new FetionConversationTitleRightContextView.MenuItem();
        clearConversationItem.titleRes = R.string.activity_conversation_popmenu_delete_record_message;
        clearConversationItem.iconRes = R.drawable.delete_conversationlist_icon;
        clearConversationItem.actionId = 240200009;
        builder.addItemListener(clearConversationItem, new FetionConversationTitleRightContextView.MenuItemListener() {

            @Override
            public void onMenuItemClick(FetionConversationTitleRightContextView.MenuItem item, PopMenuDialog popMenuDialog) {
                super.onMenuItemClick(item, popMenuDialog);
                // Checks the rich-text, message and recent-conversation tables in turn for this
                // peer; only when all three are empty does it toast and stop, otherwise the
                // still-open cursor is closed below and confirmation is requested.
                Cursor cursor = getContentResolver().query(ProviderUris.richTextMessageUri, null, "conversation_id in (select _id from message where target = ?) ", new String[]{mTarget}, null);
                if (cursor.getCount() == 0) {
                    cursor.close();
                    cursor = getContentResolver().query(ProviderUris.messageUri, null, "target = ? ", new String[]{mTarget}, null);
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        cursor = getContentResolver().query(ProviderUris.recentConversationUri, null, "target = ?", new String[]{mTarget}, null);
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            Toast.makeText(ConversationActivity.this, R.string.no_conversationlist_string, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                cursor.close();

                new AlertDialogF.AlertDialogBuilder(ConversationActivity.this)
                        .setTitle(R.string.title_conversation_delete_msg)
                        .setMessage(R.string.activity_delete_record_dialog_body_message)
                        .setPositiveButton(R.string.activity_conversation_clear_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 流量统计
                                        EventTracker
                                                .onEvent(240200010);
                                        // Rich-text rows go first because their condition selects
                                        // conversation ids from this target's message rows;
                                        // deleting those message rows first would leave the
                                        // rich-text rows unmatched.
                                        ContentResolver cr = getContentResolver();
                                        // 删除记录
                                        cr.delete(ProviderUris.richTextMessageUri,
                                                "conversation_id"
                                                        + " in (select _id from message where target = ?) ",
                                                new String[]{mTarget});
                                        cr.delete(ProviderUris.messageUri, "target"
                                                + " = ? ", new String[]{mTarget});
                                        cr.delete(ProviderUris.recentConversationUri,
                                                "target" + " = ?",
                                                new String[]{mTarget});

                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 流量统计
                                EventTracker
                                        .onEvent(240200011);
                            }
                        })
                        .create(R.style.FetionTheme_Dialog_Alert).show();
            }
        });

        // Menu order follows the addItemListener calls: call (when shown), invite, contact info,
        // clear history.
        FetionConversationTitleRightContextView bar = builder.build();
        bar.setImageResource(R.drawable.contact_and_conversationlist_header_more_drawable);
        bar.setTitleBar(mTitleBarView);
        return bar;
    }

    private void doInvitedFriend() {
        // Leaves the current base-class mode before launching the multi-select screen with the
        // peer as its only preselected entry.
        super.exitMode();
        ArrayList<Integer> userList = new ArrayList<Integer>();
        userList.add(Integer.valueOf(mTarget));

        Intent intent = new Intent(this, MultiselectActivity.class);
        intent.putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE", 3);
        intent.putExtra("selected_contact", userList);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TEL_LIST:
                // Built once per id, so the labels are the ones loaded in onCreate, while the
                // number itself is read from mMobileNumber at click time.
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.call_telephone)
                        .setItems(itemNameList, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                switch (whichButton) {
                                    case CALL_DIRECT:
                                        EventTracker.onEvent(240200003);
                                        makeACall(ConversationActivity.this, mMobileNumber);
                                        break;

                                    case CALL_WITH_17951:
                                        EventTracker.onEvent(240200004);
                                        // The prefixed variants join the digits directly in front
                                        // of the stored number, with no separator.
                                        makeACall(ConversationActivity.this, "17951" + mMobileNumber);
                                        break;
                                    case CALL_WITH_12593:
                                        EventTracker.onEvent(240200005);
                                        makeACall(ConversationActivity.this, "12593" + mMobileNumber);
                                        break;
                                }
                            }
                        })
                        .create(R.style.FetionTheme_Dialog_Alert);
                break;
            case DIALOG_TEL_EDIT:
                LayoutInflater factory = LayoutInflater.from(this);
                // Reuses a two-field edit layout: only the first field stays visible, prefilled
                // with the peer number, while the second field and both labels are hidden.
                final View textEntryView = factory.inflate(R.layout.alertdialog_edit_text, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textEntryView.setLayoutParams(layoutParams);

                final EditText usernameEdit = (EditText) textEntryView.findViewById(R.id.edittext_username_edit);
                usernameEdit.setText(mMobileNumber);
                TextView password_view = (TextView) textEntryView.findViewById(R.id.password_view);
                EditText password_edit = (EditText) textEntryView.findViewById(R.id.edittext_impresa_edit);
                TextView username_view = (TextView) textEntryView.findViewById(R.id.username_view);
                password_edit.setVisibility(View.GONE);
                password_view.setVisibility(View.GONE);
                username_view.setVisibility(View.GONE);
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.ip_call_item_edit).setView(textEntryView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Input is trimmed; an empty result shows a toast instead of
                                // dialing.
                                String telNumber = usernameEdit.getText().toString().trim();
                                if ("".equals(telNumber)) {
                                    ToastUtil.makeText(ConversationActivity.this,
                                            R.string.phone_call_error_input_number,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    makeACall(ConversationActivity.this, telNumber);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        })
                        .create(R.style.FetionTheme_Dialog_Alert);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Static and public, taking the context as a parameter. A null context returns silently, a
     * null or empty number shows a toast, and a false result from AppUtils.dial shows the
     * cannot-connect toast.
     */
    public static final void makeACall(final Context context,
                                       final String mobileNum) {
        if (context == null) {
            return;
        }
        if (mobileNum == null || mobileNum.length() == 0) {
            ToastUtil.makeText(context, R.string.phonenumber_cannot_null,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.dial(context, mobileNum)) {
            ToastUtil.makeText(context, R.string.cannot_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updateAudioPlayStatus(long conversationId) {
        // Sets click_status to 1 on every rich-text row of the given conversation, not on a single
        // message.
        ContentValues cv = new ContentValues();
        cv.put("click_status", 1);
        getContentResolver().update(ProviderUris.richTextMessageUri, cv, "conversation_id = ? ", new String[]{String.valueOf(conversationId)});
    }

    @Override
    protected void sendFetionTextMessage(String body, boolean clearTxt) {
        // Both the raw body and the emotion-resolved body go on the intent. The content type comes
        // from the resolved one: html-fragment when MessageSendLogic finds an image object in it,
        // plain text otherwise.
        String formatBody = EmotionParser.getInstance(getApplicationContext()).resolveEmotionTag(body);
        Intent sendMessageIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", body);
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT", formatBody);

        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        if (MessageSendLogic.isImageObject(formatBody)) {
            sendMessageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "text/html-fragment");
        } else {
            sendMessageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "text/plain");
        }
        sendAction(sendMessageIntent);
        // The text box is cleared only on request, after the intent has been handed to sendAction.
        if (clearTxt) {
            mMessageContentEditText.setText(null);
        }
    }

    @Override
    protected void sendFetionSMSMessage(String content, boolean clearTxt) {
        // Null or empty content sends nothing and leaves the SMS field untouched.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent sendMessageIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", content);
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendMessageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "text/sms");
        // The SMS field is emptied before the send result is known, so a rejected send does not
        // bring the text back.
        mSmsContentEditText.setText("");
        sendAction(sendMessageIntent, new BaseActivity.ActionCallback() {
            @Override
            public void onActionResult(Intent resultIntent) {
                // Status 486 is the only result acted on, showing the too-frequent toast; a
                // missing status reads as -1 and is ignored.
                if (resultIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1) == 486) {
                    ToastUtil.makeText(ConversationActivity.this, R.string.activity_conversation_send_sms_frequently, Toast.LENGTH_SHORT).show();
                }
            }
        });
        positionListView();
    }

    @Override
    protected void sendFetionMediaMessage(String userId, MediaMsg msg) {
        Intent sendMessageIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        // Uses the userId argument as the target rather than mTarget, and sends the built media
        // message as content of type text/object.
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", MediaMsg.buildMsg(msg));
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", userId);
        sendMessageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "text/object");
        sendMessageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.MESSAGE_MEDIA_SELF", true);
        sendAction(sendMessageIntent);
    }


    @Override
    public void sendAudioCreateMessage(final long recordThreadId, final String filePath) {
        // Audio goes out in three stages on the same action, told apart by the sign extra: 0
        // creates the message from the file path, 1 carries each numbered packet, and 2 finishes
        // with packet count, retry count and duration.
        Intent sendAudioMessageCreateIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "audio");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_SIGN", 0);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", filePath);
        sendAction(sendAudioMessageCreateIntent, new BaseActivity.ActionCallback() {

            @Override
            public void onActionResult(Intent resultIntent) {
                // On 200, the recorder registered for this record thread is told to finish with
                // the returned conversation id; a recorder no longer in the map is skipped.
                int statueCode = resultIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                if (statueCode == 200) {

                    AmrRecorder recorder = mAudioRecordThreadMap.get(String.valueOf(recordThreadId));
                    if (recorder != null) {
                        recorder.requestFinish(resultIntent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID"));
                    }
                } else {
                    // -1 means no message id was returned and nothing is updated.
                    long messageId = resultIntent.getLongExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_ID", -1);
                    // Any status other than 200 marks the message row with send status 3 when an
                    // id came back, and always switches the recording hint to the retry text.
                    if (messageId != -1) {
                        ContentResolver resolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("send_status", 3);
                        resolver.update(ProviderUris.messageUri, values, "_id=? ",
                                new String[]{String.valueOf(messageId)});
                    }
                    mRecordAudioHint.setText(R.string.activity_conversation_record_audio_retry);
                }
            }
        });
        // Scrolls the list after a 600 ms delay, giving the new row time to appear.
        positionListViewPostDelayed(600);
    }

    @Override
    public void sendAudioBodyMessage(final byte[] packageData, final int index, final String audioMessageConversationId) {
        // Each packet carries its index and the conversation id from the create stage; no callback
        // is registered, so per-packet results are not checked here.
        Intent sendAudioMessageCreateIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "audio");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_SIGN", 1);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_CONTENT", packageData);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_CONTENT_INDEX", index);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", audioMessageConversationId);

        sendAction(sendAudioMessageCreateIntent);
    }

    @Override
    public void sendAudioFinishMessage(final int totalCount,
                                       final int retry, final String mesasgeResource,
                                       final long recordThreadId,
                                       final String uuid,
                                       final long timeLength) {
        // The first finish message carries fail flag 0; resends through the overload below carry
        // 1.
        LogUtil.logAction("用户发送语音消息");
        Intent sendAudioMessageCreateIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "audio");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_SIGN", 2);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_FAIL", 0);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_PACKAGE_SIZE", totalCount);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_RETYR_TIMES", retry);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", mesasgeResource);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", uuid);
        // The duration is converted through its decimal text to Short, which throws
        // NumberFormatException for values outside -32768 to 32767.
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_TIME_LENGTH", Short.valueOf(String.valueOf(timeLength)));

        // Status 200 removes the recorder from the map, ending the upload. Status 201 with a
        // returned retry count of at most 3, and not -1, resends each packet index the reply
        // lists, then sends another finish.
        sendAction(sendAudioMessageCreateIntent, new BaseActivity.ActionCallback() {

            @Override
            public void onActionResult(Intent resultIntent) {
                int statueCode = resultIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                int retry = resultIntent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_RETYR_TIMES", -1);
                if (statueCode == 200) {
                    mAudioRecordThreadMap.remove(String.valueOf(recordThreadId));
                } else if (statueCode == 201 && (retry <= 3 && retry != -1)) {
                    ArrayList<Integer> integerList = resultIntent.getIntegerArrayListExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_REPEATED_INDEX");
                    if (integerList != null && integerList.size() > 0) {
                        AmrRecorder mAmrRecorder = mAudioRecordThreadMap.get(String.valueOf(recordThreadId));
                        Vector<byte[]> buffers = mAmrRecorder.getBuffers();
                        if (buffers != null) {

                            for (Integer index : integerList) {
                                // Reported indexes are 1-based: index 1 reads buffers.get(0), and
                                // index 0 would throw.
                                byte[] data = buffers.get(index - 1);
                                sendAudioBodyMessage(data, index, mesasgeResource);
                            }
                            // Passes the buffer count rather than the original totalCount, plus
                            // retry + 1: a reply with retry 3 leads to a resend marked 4, and a
                            // reply carrying 4 no longer passes the retry check.
                            sendAudioFinishMessage(buffers.size(), retry + 1, mesasgeResource, recordThreadId, uuid, timeLength, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 重发语音录制完成的消息
     */
    public void sendAudioFinishMessage(final int totalCount,
                                       final int retry, final String mesasgeResource,
                                       final long recordThreadId,
                                       final String uuid,
                                       final long timeLength, boolean isRetry) {
        // Same finish message as the first overload, but with the fail flag set to 1; its callback
        // applies the same 200 and 201 handling and calls this overload again for further rounds.
        Intent sendAudioMessageCreateIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE", "audio");
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_SIGN", 2);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_FAIL", 1);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mTarget);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_PACKAGE_SIZE", totalCount);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_RETYR_TIMES", retry);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", mesasgeResource);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", uuid);
        sendAudioMessageCreateIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_TIME_LENGTH", Short.valueOf(String.valueOf(timeLength)));

        sendAction(sendAudioMessageCreateIntent, new BaseActivity.ActionCallback() {

            @Override
            public void onActionResult(Intent resultIntent) {
                int statueCode = resultIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                int retry = resultIntent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_RETYR_TIMES", -1);
                if (statueCode == 200) {
                    mAudioRecordThreadMap.remove(String.valueOf(recordThreadId));
                } else if (statueCode == 201 && (retry <= 3 && retry != -1)) {
                    ArrayList<Integer> integerList = resultIntent.getIntegerArrayListExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_REPEATED_INDEX");
                    if (integerList != null && integerList.size() > 0) {
                        AmrRecorder mAmrRecorder = mAudioRecordThreadMap.get(String.valueOf(recordThreadId));
                        Vector<byte[]> buffers = mAmrRecorder.getBuffers();
                        if (buffers != null) {

                            for (Integer index : integerList) {
                                byte[] data = buffers.get(index - 1);
                                sendAudioBodyMessage(data, index, mesasgeResource);
                            }
                            sendAudioFinishMessage(buffers.size(), retry + 1, mesasgeResource, recordThreadId, uuid, timeLength, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Preferences helper on the "OpenApiIcon" file, assigned in onResume and created here lazily
     * if saveOpenApi runs before any resume.
     */
    private PreferenceHelper mSPUtil;

    private void saveOpenApi() {
        int default_position, size;
        String list;
        if (mSPUtil == null) {
            mSPUtil = new PreferenceHelper(ConversationActivity.this, "OpenApiIcon");
        }
        // Reads the working keys with the same defaults onResume uses and writes them to the
        // "message" keys, mirroring the copy in onResume.
        list = mSPUtil.getString("list", "12345");
        default_position = mSPUtil.getInt("default", 0);
        size = mSPUtil.getInt("size", 5);


        mSPUtil.putInt("messagesize", size);
        mSPUtil.putInt("messagedefault", default_position);
        mSPUtil.putString("messagelist", list);

    }

    @Override
    protected void onDestroy() {
        // Releases the adapter created in getConversationAdapter, then unregisters the receiver
        // registered in onCreate, before the base destroy runs.
        mConversationAdapter.destory();
        mConversationAdapter = null;
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
