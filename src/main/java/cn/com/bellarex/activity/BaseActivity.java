/*
 * Wraps each subclass screen in a shared frame with a title bar, a bottom pop menu opened by the
 * menu key, an optional network and login status banner, and reply routing for requests sent to
 * the application's service. onCreate builds the pop menu, the handler, an empty action filter and
 * the reply receiver. setContentView then inflates the base layout, puts the subclass layout
 * inside it, and wires the title bar and the status banner. sendAction with a callback stores the
 * callback under the intent's action and tags the intent with the callback's hashCode.
 * CommonReceiver, registered from onResume to onPause, matches each reply to its callback by that
 * code. requestWindowNoTitle must be called before setContentView to keep the title widgets
 * unwired.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.AppUtils;

import com.chinaMobile.MobileAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * Log tag for every DebugLog call in this class and its inner receivers.
	 */
	private final String fTag = "BaseActivity";

	protected View mTitleBarView;
	protected TextView mTitleTextView;

	protected LauncherApplication mApp;

	private View mTitleViewLeft;
	private BroadcastReceiver mReceiverBase;
	private IntentFilter mIntentFilter;
	/**
	 * Maps each action to its pending callbacks in a synchronized list. sendAction adds to a list,
	 * CommonReceiver removes from it, an emptied list drops its key, and onDestroy clears the map
	 * without calling anything.
	 */
	private Map<String, List<ActionCallback>> mOnActions;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Created on the first disconnection broadcast and then reused; it is posted with a 5 second
	 * delay and removed on reconnect or in onDestroy.
	 */
	private Runnable mRunnable;// 执行网络和服务连接失败操作

	private PopMenuDialog mPopMenuDialog;
	private TextView mOption, mExit;

	/**
	 * Read by setContentView and the title setters; when it is true during setContentView, the
	 * title widget fields stay null and the title setters skip them.
	 */
	private boolean mIsNoTitle;

	// 网络状态图片
	private View mViewNetworkStatus, mViewArrowRight;

	// 网络状态文字
	private TextView mTextViewNetworkStatus;

	// 广播器
	private IntentFilter mIntentFilterNetworkStatus;
	private NetworkStatusReceiver mReceiverNetworkStatus;

	// 右侧画面布局
	private LinearLayout mTitleViewRight;
	private View mTitleViewRightDivider;

	// Extra传输标签
	public static final String ACTION_NEED_LOGIN = "ACTION_NEED_LOGIN";
	public static final String BACK_TO_NEW_GUIDE = "BACK_TO_NEW_GUIDE";
	private View mTitleViewLeftButton;

	// 网络状态
	private final int fNetworkStatusNetworkDisconnected = 1;// 网络断开
	private final int fNetworkStatusLoging = 2;// 登陆中
	private final int fNetworkStatusLoginSucceed = 3;// 登陆成功
	private final int fNetworkStatusLoginFailed = 4;// 登陆失败

	/**
	 * Holds one of the four codes above, or 0 before any status broadcast; the banner click
	 * handler reads it.
	 */
	private int mNetworkStatus;// 网络状态
	private IntentFilter mFinishIntentFilter;
	private BroadcastReceiver mFinishBroadcastReceiver;

	/**
	 * 监听"dgUri"代表的activity的finish事件，代表的目标页无效时调用
	 * [通过广播ACTION_DG_ACTIVITYS_FINISH进行监听] 用法：传入需要监听的uri，目标页finish
	 * 
	 * @param target
	 *            目标的uri
	 */
	protected void registerFinishActivityReceiver(final String target) {
		// A null or empty target registers nothing. Otherwise the receiver finishes this activity
		// when the broadcast's URI extra equals target, and finish() unregisters it.
		if (DebugLog.enabled)
			DebugLog.log(fTag, "registerFinishActivityReceiver.target = "
					+ target);
		if (!TextUtils.isEmpty(target)) {
			mFinishBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_ACTIVITYS_FINISH"
							.equals(action)) {
						String dgUri = intent
								.getStringExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_URI");
						if (DebugLog.enabled)
							DebugLog.log(fTag,
									"registerFinishActivityReceiver.onReceive.target = "
											+ target);
						if (DebugLog.enabled)
							DebugLog.log(fTag,
									"registerFinishActivityReceiver.onReceive.dgUri = "
											+ dgUri);
						if (target.equals(dgUri)) {// 若是与传入的目标相同则需要finish
							finish();
						}
					}
				}
			};
			mFinishIntentFilter = new IntentFilter(
					"cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_ACTIVITYS_FINISH");
			registerReceiver(mFinishBroadcastReceiver, mFinishIntentFilter);
		}
	}

	@Override
	public void finish() {
		// Unregistered before super.finish and nulled so a second finish call does not unregister
		// twice, since unregisterReceiver throws for a receiver that is not registered.
		if (mFinishBroadcastReceiver != null) {
			unregisterReceiver(mFinishBroadcastReceiver);
			mFinishBroadcastReceiver = null;
			mFinishBroadcastReceiver = null;
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DebugLog.enabled)
			DebugLog.log(fTag, "onCreate.intent = "
					+ AppUtils.intentToString(getIntent()));

		// Requires the application object to be a LauncherApplication, or this cast throws
		// ClassCastException.
		mApp = (LauncherApplication) getApplication();
		mContext = this;
		mOnActions = new HashMap<String, List<BaseActivity.ActionCallback>>();

		// Built once per activity; the content is inflated with no parent, so its layout params
		// are passed explicitly and the dialog is anchored at bottom centre.
		mPopMenuDialog = new PopMenuDialog(this, R.style.FetionTheme_Dialog_ExitMenu);
		View exit_view = getLayoutInflater().inflate(R.layout.dialog_popmenu_exit,
				null);
		exit_view.setFocusableInTouchMode(true);
		mPopMenuDialog.setContentView(exit_view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopMenuDialog.setDialogLoaction(null, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mPopMenuDialog.setCanceledOnTouchOutside(true);
		// A menu key press while the dialog is open closes it and consumes the key; every other
		// key returns false and gets the dialog's default handling.
		mPopMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_MENU == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					if (mPopMenuDialog.isShowing()) {

						mPopMenuDialog.dismiss();
						return true;
					}
				}
				return false;

			}
		});
		// popmenu set
		mOption = (TextView) exit_view.findViewById(R.id.popomenu_base_option);
		mOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, SettingActivity.class);
				startActivity(intent);
				EventTracker.onEvent(280300003);
			}
		});
		mExit = (TextView) exit_view.findViewById(R.id.popomenu_base_exit);
		// Asks the application to exit, then closes the menu.
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mApp.exitApp(true);
				EventTracker.onEvent(210100008);
				mPopMenuDialog.dismiss();
			}
		});
		// The exit entry appears only on the main two-tab screen; other pages that show the pop
		// menu offer only settings.
		if (!(mContext instanceof ContactAndConversationListActivity)) {
			mExit.setVisibility(View.GONE);
		}

		// Created on the thread running onCreate, so posted runnables run there.
		mHandler = new Handler();
		// Starts with no actions; sendAction adds each callback's action, and onResume registers
		// the receiver with whatever the filter holds by then.
		mIntentFilter = new IntentFilter();
		mReceiverBase = new CommonReceiver();
	}

	/**
	 * The subclass layout is attached under linearlayout_base inside activity_base. Title widgets
	 * are looked up only when a title is shown, and the status banner receiver is registered here
	 * and unregistered only in onDestroy.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// 设定需要设定的布局的
		super.setContentView(R.layout.activity_base);
		// 将需要加入的布局加入到底部
		getLayoutInflater().inflate(layoutResID,
				(ViewGroup) findViewById(R.id.linearlayout_base));
		// 设定标题
		mTitleBarView = findViewById(R.id.layout_widget_title_bar);
		mTitleBarView.setVisibility(mIsNoTitle ? View.GONE : View.VISIBLE);
		// 无标题不显示
		if (!mIsNoTitle) {
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleViewLeft = findViewById(R.id.linearlayout_left);
			// 返回按钮
			mTitleViewLeftButton = findViewById(R.id.imageview_left);
			mTitleTextView = (TextView) findViewById(R.id.textview_title);
			mTitleViewRightDivider = findViewById(R.id.imageview_right_divider);
			mTitleViewRight = (LinearLayout) findViewById(R.id.linearlayout_right);
			mTitleViewLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTitleBackPressed();
				}
			});
			// 设定初始显示
			mTitleViewLeft.setVisibility(View.VISIBLE);
			// Copies the activity's current title into the title text view.
			setTitle(getTitle());

		} else {
			// 无标题不显示
			mTitleBarView.setVisibility(View.GONE);
		}

		// 显示网络状态
		if (isShowNetworkStatus()) {
			mIntentFilterNetworkStatus = new IntentFilter();
			mReceiverNetworkStatus = new NetworkStatusReceiver();
			// Replaces the handler from onCreate; the disconnection runnable is posted to and
			// removed from this handler.
			mHandler = new Handler();
			// 网络状态的广播
			mIntentFilterNetworkStatus
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The login screen tracks only connectivity, not login status broadcasts.
			if (!(this instanceof LoginActivity)) {
				mIntentFilterNetworkStatus
						.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS");
			}

			mViewNetworkStatus = findViewById(R.id.layout_dialog_popup_network_status);
			// Hidden until a broadcast from NetworkStatusReceiver shows it.
			mViewNetworkStatus.setVisibility(View.GONE);
			mViewNetworkStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When disconnected, the click opens network settings; while logging in, it
					// sends a cancel request; after a failure, it sends a login-from-cache
					// request. For success or the initial 0 it does nothing, but the event is
					// still recorded.
					switch (mNetworkStatus) {
					case fNetworkStatusNetworkDisconnected:// 网络断开
						AppUtils.openNetworkSettings(mContext);
						break;
					case fNetworkStatusLoging:// 登陆中
						sendAction(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN"));
						break;
					case fNetworkStatusLoginSucceed:// 登陆成功
						break;
					case fNetworkStatusLoginFailed:// 登陆失败
						sendAction(new Intent(
								"cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE"));
						break;
					}
					EventTracker.onEvent(200200002);
				}
			});
			mTextViewNetworkStatus = (TextView) mViewNetworkStatus
					.findViewById(R.id.textview_network_status);
			mViewArrowRight = mViewNetworkStatus
					.findViewById(R.id.imageview_arrow_right);
			// Registered here rather than in onResume, so the banner keeps updating while the
			// activity is paused.
			registerReceiver(mReceiverNetworkStatus, mIntentFilterNetworkStatus);
		}
	}

	/**
	 * 是否显示退出功能
	 * 
	 * @return true 为显示
	 */
	private boolean isShowExit() {
		// Decides whether the menu key opens the pop menu; whether the exit entry inside it is
		// visible is decided separately in onCreate.
		return (this instanceof ContactAndConversationListActivity)
				|| (this instanceof AmsActivity);
	}

	/**
	 * 是否显示网络状态
	 * 
	 * @return
	 */
	private boolean isShowNetworkStatus() {
		// Only these four screen types get the status banner and its receiver.
		return (this instanceof ContactAndConversationListActivity)
				|| (this instanceof LoginActivity)
				|| (this instanceof RegisterActivity)
				|| (this instanceof AmsActivity);
	}

	private boolean isHideTitleLeftButton() {
		return (this instanceof LoginActivity);
	}

	/**
	 * 子类的返回Menu需要发送resume
	 * 
	 * @return
	 */
	private boolean isSendResumeAction() {
		// Passed to mApp.onActivityResumed; false only on the login screen.
		return !(this instanceof LoginActivity);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// mTitleTextView is set only by setContentView, so with a title shown this must run after
		// setContentView.
		if (!mIsNoTitle)
			mTitleTextView.setText(title);
	}

	/**
	 * Bounds start as 2,3,21,20, giving 19 by 17 px, and become 29 by 27 px above 320 dpi. The
	 * drawable goes to the right of the text, and null clears it.
	 */
	public void setTitleDrawable(Drawable drawable) {
		if (!mIsNoTitle) {
			if (drawable != null) {
				drawable.setBounds(2, 3, 21, 20);
				if (getDisplayDPI() > 320) {
					drawable.setBounds(2, 3, 31, 30);
				}
			}
			mTitleTextView.setCompoundDrawablePadding(6);
			mTitleTextView.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/**
	 * 取得DPI
	 * 
	 * @return
	 */
	public int getDisplayDPI() {
		// Reads densityDpi from the resources' display metrics and also prints it to standard
		// output.
		DisplayMetrics metrics = new DisplayMetrics();

		metrics = this.getResources().getDisplayMetrics();

		int densityDPI = metrics.densityDpi;

		System.out.println("dev---------> densityDPI = " + densityDPI);

		return densityDPI;
	}

	@Override
	public void setTitle(int titleId) {
		// The resource text goes through the CharSequence overload so the title text view is
		// updated too.
		super.setTitle(titleId);
		setTitle(getText(titleId));
	}

	@Override
	public void setTitleColor(int textColor) {
		super.setTitleColor(textColor);
		if (!mIsNoTitle)
			mTitleTextView.setTextColor(textColor);
	}

	/**
	 * Before setContentView this decides whether the title widgets get wired. After it, this only
	 * toggles the bar's visibility, and widget fields left null by a no-title setContentView stay
	 * null.
	 */
	protected void requestWindowNoTitle(boolean noTitle) {
		this.mIsNoTitle = noTitle;
		if (noTitle) {
			if (mTitleBarView != null) {
				mTitleBarView.setVisibility(View.GONE);
			}
		} else {
			if (mTitleBarView != null) {
				mTitleBarView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The divider is set INVISIBLE, so it keeps its space. A null rightViews array leaves the
	 * right area as it is; otherwise its children are replaced by rightViews in order.
	 */
	protected void requestWindowTitle(boolean rightDividerVisible,
			View... rightViews) {
		if (!mIsNoTitle) {
			mTitleViewRightDivider.setVisibility(rightDividerVisible ? View.VISIBLE
					: View.INVISIBLE);
			if (rightViews != null) {
				mTitleViewRight.removeAllViews();
				for (View view : rightViews) {
					mTitleViewRight.addView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					if (rightViews.length == 1) {
						if (view instanceof ImageView) {
							LinearLayout.LayoutParams linearlayoutparams = (LinearLayout.LayoutParams) mTitleViewRight
									.getLayoutParams();
							if (linearlayoutparams.rightMargin != 0) {
								linearlayoutparams.setMargins(
										linearlayoutparams.leftMargin,
										linearlayoutparams.topMargin,
										linearlayoutparams.rightMargin,
										linearlayoutparams.bottomMargin);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置左侧返回按钮能动
	 * 
	 * @param enable
	 *            true:可用,false:不可用
	 */
	public void setLeftTitleEnable(boolean enable) {
		// Needs the title bar wired by setContentView. INVISIBLE keeps the left area's space, so
		// the title does not shift.
		mTitleViewLeft.setClickable(enable);
		mTitleViewLeft.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	protected void setWindowTitleMiddle(View view) {
		if (!mIsNoTitle && view != null) {
			LinearLayout linearLayoutMiddle = (LinearLayout) findViewById(
					R.id.linearlayout_middle);
			// A view already in the middle area is removed first, so a repeat call moves it to the
			// end instead of making addView throw for a view that already has a parent.
			if (linearLayoutMiddle.indexOfChild(view) != -1)
				linearLayoutMiddle.removeView(view);
			linearLayoutMiddle.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobileAgent
		MobileAgent.onResume(BaseActivity.this);
		mApp.onActivityResumed(this, isSendResumeAction());
		// Paired with the unregister in onPause, so callback replies are delivered only while
		// resumed.
		registerReceiver(mReceiverBase, mIntentFilter);
		// 每次刷新页面的时候将menu dismiss掉
		if (mPopMenuDialog != null && mPopMenuDialog.isShowing()) {
			mPopMenuDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobileAgent
		MobileAgent.onPause(BaseActivity.this);
		unregisterReceiver(mReceiverBase);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending disconnection hint, discards uncalled callbacks and unregisters the
		// banner receiver before the application is told of the destroy.
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		mOnActions.clear();
		// 网络状态接收器取消注册
		if (mReceiverNetworkStatus != null) {
			unregisterReceiver(mReceiverNetworkStatus);
			mReceiverNetworkStatus = null;
		}
		mApp.onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns false so the system options menu never shows; the pop dialog is shown in its
		// place.
		onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (isShowExit()) {
			// The window width is set after show(), stretching the dialog to the display width.
			if (!mPopMenuDialog.isShowing()) {
				mPopMenuDialog.show();
				Display d = getWindowManager().getDefaultDisplay(); // 取得窗口属性
				WindowManager.LayoutParams p = mPopMenuDialog.getWindow()
						.getAttributes();// 取得对话框属性
				p.width = d.getWidth();
				mPopMenuDialog.getWindow().setAttributes(p);
				EventTracker.onEvent(210100009);
			}
		}
		return false;
	}

	/**
	 * Activity推到后台
	 */
	protected void moveTaskToBack(Activity startPage) {
		mApp.moveActivityToBack(this);
	}

	/**
	 * 
	 * @param intent
	 */
	public void sendAction(Intent intent) {
		// Starts the service with the intent; no reply is tracked.
		mApp.startFetionService(intent);
	}

	/**
	 * 带回调的操作
	 * 
	 * @param intent
	 * @param actionCallback
	 */
	protected void sendAction(Intent intent, ActionCallback actionCallback) {
		// The actionCallback must be non-null, since its hashCode is read. For example, two calls
		// with the same action add it to the filter once, hold two callbacks in its list, and tag
		// each intent with its own callback's hashCode.
		String action = intent.getAction();
		if (!mIntentFilter.hasAction(action)) {
			mIntentFilter.addAction(action);
			// Registers again so the newly added action is part of the receiver's filter.
			registerReceiver(mReceiverBase, mIntentFilter);
		}
		if (!mOnActions.containsKey(action)) {// 仅在未注册该Action时执行
			mOnActions.put(action, Collections
					.synchronizedList(new ArrayList<ActionCallback>()));// 避免初始化并发
		}
		mOnActions.get(action).add(actionCallback);
		intent.putExtra(
				"cn.com.bellarex.service.FetionService.EXTRA_ACTION_HASHCODE",
				actionCallback.hashCode());
		mApp.startFetionService(intent);
	}

	/**
	 * 根据accountType查找userId
	 * 
	 * @param accountType
	 * @return
	 */
	public int getUserId(int accountType) {
		return mApp.getAccountId(accountType);
	}

	/**
	 * 在FetionLauncer设定的返回页面
	 */
	protected void onTitleBackPressed() {
		// Hides the keyboard, then dispatches a back key down and up, which reach onKeyDown and so
		// onBackPressed.
		AppUtils.hideKeyboard(this, null);
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_BACK));
	}

	/**
	 * service操作返回结果调用接口
	 */
	public interface ActionCallback {
		public void onActionResult(Intent intent);
	}

	/**
	 * Reads the hash extra, with -1 when absent, and strips it before the callback sees the
	 * intent. It calls the first callback whose hashCode matches and removes it, so each callback
	 * fires at most once. For example, a reply tagged with the second of two codes calls that
	 * callback and leaves one in the list; the next matching reply empties the list and removes
	 * the action's key.
	 */
	private class CommonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DebugLog.enabled)
				DebugLog.log(fTag, "onReceive.intent = "
						+ AppUtils.intentToString(intent));

			String action = intent.getAction();
			if (mOnActions != null && mOnActions.containsKey(action)) {
				int hashcode = intent.getIntExtra(
						"cn.com.bellarex.service.FetionService.EXTRA_ACTION_HASHCODE",
						-1);
				intent.removeExtra("cn.com.bellarex.service.FetionService.EXTRA_ACTION_HASHCODE");
				List<ActionCallback> list = mOnActions.get(action);
				if (list != null) {
					int pos = -1;
					for (int i = 0, size = list.size(); i < size; i++) {
						if (hashcode == list.get(i).hashCode()) {
							pos = i;
							break;
						}
					}
					if (pos >= 0) {
						list.remove(pos).onActionResult(intent);
					} else {
						if (DebugLog.enabled)
							DebugLog.warn(fTag,
									"action's hashcode not found, CommonReceiver.onReceive.mOnActions = "
											+ mOnActions + ", intent = "
											+ AppUtils.intentToString(intent));
					}
					if (list.isEmpty()) {
						mOnActions.remove(action);
					}
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackPressed, so the screens' own back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default back handling in super.onKeyDown.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A disconnection broadcast shows the hint only after 5 seconds. For example, if the network
	 * drops at t=0 and returns at t=3, the runnable is removed and the banner never appears. On
	 * reconnect the banner is hidden but mNetworkStatus is left unchanged.
	 */
	private class NetworkStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DebugLog.enabled)
				DebugLog.log(fTag, "NetworkStatusReceiver.onReceive.intent = "
						+ AppUtils.intentToString(intent));

			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

				NetworkInfo networkinfo = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (networkinfo != null && networkinfo.isConnected()) {
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
					}
					mViewNetworkStatus.setVisibility(View.GONE);
					mViewArrowRight.setVisibility(View.GONE);
					mTextViewNetworkStatus.setText(null);
				} else {
					if (mRunnable == null) {
						mRunnable = new Runnable() {

							@Override
							public void run() {
								mViewNetworkStatus.setVisibility(View.VISIBLE);
								mViewArrowRight.setVisibility(View.VISIBLE);
								mTextViewNetworkStatus
										.setText(R.string.hint_network_disconnected_setting);
								mNetworkStatus = fNetworkStatusNetworkDisconnected;
								EventTracker.onEvent(200200001);
							}

						};
					}
					// 断网5秒后才显示提示
					mHandler.postDelayed(mRunnable, 5000);
				}

			} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS".equals(action)) {
				// Status 1 or 2 is treated as success when the network is connected and as
				// disconnected otherwise. Status 3 shows the relogin hint, and any other value,
				// including the -1 default, changes nothing.
				switch (intent.getIntExtra(
						"cn.com.bellarex.logic.AccountLogic.EXTRA_LOGIN_STATUS",
						-1)) {
				case 1:
				case 2:
					if (AppUtils.isNetworkConnected(mContext)) {
						mViewNetworkStatus.setVisibility(View.GONE);
						mViewArrowRight.setVisibility(View.GONE);
						mTextViewNetworkStatus.setText(null);
						mNetworkStatus = fNetworkStatusLoginSucceed;
					} else {
						mViewNetworkStatus.setVisibility(View.VISIBLE);
						mViewArrowRight.setVisibility(View.VISIBLE);
						mTextViewNetworkStatus
								.setText(R.string.hint_network_disconnected_setting);
						mNetworkStatus = fNetworkStatusNetworkDisconnected;
						EventTracker.onEvent(200200001);
					}
					break;
				case 3:
					mViewNetworkStatus.setVisibility(View.VISIBLE);
					mViewArrowRight.setVisibility(View.VISIBLE);
					mTextViewNetworkStatus
							.setText(R.string.hint_login_failed_relogin);
					mNetworkStatus = fNetworkStatusLoginFailed;
					EventTracker.onEvent(200200001);
					break;
				}
			}
		}

	}
}
