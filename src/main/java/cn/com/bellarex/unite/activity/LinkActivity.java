/*
 * Opens from a contacts data row and acts on the phone numbers it holds. onCreate reads the row's
 * raw contact id, its MIME type (only if the intent carries none) and every non-empty value of
 * DATA5 to DATA9. onStart then decides: one number goes straight to onHandleChoose, several are
 * offered in a list dialog, and none means nothing is launched. onHandleChoose dispatches on the
 * MIME type to AddContactActivity, ConversationActivity or ContactInfoActivity. mMobileNo is the
 * state handed from onStart or the dialog to onHandleChoose.
 */
package cn.com.bellarex.unite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.activity.AddContactActivity;
import cn.com.bellarex.activity.ContactInfoActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

import com.chinaMobile.MobileAgent;

import java.util.ArrayList;

public class LinkActivity extends Activity {
	private static String TAG = "LinkActiviity";
	/**
	 * Kept so onStop can dismiss the picker if it is still showing.
	 */
	private Dialog mDialog;
	/**
	 * The chosen number; an empty string means no choice yet, which onHandleChoose treats as
	 * nothing to do.
	 */
	private String mMobileNo;
	/**
	 * Stays -1 when the query returns no row; it is used as the selection argument of the
	 * display-name lookup.
	 */
	private long mRawContactId;
	private String mMimeType;
	/**
	 * Filled in column order DATA5 to DATA9, so a dialog position maps straight back to an index
	 * here.
	 */
	ArrayList<String> mArrayMobile = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		Intent intent = getIntent();
		Uri data = intent.getData();
		mMimeType = intent.getType();
		// Defaults are set before the query so an empty result leaves -1 and an empty number.
		mRawContactId = -1;
		mMobileNo = "";
		Cursor cursor = getContentResolver().query(
				data,
				new String[] { ContactsContract.Data.RAW_CONTACT_ID,
						ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA5,
						ContactsContract.Data.DATA6,
						ContactsContract.Data.DATA7,
						ContactsContract.Data.DATA8,
						ContactsContract.Data.DATA9 }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				mRawContactId = cursor.getLong(0);
				// A type given by the intent wins; the row's MIMETYPE only fills the gap.
				if (TextUtils.isEmpty(mMimeType)) {
					mMimeType = cursor.getString(1);
				}
				// columns 2..6 hold the phone numbers
				for (int i = 2; i < 7; ++i) {
					if (!TextUtils.isEmpty(cursor.getString(i))) {
						mArrayMobile.add(cursor.getString(i));
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}

	
	@Override
	public void onStart() {
		super.onStart();

		// For example, a row with only DATA5 and DATA7 filled gives size 2 and shows the dialog; a
		// size of 0 matches neither branch.
		if (1 == mArrayMobile.size()) {
			mMobileNo = mArrayMobile.get(0);
			onHandleChoose();
			this.finish();
		} else if (1 < mArrayMobile.size()) {
			// Any MIME type other than the three known ones keeps the app name as the dialog
			// title.
			int resId = R.string.app_name;
			if ("vnd.android.cursor.item/vnd.bellarex.buddyadd"
					.equals(mMimeType)) {
				resId = R.string.profile_buddyadd;
			} else if ("vnd.android.cursor.item/vnd.bellarex.buddychat"
					.equals(mMimeType)) {
				resId = R.string.profile_buddychat;
			} else if ("vnd.android.cursor.item/vnd.bellarex.buddyvcard"
					.equals(mMimeType)) {
				resId = R.string.profile_buddyvcard;
			}
			String[] arrayMobile = new String[mArrayMobile.size()];
			mArrayMobile.toArray(arrayMobile);
			mDialog = new AlertDialogF.AlertDialogBuilder(this)
					.setTitle(resId)
					.setItems(arrayMobile,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is a position in arrayMobile, built from mArrayMobile
									// in the same order.
									mMobileNo = mArrayMobile.get(which);
									onHandleChoose();
									LinkActivity.this.finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LinkActivity.this.finish();
						}
					}).show();
		}
	}

	private void onHandleChoose() {
		// Guards against being reached without a chosen number.
		if (mMobileNo.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		ContentResolver cr = getContentResolver();
		// A MIME type matching none of the three cases falls into the else branch, runs the
		// lookup, and starts nothing.
		if ("vnd.android.cursor.item/vnd.bellarex.buddyadd"
				.equals(mMimeType)) {
			String strUserName = "";
			// Finds the structured-name row of the same raw contact; without one, an empty name is
			// still passed to AddContactActivity.
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data._ID,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME },
					ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "=?",
					new String[] { String.valueOf(mRawContactId),
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
					null);
			try {
				if (cursor.moveToFirst()) {
					strUserName = cursor.getString(1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			EventStats.onEvent(11506010001L);
			intent.setClass(this, AddContactActivity.class);
			intent.putExtra("addcontact_name", strUserName);
			intent.putExtra("addcontact_no", mMobileNo);
			startActivity(intent);
		} else {
			String uid = "";
			String sid = "";
			// Looks the number up among contacts whose ower_id is the signed-in user and whose
			// contact_status is 1. With no match, uid and sid stay empty strings and are sent
			// anyway.
			Cursor cursor = cr.query(ProviderUris.contactUri, new String[] {
					"user_id", "sid" },
					"ower_id=? AND contact_status=? AND mobile_no=?",
					new String[] {
							Long.toString(Config.getUserId()),
							Integer.toString(1), mMobileNo }, null);
			try {
				if (cursor.moveToFirst()) {
					uid = Long.toString(cursor.getLong(0));
					sid = Integer.toString(cursor.getInt(1));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// These two checks are independent ifs, but since the types differ at most one of them
			// starts an activity.
			if ("vnd.android.cursor.item/vnd.bellarex.buddychat"
					.equals(mMimeType)) {
				EventStats.onEvent(11506010003L);
				intent.setClass(this, ConversationActivity.class);
				intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
						uid);
				intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",sid);
				startActivity(intent);
			}

			if ("vnd.android.cursor.item/vnd.bellarex.buddyvcard"
					.equals(mMimeType)) {
				EventStats.onEvent(11506010002L);
				intent.setClass(this, ContactInfoActivity.class);
				intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID",
								uid);
				intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONTACT_INFO_TARGET_GROUP_ID",
								"0");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Dismissed on stop; if the activity starts again, onStart builds and shows a new dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
}
