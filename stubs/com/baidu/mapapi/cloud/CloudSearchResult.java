// Stand-in for the Baidu cloud search SDK's CloudSearchResult (not served here): the reply to a cloud search request.
package com.baidu.mapapi.cloud;

public class CloudSearchResult extends BaseCloudResult {
}
