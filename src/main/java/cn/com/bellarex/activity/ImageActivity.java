/*
 * Displays one image in one of three modes chosen by the intent action. Show mode loads a local
 * file. Edit mode re-encodes a picked image and returns the new path. Download mode asks a message
 * logic component for the full image and then displays it. Each load runs in an AsyncTask whose
 * pre and post steps switch the progress overlay, title button and ImageView on the UI thread.
 * Once shown, showMiddle centers the bitmap by translating the shared matrix; onTouch and the
 * gesture listener then drag and zoom that matrix, and a long press can copy the image's file into
 * the camera folder.
 */
package cn.com.bellarex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.launcher.DensityUtil;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.File;

/**
 * The activity is the image view's touch listener, so the matrix, mode and bounds fields below are
 * shared by onTouch, the gesture listener and the bound helpers.
 */
public class ImageActivity extends BaseActivity implements OnTouchListener {

	public final static String ACTION_EDIT = "ACTION_EDIT";// 图片编辑
	public final static String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";// 图片在会话的窗口下载
	public final static String ACTION_SHOW = "ACTION_SHOW";// 显示图片
	public final static String EXTRA_URI = "EXTRA_URI";// 显示的图片Uri(PATH)
	public final static String EXTRA_URI_THUMBNAIL = "EXTRA_URI_THUMBNAIL"; // 显示的图片缩略图Uri(PATH)
	public final static String EXTRA_EDITED_URI = "EXTRA_EDITED_URI";// 返回编辑->结果

	/**
	 * Built once when the class loads; saved copies keep their source file's name inside this
	 * folder.
	 */
	private final static String SAVE_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";// 存放照片的目录

