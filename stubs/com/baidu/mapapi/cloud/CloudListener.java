// Stand-in for the Baidu cloud search SDK's CloudListener (not served here): receives the results
// of the three cloud requests with their status.
package com.baidu.mapapi.cloud;

public interface CloudListener {

    void onGetSearchResult(CloudSearchResult result, int status);

    void onGetDetailSearchResult(DetailSearchResult result, int status);

    void onGetCloudRgcResult(CloudRgcResult result, int status);
}
