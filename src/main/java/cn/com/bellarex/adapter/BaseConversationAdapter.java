/*
 * Adapts a cursor of chat messages into list rows for a conversation screen. newView inflates
 * either a regular or a quick-reply row layout, caches its child views in a ViewHolder and wires
 * the adapter itself as click and long-click handler. Taps open the sender's or the contact's
 * profile or offer to resend a failed message, and long presses offer delete, copy or resend menus
 * built from the ConversationMessage stored in the view tag. Avatars come from local files, a
 * provider lookup handed to the inherited loaders, or a portrait URL. deleteMessage records the
 * largest deleted id so that a later pauseDelUpdateRecentConversation call can refresh the
 * recent-conversation row for the current target.
 */
package cn.com.bellarex.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseConversationUiActivity;
import cn.com.bellarex.activity.ContactInfoActivity;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.dialog.AlertDialogF.AlertDialogBuilder;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.EmotionLoader;
import cn.com.bellarex.view.AnimationTextView;
import cn.com.bellarex.view.PullDownRefreshListView;
import cn.com.bellarex.view.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Subclasses supply the query used for a received message's avatar (getSelectTable, getProjection,
 * getSelection) and the image-loader flag. The superclass supplies the cursor handling and the
 * photo loader calls. The adapter registers itself as listener on several row parts, so onClick
 * dispatches on the view id and onLongClick on the tagged ConversationMessage.
 */
