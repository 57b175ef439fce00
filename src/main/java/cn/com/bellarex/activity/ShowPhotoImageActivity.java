/*
 * Shows a picture, loaded in the background from a file path passed in the launching intent, lets
 * the user drag and pinch-zoom it behind a 260-pixel square centred in mCutPhotoView, and uploads
 * the part under that square as a 180×180 PNG portrait. Every touch event rebuilds the shared
 * matrix, which changeImageLocal clamps against the square before onTouch applies it to
 * mImageView. The title-bar button calls getBitmap, which intersects the square with the image's
 * on-screen rectangle from the same matrix and cuts that area from the view's drawing cache. The
 * result goes out through sendAction, and showHint then saves the portrait, evicts caches and
 * broadcasts on status 200, or shows a failure toast.
 */
package cn.com.bellarex.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.view.CutPhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 
 * 大画面显示图片，提供照片裁剪功能
 * 
 */
public class ShowPhotoImageActivity extends BaseActivity implements
        OnTouchListener {

    /**
     * Broadcast action sent by showHint after the portrait was accepted, before the widget update
     * broadcast.
     */
    public static final String ACTION_USER_PORTRAIT_CHANGED = "cn.com.bellarex.activity.ShowPhotoImageActivity";

    private final String fTag = "ShowPhotoImageActivity";
    private ImageView mImageView;
    CutPhotoView mCutPhotoView;
    Button mButtonOkView;
    /**
     * matrix is the live transform of mImageView; savedMatrix is its snapshot at the start of a
     * drag or pinch, so each move rebuilds from the snapshot instead of compounding on the
     * previous move.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    private int mStatusBarHeight;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    /**
     * start is the finger position at ACTION_DOWN, mid the pivot between two fingers, and oldDist
     * their distance at ACTION_POINTER_DOWN, which each zoom move divides into.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private Bitmap bitmap;
    private File mPictureFile;

    /**
     * Unscaled bitmap size, set in showMiddle and used only to decide whether shrinking is
     * allowed.
     */
    private int mBitmapOriginWidth;
    private int mBitmapOriginHeight;
    private ProgressDialogF mProgressDialog;
    /**
     * Drawable bounds in unscaled pixels; multiplied by the matrix scale and offset by its
     * translation to get the image's rectangle in view coordinates.
     */
    Rect mBitmapRect;
    /**
     * Both rectangles are created lazily: the crop square at the first ACTION_DOWN, the image
     * rectangle at the first changeImageLocal call.
     */
    private BoundsRect mCutPhotoViewRectangle;
    private BoundsRect mImageViewRectangle;

    String messageUserId = "";

    
    /**
     * Type 1 or 2 selects which loader runs; DATA carries the file path of the picture.
     */
    public static final String EXTERA_IMAGE_TYPE = "cn.com.bellarex.ShowPhotoImageActivity.IMAGETYPE";
    public static final String EXTERA_SHOW_IMAGE_DATA = "cn.com.bellarex.activity.ShowPhotoImageActivity.DATA";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init progressDialog
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mProgressDialog
                .setMessage(getString(R.string.activity_editusername_progress_dialog_body));

        setContentView(R.layout.activity_userinfo_showphoto);
        setTitle(R.string.activity_image_lable);

        mCutPhotoView = (CutPhotoView) findViewById(R.id.cutphotoview);

        mImageView = (ImageView) findViewById(R.id.showimage);
        mImageView.setOnTouchListener(this);
        // The OK button lives in the custom title bar through requestWindowTitle below, not in the
        // content layout.
        mButtonOkView = (Button) LayoutInflater.from(this).inflate(
                R.layout.widget_style_button, null);
        mButtonOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // getBitmap returns null when no picture is shown or the image and crop square do
                // not overlap, which leads to the toast below.
                Bitmap bitmapB = getBitmap();
                if (bitmapB != null) {
                    int width = bitmapB.getWidth();
                    int height = bitmapB.getHeight();
                    int finalBitmapWidth = 180;
                    int finalBitmapHeight = 180;
                    // Each axis is scaled on its own, so a cut area of 260×200 gets 180/260≈0.69
                    // and 180/200=0.9 and is stretched into a square.
                    float scaleWidth = ((float) finalBitmapWidth) / width;
                    float scaleHeight = ((float) finalBitmapHeight) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    final Bitmap bitmapC = Bitmap.createBitmap(bitmapB, 0, 0,
                            width, height, matrix, true);
                    
                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 60 here.
                    bitmapC.compress(CompressFormat.PNG, 60, ba);
                    byte[] by = ba.toByteArray();
                    final Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_SET_USERPORTRAIT");
                    intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SET_USERPORTRAIT", by);
                    // The callback receives the reply intent; showHint dismisses the progress
                    // dialog and reads the status code.
                    sendAction(intent, new ActionCallback() {
						
						@Override
						public void onActionResult(Intent data) {
							showHint(data,bitmapC);
						}
					});
                } else {
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    ToastUtil.makeText(ShowPhotoImageActivity.this,
                            R.string.activity_editusername_image_out_area,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        requestWindowTitle(false, mButtonOkView);
        
        messageUserId = getIntent().getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");

        // A missing type gives -1 and falls to default, leaving the view empty with the OK button
        // still usable.
        switch (getIntent().getIntExtra(EXTERA_IMAGE_TYPE, -1)) {
		case 1:
			final String path = getIntent().getStringExtra(EXTERA_SHOW_IMAGE_DATA);
			// An empty or absent path ends the activity at once for type 1.
			if (TextUtils.isEmpty(path)) {
				finish();
				break;
			}
			new AsyncTask<Void, Void, Bitmap>(){

				@Override
				protected Bitmap doInBackground(Void... params) {
					// Only type 1 stores the file in mPictureFile, so only that picture is deleted
					// in onDestroy.
					mPictureFile = new File(path);
					return BitmapUtils2.loadBitmap(mPictureFile);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					showBitmap(result);
				}
				
				protected void showBitmap(Bitmap result){
					// A failed load leaves mBitmapRect null, so touches start no drag and OK only
					// shows the out-of-area toast.
					if (result != null) {
						mImageView.setImageBitmap(result);
						showMiddle(mImageView, result);
						}
					}
			}.execute();
			break;
		case 2:
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					  // Same loading as type 1, but the file is not kept, so onDestroy leaves it
					  // in place.
					  return BitmapUtils2.loadBitmap(new File(getIntent().getStringExtra(EXTERA_SHOW_IMAGE_DATA)));
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					showBitmap(result);
				}
				
				protected void showBitmap(Bitmap result){
					if (result != null) {
						mImageView.setImageBitmap(result);
						showMiddle(mImageView, result);
					}
				}
				
			}.execute();
			break;
		default:
			break;
		}

    }

    /**
     * Centres the bitmap by translating the matrix by half the size difference: a 300×200 bitmap
     * in a 480×700 view moves by (90, 250). As it post-translates, it must run once per loaded
     * bitmap; before layout the view size is 0, so the display size minus the 66-pixel title and
     * spacer height is used instead.
     */
    private void showMiddle(ImageView imageView,Bitmap bitmap){
    	
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		mBitmapOriginWidth = bitmap.getWidth();
		mBitmapOriginHeight = bitmap.getHeight();
		mBitmapRect = imageView.getDrawable().getBounds();
		
		if (viewWidth <= 0 || viewHeight <= 0) {
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    viewWidth = dm.widthPixels;
		    viewHeight = dm.heightPixels - 50 /* 去掉自定义的title栏50高 */
		            - 16 /* 两边的弹簧条高16 */;
		}
		if (viewWidth > 0 && viewHeight > 0) {
		    int translateX = viewWidth / 2 - bitmap.getWidth() / 2;
		    int translateY = viewHeight / 2 - bitmap.getHeight() / 2;
		    matrix.postTranslate(translateX, translateY);
		    imageView.setImageMatrix(matrix);
		}
    	
    }
    
    /**
     * Skips null and already recycled bitmaps, so calling it twice is harmless.
     */
    private void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The picture file is deleted before the base class tears down.
        FileUtils.delete(mPictureFile);
        super.onDestroy();
        recycle(bitmap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        // Masking drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger changed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            // Built once at the first touch, when mCutPhotoView has been laid out; the BoundsRect
            // constructor calls updateBounds, so the square is computed here and never refreshed.
            if (mCutPhotoViewRectangle == null) {
                mCutPhotoViewRectangle = new BoundsRect() {

                    @Override
                    void updateBounds() {
                        int viewWidth = mCutPhotoView.getWidth();
                        int viewHeight = mCutPhotoView.getHeight();
                        // With a 480-pixel-wide view the square spans x 110 to 370.
                        this.left = (viewWidth - 260) / 2;
                        this.top = (viewHeight - 260) / 2;
                        this.right = (viewWidth - 260) / 2
                                + 260;
                        this.bottom = (viewHeight - 260) / 2
                                + 260;
                        
                        if (DebugLog.enabled) {
                            DebugLog.log(fTag, "(" + left + "," + top + ") ---- (" + right + "," + bottom + ")");
                        }
                    }
                };
            }

            // A drag starts only when the finger lands on the image; elsewhere mode stays NONE and
            // moves only run the clamp.
            if (inTheImageViewArea(event.getX(), event.getY())) {
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
            }

            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; the remaining finger does not drag until a new
            // ACTION_DOWN.
            mode = NONE;
            if (view != null && view.getDrawable() != null)
                mBitmapRect = view.getDrawable().getBounds();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:

            oldDist = spacing(event);
            // Fingers closer than 10 pixels are ignored so the zoom ratio does not come from a
            // tiny, unstable distance.
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:

            if (mode == DRAG) {
                // Rebuilding from the snapshot makes the translation the total offset from the
                // touch-down point.
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - start.x, event.getY()
                        - start.y); // 平移
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > 10f) {
                    float tempScala[] = new float[9];
                    matrix.getValues(tempScala);
                    // The ratio is measured against the pointer-down distance: fingers moving from
                    // 150 to 225 pixels apart give 1.5, applied to the snapshot around mid.
                    float tScale = newDist / oldDist;
                    if (tScale > 1) {
                        // Index 0 is the x scale; enlarging is allowed only while the current
                        // scale, before this step, is under 3.
                        if (tempScala[0] < 3/* 限制最大支持3倍放大 */) {
                            matrix.set(savedMatrix);
                            matrix.postScale(tScale, tScale, mid.x, mid.y);// 縮放
                        }

                    } else if (tScale == 1) {

                    } else if (tScale < 1) {
                        /* 上次计算只有要被缩小图片的宽比裁剪区的宽大才能缩小,否则没必要缩小 */
                        if (mBitmapOriginWidth > 260) {
                            // A wide image may shrink while its scaled width or height is still at
                            // least 260: width 400 at scale 0.7 gives 280 and is allowed, at 0.6
                            // it gives 240 and depends on the height.
                            if ((tempScala[0] * mBitmapOriginWidth) >= 260
                                    || (tempScala[0] * mBitmapOriginHeight) >= 260) {
                                matrix.set(savedMatrix);
                                matrix.postScale(tScale, tScale, mid.x, mid.y);// 縮放
                            }
                        } else {
                            // An image at most 260 wide may shrink only while its current scale is
                            // above 1.
                            if (tempScala[0] <= 1) {
                            } else {
                                matrix.set(savedMatrix);
                                matrix.postScale(tScale, tScale, mid.x, mid.y);// 縮放
                            }

                        }

                    }
                }
            }
            // The clamp runs after every move, including drag and a zoom step that was refused.
            changeImageLocal();
            break;
        }
        // The matrix is applied on every event, so the clamp's corrections appear immediately.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Edges are in mImageView pixel coordinates. The constructor calls the abstract updateBounds,
     * so each anonymous subclass fills its edges on creation; width is set only by the image
     * rectangle.
     */
    abstract class BoundsRect {
        float left;
        float top;
        float right;
        float bottom;
        int width;

        public BoundsRect() {
            updateBounds();

        }

        abstract void updateBounds();
    }

    /**
     * Distance between the first two pointers; callers use it only in pointer-down and zoom
     * states, where two pointers exist.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Stores the midpoint of the first two pointers in the given point, reused as the zoom pivot.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Intersects the crop square with the image rectangle. With the square at (110,220)-(370,480)
     * and the image at (50,300)-(450,600), the cut is (110,300)-(370,480), 260×180 pixels, later
     * scaled to 180×180.
     */
    private Bitmap getBitmap() {

        int leftC, topC, rightC, bottomC;
        int leftD, topD, rightD, bottomD;
        Bitmap bitmap = null;
        if (mBitmapRect != null) {
            getBarHeight();
            // The cache holds mImageView as drawn, in the same coordinates the matrix translations
            // use.
            Bitmap screenBt = takeScreenShot();
            int viewWidth = mCutPhotoView.getWidth();
            int viewHeight = mCutPhotoView.getHeight();

            leftC = (viewWidth - 260) / 2;
            topC = (viewHeight - 260) / 2;
            rightC = (viewWidth - 260) / 2 + 260;
            bottomC = (viewHeight - 260) / 2 + 260;

            float tempScala[] = new float[9];
            matrix.getValues(tempScala);
            // Matrix indices 2 and 5 are the x and y translation; only the x scale is used for
            // both sides because every zoom step scales both axes equally.
            leftD = (int) tempScala[2];
            topD = (int) tempScala[5];
            rightD = (int) (tempScala[2] + mBitmapRect.width() * tempScala[0]);
            bottomD = (int) (tempScala[5] + mBitmapRect.height() * tempScala[0]);

            int leftE = Math.max(leftC, leftD);
            int topE = Math.max(topC, topD);
            int rightE = Math.min(rightC, rightD);
            int bottomE = Math.min(bottomC, bottomD);

            // An empty intersection or missing cache leaves the result null.
            if (leftE < rightE && topE < bottomE && screenBt != null) {
                bitmap = Bitmap.createBitmap(screenBt, leftE, topE,
                        rightE - leftE, bottomE - topE);
            }

        }
        return bitmap;
    }

    /**
     * The top of the visible display frame is the height taken by the status bar.
     */
    private void getBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusBarHeight = frame.top;
    }

    /**
     * 获取当前屏幕的截图
     */
    private Bitmap takeScreenShot() {

        // View是你需要截图的View
        View view = mImageView;
        // The drawing cache must be enabled and built before getDrawingCache returns the current
        // rendering.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();

        return b;
    }

    private void showHint(Intent intent,Bitmap bitmap) {
    	if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
    	
    	// A missing status code gives -1 and is treated like any other failure; on failure the
    	// activity stays open so the user can try again.
    	switch (intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1)) {
		case 200:
			// Files are written and cached bitmaps for both paths, and all of the loader's copies,
			// evicted before the broadcast, so receivers reload the new portrait and not a stale
			// cached copy.
			Config.UserConfig.saveAvatar(bitmap);
			// The portrait is written under the public portrait directory, named by the user id
			// plus the PNG suffix.
			File file = new File(Config.getPublicDir(Config.portraitDir),
					Config.getUserId() + Config.pngSuffix);
			BitmapUtils2.saveBitmap(bitmap, CompressFormat.PNG, file);
			LauncherApplication mApp = (LauncherApplication) getApplication();
			if (mApp != null) {
				mApp.evictBitmap(file.getAbsolutePath());
				mApp.evictBitmap(Config.UserConfig.getAvatarFile()
						.getAbsolutePath());
			}
			ImageLoader2.getInstance(getApplication()).clearAll();

			sendBroadcast(new Intent(ACTION_USER_PORTRAIT_CHANGED));
			// /显示在Widget上
			ImageView imageView = PortraitUpdatedService.createPortraitImageView(this);
			// The widget gets a rounded copy sized for the portrait view with radius value 150,
			// both saved to the service's temp path and sent as PNG bytes.
			bitmap = BitmapUtils2.toRoundedBitmapForView(bitmap,
					imageView, 150);
			BitmapUtils2.saveBitmap(bitmap, CompressFormat.PNG, new File(
					PortraitUpdatedService.portraitTempPath));
			Intent i = new Intent();
			byte[] imgBytes = BitmapUtils2.compressToBytes(bitmap, CompressFormat.PNG);
			i.putExtra("cn.com.bellarex.portrait", imgBytes);
			i.setAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
			sendBroadcast(i);
			// Result code 116 with the original intent tells the caller the portrait changed; it
			// is set only on success.
			setResult(116, getIntent());
			finish();
			break;
		default:
			ToastUtil
					.makeText(this, R.string.activity_editusername_toast_fail,
							Toast.LENGTH_SHORT).show();
			break;
		}
    	
    }
    
    /**
     * Requires mCutPhotoViewRectangle, built at ACTION_DOWN before any move. An image wider than
     * 260 is pulled so it covers the square: left edge 130 against the square's 110 shifts it by
     * -20. A narrower image is pushed to stay inside the square. Both branches test the width
     * only, also for vertical edges.
     */
    private void changeImageLocal() {

        if (mImageViewRectangle == null) {
            // The first call computes the rectangle through the constructor; later calls refresh
            // it from the current matrix.
            mImageViewRectangle = new BoundsRect() {

                @Override
                void updateBounds() {

                    // Without drawable bounds the edges stay 0, width is 0, and the narrow-image
                    // branch applies.
                    if (mBitmapRect != null) {
                        float tempScala[] = new float[9];
                        matrix.getValues(tempScala);
                        left = tempScala[2];
                        top = tempScala[5];
                        right = left + mBitmapRect.width()
                                * tempScala[0];
                        bottom = tempScala[0] * mBitmapRect.height()
                                + top;
                        width = (int) (right - left);
                        if (DebugLog.enabled) {
                            DebugLog.log(fTag, "(" + left + "," + top + ") -- (" + right + "," + bottom + ")");
                        }
                    }

                }
            };
        } else {
            mImageViewRectangle.updateBounds();
        }
        if (DebugLog.enabled) {
            DebugLog.log(fTag, "mImageViewRectangle.rentLength ================= "
                    + mImageViewRectangle.width);
        }

        if (mImageViewRectangle.width > 260 /* 如果图片的放大或缩小到不能放入缩略窗口内，那么限制图片缩放和平的范围使缩放比例满足宽比高大的条件可以放入缩略窗口 */) {

            if (mImageViewRectangle.left > mCutPhotoViewRectangle.left) {

                matrix.postTranslate(mCutPhotoViewRectangle.left
                        - mImageViewRectangle.left, 0);
            } else if (mImageViewRectangle.right < mCutPhotoViewRectangle.right) {
                matrix.postTranslate(mCutPhotoViewRectangle.right
                        - mImageViewRectangle.right, 0);
            }

            if (mImageViewRectangle.top > mCutPhotoViewRectangle.top) {
                matrix.postTranslate(0, mCutPhotoViewRectangle.top
                        - mImageViewRectangle.top);
            } else if (mImageViewRectangle.bottom < mCutPhotoViewRectangle.bottom) {
                matrix.postTranslate(0, mCutPhotoViewRectangle.bottom
                        - mImageViewRectangle.bottom);
            }

        } else {/* 如果高比宽大，那么限制它的缩放比例不能大于宽的，让它可以放进去缩略窗口，同时让它的缩放不超过缩略窗口 */

            if (mImageViewRectangle.left < mCutPhotoViewRectangle.left) {

                matrix.postTranslate(mCutPhotoViewRectangle.left
                        - mImageViewRectangle.left, 0);

            } else if (mImageViewRectangle.right > mCutPhotoViewRectangle.right) {
                matrix.postTranslate(mCutPhotoViewRectangle.right
                        - mImageViewRectangle.right, 0);
            }

            if (mImageViewRectangle.top < mCutPhotoViewRectangle.top) {
                matrix.postTranslate(0, mCutPhotoViewRectangle.top
                        - mImageViewRectangle.top);

            } else if (mImageViewRectangle.bottom > mCutPhotoViewRectangle.bottom) {
                matrix.postTranslate(0, mCutPhotoViewRectangle.bottom
                        - mImageViewRectangle.bottom);
            }
        }

    }

    /**
     * Hit test on the image rectangle derived from the matrix, with left and top inclusive and
     * right and bottom exclusive; it returns false when no bounds are known yet.
     */
    private boolean inTheImageViewArea(float x, float y) {

        if (mBitmapRect == null)
            return false;
        float leftItem, topItem, rightItem, bottomItem;

        float tempScala[] = new float[9];
        matrix.getValues(tempScala);
        leftItem = tempScala[2];
        topItem = tempScala[5];
        rightItem = tempScala[2] + mBitmapRect.width() * tempScala[0];
        bottomItem = tempScala[5] + mBitmapRect.height() * tempScala[0];

        if ((leftItem < rightItem) && (topItem < bottomItem) && x >= leftItem
                && x < rightItem && y >= topItem && y < bottomItem) {
            return true;
        }
        return false;
    }

}
