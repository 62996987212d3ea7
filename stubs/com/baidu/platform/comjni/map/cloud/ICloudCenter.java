// Stand-in for the Baidu cloud search SDK's ICloudCenter (not served here): the cloud requests
// CloudCenterImpl carries out.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {

    void setListener(CloudListener listener);

    boolean search(String url);

    boolean searchDetail(String url);

    boolean reverseGeocode(String url);
}
