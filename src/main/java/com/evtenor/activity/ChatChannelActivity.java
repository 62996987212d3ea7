/*
 * Shows a channel message item's HTML page in a com.tencent.smtt WebView and offers a title-bar
 * share button backed by WXShare. initView sets up the page only while Client reports a
 * connection. In that case it reads the MsgItem and channel name from the intent and uses
 * ResManager to build the page URL and the share image URL; otherwise it shows a toast and url
 * stays empty. Each page start arms a Timer that, after timeout milliseconds, posts
 * MSG_PAGE_TIMEOUT to mHandler, which warns if loading progress is still below 100. onPageFinished
 * cancels that timer and hides the progress dialog, and onDestroy cancels the timer, drops pending
 * timeout messages and destroys the WebView.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.netty.client.Client;
import com.evtenor.share.WXShare;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Title: ChatChannelActivity
 * </p>
 * <p>
 * Description: 聊天互动界面
 * </p>
 */
public class  ChatChannelActivity  extends HFBaseActivity{
	
	public static final String TITLE = "title";
	public static final String DESCRIPTION_URI = "uri";
	private WebView mDescription;
	private MsgItem mMsgItem;
	private ImageView rightTi;
	private CustomProgressDialog mProgressDialog;
	private Activity mContext = this;
	private Bitmap bmp;
	private Timer timer;
	/**
	 * 60 * 1000 = 60000 ms, so the slow-loading toast appears if a page is still loading one
	 * minute after it started.
	 */
	private long timeout = 60*1000;
	private String TAG = getClass().getSimpleName(),url = "",channelName;
	int MSG_PAGE_TIMEOUT = 1;
	private WXShare wxShare;
	/**
	 * Created as a field while the activity is constructed on the main thread, so messages sent
	 * from the Timer thread are handled on the UI thread, where the toast can be shown.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_PAGE_TIMEOUT){
				if(mDescription.getProgress()<100){
					Log.e(TAG,"链接超时");
					T.showShort(mContext, getString(R.string.slow_loading));
				}
			}
		}
	};
	
	@Override
	public void initView() {
		mDescription = (WebView) findViewById(R.id.description);
		wxShare = WXShare.getInstance();
		if(Client.getInstance().isConnection()){
			showLoadingProgressDialog();
			Intent intent = getIntent();
			if(intent != null){
				mMsgItem = (MsgItem)intent.getSerializableExtra("msgItem");
				channelName=intent.getStringExtra("channelName");
				rightTi = getRightImg();
				rightTi.setImageResource(R.drawable.hf_base_title_img_share_selector);
			}
			if(!TextUtils.isEmpty(mMsgItem.getName())){
				setTitleText(mMsgItem.getName());
			}
			if(!TextUtils.isEmpty(mMsgItem.getLocalUrl())){
				// The item's local URL holds a number that is parsed and passed to
				// getdownLoadHtml; a non-numeric value throws NumberFormatException here.
				url = ResManager.getdownLoadHtml(ResUrlType.AD_GET, Integer.parseInt(mMsgItem.getLocalUrl()));
				Log.e(TAG, "服务频道Url" + url);
			}
			final String imgUrl = ResManager.getUpAndDownLoadUrl(ResUrlType.AD_GET)+"/"+mMsgItem.getContent();
			setRightClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil dialogUtil = new DialogUtil(context);
					// A missing channel name falls back to the app name and is stored in the
					// field, so later shares reuse it.
					if(TextUtils.isEmpty(channelName)){
						channelName = HFApplication.getContext().getResources().getString(R.string.app_name);
					}
					// The bitmap is read from the memory cache on each click, not when the page is
					// set up.
					bmp = HFinalBitmap.getBitmapFromMemoryCache(imgUrl);					
			    	dialogUtil.customShareDialog(new DialogUtil.ClickShareWX() {
						
						@Override
						public void onClickShareWX() {
							// The two share choices make the same call and differ only in the
							// final argument, 0 here and 1 in the session option.
							wxShare.sceneShare2WX(url,
									channelName,
									mMsgItem.getPropertyFirst(), bmp, 0);
						}
					}, 
					new DialogUtil.ClickShareSessionWX() {
						
						@Override
						public void onClickShareSessionWX() {
							wxShare.sceneShare2WX(url,
									channelName,
									mMsgItem.getPropertyFirst(), bmp, 1);
						}
					}, 
					new DialogUtil.ClickNo() {
						@Override
						public void onClickNo() {

						}
					});
				}
			});
		}else{
			T.showShort(mContext, R.string.login_can_not);
		}	
		WebSettings webSettings = mDescription.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mDescription.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed inside the page loads in this same WebView; returning true
				// stops the default handling.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap favicon) {
				Log.e(TAG, "开始链接");
				// Cancels any timer from an earlier page start, such as a redirect, so only one
				// timeout is pending at a time.
				if(timer != null){
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = MSG_PAGE_TIMEOUT;
						mHandler.sendMessage(message);
						// The timer is one-shot: it cancels itself right after posting the timeout
						// message.
						timer.cancel();
						timer.purge();
					}
				};
				timer.schedule(task, timeout); //规定时间内完成页面加载
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// If no page start has run, timer is null and the NullPointerException is caught
				// here, so the dialog is not dismissed and a toast is shown instead.
				try{
					timer.cancel();
					timer.purge();
					dismissProgressDialog();
				}catch(Exception e){
					T.showShort(mContext, R.string.login_can_not);
				}
			}
		});
		
		mDescription.setWebChromeClient(new WebChromeClient(){
			/**
			 * 当执行某些js产生确认框时回调
			 */
			 @Override
			 public boolean onJsConfirm(WebView view, String url, String message,
			  final JsResult result) {
			  // JavaScript confirm() calls are shown as a native dialog; returning true tells the
			  // WebView that the JsResult will be settled by the OK or Cancel button.
			  AlertDialog.Builder builder= new AlertDialog.Builder(ChatChannelActivity.this);
			  builder.setTitle("Confirm");
			  builder.setMessage(message);
			  builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			    result.confirm();
			   }
			  });
			  builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			    result.cancel();
			   }
			  });
			  builder.create().show();
			  return true;
			 }
        });
		
		// Runs even without a connection, in which case url is still the empty string.
		mDescription.loadUrl(url);
	}
	
   @Override
   public int layoutResID() {
	   return R.layout.description_activity;
   }
   
	/**
	    * 显示loadingProgressDialog
	    */
		    public void showLoadingProgressDialog() {
		    	T.showShort(mContext, getString(R.string.under_loading));
	        // The dialog is created once and reused on later calls.
	        if(mProgressDialog == null){
	            mProgressDialog = CustomProgressDialog.createDialog(mContext);
	        }
	        mProgressDialog.show();
	    }
		    
	    /**
	     * 隐藏progressDialog
	     */
		    public void dismissProgressDialog() {
	        // Dismisses only while the activity is not finishing; onDestroy dismisses the dialog
	        // on its own.
	        if (mProgressDialog != null && !mContext.isFinishing()) {
	            mProgressDialog.dismiss();
	        }
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	
	    }
	    @Override
	     protected void onDestroy() {
	    	super.onDestroy();
	    	if(timer != null){
	    		timer.cancel();
	    	}
	    	// Drops a timeout message that is already queued, so no toast appears after the
	    	// activity is destroyed.
	    	mHandler.removeMessages(MSG_PAGE_TIMEOUT);
	    	if(mProgressDialog != null){
	    		mProgressDialog.dismiss();
	    	}
	    	if(bmp!=null){
	    	 bmp=null;
	    	}
	    	mDescription.destroy();
	    }
}
