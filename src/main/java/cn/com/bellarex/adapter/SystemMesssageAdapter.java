/*
 * Binds system-message rows from a cursor to list items: contact and SMS invitations, group
 * invitations, group-approval results, public-mobile responses and plain notifications. newView
 * inflates each row once and caches its subviews in a ViewHolder stored as the view's tag, which
 * bindView reads back. bindView reads every column, formats the time with getTimeDiff, and writes
 * the sender data into view tags. It then branches on msg_operation_type and msg_operation_result
 * to set texts, colours and visibility, and on msg_type to fill names and load avatars. Click and
 * long-click handling is delegated to the activity, which reads those tags to act on the row.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.activity.SystemMessageListActivity;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.view.RoundAngleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统消息列表适配器
 */
public class SystemMesssageAdapter extends BaseSyncLoadAdapter {

    /**
     * Serves as the long-click listener for every row and as the click listener for content
     * layouts and accept/refuse buttons; also supplies strings, colours, the content resolver and
     * the context for starting ConversationActivity.
     */
    private final SystemMessageListActivity mActivity;

    /**
     * Portrait directory: group avatars are looked up as md5(identifier) plus Config.pngSuffix,
     * contact avatars as the raw identifier plus the same suffix.
     */
    private final File mPortraitDir;

    /**
     * Attached to every row's layer view in newView; bindView keeps it only for type -1 and -2
     * rows and clears it for all others.
     */
    private final View.OnClickListener mOnClickListener;

    private final String YESTERDAY = "昨天";

    /**
     * Used only for getHeaderViewsCount, so the position stored on the layer view lines up with
     * ListView positions.
     */
    private final ListView mContactListView;

    private static final String TAG = "SystemMesssageAdapter";

