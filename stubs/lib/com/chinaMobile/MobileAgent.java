// Stand-in for the operator's analytics SDK (an outside service that can't be had): it takes
// the calls and sends nothing.
package com.chinaMobile;

import android.app.Activity;
import android.content.Context;

public class MobileAgent {
    public static void init(Context context, String appKey, String channel) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
