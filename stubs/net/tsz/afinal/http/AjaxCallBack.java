// Stand-in for afinal's AjaxCallBack (not served here): FinalHttp's callbacks, all called on the
// main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count: bytes in all; current: bytes moved so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
