/*
 * Lets the signed-in user edit their profile: nickname, mood text (impresa), gender, birthday,
 * region and avatar. The user's row is loaded from the content provider into a cursor that stays
 * open for the activity's life. A content observer refreshes the views from it, and the same
 * cursor is the baseline that the change checks compare against. Dialogs and child activities
 * (camera, gallery, photo cropper, location picker) update the fields and views. The confirm
 * button sends one action intent that carries only the fields that differ from the cursor, and the
 * screen finishes when the reply status is 200.
 */
package cn.com.bellarex.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.view.FetionDatePicker;

import java.io.File;

/**
 * 修改用户个人信息activity
 */
public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG="EditUserInfoActivity";
	private Button mConfirmBt;
	/**
	 * Used both as the view id of the inflated title-bar button and as a case in onClick's switch,
	 * next to the layout resource ids.
	 */
	private final int mConfirmBtId = 100;

	/**
	 * Filled from the gender string array in initViews; the gender index read from the cursor is
	 * used directly as a position in this array.
	 */
	private String[] STR_SEX = null;
	private static final String CAMERA_PICTURE_PATH = "camera_picture_path";
	private static final int REQUEST_CODE_CAMERA = 112;
	public static final int REQUEST_CODE_CUT_PHOTO_RESULT = 116;// 裁剪头像
	public static final int REQUEST_CODE_SELECT_LOCATION_RESULT = 117;// 选择地址

	
	private String mCameraPicturePath;
    private File mCameraPicture;
	private RelativeLayout mGenderLayout;
	private TextView mGenderTV;
	private EditText mNickNameET, mImpresaET;
	private ImageView mPortraitImageView;
	private ImageView miv_user_info_take_picture;

	private RelativeLayout mBirthdayLayout, mAddressLayout;
	private TextView mBirthdayTV, mAddressTV;

	private String mNickName, mAddressCode, mImpresa, mBirthday;
	/**
	 * Opened in initData and closed in onDestroy; every is*Changed check calls moveToFirst on it
	 * and reads the stored value.
	 */
	private Cursor mCursor;
	private Dialog mGenderEidtDialog;

	private Handler mHandler;

	private ImageLoader2 mFetionImageloader;

	private ProgressDialogF mProgressDialog;
	private boolean isNeedDownloadPhoto;
	/**
	 * Shared by the cursor loader, the gender dialog and isGenderChanged, so it always holds the
	 * index that confirm would send.
	 */
	private int mGenderSelectIndex = 0;
	/**
	 * 0x6f is 111, which keeps it apart from the camera (112), crop (116) and location (117)
	 * request codes in onActivityResult.
	 */
	private final int REQUEST_CODE_BROWSEIMAGE = 0x6f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after the activity was
		// recreated still has the output path to pass to the cropper.
		if (mCameraPicturePath == null && savedInstanceState != null) {
			mCameraPicturePath = savedInstanceState
					.getString(CAMERA_PICTURE_PATH);
		}
		mFetionImageloader = ImageLoader2.getInstance(getApplication());
		setContentView(R.layout.activity_edit_user_info);
		setTitle(R.string.user_message_update_infor_prompt);
		initViews();
		initData();
		// Runs after initViews because downloadPhoto needs mPortraitImageView to exist.
		loadPhoto();

	}

	private void loadPhoto() {
		downloadPhoto();
		// Re-runs downloadPhoto whenever the cache-login broadcast arrives, because the avatar row
		// may change after that login.
		mPhotoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action)) {
					DebugLog.log("EditUserInfoActivity",
							"-------receive cache login broadcast,sync photo--");
					downloadPhoto();
				}
			}
		};
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mPhotoReceiver, new IntentFilter("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE"));
	}

	private BroadcastReceiver mPhotoReceiver;

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in loadPhoto; the cursor is closed here too, so its
		// observer stops refreshing the views.
		unregisterReceiver(mPhotoReceiver);
		try {
			if (null != mCursor) {
				mCursor.close();
				mCursor = null;
			}
		} catch (Exception e1) {
			if (DebugLog.enabled) {
				DebugLog.log(TAG, e1.toString());
			}
		}
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mConfirmBt = (Button) LayoutInflater.from(this).inflate(
				R.layout.widget_style_button, null);
		mConfirmBt.setId(mConfirmBtId);
		requestWindowTitle(false, mConfirmBt);
		mConfirmBt.setOnClickListener(this);

		mPortraitImageView = (ImageView) findViewById(R.id.imageview_userinfo_portrait);
		mPortraitImageView.setOnClickListener(this);
		miv_user_info_take_picture = (ImageView) findViewById(R.id.iv_user_info_take_picture);
		miv_user_info_take_picture.setOnClickListener(this);
		// 修改昵称
		mNickNameET = (EditText) findViewById(R.id.et_id_nick_name);
		mNickNameET.setOnClickListener(this);
		// 修改心情
		mImpresaET = (EditText) findViewById(R.id.et_id_impresa);
		mImpresaET.setOnClickListener(this);
		// 用户性别信息
		mGenderLayout = (RelativeLayout) this.findViewById(R.id.layout_id_gender);
		mGenderLayout.setOnClickListener(this);
		mGenderTV = (TextView) this.findViewById(R.id.tv_id_gender);
		STR_SEX = getResources().getStringArray(R.array.str_gender);

		// 修改生日相关
		mBirthdayLayout = (RelativeLayout) findViewById(R.id.layout_id_birthday);
		mBirthdayLayout.setOnClickListener(this);
		mBirthdayTV = (TextView) findViewById(R.id.tv_id_birthday);
		// 修改地址相关
		mAddressLayout = (RelativeLayout) findViewById(R.id.layout_id_address);
		mAddressLayout.setOnClickListener(this);
		mAddressTV = (TextView) findViewById(R.id.tv_id_address);
	}

	/**
	 * 初始化数据数据
	 */
	private void initData() {

		mHandler = new Handler();
		// The user's id is appended to the user URI as a path segment, giving a cursor over that
		// single user's row.
		mCursor = getContentResolver().query(
				Uri.withAppendedPath(ProviderUris.userUri,
						String.valueOf(AccountState.getUserId())), null, null,
				null, null);

		if (mCursor != null) {
			// The observer posts to mHandler, which is created on the main thread, so requery and
			// the view updates run on the UI thread. Each refill overwrites whatever is currently
			// typed into the edit fields.
			mCursor.registerContentObserver(new ContentObserver(mHandler) {

				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					if (mCursor != null && !mCursor.isClosed()) {
						mCursor.requery();
						updateUserInfoInTime(mCursor);
						downloadPhoto();
					}
				}
			});
			updateUserInfoInTime(mCursor);
		}
	}

	/**
	 * 及时更新用户信息
	 */
	private void updateUserInfoInTime(Cursor cursor) {

		if (cursor != null && cursor.moveToFirst()) {
			mNickName = cursor.getString(cursor
					.getColumnIndex("nick_name"));
			// An empty stored nickname leaves the edit field untouched; setSelection puts the
			// caret after the last character.
			if (!TextUtils.isEmpty(mNickName)) {
				mNickNameET.setText(mNickName);
				mNickNameET.setSelection(mNickName.length());
			}

			mImpresa = cursor.getString(cursor
					.getColumnIndex("impresa"));
			mImpresaET.setText(mImpresa);
			try {
				// If reading the gender fails, the index becomes 2; any value at or below zero is
				// then clamped to 0 before it indexes STR_SEX.
				mGenderSelectIndex = cursor.getInt(cursor
						.getColumnIndex("gender"));
			} catch (Exception e1) {
				mGenderSelectIndex = 2;
				e1.printStackTrace();
			}
			if (mGenderSelectIndex <=0) {
				mGenderSelectIndex = 0;
			}
			String sexString = STR_SEX[mGenderSelectIndex];
			mGenderTV.setText(sexString);
			mBirthday = cursor.getString(cursor
					.getColumnIndex("birth_date"));
			mBirthdayTV.setText(mBirthday);
			mAddressCode = cursor.getString(cursor
					.getColumnIndex("user_region"));
			// The region is stored as a code and turned into display text by showLocation.
			showLocation(mAddressCode);
		}

	}

	/**
	 * 异步下载用户头像
	 */
	private void downloadPhoto() {

		// -1 is the fallback passed in; getting it back means no user is logged in, so nothing is
		// loaded.
		int userId = getUserId(-1);
		File photoFile = Config.UserConfig.getAvatarFile();
		if (userId == -1) {
			if (DebugLog.enabled) {
				DebugLog.log(TAG,
						"---no login,don't download user photo---");
			}
			return;
		}
		Cursor cursor = null;
		try {
			String[] projections = new String[] { "uri",
					"need_sync_photo" };
			// A separate short-lived cursor reads only the photo URI and the sync flag, so
			// mCursor's position is not disturbed.
			cursor = getContentResolver().query(
					ContentUris.withAppendedId(ProviderUris.userUri, userId),
					projections, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int needSyncPhoto = cursor.getInt(cursor
						.getColumnIndex("need_sync_photo"));
				String uri = cursor.getString(cursor
						.getColumnIndex("uri"));
				// The same drawable is passed for both placeholder slots, and the photo file comes
				// from the user config's avatar file.
				ImageLoader2.LoaderData data = new ImageLoader2.LoaderData(uri, userId,
						mPortraitImageView, needSyncPhoto, photoFile,
						R.drawable.activity_home_photo,
						R.drawable.activity_home_photo,
						6);
				data.setListener(new ImageLoader2.ImageLoadListener() {

					@Override
					public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
						// The loaded bitmap is rounded for the target view before it is shown,
						// instead of being set as is.
						imageView.setImageBitmap(BitmapUtils2.toRoundedBitmapForView(
								bitmap, imageView, 150));
					}
				});
				mFetionImageloader.loadUserPhoto(data);
			}
		} finally {
			// The cursor is closed even when a load was queued, because the loader has already
			// been given the values it needs, not the cursor.
			if (cursor != null) {
			cursor.close();
			}
		}

	}

	/**
	 * 显示地址
	 * 
	 * @param code
	 *            地址代码
	 */
	private void showLocation(String code) {
		String location = AppUtils.getLocationName(this,
				R.xml.world_country_province_city, code,
				R.array.select_location_special,
				getString(R.string.activity_select_province_special));
		if (TextUtils.isEmpty(location)) {
			mAddressTV.setText(R.string.activity_editusername_region);
		} else {
			mAddressTV.setText(location);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA: {
			// A successful capture goes to ShowPhotoImageActivity with the saved path and image
			// type 1; the gallery path below uses type 2. Both return under the crop request code.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this,
						ShowPhotoImageActivity.class);
				intent.putExtra("cn.com.bellarex.activity.ShowPhotoImageActivity.DATA",
						mCameraPicturePath);
				intent.putExtra("cn.com.bellarex.ShowPhotoImageActivity.IMAGETYPE",
						1);
				startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO_RESULT);
			}
			break;
		}
		case REQUEST_CODE_BROWSEIMAGE: {

			if (resultCode == RESULT_OK && data != null
					&& data.getData() != null) {
				String filePath = BitmapUtils2.getImagePathFromIntent(this, data);
				if (TextUtils.isEmpty(filePath)) {
					// Records a stats event picked by BaseConversationUiActivity.mTypeOfActivity;
					// values other than 2, 3 and 4 record nothing.
					switch (BaseConversationUiActivity.mTypeOfActivity) {
					case 2:
						EventStats.onEvent(11517040003L);
						break;
					case 3:
						EventStats.onEvent(11519060003L);
						break;
					case 4:
						EventStats.onEvent(11525060003L);
						break;
					}
					ToastUtil.makeText(this,
							R.string.toast_conversation_send_picture_format,
							Toast.LENGTH_SHORT).show();
					// Leaves the outer switch, so an unreadable image shows the format toast and
					// never reaches the cropper.
					break;
				}
				Intent intent = new Intent(this,
						ShowPhotoImageActivity.class);
				intent.putExtra("cn.com.bellarex.activity.ShowPhotoImageActivity.DATA", filePath);
				intent.putExtra("cn.com.bellarex.ShowPhotoImageActivity.IMAGETYPE",
						2);
				startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO_RESULT);
			}
		}
			break;

		case REQUEST_CODE_SELECT_LOCATION_RESULT: {

			// Only a confirmed result with extras changes the region; a cancelled picker keeps the
			// previous code and text.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {

				mAddressCode = data
						.getStringExtra("ACTIVITY_RESULT_LOCATION_CODE");
				showLocation(mAddressCode);
			}

			break;
		}
		case REQUEST_CODE_CUT_PHOTO_RESULT: {
			// Runs whatever the result code is, reloading the avatar from the provider and cache.
			downloadPhoto();
			break;
		}
		}
	}

	/**
	 * 检查昵称是否需要更新
	 * 
	 * @return
	 */
	private boolean isNicknameChanged() {
		boolean nicknameChanged = false;
		// Also copies the edit text into mNickName. The comparison is exact: a stored "Tom"
		// against a typed "Tom " counts as a change, and a null stored name always counts as one.
		if (mCursor != null && mCursor.moveToFirst()) {
			mNickName = mNickNameET.getText().toString();
			String cursorNickName = mCursor.getString(mCursor
					.getColumnIndex("nick_name"));
			if (!mNickName.equals(cursorNickName)) {
				nicknameChanged = true;
			}
		}
		return nicknameChanged;
	}

	/**
	 * 检查签名是否需要更新
	 * 
	 * @return
	 */
	private boolean isImpresaChanged() {
		boolean impresaChanged = false;
		if (mCursor != null && mCursor.moveToFirst()) {
			// Same pattern as the nickname check; an empty field against a null stored impresa
			// counts as a change.
			mImpresa = mImpresaET.getText().toString();
			String cursorImpresa = mCursor.getString(mCursor
					.getColumnIndex("impresa"));
			if (!mImpresa.equals(cursorImpresa)) {
				impresaChanged = true;
			}
		}
		return impresaChanged;
	}

	private boolean isGenderChanged() {
		boolean genderChanged = false;
		if (mCursor != null && mCursor.moveToFirst()) {
			int gender = mCursor.getInt(mCursor
					.getColumnIndex("gender"));
			// Compares against the raw stored value, while updateUserInfoInTime clamps it. A
			// stored -1 is shown as index 0, and then 0 != -1 reports a change.
			if (mGenderSelectIndex != gender) {
				genderChanged = true;
			}
		}
		return genderChanged;
	}

	/**
	 * 检查生日是否需要更新
	 * 
	 * @return
	 */
	private boolean isBirthdayChanged() {
		boolean birthdayChanged = false;
		if (mCursor != null && mCursor.moveToFirst()) {

			String cursorBirthday = mCursor.getString(mCursor
					.getColumnIndex("birth_date"));

			// mBirthday is filled from the cursor or the date picker; a null birth date only
			// matches a null stored one.
			if (!TextUtils.equals(mBirthday, cursorBirthday)) {
				birthdayChanged = true;
			}
		}
		return birthdayChanged;
	}

	/**
	 * 检查地址是否需要更新
	 * 
	 * @return
	 */
	private boolean isAddressChanged() {
		boolean addressChanged = false;
		if (mCursor != null && mCursor.moveToFirst()) {
			String cursorAddress = mCursor.getString(mCursor
					.getColumnIndex("user_region"));
			// Likewise a null mAddressCode only matches a null stored region.
			if (!TextUtils.equals(mAddressCode, cursorAddress)) {
				addressChanged = true;
			}
		}

		return addressChanged;
	}

	/**
	 * 与服务器交互，更新用户资料
	 */
	private void sendUserInfo() {
		// 发送用户信息更新请求
		String action = "cn.com.bellarex.logic.UserLogic.ACTION_SET_USERINFO";
		// Set by any changed field; when it stays false, no request is sent and the screen simply
		// closes.
		boolean needEditUserInfo = false;
		Intent intent = new Intent(action);
		if (isNicknameChanged()) {
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NICK_NAME", mNickNameET
					.getText().toString());
			needEditUserInfo = true;
		}
		if (isImpresaChanged()) {
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_IMPRESA", mImpresaET
					.getText().toString());
			needEditUserInfo = true;
		}

		if (isGenderChanged()) {
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_GENDER",
					"" + mGenderSelectIndex);
			needEditUserInfo = true;
		}

		if (isBirthdayChanged()) {
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_BIRTH_DATE", mBirthday);
			needEditUserInfo = true;
		}
		if (isAddressChanged()) {
			intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_USERINFO_NAME", mAddressCode);
			needEditUserInfo = true;
		}

		if (needEditUserInfo) {
			mProgressDialog
					.setMessage(getString(R.string.activity_editusername_progress_dialog_body));
			mProgressDialog.show();
			// The reply always dismisses the progress dialog. Status 200 shows success and
			// finishes, -101 shows failure and stays, and any other code only dismisses the
			// dialog.
			sendAction(intent, new ActionCallback() {
				@Override
				public void onActionResult(Intent broadcast) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					int statusCode = broadcast.getIntExtra(
							"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
					if (statusCode == 200) {
						ToastUtil.makeText(EditUserInfoActivity.this,
								R.string.user_message_update_success,
								Toast.LENGTH_SHORT).show();
						EditUserInfoActivity.this.finish();
					} else if (statusCode == -101) {
						ToastUtil.makeText(EditUserInfoActivity.this,
								R.string.user_message_update_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			finish();
		}
	}
	

	
	private void startActivityCamera() {
		if (AppUtils.isSdCardMounted()) {
			if (AppUtils.hasFreeSpace()) {
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
                    
                    // The file name is the current time in milliseconds plus the jpg suffix,
                    // inside the public portrait directory; the parent folders are created first.
                    String cacheName = String.valueOf(System
							.currentTimeMillis()) +Config.jpgSuffix;
					mCameraPicture = new File(Config.getPublicDir(Config.portraitDir),
							cacheName);
                    FileUtils.ensureParentDir(mCameraPicture);
                    
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCameraPicture));
					// Stored before launching so onActivityResult and onSaveInstanceState both
					// have the output path.
					mCameraPicturePath = mCameraPicture.getPath();
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				} catch (ActivityNotFoundException e) {
					ToastUtil.makeText(this,
							getString(R.string.setting_open_camera_fail),
							Toast.LENGTH_LONG).show();
				}
			} else {
				ToastUtil.makeText(this, R.string.toast_space_not_enough,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastUtil.makeText(this, R.string.toast_nosdcard_alert,
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 从图库中选择图片
	 */
	private void startActivityGallery() {
		Intent intent ;
		if(Build.MODEL.startsWith("GT-N71")){
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		
		startActivityForResult(intent, REQUEST_CODE_BROWSEIMAGE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_user_info_take_picture: {
			AppUtils.hideKeyboard(this, mNickNameET);
			AppUtils.hideKeyboard(this, mImpresaET);
			// Each row dismisses the dialog before starting the camera or gallery, so the dialog
			// is gone when the result returns.
			View view = getLayoutInflater().inflate(R.layout.dialog_userphone, null);
			final Dialog dialog = new AlertDialogF.AlertDialogBuilder(this).setTitle(
					R.string.activity_userinfo_edit_photo_title).setView(view)
					.create(R.style.FetionTheme_Dialog_Alert);
			view.findViewById(R.id.relativelayout_bycamere_id)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							startActivityCamera();
						}
					});
			view.findViewById(R.id.relativelayout_byfileselect_id)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							startActivityGallery();
						}
					});
			dialog.show();
			EventStats.onEvent(11520010001L);
			break;
		}

		case R.id.et_id_nick_name: {
			EventStats.onEvent(11520010002L);
			break;
		}
		case R.id.et_id_impresa: {
			EventStats.onEvent(11520010003L);
			break;
		}
		case R.id.layout_id_gender: {
			AppUtils.hideKeyboard(this, mNickNameET);
			AppUtils.hideKeyboard(this, mImpresaET);
			// Rebuilds the index from the text shown so the dialog preselects it; text that
			// matches none of the three entries keeps the previous index.
			String sex = mGenderTV.getText().toString().trim();
			if (STR_SEX[0].equals(sex)) {
				mGenderSelectIndex = 0;
			} else if (STR_SEX[1].equals(sex)) {
				mGenderSelectIndex = 1;
			} else if (STR_SEX[2].equals(sex)) {
				mGenderSelectIndex = 2;
			}
			mGenderEidtDialog = new AlertDialogF.AlertDialogBuilder(this)
					.setTitle(R.string.activity_editgender_title)
					.setSingleChoiceItems(STR_SEX, mGenderSelectIndex,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking only changes the index and label; nothing is saved
									// until confirm.
									mGenderSelectIndex = which;
									mGenderTV.setText(STR_SEX[which]);
									mGenderEidtDialog.cancel();
								}
							}).create(R.style.FetionTheme_Dialog_Alert);
			mGenderEidtDialog.show();
			EventStats.onEvent(11520010004L);
			break;
		}
		case R.id.layout_id_birthday: {
			AppUtils.hideKeyboard(this, mNickNameET);
			AppUtils.hideKeyboard(this, mImpresaET);
			// The picker starts at the date shown when there is one. An empty result shows a toast
			// and keeps the earlier mBirthday.
			final FetionDatePicker datePicker = new FetionDatePicker(this, null, 0);
			String date = mBirthdayTV.getText().toString();
			if (!TextUtils.isEmpty(date)) {
				datePicker.setDate(date);
			}
			new AlertDialogF.AlertDialogBuilder(this)
					.setTitle(R.string.activity_userinfo_edit_birthday_title)
					.setView(datePicker)
					.setPositiveButton(R.string.btn_register_done,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String birthday = datePicker.getDate();
									if (TextUtils.isEmpty(birthday)) {
										Toast.makeText(
												EditUserInfoActivity.this,
												R.string.activity_userinfo_edit_birthday_out,
												Toast.LENGTH_SHORT).show();
									} else {
										mBirthday = birthday;
										mBirthdayTV.setText(birthday);
									}
									AppUtils.hideKeyboard(
											EditUserInfoActivity.this, datePicker);
								}
							}).create(R.style.FetionTheme_Dialog_Alert)
					.show();
			EventStats.onEvent(11520010005L);
			break;
		}
		case R.id.layout_id_address: {
			AppUtils.hideKeyboard(this, mNickNameET);
			AppUtils.hideKeyboard(this, mImpresaET);
			Intent intent = new Intent();
			// The chosen code returns through REQUEST_CODE_SELECT_LOCATION_RESULT.
			intent.setClass(this, SelectLocationActivity.class);
			startActivityForResult(intent,
					REQUEST_CODE_SELECT_LOCATION_RESULT);
			EventStats.onEvent(11520010006L);
			break;
		}
		case mConfirmBtId: {
			AppUtils.hideKeyboard(this, mNickNameET);
			AppUtils.hideKeyboard(this, mImpresaET);
			// Only a fully empty field is blocked; a nickname of spaces passes this check and is
			// sent as typed.
			if (TextUtils.isEmpty(mNickNameET.getText().toString())) {
				ToastUtil.makeText(this, R.string.name_cannot_null,
						Toast.LENGTH_SHORT).show();
			} else {
				sendUserInfo();
			}
			
			break;
		}
		
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/* 用户在使用相机时的Activity被回收后，而不能正确找到Path，致使拍照不可用 */
		outState.putString(CAMERA_PICTURE_PATH, mCameraPicturePath);
	}

	@Override
	protected void onTitleBackPressed() {

		super.onTitleBackPressed();
		
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes directly, without the base class's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for every key consumes all key-down events, not just Back.
		return true;
	}
}
