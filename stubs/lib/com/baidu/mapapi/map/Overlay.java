// Stand-in for the map/location SDK (an outside library that can't be had): a layer on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
