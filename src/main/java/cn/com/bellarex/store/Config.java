/*
 * Central static configuration: init reads manifest meta-data and string resources to set test
 * mode, OEM and log level, then restores the current user id from global preferences. That user id
 * drives the rest: it names the per-user preference file, fills the placeholder in directory
 * templates, and is announced by sticky broadcast on each change. init must run first, because
 * setUserId, getPrivateDir and both preference classes use the stored application context.
 */
package cn.com.bellarex.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.File;

public class Config {
    public static String rootDir = "BellaRex/Fetion";
    /**
     * Positional format placeholder; String.format(type, userId) replaces it, so "%1$s/Home" with
     * user 123 becomes "123/Home".
     */
    private static String userIdFormat = "%1$s";
    /**
     * Crash and log names begin with a separator so getPublicDir can append them straight after
     * the user id, giving BellaRex/Fetion/123/Crash, or BellaRex/Fetion/Crash when no user is set.
     */
    public static String crashDir = File.separator + "Crash";
    public static String logDir = File.separator + "Log";
    /**
     * Has the placeholder but not rootDir, so getPrivateDir(homeDir) gives filesDir/123/Home for
     * user 123.
     */
    public static  String homeDir = userIdFormat + File.separator + "Home";
    /**
     * These paths include rootDir and the placeholder. getPublicDir therefore resolves them
     * against the external storage root, for example "BellaRex/Fetion/123/Portrait".
     */
    public static  String portraitDir = rootDir + File.separator + userIdFormat + File.separator + "Portrait";
    public static String amsDir = rootDir + File.separator + userIdFormat + File.separator + "Ams";
    public static String openApiDir = rootDir + File.separator + userIdFormat + File.separator + "OpenApi";
    public static String messageImageDir = rootDir + File.separator + userIdFormat + File.separator
        + "Message" + File.separator + "Image";
    public static String messageAudioDir = rootDir + File.separator + userIdFormat + File.separator
            + "Message" + File.separator + "Audio";
    public static String messageOpenapiDir = rootDir + File.separator + userIdFormat + File.separator
            + "Message" + File.separator + "Openapi";
    
    public static String pngSuffix = ".png";
    public static String oldSuffix = "_old";
    public static String logSuffix = ".log";
    public static String jpgSuffix = ".jpg";
    public static String appMsgSuffix = ".appMsg";
    public static String pngExtension = ".png";
    public static String bigSuffix = "_big";
    private static Context appContext;
    /**
     * Set once in init from the is_test meta-data entry; false before init or when the entry is
     * absent.
     */
    private static boolean testMode;
    private static String testFlagKey = "is_test";
    /**
     * Zero until init loads the stored id, or -1 if none. Any value at or below zero means no
     * user: getPublicDir returns null for per-user types, getPrivateDir throws, and UserConfig
     * falls back to defaults.
     */
    private static int userId;
    /**
     * MODE_MULTI_PROCESS, available from Gingerbread, makes getSharedPreferences reload a file
     * another process changed; older releases use mode 0, MODE_PRIVATE.
     */
    private static final int prefsMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Context.MODE_MULTI_PROCESS : 0;
    
