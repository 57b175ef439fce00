/*
 * Shows recent conversations from a content provider in a list and opens the matching conversation
 * screen when a row is tapped. validateRecentList queries the recent-conversation URI, wraps the
 * cursor in a new adapter, refreshes the empty-state hint and then attaches the adapter.
 * updateEmptyView reads that adapter, so it must only run after validateRecentList has built it.
 * onCreate only inflates the layout and wires the click listener, so the list stays empty until
 * validateRecentList is called. Clicks read each row's category, target and unread count from tags
 * stored on the row view and turn them into intent extras for the chosen screen.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.ConversationListAdapter;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.ProviderUris;

/**
 * 会话列表Activity
 */
public class ConversationListActivity extends BaseActivity {

    private ListView mConversationListView;

    /**
     * Empty-state layout, looked up on the first updateEmptyView call and reused after that.
     */
    private View mNoConversationListView;

    /**
     * Replaced on every validateRecentList call and null before the first one, so calling
     * updateEmptyView earlier throws a NullPointerException.
     */
    private ConversationListAdapter mRecentConversationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
        mConversationListView = (ListView) findViewById(R.id.conversationListListView);
        mConversationListView
                .setOnItemClickListener(new ConversatioListOnItemclickLinstener());
    }

    /**
     * 刷新最近联系人列表
     */
    public void validateRecentList() {
        // Columns requested from the recent-conversation provider; no selection, arguments or sort
        // order are passed, so every row comes back in the provider's default order.
        String[] selectArray = new String[] {
                "_id",
                "message_category",
                "message_type",
                "target",
                "last_active_date",
                "unread_count",
                "display_title",
                "content",
                "send_status" };
        Cursor cursor = getContentResolver().query(
                ProviderUris.recentConversationUri, selectArray, null, null,
                null);
        // Hands the cursor to the activity so its lifecycle follows the activity's instead of
        // being closed here.
        startManagingCursor(cursor);
        mRecentConversationAdapter = new ConversationListAdapter(this, cursor, null, 0);
        // The adapter must be assigned first because updateEmptyView reads its row count.
        updateEmptyView();
        mConversationListView.setAdapter(mRecentConversationAdapter);
    }

    /**
     * 根据会话数量显示或隐藏空列表提示
     */
    public void updateEmptyView() {
        if (mNoConversationListView == null) {
            mNoConversationListView = findViewById(R.id.noConversationListLayout);
        }
        // For example, a cursor with 3 rows hides the hint, and an empty cursor shows it.
        if (mRecentConversationAdapter.getCount() > 0) {
            mNoConversationListView.setVisibility(View.GONE);
        } else {
            mNoConversationListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 会话列表点击或长按事件监听
     */
    public class ConversatioListOnItemclickLinstener implements
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Each row view must carry an Integer under this tag; category 1 opens a one-to-one
            // conversation, 2 a discussion group and 3 the system message list, and any other
            // value ignores the click.
            switch ((Integer) view.getTag(R.id.conversation_message_category)) {
            case 1:
                // A one-to-one row without a user id tag does nothing on click.
                if (view.getTag(R.id.contact_userid_tag) != null) {
                    Intent intent = new Intent(ConversationListActivity.this,
                            ConversationActivity.class);
                    intent.putExtra(
                            "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                            view.getTag(R.id.contact_userid_tag)
                                    .toString());
                    Cursor cursor = null;
                    try {
                        // Looks up the contact's sid by user id; if no row matches, the extra is
                        // simply left out, and the finally block closes the cursor even if the
                        // read throws.
                        cursor = getContentResolver().query(
                                ProviderUris.contactUri,
                                new String[] { "sid" },
                                "user_id=?",
                                new String[] { view
                                        .getTag(R.id.contact_userid_tag)
                                        .toString() }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
                                    cursor.getString(0));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The tag is converted through toString and Integer.valueOf, so a tag of 5
                    // becomes the extra 5, while a non-numeric tag throws NumberFormatException.
                    if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
                        intent.putExtra(
                                "cn.com.bellarex.logic.MessageLogic.EXTRA_UNREAD_MESSAGE",
                                Integer.valueOf(view.getTag(
                                        R.id.conversation_unreadmsg_tag)
                                        .toString()));
                    }
                    // The event is recorded before the conversation screen starts.
                    EventTracker.onEvent(220100004);
                    startActivity(intent);
                }
                break;
            case 2:
                // Unlike category 1, the group screen opens even when the row has no target tag.
                Intent dgIntent = new Intent(ConversationListActivity.this,
                        DiscussGroupConversationActivity.class);
                if (view.getTag(R.id.contact_userid_tag) != null) {
                    dgIntent.putExtra(
                            "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                            view.getTag(R.id.contact_userid_tag)
                                    .toString());
                }
                if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
                    dgIntent.putExtra(
                            "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
                            Integer.valueOf(view.getTag(
                                    R.id.conversation_unreadmsg_tag)
                                    .toString()));
                }
                startActivity(dgIntent);
                break;
            case 3:
                // System messages take no extras from the row.
                Intent systemIntent = new Intent(ConversationListActivity.this,
                        SystemMessageListActivity.class);
                startActivity(systemIntent);
                break;
            default:
                break;
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
