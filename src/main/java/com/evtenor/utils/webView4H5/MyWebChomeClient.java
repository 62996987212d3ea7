/*
 * Forwards a WebView's file chooser requests to a callback given at construction, so the hosting
 * screen shows the picker and later answers through the ValueCallback it receives. The
 * openFileChooser overloads have no @Override because the public SDK does not declare them; each
 * one feeds the single-Uri callback. onShowFileChooser forwards the multi-Uri form together with
 * its return value.
 */
package com.evtenor.utils.webView4H5;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的选文件请求转给界面处理
 */
public class MyWebChomeClient extends WebChromeClient {

	public interface OpenFileChooserCallBack {
		/** Android 5.0 以下 */
		void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

		/** Android 5.0 及以上；返回 true 表示已接手，之后必须回调 uploadMsg */
		boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> uploadMsg,
				WebChromeClient.FileChooserParams fileChooserParams);
	}

	private final OpenFileChooserCallBack callBack;

	public MyWebChomeClient(OpenFileChooserCallBack callBack) {
		this.callBack = callBack;
	}

	/** Android 3.0 以下（系统隐藏方法） */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// An empty accept type is passed when the platform supplies none.
		callBack.openFileChooserCallBack(uploadMsg, "");
	}

	/** Android 3.0 至 4.0（系统隐藏方法） */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		callBack.openFileChooserCallBack(uploadMsg, acceptType);
	}

	/** Android 4.1 至 4.4（系统隐藏方法） */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// The capture hint is dropped; the callback receives only the accept type.
		callBack.openFileChooserCallBack(uploadMsg, acceptType);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// The callback's return value goes straight back to WebView: true means the callback will
		// answer the request, and false leaves it to WebView's default handling.
		return callBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
	}
}
