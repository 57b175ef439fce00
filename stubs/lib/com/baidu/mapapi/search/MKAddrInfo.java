// Stand-in for the map/location SDK (an outside library that can't be had): the address found
// for a point.
package com.baidu.mapapi.search;

public class MKAddrInfo {
    public String strAddr;
}
