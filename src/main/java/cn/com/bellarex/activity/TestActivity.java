/*
 * Shows a contact's name and phone number when the activity is launched with ACTION_VIEW; any
 * other launch shows only the empty layout.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;

public class TestActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account);
		DebugLog.log("sync", "TestActivity   action ==== " + getIntent().getAction());
		if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			getContact(getIntent().getData());
		}
	}
	
	/**
	 * Queries the intent's data URI and writes each row's display name and phone number into the
	 * two text views. When several rows come back, the last row's values remain on screen.
	 */
	private void getContact(Uri uri) {
		Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
			((TextView)findViewById(R.id.name)).setText(name);
			((TextView)findViewById(R.id.num)).setText(number);
		}
		cursor.close();
	}
	

}
