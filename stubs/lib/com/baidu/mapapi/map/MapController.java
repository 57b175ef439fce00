// Stand-in for the map/location SDK (an outside library that can't be had): moves the plain map's
// centre and zoom, which it only records.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The zoom is ignored here; the real controller changes the map's zoom level.
     */
    public void setZoom(int zoom) {
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }

    public void animateTo(GeoPoint point, Message message) {
        mapView.center = point;
    }
}
