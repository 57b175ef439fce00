/*
 * Builds the look of one chat row by changing the views held in a
 * BaseConversationAdapter.ViewHolder, through the chainable MessageViewBuilder. The constructor
 * hides the row's root view, and in the shown code only setMessageContent shows it again, so a
 * chain without that call leaves the row hidden. The local user is always the sender string "0";
 * setSenderLayout sets side-dependent bubble, colours, photo frames and audio icons. Later setters
 * overwrite parts of that state, so the call order decides the final look. Bubble animation reads
 * and clears the static BaseConversationAdapter.isDel flag, and setSendStatus records its result
 * in the public failed field.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.launcher.DisplayUtil;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.EmotionLoader;
import cn.com.bellarex.view.AnimationHelper;
import cn.com.bellarex.view.LinkSpan;
import cn.com.bellarex.view.gif.EmotionParser;

import java.io.File;

/**
 * Holds no state of its own; all the work is in the nested MessageViewBuilder.
 */
public class ConversationMessageViews 
{
	/**
	 * 帮助构建消息对应的View, 隐藏具体的View位置关系, 将构建车加逻辑推倒帮助类中.
	 * 这里要特别注意的是, builder的方法应该由调用者负责调用顺序
	 * 
	 */
	public static class MessageViewBuilder
	{
	    /**
	     * Set to true by setSendStatus(3) and to false by its default branch; status 2 leaves it
	     * unchanged, so a reused builder keeps the earlier value.
	     */
	    public boolean failed;

	    /**
	     * 调试日志中使用的计数。
	     */
	    int messageTypeIndex = 0;

	    /**
	     * The row's views; every setter writes straight into them and returns this builder.
	     */
	    private BaseConversationAdapter.ViewHolder holder;
	    private Context context;

	    /**
	     * Shared AnimationHelper singleton that supplies the left and right photo and bubble
	     * animations used by startBubbleAnimation.
	     */
	    private AnimationHelper animations;

	    public MessageViewBuilder(BaseConversationAdapter.ViewHolder holder, Context context)
	    {
	        // The holder must already be bound to its row views, because the constructor touches
	        // rootView at once.
	        this.holder = holder;
	        this.context = context;

	        //进入聊天界面，先隐藏root view
	        this.holder.rootView.setVisibility(View.GONE);

	        animations = AnimationHelper.getInstance();
	        // init runs again for every new builder, each time with that builder's context.
	        animations.init(this.context);
	    }

