/*
 * Shows one group's profile, which is its name, number, notice or introduction, member count,
 * avatar and message-receive policy, and offers actions to clear its chat history, apply to join,
 * quit or delete, and change the receive policy. The data comes from the group's row in the local
 * provider, found by mUri and kept current by a content observer. When no such row exists, it
 * comes from the launching intent's extras instead. Each action goes out through sendAction, and
 * its callback shows a toast and updates or deletes provider rows keyed by the same mUri.
 * mIsApplyer and msgReceive are set while a row is read and then steer the exit dialog's wording
 * and the policy dialog's preselected item.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.Md5Util;

import java.io.File;

/**
 * Screen for one group, keyed by mUri, that every query, delete, update and action intent in this
 * class uses as its group identifier.
 */
public class PGroupInfoActivity extends BaseActivity
{
    //用于显示群组资料的类型,SHOW_INFO_BY_URI代表传入的是Uri，其他的都可以通过它获取
    public static final String           SHOW_INFO_BY_URI        = "SHOW_INFO_BY_URI";
    /**
     * Intent extras read only when showing a group that has no local row, except SHOW_INFO_NAME,
     * which is also sent as the nickname in the join request.
     */
    public static final String           SHOW_INFO_NAME          = "SHOW_INFO_NAME";
    public static final String           SHOW_INFO_INTRODUCE     = "SHOW_INFO_INTRODUCE";
    public static final String           SHOW_INFO_MEMBERS       = "SHOW_INFO_MEMBERS";
    public static final String           SHOW_INFO_PHOTO_URL     = "SHOW_INFO_PHOTO_URL";
    public static final String           ACTION_FROM_CONVERSATION= "ACTION_FROM_CONVERSATION";

    //群组Id
    private String                       mPGroupID;
    //群组名称
    private String                       mPGroupName;
    //群组公告
    private String                       mPGroupNoticeContent;
    //群组待审通过也显示介绍
    private String                       mPGroupIntroduceContent;
    //群组成员数量
    private String                       mPGroupMemberNum;
    private TextView                     mPGroupNameTextView;
    private ImageView                    mPGroupNameEdit;
    private View                         mPGroupIDLine;
    private TextView                     mPGroupIDTextView;
    private TextView                     mPGroupNoticeTextView;
    private ImageView                    mPGroupNoticeEdit;
    private LinearLayout                 mPGroupLookMembersLinear;
    private TextView                     mPGroupMembersNumTextView;
    private ImageView                    mPGroupLookMembers;
    private Button                       mPGroupRecordClear;
    private RelativeLayout               mPGroupReceiveMessageLiear;
    private TextView                     mPGroupReceiveMessageSwitch;
    private ImageView                    mPGroupReceivebtn;
    private Button                       mPGroupJoin;
    private Button                       mPGroupExitBtn;
    private ImageView                    mPortraitImageView;
    /**
     * Labels for the receive-policy dialog, reloaded from resources on every open of that dialog.
     */
    private String[]                     SET_VOICE_MODE          = null;
    /**
     * Value of the row's identity column; updateUserInfoInTime uses it to pick which action
     * buttons are shown.
     */
    private int                          mIdentity;
    /**
     * The row's msg_receive_policy, expected to be 1, 2 or 3; the policy dialog preselects item
     * msgReceive - 1, so policy 2 checks item 1.
     */
    private int                          msgReceive;
    private boolean                      mIsApplyer;                                 //判断用户角色是否申请人
    /**
     * Group identifier shared by every query, delete and action in this screen; set in onCreate
     * before any of them run.
     */
    private String                       mUri;

