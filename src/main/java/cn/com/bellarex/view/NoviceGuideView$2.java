package cn.com.bellarex.view;

import android.view.KeyEvent;
import android.view.View;

class NoviceGuideView$2 implements View.OnKeyListener {

	NoviceGuideView$2(NoviceGuideView this$0) {
		this.this$0 = this$0;

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Key code 4 is KeyEvent.KEYCODE_BACK. Back notifies the listener, hides the guide and
		// consumes the key.
		if (keyCode == 4) {
			if (this$0.dismissListener != null) {
				this$0.dismissListener.onDismiss();
			}
			this$0.hide();
			return true;
		} else
			return false;
	}

	final NoviceGuideView this$0;
}
