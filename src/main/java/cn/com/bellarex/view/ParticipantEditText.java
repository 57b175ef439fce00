/*
 * Shows the chosen participants of a conversation as capsule images inside an EditText.
 * setUserName wraps each name in an Annotation plus a ParticipantCapsuleSpan and appends it to a
 * shared builder. mTargets and mTargetNames are matched to capsules by span order, so backspace
 * and tap deletion remove the text, the span and the list entry at the same index, then notify
 * ParticipantCountListener. The first tap expands the view to the full capsule list. Losing focus
 * collapses it to a one-line comma-separated summary.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Annotation;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventTracker;

import java.util.ArrayList;

/**
 * EditText that allows the user to add participants to a conversation
 */
public class ParticipantEditText extends EditText {
    private final Context mContext;
    private static final String KEY = "userid";
    /**
     * Replaced by reference in updateTargets, so the removals made by deletions also change the
     * caller's list.
     */
    private ArrayList<Integer> mTargets;// 选择的人员列表
    private ArrayList<String> mTargetNames;// 选择的人员列表名字集合
    /**
     * setUserName appends to this builder without clearing it, so clearSpannable must run before
     * names are set again or the old capsules stay. isTouchDelete swaps it for the current text.
     */
    private SpannableStringBuilder mTempSpannableStringBuilder;
    private ParticipantCountListener mParticipantCountChangeListener;
    private boolean mActionUp;
    /**
     * Static, so every instance shares it. It turns true after the first ACTION_UP expands the
     * view and false when focus is lost.
     */
    private static boolean mExraMode;
    private static String mExtra_string = "";
    private static final String CONTACT_INFO = "位联系人";
    private static final int MAX_NAME_LENGTH = 15;
    /**
     * Pixel height passed to setMaxHeight by expand; it stays 0 until setItemScalHeight is called.
     */
    private int mItemHeightScale;// 展开 后的高度
    /** 省略号 */
    private final String fEllipsis = "…";

