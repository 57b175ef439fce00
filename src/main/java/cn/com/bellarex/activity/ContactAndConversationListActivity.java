/*
 * Hosts a two-page pager where page 0 lists recent conversations and page 1 lists contacts, with a
 * header row (search box, discussion group, message helper, PG group) above the contacts. onCreate
 * wires the screen in a fixed order: title events, the page indicator, the pager pages, then the
 * header that assigns the search box, then the contact adapter and the letter index. Contact rows
 * load off the main thread through BackgroundQueryHandler, and startQueryContact rebuilds their
 * selection from the search text and the selected group id. The conversation list is requeried
 * synchronously by validateRecentList on every resume. The title, its right-hand button and
 * whether tapping the title opens the group picker all follow the current page through
 * updateTitleUI and PageChangeListener.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.ContactAdapter;
import cn.com.bellarex.adapter.ConversationListAdapter;
import cn.com.bellarex.adapter.ViewPagerAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.launcher.CounterReceiver;
import cn.com.bellarex.logic.GroupLogic;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.view.FastLetterIndexView;
import cn.com.bellarex.view.FetionPopWindow;
import cn.com.bellarex.view.NoviceGuideView;
import cn.com.bellarex.view.PageControlView;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page indices are fixed by the order in initBodyViewPager: 0 is the conversation list and 1
 * is the contact list. The "tab" intent extra, updateTitleUI, onPageSelected and the back handling
 * all rely on that order.
 */
