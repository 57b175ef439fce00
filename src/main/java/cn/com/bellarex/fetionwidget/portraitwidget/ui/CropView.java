package cn.com.bellarex.fetionwidget.portraitwidget.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.com.bellarex.util.BitmapUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows an image under a translucent mask with a circular hole. The image can be
 * dragged and pinch-zoomed; {@link #getCrop()} returns the part inside the circle.
 */
public class CropView extends View {
	private static final String TAG = "CropView";

	private static final int IMG_BITMAP_ID = 0;
	private static final int MASK_BITMAP_ID = 0;
	private static final int CROP_BITMAP_ID = 0;
	private static Map<Integer, SoftReference<Bitmap>> LocalImgMap = new HashMap<Integer, SoftReference<Bitmap>>();

	private boolean DEBUG = true;

	private Canvas mCanvas;
	private Paint bitmapPaint; // paint for drawing bitmaps
	private Paint mCirclePaint; // paint that cuts the circle out of the mask

	private static final float MAX_SCALE = 10.0f;
	private float INIT_SCALE = 1f;
	private float MIN_SCALE = 1f;
	private float currScale = 1f; // current scale of the image

	private static final int DEF_DIV_SCALE = 10;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private float oldDist; // finger distance when the second pointer went down
	private Matrix matrix; // current image transformation
	private Matrix savedMatrix; // transformation at the start of a gesture

	private PointF start = new PointF(); // start point of a drag
	private PointF mid = new PointF(); // midpoint between two fingers
	private PointF center = new PointF();

	private int SCREEN_W;
	private int SCREEN_H;
	private float radius; // radius of the crop circle
	private int diameterI; // diameter of the crop circle (int)
	private float diameterF; // diameter of the crop circle (float)

	private Bitmap mImgBitmap; // image to be cropped
	private Bitmap mCropBitmap; // cropped part of the image
	private Bitmap mMaskBitmap; // translucent mask with the circular hole

	private boolean hasInitedBitmap = false;

	private RectF img = new RectF(); // position of the image on screen
	private RectF restrictArea;

	private int bitmapHeight;
	private int bitmapWidth;

	private String photoPath;
	private Context context;
	private boolean firstInvoke = true;

	private boolean isActionUp = true;

	public CropView(Activity context, String photoPath) {
		super(context);
		if (DEBUG)
			Log.d(TAG, ">>>>>>>>> CropView Constructor ");
		this.context = context;
		this.photoPath = photoPath;
	}

	public CropView(Context context) {
		super(context);
	}

	public CropView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Initializes the circle, paints and bitmaps on the first measure pass,
	 * once the view size is known.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setScreenWH(widthMeasureSpec, heightMeasureSpec);
		
		// The first-measure guard runs initialization only once, even though onMeasure can be
		// called repeatedly.
		synchronized (this) {
			if (firstInvoke) {
				firstInvoke = false;
				// Keeps onDraw and onTouchEvent idle until the background decode finishes.
				hasInitedBitmap = false;
				initCircle();
				initPaint();
				initBitmap();
			}
		}
	}

	private void setScreenWH(int widthMeasureSpec, int heightMeasureSpec) {
		int specSize_Widht = MeasureSpec.getSize(widthMeasureSpec);
		int specSize_Heigth = MeasureSpec.getSize(heightMeasureSpec);
		if (DEBUG)
			Log.i(TAG, "---setScreenWH---" + "**** specSize_Widht "
					+ specSize_Widht + " * specSize_Heigth   *****"
					+ specSize_Heigth);
		SCREEN_W = specSize_Widht;
		SCREEN_H = specSize_Heigth;
	}

	private void initCircle() {
		center.x = (float) div(((double) SCREEN_W), 2);
		center.y = (float) div(((double) SCREEN_H), 2);
		// The circle spans 90% of the width, e.g. a 1080 pixel view gives radius 486 and diameter
		// 972.
		radius = (float) (SCREEN_W * 0.45);
		// Truncated to size the crop bitmap; diameterF keeps the fraction for scale comparisons.
		diameterI = (int) (radius * 2);
		diameterF = radius * 2;

	}

	private void initPaint() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setDither(true);
		// DST_OUT clears the mask where the circle is drawn
		mCirclePaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	private void initBitmap() {
		mMaskBitmap = Bitmap.createBitmap(SCREEN_W, SCREEN_H,
				Bitmap.Config.ARGB_8888);
		try {
			initCompressImage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This placeholder uses the integer diameter; getCrop replaces it.
		mCropBitmap = Bitmap.createBitmap(diameterI, diameterI,
				Bitmap.Config.ARGB_8888);
	}

	// Decodes the photo in the background, then sets up matrix and mask
	private void initCompressImage() {
		// An empty or null path, or a failed decode, leaves hasInitedBitmap false, so the view
		// draws nothing and ignores touches.
		if (!TextUtils.isEmpty(photoPath)) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return decodeFromPath(params);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// Runs on the UI thread, so the fields it sets can be read by onDraw and
					// onTouchEvent without more locking.
					applyBitmap(result);
				}

				protected Bitmap decodeFromPath(Void... params) {
					File f = new File(photoPath);
					// 400x400 is the target size passed to the sampled decode.
					return BitmapUtils.decodeSampledFile(photoPath, 400, 400);
				}

				protected void applyBitmap(Bitmap bitmapFromPath) {
					if (bitmapFromPath != null) {
						SoftReference<Bitmap> softRef = LocalImgMap
								.get(IMG_BITMAP_ID);
						System.gc();

						// The view keeps a strong reference itself; the static map holds only a
						// soft one under key 0.
						mImgBitmap = bitmapFromPath;
						softRef = new SoftReference<Bitmap>(mImgBitmap);
						LocalImgMap.put(IMG_BITMAP_ID, softRef);
						initMatrix();
						if (DEBUG)
							Log.i(TAG, ">>>>>>>onPostExecute"
									+ "    initMatrix <<<<<<<< ");
						// Must follow initCircle, since the area is built from center and radius.
						setRestrictRecF();
						drawMaskBitmap();
						hasInitedBitmap = true;
						invalidate();
					}
				}
			}.execute();
		}
	}

	private void initMatrix() {
		matrix = new Matrix();
		savedMatrix = new Matrix();

		bitmapWidth = mImgBitmap.getWidth();
		bitmapHeight = mImgBitmap.getHeight();
		// Fit the image to the view width first, e.g. a 400 pixel wide image on a 1080 pixel view
		// gives scale 2.7.
		INIT_SCALE = (float) div(((double) SCREEN_W), bitmapWidth);

		// the scaled image must be at least as tall as the crop circle
		if ((float) bitmapHeight * INIT_SCALE < diameterF) {
			INIT_SCALE = (float) div(((double) diameterF), bitmapHeight);
		}
		currScale = INIT_SCALE;
		// Depends on bitmapWidth and bitmapHeight, so it must come after they are read.
		this.MIN_SCALE = getMinScale();

		if (DEBUG)
			Log.i(TAG, ">>>>>>> initMatrix <<<<<<<<    currScale  =  " + currScale);
		if (DEBUG)
			Log.d(TAG, ">>>>>>> screenWidth = " + SCREEN_W
					+ "  ,   screenHeight = " + SCREEN_H + "  ,  bitmapWidth = "
					+ bitmapWidth + "   ,   bitmapHeight = " + bitmapHeight
					+ "  ,  initScale = " + INIT_SCALE);
		matrix.setScale(INIT_SCALE, INIT_SCALE);

		// center the image vertically
		if (SCREEN_H > bitmapHeight * INIT_SCALE) {
			matrix.postTranslate(
					0,
					(float) div(
							((double) (SCREEN_H - bitmapHeight * INIT_SCALE)),
							2));
		}
	}

	/**
	 * Smallest scale at which the image still covers the crop circle.
	 */
	private float getMinScale() {
		// The larger of the two ratios makes the shorter side at least as long as the diameter.
		float minScale = Math.max(
				(float) div(((double) diameterF), bitmapWidth),
				(float) div(((double) diameterF), bitmapHeight));

		return minScale;
	}

	private void drawMaskBitmap() {
		mCanvas = new Canvas();
		mCanvas.setBitmap(mMaskBitmap);
		// 0x7F alpha dims everything outside the circle to about half.
		mCanvas.drawColor(0x7F000000);

		mCanvas.drawCircle(center.x, center.y, radius, mCirclePaint);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (DEBUG)
			Log.d(TAG, ">>>>>>>>> onDraw ");
		if (hasInitedBitmap) {
			// The image goes first, so the mask darkens it everywhere except inside the circle.
			canvas.drawBitmap(this.mImgBitmap, matrix, bitmapPaint);
			canvas.drawBitmap(this.mMaskBitmap, 0, 0, bitmapPaint);
		}

		super.onDraw(canvas);
	}

	/**
	 * Drags the image with one finger and zooms it with two.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		float dx = 0;
		float dy = 0;

		if (DEBUG)  Log.e(TAG, ">>>>>>>>> onTouchEvent");

		if (hasInitedBitmap == false) {
			if (DEBUG)
				Log.e(TAG, ">>>>>>>>> onTouchEvent" + " hasInitedBitmap = "
						+ hasInitedBitmap);
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (DEBUG)
					Log.d(TAG, ">>>>>>>>> ACTION_DOWN ");
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				setActionUp(false);
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Pointers closer than 10 pixels are ignored, which also keeps the division by
				// oldDist away from near-zero values.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				setActionUp(false);
				break;
			case MotionEvent.ACTION_UP:
				if (DEBUG) Log.d(TAG, ">>>>>>>>> ACTION_UP ");
				
				if (mode == DRAG) {
					float[] vs = new float[9];
					matrix.getValues(vs);
					
					float[] vs_pre = new float[9];
					savedMatrix.getValues(vs_pre);
					if (DEBUG) {
						Log.d(TAG, ">>>>>>>>> ACTION_UP   matrix    ");
						Log.d(TAG, ">>>>>>>>> ACTION_UP   MTRANS_X  =  " + vs[2]);
						Log.d(TAG, ">>>>>>>>> ACTION_UP   MTRANS_Y  =  " + vs[5]);
						Log.d(TAG, ">>>>>>>>> ACTION_UP   savedMatrix    ");
						Log.d(TAG, ">>>>>>>>> ACTION_UP   MTRANS_X  =  " + vs_pre[2]);
						Log.d(TAG, ">>>>>>>>> ACTION_UP   MTRANS_Y  =  " + vs_pre[5]);
					}
					// The rectangle is built from translate plus size times scale; this holds
					// because the matrix only ever scales and translates.
					img.set(vs[2], vs[5], vs[2] + bitmapWidth * vs[0], vs[5] + bitmapHeight * vs[4]);
					if (DEBUG)
						Log.d(TAG, ">>>>>>>>> ACTION_UP " + "<<<<<<<<<<" + " "
								+ "Img Position" + " = " + img.toShortString());

					currScale = vs[Matrix.MSCALE_X];
					if (DEBUG)
						Log.d(TAG, ">>>>>>>>> ACTION_UP " + "<<<<<<<" + "      "
								+ "currScale" + " =  " + currScale);

					// move the image back so that it covers the crop circle
					if (img.left > restrictArea.left) {
						dx = restrictArea.left - img.left;
						if (DEBUG)   
							Log.d(TAG, ">>>>>>>>> ACTION_UP " + "<<<<<<<<<<"
									+ " " + "img.left > restrictArea.left"
									+ "\tWARNING  dx = " + dx);
					} else if (img.right < restrictArea.right) {
						if (DEBUG)
							Log.d(TAG, ">>>>>>>>> ACTION_UP " + "<<<<<<<<<<" + " " + "img.right < restrictArea.right" + "\tWARNING");
						dx = restrictArea.right - img.right;
					}
					if (img.top > restrictArea.top) {
						dy = restrictArea.top - img.top;
					} else if (img.bottom < restrictArea.bottom) {
						dy = restrictArea.bottom - img.bottom;
					}

					matrix.postTranslate(dx, dy);

				}
				setActionUp(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (DEBUG)
					Log.d(TAG, ">>>>>>>>> ACTION_MOVE ");
				if (mode == DRAG) {
 					// Each move restarts from the matrix saved at ACTION_DOWN, so offsets are
 					// measured from the start point and do not build up.
 					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);

					if (DEBUG)
						Log.d(TAG, ">>>>>>>>> " + "dx =  " + (event.getX() - start.x) + "   dy = " + (event.getY() - start.y));
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);

						// A ratio against the distance at finger-down, e.g. going from 200 to 300
						// pixels gives 1.5.
						float tScale = (float) div(newDist, oldDist);
						matrix.postScale(tScale, tScale, mid.x, mid.y);
					}
				}
				setActionUp(false);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Runs before mode is reset, because checkScale acts only in ZOOM mode.
				checkScale();
				mode = NONE;
				setActionUp(true);
				break;  
			default:
				break;
			
			}
			
			invalidate();
			handled = true;
		}
		return handled;
	}

	// distance between the first two pointers
	private float spacing(MotionEvent event) {      
		float x = event.getX(0) - event.getX(1); 
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// midpoint between the first two pointers
	private void midPoint(PointF point, MotionEvent event) {  
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}  

	/**
	 * After a zoom, keeps the scale between MIN_SCALE and MAX_SCALE.
	 */
	protected void checkScale() {

		float[] vs = new float[9];
		matrix.getValues(vs);
		if (mode == ZOOM) { 
			if (DEBUG)
				Log.d(TAG, ">>>>>>>  checkScale   ");
			if (vs[Matrix.MSCALE_X] < MIN_SCALE) {
				// setScale drops the translation, so center() repositions the image afterwards.
				matrix.setScale(MIN_SCALE, MIN_SCALE);
				center();
			} else if (vs[Matrix.MSCALE_X] > MAX_SCALE) {
				// Going past the maximum undoes the whole gesture and returns to the matrix from
				// before the zoom.
				matrix.set(savedMatrix);
				center();
			}
		}
	}

	
	protected void center() {
		center(true, true);
	}  

	/**
	 * Centers the image where it is smaller than the view and removes gaps at
	 * the edges where it is larger.
	 */
	private void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;
		if (vertical) {
			// e.g. an image 800 pixels tall in a 1920 pixel view gets its top moved to 560.
			if (height < SCREEN_H) {
				deltaY = (SCREEN_H - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < SCREEN_H) {
				deltaY = SCREEN_H - rect.bottom;
			}
		}
		if (horizontal) {
			if (width < SCREEN_W) {
				deltaX = (SCREEN_W - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < SCREEN_W) {
				deltaX = SCREEN_W - rect.right;
			}

		}
		matrix.postTranslate(deltaX, deltaY);
	}

	// bounding square of the crop circle
	private void setRestrictRecF() {
		restrictArea = new RectF(center.x - radius, center.y - radius, center.x
				+ radius, center.y + radius);

		if (DEBUG)
			Log.d(TAG, "restrictRecF = " + restrictArea.toShortString());
	}

	/**
	 * Returns the part of the image inside the crop circle, scaled to 190x190,
	 * or null if no image is loaded.
	 */
	public Bitmap getCrop() {

		if (mImgBitmap == null) {
			return null;
		}else {
			if (DEBUG) {
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "Width = " + " " + mImgBitmap.getWidth());
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "Height = " + " " + mImgBitmap.getHeight());
			}

			float[] vs = new float[9];
			matrix.getValues(vs);
			img.set(vs[2], vs[5], vs[2] + bitmapWidth * vs[0],
					vs[5] + bitmapHeight * vs[4]);
			currScale = vs[Matrix.MSCALE_X];

			if (DEBUG) {
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "img.left = " + " " + img.left);
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "img.top = " + " " + img.top);
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "values[Matrix.MSCALE_X]" + " = " + " " + vs[0]);
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "---------------------------------------------  ");

				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "radius" + " =   " + radius + "    " + "diameterF"
						+ "  " + "=  " + diameterF + " , " + "diameterI"
						+ " = " + diameterI);
				Log.d(TAG,
						">>>>>>>>> getCrop " + "<<<<<<<" + "      "
								+ "restrictArea.left - img.left" + " =   "
								+ Math.abs((int) (restrictArea.left - img.left)));
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "restrictArea.top - img.top" + " =   "
						+ Math.abs((int) (restrictArea.top - img.top)));
			}

			// crop size and position in the coordinates of the source bitmap
			int cropBitmapWidth = (int)(div((double)diameterF, currScale));
			if (DEBUG)
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "cropBitmapWidth" + " =  " + cropBitmapWidth);

			// An image edge that lies inside the circle gives a negative offset, which is clamped
			// to zero, so createBitmap gets a valid x.
			int cropBitmapX = (int) div(Math.max(0f, restrictArea.left - img.left),currScale);
			int cropBitmapY = (int) div(Math.max(0f, restrictArea.top - img.top),currScale);
			
			// shrink the crop until it fits inside the source bitmap
			while (cropBitmapX + cropBitmapWidth > mImgBitmap.getWidth()) {
				if (DEBUG) Log.e(TAG, ">>>>>>>>> getCrop "+ "<<<<<<<" + "      "+ "cropBitmapX + cropBitmapWidth" + "(" + (cropBitmapX + cropBitmapWidth) + ")"+ " > " + "mImgBitmap.getWidth()" + "(" + mImgBitmap.getWidth()+ ")");
				cropBitmapWidth--;
			}
			while (cropBitmapY + cropBitmapWidth > mImgBitmap.getHeight())  {
				if (DEBUG) Log.e(TAG, ">>>>>>>>> getCrop "+ "<<<<<<<" + "      "+ "cropBitmapY + cropBitmapWidthF" + "(" + (cropBitmapY + cropBitmapWidth) + ")"+ " > " + "mImgBitmap.getHeight()" + "(" + mImgBitmap.getHeight()+ ")");
				cropBitmapWidth--;
			}
			
			if (DEBUG) {
				Log.e(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "x" + " =  " + cropBitmapX + " +" + " " + "width" + " = "
						+ cropBitmapWidth + "  is" + "  " + (cropBitmapX + cropBitmapWidth) );
				Log.e(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "
						+ "mCropBitmap.getWidth()" + " =  "
						+ mCropBitmap.getWidth());
				Log.e(TAG,
						">>>>>>>>> getCrop " + "<<<<<<<" + "      "
								+ "mImgBitmap.getWidth()" + " =  "
								+ mImgBitmap.getWidth());
			}

			// currScale is read from the current matrix above, so the size and offsets match the
			// scale shown on screen.
			mCropBitmap = Bitmap.createBitmap(mImgBitmap, cropBitmapX,cropBitmapY, cropBitmapWidth, cropBitmapWidth);
			if (DEBUG) {
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "+ "Width = " + " " + mCropBitmap.getWidth());
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "+ "Height = " + " " + mCropBitmap.getHeight());
			}
			Bitmap headPic = null;
			// The output is always 190x190 whatever size was cut from the source.
			headPic = Bitmap.createScaledBitmap(mCropBitmap, 190, 190, true);
			
			if (DEBUG)
				Log.d(TAG, ">>>>>>>>> getCrop " + "<<<<<<<" + "      "+ "---------------------------------------------  ");
		
			return headPic;
		}
	}

	  
	public static double div(double v1,double v2){ 
		// Ten decimal places, e.g. div(1080, 2) = 540.0 and div(380, 400) = 0.95.
		return div(v1,v2,DEF_DIV_SCALE); 
	}
	    
	/** 
	 * Divides v1 by v2, rounding half up to the given number of decimal places.
	 *
	 * @param v1 dividend
	 * @param v2 divisor
	 * @param scale number of decimal places, must not be negative
	 * @return the rounded quotient
	 */ 
	public static double div(double v1,double v2,int scale){ 
		if(scale<0){ 
			throw new IllegalArgumentException( 
		    "The scale must be a positive integer or zero"); 
	    } 
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
	    BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		// Goes through Double.toString, so 0.1 divides as 0.1 rather than its binary expansion; a
		// zero divisor throws ArithmeticException, and NaN or infinite arguments throw
		// NumberFormatException.
		return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	  
	/**
	 * getActionUp reports true only when no finger is down after an up or pointer-up event.
	 */
	private void setActionUp(boolean isActionUp){
		this.isActionUp = isActionUp;
	}
	
	public boolean getActionUp(){ 
		return isActionUp;

	}
}