	    /**
	     * 根据发送者设置聊天界面
	     */
	    public MessageViewBuilder setSenderLayout(String sender, int msgType, Boolean
	            isSplitgMessage)
	    {
	        /*sender为0表示自己在说话，非0则表示好友在说话*/
	        if ("0".equals(sender))
	        {
	            // Own-message branch: right gravity and right-side colours and drawables; msgType
	            // 6 gets the SMS bubble, and every other type gets the normal right bubble.
	            holder.msgText.setTextColor(context.getResources().getColor(R.color
	                    .color_right_message_content));

	            //发送短信显示短信的图标
	            if (msgType == 6)
	            {
	                // Some row layouts have no smsIcon, so each access to it is guarded.
	                if (holder.smsIcon != null)
	                {
	                    holder.smsIcon.setVisibility(View.VISIBLE);
	                }

	                holder.msgContent.setBackgroundResource(R.drawable
	                        .chat_sms_bubble_right_selector);
	            }
	            else
	            {
	                if (holder.smsIcon != null)
	                {
	                    holder.smsIcon.setVisibility(View.GONE);
	                }

	                holder.msgContent.setBackgroundResource(R.drawable
	                        .chat_bubble_right_selector);
	            }

	            holder.rootView.setGravity(Gravity.RIGHT);
	            holder.sendUserPhotoFrame.setVisibility(View.VISIBLE);

	            holder.receiveUserPhotoFrame.setVisibility(View.GONE);
	            holder.senderText.setVisibility(View.GONE);
	            // The divider is hidden only for normal messages; in split mode its visibility
	            // stays as an earlier binding left it.
	            if (!isSplitgMessage)
	            {
	                holder.divideView.setVisibility(View.GONE);
	            }

	            // The card title is black on both sides; only the description colour differs,
	            // white here and black for friends.
	            holder.openApiOtherTitle.setTextColor(Color.BLACK);
	            if (holder.openApiOtherDesc != null)
	            {
	                holder.openApiOtherDesc.setTextColor(Color.WHITE);
	            }

	            // The image is cleared so that only the side-specific background shows as the idle
	            // audio icon on a recycled row.
	            holder.audioMsgNormal.setImageDrawable(null);
	            holder.msgViewLeft.setVisibility(View.GONE);
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources()
	                    .getDrawable(R.drawable.right_audio_play_icon));
	            holder.audioMsgPlayingIcon.setImageDrawable(null);
	            holder.audioMsgPlayingIcon.setImageDrawable(context.getResources()
	                    .getDrawable(R.anim.right_play_audio));
	        }
	        else
	        {
	            // Friend branch: left gravity, left bubble, and the sender label shown.
	            if (holder.smsIcon != null)
	            {
	                holder.smsIcon.setVisibility(View.GONE);
	            }

	            holder.msgText.setTextColor(context.getResources().getColor(R.color
	                    .color_left_message_content));
	            holder.msgContent.setBackgroundResource(R.drawable
	                    .chat_bubble_left_selector);
	            holder.rootView.setGravity(Gravity.LEFT);
	            holder.sendUserPhotoFrame.setVisibility(View.GONE);
	            holder.receiveUserPhotoFrame.setVisibility(View.VISIBLE);
	            holder.msgText.setGravity(Gravity.LEFT);

	            holder.openApiOtherTitle.setTextColor(Color.BLACK);
	            if (!isSplitgMessage)
	            {
	                holder.divideView.setVisibility(View.VISIBLE);
	            }
	            if (holder.openApiOtherDesc != null)
	            {
	                holder.openApiOtherDesc.setTextColor(Color.BLACK);
	            }
	            // Send-status views are hidden for friends; setSendStatus shows them again if it
	            // is called later in the chain.
	            holder.sendFailedIcon.setVisibility(View.GONE);
	            holder.themeView.setVisibility(View.GONE);
	            holder.senderText.setVisibility(View.VISIBLE);

	            // The left view is INVISIBLE here, so it keeps its space, whereas for own messages
	            // it is GONE.
	            holder.msgViewLeft.setVisibility(View.INVISIBLE);
	            holder.audioMsgNormal.setImageDrawable(null);
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources()
	                    .getDrawable(R.drawable.audio_play_icon));
	            holder.audioMsgPlayingIcon.setImageDrawable(null);
	            holder.audioMsgPlayingIcon.setImageDrawable(context.getResources()
	                    .getDrawable(R.anim.play_audio));
	        }

