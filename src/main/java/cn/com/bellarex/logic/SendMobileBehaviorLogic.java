/*
 * Uploads user behaviour counts, keyed by Long, to a configured URL, and keeps itself running
 * through a one-shot alarm re-armed every four minutes. The SEND_MOBILE_BEHAVIOR action coming
 * from the service merges the EventStats trace log with a UI trace log extra, uploads the result
 * and arms the alarm. scheduleAlarm lazily creates the AlarmManager, the PendingIntent and the
 * inner receiver, reusing them on later calls. When the alarm fires, the receiver sends a
 * keep-alive, whose callback re-arms the alarm, and uploads the EventStats log. onDestroy cancels
 * the alarm and unregisters the receiver.
 */
package cn.com.bellarex.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.prefs.BehaviorPayloadBuilder;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.http.NetworkManager.ResultCallback;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.protobuf.account.KeepAliveReqArgs;
import cn.com.bellarex.protobuf.account.KeepAliveRspArgs;
import cn.com.bellarex.service.FetionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 功能描述：用于发送用户行为信息
 * </p>
 */
public class SendMobileBehaviorLogic extends BaseLogic {
    private final FetionService service;
    /**
     * These three are created together on the first scheduleAlarm call. cancelAlarm clears only
     * receiver, so the next scheduleAlarm registers it again.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private SendMobileBehaviorRecever receiver;
    // 划栏日志
    private final HashMap<Long, Integer> traceLogCache = new HashMap<Long, Integer>();
    // 用户行为统计
    private final HashMap<Long, Integer> behaviorCache = new HashMap<Long, Integer>();
    private final String logTag = "SendMobileBehaviorLogic";

    public SendMobileBehaviorLogic(FetionService service) {
        super(service);
        this.service = service;
        List<String> actions = new ArrayList<String>();
        actions.add("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR");
        this.service.registerAction(this, actions);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The alarm is armed even when the app is not ready, so the cycle continues without an
        // upload.
        if ("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR".equals(intent.getAction())) {
            if (AppUtils.isReady(service)) {
                HashMap<Long, Integer> mobileBehaviorList = EventStats.getTraceLog();
                if (DebugLog.enabled) {
                    DebugLog.log(logTag, "onHandleAction: mapsize=" + mobileBehaviorList.size());
                }
                // 保存一次内存中行为统计
                behaviorCache.clear();
                // Copied before the merge below, so behaviorCache holds only the EventStats
                // entries. For example, with EventStats {1:3} and UI {1:5, 2:1}, behaviorCache
                // becomes {1:3}, traceLogCache becomes {1:5, 2:1}, and the upload sends {1:5,
                // 2:1}.
                behaviorCache.putAll(mobileBehaviorList);
                // 加上划栏日志
                HashMap<Long, Integer> traceLogUI =
                        (HashMap<Long, Integer>) intent.getSerializableExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG");
                if (DebugLog.enabled && null != traceLogUI) {
                    DebugLog.log(logTag, " onHandleAction: traceLogUI.mapsize=" + traceLogUI.size());
                }
                traceLogCache.clear();
                if (null != traceLogUI) {
                    traceLogCache.putAll(traceLogUI);
                }
                if (null != traceLogUI && !traceLogUI.isEmpty()) {
                    // A key present in both maps keeps the UI count. The merge writes into the map
                    // object returned by EventStats.
                    mobileBehaviorList.putAll(traceLogUI);
                }
                uploadBehaviors(mobileBehaviorList);
            }
            scheduleAlarm();
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "onHandleAction: SEND_MOBILE_BEHAVIOR 收到了");
            }
        }

    }

    /**
     * A null or empty map returns early, so nothing is built or sent.
     */
    private void uploadBehaviors(HashMap<Long, Integer> mobileBehaviorList) {
        if (null == mobileBehaviorList || mobileBehaviorList.isEmpty()) {
            return;
        }
        BehaviorPayloadBuilder behaviorBuilder = new BehaviorPayloadBuilder();
        String content = behaviorBuilder.build(service, mobileBehaviorList, AppUtils.getDeviceId(service));
        sendBehaviorData(content);
    }

