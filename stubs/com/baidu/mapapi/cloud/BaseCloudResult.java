// Stand-in base for the Baidu cloud search SDK's results (not served here): the status a reply
// carries in its "status" member.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCloudResult {

    public int status;

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
    }
}
