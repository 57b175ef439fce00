// Stand-in for the map/location SDK (an outside library that can't be had): a search result the
// stand-in search never produces.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