    private void sendBehaviorData(String content) {
    	if(!TextUtils.isEmpty(content)){
    		// Looks up the URL under the current login name first, then under a fixed account key.
    		// Both lookups can still yield null.
    		String url = ServerConfig.getString(service, AccountState.getLoginName(), "mobile-behavior-url", null);
            if (null == url || url.isEmpty()) {
                url = ServerConfig.getString(service, "13800138000", "mobile-behavior-url", null);
            }
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "url----" + url);
            }
            HttpRequest2 request =
                    new HttpRequest2(url , HttpRequest2.METHOD_POST,
                            new HttpResponseListener() {
                                @Override
                                public void onResponse(HttpResponse2 response) {
                                    if (DebugLog.enabled) {
                                        DebugLog.log(logTag, "WTR:doTraceLog.responseCode " + response.getResponseCode());
                                    }
                                }
                            });
            // The reply is only logged, and there is no retry. A failed upload is not resent by
            // this code.
            request.setBody(content.getBytes());
            request.addHeader("Credence", "01.115");
            request.setConnectTimeout(3000);
            service.submitRequest(request);
    	}
    }

    /**
     * AlarmManager.set is one-shot, so every cycle must call this again. Setting an alarm for the
     * same PendingIntent replaces the pending one, which means repeated calls push the next firing
     * back rather than stacking alarms. The delay is 4 * 60 * 1000 = 240000 ms, measured from
     * wall-clock time, and the alarm wakes the device.
     */
    private void scheduleAlarm() {
        if (null == alarmManager) {
            alarmManager = (AlarmManager) service.getSystemService(FetionService.ALARM_SERVICE);
        }
        if (null == pendingIntent) {
            Intent intent = new Intent("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR");
            // FLAG_CANCEL_CURRENT applies only on first creation. After that the cached
            // PendingIntent is reused, and cancelAlarm cancels that same instance.
            pendingIntent = PendingIntent.getBroadcast(service, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (null == receiver) {
            // Registered only once while receiver is non-null. This prevents duplicate receivers
            // from each handling the same broadcast.
            receiver = new SendMobileBehaviorRecever();
            service.registerReceiver(receiver, new IntentFilter("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR"));
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 4 * 60
                * 1000, pendingIntent);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "WTR:SendMobileBehaviorLogic-keepSendAlarm-发送用户行为 ");
        }
    }

    private void sendKeepAlive() {
        KeepAliveReqArgs keepAliveArgs = new KeepAliveReqArgs();
        SocketRequest<KeepAliveReqArgs, KeepAliveRspArgs> socketRequest = new SocketRequest<KeepAliveReqArgs, KeepAliveRspArgs>(
                keepAliveArgs, new ResultCallback<KeepAliveRspArgs>() {
                    @Override
                    public void onResult(boolean success, KeepAliveRspArgs result, int callId) {
                        // The next alarm is armed once the keep-alive completes, whether it
                        // succeeds with status 200, fails or times out.
                        scheduleAlarm();
                    }
                });
        // Timeout in milliseconds.
        socketRequest.setTimeout(3000L);
        service.submitTask(socketRequest);
    }

    private void cancelAlarm() {
        // Each field is checked, because onDestroy can run before scheduleAlarm ever created them.
        if (null != alarmManager && null != pendingIntent) {
            alarmManager.cancel(pendingIntent);
        }
        if (null != receiver) {
            service.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        cancelAlarm();
    }

    /**
     * Receives the alarm broadcast, then either sends a keep-alive plus an upload or re-arms
     * directly.
     */
    public class SendMobileBehaviorRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String act = intent.getAction();
            if (act.equals("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR")) {
                if (AppUtils.isReady(context)) {
                    // The alarm is not re-armed here. It is re-armed in the keep-alive callback.
                    sendKeepAlive();
                    HashMap<Long, Integer> mobileBehaviorList = EventStats.getTraceLog();
                    uploadBehaviors(mobileBehaviorList);
                    if (DebugLog.enabled) {
                        DebugLog.log(logTag, "WTR:SendMobileBehaviorLogic--SendMobileBehaviorRecever--mapsize--:"
                                + mobileBehaviorList.size() + "---SEND_MOBILE_BEHAVIOR 收到了");
                    }
                } else {
                    // When the app is not ready, the alarm is pushed forward another four minutes
                    // without sending anything.
                    scheduleAlarm();
                }
            }
        }
    }

}
