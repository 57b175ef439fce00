package cn.com.bellarex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.bellarex.ResourceIds;

/**
 * ImageView显示为圆角
 */
public class RoundAngleImageView extends ImageView {
    /**
     * 圆角
     */
    private int roundWidth = 8;
    private int roundHeight = 8;

    /**
     * 加上圆角效果的Bitmap
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Path mPath;
    private RectF mRect;

    /**
     * 构造函数
     * @param context 上下文
     */
    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 样式集
     */
    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param attrs 属性
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundAngleImageView);
            // Attribute 0 is the x radius and 1 the y radius in pixels; the defaults stay at 8 px
            // and are not scaled. The TypedArray is not recycled.
            roundWidth = a.getDimensionPixelSize(0, roundWidth);
            roundHeight = a.getDimensionPixelSize(1, roundHeight);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Without attributes the radii are taken as dp and scaled, e.g. 8 at density 2 gives
            // 16 px.
            roundWidth = (int) (roundWidth * density);
            roundHeight = (int) (roundHeight * density);
        }

        mCanvas = new Canvas();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPath = new Path();
        mRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view with no width or height has nothing to show, and createBitmap would throw.
        if (width <= 0 || height <= 0) {
            return;
        }

        // The offscreen bitmap and mask path are rebuilt only when the size changes.
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mBitmap);
            mRect.set(0, 0, width, height);
            mPath.reset();
            mPath.addRect(mRect, Path.Direction.CW);

            // The rectangle and the rounded rectangle are wound in opposite directions, so under
            // the default non-zero fill the path covers only the corners outside the rounded
            // shape.
            mPath.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CCW);
        }

        // The last frame is cleared first, so it does not show through transparent areas.
        mBitmap.eraseColor(Color.TRANSPARENT);
        super.draw(mCanvas);
        // DST_OUT clears the corner pixels that the path covers in what was drawn.
        mCanvas.drawPath(mPath, mPaint);
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

  /**
   * 设置ImageView为圆角
     * @param context 上下文
     * @param widthDip 宽
     * @param heightDip 高
     */
    public void setRoundAngle(Context context, int widthDip, int heightDip) {
        roundWidth = widthDip;
        roundHeight = heightDip;

        // The arguments are scaled by density through init, which also makes a new canvas, so the
        // bitmap and the mask are rebuilt on the next draw.
        init(context, null);
        mBitmap = null;
    }
}
