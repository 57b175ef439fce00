// Stand-in for the map/location SDK (an outside library that can't be had): a point of interest
// tapped on the map; the plain stand-in map reports none.
package com.baidu.mapapi.map;

public class MapPoi {
}
