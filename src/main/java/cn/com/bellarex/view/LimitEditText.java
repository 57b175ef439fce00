/*
 * An EditText inside a RelativeLayout with a counter showing how many characters are left. After
 * each change the text is cut to the limit (140 by default), and the length is posted to a Handler
 * that writes limit minus length into the counter.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.bellarex.R;

public class LimitEditText extends RelativeLayout implements TextWatcher {
	
	private EditText et_input;
	private TextView tv_num;
	private int num = 140;
	
	/**
	 * msg.what carries the text length; with a limit of 140 and 100 characters, the counter shows
	 * 40.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int len = msg.what;
			tv_num.setText((num - len) + "");
			super.handleMessage(msg);
		}
		
		
	};


	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_widget_limittext, LimitEditText.this);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_input.addTextChangedListener(this);
	}
	
	public LimitEditText(Context context) {
		this(context, null);
	}
	
	/**
	 * Sets the limit before any text is entered, so the first edit is already checked against it.
	 */
	public LimitEditText(Context context,int linecount,int lgt){
		this(context);
		this.num = lgt;
		et_input.setLines(linecount);
	}
	
	public void setLines(int linecount){
		et_input.setLines(linecount);
	}
	
	public void setNum(int lgt){
		// Existing text is not cut and the counter not refreshed until the next edit.
		this.num = lgt;
	}
	
	public String getText(){
		return et_input.getText().toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > this.num) {
			// Deleting inside afterTextChanged fires the watcher again; on that pass the length
			// equals the limit, so nothing more is deleted.
			s.delete(this.num, s.length());
		}
		mHandler.sendEmptyMessage(s.length());
	}
}
