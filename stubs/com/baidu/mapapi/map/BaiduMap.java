// Stand-in for the Baidu map SDK's BaiduMap controller (not served here). No map is rendered, so
// the controller only keeps the state it was given.
package com.baidu.mapapi.map;

public class BaiduMap {

    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }
}
