// Stand-in for the Baidu map SDK's OverlayOptions: something placed on the map at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {
    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
