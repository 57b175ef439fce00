/*
 * Shows the stored bulk messages from the bulk-SMS provider in a list, with an empty-state layout
 * when there are none. Tapping a row calls updateContent, which splits the row's semicolon-joined
 * ids and names and reads its content and status into fields; the tap handler then opens
 * BulkSMSConversationActivity with them. A long press shows a menu chosen by that status, with
 * delete, copy and resend; the pop menu's delete item removes every stored message after a
 * confirmation. A broadcast receiver for the bulk-send action is registered in onResume and
 * unregistered in onPause.
 */
package cn.com.bellarex.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.BulkSMSListAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.ProviderUris;

import java.util.ArrayList;

public class BulkSMSListActivity extends BaseActivity implements View.OnClickListener {

    private Button mButtonSend;

    /**
     * Kept so the anonymous listeners can build intents and get system services.
     */
    private Context mContext;

    private ListView mListView;

    private LinearLayout mBulkSMSempty;

    private TextView mBulkSMSdelete;

    private PopMenuDialog mPopMenuDialog;

    private BulkSMSListAdapter mAdapter;

    /**
     * Set from the provider in doInitList and managed by the activity. updateContent reassigns it
     * to the adapter item for the touched row, and onDestroy closes whatever it last refers to.
     */
    private Cursor mCursor;

    /**
     * Together with the three fields below, this holds the last row read by updateContent; the
     * click handlers read them right after calling it.
     */
    private String mSendContent;

    private ArrayList<Integer> mUserIds;

    private ArrayList<String> mUserNames;

    /**
     * A value of 3 picks the failed-message menu on long press; any value other than 1 sends the
     * content back into the compose field.
     */
    private int mStatus;

