/*
 * A CompoundButton drawn as a switch: both labels are painted as white text at the two ends, and a
 * thumb bitmap is drawn over one of them. Its size comes from the minimum width of the "on"
 * drawable and the minimum height of the "off" drawable. Moving the thumb is done by calling
 * checkedChangeLeft or checkedChangeRight, which set the thumb's x position and request a redraw.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.com.bellarex.R;

public class FetionSwitch extends CompoundButton {
    private Bitmap mSubviewBitmap;
    private int mSubviewWidth;
    private int mSubviewHeight;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private float mTop;
    private float mLeft;
    private Paint mTextPaint;
    private String mStringOn;
    private String mStringOff;
    public FetionSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public FetionSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public FetionSwitch(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mPaint = new Paint();
        this.mTextPaint = new Paint();
        this.mSubviewBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.fetion_switch_subview)). getBitmap();
        this.mSubviewWidth = this.mSubviewBitmap.getWidth();
        this.mSubviewHeight = this.mSubviewBitmap.getHeight();
        this.mWidth = context.getResources().getDrawable(R.drawable.fetion_switch_on).getMinimumWidth();
        this.setWidth(this.mWidth);
        this.mHeight = context.getResources().getDrawable(R.drawable.fetion_switch_off).getMinimumHeight();
        this.setHeight(this.mHeight);
        this.mStringOn = context.getString(R.string.activity_setting_switch_on);
        this.mStringOff = context.getString(R.string.activity_setting_switch_off);
        // Centres the thumb vertically; the division is integer, so height 31 with a thumb height
        // of 20 gives 5.
        this.mTop = (this.mHeight-this.mSubviewHeight) / 2;
        // Using the same inset on the left starts the thumb at the left end, e.g. x = 5.
        this.mLeft = this.mTop; //设置成相等
    }
    
    public void setDefault(){
    }
    
    /**
     * 移动到左边
     */
    public void checkedChangeLeft() {
        this.mLeft = this.mTop;
        this.postInvalidate();
    }
    
    /**
     * 移动到右边
     */
    public void checkedChangeRight() {
        // Right end with the same inset as the left: width 80, inset 5 and thumb width 20 give x =
        // 55.
        this.mLeft = this.mWidth - this.mTop - this.mSubviewWidth;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.mPaint.setAntiAlias(true);
        // Using the thumb height as the text baseline puts the labels roughly in the middle of the
        // track.
        float y = this.mSubviewHeight; //稍微有些误差，但是基本能保证文字在整体居中
        float leftOn = this.mTop;
        float leftOff = this.mWidth - this.mTop - this.mSubviewWidth;
        
        this.mTextPaint.setAntiAlias(true);
        // The text size is set to the thumb width, so the label size follows the bitmap.
        this.mTextPaint.setTextSize(this.mSubviewWidth);
        this.mTextPaint.setColor(Color.WHITE);
        
        canvas.drawText(mStringOff, leftOff, y, mTextPaint);
        canvas.drawText(mStringOn, leftOn, y, mTextPaint);
        // Drawn after both labels so the thumb hides whichever label it sits on; super.onDraw then
        // paints its own content on top.
        canvas.drawBitmap(this.mSubviewBitmap, this.mLeft, this.mTop, this.mPaint);
        
        super.onDraw(canvas);
    }
}
