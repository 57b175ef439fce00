/*
 * Runs the compose screen for sending one text to many contacts. Recipient ids, names and a draft
 * arrive as intent extras; setSelectEdit looks the ids up in the contact provider, builds a
 * display name for each row found and loads both into the participant field shown at the top of
 * the screen. The add-recipient button opens MultiselectActivity with the current ids, and its
 * result is passed back through setSelectEdit again. Edits made in the participant field come back
 * through updateCount. On send, the text, ids and names go out in one intent through sendAction,
 * and the screen closes.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.view.ParticipantEditText;

import java.util.ArrayList;

public class BulkSMSConversationActivity extends BaseConversationUiActivity
        implements View.OnClickListener, View.OnTouchListener, ParticipantEditText.ParticipantCountListener {

    /**
     * Intent extra keys read in doInitContent; BulkSMSListActivity fills them when it reopens a
     * stored message.
     */
    public static final String SELECTED_CONTACT_ID = "selected_contact_id";

    public static final String SELECTED_CONTACT_NAME = "selected_contact_name";

    public static final String SEND_CONTENT = "send_content";

    /**
     * Matched in onActivityResult to recognise the reply from MultiselectActivity.
     */
    private static final int REQUEST_CODE_SELECT_LIST = 0;

    /**
     * Current recipients. It is null when the starting intent had no id extra. It is replaced by
     * setSelectEdit, by the picker result and by updateCount, and it is sent as the bulk user-id
     * extra.
     */
    public ArrayList<Integer> mBulkTargetIds;

    /**
     * Built by setSelectEdit in the same cursor order as the ids, so index i names id i right
     * after that call.
     */
    public ArrayList<String> mBulkTargetNames;

    private ParticipantEditText mBulkSelectEdit;

    private ImageView mAddRecipient;

    private RelativeLayout mBulkSelectLinear;

    private IntentFilter mIntentFilter;

    /**
     * Treated as a density-independent value and turned into pixels by DensityUtil before reaching
     * the participant field.
     */
    private static final int EDIT_TEXT_MAX_HEIGHT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestFetionFeature(2);
        super.onCreate(savedInstanceState);
        addAbility(7);
        addAbility(5);
        // doInit must run first, because doInitContent calls setSelectEdit, which writes into
        // mBulkSelectEdit, and doInit is what creates it.
        doInit();
        doInitContent();
        mTypeOfActivity = 1;
        // The length limit is read from server config under "max-sms-length" and falls back to
        // "350". Integer.valueOf throws NumberFormatException if the stored value is not an
        // integer.
        mSmsContentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.valueOf(ServerConfig.getString(this,AccountState.getLoginName(),"max-sms-length","350")))});
    }

    @Override
    public String getConversationTitle() {
        return getResources().getString(R.string.title_conversation_send_message);
    }

    private void doInit() {
        // List touches go to onTouch, which unfocuses or collapses the participant field.
        mConversationListView.setOnTouchListener(this);
        mBulkSelectLinear = (RelativeLayout)getLayoutInflater().inflate(R.layout.widget_buklsms_multiselect_layout, null) ;
        mBulkSelectLinear.setVisibility(View.VISIBLE);
        mAddRecipient = (ImageView) mBulkSelectLinear.findViewById(R.id.add_recipient);
        mAddRecipient.setOnClickListener(this);
        mBulkSelectEdit = (ParticipantEditText) mBulkSelectLinear.findViewById(R.id.multiselect_eidt);
        // For example, on a 320 dpi screen 1000 becomes 1000*320/160 = 2000 pixels.
        mBulkSelectEdit.setItemScalHeight(DensityUtil(EDIT_TEXT_MAX_HEIGHT));
        mBulkSelectEdit.setParticipantCountChangeListener(this);
        // Index 0 puts the recipient bar above every view the base class already added to the root
        // layout.
        mRootLinearLayout.addView(mBulkSelectLinear,0);
        mRootLinearLayout.setBackgroundResource(R.color.color_userinfo_bg);
    }

    private void doInitContent() {

        // Both lists are null when the screen is opened from a bare compose button; with null ids,
        // setSelectEdit then leaves the participant field untouched.
        mBulkTargetIds = this.getIntent().getIntegerArrayListExtra(SELECTED_CONTACT_ID);
        mBulkTargetNames = this.getIntent().getStringArrayListExtra(SELECTED_CONTACT_NAME);


        mSmsContentEditText.setText(this.getIntent().getStringExtra(SEND_CONTENT));
        mSmsContentEditText.requestFocus();
        mSmsContentEditText.setOnClickListener(this);
        // The names read above are overwritten here whenever ids are present, so the id list
        // decides who is shown.
        setSelectEdit();

        sendAction(new Intent("cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_STATE"));
    }

    @Override
    protected void onResume() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS");
        mIntentFilter.addAction("cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_STATE");
        super.onResume();
    }

    @Override
    protected void onPause() {
        mBulkSelectEdit.clearFocus();
        getIntent().putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG","");
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.add_recipient:
                // Recipients are capped at 100: at 100 or more, a toast shows the limit and the
                // picker is not opened.
                if (mBulkTargetIds != null && mBulkTargetIds.size() >=  100) {
                    Toast.makeText(this, this.getString(R.string.activity_multiselect_dg_toast_can_add_xxperson, 100), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, MultiselectActivity.class);
                    // The current ids, possibly null, go to the picker; the count extra is added
                    // only when a list exists.
                    intent.putIntegerArrayListExtra("selected_contact",mBulkTargetIds);
                    intent.putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE", 4);
                    if (mBulkTargetIds!= null) {
                        intent.putExtra("cn.com.fetion.activity.MultiselectActivity.SELECT_COUNT",mBulkTargetIds.size());
                    }
                    startActivityForResult(intent,REQUEST_CODE_SELECT_LIST);
                    EventTracker.onEvent(270200001);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // Only an OK result with data replaces the ids; a cancelled picker keeps
                        // the previous recipients. setSelectEdit then rebuilds the names and the
                        // field.
                        mBulkTargetIds = intent.getIntegerArrayListExtra("selected_contact");
                        setSelectEdit();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only for non-empty text; whitespace-only text still counts as a message.
     */
    private boolean checkMessage() {
        return !(mSmsContentEditText.getText() == null || mSmsContentEditText.getText().toString() == null
                || "".equals(mSmsContentEditText.getText().toString()));
    }

    /**
     * False for both a null and an empty recipient list.
     */
    private boolean checkTargetId() {
        return !(mBulkTargetIds == null || mBulkTargetIds.size() == 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the conversation list are handled. Returning false lets the list still
        // process the event itself.
        switch (v.getId()) {
            case R.id.bulksms_conversationListView:
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // A touch while the participant field has focus only removes focus; a
                        // touch while it is unfocused folds it to one line.
                        if (mBulkSelectEdit.isFocused()) {
                            mBulkSelectEdit.clearFocus();
                        } else {
                            mBulkSelectEdit.oneLineView();
                        }
                        break;
                }
                break;
        }

        return false;
    }

    private void hideKeyBord(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can return null when no view has focus, in which case nothing is hidden.
        View focused = this.getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Does nothing when the ids are null. Otherwise the ids are resolved against the contact
     * provider: ids with no matching row are dropped, and each row found adds its user_id and a
     * display name to new lists, which replace both fields.
     */
    private void setSelectEdit() {
        Cursor cursor = null ;
        if (mBulkTargetIds != null) {
            ArrayList<Integer> and_user_ids = new ArrayList<Integer>();
            ArrayList<String> targetNames = new ArrayList<String>();

            String selection = null;
            // For ids [5, 9] the selection is "user_id in (5,9)". An empty list leaves the
            // selection null, and no query is run, so there are no targets.
            if (mBulkTargetIds != null && mBulkTargetIds.size()!=0) {
                selection = "user_id" + " in (" + String.valueOf(mBulkTargetIds.get(0)) ;
                for (int i = 1; i <  mBulkTargetIds.size(); i++) {
                    selection = selection + "," + String.valueOf(mBulkTargetIds.get(i));
                }
                selection = selection + ")";
            }

            ContentResolver contentResolver = this.getContentResolver();

            try {

                if (selection != null) {
                    cursor = contentResolver.query(ProviderUris.contactUri,
                            null,  selection,
                            null, null);
                }

                // With no selection the cursor stays null and the loop body never runs, so both
                // lists end up empty.
                while(cursor!=null && cursor.moveToNext()) {
                    and_user_ids.add(cursor.getInt(cursor.getColumnIndex("user_id")));

                    final String sid = cursor.getString(cursor.getColumnIndex("sid"));
                    String localName = cursor.getString(cursor.getColumnIndex("local_name"));
                    final String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
                    final String mobileNo = cursor.getString(cursor.getColumnIndex("mobile_no"));

                    // The name falls back from local_name to nick_name, then mobile_no, then sid.
                    // For example, a row with empty local_name and nick_name but a mobile number
                    // is shown by that number.
                    if (TextUtils.isEmpty(localName)) {
                        if (!TextUtils.isEmpty(nickName)) {
                            localName = nickName;
                        } else if (!TextUtils.isEmpty(mobileNo)) {
                            localName = mobileNo;
                        } else {
                            localName = sid;
                        }
                    }
                    targetNames.add(localName);
                }


            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                if(cursor != null) {
                    cursor.close();
                }
            }

            // Both lists are replaced here with what was found in the store, and the edit text gets
            // the same ids.
            mBulkTargetIds = and_user_ids;
            mBulkTargetNames = targetNames;

            // The field is given the resolved ids, its old chips are cleared, the new names are
            // set, and it is collapsed to one line, in that order.
            mBulkSelectEdit.updateTargets(and_user_ids);
            mBulkSelectEdit.clearSpannable();
            mBulkSelectEdit.setUserName(targetNames);
            mBulkSelectEdit.oneLineView();
        }
    }


    @Override
    public void updateCount() {
        // Called by the participant field when its recipient count changes. Only the ids are
        // pulled back here; mBulkTargetNames keeps what setSelectEdit last built.
        if(mBulkSelectEdit != null) {
            mBulkTargetIds = mBulkSelectEdit.getTargetContacts();
        }

    }

    private int DensityUtil(int puxelValue) {
        // dp to px: multiplying before dividing by 160 keeps integer precision. For example, 1000
        // at 480 dpi gives 3000.
        return (puxelValue*getApplicationContext().getResources().getDisplayMetrics().densityDpi/160);

    }

    @Override
    protected void sendFetionSMSMessage(String msg, boolean isShortMessage) {
        // Sends only when the field holds text and recipients exist; the msg argument, not the
        // field, becomes the content. Empty text with recipients present does nothing, and missing
        // recipients show a toast.
        if (checkMessage() && checkTargetId()) {
            final Intent intent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_BULK_SMS");
            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT", msg);
            intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_BULK_USERIDS", mBulkTargetIds);
            intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_BULK_USERNAMES", mBulkTargetNames);
            sendAction(intent);

            // The keyboard is hidden and the input cleared before finish() closes the screen.
            hideKeyBord();
            mSmsContentEditText.setText("");
            finish();
        } else if(!checkTargetId()) {
            Toast.makeText(this, R.string.toast_please_chose_friends, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onInputModeSwitch(int previousMode) {
        super.onInputModeSwitch(previousMode);

        // The same two abilities as in onCreate are added again after the base class switches
        // input mode.
        addAbility(7);
        addAbility(5);
    }

}
