/*
 * Runs a background Android service that owns one event thread, a network manager for HTTP and
 * socket traffic, and a set of business logic objects kept in a map. Intents from onStartCommand
 * or enqueue are posted to that thread, where dispatchAction hands them to handlers added by
 * registerAction. Broadcasts sent through this service's sendBroadcast also go at once, on the
 * caller's thread, to account handlers when the action is in the account set; CommonActionListener
 * uses these to stop the service, drive the socket and retry login. Connectivity changes go to the
 * network manager and then to AccountLogic. onCreate must finish before anything is queued,
 * because the handler and network manager are built there; onDestroy releases everything and kills
 * the process.
 */
package cn.com.bellarex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.IntentHandler;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.logic.AccountLogic;
import cn.com.bellarex.logic.AccountLogic2;
import cn.com.bellarex.logic.AmsLogic;
import cn.com.bellarex.logic.BaseLogic;
import cn.com.bellarex.logic.FeedBackLogic;
import cn.com.bellarex.logic.GroupLogic;
import cn.com.bellarex.logic.GroupLogic2;
import cn.com.bellarex.logic.HomeLogic;
import cn.com.bellarex.logic.MessageSendLogic;
import cn.com.bellarex.logic.MultimediaLogic;
import cn.com.bellarex.logic.ReceiverLogic;
import cn.com.bellarex.logic.SendMobileBehaviorLogic;
import cn.com.bellarex.logic.SmsBibleLogic;
import cn.com.bellarex.logic.SmsPasswordLogic;
import cn.com.bellarex.logic.ThemeLogic;
import cn.com.bellarex.logic.UserLogic;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.receiver.BNRegistrationReqArgs;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.CrashMonitor;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.MultiMap;
import cn.com.bellarex.util.WakeLockHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 飞信后台服务
 */
public class FetionService extends Service
{
    /**
     * Used as the log tag, the wake lock tag, the crash monitor name and the event thread name.
     */
    private final String tag = "FetionService";

    // 是否被销毁
    private static boolean destroyed;

    // 监听用户的网络状态
    private ConnectivityReceiver connectivityReceiver;

    // 网络任务执行期间保持唤醒
    private WakeLockHelper serviceMonitor;

    /**
     * Action to handler list, filled by registerAction and read on the event thread inside
     * dispatchAction while holding this map's lock.
     */
    private MultiMap<String, IntentHandler> appListeners;  // 存储系统中注册所有动作的监听器
    /**
     * Filled by registerAccountNotify and read by dispatchAccountNotify, which runs on whatever
     * thread called sendBroadcast.
     */
    private MultiMap<String, IntentHandler> accountListeners; // 存储账户相关动作的监听器

    /**
     * Keys are each logic object's hashCode, except ReceiverLogic under the fixed key 9; the map
     * is handed to NetworkManager, and releaseResources calls onDestroy on every value.
     */
    private Map<Integer, BaseLogic> logicRegistry; // 存储所有注册的业务

    // 各个业务模块
    private ReceiverLogic networkLogic;
    private AccountLogic accountLogic; // 账号维护：登录等
    private AccountLogic2 smsLogic;
    private UserLogic fileLogic;
    private GroupLogic contactLogic;
    private GroupLogic2 settingsLogic;
    private MessageSendLogic groupLogic;
    
    /**
     * Public, unlike the other logic fields, so code holding the service can reach this object and
     * notifyLogic directly.
     */
    public SendMobileBehaviorLogic behaviorLogic;

    private MultimediaLogic presenceLogic;
    public ThemeLogic notifyLogic;
    private FeedBackLogic messageLogic;

    private HomeLogic homeLogic; // 家庭业务
    private AmsLogic sessionLogic;
    private SmsBibleLogic profileLogic;
    private SmsPasswordLogic callLogic;


    /**
     * Looper of the HandlerThread made in onCreate; quitting it in releaseResources stops delivery
     * of queued intents.
     */
    private Looper looper; // 事件队列的Looper
    private Handler handler; // 事件队列的处理器

    /**
     * Built after the logic registry is filled, since it takes that map in its constructor.
     */
    private NetworkManager httpClient; // 添加http请求和socket请求

    public int retryCount;

