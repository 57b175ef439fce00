/*
 * Keeps start times in one static map keyed by name and guarded by the class lock, so begin and
 * end may run on different threads. Calling begin again with the same name restarts its clock, and
 * end without a begin logs nothing.
 */
package cn.com.bellarex.perf;

import cn.com.bellarex.DebugLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Logs how long a named piece of work took, from begin to end.
 */
public class TimingTracker {
    private static final HashMap<String, Long> starts = new HashMap<String, Long>();

    public static synchronized void begin(String name) {
        starts.put(name, System.currentTimeMillis());
    }

    public static synchronized void end(String name, String[] details) {
        // The start is removed even when logging is off, so finished names never pile up in the
        // map.
        Long start = starts.remove(name);
        if (start != null && DebugLog.enabled) {
            DebugLog.log("TimingTracker", name + " took " + (System.currentTimeMillis() - start) + " ms "
                    + Arrays.toString(details));
        }
    }
}
