/*
 * Shows one contact's profile and lets the user act on it: call, chat or add, edit the local
 * (remark) name, move the contact to a group, delete it, or ask for their mobile number. onCreate
 * finds the views and then calls initContactInfo. initContactInfo reads the intent extras, sends a
 * profile request through getContactInfo, and queries the contact provider by user id. If a row
 * exists, setContactInfo fills the fields and views from it, and a content observer on that cursor
 * later requeries it and redraws through setContactInfoInTime; if no row exists, the sid comes
 * from the discussion-group member table and the nickname from the intent. The fields these paths
 * fill (user id, sid, status, names, mobile, carrier) are what onClick and the dialogs read. The
 * static helpers map province and city codes to names through parallel resource arrays.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.image.ImageLoader2.ImageLoadListener;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.RegexUtil;

import com.feinno.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详细信息界面
 * */
public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back arrow in the title bar; onClick sends its taps to onTitleBackPressed.
     */
    private ImageView mBackIV;
    
    private TextView mTitleTextView;
    
    // 用户头像
    private ImageView mPortraitImageView;
    
    // 用户昵称
    private TextView mNickNameTextView;
    /**
     * Shows the local name, or a placeholder in the hint colour when there is none. It is enabled
     * only while the local name is being edited, and its trimmed text is what the save branch
     * sends.
     */
    private EditText mEditTextUserName;
    // 用户的个性签名信息
    private TextView mImpresaTextView;
    
    // 移动电话
    private TextView mMobileNumberTextView;
    
    // 飞信号
    private TextView mFetionNumberTextView;
    
    // 地区信息
    private TextView mRegionTextView;
    
    // 性别
    private ImageView mGenderImageView;
    
    // 出生日期
    private TextView mBirthDateTextView;
    
    /**
     * Log tag, used only when the user id cannot be parsed during a delete.
     */
    private final String fTag = "ContactInfoActivity";
    
    /**
     * Title-bar icon that opens the popup menu and serves as its anchor. setContactInfoInTime
     * hides it for statuses 0, 2 and 3.
     */
    private ImageView mEditInforIV;
    
    /**
     * Static, so every instance shares it: it holds the chat_parent extra of the most recently
     * initialised instance, and the chat branch of onClick forwards it to the conversation screen.
     */
    private static int mType = 0;
    
    /**
     * Hidden when no stored contact row exists, and for statuses 0, 2 and 3.
     */
    private LinearLayout mContact_edit_layout;
    private LinearLayout mRelativeLayout;
    /**
     * Shared loader instance, obtained with the application context; setPortrait hands it each
     * portrait request.
     */
    private ImageLoader2 mFetionImageloader;
    private ImageButton mButtonMore;
    // 编辑备注名称
    private ImageView mButtonLocalNameEdit;
    // 保存备注名称
    private ImageView mButtonLocalNameSave;
    
    /**
     * Index of the group that is preselected in the move-to-group dialog. onClick resets it to 0
     * before each open, and initGroupDate moves it to the last listed group that already holds the
     * contact.
     */
    private int _id;
    private boolean isNeedDownloadPhoto;
    
    /**
     * Number offered by the call dialogs. It is filled from the contact row and is not updated by
     * the getContactInfo callback.
     */
    private String mMobileNumber;
    /**
     * Decimal user id kept as a string. getContactInfo, setPortrait and the delete flow parse it
     * as an int, so non-numeric text throws there; the delete flow is the only one that catches
     * the exception.
     */
    private String mUserId;
    private String mLocalName;
    private String mNickName;
    private String mSid;
    /**
     * A non-empty carrier, together with status 1 and no valid mobile number, shows the
     * request-number button.
     */
    private String mCarrier;
    private int mVerson;
    private String mUri;
    private int mId;
    /**
     * When this is 1, onCreate hides both the chat and the add buttons. It is only set when a
     * contact row exists, so otherwise it stays 0.
     */
    private int mIsblocked;
    /**
     * Relationship code from the contact_status column. 1 is a friend; 0, 2 and 3 show the add
     * button and route taps to the add screen; 4 hides chat; 3 also switches deletion to the
     * chat-delete action.
     */
    private int mContactStatus;
    /**
     * Stays open for the life of the activity so its observer can requery it. onDestroy closes it
     * and sets it to null, which the posted refresh runnable checks for.
     */
    private Cursor mCursor;
    
    /**
     * Created lazily on the first build of the number-edit dialog and reused after that.
     */
    private LinearLayout.LayoutParams mParams;
    
    /**
     * Indeterminate and not cancelled by outside touches. It is shown while the local name is
     * saved and while a delete is in progress.
     */
    private ProgressDialogF mProgressDialog;
    
    /**
     * Ids for the managed dialogs that onCreateDialog builds; the activity caches each dialog
     * until removeDialog is called for its id.
     */
    private static final int DIALOG_TEL_LIST = 9;
    private static final int DIALOG_TEL_EDIT = 10;
    private static final int DIALOG_MODIFY_LOCALNAME = 11;
    // 请求移动电话
    private ImageView mRequsetMobile;
    
    /**
     * Popup menu with the move-to-group and delete entries; both send their clicks to onClick.
     */
    private PopMenuDialog mPopMenuDialog;
    
    private View mShowNameLayout;
    private View mMoveToGroupLayout;
    private View mDelContactLayout;
    
    // 分组相关
    private String mSelectedGroupId;
    /**
     * Rebuilt on every move-to-group tap and dismissed once a group is picked.
     */
    private AlertDialogF mSelectGroupDialog;
    /**
     * Group names in group_sort_key order. mGroupIds and mIsSelect are parallel to it, so the same
     * index refers to the same group in all three. null means it must be reloaded on the next
     * open.
     */
    private String[] mGroupDate;
    private String[] mGroupIds;
    /**
     * group_id values from the relation table for this contact. initGroupDate reads it, so it must
     * be filled first.
     */
    private List<Integer> mExistGroupIds;
    /**
     * Created in initContactInfo on the UI thread. It carries the observer's refresh runnable and
     * the delayed re-attach of the menu click listener.
     */
    private Handler mHandler;
    private ImageView mChatButton;
    private ImageView mAddButton;
    private ImageView mCallImageView;
    
    /**
     * Window features must be requested before super.onCreate and setContentView, hence the first
     * two calls. initContactInfo runs only after every view is found because it writes into them,
     * and the checks that follow it read the fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowNoTitle(true);
        super.onCreate(savedInstanceState);
        // The application context keeps the singleton from holding this activity.
        mFetionImageloader = ImageLoader2.getInstance(getApplication());
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.contact_info_title);
        
        mBackIV = (ImageView)findViewById(R.id.img_id_userinfor_back);
        mBackIV.setOnClickListener(this);
        
        mPortraitImageView = (ImageView) findViewById(R.id.imageview_userinfo_portrait);
        mPortraitImageView.setOnClickListener(this);
        mTitleTextView = (TextView)findViewById(R.id.titleTextView);
        mTitleTextView.setText(R.string.contact_info_title);
        
        mNickNameTextView = (TextView) findViewById(R.id.textview_id_userinfo_nickname);
        mNickNameTextView.setVisibility(View.VISIBLE);
        mEditTextUserName = (EditText) findViewById(R.id.et_username);
        // Focus goes to the name field at once; its enabled state and text are set later by
        // setName and the edit handlers.
        mEditTextUserName.requestFocus();
        mRelativeLayout=(LinearLayout) findViewById(R.id.relativelayout_id_userinfo);
        mRelativeLayout.setOnClickListener(this);
        mImpresaTextView = (TextView) findViewById(R.id.textview_userinfo_impresa);
        
        mMobileNumberTextView = (TextView) findViewById(R.id.textview_userinfo_mobilenumber);
        mMobileNumberTextView.setOnClickListener(this);
        
        mFetionNumberTextView = (TextView) findViewById(R.id.textview_userinfo_fetionid);
        
        mGenderImageView = (ImageView) findViewById(R.id.textview_userinfo_gender);
        
        mBirthDateTextView = (TextView) findViewById(R.id.textview_userinfo_birthday);
        
        mRegionTextView = (TextView) findViewById(R.id.textview_userinfo_province);
        
        mRequsetMobile = (ImageView) findViewById(R.id.textview_contact_info_requst_number);
        mRequsetMobile.setOnClickListener(this);
        
        mCallImageView = (ImageView) findViewById(R.id.imageview_phone_number);
        mCallImageView.setOnClickListener(this);
        
        mChatButton = (ImageView) findViewById(R.id.bt_contact_info_chat);
        mChatButton.setOnClickListener(this);
        mAddButton = (ImageView) findViewById(R.id.bt_contact_info_add);
        mAddButton.setOnClickListener(this);
        
        mContact_edit_layout = (LinearLayout) findViewById(R.id.layout_et_contact);
        
        mButtonLocalNameEdit = (ImageView) findViewById(R.id.button_id_userinfo_localname_edit);
        mButtonLocalNameEdit.setVisibility(View.VISIBLE);
        mButtonLocalNameEdit.setOnClickListener(this);
        mButtonLocalNameSave = (ImageView) findViewById(R.id.button_id_userinfo_localname_save);
        mButtonLocalNameSave.setOnClickListener(this);
        
        // 进度圈
        mProgressDialog = new ProgressDialogF(this);
        // The save and delete flows share this dialog and only change its message.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        
        // Fills mCursor, mMobileNumber, mIsblocked and the other fields that the lines below read.
        initContactInfo();
        
        // 头像
        if (mCursor != null && mCursor.moveToFirst()) {
            // The cursor is on its first row here, which is the row setPortrait reads.
            setPortrait(mCursor);
        }
        
        // 移动电话首次判断,无需考虑联系人状态
        if (TextUtils.isEmpty(mMobileNumber) || !RegexUtil.matches("^[1][3-8]+\\d{9}$", mMobileNumber)) {
            // Reached when the number is empty or fails the pattern: a 1, then one or more digits
            // from 3 to 8, then exactly nine digits. For example, 13812345678 passes (1, then 3,
            // then 812345678), but 12812345678 fails because its second digit is 2.
            mCallImageView.setVisibility(View.GONE);
        }
        
        // Blocked contacts get neither action button, whatever their status.
        if (mIsblocked == 1) {
            mChatButton.setVisibility(View.GONE);
            mAddButton.setVisibility(View.GONE);
        }

        // The menu content is inflated once and reused for every show.
        mPopMenuDialog = new PopMenuDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_popmenu_contactinfo, null);
        mPopMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMoveToGroupLayout = view.findViewById(R.id.move_to_group);
        mMoveToGroupLayout.setOnClickListener(this);
        mDelContactLayout = view.findViewById(R.id.del_contact);
        mDelContactLayout.setOnClickListener(this);
        mEditInforIV = (ImageView) findViewById(R.id.img_id_userinfor_edit);
        mEditInforIV.setImageResource(R.drawable.contact_and_conversationlist_header_more_drawable);
        // The menu is shown first and then positioned against the title icon; touches outside it
        // close it.
        mEditInforIV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // 弹出菜单
                mPopMenuDialog.show();
                mPopMenuDialog.setDialogLoaction(mEditInforIV);
                mPopMenuDialog.setCanceledOnTouchOutside(true);
                EventTracker.onEvent(230300006);
            }
        });
        
    }
    
    /**
     * Closing and nulling the cursor here makes any refresh still queued on mHandler return
     * without touching the views.
     */
    @Override
    protected void onDestroy() {
        // Closing the cursor also unregisters its content observer.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        super.onDestroy();
    }
    
    /**
     * Reads need_download_photo and uri from the cursor's current row and asks the loader for the
     * portrait. The cached file is portraitDir/<userId>.png, the same path the portrait tap
     * checks. An empty user id is passed as 0, and a non-numeric one throws in Integer.valueOf.
     * The default drawable covers both placeholder slots.
     */
    private void setPortrait(Cursor cursor) {
        // 头像
        int need_download_photo = cursor.getInt(cursor.getColumnIndex("need_download_photo"));
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        File portraitFile = new File(Config.getPublicDir(Config.portraitDir), mUserId + Config.pngSuffix);
        LoaderData loaderData = new LoaderData(uri, TextUtils.isEmpty(mUserId) ? 0 :Integer.valueOf(mUserId).intValue(),
                mPortraitImageView, need_download_photo, portraitFile,
                R.drawable.activity_home_photo, R.drawable.activity_home_photo, 0);
        loaderData.setListener(new ImageLoadListener() {
            
            @Override
            public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
                // Every loaded bitmap is rounded to fit the view before it is shown.
                imageView.setImageBitmap(BitmapUtils2.toRoundedBitmapForView(bitmap, imageView, 150));
            }
        });
        mFetionImageloader.loadContactPhoto(loaderData);
    }
    
    /**
     * Must run after the views are found. Order: read the intent extras, request the profile,
     * query the contact row, attach the observer, then fill the views from the row or from the
     * fallback sources.
     */
    private void initContactInfo() {
        // 准备数据
        mUserId = getIntent().getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID");

        // Stored in the static mType and passed on to the conversation screen.
        mType = getIntent().getIntExtra("chat_parent", 0);
        
        mSelectedGroupId = getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID");

        // Sends version 0 for this user. The callback writes the sid, gender, birthday, region,
        // mobile and signature views, which the cursor path below also writes.
        getContactInfo(mUserId, 0);

        // At most the first row is used. The cursor is kept in mCursor rather than closed, because
        // the observer needs it.
        mCursor = getContentResolver().query(ProviderUris.contactUri, null, "user_id = ? ",
                new String[] { mUserId }, null);
        
        // 观察者
        mHandler = new Handler();
        if (mCursor != null) {
            // onChange posts the refresh to mHandler instead of running it directly, so the
            // refresh runs from the handler's queue.
            mCursor.registerContentObserver(new ContentObserver(mHandler) {
                
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Protects against a refresh queued before onDestroy closed the
                            // cursor.
                            if (mCursor == null || mCursor.isClosed()) {
                                return;
                            }
                            // requery reloads the same cursor object, so the registered observer
                            // stays attached. setContactInfoInTime then moves to the first row
                            // itself.
                            mCursor.requery();
                            setContactInfoInTime(mCursor);
                        }
                    });
                }
            });
        }
        // No stored row means the user is not a local contact, so the sid and nickname come from
        // the discussion-group member table and the intent instead.
        if (mCursor != null && mCursor.moveToFirst()) {
            setContactInfo(mCursor);
        } else {
            
            // This second cursor is local and always closed in the finally block, even if the
            // query or read throws.
            Cursor cursor = null;
            try {
                cursor = getContentResolver()
                        .query(
                                ProviderUris.discussionGroupMemberUri,
                                new String[] { "sid" },
                                "user_id=?",
                                new String[] { mUserId }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mSid = cursor.getString(cursor
                            .getColumnIndex("sid"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // An sid of "0" counts as no sid, like an empty one.
            if (!TextUtils.isEmpty(mSid) && !mSid.equals("0")) {
                mFetionNumberTextView.setText(cutOutSidFromUri(mSid));
            }
            mNickName = getIntent().getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NICK_NAME");
            // Non-contacts get no local-name editor.
            mContact_edit_layout.setVisibility(View.GONE);

            // setName would return anyway when both names are empty; here mLocalName is still
            // unset, so only the nickname branch can run.
            if (!TextUtils.isEmpty(mNickName)) {
                setName();
            }
        }
    }
    
    /**
     * Prefers the local name over the nickname. With mLocalName empty and mNickName "Ann", the
     * field gets the hint colour and the show_name placeholder (only while the field is disabled),
     * and the nickname view shows "Ann". With mLocalName "Bob", the field shows "Bob" in white and
     * the nickname view still shows "Ann".
     */
    private void setName() {
        // localname为空则显示昵称
        // 显示备注名优先于昵称
        if (TextUtils.isEmpty(mLocalName) && TextUtils.isEmpty(mNickName)) { return; }
        if (TextUtils.isEmpty(mLocalName)) {
            mEditTextUserName.setTextColor(getResources().getColor(R.color.color_userinfo_text_signature));
            // While the field is enabled the user is editing, so the placeholder is not written
            // over their text.
            if (!mEditTextUserName.isEnabled()) {
                mEditTextUserName.setText(R.string.show_name);
            } 
            mNickNameTextView.setText(mNickName);
        } else {
            mEditTextUserName.setTextColor(Color.WHITE);
            mEditTextUserName.setText(mLocalName);
            // 昵称
            mNickNameTextView.setText(mNickName);
        }
    }
    
    /**
     * An sid longer than 10 characters with an '@' at index 4 or later is treated as a URI:
     * characters 4 up to the first '@' are kept. Other values are shown as they are.
     */
    private String cutOutSidFromUri(String sidUri) {
        // Example: "abcd12345@xy" has length 12 and its '@' is at index 9, so substring(4, 9)
        // returns "12345". "12345" is too short and comes back unchanged.
        if (sidUri.length() > 10 && sidUri.indexOf('@') >= 4) {
            // 截取第4位到'@'之间的部分
            return sidUri.substring(4, sidUri.indexOf('@'));
        }
        return sidUri;
    }

    /**
     * Refresh path used by the observer. Unlike setContactInfo, it reloads the portrait, leaves
     * mUserId, mSid and mIsblocked alone, hides the call icon when the number is not shown, and
     * hides the menu icon for statuses 0, 2 and 3.
     */
    private void setContactInfoInTime(Cursor cursor) {
        // An empty result leaves every view and field as it was.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        // 头像
        setPortrait(cursor);

        // The names are read before setName runs, because setName reads these fields.
        mCarrier = cursor.getString(cursor.getColumnIndex("carrier"));

        mLocalName = cursor.getString(cursor.getColumnIndex("local_name"));

        mNickName = cursor.getString(cursor.getColumnIndex("nick_name"));

        mMobileNumber = cursor.getString(cursor.getColumnIndex("mobile_no"));

        mContactStatus = cursor.getInt(cursor.getColumnIndex("contact_status"));
        
        setName();

        // The number and the call icon appear only for status 1 with a number that matches the
        // pattern checked in onCreate.
        if (mContactStatus == 1 && !TextUtils.isEmpty(mMobileNumber)
                && RegexUtil.matches("^[1][3-8]+\\d{9}$", mMobileNumber)) {
            // 1,是好友
            mMobileNumberTextView.setText(mMobileNumber);
            mCallImageView.setVisibility(View.VISIBLE);
            mRequsetMobile.setVisibility(View.GONE);
            // The divider is only ever made visible here; no path hides it again.
            findViewById(R.id.divider_rightpart).setVisibility(View.VISIBLE);
        } else {
            mMobileNumberTextView.setText(R.string.contact_info_not_public_write);
            mCallImageView.setVisibility(View.GONE);
            mRequsetMobile.setVisibility(View.GONE);
            // A friend with no valid number but a known carrier gets the request-number button
            // instead.
            if (mContactStatus == 1 && !StringUtils.isEmpty(mCarrier)) {
                // 1是好友
                mRequsetMobile.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_rightpart).setVisibility(View.VISIBLE);
            }
        }
        // 获得性别
        String[] country_item_array = getResources().getStringArray(R.array.str_gender);
        // "1" and "2" pick the two gender icons. Any other value, including null, hides the icon.
        String gender = cursor.getString(cursor.getColumnIndex("gender"));
        // 得到出生日期
        String birthDate = cursor.getString(cursor.getColumnIndex("birth_date"));
        // 得到地区信息
        String regionTextView = cursor.getString(cursor.getColumnIndex("region"));
        // showLocation handles empty and unformattable regions itself.
        showLocation(regionTextView);
        mGenderImageView.setVisibility(View.VISIBLE);
        if ("1".equals(gender)) {
            mGenderImageView.setBackgroundResource(R.drawable.icon_gender_man);
        } else if ("2".equals(gender)) {
            mGenderImageView.setBackgroundResource(R.drawable.icon_gender_woman);
        } else {
            mGenderImageView.setVisibility(View.GONE);
        }
        // 如果有生日则更新生日
        if (birthDate != null) {
            // Only null falls back to the not-public text; an empty string is shown as it is.
            mBirthDateTextView.setText(birthDate);
        } else {
            mBirthDateTextView.setText(R.string.contact_info_not_public_write);
        }
        // impresa
        mImpresaTextView.setText(cursor.getString(cursor.getColumnIndex("impresa")));
        
        // Each case only sets the buttons it names; the others keep their current visibility. For
        // example, status 1 shows chat and leaves the add button untouched.
        switch (mContactStatus) {
            case 0:
            case 2:
            case 3:
                mAddButton.setVisibility(View.VISIBLE);
                mEditInforIV.setVisibility(View.GONE);
                mContact_edit_layout.setVisibility(View.GONE);
                break;
            case 1:
                mChatButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                mChatButton.setVisibility(View.GONE);
                mAddButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * First-load path from initContactInfo. It caches the row's values in fields for the click
     * handlers. It does not load the portrait, because onCreate does that right after.
     */
    private void setContactInfo(Cursor cursor) {
        // 数据缓存下来
        mContactStatus = cursor.getInt(cursor.getColumnIndex("contact_status"));
        // Replaces the intent's user id with the row's value; the delete and group flows use this
        // field.
        mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
        mSid = cursor.getString(cursor.getColumnIndex("sid"));
        mLocalName = cursor.getString(cursor.getColumnIndex("local_name"));
        mNickName = cursor.getString(cursor.getColumnIndex("nick_name"));
        mCarrier = cursor.getString(cursor.getColumnIndex("carrier"));
        mMobileNumber = cursor.getString(cursor.getColumnIndex("mobile_no"));
        // impresa
        mImpresaTextView.setText(cursor.getString(cursor.getColumnIndex("impresa")));

        isNeedDownloadPhoto = cursor.getInt(cursor.getColumnIndex("need_download_photo")) == 1 ? true
                : false;
        mUri = cursor.getString(cursor.getColumnIndex("uri"));
        mId = cursor.getInt(cursor.getColumnIndex("_id"));

        // Read here so that the check in onCreate, which runs after initContactInfo, can hide the
        // action buttons.
        mIsblocked = cursor.getInt(cursor.getColumnIndex("is_blocked"));

        // 获得性别
        String[] country_item_array = getResources().getStringArray(R.array.str_gender);
        String gender = cursor.getString(cursor.getColumnIndex("gender"));
        // 得到出生日期
        String birthDate = cursor.getString(cursor.getColumnIndex("birth_date"));
        // 得到地区信息
        String regionTextView =cursor.getString(cursor.getColumnIndex("region"));
        showLocation(regionTextView);
        mGenderImageView.setVisibility(View.VISIBLE);
        if ("1".equals(gender)) {
            mGenderImageView.setBackgroundResource(R.drawable.icon_gender_man);
        } else if ("2".equals(gender)) {
            mGenderImageView.setBackgroundResource(R.drawable.icon_gender_woman);
        } else {
            mGenderImageView.setVisibility(View.GONE);
        }
        // 如果有生日则更新生日
        if (birthDate != null) {
            mBirthDateTextView.setText(birthDate);
        } else {
            mBirthDateTextView.setText(R.string.contact_info_not_public_write);
        }
        // Runs after both names are cached, since setName reads only the fields.
        setName();

        // Same visibility rule as in setContactInfoInTime, except that the call icon is not hidden
        // here; onCreate's own check covers that afterwards.
        if (mContactStatus == 1 && !TextUtils.isEmpty(mMobileNumber)
                && RegexUtil.matches("^[1][3-8]+\\d{9}$", mMobileNumber)) {
            mMobileNumberTextView.setText(mMobileNumber);
            mCallImageView.setVisibility(View.VISIBLE);
            mRequsetMobile.setVisibility(View.GONE);
            findViewById(R.id.divider_rightpart).setVisibility(View.VISIBLE);
        } else {
            mMobileNumberTextView.setText(R.string.contact_info_not_public_write);
            mRequsetMobile.setVisibility(View.GONE);
            if (mContactStatus == 1 && !StringUtils.isEmpty(mCarrier)) {
                // 1是好友
                mRequsetMobile.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_rightpart).setVisibility(View.VISIBLE);
            }
        }

        // This path shows the raw sid; the other two paths pass it through cutOutSidFromUri.
        if (!TextUtils.isEmpty(mSid) && !mSid.equals("0")) {
            // TODO sid显示格式处理
            mFetionNumberTextView.setText(mSid);
        }

        // Same status mapping as the refresh path, minus the menu-icon hiding for 0, 2 and 3 and
        // the add-button hiding for 4.
        switch (mContactStatus) {
            case 0:
            case 2:
            case 3:
                mAddButton.setVisibility(View.VISIBLE);
                mContact_edit_layout.setVisibility(View.GONE);
                break;
            case 1:
                mChatButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                mChatButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Integer.parseInt requires userId to be a decimal int, so null or other text throws
     * NumberFormatException before any request is sent. The only caller passes version 0.
     */
    private void getContactInfo(String userId, int verson) {
        Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_GET_CONTACTINFO");
        intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_GETCONTACT_INFO_USERID",Integer.parseInt(userId));
        intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_GETCONTACT_INFO_VERSON",verson);
        sendAction(intent, new BaseActivity.ActionCallback() {

            @Override
            public void onActionResult(Intent action) {

                // mSid is overwritten with the result, even when it is null, and the add-contact
                // branch of onClick later forwards it.
                mSid = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_ADDBUDDY_SID");

                if (!TextUtils.isEmpty(mSid) && !mSid.equals("0")) {
                    // TODO sid显示格式处理
                    mFetionNumberTextView.setText(cutOutSidFromUri(mSid));
                }

                // 获得性别
                String[] country_item_array = getResources().getStringArray(R.array.str_gender);
                String gender = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_GENDER");

                // Same gender mapping as the cursor paths: "1", "2", or hidden.
                mGenderImageView.setVisibility(View.VISIBLE);
                if ("1".equals(gender)) {
                    mGenderImageView.setBackgroundResource(R.drawable.icon_gender_man);
                } else if ("2".equals(gender)) {
                    mGenderImageView.setBackgroundResource(R.drawable.icon_gender_woman);
                } else {
                    mGenderImageView.setVisibility(View.GONE);
                }
                // 得到出生日期
                String birthDate = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_BIRTH_DATE");
                // 如果有生日则更新生日
                if (birthDate != null) {
                    mBirthDateTextView.setText(birthDate);
                } else {
                    mBirthDateTextView.setText(R.string.contact_info_not_public_write);
                }
                // 得到地区信息
                String regionTextView = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NAME");
                // The region text comes from the extra whose key ends in EXTRA_USERINFO_NAME.
                showLocation(regionTextView);

                // 移动电话
                String mobileTextView = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_ADDBUDDY_MOBILE");
                // Uses mContactStatus as it stands when the callback runs. The number is only
                // displayed; mMobileNumber and the call icon are not changed here.
                if (mContactStatus == 1 && !TextUtils.isEmpty(mobileTextView)
                        && RegexUtil.matches("^[1][3-8]+\\d{9}$", mobileTextView)) {
                    mMobileNumberTextView.setText(mobileTextView);
                    mRequsetMobile.setVisibility(View.GONE);
                } else {
                    mMobileNumberTextView.setText(R.string.contact_info_not_public_write);
                    mRequsetMobile.setVisibility(View.GONE);
                    // Mirrors the cursor paths: friend plus carrier shows the request-number
                    // button.
                    if (mContactStatus == 1 && !StringUtils.isEmpty(mCarrier)) {
                        // 1是好友
                        mRequsetMobile.setVisibility(View.VISIBLE);
                        findViewById(R.id.divider_rightpart).setVisibility(View.VISIBLE);
                    }
                }
                // impresa
                String impresaTextView = action.getStringExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_IMPRESA");
                // An empty signature keeps whatever the cursor path already set.
                if (!TextUtils.isEmpty(impresaTextView)) {
                    mImpresaTextView.setText(impresaTextView);
                }
            }
        });
    }

    /**
     * Managed dialogs: the activity calls this once per id and then reuses the result. That is why
     * the number-edit and local-name dialogs call removeDialog, so the next showDialog rebuilds
     * them with current values. The call list is never removed, so it is built once.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Item positions map to the CALL_* constants 0 to 3, so R.array.call_telephone must
            // list its entries in that order.
            case DIALOG_TEL_LIST:
                itemNameList = getResources().getStringArray(R.array.call_telephone);
                dialog = new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.call_telephone)
                        .setItems(itemNameList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case CALL_DIRECT:
                                        // Uses mMobileNumber as it stands when the item is tapped,
                                        // not when the dialog was built.
                                        makeACall(ContactInfoActivity.this, mMobileNumber);
                                        EventStats.onEvent(11512020003L);
                                        break;
                                    case CALL_WITH_17951:
                                        // The prefix is prepended with no separator: 13812345678
                                        // is dialled as 1795113812345678. The next case does the
                                        // same with its own prefix.
                                        makeACall(ContactInfoActivity.this, "17951" + mMobileNumber);
                                        EventStats.onEvent(11512020004L);
                                        break;
                                    case CALL_WITH_12593:
                                        makeACall(ContactInfoActivity.this, "12593" + mMobileNumber);
                                        EventStats.onEvent(11512020005L);
                                        break;
                                    case CALL_EDIT: {
                                        // Opens the free-form number dialog; a separate
                                        // removeDialog makes sure it is rebuilt each time.
                                        showDialog(DIALOG_TEL_EDIT);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }).create(R.style.FetionTheme_Dialog_Alert);
                break;
            case DIALOG_TEL_EDIT: {
                // 取得当前联系人手机号
                View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog_edit_text, null);
                // Built once and shared across rebuilds of this dialog.
                if (mParams == null) {
                    mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                layout.setLayoutParams(mParams);
                final EditText editText = (EditText) layout.findViewById(R.id.edittext_username_edit);
                // Assumes mMobileNumber is non-null. The call icon that leads here is hidden
                // whenever the number is empty or fails the pattern, and the caret is placed at
                // the end of the number.
                editText.setText(mMobileNumber);
                editText.setSelection(mMobileNumber.length());

                // 把多余用不着的View隐藏
                TextView textView = (TextView) layout.findViewById(R.id.username_view);
                textView.setVisibility(View.GONE);
                textView = (TextView) layout.findViewById(R.id.password_view);
                textView.setVisibility(View.GONE);
                final EditText impresaInfo=(EditText) layout.findViewById(R.id.edittext_impresa_edit);
                impresaInfo.setVisibility(View.GONE);
                
                dialog = new AlertDialogF.AlertDialogBuilder(this).setTitle(R.string.ip_call_item_edit).setView(layout)

                // 设置确定按钮
                        .setPositiveButton(R.string.button_ok_call, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed before use, so a field of only spaces gets
                                // the error toast instead of a call.
                                String toPhoneNumer = editText.getText().toString().trim();
                                if ("".equals(toPhoneNumer)) {
                                    ToastUtil.makeText(ContactInfoActivity.this, R.string.phone_call_error_input_number,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    makeACall(ContactInfoActivity.this, toPhoneNumer);
                                }
                                // 关闭当前自定义对话框
                                removeDialog(DIALOG_TEL_EDIT);
                            }
                        })

                        // 设置取消按钮
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭当前自定义对话框
                                removeDialog(DIALOG_TEL_EDIT);
                            }
                        }).create(R.style.FetionTheme_Dialog_Alert);
                break;
            }
            // Copies the field into mLocalName first, so the dialog opens with what is displayed,
            // which may be the placeholder. local keeps that value for the comparison.
            case DIALOG_MODIFY_LOCALNAME: {
                // 修改备注名
                final View dialogView = getLayoutInflater().inflate(R.layout.widget_dialog_edittext, null);
                dialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edittext);
                mLocalName = mEditTextUserName.getText().toString();
                editText.setText(mLocalName);
                final String local = mLocalName;
                if (!TextUtils.isEmpty(mLocalName)) {
                    // Moves the caret to the end only when there is text.
                    AppUtils.moveCursorToEnd(editText);
                }
                // The negative slot carries the OK label and performs the save; the positive slot
                // carries Cancel and only hides the keyboard.
                dialog = new AlertDialogF.AlertDialogBuilder(this)
                        .setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newName = editText.getText().toString().trim();
                                // A name equal to the opening text sends nothing. Any other
                                // trimmed value, including an empty one, sends a set-contact-info
                                // action.
                                if (!newName.equals(local)) {
                                    Intent intent = new Intent(
                                            "cn.com.bellarex.logic.UserLogic.ACTION_SET_CONTACTINFO");
                                    intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", mUserId);
                                    intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_LOCALNAME", newName);
                                    sendAction(intent, new BaseActivity.ActionCallback() {
                                        
                                        @Override
                                        public void onActionResult(Intent action) {
                                            // 200 and -101 are the only codes that show a toast;
                                            // any other code shows nothing.
                                            int resultCode = action.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                                            if (resultCode == 200) {
                                                ToastUtil.makeText(ContactInfoActivity.this,
                                                        R.string.activity_contact_info_save, Toast.LENGTH_SHORT).show();
                                            } else if (resultCode == -101){
                                                //如果网络断开
                                                ToastUtil.makeText(ContactInfoActivity.this,
                                                        R.string.hint_network_disconnected,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                                // Runs whether or not a request was sent.
                                AppUtils.hideKeyboard(ContactInfoActivity.this, dialogView);
                            }
                        })
                        .setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.hideKeyboard(ContactInfoActivity.this, dialogView);
                            }
                        })
                        .setTitle(getResources().getString(R.string.activity_contact_modfiy))
                        .setView(dialogView).create(R.style.FetionTheme_Dialog_Alert);
            }
                break;
            default:
                break;
        }
        return dialog;
    }
    
    /**
     * Positions in the call-list dialog, matched against which in its click listener.
     */
    private static final int CALL_DIRECT = 0;
    private static final int CALL_WITH_17951 = 1;
    private static final int CALL_WITH_12593 = 2;
    private static final int CALL_EDIT = 3;
    private String[] itemNameList = null;

    /**
     * A null context returns silently. A null or empty number shows a toast instead of dialling.
     * If AppUtils.dial reports false, a cannot-connect toast is shown.
     */
    public static final void makeACall(final Context context, final String toPhoneNumer) {
        if (context == null) {
            return;
        }
        if (toPhoneNumer == null || toPhoneNumer.length() == 0) {
            ToastUtil.makeText(context, R.string.phonenumber_cannot_null, Toast.LENGTH_SHORT).show();
        } else {
            boolean result = AppUtils.dial(context, toPhoneNumer);
            if (!result) {
                ToastUtil.makeText(context, R.string.cannot_connect, Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }
    
    /**
     * One flag per entry of mGroupDate. initGroupDate sets it, and it is cleared along with the
     * group arrays after a choice.
     */
    boolean[] mIsSelect = null;
    
    /**
     * Handles taps on the activity's own views and on the popup menu entries, which also register
     * this activity.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imageview_userinfo_portrait:
                // Same path that setPortrait gives the loader as the cached portrait file.
                String imagePath = Config.getPublicDir(Config.portraitDir) + File.separator
                        + mUserId + Config.pngSuffix;
                // With no cached file the tap does nothing.
                if (new File(imagePath).exists()) {
                    Intent intent = new Intent(this,ImageActivity.class);
                    intent.setAction("ACTION_SHOW");
                    intent.putExtra("EXTRA_URI", imagePath);
                    startActivity(intent);
                    AppUtils.hideKeyboard(this, mEditTextUserName);
                }
                break;
            case R.id.img_id_userinfor_back:
                onTitleBackPressed();
                break;
            case R.id.bt_contact_info_add:
            case R.id.bt_contact_info_chat:
                // Both action buttons share this branch, so the contact status alone decides the
                // target: statuses 0, 2 and 3 open the add screen, and any other status opens the
                // conversation. Both targets finish this screen.
                if (!TextUtils.isEmpty(mUserId)) {
                    if (mContactStatus == 2
                            || mContactStatus == 3
                            || mContactStatus == 0) {
                        Intent intentAdd = new Intent(ContactInfoActivity.this, AddContactActivity.class);
                        intentAdd.putExtra("addcontact_no", mSid);
                        intentAdd.putExtra("addcontact_name", mNickName);
                        startActivity(intentAdd);
                        finish();
                    } else {

                        Intent mIntent = new Intent(this, ConversationActivity.class);
                        mIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", mUserId);
                        mIntent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", mSid);

                        mIntent.putExtra("chat_parent", mType);

                        // Brings an existing conversation screen to the front instead of stacking
                        // a new one.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(mIntent);
                        finish();

                        EventStats.onEvent(11516010001L);

                    }
                }
                break;
            // Prepares the field for editing. Text from the first '(' on is dropped, so "Ann(Bob)"
            // becomes "Ann"; the literal placeholder text becomes empty; anything else is kept.
            case R.id.button_id_userinfo_localname_edit:
                String content = mEditTextUserName.getText().toString();
                String editName = content;
                if (!TextUtils.isEmpty(content)) {
                    if (content.indexOf("(") != -1) {
                        editName = content.substring(0, content.indexOf("("));
                    } else if (("显示名称").equals(content)) {
                        editName = "";
                    }
                }
                
                mEditTextUserName.setText(editName);
                mEditTextUserName.setEnabled(true);
                mEditTextUserName.setFocusable(true);
                // Puts the caret at the end of the text when it is spannable, as EditText text
                // normally is.
                CharSequence charSequence = mEditTextUserName.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                AppUtils.showSoftInput(ContactInfoActivity.this);
                
                mButtonLocalNameEdit.setVisibility(View.GONE);
                mButtonLocalNameSave.setVisibility(View.VISIBLE);
                
                // 点击其他区域时恢复原来的名称
                final String temp = content;
                // A tap on the top layout cancels the edit and restores the text from before it.
                // The listener stays attached after this.
                findViewById(R.id.topLayout).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mEditTextUserName.setText(temp);
                        mEditTextUserName.setEnabled(false);
                        mButtonLocalNameEdit.setVisibility(View.VISIBLE);
                        mButtonLocalNameSave.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.button_id_userinfo_localname_save:
                // Compares the trimmed field with mLocalName. An equal value just leaves edit
                // mode; an emptied field also clears mLocalName before setName redraws.
                if (mEditTextUserName.getText().toString().trim().equals(mLocalName)) {
                    // 备注不改
                    if ("".equals(mEditTextUserName.getText().toString().trim())) {
                        mLocalName = "";
                    }
                    mEditTextUserName.setEnabled(false);
                    mButtonLocalNameEdit.setVisibility(View.VISIBLE);
                    mButtonLocalNameSave.setVisibility(View.GONE);
                    setName();
                } else {
                    // A different name is saved, unless it matches the placeholder string.
                    AppUtils.hideKeyboard(this, null);
                    
                    mLocalName = mEditTextUserName.getText().toString().trim();
                    // Saving the placeholder text is taken as clearing the name locally; no
                    // request is sent and the method returns at once.
                    if (getString(R.string.show_name).equals(mLocalName)) {
                        mLocalName = "";
                        mEditTextUserName.setEnabled(false);
                        mButtonLocalNameEdit.setVisibility(View.VISIBLE);
                        mButtonLocalNameSave.setVisibility(View.GONE);
                        setName();
                        return;
                    }
                    // 保存备注名
                    mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
                    mProgressDialog.show();
                    
                    Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_SET_CONTACTINFO");
                    // The user id here comes from the intent extra, not from mUserId, which
                    // setContactInfo may have replaced with the row's value.
                    intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", getIntent().getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID"));
                    intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_LOCALNAME", mLocalName);
                    EventStats.onEvent(11516010003L);
                    sendAction(intent, new BaseActivity.ActionCallback() {
                        @Override
                        public void onActionResult(Intent action) {
                            int resultCode = action.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                            // Edit mode ends only on 200. The progress dialog is dismissed for
                            // every code.
                            mProgressDialog.dismiss();
                            // On 200 the cached mLocalName already holds the new name, so setName
                            // shows it. On -101 a toast is shown; on any other code nothing is
                            // shown.
                            if (resultCode == 200) {
                                ToastUtil.makeText(ContactInfoActivity.this, R.string.activity_contact_info_save,
                                        Toast.LENGTH_SHORT).show();
                                setName();
                                
                                mEditTextUserName.setEnabled(false);
                                mButtonLocalNameEdit.setVisibility(View.VISIBLE);
                                mButtonLocalNameSave.setVisibility(View.GONE);
                            } else if (resultCode == -101){
                                //如果网络断开
                                ToastUtil.makeText(ContactInfoActivity.this, R.string.hint_network_disconnected,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                
                break;
            case R.id.textview_contact_info_requst_number:

                // 请求公开电话
                new AlertDialogF.AlertDialogBuilder(this).setTitle("申请公开手机号")
                        .setMessage("对方同意后，仅对你公开手机号").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_PROCESS_PUBLIC_MOBILE");
                                // Integer.valueOf throws if the intent's user id is missing or not
                                // numeric.
                                intent.putExtra(
                                        "userId",
                                        Integer.valueOf(getIntent().getStringExtra(
                                                "cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID")));
                                sendAction(intent, new BaseActivity.ActionCallback() {

                                    @Override
                                    public void onActionResult(Intent intent) {
                                        int statusCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                                        // The four outcomes: 486 and 200 each have their own
                                        // toast, -101 shows the network toast, and any other code
                                        // shows the generic send-failed toast.
                                        if (statusCode == 486) {
                                            // 失败
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    R.string.user_info_request_mobile_error, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (statusCode == 200) {

                                            // 成功
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    R.string.user_info_request_mobile_hint, Toast.LENGTH_SHORT).show();

                                        } else if (statusCode == -101){
                                            //如果网络断开
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    R.string.hint_network_disconnected,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    R.string.activity_base_send_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                EventStats.onEvent(11516010002L);
                            }
                        }).create(R.style.FetionTheme_Dialog_Alert).show();
                break;
            case R.id.imageview_phone_number:
                // The list dialog is cached after its first build, so its items are read from
                // resources only once.
                showDialog(DIALOG_TEL_LIST);
                EventTracker.onEvent(230300003);
                break;
            // Group data is loaded only when mGroupDate is null. The choice handler sets it back
            // to null, so each open after a choice reloads it.
            case R.id.move_to_group:
                _id = 0;
                
                if (mGroupDate == null) {
                    // 获得分组数据
                    Cursor relationC = null;
                    
                    try {
                        relationC = getContentResolver().query(ProviderUris.contactGroupRelationUri, null, "user_id=?",
                                new String[] {
                                    mUserId
                                }, null);
                        // This break leaves the switch; the finally block still runs, but with a
                        // null cursor there is nothing to close.
                        if (null == relationC) {
                            mPopMenuDialog.dismiss();
                            break;
                        }
                        if (mExistGroupIds == null) {
                            mExistGroupIds = new ArrayList<Integer>();
                        }
                        // The list is reused between opens, so it is emptied before it is
                        // refilled.
                        mExistGroupIds.clear();
                        
                        if (relationC.moveToFirst()) {
                            do {
                                mExistGroupIds.add(relationC.getInt(relationC.getColumnIndex("group_id")));
                            } while (relationC.moveToNext());
                        }
                    } finally {
                        if (relationC != null) {
                            relationC.close();
                        }
                    }
                    // Must follow the relation query, because initGroupDate reads mExistGroupIds
                    // to set _id and mIsSelect.
                    initGroupDate();
                }
                
                // Preselects _id. For a contact in several groups, that is the last of them in
                // sort order.
                mSelectGroupDialog = new AlertDialogF.AlertDialogBuilder(this)
                .setTitle(R.string.contact_info_group_to)
                .setSingleChoiceItems(mGroupDate, _id,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0;i<mGroupDate.length;i++){
                                    if (i == which){
                                        mIsSelect[which] = true;
                                    }else{
                                        mIsSelect[which] = false;
                                    }
                                }

                                Intent intent = new Intent(
                                        "cn.com.bellarex.logic.UserLogic.ACTION_SET_CONTACTINFO");
                                intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", mUserId);
                                // The current local name is sent along with the chosen group id.
                                intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_LOCALNAME", mLocalName);
                                // which indexes the parallel arrays, so it picks the id of the
                                // tapped name.
                                intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SETCONTACT_INFO_GROUP_LIST", mGroupIds[which]);
                                sendAction(intent, new BaseActivity.ActionCallback() {
                                    @Override
                                    public void onActionResult(Intent action) {
                                        if (action.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)==200){
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    getString(R.string.activity_contact_info_move_to_group_success),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }else{
                                            ToastUtil.makeText(ContactInfoActivity.this,
                                                    R.string.activity_contact_info_move_to_group_fail,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        // Sets this activity as the tapped view's click listener
                                        // again 600 ms after the result arrives.
                                        mHandler.postDelayed(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                v.setOnClickListener(ContactInfoActivity.this);
                                            }
                                        }, 600);
                                    }
                                });
                                // Resets the group state after mGroupIds[which] has been read
                                // above, so the next open queries everything again.
                                mExistGroupIds.clear();
                                mGroupDate = null;
                                mGroupIds = null;
                                mIsSelect = null;
                                mSelectGroupDialog.dismiss();
                            }
                        }).create(R.style.FetionTheme_Dialog_Alert);
                mSelectGroupDialog.show();
                mSelectGroupDialog.setDialogHeight(5);
                mPopMenuDialog.dismiss();
                EventStats.onEvent(11516010004L);
                break;
            // The prompt shows whatever the nickname view currently displays.
            case R.id.del_contact:
                String text = getString(R.string.activity_contact_info_del_contact_prompt, mNickNameTextView.getText()
                        .toString());
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_del, null);
                View delBothLayout = contentView.findViewById(R.id.del_both_layout);
                TextView textview = (TextView) contentView.findViewById(R.id.textview);
                textview.setText(text);
                final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
                // A tap anywhere in the dialog content toggles the delete-both checkbox.
                contentView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        checkBox.toggle();
                    }
                });
                // Status 3 uses the chat-delete action, which has no both-sides option, so that
                // choice is hidden and not sent.
                if (mContactStatus == 3) {
                    delBothLayout.setVisibility(View.GONE);
                } else {
                    delBothLayout.setVisibility(View.VISIBLE);
                }
                new AlertDialogF.AlertDialogBuilder(this)
                        .setTitle(R.string.activity_contact_info_del_contact_title)
                        .setView(contentView)
                        .setPositiveButton(R.string.activity_contact_info_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog.show();
                                Intent intent = null;
                                if (mContactStatus == 3) {
                                    intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_DELCHAT");
                                } else {
                                    intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_DELCONTACT");
                                }
                                try {
                                    // A non-numeric mUserId throws NumberFormatException; it is
                                    // caught below, logged only when debug logging is on, and no
                                    // action is sent.
                                    intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_BE_DEL_CONTACT_ID", Integer.parseInt(mUserId));
                                    if (mContactStatus != 3) {
                                        // 是否删除双项
                                        if (checkBox.isChecked()) {
                                            EventStats.onEvent(11516010006L);
                                        }
                                        // Sent as 1 or 0, not as a boolean.
                                        intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_IS_DEL_BOTH", checkBox.isChecked() ? 1 : 0);
                                    }
                                    
                                    sendAction(intent, new BaseActivity.ActionCallback() {
                                        @Override
                                        public void onActionResult(Intent action) {
                                            // The progress dialog is dismissed whatever the result
                                            // code.
                                            if (mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            if (action.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1) == 200) {
                                                ToastUtil.makeText(
                                                        ContactInfoActivity.this,
                                                        R.string.activity_contact_info_del_contact_success,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                // On success the screen closes, because the contact
                                                // it showed is gone.
                                                ContactInfoActivity.this.finish();
                                            } else {
                                                ToastUtil.makeText(
                                                        ContactInfoActivity.this,
                                                        R.string.activity_contact_info_del_contact_fail,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    });
                                } catch (NumberFormatException e) {
                                    if (DebugLog.enabled) {
                                        DebugLog.log(fTag, e.getMessage());
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create(R.style.FetionTheme_Dialog_Alert)
                        .show();
                mPopMenuDialog.dismiss();
                EventStats.onEvent(11516010005L);
                break;
            // Removing the dialog first forces a rebuild, so its edit text starts from the current
            // name.
            case R.id.button_modify_localname:
                removeDialog(DIALOG_MODIFY_LOCALNAME);
                showDialog(DIALOG_MODIFY_LOCALNAME);
                break;
            default:
                break;
        }
    }
    
    /**
     * Linear search of two parallel arrays: index i of the code array gives index i of the name
     * array. A null argument or an unknown code returns "".
     */
    public static String getProvinceNameByProvinceCode(Context context, String provinceCode) {
        if (context == null || provinceCode == null) {
            return "";
        }

        String[] provinceCodeArray = context.getResources().getStringArray(R.array.province_code_array);
        String[] provinceNameArray = context.getResources().getStringArray(R.array.province_name_array);
        for (int i = 0; i < provinceCodeArray.length; i++) {
            if (provinceCodeArray[i].equals(provinceCode)) {
                return provinceNameArray[i];
            }
        }
        return "";
    }
    
    /**
     * Looks up the city's tel code in the province's code list and returns the name at the same
     * index. If nothing matches, it returns the province's first city name. The arrays for an
     * unknown province come from the first province.
     */
    public static String getCityNameByCityTelCode(Context context, String provinceCode, String cityCode) {
        if (context == null || provinceCode == null || cityCode == null) {
            return "";
        }

        String[] cityTelcodeArray = getCityTelcodeArray(context, provinceCode);
        String[] cityNameArray = getCityNameArray(context, provinceCode);
        for (int i = 0; i < cityTelcodeArray.length; i++) {
            if (cityTelcodeArray[i].equals(cityCode)) {
                return cityNameArray[i];
            }
        }
        
        // Fallback when nothing matches. This throws ArrayIndexOutOfBoundsException if the name
        // array is empty.
        return cityNameArray[0];
    }
    
    /**
     * Null arguments throw IllegalArgumentException; the public caller returns "" for nulls before
     * it gets here.
     */
    private static String[] getCityTelcodeArray(Context context, String provinceCode) {
        if (context == null || provinceCode == null) {
            throw new IllegalArgumentException();
        }
        String[] provinceCodeArray = context.getResources().getStringArray(R.array.province_code_array);
        
        // 未找到时使用第一个省份
        int provinceIndex = 0;
        for (int i = 0; i < provinceCodeArray.length; i++) {
            if (provinceCodeArray[i].equals(provinceCode)) {
                provinceIndex = i;
                break;
            }
        }
        
        if (provinceIndex < 0) {
            return new String[0];
        }
        
        // The typed array holds one string-array reference per province, in the same order as
        // province_code_array. It is recycled right after the single read.
        TypedArray arrayData = context.getResources().obtainTypedArray(R.array.province_city_telcode_array_ids);
        // If the entry is not a resource reference, the default 0 is returned, and
        // getStringArray(0) then throws Resources.NotFoundException.
        int resId = arrayData.getResourceId(provinceIndex, 0);
        arrayData.recycle();
        
        return context.getResources().getStringArray(resId);
    }
    
    /**
     * Same lookup as getCityTelcodeArray, over the name arrays. The two per-province arrays must
     * match in length and order for the index mapping to hold.
     */
    private static String[] getCityNameArray(Context context, String provinceCode) {
        if (context == null || provinceCode == null) {
            throw new IllegalArgumentException();
        }
        String[] provinceCodeArray = context.getResources().getStringArray(R.array.province_code_array);
        
        int provinceIndex = 0;
        for (int i = 0; i < provinceCodeArray.length; i++) {
            if (provinceCodeArray[i].equals(provinceCode)) {
                provinceIndex = i;
                break;
            }
        }
        
        TypedArray arrayData = context.getResources().obtainTypedArray(R.array.province_city_name_array_ids);
        int resId = arrayData.getResourceId(provinceIndex, 0);
        arrayData.recycle();
        
        return context.getResources().getStringArray(resId);
    }
    
    /**
     * An empty region shows the not-public text. A region that AppUtils.getLocationName cannot
     * format shows the generic region text instead.
     */
    private void showLocation(String region) {
        if(!TextUtils.isEmpty(region)) {
            // 得到格式化后的地址
            String region2 = AppUtils.getLocationName(this,
                    R.xml.world_country_province_city,
                    region,
                    R.array.select_location_special,
                    getString(R.string.activity_select_province_special));
            if(TextUtils.isEmpty(region2)){
                mRegionTextView.setText(R.string.activity_editusername_region);
            } else {
                mRegionTextView.setText(region2);
            }
        } else {
            mRegionTextView.setText(R.string.contact_info_not_public_write);
        }
    }
    
    /**
     * Returns true when the launcher favorites provider has at least one row with this title. A
     * null cursor or zero rows return false.
     */
    private boolean hasInstallShortcut(String title) {
        boolean hasInstall = false;
        Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        Cursor cursor = getContentResolver().query(
                uri, new String[] {
                        "title", "iconResource"
                }, "title=?", new String[] {
                    title
                }, null);
        if (cursor != null && cursor.getCount() > 0) {
            hasInstall = true;
        }
        return hasInstall;
    }
    
    /**
     * Requires mExistGroupIds to be non-null; the move-to-group branch fills it first. Example:
     * groups A (id 5), B (id 7) and C (id 9), with existing ids [7], give mGroupDate [A, B, C],
     * mGroupIds ["5", "7", "9"], mIsSelect [false, true, false] and _id 1.
     */
    private void initGroupDate() {
        // 准备分组信息
        if (mGroupDate == null) {
            Cursor groupCursor = null;
            try {
                groupCursor = getContentResolver().query(ProviderUris.contactGroupUri, null, null, null,
                        "group_sort_key");
                // A null cursor returns with mGroupDate still null.
                if (groupCursor == null) {
                    return;
                }
                // All three arrays are sized by the row count, so every index the loop writes lies
                // within range.
                mGroupDate = new String[groupCursor.getCount()];
                mGroupIds = new String[groupCursor.getCount()];
                mIsSelect = new boolean[groupCursor.getCount()];
                
                if (groupCursor.moveToFirst()) {
                    int count = 0;
                    do {
                        mGroupDate[count] = groupCursor.getString(groupCursor
                                .getColumnIndex("group_name"));
                        int groupId = groupCursor.getInt(groupCursor.getColumnIndex("group_id"));
                        mGroupIds[count] = String.valueOf(groupId);
                        // groupId is boxed to an Integer, so contains compares by value through
                        // Integer.equals.
                        if (mExistGroupIds.contains(groupId)) {
                            mIsSelect[count] = true;
                            _id=count;
                        } else {
                            mIsSelect[count] = false;
                        }
                        count++;
                    } while (groupCursor.moveToNext());
                }
            } finally {
                if (groupCursor != null) {
                    groupCursor.close();
                }
            }
        }
    }
    
}