    private Handler                      mHandler;
    /**
     * Managed cursor over this group's provider row; the observer requeries it and redraws the
     * screen from it.
     */
    private Cursor                       mCursor;
    /**
     * Directory holding cached avatars, named by the MD5 of the group uri plus Config.pngSuffix.
     */
    private File                         mPortraitDir;
    /**
     * Blocking spinner shown while a quit or policy-change action is pending and dismissed by the
     * matching result handler.
     */
    private ProgressDialogF              mProgressDialog;
    /**
     * Kept in a field so the item click listener built inside the same builder chain can cancel
     * the dialog that contains it.
     */
    private Dialog                       mSelectModeDialog;
    private ImageLoader2                 mFetionImageloader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pgroup_info);

        // The avatar directory is created up front so later cache files built in
        // updateUserInfoInTime have a parent to live in.
        mPortraitDir = Config.getPublicDir(Config.portraitDir);

        if (mPortraitDir != null && !mPortraitDir.exists())
        {
            mPortraitDir.mkdirs();
        }

        // The loader is created before any data path runs, because both initData and
        // showPGroupInfoFromUri call it.
        mFetionImageloader = ImageLoader2.getInstance(this.getApplication());

        setTitle(R.string.textview_pgroup_info);
        // Views must be bound before initData or showPGroupInfoFromUri, since both write into them
        // right away.
        findViews();

        // One dialog instance is reused for every pending action; it cannot be dismissed by
        // touching outside it, so the user waits for the result handler.
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(this.getString(R.string.activity_editusername_progress_dialog_body));

        // Default target is the conversation's target extra; a SHOW_INFO_BY_URI extra, if present,
        // replaces it below.
        mUri = getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
        // A non-null value here means the caller passed a group by uri and may also have supplied
        // its name, introduction, member count and photo as extras.
        String uriString = getIntent().getStringExtra(SHOW_INFO_BY_URI);

        // With a uri extra, the local table decides the source: an existing row is shown live
        // through initData, and a missing row is shown from intent extras only.
        if (uriString != null)
        {
            // 群组没有存入本地数据库时，直接显示传入的群资料
            mUri = uriString;
            String selection = "uri=?";
            String[] selectionArgs = new String[] { uriString };
            // Probe query only to learn whether the group has a local row; the rows themselves are
            // not read here.
            Cursor mQueryCursor = getContentResolver().query(ProviderUris.pgGroupUri, null, selection, selectionArgs, null);

            // A null cursor and an empty cursor are treated the same, so a failed query falls back
            // to the extras view.
            if (mQueryCursor == null || mQueryCursor.getCount() < 1)
            {
                // This path never calls initData, so no cursor or observer exists and mIdentity,
                // msgReceive and mIsApplyer keep their defaults of 0, 0 and false.
                showPGroupInfoFromUri(uriString);
                if (mQueryCursor != null)
                {
                    mQueryCursor.close();
                }
            }
            else
            {
                // The row exists, so the screen is driven by the provider rather than by the
                // extras.
                initData();
            }
        }
        else
        {
            // 如果不是从申请信息页面跳进来，则根据URI唯一码取数据库群信息
            initData();
        }
    }

    private void findViews()
    {
        mPortraitImageView = (ImageView) findViewById(R.id.imageview_pgroup_info_portrait);
        mPGroupNameTextView = (TextView) findViewById(R.id.textview_pgroup_info_name);
        mPGroupNameEdit = (ImageView) findViewById(R.id.imageview_edit_pgroup_info_name);
        // Click handlers are attached to the name-edit, notice-edit and member-list icons but do
        // nothing; updateUserInfoInTime also hides the two edit icons whenever a row is shown.
        mPGroupNameEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 群名暂不支持修改
            }
        });

        mPGroupIDLine = findViewById(R.id.settingdivier2);
        mPGroupIDTextView = (TextView) findViewById(R.id.textview_pgroup_num);

        mPGroupNoticeTextView = (TextView) findViewById(R.id.textview_pgroup_info_notice);
        mPGroupNoticeEdit = (ImageView) findViewById(R.id.imageview_pgroup_edit_notice);
        mPGroupNoticeEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 群公告暂不支持编辑
            }
        });

        mPGroupLookMembersLinear = (LinearLayout) findViewById(R.id.linear_pgroup_look_members);

        mPGroupMembersNumTextView = (TextView) findViewById(R.id.textview_pgroup_info_members_num);
        mPGroupLookMembers = (ImageView) findViewById(R.id.imageview_pgroup_look_members);
        mPGroupLookMembers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 查看群成员暂未开放
            }
        });

        // Clear-history button: after confirmation it deletes this group's rich-text rows,
        // messages and recent-conversation entry from the provider, and keeps the group row
        // itself.
        mPGroupRecordClear = (Button) findViewById(R.id.imageview_pgroup_record_clear);
        mPGroupRecordClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The clear only happens on the positive button; cancelling just reports an event
                // id through EventTracker.
                AlertDialogF dg = new AlertDialogF.AlertDialogBuilder(PGroupInfoActivity.this).setTitle(R.string.dg_group_clear_dialog_title)
                        .setMessage(R.string.textview_pgroup_info_record_clear_ask).setPositiveButton(R.string.pggroup_clear_message, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                EventStats.onEvent(11525030006L);//群会话“清除记录”
                                // Rich-text rows are deleted first because their filter is a
                                // subquery on message rows whose target is mUri; deleting the
                                // messages first would leave that subquery matching nothing and
                                // orphan the rich-text rows.
                                ContentResolver resolver = getContentResolver();
                                //清除富文本
                                resolver.delete(ProviderUris.richTextMessageUri, "conversation_id in (select "
                                        + "_id from message where target = ?) ", new String[] { mUri });
                                //清除消息
                                resolver.delete(ProviderUris.messageUri, "target = ? ", new String[] { mUri });
                                //清除最近联系人
                                resolver.delete(ProviderUris.recentConversationUri, "target = ?", new String[] { mUri });

                            }

                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.onEvent(300400006);
                            }
                        })

                        .create(R.style.FetionTheme_Dialog_Alert);
                // The dialog is non-blocking; the deletes run on the UI thread inside the
                // positive-button callback.
                dg.show();
            }
        });

        mPGroupReceiveMessageSwitch = (TextView) findViewById(R.id.switch_pgroup_voice_notify);
        mPGroupReceivebtn = (ImageView) findViewById(R.id.switch_pgroup_voice_notify_btn);

        // The row, the label and the icon share one listener, so tapping any of them opens the
        // same receive-policy dialog.
        mPGroupReceiveMessageLiear = (RelativeLayout) findViewById(R.id.linear_pgroup_info_receive_massage);
        mPGroupReceiveMessageLiear.setOnClickListener(mOnClickListener);
        mPGroupReceiveMessageSwitch.setOnClickListener(mOnClickListener);
        mPGroupReceivebtn.setOnClickListener(mOnClickListener);

        mPGroupJoin = (Button) findViewById(R.id.imageview_pgroup_add_group);
        // Join button: sends an apply-join action carrying the group uri and the name from the
        // SHOW_INFO_NAME extra, then reports the outcome through showJoinResult.
        mPGroupJoin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventTracker.onEvent(300200003);
                Intent applyJoinIntent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_APPLY_JOIN_GROUP");
                applyJoinIntent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI", mUri);
                // The nickname always comes from the intent, so when the screen was opened without
                // SHOW_INFO_NAME it is sent as null.
                applyJoinIntent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_NICKNAME", getIntent().getStringExtra(SHOW_INFO_NAME));
                // No progress dialog is shown for joining; the callback only toasts.
                sendAction(applyJoinIntent, new ActionCallback()
                {
                    @Override
                    public void onActionResult(Intent returnedIntent)
                    {
                        showJoinResult(returnedIntent);
                    }
                });
            }
        });

        mPGroupExitBtn = (Button) findViewById(R.id.btn_pgroup_info_exit);
        // Exit button: its title, message and confirm label read "delete" when mIsApplyer is true
        // and "exit" otherwise, but both choices send the same quit action.
        mPGroupExitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventStats.onEvent(11525030007L);
                // mIsApplyer is read each time the button is clicked, so the wording follows the
                // latest row seen by updateUserInfoInTime.
                AlertDialogF dg = new AlertDialogF.AlertDialogBuilder(PGroupInfoActivity.this)
                        .setTitle(mIsApplyer ? R.string.textview_pgroup_info_delete : R.string.textview_pgroup_info_exit)
                        .setMessage(mIsApplyer ? R.string.textview_pgroup_info_delete_ask : R.string.textview_pgroup_info_exit_ask)
                        .setPositiveButton(mIsApplyer ? R.string.pggroup_delete_message : R.string.pggroup_exit_message, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                EventTracker.onEvent(mIsApplyer ? 300400008 : 300400014);
                                // The spinner is shown before the action goes out and is dismissed
                                // in showExitResult.
                                mProgressDialog.show();
                                // The quit action identifies the group through the
                                // conversation-target extra, set to mUri.
                                Intent exitIntent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_PG_QUIT");
                                exitIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mUri);
                                sendAction(exitIntent, new ActionCallback()
                                {
                                    @Override
                                    public void onActionResult(Intent returnedIntent)
                                    {
                                        showExitResult(returnedIntent);
                                    }
                                });
                            }

                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.onEvent(mIsApplyer ? 300400009 : 300400015);
                            }
                        })

                        .create(R.style.FetionTheme_Dialog_Alert);
                dg.show();
            }

        });

    }

    /**
     * Handles the quit reply: on status 200 it wipes the group's provider data and closes the
     * screen; on any other status it toasts a failure and leaves everything unchanged.
     */
    private void showExitResult(Intent returnedIntent)
    {
        // Dismiss is guarded because the spinner may already be gone by the time the reply
        // arrives.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // A reply with no status extra reads as -1 and so falls to the failure branch.
        int statueCode = returnedIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
        switch (statueCode)
        {
        case 200:
            ToastUtil.makeText(this, mIsApplyer ? R.string.textview_pgroup_info_delete_success : R.string.textview_pgroup_info_exit_success, Toast.LENGTH_SHORT)
                    .show();
            ContentResolver resolver = getContentResolver();
            // The group row itself is removed on top of the same three history deletes used by the
            // clear button, which run in the same rich-text-first order.
            resolver.delete(ProviderUris.pgGroupUri, "uri = ? ", new String[]{mUri});
            //清除富文本
            resolver.delete(ProviderUris.richTextMessageUri, "conversation_id in (select "
                            + "_id from message where target = ?) ", new String[] { mUri });
            //清除消息
            resolver.delete(ProviderUris.messageUri, "target = ? ", new String[] { mUri });
            //清除最近联系人
            resolver.delete(ProviderUris.recentConversationUri, "target = ?", new String[] { mUri });

            // Closing here means the managed cursor and its observer do not outlive the deleted
            // row.
            finish();
            break;

        default:
            ToastUtil.makeText(this, mIsApplyer ? R.string.textview_pgroup_info_delete_fail : R.string.textview_pgroup_info_exit_fail, Toast.LENGTH_SHORT)
                    .show();
            break;
        }
    }

    /**
     * Handles the receive-policy reply; on success it writes the new policy into the local row,
     * which fires the cursor observer and relabels the switch through updateUserInfoInTime.
     */
    private void showChangeInfoResult(Intent returnedIntent)
    {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Missing status reads as -1, which toasts the update failure and leaves the stored policy
        // unchanged.
        int statueCode = returnedIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
        switch (statueCode)
        {
        case 200:
            ContentValues value = new ContentValues();
            // The new policy is read back from the reply under the conversation-target key, the
            // same key the request used to carry it; if the reply lacks it, 1 is stored.
            value.put("msg_receive_policy", returnedIntent.getIntExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", 1));
            // The row is changed only after the server accepted the change, so the label never
            // shows a policy that was rejected.
            getContentResolver().update(ProviderUris.pgGroupUri, value, "uri=?", new String[] { mUri });
            break;
        default:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_update_fail, Toast.LENGTH_SHORT).show();
            break;
        }

    }

    /**
     * Maps the join reply's status code to a toast; only codes 200, 409 and 522 also report an
     * event id through EventTracker.
     */
    private void showJoinResult(Intent returnedIntent)
    {
        // A reply with no status extra reads as -1 and gets the generic send-failure toast from
        // the default branch.
        int statueCode = returnedIntent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
        switch (statueCode)
        {
        case 200:
            EventTracker.onEvent(300200004);
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_ok, Toast.LENGTH_SHORT).show();
            break;
        case 400:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_request_format_error, Toast.LENGTH_SHORT).show();
            break;
        case 401:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_sensitive_word, Toast.LENGTH_SHORT).show();
            break;
        case 403:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join__forbidden, Toast.LENGTH_SHORT).show();
            break;
        case 404:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join__not_exist, Toast.LENGTH_SHORT).show();
            break;
        // Codes 409 and 461 show the same already-a-member text, but only 409 reports an event.
        case 409:
            EventTracker.onEvent(300200005);
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_already_member, Toast.LENGTH_SHORT).show();
            break;
        case 416:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_highrank_freeze, Toast.LENGTH_SHORT).show();
            break;
        case 461:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_already_member, Toast.LENGTH_SHORT).show();
            break;
        case 500:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_server_inner_error, Toast.LENGTH_SHORT).show();
            break;
        case 520:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_out_number, Toast.LENGTH_SHORT).show();
            break;
        case 521:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_all_refused, Toast.LENGTH_SHORT).show();
            break;
        case 522:
            EventTracker.onEvent(300200006);
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_send_max_limit, Toast.LENGTH_SHORT).show();
            break;
        case 523:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_need_beapplied, Toast.LENGTH_SHORT).show();
            break;
        // Small codes 1, 2 and 3 and code 202 carry request-state outcomes and are listed
        // alongside the error codes.
        case 3:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_wait_verify, Toast.LENGTH_SHORT).show();
            break;
        case 202:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_reapply_sucess, Toast.LENGTH_SHORT).show();
            break;
        case 1:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_agreed, Toast.LENGTH_SHORT).show();
            break;
        case 2:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_refused, Toast.LENGTH_SHORT).show();
            break;
        // Any code not listed above, including -1, ends here.
        default:
            ToastUtil.makeText(this, R.string.textview_pgroup_info_join_send_fail, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Public listener shared by the three receive-policy views; each click builds a fresh
     * single-choice dialog and a fresh update intent for mUri.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener()
                                                 {
                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         // Reloading the labels on every click keeps the
                                                         // array in step with the current resources.
                                                         SET_VOICE_MODE = getResources().getStringArray(R.array.select_mode);

                                                         final Intent changeIntent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_PG_UPDATE_PERSONALINFO");
                                                         changeIntent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI", mUri);
                                                         // The preselected index is msgReceive - 1, so when
                                                         // no row was ever read and msgReceive is 0 the index
                                                         // passed is -1.
                                                         mSelectModeDialog = new AlertDialogF.AlertDialogBuilder(PGroupInfoActivity.this)
                                                                 .setTitle(R.string.textview_pgroup_voice_title)
                                                                 .setSingleChoiceItems(SET_VOICE_MODE, msgReceive - 1, new DialogInterface.OnClickListener()
                                                                 {
                                                                     @Override
                                                                     public void onClick(DialogInterface dialog,
                                                                                         int which)
                                                                     {
                                                                         // Dialog item index maps to policy value index + 1:
                                                                         // item 0 sends 1, item 1 sends 2, item 2 sends 3,
                                                                         // and any other index sends nothing.
                                                                         switch (which)
                                                                         {
                                                                         case 0:
                                                                             // The policy value rides in the conversation-target
                                                                             // extra, which showChangeInfoResult reads back from
                                                                             // the reply.
                                                                             changeIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", 1);
                                                                             sendAction(changeIntent, new ActionCallback()
                                                                             {
                                                                                 @Override
                                                                                 public void onActionResult(Intent returnedIntent)
                                                                                 {
                                                                                     showChangeInfoResult(returnedIntent);
                                                                                 }
                                                                             });
                                                                             // The spinner is shown and the dialog closed after
                                                                             // the request is sent, so the reply's handler
                                                                             // dismisses the spinner.
                                                                             mProgressDialog.show();
                                                                             mSelectModeDialog.cancel();
                                                                             break;
                                                                         case 1:
                                                                             changeIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", 2);
                                                                             sendAction(changeIntent, new ActionCallback()
                                                                             {
                                                                                 @Override
                                                                                 public void onActionResult(Intent returnedIntent)
                                                                                 {
                                                                                     showChangeInfoResult(returnedIntent);
                                                                                 }
                                                                             });
                                                                             mProgressDialog.show();
                                                                             mSelectModeDialog.cancel();
                                                                             break;
                                                                         // Same request as the other items with policy 3; the
                                                                         // dialog is cancelled both before and after sending.
                                                                         case 2:
                                                                             changeIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", 3);
                                                                             mSelectModeDialog.cancel();
                                                                             sendAction(changeIntent, new ActionCallback()
                                                                             {
                                                                                 @Override
                                                                                 public void onActionResult(Intent returnedIntent)
                                                                                 {
                                                                                     showChangeInfoResult(returnedIntent);
                                                                                 }
                                                                             });
                                                                             mProgressDialog.show();
                                                                             mSelectModeDialog.cancel();
                                                                             break;
                                                                         }
                                                                     }
                                                                 })
                                                                 .create(R.style.FetionTheme_Dialog_Alert);
                                                         mSelectModeDialog.show();
                                                     }
                                                 };

    /**
     * Opens a live view of this group's row: queries it by mUri, hands the cursor to the activity
     * to manage, and redraws whenever the row changes, as after showChangeInfoResult writes a new
     * policy.
     */
    private void initData()
    {
        // Handler is created on the UI thread here, so observer callbacks run on that thread and
        // may touch views.
        mHandler = new Handler();
        mCursor = getContentResolver().query(ProviderUris.pgGroupUri, null, "uri=?", new String[] { mUri }, null);
        // The activity manages the cursor, deactivating and closing it along with its own
        // lifecycle.
        startManagingCursor(mCursor);
        // The observer requeries the same cursor instead of opening a new one, so mCursor stays
        // the single managed cursor.
        mCursor.registerContentObserver(new ContentObserver(mHandler)
        {
            @Override
            public void onChange(boolean selfChange)
            {
                super.onChange(selfChange);

                //视界整体退出会话时，包含系列关闭问题，无效刷新
                if (mCursor != null && !mCursor.isClosed())
                {
                    mCursor.requery();
                    updateUserInfoInTime(mCursor);
                }
            }
        });
        // First draw happens right away; later draws come from the observer.
        updateUserInfoInTime(mCursor);

    }

    /**
     * Fills the screen from the first row of the cursor: identity picks which buttons show, then
     * policy label, name, number, member count, notice or introduction, and avatar are read; with
     * no row only the avatar is loaded, by mUri.
     */
    private void updateUserInfoInTime(Cursor cursor)
    {
        // moveToFirst fails on an empty cursor, which sends control to the avatar-only branch, for
        // example after the row was deleted.
        if (cursor != null && cursor.moveToFirst())
        {
            // Identity values 1 to 5 each set a button layout; any other value leaves the
            // visibility as it was.
            mIdentity = cursor.getInt(cursor.getColumnIndex("identity"));
            switch (mIdentity)
            {
            case 1:
                mPGroupRecordClear.setVisibility(View.VISIBLE);
                mPGroupReceiveMessageLiear.setVisibility(View.VISIBLE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupExitBtn.setVisibility(View.GONE);
                break;
            case 2:
                mPGroupRecordClear.setVisibility(View.VISIBLE);
                mPGroupReceiveMessageLiear.setVisibility(View.VISIBLE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupExitBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                mPGroupRecordClear.setVisibility(View.VISIBLE);
                mPGroupReceiveMessageLiear.setVisibility(View.VISIBLE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupJoin.setVisibility(View.GONE);
                mPGroupExitBtn.setVisibility(View.VISIBLE);
                break;
            // Identity 4 is the only case that sets mIsApplyer; it hides clear-history and policy,
            // stretches the exit button to a weight of 1, and relabels it as delete.
            case 4:
                mPGroupRecordClear.setVisibility(View.GONE);
                mPGroupReceiveMessageLiear.setVisibility(View.GONE);
                // Width 0 with weight 1.0 makes the button take all free space in its LinearLayout
                // parent.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                mPGroupExitBtn.setLayoutParams(lparams);
                mPGroupExitBtn.setVisibility(View.VISIBLE);
                mPGroupExitBtn.setText(this.getString(R.string.textview_pgroup_info_delete));
                // Nothing in this class resets the flag to false, so after a row with identity 4
                // has been seen, later redraws keep the delete wording and the introduction text.
                mIsApplyer = true;
                break;
            // Identity 5 shows only the join button; the history, policy and exit controls are
            // hidden.
            case 5:
                mPGroupRecordClear.setVisibility(View.GONE);
                mPGroupReceiveMessageLiear.setVisibility(View.GONE);
                mPGroupExitBtn.setVisibility(View.GONE);
                mPGroupJoin.setVisibility(View.VISIBLE);
                mPGroupJoin.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

            // The edit icons are hidden for every identity, matching their no-op click handlers.
            mPGroupNameEdit.setVisibility(View.INVISIBLE);
            mPGroupNoticeEdit.setVisibility(View.INVISIBLE);

            msgReceive = cursor.getInt(cursor.getColumnIndex("msg_receive_policy"));

            // Only policies 1, 2 and 3 set a label; any other value keeps the text from the layout
            // or from the previous draw.
            if (msgReceive == 1)
            {
                mPGroupReceiveMessageSwitch.setText(R.string.textview_pgroup_voice_listen);
            }
            else if (msgReceive == 2)
            {
                mPGroupReceiveMessageSwitch.setText(R.string.textview_pgroup_voice_only_count);
            }
            else if (msgReceive == 3)
            {
                mPGroupReceiveMessageSwitch.setText(R.string.textview_pgroup_voice_cant_listen);
            }

            mPGroupName = cursor.getString(cursor.getColumnIndex("name"));
            mPGroupNameTextView.setText(mPGroupName);

            mPGroupID = cursor.getString(cursor.getColumnIndex("group_id"));
            mPGroupIDTextView.setText(mPGroupID);

            // Read as a string so that a null column can be told apart and shown as empty text;
            // for example, 12 is shown as "12 人".
            mPGroupMemberNum = cursor.getString(cursor.getColumnIndex("current_member_count"));
            if (mPGroupMemberNum != null)
            {
                mPGroupMembersNumTextView.setText(mPGroupMemberNum + " 人");
            }
            else
            {
                mPGroupMembersNumTextView.setText("");
            }
            mPGroupNoticeContent = cursor.getString(cursor.getColumnIndex("bulletin"));

            mPGroupIntroduceContent = cursor.getString(cursor.getColumnIndex("introduce"));

            String groupUri = cursor.getString(cursor.getColumnIndex("uri"));

            // When the row marks the user by mIsApplyer, the text slot shows the introduction
            // instead of the notice.
            if (mIsApplyer)
            {
                mPGroupNoticeTextView.setText(mPGroupIntroduceContent);
            }
            else
            {
                mPGroupNoticeTextView.setText(mPGroupNoticeContent);
            }
            // The download flag and the cache file are passed to the image loader, which decides
            // whether to fetch or reuse the cached avatar.
            int needGetAvatarFromServer = cursor.getInt(cursor.getColumnIndex("need_download_group_photo"));
            String avatarName = cursor.getString(cursor.getColumnIndex("uri"));

            // The cache file name is the MD5 of the row's uri column plus Config.pngSuffix, inside
            // mPortraitDir.
            File file = new File(mPortraitDir, Md5Util.md5(avatarName) + Config.pngSuffix);
                        // Both the placeholder and the error image are the default group icon.
                        mFetionImageloader.loadGroupPhoto(new ImageLoader2.LoaderData(groupUri, -1, mPortraitImageView, needGetAvatarFromServer, file,
                                    R.drawable.group_icon, R.drawable.group_icon, 1));

        }
        else
        {
            // 本地数据库中没有该群时，直接按URI加载群头像
            mFetionImageloader.loadGroupPhoto(new ImageLoader2.LoaderData(mUri, -1, mPortraitImageView, 0, null, R.drawable.group_icon, R.drawable.group_icon,
                    5));
        }

    }

    /**
     * Shows a group that has no local row, taking everything from intent extras: join is the only
     * action shown, and the group number comes from the uri.
     */
    private void showPGroupInfoFromUri(String uri)
    {
        mPGroupLookMembersLinear.setVisibility(View.VISIBLE);
        mPGroupRecordClear.setVisibility(View.GONE);
        mPGroupReceiveMessageLiear.setVisibility(View.GONE);
        mPGroupJoin.setVisibility(View.VISIBLE);
        mPGroupJoin.setVisibility(View.VISIBLE);
        mPGroupExitBtn.setVisibility(View.GONE);

        // Missing extras come back as null and leave the views with empty text.
        mPGroupNameTextView.setText(getIntent().getStringExtra(SHOW_INFO_NAME));

        mPGroupNoticeTextView.setText(getIntent().getStringExtra(SHOW_INFO_INTRODUCE));

        mPGroupMembersNumTextView.setText(getIntent().getStringExtra(SHOW_INFO_MEMBERS));
        // cutOutSidFromUri throws if the uri has fewer than six characters before its '@', so this
        // path needs a well-formed uri.
        mPGroupIDTextView.setText(cutOutSidFromUri(uri));

        final String photoUrl = getIntent().getStringExtra(SHOW_INFO_PHOTO_URL);
        // The photo is loaded by uri with no cache file; the SHOW_INFO_PHOTO_URL value read above
        // is not passed on.
        updatePhoto(cutOutSidFromUri(uri), uri);

    }

    // 取URI第6个字符之后、'@'之前的部分作为群号
    private String cutOutSidFromUri(String uri)
    {
        // Takes characters from index 6 up to the first '@', for example "abcdef123@x" gives
        // "123"; a uri without '@' makes indexOf return -1 and substring throw.
        String sid = uri.substring(6, uri.indexOf('@'));
        return sid;
    }

    /**
     * Loads the avatar by uri alone with no cache file and no download flag; the sid argument is
     * not used.
     */
    private void updatePhoto(String sid, String uri)
    {
        mFetionImageloader.loadGroupPhoto(new ImageLoader2.LoaderData(uri, -1, mPortraitImageView, 0, null, R.drawable.group_icon, R.drawable.group_icon,
                5));
    }

}
