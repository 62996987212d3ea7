/*
 * Shows a web page in a WebView whose address is built from the signed-in user's details, and
 * links that page to native features. initViews must run before initData, because initData
 * configures the webView field that initViews looks up; initData then builds the address, sets up
 * the WebView, starts the load, and attaches a JavaScript bridge plus chrome and page clients.
 * When the page asks for a file, the callback is stored and showOptions opens a picker dialog.
 * onActivityResult, the dialog's cancel listener or restoreUploadMsg later answers that callback
 * with a Uri or null. Strings posted on EventBus are forwarded into the page as script calls, and
 * the first load-complete event from EventCenter makes the WebView visible.
 */
package com.evtenor.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonIOException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.AddSchool_Acticity;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.webView4H5.ImageUtil;
import com.evtenor.utils.webView4H5.MyWebChomeClient;
import com.evtenor.utils.webView4H5.PermissionUtil;
import com.evtenor.view.CustomProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Social_Class_Fragment extends HFBaseFragment implements MyWebChomeClient.OpenFileChooserCallBack, EventUpdateListener {

    /**
     * Request codes for startActivityForResult; the video branch of showOptions also uses
     * REQUEST_CODE_PICK_IMAGE, and onActivityResult handles both codes the same way.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * Pending chooser callback used below Android 5.0; restoreUploadMsg answers it with null and
     * clears it.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending chooser callback used from Android 5.0 on; it is set by
     * openFileChooserCallBackAndroid5 and takes an array of Uris.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    /**
     * Code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    private static final int P_CODE_PERMISSIONS = 101;
    private ImageView image_back;

    private WebView webView;

    private String socialPageUrl;
    private ProgressBar progressBar;
    private CustomProgressDialog dialog;
    /**
     * URL-encoded user name; if encoding throws, it stays null and string concatenation puts the
     * text null into the address.
     */
    private String encode;
    /**
     * Makes the load-complete event reveal the WebView only the first time it arrives.
     */
    private boolean isFirst = true;
    /**
     * Intent last launched for picking, kept so ImageUtil.retrievePath can read it together with
     * the returned data.
     */
    private Intent mSourceIntent;
    private String TAG = getClass().getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.social_class_fragment, null);
        // Views are looked up first, because initData uses the webView field.
        initViews(inflate);
        initData();
        return inflate;
    }

    @Override
    public void initData() {
        try {
            // Encoding keeps spaces and non-ASCII characters in the user name from breaking the
            // query string.
            encode = URLEncoder.encode(MyUserUtil.getUserName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //首先判断是否是手机登陆还是微信登陆,手机登陆用手机的MD5值拼接地址,微信用微信的MD5值拼接地址
        if (TextUtils.isEmpty(MyUserUtil.getMd5PassWord()) || MyUserUtil.getMd5PassWord() == null) {
            //微信登陆
            socialPageUrl = "https://social.example/app#/?userId=" + MyUserUtil.getUserId() + "&password=" + MyUserUtil.getWxMd5PassWord() + "&userAccount=" + MyUserUtil.getAccount() + "&userName="+encode+"&userIcon=" + MyUserUtil.getIconUrl();
        } else {
            //手机登陆
            socialPageUrl = "https://social.example/app#/?userId=" + MyUserUtil.getUserId() + "&password=" + MyUserUtil.getMd5PassWord() + "&userAccount=" + MyUserUtil.getAccount() + "&userName="+encode+"&userIcon=" + MyUserUtil.getIconUrl();
        }
        // Registers for the event handled in update; onDestroy removes it again.
        EventCenter.addEventUpdateListener(Source.WEBVIEW_LOAD_COMPLETE, this);
        //设置可支持js
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript must be enabled for the page to call the bridge object added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Makes sure the ImageUtil directory exists before any picker is opened.
        fixDirPath();
        webView.loadUrl(socialPageUrl);
        // The bridge is exposed to scripts under the name android, so the page calls
        // android.OpenBookFromJs and the other annotated methods.
        webView.addJavascriptInterface(new OpenBookFromJs(getContext()), "android");
        // MyWebChomeClient receives this fragment as its OpenFileChooserCallBack, so file requests
        // from the page reach the two openFileChooser methods below.
        webView.setWebChromeClient(new MyWebChomeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL, so the WebView never navigates by itself; only addresses
            // containing enrollment are opened with an ACTION_VIEW intent, and any other link is
            // not loaded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //一定要return true  用这种拦截的方式可以调起内置浏览器打开链接并加载
                if (!TextUtils.isEmpty(url)) {
                    Log.e("我要的网址", url + "++++++++++++");
                    if (url.contains("enrollment")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }

                return true;
            }


            // Each page start shows the back image and the loading dialog; onPageFinished hides
            // both.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                image_back.setVisibility(View.VISIBLE);
                showLoadingProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                image_back.setVisibility(View.GONE);

                dismissProgressDialog();
            }

            // This overload is only delivered on Android 6.0 and later; it shows the back image
            // again after a failed request.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                image_back.setVisibility(View.VISIBLE);
            }
        });
    }


    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Answers the pending chooser callback with the file the user picked. A cancelled or failed
     * result sends null to both callbacks so the page's chooser is released, and it returns before
     * the request code is examined.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // take photo 要有这个判断用来处理取消拍照按钮导致的空白项
            if (mUploadMsg != null) {
                //如果文件是空的 那就传个null 避免webview弹空白框
                mUploadMsg.onReceiveValue(null);
            }
            if (mUploadMsgForAndroid5 != null) {
                //如果文件是空的 那就传个null 避免webview弹空白框
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
            return;

        }
        // Both request codes share one path, because retrievePath works from the launch intent
        // plus the result data.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE:
                try {
                    // The platform version decides which callback is answered: before Lollipop it
                    // is a single Uri, from Lollipop on it is an array.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //5.0以下调用的方法
                        if (mUploadMsg == null) {
                            return;
                        }
                        // A path is passed on only if it is non-empty and the file exists;
                        // otherwise null is sent so the page is not left waiting.
                        String sourcePath = ImageUtil.retrievePath(this.getContext(), mSourceIntent, data);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            Log.e(TAG, "sourcePath empty or not exists.");
                            mUploadMsg.onReceiveValue(null);
                        }

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上调用的方法
                        if (mUploadMsgForAndroid5 == null) {
                            return;
                        }
                        String sourcePath = ImageUtil.retrievePath(this.getContext(), mSourceIntent, data);
                        Log.e("我选择的路径", String.valueOf(sourcePath));
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            Log.e(TAG, uri.toString());

                            // For example, a picked file that resolves to an existing path becomes
                            // a file Uri wrapped in a one-element array.
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        } else {
                            Log.e(TAG, "sourcePath empty or not exists.");
                            mUploadMsgForAndroid5.onReceiveValue(null);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while resolving the path still releases the pending callback
                    // through restoreUploadMsg.
                    e.printStackTrace();
                    restoreUploadMsg();
                }

                break;
        }
    }

    /**
     * 针对5.0以上的webview的调用
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stores the callback before the dialog opens, because the dialog choice and the later
        // activity result both reach it through this field; returning true tells the WebView that
        // the app will answer it.
        mUploadMsgForAndroid5 = filePathCallback;
        //选择照片
        showOptions();

        return true;
    }

    /**
     * 扩展浏览器上传文件
     *
     * @param uploadMsg
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Entry point before Android 5.0; acceptType is ignored and the same dialog is shown.
        mUploadMsg = uploadMsg;
        // 选择照片
        showOptions();
    }


    /**
     * Offers two items: index 0 picks an image and index 1 picks a video. Dismissing the dialog
     * without a choice releases the callback through DialogOnCancelListener.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("请选择操作");
        builder.setItems(new String[]{"相册", "视频"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // On Android 6.0 and later without read-storage permission, the pending
                    // callback is released before permissions are requested, so the page has to
                    // ask for a file again after they are granted.
                    if (PermissionUtil.isOverMarshmallow() &&
                            !PermissionUtil.isPermissionValid(Social_Class_Fragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                        Toast.makeText(getContext(), "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    }
                    try {
                        // If no activity can handle the intent, startActivityForResult throws and
                        // the catch releases the callback.
                        mSourceIntent = ImageUtil.choosePicture();
                        Social_Class_Fragment.this.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                } else {
                    if (PermissionUtil.isOverMarshmallow() &&
                            !PermissionUtil.isPermissionValid(Social_Class_Fragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    }
                    try {
                        mSourceIntent = ImageUtil.chooseVideo();
                        // Videos reuse REQUEST_CODE_PICK_IMAGE, so onActivityResult treats them
                        // the same way as images.
                        Social_Class_Fragment.this.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "请去\"设置\"中开启本应用的相机和图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public void update(Event event) {
        if (event.getId() == Source.WEBVIEW_LOAD_COMPLETE) {
            // The view change is posted to the UI thread through HFApplication.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFirst) {
                        isFirst = false;
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Answers null to at most one pending callback, checking the pre-5.0 one first, and clears
     * that field so a later result cannot reuse it.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the user answered, denied permissions are reported and the pending callback is
        // released.
        if (requestCode == P_CODE_PERMISSIONS) {
            requestResult(permissions, grantResults);
            //如果取消权限, 那么就清空数据, 避免js通道一直占用
            restoreUploadMsg();
        }
    }

    /**
     * Requests write storage, read storage and camera together under P_CODE_PERMISSIONS; below
     * Android 6.0 nothing is requested.
     */
    private void requestPermissionsAndroidM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> p = new ArrayList<>();
            p.add(WRITE_EXTERNAL_STORAGE);
            p.add(READ_EXTERNAL_STORAGE);
            p.add(Manifest.permission.CAMERA);
            PermissionUtil.requestPermissions(getActivity(), P_CODE_PERMISSIONS, p);
        }
    }

    /**
     * Collects the denied permissions and adds one label per permission, each preceded by a comma;
     * substring(1) then removes the leading comma. For example, write storage and camera denied
     * gives a comma, the storage label, a comma and the camera label, which is shown without the
     * first comma. Write and read storage both add the storage label, so that label can appear
     * twice.
     */
    public void requestResult(String[] permissions, int[] grantResults) {
        ArrayList<String> needPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && PermissionUtil.isOverMarshmallow()) {
                needPermissions.add(permissions[i]);
            }
        }

        if (needPermissions.size() > 0) {
            StringBuilder permissionMsg = new StringBuilder();
            for (int i = 0; i < needPermissions.size(); i++) {
                String per = needPermissions.get(i);
                if (WRITE_EXTERNAL_STORAGE.equals(per)) {
                    permissionMsg.append("," + getString(R.string.permission_storage));
                } else if (READ_EXTERNAL_STORAGE.equals(per)) {
                    permissionMsg.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.CAMERA.equals(per)) {
                    permissionMsg.append("," + getString(R.string.permission_camera));
                }
            }
            String tip = "请允许使用\"" + permissionMsg.substring(1) + "\"权限, 以正常使用APP的所有功能.";
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the pending callback when the dialog is cancelled, for example with back or a touch
     * outside it.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and EventCenter so neither one delivers to this fragment after
        // it is destroyed, then tears down the WebView.
        EventBus.getDefault().unregister(this);
        EventCenter.removeListener(Source.WEBVIEW_LOAD_COMPLETE, this);
        webView.removeAllViews();
        webView.destroy();

    }

    /**
     * Only methods marked JavascriptInterface can be called from the page, and those calls arrive
     * on a WebView background thread, not the UI thread.
     */
    private class OpenBookFromJs {
        private Context context;

        public OpenBookFromJs(Context context) {
            this.context = context;
        }

        //当web页面调用OpenBookFromJs方法的时候会调用这个方法拿到webname的属性
        @JavascriptInterface
        public void OpenBookFromJs(String webName) {
            // Any non-empty name opens AddSchool_Acticity; the value itself is not passed to it.
            if (!TextUtils.isEmpty(webName)) {
                startActivity(new Intent(context, AddSchool_Acticity.class));
            }
        }

        @JavascriptInterface
        public String sendToDataJs() throws JsonIOException { //将数据传递给前端web端,这里是字符串类型
            // Returns the string from MyUserUtil.getRemberInfo directly to the calling script.
            return MyUserUtil.getRemberInfo();

        }

        @JavascriptInterface
        public void isAppearTabBarFromJS(final String type_tabbar) {
            Log.e("传给我的type值", type_tabbar);
            // The view change is posted to the WebView because bridge calls arrive off the UI
            // thread. A value of 0 shows the back image and makes it step back through the WebView
            // history, 1 hides it, and any other value changes nothing.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (type_tabbar.equals("0")) {
                        image_back.setVisibility(View.VISIBLE);
                        image_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                            }
                        });
                    } else if (type_tabbar.equals("1")) {
                        image_back.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void initViews(View view) {
        // Registration is guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        webView = view.findViewById(R.id.webview);
        image_back = view.findViewById(R.id.web_back);
    }

    public void showLoadingProgressDialog() {
        T.showShort(getActivity(), getString(R.string.under_loading));
        // The dialog is created once and reused for every page start.
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(getActivity());
        }
        dialog.show();
    }

    public void dismissProgressDialog() {
        // Skips the dismiss while the hosting activity is finishing.
        if (dialog != null && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
    }

    //收到提醒信息后传给网页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRemInfo(final String rember) {
        Log.e("我的列表", rember);
        // The text is placed unquoted into a javascript: URL as the argument to the page's isValue
        // function, so it must already be a valid script value such as a JSON literal; an empty
        // string is ignored.
        if (!TextUtils.isEmpty(rember)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:isValue(" + rember + ")");
                }
            });
        }
    }

}
