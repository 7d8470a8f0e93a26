// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: names a drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
