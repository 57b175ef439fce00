package cn.com.bellarex.view;

import android.view.MotionEvent;
import android.view.View;

class NoviceGuideView$1 implements View.OnTouchListener {
	final NoviceGuideView this$0;

	NoviceGuideView$1(NoviceGuideView this$0) {
		this.this$0 = this$0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Action 1 is MotionEvent.ACTION_UP. The listener is notified first, then the guide is
		// hidden and the touch consumed.
		if (event.getAction() == 1) {
			if (this$0.dismissListener != null) {
				this$0.dismissListener.onDismiss();
			}
			this$0.hide();
			return true;
		} else
			return false;
	}
}