public class ContactAndConversationListActivity extends BaseContactActivity implements
        View.OnClickListener {
    /**
     * Handler message code that hides the floating letter bubble. It must differ from
     * AUDIO_TO_TEXT_FINISH (0) so that mHandler.handleMessage can tell the two messages apart.
     */
    private final int fFastLetterToastIndex = 1;
    /**
     * Delay in milliseconds between lifting the finger off the letter index and hiding the letter
     * bubble. ACTION_DOWN removes a pending hide, so the bubble stays up while the user keeps
     * touching the index.
     */
    private final long fMsgDelayMillisGoneToastIndex = 500;
    /**
     * Pseudo group id meaning contacts whose group_id is null or 0. The group picker always adds
     * it as its last entry, and the queries turn it into "group_id is null or group_id=0".
     */
    public static final String DEFAULT_GROUP_ID = "-2";
    /**
     * Pseudo group id for "all contacts". The picker lists it first. Queries treat it, like a null
     * or empty mSelectGroupId, as a plain query on the contact table without any group clause.
     */
    public static final String ALL_GROUP_ID = "-1";
    private static final String TAG = "ContactAndConversationListActivity";
    private static final int AUDIO_TO_TEXT_FINISH = 0;
    /**
     * Used as the request code for the voice-search activity, and onActivityResult switches on it.
     * It has the same value as REQUEST_CODE_AUDIO_TO_TEXT.
     */
    private static final int VOICE_TO_TEXT = 1;
    private static final int REQUEST_CODE_AUDIO_TO_TEXT = 1;
    private static final int REQUEST_CODE_SELECTED_CONTACT = 2;
    private static final int DIALOG_ADD_FRIEND_NOT_ACCEPT = 0;
    private static final int DIALOG_ADD_FRIEND_REQUEST = 1;
    private static final int DIALOG_BLOCKED = 2;
    /**
     * Empty-state layouts of the contact page. BackgroundQueryHandler and setSearchContactList
     * toggle them, depending on whether the result is empty and whether a search is active.
     */
    private View mNoContactListLayout;
    private View mNoConversationListView;
    private View mNoContactListLayoutAdd;
    private View mNoSearchContactList;
    /**
     * Runs the contact queries off the main thread. Token 1 means the plain contact table, token 2
     * means the contact-group view. Every new query cancels both tokens first.
     */
    private BackgroundQueryHandler mBackgroundQueryHandler;
    private FastLetterIndexView mFastLetterIndexView;
    private Button mButtonClearSearch;
    private ImageButton mButtonMore;
    private ImageButton mButtonAddFriend;
    private String mContactTitle;
    private TextView mTextViewToastIndex;
    /** 是否邀请本地免费语音转文字的标志* */
    private boolean mIsAudioRecognizing = false;
    private View mStartConversationLayout;
    /**
     * Holds the two page views. onPageSelected forwards each newly selected index to it.
     */
    private ViewPagerAdapter mContactAndConversationListViewPagerAdapter;
    View contactView;
    private View mConversationList;
    private ViewPager mViewPagerBody;
    private ConversationListAdapter mRecentConversationAdapter;
    private LinearLayout mTitleLayout;
    private View mHeaderViewSearchbox;
    private View mHeaderViewDiscussGroup;
    private View mHeaderViewPgGroup;
    private View mHeaderViewMessage;
    private TextView mDiscussGroupTextView;
    private TextView mPgGroupTextView;
    private TextView mMessageTextView;
    private ImageView mDiscussGroupImageView;
    private ImageView mPgGroupImageView;
    private ImageView mMessageImageView;
    private ImageView mAudioSearch;
    private PinnedHeaderListView mContactListView;
    private ListView mConversationListView;
    private NoviceGuideView mNoviceGuideViewContact;
    private NoviceGuideView mNoviceGuideViewConver;
    /**
     * Shadows the base class field of the same name. initContactList assigns the same
     * ContactAdapter to both, so code in this class and in the base class work on one adapter.
     */
    private ContactAdapter mAdapter;
    /**
     * Shared click handler passed to ContactAdapter. It recovers the row position from a tag
     * stored under the clicked view's own id and replays the click through the contact list's item
     * listener.
     */
    private View.OnClickListener mOnClickListener;
    private PopMenuDialog mPopMenuDialog;
    private PopMenuDialog mGroupDialog;
    private View mHeaderView;
    /**
     * mNumber, mName and mGroupId hold the sid, name and group id of the last tapped contact. The
     * add-friend dialogs and the image-sharing flow read them when their buttons are pressed.
     */
    private String mNumber;
    private String mName;
    private String mGroupId;
    private Handler mHandler;
    private PageControlView mPageControl;
    /**
     * Set to 1 when "start conversation" jumps from the conversation page to the contact page.
     * While it is 1, back returns to page 0 instead of finishing; selecting page 0 resets it.
     */
    private int CONTACTLIST_TO_CONVERSATIONLIST = 0;
    /**
     * A new popup and popView are built on each long press of a conversation row. The delete and
     * pin buttons below belong to the most recent popup.
     */
    private FetionPopWindow mItemOperationPopWindow;

    private Button btn_converlist_item_delete;
    private Button btn_converlist_item_top;

    private View popView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_and_conversationlist);
        // Must run before updateTitleUI, because updateTitleUI calls setClickable on mTitleLayout,
        // which this assigns.
        initTitleEvent();
        final Intent mIntent = getIntent();
        // The handler keeps only a weak reference to the activity, so a query still running after
        // the activity is gone does not hold on to it.
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        mButtonMore = new ImageButton(this);
        mButtonMore.setBackgroundResource(R.drawable.contact_and_conversationlist_header_more_drawable);
        // Opens the overflow menu under the title bar. The menu offers "start conversation" and
        // "clear conversations", both handled by onClick.
        mButtonMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventTracker.onEvent(220200001);
                mPopMenuDialog.show();
                mPopMenuDialog.setDialogLoaction(mTitleBarView);
                mPopMenuDialog.setCanceledOnTouchOutside(true);
            }
        });
        mButtonAddFriend = new ImageButton(this);
        mButtonAddFriend.setBackgroundResource(R.drawable.icon_addfriend_contactlist_launcher);
        mButtonAddFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventStats.onEvent(11514010002L);
                Intent intent = new Intent(ContactAndConversationListActivity.this,
                        AddContactActivity.class);
                startActivity(intent);
            }
        });

        // The page indicator is taken from a second, throwaway inflation of the activity layout
        // and removed from that tree. Detaching it lets it be placed into the window title.
        LayoutInflater mInflater2 = getLayoutInflater();
        LinearLayout popViewLayout = (LinearLayout)mInflater2.inflate(
                R.layout.activity_contact_and_conversationlist, null);
        mPageControl = (PageControlView)popViewLayout
                .findViewById(R.id.contactandconver_page_control);
        mPageControl.hideTipView(true);
        mPageControl.setGap((int)getResources().getDimension(R.dimen.page_controller_gap_margin_left));
        popViewLayout.removeView(mPageControl);
        setWindowTitleMiddle(mPageControl);
        // Must come after mPageControl is set, because initBodyViewPager calls setCount on it. It
        // also creates contactView, which the lookups right below depend on.
        initBodyViewPager();
        mContactListView = (PinnedHeaderListView)contactView
                .findViewById(R.id.pinnedheaderlistview_contact);
        mTextViewToastIndex = (TextView)contactView.findViewById(R.id.textview_toast_index);
        mFastLetterIndexView = (FastLetterIndexView)contactView
                .findViewById(R.id.fastLetterIndexView);
        mNoSearchContactList = contactView.findViewById(R.id.noSearchContactList);
        mPopMenuDialog = new PopMenuDialog(this);
        mGroupDialog = new PopMenuDialog(this);
        // The group picker's show and dismiss listeners flip the arrow beside the contact title
        // between up and down.
        mGroupDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                setTitleDrawable(getResources()
                        .getDrawable(R.drawable.icon_contactlist_group_select_up));

            }
        });
        mGroupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setTitleDrawable(getResources()
                        .getDrawable(R.drawable.icon_contactlist_group_select_down));

            }
        });
        mInflater2 = getLayoutInflater();
        View popViewLayout2 = mInflater2.inflate(
                R.layout.dialog_popmenu_conversation_contactlist, null);
        mPopMenuDialog.setContentView(popViewLayout2, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mStartConversationLayout = popViewLayout2.findViewById(R.id.startBuddyConversationLayout);
        mStartConversationLayout.setOnClickListener(this);
        View mClearConversationLayout = popViewLayout2.findViewById(R.id.clear_conversation);
        mClearConversationLayout.setOnClickListener(this);

        // Assigns mEditTextSearch, the header row views and the clear and voice buttons, and adds
        // the header to mContactListView. Everything below that touches those fields depends on
        // this call coming first.
        setHeaderView();
        mEditTextSearch.setSelected(false);
        mEditTextSearch.clearFocus();
        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // A non-blank query hides the discussion, PG and message rows and swaps the voice
                // button for the clear button. Clearing the text brings the discussion and PG rows
                // back, but the message row stays hidden in both cases.
                if (!mIsAudioRecognizing) {
                    if (arg0.toString().trim().length() > 0) {
                        mHeaderViewDiscussGroup.setVisibility(View.GONE);
                        if (mHeaderViewPgGroup != null) {
                            mHeaderViewPgGroup.setVisibility(View.GONE);
                        }

                        mHeaderViewMessage.setVisibility(View.GONE);
                        mButtonClearSearch.setVisibility(View.VISIBLE);
                        mAudioSearch.setVisibility(View.GONE);

                    }
                    else {
                        mHeaderViewMessage.setVisibility(View.GONE);
                        mHeaderViewDiscussGroup.setVisibility(View.VISIBLE);
                        if (mHeaderViewPgGroup != null) {
                            mHeaderViewPgGroup.setVisibility(View.VISIBLE);

                        }

                        mButtonClearSearch.setVisibility(View.GONE);
                        mAudioSearch.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!mIsAudioRecognizing) {
                    // appendSelection returns null here, so each query is built only from the
                    // current search text and the selected group.
                    startQueryContact(appendSelection());
                }
            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent(230100002);
            }
        });
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read from a tag keyed by the clicked view's own id, so the
                // adapter must store an Integer there. The same value is passed as both position
                // and id.
                int position = (Integer)v.getTag(v.getId());
                mContactListView.getOnItemClickListener().onItemClick(mContactListView, v, position,
                        position);
            }
        };
        mContactListView.setOnItemClickListener(new OnContactListItemClickListener());
        // Touching the list drops focus from the search box and hides the keyboard. Returning
        // false lets the list still scroll and handle clicks normally.
        mContactListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditTextSearch.setSelected(false);
                mEditTextSearch.clearFocus();
                AppUtils.hideKeyboard(ContactAndConversationListActivity.this, null);
                return false;
            }
        });

        mContactListView.setEnabledPinnedHeaderDynamicAlphaEffect(true);
        mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Passes the first visible item index to the pinned section header, so it can swap
                // or fade as sections scroll past.
                if (mContactListView != null) {
                    mContactListView.onPinnedHeaderScroll(i);
                }
            }
        });
        mHeaderViewDiscussGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventStats.onEvent(11514010001L);
                // Share extras (EXTRA_TEXT and EXTRA_STREAM) from the launching intent are
                // forwarded, so shared content can go on to a discussion group.
                final String extraText = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                final String extHaStream = mIntent.getStringExtra(Intent.EXTRA_STREAM);
                Intent intent = new Intent(ContactAndConversationListActivity.this,
                        DiscussGroupListActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, extraText);
                intent.putExtra(Intent.EXTRA_STREAM, extHaStream);
                startActivity(intent);
            }
        });
        mHeaderViewPgGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String extraText = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                final String extHaStream = mIntent.getStringExtra(Intent.EXTRA_STREAM);
                Intent intent = new Intent(ContactAndConversationListActivity.this,
                        PgGroupListActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, extraText);
                intent.putExtra(Intent.EXTRA_STREAM, extHaStream);
                startActivity(intent);
            }
        });
        mHeaderViewMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ContactAndConversationListActivity.this,
                        BulkSMSListActivity.class);
                startActivity(intent);
            }
        });
        // mOnClickListener must exist before this call, because the adapter receives it at
        // construction.
        initContactList(getContentResolver());

        // Both message kinds arrive on the main thread. AUDIO_TO_TEXT_FINISH puts the recognized
        // text into the search box, which fires the TextWatcher and its query.
        // fFastLetterToastIndex hides the letter bubble.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case AUDIO_TO_TEXT_FINISH:
                        String audioSearchedResultString = (String)msg.obj == null ? null
                                : (String)msg.obj;
                        mEditTextSearch.setText(audioSearchedResultString);
                        mButtonClearSearch.setVisibility(View.VISIBLE);
                        mAudioSearch.setVisibility(View.GONE);
                        break;
                    case fFastLetterToastIndex:
                        mTextViewToastIndex.setVisibility(View.GONE);
                        break;

                }
            }
        };

        mFastLetterIndexView.setOnTouchLetterListener(new FastLetterIndexView.OnTouchLetterListener() {

            @Override
            public void onTouchLetter(MotionEvent event, int selectMode, String clickLetter) {

                Cursor queryResultletterCount = null;
                int count = -1;
                // Bubble timing: ACTION_DOWN cancels any pending hide and shows the bubble.
                // ACTION_UP and ACTION_CANCEL schedule the hide 500 ms later, so the last letter
                // stays readable briefly.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler.removeMessages(fFastLetterToastIndex);
                        mTextViewToastIndex.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.sendEmptyMessageDelayed(fFastLetterToastIndex,
                                fMsgDelayMillisGoneToastIndex);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.sendEmptyMessageDelayed(fFastLetterToastIndex,
                                fMsgDelayMillisGoneToastIndex);
                        break;
                }
                if (mTextViewToastIndex.getVisibility() == View.VISIBLE) {
                    mTextViewToastIndex.setText(clickLetter);
                }

                // Jumping only happens when the list has more than one child. The base query
                // clause depends on the selected group: all groups use the contact table with no
                // extra clause, while the default group and real groups use the contact-group view
                // with a group_id clause.
                if (1 < mContactListView.getChildCount()) {
                    Uri tempUri = ProviderUris.contactGroupViewUri;
                    String tempInitSelection = null;
                    if ((ALL_GROUP_ID.equals(mSelectGroupId) || TextUtils.isEmpty(mSelectGroupId))) {
                        tempUri = ProviderUris.contactUri;
                    }
                    else if (DEFAULT_GROUP_ID.equals(mSelectGroupId)) {
                        tempInitSelection = "group_id is null or group_id=0";
                    }
                    else {
                        tempInitSelection = "group_id=" + mSelectGroupId;
                    }

                    // Select mode 0 scrolls back to the header row and focuses the search box. Any
                    // other mode jumps to the first contact under the touched letter.
                    if (selectMode == 0) {
                        mContactListView.setSelection(0);
                        mEditTextSearch.requestFocus();

                    }
                    else {
                        // For a letter, the first query checks that some contact's sort key starts
                        // with it; if none does, count stays -1 and the list does not move.
                        // Otherwise the number of contacts whose lowercase first sort character
                        // sorts below the letter (special characters excluded) is the row index.
                        // Example: 7 contacts under "a" and "b" and letter "C" give count 7.
                        if (!clickLetter.equals("#")) {
                            // 统计排在该字母之前的联系人数
                            Cursor precedingCount = null;
                            try {
                                String mMoreSelection = "";
                                String mSelection = "";

                                if (!isSearchNow()) {
                                    mMoreSelection = "contact_status=1 AND is_blocked=0 AND LOWER(SUBSTR(sort_key,1,1)) =";
                                    mSelection = "contact_status=1 AND is_blocked=0 AND special_characters=0"
                                            + " AND LOWER(SUBSTR(sort_key,1,1))<";
                                }
                                else {
                                    // During a search, the adapter's current selection replaces
                                    // the status and blocked clauses, so the count matches the
                                    // filtered rows on screen.
                                    mMoreSelection = "(" + mAdapter.getSelection()
                                            + ") AND LOWER(SUBSTR(sort_key,1,1)) =";
                                    mSelection = "special_characters=0"
                                            + " AND (" + mAdapter.getSelection()
                                            + ") AND LOWER(SUBSTR(sort_key,1,1)) <";
                                }
                                if (!TextUtils.isEmpty(tempInitSelection)) {
                                    mMoreSelection += ("\"" + clickLetter.toLowerCase() + "\" and ("
                                            + tempInitSelection + ")");
                                    mSelection += ("\"" + clickLetter.toLowerCase() + "\" and ("
                                            + tempInitSelection + ")");
                                }
                                else {
                                    mMoreSelection += "\"" + clickLetter.toLowerCase() + "\"";
                                    mSelection += "\"" + clickLetter.toLowerCase() + "\"";
                                }

                                queryResultletterCount = getContentResolver().query(tempUri, null,
                                        mMoreSelection, null, null);
                                if (queryResultletterCount != null
                                        && queryResultletterCount.getCount() > 0) {
                                    precedingCount = getContentResolver().query(tempUri, null,
                                            mSelection, null, null);

                                    if (precedingCount != null
                                            && precedingCount.getCount() >= 0) {
                                        count = precedingCount.getCount();
                                    }
                                }
                            }
                            finally {
                                if (precedingCount != null) {
                                    precedingCount.close();
                                }
                                if (queryResultletterCount != null) {
                                    queryResultletterCount.close();
                                }
                            }
                        }
                        else {
                            // "#" is placed after all letters: the count is every non-special
                            // contact whose lowercase first sort character is at most 'z'.
                            // Example: 40 such contacts put "#" at row 40 plus the header count.
                            try {
                                String mMoreSelection = "";
                                if (isSearchNow()) {
                                    mMoreSelection = "(" + mAdapter.getSelection()
                                            + ") AND LOWER(SUBSTR(sort_key,1,1))<='z' AND  special_characters=0";
                                }
                                else {
                                    mMoreSelection = "contact_status=1 AND is_blocked=0 AND LOWER(SUBSTR(sort_key,1,1))<='z' AND  special_characters=0";
                                }
                                if (!TextUtils.isEmpty(tempInitSelection)) {
                                    mMoreSelection += " and (" + tempInitSelection + ")";
                                }
                                queryResultletterCount = getContentResolver().query(tempUri, null,
                                        mMoreSelection, null, null);

                                count = queryResultletterCount.getCount();
                            }
                            finally {
                                if (queryResultletterCount != null) {
                                    queryResultletterCount.close();
                                }
                            }
                        }
                        // Header views come before the data rows, so they are added to the index.
                        // For example, count 7 with the single search header gives
                        // setSelection(8).
                        if (-1 != count) {
                            mContactListView.setSelection(count
                                    + mContactListView.getHeaderViewsCount());
                        }
                    }
                }
            }
        });

        mFastLetterIndexView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventTracker.onEvent(230100007);
            }
        });

        // Each novice guide is shown at most once: after showing, its config flag is stored as
        // true, and both this block and onPageSelected check that flag first.
        int defaultTabValue = getIntent().getIntExtra("tab", 0);
        if (defaultTabValue == 0
                && !Config.UserConfig.getBoolean3(
                        "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONTACT", false)
                && mNoviceGuideViewConver != null) {
            mNoviceGuideViewConver.show();
            if (mNoviceGuideViewContact != null && mNoviceGuideViewContact.isShown()) {
                mNoviceGuideViewContact.hide();
            }
            Config.UserConfig.putBoolean3("IS_SHOWED_INTERNAL_GUIDE_VIEW_CONTACT", true);
        }
        if (defaultTabValue == 1
                && !Config.UserConfig.getBoolean3(
                        "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONVER", false)
                && mNoviceGuideViewContact != null) {
            mNoviceGuideViewContact.show();
            if (mNoviceGuideViewConver != null && mNoviceGuideViewConver.isShown()) {
                mNoviceGuideViewConver.hide();
            }
            Config.UserConfig.putBoolean3("IS_SHOWED_INTERNAL_GUIDE_VIEW_CONVER", true);
        }
        // Pager, page dots and title are synced to the requested tab. A missing "tab" extra gives
        // tab 0, the conversation page.
        mViewPagerBody.setCurrentItem(defaultTabValue);
        mPageControl.snapCurrentIndex(defaultTabValue);
        updateTitleUI(defaultTabValue);
    }

    /**
     * True whenever the search box holds any text, even whitespace. The letter index uses it to
     * decide whether to reuse the adapter's search selection.
     */
    public boolean isSearchNow() {
        String mSearchKey = mEditTextSearch.getText().toString();
        if (!TextUtils.isEmpty(mSearchKey) || !mSearchKey.equals("")) {
            return true;
        }
        return false;
    }

    private void initTitleEvent() {
        mTitleLayout = (LinearLayout)findViewById(R.id.linearlayout_middle);
        mTitleLayout.setOnClickListener(this);
        mTitleLayout.setClickable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The order of the views list fixes the page indices: the conversation list is page 0 and the
     * contact view is page 1. The page indicator gets its dot count from the size of the list.
     */
    private void initBodyViewPager() {
        mViewPagerBody = (ViewPager)findViewById(R.id.viewpagerContactAndConversationList);
        LayoutInflater mInflater2 = getLayoutInflater();
        contactView = mInflater2.inflate(R.layout.activity_contact, null);
        mConversationList = mInflater2.inflate(R.layout.activity_conversationlist, null);
        List<View> views = new ArrayList<View>();
        views.add(mConversationList);
        views.add(contactView);
        mContactAndConversationListViewPagerAdapter = new ViewPagerAdapter(this, views);
        mViewPagerBody.setAdapter(mContactAndConversationListViewPagerAdapter);
        mViewPagerBody.setOnPageChangeListener(new PageChangeListener());

        mPageControl.setCount(views.size());

        mConversationListView = (ListView)mConversationList.findViewById(R.id.conversationListListView);
        mConversationListView
                .setOnItemClickListener(new ConversatioListOnItemclickLinstener());
        // Long press opens a small popup to delete or pin the row. All data comes from tags on the
        // row's main_layout, so rows without that child are ignored but the press is still
        // consumed.
        mConversationListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        final View mainLayout = view.findViewById(R.id.main_layout);

                        if (mainLayout != null) {

                            final String userId = (String)mainLayout
                                    .getTag(R.id.contact_userid_tag);

                            final int msgCategory = (Integer)mainLayout
                                    .getTag(R.id.conversation_message_category);
                            String topNowTag = (String)mainLayout
                                    .getTag(R.id.recent_conversation_top_tag);
                            String[] strings;
                            // An empty or "0" pin tag means the row is not pinned, so the second
                            // action is "pin". Otherwise it is "unpin". The pin button later
                            // compares `current` against the "pin" string to pick the write.
                            if (TextUtils.isEmpty(topNowTag) || topNowTag.equals("0")) {
                                strings = new String[] {
                                        getString(R.string.textview_recent_delete),
                                        getString(R.string.textview_recent_top)
                                };
                            }
                            else {
                                strings = new String[] {
                                        getString(R.string.textview_recent_delete),
                                        getString(R.string.textview_recent_top_cancel)
                                };
                            }

                            final String current = strings[1];

                            final String targetTag;
                            switch (msgCategory) {
                                case 3:
                                    targetTag = getString(R.string.textview_recent_system_msg);
                                    break;
                                default:
                                    targetTag = (String)mainLayout
                                            .getTag(R.id.textview_user_name);
                            }

                            popView = getLayoutInflater().inflate(
                                    R.layout.view_conversation_list_popwindow, null);

                            mItemOperationPopWindow = new FetionPopWindow(popView);

                            btn_converlist_item_delete = (Button)popView
                                    .findViewById(R.id.btn_converlist_item_delete);
                            btn_converlist_item_top = (Button)popView
                                    .findViewById(R.id.btn_converlist_item_top);
                            btn_converlist_item_top.setText(strings[1]);
                            // The row's window rectangle anchors the popup vertically. Both views
                            // are measured first so that getMeasuredWidth and getMeasuredHeight
                            // return real sizes before the offsets are computed.
                            int[] location = new int[2];
                            view.getLocationInWindow(location);
                            Rect anchorRect = new Rect(location[0], location[1], location[0]
                                    + view.getWidth(), location[1] + view.getHeight());

                            // x偏移的宽度
                            int windowWidth = getWindow().getDecorView().getWidth();

                            popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            // 菜单的宽度
                            int popViewWidth = popView.getMeasuredWidth();
                            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // 相对屏幕中间偏移的坐标
                            int xoff = (windowWidth - popViewWidth) / 2;

                            int yoff;
                            // Rows other than the first place the popup so it overlaps the row by
                            // half its height. The first row uses a fixed offset of 65 pixels
                            // above the row's top.
                            if (position != 0) {
                                yoff = anchorRect.top - popView.getMeasuredHeight() / 2;
                            }
                            else {
                                yoff = anchorRect.top - 65;// 纵向偏移
                            }

                            mItemOperationPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, xoff,
                                    yoff);

                            btn_converlist_item_delete
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            EventStats.onEvent(11512010001L);
                                            // Deletes every recent-conversation row whose target
                                            // matches this user id. The counter broadcast then
                                            // refreshes the unread badge.
                                            getContentResolver()
                                                    .delete(ProviderUris.recentConversationUri,
                                                            "target=?",
                                                            new String[] {
                                                                userId
                                                            });
                                            mItemOperationPopWindow.dismiss();
                                            ContactAndConversationListActivity.this
                                                    .sendBroadcast(new Intent(
                                                            CounterReceiver.ACTION_UPDATE_COUNTER));

                                            // The notification to cancel depends on the category:
                                            // category 1 uses the numeric user id as the
                                            // notification id, while categories 2, 3 and 4 use
                                            // fixed ids 2, 1 and 3. Category 1 therefore needs a
                                            // numeric userId, or Integer.valueOf throws.
                                            switch (msgCategory) {
                                                case 1:
                                                    AppUtils.cancelNotification(ContactAndConversationListActivity.this, Integer.valueOf(userId));
                                                    break;
                                                case 2:
                                                    AppUtils.cancelNotification(ContactAndConversationListActivity.this, 2);
                                                    break;
                                                case 3:
                                                    AppUtils.cancelNotification(ContactAndConversationListActivity.this, 1);
                                                    break;
                                                case 4:
                                                    AppUtils.cancelNotification(ContactAndConversationListActivity.this, 3);
                                                default:
                                                    break;
                                            }

                                        }
                                    });
                            btn_converlist_item_top.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    EventStats.onEvent(11512010002L);
                                    ContentValues recentConValues = new ContentValues();
                                    // Pinning stores the current time in milliseconds in
                                    // message_top_time; unpinning stores "0". The update applies
                                    // to the rows whose target is this user id.
                                    if (current.equals(getString(R.string.textview_recent_top))) {

                                        Log.d("devlog", "1111");
                                        recentConValues.put("message_top_time", String.valueOf(System.currentTimeMillis()));
                                    }
                                    else {
                                        Log.d("devlog", "2222");
                                        recentConValues.put("message_top_time", "0");
                                    }

                                    getContentResolver().update(ProviderUris.recentConversationUri,
                                            recentConValues,
                                            "target=?", new String[] {
                                                userId
                                            });
                                    mItemOperationPopWindow.dismiss();
                                }
                            });

                        }
                        return true;
                    }
                });

    }

    /**
     * Only the group choice shapes this query: a null or "-1" group queries contactUri with token
     * 1, and other groups query the group view with token 2. initSelection and
     * initSelectionArguments are not used. Cancelling both tokens first means an older pending
     * result cannot overwrite the newer one.
     */
    public void startQueryContact(Uri contactUri, String initSelection,
            String[] initSelectionArguments) {

        mBackgroundQueryHandler.cancelOperation(1);
        mBackgroundQueryHandler.cancelOperation(2);
        if (mSelectGroupId == null || ALL_GROUP_ID.equals(mSelectGroupId)) {
            mBackgroundQueryHandler.startQuery(1, null, contactUri, null, "is_blocked=0 and "
                    + "contact_status" + "=?",
                    new String[] {
                        String.valueOf(1)
                    }, null);
        }
        else if (DEFAULT_GROUP_ID.equals(mSelectGroupId)) {
            mBackgroundQueryHandler.startQuery(2, null, ProviderUris.contactGroupViewUri, null,
                    "(group_id is null or group_id=0 ) "
                            + " and contact_status=1" + "  and is_blocked =0", null, null);
        }
        else {
            mBackgroundQueryHandler.startQuery(2, null, ProviderUris.contactGroupViewUri, null,
                    "group_id=" + mSelectGroupId + " and contact_status=1"
                            + "  and is_blocked = 0", null, null);
        }
    }

    @Override
    public String appendSelection() {
        return null;
    }

    @Override
    public void startQueryContact(String initSelection) {

        mBackgroundQueryHandler.cancelOperation(1);
        mBackgroundQueryHandler.cancelOperation(2);
        Uri contactUri = null;

        String mSearchKey = mEditTextSearch.getText().toString();
        String mSearchSelection = "is_blocked=0";
        // The search key becomes a LIKE pattern with "%" around every character, so the characters
        // only need to appear in that order. Example: "ab" becomes "%a%b%", matching "alibaba" in
        // any of the five columns. Single quotes are then doubled so the text stays inside its SQL
        // literal.
        if (!TextUtils.isEmpty(mSearchKey)) {
            StringBuffer searchKey = new StringBuffer();
            searchKey.append("%");
            for (int i = 0; i < mSearchKey.length(); i++) {
                searchKey.append(mSearchKey.charAt(i)).append("%");
            }
            // 转义单引号，避免破坏SQL语句
            mSearchKey = searchKey.toString().replace("'", "''");
            mSearchSelection = "(" + "sort_key" + " LIKE '" + mSearchKey + "' or "
                    + "mobile_no" + " LIKE '" + mSearchKey + "' or "
                    + "sid" + " LIKE '" + mSearchKey + "' or "
                    + "nick_name" + " LIKE '" + mSearchKey + "' or "
                    + "local_name" + " LIKE '" + mSearchKey + "')";
        }
        else {
            mSearchSelection = null;
        }


        int mQueryContactToken = 1;

        String mLocationSelection = "contact_status=1";
        // A real group id selects the group view with token 2 and group_id=N. DEFAULT_GROUP_ID
        // selects group_id null or 0 with token 2. "-1", an empty string or null fall back to the
        // contact table with token 1 and contact_status=1 only.
        if ((!"-1".equals(mSelectGroupId) && !"".equals(mSelectGroupId) && mSelectGroupId != null)
                && !DEFAULT_GROUP_ID.equals(mSelectGroupId)) {
            contactUri = ProviderUris.contactGroupViewUri;
            mQueryContactToken = 2;
            mLocationSelection = "group_id=" + mSelectGroupId + " and contact_status=1";
        } else if (DEFAULT_GROUP_ID.equals(mSelectGroupId)) {
            contactUri = ProviderUris.contactGroupViewUri;
            mQueryContactToken = 2;
            mLocationSelection = "(group_id is null " + "or group_id=0) and contact_status=1";
        } else {
            contactUri = ProviderUris.contactUri;
        }

        // Clauses are joined in the order group, search, extra, then is_blocked=0. Example: group
        // 5 and search "a" give "group_id=5 and contact_status=1 and ((sort_key LIKE '%a%' or
        // ...)) and is_blocked=0".
        String mGroupSelection = null;
        if (!TextUtils.isEmpty(mLocationSelection)) {
            mGroupSelection = mLocationSelection;
        }
        if (!TextUtils.isEmpty(mSearchSelection)) {
            if (!TextUtils.isEmpty(mGroupSelection)) {
                mGroupSelection += " and (" + mSearchSelection + ")";
            }
            else {
                mGroupSelection = mSearchSelection;
            }
        }
        if (!TextUtils.isEmpty(initSelection)) {
            if (!TextUtils.isEmpty(mGroupSelection)) {
                mGroupSelection += " and (" + initSelection + ")";
            }
            else {
                mGroupSelection = initSelection;
            }
        }
        if (TextUtils.isEmpty(mGroupSelection)) {
            mGroupSelection = "is_blocked=0";
        }
        else {
            mGroupSelection += " and is_blocked=0";
        }
        mBackgroundQueryHandler.startQuery(mQueryContactToken, null, contactUri, null,
                mGroupSelection, null, null);
    }

    /**
     * Queries the recent-conversation table synchronously on the main thread. The first call
     * builds the adapter; later calls swap in the new cursor. onResume calls it, so the list is
     * fresh each time the screen returns.
     */
    public void validateRecentList() {
        String[] mColumns = new String[] {
                "_id",
                "message_category",
                "message_type",
                "target",
                "last_active_date",
                "message_status",
                "unread_count",
                "display_title",
                "content",
                "sender_nickname",
                "conversation_type",
                "message_top_time",
                "send_status"
        };
        final Cursor cursor = getContentResolver().query(ProviderUris.recentConversationUri,
                mColumns,
                null, null, null);
        if (mRecentConversationAdapter == null) {
            mRecentConversationAdapter = new ConversationListAdapter(this, cursor,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only taps on a row's view_layer open a profile, chosen by the row's
                            // category: 1 opens the contact's info with user id and group id, 2
                            // opens discussion group info, 4 opens PG group info. Other categories
                            // do nothing.
                            if (v.getId() == R.id.view_layer) {
                                switch ((Integer)v
                                        .getTag(R.id.conversation_message_category)) {
                                    case 1:
                                        EventStats.onEvent(11514010004L);
                                        Intent intent = new Intent(
                                                ContactAndConversationListActivity.this,
                                                ContactInfoActivity.class);
                                        if (v.getTag(R.id.contact_userid_tag) != null) {
                                            intent.putExtra(
                                                    "cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID",
                                                    v.getTag(R.id.contact_userid_tag)
                                                            .toString());
                                            Object mTagGroupId = v
                                                    .getTag(R.id.contact_groupid_tag);
                                            // Also remembered in mGroupId, the field the
                                            // add-friend dialogs read later.
                                            mGroupId = mTagGroupId == null ? null
                                                    : mTagGroupId
                                                            .toString();
                                            intent.putExtra(
                                                    "cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
                                                    mGroupId);
                                        }
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        intent = new Intent(
                                                ContactAndConversationListActivity.this,
                                                DiscussGroupInfoActivity.class);
                                        intent.putExtra(
                                                "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                                v.getTag(R.id.contact_userid_tag)
                                                        .toString());
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        intent = new Intent(
                                                ContactAndConversationListActivity.this,
                                                PGroupInfoActivity.class);
                                        intent.putExtra(
                                                "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                                v.getTag(R.id.contact_userid_tag)
                                                        .toString());
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }
                    }, 0);
        }
        else {
            mRecentConversationAdapter.changeCursor(cursor);
        }
        updateEmptyView();
        // The adapter is set again when the list has none or shows only header rows. Otherwise
        // notifyDataSetChanged is enough, because the adapter already holds the new cursor.
        if ((mConversationListView.getAdapter() == null
                || mConversationListView.getAdapter()
                        .getCount() - mConversationListView.getHeaderViewsCount() == 0)) {
            mConversationListView.setAdapter(mRecentConversationAdapter);
        }
        else {
            mRecentConversationAdapter.notifyDataSetChanged();
        }

    }

    // 设置EmptyView是为了能使ListView无内容时显示
    public void updateEmptyView() {
        // Looked up lazily on the first call and reused afterwards. The list shows this layout
        // whenever the adapter is empty.
        if (mNoConversationListView == null) {
            mNoConversationListView = mConversationList
                    .findViewById(R.id.noConversationListLayout);
        }
        mConversationListView.setEmptyView(mNoConversationListView);
    }

    /**
     * Page 0 shows the conversation title with no arrow and the "more" button, and disables the
     * title so the group picker cannot open. Page 1 shows the chosen group name, or the default
     * contact title when none is chosen, plus the down arrow and the add-friend button.
     */
    private void updateTitleUI(int defaultTabValue) {
        switch (defaultTabValue) {
            case 0:
                setTitle(R.string.textview_contact_and_conversationlist_title_conversationlist);
                setTitleDrawable(null);
                requestWindowTitle(true, mButtonMore);
                mTitleLayout.setClickable(false);
                break;
            case 1:
                if (TextUtils.isEmpty(mContactTitle)) {
                    setTitle(R.string.textview_contact_and_conversationlist_title_contact);
                }
                else {
                    setTitle(mContactTitle);
                }
                setTitleDrawable(getResources()
                        .getDrawable(R.drawable.icon_contactlist_group_select_down));
                requestWindowTitle(false, mButtonAddFriend);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // Only the tab is taken from the new intent. getIntent() still returns the original launch
        // intent, so share extras read elsewhere are not replaced.
        int defaultTabValue = intent.getIntExtra("tab", 0);
        mViewPagerBody.setCurrentItem(defaultTabValue);
        mPageControl.snapCurrentIndex(defaultTabValue);
        updateTitleUI(defaultTabValue);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {

        Log.d(TAG, "onResume");
        if (mEditTextSearch != null) {
            mEditTextSearch.setSelected(false);
            mEditTextSearch.clearFocus();
        }

        // Runs before super.onResume, so the conversation list is requeried each time the activity
        // returns to the foreground.
        validateRecentList();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_audio_search:
                EventStats.onEvent(11514010007L);
                // Voice search needs a network connection. The result comes back through
                // onActivityResult under VOICE_TO_TEXT.
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    Intent i = new Intent(this, AudioToTextDialogActivity.class);
                    i.putExtra("ActivityMode", 1);
                    startActivityForResult(i, VOICE_TO_TEXT);
                }
                else {
                    ToastUtil.makeText(getApplicationContext(),
                            R.string.activity_conversation_audio_to_text_nonetwork,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.button_clear_search:
                // Clearing re-enables the box if it was disabled during recognition, then empties
                // it. The TextWatcher then restores the header rows and reruns the unfiltered
                // query.
                if (mIsAudioRecognizing) {
                    mIsAudioRecognizing = false;
                    mEditTextSearch.setEnabled(true);
                }
                mEditTextSearch.setText("");
                mEditTextSearch.setHint(R.string.hint_search);
                break;
            case R.id.linearlayout_middle:
                onContactGroupClick();
                break;
            case R.id.clear_conversation:
                // The cursor is used only to check for an empty table and is closed right after
                // the dialog is built. The confirm button deletes all rows, cancels every
                // notification of the app and asks the launcher badge to update.
                Cursor recentSelectCursor = getContentResolver().query(
                        ProviderUris.recentConversationUri,
                        null, null, null, null);
                if (recentSelectCursor == null || !(recentSelectCursor.getCount() != 0)) {

                    Toast.makeText(this, R.string.no_conversationlist_string,
                            Toast.LENGTH_SHORT).show();

                }
                else {
                    new AlertDialogF.AlertDialogBuilder(this)
                            .setTitle(R.string.title_conversation_list_delete_msg)
                            .setMessage(R.string.clear_conversation_confirm)
                            .setPositiveButton(R.string.activity_conversation_clear_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getContentResolver().delete(
                                                    ProviderUris.recentConversationUri, null,
                                                    null);
                                            NotificationManager localNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                            localNotificationManager.cancelAll();
                                            ContactAndConversationListActivity.this
                                                    .sendBroadcast(new Intent(
                                                            CounterReceiver.ACTION_UPDATE_COUNTER));
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create(R.style.FetionTheme_Dialog_Alert).show();
                }
                if (recentSelectCursor != null) {
                    recentSelectCursor.close();
                }
                mPopMenuDialog.dismiss();
                break;
            case R.id.startBuddyConversationLayout:
                // The join limit is read from stored server config for the logged-in account. A
                // missing or empty value counts as 0, which takes the in-place branch.
                GroupLogic.getGroupCount(this);
                String GroupCount = ServerConfig
                        .getString(this, AccountState.getLoginName(),
                                "max-join-discussgroup-count", null);
                int groupCount = TextUtils.isEmpty(GroupCount) ? 0 : Integer.parseInt(GroupCount);
                // When the server's join limit is at most 30 or not yet stored, the contacts tab
                // opens in place. The flag set here makes back return to the conversation tab. Above
                // that limit, a contact multi-select screen is opened, and its result starts a
                // conversation.
                if (groupCount <= 30) {
                    CONTACTLIST_TO_CONVERSATIONLIST = 1;
                    new PageChangeListener().onPageSelected(1);
                    mViewPagerBody.setCurrentItem(1);
                    mPopMenuDialog.dismiss();
                }
                else {
                    Intent intent = new Intent(this, MultiselectActivity.class);
                    intent.putExtra("cn.com.fetion.activity.MultiselectActivity.SELECTED_MODE", 2);
                    intent.putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE",
                            2);
                    startActivityForResult(intent, REQUEST_CODE_SELECTED_CONTACT);
                    mPopMenuDialog.dismiss();
                    EventTracker.onEvent(220200008);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one header view holding the search box and three shortcut rows, then adds it to the
     * contact list. The header is added before the adapter is set in initContactList.
     */
    private void setHeaderView() {

        mHeaderView = getLayoutInflater().inflate(R.layout.widget_contact_header_view, null);
        mHeaderViewSearchbox = mHeaderView.findViewById(R.id.item_header_view_search);
        mHeaderViewSearchbox.setBackgroundColor(getResources().getColor(R.color.friend_list_bg5));
        mHeaderViewDiscussGroup = mHeaderView.findViewById(R.id.item_header_view_discussgroup);
        mHeaderViewDiscussGroup.setBackgroundColor(getResources()
                .getColor(R.color.friend_list_bg5));
        mHeaderViewMessage = mHeaderView.findViewById(R.id.item_header_view_message);
        mHeaderViewPgGroup = mHeaderView.findViewById(R.id.item_header_view_pggroup);
        mHeaderViewPgGroup.setBackgroundColor(getResources().getColor(R.color.friend_list_bg5));
        mMessageTextView = (TextView)mHeaderViewMessage
                .findViewById(R.id.textview_contact_nickname);
        mMessageTextView.setMaxWidth((int)getResources()
                .getDimension(R.dimen.nickname_status_no_confirm_widthmax));
        mMessageTextView.setText(R.string.message_helper);
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageImageView = (ImageView)mHeaderViewMessage.findViewById(R.id.contactImageView);
        // The message helper row's layer is made non-clickable; its only action is the row
        // listener set in onCreate.
        mHeaderViewMessage.findViewById(R.id.view_layer).setClickable(false);
        mMessageImageView.setImageResource(R.drawable.icon_message_group);
        mEditTextSearch = (EditText)mHeaderViewSearchbox.findViewById(R.id.edittext_search);
        mButtonClearSearch = (Button)mHeaderViewSearchbox.findViewById(R.id.button_clear_search);
        mAudioSearch = (ImageView)mHeaderViewSearchbox.findViewById(R.id.imageview_audio_search);
        mAudioSearch.setOnClickListener(this);
        mButtonClearSearch.setOnClickListener(this);
        mDiscussGroupTextView = (TextView)mHeaderViewDiscussGroup
                .findViewById(R.id.textview_contact_nickname);
        mDiscussGroupTextView.setText(R.string.discuss_group);
        mDiscussGroupTextView.setVisibility(View.VISIBLE);
        mDiscussGroupImageView = (ImageView)mHeaderViewDiscussGroup
                .findViewById(R.id.contactImageView);
        // Both the discussion row and its layer open the discussion list, so a tap anywhere on the
        // row behaves the same. Each forwards the share extras of the launching intent.
        mHeaderViewDiscussGroup.findViewById(R.id.view_layer).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        final String extraText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        final String extHaStream = getIntent().getStringExtra(Intent.EXTRA_STREAM);
                        Intent intent = new Intent(ContactAndConversationListActivity.this,
                                DiscussGroupListActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, extraText);
                        intent.putExtra(Intent.EXTRA_STREAM, extHaStream);
                        startActivity(intent);
                    }
                });
        mDiscussGroupImageView.setImageResource(R.drawable.chat_group);
        mPgGroupTextView = (TextView)mHeaderViewPgGroup
                .findViewById(R.id.textview_contact_nickname);
        mPgGroupTextView.setText(R.string.pg_group);
        mPgGroupTextView.setVisibility(View.VISIBLE);
        mPgGroupImageView = (ImageView)mHeaderViewPgGroup
                .findViewById(R.id.contactImageView);
        mHeaderViewPgGroup.findViewById(R.id.view_layer).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        final String extraText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        final String extHaStream = getIntent().getStringExtra(Intent.EXTRA_STREAM);
                        Intent intent = new Intent(ContactAndConversationListActivity.this,
                                PgGroupListActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, extraText);
                        intent.putExtra(Intent.EXTRA_STREAM, extHaStream);
                        startActivity(intent);
                    }
                });
        mPgGroupImageView.setImageResource(R.drawable.group_icon);
        mContactListView.addHeaderView(mHeaderView);
    }

    /**
     * The adapter starts with no cursor. The query started here fills it when
     * BackgroundQueryHandler.onQueryComplete calls changeCursor. The pinned header view is
     * inflated against the list without being attached, so the list can draw it itself.
     */
    private void initContactList(final ContentResolver cr) {
        mNoContactListLayout = contactView.findViewById(R.id.noContactListLayout);
        mNoContactListLayoutAdd = contactView.findViewById(R.id.noContactListLayoutAdd);
        super.mAdapter = new ContactAdapter(this, null, mContactListView, mOnClickListener);
        mAdapter = (ContactAdapter)super.mAdapter;
        // Gives the adapter the search box, so it can read the current search text.
        mAdapter.setSearchText(mEditTextSearch);
        startQueryContact(ProviderUris.contactUri, null, null);
        mContactListView.setAdapter(mAdapter);
        mContactListView.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.widget_list_section, mContactListView, false));
        mContactListView.setEnabledPinnedHeaderDynamicAlphaEffect(true);
    }

    public PinnedHeaderListView getContactListView() {
        return mContactListView;
    }

    /**
     * Builds the dialogs for showDialog ids 0 to 2. The button listeners read mNumber, mName and
     * mGroupId when pressed, so they use the contact that was last tapped.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ADD_FRIEND_NOT_ACCEPT:
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.title_add_friend)
                        .setMessage(getString(R.string.dialog_contact_add_friend_not_accept))
                        .setPositiveButton(R.string.button_add_friend,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        intent.putExtra("addcontact_no", mNumber);
                                        intent.putExtra(
                                                "cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
                                                mGroupId);
                                        intent.setClass(
                                                ContactAndConversationListActivity.this,
                                                AddContactActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                break;
            case DIALOG_ADD_FRIEND_REQUEST:
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.title_add_friend)
                        .setMessage(getString(R.string.dialog_contact_add_friend_request))
                        .setPositiveButton(R.string.button_add_friend,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        intent.putExtra("addcontact_no", mNumber);
                                        intent.putExtra("addcontact_name", mName);
                                        intent.putExtra(
                                                "cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
                                                mGroupId);
                                        intent.setClass(
                                                ContactAndConversationListActivity.this,
                                                AddContactActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                break;
            case DIALOG_BLOCKED:
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.title_blocked_notice)
                        .setMessage(getString(R.string.dialog_contact_blocked))
                        .setPositiveButton(R.string.dialog_positivebtn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                break;
        }
        return dialog;
    }

    /**
     * A hidden discussion row means a search is active. With judgeNULL true, a search shows only
     * the "no match" layout, and a non-search shows only the empty-contacts layouts. With
     * judgeNULL false, all three are hidden.
     */
    public void setSearchContactList(boolean judgeNULL) {

        if ((mHeaderViewDiscussGroup.getVisibility() == View.GONE) && judgeNULL) {
            mNoSearchContactList.setVisibility(View.VISIBLE); // 在搜索情况下，本地联系人有筛选号码则显示
            mNoContactListLayout.setVisibility(View.GONE); // 在搜索情况下，本地联系为空则不显示
            mNoContactListLayoutAdd.setVisibility(View.GONE); // 在搜索情况下，本地联系为空则不显示
        }
        else if ((mHeaderViewDiscussGroup.getVisibility() == View.VISIBLE) && judgeNULL) {
            mNoSearchContactList.setVisibility(View.GONE); // 在非搜索情况下，有本地联系人则不显示
            mNoContactListLayout.setVisibility(View.VISIBLE); // 在非搜索情况下，本地联系为空则显示
            mNoContactListLayoutAdd.setVisibility(View.VISIBLE); // 在非搜索情况下，本地联系为空则显示
        }
        else {
            mNoSearchContactList.setVisibility(View.GONE);
            mNoContactListLayout.setVisibility(View.GONE);
            mNoContactListLayoutAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the async contact queries on the main thread. Results that arrive after the
     * activity is gone or finishing are closed and dropped, so the adapter never gets a cursor
     * nobody will release.
     */
    private class BackgroundQueryHandler extends AsyncQueryHandler {

        protected final WeakReference<ContactAndConversationListActivity> activityRef;

        public BackgroundQueryHandler(Context context) {
            super(context.getContentResolver());
            activityRef = new WeakReference<ContactAndConversationListActivity>(
                    (ContactAndConversationListActivity)context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            ContactAndConversationListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            // A non-empty result hides the empty-contacts layouts and an empty one shows them. A
            // null cursor changes nothing.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    mNoContactListLayout.setVisibility(View.GONE);
                    mNoContactListLayoutAdd.setVisibility(View.GONE);
                }
                else {
                    mNoContactListLayout.setVisibility(View.VISIBLE);
                    mNoContactListLayoutAdd.setVisibility(View.VISIBLE);
                }
                // The notification URI is set to the one that was queried (group view for token 2,
                // contact table otherwise). Changes to that URI then reach the adapter's cursor.
                if (2 == token) {
                    cursor.setNotificationUri(getContentResolver(),
                            ProviderUris.contactGroupViewUri);
                }
                else {
                    cursor.setNotificationUri(getContentResolver(),
                            ProviderUris.contactUri);
                }
                activity.mAdapter.changeCursor(cursor);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back first clears an active search, which is detected by the clear button being shown,
        // and consumes the key. Only a second back goes on to onTitleBackPressed. Other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mButtonClearSearch.isShown()) {
                mIsAudioRecognizing = false;
                mEditTextSearch.setEnabled(true);
                mEditTextSearch.setText("");
            }
            else {
                onTitleBackPressed();
            }
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onTitleBackPressed() {

        if (mButtonClearSearch.isShown()) {
            mIsAudioRecognizing = false;
            mEditTextSearch.setEnabled(true);
            mEditTextSearch.setText("");
        }
        // If the contact page was opened through "start conversation", back returns to the
        // conversation page, and onPageSelected(0) resets the flag. Otherwise the activity
        // finishes.
        if (CONTACTLIST_TO_CONVERSATIONLIST == 1) {
            new PageChangeListener().onPageSelected(0);
            mViewPagerBody.setCurrentItem(0);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // ContactAdapter.changeCursor ignores null, so the contacts keep their cursor while the
        // screen is stopped; destory only notifies observers of the contact URI. A later resume
        // refreshes only the conversation list.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter.destory();
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases the contact adapter the same way onStop does, then hides any novice guide still
        // on screen.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter.destory();
        }

        if (mNoviceGuideViewContact != null) {
            mNoviceGuideViewContact.hide();
        }
        if (mNoviceGuideViewConver != null) {
            mNoviceGuideViewConver.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult");
        switch (requestCode) {
            case VOICE_TO_TEXT:
                // A non-empty recognized string filters the adapter and hides the header rows. The
                // text itself is posted to mHandler, which puts it into the search box and shows
                // the clear button. An empty result brings the discussion row back.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String mSearchString = data
                            .getStringExtra("audio_search_result");
                    if (!TextUtils.isEmpty(mSearchString)) {
                        mAdapter.getFilter().filter(mSearchString);
                        mHeaderViewDiscussGroup.setVisibility(View.GONE);
                        mHeaderViewMessage.setVisibility(View.GONE);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = mSearchString;
                        msg.what = AUDIO_TO_TEXT_FINISH;
                        mHandler.sendMessage(msg);
                    }
                    else {
                        mHeaderViewDiscussGroup.setVisibility(View.VISIBLE);
                        mHeaderViewMessage.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_SELECTED_CONTACT:
                // The multi-select result's extras are copied unchanged into the conversation
                // intent, so the selected contacts reach ConversationActivity in the form the
                // selector wrote them.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Intent intent = new Intent(this, ConversationActivity.class);
                    // 把选择好的用户信息放进Intent中
                    intent.putExtras(data);
                    // 跳转到ConverSationActivity.java界面
                    startActivity(intent);
                }
            default:
                break;
        }
    }

    @Override
    protected void onContactGroupClick() {
        // The picker lists "all contacts" (-1) first, then each stored group in group_sort_key
        // order, then the default group (-2) last. Every row is copied into a map, so the cursor
        // can be closed in the finally block while the dialog is still showing.
        final List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
        Cursor groupCursor = null;
        try {
            groupCursor = getContentResolver().query(ProviderUris.contactGroupUri, null, null, null,
                    "group_sort_key");
            Map<String, String> allGroup = new HashMap<String, String>();
            allGroup.put("group_name", getString(R.string.textview_all_contact));
            allGroup.put("group_id", ALL_GROUP_ID);
            groupList.add(allGroup);
            if (groupCursor != null && groupCursor.moveToFirst()) {
                do {
                    Map<String, String> group = new HashMap<String, String>();
                    int groupId = groupCursor.getInt(groupCursor.getColumnIndex("group_id"));
                    group.put("group_name",
                            groupCursor.getString(groupCursor.getColumnIndex("group_name")));
                    group.put("group_id", String.valueOf(groupId));
                    groupList.add(group);
                } while (groupCursor.moveToNext());
            }
            Map<String, String> defaultGroup = new HashMap<String, String>();
            defaultGroup.put("group_name", getString(R.string.textview_default_group_name));
            defaultGroup.put("group_id", DEFAULT_GROUP_ID);
            groupList.add(defaultGroup);
            View groupView = getLayoutInflater().inflate(R.layout.group_dialog_listview, null);
            ((LinearLayout)groupView.findViewById(R.id.linear_listview_contact_group))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mGroupDialog.dismiss();
                        }
                    });
            ((ListView)groupView.findViewById(R.id.listview_contact_group))
                    .setAdapter(new SimpleAdapter(getCurrentContext(), groupList,
                            R.layout.group_dialog_item, new String[] {
                                "group_name"
                            }, new int[] {
                                R.id.group_item
                            }) {

                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            View itemView = super.getView(position, convertView, parent);
                            TextView groupItem = (TextView)itemView.findViewById(R.id.group_item);
                            groupItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mGroupDialog.dismiss();
                                    Map<String, String> group = groupList.get(position);
                                    mContactTitle = group.get("group_name");
                                    // Choosing "all contacts" shows the generic contact title
                                    // instead of the group name. The chosen id goes to
                                    // mSelectGroupId before the query is rebuilt from it.
                                    mContactTitle = mContactTitle.equals(getString(R.string.textview_all_contact))
                                            ? getString(R.string.textview_contact_and_conversationlist_title_contact)
                                            : mContactTitle;
                                    mSelectGroupId = group.get("group_id");
                                    startQueryContact(appendSelection());
                                    setTitle(mContactTitle);
                                }
                            });
                            groupItem.getText().toString();
                            return itemView;
                        }
                    });
            // The dialog is pinned to the top center of the window and closes on an outside touch
            // or a tap on its background layout.
            mGroupDialog.setContentView(groupView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mGroupDialog.setDialogLoaction(null, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mGroupDialog.setCanceledOnTouchOutside(true);
            mGroupDialog.show();
        }
        finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
    }

    /**
     * Returns the activity itself. Inside the anonymous adapter, `this` would be the adapter, so
     * the activity is fetched through this method.
     */
    private Context getCurrentContext() {
        return this;
    }

    /**
     * Opens the screen that matches the row's category tag: 1 and 5 open a one-to-one
     * conversation, 3 the system messages, 2 a discussion group, 4 a PG group. Any other category
     * does nothing. A missing category tag throws on unboxing.
     */
    class ConversatioListOnItemclickLinstener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
            switch ((Integer)view.getTag(R.id.conversation_message_category)) {
                case 1:
                case 5:
                    EventStats.onEvent(11514010005L);
                    if (view.getTag(R.id.contact_userid_tag) != null) {
                        Intent intent = new Intent(ContactAndConversationListActivity.this,
                                ConversationActivity.class);
                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                view.getTag(R.id.contact_userid_tag).toString());

                        // The optional conversation-type tag becomes the input mode of the
                        // conversation screen.
                        Object tag = view.getTag(R.id.recent_conversation_type_tag);
                        if (tag != null) {
                            intent.putExtra("cn.com.bellarex.activity.SmsBibleListActivity.ACTIVITY_INPUT_MODE", (Integer)tag);
                        }

                        Cursor sidCursor = null;
                        try {
                            // Looks up the contact's sid by user id. If no contact row exists, the
                            // extra is left out.
                            sidCursor = getContentResolver().query(
                                    ProviderUris.contactUri,
                                    new String[] {
                                        "sid"
                                    }, "user_id" + "=?", new String[] {
                                        view.getTag(R.id.contact_userid_tag).toString()
                                    }, null);
                            if (sidCursor != null && sidCursor.moveToFirst()) {
                                intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", sidCursor.getString(0));
                            }
                        }
                        finally {
                            if (sidCursor != null) {
                                sidCursor.close();
                            }
                        }
                        if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
                            intent.putExtra(
                                    "cn.com.bellarex.logic.MessageLogic.EXTRA_UNREAD_MESSAGE",
                                    Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag)
                                            .toString()));
                        }
                        EventTracker.onEvent(220100004);
                        startActivity(intent);

                        Log.e("kjtext",
                                "view.getTag(R.id.contact_userid_tag).toString()="
                                        + view.getTag(R.id.contact_userid_tag).toString());
                        // Clears this contact's chat notification, whose id is the numeric user
                        // id, after the conversation has been started.
                        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManager
                                .cancel(Integer.valueOf(view.getTag(R.id.contact_userid_tag)
                                        .toString()));

                    }
                    break;
                case 3:
                    Intent intent = new Intent(ContactAndConversationListActivity.this,
                            SystemMessageListActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    // Share text from the launching intent goes along to the group conversation,
                    // together with the target id and the unread count when those tags exist.
                    String extraText = ContactAndConversationListActivity.this.getIntent()
                            .getStringExtra(Intent.EXTRA_TEXT);
                    intent = new Intent(ContactAndConversationListActivity.this,
                            DiscussGroupConversationActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, extraText);
                    if (view.getTag(R.id.contact_userid_tag) != null) {
                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                view.getTag(R.id.contact_userid_tag).toString());
                    }
                    if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
                        intent.putExtra(
                                "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
                                Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag)
                                        .toString()));
                    }
                    startActivity(intent);
                    break;
                case 4:
                    extraText = ContactAndConversationListActivity.this.getIntent()
                            .getStringExtra(Intent.EXTRA_TEXT);
                    intent = new Intent(ContactAndConversationListActivity.this,
                            PGGroupConversationActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, extraText);
                    if (view.getTag(R.id.contact_userid_tag) != null) {
                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                view.getTag(R.id.contact_userid_tag).toString());
                    }
                    if (view.getTag(R.id.conversation_unreadmsg_tag) != null) {
                        intent.putExtra(
                                "cn.com.bellarex.logic.GroupLogic.EXTRA_DG_UNREAD_MSG",
                                Integer.valueOf(view.getTag(R.id.conversation_unreadmsg_tag)
                                        .toString()));
                    }
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Taps on a row's avatar layer open contact info. Other row taps handle pending shared
     * content, then act on the contact's status tag. The user id and status tags must be present:
     * the id is unboxed as Integer and the status is parsed as an int.
     */
    class OnContactListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            String extraText = null;

            if (view.getId() == R.id.view_layer) {
                EventTracker.onEvent(230100005);
                intent = new Intent(ContactAndConversationListActivity.this,
                        ContactInfoActivity.class);
                if (view.getTag(R.id.contact_userid_tag) != null) {
                    intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID",
                            view.getTag(R.id.contact_userid_tag).toString());
                    Object tagGroupId = view
                            .getTag(R.id.contact_groupid_tag);
                    mGroupId = (tagGroupId == null) ? null : tagGroupId
                            .toString();
                    intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID", mGroupId);

                }
                startActivity(intent);
            }
            else {
                Object tagSid = view
                        .getTag(R.id.contact_sid_tag);
                mNumber = (tagSid == null) ? null : tagSid.toString();
                // Captured for the background image task; the task body runs later and needs this
                // value.
                final int userId = (Integer)view.getTag(R.id.contact_userid_tag);
                Object mName = view.getTag(R.id.contact_name_tag);
                ContactAndConversationListActivity.this.mName = (mName == null) ? null : mName
                        .toString();
                Object mGroupIdObj = view.getTag(R.id.contact_groupid_tag);
                mGroupId = (mGroupIdObj == null) ? null : mGroupIdObj
                        .toString();
                int status = Integer.parseInt(view.getTag(R.id.contact_status_tag).toString());
                intent = getIntent();
                final Bundle extras = intent.getExtras();
                final String extHaStream = intent.getStringExtra(Intent.EXTRA_STREAM);
                if (getIntent().getExtras() != null) {
                    // When the activity was launched with a shared stream, the image is processed
                    // in the background and the method returns early. In that case the contact's
                    // status is not checked and no conversation opens until the user confirms
                    // sending.
                    if (extHaStream != null && extHaStream != "") {
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected String doInBackground(Void... params) {

                                String imageFile = extras.getString(Intent.EXTRA_STREAM);
                                String formatName = FileUtils.getExtension(imageFile);
                                if (!TextUtils.isEmpty(formatName)) {
                                    formatName = formatName.toLowerCase();
                                }
                                File resizedImageFile = null;
                                // Both files share one timestamp name in the message image
                                // directory, e.g. "T_big.jpg" for the compressed copy and "T.jpg"
                                // for the thumbnail. The extension is the lowercased extension of
                                // the source file.
                                String fileTimeStamp = String.valueOf(System.currentTimeMillis());
                                File bitmapCacheTemp = new File(Config.getPublicDir(
                                        Config.messageImageDir), fileTimeStamp
                                        + "_big." + formatName);
                                File bitmapCacheSmall = new File(Config.getPublicDir(
                                        Config.messageImageDir), fileTimeStamp
                                        + "." + formatName);
                                if (!TextUtils.isEmpty(imageFile)) {
                                    File tempFile = new File(imageFile);

                                    if (tempFile != null && tempFile.exists()) {
                                        // Succeeds only when compression and the thumbnail both
                                        // succeed. The path of the large compressed file is
                                        // returned; any failure returns null and no dialog
                                        // appears.
                                        if (BitmapUtils2.compressFile(tempFile, bitmapCacheTemp)
                                                && BitmapUtils2.saveThumbnail(bitmapCacheTemp, bitmapCacheSmall)) {
                                            resizedImageFile = bitmapCacheTemp;

                                        }
                                    }
                                }
                                return resizedImageFile == null ? null : resizedImageFile
                                        .getAbsolutePath();
                            }

                            @Override
                            protected void onPostExecute(final String path) {
                                if (path != null) {
                                    new AlertDialogF.AlertDialogBuilder(
                                            ContactAndConversationListActivity.this)
                                            .setTitle(R.string.dialog_send_image_title)
                                            .setMessage(R.string.dialog_send_image_tip)
                                            .setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            // Confirming first sends the image as an offline
                                                            // rich-text message to this contact, then opens the
                                                            // conversation with them. Both intents carry the
                                                            // user id and the sid recorded at tap time.
                                                            Intent intent = new Intent(
                                                                    "cn.com.bellarex.logic.MessageLogic.ACTION_SEND_OFFLINE");
                                                            intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
                                                                    mNumber);
                                                            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                                                    String.valueOf(userId));
                                                            intent.putExtra(
                                                                    "cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
                                                                    "text/html-fragment");
                                                            intent.putExtra(
                                                                    "cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE",
                                                                    1);
                                                            intent.putExtra(
                                                                    "cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH",
                                                                    path);
                                                            sendAction(intent);
                                                            intent = new Intent(
                                                                    ContactAndConversationListActivity.this,
                                                                    ConversationActivity.class);
                                                            intent.putExtra(
                                                                    "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                                                    (String.valueOf(userId)));
                                                            intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
                                                                    mNumber);
                                                            startActivity(intent);

                                                        }
                                                    }).setNegativeButton(android.R.string.cancel, null).show();
                                }
                                super.onPostExecute(path);
                            }
                        }.execute();
                        return;
                    }
                    if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                }
                // The contact's status picks the action: 0 and 2 show the "not yet accepted"
                // dialog, 1 opens the conversation with any shared text, 3 shows the add-friend
                // request dialog, and 4 shows the blocked notice.
                switch (status) {
                    case 0:
                    case 2:
                        showDialog(DIALOG_ADD_FRIEND_NOT_ACCEPT);
                        break;
                    case 1:
                        intent = new Intent(ContactAndConversationListActivity.this,
                                ConversationActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, extraText);
                        if (view.getTag(R.id.contact_userid_tag) != null) {
                            intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
                                    view
                                            .getTag(R.id.contact_userid_tag)
                                            .toString());
                        }
                        if (view.getTag(R.id.contact_sid_tag) != null) {
                            intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
                                    view
                                            .getTag(R.id.contact_sid_tag).toString());
                        }
                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID", mGroupId);
                        EventTracker.onEvent(230100006);
                        startActivity(intent);
                        break;
                    case 3:
                        showDialog(DIALOG_ADD_FRIEND_REQUEST);
                        break;
                    case 4:
                        showDialog(DIALOG_BLOCKED);
                        break;
                }
            }
        }
    }

    /**
     * Keeps no state of its own, which is why onClick and onTitleBackPressed can create a fresh
     * instance just to run onPageSelected by hand.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Syncs the page dots, the adapter's position, the title and the keyboard on every
            // page change, whether from a swipe or from a manual call.
            mPageControl.snapCurrentIndex(position);
            mContactAndConversationListViewPagerAdapter.setPosition(position);
            updateTitleUI(position);
            AppUtils.hideKeyboard(ContactAndConversationListActivity.this, null);
            // Page 0 clears the "return to conversations" flag, may show the conversation-page
            // guide, and makes the title non-clickable, so the group picker is reachable only from
            // the contact page.
            if (position == 0) {
                CONTACTLIST_TO_CONVERSATIONLIST = 0;
                if (!Config.UserConfig
                        .getBoolean3(
                                "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONTACT", false)
                        && mNoviceGuideViewConver != null) {
                    mNoviceGuideViewConver.show();
                    if (mNoviceGuideViewContact != null && mNoviceGuideViewContact.isShown()) {
                        mNoviceGuideViewContact.hide();
                    }
                    Config.UserConfig
                            .putBoolean3(
                                    "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONTACT",
                                    true);
                }
                mTitleLayout.setClickable(false);
            } // 如果当前显示第二个页面
            else if (position == 1) {
                if (!Config.UserConfig
                        .getBoolean3(
                                "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONVER", false)
                        && mNoviceGuideViewContact != null) {
                    mNoviceGuideViewContact.show();
                    if (mNoviceGuideViewConver != null && mNoviceGuideViewConver.isShown()) {
                        mNoviceGuideViewConver.hide();
                    }
                    Config.UserConfig
                            .putBoolean3(
                                    "IS_SHOWED_INTERNAL_GUIDE_VIEW_CONVER",
                                    true);
                }
                // The contact page makes the title clickable, so a tap opens the group picker
                // through onContactGroupClick.
                mTitleLayout.setClickable(true);
            }
        }
    }
}
