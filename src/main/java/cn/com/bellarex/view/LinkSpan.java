/*
 * A ClickableSpan that, on tap, sends an ACTION_VIEW intent for its URL string through the stored
 * Context, and logs rather than throws when no app can handle it.
 */
package cn.com.bellarex.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.bellarex.DebugLog;

/**
 * A web, e-mail or phone link found in a message: a tap opens it (browser, mail or dialer).
 */
public class LinkSpan extends ClickableSpan {

	private final String mUrl;
	private final Context mContext;

	public LinkSpan(String url, Context context) {
		mUrl = url;
		mContext = context;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		if (!(mContext instanceof Activity)) {
			// Starting an activity from a Context that is not an Activity needs a new task, or
			// startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (DebugLog.enabled) {
				DebugLog.log("LinkSpan", "no activity for " + mUrl);
			}
		}
	}
}