	private String mAction; // 需要做的操作
	private String mEditedUri; // 编辑之后的地址
	private String mUri; // 需要加载的图片地址
	private String mUriThumbnail; // 需要缩略图的图片地址
	private View mView;
	private ImageView mImageView; // 展示图片的控件
	private ProgressBar mProgressBar; // 进程条
	/**
	 * Set by showMiddle and read only by the zoom-out limit in onTouch.
	 */
	private int mBitmapOriginWidth;
	private int mBitmapOriginHeight;
	/**
	 * Drawable bounds, null until showMiddle runs; while null, inTheImageViewArea returns false,
	 * so no drag can start before an image is shown.
	 */
	private Rect mBitmapRect;
	private AsyncTask<?, ?, ?> mAsyncTask; // 异步加载任务
	private Button mButton;
	/**
	 * matrix is the live image matrix and savedMatrix a snapshot taken when a gesture starts;
	 * every move rebuilds matrix from the snapshot, so deltas never pile up.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; each pinch move divides the new spacing by
	 * it.
	 */
	float oldDist = 1f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	Bitmap mBitmap;
	int width, height;
	String messageUserId = "";
	private GestureDetector mGestureDetector;
	private String mBigImagePath;
	private AsyncTask<?, ?, ?> mSaveIamgeSyncTask;
	private Bitmap mDownloadBitmap = null;
	/**
	 * Screen edge minus image edge for left, right, top and bottom, captured at touch-down; the
	 * sign pattern tells getOffsetX and getOffsetY which edge to pull back on release.
	 */
	private int[] pos = new int[4];
	/**
	 * Filled with the display size in onCreate and used as the clamping area.
	 */
	private Rect Screen = new Rect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The action is read before super.onCreate so the no-title request comes first; edit mode
		// keeps its title. The intent must carry an action, as a null one throws here.
		mAction = getIntent().getAction();
		if (!mAction.equals(ACTION_EDIT)) {
			requestWindowNoTitle(true);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		mView = findViewById(R.id.image_layer);
		mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		mImageView.setOnTouchListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		getWindowManager().getDefaultDisplay().getRectSize(Screen);
		// The button is inflated without a parent and handed to the title bar by
		// requestWindowTitle below.
		mButton = (Button) LayoutInflater.from(this).inflate(R.layout.widget_style_button, null);
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAsyncTask != null) {

					mAsyncTask.cancel(true);
				}
				if (ACTION_EDIT.equals(mAction)) {
					// Records a stats event keyed by the conversation screen type; types other
					// than 2, 3 and 4 record nothing.
					switch (BaseConversationUiActivity.mTypeOfActivity) {
					case 2:
						EventStats.onEvent(11517040001l);
						break;
					case 3:
						EventStats.onEvent(11519060001l);
						break;
					case 4:
						EventStats.onEvent(11525060001l);
						break;
					}
					// mEditedUri holds the scaled copy's path, set by the edit load only after
					// both files were written.
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_EDITED_URI, mEditedUri));
					finish();
				}
				else if (ACTION_SHOW.equals(mAction)) {
					finish();
				}
				else if (ACTION_DOWNLOAD.equals(mAction)) {

				}
			}
		});
		requestWindowTitle(false, mButton);
		mUri = getIntent().getStringExtra(EXTRA_URI);
		mUriThumbnail = getIntent().getStringExtra(EXTRA_URI_THUMBNAIL);
		// Starts as the passed path; download mode replaces it with the downloaded path or the
		// thumbnail, and SaveDownload copies whatever it holds.
		mBigImagePath = mUri;
		if (ACTION_SHOW.equals(mAction)) {// 查看图片
			mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected void onPreExecute() {
					mButton.setEnabled(false);
					mProgressBar.setVisibility(View.VISIBLE);
					mView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					// The thumbnail file is decoded as a placeholder while the full image loads in
					// the background.
					mImageView.setImageDrawable(new BitmapDrawable(mUriThumbnail));
				}

				@Override
				protected Bitmap doInBackground(Void... params) {
					return loadImage(params);
				}

				@Override
				protected void onPostExecute(Bitmap result) {

					showResult(result);
				}

				protected Bitmap loadImage(Void... params) {
					Bitmap MyBitmap = null;
					// A null or empty path gives a null bitmap, which showResult reports with a
					// toast before finishing.
					if (!TextUtils.isEmpty(mUri)) {
						MyBitmap = BitmapUtils2.loadBitmap(new File(mUri));
					}

					return MyBitmap;
				}

				protected void showResult(Bitmap bitmap) {
					mButton.setEnabled(true);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
						showMiddle(mImageView, mBitmap);
						mProgressBar.setVisibility(View.GONE);
						mView.setVisibility(View.GONE);
					}
					else {
						mProgressBar.setVisibility(View.GONE);
						mView.setVisibility(View.GONE);

						ToastUtil.makeText(ImageActivity.this, R.string.activity_image_show_failed, Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			}.execute();
		}
		else if (ACTION_EDIT.equals(mAction)) {// 图片编辑
			mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected void onPreExecute() {
					mButton.setEnabled(false);
					mProgressBar.setVisibility(View.VISIBLE);
					mView.setVisibility(View.VISIBLE);
					// The image stays hidden until the scaled copy is ready, unlike show mode,
					// which shows the thumbnail first.
					mImageView.setVisibility(View.GONE);
				}

				@Override
				protected Bitmap doInBackground(Void... params) {
					return loadImage(params);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					showResult(result);
				}

				protected Bitmap loadImage(Void... params) {
					Bitmap bitmap = null;
					if (!TextUtils.isEmpty(mUri)) {
						String extension = FileUtils.getExtension(mUri);
						if (!TextUtils.isEmpty(extension)) {
							extension = extension.toLowerCase();
						}
						String time = String.valueOf(System.currentTimeMillis());
						// Both files share one millisecond timestamp, so the scaled copy and the
						// thumbnail pair up by name. The extension is lower-cased but may be
						// empty, which gives a name ending in ".".
						File file2 = new File(Config.getPublicDir(Config.messageImageDir), time + Config.bigSuffix + "." + extension);
						File file = new File(Config.getPublicDir(Config.messageImageDir), time + "." + extension);
						// The thumbnail (sent whole as the message's preview) is made only after
						// scaling succeeds. Because of the short-circuit, a failed scale leaves
						// mEditedUri unset and returns null.
						if (BitmapUtils2.compressFile(new File(mUri), file2) && BitmapUtils2.saveThumbnail(file2, file)) {
							mEditedUri = file2.getAbsolutePath();
							bitmap = BitmapUtils2.loadBitmap(file2);
						}
					}
					return bitmap;
				}

				protected void showResult(Bitmap bitmap) {
					mButton.setEnabled(true);
					mImageView.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
						showMiddle(mImageView, bitmap);
						// Removing the listener fixes the edit preview: no drag, zoom,
						// tap-to-close or long press.
						mImageView.setOnTouchListener(null);
						mProgressBar.setVisibility(View.GONE);
						mView.setVisibility(View.GONE);
					}
					else {
						mProgressBar.setVisibility(View.GONE);
						mView.setVisibility(View.GONE);
						ToastUtil.makeText(ImageActivity.this, R.string.activity_image_show_failed, Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			}.execute();
		}
		else if (ACTION_DOWNLOAD.equals(mAction)) {
			mButton.setEnabled(false);
			mButton.setText(R.string.image_priview_title_save);
			mProgressBar.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageDrawable(new BitmapDrawable(mUriThumbnail));
			// The download is requested by action name through sendAction, forwarding the
			// conversation id from the incoming intent; the reply carries the stored image path.
			Intent intent = new Intent("cn.com.bellarex.logic.MessageLogic.ACTION_DOWNLOAD_IMAGE");
			intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID", getIntent().getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID"));
			sendAction(intent, new ActionCallback() {

				@Override
				public void onActionResult(Intent result) {
					mButton.setEnabled(true);
					mBigImagePath = result.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH");
					// An empty path skips the full load and falls back to the thumbnail already on
					// screen.
					if (!TextUtils.isEmpty(mBigImagePath)) {
						mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {

							@Override
							protected Bitmap doInBackground(Void... params) {
								return loadImage(params);
							}

							@Override
							protected void onPostExecute(Bitmap result) {
								showResult(result);
							}

							protected Bitmap loadImage(Void... params) {
								Bitmap MyBitmap = null;
								MyBitmap = BitmapUtils2.loadBitmap(new File(mBigImagePath));
								return MyBitmap;
							}

							protected void showResult(Bitmap bitmap) {

								if (bitmap != null) {
									// Only with MATRIX scale type does the ImageView draw through
									// the matrix set by showMiddle and the gestures.
									mImageView.setScaleType(ScaleType.MATRIX);
									mImageView.setImageBitmap(bitmap);
									showMiddle(mImageView, bitmap);
									mProgressBar.setVisibility(View.GONE);
									mView.setVisibility(View.GONE);
									// Kept so onBackPressed can drop the reference.
									mDownloadBitmap = bitmap;
								}
								else {
									mProgressBar.setVisibility(View.GONE);
									mView.setVisibility(View.GONE);
									ToastUtil.makeText(ImageActivity.this, R.string.activity_image_show_failed, Toast.LENGTH_SHORT).show();
									finish();
								}
							}

						}.execute();
					}
					else {
						mImageView.setScaleType(ScaleType.MATRIX);
						mProgressBar.setVisibility(View.GONE);
						mView.setVisibility(View.GONE);
						// The thumbnail becomes the source that SaveDownload copies.
						mBigImagePath = mUriThumbnail;
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Both background tasks are cancelled so their post steps don't touch a finishing
		// activity; edit mode then reports a cancelled result.
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
		if (mSaveIamgeSyncTask != null) {
			mSaveIamgeSyncTask.cancel(true);
		}
		if (mDownloadBitmap != null) {
			mDownloadBitmap = null;
		}
		if (ACTION_EDIT.equals(mAction)) {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Every event goes to the gesture detector first, so tap, double-tap and long-press
		// detection run alongside drag and zoom.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A drag starts only when the finger lands inside the image's current on-screen
				// rectangle, and the edge bounds are taken before any move.
				if (inTheImageViewArea(event.getX(), event.getY())) {
					initImageBounds();
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Spacing of 10px or less leaves the mode unchanged, which avoids dividing by a
				// near-zero distance later.
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				view.setImageMatrix(matrix);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				if (view != null && view.getDrawable() != null) {
					mBitmapRect = view.getDrawable().getBounds();
					// Worked example: screen 0..720, image 0..720 at touch-down gives pos[0]=0 and
					// pos[1]=0; dragging right by 100 leaves left=100 and right=820, so getOffsetX
					// returns -100 and the image snaps back.
					matrix.postTranslate(getOffsetX(), getOffsetY());
					view.setImageMatrix(matrix);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				}
				else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						float[] values = new float[9];
						matrix.getValues(values);
						// For example, fingers moving from 200px to 300px apart give a scale of
						// 1.5 around the midpoint.
						float scale = newDist / oldDist;
						if (scale > 1.0) {
							// Zoom-in goes on while the x-scale before this step is below 4.
							if (!(values[Matrix.MSCALE_X] >= 4)) {
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
						else if (scale != 1.0 && scale < 1.0) {
							// Images wider than 260px may shrink only while their scaled width or
							// height is still at least 260px. Smaller images may not shrink below
							// their original scale of 1.
							if (mBitmapOriginWidth > 260) {
								// Worked example: with an origin width of 1000, a current scale of
								// 0.3 gives 300, which is at least 260, so the shrink step is
								// applied.
								if (values[Matrix.MSCALE_X] * mBitmapOriginWidth >= 260 || values[Matrix.MSCALE_X] * mBitmapOriginHeight >= 260) {
									matrix.set(savedMatrix);
									matrix.postScale(scale, scale, mid.x, mid.y); // 縮小
								}
							}
							else {
								if (!(values[Matrix.MSCALE_X] <= 1)) {
									matrix.set(savedMatrix);
									matrix.postScale(scale, scale, mid.x, mid.y); // 縮小
								}
							}
						}
					}
				}
				// The matrix is applied on every move, even when mode is NONE.
				view.setImageMatrix(matrix);
				break;
		}
		return true;
	}

	/**
	 * *key:移动边界计算用，用于防止图片被拉离屏幕的外面 *length:4(左，右，上，下) 根据图片坐标计算屏幕坐标的差值
	 */

	private void initImageBounds() {
		// Matrix values 2 and 5 are the x and y translation and value 0 the x scale; right and
		// bottom use that one scale for both axes.
		float[] mValues = new float[9];
		matrix.getValues(mValues);
		float left = mValues[2];
		float top = mValues[5];
		float right = left + (mValues[0] * mBitmapRect.width());
		float bottom = top + (mValues[0] * mBitmapRect.height());
		pos[0] = (int) (Screen.left - left);
		pos[1] = (int) (Screen.right - right);
		pos[2] = (int) (Screen.top - top);
		pos[3] = (int) (Screen.bottom - bottom);
	}

	/**
	 * 计算要移动的X值 如果左右边界都在屏幕里面，就不用动。 如果左边界在屏幕边界外边，就把左边界拉回屏幕边界，此时pos[0]<0,
	 * pos[1]>0,就取正向移动的偏移量 如果右边界在屏幕边界外边，就把右边界拉回屏幕边界，此时pos[0]>0, pos[1]<0,就取反向移动的偏移量
	 * 
	 */
	private int getOffsetX() {
		int x = 0;
		float[] mValues = new float[9];
		matrix.getValues(mValues);
		float left = mValues[2];
		float top = mValues[5];
		float right = left + (mValues[0] * mBitmapRect.width());
		float bottom = top + (mValues[0] * mBitmapRect.height());
		// This branch means the image fitted inside the screen width at touch-down, so any edge
		// that crossed the screen edge is pulled back inside.
		if (pos[1] >= 0 && pos[0] <= 0) {
			if (Screen.left - left > 0) {
				x = (int) (Screen.left - left);
			}
			else if (Screen.right - right < 0) {
				x = (int) (Screen.right - right);
			}
		}
		else if (pos[1] <= 0 && pos[0] >= 0) {
			if (Screen.left - left < 0) {
				x = (int) (Screen.left - left);
			}
			else if (Screen.right - right > 0) {
				x = (int) (Screen.right - right);
			}
		}
		return x;
	}

	private int getOffsetY() {
		int y = 0;
		float[] mValues = new float[9];
		matrix.getValues(mValues);
		float left = mValues[2];
		float top = mValues[5];
		float right = left + (mValues[0] * mBitmapRect.width());
		float bottom = top + (mValues[0] * mBitmapRect.height());
		// Same pattern as getOffsetX for the vertical edges, checking bottom before top.
		if (pos[3] >= 0 && pos[2] <= 0) {
			if (Screen.bottom - bottom < 0) {
				y = (int) (Screen.bottom - bottom);
			}
			else if (Screen.top - top > 0) {
				y = (int) (Screen.top - top);
			}
		}
		else if (pos[3] <= 0 && pos[2] >= 0) {
			if (Screen.bottom - bottom > 0) {
				y = (int) (Screen.bottom - bottom);
			}
			else if (Screen.top - top < 0) {
				y = (int) (Screen.top - top);
			}
		}
		return y;
	}

	private boolean inTheImageViewArea(float x, float y) {

		if (mBitmapRect == null) {
			return false;
		}
		float[] mValues = new float[9];
		matrix.getValues(mValues);
		float left = mValues[2];
		float top = mValues[5];
		float right = left + (mValues[0] * mBitmapRect.width());
		float bottom = top + (mValues[0] * mBitmapRect.height());
		// Half-open bounds; the left<right and top<bottom checks reject a collapsed or mirrored
		// rectangle.
		return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
	}

	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are used, so a third finger has no effect.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		// The midpoint is the pivot for pinch scaling.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void showMiddle(ImageView view, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int startX = 0;
		int startY = 0;
		// Width and height are 0 before layout; then the display size, less a fixed 66px in
		// height, is used.
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		mBitmapOriginWidth = bitmap.getWidth();
		mBitmapOriginHeight = bitmap.getHeight();
		mBitmapRect = view.getDrawable().getBounds();
		if (viewWidth <= 0 || viewHeight <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			viewWidth = dm.widthPixels;
			viewHeight = dm.heightPixels - 50 - 16;
		}
		if (viewWidth > 0 && viewHeight > 0) {
			startX = viewWidth / 2 - bitmap.getWidth() / 2;
			startY = viewHeight / 2 - bitmap.getHeight() / 2;
			// The offset is added to whatever the matrix already holds rather than replacing it;
			// e.g. a 720x1200 view and a 400x300 bitmap give startX=160 and startY=450.
			matrix.postTranslate(startX, startY);
			view.setImageMatrix(matrix);
		}

	}

	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Stores the 1.5× dp size, in pixels, into the width and height fields; the bitmap is
		// stretched to it only when both sides are under 200px, otherwise it is returned
		// unchanged.
		this.width = DensityUtil.dipToPx(this, (float) (width * 1.5));
		this.height = DensityUtil.dipToPx(this, (float) (height * 1.5));
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) this.width / w);
		float scaleHeight = ((float) this.height / h);
		matrix.postScale(scaleWidht, scaleHeight);
		if (w < 200 && h < 200) {
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			return newbmp;
		}
		else {
			return bitmap;
		}
	}

	/**
	 * Receives the events onTouch passes to mGestureDetector.
	 */
	class MyGestureListener extends SimpleOnGestureListener {

		/**
		 * The scale is read before the matrix is reset to savedMatrix, and each call scales the
		 * snapshot by 1.5 about the tap point, so repeated calls within one double tap give the
		 * same result.
		 */
		public boolean onDoubleTapEvent(MotionEvent e) {
			if (inTheImageViewArea(e.getX(), e.getY())) {
				float x = e.getX();
				float y = e.getY();
				float[] values = new float[9];
				matrix.getValues(values);
				matrix.set(savedMatrix);
				if (values[Matrix.MSCALE_X] < 4) {
					matrix.postScale(1.5f, 1.5f, x, y);
					mImageView.setImageMatrix(matrix);
				}
			}
			return super.onDoubleTapEvent(e);
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap closes the viewer; edit mode never gets here once its image
			// is shown.
			finish();
			return super.onSingleTapConfirmed(e);
		}

		public void onLongPress(MotionEvent e) {
			// Long press only acts in download and show modes, records a stats event by
			// conversation type, and offers a menu whose first item saves.
			if (ACTION_DOWNLOAD.equals(mAction) || ACTION_SHOW.equals(mAction)) {
				switch (BaseConversationUiActivity.mTypeOfActivity) {
				case 2:
					EventStats.onEvent(11517040002l);
					break;
				case 3:
					EventStats.onEvent(11519060002l);
					break;
				case 4:
					EventStats.onEvent(11525060002l);
					break;
				}
				new AlertDialogF.AlertDialogBuilder(ImageActivity.this).setTitle(R.string.activity_userinfo_edit_photo_title).setItems(R.array.edit_userinfo_photo_choose, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							SaveDownload();
							break;
						default:
							break;
						}
					}
				}).create(R.style.FetionTheme_Dialog_Alert).show();
			}
			super.onLongPress(e);
		}
	}

	public void SaveDownload() {
		// Storage must be mounted and have free space before any copy; each failure shows its own
		// toast.
		if (AppUtils.isSdCardMounted()) {
			if (AppUtils.hasFreeSpace()) {
				// A non-null load task means a load was started, so mBigImagePath is copied on a
				// background thread.
				if (mAsyncTask != null) {
					if (mBigImagePath != null) {
						mSaveIamgeSyncTask = new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								return saveImage(params);
							}

							@Override
							protected void onPreExecute() {

							}

							@Override
							protected void onPostExecute(Boolean result) {

								showSaveResult(result);
							}

							protected Boolean saveImage(Void... params) {
								Boolean b = false;
								File file = new File(mBigImagePath);
								if (file.exists()) {
									File file2 = new File(SAVE_PATH, file.getName());
									// An existing file with the same name counts as saved and is
									// not overwritten.
									if (file2.exists()) {
										b = true;
									}
									else {
										// A missing source file leaves b false, which shows the
										// failure toast.
										b = FileUtils.writeBytes(file2, FileUtils.readBytes(file), false);
									}

								}

								return b;
							}

							protected void showSaveResult(Boolean saved) {
								if (saved) {
									ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_save_image_success), Toast.LENGTH_SHORT).show();
								}
								else {
									ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_save_image_fail), Toast.LENGTH_SHORT).show();
								}
							}

						}.execute();
					}
				}
				else {
					// With no load task the thumbnail is copied on the UI thread; if it doesn't
					// exist, no toast is shown.
					File file = new File(mUriThumbnail);
					if (file.exists()) {
						File file2 = new File(SAVE_PATH, file.getName());
						if (file2.exists()) {
							ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_save_image_success), Toast.LENGTH_SHORT).show();
						}
						else {
							boolean flag = FileUtils.writeBytes(file2, FileUtils.readBytes(file), false);
							if (flag)
								ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_save_image_success), Toast.LENGTH_SHORT).show();
							else
								ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_save_image_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			else {
				ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_space_not_enough), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			ToastUtil.makeText(ImageActivity.this, getString(R.string.toast_nosdcard_image_error_alert), Toast.LENGTH_SHORT).show();
		}
	}
}