    /**
     * The application context is kept rather than the caller's, so this static field does not hold
     * a short-lived Activity.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        testMode = readMetaBoolean(context, testFlagKey);
        
        String oem = context.getString(R.string.oem);
        if (!TextUtils.isEmpty(oem)) {
            ClientInfo.oem = oem;
        }
        String logLevel = context.getString(R.string.log_level);
        // Values other than these four leave DebugLog's settings unchanged.
        if (logLevel.equalsIgnoreCase("off")) {
            DebugLog.enabled = false;
        } else if (logLevel.equalsIgnoreCase("debug")) {
            DebugLog.level = 3;
        } else if (logLevel.equalsIgnoreCase("warn")) {
            DebugLog.level = 2;
        } else if (logLevel.equalsIgnoreCase("error")) {
            DebugLog.level = 1;
        }
        // A .nomedia file makes the Android media scanner skip everything under rootDir; it is
        // created only when external storage is mounted.
        if (AppUtils.isSdCardMounted()) {
            FileUtils.createFile(new File(Environment.getExternalStoragePublicDirectory(rootDir), ".nomedia"));
        }
        
        // Runs last because setUserId needs appContext. Any stored id other than 0, or the default
        // -1, differs from the initial 0 and so sends the broadcast.
        setUserId(GlobalConfig.getInt2("CURRENT_USER_ID", -1));
    }
    
    public static boolean isTestMode() {
        return testMode;
    }
    
    /**
     * Broadcasts only on change; being sticky, the last user id also reaches receivers registered
     * later.
     */
    public static void setUserId(int uid) {
        if (userId != uid) {
            userId = uid;
            appContext.sendStickyBroadcast(new Intent("cn.com.bellarex.store.FetionProvider.ACTION_SET_USER_ID")
                    .putExtra("cn.com.bellarex.store.FetionProvider.EXTRA_USER_ID", userId));
        }
    }
    
    public static int getUserId() {
        return userId;
    }
    
    /**
     * Returns null when no user is set and type is not rootDir, crashDir or logDir, so callers
     * must check. For user 123, crashDir gives BellaRex/Fetion/123/Crash, portraitDir gives
     * BellaRex/Fetion/123/Portrait, and "Cache" gives BellaRex/Fetion/123/Cache.
     */
    public static File getPublicDir(String type) {
        File root;
        if (rootDir.equals(type)) {
            root = Environment.getExternalStoragePublicDirectory(rootDir);
        } else {
            if (DebugLog.enabled && !logDir.equals(type)) {
                Log.d("Config", "getPublicDir.sUserId = " + userId + ", type = " + type);
            }
            if (userId > 0) {
            	if (!crashDir.equals(type) && !logDir.equals(type)) {
            		// Templates resolve against the storage root, not rootDir; those declared
            		// above already begin with rootDir, so the result still lands under it.
            		if (!TextUtils.isEmpty(type) && type.contains(userIdFormat)) {
            			root = new File(Environment.getExternalStorageDirectory(), String.format(type, userId));
            		} else {
	                    root = new File(Environment.getExternalStoragePublicDirectory(rootDir), userId + File.separator + type);
            		}
                } else {
                    root = new File(Environment.getExternalStoragePublicDirectory(rootDir), userId + type);
                }
            } else if (crashDir.equals(type) || logDir.equals(type)) {
                root = new File(Environment.getExternalStoragePublicDirectory(rootDir), type);
            } else {
                root = null;
            }
        }
        return root;
    }
    
    public static File getPrivateDir(String type) {
        return getPrivateDir(type, false);
    }
    
    /**
     * With includeUserId true, type resolves directly under filesDir with no user segment and no
     * user is needed; with false, a user is required and type goes under filesDir/<userId>.
     */
    public static File getPrivateDir(String type, boolean includeUserId) {
        if (DebugLog.enabled) {
            DebugLog.log("Config", "getPrivateDir.sUserId = " + userId + ", type = " + type);
        }
        File root;
        if (includeUserId) {
            
            root = new File(appContext.getFilesDir(), type);
            
        } else {
            
            // Throws instead of returning null, so this branch may only be used once a user is
            // set.
            if (userId <= 0) {
                throw new IllegalAccessError("Config.getPrivateDir.userId = " + userId + ", type = " + type);
            }
            if (!TextUtils.isEmpty(type) && type.contains(userIdFormat)) {
    			root = new File(appContext.getFilesDir(), String.format(type, userId));
    		} else if (type == null) {
                root = new File(appContext.getFilesDir(), String.valueOf(userId));
            } else {
                root = new File(appContext.getFilesDir(), userId + File.separator + type);
            }
            
        }
        return root;
    }
    
