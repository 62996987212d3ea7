/*
 * Builds a signed URL for one of three cloud queries (search, detail search, reverse geocode),
 * sends it as an asynchronous GET, and passes the parsed JSON reply to the listener method for
 * that query type. Each public query first sets requestType and useToken, then buildUrl adds the
 * token, phone info and sign, and requestGet sends the URL with a CloudResponseHandler. The reply
 * comes back through parseResponse. If no auth token is available, notifyResult reports status -4
 * with an empty result instead. Every listener call holds lock, which setListener also takes.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one of three cloud GET requests and routes the JSON reply to the listener callback for the
 * type of the request it answers. requestType and useToken are shared fields that each call
 * overwrites, so each reply handler keeps the type its own request was sent with.
 */
public class CloudCenterImpl implements ICloudCenter {

    String url;
    /**
     * Guards listener: setListener and every callback dispatch take it, so the listener cannot be
     * swapped while a callback is running.
     */
    protected final Lock lock = new ReentrantLock();
    /**
     * 10001 is search, 10002 is detail search and 10003 is reverse geocode. notifyResult reads
     * this field, and requestGet hands its value to the response handler.
     */
    private int requestType;
    private boolean useToken = true; // 是否携带token
    /**
     * Nothing in the class changes this, so every URL that buildUrl returns ends with a sign
     * parameter.
     */
    private boolean useSign = true; // 是否携带sign
    private CloudListener listener;
    private AsyncHttpClient httpClient;

    public CloudCenterImpl() {
        httpClient = new AsyncHttpClient();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setListener(CloudListener listener) {
        lock.lock();
        this.listener = listener;
        lock.unlock();
    }

    @Override
    public boolean search(String url) {
        // The type must be set before buildUrl, because buildUrl's missing-token path calls
        // notifyResult, and notifyResult picks the listener method from this field.
        this.requestType = 10001;
        this.useToken = false;
        url = buildUrl(url);
        return requestGet(url);
    }

    @Override
    public boolean searchDetail(String url) {
        this.requestType = 10002;
        this.useToken = false;
        url = buildUrl(url);
        return requestGet(url);
    }

    @Override
    public boolean reverseGeocode(String url) {
        this.requestType = 10003;
        // Reverse geocoding is the only query that appends the token parameter.
        this.useToken = true;
        url = buildUrl(url);
        return requestGet(url);
    }

    /**
     * 发送get请求
     */
    private boolean requestGet(String url) {

        // buildUrl returns null for an empty URL (no listener call) or for a missing token
        // (listener already told -4), and no request is sent in either case.
        if (url == null) {
            return false;
        }

        httpClient.get(url, new CloudResponseHandler(this, requestType));
        return true;
    }

    /**
     * 构建请求url
     */
    private String buildUrl(String url) {

        if (url == null || url.equals("")) {
            return null;
        }

        String token = HttpClient.getAuthToken();
        if (token == null) {
            notifyResult(-4);
            return null;
        }
        // 使用token
        if (useToken) {
            token = AppMD5.encodeUrlParamsValue(token);
            url += "&token=" + token;
        }
        // The phone info is appended before signing, so the sign below covers it as well as the
        // token.
        url += HttpClient.getPhoneInfo(); // 拼接基础数据信息

        // 使用签名
        if (useSign) {
            // Parsing and rebuilding yields the encoded query, which is everything after "?" (for
            // "host/x?q=1&token=T" that is "q=1&token=T"). That query is MD5-signed, and the sign
            // goes last so it is not part of its own input.
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            uri = builder.build();
            String query = uri.getEncodedQuery();
            String sign = AppMD5.getSignMD5String(query);
            url += "&sign=" + sign;
        }
        return url;
    }

    /**
     * 接收返回结果
     *
     * @param response 服务器响应结果的数据内容
     * @param requestType 该响应所对应请求的类型
     */
    final void parseResponse(String response, int requestType) {

        // A reply that is not valid JSON is printed and dropped, and the listener is not called.
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        // Uses the type passed in with the reply, not the field, which a later query may already
        // have changed.
        switch (requestType) {
            case 10001: {
                CloudSearchResult result = new CloudSearchResult();
                // If field parsing fails, the partly filled result is still delivered with
                // whatever status it holds.
                try {
                    result.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetSearchResult(result, result.status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            case 10002: {
                DetailSearchResult result = new DetailSearchResult();
                try {
                    result.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(result, result.status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            case 10003: {
                CloudRgcResult result = new CloudRgcResult();
                try {
                    result.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(result, result.status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Bound to the main looper in the constructor.
     */
    Handler handler;

    /**
     * A thread with no looper gets null from myLooper, so it counts as not main.
     */
    final boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        return Looper.myLooper() == mainLooper;
    }

    /**
     * 通知错误结果
     */
    private void notifyResult(final int status) {

        // Unlike parseResponse, this reads the field, which holds the type of the query currently
        // being built. It sends a fresh empty result together with the given status.
        switch (requestType) {
            case 10001: {
                CloudSearchResult result = new CloudSearchResult();
                lock.lock();
                try {
                    listener.onGetSearchResult(result, status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            case 10002: {
                DetailSearchResult result = new DetailSearchResult();
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(result, status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            case 10003: {
                CloudRgcResult result = new CloudRgcResult();
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(result, status);
                } finally {
                    lock.unlock();
                }
            }
            break;
            default:
                break;
        }
    }
}
