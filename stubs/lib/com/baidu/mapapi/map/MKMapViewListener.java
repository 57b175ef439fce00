// Stand-in for the map/location SDK (an outside library that can't be had).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onMapAnimationFinish();

    void onGetCurrentMap(Bitmap map);

    void onClickMapPoi(MapPoi mapPoi);
}
