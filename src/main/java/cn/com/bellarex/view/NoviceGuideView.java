package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.PixelFormat;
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
		}

		shown = true;
	}

	public void hide() {

		// removeView is called only while shown, so repeated hide calls do nothing more.
		if (context == null || view == null || windowManager == null || !shown) {
		} else
			windowManager.removeView(view);
		shown = false;
	}

}
