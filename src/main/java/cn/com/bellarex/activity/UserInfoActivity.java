/*
 * Shows the signed-in user's profile from the user table and keeps it current. showUserInfo
 * queries the user's row and fills every field. onCreate calls it once, and both the content
 * observer on the user uri and the portrait broadcast receiver call it again. Both are registered
 * in onCreate and unregistered in onDestroy, so they live exactly as long as the screen. Taps on
 * the nickname, signature, edit button and portrait open the matching editor or viewer, passing
 * the values showUserInfo last read.
 */
package cn.com.bellarex.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;

import java.io.File;

/**
 * The user's own profile, read from the user table and shown again whenever it changes: nickname,
 * signature, Fetion number, mobile number, gender, birthday, region and portrait. The nickname and
 * the signature open their editors, the edit button the whole profile editor, the portrait the
 * full-size picture.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mPortraitImageView;
	private TextView mNickNameTextView;
	private TextView mImpresaTextView;
	private TextView mFetionNumberTextView;
	private TextView mMobileNumberTextView;
	private ImageView mGenderImageView;
	private TextView mBirthDateTextView;
	private TextView mRegionTextView;
	/**
	 * The last values read by showUserInfo, handed to the editors. They stay null until a row has
	 * been read.
	 */
	private String mNickName;
	private String mImpresa;

	/**
	 * The Handler is created while the activity is constructed on the main thread, so onChange and
	 * the view updates in showUserInfo run there.
	 */
	private final ContentObserver mUserObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			showUserInfo();
		}
	};

	/** A new portrait set with the camera or cropped shows at once. */
	private final BroadcastReceiver mPortraitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUserInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowNoTitle(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.activity_userinfo_my_profile);
		findViewById(R.id.img_id_userinfor_back).setOnClickListener(this);
		View edit = findViewById(R.id.img_id_userinfor_edit);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(this);

		mPortraitImageView = (ImageView) findViewById(R.id.imageview_userinfo_portrait);
		mPortraitImageView.setOnClickListener(this);
		mNickNameTextView = (TextView) findViewById(R.id.textview_id_userinfo_nickname);
		mNickNameTextView.setVisibility(View.VISIBLE);
		mNickNameTextView.setOnClickListener(this);
		mImpresaTextView = (TextView) findViewById(R.id.textview_userinfo_impresa);
		mImpresaTextView.setOnClickListener(this);
		mFetionNumberTextView = (TextView) findViewById(R.id.textview_userinfo_fetionid);
		mMobileNumberTextView = (TextView) findViewById(R.id.textview_userinfo_mobilenumber);
		mGenderImageView = (ImageView) findViewById(R.id.textview_userinfo_gender);
		mBirthDateTextView = (TextView) findViewById(R.id.textview_userinfo_birthday);
		mRegionTextView = (TextView) findViewById(R.id.textview_userinfo_province);

		// What the layout has for a contact's profile has no use for one's own.
		int[] contactOnly = { R.id.bt_contact_info_chat, R.id.bt_contact_info_add,
				R.id.textview_contact_info_requst_number, R.id.imageview_phone_number,
				R.id.button_id_userinfo_localname_edit, R.id.button_id_userinfo_localname_save,
				R.id.layout_et_contact };
		for (int id : contactOnly) {
			findViewById(id).setVisibility(View.GONE);
		}

		showUserInfo();
		// Registered with descendants set to true, so a change to any uri under userUri, such as
		// one user's row, refreshes the screen.
		getContentResolver().registerContentObserver(ProviderUris.userUri, true, mUserObserver);
		registerReceiver(mPortraitReceiver, new IntentFilter(ShowPhotoImageActivity.ACTION_USER_PORTRAIT_CHANGED));
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mUserObserver);
		unregisterReceiver(mPortraitReceiver);
		super.onDestroy();
	}

	private void showUserInfo() {
		// A result of -1 means there is no user to show, and the views keep whatever they already
		// display.
		int userId = getUserId(-1);
		if (userId == -1) {
			return;
		}
		// Reads this user's single row by appending the id to the user uri.
		Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(ProviderUris.userUri, userId),
				null, null, null, null);
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			mNickName = cursor.getString(cursor.getColumnIndex("nick_name"));
			mImpresa = cursor.getString(cursor.getColumnIndex("impresa"));
			mNickNameTextView.setText(mNickName);
			// An empty or null signature shows placeholder text instead.
			mImpresaTextView.setText(TextUtils.isEmpty(mImpresa)
					? getString(R.string.activity_userinfo_no_impresa) : mImpresa);
			mFetionNumberTextView.setText(cursor.getString(cursor.getColumnIndex("sid")));
			mMobileNumberTextView.setText(cursor.getString(cursor.getColumnIndex("mobile_no")));

			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			mGenderImageView.setVisibility(View.VISIBLE);
			// Gender "1" shows the male icon and "2" the female one. Any other value, null
			// included, hides the icon.
			if ("1".equals(gender)) {
				mGenderImageView.setBackgroundResource(R.drawable.icon_gender_man);
			} else if ("2".equals(gender)) {
				mGenderImageView.setBackgroundResource(R.drawable.icon_gender_woman);
			} else {
				mGenderImageView.setVisibility(View.GONE);
			}

			String birthDate = cursor.getString(cursor.getColumnIndex("birth_date"));
			if (TextUtils.isEmpty(birthDate)) {
				mBirthDateTextView.setText(R.string.contact_info_not_public_write);
			} else {
				mBirthDateTextView.setText(birthDate);
			}

			String region = cursor.getString(cursor.getColumnIndex("user_region"));
			// Maps the stored region value to a place name from the location XML. An empty name
			// shows the not-public text.
			String regionName = AppUtils.getLocationName(this,
					R.xml.world_country_province_city, region, R.array.select_location_special,
					getString(R.string.activity_select_province_special));
			if (TextUtils.isEmpty(regionName)) {
				mRegionTextView.setText(R.string.contact_info_not_public_write);
			} else {
				mRegionTextView.setText(regionName);
			}

			// The loader receives the photo uri, the user id, the target view, the need_sync_photo
			// flag and the local avatar file.
			ImageLoader2.getInstance(getApplication()).loadUserPhoto(new ImageLoader2.LoaderData(
					cursor.getString(cursor.getColumnIndex("uri")), userId, mPortraitImageView,
					cursor.getInt(cursor.getColumnIndex("need_sync_photo")), Config.UserConfig.getAvatarFile(),
					R.drawable.activity_home_photo, R.drawable.activity_home_photo, 6));
		} finally {
			// The finally block closes the cursor on every path, including the early return when
			// no row is found.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_id_userinfor_back) {
			finish();
		} else if (id == R.id.img_id_userinfor_edit) {
			startActivity(new Intent(this, EditUserInfoActivity.class));
		} else if (id == R.id.textview_id_userinfo_nickname) {
			Intent intent = new Intent(this, EditUserNameActivity.class);
			intent.putExtra(EditUserNameActivity.USER_NAME, mNickName);
			startActivity(intent);
		} else if (id == R.id.textview_userinfo_impresa) {
			Intent intent = new Intent(this, EditImpresaActivity.class);
			intent.putExtra(EditImpresaActivity.IMPRESA, mImpresa);
			startActivity(intent);
		} else if (id == R.id.imageview_userinfo_portrait) {
			// The full-size view opens only when the avatar file exists; otherwise the tap does
			// nothing.
			File avatar = Config.UserConfig.getAvatarFile();
			if (avatar.exists()) {
				Intent intent = new Intent(this, ImageActivity.class);
				intent.setAction(ImageActivity.ACTION_SHOW);
				intent.putExtra(ImageActivity.EXTRA_URI, avatar.getAbsolutePath());
				startActivity(intent);
			}
		}
	}
}
