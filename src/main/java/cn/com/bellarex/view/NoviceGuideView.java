package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class NoviceGuideView {

	private boolean shown;

	public boolean isShown() {
		return shown;
	}

	// 用于添加
	private WindowManager windowManager;

	private Context context;

	private View view;

	public interface DismissListener{
		public void onDismiss();
	}
	
	DismissListener dismissListener;

	public void show() {

		// A view that is already shown is not added to the WindowManager again.
		if (view == null || shown) {
			
		} else {
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			params.format = PixelFormat.RGBA_8888;
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			
			windowManager.addView(view, params);
			shown = true;
		}
	}

	public void hide() {

		// removeView is called only while shown, so repeated hide calls do nothing more.
		if (context == null || view == null || windowManager == null || !shown) {
		} else
			windowManager.removeView(view);
		shown = false;
	}

	/** Dismisses the guide when a touch on it ends. */
	static class TouchDismisser implements View.OnTouchListener {
		final NoviceGuideView guide;

		TouchDismisser(NoviceGuideView guide) {
			this.guide = guide;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The listener is notified first, then the guide is hidden and the touch consumed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (guide.dismissListener != null) {
					guide.dismissListener.onDismiss();
				}
				guide.hide();
				return true;
			} else
				return false;
		}
	}

	/** Dismisses the guide on the back key. */
	static class BackKeyDismisser implements View.OnKeyListener {

		BackKeyDismisser(NoviceGuideView guide) {
			this.guide = guide;

		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Back notifies the listener, hides the guide and consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (guide.dismissListener != null) {
					guide.dismissListener.onDismiss();
				}
				guide.hide();
				return true;
			} else
				return false;
		}

		final NoviceGuideView guide;
	}
}
