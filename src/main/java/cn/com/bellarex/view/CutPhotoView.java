/*
 * Draws a half-transparent black overlay over the whole view with a transparent circle, 260 px
 * across, punched out at its centre. On every measure it takes the spec sizes, rebuilds the
 * overlay into an offscreen bitmap, and onDraw just paints that bitmap. Two static BigDecimal
 * helpers do the halving of sizes.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

public class CutPhotoView extends View {
	/** 除法运算默认精度 */   
    private static final int DEF_DIV_SCALE = 10;
    
    private int width, height;
    
    private float radius;
    
    private PointF center = new PointF();
    
    private boolean isFinishInit = false;
	private Paint mCirclePaint;
	private Bitmap mMaskBitmap;
	private Canvas mCanvas;
	private Paint bitmapPaint;
	public final static int RENT_LENGTH = 260;
	
	
	public CutPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CutPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutPhotoView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		// init runs on each measure pass, so a new mask bitmap is allocated every time the view is
		// measured.
		setScreenWH(widthMeasureSpec, heightMeasureSpec);
		init();
	}
	
	private void setScreenWH(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses spec sizes, not measured sizes; Bitmap.createBitmap throws for zero width or
		// height, so the specs must be nonzero.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	private void init() {
		center.x = (float)div(width, 2);
		center.y = (float)div(height, 2);
		// The literal 260 matches RENT_LENGTH, giving a 130 px radius.
		radius = (float)div(260, 2);
		mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setDither(true);
		// DST_OUT erases the destination where the circle is drawn, turning the filled mask
		// transparent inside the circle.
		mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mCanvas = new Canvas();
		mCanvas.setBitmap(mMaskBitmap);
		// 0x7F alpha is about half opacity black, filled before the circle so the circle has
		// something to erase.
		mCanvas.drawColor(0x7F000000);
		mCanvas.drawCircle(center.x, center.y, radius, mCirclePaint);
	}
	 /** 
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 
     * 定精度，以后的数字四舍五入。 
     * 
     * @param v1 被除数 
     * @param v2 除数 
     * @param scale 表示需要精确到小数点以后几位。 
     * @return 两个参数的商 
     */
    public static double div(double v1, double v2, int scale){
        // A negative scale is rejected; scale 0 rounds to a whole number.
        if (scale < 0){ 
            throw new IllegalArgumentException(
                "The scale must be a positive integer or zero"); 
        } 
        // Double.toString gives the shortest decimal text, so 0.1 becomes exactly 0.1 rather than
        // its binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up at the given scale, so div(1, 3) gives 0.3333333333; a zero divisor makes
        // BigDecimal throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    /** 
     * 提供（相对）精确的除法运算，精确范围为小数点以后10位， 以后的数字四舍五入。 
     * 
     * @param v1 被除数 
     * @param v2 除数 
     * @return 两个参数的商 
     */
    public static double div(double v1, double v2){
        return div(v1, v2, DEF_DIV_SCALE);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paints the prebuilt mask at the origin; it depends on onMeasure having run first to
		// create mMaskBitmap.
		canvas.drawBitmap(mMaskBitmap, 0, 0, bitmapPaint);
	}

}
