/*
 * Shows a screen for writing and publishing a short feed post. A signed-out user is first sent to
 * LoginActivity. The publish button checks the network and the text, then runs PublishFeedTask
 * with mHandler. The handler reports success or failure, hides the keyboard and closes the screen.
 * After a success, FetchFeedTask runs about ten seconds later on a background thread.
 */
package cn.com.bellarex.unite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.fetionwidget.uniwidget.feedtask.FetchFeedTask;
import cn.com.bellarex.fetionwidget.uniwidget.feedtask.PublishFeedTask;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.view.LimitEditText;

import com.chinaMobile.MobileAgent;

public class UniFeedPublishActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout ll_container;
	private LimitEditText let_uni_feed_content;
	private Button btn_uni_feed_publish;

	/**
	 * Passed to PublishFeedTask. A what of 0 is handled as success and 1 as failure; any other
	 * value only reaches the superclass.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UniFeedPublishActivity.this, "发布成功!",
						Toast.LENGTH_SHORT).show();
				AppUtils.hideKeyboard(UniFeedPublishActivity.this,
						let_uni_feed_content);
				finish();

				// 10秒钟后刷新数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The wait runs on its own thread so the main thread is not blocked.
							// The task is then created with the already finished activity as its
							// context.
							Thread.sleep(10 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new FetchFeedTask(UniFeedPublishActivity.this)
								.execute();
					}
				}).start();

				break;
			case 1:
				// Failure also closes the screen, so the typed text is not kept for another try.
				Toast.makeText(UniFeedPublishActivity.this, "发布失败，请重试!",
						Toast.LENGTH_SHORT).show();
				AppUtils.hideKeyboard(UniFeedPublishActivity.this,
						let_uni_feed_content);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This check runs before super.onCreate and the layout setup.
		if (!Config.UserConfig.isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uni_publish_feed);

		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}

	private void initView() {
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		let_uni_feed_content = (LimitEditText) findViewById(R.id.let_uni_feed_content);
		btn_uni_feed_publish = (Button)findViewById(R.id.btn_uni_feed_publish);
		
		btn_uni_feed_publish.setOnClickListener(this);

		ll_container.setOnClickListener(this);

		// The keyboard is raised at once so the user can type without tapping the field.
		AppUtils.showSoftInput(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击空白处关闭页面
		case R.id.ll_container:
			finish();
			break;
			
		case R.id.btn_uni_feed_publish:
			// The network is checked first, so with no connection the content is never read and no
			// task is started.
			if(!AppUtils.isNetworkConnected(this)){
				Toast.makeText(this, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			String content = let_uni_feed_content.getText();
			// Only an empty string is rejected; text made of spaces alone passes on to
			// PublishFeedTask.
			if(content.isEmpty()){
				Toast.makeText(this, "发布内容不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//可以发布
			new PublishFeedTask(this,content,mHandler).execute();
			break;

		default:
			break;
		}
	}

}
