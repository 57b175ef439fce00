/*
 * Places a dialog's window by changing the gravity and vertical offset in its layout attributes.
 */
package cn.com.bellarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A pop-up menu dialog, placed under an anchor view or at a gravity of the screen.
 */
public class PopMenuDialog extends Dialog
{
	public PopMenuDialog(Context context)
	{
		super(context);
	}

	public PopMenuDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/** Right under the anchor, at the right edge. */
	public void setDialogLoaction(View anchor)
	{
		setDialogLoaction(anchor, Gravity.TOP | Gravity.RIGHT);
	}

	/** At the gravity given, moved down below the anchor when there is one. */
	public void setDialogLoaction(View anchor, int gravity)
	{
		// The window must already exist. setAttributes applies the change at once.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = gravity;
		if (anchor != null)
		{
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// With top gravity, y is measured from the screen top, so the dialog starts at the
			// anchor's bottom edge: an anchor at y 200 with height 50 gives 250.
			params.y = location[1] + anchor.getHeight();
		}
		getWindow().setAttributes(params);
	}
}
