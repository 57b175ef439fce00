/*
 * Backs a pinned-header contact picker whose rows come from a cursor over the contact provider.
 * Each row shows a display name, a letter section header, an avatar and, in mode 2, a checkbox.
 * Checked state lives in mCheckedMap keyed by user id: the click listener and changCheckBox update
 * it, and bindView reads it back into both the checkbox and the list view's checked items.
 * Filtering goes through CursorFilter to runQueryOnBackgroundThread, which builds a SQL selection
 * string and queries. The result reaches changeCursor, which tells the activity whether it is
 * empty. Content changes are debounced and requeried through the activity.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.MultiselectActivity;
import cn.com.bellarex.filter.CursorFilter;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.view.RoundAngleImageView;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiselectContactAdapter extends BaseContactAdapter {
    /**
     * 通过HashMap记录所有点击过的Item
     */
    private final HashMap<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();

    /**
     * Static, so it holds the activity passed to the most recently constructed adapter and is
     * shared by all instances; changeCursor reports to it.
     */
    private static MultiselectActivity mActivity;

    private final MultiselectActivity mContext;

    private final PinnedHeaderListView mContactListView;

    private final Cursor mCursor;

    /**
     * Checkboxes of bound rows, keyed by setCode(userId) rather than the raw user id, so
     * changCheckBox can reach a visible row's checkbox.
     */
    private HashMap<Integer, CheckBox> mCheckboxs;

    private final String mPortraitUrl;

    private final int Code = 163153;

    private final int mSelectedMode;

    /**
     * User ids to leave out of the query; runQueryOnBackgroundThread turns them into a "not in"
     * clause.
     */
    private final ArrayList<Integer> mSelectedList;

    private int[] backgroundColors = new int[] { R.color.friend_list_bg1,
            R.color.friend_list_bg2, };

    public FilterQueryProvider mFilterQueryProvider;

    private String mSelection;

    public CursorFilter mCursorFilter;

    public MultiselectContactAdapter(MultiselectActivity context, Cursor c,
            PinnedHeaderListView contactListView, int selectedMode,
            ArrayList<Integer> selectedList, MultiselectActivity mActivity) {
        super(context, c, contactListView, null);
        this.mContactListView = contactListView;
        mCursor = c;
        mContext = context;
        this.mSelectedMode = selectedMode;
        this.mSelectedList = selectedList;

        mPortraitUrl = ServerConfig.getString(context, AccountState.getLoginName(),
                "portrait-url", null)
                + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";

        updateIndexer(c, contactListView.getHeaderViewsCount());

        mCheckboxs = new HashMap<Integer, CheckBox>();
        this.mActivity = mActivity;

        setSelectedMode();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_multiselected, null);
        MultiselectViewHolder holder = new MultiselectViewHolder();

        holder.separatorTextView = (TextView) contentView
                .findViewById(R.id.separatorTextView);
        holder.separatorLayout = (LinearLayout) contentView
                .findViewById(R.id.linearlayout_separator);
        holder.nicknameView = (TextView) contentView
                .findViewById(R.id.textview_contactnickname);
        holder.avatarView = (RoundAngleImageView) contentView
                .findViewById(R.id.contactImageView);
        holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

        // Only mode 2 shows checkboxes; any other mode hides them here and again in bindView.
        if (mSelectedMode != 2) {
            holder.checkBox.setVisibility(View.GONE);
        }

        contentView.setTag(holder);
        return contentView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setBackgroundColor(mContext.getResources().getColor(
                R.color.friend_list_bg5));

        MultiselectViewHolder holder = (MultiselectViewHolder) view.getTag();

        if (mSelectedMode != 2) {
            holder.checkBox.setVisibility(View.GONE);
        }

        int needPhoto = cursor
                .getInt(cursor.getColumnIndex("need_download_photo"));

        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));

        String localName = cursor.getString(cursor
                .getColumnIndex("local_name"));

        String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));

        String mobileNo = cursor.getString(cursor.getColumnIndex("mobile_no"));

        String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
        
        String sortKeyAlpha = getAlpha(sortKey);

        String uri = cursor.getString(cursor.getColumnIndex("uri"));

        String sid = cursor.getString(cursor.getColumnIndex("sid"));

        String nickname = null;

        // The display name falls back in order local_name, nick_name, mobile_no, sid, taking the
        // first non-empty one; e.g. an empty local name with nick name "Lee" shows "Lee".
        if (TextUtils.isEmpty(localName)) {
            if (!TextUtils.isEmpty(nickName)) {
                nickname = nickName;
            } else if (!TextUtils.isEmpty(mobileNo)) {
                nickname = mobileNo;
            } else {
                nickname = sid;
            }
        } else {
            nickname = localName;
        }
        holder.nicknameView.setText(nickname);
        // The user id and sid ride on the row view's tags, so code holding the view can read them
        // without the cursor.
        view.setTag(R.id.contact_userid_tag, userId);
        view.setTag(R.id.contact_sid_tag, sid);
        mCheckboxs.put(setCode(userId), holder.checkBox);

        // A user counts as checked only if present in mCheckedMap with true. The list position is
        // the cursor position plus one, matching the minus one in the click listener, so cursor
        // row 0 is list position 1.
        if ((mCheckedMap.containsKey(userId))
                && ((mCheckedMap.get(userId)).booleanValue())) {
            holder.checkBox.setChecked(true);
            mContactListView.setItemChecked(cursor.getPosition() + 1, true);
        } else {
            holder.checkBox.setChecked(false);
            mContactListView.setItemChecked(cursor.getPosition() + 1, false);
        }

        String seperator = null;

        // The previous row's sort key decides the section header. It shows only when the letter
        // differs from the row above, or on the first row, where moveToPrevious fails and
        // seperator stays null; e.g. letters A, A, B show headers on rows 0 and 2.
        if (cursor.moveToPrevious()) {
            seperator = cursor.getString(cursor.getColumnIndex("sort_key"));
            seperator = getAlpha(seperator);
        }
        if ((seperator != null) && (seperator.equals(sortKeyAlpha))) {

            holder.separatorLayout.setVisibility(View.GONE);
        } else {
            holder.separatorLayout.setVisibility(View.VISIBLE);
            holder.separatorTextView.setText(sortKeyAlpha);
        }

        // The cached avatar file is the public portrait directory plus the user id and the png
        // suffix, e.g. user 42 gives "42" + Config.pngSuffix; default_icon_contact serves as both
        // fallback images.
        ImageLoader2.LoaderData mLoaderData = new ImageLoader2.LoaderData(uri, userId, holder.avatarView,
                needPhoto, new File(
                        Config.getPublicDir(Config.portraitDir), userId
                                + Config.pngSuffix),
                R.drawable.default_icon_contact,
                R.drawable.default_icon_contact, 0);
        loadContactPhoto(mLoaderData);
    }

    /**
     * Reads the list view's checked state after the click has toggled it, then records it in
     * mCheckedMap under the row's user id.
     */
    class OnContactListItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            boolean selected = mContactListView.isItemChecked(position);
            Cursor cursor = getCursor();
            // List positions are one ahead of cursor rows, so position 1 reads cursor row 0.
            cursor.moveToPosition(position - 1);
            Integer userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            // Unchecked clicks remove the entry, so the size of mCheckedMap counts only
            // selected items.
            putValue(userId, selected);
        }
    }

    private void setSelectedMode() {
        if (mSelectedMode != 2) {
            // 1 and 2 are AbsListView's CHOICE_MODE_SINGLE and CHOICE_MODE_MULTIPLE, so only mode
            // 2 allows several checked rows.
            mContactListView.setChoiceMode(1);
        } else {
            mContactListView.setChoiceMode(2);
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes affect what bindView shows.
     */
    public HashMap<Integer, Boolean> getCheckedMap() {
        return mCheckedMap;
    }

    public void putValue(Integer key, boolean value) {
        // false removes the key instead of storing false, so every stored value is true.
        if (value) {
            mCheckedMap.put(key, Boolean.valueOf(value));
        } else {
            mCheckedMap.remove(key);
        }
    }

    public int getCountNumber() {
        return mCheckedMap.size();
    }

    private final Handler mRefreshHandler = new Handler();
    private final RefreshContactTask mTask = new RefreshContactTask();

    @Override
    protected void onContentChanged() {
        // Removing the pending task before posting again debounces the change: a burst of changes
        // yields one requery 400 ms after the last one.
        mRefreshHandler.removeCallbacks(mTask);
        mRefreshHandler.postDelayed(mTask, 400L);
    }

    private class RefreshContactTask implements Runnable {
        @Override
        public void run() {
            // The selection is built by the activity, which also starts the contact query, rather
            // than this adapter requerying its own cursor.
            String statment = mContext.appendSelection();

            mContext.startQueryContact(statment);
        }
    }

    public void changCheckBox(int userId, boolean isChecked) {

        // If the user's checkbox is bound, only the checkbox changes. If it is not and isChecked
        // is false, the entry is dropped from mCheckedMap directly. If it is not and isChecked is
        // true, nothing happens.
        CheckBox checkBox = mCheckboxs.get(Integer.valueOf(setCode(userId)));

        if (checkBox != null)
            checkBox.setChecked(isChecked);
        else if (!isChecked) {
            mCheckedMap.remove(Integer.valueOf(userId));
        }
    }

    // 用户ID加上固定偏移量，作为复选框缓存的键
    public int setCode(int code) {
        // E.g. user id 7 gives key 163160; bindView and changCheckBox both go through this, so
        // their keys agree.
        return code + Code;
    }

    static class MultiselectViewHolder {
        public TextView separatorTextView;
        public LinearLayout separatorLayout;
        public TextView nicknameView;
        public RoundAngleImageView avatarView;
        public CheckBox checkBox;
    }

    @Override
    public void closeCursor() {
        Cursor oldCursor = getCursor();
        // Closes only a cursor that exists and is still open, so calling this twice does nothing
        // the second time.
        if ((oldCursor != null) && (!oldCursor.isClosed()))
            oldCursor.close();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so repeated getFilter calls share one CursorFilter.
        if (mCursorFilter == null) {
            mCursorFilter = new CursorFilter(this);
        }
        return mCursorFilter;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Rebuilt from scratch on each call, so clauses from an earlier constraint never pile up;
        // e.g. selected ids [3, 7] give "contact_status=1 AND user_id not in (3,7)".
        mSelection = "contact_status=1";

        if ((mSelectedList != null) && (mSelectedList.size() != 0)) {
            mSelection = (mSelection + " AND user_id not in ("
                    + mSelectedList.get(0));

            for (int i = 1; i < mSelectedList.size(); i++) {
                mSelection = (mSelection + "," + mSelectedList.get(i));
            }
            mSelection = (mSelection + ")");
        }
        
        // Source activity 4 further limits results to the two carrier values listed.
        if (4 == mContext.mSourceActivity) {
        	mSelection = mSelection + " AND (carrier='CMCC' or carrier =" + "'CMHK' )";
        }
        
        Cursor cursor;
        
        if ((!TextUtils.isEmpty(constraint))
                && (!constraint.equals(""))) {
            // Each character is followed by %, so "ab" becomes "a%b%"; sort_key, sid, nick_name
            // and local_name match it anywhere through the leading %, while mobile_no must start
            // with it.
            char[] words = constraint.toString().toCharArray();
            StringBuffer sqlStr = new StringBuffer();
            for (char word : words) {
                // 单引号需转义，避免破坏SQL语句
                sqlStr.append((word == '\'' ? "''" : String.valueOf(word)) + "%");
            }
            mSelection = (mSelection +

            " AND (sort_key LIKE '%"
                    + sqlStr
                    + "' or mobile_no LIKE '"
                    + sqlStr
                    + "'"
                    + " or sid LIKE '%"
                    + sqlStr
                    + "'"
                    + " or nick_name LIKE '%"
                    + sqlStr
                    + "'"
                    + " or local_name LIKE '%" + sqlStr + "' " + ")");

            // Both branches run the same query, and only the selection differs.
            cursor = mContext.getContentResolver().query(
                    ProviderUris.contactUri, null, mSelection, null, null);
        } else {
        	cursor = mContext.getContentResolver().query(
                    ProviderUris.contactUri, null, mSelection, null, null);
        }
        return cursor;

    }

    /**
     * The selection built by the last runQueryOnBackgroundThread call, null before the first one.
     */
    public String getSelection() {
        return mSelection;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A null cursor is ignored and the current one is kept; otherwise the activity learns
        // whether the result is empty before the swap.
        if (cursor != null) {
            if (cursor.getCount() <= 0)
                mActivity.setSearchContactList(true);
            else {
                mActivity.setSearchContactList(false);
            }

            super.changeCursor(cursor);
        }
    }

    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return mFilterQueryProvider;
    }

    @Override
    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }
}
