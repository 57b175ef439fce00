/*
 * Manages the client's account session. Queued intents become nav-config fetches, socket logins,
 * keep-alive heartbeats, logouts, version checks and SIM checks, and each outcome is reported by
 * broadcast. A typical path starts with a nav request that stores server settings and the user id,
 * then moves to doLogin. A successful login stores credentials, arms the keep-alive alarm and
 * saves the profile; a failed one retries with the server's time, backs off through loopLogin or
 * refreshes nav info. Most state lives in AccountState and the Config stores, which other code
 * shares, while loginCancelled, reLoginCount and the keep-alive objects belong to this instance.
 * Callbacks check loginCancelled so a cancelled login does not resume, and onDestroy must run to
 * stop alarms and queued retries.
 */
package cn.com.bellarex.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.BehaviorPayloadBuilder;
import cn.com.bellarex.prefs.ClientInfo.ResponseBuilder;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ParamStore;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.message.media.RsaCipher;
import cn.com.bellarex.navigation.NavConfig;
import cn.com.bellarex.navigation.UpdateXmlParser;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.DelayedTaskScheduler;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.protobuf.account.ExchangeRandomKeyV5ReqArgs;
import cn.com.bellarex.protobuf.account.ExchangeRandomKeyV5RspArgs;
import cn.com.bellarex.protobuf.account.KeepAliveReqArgs;
import cn.com.bellarex.protobuf.account.KeepAliveRspArgs;
import cn.com.bellarex.protobuf.account.Reg2V5ReqArgs;
import cn.com.bellarex.protobuf.account.Reg2V5RspArgs;
import cn.com.bellarex.protobuf.account.UnRegRspArgs;
import cn.com.bellarex.protobuf.receiver.Personal;
import cn.com.bellarex.service.FetionService;

import com.feinno.security.RandomKeyGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This logic handles services for account management.
 * 账号管理
 */
public class AccountLogic extends BaseLogic {

    private final String logTag = "AccountLogic";
    private final FetionService service;
    /**
     * 登录超时时间
     */
    private final int loginTimeoutMs = 30 * 1000;
    /**
     * 保活时间
     */
    private final long keepAliveMaxSeconds = 240;
    /**
     * 提前10秒发起保活
     */
    private final long keepAliveMarginMs = 10 * 1000;
    /**
     * 检查SIM卡的时间窗口
     */
    private final long simCheckIntervalMs = 60 * 1000;
    /**
     * 默认的闹钟时间
     */
    private final long defaultAlarmDelayMs = 10 * 1000;
    private final long responseGraceMs = 110 * 1000;
    private final HashMap<Integer, Integer> retryCounts = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> retryCodes = new HashMap<Integer, Integer>();
    /**
     * Runs tryLoginTask after a delay for loopLogin; every login result cancels that task, and
     * onDestroy cancels everything the scheduler holds.
     */
    private final DelayedTaskScheduler handler;
    /**
     * Built once and kept, so the scheduler can find and cancel this exact instance: loopLogin
     * schedules it, and any login reply removes a queued retry so at most one retry waits at a
     * time.
     */
    private final Runnable tryLoginTask;
    /**
     * Used by checkSim to read the SIM state, the operator code and the subscriber id.
     */
    private final TelephonyManager telephonyManager;
    /**
     * 是否可以重新注册
     */
    private boolean canReg3;
    /**
     * 重新登录次数
     */
    private int reLoginCount;
    /**
     * Set just before each login request is submitted; the success branch subtracts it from the
     * current time to pick a latency bucket, so a reply after 2500 ms counts in the third bucket.
     */
    private long requestStartTime = 0;
    /**
     * True from ACTION_CANCEL_LOGIN until the next ACTION_LOGIN or ACTION_LOGIN_FOR_CACHE; nav and
     * login callbacks that arrive while it is set do nothing, except that a login which still
     * succeeds is logged out again.
     */
    private boolean loginCancelled;
    /**
     * 闹钟
     */
    private AlarmManager alarmManager;
    /**
     * 保活闹钟的PendingIntent
     */
    private PendingIntent keepAliveIntent;
    /**
     * Registered lazily by scheduleKeepAlive and unregistered by cancelKeepAlive; null means not
     * registered, which both methods rely on to avoid registering or unregistering twice.
     */
    private KeepAliveReceiver keepAliveReceiver;
    /**
     * Non-null only while a one-key nav fetch waits for connectivity; the nav callback for the
     * one-key name unregisters it and clears it.
     */
    private ConnectivityReceiver connectivityReceiver;
    private final Runnable resetCanReg3Task;
    /**
     * 最后一次检查SIM卡的时间
     */
    private long lastSimCheckTime;

    /**
     * Registers every action listed below with the service so matching intents are routed to
     * handleIntent, then builds the scheduler, the reusable runnables and the telephony handle.
     */
    public AccountLogic(FetionService service) {
        super(service);

        this.service = service;
        List<String> actions = new ArrayList<String>();
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT");
        actions.add(Intent.ACTION_BOOT_COMPLETED);
        actions.add(Intent.ACTION_SCREEN_ON);
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_APP_RESUME");
        actions.add("cn.com.bellarex.ACTION_KEEP_ALIVE");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_VERSION_UPDATE");
        actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_SIM");
        this.service.registerAction(this, actions);

        handler = new DelayedTaskScheduler("AccountLogic");

        tryLoginTask = new Runnable() {
            @Override
            public void run() {
                tryLogin();
            }
        };

        resetCanReg3Task = new Runnable() {

            @Override
            public void run() {
                canReg3 = false;
            }
        };
        telephonyManager = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
        // Zero means no SIM check window is open; checkSim opens a window on its first call and
        // closes it again on either exit.
        lastSimCheckTime = 0;
    }

