/*
 * Acts as the process-wide Application for a home-screen launcher combined with a messaging
 * client. It builds the launcher model and data, registers package, configuration and search
 * receivers plus a favorites observer, and in the main process alone installs a crash monitor,
 * starts the messaging, time, weather and portrait services and requests a one-shot location fix.
 * Activities report resume and destroy here, filling an ordered cache that the logout, exit and
 * finish methods walk. Account actions travel as intents to the messaging service through one
 * explicit component. Unread conversations are read from a content provider and turned into
 * status-bar notifications whose alerts are throttled. Quick-search objects are built lazily on
 * first request, most of them confined to the main thread, and some are released on terminate.
 */
package cn.com.bellarex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.DiscussGroupConversationActivity;
import cn.com.bellarex.activity.PGGroupConversationActivity;
import cn.com.bellarex.activity.SystemMessageListActivity;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.fetionwidget.timewidget.TimeUpdatedService;
import cn.com.bellarex.fetionwidget.weatherwidget.WeatherUpdatedService;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.launcher.LauncherData;
import cn.com.bellarex.launcher.LauncherModel;
import cn.com.bellarex.launcher.LauncherProvider;
import cn.com.bellarex.launcher.LauncherSettings;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.receiver.NotifyReceiver;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.theme.ThemeAppIcons;
import cn.com.bellarex.theme.update.ThemeUpdateHelper;
import cn.com.bellarex.theme.update.data.model.ThemeConfig;
import cn.com.bellarex.unite.activity.FastReplyActivity;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.CrashMonitor;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.widget.search.qsb.thread.NamedThreadFactory;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.ExecutorFactory;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.QueryExecutor;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.QueryExecutorImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.ThreadPolicy;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.ThreadPoolBuilder;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchConfig;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchEngine;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchEngineImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchController;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchControllerImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutLoader;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutLoaderWrapper;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutRefresher;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutRefresherImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutRepository;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutRepositoryImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutWriter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ShortcutWriterFactory;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SourceFactory;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SourceFactoryImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SuggestionsClient;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SuggestionsClientImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SuggestionsSource;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SuggestionsSourceImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.DelayingSuggestionsAdapter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsAdapter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsHelper;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsHelperImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsPresenter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsPresenterImpl;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsView;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsViewImpl;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.chinaMobile.MobileAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LauncherApplication extends Application {

  /**
   * Set in onCreate; getInstance returns null before the Application has been created.
   */
  public static LauncherApplication instance;
  /**
   * Built in onCreate from launcherData; it is also the broadcast receiver for package,
   * external-storage, locale, configuration and search changes.
   */
  public LauncherModel launcherModel ;
  public LauncherData launcherData ;
  /**
   * Held weakly so this Application does not keep the provider alive; set by setLauncherProvider.
   */
  WeakReference<LauncherProvider> providerRef;
  public static LauncherApplication getInstance() {
    return instance;
  }
  /**
   * Static, and replaced by a new instance each time onCreate runs.
   */
  public static ThemeConfig themeUpdater ;
  public LocationClient locationClient = null;
  /**
   * Created with the Application, so it already exists when startLocation registers it.
   */
  public LocationReceiver locationListener = new LocationReceiver();
  public BMapManager mapManager = null;
  public static boolean isTestMode;
  private static final long[] vibratePattern = {0, 250, 250, 250};

  public static String pendingTarget = null;
  public static  int selectedIndex = -1;
  public static int currentIndex;

  private NotifyReceiver notifyReceiver;
  private ComponentName fetionComponent; // for send one-shot actions to FetionService

  /**
   * Cleared by MapGeneralListener when the map library reports permission code 300; nothing here
   * sets it back to true.
   */
  public static boolean isAuthorized = true;
  private ProgressDialogF progressDialog;
  /**
   * Created in onCreate of the main process, on the main thread, and used to post exitTask.
   */
  private Handler handler;
  /**
   * Clears the user's config and account state, then calls logout(), which removes any pending
   * post of this task.
   */
  private Runnable logoutTask;
  /**
   * Disposes account state and kills the process; the confirmed exit in exitApp posts it with a
   * 3000 ms delay.
   */
  private Runnable exitTask;
  private Activity topActivity;
  /**
   * Keyed by activity hashCode and kept in insertion order, so the most recently resumed activity
   * is last; null outside the main process.
   */
  private Map<Integer, Activity> cacheActivities;

  /**
   * Times in milliseconds of the last vibrate and the last sound; both show methods read and
   * update them to keep each alert at least 5000 ms apart.
   */
  public long lastRingForMsgTime;
  public long lastRingForVoiceMsgTime;

  public static String defaultTheme = "default";
  public static String currentTheme = defaultTheme;
  public static String fromNotifyExtra="isfromNotify";

  public static int unreadCount = -1;
  /** The notification channel of the message notifications. */
  public static final String NOTIFICATION_CHANNEL = "messages";

  /**
   * Crash callbacks from CrashMonitor: onException tells the user and logs the failure,
   * onTerminate ends the process.
   */
  private class CrashHandler implements CrashMonitor.CrashListener {
    @Override
    public void onException(Thread thread, Throwable e) {
      // The toast appears for every crash; the log file and the server report below happen only in
      // debug builds.
      ToastUtil.makeText(LauncherApplication.this, R.string.hint_crash_exit, Toast.LENGTH_LONG).show();

      if (AppUtils.isDebug()) {
        // A timestamp down to milliseconds keeps two crashes in the same second from sharing one
        // file name.
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File logFile = new File(Config.getPublicDir(Config.crashDir), "crash-app-" + date + Config.logSuffix);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String crashLog = sw.toString();
        // The report goes out only with a network connection and a signed-in user whose id is
        // positive; the upload URL is read from the server config under the mobile-error-url key,
        // with null as the default.
        if (AppUtils.isNetworkConnected(getApplicationContext()) && AccountState.getUserId() > 0) {
          new ClientInfo.ErrorReporter().report(getApplicationContext(), crashLog, AccountState.getUserId(), ServerConfig.getString(LauncherApplication.this,
              AccountState.getLoginName(), "mobile-error-url", null));
        }
        // The file is written whether or not the report above was sent.
        FileUtils.writeFile(logFile, crashLog, false);
      }
    }

    @Override
    public void onTerminate(Thread thread, Throwable e) {
      // Tears everything down through exitProcess, which kills this process, so nothing after it
      // runs.
      exitProcess();
    }
  }

  /**
   * Receives a location fix, broadcasts the city and coordinates to widgets, then stops the
   * client.
   */
  public class LocationReceiver implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
      // A null location is ignored and leaves the client running.
      if (location != null) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        String city = "";
        // The city is added only when the location type equals 161, and then with a trailing
        // space; otherwise the broadcast carries an empty city string.
        if (location.getLocType() == 161) {
          city += location.getCity() + " ";
          sb.append("\n市：");
          sb.append(location.getCity());
        }
        Log.v("CJY", "city = " + city);
        Intent intent = new Intent("cn.com.bellarex.widget.action.LOCATION_FINISHED");
        intent.putExtra("city", city);
        // Degrees are scaled to integer micro-degrees and truncated toward zero: a latitude of
        // 39.9123456 gives 39912345.
        int latitude = (int)(location.getLatitude() * 1E6);
        int longitude = (int)(location.getLongitude() * 1E6);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        sendBroadcast(intent);
        Log.i("jeff", sb.toString());

        // Stopping after the first non-null fix ends the request that startLocation began.
        if (locationClient.isStarted()) {
          locationClient.stop();
        }
      }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {
      // -- No need to do
    }

  }

  /**
   * Reports map-library network and permission states; static, so it holds no Application
   * reference of its own and reaches one through getInstance.
   */
  static class MapGeneralListener implements MKGeneralListener {

    @Override
    public void onGetNetworkState(int iError) {
      if (iError == 2) { // 服务器或者网络引起的错误
        Toast.makeText(LauncherApplication.getInstance().getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
      } else if (iError == 3) { // 输入正确的检索条件
        Toast.makeText(LauncherApplication.getInstance().getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void onGetPermissionState(int iError) {
      // Only code 300 is handled; any other permission code leaves isAuthorized unchanged.
      if (iError == 300) {
        // 授权Key错误：
        if (DebugLog.enabled) {
          DebugLog.log("LauncherApplication", "请在 LauncherApplication.java文件输入正确的授权Key！");
        }
        LauncherApplication.isAuthorized = false;
      }
    }
  }

  /**
   * Creates the map manager once and reuses it on later calls; each call runs init again with a
   * new MapGeneralListener.
   */
  public void initBaiduMap(Context context) {
    if (mapManager == null) {
      mapManager = new BMapManager(context);
    }
    if (mapManager.init("YOUR_BAIDU_MAP_KEY", new MapGeneralListener())) {
    }
  }

  /**
   * Builds a new location client on each call, registers the shared locationListener, applies the
   * options and starts; the listener stops the client after the first fix.
   */
  public void startLocation() {

    locationClient = new LocationClient(this);
    locationClient.registerLocationListener(locationListener);
    configureLocationOption();
    locationClient.start();
  }

  /**
   * Needs locationClient already set, or it throws NullPointerException; startLocation calls it
   * between creating and starting the client, so the options apply before the request begins.
   */
  public void configureLocationOption() {

    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(false);// 可选，默认false,设置是否使用gps
    option.setCoorType("bd09ll"); // 可选，默认gcj02，设置返回的定位结果坐标系
    option.setServiceName("com.baidu.location.service_v2.9"); // 服务的产品线名称，比如"com.baidu.tieba"
    option.setPoiExtraInfo(false); // 是否需要POI的电话和地址等详细信息
    option.setAddrType("all"); // 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
    option.setPriority(2); // 设置网络优先
    option.disableCache(true); // 禁止启用缓存定位
    locationClient.setLocOption(option);
  }

  /*
   * Lifecycles
   */
  @Override
  public void onCreate() {

    super.onCreate();

    // Runs before instance is assigned, so getInstance still returns null during this call.
    MobileAgent.init(this, getResources().getString(R.string.MOBILE_APPKEY),getResources().getString(R.string.oem));
    instance = this;

    // The saved theme name falls back to "default" when no preference is stored.
    SharedPreferences sp = getSharedPreferences("theme",Context.MODE_PRIVATE);
    currentTheme = sp.getString("theme", "default");
    ThemeUpdateHelper.init(getApplicationContext());
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "onCreate: Launcher..."+currentTheme);
    }

    // Both values go into static fields that isLargeScreen and getDensity read.
    isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
    screenDensity = getResources().getDisplayMetrics().density;

    // The model takes the data object, so the data must be built first.
    launcherData = new LauncherData(this);
    launcherModel = new LauncherModel(this,launcherData);

    themeUpdater = new ThemeConfig();
    Log.d("LauncherApplication", "LauncherApplication---------------oncreate");
   //////////得到包管理器通知器//////////////////
    IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    // The same launcherModel receiver is registered for four filters; package events need the
    // package data scheme to match.
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
    packageFilter.addDataScheme("package");
    registerReceiver(launcherModel, packageFilter);
    // Storage, locale and configuration changes go to the same model through a second filter that
    // has no data scheme.
    IntentFilter availableFilter = new IntentFilter();
    availableFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
    availableFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
    availableFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
    availableFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    registerReceiver(launcherModel, availableFilter);

    IntentFilter searchFilter = new IntentFilter();
    searchFilter.addAction(SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED);
    registerReceiver(launcherModel, searchFilter);

    IntentFilter searchablesFilter = new IntentFilter();
    searchablesFilter.addAction(SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED);
    registerReceiver(launcherModel, searchablesFilter);

    // Any change under the favorites URI, including descendant URIs since notifyForDescendants is
    // true, reloads the model through contentObserver.
    getContentResolver().registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true,

        contentObserver);
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "onCreate: Fetion...");
    }
    // The Application runs in every process of the package; only the process named after the
    // package counts as the main UI process.
    String processName = AppUtils.getCurrentProcessName(this);
    boolean isMainProcess = getPackageName().equals(processName);
    // Config is set up before AccountState, which is told whether it runs in the main process.
    Config.init(getApplicationContext());
    AccountState.init(this, isMainProcess);
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "onCreate.processName = " + processName + ", processId = " + android.os.Process.myPid()
          + ", isTest = "+isLoggedIn());
    }
    if (isMainProcess) { // Main UI process
      // The crash monitor, activity cache, service component and exit/logout tasks exist only in
      // the main UI process, which alone starts the services and the location. In other processes
      // these fields stay null, which is why the methods below check them.
      new CrashMonitor("LauncherApplication").install(3000L, new CrashHandler());

      cacheActivities = new LinkedHashMap<Integer, Activity>();
      fetionComponent = new ComponentName(this, FetionService.class);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
          new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
      // The notify receiver exists only in the main process, so checks on notifyReceiver elsewhere
      // also tell whether this is the main process.
      notifyReceiver = new NotifyReceiver();
      registerReceiver(notifyReceiver, notifyReceiver.getIntentFilter());
      AppUtils.initSession(this);
      handler = new Handler();
      logoutTask = new Runnable() {

        @Override
        public void run() {
          Config.GlobalConfig.clearUserConfig(AccountState.getLoginName());
          AccountState.reset();
          logout();
        }
      };
      exitTask = new Runnable() {

        @Override
        public void run() {
          AccountState.dispose();
          exitProcess();
        }
      };
      // The first message sent to the service asks it to check the SIM.
      Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_CHECK_SIM");
      startFetionService(intent);
      // Map init comes before startLocation; the time, weather and portrait services are started
      // after them.
      initBaiduMap(this);
      startLocation();
      startService(new Intent(LauncherApplication.this, TimeUpdatedService.class));

      startService(new Intent(LauncherApplication.this, WeatherUpdatedService.class));

      startService(new Intent(LauncherApplication.this, PortraitUpdatedService.class));
    }
  }

  @Override
  public void onTerminate() {
    // The platform calls onTerminate only in emulated process environments, not on production
    // devices.
    super.onTerminate();

    if (notifyReceiver != null) {
      unregisterReceiver(notifyReceiver);
      notifyReceiver = null;
    }

    // One call removes the model from all four filters it was registered with.
    unregisterReceiver(launcherModel);
    getContentResolver().unregisterContentObserver(contentObserver);

    // releaseServices checks for the main thread and throws IllegalStateException on any other
    // thread.
    releaseServices();

    Intent timeIntent = new Intent(LauncherApplication.this, TimeUpdatedService.class);
    stopService(timeIntent);

    Intent portraitIntent = new Intent(LauncherApplication.this, PortraitUpdatedService.class);
    stopService(portraitIntent);

    Intent weatherIntent = new Intent(LauncherApplication.this, WeatherUpdatedService.class);
    stopService(weatherIntent);

    // -- Baidu Map
    if (mapManager != null) {
      // Nulled after destroy so that a later initBaiduMap builds a new manager.
      mapManager.destroy();
      mapManager = null;
    }
  }

  /**
   * Hands the launcher to the model made in onCreate and returns that same model, so this works
   * only after onCreate has run.
   */
  public LauncherModel bindLauncher(Launcher launcher) {
    launcherModel.initialize(launcher);
    return launcherModel;
  }

  public LauncherData getLauncherData() {
    return launcherData;
  }

  public LauncherModel getLauncherModel() {
    return launcherModel;
  }

  public void setLauncherProvider(LauncherProvider launcherprovider) {
    // Replaces any earlier reference; only a weak reference is kept.
    providerRef = new WeakReference<LauncherProvider>(launcherprovider);
  }

  public LauncherProvider getLauncherProvider() {
    // The provider is only weakly held, so this may return null once it has been collected; it is
    // null too before the provider has registered itself.
    return providerRef == null ? null : providerRef.get();
  }


  /**
   * Built at construction with a Handler on the constructing thread's looper, so it exists before
   * onCreate registers it; onChange resets the loaded flags and then starts a background reload.
   */
  private final ContentObserver contentObserver =new android.database.ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            launcherModel.resetLoadedState(false, true);
            launcherModel.startLoaderFromBackground();
        }
    };


  public static String getPrefsName() {
      return "cn.com.bellarex.launcher.prefs";
  }

  /**
   * Filled from a boolean resource in onCreate; false until then.
   */
  private static boolean isLargeScreen;

  public static boolean isLargeScreen() {
    return isLargeScreen;
  }

  public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Display density taken in onCreate; 0 until then.
   */
  private static float screenDensity;

  public static float getDensity() {
    return screenDensity;
  }

  private static int timeoutMillis = 1000;

  public static int getTimeout() {
    return timeoutMillis;
  }

  /**
   * Maps the platform level to three buckets: 2 from Jelly Bean up, 1 for Ice Cream Sandwich, 0
   * below that; SDK 15 gives 1 and SDK 16 gives 2.
   */
  public static int getSdkLevel() {
    int sdkVersion = Build.VERSION.SDK_INT;
    return  sdkVersion >= Build.VERSION_CODES.JELLY_BEAN ? 2 : (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 1 : 0);
  }

  public void onAppResume() {}

  public void onAppPause() {}

  /**
   * Records the activity as top and moves it to the end of the cache.
   */
  public void onActivityResumed(Activity activity, boolean isVisible) {
    topActivity = activity;
    if (cacheActivities != null) {
      int activityHashCode = activity.hashCode();
      // Removing before putting moves an existing key to the end, because put on a key already in
      // a LinkedHashMap keeps its old position.
      if (cacheActivities.containsKey(activityHashCode)) {
        cacheActivities.remove(activityHashCode);
      }
      cacheActivities.put(activityHashCode, activity);
    }
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "resumeActivity.activity = " + activity.getClass().getSimpleName() + ", mCacheActivities.size() = "
          + cacheActivities.size());
    }

    // The service is told the app resumed only on a visible resume in the main process while no
    // notify dialog is showing.
    if (isVisible && notifyReceiver != null && !notifyReceiver.isDialogShowing()) {
      Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_APP_RESUME");
      startFetionService(intent);
    }
  }

  /**
   * Walks from a child activity up to its outermost parent, which then moves the task back; the
   * true argument lets it move even when it is not the task root.
   */
  public void moveActivityToBack(Activity activity) {
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "moveTaskToBack.activity = " + activity.getClass().getSimpleName() + ", mCacheActivities.size() = "
          + (cacheActivities == null ? 0 : cacheActivities.size()));
    }
    Activity targetActivity = activity;
    while (targetActivity.isChild()) {
      targetActivity = targetActivity.getParent();
    }
    targetActivity.moveTaskToBack(true);
  }

  /**
   * Needs a top activity to host the dialog; with none, nothing is sent. The progress dialog
   * cannot be cancelled and stays up until logout() or cleanupAndExit dismisses it through the
   * progressDialog field.
   */
  public void startLogout() {
    if (topActivity != null) {
      progressDialog = new ProgressDialogF(topActivity);
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.hint_waiting));
      progressDialog.show();
      // The trace log from EventStats goes to the service along with the logout request.
      Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_LOGOUT").putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", EventStats.getTraceLog());
      startFetionService(intent);
    }
  }

  /**
   * With isPositiveEntry the user is asked first; otherwise the exit request goes straight to the
   * service, with no dialog and no delayed exitTask. With no top activity nothing happens.
   */
  public void exitApp(boolean isPositiveEntry) {
    if (topActivity != null) {
      if (isPositiveEntry) {
        View view = topActivity.getLayoutInflater().inflate(R.layout.dialog_exit, null);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        // Clicking anywhere in the dialog body toggles the checkbox, not only the box itself.
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            cb.toggle();
          }
        });
        new AlertDialogF.AlertDialogBuilder(topActivity).setTitle(R.string.activity_base_exit_dialog_title).setView(view)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Checked means a full exit: the exit is requested from the service and exitTask
                // is posted for 3000 ms later, disposing account state and killing the process
                // unless cleanupAndExit removes it first.
                if (cb.isChecked()) {
                  progressDialog = new ProgressDialogF(topActivity);
                  progressDialog.setIndeterminate(true);
                  progressDialog.setCancelable(false);
                  progressDialog.setMessage(getString(R.string.hint_waiting));
                  progressDialog.show();
                  EventTracker.onEvent(200100019);
                  Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT").putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", EventStats.getTraceLog());
                  startFetionService(intent);
                  handler.postDelayed(exitTask, 3000L);
                } else {
                  // Unchecked keeps the app running: the service is asked for a home image sized
                  // to the screen, for example 1080 by 1920 pixels, and for a greeting, then the
                  // task moves to the background.
                  DisplayMetrics dm = new DisplayMetrics();
                  topActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                  Intent intent = new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_IMAGE");
                  intent.putExtra("width", dm.widthPixels);
                  intent.putExtra("height", dm.heightPixels);
                  startFetionService(intent);
                  intent = new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_GREETING");
                  startFetionService(intent);
                  moveActivityToBack(topActivity);
                }
                // Logged for both choices behind the OK button.
                EventTracker.onEvent(200100020);
              }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                EventTracker.onEvent(200100021);
              }
            }).create().show();
      } else {
        progressDialog = new ProgressDialogF(topActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.hint_waiting));
        progressDialog.show();
        Intent intent = new Intent("cn.com.bellarex.logic.AccountLogic.ACTION_EXIT").putExtra("cn.com.bellarex.logic.SendMobileBehaviorLogic.EXTRA_TRACE_LOG", EventStats.getTraceLog());
        startFetionService(intent);
      }
    }
  }

  /**
   * Removes only the cache entry; topActivity is left as it is.
   */
  public void onActivityDestroyed(Activity activity) {
    if (cacheActivities != null) {
      cacheActivities.remove(activity.hashCode());
      if (DebugLog.enabled) {
        DebugLog.log("LauncherApplication", "destroyActivity.activity = " + activity.getClass().getSimpleName() + ", mCacheActivities.size() = "
            + cacheActivities.size());
      }
    }
  }

  /**
   * Every action is routed to the one service component set in onCreate; a null intent is ignored.
   */
  public void startFetionService(Intent intent) {
    if (intent != null) {
      intent.setComponent(fetionComponent);
      startService(intent);
    }
  }

  /**
   * The delay travels as an extra for the service to read, while startService itself is called
   * right away.
   */
  public void startFetionServiceDelayed(Intent intent, long delay) {
    if (intent != null) {
      intent.setComponent(fetionComponent);
      intent.putExtra("cn.com.bellarex.service.FetionService.EXTRA_ACTION_DELAY", delay);
      startService(intent);
    }
  }

  /**
   * Passes account as false, so no Launcher activity is finished.
   */
  public int finishAllActivities(boolean childOnly) {
    return finishActivities(childOnly, false);
  }

  /**
   * Finishes cached activities and returns how many it finished; every cached activity is removed
   * from the cache, whether finished or not.
   */
  public int finishActivities(boolean childOnly, boolean account) {
    int count = 0;
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "finishAllActivity.mCacheActivities.size() = " + (cacheActivities == null ? 0 : cacheActivities.size()));
    }
    if (cacheActivities != null && !cacheActivities.isEmpty()) {
      // Values are copied into a list first because the loop removes entries from the map while
      // walking it.
      List<Activity> activities = new ArrayList<Activity>();
      for (Map.Entry<Integer, Activity> a : cacheActivities.entrySet()) {
        activities.add(a.getValue());
      }
      for (Activity activity : activities) {
        cacheActivities.remove(activity.hashCode());
        // Skips the top activity when childOnly is set, any activity already finishing, and a
        // Launcher unless account is set; for example childOnly with cache [Launcher, A, B as top]
        // and account false finishes only A and returns 1.
        if (!(!childOnly || (childOnly && activity != topActivity)) || activity.isFinishing() || (!account && (activity instanceof Launcher))) {
          continue;
        }
        activity.finish();
        count++;
        if (DebugLog.enabled) {
          DebugLog.log("LauncherApplication", "finishAllActivity.activity = " + activity.getClass().getSimpleName() + " finished");
        }
      }
    }
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "finishAllActivity.finishCount = " + count);
    }
    return count;
  }

  /**
   * Removes only the first account of this type; the call passes no callback or handler, so its
   * result is not awaited.
   */
  public void removeAccount() {
    AccountManager accountManager = AccountManager.get(getApplicationContext());
    Account[] accounts = accountManager.getAccountsByType("cn.com.bellarex.accountsync");
    Account account;
    if (accounts.length > 0) {
      account = accounts[0];
      accountManager.removeAccount(account, null, null);
    }
  }

  /**
   * The login flag, the portrait broadcast and the image-cache clear always run; the rest runs
   * only when a top activity exists and it is not the login screen.
   */
  public void logout() {
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "logout");
    }

    // commit writes synchronously, so the flag is stored before the steps below run.
    getSharedPreferences("login_sp", MODE_PRIVATE).edit().putBoolean("islogin", false).commit();

    Intent intent1 = new Intent("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
    sendBroadcast(intent1);

    ImageLoader2.getInstance(this).clearAll();

    if (topActivity != null && !(topActivity instanceof LoginActivity)) {

      if (handler != null && logoutTask != null) {
        // Removes a pending logoutTask so it cannot call logout a second time.
        handler.removeCallbacks(logoutTask);
      }

      Config.GlobalConfig.removeKey("uni_oauth_token");
      Config.GlobalConfig.removeKey("uni_oauth_token_secret");

      Intent stopServiceIntent = new Intent("cn.com.bellarex.service.FetionService.ACTION_STOP_SERVICE");
      startFetionService(stopServiceIntent);

      AppUtils.clearSessionCache(this);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      Intent intent;
      intent = new Intent("cn.com.bellarex.widget.action.conversationlist.update");
      sendBroadcast(intent);
      Log.d("LauncherApplication", "LauncherApplication logout");
      // Passing false keeps the Launcher, unlike cleanupAndExit, which finishes the Launcher too.
      finishAllActivities(false);
      removeAccount();
      DebugLog.close();
    }
  }

  /**
   * Cleanup runs first, then the process kills itself; nothing after killProcess should be relied
   * on.
   */
  public void exitProcess() {
    cleanupAndExit();
    int pid = android.os.Process.myPid();
    if (DebugLog.enabled) {
      DebugLog.log("LauncherApplication", "exit.myPid = " + pid);
    }
    android.os.Process.killProcess(pid);
  }

  /**
   * Unlike logout, this does not check which activity is on top, and it finishes every cached
   * activity, including the Launcher.
   */
  public void cleanupAndExit() {
    ImageLoader2.getInstance(this).clearAll();

    if (handler != null && exitTask != null) {
      // Removes a pending exitTask, since this path does the same teardown now.
      handler.removeCallbacks(exitTask);
    }

    Intent intent = new Intent("cn.com.bellarex.service.FetionService.ACTION_STOP_SERVICE");
    startFetionService(intent);

    AppUtils.clearSessionCache(this);
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (topActivity != null) {
      topActivity.moveTaskToBack(true);
    }
    finishActivities(false, true);
    removeAccount();
    DebugLog.close();
  }

  /**
   * The row argument is ignored; the result is the signed-in user id from AccountState.
   */
  public int getAccountId(int row) {
    return AccountState.getUserId();
  }

  public boolean isLoggedIn() {
    // Returns Config's test-mode flag.
    return Config.isTestMode();
  }

  /**
   * Written only by setCurrentTarget; the local processName in onCreate is a separate variable.
   */
  public String processName;

  public void setCurrentTarget(String processName) {
    this.processName = processName;
  }

  public String getCurrentTarget() {
    return processName;
  }

  public boolean hasMultipleActivities() {
    // Outside the main process the cache is null, giving -1 and false; otherwise the result is
    // true when more than one activity is cached and the top one is not the Launcher.
    int count = cacheActivities == null ? -1 : cacheActivities.size();
    return count > 1 && !(topActivity instanceof Launcher);
  }

  /**
   * Insertion-ordered map of decoded images keyed by absolute path, with values held softly so
   * memory pressure can clear them.
   */
  private static final LinkedHashMap<String, SoftReference<Bitmap>> bitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>() {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<String, SoftReference<Bitmap>> eldest) {

      int size = size();
      // Checked after each put: when the map reaches 30 entries the oldest insertion is dropped,
      // so it holds at most 29; reading an entry does not refresh its age.
      boolean remove = size >= 30;
      return remove;
    };
  };

  private Dialog dialog;

  public static boolean isSimReady = false;
  public static boolean isDownloading = false;

  public static Activity parentActivity;
  public static Activity currentActivity;
  public static Activity lastActivity;

  /**
   * Reads unread conversations and posts one status-bar notification for the category asked for;
   * synchronized, so two calls never interleave their queries and posts.
   */
  public synchronized void updateNotifications(boolean alert, int currentCategory) {

    int categoryMsgFrom = -1;

    Cursor cursor = null;
    Cursor countCursor = null;
    Cursor categoryCursor = null;

    try {
      Intent intent =new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Only rows with unread messages are read, in the provider's default order.
      cursor = getContentResolver().query(ProviderUris.recentConversationUri,
        new String[] {"unread_count", "target", "message_category", "message_type", "content", "display_title", "sender_nickname"},
        "unread_count>0", null, null);

      if (cursor != null) {
        int cursorCount = cursor.getCount();
        // With no unread rows nothing is posted, and the method falls through to the finally
        // block.
        if (cursorCount != 0) {

          // The summed unread count is used only for logging.
          countCursor = getContentResolver().query(ProviderUris.recentConversationUri, new String[] {"sum(unread_count)"}, "unread_count>0",
              null, null);

          int unReadMessage = 0;
          if (countCursor != null && countCursor.moveToFirst()) {
            unReadMessage = countCursor.getInt(0);
          }

          if (DebugLog.enabled) {
            DebugLog.log("NOTIFICATION_TAG", " unread count msg is " + unReadMessage + ",view notification");

          }

          // For discussion or network groups, categoryMsgFrom counts the unread conversations in
          // that category; a count of 1 lets a tap open that conversation directly.
          if (currentCategory == 2 || currentCategory == 4) {//讨论组或者网络群

            String sql;
            if (currentCategory == 2) {
              sql = "message_category=" + 2;
            } else {
              sql = "message_category=" + 4;
            }

            categoryCursor = getContentResolver().query(ProviderUris.recentConversationUri, new String[] {"count(message_category)"},
                "unread_count>0 and " + sql, null, null);
            if (categoryCursor != null && categoryCursor.moveToFirst()) {
              categoryMsgFrom = categoryCursor.getInt(0);
            }

          }
          // One Intent is reused for every row, so when it is posted it may still carry extras
          // that earlier rows set.
          cursor.moveToFirst();
          int temp = 1;
          while (!cursor.isAfterLast()) {
            int categoryCounted = cursor.getInt(cursor.getColumnIndex("message_category"));
            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            String target = cursor.getString(cursor.getColumnIndex("target"));
            String groupname = cursor.getString(cursor.getColumnIndex("display_title"));
            String messaContent = cursor.getString(cursor.getColumnIndex("content"));
            String senderNickName = cursor.getString(cursor.getColumnIndex("sender_nickname"));
            int msgCountOfSub = cursor.getInt(cursor.getColumnIndex("unread_count"));

            // Categories 1, 2 and 4 share the target and content handling; category 3 builds the
            // system-message intent.
            switch (categoryCounted) {
              case 2:
              case 4:
              case 1:
                if (categoryCounted == 2) {//讨论组

                  // A single unread conversation overall, or a single one in this category, opens
                  // that conversation; for example two unread discussion groups give
                  // categoryMsgFrom 2, and the list opens on tab 0.
                  if (cursorCount == 1) {
                    intent.setClass(this, DiscussGroupConversationActivity.class);
                    intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
                    intent.putExtra("BackActivityKey", "ConversatioList");
                  } else if (categoryMsgFrom == 1) {
                    intent.setClass(this, DiscussGroupConversationActivity.class);
                    intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
                    intent.putExtra("BackActivityKey", "ConversatioList");
                  } else {
                    intent.setClass(this, ContactAndConversationListActivity.class);
                    intent.putExtra("target", target);
                    intent.putExtra("tab", 0);
                  }
                } else if (categoryCounted == 1) {//普通消息
                  intent.setClass(this,FastReplyActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
                } else if (categoryCounted == 4) {//网络群
                  if (cursorCount == 1) {
                    intent.setClass(this, PGGroupConversationActivity.class);
                    intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
                    intent.putExtra("BackActivityKey", "ConversatioList");
                  } else if (categoryMsgFrom == 1) {
                    intent.setClass(this, PGGroupConversationActivity.class);
                    intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", target);
                    intent.putExtra("BackActivityKey", "ConversatioList");
                  } else {
                    intent.setClass(this, ContactAndConversationListActivity.class);
                    intent.putExtra("tab", 0);
                  }
                }

                // For non-text message types the content is replaced with a placeholder string
                // resource; for type 4 the parsed media content is used, or the map placeholder
                // when its type is 8, and content that fails to parse is kept as it is.
                switch (messageType) {
                  case 2:

                    if (!TextUtils.isEmpty(senderNickName)) {
                      messaContent = senderNickName + ":" + getString(R.string.textview_recent_conversation_img_msg);
                    } else {
                      messaContent = getString(R.string.textview_recent_conversation_img_msg);
                    }
                    break;
                  case 3:
                    messaContent = getString(R.string.textview_recent_conversation_audio_msg);
                    break;
                  case 4:
                    MediaMsg mediaMsg = MediaMsg.parseMsg(messaContent);
                    if (mediaMsg != null) {
                      if (8 == mediaMsg.type) {
                        messaContent = getString(R.string.textview_message_type_map);
                      } else {
                        messaContent = mediaMsg.content;
                      }
                    }
                    break;
                  default:
                    break;
                }
                break;
              case 3:
                intent.setClass(this, SystemMessageListActivity.class);
                intent.putExtra(fromNotifyExtra, true);
                groupname = getString(R.string.textview_recent_system_msg);
                switch (messageType) {
                  // Type -1 wraps the content in a format string; type -2 appends a comma and a
                  // second string.
                  case -1:
                    messaContent = getString(R.string.textview_recent_system_add_buddy, messaContent);
                    break;
                  case -2:
                    messaContent += "," + getString(R.string.system_message_mobile);
                    break;
                  default:
                    break;
                }
                break;
            }

            // System rows post under id 1 for every match, so each replaces the last and the final
            // row wins; the other categories post only their first matching row, guarded by temp.
            if (categoryCounted == 3 && currentCategory == 3) {
              showGroupNotification(1, R.drawable.notifacation_bar_image, groupname, messaContent, messaContent,
                  intent, alert, msgCountOfSub);
            } else if (categoryCounted == 2 && currentCategory == 2 && temp == 1) {
              if (TextUtils.isEmpty(groupname)) {
                groupname = getResources().getString(R.string.discuss_group);
              }
              showGroupNotification(2, R.drawable.notifacation_bar_image, groupname, messaContent, messaContent,
                  intent, alert, msgCountOfSub);
              temp = 0;

            } else if (categoryCounted == 4 && currentCategory == 4 && temp == 1) {
              if (TextUtils.isEmpty(groupname)) {

                groupname = getResources().getString(R.string.activity_pg_list_title);

              }
              showGroupNotification(3, R.drawable.notifacation_bar_image, groupname, messaContent, messaContent, intent, alert, msgCountOfSub);
              temp = 0;
            } else if (categoryCounted == 1 && currentCategory == 1 && temp == 1) {//通知栏 最新消息群
              if (TextUtils.isEmpty(groupname)) {
                groupname = "飞信";
              }
              // The conversation target parsed as an int is the notification id, so each contact
              // gets its own notification; a non-numeric target throws NumberFormatException, and
              // the finally block still closes the cursors.
              showNotification(Integer.parseInt(target), R.drawable.notifacation_bar_image, groupname, messaContent, messaContent, intent, alert, msgCountOfSub);
              temp = 0;
            }
            cursor.moveToNext();
          }
          // Returning here still runs the finally block.
          return;
        }
      }
      if (DebugLog.enabled) {
        DebugLog.log("NOTIFICATION_TAG", " unread count msg is 0,cancle notification");
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (countCursor != null) {
        countCursor.close();
      }
      if (categoryCursor != null) {
        categoryCursor.close();
      }
    }
  }

  /**
   * Builds a notification that clears itself when tapped, titled with the sender and a capped
   * unread count; for example msgCount 150 gives the title followed by 99+ and the unread suffix
   * in brackets.
   */
  private void showNotification(int notificationCode, int statusIconRes, String title, String contentMessage, String tickerText, Intent intent, boolean alert,
      int msgCount) {
    String from = title;
    NotificationManager groupNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    String content = String.valueOf(msgCount > 99 ? "99+" : msgCount)
        + getResources().getString(R.string.activity_launcher_notification_unread_msg);
    String messageString = from + "(" + content + ")";

    // The request code is the notification code, so each conversation keeps its own pending
    // intent; FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    final Notification notifyInfo = new Notification.Builder(this, NOTIFICATION_CHANNEL).setSmallIcon(statusIconRes).setTicker(from)
        .setWhen(System.currentTimeMillis()).setContentTitle(messageString).setContentText(contentMessage).setContentIntent(pendingIntent)
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_user_icon)).build();
    notifyInfo.flags = Notification.FLAG_AUTO_CANCEL;

    if (alert) {

      final long now = System.currentTimeMillis();
      // Vibrate and sound are each throttled to once per 5000 ms: a message at 0 ms vibrates, one
      // at 3000 ms does not, and one at 6000 ms does. Each time is updated only when its alert is
      // enabled and fires.
      boolean alertMsgNotitfy = (now - lastRingForMsgTime) > 5000L;
      boolean voiceMsgNotitfy = (now - lastRingForVoiceMsgTime) > 5000L;

      notifyInfo.flags |= Notification.FLAG_SHOW_LIGHTS;
      if (Config.UserConfig.getBoolean3("IS_VIBRATOR_NOTIFY", true) && alertMsgNotitfy) {

        lastRingForMsgTime = now;
        notifyInfo.defaults |= Notification.DEFAULT_VIBRATE;

      }

      if (Config.UserConfig.getBoolean3("IS_VOICE_NOTIFY", true) && voiceMsgNotitfy) {
        lastRingForVoiceMsgTime = now;
        notifyInfo.defaults |= Notification.DEFAULT_SOUND;

      }

    }

    // When the system turns notification vibration off, the vibrate pattern is cleared.
    if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_OFF) {
      notifyInfo.vibrate = null;
    }

    groupNotification.notify(notificationCode, notifyInfo);
  }

  /**
   * 通知栏上群组提醒
   *
   * @param notificationId 通知栏类型，1为系统消息，2为讨论组，3为网络群
   *
   * */
  private void showGroupNotification(int notificationId, int statusIconRes, String title, String contentMessage, String tickerText, Intent intent, boolean alert,
      int msgCount) {
    // Same build and throttling as showNotification, sharing its last-alert times, but every group
    // notification uses request code 0, and the large icon follows the id.
    NotificationManager groupNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    String content = String.valueOf(msgCount > 99 ? "99+" : msgCount)
      + getResources().getString(R.string.activity_launcher_notification_unread_msg);
    String messageString = title + "(" + content + ")";

    Notification notifyInfo = new Notification.Builder(this, NOTIFICATION_CHANNEL).setSmallIcon(statusIconRes).setTicker(title)
        .setWhen(System.currentTimeMillis()).setContentTitle(messageString).setContentText(contentMessage).setContentIntent(pendingIntent)
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), notificationId == 1 ? R.drawable.system_message
            : notificationId == 2 ? R.drawable.chat_group : R.drawable.group_icon)).build();
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    notifyInfo.flags = Notification.FLAG_AUTO_CANCEL;
    if (alert) {

      final long now = System.currentTimeMillis();
      boolean alertMsgNotitfy = (now - lastRingForMsgTime) > 5000L;
      boolean voiceMsgNotitfy = (now - lastRingForVoiceMsgTime) > 5000L;

      notifyInfo.flags |= Notification.FLAG_SHOW_LIGHTS;
      if (Config.UserConfig.getBoolean3("IS_VIBRATOR_NOTIFY", true) && alertMsgNotitfy) {

        lastRingForMsgTime = now;
        notifyInfo.defaults |= Notification.DEFAULT_VIBRATE;

      }

      if (Config.UserConfig.getBoolean3("IS_VOICE_NOTIFY", true) && voiceMsgNotitfy) {
        lastRingForVoiceMsgTime = now;
        notifyInfo.defaults |= Notification.DEFAULT_SOUND;

      }

    }

    if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_OFF) {
      notifyInfo.vibrate = null;
    }

    // Replaces the title ticker set by the builder with the given text.
    notifyInfo.tickerText = tickerText;
    groupNotification.notify(notificationId, notifyInfo);

  }

  public void showToastAndBroadcast(String targetName, Intent intent) {

    // Needs a top activity for the toast; without one, neither the toast nor the broadcast
    // happens. Any open dialog is dismissed first, and the target name is wrapped in double
    // quotes.
    if (topActivity != null) {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }

      Toast.makeText(topActivity, getResources().getString(R.string.dg_group_delete_dialog_message, "\"" + targetName + "\""), Toast.LENGTH_LONG).show();

      sendBroadcast(intent);
    }

  }

  /**
   * 取得SD卡里image 的bitmap
   *
   * @return bitmap
   */
  public Bitmap loadBitmap(File file) {
    Bitmap bitmap = null;
    // Returns null for a null or missing file; a cached bitmap that has not been cleared is
    // returned as it is, otherwise the file is decoded again and the entry replaced.
    if (file != null && file.exists()) {
      String key = file.getAbsolutePath();
      SoftReference<Bitmap> softBitmap = bitmapCache.get(key);
      if (softBitmap != null) {
        bitmap = softBitmap.get();
        if (bitmap != null) {
          return bitmap;
        }
      }
      // decodeFile returns null for unreadable data, and that null is cached too, so the next call
      // decodes again.
      bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
      bitmapCache.put(file.getAbsolutePath(), new SoftReference<Bitmap>(bitmap));

    }
    return bitmap;
  }

  public void evictBitmap(String filePath) {

    // The next loadBitmap for this path decodes the file again; the path must match the absolute
    // path used as the key.
    bitmapCache.remove(filePath);
  }
  private SearchConfig searchConfig;
  private SearchEngine searchEngine;
  private SuggestionsSource suggestionsSource;
  private SuggestionsPresenter suggestionsPresenter;
  private SuggestionsView suggestionsView;
  private ShortcutRepository shortcutRepository;
  private ShortcutWriter shortcutWriter;
  private Handler mainHandler;
  private ShortcutRefresher shortcutRefresher;
  private ThreadFactory threadFactory;
  private SearchController searchController;
  private QueryExecutor queryExecutor;
  private ThemeAppIcons themeManager = null;



  protected void checkMainThread() {
      // Throws IllegalStateException off the main thread; the unsynchronized lazy getters below
      // depend on this check to avoid building two instances.
      if (Looper.myLooper() != Looper.getMainLooper()) {
          throw new IllegalStateException(
                  "Accessed Application object from thread "
                          + Thread.currentThread().getName());
      }
  }

  protected void releaseServices() {
      // Releases and nulls these five search objects so that later getters build fresh ones; must
      // run on the main thread.
      checkMainThread();
      if (searchConfig != null) {
          searchConfig.release();
          searchConfig = null;
      }
      if (searchEngine != null) {
          searchEngine.close();
          searchEngine = null;
      }
      if (shortcutWriter != null) {
          shortcutWriter.stop();
          shortcutWriter = null;
      }
      if (queryExecutor != null) {
          queryExecutor.shutdown();
          queryExecutor = null;
      }
      if (searchController != null) {
          searchController.stop();
          searchController = null;
      }
  }

  /**
   * Synchronized rather than thread-checked, so any thread may get the handler bound to the main
   * looper.
   */
  public synchronized Handler getMainHandler() {
      if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
      }
      return mainHandler;
  }

  /**
   * Gets the configuration of QSB
   *
   */
  public synchronized SearchConfig getSearchConfig() {
      // Also synchronized, since the factory methods below call it freely.
      if (searchConfig == null) {
          searchConfig = createSearchConfig();
      }
      return searchConfig;
  }

  protected SearchConfig createSearchConfig() {
      return new SearchConfig(this);
  }

  /**
   * Gets the search engine.
   */
  public SearchEngine getSearchEngine() {
      checkMainThread();
      if (searchEngine == null) {
          searchEngine = createSearchEngine();
      }
      return searchEngine;
  }

  protected SearchEngine createSearchEngine() {
      SearchEngineImpl engine = new SearchEngineImpl(
              this,
              getSearchConfig(),
              createSuggestionsClient(),
              createSourceFactory());
      // The engine is initialized before it is returned and cached.
      engine.initialize();
      return engine;
  }

  protected SuggestionsClient createSuggestionsClient() {
      return new SuggestionsClientImpl(this, getMainHandler());
  }

  protected SourceFactory createSourceFactory() {
      // Each source gets executors capped at the config's per-source thread count.
      SearchConfig config = getSearchConfig();
      int maxThreadsPerSource = config.getMaxThreads();
      ExecutorFactory<Executor> fatory = createExecutorFactory(maxThreadsPerSource);
      return new SourceFactoryImpl(this, fatory);
  }

  protected ExecutorFactory<Executor> createExecutorFactory(final int maxThreads) {
      final ThreadFactory threadFactory = getThreadFactory();
      // Each get() builds a new fixed pool; with maxThreads 3, each call gives a pool of 3
      // threads, all made by the shared thread factory.
      return new ExecutorFactory<Executor>() {
          @Override
          public Executor get() {
              return Executors.newFixedThreadPool(maxThreads, threadFactory);
          }
      };
  }

  public ShortcutRepository getShortcutRepository() {
      checkMainThread();
      if (shortcutRepository == null) {
          shortcutRepository = createShortcutRepository();
      }
      return shortcutRepository;
  }

  protected ShortcutRepository createShortcutRepository() {
      // Pulls in the engine and the writer, creating them on first use.
      return new ShortcutRepositoryImpl(getSearchEngine(),
              getShortcutWriter());
  }

  public ShortcutWriter getShortcutWriter() {
      checkMainThread();
      if (shortcutWriter == null) {
          shortcutWriter = createShortcutWriter();
      }
      return shortcutWriter;
  }

  protected ShortcutWriter createShortcutWriter() {
      // Writes run on a dedicated single-thread executor with its own named threads, apart from
      // the shared factory.
      ExecutorService executor = Executors.newSingleThreadExecutor(
              new NamedThreadFactory(
                      "ShortcutRepositoryWriter #%d", new ThreadPolicy(
                      10)));
      return ShortcutWriterFactory.create(this, getSearchConfig(),
              getSearchEngine(), getShortcutRefresher(), getMainHandler(),
              executor);
  }

  public ShortcutRefresher getShortcutRefresher() {
      checkMainThread();
      if (shortcutRefresher == null) {
          shortcutRefresher = createShortcutRefresher();
      }
      return shortcutRefresher;
  }

  protected ShortcutRefresher createShortcutRefresher() {
      // Calls createQueryExecutor directly, so the refresher owns an executor separate from the
      // one getQueryExecutor caches and releaseServices shuts down.
      return new ShortcutRefresherImpl(createQueryExecutor());
  }

  public QueryExecutor getQueryExecutor() {
      checkMainThread();
      if (queryExecutor == null) {
          queryExecutor = createQueryExecutor();
      }
      return queryExecutor;
  }

  protected QueryExecutor createQueryExecutor() {
	  SearchConfig config = getSearchConfig();
	  ThreadFactory f = getThreadFactory();
      // Builds the thread pool from the shared thread factory.
      return new QueryExecutorImpl(ThreadPoolBuilder.create(f));
  }

  protected ThreadFactory getThreadFactory() {
      checkMainThread();
      if (threadFactory == null) {
          threadFactory = createThreadFactory();
      }
      return threadFactory;
  }

  protected ThreadFactory createThreadFactory() {
      int poolSize = getSearchConfig().getThreadPoolSize();
      // Threads are named from "QSB #%d" with a number filled in per thread; the pool size comes
      // from the search config.
      return new NamedThreadFactory("QSB #%d", new ThreadPolicy(poolSize));
  }

  public SearchController getSearchController() {
      checkMainThread();
      if (searchController == null) {
          searchController = createSearchController();
      }
      return searchController;
  }

  protected SearchController createSearchController() {
      // Assembled from the cached config, query executor, main handler, writer, engine and
      // suggestions source, plus a new shortcut loader wrapper.
      ShortcutLoaderWrapper shortcutLoader = new ShortcutLoaderWrapper(
              new ShortcutLoader(getSearchConfig(), getSearchEngine()));
      return new SearchControllerImpl(getSearchConfig(), getQueryExecutor(),
              getMainHandler(), shortcutLoader, getShortcutWriter(),
              getSearchEngine(), getSuggestionsSource());
  }

  public SuggestionsView getSuggestionsView() {
      checkMainThread();
      if (suggestionsView == null) {
          suggestionsView = createSuggestionsView();
      }
      return suggestionsView;
  }

  protected SuggestionsView createSuggestionsView() {
      return new SuggestionsViewImpl(this);
  }

  public SuggestionsPresenter getSuggestionsPresenter() {
      checkMainThread();
      if (suggestionsPresenter == null) {
          suggestionsPresenter = createSuggestionsPresenter();
      }
      return suggestionsPresenter;
  }

  protected SuggestionsPresenter createSuggestionsPresenter() {
      return new SuggestionsPresenterImpl(this);
  }

  public SuggestionsAdapter createSuggestionsAdapter() {
      // A new adapter on each call, all sharing the one cached suggestions view.
      SuggestionsView view = getSuggestionsView();
      Context context = getApplicationContext();
      return new DelayingSuggestionsAdapter(view, context);
  }

  public SuggestionsHelper createSuggestionsHelper() {
      // A new helper on each call.
      return new SuggestionsHelperImpl(this);
  }

  public SuggestionsSource getSuggestionsSource() {
      checkMainThread();
      if (suggestionsSource == null) {
          suggestionsSource = createSuggestionsSource();
      }
      return suggestionsSource;
  }

  protected SuggestionsSource createSuggestionsSource() {
      return new SuggestionsSourceImpl(this, getSearchConfig());
  }
  public ThemeAppIcons getThemeManager() {
      // Built lazily, without the main-thread check that the search getters use.
      if (themeManager == null) {
          themeManager = new ThemeAppIcons(this);
      }
      return themeManager;
  }
}