    /**
     * 捕获线程的异常，退出线程
     */
    private class UncaughtHandler implements CrashMonitor.CrashListener
    {
        @Override
        public void onException(Thread thread, Throwable ex)
        {
            // Goes through the overridden sendBroadcast below; this action is not in the account
            // set, so only the system broadcast happens.
            sendBroadcast(new Intent("cn.com.bellarex.service.FetionService.ACTION_SERVICE_CRASH"));

            // Crash logging and error reporting happen only in debug builds; releaseResources runs
            // either way.
            if (AppUtils.isDebug())
            {
                // 输出崩溃日志到文件
                File crashFile = new File(Config.getPublicDir(Config.crashDir), "crash-service-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + Config.logSuffix);
                // The stack trace is rendered to one string so the same text feeds both the report
                // and the file.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                String text = sw.toString();

                // Reports only when the device is connected and a user id above zero is known; the
                // report URL comes from server config for the current login name and defaults to
                // null.
                if (AppUtils.isNetworkConnected(getApplicationContext()) && AccountState.getUserId() > 0)
                {
                    new ClientInfo.ErrorReporter().report(getApplicationContext(), text, AccountState.getUserId(),
                            ServerConfig.getString(FetionService.this, AccountState.getLoginName(), "mobile-error-url", null));
                }

                // Overwrites rather than appends; the millisecond timestamp in the name gives each
                // crash its own file.
                FileUtils.writeFile(crashFile, text, false);
            }

            releaseResources();
        }

        @Override
        public void onTerminate(Thread thread, Throwable ex)
        {
            // Ends the whole process, not just the failing thread.
            final int myPid = android.os.Process.myPid();
            if (DebugLog.enabled)
                DebugLog.log(tag, "onTerminate.myPid = " + myPid);
            android.os.Process.killProcess(myPid);
        }
    }