public abstract class BaseConversationAdapter extends BaseSyncLoadAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Cache of a row's child views, filled once in newView and stored as the row's tag so
     * rebinding needs no findViewById. Which fields are set depends on the layout: the regular
     * branch leaves sendTimeRightText null, and the quick-reply branch leaves sendFailedText,
     * smsIcon, divideView and audioToTextProgress null, so binding code must check the mode before
     * using them.
     */
    public static class ViewHolder {
        public LinearLayout rootView;
        public TextView sendTimeView;
        public RelativeLayout msgLayout;
        public LinearLayout msgContent;
        public LinearLayout audioMessage;
        public LinearLayout richMsgLayout;
        public FrameLayout audioToText;
        public ProgressBar audioToTextProgress;
        public ImageView audioMsgNormal;
        public ImageView newAudioMsg;
        public TextView audioMsgLong;
        public View audioMsgPlayingFrame;
        public ImageView audioMsgPlayingIcon;
        public AnimationTextView msgText;
        public LinearLayout mediaMessage;
        public LinearLayout locationLayout;
        public RelativeLayout openApiOther;
        public LinearLayout openApiImage;
        public TextView locationAddress;
        public TextView openApiOtherTitle;
        public ImageView openApiOtherImage;
        public LinearLayout openApiImageLayout;
        public TextView openApiOtherDesc;
        public ImageView openApiImageThumb;
        public ImageView msgImage;
        public TextView progressText;
        public View receiveUserPhotoFrame;
        public View sendUserPhotoFrame;
        public RoundAngleImageView receivePhoto;
        public RoundAngleImageView sendPhoto;
        public View themeView;
        public View sendFailedIcon;
        public View sendLayer;
        public View receiveLayer;
        public TextView senderText;
        public View textMessageView;
        public View msgViewLeft;
        public TextView sendTimeRightText;// 快速回复时间
        public TextView sendFailedText;// 发送失败文字提示
        public ImageView smsIcon;
        public View divideView;
    }

    /**
     * Snapshot of one message row, set as a view tag so the click and long-click handlers can act
     * without a new query. It is an inner, non-static class, so creating one needs an adapter
     * instance. onLongClick reads type, status, mimeType, imagePath, content, text and messageId,
     * and also the private messageType, which the enclosing class can still read.
     */
    public class ConversationMessage {
        public int type;
        public int status;
        public String path;
        public String content;
        public String text;
        public long messageId;
        public String imagePath;
        public int rowFlag;
        public String mimeType;
        public String extra;
        public boolean isRead;
        private int messageType;

        /**
         * messageType is the first argument while type is the second; both are int, so the
         * compiler cannot catch a swapped pair at call sites.
         */
        public ConversationMessage(final int messageType, final int type, final int status, final String path, final String content,
                                   final String text, final long messageId, final String imagePath, final int rowFlag, final String mimeType,
                                   final String extra, final boolean isRead) {
            this.type = type;
            this.status = status;
            this.path = path;
            this.content = content;
            this.text = text;
            this.messageId = messageId;
            this.imagePath = imagePath;
            this.rowFlag = rowFlag;
            this.mimeType = mimeType;
            this.extra = extra;
            this.isRead = isRead;
            this.messageType = messageType;
        }
    }


    /**
     * Plain holder for a title, a subtitle and a url string, with a getter and setter for each.
     */
    public class MessageExtra {
        private String title;
        private String subtitle;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    // 全局快速回复标志
    protected Boolean isFastReply;

    /**
     * Static, so one flag is shared by every adapter instance; deleteMessage sets it to true and
     * no code in this class sets it back to false.
     */
    public static boolean isDel = false;

    /**
     * Static bitmap shared by all instances; when it is non-null, loadLocalBitmap shows it on the
     * send-side photo view instead of reading a file.
     */
    private static Bitmap mUserPhoto = null;

    /**
     * Filled in onLongClick according to the activity type; a one-to-one conversation uses the
     * activity's conversation title, the other types a fixed string resource.
     */
    private String dialogTitle;

    /**
     * The constructor's context cast to the activity type; it is used to start activities, show
     * dialogs, reach the content resolver, read the target and request resends.
     */
    private final BaseConversationUiActivity mBaseActivity;
    private final View.OnClickListener mOnMessageBodyClickListener;
    /**
     * Format template with three positional slots: user uri, size and credential.
     * loadPublicFriendPhoto fills them with the platform row's uri, 64 and the URL-encoded
     * credential.
     */
    protected final String mPortraitUrl;
    protected final File mPortraitDir;

    /**
     * Sentinel meaning no deletion is pending. deleteMessage compares ids with >, so the first
     * successfully deleted positive id replaces it.
     */
    private final long fNODEL = -1;
    // 记录已删除消息中最大的messageId
    private long mDelOldId = fNODEL;

    /**
     * Reassigned on every newView call, so it refers to the holder of the most recently inflated
     * row rather than the row being bound; loadLocalBitmap compares its target view against this
     * holder's sendPhoto.
     */
    private ViewHolder holder;

    /**
     * Compared with the static BaseConversationUiActivity.mTypeOfActivity to decide which tracking
     * events fire and which dialog title is used; the four values must match what the activities
     * store there.
     */
    private final int TYPE_BULKSMSCONVERSATIONACTIVITY = 1;
    private final int TYPE_CONVERSATIONACTIVITY = 2;
    private final int TYPE_DISCUSSGROUPCONVERSATIONACTIVITY = 3;
    private final int TYPE_PGGROUPCONVERSATIONACTIVITY = 4;
    /**
     * Static, so the latest adapter built with the type-taking constructor sets it for every
     * instance, and the ListView constructor leaves the current value untouched. onClick passes it
     * as the chat_parent extra when opening contact details.
     */
    private static int mType = 0;

    /**
     * The context must be a BaseConversationUiActivity or the cast throws ClassCastException.
     * is_fast is unboxed in newView and onLongClick, so it must be non-null.
     */
    public BaseConversationAdapter(final Context context, final Cursor cursor, final ListView listView,
                                   final View.OnClickListener onMessageBodyClickListener, final Boolean is_fast) {
        super(context, cursor, listView);

        mBaseActivity = (BaseConversationUiActivity) context;
        mOnMessageBodyClickListener = onMessageBodyClickListener;
        // Server-configured base for the logged-in account, followed by a fixed path whose three
        // slots are filled later by String.format.
        mPortraitUrl = ServerConfig.getString(context,
                AccountState.getLoginName(), "portrait-url", null)
                + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";
        mPortraitDir = Config.getPublicDir(Config.portraitDir);

        isFastReply = is_fast;
    }

    /**
     * Same setup as the ListView constructor, for a pull-down list, and it also stores type in the
     * static mType.
     */
    public BaseConversationAdapter(final Context context, final Cursor cursor, final PullDownRefreshListView listView,
                                   final View.OnClickListener onMessageBodyClickListener, final Boolean is_fast, final int type) {
        super(context, cursor, listView);

        mBaseActivity = (BaseConversationUiActivity) context;
        mOnMessageBodyClickListener = onMessageBodyClickListener;
        mPortraitUrl = ServerConfig.getString(context,
                AccountState.getLoginName(), "portrait-url", null)
                + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";
        mPortraitDir = Config.getPublicDir(Config.portraitDir);

        isFastReply = is_fast;
        mType = type;
    }

    /**
     * Builds the row view but binds no message data; the layout depends on isFastReply, and a new
     * ViewHolder is created and stored as the view tag each time.
     */
    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        View view = null;
        if (!isFastReply) { // 这个是常规布局
            view = LayoutInflater.from(context).inflate(R.layout.conversation_listview_item, null);
            holder = new ViewHolder();
            holder.rootView = (LinearLayout) view;
            // 原消息布局
            holder.msgLayout = (RelativeLayout) view.findViewById(R.id.linearlayout_msg_layout);
            // 文本消息发送时间
            holder.sendTimeView = (TextView) view.findViewById(R.id.textview_conversation_send_time);
            // 文本消息背景布局
            holder.msgContent = (LinearLayout) view.findViewById(R.id.linearlayout_msg_content);
            // 文本消息内容
            holder.msgText = (AnimationTextView) view.findViewById(R.id.textview_msg_text);
            // 发送失败提示
            holder.sendFailedText = (TextView) view.findViewById(R.id.send_failed_tv);
            holder.smsIcon = (ImageView) view.findViewById(R.id.message_sms_icon);
            // 发送失败图标
            holder.sendFailedIcon = view.findViewById(R.id.imageview_msg_send_failed);
            // 分割线
            holder.divideView = view.findViewById(R.id.divide_view);
            // 透明view
            holder.msgViewLeft = view.findViewById(R.id.view_msg_view_left);
            holder.themeView = view.findViewById(R.id.view_msg_view_right);
            // 头像布局
            holder.receiveUserPhotoFrame = view.findViewById(R.id.framelayout_receive_user_photo);
            holder.sendUserPhotoFrame = view.findViewById(R.id.framelayout_send_user_photo);
            // 头像
            holder.receivePhoto = (RoundAngleImageView) view
                    .findViewById(R.id.imageview_receive_user_photo);
            holder.sendPhoto = (RoundAngleImageView) view
                    .findViewById(R.id.imageview_send_user_photo);

            holder.msgImage = (ImageView) view.findViewById(R.id.imageview_msg_image);
            holder.progressText = (TextView) view.findViewById(R.id.textview_progress);

            // 富文本消息布局
            holder.richMsgLayout = (LinearLayout) view.findViewById(R.id.linearlayout_rich_msg_layout);

            // 语音消息布局
            holder.audioMessage = (LinearLayout) view.findViewById(R.id.relativeLayout_audio_message);
            holder.audioToText = (FrameLayout) view.findViewById(R.id.linearlayout_audio_to_text);
            holder.audioToTextProgress = (ProgressBar) view.findViewById(R.id.progressbar_audio_to_text);
            // 语音消息时间
            holder.audioMsgLong = (TextView) view.findViewById(R.id.textview_audio_msg_long);
            holder.audioMsgPlayingFrame = view.findViewById(R.id.framelayout_audio_msg_playing);
            // 这个是动画view
            holder.audioMsgPlayingIcon = (ImageView) view.findViewById(R.id.imageview_audio_msg_playing);

            // 媒体类消息
            holder.mediaMessage = (LinearLayout) view.findViewById(R.id.linearlayout_media_message);

            // 其他平台消息
            holder.openApiOther = (RelativeLayout) view.findViewById(R.id.relativelayout_openapi_other);

            // 位置
            holder.locationLayout = (LinearLayout) view.findViewById(R.id.linearlayout_location);

            holder.audioMsgNormal = (ImageView) view.findViewById(R.id.imageview_audio_msg_normal);
            holder.newAudioMsg = (ImageView) view.findViewById(R.id.imageview_new_audio_msg);
            holder.locationAddress = (TextView) view.findViewById(R.id.textview_location_address);

            // 其他
            holder.openApiImage = (LinearLayout) view.findViewById(R.id.linearlayout_openapi_image);
            holder.openApiImageThumb = (ImageView) view.findViewById(R.id.imgView_openapi_image_thumb);

            holder.openApiOtherTitle = (TextView) view.findViewById(R.id.text_title_openapi_other);
            holder.openApiOtherImage = (ImageView) view.findViewById(R.id.imgView_openapi_other);
            holder.openApiImageLayout = (LinearLayout) view.findViewById(R.id.layout_image_openapi_other);
            holder.openApiOtherDesc = (TextView) view.findViewById(R.id.text_desc_openapi_ohter);
            holder.sendLayer = view.findViewById(R.id.view_send_layer);
            holder.receiveLayer = view.findViewById(R.id.view_receive_layer);
            // 消息发送人名称
            holder.senderText = (TextView) view.findViewById(R.id.textview_msg_sender);
            // 文本布局
            holder.textMessageView = view.findViewById(R.id.view_textview_message);

            // The adapter itself handles taps on both avatar layers and the failed-send icon, and
            // onClick tells them apart by view id. The long press on msgText is redirected to its
            // parent inside onLongClick so the same tag is read as for msgContent.
            holder.sendLayer.setOnClickListener(this);
            holder.receiveLayer.setOnClickListener(this);
            holder.sendFailedIcon.setOnClickListener(this);
            holder.msgText.setOnLongClickListener(this);
            holder.msgContent.setOnLongClickListener(this);
            // The body click listener is optional; when it is null, taps on the bubble and the
            // audio-to-text area get no handler from this method.
            if (mOnMessageBodyClickListener != null) {
                // 文本内容点击事件
                holder.msgContent.setOnClickListener(mOnMessageBodyClickListener);
                holder.audioToText.setOnClickListener(mOnMessageBodyClickListener);
            }
            view.setTag(holder);
            final View contentView = view;
            // The listener is attached only to the row itself, so v always equals contentView and
            // the method returns true. The row consumes touches that reach it, so they do not fall
            // through to the list's default item handling; child views with their own listeners
            // still receive their events first.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (v == contentView) {
                        return true;
                    }
                    return false;
                }
            });
        } else { // 快速回复
            // Quick-reply layout: the same lookups plus the right-hand time view, without the
            // failed-text, SMS icon, divider and audio progress views. Here only msgContent gets
            // the long-click listener, not msgText.
            view = LayoutInflater.from(context).inflate(R.layout.fast_reply_list_item, null);
            holder = new ViewHolder();
            holder.rootView = (LinearLayout) view;
            // 快速回复时间
            holder.sendTimeRightText = (TextView) view.findViewById(R.id.textview_conversation_send_time_right);
            holder.msgLayout = (RelativeLayout) view.findViewById(R.id.linearlayout_msg_layout);
            // 消息发送时间
            holder.sendTimeView = (TextView) view.findViewById(R.id.textview_conversation_send_time);
            holder.receiveUserPhotoFrame = view.findViewById(R.id.framelayout_receive_user_photo);
            holder.sendUserPhotoFrame = view.findViewById(R.id.framelayout_send_user_photo);
            holder.msgContent = (LinearLayout) view.findViewById(R.id.linearlayout_msg_content);
            holder.msgText = (AnimationTextView) view.findViewById(R.id.textview_msg_text);
            holder.sendFailedIcon = view.findViewById(R.id.imageview_msg_send_failed);
            // 透明view
            holder.msgViewLeft = view.findViewById(R.id.view_msg_view_left);
            holder.themeView = view.findViewById(R.id.view_msg_view_right);
            holder.receivePhoto = (RoundAngleImageView) view
                    .findViewById(R.id.imageview_receive_user_photo);
            holder.sendPhoto = (RoundAngleImageView) view
                    .findViewById(R.id.imageview_send_user_photo);
            holder.msgImage = (ImageView) view.findViewById(R.id.imageview_msg_image);
            holder.progressText = (TextView) view.findViewById(R.id.textview_progress);
            holder.richMsgLayout = (LinearLayout) view.findViewById(R.id.linearlayout_rich_msg_layout);
            holder.audioMessage = (LinearLayout) view.findViewById(R.id.relativeLayout_audio_message);
            holder.audioToText = (FrameLayout) view.findViewById(R.id.linearlayout_audio_to_text);
            holder.audioMsgLong = (TextView) view.findViewById(R.id.textview_audio_msg_long);
            holder.audioMsgPlayingFrame = view.findViewById(R.id.framelayout_audio_msg_playing);
            holder.audioMsgPlayingIcon = (ImageView) view.findViewById(R.id.imageview_audio_msg_playing);
            holder.mediaMessage = (LinearLayout) view.findViewById(R.id.linearlayout_media_message);
            holder.openApiOther = (RelativeLayout) view.findViewById(R.id.relativelayout_openapi_other);
            holder.locationLayout = (LinearLayout) view.findViewById(R.id.linearlayout_location);
            holder.audioMsgNormal = (ImageView) view.findViewById(R.id.imageview_audio_msg_normal);
            holder.newAudioMsg = (ImageView) view.findViewById(R.id.imageview_new_audio_msg);
            holder.locationAddress = (TextView) view.findViewById(R.id.textview_location_address);
            holder.openApiImage = (LinearLayout) view.findViewById(R.id.linearlayout_openapi_image);
            holder.openApiImageThumb = (ImageView) view.findViewById(R.id.imgView_openapi_image_thumb);
            holder.openApiOtherTitle = (TextView) view.findViewById(R.id.text_title_openapi_other);
            holder.openApiOtherImage = (ImageView) view.findViewById(R.id.imgView_openapi_other);
            holder.openApiImageLayout = (LinearLayout) view.findViewById(R.id.layout_image_openapi_other);
            holder.openApiOtherDesc = (TextView) view.findViewById(R.id.text_desc_openapi_ohter);
            holder.sendLayer = view.findViewById(R.id.view_send_layer);
            holder.receiveLayer = view.findViewById(R.id.view_receive_layer);
            holder.senderText = (TextView) view.findViewById(R.id.textview_msg_sender);
            holder.textMessageView = view.findViewById(R.id.view_textview_message);

            holder.sendLayer.setOnClickListener(this);
            holder.receiveLayer.setOnClickListener(this);
            holder.sendFailedIcon.setOnClickListener(this);
            holder.msgContent.setOnLongClickListener(this);
            if (mOnMessageBodyClickListener != null) {
                holder.msgContent.setOnClickListener(mOnMessageBodyClickListener);
                holder.audioToText.setOnClickListener(mOnMessageBodyClickListener);
            }
            view.setTag(holder);
            final View contentView = view;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (v == contentView) {
                        return true;
                    }
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Dispatches on the id of the clicked view: the send-side avatar opens the user's own profile,
     * the receive-side avatar opens contact details when the tag holds a positive id, and the
     * failed-send icon asks before resending.
     */
    @Override
    public void onClick(final View v) {
        final Intent i = new Intent();
        switch (v.getId()) {
            case R.id.view_send_layer:
                // Only some activity types fire a tracking event; every type still opens the
                // profile screen below.
                switch (BaseConversationUiActivity.mTypeOfActivity) {
                    case TYPE_CONVERSATIONACTIVITY:
                        EventTracker.onEvent(240100003);
                        break;
                    case TYPE_PGGROUPCONVERSATIONACTIVITY:
                        EventTracker.onEvent(300300002);
                        break;
                    case TYPE_DISCUSSGROUPCONVERSATIONACTIVITY:
                        break;
                    case TYPE_BULKSMSCONVERSATIONACTIVITY:
                        break;
                    default:
                        break;
                }

                i.setClass(mBaseActivity, UserInfoActivity.class);
                mBaseActivity.startActivity(i);
                break;

            case R.id.view_receive_layer:
                switch (BaseConversationUiActivity.mTypeOfActivity) {
                    case TYPE_CONVERSATIONACTIVITY:
                        EventStats.onEvent(11517010001L);
                        break;
                    case TYPE_PGGROUPCONVERSATIONACTIVITY:
                        EventTracker.onEvent(300300002);
                        break;
                    case TYPE_DISCUSSGROUPCONVERSATIONACTIVITY:
                        break;
                    case TYPE_BULKSMSCONVERSATIONACTIVITY:
                        break;
                    default:
                        break;
                }
                i.setClass(mBaseActivity, ContactInfoActivity.class);
                String userId = null;
                // The avatar view must carry the user id under the conversation_image_tag key. The
                // string is parsed as an int, so it must hold decimal digits, and only a value
                // above zero opens the details screen; an empty or missing tag does nothing.
                if (v.getTag(R.id.conversation_image_tag) != null) {
                    userId = v.getTag(R.id.conversation_image_tag).toString();
                }
                // 只有userId有效时才打开联系人详情
                if (!TextUtils.isEmpty(userId)
                        && Integer.parseInt(userId) > 0) {
                    i.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", v.getTag(R.id.conversation_image_tag).toString());
                    // The static mType goes along so the details screen knows which conversation
                    // kind it was opened from.
                    i.putExtra("chat_parent", mType);
                    mBaseActivity.startActivity(i);
                }
                break;
            case R.id.imageview_msg_send_failed:
                // The failed-send icon must carry a ConversationMessage tag; any other tag, or
                // none, makes the click do nothing.
                final Object obj = v.getTag();
                if (obj != null && obj instanceof ConversationMessage) {
                    final ConversationMessage cMessage = (ConversationMessage) obj;
                    final long msid = Long.parseLong(String.valueOf(cMessage.messageId));
                    final String fields = cMessage.imagePath;
                    final String content = cMessage.content;
                    switch (BaseConversationUiActivity.mTypeOfActivity) {
                        case TYPE_BULKSMSCONVERSATIONACTIVITY:
                            break;
                        case TYPE_CONVERSATIONACTIVITY:
                            EventStats.onEvent(11517010015L);
                            break;
                        case TYPE_DISCUSSGROUPCONVERSATIONACTIVITY:
                            break;
                        case TYPE_PGGROUPCONVERSATIONACTIVITY:
                            break;
                        default:
                            break;
                    }

                    // Cancel only dismisses the dialog. Confirm fires a tracking event and asks
                    // the activity to resend, with the id narrowed to int because resendMessage
                    // takes an int.
                    new AlertDialogBuilder(mBaseActivity)
                            .setTitle(R.string.activity_conversation_message_resend)
                            .setMessage(R.string.activity_conversation_message_resend_content)
                            .setNegativeButton(R.string.activity_conversation_message_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    return;
                                }
                            })
                            .setPositiveButton(R.string.activity_conversation_message_resend, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    EventTracker.onEvent(240100018);
                                    if (obj != null) {
                                        mBaseActivity.resendMessage((int) msid);
                                    }
                                }
                            })
                            .create(R.style.FetionTheme_Dialog_Alert)
                            .show();

                }
                break;
        }

    }

    /**
     * Returns false only when the pressed view carries no ConversationMessage tag; every other
     * path returns true and consumes the press, even where no menu is shown.
     */
    @Override
    public boolean onLongClick(View v) {
        final Uri uri = ProviderUris.messageViewUri;
        if (v.getId() == R.id.textview_msg_text) {
            // The tag lives on the text view's parent, so a press on the text is handled as a
            // press on that parent.
            v = (View) v.getParent();
        }
        if (uri != null) {
            Object obj = v.getTag();
            if (obj == null || !(obj instanceof ConversationMessage)) {
                return false;
            }

            final ConversationMessage cMessage = (ConversationMessage) obj;
            final long msid = Long.parseLong(String.valueOf(cMessage.messageId));
            final int type = cMessage.type;
            final String title = cMessage.mimeType;
            final String fields = cMessage.imagePath;
            final String content = cMessage.content;
            final int outMessageType = cMessage.messageType;
            obj = cMessage;
            switch (BaseConversationUiActivity.mTypeOfActivity) {
                case TYPE_CONVERSATIONACTIVITY:
                    dialogTitle = ((BaseConversationUiActivity) mContext).getConversationTitle();
                    break;
                case TYPE_DISCUSSGROUPCONVERSATIONACTIVITY:
                    dialogTitle = mContext.getString(R.string.activity_conversation_msg_title);
                    break;
                case TYPE_PGGROUPCONVERSATIONACTIVITY:
                    dialogTitle = mContext.getString(R.string.activity_conversation_msg_title);
                    EventTracker.onEvent(300300003);
                    break;
                case TYPE_BULKSMSCONVERSATIONACTIVITY:
                    dialogTitle = mContext.getString(R.string.activity_conversation_msg_title);
                    break;
                default:
                    break;
            }
            // Text branch: type 1 or 6, a plain, SMS or HTML-fragment mime type, and content
            // without emoticons. For example, type 1 with "text/plain" and no emoticon gets the
            // delete/copy menu; the same message with an emoticon goes to the else branch and,
            // because its type is not 2, gets the delete-only menu.
            if ((type == 1 || type == 6)
                    &&
                    ("text/plain".equals(title) || "text/sms".equals(title) || "text/html-fragment".equals(title))
                    && (!EmotionLoader.containsEmoticon(((ConversationMessage) obj).content, mContext))) {
                String[] liststring;
                // A private messageType of 3 adds a third item, which the dialog handler below
                // maps to resend.
                if (outMessageType == 3) {

                    liststring = new String[]{
                            mBaseActivity.getString(R.string.activity_conversation_delete_msg),
                            mBaseActivity.getString(R.string.activity_conversation_copy_msg),
                            "重发"
                    };
                } else {
                    liststring = new String[]{
                            mBaseActivity.getString(R.string.activity_conversation_delete_msg),
                            mBaseActivity.getString(R.string.activity_conversation_copy_msg)
                    };
                }
                // In quick-reply mode no menu is shown for text messages, yet the method still
                // returns true.
                if (!isFastReply) {
                    new AlertDialogBuilder(mBaseActivity)
                            .setTitle(mBaseActivity.getString(R.string.activity_conversation_msg_title))
                            .setItems(liststring, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Index 0 deletes, index 1 copies the message text as plain
                                    // text, and any other index, which can only be the optional
                                    // third item, resends.
                                    if (which == 0) {
                                        deleteMessage(msid, content, fields);
                                    } else if (which == 1) {
                                        final ClipboardManager cm = (ClipboardManager)
                                                mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cm.setPrimaryClip(
                                                ClipData.newPlainText("FetionText", cMessage.text));
                                        switch (BaseConversationUiActivity.mTypeOfActivity) {
                                            case TYPE_BULKSMSCONVERSATIONACTIVITY:
                                                break;
                                            case TYPE_CONVERSATIONACTIVITY:
                                                EventStats.onEvent(11517010002L);
                                                break;
                                            case TYPE_DISCUSSGROUPCONVERSATIONACTIVITY:
                                                break;
                                            case TYPE_PGGROUPCONVERSATIONACTIVITY:
                                                EventTracker.onEvent(300300004);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        mBaseActivity.resendMessage((int) msid);
                                    }
                                }
                            })
                            .create(R.style.FetionTheme_Dialog_Alert)
                            .show();
                }
            } else {
                // Messages of type 2 with status 2 get a menu built from the row's current
                // send_status, read from the message view by id.
                if ((type == 2) && (((ConversationMessage) obj).status == 2)) {
                    final Cursor c = mBaseActivity.getContentResolver()
                            .query(ContentUris.withAppendedId(uri, msid),
                                    new String[]{"send_status"},
                                    null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                // Delete is always item 0, copy is added only outside quick-reply
                                // mode when the image path or content is non-empty, and resend is
                                // added when send_status is 3. Example: image path set, regular
                                // mode, status 3 gives delete, copy, resend; quick-reply mode with
                                // status 3 gives delete, resend.
                                final ArrayList<String> menu = new ArrayList<String>();
                                menu.add(mBaseActivity.getString(R.string.activity_conversation_delete_img));
                                if (!TextUtils.isEmpty(fields)) {
                                    if (!isFastReply) {
                                        menu.add(mBaseActivity.getString(R.string.activity_conversation_copy_img));
                                    }
                                } else if (!TextUtils.isEmpty(content)) {
                                    if (!isFastReply) {
                                        menu.add(mBaseActivity.getString(R.string.activity_conversation_copy_img));
                                    }
                                }
                                if (3 == c.getInt(0)) {
                                    menu.add(mBaseActivity.getString(R.string.activity_conversation_resend));
                                }
                                final String[] liststring = new String[menu.size()];
                                menu.toArray(liststring);
                                new AlertDialogBuilder(mBaseActivity)
                                        .setTitle(R.string.activity_conversation_msg_title)
                                        .setItems(liststring, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                if (which == 0) {
                                                    deleteMessage(msid, content, fields);
                                                } else if (which == 1) {
                                                    // The image path is preferred over content for
                                                    // copying. If both are empty, or in fast-reply mode,
                                                    // index 1 must be the resend item, so it resends.
                                                    String dataStr = fields;
                                                    if (TextUtils.isEmpty(dataStr)) {
                                                        dataStr = content;
                                                    }
                                                    if (!isFastReply && !TextUtils.isEmpty(dataStr)) {
                                                        final ClipboardManager cm = (ClipboardManager) mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                                        // Samsung devices get the image path as plain text;
                                                        // other devices get it parsed as a raw URI clip.
                                                        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                                            cm.setPrimaryClip(ClipData.newPlainText("BellaRex.FetionImage", dataStr));
                                                        } else {
                                                            cm.setPrimaryClip(ClipData.newRawUri("BellaRex.FetionImage",
                                                                    Uri.parse(dataStr)));
                                                        }
                                                    } else {
                                                        mBaseActivity.resendMessage((int) msid);
                                                    }
                                                } else if (which == 2) {
                                                    // Index 2 exists only when all three items were
                                                    // added, so it is always resend.
                                                    mBaseActivity.resendMessage((int) msid);
                                                }
                                                return;
                                            }
                                        })
                                        .create(R.style.FetionTheme_Dialog_Alert)
                                        .show();
                            }
                        } finally {
                            // The dialog captures only copied values, not the cursor, so the
                            // cursor is closed right after the menu is built and shown.
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                } else {
                    // Every other message kind gets a single delete item, so any selection
                    // deletes.
                    new AlertDialogBuilder(mBaseActivity)
                            .setTitle(R.string.activity_conversation_msg_title)
                            .setItems(new String[]{mBaseActivity.getString(R.string.activity_conversation_delete_msg)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    deleteMessage(msid, content, fields);
                                }
                            })
                            .create(R.style.FetionTheme_Dialog_Alert)
                            .show();

                }
            }
        }
        return true;
    }

    /**
     * Column list for the received-avatar query; loadPhoto reads column 0 as the uri string and
     * column 1 as the need-sync int, so the order matters.
     */
    protected abstract String[] getProjection();

    /**
     * Selection for the received-avatar query; loadPhoto binds exactly one argument, the user id,
     * so it needs one placeholder.
     */
    protected abstract String getSelection();

    /**
     * Receives true when the avatar query found a row and false otherwise; the returned flag goes
     * into the LoaderData.
     */
    protected abstract int getImageLoaderFlag(boolean isInbox);

    /**
     * Table queried for a received message's avatar together with getProjection and getSelection.
     */
    protected abstract Uri getSelectTable();

    /**
     * Deletes one message by id through the message provider and remembers the largest id deleted
     * so far, which pauseDelUpdateRecentConversation later checks. isDel is set before the delete,
     * so it is true even when nothing was removed.
     */
    public void deleteMessage(final long messageId, final String content, final String path) {
        isDel = true;
        final Uri uri = ProviderUris.messageUri;
        if (uri != null) {
            final int rows = mBaseActivity.getContentResolver()
                    .delete(ContentUris.withAppendedId(uri, messageId), null, null);
            // Only a delete that removed rows counts, and only a larger id replaces the record:
            // deleting 15 and then 12 leaves mDelOldId at 15.
            if (rows > 0 && messageId > mDelOldId) {
                mDelOldId = messageId;
            }
        }
    }

    /**
     * Refreshes the recent-conversation entry for the current target after deletions. It does
     * nothing unless deleteMessage recorded an id, and the record is reset at once, so a second
     * call without new deletions is a no-op.
     */
    public void pauseDelUpdateRecentConversation() {
        if (mDelOldId != fNODEL) {
            final long delOldId = mDelOldId;
            mDelOldId = fNODEL;
            final String target = mBaseActivity.getTarget();
            if (!TextUtils.isEmpty(target)) {
                final ContentResolver cr = mBaseActivity.getContentResolver();
                // Asks the message view for Max(create_date) of the target together with content,
                // rich type, id and send status; the code reads the other columns as those of the
                // newest message.
                final Cursor c = cr
                        .query(ProviderUris.messageViewUri, new String[]{"Max(create_date)",
                                        "content",
                                        "rich_message_type",
                                        "_id",
                                        "send_status"},
                                "target=?", new String[]{target}, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            final int send_status = c.getInt(4);
                            ContentValues cv;
                            // An empty max date means no messages remain for the target, so the
                            // entry becomes an empty text item.
                            if (!TextUtils.isEmpty(c.getString(0))) {
                                // 最新消息未被删除时无需更新最近会话
                                if (c.getInt(3) > delOldId) {
                                    return;
                                }
                                cv = new ContentValues();
                                final String messageType = c.getString(2);
                                // With no rich type the entry becomes text type "1" with the
                                // message content; a rich message stores its type and an empty
                                // content.
                                if (TextUtils.isEmpty(messageType)) {
                                    cv.put("message_type", "1");
                                    cv.put("content", c.getString(1));
                                } else {
                                    cv.put("message_type", messageType);
                                    cv.put("content", "");
                                }
                            } else {
                                cv = new ContentValues();
                                cv.put("message_type", "1");
                                cv.put("content", "");
                            }
                            // The send status of the newest row is copied in both cases, and the
                            // update matches the recent-conversation row by target.
                            cv.put("send_status", send_status);
                            cr.update(ProviderUris.recentConversationUri,
                                    cv, "target=?",
                                    new String[]{target});
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

    }

    /**
     * Only stored and returned through the accessors below; no other code in this class reads it.
     */
    private long messae_ID_playing;

    public long getMessae_ID_playing() {
        return messae_ID_playing;
    }

    public void setMessae_ID_playing(final long messae_ID_playing) {
        this.messae_ID_playing = messae_ID_playing;
    }

    /**
     * Takes the characters from index 4 up to the first '@'. Example: "abc:123@x" gives "123". The
     * string must contain '@' at index 4 or later, otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    private String getSidFromUri(final String uri) {
        return uri.substring(4, uri.indexOf('@'));
    }

    /**
     * Resolves the user id and uri for one avatar, looks up its sync state, and hands a LoaderData
     * to the loaders. Received messages query the subclass's table; sent messages query the user
     * table for the logged-in account.
     */
    protected void loadPhoto(final boolean isReceive, final String userUri, String userId, final ViewHolder holder) {
        // userId为空或只有一位时，通过uri分析出用户的ID
        if (isReceive) {
            // An empty or one-character id is replaced by the id cut out of userUri, so userUri
            // must then have the form getSidFromUri expects.
            if (TextUtils.isEmpty(userId) || userId.length() == 1) {
                userId = getSidFromUri(userUri);
            }

        } else {
            userId = String.valueOf(AccountState.getUserId());
        }
        final RoundAngleImageView imageView;
        if (isReceive) {
            imageView = holder.receivePhoto;
        } else {
            imageView = holder.sendPhoto;
        }
        // The cached portrait file is named after the resolved user id inside the portrait
        // directory.
        final File cache = new File(mPortraitDir, userId + Config.pngSuffix);

        Cursor c = null;
        String uri = userUri;
        int needSyncPhoto;
        boolean needRefresh;
        try {
            // The subclass query gets the resolved id as its only argument.
            if (isReceive) {
                c = mContext.getContentResolver().query(
                        getSelectTable(),
                        getProjection(),
                        getSelection(),
                        new String[]{String.valueOf(userId)},
                        null);
            } else {
                c = mContext.getContentResolver().query(
                        ProviderUris.userUri,
                        new String[]{"uri", "need_sync_photo"},
                        "_id=?",
                        new String[]{String.valueOf(userId)},
                        null);
            }

            if (c != null && c.moveToFirst()) {
                // A caller-supplied uri is kept for received messages; the row's uri is used when
                // none was given or when the photo is the user's own.
                if (TextUtils.isEmpty(userUri) || !isReceive) {
                    uri = c.getString(0);
                }

                needSyncPhoto = c.getInt(1);
                needRefresh = true;
            } else {
                // No row found: the photo is marked as needing sync and the loader flag is
                // requested with false.
                needSyncPhoto = 1;
                needRefresh = false;
            }
            int userIDint;
            // An empty id becomes 0; otherwise it must parse as an int, or Integer.valueOf throws
            // NumberFormatException.
            if (TextUtils.isEmpty(userId)) {
                userIDint = 0;
            } else {
                userIDint = Integer.valueOf(userId);
            }
            if (DebugLog.enabled)
                DebugLog.log("BaseConversationAdapter", this + "isReceive === " + isReceive + " userId = " + userIDint + "-- downloadStatus = " + needSyncPhoto + "--senderUri = " + uri);
            if (isReceive) {
                // In public group chats a sender without a row but with a uri loads with sync
                // state 0 and flag 0, a sender with a row loads normally, and one with neither
                // gets the default contact image.
                if (BaseConversationUiActivity.mTypeOfActivity == TYPE_PGGROUPCONVERSATIONACTIVITY) {
                    if ((c == null || c.getCount() == 0) && !TextUtils.isEmpty(uri)) {
                        loadPhoto(new LoaderData(uri, userIDint, imageView,
                                0, cache, R.drawable.default_icon_contact, R.drawable.default_icon_contact,
                                0));
                    } else if (c != null && c.getCount() != 0) {
                        loadPhoto(new LoaderData(uri, userIDint, imageView,
                                needSyncPhoto, cache, R.drawable.default_icon_contact, R.drawable.default_icon_contact,
                                getImageLoaderFlag(needRefresh)));
                    } else {
                        loadOtherPhoto(imageView, "R.id.imageview_receive_user_photo", R.drawable.default_icon_contact);
                    }
                } else {
                    loadPhoto(new LoaderData(uri, userIDint, imageView,
                            needSyncPhoto, cache, R.drawable.default_icon_contact, R.drawable.default_icon_contact,
                            getImageLoaderFlag(needRefresh)));
                }
            } else {
                // The user's own photo goes through loadUserPhoto with flag 6 and the same default
                // images.
                loadUserPhoto(new LoaderData(uri, userIDint, imageView,
                        needSyncPhoto, cache, R.drawable.default_icon_contact,
                        R.drawable.default_icon_contact, 6));
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Loads the avatar for a public-platform chat. isReceive is compared with the string "1"; any
     * other value, including null, means the photo is the logged-in user's own.
     */
    protected void loadPublicFriendPhoto(final String isReceive, final int userId, final ViewHolder holder) {
        Cursor c = null;
        try {
            String uri = null;
            String openSid;
            int needSyncPhoto;
            // 接收方用传入的userId，否则用当前登录用户的ID
            final int photoUserId = "1".equals(isReceive) ? userId : AccountState.getUserId();
            final RoundAngleImageView imageView;
            if ("1".equals(isReceive)) {
                imageView = holder.receivePhoto;
            } else {
                imageView = holder.sendPhoto;
            }
            // A received photo is cached under the user id in the portrait directory; the own
            // photo uses the configured avatar file.
            final File cache = "1".equals(isReceive) ?
                    new File(mPortraitDir, photoUserId + Config.pngSuffix) :
                    Config.UserConfig.getAvatarFile();

            if ("1".equals(isReceive)) {
                c = mContext.getContentResolver().query(
                        ProviderUris.publicPlatformUri,
                        new String[]{
                                "uri",
                                "open_sid",
                                "need_download_photo",
                                "portrait_crc",
                        },
                        "user_id=?",
                        new String[]{String.valueOf(photoUserId)},
                        null);
                if (c != null && c.moveToFirst()) {
                    uri = c.getString(c.getColumnIndex("uri"));
                    openSid = String.valueOf(c.getInt(c.getColumnIndex("open_sid")));
                    needSyncPhoto = c.getInt(c.getColumnIndex("need_download_photo"));
                    File Pic = null;
                    // A zero portrait_crc selects the fixed default file in the pubimage folder;
                    // otherwise the file is named after open_sid with the jpg suffix.
                    if (c.getInt(c.getColumnIndex("portrait_crc")) == 0) {
                        Pic = new File(Config.getPublicDir(Config.rootDir).getAbsolutePath() + "/pubimage/", "defalut_avatar.jpg");
                    } else {
                        Pic = new File(Config.getPublicDir(Config.rootDir).getAbsolutePath() + "/pubimage/", TextUtils.isEmpty(openSid) ? "default" : openSid + Config.jpgSuffix);

                    }
                    String url = null;
                    // The portrait URL is built only when a credential exists; without one the
                    // local file, or the default image, is shown.
                    if (!TextUtils.isEmpty(AccountState.getCredential())) {
                        url = String.format(mPortraitUrl, uri, Integer.valueOf(64), URLEncoder.encode(AccountState.getCredential()));
                    }

                    if (url == null) {
                        loadLocalBitmap(Pic, imageView, R.drawable.default_icon_contact);
                    } else {// 已经下载过了，则不进行下载操作
                        // An existing local file is shown directly; otherwise the image is fetched
                        // from the URL with disc and memory caching and a forced download, with
                        // the launcher icon on failure, and the Pic file is passed along to the
                        // loader.
                        if (Pic.exists()) {
                            loadLocalBitmap(Pic, imageView, R.drawable.default_icon_contact);
                        } else {// 还没有下载
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheOnDisc()
                                    .cacheInMemory()
                                    .showImageOnFail(R.drawable.ic_launcher)
                                    .build();
                            loadPhoto(url, imageView, new DisplayImageOptions.Builder()
                                    .cloneFrom(options)
                                    .setForseDownload(true)
                                    .build(), Pic);
                        }
                    }

                }
            } else {
                // The own photo is looked up in the user table and loaded only when a row is
                // found; with no row nothing is loaded for this view.
                c = mContext.getContentResolver().query(
                        ProviderUris.userUri,
                        new String[]{"uri", "need_sync_photo"},
                        "_id=?",
                        new String[]{String.valueOf(photoUserId)},
                        null);

                if (c != null && c.moveToFirst()) {
                    needSyncPhoto = c.getInt(1);
                    uri = c.getString(0);
                    final LoaderData data = new LoaderData(uri, userId, imageView,
                            needSyncPhoto, cache, R.drawable.default_icon_contact, R.drawable.default_icon_contact,
                            getImageLoaderFlag(true));
                    loadPhoto(data);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 获取本地文件，并显示到ImageView上
     *
     * @param file 本地文件
     * @param iv   显示到的iv
     */
    protected void loadLocalBitmap(final File file
            , final ImageView iv, final int defaultPhotoRes) {
        // A non-null shared bitmap wins only when iv is the sendPhoto of the most recently
        // inflated holder.
        if (mUserPhoto != null && iv == holder.sendPhoto) {
            iv.setImageBitmap(mUserPhoto);
            return;
        }
        // Reads the file through the application's bitmap loader, so the application object must
        // be a LauncherApplication.
        Bitmap bitmap = ((LauncherApplication) mContext.getApplicationContext())
                .loadBitmap(file);
        // When the file yields no bitmap, the given resource is decoded, or default_icon_contact
        // when the id is 0, and the decoded bitmap is then set on the view.
        if (bitmap == null) {
            if (defaultPhotoRes != 0) {
                bitmap = BitmapFactory.decodeResource(((LauncherApplication) mContext.getApplicationContext())
                        .getResources(), defaultPhotoRes);
                iv.setImageResource(defaultPhotoRes);
            } else {
                bitmap = BitmapFactory.decodeResource(((LauncherApplication) mContext.getApplicationContext())
                        .getResources(), R.drawable.default_icon_contact);
                iv.setImageResource(R.drawable.default_icon_contact);
            }
        }
        iv.setImageBitmap(bitmap);
    }

    /**
     * Routes every LoaderData avatar request through loadContactPhoto inherited from
     * BaseSyncLoadAdapter.
     */
    protected void loadPhoto(final LoaderData data) {
        loadContactPhoto(data);
    }

}
