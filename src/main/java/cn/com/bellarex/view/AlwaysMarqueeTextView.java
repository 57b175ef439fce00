/*
 * TextView that always reports itself as focused, so text behaviour gated on focus, such as
 * marquee scrolling, runs without real focus.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports focus regardless of actual focus state; requestFocus and focus changes are left as
	 * the framework handles them.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
