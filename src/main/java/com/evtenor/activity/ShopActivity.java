/*
 * Hosts the shop web page in a WebView and bridges it to native payment, WeChat sharing and
 * title-bar controls. Page JavaScript calls JavaScriptInterface to start Alipay or WeChat orders,
 * shares, title and right-button changes, or to request closing. Payment and share outcomes arrive
 * as EventCenter events in update(), which turns them into JSON and calls the page's named
 * JavaScript function. initData uses mShopWb and the title-bar views found in initView, so
 * initView has to run first. A Timer started on each page load posts a timeout message to
 * mHandler, and isFirst keeps the WebView hidden behind a progress dialog until the first page
 * fully loads.
 */
package com.evtenor.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.pay.AliPayForJs;
import com.evtenor.pay.AliPayModel;
import com.evtenor.pay.HfPayResult;
import com.evtenor.pay.WXPayForJs;
import com.evtenor.pay.WXPayModel;
import com.evtenor.share.HfShareResult;
import com.evtenor.share.WXShare;
import com.evtenor.share.WXShareModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 商城页面
 */
public class ShopActivity extends HFBaseActivity implements EventUpdateListener {
	private String TAG = this.getClass().getSimpleName(); //打印log时使用

	private ImageView backImage, rightTi; //返回、右侧(帮助)
	private LinearLayout mRightText; //右侧(js点亮)
	private CustomProgressDialog mProgressDialog; //自定义等待效果
	private IWXAPI msgApi; //微信api

	private LinearLayout shopLoadingLayout, loadingFailLayout; //加载动画Layout loadingFailLayout:当加载失败时显示
	private WebView mShopWb; //商城的wv
	private TextView loadingFailtv; //加载失败时的提示信息
	/**
	 * Cleared the first time progress reaches 100; after that onPageStarted no longer hides the
	 * WebView or shows the dialog.
	 */
	private boolean isFirst = true;//是否是第一次打开页面

	/**
	 * Replaced with a new Timer on every onPageStarted; onPageFinished or the timer's own task
	 * cancels it.
	 */
	private Timer timer;
	/**
	 * 60 * 1000 = 60000 ms, so the slow-loading toast can appear 60 seconds after a page starts.
	 */
	private long timeout = 60 * 1000;


	/**
	 * Its host also decides in shouldOverrideUrlLoading which links stay inside this WebView.
	 */
	private String url = ResManager.getMallUrl(ResUrlType.SHOP_GET_URL);
	/**
	 * Loaded instead of url when MyUserUtil.getIsToPhoto() is set.
	 */
	private String urlPhoto = ResManager.getMallPhotoUrl(ResUrlType.SHOP_GET_URL);



	@Override
	public int layoutResID() {
		return R.layout.shop_fragment;
	}

