/*
 * Dispatches app-wide broadcasts to LauncherApplication and to user feedback: logout and exit,
 * screen on and off, cached login results, kicks, version updates, add-buddy results, new
 * messages, multi-login, group deletion, contact sync and service crashes. The constructor builds
 * one IntentFilter, which callers get through getIntentFilter when registering, and onReceive
 * matches actions against the same strings. Each onReceive first refreshes the shared fields app,
 * context and appOnForeground, and the private handlers read those fields. Foreground state
 * decides between toasts, dialogs or activity starts and status-bar notifications. The Dialog
 * fields persist across broadcasts so a later event can dismiss one still on screen.
 */
package cn.com.bellarex.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.desksettings.VersionUpdateActivity;
import cn.com.bellarex.desksettings.VersionUpdateUtil;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.http.HttpErrorCodes;
import cn.com.bellarex.launcher.CounterReceiver;
import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.AppUtils;

import java.util.HashMap;

public class NotifyReceiver extends BroadcastReceiver {
	private final String tag = "NotifyReceiver";
	/**
	 * Built once in the constructor and returned unchanged by getIntentFilter; an action added
	 * here without a matching branch in onReceive is delivered and then ignored.
	 */
	private final IntentFilter actionFilter;

	/**
	 * Refreshed at the start of every onReceive; handlers use it to pick in-app feedback or a
	 * notification.
	 */
	private boolean appOnForeground;
	/**
	 * Context of the current broadcast, stored so the private handlers can reach it without a
	 * parameter.
	 */
	private Context context;
	/**
	 * Kept across broadcasts so later login-for-cache and multi-login events can dismiss a dialog
	 * that is still showing.
	 */
	private Dialog dialog, secondDialog, multiLoginDialog;
	private LauncherApplication app;

	/**
	 * Every action this receiver reacts to must be listed here, because the filter is what a
	 * registering caller hands to the system.
	 */
	public NotifyReceiver() {
		actionFilter = new IntentFilter();
		actionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		actionFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT");
		actionFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT");
		actionFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION");
		actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
		actionFilter.addAction(Intent.ACTION_SCREEN_ON);
		actionFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
		actionFilter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_UPDATE");
		actionFilter.addAction("cn.com.bellarex.service.FetionService.ACTION_SERVICE_CRASH");
		actionFilter.addAction("cn.com.bellarex.ACTION_KEEP_ALIVE");
		actionFilter.addAction("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR");//发送移动行为统计
		actionFilter.addAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_MUTIL_LOGIN");
		actionFilter.addAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_ADD_BUDDY");
		actionFilter.addAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_DELETE");
		///同步的广播接收
		actionFilter.addAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_SYNC_CONTACTS");
		actionFilter.addAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
		actionFilter.addAction("cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY");
		actionFilter.addAction("cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY_FINISH");
	}

	public IntentFilter getIntentFilter() {
		return actionFilter;
	}

