/*
 * Finds and starts an activity that a given package registers under a custom plugin launcher
 * category. Both methods build the same MAIN intent with that category and query the package
 * manager for matching activities. They then scan the results from last to first for an entry
 * whose package name equals the requested one. launchPlugin starts the match it finds, while
 * hasLauncherActivity only reports whether one exists. An empty or null package name returns false
 * before any query, and the result list is cleared in a finally block once the scan is done.
 */
package cn.com.bellarex.feature.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class PluginLauncher {
    
    /**
     * Returns true only after startActivity has gone through. It returns false for an empty name,
     * for no matching package, or when starting throws ActivityNotFoundException or
     * SecurityException.
     */
    public static boolean launchPlugin(Context context, String packageName) {

        if (!TextUtils.isEmpty(packageName)) {

            Intent mainIntent = new Intent();
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.addCategory("cn.com.bellarex.category.plugin.LAUNCHER");
            
            // The result may be null or empty, and both cases fall through to the final return
            // false.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0x00000020);
            
            try {
                
                if (resolveInfoList != null) {
                    
                    if (resolveInfoList.size() > 0) {
                        
                        // 从列表末尾开始查找
                        for (int i = resolveInfoList.size() - 1; i >= 0; i--) {
                            
                            final String currentPackageName = resolveInfoList.get(i).activityInfo.packageName;
                            final String currentClassName = resolveInfoList.get(i).activityInfo.name;
                            
                            if (packageName.equals(currentPackageName)) {
                                // Naming the component makes the intent explicit, so the activity
                                // found by the scan is started rather than letting the system
                                // resolve the category again.
                                mainIntent.setClassName(packageName, currentClassName);
                                context.startActivity(mainIntent);
                                return true;
                            }
                        }
                    }
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            } finally {
                if(resolveInfoList != null) {
                    // This runs on every exit path, including right after a successful start has
                    // returned true.
                    resolveInfoList.clear();
                }
            }
        }
        
        return false;
    }

    /**
     * 判断插件是否拥有 启动入口
     */
    public static boolean hasLauncherActivity(Context context, String packageName) {

        if (!TextUtils.isEmpty(packageName)) {

            Intent mainIntent = new Intent();
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.addCategory("cn.com.bellarex.category.plugin.LAUNCHER");
            
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0x00000020);
            
            try {
                
                if (resolveInfoList != null) {
                    
                    if (resolveInfoList.size() > 0) {
                        
                        for (int i = resolveInfoList.size() - 1; i >= 0; i--) {
                            
                            if (packageName.equals(resolveInfoList.get(i).activityInfo.packageName)) {
                                return true;
                            }
                            
                        }
                    }
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                if(resolveInfoList != null) {
                    resolveInfoList.clear();
                }
            }
        }
        
        return false;
    }

}
