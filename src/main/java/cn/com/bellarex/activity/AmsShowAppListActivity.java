/*
 * Lists the apps whose app_status is "1" in the app content provider, ordered by
 * last_operate_time. Each row shows an icon, name, description and a button labelled either add or
 * download. A ContentObserver on the shared cursor requeries it when the data changes and switches
 * between the list and the empty layout. A button click goes through onClick to addApp, which
 * either starts a download or updates that row's status and owner. The cursor is closed in
 * onDestroy, and the posted requery checks for that.
 */
package cn.com.bellarex.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.BaseSyncLoadAdapter;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.Md5Util;

import java.io.File;

public class AmsShowAppListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * This one cursor is shared by the adapter, the observer and updateListView. It is closed and
     * nulled in onDestroy.
     */
    private Cursor mCursor;
    private AppListAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mListEmpty;
    private TextView mListHint;
    private ImageLoader2 mFetionImageloader;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFetionImageloader = ImageLoader2.getInstance(getApplication());
        setContentView(R.layout.activity_ams_applist);

        mListView = (ListView) findViewById(R.id.listview_ams_showAppList);
        mListEmpty = (LinearLayout) findViewById(R.id.ams_app_list_empty);
        mListHint = (TextView) findViewById(R.id.ams_applist_hint);

        doInitList();
    }

    private void doInitList() {
        // Only rows with app_status "1" are selected, in ascending last_operate_time. A row whose
        // status addApp sets to "0" drops out at the next requery.
        mCursor = getContentResolver().query(ProviderUris.appUri,
                null, "app_status =? ",
                new String[] {
                    "1"
                }, "last_operate_time");
        // startManagingCursor ties the cursor to the activity lifecycle, so the activity also
        // deactivates and requeries it across stops and restarts.
        startManagingCursor(mCursor);
        mHandler = new Handler();

        // This is called once here to set the initial list or empty visibility from the first
        // query.
        updateListView();

        if (mCursor != null) {
            // The observer is built on mHandler, created on the main thread in this method.
            // onChange posts the requery and refresh there, and the isClosed check skips the work
            // once onDestroy has closed the cursor.
            mCursor.registerContentObserver(new ContentObserver(mHandler) {

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mCursor != null && !mCursor.isClosed()) {
                                mCursor.requery();
                                updateListView();
                            }
                        }
                    });
                }
            });
            // The adapter is created only when the query returned a cursor, so a null cursor
            // leaves the list without an adapter.
            mAdapter = new AppListAdapter(this, mCursor);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * With zero rows the list and hint are hidden and the empty layout is shown; one or more rows
     * reverse this.
     */
    private void updateListView() {
        int count = mCursor.getCount();
        if (count < 1) {
            mListView.setVisibility(View.GONE);
            mListHint.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mListHint.setVisibility(View.VISIBLE);
            mListEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * The action is chosen from the button's visible label, which must match the text bindView
     * set. getItem on the cursor adapter moves the cursor to that position, so the reads below
     * come from the clicked row.
     */
    private void addApp(View v, int position) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String appName = cursor.getString(cursor
                .getColumnIndex("name"));
        String packageName = cursor.getString(cursor
                .getColumnIndex("package_name"));
        String appType = cursor.getString(cursor
                .getColumnIndex("type"));
        if (getText(R.string.activity_vientiane_download).equals(
                ((Button) v).getText())) {
            // In the download branch the row's app_url goes to AppUtils.downloadApp, and the
            // database is left unchanged.
            AppUtils.downloadApp(this, cursor.getString(cursor
                    .getColumnIndex("app_url")));
        } else if (getText(R.string.activity_vientiane_add).equals(
                ((Button) v).getText())) {
            // Setting status "0" takes the row out of this list's query. owner becomes "0" when
            // type is "1" or the package is installed, and "1" otherwise. Example: type "2" with
            // an empty package_name gives owner "1".
            ContentValues values = new ContentValues();
            values.put("app_status", "0");
            if (appType.equals("1")) {
                values.put("owner", "0");
            } else if (!TextUtils.isEmpty(packageName)
                    && AppUtils.isInstalled(this,
                            packageName)) {
                values.put("owner", "0");
            } else {
                values.put("owner", "1");
            }
            // The time is stored as milliseconds in string form, which is the column the list
            // query sorts on.
            values.put("last_operate_time",
                    String.valueOf(System.currentTimeMillis()));
            // The row is updated by the _id from getItemId. When the observer then requeries, the
            // row no longer matches app_status "1" and leaves the list.
            getContentResolver().update(ProviderUris.appUri, values, "_id="
                    + mAdapter.getItemId(position), null);
            ToastUtil.makeText(this, appName + getString(R.string.activity_vientiane_add_success),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter binds rows from the activity's cursor, builds each row view with a ViewHolder,
     * and closes only a cursor that is still open.
     */
    class AppListAdapter extends BaseSyncLoadAdapter {

        public AppListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            int position = cursor.getPosition();
            String icon_url = cursor.getString(cursor
                    .getColumnIndex("icon_url"));
            String appOwner = cursor.getString(cursor
                    .getColumnIndex("owner"));
            String packageName = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            String type = cursor.getString(cursor
                    .getColumnIndex("type"));
            holder.desc.setText(cursor.getString(cursor
                    .getColumnIndex("desc")));
            holder.title.setText(cursor.getString(cursor
                    .getColumnIndex("name")));
            // The label is "add" when type is "1", when the package is installed, or when a named
            // package is not installed but owner is "1". Any other row shows "download" with a
            // different background. Example: type "2", package not installed, owner "0" gives
            // download.
            if ("1".equals(type)) {
                holder.actionButton.setText(R.string.activity_vientiane_add);
                holder.actionButton.setBackgroundResource(R.drawable.button_bg);
            } else if (!TextUtils.isEmpty(packageName)
                    && AppUtils.isInstalled(mContext,
                            packageName)) {
                holder.actionButton.setText(R.string.activity_vientiane_add);
                holder.actionButton.setBackgroundResource(R.drawable.button_bg);
            } else if (!TextUtils.isEmpty(packageName)
                    && !AppUtils.isInstalled(mContext,
                            packageName)
                    && "1".equals(appOwner)) {
                holder.actionButton.setText(R.string.activity_vientiane_add);
                holder.actionButton.setBackgroundResource(R.drawable.button_bg);
            } else {
                holder.actionButton
                        .setText(R.string.activity_vientiane_download);
                holder.actionButton
                        .setBackgroundResource(R.drawable.button_sms_bg);
            }
            // The cursor position goes into the button tag so that onClick can find this row again
            // through the adapter.
            holder.actionButton.setTag(position);
            // The icon is cached in the ams public directory under the MD5 of its URL. The same
            // default drawable is passed for both placeholder arguments.
            File icon_file = new File(Config.getPublicDir(Config.amsDir), Md5Util.md5(icon_url));
            mFetionImageloader.loadAmsPhoto(new ImageLoader2.LoaderData(icon_url, -1, holder.icon,
                    0, icon_file, R.drawable.ams_app_default, R.drawable.ams_app_default,
                    3));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each new row gets a ViewHolder stored in its tag, so bindView reuses the looked-up
            // child views. Its button reports clicks to the activity.
            ViewHolder holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            View convertView = mInflater.inflate(R.layout.item_showapp_list,
                    null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.imgView_showapp_list);
            holder.title = (TextView) convertView
                    .findViewById(R.id.text_title_showapp_list);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.button_showapp_list);
            holder.actionButton.setOnClickListener(AmsShowAppListActivity.this);
            holder.desc = (TextView) convertView
                    .findViewById(R.id.text_desc_showapp_list);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            Button actionButton;
            TextView desc;
        }

        @Override
        public void closeCursor() {
            // The cursor is closed only if it exists and is still open, so a second call does
            // nothing.
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed())
                cursor.close();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_showapp_list: {
                // The tag is the Integer position that bindView stored on this button.
                int pos = ((Integer) v.getTag()).intValue();
                addApp(v, pos);
                // A tracking event is recorded after every click, whether it led to a download or
                // an add.
                EventTracker.onEvent(290200002);
            }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after closing it makes any requery still posted by the observer skip
        // its work.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

}
