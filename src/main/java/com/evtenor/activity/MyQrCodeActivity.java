/*
 * Shows a web page, from a URL that ResManager resolves, in a WebView and lets that page pick an
 * image from the device for a file input. The WebView stays hidden behind a loading dialog until
 * the first WEBVIEW_LOAD_COMPLETE event arrives from EventCenter. A Timer started in onPageStarted
 * posts to mHandler so a warning appears when a load runs past sixty seconds. File input requests
 * come from MyWebChomeClient through the OpenFileChooserCallBack methods, which store the pending
 * ValueCallback; showOptions checks permissions and starts the chooser, and onActivityResult, a
 * dialog cancel or a permission failure answers it. onDestroy undoes the exit flag, listener,
 * timer and WebView set up earlier.
 */
package com.evtenor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.webView4H5.ImageUtil;
import com.evtenor.utils.webView4H5.MyWebChomeClient;
import com.evtenor.utils.webView4H5.PermissionUtil;
import com.evtenor.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyQrCodeActivity extends HFBaseActivity implements EventUpdateListener, MyWebChomeClient.OpenFileChooserCallBack {
    private String TAG = getClass().getSimpleName();
    private ImageView rightTi, backImage;
    private CustomProgressDialog mProgressDialog;
    private WebView mCreateSchoolWb;
    private LinearLayout mRightText;
    /**
     * Stays true until the first WEBVIEW_LOAD_COMPLETE event. While it is true, each page start
     * hides the WebView and shows the loading dialog; after that, later navigations stay visible.
     */
    private boolean isFirst = true;
    /**
     * 60 * 1000 = 60000 ms, the delay before the timeout task fires, so the slow-loading toast
     * appears one minute after a page starts if progress is still below 100.
     */
    private long timeout = 60 * 1000;
    private LinearLayout loadingFailLayout;
    private TextView loadingFailtv;
    /**
     * Resolved once, when the activity object is built and before initView runs, and loaded by
     * initData.
     */
    private String albumUrl = ResManager.getMyQrCodeUrl(ResUrlType.MY_QR_CODE_URL);
    /**
     * Message code the timer task posts to mHandler; handleMessage acts on no other value.
     */
    int MSG_PAGE_TIMEOUT = 1;
    private Timer timer;
    private LinearLayout shopLoadingLayout;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where both
     * take the same path-retrieval branch.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * Code for the batch permission request; onRequestPermissionsResult handles only this code
     * itself and passes any other to the base class.
     */
    private static final int P_CODE_PERMISSIONS = 101;
    /**
     * The chooser intent last started, kept because ImageUtil.retrievePath takes it together with
     * the result intent to locate the picked file.
     */
    private Intent mSourceIntent;
    /**
     * Pending callback for the single-Uri route, answered in onActivityResult below API 21.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending callback for the Uri-array route, answered in onActivityResult from API 21 on.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;


    /**
     * Sets the exit flag to false until onDestroy restores it, subscribes to
     * WEBVIEW_LOAD_COMPLETE, and hides the WebView, the failure layout and both right-hand title
     * items before anything loads. The back arrow routes to goback, so it walks WebView history
     * first.
     */
    @Override
    public void initView() {
        MyUserUtil.setCanExit(false);
        setTitleText(getResString(R.string.my_qr_code));
        EventCenter.addEventUpdateListener(Source.WEBVIEW_LOAD_COMPLETE, this);
        shopLoadingLayout = (LinearLayout) findViewById(R.id.shop_loading_ll);
        loadingFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        loadingFailLayout.setVisibility(View.GONE);
        loadingFailtv = (TextView) findViewById(R.id.tv_load_fail);
        loadingFailtv.setText("出错了,点击重新加载");
        mCreateSchoolWb = (WebView) findViewById(R.id.create_school_webview);
        mCreateSchoolWb.setVisibility(View.GONE);
        rightTi = getRightImg();
        rightTi.setVisibility(View.INVISIBLE);
        mRightText = getRightTvLin("", 20f);
        mRightText.setVisibility(View.INVISIBLE);
        backImage = getLeftImg();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_my_qr_code;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.WEBVIEW_LOAD_COMPLETE:
                // The visibility change goes through the application's runOnUiThread so it runs on
                // the UI thread, whatever thread dispatched the event.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first completion reveals the WebView, and clearing isFirst also
                        // stops later page starts from hiding it again.
                        if (isFirst) {
                            isFirst = false;
                            mCreateSchoolWb.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void initData() {
        // Reads mCreateSchoolWb, so initView must have run first; the page load itself is started
        // only at the end, after both clients are attached.
        WebSettings settings = mCreateSchoolWb.getSettings();
        //大视图自适应
        settings.setUseWideViewPort(true);
        //初始适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        settings.setAllowFileAccess(true);    // 是否可访问本地文件
        // 是否允许通过file url加载的Javascript读取本地文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        settings.setAllowUniversalAccessFromFileURLs(false);
        //支持js
        settings.setJavaScriptEnabled(true);
        //支持缩放
        settings.setSupportZoom(true);

        // The client receives this activity as its OpenFileChooserCallBack; that is how a page's
        // file input reaches openFileChooserCallBack or openFileChooserCallBackAndroid5.
        mCreateSchoolWb.setWebChromeClient(new MyWebChomeClient(MyQrCodeActivity.this));

        mCreateSchoolWb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only shows a toast; the dialog and timer are handled in onPageFinished.
                T.showShort(MyQrCodeActivity.this, R.string.login_can_not);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "开始链接");
                rightTi.setVisibility(View.GONE);
                mRightText.setVisibility(View.GONE);
                if (isFirst) {
                    mCreateSchoolWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();
                }
                // Cancelling the previous Timer before replacing it leaves only the most recent
                // page start able to raise the timeout, so redirects do not stack warnings.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread, so it hands off to mHandler
                        // instead of touching views, then cancels and purges its Timer because it
                        // fires once.
                        Message message = new Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        timer.cancel();
                        timer.purge();
                    }
                };
                timer.schedule(task, timeout);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the timeout timer and closes the loading dialog; any exception from these
                // steps is caught and shown as the same toast used for a load error.
                try {
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();

                } catch (Exception e) {
                    T.showShort(MyQrCodeActivity.this, R.string.login_can_not);
                }
            }
        });

        // Runs before loadUrl, so the directory exists before the page can open any chooser.
        fixDirPath();
        mCreateSchoolWb.setVerticalScrollbarOverlay(true); //指定滚动条是否覆盖网页内容
        mCreateSchoolWb.loadUrl(albumUrl);
        Log.e(TAG, "" + albumUrl);

    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * show toasts.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                // Warns only if the WebView still exists and reports less than 100 percent
                // progress; the load itself is not stopped.
                if (mCreateSchoolWb != null && mCreateSchoolWb.getProgress() < 100) {
                    Log.e(TAG, "链接超时");
                    T.showShort(MyQrCodeActivity.this, getString(R.string.slow_loading));
                }
            }
        }
    };

    //显示加载loading
    public void showLoadingProgressDialog() {
        // Shows a short toast, creates the dialog on first use and reuses it for later loads.
        T.showShort(this, getString(R.string.under_loading));
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(this);
        }
        mProgressDialog.show();
    }

    //隐藏ProgressDialog
    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever created, and skips the dismiss while the activity is
        // finishing.
        if (mProgressDialog != null) {
            if (!isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }


    /**
     * Stores nothing beyond the base class state; WebView history is not saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Reverses initView and onPageStarted: restores the exit flag, unsubscribes, cancels any
        // pending timer, then destroys the WebView and nulls the field, which the timeout
        // handler's null check relies on. Throwables from destroy are swallowed.
        super.onDestroy();
        Log.e("商城", "商城被销毁了");
        MyUserUtil.setCanExit(true);
        EventCenter.removeListener(Source.WEBVIEW_LOAD_COMPLETE, this);
        if (timer != null) {
            timer.cancel();
        }
        if (mCreateSchoolWb != null) {
            mCreateSchoolWb.removeAllViews();
            try {
                mCreateSchoolWb.destroy();
            } catch (Throwable ex) {
            }
            mCreateSchoolWb = null;
        }
    }

    //请求发回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK answers whichever callbacks are pending with null, so
        // the page learns the pick was abandoned.
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
            return;
        }
        // Both request codes share one path: choose the callback for the platform level, resolve
        // the file path from the started and returned intents, and give the page a file Uri only
        // when the path is non-empty and the file exists.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE:
                try {
                    // Below API 21 only the single-Uri callback is used, from 21 on only the array
                    // callback; if the matching callback is null the method returns without
                    // action.
                    if (Build.VERSION.SDK_INT < 21) {
                        if (null == mUploadMsg) {
                            return;
                        }
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, intent);
                        // An empty path or a missing file is logged, and the pending callback
                        // is answered with null and cleared.
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            Log.e(TAG, "sourcePath empty or not exists.");
                            mUploadMsg.onReceiveValue(null);
                            mUploadMsg = null;
                        }
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        if (null == mUploadMsgForAndroid5) {
                            return;
                        }
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            // The array callback receives a one-element array holding the file
                            // Uri.
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        } else {
                            Log.e(TAG, "sourcePath empty or not exists.");
                            mUploadMsgForAndroid5.onReceiveValue(null);
                            mUploadMsgForAndroid5 = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for the single-Uri file input route: stores the callback, then opens the option
     * dialog.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();

    }

    //For Android 5.0+
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stores the array callback and opens the option dialog; returning true reports that the
        // callback has been taken and will be answered here.
        mUploadMsgForAndroid5 = uploadMsg;
        showOptions();
        return true;
    }

    //选择操作显示
    public void showOptions() {
        // Offers one item, the album, in an AlertDialog, and a cancel answers the pending callback
        // with null through DialogOnCancelListener. From API 23 a missing permission answers the
        // callback with null before permissions are requested, so the user must start the pick
        // again once permission is granted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("请选择操作");
        builder.setItems(new String[]{"相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //相册
                if (which == 0) {
                    //检查文件读写权限
                    if (PermissionUtil.isOverMarshmallow()) {
                        if (!PermissionUtil.isPermissionValid(MyQrCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(MyQrCodeActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                            requestPermissionsAndroidM();
                            return;
                        }
                    }
                    try {
                        mSourceIntent = ImageUtil.choosePicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyQrCodeActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                } else {
                    //照相
                    if (PermissionUtil.isOverMarshmallow()) {
                        // The capture branch checks write storage first, then camera, and stops at
                        // the first permission that is missing.
                        if (!PermissionUtil.isPermissionValid(MyQrCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(MyQrCodeActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                            requestPermissionsAndroidM();
                            return;
                        }
                        if (!PermissionUtil.isPermissionValid(MyQrCodeActivity.this, Manifest.permission.CAMERA)) {
                            Toast.makeText(MyQrCodeActivity.this, "请去\"设置\"中开启本应用的相机权限", Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                            requestPermissionsAndroidM();
                            return;
                        }
                    }
                    try {
                        mSourceIntent = ImageUtil.takeBigPicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyQrCodeActivity.this, "请去\"设置\"中开启本应用的相机和图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                }
            }
        });
        builder.show();
    }

    //初始化拍照路径
    private void fixDirPath() {
        // Creates ImageUtil's directory, with any parents, when it is absent; an existing
        // directory is left as it is.
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    //选择取消操作
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        /**
         * A dialog cancel, for example by the back key, answers the pending callback with null.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }

    /**
     * Answers a pending callback with null and clears it. When both are set only the single-Uri
     * one is handled, and nothing happens when neither is set.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;

        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Reports the denied permissions, then clears any pending callback; after a denial in
            // showOptions the callback is already null, so this call changes nothing on that path.
            case P_CODE_PERMISSIONS:
                requestResult(permissions, grantResults);
                restoreUploadMsg();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //需要Android  Manifest 各个权限申请
    private void requestPermissionsAndroidM() {

        // Runtime permissions do not exist before API 23, so nothing is requested there. All three
        // permissions are asked for in one request, whichever check failed.
        if (Build.VERSION.SDK_INT < 23) return;

        //这里就写需要的权限
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        PermissionUtil.requestPermissions(MyQrCodeActivity.this, P_CODE_PERMISSIONS, permissions);
    }

    /**
     * 权限申请反馈提示
     *
     * @param permissions
     * @param grantResults
     */
    public void requestResult(String[] permissions, int[] grantResults) {
        // Collects the permissions not granted and names them in one toast. Each name is appended
        // with a leading comma and substring(1) drops the first one: with write storage and camera
        // denied, the builder holds ",S,C" (S and C being the permission_storage and
        // permission_camera texts) and the toast shows "S,C". If both storage permissions are
        // denied, S appears twice.
        ArrayList<String> needPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && PermissionUtil.isOverMarshmallow()) {
                needPermissions.add(permissions[i]);
            }
        }
        if (needPermissions.size() > 0) {
            StringBuilder message = new StringBuilder();
            for (int k = 0; k < needPermissions.size(); k++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(needPermissions.get(k))) {
                    message.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(needPermissions.get(k))) {
                    message.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.CAMERA.equals(needPermissions.get(k))) {
                    message.append("," + getString(R.string.permission_camera));
                }
            }
            Toast.makeText(this, "请允许使用\"" + message.substring(1) + "\"权限, 以正常使用APP的所有功能.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 左上角的返回方法
     */
    public void goback() {
        // Back moves through the WebView's history while it has any, and finishes the activity
        // only from the first page.
        if (mCreateSchoolWb.canGoBack()) {
            Log.e("返回键按下", "回到上一个界面");
            mCreateSchoolWb.goBack();
        } else {
            Log.e("返回键被按下", "收到回调" + Thread.currentThread().getId());
            finish();
        }
    }
}