    private BroadcastReceiver mBroadcastReceiver;

    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mutilsms_list);
        mContext = this;
        mBulkSMSempty = (LinearLayout) findViewById(R.id.bulksms_list_empty_layout);

        // The pop menu holds the delete-all entry handled in onClick.
        mPopMenuDialog = new PopMenuDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_popmenu_bulksmslist, null);

        mPopMenuDialog.setContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBulkSMSdelete = (TextView)contentView.findViewById(R.id.popomenu_bulksmslist_delete);
        mBulkSMSdelete.setOnClickListener(this);

        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.selector_btn_edit_msg);
        // Title-bar edit button: opens the compose screen with no recipients or draft.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext,BulkSMSConversationActivity.class);
                // REORDER_TO_FRONT brings an existing compose screen forward instead of stacking
                // another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                EventStats.onEvent(11513010001L);
            }
        });
        requestWindowTitle(true, view);
        // doFindView must come first, because doBindListener and doInit both use mListView and
        // mButtonSend.
        doFindView();
        doBindListener();
        doInit();
    }

    private void doInit() {

        doInitList();
        mButtonSend.setOnClickListener(this);

        // The receiver is created here but registered only in onResume.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS".equals(action)) {
                }
            }
        };
    }

    public void updatePosition(){
        int count = mAdapter.getCount();
        // With no rows, the list is hidden and the empty layout shown; otherwise the list is shown
        // and set to position count, the end of the list.
        if (count < 1 ) {
            mListView.setVisibility(View.GONE);
            mBulkSMSempty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mBulkSMSempty.setVisibility(View.GONE);
            mListView.setSelection(count);
        }
    }

    private void doInitList() {

        mCursor = getContentResolver().query(ProviderUris.bulkSmsMessageUri,
                null, null, null, null);
        // The activity manages the cursor's lifecycle together with its own.
        startManagingCursor(mCursor);

        // The adapter is built only once, on the first call.
        if (mAdapter == null) {
            mAdapter = new BulkSMSListAdapter(mContext,mCursor);
        }

        mListView.setAdapter(mAdapter);

        updatePosition();
    }

    private void updateContent(int position) {
        if(mCursor!=null) {
            // The adapter item is used as a cursor positioned on the row. For example,
            // target_user_ids "12;34" gives [12, 34] and target_name "A;B" gives ["A", "B"].
            // parseInt throws NumberFormatException on any part that is not an integer.
            mCursor=(Cursor)mAdapter.getItem(position);
            final String target_user_ids= mCursor.getString(mCursor.getColumnIndex("target_user_ids"));

            mSendContent = mCursor.getString(mCursor.getColumnIndex("content"));
            final String target_name = mCursor.getString(mCursor.getColumnIndex("target_name"));

            final ArrayList<Integer> userIds = new ArrayList<Integer>();
            final String[] and_user_ids = target_user_ids.split(";");

            final ArrayList<String> userNames = new ArrayList<String>();
            final String names[] = target_name.split(";");

            for (int i = 0; i < and_user_ids.length; i++) {
                userIds.add(Integer.parseInt(and_user_ids[i]));
            }

            for (int i = 0; i < names.length; i++) {
                userNames.add(names[i]);
            }
            mUserIds = userIds;
            mUserNames = userNames;
            mStatus = mCursor.getInt(mCursor.getColumnIndex("send_status"));
        }
    }

    private void doBindListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

                // Fills mUserIds, mUserNames, mSendContent and mStatus, which the intent below
                // reads.
                updateContent(position);

                final Intent intent = new Intent(mContext,BulkSMSConversationActivity.class);
                intent.putIntegerArrayListExtra(BulkSMSConversationActivity.SELECTED_CONTACT_ID,mUserIds);
                intent.putStringArrayListExtra(BulkSMSConversationActivity.SELECTED_CONTACT_NAME,mUserNames);
                // messages already sent are not put back into the input field
                if (mStatus != 1) {
                    intent.putExtra(BulkSMSConversationActivity.SEND_CONTENT,mSendContent);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                updateContent(position);

                // Both menu arrays are handled by the same index switch below: 0 deletes the row,
                // 1 copies the text, 2 resends it.
                int items = R.array.bulksms_menu_failed;
                switch(mStatus){
                    case 3:
                        items=R.array.bulksms_menu_failed;
                        break;
                    default:
                       items=R.array.bulksms_menu_success;
                }

                EventTracker.onEvent(270100002);
                new AlertDialogF.AlertDialogBuilder(BulkSMSListActivity.this)
                        .setTitle(R.string.activity_bulksms_dialog_titile)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        EventTracker.onEvent(270100004);
                                        // Deletes only this row, by appending the adapter's row id
                                        // to the provider URI.
                                        getContentResolver().delete(ContentUris.withAppendedId(ProviderUris.bulkSmsMessageUri,mAdapter.getItemId(position)),
                                                null, null);
                                        EventTracker.onEvent(270100005);
                                        break;
                                    case 1:
                                        ClipboardManager myClipboard = null;
                                        myClipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The text is set through both the older setText call and
                                        // a plain-text ClipData primary clip.
                                        myClipboard.setText(mSendContent);
                                        ClipData myClip = ClipData.newPlainText("FetionText", mSendContent);
                                        myClipboard.setPrimaryClip(myClip);
                                        break;
                                    case 2:
                                        final Intent sendIntent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS");
                                        // A resend names the stored row by its id and sets the
                                        // resend flag, instead of carrying content and recipients.
                                        sendIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID",
                                                mAdapter.getItemId(position));
                                        sendIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", true);
                                        sendAction(sendIntent);
                                        break;
                                }
                                // The dialog closes after any choice.
                                dialog.dismiss();
                            }
                        })
                        .create(R.style.FetionTheme_Dialog_Alert).show();
                return true;
            }
        });
    }

    private void doFindView() {
        mListView = (ListView) findViewById(R.id.multiSmsListView);
        mButtonSend = (Button) findViewById(R.id.btn_multisms_send);
        ((View)mButtonSend.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_multisms_send:
                final Intent intent = new Intent(mContext,BulkSMSConversationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                EventTracker.onEvent(270100009);
                break;
            case R.id.popomenu_bulksmslist_delete:

                // Asks for confirmation first. Both buttons dismiss the pop menu, and only OK
                // deletes every stored bulk message, since the delete has no where clause.
                new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.activity_bulksms_clean_title)
                        .setMessage(R.string.activity_bulksms_clean_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPopMenuDialog.dismiss();

                                getContentResolver().delete(ProviderUris.bulkSmsMessageUri, null, null);

                                EventTracker.onEvent(270100010);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPopMenuDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.textview_bulk_sms_status:
              // The position comes from the view's tag as an Integer. Unlike a row tap, this path
              // always passes the content, whatever the status.
              final  int position = (Integer)v.getTag();
                updateContent(position);

                final Intent i = new Intent(mContext,BulkSMSConversationActivity.class);
                i.putIntegerArrayListExtra(BulkSMSConversationActivity.SELECTED_CONTACT_ID,mUserIds);
                i.putStringArrayListExtra(BulkSMSConversationActivity.SELECTED_CONTACT_NAME,mUserNames);
                i.putExtra(BulkSMSConversationActivity.SEND_CONTENT,mSendContent);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS");

        // Registration here and unregistration in onPause must stay paired; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
        // Refreshes the empty-state view on every return to the screen.
        updatePosition();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The cursor is closed and nulled after the base class has run its own teardown.
        if (mCursor!=null) {
            mCursor.close();
            mCursor=null;
        }
    }
 }
