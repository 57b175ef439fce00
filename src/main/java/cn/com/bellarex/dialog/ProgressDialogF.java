/*
 * A ProgressDialog with no behavior of its own beyond the platform one.
 */
package cn.com.bellarex.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class ProgressDialogF extends ProgressDialog
{
	public ProgressDialogF(Context context)
	{
		super(context);
	}
}