	@Override
	public void initView() {
		//拦截用户退出
		MyUserUtil.setCanExit(false);
		//事件监听
		EventCenter.addEventUpdateListener(Source.ALIPAY_SUCCESS, this);
		// Each of these seven registrations is undone in onDestroy, so a source added here needs a
		// matching removeListener there.
		EventCenter.addEventUpdateListener(Source.WXPAY_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.ALIPAY_FAIL, this);
		EventCenter.addEventUpdateListener(Source.WXPAY_FAIL, this);
		EventCenter.addEventUpdateListener(Source.WXSHARE_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.WXSHARE_FAIL, this);
		EventCenter.addEventUpdateListener(Source.WXSHARE_UNINSTALL, this);

		shopLoadingLayout = (LinearLayout) findViewById(R.id.shop_loading_ll);//加载动画
		loadingFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);//加载失败
		loadingFailLayout.setVisibility(View.GONE);
		loadingFailtv = (TextView) findViewById(R.id.tv_load_fail);//加载错误
		loadingFailtv.setText("出错了,点击重新加载");
		mShopWb = (WebView) findViewById(R.id.shop_webview);
		// Revealed by onProgressChanged once the first page reaches full progress.
		mShopWb.setVisibility(View.GONE);//如果是第一次进入界面,不显示
		rightTi = getRightImg();
		rightTi.setVisibility(View.INVISIBLE);
		mRightText = getRightTvLin("", 20f);
		mRightText.setVisibility(View.INVISIBLE);
		backImage = getLeftImg();
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();//回退
			}
		});

	}

	@Override
	public void update(Event event) {
		// Each case casts the event object to HfPayResult or HfShareResult, so a dispatched event
		// for these sources must carry that type or a ClassCastException is thrown. Success and
		// failure of one channel call the same page function, and only the JSON payload tells them
		// apart. For a function name f and payload {"code":1}, the loaded URL is
		// javascript:f({"code":1}).
		final Gson gson = new Gson();
		switch (event.getId()) {
			case Source.ALIPAY_SUCCESS: {
				final String aliResultJson = gson.toJson((HfPayResult) event.getObject());
				Log.e(TAG, "ALIPAY_SUCCESS解析出的来===" + aliResultJson);
				// Posting to the WebView runs loadUrl on its thread, whatever thread dispatched
				// the event.
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + AliPayModel.FUNCTION_NAME + "(" + aliResultJson + ")");
					}
				});
				break;
			}
			case Source.WXPAY_SUCCESS: {
				final String WXResultJson = gson.toJson((HfPayResult) event.getObject());
				Log.e(TAG, "WXPAY_SUCCESS解析出的来===" + WXResultJson);
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + WXPayModel.FUNCTION_NAME + "(" + WXResultJson + ")");
					}
				});

				break;
			}
			case Source.ALIPAY_FAIL: {
				final String aliFailResultJson = gson.toJson((HfPayResult) event.getObject());
				Log.e(TAG, "ALIPAY_FAIL解析出的来===" + aliFailResultJson);

				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + AliPayModel.FUNCTION_NAME + "(" + aliFailResultJson + ")");
					}
				});

				break;
			}
			case Source.WXPAY_FAIL: {
				final String WXFailResultJson = gson.toJson((HfPayResult) event.getObject());
				Log.e(TAG, "WXPAY_FAIL解析出的来===" + WXFailResultJson);
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + WXPayModel.FUNCTION_NAME + "(" + WXFailResultJson + ")");
					}
				});
				break;
			}

			case Source.WXSHARE_SUCCESS: {
				final String WXShareSuccessResultJson = gson.toJson((HfShareResult) event.getObject());
				Log.e(TAG, "WXSHARE_SUCCESS解析出的来===" + WXShareSuccessResultJson);
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareSuccessResultJson + ")");
					}
				});
				break;
			}
			case Source.WXSHARE_FAIL: {
				final String WXShareFailResultJson = gson.toJson((HfShareResult) event.getObject());
				Log.e(TAG, "WXSHARE_FAIL解析出的来===" + WXShareFailResultJson);
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareFailResultJson + ")");
					}
				});
				break;
			}
			case Source.WXSHARE_UNINSTALL: {
				final String WXShareUninstallResultJson = gson.toJson((HfShareResult) event.getObject());
				Log.e(TAG, "WXSHARE_FAIL解析出的来===" + WXShareUninstallResultJson + "FUNCTION_NAME" + WXShareModel.FUNCTION_NAME);
				mShopWb.post(new Runnable() {
					@Override
					public void run() {
						mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareUninstallResultJson + ")");
					}
				});
				break;
			}
		}
	}

	/**
	 * Registered under the name JavaScriptInterface in initData. The WebView calls these methods
	 * on a background thread, so the methods that touch views hand the work to the UI thread.
	 */
	public class JavaScriptInterface {

		/**
		 * 作用:js通知客户端订单信息
		 * @param data 内容
		 * 调用方法:"window.JavaScriptInterface.bulidAlipayOrderFromJS('订单信息');"
		 */
		@JavascriptInterface
		public void bulidAlipayOrderFromJS(String data) {
			// The order string is passed through unchanged; the result returns later as an
			// ALIPAY_SUCCESS or ALIPAY_FAIL event handled in update().
			AliPayForJs.getInstance().bulidAlipayOrderFromJS(data);
		}

		/**
		 * 作用:js通知客户端订单信息
		 * @param data 内容
		 * "window.JavaScriptInterface.bulidWXOrderFromJS();"
		 */
		@JavascriptInterface
		public void bulidWXOrderFromJS(String data) {
			// The result returns later as a WXPAY_SUCCESS or WXPAY_FAIL event handled in update().
			WXPayForJs.getInstance().bulidWXOrderFromJS(data);
		}

		/**
		 * 作用:js通知客户端关于微信分享信息
		 * @param data 内容
		 * "window.JavaScriptInterface.sceneShare2WXFromJS();"
		 */
		@JavascriptInterface
		public void sceneShare2WXFromJS(String data) {
			// The outcome returns as a WXSHARE_SUCCESS, WXSHARE_FAIL or WXSHARE_UNINSTALL event
			// handled in update().
			WXShare.getInstance().sceneShare2WXFromJS(data);
		}

		/**
		 * 作用:js通知客户端修改title
		 * @param title 内容
		 * "window.JavaScriptInterface.changeTitleContent("标题内容");
		 */
		@JavascriptInterface
		public void changeTitleContent(final String title) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitleText(title);
				}
			});
		}

		/**
		 * 作用:js通知客户端显示按钮和文字
		 * "window.JavaScriptInterface.showFunctionBtn();"
		 */
		@JavascriptInterface
		public void showFunctionBtn() {
			ShopActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The help image is removed from layout rather than made invisible, so the
					// text button takes its place.
					rightTi.setVisibility(View.GONE);
					mRightText.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * 作用:js通知客户端隐藏按钮和文字
		 * "window.JavaScriptInterface.hideFunctionBtn();"
		 */
		@JavascriptInterface
		public void hideFunctionBtn() {
			ShopActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rightTi.setVisibility(View.GONE);
					mRightText.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 作用:JS定义方法,提供给客户端调用
		 * @param functionName 内容
		 * "window.JavaScriptInterface.setFunctionBtnCallBack("这就是设置的方法");"
		 */
		@JavascriptInterface
		public void setFunctionBtnCallBack(final String functionName) {

			// Each call replaces the previous listener, so only the latest name is invoked. The
			// function gets no arguments: a name refresh becomes javascript:refresh().
			mRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShopWb.post(new Runnable() {
						@Override
						public void run() {
							mShopWb.loadUrl("javascript:" + functionName + "()");
						}
					});
				}
			});
		}

		/**
		 * 作用:js改变button上的字体
		 * @param txt 内容
		 * "window.JavaScriptInterface.setFunctionBtnText("改变文字");"
		 */
		@JavascriptInterface
		public void setFunctionBtnText(final String txt) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calls the same base helper used in initView, now with the page's text and
					// the same 20f size.
					getRightTvLin(txt, 20f);
				}
			});
		}

		/**
		 * 作用:在js界面调用Android方法,返回到首页
		 * "window.JavaScriptInterface.backHappyFaceFromJS();"
		 */
		@JavascriptInterface
		public void backHappyFaceFromJS() {
			Log.e("js调用Android", "调用了");
			// This activity does not listen for CLOSE_SHOP itself, so closing depends on another
			// listener of that source.
			EventCenter.dispatch(new Event(Source.CLOSE_SHOP));
		}
	}

	//初始化数据

	@Override
	public void initData() {
		WebSettings webSettings = mShopWb.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setDomStorageEnabled(true);//允许使用dom储存
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(HFApplication.getInstance().getContext().getCacheDir().getAbsolutePath());
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口


		int fontsize = webSettings.getMinimumFontSize(); // 获取字体的大小
		// Adds 8 to whatever minimum the WebView reports; a reading of 8 gives pages a minimum of
		// 16.
		webSettings.setMinimumFontSize(fontsize + 8); // 在原有的大小基础上加上8
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		mShopWb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only the first full load reveals the WebView; later loads leave it visible while
				// they run.
				if (newProgress >= 100 && isFirst) {
					isFirst = false;
					mShopWb.setVisibility(View.VISIBLE);//只在第一次进入时显示界面
				}

			}
		});

		mShopWb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				// fetchOrderInfoFromH5PayUrl returns a non-empty string only for URLs the payment
				// SDK recognises as H5 pay pages. For those, the pay call runs on a new thread and
				// the callback posts back to the view.
				final PayTask task = new PayTask(ShopActivity.this);
				final String ex = task.fetchOrderInfoFromH5PayUrl(url);
				if (!TextUtils.isEmpty(ex)) {
					new Thread(new Runnable() {
						public void run() {
							// The served SDK takes the pay URL and answers through a callback.
							task.payInterceptorWithUrl(url, true, new H5PayCallback() {
								@Override
								public void onPayResult(H5PayResultModel result) {
							// With an empty return URL nothing is loaded and the current page
							// stays.
							if (!TextUtils.isEmpty(result.getReturnUrl())) {
								final String returnUrl = result.getReturnUrl();
								// WebView 只能在主线程中调用
								view.post(new Runnable() {
									@Override
									public void run() {
										view.loadUrl(returnUrl);
									}
								});
							}
								}
							});
						}
					}).start();
				} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ShopActivity.this.url).getHost())) {
					// Only hosts are compared, so any path or scheme on the shop's host stays in
					// the WebView. TextUtils.equals treats two null hosts as equal.
					view.loadUrl(url);
				} else {
					// 外部链接交给系统打开，不在带有支付、分享接口的页面里加载
					HFUtil.openUrl(ShopActivity.this, url);
				}

				// Returning true stops the WebView from loading the URL itself, so every
				// navigation goes through one of the three branches above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Errors only show a toast; loadingFailLayout stays hidden.
				T.showShort(ShopActivity.this, R.string.login_can_not);
			}

			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				Log.e(TAG, "开始链接");
				// The page must call showFunctionBtn again after each navigation to get its button
				// back.
				rightTi.setVisibility(View.GONE);
				mRightText.setVisibility(View.GONE);

				if (isFirst) {
					mShopWb.setVisibility(View.GONE);
					showLoadingProgressDialog();//显示菊花
				}

				// Cancelling the previous timer keeps a slower earlier load from reporting a
				// timeout for the new one.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = MSG_PAGE_TIMEOUT;
						mHandler.sendMessage(message);
						timer.cancel();//设置timer生命周期
						timer.purge();
					}
				};
				// One-shot; the message reaches mHandler on the main thread, which decides whether
				// to warn.
				timer.schedule(timerTask, timeout);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Any exception while stopping the timer or dismissing the dialog shows the same
				// toast as a load error.
				try {
					timer.cancel();
					timer.purge();
					dismissProgressDialog();
				} catch (Exception e) {
					T.showShort(ShopActivity.this, R.string.login_can_not);
				}


			}
		});

		mShopWb.setVerticalScrollbarOverlay(true);//滚动条
		if (MyUserUtil.getIsToPhoto()) {
			Log.e(TAG, urlPhoto + "1111111这个链接对吗");
			mShopWb.loadUrl(urlPhoto);
			// The flag is used once; later openings load the main shop url.
			MyUserUtil.setIsToPhoto(false);
		} else {
			mShopWb.loadUrl(url);
			Log.e(TAG, url + "");
		}
		mShopWb.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
	}

	int MSG_PAGE_TIMEOUT = 1;
	/**
	 * Handles only MSG_PAGE_TIMEOUT, and warns only if the page is still below 100 percent when
	 * the 60 seconds end.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAGE_TIMEOUT) {
				if (mShopWb != null && mShopWb.getProgress() < 100) {
					Log.e(TAG, "链接超时");
					T.showShort(ShopActivity.this, getString(R.string.slow_loading));
				}
			}
		}
	};


	/*--------------------------------
         * 商城菊花具体实现---开始
         * ---------------------------------
         */
	public void showLoadingProgressDialog() {
		// The toast shows on every call, while the dialog is created once and reused.
		T.showShort(this, getString(R.string.under_loading));
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		// Skipped while the activity is finishing, as well as when no dialog was ever created.
		if (mProgressDialog != null && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void finish() {
		// The decor view's children are removed before the activity finishes.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Restores exit, removes all seven listeners registered in initView, and destroys the
		// WebView. Anything destroy throws is ignored, and mShopWb is null afterwards.
		super.onDestroy();
		Log.e("商城", "商城被销毁了");
		//释放拦截用户退出
		MyUserUtil.setCanExit(true);
		EventCenter.removeListener(Source.ALIPAY_SUCCESS, this);
		EventCenter.removeListener(Source.WXPAY_SUCCESS, this);
		EventCenter.removeListener(Source.ALIPAY_FAIL, this);
		EventCenter.removeListener(Source.WXPAY_FAIL, this);
		EventCenter.removeListener(Source.WXSHARE_SUCCESS, this);
		EventCenter.removeListener(Source.WXSHARE_FAIL, this);
		EventCenter.removeListener(Source.WXSHARE_UNINSTALL, this);
		if (mShopWb != null) {
			mShopWb.removeAllViews();
			try {
				mShopWb.destroy();
			} catch (Throwable ex) {

			}
			mShopWb = null;
		}
	}

	/**
	 * webView的返回键
	 */
	public void goback() {
		// The back arrow walks the WebView's history first and closes the activity only when no
		// earlier page remains.
		if (mShopWb.canGoBack()) {
			Log.e("返回键按下", "回到上一个界面");
			mShopWb.goBack();
		} else {
			Log.e("返回键被按下", "收到回调" + Thread.currentThread().getId());
			finish();
		}

	}
}