    /**
     * 监听连接变化事件
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (DebugLog.enabled)
                DebugLog.log(tag, "ConnectivityReceiver.onReceive.intent = " + AppUtils.intentToString(intent));
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                // A missing network info extra yields null, which counts as disconnected.
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                final boolean isConnected = networkInfo != null && networkInfo.isConnected();
                final int type = ClientInfo.getNetworkType(networkInfo);

                // The network manager learns of the change before AccountLogic reacts to it.
                httpClient.onNetworkChanged(isConnected, type);
                accountLogic.doNetworkChanged(isConnected, type);
            }
        }
    }

    /**
     * 通用监听器，处理账号相关的广播
     */
    private class CommonActionListener implements IntentHandler
    {
        @Override
        public void handleIntent(Intent intent)
        {
            if (DebugLog.enabled)
                DebugLog.log(tag, "CommonAction.onHandleAction.intent = " + AppUtils.intentToString(intent));
            if (intent == null)
                return;
            final String action = intent.getAction();
            // stopSelf leads to onDestroy, which releases resources and kills the process.
            if ("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN".equals(action) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(action))
            {
                stopSelf();
            }
            else if ("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION".equals(action))
            {
                // Any registration event marks the user offline and closes the socket; a kick sets
                // the kicked flag, while "unsubscribed" or "password-changed" clears the stored
                // config for the login name.
                AccountState.setOnline(false);

                final String eventType = intent.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_REGISTRATION_EVENT_TYPE");
                if (BNRegistrationReqArgs.isKicked(eventType))
                {
                    AccountState.setKicked(true);
                }
                else if ("unsubscribed".equals(eventType) || "password-changed".equals(eventType))
                {
                    Config.GlobalConfig.clearUserConfig(AccountState.getLoginName());
                }

                httpClient.closeSocket();
            }
            else if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(action) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action))
            {
                // A missing status defaults to -1; comparing String.valueOf against "200" matches
                // exactly when the code is 200, so 200 resumes socket traffic and -1 closes the
                // socket.
                final int statusCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                if (TextUtils.equals("200", String.valueOf(statusCode)))
                {
                    // 登录成功，恢复socket请求和响应
                    httpClient.resumeSocketRequest();
                    httpClient.resumeSocketResponse();
                }
                else
                {
                    httpClient.closeSocket();
                }
            }
            else if ("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE".equals(action))
            {
                // Any code other than 200, including -1 for a missing extra, counts as a failed
                // keep-alive.
                final int statusCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
                if (statusCode != 200)
                {
                    // Going offline and pausing requests come before closing the socket, so no new
                    // request reuses it before tryLogin starts again.
                    AccountState.setOnline(false); // 发送活动消息失败，改为未在线
                    httpClient.pauseSocketRequest(); // 暂停后续socket请求
                    httpClient.closeSocket();
                    accountLogic.tryLogin(); // 尝试发送登录请求
                }
            }
        }
    }

    @Override
    public void onCreate()
    {
        // Installed before any other setup, so UncaughtHandler is in place while the rest of
        // onCreate runs.
        new CrashMonitor(tag).install(1000 * 2L, new UncaughtHandler());

        // Acquired and released around each NetworkManager task by the WorkListener given below.
        serviceMonitor = new WakeLockHelper(this, tag);

        appListeners = new MultiMap<String, IntentHandler>(8);
        accountListeners = new MultiMap<String, IntentHandler>(8);
        // A concurrent map, because NetworkManager receives and uses the same instance.
        logicRegistry = new ConcurrentHashMap<Integer, BaseLogic>();// 同步操作

        behaviorLogic = new SendMobileBehaviorLogic(this);
        logicRegistry.put(behaviorLogic.hashCode(), behaviorLogic);
        
        notifyLogic = new ThemeLogic(this);
        logicRegistry.put(notifyLogic.hashCode(), notifyLogic);
        // 初始化账号维护模块
        accountLogic = new AccountLogic(this);
        logicRegistry.put(accountLogic.hashCode(), accountLogic);

        contactLogic = new GroupLogic(this);
        logicRegistry.put(contactLogic.hashCode(), contactLogic);
        
        settingsLogic = new GroupLogic2(this);
        logicRegistry.put(settingsLogic.hashCode(), settingsLogic);

        groupLogic = new MessageSendLogic(this);
        logicRegistry.put(groupLogic.hashCode(), groupLogic);

        presenceLogic = new MultimediaLogic(this);
        logicRegistry.put(presenceLogic.hashCode(), presenceLogic);

        fileLogic = new UserLogic(this);
        logicRegistry.put(fileLogic.hashCode(), fileLogic);

        // 以固定键9注册
        networkLogic = new ReceiverLogic(this);
        // Unlike the other logic objects, this one is stored under the constant key 9 instead of
        // its hashCode.
        logicRegistry.put(9, networkLogic);

        // 创建家庭业务业务逻辑
        homeLogic = new HomeLogic(this);
        logicRegistry.put(homeLogic.hashCode(), homeLogic);

        sessionLogic = new AmsLogic(this);
        logicRegistry.put(sessionLogic.hashCode(), sessionLogic);
        
        smsLogic = new AccountLogic2(this);
        logicRegistry.put(smsLogic.hashCode(), smsLogic);

        messageLogic = new FeedBackLogic(this);
        logicRegistry.put(messageLogic.hashCode(), messageLogic);

        profileLogic = new SmsBibleLogic(this);
        logicRegistry.put(profileLogic.hashCode(), profileLogic);

        callLogic = new SmsPasswordLogic(this);
        logicRegistry.put(callLogic.hashCode(), callLogic);
        

        // Registered before httpClient exists; this is still safe because receivers are called on
        // the main thread, and that cannot happen until onCreate has returned.
        connectivityReceiver = new ConnectivityReceiver();
        // 注册广播接收器监听网络状态的接收
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // One listener instance serves all these actions through the account map, so it is
        // triggered by sendBroadcast, not by the event queue.
        IntentHandler commonAction = new CommonActionListener();
        List<String> actionList = new ArrayList<String>();

        // 1 账号维护广播
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO");
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT");
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION");


        // 2 socket链接
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
        actionList.add("cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN");
        actionList.add("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE");

        registerAccountNotify(commonAction, actionList);

        // On disconnect the listener marks the user offline and asks AccountLogic to log in again;
        // the work listener holds the wake lock from task start to task finish.
        httpClient = new NetworkManager(logicRegistry, ClientInfo.getVersionName(this), new NetworkManager.DisconnectListener()
        {
            @Override
            public void onDisconnected()
            {
                if (DebugLog.enabled)
                    DebugLog.log(tag, "TryLoginProxy.tryLogin");
                AccountState.setOnline(false);
                accountLogic.tryLogin();
            }
        }, new NetworkManager.WorkListener()
        {
            @Override
            public void onTaskStart()
            {
                if (serviceMonitor != null)
                    serviceMonitor.acquire();
            }

            @Override
            public void onTaskFinish()
            {
                if (serviceMonitor != null)
                    serviceMonitor.release();
            }
        });
        
        // Gives the network manager the current user id from AccountState and a socket address
        // read from server config for the login name, which is null if unset.
        setLoginSession(getStatusCode(-1), ServerConfig.getString(this, AccountState.getLoginName(), "smartphone-adapter-v5", null));

        // Gives the network manager the current connectivity and network type instead of waiting
        // for the first change broadcast.
        httpClient.onNetworkChanged(AppUtils.isNetworkConnected(FetionService.this), ClientInfo.getNetworkType(FetionService.this));

        // Background thread whose looper runs dispatchAction for each queued intent, so listeners
        // run one at a time and off the main thread.
        HandlerThread ht = new HandlerThread(tag, 3);
        ht.start();
        looper = ht.getLooper();

        handler = new Handler(looper)
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Both onStartCommand and enqueue put an Intent in msg.obj, so the cast holds for
                // every message posted here.
                Intent oldIntent = (Intent) msg.obj;

                dispatchAction(oldIntent);
            }
        };

        // Static, so it is shared by every instance and reset on each create.
        destroyed = false;

        retryCount = 0;
    }

    /**
     * 释放系统资源
     */
    private void releaseResources()
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "destroy");
        // Looper.quit drops messages still waiting, so no queued intent is dispatched while the
        // logic objects are being destroyed.
        looper.quit();

        // Each logic object gets onDestroy before the registry is emptied.
        if (!logicRegistry.isEmpty())
        {
            for (Map.Entry<Integer, BaseLogic> entry : logicRegistry.entrySet())
            {
                entry.getValue().onDestroy();
            }
            logicRegistry.clear();
        }
        appListeners.clear();
        accountListeners.clear();

        httpClient.destroy();

        DebugLog.close();
        // Drops the wake lock in case a network task was still holding it.
        serviceMonitor.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // EXTRA_ACTION_DELAY is in milliseconds: 5000 dispatches after five seconds, while a
            // missing extra gives -1 and dispatches at once; a null intent is ignored.
            Message msg = handler.obtainMessage();
            msg.obj = intent;
            long delay = intent.getLongExtra("cn.com.bellarex.service.FetionService.EXTRA_ACTION_DELAY", -1L);

            if (delay > 0)
                handler.sendMessageDelayed(msg, delay);
            else
                handler.sendMessage(msg);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        //取消注册广播
        if (connectivityReceiver != null)
        {
            // The receiver is unregistered first, so no connectivity callback can reach the
            // network manager after it is destroyed.
            unregisterReceiver(connectivityReceiver);
        }

        destroyed = true;
        //释放系统资源
        releaseResources();

        // Killing the process comes last, after the flag is set and resources are released.
        int myPid = android.os.Process.myPid();
        if (DebugLog.enabled)
        {
            DebugLog.log(tag, "onDestroy.myPid = " + myPid);
        }
        // 杀死当前的进程
        android.os.Process.killProcess(myPid);
    }

    /**
     * 服务是否已被销毁
     */
    public boolean isDestroyed()
    {
        return destroyed;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void setLoginSession(int userId, String sid)
    {
        // The user id and socket address both go to the network manager, which uses them for later
        // socket traffic.
        httpClient.setUserId(userId);
        httpClient.setSocketAddress(sid);
    }

    public String getSid(int userId)
    {
        String sid = null;

        Cursor c = null;
        try
        {
            // Reads the sid column of the first row whose user_id matches; with no match or a null
            // cursor the result stays null, and the cursor is closed in finally even if the query
            // throws.
            c = getContentResolver().query(ProviderUris.contactUri, new String[]{"sid"}, "user_id = ?", new String[]{String.valueOf(userId)}, null);
            if (null != c && c.moveToFirst())
            {
                sid = c.getString(0);
            }
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
        }

        return sid;
    }

    public int getStatusCode(int userId)
    {
        return AccountState.getUserId();
    }

    public boolean hasStoredAccount()
    {
        return Config.isTestMode();
    }

    /**
     * 在事件线程中查找监听该action的监听器并依次执行
     */
    public void dispatchAction(Intent intent)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "onHandleAction.intent = " + AppUtils.intentToString(intent));

        if (intent == null)
        {
            return;
        }

        // Listeners get the intent without the explicit component that startService needed to
        // reach this service.
        intent.setComponent(null);
        final String action = intent.getAction();

        synchronized (appListeners)
        {
            // The stop action is checked before the listener lookup, so it always stops the
            // service and no listener sees it.
            if (!TextUtils.isEmpty(action) && action.equals("cn.com.bellarex.service.FetionService.ACTION_STOP_SERVICE"))
            {
                stopSelf();
            }
            else if (!TextUtils.isEmpty(action) && appListeners.containsKey(action))
            {
                List<IntentHandler> listeners = appListeners.get(action);
                if (listeners != null)
                {
                    for (int i = 0; i < listeners.size(); i++)
                    {
                        if (DebugLog.enabled)
                            DebugLog.log(tag, "onHandleAction.listener = " + listeners.get(i).getClass().getName() + ", action = " + action);

                        // Listeners run in the order they were registered, all on the event
                        // thread.
                        listeners.get(i).handleIntent(intent);
                    }
                }
            }
            else
            {
                if (DebugLog.enabled)
                    DebugLog.warn(tag, "resolveAction.action = " + action + " is unregister !");
            }
        }
    }

    /**
     * 把所有要监听的action添加到监听队列appListeners里面
     */
    public void registerAction(IntentHandler intentHandler, List<String> actions)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "registerAction.listener = " + (intentHandler == null ? null : intentHandler.getClass().getName()) + ", actions.size() = "
                    + (actions == null ? 0 : actions.size()));
        // A null handler or null list registers nothing; null entries inside the list are skipped.
        if (intentHandler == null || actions == null)
        {
            return;
        }

        for (String action : actions)
        {
            if (action != null)
            {
                appListeners.put(action, intentHandler);
            }
        }
    }

    /**
     * Same rules as registerAction, but fills the account map that sendBroadcast dispatches from.
     */
    public void registerAccountNotify(IntentHandler intentHandler, List<String> actions)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "registerAccountNotify.listener = " + (intentHandler == null ? null : intentHandler.getClass().getName()) + ", actions.size() = "
                    + (actions == null ? 0 : actions.size()));

        if (intentHandler == null || actions == null)
        {
            return;
        }

        for (String action : actions)
        {
            if (action != null)
            {
                accountListeners.put(action, intentHandler);
            }
        }
    }

    public void dispatchAccountNotify(Intent intent)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "accountNotify.intent = " + AppUtils.intentToString(intent));

        if (intent == null)
        {
            return;
        }

        final String action = intent.getAction();
        synchronized (accountListeners)
        {
            // Runs on the calling thread, not the event thread, and holds the account map lock
            // while handlers run.
            if (!TextUtils.isEmpty(action) && accountListeners.containsKey(action))
            {
                List<IntentHandler> listeners = accountListeners.get(action);
                for (int i = 0; i < listeners.size(); i++)
                {
                    if (DebugLog.enabled)
                    {
                        DebugLog.log(tag, "accountNotify.listener = " + listeners.get(i).getClass().getName() + ", action = " + action);
                    }

                    listeners.get(i).handleIntent(intent);
                }
            }
            else
            {
                if (DebugLog.enabled)
                    DebugLog.warn(tag, "accountNotify.action = " + action + " is unregister !");
            }
        }
    }

    @Override
    public void sendBroadcast(Intent intent)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "sendBroadcast.intent = " + AppUtils.intentToString(intent));

        // The system broadcast goes out first, then matching account handlers run synchronously
        // before this method returns.
        super.sendBroadcast(intent);
        final String action = intent.getAction();
        if (isAccountAction(action))
        {
            dispatchAccountNotify(intent);
        }
    }

    public void enqueue(Intent intent)
    {
        // A delay of zero posts the intent straight to the event queue.
        enqueue(intent, 0);
    }

    public void enqueue(Intent intent, long delay)
    {
        if (intent == null)
        {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.obj = intent;

        // Delays of zero or less are sent at once; positive delays are in milliseconds.
        if (delay > 0)
            handler.sendMessageDelayed(msg, delay);
        else
            handler.sendMessage(msg);
    }

    /**
     * 是否为需要通知账号监听器的action
     */
    private boolean isAccountAction(String action)
    {
        // Covers the actions registered in onCreate plus ACTION_EXIT; only these reach the account
        // listeners.
        return "cn.com.bellarex.logic.AccountLogic.ACTION_GET_NAV_INFO".equals(action) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(action) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(action)
                || "cn.com.bellarex.logic.AccountLogic.ACTION_CANCEL_LOGIN".equals(action) || "cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE".equals(action) //
                || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT".equals(action) || "cn.com.bellarex.logic.AccountLogic.ACTION_EXIT".equals(action)
                || "cn.com.bellarex.logic.AccountLogic.ACTION_REGISTRATION".equals(action);
    }

    /**
     * 发送socket请求的任务
     */
    public void submitTask(SocketRequest<?, ?> task)
    {
        // Hands the task to the network manager without waiting for a result.
        this.httpClient.sendSocketRequest(task);
    }

    /**
     * 发送http协议请求
     */
    public void submitRequest(HttpRequest2 httpRequest)
    {
        this.httpClient.sendHttpRequest(httpRequest);
    }

    /**
     * Blocks the caller until the request finishes; an IOException is turned into a response with
     * code -102 and null other fields, so callers check the code instead of catching.
     */
    public HttpResponse2 executeRequest(HttpRequest2 httpRequest)
    {
        if (DebugLog.enabled)
            DebugLog.log(tag, "getHttpResult.httpRequest = " + httpRequest);
        HttpResponse2 httpResult;

        try
        {
            //同步的发送http请求
            httpResult = this.httpClient.executeHttpRequest(httpRequest);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            httpResult = new HttpResponse2(null, -102, null);
        }
        return httpResult;
    }
}
