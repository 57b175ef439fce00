/*
 * Shows a picture, whose file path comes in the launching intent, inside a CropView. When the
 * title-bar button is pressed after the touch has been released, the cropped bitmap is scaled to
 * 180 by 180 pixels and sent as PNG bytes in a set-portrait action while a progress dialog is
 * shown. The response goes to showHint, which reads a status code. On 200 it stores the portrait,
 * evicts cached copies, broadcasts the change to other screens and to the home-screen widget, then
 * finishes with RESULT_OK. Any other code shows a failure toast and leaves the screen open.
 */
package cn.com.bellarex.fetionwidget.portraitwidget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseActivity;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.BitmapUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseActivity {

	private static final String TAG = "CropActivity";

	/**
	 * Broadcast action sent after a successful upload so that screens showing the user's picture
	 * can reload it.
	 */
	public static final String ACTION_USER_PORTRAIT_CHANGED = "cn.com.bellarex.activity.ShowPhotoImageActivity";

	/**
	 * Intent extra key holding the file path of the image to crop; it is read once in onCreate.
	 */
	public static final String PHOTO_PATH = "cn.com.bellarex.widget.headportrait.ui.CropActivity.PHOTO_PATH";

	private LinearLayout cropLayout;
	private CropView cropView;
	private Button cropBtn;
	private boolean DEBUG = true;

	/**
	 * Created in onCreate after the button listener is attached but before any click can arrive,
	 * so the listener can show it.
	 */
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (DEBUG)
			Log.e(TAG, "onCreate");
		Intent intent = getIntent();
		String path = intent.getStringExtra(PHOTO_PATH);

		setContentView(R.layout.appwidget_headportrait_crop);
		cropLayout = (LinearLayout) findViewById(R.id.crop_layout);
		// The CropView gets the path directly and is added in code rather than declared in the
		// layout.
		cropView = new CropView(this, path);
		cropLayout.addView(cropView);
		cropBtn = (Button) LayoutInflater.from(this).inflate(R.layout.widget_style_button, null);
		cropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while getActionUp returns false, so nothing is uploaded in
				// the middle of a drag.
				if (cropView.getActionUp()) {
					mProgressDialog.show();
					uploadPortrait(cropView.getCrop());
				}
			}
		});
		// The inflated button is handed to the base activity to be placed in the window title.
		requestWindowTitle(false, cropBtn);
		setTitle("图片预览");

		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 对话框取消
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (DEBUG)
			Log.e(TAG, "onCreate");
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (DEBUG)
			Log.e(TAG, "onPause");
		// Dismissing on pause keeps the dialog from outliving a hidden screen; the later result
		// dismisses it only if it is still showing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (DEBUG)
			Log.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG)
			Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	private void uploadPortrait(Bitmap bmap) {
		// Target side length. Any crop, whatever its shape, is scaled to exactly 180x180; for
		// example, 360x240 gives scale factors 0.5 and 0.75.
		int c = 180;
		if (bmap != null) {
			int width = bmap.getWidth();
			int height = bmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale((float) c / (float) width, (float) c
					/ (float) height);
			final Bitmap backMap = Bitmap.createBitmap(bmap, 0, 0, width,
					height, matrix, true);
			ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 60 does not change the output.
			backMap.compress(Bitmap.CompressFormat.PNG, 60, baoStream);
			byte[] bos = baoStream.toByteArray();
			Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_SET_USERPORTRAIT");
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SET_USERPORTRAIT", bos);
			// The base activity's sendAction hands the response to showHint together with the
			// scaled bitmap, which is final so the callback can capture it.
			sendAction(intent, new ActionCallback() {
				@Override
				public void onActionResult(Intent response) {
					showHint(response, backMap);
				}
			});
		} else {
			// A null crop, reported to the user as the image being out of the area, ends the wait
			// without sending anything.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ToastUtil.makeText(this,
					R.string.activity_editusername_image_out_area, 0).show();
		}
	}

	/**
	 * 处理返回结果
	 */
	private void showHint(Intent response, Bitmap backMap) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A missing status code defaults to -1 and so takes the failure branch, like any code
		// other than 200.
		int val = response.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
		switch (val) {
		case 200:// 成功

			Config.UserConfig.saveAvatar(backMap);

			// The avatar is saved twice, through the user config and as a public PNG named by user
			// id; both cache entries, and all of the loader's copies (clearAll, its only eviction), are
			// evicted so later loads read the new files.
			File file = new File(Config.getPublicDir(Config.portraitDir), Config.getUserId() + Config.pngSuffix);
			BitmapUtils2.saveBitmap(backMap, Bitmap.CompressFormat.PNG, file);
			LauncherApplication launcherApplication = (LauncherApplication) getApplication();
			if (launcherApplication != null) {
				launcherApplication.evictBitmap(file.getAbsolutePath());
				launcherApplication.evictBitmap(Config.UserConfig.getAvatarFile().getAbsolutePath());
			}
			ImageLoader2.getInstance(getApplication()).clearAll();
			// 发通知给个人/好友信息界面,修改显示图片
			Intent intent = new Intent(ACTION_USER_PORTRAIT_CHANGED);
			sendBroadcast(intent);

			// 发通知给桌面widget部件
			Bitmap portraitbitmap = backMap;
			Context etContext = this;
			ImageView createPortraitImageView = PortraitUpdatedService.createPortraitImageView(etContext);
			// The widget copy is rounded for the widget's image view with 150. From here on
			// backMap refers to this rounded bitmap, not the 180x180 one saved above.
			backMap = BitmapUtils2.toRoundedBitmapForView(portraitbitmap, createPortraitImageView, 150);

			File destfile = new File(PortraitUpdatedService.portraitTempPath);
			// The rounded portrait is written to the service's temp path and also sent as bytes in
			// the broadcast below.
			BitmapUtils2.saveBitmap(backMap, Bitmap.CompressFormat.PNG, destfile);

			Intent intentWidgetHead = new Intent();
			intentWidgetHead.putExtra("cn.com.bellarex.portrait",
					BitmapUtils2.compressToBytes(backMap, Bitmap.CompressFormat.PNG));
			intentWidgetHead.setAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
			sendBroadcast(intentWidgetHead);


			// Only the success path sets RESULT_OK and closes; on failure the user stays on the
			// crop screen and can retry.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			ToastUtil.makeText(this,
					R.string.activity_editusername_toast_fail, 0).show();
			break;
		}
	}
}
