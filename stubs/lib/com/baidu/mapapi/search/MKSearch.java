// Stand-in for the map/location SDK (an outside library that can't be had). There is no address
// service: the reverse geocode of a point answers, on the main thread and with error 0, the
// point's own coordinates as its address ("latitude, longitude" in degrees).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int reverseGeocode(final GeoPoint point) {
        if (listener == null || point == null) {
            return -1;
        }
        final MKSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.strAddr = String.format(Locale.US, "%.6f, %.6f", point.getLatitudeE6() / 1E6,
                        point.getLongitudeE6() / 1E6);
                target.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }
}
