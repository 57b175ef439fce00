/*
 * Static pass-throughs to Toast.makeText. Callers must still call show on the returned toast.
 */
package cn.com.bellarex.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class ToastUtil
{
	public static Toast makeText(Context context, int resId, int duration)
	{
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration)
	{
		return Toast.makeText(context, text, duration);
	}
}
