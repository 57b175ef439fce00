// Stand-in for the map/location SDK (an outside library that can't be had): a plain view group
// with no map drawn; it keeps the centre it is given and holds the views added over it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint center = new GeoPoint(0, 0);
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped, so no map callbacks ever reach it, unlike with the real view, which
     * reports moves and taps.
     */
    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public void refresh() {
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void destroy() {
        overlays.clear();
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public GeoPoint point;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height, alignment);
            this.point = point;
        }
    }
}
