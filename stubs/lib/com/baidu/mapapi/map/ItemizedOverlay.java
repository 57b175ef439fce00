// Stand-in for the map/location SDK (an outside library that can't be had): a layer of marked
// points; the plain stand-in map draws nothing, so it keeps none of them.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
    public ItemizedOverlay(Drawable marker, MapView mapView) {
    }

    public void addItem(T item) {
    }
}
