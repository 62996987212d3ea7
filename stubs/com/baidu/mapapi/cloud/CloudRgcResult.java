// Stand-in for the Baidu cloud search SDK's CloudRgcResult (not served here): the reply to a cloud reverse geocoding request.
package com.baidu.mapapi.cloud;

public class CloudRgcResult extends BaseCloudResult {
}
