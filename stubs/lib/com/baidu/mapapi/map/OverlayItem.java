// Stand-in for the map/location SDK (an outside library that can't be had): a marked point.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
    /**
     * The point, title and snippet are dropped here, while the SDK's item keeps them for reading
     * back.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
    }
}