    /**
     * Target of the keep-alive alarm's PendingIntent. It sends a heartbeat only while AccountState
     * says online, so an alarm that fires after the account went offline is ignored and the alarm
     * chain ends there.
     */
    private class KeepAliveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String keepAliveAction = "cn.com.bellarex.ACTION_KEEP_ALIVE";
            String action = intent.getAction();
            if (keepAliveAction.equals(action) && AccountState.isOnline()) {
                LogUtil.logAction("客户端发送心跳");
                sendKeepAlive(0);
            }
        }
    }

    /**
     * Waits for any connected network and then re-requests the one-key nav info, which
     * handleIntent put off because the device was offline at the time.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    requestOneKeyNavInfo();
                }
            }
        }
    }

    /** Asks for the navigation under the one-key login's name, which goes on to the one-key login. */
    private void requestOneKeyNavInfo() {
        Intent navIntent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
        navIntent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME", "13800138000");
        service.enqueue(navIntent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Dispatches on the action; each branch is one entry point, and several branches end in
        // tryLogin, which itself checks whether an automatic login is allowed.
        String action = intent.getAction();
        if ("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action)) {
            String userName = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME");

            // For the one-key name the stored highest-version value is cleared first. When
            // offline, the fetch is handed to ConnectivityReceiver instead of being sent and
            // failing.
            if (userName.equals("13800138000")) {
                Config.GlobalConfig.putString2("UPDATE_VERSION_HIGHEST", "");
                if (!AppUtils.isNetworkConnected(service.getApplicationContext())) {
                    connectivityReceiver = new ConnectivityReceiver();
                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    service.registerReceiver(connectivityReceiver, filter);
                    return;
                }
            }

            doGetNavInfo(intent, userName);
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(action)) {
            // Clears an earlier cancel so the callbacks of this login are acted on.
            loginCancelled = false;

            int userId = intent.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", -1);
            String userName = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_NAME");
            String password = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_PASSWORD");
            //清空密码
            intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_PASSWORD", "");
            int loginType = intent.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 0);
            String smsPhoneNum = intent.getStringExtra("cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA");
            // The password was blanked in the intent because doLogin reuses this same intent as
            // its result broadcast, while the value already read still goes into the login.
            // Passing true makes this an explicit login, whose failures are reported but never
            // retried in the background.
            doLogin(intent, userId, password, ClientInfo.getNetworkType(service), true, null, loginType, userName, smsPhoneNum);
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action)) {
            loginCancelled = false;
            // isKicked is optional: -1 leaves the kicked flag alone, 0 clears it and any other
            // value sets it. This matters because tryLogin refuses to run while kicked.
            int isKicked = intent.getIntExtra("isKicked", -1);
            if (isKicked != -1) {
                AccountState.setKicked(isKicked != 0);
            }
            // Cached-login, boot, screen-on and resume intents all funnel into tryLogin, which
            // returns at once unless isCanLogin allows a login.
            tryLogin();
        }else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            tryLogin();
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN".equals(action)) {
            // The flag is raised before anything else so a login reply still in flight is
            // discarded or logged out. The sticky status 3 then replaces any earlier status for
            // receivers that register later.
            loginCancelled = true;
            AccountState.setOnline(false);

            // The cancel intent itself is echoed now, and doLogout broadcasts the same action
            // again with the unregister result.
            service.sendBroadcast(intent);
            service.sendStickyBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS")
                    .putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_LOGIN_STATUS", 3));

            doLogout(action);
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(action)
                || "cn.com.bellarex.logic.AccountLogic.ACTION_EXIT".equals(action)) {
            // Logout clears the stored user config inside doLogout while exit keeps it; both first
            // write the behaviour trace, merging in any trace map the UI put in the intent.
            AccountState.setOnline(false);
            writeTraceLog(intent);
            doLogout(action);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (!AccountState.isKicked()) {
                tryLogin();
            }
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_APP_RESUME".equals(action)) {
            tryLogin();
        } else if ("cn.com.bellarex.ACTION_KEEP_ALIVE".equals(action)) {
            if (AppUtils.isNetworkConnected(service)) {
            }
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_VERSION_UPDATE".equals(action)) {
            doCheckVersionUpdate(intent);
        } else if ("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_SIM".equals(action)) {
            checkSim(intent);
        }
    }

    /**
     * Allows an automatic login only when there is a network, the account is not already online, a
     * cached login exists and the user was not kicked. Passing null makes it query the network
     * itself, and foreground state is only logged.
     */
    private boolean isCanLogin(Boolean isNetworkConnected) {
        boolean isCanLoginForCache = Config.UserConfig.isLoggedIn();
        boolean isAppOnForeground = AppUtils.isAppOnForeground(service);

        if (isNetworkConnected == null) {
            isNetworkConnected = AppUtils.isNetworkConnected(service);
        }
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "isCanLogin.isNetworkConnected = " + isNetworkConnected + ", isOnline = " + AccountState.isOnline()
                    + ", isCanLoginForCache = " + isCanLoginForCache + ", isAppOnForeground = " + isAppOnForeground + ", isKicked = "
                    + AccountState.isKicked());
        }
        return isNetworkConnected && !AccountState.isOnline() && isCanLoginForCache && !AccountState.isKicked();
    }

    /**
     * 满足登录条件时使用缓存的账号信息自动登录
     */
    public void tryLogin() {
        if (!isCanLogin(null)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "tryLogin");
        }
        LogUtil.logAction("自动登录");
        // An automatic login: the user id comes from getStatusCode(-1), the stored password is
        // decrypted, the stored login type is used and loginCache is false. The result therefore
        // goes out on a new ACTION_LOGIN_FOR_CACHE intent, and failures may back off and retry.
        doLogin(null, service.getStatusCode(-1), RsaCipher.decrypt(AccountState.getEncryptedPassword()), ClientInfo.getNetworkType(service),
                false, null, Config.UserConfig.getInt3("USER_ENCRYPTED_LOGIN_TYPE", 0),
                AccountState.getLoginName(), null);
    }

    /**
     * Called on connectivity changes with the current APN type, which is copied into the login
     * request.
     */
    public void doNetworkChanged(boolean isNetworkConnected, int apnType) {
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "doNetworkChanged.isNetworkConnected = " + isNetworkConnected + ", mIsCanReg3 = " + canReg3);
        }
        if (isNetworkConnected) {
            // Every reconnect flushes the collected behaviour stats by broadcast, even when no
            // login follows.
            Intent intent = new Intent("cn.com.bellarex.logic.SendMobileBehaviorLogic.SEND_MOBILE_BEHAVIOR");
            intent.putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", EventStats.getTraceLog());
            service.sendBroadcast(intent);
			if(DebugLog.enabled){
				Log.d("AccountLogic","网络连接成功, 发送行为统计");
			}
            // Unlike tryLogin, the login type here comes from AccountState rather than from the
            // stored USER_ENCRYPTED_LOGIN_TYPE value.
            if (isCanLogin(isNetworkConnected) && Config.UserConfig.isLoggedIn() && !AccountState.isKicked()) {
                LogUtil.logAction("自动登录");
                doLogin(null, service.getStatusCode(-1), RsaCipher.decrypt(AccountState.getEncryptedPassword()), apnType, false, null,
                        AccountState.getLoginType(), AccountState.getLoginName(), null);
            }
        } else {
            // Losing the network marks the account offline and restarts loopLogin's back-off at
            // zero delay.
            AccountState.setOnline(false);
            reLoginCount = 0;
        }
    }

    /**
     * Merges the in-memory trace map with one the UI passed in the intent and writes the built
     * payload to traceLog.txt in the public log dir. sendPendingTraceLog uploads that file after
     * the next successful login.
     */
    public void writeTraceLog(Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "WTR:--writeTraceLog.intent = " + AppUtils.intentToString(intent));
        }
        if (AppUtils.isTraceEnabled()) {
            File traceLogFile = new File(Config.getPublicDir(Config.logDir), "traceLog.txt");
            HashMap logMap = EventStats.getTraceLog();
            Log.d("BehaviorTally", "WTR:AccountLogic--writeTraceLog--mapsize--:" + logMap.size());
            HashMap traceLogUI = (HashMap) intent
                    .getSerializableExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG");
			Log.d("BehaviorTally", "WTR:AccountLogic--writeTraceLog-traceLogUImapsize--:"
					+ (traceLogUI != null ? traceLogUI.size() : 0));
            if (traceLogUI != null && !traceLogUI.isEmpty()) {
                // The UI's entries are added into the map EventStats returned, so on equal keys
                // the UI's values win.
                logMap.putAll(traceLogUI);
            }
            if (logMap != null && !logMap.isEmpty()) {
                FileUtils.writeFile(traceLogFile, new BehaviorPayloadBuilder()
                        .build(service, logMap, String.valueOf(AccountState.getUserId())), false);
            }
        }
    }

    /**
     * Posts the trace payload to the server-configured mobile-behavior-url with a 3-second connect
     * timeout. An empty payload sends nothing, and the reply is only logged.
     */
    private void doTraceLog(String payloadXml) {
        if (TextUtils.isEmpty(payloadXml)) {
            return;
        }
        String loginName = AccountState.getLoginName();
        String mobileBehaviorUrl = ServerConfig.getString(service, loginName,
                "mobile-behavior-url", null);
        HttpRequest2 request = new HttpRequest2(mobileBehaviorUrl, HttpRequest2.METHOD_POST,
                new NetworkManager.HttpResponseListener() {
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        if (DebugLog.enabled) {
                            DebugLog.log(logTag, "WTR:doTraceLog.responseCode " + response.getResponseCode());
                        }
                    }
                }
        );
        // getBytes without a charset encodes the payload with the platform default charset.
        request.setBody(payloadXml.getBytes());
        request.addHeader("Credence", "01.16");
        request.setConnectTimeout(3000);
        service.submitRequest(request);
    }

    /**
     * Uploads the trace file that writeTraceLog wrote. The file is deleted as soon as the request
     * is submitted, not when the reply arrives.
     */
    private void sendPendingTraceLog() {
        if (AppUtils.isTraceEnabled()) {
            File traceLogFile = new File(Config.getPublicDir(Config.logDir), "traceLog.txt");
            if (traceLogFile.exists()) {
                String payloadXml = FileUtils.readString(traceLogFile);
                doTraceLog(payloadXml);
                traceLogFile.delete();
            }
        }
    }


    /** The nav service's address: the configured nav-url, else the one for a stored account or a new one. */
    private String navBaseUrl() {
        return Config.GlobalConfig.getString2("nav-url", service.hasStoredAccount() ? "http://203.0.113.10/mnav/"
                : "http://mnav.messenger.example/mnav/");
    }

    /**
     * Fetches the nav config for userName, saves the returned server settings and update info, and
     * for a real account stores the user id and login session. The intent, or a fresh
     * ACTION_GET_NAV_INFO one, is always broadcast back with a status code, and follow-up logins
     * are enqueued from inside the callback.
     */
    private void doGetNavInfo(Intent in, final String userName) {
        final Intent intent = (in != null) ? in : new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
        String baseUrl = navBaseUrl();
        // Each nav param sent with the request defaults to "0" when nothing is stored for this
        // user name.
        final String servers = ParamStore.getNavParam(service, userName, "servers", "0");
        final String serviceNo = ParamStore.getNavParam(service, userName, "service-no", "0");
        final String parameters = ParamStore.getNavParam(service, userName, "parameters", "0");
        final String mobileNo = ParamStore.getNavParam(service, userName, "mobile-no", "0");
        final HttpRequest2 httpRequest = NavConfig.buildConfigRequest(baseUrl + "getnetsystemconfig.aspx",
                userName, ClientInfo.getVersionName(service), servers, serviceNo, parameters, mobileNo);

        httpRequest.setListener(new NetworkManager.HttpResponseListener() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // A cancelled login or a destroyed service drops the reply, so nothing is saved or
                // broadcast.
                if (loginCancelled || service.isDestroyed()) {
                    return;
                }
                // Only when no account is stored, codes -100 or -102 trigger one retry against a
                // second default address. Its connect timeout is 15 * 750 = 11250 ms, and its
                // response replaces the first one for everything below.
                if (!service.hasStoredAccount() && (-102 == response.getResponseCode() || -100 == response.getResponseCode())) {
                    HttpRequest2 httpRequest2 = NavConfig.buildConfigRequest(
                            Config.GlobalConfig.getString2("nav-url", "http://203.0.113.20/mnav/") + "getnetsystemconfig.aspx", userName,
                            ClientInfo.getVersionName(service), servers, serviceNo, parameters, mobileNo);
                    httpRequest2.setConnectTimeout(15 * 750);
                    httpRequest2.setReadTimeout(15 * 1000);
                    response = service.executeRequest(httpRequest2);
                    if (DebugLog.enabled) {
                        DebugLog.log(logTag, "doGetNavInfo.ForIP.response.getResponseCode() = " + response.getResponseCode());
                    }
                }

                byte[] bytes = null;
                int userId = -1;
                NavConfig.NavInfo navInfo = null;
                // With no body, navInfo stays null, userId stays -1 and nothing is saved; the
                // broadcast then carries the response code.
                if (response != null && (bytes = response.getBody()) != null) {
                    navInfo = NavConfig.parseNavInfo(bytes);
                    userId = navInfo.getUserId();

                    Map<String, String> versions = navInfo.getVersions();
                    Map<String, Map<String, String>> services = navInfo.getServices();
                    NavConfig.UpdateInfo client = navInfo.getClient();
                    // Settings are stored per user name; later ServerConfig.getString calls, such
                    // as those for the adapter and behaviour URLs, read them back.
                    ServerConfig.save(service, userName, versions, services);

                    // Update info is both persisted in global config and broadcast as
                    // ACTION_UPDATE, so listeners learn of it without asking.
                    if (client != null) {

                        Config.GlobalConfig.putString2("UPDATE_VERSION_HIGHEST", client.highest);
                        Config.GlobalConfig.putString2("UPDATE_VERSION_COMPATIBLE", client.compatible);
                        Config.GlobalConfig.putString2("UPDATE_VERSION_INSTALL_URL", client.installUri);
                        Config.GlobalConfig.putString2("UPDATE_VERSION_DESC", client.desc);

                        Intent broadIntent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_UPDATE");
                        broadIntent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_HIGHEST", client.highest);
                        broadIntent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_COMPATIBLE", client.compatible);
                        broadIntent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_INSTALL_URL", client.installUri);
                        broadIntent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_DESCRIPTION", client.desc);
                        service.sendBroadcast(broadIntent);
                    }
                    // The one-key name never becomes the account identity. Only a positive id for
                    // another name is stored in AccountState and both configs, and it opens the
                    // login session with the smartphone-adapter-v5 address.
                    if (userId > 0 && !userName.equals("13800138000")) {
                        AccountState.setUserId(userId);
                        Config.GlobalConfig.putInt2("CURRENT_USER_ID", userId);
                        Config.UserConfig.putInt3("USER_ID", userId);
                        Config.UserConfig.putString3("USER_LONIN_NAME", userName);
                        AccountState.setLoginName(userName);
                        String smartphoneAdapterV5 = ServerConfig.getString(service, userName,
                                "smartphone-adapter-v5", null);
                        service.setLoginSession(userId, smartphoneAdapterV5);
                        if (DebugLog.enabled) {
                            DebugLog.log(logTag, "doGetNavInfo.userId = " + userId + ", smartphoneAdapterV5 = " + smartphoneAdapterV5);
                        }
                        // The parsed data is cleared once saved; navInfo is not read after this
                        // point.
                        navInfo.clear();
                        intent.putExtra("cn.com.bellarex.Account.EXTRA_USER_ID", userId);
                        intent.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", userId);
                        if (in != null) {
                            // Login type 2 goes straight on to login once the id is known. It uses
                            // a copy of the request intent carrying the id that is now in
                            // AccountState.
                            int loginType = in.getIntExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USER_LOGIN_TYPE", 0);
                            if (loginType == 2) {
                                // A copy: the nav reply below is broadcast on in, and must not go out as a login.
                                Intent login = new Intent(in).setAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
                                login.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_USERID", AccountState.getUserId());
                                service.enqueue(login);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(userName)) {
                        // For the one-key name the connectivity wait is over, so its receiver is
                        // dropped. The one-key SMS login is enqueued only when checkSim left
                        // retryCount at 2 and an adapter address is configured.
                        if (userName.equals("13800138000")) {
                            if (connectivityReceiver != null) {
                                service.unregisterReceiver(connectivityReceiver);
                                connectivityReceiver = null;
                            }
                            if (service.retryCount == 2) {
                                String smartphoneAdapterV5 = ServerConfig.getString(service,
                                        userName, "smartphone-adapter-v5", null);
                                DebugLog.log("AccountLogic", "OneKeyLogin: smartphoneAdapterV5="
                                        + smartphoneAdapterV5);
                                if (!TextUtils.isEmpty(smartphoneAdapterV5)) {
                                    if (service.retryCount == 2) {
                                        service.setLoginSession(AccountState.getUserId(),
                                                smartphoneAdapterV5);
                                        Intent smsLogin = new Intent("cn.com.bellarex.logic.SmsPasswordLogic.ACTION_ONEKEY_LOGIN");
                                        service.enqueue(smsLogin);
                                    }

                                }
                            }
                        }

                    }
                }

                // Requests marked with source 9999 always get the raw response code. For all
                // others, a parsed body without a positive user id is reported as 404: a body with
                // userId -1 gives 404, and no response at all gives 0.
                if (9999 == intent.getIntExtra("cn.com.fetion.activity.RegisterActivity.EXTRA_SOURCE", -1)) {
                    service.sendBroadcast(intent.putExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME", userName)
                            .putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    (response != null) ? response.getResponseCode() : 0));
                } else {
                    service.sendBroadcast(intent.putExtra("cn.com.bellarex.Account.EXTRA_LOGIN_NAME", userName)
                            .putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                    (userId > 0 || bytes == null) ? ((response != null) ? response.getResponseCode()
                                    : 0) : 404));
                }
            }
        });
        httpRequest.setConnectTimeout(15 * 1000);
        httpRequest.setReadTimeout(15 * 1000);
        service.submitRequest(httpRequest);

    }

    /**
     * Builds and submits a registration request and handles its result. loginCache true means an
     * explicit login from ACTION_LOGIN that reports on the caller's intent; false means an
     * automatic login that reports on a new ACTION_LOGIN_FOR_CACHE intent and may retry in the
     * background.
     */
    private void doLogin(Intent in, final int userId, String password, final int apnType, boolean loginCache, String serverTime,
						 final int loginType, final String lsn, final String smsPhoneNum) {
        Intent intent = null;
        // The caller's intent is reused only for an explicit login; an automatic login always
        // builds a new one, even when in is given.
        if (in != null && loginCache) {
            intent = in;
        } else {
            intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
        }
        final boolean useIntent = loginCache;
        final Intent resultIntent = intent;

        // The password arrives as is and serves twice: once to build the proof, and after success,
        // encrypted for storage.
        final String password_MD5 = password;

        final Reg2V5ReqArgs loginReq = new Reg2V5ReqArgs();
        loginReq.setPlatform(ClientInfo.platform);
        loginReq.setVersion("5.2.3");
        loginReq.setOem(ClientInfo.oem);
        // This host string goes into the proof for ordinary logins, chosen by whether an account
        // is stored.
        String version = service.hasStoredAccount() ? "staging.messenger.example"
                : "messenger.example";
        // Types 1 and 2 answer with an SMS-style proof. An explicit login derives it from
        // smsPhoneNum and the password and sends the login name as the mobile number, so lsn must
        // parse as a long or Long.valueOf throws. An automatic login reuses the proof that
        // loginExchangeRandomKey stored and sends 0.
        if (loginType == 1 || loginType == 2) {
            if (loginCache) {
                String password_sms = new ResponseBuilder().build(smsPhoneNum, password_MD5);
                loginReq.setResponse(new ResponseBuilder().buildWithPassword(password_sms,
                        !TextUtils.isEmpty(serverTime) ? serverTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(System.currentTimeMillis()))));
                loginReq.setMobileno(Long.valueOf(lsn));
            } else {
                loginReq.setResponse(new ResponseBuilder().buildWithPassword(
                        Config.UserConfig.getString3("USER_ENCRYPTED_SMS_PASSWORD", ""),
                        !TextUtils.isEmpty(serverTime) ? serverTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(System.currentTimeMillis()))));
                loginReq.setMobileno(0L);
            }
        } else {
            // Other types build the proof from the user id, password, host string and time. The
            // time is the server's after a 402 or 403 reply, else local time formatted yyyy-MM-dd
            // HH:mm:ss.
            loginReq.setResponse(new ResponseBuilder().build(userId, password_MD5, version,
                    !TextUtils.isEmpty(serverTime) ? serverTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(System.currentTimeMillis()))));
        }
        loginReq.setRegType(loginType);
        // The caps value depends on the online-with-computer setting, which also sets
        // isolate-online to "0" or "1"; caps, events and capsex are all sent as hex strings.
        int caps = 994050487;
        if (Config.UserConfig.getBoolean3("IS_ONLINE_WITH_COMPUTER", true)) {
            caps = 994051511;
            loginReq.setIsolateOnline("0");
        } else {
            loginReq.setIsolateOnline("1");
        }
        loginReq.setCaps(Integer.toHexString(caps));
        loginReq.setEvents(Integer.toHexString(79));
        loginReq.setUserVer(String.valueOf(ParamStore.getUserVersion(service, service.getStatusCode(-1), -1)));
        loginReq.setUserParam(Reg2V5ReqArgs.formatParam("v4default"));
        loginReq.setStatus(400);
        loginReq.setMachineCode(AppUtils.getDeviceId(service));
        loginReq.setClientIpAddr(AppUtils.getClientIpAddress(service));
        loginReq.setCredentialDomains("127.0.0.1");
        loginReq.setApn(apnType);
        loginReq.setCapsex(Integer.toHexString(54165504));
        loginReq.setStatistics(ClientInfo.getStatistics(service));
        loginReq.setContactListVersion(ParamStore.getContactListVersion(service, userId, "0"));
        SocketRequest<Reg2V5ReqArgs, Reg2V5RspArgs> loginTask = new SocketRequest<Reg2V5ReqArgs, Reg2V5RspArgs>(loginReq,
                new NetworkManager.ResultCallback<Reg2V5RspArgs>() {
                    @Override
                    public void onResult(boolean success, Reg2V5RspArgs rspArgs, int errorCode) {
                        // Any result cancels a queued background retry, so an answered login never
                        // leaves a stale retry behind.
                        handler.cancel(tryLoginTask);

                        // After a cancel, a login that still succeeds is undone by a logout; every
                        // other reply is dropped with no broadcast.
                        if (loginCancelled) {
                            if (success && 200 == rspArgs.getStatusCode()) {
                                doLogout("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
                            }
                        } else {
                            // 402 or 403 with a server time means the proof's time was refused, so
                            // the same login is sent again with the server's time. This repeats
                            // for as long as the server keeps answering that way.
                            if (success
                                    && ((402 == rspArgs.getStatusCode()) || (403 == rspArgs.getStatusCode()))
                                    && !TextUtils.isEmpty(rspArgs.getServerTime())) {
                                LogUtil.logAction("登录失败");
                                LogUtil.logAction("自动登录");
                                doLogin(resultIntent, userId, password_MD5, apnType, useIntent, rspArgs.getServerTime(), loginType, lsn, smsPhoneNum);
                            } else if (!useIntent
                                    && (-100 == errorCode
                                    || -102 == errorCode
                                    || (success && (500 == rspArgs.getStatusCode()
                                    || 515 == rspArgs.getStatusCode() || 530 == rspArgs.getStatusCode())))) {

                                // Only automatic logins back off, and only on errors -100 or -102
                                // or statuses 500, 515 or 530. Explicit logins with these codes
                                // fall through to the failure broadcast.
                                LogUtil.logAction("登录失败");
                                loopLogin();
                            } else if (success && 200 == rspArgs.getStatusCode()) {
                                // Latency is sorted into eight events at 1-second steps up to 6 s,
                                // then up to 12 s, then above that; a reply after 2500 ms counts
                                // as the third event.
                                long times = System.currentTimeMillis() - requestStartTime;
                                if (times <= 1000) {
                                    EventStats.onEvent(11521010001L);
                                } else if (times <= 2000) {
                                    EventStats.onEvent(11521010002L);
                                } else if (times <= 3000) {
                                    EventStats.onEvent(11521010003L);
                                } else if (times <= 4000) {
                                    EventStats.onEvent(11521010004L);
                                } else if (times <= 5000) {
                                    EventStats.onEvent(11521010005L);
                                } else if (times <= 6000) {
                                    EventStats.onEvent(11521010006L);
                                } else if (times <= 12000) {
                                    EventStats.onEvent(11521010007L);
                                } else {
                                    EventStats.onEvent(11521010008L);
                                }

                                LogUtil.logAction("登录成功");

                                // Kicked is cleared on success so later automatic logins are
                                // allowed again.
                                AccountState.setOnline(true);
                                AccountState.setKicked(false);
                                // The password used for this login is stored encrypted both in
                                // AccountState and in user config; tryLogin decrypts it for the
                                // next automatic login.
                                String encryptedPassword = RsaCipher.encrypt(password_MD5);
                                AccountState.setEncryptedPassword(encryptedPassword);
                                Config.UserConfig.putInt3("USER_ENCRYPTED_LOGIN_TYPE", loginType);
                                AccountState.setLoginType(loginType);
                                Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", encryptedPassword);
                                String epid = rspArgs.getEpid();
                                AccountState.setEpid(epid);
                                String credential = rspArgs.getCredentialKernel();
                                AccountState.setCredential(credential);

                                // Starts the heartbeat chain with the server's timeout, which
                                // scheduleKeepAlive clamps.
                                scheduleKeepAlive(rspArgs.getTimeOut());
                                savePersonalInfo(rspArgs.getPersonal());
                                // Reloads account state after savePersonalInfo has written the
                                // profile row.
                                AccountState.reloadFromProvider();
                                sendPendingTraceLog();
                                // Only explicit type 1 or 2 logins exchange a random key. The
                                // exchange produces the stored proof that later automatic logins
                                // of these types send.
                                if (loginType == 1 && useIntent) {
                                    loginExchangeRandomKey(userId, lsn, password_MD5, loginType);
                                } else if (loginType == 2 && useIntent) {
                                    loginExchangeRandomKey(userId, lsn, smsPhoneNum, loginType);
                                }

                                // Status 2 is sticky, so a receiver registered later still sees
                                // that the login went through.
                                service.sendStickyBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS")
                                        .putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_LOGIN_STATUS", 2));
                                // success is always true in this branch, so this is the server's
                                // status code, 200.
                                int statusCode = success ? rspArgs.getStatusCode() : errorCode;
                                resultIntent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", statusCode)
                                        .putExtra("cn.com.bellarex.Account.EXTRA_ENCRYPTED_PASSWORD", encryptedPassword)
                                        .putExtra("cn.com.bellarex.Account.EXTRA_IS_ONLINE", true)
                                        .putExtra("cn.com.bellarex.Account.EXTRA_EPID", epid)
                                        .putExtra("cn.com.bellarex.Account.EXTRA_CREDENTIAL", credential);
                                service.sendBroadcast(resultIntent);
                            } else {
                                // An automatic login refused with 401 or 404 clears the stored
                                // config for the login name; explicit logins keep it.
                                if (!useIntent && success && (401 == rspArgs.getStatusCode() || 404 == rspArgs.getStatusCode())) {
                                    Config.GlobalConfig.clearUserConfig(AccountState.getLoginName());
                                }

                                resultIntent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                        success ? rspArgs.getStatusCode() : errorCode);
                                service.sendBroadcast(resultIntent);
                            }

                            // For every automatic result except error -101, including success and
                            // the 402/403 retry, nav info is refreshed under the current login
                            // name.
                            if (!useIntent && -101 != errorCode) {
                                doGetNavInfo(null, AccountState.getLoginName());
                            }

                        }
                    }
                });
        // The start time is taken just before submission for the latency buckets, and the sticky
        // status 1 marks a login in progress.
        requestStartTime = System.currentTimeMillis();
        loginTask.setTimeout(loginTimeoutMs);
        service.submitTask(loginTask);
        service.sendStickyBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS")
                .putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_LOGIN_STATUS", 1));
    }

    /**
     * Sends a fresh client random key with the mobile number parsed from lsn. On status 200 it
     * combines the server's key, the client key, rawPwd and the user id into a proof, wraps that
     * again with the client key and stores it as USER_ENCRYPTED_SMS_PASSWORD for automatic logins.
     */
    private void loginExchangeRandomKey(final int userId, String lsn, final String rawPwd,
                                        final int regType) {
        final String randomKeyC = RandomKeyGenerator.getInstance().nextKey();
        final long mobileno = Long.valueOf(lsn);

        ExchangeRandomKeyV5ReqArgs exchangeRandomKeyReq = new ExchangeRandomKeyV5ReqArgs();
        exchangeRandomKeyReq.setMobileno(mobileno);
        exchangeRandomKeyReq.setRandomKeyC(randomKeyC);
        exchangeRandomKeyReq.setType(regType);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "loginExchangeRandomKey:type=" + regType);
        }
        SocketRequest<ExchangeRandomKeyV5ReqArgs, ExchangeRandomKeyV5RspArgs> exchangeRandomKeyTask = new SocketRequest<ExchangeRandomKeyV5ReqArgs, ExchangeRandomKeyV5RspArgs>(
                exchangeRandomKeyReq, new NetworkManager.ResultCallback<ExchangeRandomKeyV5RspArgs>() {

            @Override
            public void onResult(boolean success, ExchangeRandomKeyV5RspArgs rspArgs, int errorCode) {
                if (rspArgs != null && DebugLog.enabled) {
                    DebugLog.log(logTag, "loginExchangeRandomKey:*****");
                }
                // Any failure leaves the previously stored proof in place.
                if (success && rspArgs.getStatusCode() == 200) {
                    String randomKeyD = rspArgs.getRandomKeyD();
                    ResponseBuilder proof = new ResponseBuilder();
                    String password_sms = proof.build(randomKeyD, randomKeyC, rawPwd, userId);
                    proof = new ResponseBuilder();
                    String password_sms_encrypted = proof.build(randomKeyC, password_sms);

                    Config.UserConfig.putString3("USER_ENCRYPTED_SMS_PASSWORD", password_sms_encrypted);
                }
            }

        });
        service.submitTask(exchangeRandomKeyTask);
    }

    /**
     * Schedules tryLoginTask with a back-off that grows with reLoginCount: 0, 15, 30 and 45 s for
     * counts 0 to 3, then 180 s. With no network, nothing is scheduled and the count is kept.
     */
    private void loopLogin() {
        boolean isNetworkConnected = AppUtils.isNetworkConnected(service);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "loopLogin.isNetworkConnected = " + isNetworkConnected + ", mReLoginNumber = " + reLoginCount);
        }
        if (isNetworkConnected) {
            long delayMillis = (reLoginCount <= 3) ? reLoginCount * 15 * 1000 : 3 * 60 * 1000;
            handler.schedule(tryLoginTask, delayMillis);
            service.sendStickyBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS")
                    .putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_LOGIN_STATUS", 3));
            // The count returns to zero only when doNetworkChanged sees the network go down.
            ++reLoginCount;
        }
    }

    /**
     * Arms a one-shot wake-up alarm that fires ACTION_KEEP_ALIVE shortly before the server's
     * expiry, creating the PendingIntent and registering the receiver on first use.
     */
    private void scheduleKeepAlive(long expiresInSeconds) {
        // Values above 240 s or not positive use 240 s. For example, 300 becomes 240, giving an
        // alarm 240000 - 10000 = 230000 ms ahead.
        if (expiresInSeconds > keepAliveMaxSeconds || expiresInSeconds <= 0) {
            expiresInSeconds = keepAliveMaxSeconds;
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        }

        if (keepAliveIntent == null) {
            keepAliveIntent = PendingIntent.getBroadcast(service, 0, new Intent("cn.com.bellarex.ACTION_KEEP_ALIVE"),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (keepAliveReceiver == null) {
            keepAliveReceiver = new KeepAliveReceiver();
            service.registerReceiver(keepAliveReceiver, new IntentFilter("cn.com.bellarex.ACTION_KEEP_ALIVE"));
        }

        long triggerTimeMillis = expiresInSeconds * 1000 - keepAliveMarginMs;
        // A short expiry leaves no room for the margin, so the default delay is used: 10 s gives 0
        // ms and 5 s gives -5000 ms, and both fire after 10000 ms.
        if (triggerTimeMillis <= 0) {
            triggerTimeMillis = defaultAlarmDelayMs;
        }
        // set arms a single alarm, and re-arming with the same PendingIntent replaces the earlier
        // one. The next alarm is armed only when a heartbeat succeeds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTimeMillis, keepAliveIntent);

        if (DebugLog.enabled) {
            DebugLog.log(logTag, "WTR:keepAliveAlarm.expiresTime = " + expiresInSeconds + ", triggerTime = " + (triggerTimeMillis / 1000)
                    + " s");
        }
    }

    /**
     * Stops the alarm and the receiver; the PendingIntent is kept and reused by the next
     * scheduleKeepAlive.
     */
    private void cancelKeepAlive() {
        if (alarmManager != null && keepAliveIntent != null) {
            alarmManager.cancel(keepAliveIntent);
        }
        if (keepAliveReceiver != null) {
            service.unregisterReceiver(keepAliveReceiver);
            keepAliveReceiver = null;
        }
    }

    /**
     * Sends one heartbeat with a 60-second timeout. Success re-arms the alarm with the server's
     * expiry and refreshes the credential, any failure marks the account offline, and the outcome
     * is always broadcast as ACTION_KEEP_ALIVE_RESPONSE.
     */
    private void sendKeepAlive(int keepFlag) {
        KeepAliveReqArgs keepAliveReq = new KeepAliveReqArgs();
        keepAliveReq.setKeepFlag(keepFlag);
        keepAliveReq.setDomains("127.0.0.1");
        SocketRequest<KeepAliveReqArgs, KeepAliveRspArgs> keepAliveTask
                = new SocketRequest<KeepAliveReqArgs, KeepAliveRspArgs>(keepAliveReq, new NetworkManager.ResultCallback<KeepAliveRspArgs>() {

            @Override
            public void onResult(boolean success, KeepAliveRspArgs rspArgs, int errorCode) {
                if (success && 200 == rspArgs.getStatusCode()) {
                    LogUtil.logAction("服务器心跳响应");
                    scheduleKeepAlive(rspArgs.getExpires());
                    AccountState.setCredential(rspArgs.getCredentialKernel());
                } else {
                    // Going offline here stops further heartbeats, since KeepAliveReceiver only
                    // sends while online, and lets isCanLogin allow an automatic login again.
                    AccountState.setOnline(false);
                }
                service.sendBroadcast(new Intent("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE")
                        .putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                success ? rspArgs.getStatusCode() : errorCode)
                        .putExtra("cn.com.bellarex.Account.EXTRA_IS_ONLINE", AccountState.isOnline())
                        .putExtra("cn.com.bellarex.Account.EXTRA_CREDENTIAL", AccountState.getCredential()));
            }
        });
        keepAliveTask.setTimeout(60 * 1000);
        service.submitTask(keepAliveTask);
    }

    /**
     * Clears local session state before the unregister request is even sent, so the account reads
     * as logged out at once. The request has a 3-second timeout, and the action is broadcast with
     * its result whether it succeeds or fails.
     */
    private void doLogout(final String action) {
        if ("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN".equals(action)
                || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(action)) {
            // Cancel and logout drop the stored config for the login name, which is read before
            // AccountState.reset runs; exit keeps it.
            Config.GlobalConfig.clearUserConfig(AccountState.getLoginName());
        }
        AccountState.reset();
        LogUtil.logAction("登出开始");
        SocketRequest<Integer, UnRegRspArgs> unRegTask = new SocketRequest<Integer, UnRegRspArgs>(
                10105,
                new NetworkManager.ResultCallback<UnRegRspArgs>() {

                    @Override
                    public void onResult(boolean success, UnRegRspArgs rspArgs, int errorCode) {
                        service.sendBroadcast(new Intent(action).putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",
                                success ? rspArgs.getStatusCode() : errorCode));
                        LogUtil.logAction("登出结束");
                    }
                });
        unRegTask.setTimeout(3 * 1000);
        service.submitTask(unRegTask);
    }

    /**
     * Writes the profile from the login reply into the user provider row: it inserts the row when
     * missing, updates it when the stored version differs and leaves an equal version untouched.
     */
    private void savePersonalInfo(Personal personal) {
        if (personal != null) {
            String portraitCrc = null;
            int localVersion = -1;
            String sql = null;
            Cursor c = null;
            boolean exists = false;
            boolean needUpdate = false;
            try {
                // The row is looked up by the id from getStatusCode(-1), while the insert and
                // update use personal.getUserId().
                Uri uri = ContentUris.withAppendedId(ProviderUris.userUri, service.getStatusCode(-1));
                c = service.getContentResolver().query(uri, new String[]{"version", "portrait_crc"}, sql, null, null);
                if (c != null && c.moveToFirst()) {
                    exists = true;
                    localVersion = c.getInt(c.getColumnIndex("version"));
                    portraitCrc = c.getString(c.getColumnIndex("portrait_crc"));
                    if (personal.getVersion() != localVersion) {
                        needUpdate = true;
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (!exists || needUpdate) {
                ContentValues values = new ContentValues();
                // Photo sync is skipped only when a stored portrait CRC exists and equals the new
                // one; a new row has no stored CRC and always gets 1.
                if (!TextUtils.isEmpty(portraitCrc) && portraitCrc.equals(personal.getPortraitCrc())) {
                    values.put("need_sync_photo", 0);
                } else {
                    values.put("need_sync_photo", 1);
                }
                values.put("alv_version", personal.getAlv2Version());
                values.put("alv_warn", personal.getAlv2Warn());
                values.put("birth_date", personal.getBirthDate());
                values.put("birthday_valid", Integer.valueOf(personal.getBirthdayValid()));
                values.put("blood_type", personal.getBloodType());
                values.put("carrier", personal.getCarrier());
                values.put("carrier_region", personal.getCarrierRegion());
                values.put("carrier_status", Integer.valueOf(personal.getCarrierStatus()));
                values.put("company", personal.getCompany());
                values.put("company_website", personal.getCompanyWebsite());
                values.put("email_binding_alias", personal.getEmailBindingAlias());
                values.put("email_binding_status", Integer.valueOf(personal.getEmailBindingStatus()));
                values.put("gender", personal.getGender());
                values.put("global_permission", personal.getGlobalPermission());
                values.put("hobby", personal.getHobby());
                values.put("home_phone", personal.getHomePhone());
                values.put("impresa", personal.getImpresa());
                values.put("job_title", personal.getJobTitle());
                values.put("mobile_no", personal.getMobileNo());
                values.put("name", personal.getName());
                values.put("nick_name", personal.getNickname());
                values.put("occupation", personal.getOccupation());
                values.put("other_email", personal.getOtherEmail());
                values.put("other_phone", personal.getOtherPhone());
                values.put("personal_email", personal.getPersonalEmail());
                values.put("portrait_crc", personal.getPortraitCrc());
                values.put("primary_email", personal.getPrimaryEmail());
                values.put("profile", personal.getProfile());
                values.put("register_email", personal.getRegisterEmail());
                values.put("save_xeno_msg", Integer.valueOf(personal.getSaveXenoMsg()));
                values.put("set_pwd_question", Integer.valueOf(personal.getSetPwdQuestion()));
                values.put("sid", Integer.valueOf(personal.getSid()));
                values.put("sms_online_status", personal.getSmsOnlineStatus());
                values.put("uri", personal.getUri());
                values.put("user_region", personal.getUserRegion());
                values.put("version", Integer.valueOf(personal.getVersion()));
                values.put("work_email", personal.getWorkEmail());
                values.put("work_phone", personal.getWorkPhone());

                if (!exists) {
                    values.put("_id", Integer.valueOf(personal.getUserId()));
                    service.getContentResolver().insert(ProviderUris.userUri, values);
                } else {
                    sql = "_id = ?";
                    service.getContentResolver().update(ProviderUris.userUri, values, sql,
                            new String[]{String.valueOf(personal.getUserId())});
                }
            }
        }
    }

    /**
     * Fetches update info for the current login name, or the one-key name when none is set, and
     * always broadcasts the caller's intent back. The version extras are added only on HTTP 200
     * with a non-empty body.
     */
    private void doCheckVersionUpdate(final Intent intent) {
        String baseUrl = navBaseUrl();

        String loginName = AccountState.getLoginName();
        if (TextUtils.isEmpty(loginName)) {
            loginName = "13800138000";
        }

        HttpRequest2 navRequest = UpdateXmlParser.buildRequest(
                baseUrl + "getnetsystemconfig.aspx", loginName, ClientInfo.getVersionName(service));
        navRequest.setListener(new NetworkManager.HttpResponseListener() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getResponseCode() == 200) {
                    byte[] bytes = response.getBody();
                    if (bytes != null && bytes.length >= 1) {
                        NavConfig.UpdateInfo clientInfo = UpdateXmlParser.parseUpdateInfo(bytes);
                        intent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_HIGHEST", clientInfo.highest);
                        intent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_COMPATIBLE", clientInfo.compatible);
                        intent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_INSTALL_URL", clientInfo.installUri);
                        intent.putExtra("cn.com.bellarex.Account.EXTRA_VERSION_DESCRIPTION", clientInfo.desc);
                    }
                }
                service.sendBroadcast(intent);
            }
        });
        navRequest.setConnectTimeout(30 * 1000);
        service.submitRequest(navRequest);
    }

    @Override
    public void onDestroy() {
        service.removeStickyBroadcast(new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_STATUS"));
        handler.cancelAll();
        cancelKeepAlive();
    }

    /**
     * Polls the SIM for up to about 60 s. Once it is ready with one of three listed operator
     * codes, the operator and subscriber id are compared with the stored pair to set
     * service.retryCount, which may start the one-key nav fetch. Otherwise the same intent is
     * re-enqueued every 6 s until the window runs out.
     */
    private void checkSim(Intent intent) {
        long currentDate = System.currentTimeMillis();
        // The first call of a window records its start, and both exits below reset it to 0 so the
        // next check opens a new window.
        if(lastSimCheckTime == 0){
            lastSimCheckTime = currentDate;
        }

        if (DebugLog.enabled) {
            DebugLog.log(logTag, "check sim: SimState = " + telephonyManager.getSimState());
        }

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "check sim: SimOperator = " + simOperator);
            }
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007")) {
                String imsi = telephonyManager.getSubscriberId();
                if (DebugLog.enabled) {
                    DebugLog.log(logTag, "this sim: IMSI = " + imsi);
                }

                String storeOperator = Config.GlobalConfig.getString2("ONEKEY_SIM_OPERATOR",
                        "");
                String storeIMSI = Config.GlobalConfig.getString2("ONEKEY_SIM_IMSI", "");
                // Same SIM as stored: retryCount becomes 0, or 2 when no login is cached. A new or
                // changed SIM stores the pair and sets 2. Only 2 with no cached login starts the
                // one-key nav fetch, which reads retryCount again later.
                if (storeOperator.equals(simOperator) && storeIMSI.equals(imsi)) {
                    service.retryCount = 0;
                    if (!Config.UserConfig.isLoggedIn()) {
                        service.retryCount = 2;
                    }
                } else {
                    service.retryCount = 2;
                    Config.GlobalConfig.putString2("ONEKEY_SIM_OPERATOR", simOperator);
                    Config.GlobalConfig.putString2("ONEKEY_SIM_IMSI", imsi);
                }
                if (service.retryCount == 2 && !Config.UserConfig.isLoggedIn()) {
                    requestOneKeyNavInfo();
                }
                lastSimCheckTime = 0;
                return;
            }
        }
        // Example: the window opened at t and the SIM is still not ready at t + 54 s, so the
        // intent is queued again for 6 s later. At t + 60 s or later the window closes without
        // another retry.
        if ((System.currentTimeMillis() - lastSimCheckTime) < simCheckIntervalMs) {
            service.enqueue(intent, 6000);
        } else {
            lastSimCheckTime = 0;
        }
    }
}
