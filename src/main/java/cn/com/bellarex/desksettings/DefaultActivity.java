/*
 * Closes itself as soon as it is created, right after super.onCreate, so a start never shows a
 * layout.
 */
package cn.com.bellarex.desksettings;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second home activity, disabled in the manifest. The desk settings enable it for a moment so
 * that the system forgets the chosen home app and asks again; if it is ever started, it leaves.
 */
public class DefaultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
