/*
 * Sets up the contact screen's layout and a background query handler. When a query finishes, and
 * only while the activity is still alive and not finishing, the handler shows the no-contact
 * layouts for an empty or null result, hides them otherwise and gives the cursor to the contact
 * adapter. If the activity is gone, the handler closes the cursor instead.
 */
package cn.com.bellarex.activity;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.ContactAdapter;

import java.lang.ref.WeakReference;

public class ContactActivity extends BaseActivity {

    private BackgroundQueryHandler mBackgroundQueryHandler;

    private ContactAdapter mContactAdapter;

    private View mNoSearchContactList;

    private View mNoContactListLayout;

    private View mNoContactListLayoutAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_and_conversationlist);
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
    }

    private class BackgroundQueryHandler extends AsyncQueryHandler {
        /**
         * The weak reference lets the activity be collected while a query is still running.
         */
        protected final WeakReference<ContactActivity> activityRef;

        public BackgroundQueryHandler(Context context) {
            super(context.getContentResolver());
            activityRef = new WeakReference<ContactActivity>((ContactActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       Cursor cursor) {

            final ContactActivity activity = activityRef.get();
            // Results that arrive after the activity has gone or is finishing are not shown.
            if (activity != null && !activity.isFinishing()) {
                if (cursor != null && cursor.getCount() > 0) {
                    mNoContactListLayout.setVisibility(View.GONE);
                    mNoContactListLayoutAdd.setVisibility(View.GONE);
                } else {
                    mNoContactListLayout.setVisibility(View.VISIBLE);
                    mNoContactListLayoutAdd.setVisibility(View.VISIBLE);

                }
                activity.mContactAdapter.changeCursor(cursor);
            } else {
                // No adapter takes this cursor, so it is closed here.
                if (cursor != null)
                    cursor.close();
            }
        }
    }
}
