/*
 * Builds intents that open a clock or a calendar app. Each getter walks its package list in order
 * and takes the launch intent of the first installed package. When no listed package is installed,
 * it falls back to a generic system intent. Both getters therefore always return a non-null
 * intent, though that intent may have no handler.
 */
package cn.com.bellarex.fetionwidget.timewidget.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppLauncher {
	
    private static boolean debug = false;

    /**
     * Order matters: when several of these packages are installed, the earliest one in the array
     * wins.
     */
    public static final String[] clockPackages = {
        "com.htc.android.worldclock",
        "com.android.deskclock",
        "com.google.android.deskclock",
        "com.motorola.blur.alarmclock",
        "com.sec.android.app.clockpackage",
    	"com.lenovo.deskclock",
    	"com.yulong.android.xtime",
    };
    
    public static final String[] calendarPackages = {
    	"com.htc.calendar",
    	"com.lenovo.app.Calendar",
    	"com.android.calendar",
    	"com.google.android.calendar",
    	"com.yulong.android.calendar",
    };
    
	/**
	 * Returns null when no listed package has a launch intent, which is also the result for an
	 * empty array.
	 */
	private static Intent findLaunchIntent(Context context, String[] packages) {
    	PackageManager pm = context.getPackageManager();
    	Intent intent = null;
    	for (int i = 0; i < packages.length; i++) {
			intent = pm.getLaunchIntentForPackage(packages[i]);
            if (intent != null) {
                // Only the action is replaced; the component set by getLaunchIntentForPackage
                // stays, so the same activity is still chosen.
                intent.setAction(Long.toString(System.currentTimeMillis()));  // force the intent to differ each time
                if (debug)
                    Log.d("ClockAndCalendar", "ClockAndCalendar>>>>>>>>>>>>Found  --> " + packages[i] + "   intent = " + intent);
                // Stops at the first match, so later packages never override an earlier one.
                break;
            }
		}
    	 if (intent == null) {
             if (debug)
                 Log.d("ClockAndCalendar", "ClockAndCalendar>>>>>>>>>>>>Package NOT Found<<<<<<<<<<<< ");
         }
    	 return intent;
     }
	 
    public static Intent getClockIntent(Context context) {
    	Intent resultIntent = findLaunchIntent(context, clockPackages);
    	if(resultIntent == null){
    		// default to the system clock launcher
    		resultIntent = new Intent(Intent.ACTION_QUICK_CLOCK);
    	}
    	return resultIntent;
    }
    
    public static Intent getCalendarIntent(Context context) {
    	Intent resultIntent = findLaunchIntent(context, calendarPackages);
    	if(resultIntent == null){
    		// default to the system calendar launcher
    		resultIntent = new Intent();
    		resultIntent.setAction(Intent.ACTION_MAIN);
    		// Combines ACTION_MAIN with the calendar app category; if nothing matches,
    		// startActivity throws, and TimeWidgetView catches it.
    		resultIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
    	}
    	return resultIntent;
    }
    
    
}