    /**
     * Returns false when the package lookup fails or the key is absent, since Bundle.getBoolean
     * defaults to false.
     */
    public static boolean readMetaBoolean(Context context, String name) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                value = appInfo.metaData.getBoolean(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Per-user settings in a preference file named after the current user id, so setUserId
     * switches files; with no user, getters return their defaults and writers return false.
     */
    public static final class UserConfig {
        public static boolean isLoggedIn() {
            // Both values come from the current user's own file.
            return Config.UserConfig.getInt3("USER_ID", -1) > 0
                && !TextUtils.isEmpty(Config.UserConfig.getString3("USER_ENCRYPTED_PASSWORD", null));
        }
        
        private static SharedPreferences getUserPrefs() {
            if (userId > 0) {
                return appContext.getApplicationContext().getSharedPreferences(
                		String.valueOf(userId), prefsMode);
            }
            return null;
        }
        
        public static boolean putBoolean3(String key, boolean value) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? false : prefs.edit().putBoolean(key, value).commit();
        }

        public static boolean getBoolean3(String key, boolean defValue) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? defValue : prefs.getBoolean(key, defValue);
        }

        public static boolean putInt3(String key, int value) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? false : prefs.edit().putInt(key, value).commit();
        }

        public static int getInt3(String key, int defValue) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? defValue : prefs.getInt(key, defValue);
        }

        public static boolean putString3(String key, String value) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? false : prefs.edit().putString(key, value).commit();
        }

        public static String getString3(String key, String defaultValue) {
            final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
        }
        
        public static boolean removeKey(String key) {
        	final SharedPreferences prefs = getUserPrefs();
            return prefs == null ? false : prefs.edit().remove(key).commit();
        }
        
        public static File getAvatarFile() {
            // For user 123 this is BellaRex/Fetion/123/Portrait/123.png on external storage.
            return new File(getPublicDir(portraitDir), userId + pngSuffix);
        }

        public static void saveAvatar(Bitmap avatar) {
            final File local = getAvatarFile();
            BitmapUtils2.saveBitmap(avatar, Bitmap.CompressFormat.PNG, local);
        }
    }
    
    /**
     * Settings shared by all users in the single preference file "fetion", including the
     * CURRENT_USER_ID that init reads.
     */
    public static final class GlobalConfig {
        /**
         * Server config is cleared only when a user is set; the three removals always run but do
         * nothing without a user. Removing the encrypted password makes isLoggedIn return false
         * afterwards.
         */
        public static void clearUserConfig(String account) {
        	if (DebugLog.enabled) {
                DebugLog.log("Config", "User.clearUserConfig");
            }
            if (userId > 0) {
            	ServerConfig.clear(appContext, account);
            }
            UserConfig.removeKey("USER_ENCRYPTED_PASSWORD");
            UserConfig.removeKey("USER_ENCRYPTED_LOGIN_TYPE");
            UserConfig.removeKey("IS_SHOWED_NEW_GUIDE");
        }
        
        private static SharedPreferences getGlobalPrefs() {
            return appContext.getApplicationContext().getSharedPreferences(
                    "fetion", prefsMode);
        }
        
        // Global boolean preferences
        public static boolean putBoolean2(String key, boolean value) {
            return getGlobalPrefs().edit().putBoolean(key, value).commit();
        }

        public static boolean getBoolean2(String key, boolean defValue) {
            return getGlobalPrefs().getBoolean(key, defValue);
        }
        // Global int preferences
        public static boolean putInt2(String key, int value) {
            return getGlobalPrefs().edit().putInt(key, value).commit();
        }

        public static int getInt2(String key, int defValue) {
            return getGlobalPrefs().getInt(key, defValue);
        }
        // Global String preferences
        public static boolean putString2(String key, String value) {
            return getGlobalPrefs().edit().putString(key, value).commit();
        }

        public static String getString2(String key, String defaultValue) {
            return getGlobalPrefs().getString(key, defaultValue);
        }
        
        public static boolean removeKey(String key) {
        	return getGlobalPrefs().edit().remove(key).commit();
        }
    }
}