	/**
	 * Looks only at the dialog field; secondDialog and multiLoginDialog are not considered.
	 */
	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(tag, "onReceive.intent = " + AppUtils.intentToString(intent));
		}

		// Any exception from a handler is caught here and only printed when DebugLog is enabled,
		// so with debug logging off a failing branch ends silently.
		try {
			app = (LauncherApplication) context.getApplicationContext();
			appOnForeground = AppUtils.isAppOnForeground(context);

			// Must be stored before the dispatch below, because every handler reads this field
			// rather than the parameter.
			this.context = context;
			if (DebugLog.enabled) {
				DebugLog.log(tag, "onReceive.mContext = " + this.context.getClass().getName() + ", mIsAppOnForeground = " + appOnForeground);
			}

			String action = intent.getAction();
			if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(action)) {
				app.logout();
			} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT".equals(action)) {
				app.exitProcess();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Screen off and screen on both forward the intent to the service, after pausing
				// or resuming the app respectively.
				app.onAppPause();
				app.startFetionService(intent);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				app.onAppResume();
				app.startFetionService(intent);
			} else if ("cn.com.bellarex.ACTION_KEEP_ALIVE".equals(action)){//保持service存活广播
				// 无需处理
			} else if ("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR".equals(action)){//发广播给services 发送MobileBehavior
				// When ready, the collected trace log is attached to the received intent (putExtra
				// returns that same intent) and forwarded; otherwise an empty map is attached, so
				// the service always finds the extra.
				if (	AppUtils.isReady(this.context)){
					app.startFetionService(intent.putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", EventStats.getTraceLog()));

					// Reads back the extra just attached to log how many entries are being sent.
					Log.d("BehaviorTally", "WTR:NotifyReceiver--onReceive--mapsize--:"+((HashMap<?, ?>)intent.getSerializableExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG")).size());
			
				}else{
					app.startFetionService(intent.putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", new HashMap<Object, Object>()));
				
				}
				
				
			} else if ("cn.com.bellarex.service.FetionService.ACTION_SERVICE_CRASH".equals(action)) {
				handleServiceCrash();
			} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action)) {
				handleLoginForCache(intent);
			}  else if ("cn.com.bellarex.logic.AccountLogic.ACTION_UPDATE".equals(action)) {
				handleVersionUpdate(intent);
			}  else if ("cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY".equals(action) || "cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY_FINISH".equals(action)) { // Add buddy
				handleAddBuddyResult(intent);
			} else if ("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION".equals(action)) {
				handleRegistration(intent);
			} else if ("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY".equals(action)) {
				handleNewMessage(intent);
				// These refresh broadcasts run after handleNewMessage even when it returns early
				// for a muted group, so the widget and counter still update.
				context.sendBroadcast(new Intent("cn.com.bellarex.widget.action.conversationlist.update"));
				context.sendBroadcast(new Intent(CounterReceiver.ACTION_UPDATE_COUNTER));
			} else if ("cn.com.bellarex.logic.ReceiverLogic.ACTION_MUTIL_LOGIN".equals(action)) {
				showMultiLoginDialog(intent);
			} else if ("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_DELETE".equals(action)) {
				// The received intent is reused: its action is rewritten to the finish action and
				// passed to the application together with the group name for the toast.
				String dgName = intent.getStringExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_DG_NAME");
				// Exit all dgActivity
				app.showToastAndBroadcast(dgName, intent.setAction("cn.com.bellarex.logic.ReceiverLogic.ACTION_DG_ACTIVITYS_FINISH"));
			} else if ("cn.com.bellarex.logic.ReceiverLogic.ACTION_ADD_BUDDY".equals(action)) {
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_sucess, Toast.LENGTH_LONG).show();
			} else if("cn.com.bellarex.logic.ReceiverLogic.ACTION_SYNC_CONTACTS".equals(action)){
				//同步好友
				AccountManager accountManager = AccountManager.get(this.context);
				// Only the first account of this type is synced; with no such account nothing
				// happens.
				Account[] accounts=accountManager.getAccountsByType("cn.com.bellarex.accountsync");
				if (accounts.length>0){
					ContentResolver.requestSync(accounts[0],"cn.com.bellarex.accountsync",new Bundle());
				}
			}
		} catch (Exception ex) {
			if (DebugLog.enabled) {
				ex.printStackTrace();
				DebugLog.error(tag, "onReceive.Exception : " + ex.getMessage());
			}
		}
	}

	/**
	 * Turns a dialog into a system overlay window so it can appear from the receiver's context,
	 * which is not an activity; the flags assignment replaces any flags the window already had.
	 * Showing this window type needs the draw-over-other-apps permission on Android.
	 */
	private void setupSystemDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);

			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			// 系统级别的窗口，可在应用界面之外显示
			wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			window.setAttributes(wlp);
		}
	}

	/**
	 * 处理登录注册事件，被踢下线时退出登录
	 */
	private void handleRegistration(Intent intent) {
		// Ignores the disconnect event. On a kick it logs the user out, refreshes the counter,
		// shows a toast, and reopens LoginActivity only when the app is in the foreground with
		// more than one activity; any other event opens LoginActivity and finishes every activity.
		// The received intent itself is retargeted, so its extras reach LoginActivity.
		String registrationEventType = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE");

		if (!"disconnect".equals(registrationEventType)) {
			intent.setClass(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (BNRegistrationReqArgs.isKicked(registrationEventType)) {
				EventStats.onEvent(11510010006L);
				// Read before startLogout and logout run, so it reflects the activity stack as it
				// was when the kick arrived.
				boolean isMultiActivities = app.hasMultipleActivities();

				app.startLogout();
				app.logout();

				context.sendBroadcast(new Intent(CounterReceiver.counterAction));

				if (appOnForeground && isMultiActivities) {
					context.startActivity(intent);
				}

				ToastUtil.makeText(context, R.string.toast_kicked, Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(intent);

				app.finishAllActivities(false);
			}
		}
	}

	/**
	 * Maps the add-buddy status code (-1 when the extra is missing) to feedback. In the foreground
	 * every code gives a toast; in the background 200, 521 and unknown codes still toast, while
	 * 404, 406, 486, 520 and 500 post a notification. In both branches 200 records the success
	 * event and any other code the failure event.
	 */
	private void handleAddBuddyResult(Intent intent) {
		int statusCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);

		if (appOnForeground) {
			switch (statusCode) {
			case 200:
				// Only the request-sent case records the extra EventStats event; a finished add
				// just shows its toast.
				if (intent.getAction().equals("cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY")) {
					ToastUtil
							.makeText(context,
									R.string.toast_add_buddy_request_sucess, Toast.LENGTH_SHORT).show(); // 好友请求已发送成功
					EventStats.onEvent(11515010005L);
					break;
				} else if (intent.getAction().equals("cn.com.bellarex.logic.UserLogic.ACTION_ADDBUDDY_FINISH")) {
					ToastUtil
							.makeText(context,
									R.string.toast_add_buddy_sucess, Toast.LENGTH_SHORT).show();
				}
				break;
			case 404:
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_error_404, Toast.LENGTH_SHORT).show();
				break;
			case 521:
				ToastUtil
						.makeText(context,
								R.string.toast_buddy_already, Toast.LENGTH_SHORT).show();
				break;
			case 495:
				ToastUtil
						.makeText(context,
								R.string.toast_buddy_capacity_blocked, Toast.LENGTH_SHORT).show();
				break;
			case 406:
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_error_406, Toast.LENGTH_SHORT).show();
				break;
			case 486:
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_error_486, Toast.LENGTH_SHORT).show();
				break;
			case 520:
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_error_520, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				ToastUtil
						.makeText(context,
								R.string.toast_addbuddy_error_500, Toast.LENGTH_SHORT).show();
				break;
			default:
				ToastUtil
						.makeText(context,
								R.string.nativecode_error_toast_request_send_failed, Toast.LENGTH_SHORT).show();
				break;
			}

			// 添加好友事件统计
			if (statusCode == 200) {
				EventTracker.onEvent(230200007);
			} else {
				EventTracker.onEvent(230200006);
			}
		} else {
			switch (statusCode) {
			// Unlike the foreground branch, 200 here always shows the request-sent text, whatever
			// the action.
			case 200:
				ToastUtil
						.makeText(context,
								R.string.toast_add_buddy_request_sucess, Toast.LENGTH_SHORT).show(); // 好友请求已发送成功
				EventStats.onEvent(11515010005L);
				break;
			case 404:
				// The string resource id doubles as the notification id, so a repeat of the same
				// result replaces the earlier notification; the null intent gives it no tap
				// action.
				showNotification(
						R.string.toast_add_buddy_error_404,
						R.drawable.ic_launcher,
						context.getString(R.string.app_name),
						context.getString(R.string.app_name),
						context.getString(R.string.toast_add_buddy_error_404),
						null);
				break;
			case 406:
				showNotification(
						R.string.toast_add_buddy_error_406,
						R.drawable.ic_launcher,
						context.getString(R.string.app_name),
						context.getString(R.string.app_name),
						context.getString(R.string.toast_add_buddy_error_406),
						null);
				break;
			case 486:
				showNotification(
						R.string.toast_add_buddy_error_486,
						R.drawable.ic_launcher,
						context.getString(R.string.app_name),
						context.getString(R.string.app_name),
						context.getString(R.string.toast_add_buddy_error_486),
						null);
				break;
			case 520:
				showNotification(
						R.string.toast_add_buddy_error_520,
						R.drawable.ic_launcher,
						context.getString(R.string.app_name),
						context.getString(R.string.app_name),
						context.getString(R.string.toast_add_buddy_error_520),
						null);
				break;
			case 500:
				showNotification(
						R.string.toast_addbuddy_error_500,
						R.drawable.ic_launcher,
						context.getString(R.string.app_name),
						context.getString(R.string.app_name),
						context.getString(R.string.toast_addbuddy_error_500),
						null);
				break;
			case 521:
				ToastUtil
						.makeText(context,
								R.string.toast_buddy_already, Toast.LENGTH_SHORT).show();
				break;
			default:
				ToastUtil
						.makeText(context,
								R.string.nativecode_error_toast_request_send_failed, Toast.LENGTH_SHORT).show();
				break;
			}

			// 添加好友事件统计
			if (statusCode == 200) {
				EventTracker.onEvent(230200007);
			} else {
				EventTracker.onEvent(230200006);
			}
		}
	}

	/**
	 * 处理版本升级提示
	 */
	private void handleVersionUpdate(Intent mIntent) {
		// 检查最低版本和最新版本的更新信息
		String versionHighest = mIntent.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_HIGHEST");
		// Acts only in the foreground. If the current version compares below the compatible
		// version, the update activity opens at once; otherwise, if it compares below the highest
		// version and the do-not-prompt setting is off, a notification that opens the same
		// activity is posted under a fixed id, so a newer notice replaces an older one.
		String versionCompatible = mIntent.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_COMPATIBLE");

		String description = mIntent.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_DESCRIPTION");
		if (description != null) {
			// The regex matches a literal backslash followed by n, and the replacement yields a
			// real line break, so text sent as "a\nb" shows on two lines.
			description = description.replaceAll("\\\\n", "\\\n");
		}
		if (appOnForeground) {
			Intent intent2 = new Intent(mIntent);
			// The copy keeps the version extras for VersionUpdateActivity but drops the broadcast
			// action.
			intent2.setAction(null);
			intent2.setClass(context.getApplicationContext(), VersionUpdateActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String versionCurrent = ClientInfo.getVersionName(context);
			if (versionCompatible != null && (VersionUpdateUtil.compareVersion(versionCurrent, versionCompatible) < 0)) {
				//弹出升级框
				context.startActivity(intent2);
			} else if (versionHighest != null && (VersionUpdateUtil.compareVersion(versionCurrent, versionHighest) < 0) && !Config.GlobalConfig.getBoolean2("IS_NOT_PROMPT_UPDATEINFO", false)) {
				//弹出通知
				String title = context.getResources().getString(R.string.dialog_updateinfo_title);
				Notification notification;
				PendingIntent pendingIntent;


				// With request code 0 and FLAG_UPDATE_CURRENT, a repeat notice refreshes the
				// extras of the existing pending intent instead of keeping the old ones.
				pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification = new Notification.Builder(context, LauncherApplication.NOTIFICATION_CHANNEL).setSmallIcon(R.drawable.notifacation_bar_image).setTicker(title).setAutoCancel(true).setContentTitle(title).setContentText(description)// Description
						.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).build();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(13, notification);

			}
		}


	}



	/**
	 * Foreground only: dismisses any of the three stored dialogs, then opens LoginActivity when
	 * the cached login failed for a reason other than a network error; 200 and network errors
	 * leave the current screen alone.
	 */
	private void handleLoginForCache(Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(tag, "doLoginForCache.ACTION_LOGIN.EXTRA_STATUS_CODE = " + intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1));
		}

		if (appOnForeground) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (secondDialog != null && secondDialog.isShowing()) {
				secondDialog.dismiss();
			}

			if (multiLoginDialog != null && multiLoginDialog.isShowing()) {
				multiLoginDialog.dismiss();
			}

			int statuCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
			if (200 != statuCode && !HttpErrorCodes.isNetworkError(statuCode)) {
				intent.setClass(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * A toast needs a thread with a Looper, so a new thread prepares one and loops to show the
	 * crash hint. The caller then sleeps 3000 ms, giving the toast time to appear before
	 * exitProcess ends the app.
	 */
	private void handleServiceCrash() {
		new Thread() {
			public void run() {
				Looper.prepare();
				ToastUtil.makeText(context, R.string.hint_service_crash_exit, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		SystemClock.sleep(3000);
		app.exitProcess();
	}

	/**
	 * Foreground only. Dismisses dialog and any earlier multi-login dialog, so at most one
	 * multi-login prompt is shown, then builds a new one naming the other device and shows it as a
	 * system overlay; the neutral button only records a tracked event.
	 */
	private void showMultiLoginDialog(Intent intent) {
		if (appOnForeground) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (multiLoginDialog != null && multiLoginDialog.isShowing()) {
				multiLoginDialog.dismiss();
			}

			String deviceInfo = intent.getStringExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MUTIL_LOGIN_DEVICE");
			multiLoginDialog = new AlertDialogF.AlertDialogBuilder(context).setTitle(R.string.notification_multi_login_tip).setMessage(context.getString(R.string.notification_multi_login, deviceInfo)).setNeutralButton(R.string.notification_multi_neutral_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventTracker.onEvent(200300013);
				}
			}).create(R.style.FetionTheme_Dialog_Alert);
			setupSystemDialog(multiLoginDialog);
			multiLoginDialog.show();
		}
	}

	private void handleNewMessage(Intent intent) {
		String imUri = intent.getStringExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID");

		// Category 4 messages are checked against their group's receive policy; a missing category
		// reads as -1 and skips the check.
		int category = intent.getIntExtra("message_category", -1);
		if (category == 4) {
			Cursor c = null;
			// Starts true, so a group with no stored row, or a null cursor, still notifies; only a
			// stored policy other than "1" mutes it.
			boolean flag = true;
			try {
				ContentResolver cr = ((LauncherApplication) context.getApplicationContext()).getContentResolver();
				c = cr.query(ProviderUris.pgGroupUri, new String[] { "msg_receive_policy" }, "uri=?", new String[] { imUri }, null);
				if (c != null && c.moveToFirst()) {
					flag = "1".equals(c.getString(0));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (!flag) {
				// 该群的消息接收策略不为"1"，不弹通知
				return;
			}
		}

		LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		String currentUid = app.getCurrentTarget();
		// When the message belongs to the conversation currently open, its unread count is reset
		// to 0 at once.
		if (TextUtils.equals(currentUid, imUri)) {
			ContentValues cv=new ContentValues();
			cv.put("unread_count",0);
			ContentResolver cr = app.getContentResolver();
			cr.update(ProviderUris.recentConversationUri, cv, "target=?",new String[]{currentUid});
		}

		int type = intent.getIntExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 0);
		// Notifications update only when the user is not viewing that conversation and the type is
		// non-zero: for example, foreground with another chat open and type 2 updates them, while
		// foreground on the same chat does not.
		if (!appOnForeground || !TextUtils.equals(currentUid, imUri)) {
			if (type != 0) {
				app.updateNotifications(true, type);
			}
		}
	}

	
	/**
	 * Posts a status-bar notification on the app channel; notifyId is the caller's key, so reusing
	 * an id replaces the earlier notification. With a null intent2 the pending intent stays null
	 * and a tap opens nothing.
	 */
	private void showNotification(int notifyId, int iconResId, String title,
			String contentTitle, String contentText, Intent intent2) {
		PendingIntent pendingIntent = null;
		if (intent2 != null) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		Notification notification = new Notification.Builder(context, LauncherApplication.NOTIFICATION_CHANNEL)
				.setSmallIcon(iconResId).setTicker(contentText).setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
		// Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag on the built
		// notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notification);
	}

}
