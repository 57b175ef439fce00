/*
 * Shows one discussion group's details screen: its name, a paged grid of its members, and actions
 * to rename, invite, clear chat history and quit. The group URI comes from the launching intent.
 * The name is read synchronously from the group provider and kept current by a content observer,
 * while the member list is loaded asynchronously through MemberQueryHandler and queried again
 * after a successful member fetch or invitation. Network work goes out through sendAction with a
 * callback that separates local error codes, handled by NativeErrorHandler, from server status
 * codes such as 200, 403 and 404. Inline renaming is a mode marked by ChangeImage being visible,
 * and finish() checks that mode so that Back first leaves the editor.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.DiscussGroupMemeberAdapter;
import cn.com.bellarex.adapter.DiscussGroupPagerAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.view.PageControlView;

import com.feinno.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 群组信息页, 指定群组的详细资料 1.修改群组名称 2.查看群成员列表
 * 
 */
public class DiscussGroupInfoActivity extends BaseActivity implements View.OnClickListener
{

    private static final int TEXT_LENGTH = 10;

    private View mViewInvite;

    private Button mViewExitDg;

    private Button mViewClearChatRecorder;

    private View mTextViewGetMember;

    /**
     * Cursor over this group's row in the group table. It is the source of the displayed name, is
     * watched for changes, and is closed in onDestroy.
     */
    private Cursor mNameCursor;

    private Cursor mInfoCursor;

    private ViewPager mGridViewMembers;

    private DiscussGroupPagerAdapter mAdapter;

    private Context mContext;

    /**
     * Handler bound to the main thread; the name observer is created on it and posts its refresh
     * work to it.
     */
    private Handler mHandler;

    private MemberQueryHandler mBackgroundQueryHandler;

    /**
     * Token for the member query, used both to cancel a query still waiting in the queue and to
     * route the result in onQueryComplete.
     */
    protected static final int DG_MEMBER_INFO_QUERY_TOKEN = 0;

    /**
     * Last known full group name, not truncated. It prefills the rename dialog, is what an inline
     * rename is compared against, and is what the edit fields are reset to on error; it is updated
     * from the database and from a successful rename reply.
     */
    private String mNewGroupName;

    private RelativeLayout mMembersLayout;

    private TextView mTextViewDgName;

    /**
     * Group URI taken from the launching intent; it is the key for every query, delete and action
     * on this screen.
     */
    private String mCurrentDgUri;

    /**
     * Turns local error codes from action replies into toasts.
     */
    private NativeErrorHandler mInnerUtils;

    /**
     * Ids for the managed dialogs that onCreateDialog builds.
     */
    private static final int DIALOG_RENAME_GROUPNAME = 0;

    private static final int DIALOG_CLEAR_RECORDER = 1;

    private static final int DIALOG_EXIT_GROUP = 2;

    private EditText EditDgName;

    private ImageView EditImage;

    private ImageView ChangeImage;

    /**
     * Name as last read from the database, used to prefill the inline editor; unlike
     * mNewGroupName, a rename reply doesn't change it.
     */
    private String mEditName;

    /**
     * Bottom action buttons, hidden while the inline editor is open so only the name field and
     * confirm icon are active.
     */
    private LinearLayout ButtonLayout;

    private PageControlView mPageControlView;
    
