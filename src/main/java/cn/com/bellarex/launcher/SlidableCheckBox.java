/*
 * Adapts CheckBox so that its change callback receives the SlidableCheckBox itself instead of a
 * CompoundButton and a state flag, and the listener reads the state from the box.
 */
package cn.com.bellarex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * On/off switch of the settings screen; its change listener is handed the box itself.
 */
public class SlidableCheckBox extends CheckBox {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SlidableCheckBox checkBox);
	}

	public SlidableCheckBox(Context context) {
		super(context);
	}

	public SlidableCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		// The platform's isChecked argument is dropped, so the listener calls isChecked() on the
		// box; setting a new listener replaces the one set before.
		super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckedChanged(SlidableCheckBox.this);
			}
		});
	}
}
