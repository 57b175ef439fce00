/*
 * Shows the current clock time and weekday, and opens a clock or calendar app when either text is
 * tapped. The view looks up its two text views in onFinishInflate, so it must come from a layout
 * holding both ids, as createTimeWidgetView does. While attached to a window, it listens for the
 * custom clock-update broadcast and redraws both texts each time one arrives. Long presses on
 * either text are passed up as long presses of the view itself.
 */
package cn.com.bellarex.fetionwidget.timewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.fetionwidget.timewidget.launcher.AppLauncher;
import cn.com.bellarex.fetionwidget.timewidget.launcher.TimeFormatter;

public class TimeWidgetView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	
	private static final String TAG = "TimeWidgetView";
	private boolean DEBUG = false;
	
	private TextView clockTv;
	private TextView dateTv;
	
	private Context mContext;
	
	public TimeWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWillNotCacheDrawing(false);
	}
	
	public TimeWidgetView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setOnLongClickListener(this);
		setOnClickListener(this);
		clockTv = (TextView) findViewById(R.id.widget_time_digital_clock);
		dateTv = (TextView) findViewById(R.id.widget_time_weekday_date);

		clockTv.setOnClickListener(this);
		dateTv.setOnClickListener(this);
		
		clockTv.setOnLongClickListener(this);
		dateTv.setOnLongClickListener(this);
		
		// Fills both texts at once so they are not blank until the first update broadcast arrives.
		updateTimeAndDate();
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// filter to receive the digital clock update action
		IntentFilter digitalClockIntentFilter = new IntentFilter();
		digitalClockIntentFilter.addAction("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE");
		// This uses the context passed to the constructor; the receiver is unregistered when
		// the view is detached from its window.
		mContext.registerReceiver(receiver, digitalClockIntentFilter);
		// Refreshes on attach because broadcasts sent while the view was detached never reached
		// it.
		updateTimeAndDate();
	}

	@Override
	protected void onDetachedFromWindow() {
		mContext.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	public static TimeWidgetView createTimeWidgetView(Context context, ViewGroup parent, LayoutInflater inflater) {
		// With attachToRoot false the caller must add the view; the cast throws ClassCastException
		// if the layout root is not a TimeWidgetView.
		TimeWidgetView timeWidgetView = (TimeWidgetView) inflater.inflate(R.layout.appwidget_time, parent, false);
		return timeWidgetView;
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.widget_time_digital_clock:
			// Launch failures, such as no activity handling the fallback intent, are caught and
			// printed, so a tap does not propagate an exception.
			try {
				mContext.startActivity(AppLauncher.getClockIntent(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.widget_time_weekday_date:
			try {
				mContext.startActivity(AppLauncher.getCalendarIntent(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	public boolean onLongClick(View v) {
		// A long press on the view itself is left unconsumed, while one on a child text is
		// re-dispatched as a long press of this view, so listeners on the view see it wherever the
		// press landed.
		if (v == this) {
			return false;
		}
		return this.performLongClick();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(DEBUG)
				Log.e(TAG, "alex : onReceive     intent = " + intent.getAction());
			if(intent.getAction().equals("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE")){
				updateTimeAndDate();
			}
		};
	};
	
	private void updateTimeAndDate(){
		// Follows the device's 12/24-hour setting; see TimeFormatter.formatClockTime.
		clockTv.setText(TimeFormatter.formatClockTime(mContext));
		// Pattern "E" yields only the abbreviated weekday in the default locale, for example "Tue"
		// in English.
		dateTv.setText(TimeFormatter.formatDate("E"));
	}
}