    /**
     * Cached subviews of one row, created in newView and fetched in bindView through the row's
     * tag, so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        // 系统时间提示
        TextView timeTipView;

        // 内容文本
        TextView contentView;

        // 状态、地址文本
        TextView bottomView;

        // 接受(选择操作)
        Button acceptButton;

        // 拒绝(选择操作)
        Button refuseButton;

        // 消息发送者名称
        TextView nameView;

        // 消息发送者头像
        RoundAngleImageView photoView;

        // 主布局对象
        View contentLayout;

        // 覆盖层
        View layerView;

        // 选择布局
        LinearLayout selectLayout;

        /**
         * Made visible only by the -3 branch; the -5, -2 and -1 branches hide it.
         */
        TextView acceptedView;
    }

    public SystemMesssageAdapter(SystemMessageListActivity activity,
            ListView contactlistView, Cursor c, View.OnClickListener clickListener) {
        // The base adapter receives the activity as its context together with the cursor; getUrl
        // later queries through the base class's mContext.
        super(activity, c);
        mActivity = activity;
        mPortraitDir = Config.getPublicDir(Config.portraitDir);
        mOnClickListener = clickListener;
        mContactListView = contactlistView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the item layout's own layout_* attributes on its root are not applied
        // by the inflater; the ListView supplies its own parameters.
        View view = inflater.inflate(R.layout.item_system_message_listview,
                null);
        // 布局重用
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.timeTipView = (TextView) view.findViewById(R.id.textview_time_tip);
        viewHolder.contentView = (TextView) view.findViewById(R.id.textview_msg_content);
        viewHolder.bottomView = (TextView) view.findViewById(R.id.system_msg_bottom);
        viewHolder.nameView = (TextView) view.findViewById(R.id.textview_msg_user);
        viewHolder.photoView = (RoundAngleImageView) view.findViewById(R.id.imageview_user_photo);
        viewHolder.contentLayout = view.findViewById(R.id.main_content_layout);
        viewHolder.layerView = view.findViewById(R.id.view_layer);
        viewHolder.selectLayout = (LinearLayout) view.findViewById(R.id.system_select_layout);
        viewHolder.acceptButton = (Button) view.findViewById(R.id.system_accept_button);
        viewHolder.refuseButton = (Button) view.findViewById(R.id.system_refuse_button);
        // The listener set here is the default; bindView replaces or clears it for each bound row.
        viewHolder.layerView.setOnClickListener(mOnClickListener);
        viewHolder.layerView.setClickable(true);
        viewHolder.acceptedView = (TextView) view.findViewById(R.id.tv_system_accepted);
        // bindView depends on this tag: a view without a ViewHolder is not bound at all.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 计算时间差并返回相应格式时间
     */
    private String getTimeDiff(String crateTime) {
        // The raw input is kept as the fallback label, so any ParseException returns the stored
        // string unchanged.
        String label = crateTime;
        String format = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date startDate = null;
        try {
            // The date-only pattern parses the leading date and ignores the rest of the text, so a
            // full timestamp becomes midnight of its day.
            startDate = simpleDateFormat.parse(label);
            // Formatting and re-parsing the current time cuts it down to today's midnight, so both
            // dates are compared as whole days.
            Date endDate = simpleDateFormat.parse(simpleDateFormat
                    .format(new Date()));
            // Midnight difference in milliseconds divided by 86,400,000: a message stamped the
            // previous evening gives 86,400,000 / 86,400,000 = 1, and one from earlier today gives
            // 0.
            int interval = (int) ((endDate.getTime() - startDate.getTime())
                    / (24 * 60 * 60 * 1000));
            label = crateTime;
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The second parse needs the full seconds-precision pattern; a date-only string fails
            // here, and the raw string is returned.
            startDate = simpleDateFormat2.parse(label);
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
            // Interval 0 shows only the time, for example 08:30. Interval 1 prefixes YESTERDAY,
            // giving 昨天08:30. Any other value, including negative values for future stamps, shows
            // month, day and time.
            if (interval == 0) {
                label = format2.format(startDate);
            } else if (interval == 1) {
                label = YESTERDAY + format2.format(startDate);
            } else {
                // 月份天数
                SimpleDateFormat monthday = new SimpleDateFormat("MM月dd日 HH:mm");
                label = monthday.format(startDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Reads every column first, then the ViewHolder. Each branch then resets the tags, listeners,
     * texts and visibility it depends on, because rows are recycled across message types.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 消息ID
        int mid = cursor.getInt(cursor.getColumnIndex("_id"));
        // 系统内的消息ID
        int msgId = cursor.getInt(cursor.getColumnIndex("msg_id"));
        // 消息发送者标识
        String senderIdentifier = cursor.getString(cursor
                .getColumnIndex("msg_sender_identifier"));
        // 消息发送者URI
        String groupname = cursor.getString(cursor
                .getColumnIndex("msg_sender_uri"));

        // 消息标题
        String senderMobile = cursor.getString(cursor
                .getColumnIndex("msg_title"));
        // 消息内容
        String senderDisplayName = cursor.getString(cursor
                .getColumnIndex("msg_content"));
        // 加群邀请被邀请人的姓名
        String myDisplayName = cursor.getString(cursor
                .getColumnIndex("msg_content_extra1"));
        // 扩展内容2
        String content2 = cursor.getString(cursor
                .getColumnIndex("msg_content_extra2"));

        // 消息类型
        int type = cursor.getInt(cursor.getColumnIndex("msg_type"));
        // 操作类型
        int selectAndNotify = cursor.getInt(cursor
                .getColumnIndex("msg_operation_type"));

        // 操作结果
        int selectResult = cursor.getInt(cursor
                .getColumnIndex("msg_operation_result"));
        // 日期
        String date = cursor.getString(cursor
                .getColumnIndex("msg_create_time"));
        // 系统消息的链接地址
        String address = cursor.getString(cursor
                .getColumnIndex("msg_url"));

        // Reads the same msg_operation_result column as selectResult, so status and selectResult
        // always hold the same value.
        int status = cursor.getInt(cursor
                .getColumnIndex("msg_operation_result"));
        // 开始时间
        String beginTime = cursor.getString(cursor
                .getColumnIndex("begin_time"));
        // 结束时间
        String endTIme = cursor.getString(cursor
                .getColumnIndex("end_time"));

        int autoAdd = cursor.getInt(cursor.getColumnIndex("auto"));
        // 内容类型
        String supBusiness = cursor.getString(cursor
                .getColumnIndex("content_type"));
        // 事件类型
        String busiType = cursor.getString(cursor
                .getColumnIndex("event_type"));
        // 是否只显示一次
        int ignoreLastTime = cursor.getInt(cursor
                .getColumnIndex("show_once"));

        ViewHolder viewHolder = null;
        // A view without a ViewHolder tag is skipped, and only a debug log records it.
        if (view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "bindView() view.getTag() == null");
            }

            return;
        }

        // 时间处理
        String dateTime = getTimeDiff(date);
        viewHolder.timeTipView.setText(dateTime);

        // Every row's content layout long-clicks into the activity, which reads the message id tag
        // set below.
        viewHolder.contentLayout.setOnLongClickListener(mActivity);

        // 默认拒绝(短信邀请时改为忽略)
        viewHolder.refuseButton.setText(R.string.system_message_list_reject);

        // Only contact and SMS invitations (-1, -2) get the layer click listener and a position
        // tag; other types get a null listener, so a recycled view does not keep a stale one.
        if (type == -2 || type == -1) {
            // 设置头像点击触发事件
            viewHolder.layerView.setOnClickListener(mOnClickListener);
            // The tag under the view's own id stores the list row index including header views,
            // which matches the ListView's own positions.
            viewHolder.layerView
                    .setTag(
                            viewHolder.layerView.getId(),
                            cursor.getPosition()
                                    + mContactListView.getHeaderViewsCount());
        } else {
            viewHolder.layerView.setOnClickListener(null);
        }

        // Tag类
        viewHolder.layerView.setTag(R.id.contact_userid_tag, senderIdentifier);
        // The same sender data is attached under fixed tag keys to the accept, refuse and bottom
        // views, so the activity's handler can read it from whichever view was clicked.
        // senderIdentifier is stored under both the user-id key and the group-uri key.
        viewHolder.acceptButton.setTag(R.id.system_message_userid, senderIdentifier);
        viewHolder.acceptButton.setTag(R.id.system_message_group_groupuri, senderIdentifier);
        viewHolder.acceptButton.setTag(R.id.system_message_group_inviter_nickname, senderDisplayName);
        viewHolder.acceptButton.setTag(R.id.system_message_group_inviter_uri, groupname);
        viewHolder.acceptButton.setTag(R.id.system_message_group_my_nickname, myDisplayName);
        viewHolder.acceptButton.setTag(R.id.system_message_messageid, mid);
        viewHolder.acceptButton.setTag(R.id.tag_pg_status, selectResult);
        viewHolder.refuseButton.setTag(R.id.system_message_userid, senderIdentifier);
        viewHolder.refuseButton.setTag(R.id.system_message_group_groupuri, senderIdentifier);
        viewHolder.refuseButton.setTag(R.id.system_message_group_inviter_nickname, senderDisplayName);
        viewHolder.refuseButton.setTag(R.id.system_message_group_inviter_uri, groupname);
        viewHolder.refuseButton.setTag(R.id.system_message_group_my_nickname, myDisplayName);
        viewHolder.refuseButton.setTag(R.id.system_message_messageid, mid);
        viewHolder.refuseButton.setTag(R.id.tag_pg_status, selectResult);
        viewHolder.bottomView.setTag(R.id.system_message_userid, senderIdentifier);
        viewHolder.bottomView.setTag(R.id.system_message_group_groupuri, senderIdentifier);
        viewHolder.bottomView.setTag(R.id.system_message_group_inviter_nickname, senderDisplayName);
        viewHolder.bottomView.setTag(R.id.system_message_group_inviter_uri, groupname);
        viewHolder.bottomView.setTag(R.id.system_message_group_my_nickname, myDisplayName);
        viewHolder.bottomView.setTag(R.id.system_message_messageid, mid);
        viewHolder.bottomView.setTag(R.id.tag_pg_status, selectResult);
        // 消息ID
        viewHolder.contentLayout.setTag(R.id.system_message_messageid, mid);

        // Operation type 3 is a notification-only row: no avatar, no accept/refuse buttons, no
        // default click, and msg_content as the body text.
        if (3 == selectAndNotify) {
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.selectLayout.setVisibility(View.GONE);
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.contentView.setText(senderDisplayName);
            viewHolder.bottomView.setText("");
            viewHolder.bottomView.setVisibility(View.VISIBLE);
            // For message type 1 with a non-empty msg_url, the bottom line shows the address in
            // blue and the row click goes to the activity. The address is tagged on the bottom
            // view and the type on the content layout.
            if (1 == type) {
                viewHolder.bottomView.setGravity(Gravity.LEFT);
                if (!TextUtils.isEmpty(address)) {
                    viewHolder.bottomView.setText(mActivity.getString(
                            R.string.system_message_address, address));
                    viewHolder.bottomView.setTextColor(mActivity.getResources()
                            .getColor(R.color.blue));
                    viewHolder.bottomView.setTag(
                            R.string.system_message_address, address);
                    viewHolder.contentLayout.setOnClickListener(mActivity);
                    viewHolder.contentLayout.setTag(R.id.main_content_layout,
                            type);
                }
            }
        } else {
            // Interactive rows: the avatar and button area are shown first, and the type branches
            // below decide what finally stays visible.
            viewHolder.bottomView.setGravity(Gravity.CENTER);
            viewHolder.photoView.setVisibility(View.VISIBLE);
            viewHolder.selectLayout.setVisibility(View.VISIBLE);
            // A pending result (3) routes the row click to the activity. Otherwise the anonymous
            // listener below acts only on an accepted contact or SMS invitation.
            if (3 == status) {
                viewHolder.bottomView.setTextColor(mActivity.getResources()
                        .getColor(R.color.blue));
                viewHolder.contentLayout.setOnClickListener(mActivity);
            } else {
                // Captures status, type and senderIdentifier from this bind. A click opens
                // ConversationActivity only when status is 1 and type is -1 or -2; any other
                // combination does nothing.
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status == 1) {
                            switch (type) {
                                case -2:
                                case -1:
                                // 进入会话页面
                                    Intent intent = new Intent(mActivity,
                                            ConversationActivity.class);
                                    intent.putExtra(
                                            "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                            senderIdentifier);
                                    // Looks up the contact's sid by user_id and adds it as an
                                    // extra only if a row exists. The cursor is closed before the
                                    // activity starts, and the conversation opens either way.
                                    Cursor cursor = null;
                                    try {
                                        cursor = mActivity.getContentResolver().query(
                                                ProviderUris.contactUri,
                                                new String[] {
                                                    "sid"
                                                },
                                                "user_id=?",
                                                new String[] {
                                                    senderIdentifier
                                                }, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            intent.putExtra(
                                                    "cn.com.fetion.logic.MessageLogic.EXTRA_SID",
                                                    cursor.getString(0));
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                    mActivity.startActivity(intent);
                                    break;
                                default:
                                break;
                            }
                        }
                    }
                });
            }

            // Bottom-line text and colour follow the result. Pending (3) writes nothing here; the
            // type branches below hide the bottom view for pending rows.
            switch (status) {
                case 1:
                    // 已接受
                    viewHolder.bottomView.setText(R.string.system_message_list_accepted);
                    viewHolder.bottomView.setTextColor(mActivity.getResources().getColor(
                            R.color.system_msg_content_accept_color));
                    break;
                case 2:
                    // 已拒绝
                    if (type == -2) {
                        // 短信已忽略
                        viewHolder.bottomView.setText(R.string.system_message_list_ignore);
                    } else {
                        viewHolder.bottomView.setText(R.string.system_message_list_rejected);
                    }
                    viewHolder.bottomView.setTextColor(mActivity.getResources().getColor(
                            R.color.system_msg_content_reject_color));
                    break;
                case 3:
                    // 等待确认
                    break;
                case 4:
                    // 已处理
                    viewHolder.bottomView.setText(R.string.system_message_list_treated);
                    viewHolder.bottomView.setTextColor(mActivity.getResources().getColor(
                            R.color.system_msg_content_accept_color));
                // Case 4 continues into default, which does nothing more.
                default:
                break;
            }
        }

        // Stays -1 and is passed as the position in both group-avatar loads.
        int position = -1;
        switch (type) {
            case -5: {
                // 群邀请
                viewHolder.contentLayout.setTag(R.id.tv_system_accepted, (Integer) 0);
                viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                // Accepted (1) makes the row click go to the activity; rejected (2) and treated
                // (4) set result text only.
                if (1 == selectResult) {
                    viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                    viewHolder.contentView.setText(mActivity
                            .getString(R.string.system_message_approve_joingroup_accept));
                    viewHolder.contentLayout.setOnClickListener(mActivity);
                } else if (2 == selectResult) {
                    viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                    viewHolder.contentView.setText(mActivity
                            .getString(R.string.system_message_approve_joingroup_reject));
                } else if (4 == selectResult) {
                    viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                    viewHolder.contentView
                            .setText(mActivity.getString(R.string.system_message_list_treated));
                } else if (3 == selectResult) {
                    viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 1);
                }
                // The select tag defaults to 0 on every bind and becomes 1 only when selectResult
                // is 3.
                if (((Integer) viewHolder.contentLayout.getTag(R.id.system_select_layout)) == 1) {
                    // A pending group invitation shows the accept/refuse buttons wired to the
                    // activity and hides the bottom status line.
                    viewHolder.selectLayout.setVisibility(View.VISIBLE);
                    viewHolder.acceptButton.setOnClickListener(mActivity);
                    viewHolder.refuseButton.setOnClickListener(mActivity);
                    viewHolder.bottomView.setVisibility(View.GONE);
                } else {
                    viewHolder.bottomView.setVisibility(View.VISIBLE);
                    viewHolder.selectLayout.setVisibility(View.GONE);
                }
                // The accepted flag was just set to 0, so a group invitation always hides the
                // accepted label.
                if (((Integer) viewHolder.contentLayout.getTag(R.id.tv_system_accepted)) != 1) {
                    viewHolder.acceptedView.setVisibility(View.GONE);
                }
                // msg_title is shown as the row's name line.
                viewHolder.nameView.setText(senderMobile);
                viewHolder.contentView.setText(mActivity.getString(
                        R.string.system_message_invited_joingroup, senderDisplayName));
                // The type tag on the layout and both buttons lets the activity's shared handlers
                // tell a group invitation apart from other kinds.
                viewHolder.contentLayout.setTag(R.id.main_content_layout, type);
                viewHolder.acceptButton.setTag(R.id.main_content_layout, type);
                viewHolder.refuseButton.setTag(R.id.main_content_layout, type);
                // Group avatars are cached under the MD5 of the identifier, and group_icon serves
                // for both the loading and the fallback images.
                final File imageUri = new File(mPortraitDir, Md5Util.md5(senderIdentifier)
                        + Config.pngSuffix);
                loadGroupPhoto(new LoaderData(senderIdentifier, position,
                        viewHolder.photoView, 0,
                        imageUri, R.drawable.group_icon, R.drawable.group_icon,
                        1));
                break;
            }
            // Group-approval result: the row click always goes to the activity, which gets the
            // result under tag_pg_status.
            case -4: {
                // 加群审批结果
                viewHolder.nameView.setText(senderMobile);
                // The group icon is set right away so a recycled row does not show the previous
                // avatar while the load runs.
                viewHolder.photoView.setImageResource(R.drawable.group_icon);
                viewHolder.contentLayout.setOnClickListener(mActivity);
                viewHolder.contentLayout.setTag(R.id.system_select_layout,
                        (Integer) 0);
                if (1 == selectResult) {
                    viewHolder.contentView.setText(mActivity
                            .getString(R.string.system_message_approve_joingroup_accept));
                } else if (2 == selectResult) {
                    viewHolder.contentView.setText(mActivity
                            .getString(R.string.system_message_approve_joingroup_reject));
                } else if (4 == selectResult) {
                    viewHolder.contentView
                            .setText(mActivity.getString(R.string.system_message_list_treated));
                }
                viewHolder.contentLayout.setTag(R.id.main_content_layout,
                        type);
                viewHolder.contentLayout.setTag(R.id.tag_pg_status,
                        selectResult);
                // The select flag was just set to 0, so this branch always runs: these rows never
                // show buttons or a bottom line.
                if (((Integer) viewHolder.contentLayout.getTag(R.id.system_select_layout)) != 1) {
                    viewHolder.bottomView.setVisibility(View.GONE);
                    viewHolder.selectLayout.setVisibility(View.GONE);
                }
                final File imagePhoneUri = new File(mPortraitDir, Md5Util
                        .md5(senderIdentifier)
                        + Config.pngSuffix);

                loadGroupPhoto(new LoaderData(senderIdentifier, position,
                        viewHolder.photoView, 0,
                        imagePhoneUri, R.drawable.group_icon,
                        R.drawable.group_icon,
                        1));
                break;
            }
            // Public-mobile response: the accepted label is shown, the buttons and bottom line are
            // hidden, and the layer view is made unclickable.
            case -3: {
                viewHolder.nameView.setText(senderMobile);
                String headImage = groupname;

                viewHolder.contentView
                        .setText(R.string.system_message_public_mobile_response);
                viewHolder.contentLayout.setTag(R.id.main_content_layout,
                        -3);

                viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                viewHolder.contentLayout.setTag(R.id.tv_system_accepted, (Integer) 1);
                viewHolder.layerView.setClickable(false);
                // msg_sender_uri is used as the avatar source when present; otherwise getUrl looks
                // up the contact's uri, falling back to the identifier.
                if (TextUtils.isEmpty(groupname)) {
                    headImage = getUrl(groupname, senderIdentifier);
                }
                // The select flag was just set to 0, so this branch always runs.
                if (((Integer) viewHolder.contentLayout.getTag(R.id.system_select_layout)) == 0) {
                    viewHolder.selectLayout.setVisibility(View.GONE);
                    viewHolder.acceptedView.setVisibility(View.VISIBLE);
                    viewHolder.bottomView.setVisibility(View.GONE);
                }
                // Contact avatars use the raw identifier as the file name, not its MD5.
                final File img = new File(mPortraitDir, senderIdentifier
                        + Config.pngSuffix);
                // senderIdentifier must be empty or numeric: an empty value passes 0, and any
                // non-numeric text makes Integer.valueOf throw NumberFormatException during
                // binding.
                loadContactPhoto(new LoaderData(headImage,
                        TextUtils.isEmpty(senderIdentifier) ? 0
                                : Integer.valueOf(senderIdentifier), viewHolder.photoView, 0,
                        img, R.drawable.default_icon_contact,
                        R.drawable.default_icon_contact,
                        0));
                break;
            }
            // Contact (-1) and SMS (-2) invitations. Both reset the accepted flag to 0 and show
            // the accept/refuse buttons only while the result is pending (3).
            case -2:
            case -1: {
                // 联系人及短信邀请
                viewHolder.contentLayout.setTag(R.id.tv_system_accepted, (Integer) 0);
                if (3 == status) {
                    viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 1);
                }
                switch (type) {
                    case -2: {
                        // Stays null when no contact row matches; TextView shows null as empty
                        // text.
                        String name = null;

                        Cursor cursorx = null;
                        try {
                            // Queries all columns of the contact whose user_id equals the sender
                            // identifier; only the first row is used.
                            cursorx = mActivity.getContentResolver().query(
                                    ProviderUris.contactUri,
                                    null,
                                    "user_id = ? ",
                                    new String[] {
                                        String.valueOf(senderIdentifier)
                                    },
                                    null);
                            if (cursorx != null && cursorx.moveToFirst()) {
                                int userId = cursorx
                                        .getColumnIndex("sid");
                                String userMobile = cursorx.getString(userId);

                                int index = cursorx
                                        .getColumnIndex("local_name");
                                String localname = cursorx.getString(index);

                                int nickNameIndex = cursorx
                                        .getColumnIndex("nick_name");
                                String nickName = cursorx.getString(nickNameIndex);

                                int phoneIndex = cursorx
                                        .getColumnIndex("mobile_no");
                                String mobileno = cursorx.getString(phoneIndex);
                                // Name choice, in order: a non-blank local name, then a non-blank
                                // nickname, then a mobile number matching the pattern, and finally
                                // the sid column.
                                if (TextUtils.isEmpty(localname)
                                        || localname.trim().length() <= 0) {
                                    // The pattern needs a leading 1, one or more digits from 3 to
                                    // 8, then exactly nine digits. An 11-digit string matches, and
                                    // so can longer ones, because the + accepts more than one
                                    // digit before the last nine.
                                    if (!TextUtils.isEmpty(nickName)
                                            && nickName.trim().length() > 0) {
                                        // 显示昵称
                                        name = nickName;
                                    } else if (!TextUtils.isEmpty(mobileno)
                                            && mobileno.trim().length() > 0
                                            && RegexUtil.matches(
                                                    "^[1][3-8]+\\d{9}$", mobileno)) {
                                        // 显示本机已输入的手机号
                                        name = mobileno;
                                    } else {
                                        // 显示飞信号
                                        name = userMobile;
                                    }
                                } else {
                                    // 显示本机名
                                    name = localname;
                                }
                            }
                        } finally {
                            if (cursorx != null) {
                                cursorx.close();
                            }
                        }

                        // 发送者名字
                        viewHolder.nameView.setText(name);
                        // An SMS invitation relabels refuse as ignore; bindView resets it to
                        // reject near the top, so recycled rows of other types do not keep this
                        // label.
                        viewHolder.contentView.setText(R.string.system_message_mobile);
                        viewHolder.contentLayout.setTag(R.id.main_content_layout,
                                -2);
                        viewHolder.acceptButton
                                .setTag(R.id.main_content_layout, -2);
                        viewHolder.refuseButton
                                .setTag(R.id.main_content_layout, -2);
                        viewHolder.refuseButton
                                .setText(R.string.system_message_list_btn_ignore);
                        // Pending (3) gives flag 1, which shows the buttons; any other result
                        // gives 0, which shows the bottom status line.
                        if (status == 3) {
                            viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 1);
                        } else {
                            viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                        }

                        if (((Integer) viewHolder.contentLayout.getTag(R.id.system_select_layout)) == 1) {

                            viewHolder.selectLayout.setVisibility(View.VISIBLE);
                            viewHolder.bottomView.setVisibility(View.GONE);
                            viewHolder.acceptButton.setOnClickListener(mActivity);
                            viewHolder.refuseButton.setOnClickListener(mActivity);
                        } else {
                            viewHolder.bottomView.setVisibility(View.VISIBLE);
                            viewHolder.selectLayout.setVisibility(View.GONE);
                        }
                        // The accepted flag was set to 0 at the start of this branch, so the label
                        // is always hidden here.
                        if (((Integer) viewHolder.contentLayout.getTag(R.id.tv_system_accepted)) != 1) {
                            viewHolder.acceptedView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case -1:
                        // A friend request shows msg_title as its name; the name is not looked up
                        // in contacts as for -2.
                        viewHolder.nameView.setText(senderMobile);
                        if (3 == status) {

                            viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 1);

                        } else {

                            viewHolder.contentLayout.setTag(R.id.system_select_layout, (Integer) 0);
                        }
                        // Always true, because the accepted flag was reset to 0 for -1 and -2
                        // rows.
                        if (((Integer) viewHolder.contentLayout.getTag(R.id.tv_system_accepted)) != 1) {
                            viewHolder.acceptedView.setVisibility(View.GONE);
                        }

                        if (((Integer) viewHolder.contentLayout.getTag(R.id.system_select_layout)) == 1) {
                            viewHolder.selectLayout.setVisibility(View.VISIBLE);
                            viewHolder.bottomView.setVisibility(View.GONE);
                            viewHolder.acceptButton.setOnClickListener(mActivity);
                            viewHolder.refuseButton.setOnClickListener(mActivity);
                        } else {
                            viewHolder.bottomView.setVisibility(View.VISIBLE);
                            viewHolder.selectLayout.setVisibility(View.GONE);
                        }

                        viewHolder.contentView.setText(R.string.system_message_add_buddy);

                        // 主布局Tag处理(交友申请类型)
                        viewHolder.contentLayout.setTag(R.id.main_content_layout, -1);

                        // 好友验证请求消息，同意/拒绝按钮的Tag处理(交友申请类型)
                        viewHolder.acceptButton
                                .setTag(R.id.main_content_layout, null);
                        viewHolder.refuseButton
                                .setTag(R.id.main_content_layout, null);
                        break;
                    default:
                        break;
                }

                // 头像加载
                String headImage = groupname;
                if (TextUtils.isEmpty(groupname)) {
                    headImage = getUrl(groupname, senderIdentifier);
                }
                final File imageUri2 = new File(mPortraitDir, senderIdentifier
                        + Config.pngSuffix);
                loadContactPhoto(new LoaderData(headImage,
                        TextUtils.isEmpty(senderIdentifier) ? 0
                                : Integer.valueOf(senderIdentifier), viewHolder.photoView, 0,
                        imageUri2, R.drawable.default_icon_contact,
                        R.drawable.default_icon_contact,
                        0));
                break;
            }
            default:
            break;
        }
    }

    /***
     * 从数据库中获取联系人的uri
     * 
     * @param identString 发送者标识
     */
    private String getUrl(String uri, String identString) {
        // Returns the uri column of the first contact whose user_id equals identString, or
        // identString itself when no row exists. The finally block closes the cursor even on the
        // early return.
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ProviderUris.contactUri,
                            new String[] {
                                "uri"
                            },
                            "user_id=?", new String[] {
                                identString
                            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("uri");
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return identString;
    }

    @Override
    public void closeCursor() {
        Cursor cursor = getCursor();
        // The closed check makes repeated calls harmless, and a null cursor is skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
