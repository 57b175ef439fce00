/*
 * Lets the user pick a new portrait image, either by taking a photo or by choosing one from a
 * gallery app, and then hands that image to CropActivity. onCreate only shows a chooser dialog.
 * Each choice launches an external activity for a result, and onActivityResult routes the answer
 * by request code. A camera shot is written to a file whose path is kept in a static field until
 * the camera returns, while a gallery pick is resolved to a file path from the returned intent.
 * Both paths end in startPhotoCrop. The activity finishes once cropping succeeds, or when the
 * dialog, the camera or the gallery is cancelled.
 */
package cn.com.bellarex.fetionwidget.portraitwidget.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.activity.BaseConversationUiActivity;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.File;

/**
 * 
 * 1.获得图像（照相或者从图库中获得）
 * 
 * 2.发送给cropActivity
 */
public class TakePhotoActivity extends Activity {

	private AlertDialog alertDialog;
	private AlertDialogF alertDialogF;
	private static final String TAG = "TakePhotoActivity";

	private boolean DEBUG = true;
	
	/**
	 * Path of the file the camera is told to write to. It is set just before the camera is
	 * launched and read back when the result arrives. Being static, it stays set across instances
	 * of this activity within the same process.
	 */
	private static String mCameraPicturePath;

	/**
	 * Request codes that onActivityResult switches on, so each value must stay distinct.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照

	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	private File mCameraPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set, so the dialog is the only UI and every way of closing it without
		// a choice finishes the activity.
		showSelectDialogF();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG){
		Log.e(TAG, "onActivityResult   requestCode = "+requestCode+"   resultCode = "+resultCode);
		}
		// Only RESULT_OK moves the flow forward. Any other result finishes the activity, except a
		// cancelled crop, which reopens the gallery.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 若拍照成功，进入裁剪图片的方法
				if(DEBUG){
				Log.e(TAG, "onActivityResult   mCameraPicturePath  =  "+mCameraPicturePath);
				}
				// The camera wrote the full image to the file given as EXTRA_OUTPUT, so the stored
				// path is used here and the returned intent is ignored.
				startPhotoCrop(mCameraPicturePath);
				
				break;
			case PHOTO_REQUEST_GALLERY:// 若选择图片成功，进入裁剪图片的方法
				if (resultCode == RESULT_OK && data != null
						&& data.getData() != null) {
					String imgPath = BitmapUtils2.getImagePathFromIntent(this, data);
					// An empty path means the returned item could not be turned into a file path.
					// An event is recorded according to the static mTypeOfActivity value (2, 3 or
					// 4; other values record nothing) and a toast is shown. The method then
					// returns without finishing, so this activity stays open and
					// super.onActivityResult is skipped.
					if(TextUtils.isEmpty(imgPath)){
						switch (cn.com.bellarex.activity.BaseConversationUiActivity.mTypeOfActivity) {
						case 2:
							EventStats.onEvent(11517040003L);
							break;
						case 3:
							EventStats.onEvent(11519060003L);
							break;	
						case 4:
							EventStats.onEvent(11525060003L);
							break;
						default:
							break;
						}
						ToastUtil.makeText(this,R.string.toast_conversation_send_picture_format, Toast.LENGTH_SHORT).show();
						return;
					}
					
					startPhotoCrop(imgPath);
				}
				break;
			case PHOTO_REQUEST_CUT:// 若裁剪图片成功，结束当前Activity
				// The crop succeeded, so this activity is done.
				finish();
				break;
			}
		} else {
			if (requestCode == PHOTO_REQUEST_CUT) {
				// A cancelled crop goes back to the gallery for another pick, even when the image
				// came from the camera.
				startActivityGallery();
				return;
			}
			/**
			 * 拍照被取消时直接结束
			 */
			if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
				finish();
				return;
			}

			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param photoPath 图片路径
	 */
	private void startPhotoCrop(String photoPath) {
		Intent intent = new Intent(this, CropActivity.class);
		// The path travels as a string extra under this exact key, so CropActivity must read it
		// with the same string. Its answer comes back under PHOTO_REQUEST_CUT.
		intent.putExtra("cn.com.bellarex.widget.headportrait.ui.CropActivity.PHOTO_PATH", photoPath);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 
	 * @Description: 弹出框AlertDialogF，选择拍照或图库
	 */
	private void showSelectDialogF() {
		// The order of the items fixes the which values below: 0 starts the camera and 1 opens the
		// gallery.
		alertDialogF = new AlertDialogF.AlertDialogBuilder(this)
				.setTitle("设置头像")
				.setItems(new CharSequence[] {"拍照", "选择本地照片", },new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							startActivityCamera();
							break;
						case 1:
							startActivityGallery();
							break;
						}
					}
				}).create();
		// This resource title replaces the literal title given to the builder.
		alertDialogF.setTitle(R.string.set_user_photo);
		
		// 开放触摸回馈响应，返回键直接关闭dialog
		alertDialogF.setCancelable(true);
		// 点击dialog外部时直接关闭dialog
		alertDialogF.setCanceledOnTouchOutside(true);
		// 添加dialog关闭事件响应
		alertDialogF.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// finish当前Activity
				finish();
			}
		});

		alertDialogF.show();
		
		// 添加监听事件，用于相应实体键(这里是返回键)消息
		// 在按键按下时直接关闭窗口
		alertDialogF.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 回退键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 关闭窗口
					dialog.dismiss();
					// finish当前Activity
					finish();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 
	 * @Description: 弹出框AlertDialog，选择拍照或图库
	 */
	private void showSelectDialog() {
		// Same chooser built with the platform AlertDialog and a literal title. onCreate calls
		// showSelectDialogF rather than this method.
		alertDialog = new AlertDialog.Builder(this) 
				.setItems(new String[] {"拍照", "选择本地照片", }, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							startActivityCamera();
							break;
						case 1:
							startActivityGallery();
							break;
						}
					}
				}).create();
		alertDialog.setTitle("设置头像");

		// 开放触摸回馈响应，返回键直接关闭dialog
		alertDialog.setCancelable(true);
		// 点击dialog外部时直接关闭dialog
		alertDialog.setCanceledOnTouchOutside(true);

		// 添加dialog关闭事件响应
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// finish当前Activity
				finish();
			}
		});

		alertDialog.show();

		// 添加监听事件，用于相应实体键(这里是返回键)消息
		// 在按键按下时直接关闭窗口
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 回退键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 关闭窗口
					dialog.dismiss();
					// finish当前Activity
					finish();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 启动拍照
	 */
	private void startActivityCamera() {
		// 判断内存卡是否存在及其容量，若不足则不启动拍照
		if (AppUtils.isSdCardMounted()) {
			// Both the card check and the space check must pass before any file is created. Each
			// failure only shows a toast and launches nothing.
			if (AppUtils.hasFreeSpace()) {
				try {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// A millisecond timestamp names the file, so shots taken in different
					// milliseconds get different names.
					String name = System.currentTimeMillis() + Config.jpgSuffix;
					mCameraPicture = new File(Config.getPublicDir(Config.portraitDir), name);
					
					//确保目录存在
					FileUtils.ensureParentDir(mCameraPicture);
					// The camera app writes the image to this file URI. The path is stored before
					// launching because onActivityResult reads it back to start the crop.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraPicture));
					mCameraPicturePath = mCameraPicture.getPath();
					if (DEBUG) {
						Log.e(TAG, "startActivityCamera   mCameraPicturePath  =  "+mCameraPicturePath);
					}
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				} catch (android.content.ActivityNotFoundException e) {
					// The literal 1 matches the value of Toast.LENGTH_LONG, and the 0 used below
					// matches Toast.LENGTH_SHORT.
					ToastUtil.makeText(this,
							getString(R.string.setting_open_camera_fail),
							1).show();
				}
			} else {
				ToastUtil.makeText(this, R.string.toast_space_not_enough,
						0).show();
			}
		} else {
			ToastUtil.makeText(this, R.string.toast_nosdcard_alert,
					0).show();
		}
	}

	/**
	 * 启动图库
	 */
	private void startActivityGallery() {
		try {
			Intent intent;
			String model = Build.MODEL;//手机型号
			if(DEBUG){
				Log.e(TAG, "model is "+model);
			}
			
			String GT_N7108 = "GT-N71";
					
			// Models whose name starts with GT-N71 get ACTION_PICK on the external image store.
			// All other models get ACTION_GET_CONTENT limited to image types, which any image
			// provider can answer.
			if(model.startsWith(GT_N7108)){	
												
				intent = new Intent(Intent.ACTION_PICK, 
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				
			}else{
			    intent = new Intent(Intent.ACTION_GET_CONTENT); // 作用是打开手机相册和各个第三方图库
				intent.setType("image/*"); // 查看类型
			}
			
			   startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			 
		} catch (android.content.ActivityNotFoundException e) {
			// When no app handles the intent, the exception is only printed, so no result arrives
			// and the activity stays open.
			e.printStackTrace();
		}
	}

}