    /**
     * Spinner shown while an inline rename request is in flight.
     */
    private ProgressDialogF mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussgroup_info);
        // Views must be looked up before doInit runs, because initDgName writes the name into
        // mTextViewDgName. The receiver registration comes last because it needs mCurrentDgUri,
        // which doInit sets.
        doInitView();
        doInit();
        registerFinishActivityReceiver(mCurrentDgUri);
    }

    /**
     * 初始化view
     */
    private void doInitView()
    {
        setTitle(R.string.activity_dg_info_title);

        mViewExitDg = (Button) findViewById(R.id.relatevitelayout_dg_exit_group);
        mViewExitDg.setOnClickListener(this);

        mGridViewMembers = (ViewPager)findViewById(R.id.gridview_dg_members);
        // The member pager and its container start hidden with the "no members" text showing;
        // onQueryComplete swaps them once at least one row arrives.
        mGridViewMembers.setVisibility(View.GONE);
        mGridViewMembers.setOnPageChangeListener(new MemberPageChangeListener());

        mMembersLayout = (RelativeLayout) findViewById(R.id.linearlayout_members_root);
        mMembersLayout.setVisibility(View.GONE);
        mTextViewGetMember = findViewById(R.id.textview_no_dg_members);
        mTextViewGetMember.setVisibility(View.VISIBLE);

        mTextViewDgName = (TextView) findViewById(R.id.textview_dg_name);

        mViewClearChatRecorder = (Button) findViewById(R.id.relatevitelayout_dg_clear_recorder);
        mViewClearChatRecorder.setOnClickListener(this);

        mViewInvite = findViewById(R.id.relatevitelayout_invite);
        mViewInvite.setOnClickListener(this);

        EditDgName = (EditText) findViewById(R.id.editview_dg_name);

        EditImage = (ImageView) findViewById(R.id.imageView_edit);
        EditImage.setOnClickListener(this);

        ChangeImage = (ImageView) findViewById(R.id.imageView_change);
        ChangeImage.setOnClickListener(this);

        mPageControlView = (PageControlView)findViewById(R.id.membersPageControl);
        // The first drawable is used for unselected page dots and the second for the selected one.
        mPageControlView.initImageSourceId(R.drawable.pagecontrol_dot_unselect, R.drawable.pagecontrol_dot_select);

        ButtonLayout = (LinearLayout) findViewById(R.id.bottonlayout);
        
        mProgressDialog = new ProgressDialogF(DiscussGroupInfoActivity.this);
        // The spinner is indeterminate and ignores outside touches, so it stays until the rename
        // callback dismisses it.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化数据库查询Handler、群信息实时更新Handler，并请求群成员
     */
    private void doInit()
    {
        // mContext and mHandler must exist before initDgName, which builds its ContentObserver on
        // mHandler. mInnerUtils must be set before any action callback can fire.
        mContext = this;
        mHandler = new Handler();
        mBackgroundQueryHandler = new MemberQueryHandler(DiscussGroupInfoActivity.this);
        mInnerUtils = new NativeErrorHandler();
        mCurrentDgUri = getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
        initDgName(mCurrentDgUri);
        // Asks the logic layer to fetch this group's member list; the result arrives in
        // onActionResult below.
        Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_GET_MEMBER");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mCurrentDgUri);
        sendAction(intent, new BaseActivity.ActionCallback()
        {

            @Override
            public void onActionResult(Intent data)
            {
                // A missing status extra reads as -1. When isServerErr is false the code is a
                // local one, and only -102 and -100 produce a message; any other value is ignored.
                int statusCode = data.getIntExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                boolean isServerErr = data.getBooleanExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", false);
                if (!isServerErr)
                {
                    mInnerUtils.handleStatusError(statusCode, mContext);
                }
                else
                {
                    switch (statusCode)
                    {
                        case 200:
                            // On 200 the member query runs again so the grid is read from the
                            // provider once more.
                            getDgMemberInfo();
                            break;
                        case 403:
                            /*
                             * 不是该讨论组成员
                             */
                            ToastUtil.makeText(mContext, R.string.dg_toast_not_member, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 404:
                            /*
                             * 该讨论组不存在
                             */
                            ToastUtil.makeText(mContext, R.string.dg_toast_dg_not_exist,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
        
        // Queries the members already stored locally right away, without waiting for the fetch;
        // the 200 branch above repeats the same query later.
        getDgMemberInfo();
    }

    /**
     * 初始化群组名称
     */
    private void initDgName(String groupUri)
    {
        // With no group URI nothing is queried, no observer is registered, and the name label
        // keeps its layout text.
        if (null != groupUri)
        {
            mNameCursor = getContentResolver().query(ProviderUris.discussionGroupUri, null,
                    "group_uri=?", new String[] {
                            mCurrentDgUri
                    }, null);

            // Called when the provider reports a change for this cursor. The work is posted to
            // mHandler, so the requery and the label update run on the main thread.
            mNameCursor.registerContentObserver(new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange)
                {
                    super.onChange(selfChange);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            // A late change can arrive after onDestroy has closed the cursor, so
                            // the requery is skipped in that case.
                            if(mNameCursor != null && !mNameCursor.isClosed())
                            {
                                mNameCursor.requery();
                                if (mNameCursor.moveToFirst())
                                {
                                    mNewGroupName = mNameCursor.getString(mNameCursor.getColumnIndex("group_name"));
                                    mEditName = mNewGroupName;
                                    // A null or whitespace-only name leaves the label as it was,
                                    // although mEditName still takes the raw value.
                                    if (null != mNewGroupName && !StringUtils.isEmpty(mNewGroupName.trim()))
                                    {
                                        String newGroupName = mNewGroupName;
                                        // Names longer than 8 characters are cut to their first 8
                                        // plus an ellipsis; for example "ProjectTeamAlpha" (16
                                        // characters) shows as "ProjectT…". A name of 8 characters
                                        // or fewer is shown whole.
                                        if(mNewGroupName.length() > 8)
                                        {
                                            newGroupName = mNewGroupName.substring(0, 8) + "…";
                                        }
                                        mTextViewDgName.setText(newGroupName);
                                    }
                                }
                            }
                        }
                    });
                }
            });

            // Initial read of the name, with the same blank check and truncation rules the
            // observer applies.
            if (mNameCursor.moveToFirst())
            {
                mNewGroupName = mNameCursor.getString(mNameCursor
                        .getColumnIndex("group_name"));
                mEditName = mNewGroupName;
                if (null != mNewGroupName && !StringUtils.isEmpty(mNewGroupName.trim()))
                {
                    String newGroupName = mNewGroupName;
                    if(mNewGroupName.length() > 8)
                    {
                        newGroupName = mNewGroupName.substring(0, 8) + "…";
                    }
                    mTextViewDgName.setText(newGroupName);
                }
            }
        }
    }

    private void getDgMemberInfo()
    {
        // Cancels a query with the same token that is still waiting in the queue, so two calls
        // close together don't both run; a query that has already started is not stopped by this.
        mBackgroundQueryHandler.cancelOperation(DG_MEMBER_INFO_QUERY_TOKEN);
        // Selects member rows whose user_id appears in the relationship table for this group.
        String where = "user_id in (select user_id from discussion_group_relationship where group_uri=?)";
        StringBuilder sql = new StringBuilder();
        // The whole projection is one string: all member columns plus a scalar subquery that looks
        // up the contact table's uri for the same user_id and returns it as a column named uri.
        // SQLite yields NULL there when no contact row matches.
        sql.append(" *,").append("(SELECT ").append("uri");
        sql.append(" FROM ").append("contact").append(" WHERE ");
        sql.append("contact").append(".").append("user_id");
        sql.append(" = ").append("discussion_group_member").append(".")
                .append("user_id");
        sql.append(") AS ").append("uri");
        // String.valueOf turns a null group URI into the text "null" instead of passing a null
        // selection argument.
        mBackgroundQueryHandler.startQuery(DG_MEMBER_INFO_QUERY_TOKEN, null,
                ProviderUris.discussionGroupMemberUri, new String[] {
                    sql.toString()
                }, where, new String[] {
                    String.valueOf(mCurrentDgUri)
                }, null);
    }

    /**
     * Runs the member query off the main thread. On completion it binds the cursor to the pager
     * and switches between the member grid and the "no members" text. The weak reference lets it
     * drop results once the activity is gone.
     */
    private class MemberQueryHandler extends AsyncQueryHandler
    {

        protected final WeakReference<Activity> activityRef;

        public MemberQueryHandler(Context context)
        {
            super(context.getContentResolver());
            activityRef = new WeakReference<Activity>((Activity)context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            Activity activity = activityRef.get();
            // The result is ignored if the activity has been collected or is finishing, or if the
            // query returned no cursor.
            if(activity != null && !activity.isFinishing() && cursor != null)
            {
                switch (token)
                {
                    case DG_MEMBER_INFO_QUERY_TOKEN:
                        // Ties the cursor to change notifications on the relationship URI, which
                        // is the table the where clause filters on.
                        cursor.setNotificationUri(getContentResolver(), ProviderUris.discussionGroupRelationshipUri);
                        // The first result creates the adapter and attaches it to the pager; later
                        // results hand the new cursor to the same adapter.
                        if(mAdapter == null)
                        {
                            mAdapter = new DiscussGroupPagerAdapter(DiscussGroupInfoActivity.this, cursor);
                            mGridViewMembers.setAdapter(mAdapter);
                        }
                        else
                        {
                            mAdapter.updateCursor(cursor);
                        }

                        if (cursor.getCount() > 0)
                        {
                            mTextViewGetMember.setVisibility(View.GONE);
                            mGridViewMembers.setVisibility(View.VISIBLE);
                            mMembersLayout.setVisibility(View.VISIBLE);
                            // The pager's height is set from the adapter's page item width, and
                            // its width fills the parent.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.FILL_PARENT, mAdapter.getPageItemWidth());
                            mGridViewMembers.setLayoutParams(lp);
                            // Page dots appear only when there is more than one page. The
                            // indicator is set to the adapter's current page, which
                            // MemberPageChangeListener keeps updated, so a refresh doesn't jump
                            // the dots back to the first page.
                            if(mAdapter.getCount() > 1)
                            {
                                mPageControlView.setVisibility(View.VISIBLE);
                                mPageControlView.setCount(mAdapter.getCount());
                                mPageControlView.snapCurrentIndex(mAdapter.getCurrentPage());
                            }
                            else
                            {
                                mPageControlView.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // With zero rows the grid and its container are hidden again and the
                            // "no members" text is shown.
                            mTextViewGetMember.setVisibility(View.VISIBLE);
                            mGridViewMembers.setVisibility(View.GONE);
                            mMembersLayout.setVisibility(View.GONE);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the managed dialog for an id passed to showDialog; any other id yields null. The
     * clear and exit listeners call removeDialog, so the next showDialog for that id builds a
     * fresh dialog instead of reusing the cached one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_RENAME_GROUPNAME:
                dialog = showRenameDialog();
                break;
            case DIALOG_CLEAR_RECORDER:
                dialog = showClearRecorderDialog();
                break;
            case DIALOG_EXIT_GROUP:
                dialog = showExitDgGroupDialog();
            default:
                break;
        }
        return dialog;
    }

    /**
     * Confirmation for clearing the chat history. OK deletes this group's messages and its
     * recent-conversation entry, then drops the cached dialog.
     */
    private Dialog showClearRecorderDialog()
    {
        AlertDialogF.AlertDialogBuilder builder = new AlertDialogF.AlertDialogBuilder(mContext);

        DialogInterface.OnClickListener useListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // doClearRecorder runs its deletes synchronously through the ContentResolver on
                // the main thread, before the dialog is removed.
                doClearRecorder();
                removeDialog(DIALOG_CLEAR_RECORDER);
                // 清空消息记录点击事件
                EventStats.onEvent(11519030006L);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                removeDialog(DIALOG_CLEAR_RECORDER);
            }

        };
        return builder.setPositiveButton(android.R.string.ok, useListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setMessage(R.string.activity_dg_info_clear_recorder)
                .setTitle(R.string.activity_dg_info_clear_char_recorder)
                .create(R.style.FetionTheme_Dialog_Alert);
    }

    /**
     * Dialog version of renaming. It is prefilled with mNewGroupName with the caret at the end,
     * and OK checks the text and the network before sending the update. The label changes only
     * when a 200 reply comes back.
     */
    private Dialog showRenameDialog()
    {
        View view = getLayoutInflater().inflate(R.layout.widget_dialog_dg_edittext, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);
        editText.setText(mNewGroupName);
        AppUtils.moveCursorToEnd(editText);
        AlertDialogF.AlertDialogBuilder builder = new AlertDialogF.AlertDialogBuilder(mContext);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String newName = editText.getText().toString();
                // Whitespace-only input counts as empty: a toast is shown and the field is reset
                // to the previous name.
                if (null != newName && newName.trim().length() > 0)
                {
                    // is network available
                    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    // With no active network, or one that is not available, a timeout toast is
                    // shown and the field is reset instead of sending the request.
                    if (null != ni && ni.isAvailable())
                    {
                        Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_UPDATE_GROUPINFO");
                        intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_NAME", newName);
                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                mCurrentDgUri);
                        sendAction(intent, new BaseActivity.ActionCallback() {
                                            
                            @Override
                            public void onActionResult(Intent data)
                            {
                                int statusCode = data.getIntExtra(
                                        "cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                                
                                boolean isServerErr = data.getBooleanExtra(
                                        "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", false);
                                if (!isServerErr)
                                {
                                    mInnerUtils.handleStatusError(statusCode, mContext);
                                }
                                else
                                {
                                    switch (statusCode)
                                    {
                                        case 200:
                                            // On 200 the label shows the name echoed back in the
                                            // reply, not the typed text, and stores it; a blank
                                            // echo leaves both the label and mNewGroupName
                                            // unchanged.
                                            String name = data
                                                    .getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_NAME");
                                            if (null != name && !StringUtils.isEmpty(name.trim()))
                                            {
                                                String newGroupName = name;
                                                if(name.length() > 8)
                                                {
                                                    newGroupName = name.substring(0, 8) + "…";
                                                }
                                                mTextViewDgName
                                                        .setText(newGroupName);
                                                mNewGroupName = name;
                                            }
                                            break;
                                        case 403:
                                            ToastUtil.makeText(mContext,
                                                    R.string.dg_toast_not_member,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        case 404:
                                            ToastUtil.makeText(mContext,
                                                    R.string.dg_toast_dg_not_exist,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        case 406:
                                            /*
                                             * 讨论组主题含敏感词
                                             */
                                            ToastUtil.makeText(mContext,
                                                    R.string.dg_toast_theme_sensitive,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                        // 群名称修改点击事件
                        EventStats.onEvent(11519030005L);

                    }
                    else
                    {
                        ToastUtil.makeText(mContext, R.string.toast_request_timeout,
                                Toast.LENGTH_SHORT).show();
                        editText.setText(mNewGroupName);
                    }
                }
                else
                {
                    ToastUtil.makeText(mContext, R.string.dg_toast_dg_name_null, Toast.LENGTH_SHORT)
                            .show();
                    editText.setText(mNewGroupName);
                }
            }
        };
        // Cancel runs no code of its own and doesn't remove the cached dialog.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }

        };

        return builder
                .setTitle(R.string.activity_dg_info_modify_group_name)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setView(view)
                .create(R.style.FetionTheme_Dialog_Alert);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches clicks from the action buttons, the edit and confirm icons, and the member
        // cells. The member-cell case relies on view tags set where the cells are built.
        switch (v.getId())
        {
            case R.id.relatevitelayout_invite:
                doInvitedFriend();
                break;
            case R.id.relatevitelayout_dg_clear_recorder:
                /* 清空聊天记录 */
                showDialog(DIALOG_CLEAR_RECORDER);
                EventTracker.onEvent(250500008);
                break;
            case R.id.relatevitelayout_dg_exit_group:
                /* 退出群组 */
                showDialog(DIALOG_EXIT_GROUP);
                break;
            case R.id.view_layer:
                // Each member cell carries its holder under viewholder_tag, and the holder's layer
                // view carries its cursor row under cursor_position_tag.
                DiscussGroupMemeberAdapter.MemberHolder holder = (DiscussGroupMemeberAdapter.MemberHolder)v.getTag(R.id.viewholder_tag);
                Integer positon = (Integer)holder.layerView.getTag(R.id.cursor_position_tag);
                // -1001 表示邀请好友入口
                if(-1001 == positon.intValue())
                {
                    doInvitedFriend();
                    EventStats.onEvent(11519030002L);
                }
                else
                {
                    // Moves the adapter's cursor to the tapped row and reads user_id and nick_name
                    // from it.
                    mAdapter.getCursor().moveToPosition(positon);
                    String userId = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndex("user_id"));
                    String nickName = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndex("nick_name"));
                    Intent intent = new Intent();
                    // The logged-in user id from getUserId(-1) is compared as text, ignoring case.
                    // Tapping your own entry opens your profile with no extras; tapping any other
                    // member opens the contact page with that member's id and nick name.
                    if((String.valueOf(getUserId(-1))).equalsIgnoreCase(userId))
                    {
                        intent.setClass(mContext, UserInfoActivity.class);
                    }
                    else
                    {
                        intent.setClass(mContext, ContactInfoActivity.class);
                        intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", userId);
                        intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NICK_NAME", nickName);
                    }
                    startActivity(intent);
                    EventStats.onEvent(11519030001L);
                }
                break;
            case R.id.imageView_edit:
                // Enters inline edit mode: the EditText replaces the label, the confirm icon
                // replaces the edit icon, and the bottom buttons are hidden. ChangeImage being
                // visible is the flag finish() reads to tell that editing is under way.
                EditDgName.setVisibility(View.VISIBLE);
                EditDgName.setText(mEditName);
                mTextViewDgName.setVisibility(View.GONE);
                ChangeImage.setVisibility(View.VISIBLE);
                EditImage.setVisibility(View.GONE);
                EditDgName.requestFocus();
                CharSequence charSequence = EditDgName.getText();
                // Places the caret after the last character so typing continues at the end of the
                // name.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                ButtonLayout.setVisibility(View.GONE);
                //弹出软键盘
                AppUtils.showSoftInput(this);
                break;
            case R.id.imageView_change:
                // Confirming an inline rename checks three cases: blank input gives a toast and a
                // reset, no network gives a timeout toast and a reset, and an unchanged name gives
                // a toast. In all three cases the editor stays open.
                String newName = EditDgName.getText().toString();
                if (null != newName && newName.trim().length() > 0)
                {
                    // is network available
                    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (null != ni && ni.isAvailable())
                    {
                        // The comparison is exact and untrimmed, so "Team " against "Team" counts
                        // as a change and is sent.
                        if(newName.equals(mNewGroupName))
                        {
                            ToastUtil.makeText(mContext, R.string.toast_newname_equal_old, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_UPDATE_GROUPINFO");
                            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_NAME", newName);
                            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                    mCurrentDgUri);
                            // The keyboard is hidden and the spinner shown before sending; the
                            // callback dismisses the spinner first, whatever the status.
                            mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
                            AppUtils.hideKeyboard(DiscussGroupInfoActivity.this, null);
                            mProgressDialog.show();
                            sendAction(intent, new BaseActivity.ActionCallback() {
                                                
                                @Override
                                public void onActionResult(Intent data)
                                {
                                    if(mProgressDialog.isShowing())
                                    {
                                        mProgressDialog.dismiss();
                                    }
                                    int statusCode = data.getIntExtra(
                                            "cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                                    
                                    boolean isServerErr = data.getBooleanExtra(
                                            "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", false);
                                    if (!isServerErr)
                                    {
                                        mInnerUtils.handleStatusError(statusCode, mContext);
                                    }
                                    else
                                    {
                                        switch (statusCode)
                                        {
                                            case 200:
                                                String name = data
                                                        .getStringExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_NAME");
                                                if (null != name && !StringUtils.isEmpty(name.trim()))
                                                {
                                                    String newGroupName = name;
                                                    if(name.length() > 8)
                                                    {
                                                        newGroupName = name.substring(0, 8) + "…";
                                                    }
                                                    mTextViewDgName
                                                            .setText(newGroupName);
                                                    mNewGroupName = name;
                                                }
                                                ToastUtil.makeText(mContext, R.string.dg_toast_dg_rename_success, Toast.LENGTH_SHORT).show();
                                                break;
                                            case 403:
                                                ToastUtil.makeText(mContext,
                                                        R.string.dg_toast_not_member,
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            case 404:
                                                ToastUtil.makeText(mContext,
                                                        R.string.dg_toast_dg_not_exist,
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            case 406:
                                                /*
                                                 * 讨论组主题含敏感词
                                                 */
                                                ToastUtil.makeText(mContext,
                                                        R.string.dg_toast_theme_sensitive,
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                            // 群名称修改点击事件
                            EventStats.onEvent(11519030005L);
                            // The editor closes right after sending, without waiting for the
                            // reply; the label keeps the old name until a 200 reply sets the new
                            // one.
                            EditDgName.setVisibility(View.GONE);
                            mTextViewDgName.setVisibility(View.VISIBLE);
                            ChangeImage.setVisibility(View.GONE);
                            EditImage.setVisibility(View.VISIBLE);
                            ButtonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        ToastUtil.makeText(mContext, R.string.toast_request_timeout,
                                Toast.LENGTH_SHORT).show();
                        EditDgName.setText(mNewGroupName);
                    }
                }
                else
                {
                    ToastUtil.makeText(mContext, R.string.dg_toast_dg_name_null, Toast.LENGTH_SHORT)
                            .show();
                    EditDgName.setText(mNewGroupName);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 主动退群
     */
    private void doExitDgGroup()
    {
        // Sends a quit request for the group URI read again from the launching intent. On 200 it
        // opens the group list and finishes; 403 and 404 show toasts.
        Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_QUITGROUP");
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", getIntent()
                .getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
        sendAction(intent, new BaseActivity.ActionCallback() {
            
            @Override
            public void onActionResult(Intent data)
            {
                int statusCode = data.getIntExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                boolean isServerErr = data.getBooleanExtra(
                        "cn.com.bellarex.logic.GroupLogic.EXTRA_IS_SERVER_CODE", false);
                if (!isServerErr)
                {
                    mInnerUtils.handleStatusError(statusCode, mContext);
                }
                else
                {
                    switch (statusCode)
                    {
                        case 200:
                            Intent intent = new Intent(mContext, DiscussGroupListActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 403:
                            /* 不是该讨论组成员 */
                            ToastUtil.makeText(mContext, R.string.dg_toast_not_member, Toast.LENGTH_SHORT).show();
                            break;
                        case 404:
                            ToastUtil.makeText(mContext, R.string.dg_toast_dg_not_exist, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    
    }

    /**
     * 是否退群对话框
     */
    private Dialog showExitDgGroupDialog()
    {
        // OK sends the quit request and then, without waiting for the reply, finishes this screen
        // and the conversation screen held in DiscussGroupConversationActivity.instance, clearing
        // that static reference. Cancel only dismisses and removes the cached dialog.
        AlertDialogF.AlertDialogBuilder builder = new AlertDialogF.AlertDialogBuilder(mContext);

        DialogInterface.OnClickListener useListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                doExitDgGroup();
                finish();
                if(DiscussGroupConversationActivity.instance != null)
                {
                    DiscussGroupConversationActivity.instance.finish();
                    DiscussGroupConversationActivity.instance = null;
                }
                EventStats.onEvent(11519030007L);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                removeDialog(DIALOG_EXIT_GROUP);
            }

        };

        return builder.setPositiveButton(android.R.string.ok, useListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setMessage(R.string.activity_dg_info_is_exit_group)
                .setTitle(R.string.activity_dg_info_title_exit_group)
                .create(R.style.FetionTheme_Dialog_Alert);
    }

    private void doInvitedFriend()
    {
        // Collects the current member ids from the relationship table, then opens
        // MultiselectActivity with them under "selected_contact" along with the group URI; the
        // picked contacts come back in onActivityResult.
        ArrayList<Integer> userId = new ArrayList<Integer>();
        String[] args = new String[] {
            mCurrentDgUri
        };
        Cursor cursor = null;
        try
        {
            cursor = getContentResolver().query(ProviderUris.discussionGroupRelationshipUri, null,
                    "group_uri=?", args, null);
            // A group with no relationship rows yields an empty list, which is still passed on.
            while (cursor.moveToNext())
            {
                userId.add(cursor.getInt(cursor
                        .getColumnIndex("user_id")));
            }
        }
        finally
        {
            // The finally block closes the cursor even if reading a row throws.
            if (null != cursor && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        Intent intent = new Intent(DiscussGroupInfoActivity.this, MultiselectActivity.class);
        intent.putIntegerArrayListExtra("selected_contact", userId);
        intent.putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE", 1);
        intent.putExtra("cn.com.fetion.activity.MultiselectActivity.SELECTED_MODE", 2);
        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mCurrentDgUri);
        // Request code 0; onActivityResult doesn't check the request code, only the result code
        // and data.
        startActivityForResult(intent, 0);
    }

    private void doClearRecorder()
    {
        // Both deletes match rows whose target equals the group URI. The group and member tables
        // are not touched, so the member grid stays as it is.
        getContentResolver().delete(ProviderUris.messageUri,
                "target=?", new String[] {
                    mCurrentDgUri
                });
        getContentResolver().delete(ProviderUris.recentConversationUri,
                "target=?", new String[] {
                    mCurrentDgUri
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is Activity.RESULT_OK. A cancelled picker or a missing data intent does nothing. The
        // selected ids are sent as an invitation, with the after-create flag set to false.
        if (-1 == resultCode && null != data)
        {
            ArrayList<Integer> userIds = data.getIntegerArrayListExtra("selected_contact");
            Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_INVITEJOINGROUP");
            intent.putIntegerArrayListExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_SELECT_FRIENDS", userIds);
            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_DG_URI", mCurrentDgUri);
            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_IS_AFTER_CREATE_DG", false);
            sendAction(intent, new BaseActivity.ActionCallback() {

                @Override
                public void onActionResult(Intent data)
                {
                    // Unlike the other callbacks, this one doesn't read EXTRA_IS_SERVER_CODE; the
                    // status is used directly, and a missing extra reads as -1, which matches no
                    // case.
                    int statusCode = data.getIntExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_STATUS_CODE", -1);
                    switch (statusCode)
                    {
                        case 200:
                            // On 200 the member query runs again so the invited members show up in
                            // the grid.
                            getDgMemberInfo();
                            break;
                        case 403:
                            /* 不是该讨论组成员 */
                            ToastUtil.makeText(mContext, R.string.dg_toast_not_member, Toast.LENGTH_SHORT).show();
                            break;
                        case 404:
                            ToastUtil.makeText(mContext, R.string.dg_toast_dg_not_exist, Toast.LENGTH_SHORT).show();

                            break;
                        case 409:
                            /*
                             * 讨论组成员超出上限
                             */
                            ToastUtil.makeText(mContext, R.string.dg_toast_more_than_groupmember_limit, Toast.LENGTH_SHORT).show();
                            break;
                        case 522:
                            /*
                             * 邀请次数超出限制
                             */
                            ToastUtil.makeText(mContext, R.string.dg_toast_more_than_invited_times, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back goes through the overridden finish(), so in edit mode it only leaves the editor.
        // The method returns true for every key, so all key-down events are reported as handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return true;
    }
    @Override
    public void finish() {
        // While inline editing is shown, finish() restores view mode and keeps the activity open;
        // only otherwise does it really finish. Every finish() call in this class passes through
        // this check, including those in action callbacks and dialogs.
        if(ChangeImage.getVisibility() == View.VISIBLE) {
            EditDgName.setVisibility(View.GONE);
            mTextViewDgName.setVisibility(View.VISIBLE);
            ChangeImage.setVisibility(View.GONE);
            EditImage.setVisibility(View.VISIBLE);
           ButtonLayout.setVisibility(View.VISIBLE);
        }else {
            super.finish();
        }
    }
    @Override
    protected void onDestroy()
    {
        // Closes the name cursor, after which the observer's isClosed check skips any late change,
        // and closes the adapter's cursor if it is still open.
        super.onDestroy();
        if(null != mNameCursor)
        {
            mNameCursor.close();
            mNameCursor = null;
        }
        
        if(null != mInfoCursor)
        {
            mInfoCursor.close();
            mInfoCursor = null;
        }
        
        if(null != mAdapter && null != mAdapter.getCursor() && !mAdapter.getCursor().isClosed())
        {
            mAdapter.getCursor().close();
        }

    }
    
    /**
     * Maps local error codes to toasts: -102 means the request could not be sent, and -100 means a
     * timeout, which also hides the "no members" text. Any other code shows nothing.
     */
    private class NativeErrorHandler
    {
        /**
         * 错误处理
         * 
         * @param statusCode
         * @param context
         */
        public void handleStatusError(int statusCode, Context context)
        {
            int resid;
            switch (statusCode)
            {
            /* request_send_failed */
                case -102:
                    resid = R.string.nativecode_error_toast_request_send_failed;
                    ToastUtil.makeText(context, resid, Toast.LENGTH_SHORT).show();
                    break;
                /*
                 * network_timeout
                 */
                case -100:
                    resid = R.string.nativecode_error_toast_network_timeout;
                    ToastUtil.makeText(context, resid, Toast.LENGTH_SHORT).show();
                    mTextViewGetMember.setVisibility(View.GONE);
                    break;
            }
        }
    }
    
    /**
     * Keeps the dot indicator and the adapter's current page in step with swipes; onQueryComplete
     * later reads that page to restore the dots after a refresh.
     */
    private class MemberPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageSelected(int index)
        {
            mPageControlView.snapCurrentIndex(index);
            mAdapter.setCurrentPage(index);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
        
    }
}
