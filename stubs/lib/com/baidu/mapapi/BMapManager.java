// Stand-in for the map/location SDK (an outside library that can't be had): there is no map
// service and no key check, so init always succeeds and reports nothing to the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
