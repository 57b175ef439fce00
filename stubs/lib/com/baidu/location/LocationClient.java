// Stand-in for the map/location SDK (an outside library that can't be had). There is no location
// service: the fix comes from the system property "location.fix", "latitude,longitude,city"
// (e.g. "39.915,116.404,北京市"), read at each report. Unset or malformed, the client reports
// that no fix could be made (type 62, no city). Reports go to the listeners on the main thread,
// one after start() and one after each requestLocation() while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String FIX_PROPERTY = "location.fix";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private boolean started;

    /**
     * The context is ignored here, unlike in the real client, which needs it to reach the location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns 0 when a report is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A client stopped in the meantime (e.g. by an earlier report) reports nothing.
                if (!started) {
                    return;
                }
                BDLocation location = readFix();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readFix() {
        String fix = System.getProperty(FIX_PROPERTY);
        if (fix != null) {
            String[] parts = fix.split(",", 3);
            if (parts.length == 3) {
                try {
                    return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()), parts[2].trim());
                } catch (NumberFormatException e) {
                    // falls through to "no fix"
                }
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
    }
}
