/*
 * Binds each contact row of a cursor into a list item with a display name, mood phrase,
 * relationship label, avatar and an A–Z section header, and replaces that cursor when the user
 * searches or the contact data changes. Searching uses a CursorFilter built over this adapter,
 * while runQueryOnBackgroundThread builds the contact query from the typed text and the groupId
 * set through setGroupId. changeCursor installs the new cursor and tells the hosting activity
 * whether it is empty. A data change either re-runs the filter with the text in the field passed
 * to setSearchText, or schedules a full requery through the activity after a 400 ms pause.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.filter.CursorFilter;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.view.RoundAngleImageView;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.io.File;

public class ContactAdapter extends BaseContactAdapter {

    private final Context mContext;
    private final View.OnClickListener mOnClickListener;
    private final PinnedHeaderListView mContactListView;
    private boolean mGroupModel = false;// 是否是分组模式
    /**
     * Holds the LIKE clause from the last non-empty search and keeps it after later empty
     * searches; it is exposed through getSelection.
     */
    private String mSelection = null;
    /**
     * "-1" searches the whole contact table, "-2" searches contacts with no group, and any other
     * value is placed unquoted after group_id= in the selection, so it is expected to be a bare
     * numeric id.
     */
    private String groupId = "-1";
    public CursorFilter mCursorFilter;
    public FilterQueryProvider mFilterQueryProvider;
    // 背景颜色
    private int[] backgroundColors = new int[] { R.color.friend_list_bg1,
            R.color.friend_list_bg2 };
    private final String mPortraitUrl;
    /**
     * Cached avatars are looked up here under the name userId plus Config.pngSuffix.
     */
    private final File mPortraitDir;
    private EditText mSearchText;
    private final ContactAndConversationListActivity mActivity;
    /**
     * Labels indexed by contact status (0, 2 and 3 are used) and by STATUS_BLOCK for blocked
     * contacts.
     */
    private final String[] relationShip;
    private static final int STATUS_BLOCK = 4;

    /** 联系人查询延迟 */
    private final Handler mRefreshHandler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in onContentChanged can cancel a requery
     * that is still pending before posting it again.
     */
    private final ContactQueryTask mTask = new ContactQueryTask();

    public ContactAdapter(
            Context context, Cursor cursor, PinnedHeaderListView listView,
            View.OnClickListener clickListener) {
        super(context, cursor, listView, clickListener);
        mContext = context;
        mPortraitUrl = ServerConfig.getString(mContext, AccountState.getLoginName(), "portrait-url", null)
                + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";
        mPortraitDir = Config.getPublicDir(Config.portraitDir);
        relationShip = mContext.getResources().getStringArray(R.array.contact_relationship);
        mContactListView = listView;
        // Receives the header count, which bindView also adds to row positions, so positions line
        // up with the list's headers.
        updateIndexer(cursor, mContactListView.getHeaderViewsCount());
        mOnClickListener = clickListener;

        // The context must be a ContactAndConversationListActivity; any other context makes this
        // cast throw ClassCastException.
        mActivity = (ContactAndConversationListActivity) context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(
                R.layout.item_contact, null);
        // 加载viewholder
        ContactViewHolder holder = new ContactViewHolder();
        holder.separatorTextView = (TextView) rowView
                .findViewById(R.id.separatorTextView);
        holder.separatorLayout = (LinearLayout) rowView
                .findViewById(R.id.linearlayout_separator);
        holder.nicknameView = (TextView) rowView
                .findViewById(R.id.textview_contact_nickname);
        holder.relationshipView = (TextView) rowView
                .findViewById(R.id.textview_relationship);
        holder.moodphraseView = (TextView) rowView
                .findViewById(R.id.textview_contact_moodphrase);
        holder.avatarView = (RoundAngleImageView) rowView
                .findViewById(R.id.contactImageView);
        holder.layerView = rowView.findViewById(R.id.view_layer);
        // bindView sets the listener again on every bind, so a recycled row keeps it.
        holder.layerView.setOnClickListener(mOnClickListener);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 设置背景色
        view.setBackgroundColor(mContext.getResources().getColor(
                R.color.friend_list_bg5));
        // 为每一个联系人设定相应的视图
        // viewHolder
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        int userId = cursor.getInt(cursor
                .getColumnIndex("user_id"));
        String sid = cursor.getString(cursor
                .getColumnIndex("sid"));
        String localName = cursor
                .getString(cursor.getColumnIndex("local_name"));
        String nickName = cursor
                .getString(cursor.getColumnIndex("nick_name"));
        String moodPhrase = cursor.getString(cursor
                .getColumnIndex("impresa"));
        String mobileNo = cursor
                .getString(cursor.getColumnIndex("mobile_no"));
        String currentSection = getAlpha(
                cursor.getString(cursor.getColumnIndex("sort_key")));
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        int status = cursor.getInt(cursor.getColumnIndex("contact_status"));
        int isBlocked = cursor.getInt(cursor
                .getColumnIndex("is_blocked"));
        // group_id is read only when the column exists, because which table or view the current
        // cursor came from depends on the groupId branch in runQueryOnBackgroundThread; otherwise
        // the tag is 0.
        int groupIdTag = 0;
        int groupColumnIndex = cursor.getColumnIndex("group_id");
        if (groupColumnIndex > -1) {
            groupIdTag = cursor.getInt(groupColumnIndex);
        }

        // 依据条件设置不同的视图：需要进行确认、取消屏蔽
        setContactRelationShip(status, holder, isBlocked);

        // The raw status is kept on the row so click handlers can read it without the cursor.
        view.setTag(R.id.contact_status_tag, status);

        // 是否需要下载头像
        int needDownloadPhoto = cursor.getInt(cursor
                .getColumnIndex("need_download_photo"));

        // Name fallback order: remark name, nickname, mobile number, sid; a value made only of
        // spaces counts as empty. For example, local_name "  ", nick_name null and mobile_no
        // "13812345678" give "13812345678", since it matches ^[1][3-8]+\d{9}$ (1, 3, then nine
        // digits).
        if (!TextUtils.isEmpty(localName) && localName.trim().length() > 0) {
            // 如果有备注名，显示备注名
        } else if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
            // 如果没有备注名，显示昵称
            localName = nickName;
        } else if (!TextUtils.isEmpty(mobileNo) && mobileNo.trim().length() > 0
                && RegexUtil.matches("^[1][3-8]+\\d{9}$", mobileNo)) {
            // 如果没有备注名和昵称，显示手机号
            localName = mobileNo;
        } else {
            // 如果都没有，显示飞信号
            localName = sid;
        }

        holder.nicknameView.setText(localName);
        // mood phrase
        holder.moodphraseView.setText(moodPhrase);

        // 将联系人id、position、groupId放到tag随便判断
        holder.layerView.setOnClickListener(mOnClickListener);
        // The tag stored under the layer's own id is the list position including headers, e.g.
        // cursor row 4 with one header view gives 5.
        holder.layerView.setTag(holder.layerView.getId(), cursor.getPosition()
                + mContactListView.getHeaderViewsCount()); // 加上去header
        holder.layerView.setTag(R.id.contact_userid_tag, userId);

        view.setTag(R.id.contact_userid_tag, userId);
        // When sid is null the mobile number is stored instead.
        view.setTag(R.id.contact_sid_tag, sid != null ? sid : mobileNo);
        view.setTag(R.id.contact_groupid_tag, groupIdTag);

        // 加载头像
        File photoFile = new File(mPortraitDir, String.valueOf(userId)
                + Config.pngSuffix);

        // The default contact icon is passed for both placeholder slots.
        loadContactPhoto(new LoaderData(uri, userId, holder.avatarView,
                needDownloadPhoto, photoFile, R.drawable.default_icon_contact,
                R.drawable.default_icon_contact, 0));
        // 显示A-Z分组号
        String previousSection = null;
        // This is the last cursor read, because moveToPrevious moves the cursor one row back. On
        // the first row it fails, previousSection stays null and the header shows.
        if (cursor.moveToPrevious()) {
            previousSection = getAlpha(cursor.getString(cursor
                    .getColumnIndex("sort_key")));
        }
        // A header shows only where the section changes: previous "A" and current "B" shows "B",
        // while two "A" rows in a row hide the second header.
        if (previousSection == null || !previousSection.equals(currentSection)) {
            holder.separatorLayout.setVisibility(View.VISIBLE);
            holder.separatorTextView.setText(currentSection);
        } else {
            holder.separatorLayout.setVisibility(View.GONE);
            holder.separatorTextView.setText(null);
        }
    }

    /**
     * A blocked contact always shows the block label, whatever its status. Otherwise statuses 0, 2
     * and 3 show their label and use the narrower nickname width, and status 1 hides the label and
     * uses the wider width. Any other status hides the label but leaves the nickname width from
     * the recycled row.
     */
    public void setContactRelationShip(int status, ContactViewHolder holder,
            int isBlocked) {

        if (1 == isBlocked) {
            // 屏蔽则忽略状态值
            holder.relationshipView.setVisibility(View.VISIBLE);
            holder.relationshipView.setText(relationShip[STATUS_BLOCK]);
        } else {

            holder.relationshipView.setVisibility(View.GONE);
            switch (status) {
            case 0:
            case 2:
            case 3:
                // 待确认
                holder.relationshipView.setVisibility(View.VISIBLE);
                holder.nicknameView.setVisibility(View.VISIBLE);
                holder.nicknameView.setMaxWidth((int) mContext.getResources()
                        .getDimension(R.dimen.nickname_status_confirm_widthmax));
                holder.relationshipView.setText(relationShip[status]);
                break;
            case 1:
                // 正常
                holder.relationshipView.setVisibility(View.GONE);
                holder.nicknameView.setVisibility(View.VISIBLE);
                holder.nicknameView
                        .setMaxWidth((int) mContext.getResources().getDimension(
                                R.dimen.nickname_status_no_confirm_widthmax));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Returns the cursor object's own toString, not a column value.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        String currentGroup = "group_id=" + groupId + " and is_blocked =0";
        
        if (!TextUtils.isEmpty(constraint) && !constraint.equals("")) {
            char[] cts = constraint.toString().toCharArray();
            sb.delete(0, sb.length());
            for (char ch : cts) {
                // 单引号转义，避免破坏SQL语句
                sb.append((ch == '\'' ? "''" : String.valueOf(ch)) + "%");
            }
            mSelection = "sort_key LIKE '%" + sb + "' or mobile_no LIKE '"
                    + sb + "' or sid LIKE '%" + sb + "' or nick_name LIKE '%"
                    + sb + "' or local_name LIKE '%" + sb + "'"; 
            
            if ("-2".equals(groupId)) {
                c = mContext.getContentResolver().query(ProviderUris.contactGroupViewUri,
                        null , "((group_id is NULL or group_id=0 ) and is_blocked =0 )" + " and (" + mSelection + " ) ", null,
                        null);
            }  else if ("-1".equals(groupId)) {
                c = mContext.getContentResolver().query(
                        ProviderUris.contactUri, null, "is_blocked=0 and ("+mSelection+")" , null, null);
            } else {
                c = mContext.getContentResolver().query(ProviderUris.contactGroupViewUri,
                        null , currentGroup + " and (" + mSelection + " ) ", null,
                        null); 
            }

        } else {
            if ("-2".equals(groupId)) {
                c = mContext.getContentResolver().query(ProviderUris.contactGroupViewUri,
                        null , "(group_id is NULL or group_id=0 ) and is_blocked =0", null,
                        null);
            }  else if ("-1".equals(groupId)) {
                c = mContext.getContentResolver().query(ProviderUris.contactUri,
                        null , null, null,
                        null);
            } else {
                c = mContext.getContentResolver().query(ProviderUris.contactGroupViewUri,
                        null , currentGroup, null,
                        null); 
            }
        }
        return c;

    }

    public String getSelection() {
        return mSelection;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every later filter call.
        if (mCursorFilter == null) {
            mCursorFilter = new CursorFilter(this);
        }
        return mCursorFilter;
    }

    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return mFilterQueryProvider;
    }

    @Override
    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }

    @Override
    public void changeCursor(Cursor cursor) {

        if (null != cursor) {
            if (cursor.getCount() <= 0) {
                mActivity.setSearchContactList(true);
            } else {
                mActivity.setSearchContactList(false);
            }
            super.changeCursor(cursor);
        }
    }

    @Override
    protected void onContentChanged() {

        if (null != mSearchText) {
            String searchText = mSearchText.getText().toString();
            if (!TextUtils.isEmpty(searchText)) {
                // 重新过滤
                getFilter().filter(searchText);

                if (null == getCursor() || getCount() <= 0) {
                    mActivity.setSearchContactList(true);
                } else {
                    mActivity.setSearchContactList(false);
                }

                return;
            }
        }

        mRefreshHandler.removeCallbacks(mTask);
        mRefreshHandler.postDelayed(mTask, 400);
    }

    /**
     * 内部类，查询联系人的task
     * 
     */
    private class ContactQueryTask implements Runnable {

        @Override
        public void run() {
            // Requeries the whole contact URI with no selection, whatever the current groupId or
            // search.
            mActivity.startQueryContact(ProviderUris.contactUri, null, null);
        }
    }

    public void setSearchText(EditText et) {
        mSearchText = et;
    }

    public void setGroupModel(boolean groupModuleFlag) {
        mGroupModel = groupModuleFlag;
    }

    public boolean getGroupModel() {
        return mGroupModel;
    }

    public void setGroupId(String groupIds) {
        groupId = groupIds;
    }

    @Override
    public void closeCursor() {
        Cursor cursor = getCursor();
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }
    
    static class ContactViewHolder {
        public TextView separatorTextView;
        public TextView nicknameView;
        public TextView relationshipView;
        public TextView moodphraseView;
        public RoundAngleImageView avatarView;
        public LinearLayout separatorLayout;
        public View layerView;
    }
}