	        // Split mode hides both photo frames, overriding the visibility set above, and hides
	        // the time view that setTextMessage will not use for this side.
	        if (isSplitgMessage)
	        {
	            //分割消息时不显示头像
	            holder.sendUserPhotoFrame.setVisibility(View.GONE);
	            holder.receiveUserPhotoFrame.setVisibility(View.GONE);

	            if ("0".equals(sender))
	            {
	                holder.sendTimeRightText.setVisibility(View.GONE);
	                // Split rows replace the normal text colour with the fast-reply colours, so
	                // this must come after the branch above.
	                holder.msgText.setTextColor(context.getResources().getColor(R.color
	                        .fast_reply_color_right_msg_content));
	            }
	            else
	            {
	                holder.sendTimeView.setVisibility(View.GONE);
	                holder.msgText.setTextColor(context.getResources().getColor(R.color
	                        .fast_reply_color_left_msg_content));
	            }
	        }
	        return this;
	    }

	    /**
	     * 设置发信时间或者发信时间contentVisibility 各个状态值的情况:
	     * 1. Visibility.VISIBLE, 必须要设置正确的time
	     * 2. Visibility.GONE, time无效, 该消息不显示时间, 且不占用时间的view
	     */
	    public MessageViewBuilder setTextMessage(String time,
	                                             int contentVisibility, Boolean isSplitMessage, String sender)
	    {
	        // In split mode contentVisibility is ignored and the time is always shown: own
	        // messages use sendTimeView and friends use sendTimeRightText.
	        if (isSplitMessage)
	        {
	            //分割消息时根据发送者选择显示时间的控件
	            if (Integer.parseInt(sender) == 0)
	            {
	                holder.sendTimeRightText.setVisibility(View.GONE);
	                holder.sendTimeView.setText(time);
	                holder.sendTimeView.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                holder.sendTimeView.setVisibility(View.GONE);
	                holder.sendTimeRightText.setText(time);
	                holder.sendTimeRightText.setVisibility(View.VISIBLE);
	            }
	        }
	        else
	        {
	            holder.sendTimeView.setVisibility(contentVisibility);
	            // With GONE the old text stays in the view but is hidden; VISIBLE and INVISIBLE
	            // both write the new time.
	            if (contentVisibility != View.GONE)
	            {
	                holder.sendTimeView.setText(time);
	            }
	        }

	        return this;
	    }

	    /**
	     * 该方法用来显示时间或者文字, 如果没有值的时候设置VISIBILITY为GONE，避免显示一个空元素。
	     */
	    public MessageViewBuilder setTextOrHide(String timeOrText, int
	            contentVisibility)
	    {

	        // Same rule as the non-split branch of setTextMessage, but with any text and no sender
	        // handling.
	        holder.sendTimeView.setVisibility(contentVisibility);
	        if (contentVisibility != View.GONE)
	        {
	            holder.sendTimeView.setText(timeOrText);
	        }

	        return this;
	    }

	    /**
	     * <p>
	     * 启动聊天气泡的动画效果, 删除消息后的这次调用只重置删除标记
	     * </p>
	     * <p>
	     * Params: status - 消息的状态, 为1时播放动画
	     * Params: sender - 发送者, "0"表示自己
	     * </p>
	     */
	    public MessageViewBuilder startBubbleAnimation(int status, String
	            sender)
	    {
	        // isDel is static, so it is shared by every row: the first call after a delete only
	        // clears it, and that row skips its animation whatever its status.
	        if (BaseConversationAdapter.isDel)
	        {
	            BaseConversationAdapter.isDel = false;
	        }
	        else
	        {
	            // Only status 1 animates; each side animates its own photo frame and the shared
	            // msgContent bubble.
	            if (status == 1)
	            {
	                //发送者是自己
	                if ("0".equals(sender))
	                {
	                    holder.sendUserPhotoFrame.startAnimation(animations.getRightPhotoAnimation());
	                    holder.msgContent.startAnimation(animations.getRightBubbleAnimation());
	                }
	                else
	                {
	                    holder.receiveUserPhotoFrame.startAnimation(animations.getLeftPhotoAnimation());
	                    holder.msgContent.startAnimation(animations.getLeftBubbleAnimation());
	                }
	            }
	        }

	        return this;
	    }

	    /**
	     * 为消息设置发送状态。
	     *
	     * @param bubbleStatus 消息的发送状态，2为发送中，3为发送失败，其余为成功。
	     */
	    public MessageViewBuilder setSendStatus(int bubbleStatus)
	    {
	        // The default branch is written first, but the case is still chosen by value: 2 and 3
	        // go to their own cases, and every other value is treated as success.
	        switch (bubbleStatus)
	        {
	            default:
	                holder.sendFailedIcon.setVisibility(View.GONE);
	                failed = false;
	                if (holder.sendFailedText != null)
	                {
	                    holder.sendFailedText.setText("success");
	                }
	                holder.themeView.setVisibility(View.INVISIBLE);
	                break;
	            // Sending: themeView is shown, failed is left as it was, and sendFailedText is not
	            // updated.
	            case 2:
	                holder.themeView.setVisibility(View.VISIBLE);
	                holder.sendFailedIcon.setVisibility(View.GONE);
	                break;
	            case 3:
	                // The event is recorded on every call with status 3, so rebinding the same
	                // failed row records it again.
	                EventStats.onEvent(11517010014L);
	                holder.sendFailedIcon.setVisibility(View.VISIBLE);
	                failed = true;
	                // sendFailedText exists only in some layouts; its text mirrors the failed
	                // flag.
	                if (holder.sendFailedText != null)
	                {
	                    holder.sendFailedText.setText("failed");
	                }
	                holder.themeView.setVisibility(View.GONE);
	                break;
	        }

	        return this;
	    }

	    /**
	     * Used for every language-4 message this builder renders; it never loads or decodes the
	     * img source.
	     */
	    Html.ImageGetter imageGetter = new Html.ImageGetter()
	    {
	        @Override
	        public Drawable getDrawable(String source)
	        {
	            //HTML消息中的图片不显示
	            return null;
	        }
	    };

	    /**
	     * Picks the content view: language 4 renders HTML in msgText whatever msgType is;
	     * otherwise msgType 1 and 3 get linkified text with emoticons, 6 plain text, 5 an app
	     * card, and 2 an image or audio notice. Any other msgType leaves the content views as a
	     * recycled row had them. Every path ends by making the row visible.
	     */
	    public MessageViewBuilder setMessageContent(int language, int msgType, int
	            noticeType,
	                                                String message)
	    {
	        if (language == 4)
	        {
	            Spanned spanned = Html.fromHtml(message, imageGetter, null);
	            holder.msgText.setText(spanned);
	            holder.msgText.setVisibility(View.VISIBLE);
	            holder.audioMessage.setVisibility(View.GONE);
	            holder.msgImage.setVisibility(View.GONE);
	            holder.progressText.setVisibility(View.GONE);
	            holder.mediaMessage.setVisibility(View.GONE);
	        }
	        else
	        {
	            switch (msgType)
	            {
	                case 1:
	                case 3:
	                    if (DebugLog.enabled)
	                    {
	                        DebugLog.log("ConversationView", "setMessageType index " +
	                                messageTypeIndex++);
	                    }

	                    SpannableStringBuilder spannableMessage = new SpannableStringBuilder(message);
	                    // Linkify marks web addresses, emails and phone numbers with URLSpans
	                    // without changing the text, so message.length() still covers the whole
	                    // builder below.
	                    Linkify.addLinks(spannableMessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
	                            | Linkify.PHONE_NUMBERS);

	                    URLSpan[] urls = spannableMessage.getSpans(0, message.length(),
	                            URLSpan.class);
	                    for (URLSpan span : urls)
	                    {
	                        // Each found URLSpan gets a LinkSpan with the same URL and range;
	                        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the range end join
	                        // the span.
	                        int start = spannableMessage.getSpanStart(span);
	                        int end = spannableMessage.getSpanEnd(span);
	                        spannableMessage.setSpan(new LinkSpan(span.getURL(), context),
	                                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	                    }

	                    // Fresh WRAP_CONTENT params on every bind reset a negative top margin left
	                    // by an earlier emoticon row.
	                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
	                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
	                                    .LayoutParams
	                                    .WRAP_CONTENT);
	                    // Emoticon messages get animated spans, a 7dp upward shift and a
	                    // transparent background; other messages get static smileys and keep the
	                    // bubble set by setSenderLayout.
	                    if (EmotionLoader.containsEmoticon(message, context))
	                    {
	                        EmotionParser.getInstance(context.getApplicationContext
	                                ())
	                                .insertAnimatedSpan(spannableMessage,
	                                        1, holder.msgText);
	                        params.topMargin = -(DisplayUtil.dipToPx(context, 7));
	                        // The transparent background overrides the bubble only if
	                        // setSenderLayout ran before this call; run afterwards, it puts the
	                        // bubble back.
	                        holder.msgContent.setBackgroundResource(android.R.color
	                                .transparent);
	                    }
	                    else
	                    {
	                        EmotionParser.getInstance(context.getApplicationContext
	                                ())
	                                .insertSmileys(spannableMessage, holder.msgText,
	                                        1);
	                    }
	                    holder.msgText.setLayoutParams(params);
	                    holder.msgText.setText(spannableMessage);
	                    holder.msgText.setVisibility(View.VISIBLE);
	                    // After setText the view may hold a GIF drawable from the animated spans;
	                    // it is marked playing and its animation is started so emoticons move at
	                    // once.
	                    if (holder.msgText.getGifDrawable() != null)
	                    {
	                        if (!holder.msgText.getGifDrawable().isPlaying())
	                        {
	                            holder.msgText.getGifDrawable().setPlaying(true);
	                        }

	                        holder.msgText.startGifAnimation();
	                    }
	                    holder.audioMessage.setVisibility(View.GONE);
	                    holder.msgImage.setVisibility(View.GONE);
	                    holder.progressText.setVisibility(View.GONE);
	                    holder.mediaMessage.setVisibility(View.GONE);
	                    break;
	                case 6:
	                    // Plain text: no link detection and no emoticon parsing.
	                    holder.msgText.setText(message);
	                    holder.msgText.setVisibility(View.VISIBLE);
	                    holder.audioMessage.setVisibility(View.GONE);
	                    holder.msgImage.setVisibility(View.GONE);
	                    holder.progressText.setVisibility(View.GONE);
	                    holder.mediaMessage.setVisibility(View.GONE);
	                    break;
	                case 5:
	                    // If the card cannot be parsed, setAppCardContent changes nothing, but
	                    // mediaMessage is still shown with whatever the card views held before.
	                    setAppCardContent(message);
	                    holder.mediaMessage.setVisibility(View.VISIBLE);
	                    holder.msgText.setVisibility(View.GONE);
	                    holder.audioMessage.setVisibility(View.GONE);
	                    holder.msgImage.setVisibility(View.GONE);
	                    holder.progressText.setVisibility(View.GONE);
	                    break;
	                case 2:
	                    // Everything is hidden first; setImageContent then shows the image and
	                    // progress views or the audio view, according to noticeType.
	                    holder.msgText.setVisibility(View.GONE);
	                    holder.audioMessage.setVisibility(View.GONE);
	                    holder.msgImage.setVisibility(View.GONE);
	                    holder.progressText.setVisibility(View.GONE);
	                    holder.mediaMessage.setVisibility(View.GONE);
	                    setImageContent(noticeType, message);
	                    break;
	            }
	        }
	        // This is the only place that undoes the GONE set in the constructor.
	        holder.rootView.setVisibility(View.VISIBLE);

	        return this;
	    }

	    /**
	     * 设置系统消息
	     *
	     * @param body    body是消息内容
	     */
	    public MessageViewBuilder setSystemMessage(int noticeType, String body)
	    {
	        // The system label and icon replace the sender's; rootView is not touched, so the row
	        // stays hidden unless setMessageContent also runs.
	        holder.divideView.setVisibility(View.GONE);

	        Resources resources = holder.msgText.getContext().getResources();

	        holder.senderText.setText(R.string
	                .activity_dg_conversation_system_message);
	        holder.receivePhoto.setImageResource(R.drawable
	                .system_message);

	        // Notice types 1, 2 and 3 pass the body as the format argument of their string
	        // resource; any other type shows the body as it is.
	        if (1 == noticeType)
	        {
	            body = resources.getString(R.string
	                            .activity_dg_conversation_someone_join,
	                    body);
	        }
	        else if (2 == noticeType)
	        {
	            body = resources.getString(R.string
	                            .activity_dg_conversation_someone_exit,
	                    body);
	        }
	        else if (3 == noticeType)
	        {
	            body = resources.getString(R.string
	                            .activity_dg_conversation_dgname_modified,
	                    body);
	        }

	        holder.msgText.setText(body);

	        return this;
	    }

	    /**
	     * 设置聊天语音时长 语音时长/语音图标
	     */
	    public MessageViewBuilder setAudioDuration(String body)
	    {
	        // The body must be a whole number, or parseInt throws. For example "12" shows as 12"
	        // with a right padding of dipToPx(42), so longer clips give wider bubbles.
	        if (!TextUtils.isEmpty(body))
	        {
	            holder.audioMsgLong.setText(body + "\"");
	            int strWidth = Integer.parseInt(body) + 30;
	            strWidth = DisplayUtil.dipToPx(context, strWidth);
	            holder.audioMsgLong.setPadding(0, 0, strWidth, 0);
	            holder.audioMsgNormal.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            // An empty or null body clears the text, and audioMsgNormal's visibility is left
	            // as it was.
	            holder.audioMsgLong.setText("");
	        }

	        return this;
	    }

	    /**
	     * 接收的语音消息的状态，对应的audioMessageNormalIcon状态有变化
	     *
	     * @param noticeStatus 语音消息的状态
	     */
	    public MessageViewBuilder setLeftAudioState(int noticeStatus)
	    {
	        // Both branches set the same icon, so only the new-message marker depends on status:
	        // it is hidden for 1 and shown for every other value.
	        holder.audioMsgPlayingFrame.setVisibility(View.GONE);
	        holder.audioMsgLong.setTextColor(holder.audioMsgLong.getResources()
	                .getColor(R.color.left_audio_no_play_textviewcolor));
	        if (noticeStatus == 1)
	        {
	            if (holder.newAudioMsg != null)
	            {
	                holder.newAudioMsg.setVisibility(View.GONE);
	            }
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources
	                    ().getDrawable(R.drawable.audio_play_icon));
	        }
	        else
	        {
	            if (holder.newAudioMsg != null)
	            {
	                holder.newAudioMsg.setVisibility(View.VISIBLE);
	            }
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources
	                    ().getDrawable(R.drawable.audio_play_icon));
	        }

	        return this;
	    }

	    /**
	     * 发送的语音消息的状态
	     *
	     * @param noticeStatus 语音消息的状态
	     */
	    public MessageViewBuilder setRightAudioState(int noticeStatus)
	    {
	        // Status 1 hides the new-message marker; other values leave it as it was, and the icon
	        // is the same in both branches.
	        holder.audioMsgPlayingFrame.setVisibility(View.GONE);
	        holder.audioMsgLong.setTextColor(holder.audioMsgLong.getResources()
	                .getColor(R.color.right_audio_play_textviewcolor));
	        if (noticeStatus == 1)
	        {
	            if (holder.newAudioMsg != null)
	            {
	                holder.newAudioMsg.setVisibility(View.GONE);
	            }
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources
	                    ().getDrawable(R.drawable.right_audio_play_icon));
	        }
	        else
	        {
	            holder.audioMsgNormal.setBackgroundDrawable(context.getResources
	                    ().getDrawable(R.drawable.right_audio_play_icon));
	        }

	        return this;
	    }

	    /**
	     * 设置图片类型的内容，图片格式、语音格式都属于通知消息
	     * 设置图片消息的类型
	     *
	     * @param noticeType 通知消息的类型，2为图片，3为语音
	     * @param body       图片消息对应的下载图片消息的路径
	     */
	    private void setImageContent(int noticeType, String body)
	    {
	        // noticeType 2 is an image and 3 is audio; any other value shows nothing, because
	        // setMessageContent has already hidden every content view.
	        switch (noticeType)
	        {
	            case 2:
	                // The path must be non-empty and lie under the public image directory; if that
	                // directory is null, any non-empty path is accepted.
	                File conversationDir = Config
	                        .getPublicDir(Config.messageImageDir);
	                //判断图片所在的路径是否存在
	                if (!TextUtils.isEmpty(body)
	                        && (conversationDir == null || body.startsWith
	                        (conversationDir.getAbsolutePath())))
	                {
	                    File f = new File(body);
	                    // A missing file shows the default icon, an undecodable file shows the
	                    // failure icon, and a decoded bitmap is scaled to a 60dp square; in all
	                    // three cases the image and progress views are shown.
	                    if (!f.exists())
	                    {
	                        holder.msgImage.setImageResource(R.drawable
	                                .conversation_image_message_icon_default);
	                    }
	                    else
	                    {
	                        Bitmap bitmap = BitmapUtils2.loadBitmap(f);
	                        if (bitmap == null)
	                        {
	                            holder.msgImage.setImageResource(R.drawable.conversation_image_mesage_icon_fail);
	                        }
	                        else
	                        {
	                            int bitmapSize = DisplayUtil.dipToPx(context, 60);
	                            Bitmap ct = BitmapUtils2.scaleBitmap(bitmap, bitmapSize, bitmapSize);
	                            holder.msgImage.setImageBitmap(ct);
	                        }
	                    }

	                    holder.msgImage.setVisibility(View.VISIBLE);
	                    holder.progressText.setVisibility(View.VISIBLE);
	                }
	                else
	                {
	                    // A path outside the directory hides both the image and the progress view.
	                    holder.msgImage.setVisibility(View.GONE);
	                    holder.progressText.setVisibility(View.GONE);
	                }

	                break;
	            case 3:
	                holder.audioMessage.setVisibility(View.VISIBLE);

	                break;
	        }
	    }

	    /**
	     * 给内容布局,设置具体的卡片信息
	     *
	     * @param body 卡片信息的串
	     */
	    private void setAppCardContent(String body)
	    {
	        // parseMsg returning null leaves every card view unchanged.
	        MediaMsg media = MediaMsg.parseMsg(body);
	        if (media != null)
	        {
	            switch (media.type)
	            {
	                case 2: // 图文卡片
	                    holder.locationLayout.setVisibility(View.GONE);
	                    holder.openApiOther.setVisibility(View.GONE);
	                    holder.openApiImage.setVisibility(View.VISIBLE);
	                    holder.openApiImageThumb.setVisibility(View.VISIBLE);
	                    // Image card: the thumbnail bytes are decoded when present, otherwise the
	                    // default app drawable is used.
	                    if (media != null && media.thumbnails != null)
	                    {
	                        Bitmap bitmap = BitmapFactory.decodeByteArray(media.thumbnails, 0,
	                                media.thumbnails.length);
	                        holder.openApiImageThumb.setBackgroundDrawable(new
	                                BitmapDrawable
	                                (bitmap));
	                    }
	                    else
	                    {
	                        holder.openApiImageThumb
	                                .setBackgroundResource(R.drawable.ams_app_default);
	                    }
	                    break;
	                case 3: // 文字卡片
	                case 4: // 列表卡片
	                    // The image layout is shown only when there is a thumbnail; without one it
	                    // keeps its earlier visibility and only the default drawable is set.
	                    if (media != null && media.thumbnails != null)
	                    {
	                        holder.openApiImageLayout.setVisibility(View.VISIBLE);
	                        Bitmap bitmap = BitmapFactory.decodeByteArray(media.thumbnails, 0,
	                                media.thumbnails.length);
	                        holder.openApiOtherImage.setBackgroundDrawable(new
	                                BitmapDrawable
	                                (bitmap));
	                    }
	                    else
	                    {
	                        holder.openApiOtherImage
	                                .setBackgroundResource(R.drawable.ams_app_default);
	                    }
	                    holder.locationLayout.setVisibility(View.GONE);
	                    holder.openApiOther.setVisibility(View.VISIBLE);
	                    holder.openApiImage.setVisibility(View.GONE);
	                    holder.openApiOtherTitle.setVisibility(View.VISIBLE);
	                    holder.openApiOtherTitle.setText(media.title);
	                    holder.openApiOtherDesc.setVisibility(View.VISIBLE);
	                    holder.openApiOtherDesc.setText(media.description);
	                    break;
	                case 8: //显示位置
	                    holder.locationLayout.setVisibility(View.VISIBLE);
	                    holder.openApiOther.setVisibility(View.GONE);
	                    holder.openApiImage.setVisibility(View.GONE);
	                    holder.locationAddress.setText(media.description);
	                    break;
	                // Other card types show only media.content in the description, with the title
	                // and image layout hidden.
	                default:
	                    holder.locationLayout.setVisibility(View.GONE);
	                    holder.openApiOther.setVisibility(View.VISIBLE);
	                    holder.openApiImage.setVisibility(View.GONE);
	                    holder.openApiImageLayout.setVisibility(View.GONE);
	                    holder.openApiOtherTitle.setVisibility(View.GONE);
	                    holder.openApiOtherDesc.setText(media.content);
	                    break;
	            }
	        }
	    }

	    /**
	     * Writes into senderText, the same view that setSystemMessage fills, so the later call
	     * wins.
	     */
	    public MessageViewBuilder setStatusText(String text)
	    {
	        holder.senderText.setText(text);
	        return this;
	    }

	    /**
	     * Also controls senderText, which setSenderLayout shows or hides by side; call this
	     * afterwards for it to take effect.
	     */
	    public MessageViewBuilder setStatusVisibility(int visibility)
	    {
	        holder.senderText.setVisibility(visibility);
	        return this;
	    }
	    
	}
}