    public ParticipantEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTargets = new ArrayList<Integer>();
        mTargetNames = new ArrayList<String>();
        mTempSpannableStringBuilder = new SpannableStringBuilder();
        mContext = context;
    }

    // 设置展开后的高度
    public void setItemScalHeight(int itemScalHeight) {
        mItemHeightScale = itemScalHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call keeps the normal cursor and focus handling, its result is ignored, and
        // every event is reported as consumed.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 已展开时检查是否点击删除，否则先展开
                if (mExraMode) {
                    // Only taps made after the view is expanded can delete. mActionUp makes the
                    // next onScrollChanged undo the scroll that the tap caused.
                    isTouchDelete((int) event.getX(), (int) event.getY());
                    mActionUp = true;
                } else {
                    expand();
                    mExraMode = true;
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * 展开视图
     */
    public void expand() {
        // oneLineView replaces the text with a plain summary, so setting the builder again brings
        // the capsules back.
        this.setMaxHeight(mItemHeightScale);
        this.setText(mTempSpannableStringBuilder);
    }

    /**
     * 当前 onTouchEvent 之后 onScrollChanged 被触发
     */
    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        // Only the first scroll after an expanded-mode tap is undone. Other scrolls are ignored
        // here because super is not called.
        if (mActionUp) {
            mActionUp = false;
            // 点击后滚回原来的位置
            scrollTo(oldX, oldY);
        }
    }

    /**
     * 清除所有item
     */
    public void clearSpannable() {
        mTempSpannableStringBuilder.clear();

    }

    /**
     * 还原成一行显示
     */
    public void oneLineView() {

        // With no names, the current text is left unchanged.
        if (mTargetNames.size() > 0) {
            this.setMaxLines(1);
            String name = mTargetNames.get(0);
            mExtra_string = "";
            for (int i = 1; i < mTargetNames.size(); i++) {
                if (mTargetNames.get(i) != null) {
                    // The empty-name check only runs inside the loop, so a lone empty name is
                    // shown as is. ["", "Li"] becomes "未命名,Li". Null entries after the first are
                    // skipped.
                    if (name.equals("")) {
                        name = "未命名";
                    }
                    name = name + "," + mTargetNames.get(i);
                }
            }
            DebugLog.log("dev_tag", "name.length()==" + name.length());
            // For a 20-character joined string of 3 names, the text becomes its first 15
            // characters + "…" + "3" + "位联系人".
            if (name.length() > MAX_NAME_LENGTH) {
                mExtra_string = mExtra_string + fEllipsis
                        + mTargetNames.size() + CONTACT_INFO;
                this.setText(name.subSequence(0, MAX_NAME_LENGTH)
                        + mExtra_string);
            } else {
                this.setText(name);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // The one-line summary is built before super runs, and the next tap has to expand the view
        // again.
        if (!focused) {
            oneLineView();
            mExraMode = false;
        }
        Log.i("fetion", "onFocusChanged() focused = " + focused);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Handle the special case for delete.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // delete one character
        if (keyCode == KeyEvent.KEYCODE_DEL) {// Backspace is deletion in
            // this class
            final Editable text = getText();
            int strlen = text.length();
            if (strlen > 0) {
                final int end = getSelectionEnd();
                final SpannableStringBuilder s = (SpannableStringBuilder) getText();

                // See if the cursor is immediately after a capsule span, if so,
                // manually delete that span.
                final ParticipantCapsuleSpan[] spanList = s.getSpans(0,
                        length(), ParticipantCapsuleSpan.class);
                int toDelete = -1;
                // Backspace removes a whole capsule only when the cursor sits exactly at its end.
                // Otherwise it falls through to normal single-character deletion.
                for (int i = 0; i < spanList.length; i++) {
                    final int spanEnd = s.getSpanEnd(spanList[i]);
                    if (end == spanEnd) {
                        // Delete the text covered by this span
                        final int spanStart = s.getSpanStart(spanList[i]);
                        text.delete(spanStart, spanEnd);
                        toDelete = i;
                        break;
                    }
                }
                if (toDelete != -1) {
                    // The span index is used as the index into mTargets, so the two lists must be
                    // kept in the same order. mTargetNames is changed the same way.
                    mTargets.remove(toDelete);
                    mTargetNames.remove(toDelete);
                    s.removeSpan(spanList[toDelete]);
                    if (mParticipantCountChangeListener != null) {
                        mParticipantCountChangeListener.updateCount();
                    }
                    // The key is consumed, so super does not also delete a character.
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击删除时 删除文本和span 并且的得到对应item的id
     */
    private void isTouchDelete(int x, int y) {
        // Turns the tap into one running offset across wrapped lines (line index × layout width +
        // x), the same scale used for the capsule right edges below.
        int off = getAbsoluteX(x - getCompoundPaddingLeft() + getScrollX(), y);
        int curLineLength = 0;
        int currLineRight = 0;
        mTempSpannableStringBuilder = (SpannableStringBuilder) getText();
        final ParticipantCapsuleSpan[] spanList = mTempSpannableStringBuilder
                .getSpans(0, length(), ParticipantCapsuleSpan.class);
        // 查找触摸位置对应的span，找到则删除
        int toDelete = -1;
        // curLineLength becomes the right edge of capsule i on that scale. With capsules 200 wide
        // and a layout 500 wide, the edges are 200 and 400; the third capsule wraps, so its edge
        // is 500 + 200 = 700.
        for (int i = 0; i < spanList.length; i++) {
            currLineRight = curLineLength
                    + spanList[i].getDrawable().getIntrinsicWidth();
            curLineLength = getRight(
                    spanList[i].getDrawable().getIntrinsicWidth(), currLineRight);
            // 找到要删除的item
            if ((curLineLength - 40 < off) && (off < curLineLength + 10)) {
                final int spanStart = mTempSpannableStringBuilder
                        .getSpanStart(spanList[i]);
                final int spanEnd = mTempSpannableStringBuilder
                        .getSpanEnd(spanList[i]);
                final Editable text = getText();
                text.delete(spanStart, spanEnd);
                toDelete = i;
                break;
            }

        }
        if (toDelete != -1) {
            mTargets.remove(toDelete);
            mTargetNames.remove(toDelete);
            // 点击删除区域
            EventTracker.onEvent(270200002);

            mTempSpannableStringBuilder.removeSpan(spanList[toDelete]);
            if (mParticipantCountChangeListener != null) {
                mParticipantCountChangeListener.updateCount();
            }
        }
    }

    /**
     * 获取绝对坐标
     */
    private int getAbsoluteX(int x, int y) {
        y -= this.getExtendedPaddingTop();
        y += this.getScrollY();

        Layout layout = this.getLayout();
        // Before the layout exists there is no line to map, so -1 is returned.
        if (layout == null) {
            return -1;
        }

        return layout.getLineForVertical(y) * layout.getWidth() + x;
    }

    /**
     * 计算span的right
     */
    private int getRight(int intrinsicWidth, int curLineLenth) {
        int lineNo = getLine(intrinsicWidth, curLineLenth);
        int r = lineNo * this.getLayout().getWidth();

        // A capsule whose end passes the end of line lineNo wraps to the next line, so its right
        // edge is the start of that line plus its own width.
        if (curLineLenth > r) {
            r = intrinsicWidth + r;
            return r;
        } else {
            r = curLineLenth;
            return r;
        }
    }

    /**
     * 获取行数
     */
    private int getLine(int intrinsicWidth, int curLineLenth) {
        // Finds the smallest lineNo, at least 1, for which the capsule's start (curLineLenth -
        // intrinsicWidth) is no more than lineNo × lineWidth. A start of 400 with width 500 gives
        // 1.
        int lineNo = 1;
        final int lineWidth = getLayout().getWidth();
        int currWidth = curLineLenth - intrinsicWidth;
        while (currWidth > lineNo * lineWidth) {
            lineNo++;
        }
        return lineNo;
    }

    /**
     * 把文本包装成带注解的胶囊span
     *
     * @param sb 显示文本
     * @param token 注解的key
     * @param author 注解的值
     */
    private CharSequence toDrawableSpan(CharSequence sb, String token,
            String author) {
        SpannableString spannedMessage = new SpannableString(sb);
        // The Annotation and the capsule span cover the same whole range, so deleting the
        // capsule's text drops both. setUserName always passes "" as the value.
        spannedMessage.setSpan(new Annotation(token, author), 0,
                spannedMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String displayText = spannedMessage.toString();
        spannedMessage.setSpan(new ParticipantCapsuleSpan(mContext,
                        displayText), 0, displayText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedMessage;
    }

    /**
     * Update local target recipients
     *
     */
    public void updateTargets(ArrayList<Integer> targets) {
        mTargets = targets;
    }

    /********
     * 要显示联系人名字集合
     */
    public void setUserName(ArrayList<String> names) {
        // Each name is appended in list order, which keeps span index i matched to mTargetNames
        // index i.
        mTargetNames = names;
        for (int i = 0; i < mTargetNames.size(); i++) {
            String name = mTargetNames.get(i);
            mTempSpannableStringBuilder.append(toDrawableSpan(name, KEY, ""));
        }
        this.setText(mTempSpannableStringBuilder);
    }

    /**
     * @return 选择的人员列表
     */
    public ArrayList<Integer> getTargetContacts() {
        return mTargets;
    }

    /**
     * 接口，当选择人员变化是自行添加对应操作
     */
    public void setParticipantCountChangeListener(
            ParticipantCountListener ParticipantCountChangeListener) {
        mParticipantCountChangeListener = ParticipantCountChangeListener;
    }

    private class ParticipantCapsuleSpan extends DynamicDrawableSpan {

        final LinearLayout mCapsuleView;
        private final Resources mResources;

        public ParticipantCapsuleSpan(Context context, String displayText) {
            mResources = context.getResources();
            // The inflated view is never attached to a window. It is only measured and drawn
            // through its drawing cache.
            mCapsuleView = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.participant_item, null);
            ((TextView) mCapsuleView.findViewById(R.id.capsule_left))
                    .setText(displayText);
            // Enable the drawing cache
            mCapsuleView.setDrawingCacheEnabled(true);
        }

        @Override
        public Drawable getDrawable() {
            final int bitmapWidth;
            final int bitmapHeight;
            final Bitmap mCapsuleBitmap;
            final BitmapDrawable b;
            // Mode 0 is UNSPECIFIED, so the capsule is measured at its natural size and laid out
            // to that size before its cache is read. A new drawable is built on every call,
            // including the two calls per capsule in isTouchDelete.
            int wms = View.MeasureSpec.makeMeasureSpec(0, 0);
            mCapsuleView.measure(wms, wms);
            bitmapWidth = mCapsuleView.getMeasuredWidth();
            bitmapHeight = mCapsuleView.getMeasuredHeight();
            mCapsuleView.layout(0, 0, bitmapWidth, bitmapHeight);
            mCapsuleBitmap = mCapsuleView.getDrawingCache();
            b = new BitmapDrawable(mResources, mCapsuleBitmap);
            b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());
            return b;
        }

    }

    public interface ParticipantCountListener {
        /**
         * Called after a capsule is removed by backspace or by a tap.
         */
        public void updateCount();
    }
}
