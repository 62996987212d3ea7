// Stand-in for the Baidu cloud search SDK's DetailSearchResult (not served here): the reply to a cloud detail search request.
package com.baidu.mapapi.cloud;

public class DetailSearchResult extends BaseCloudResult {
}
