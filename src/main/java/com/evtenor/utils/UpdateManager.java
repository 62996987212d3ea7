/*
 * Checks a server for a newer app build, asks the user, downloads the APK and launches the system
 * installer. A caller starts with checkUpdate, which stores the context, URL and mode in the one
 * shared instance and runs mCheckRunnable on a worker thread. That thread posts CHECK_OVER,
 * DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler, which reacts on its own thread by opening
 * dialogs, moving the progress bar or installing. mNoticeDialog holds whichever dialog is current,
 * so each show method opens nothing while another is showing. The download thread and the cancel
 * button share mInterceptFlag.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级管理类
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	
	/* 下载中 */
	private static final int DOWN_UPDATE = 2;
	
	/* 下载结束 */
	private static final int DOWN_OVER = 3;
	
	/**
	 * Sent both when the version check fails and when the download fails; the handler shows
	 * mDownErrorToastText in either case.
	 */
	private static final int DOWN_ERROR = 4;
	
	/* 检查结束 */
	private static final int CHECK_OVER = 1;
	
	//定义上下文
	private Context mContext;

    // 错误消息提示; 
    protected Dialog mNoticeDialog;
    
    //进度条与通知ui刷新的handler和msg常量
    protected ProgressBar mProgressBar;
    /**
     * Percentage from 0 to 100, written by the download thread just before each DOWN_UPDATE. The
     * handler reads it when the message runs, so a later value may be the one shown.
     */
    private int mProgressValue;
    
    // 最后一次检查到的版本信息
    protected LastVerInfo mLastVerInfo = new LastVerInfo();
    
    //检查更新的URL
    protected String mCheckUrl;
    /**
     * When true, a check that finds no update and any failed check stay silent, and the request
     * leaves out the forcecheck parameter.
     */
    private boolean mForceCheck = false;
    
    //程序绘制的更新提示信息
    protected String mUpdateMsg = "软件有新版本，请点确定下载";
    
    //程序绘制的更新弹框标题
    protected String mNoticeDialogTitle = "软件版本更新";
    
    //程序绘制的更新按钮字串
    protected String mUpdateButtonCaption = "确定";
    
    //程序绘制的不更新按钮字串
    protected String mDontUpdateButtonCaption = "以后再说";

    //程序绘制的4g更新提示信息
    protected String mUpdate4GMsg = "您当前为3G/4G网络状态,请切换至WIFI网络环境下更新至软件最新版本使用";

    //程序绘制的下载弹框标题
    protected String mDownloadDialogTitle = "软件版本更新";
    
    //程序绘制的取消按钮字串
    protected String mCancelButtonCaption = "取消";
    
    //程序绘制的不更新的提示语
    protected String mDontUpdateToastText = "已经是最新版本，无需升级。";
    
    //程序绘制的下载错误的提示语
    protected String mDownErrorToastText = "更新出错，请重试";
    
    // 保存APK下载后存放绝对路径
    protected String mSaveFileName = null;

	/**
	 * Single shared instance, created lazily by getUpdateManager or checkUpdate; every check
	 * reuses and overwrites its fields.
	 */
	private static UpdateManager mInstance = null;
	
	/**
	 * Holds whichever worker thread was started last, either the check thread or the download
	 * thread.
	 */
	private Thread mCheckThread;
	
	/* 用户是否取消下载 */
	private volatile boolean mInterceptFlag = false;
	
	// update类型 0:没有更新 1:不强制 2:强制
	// version_code 新版本的版本号，例如88888888
	// version_name 新版本的版本名, 例如北京版
	// download_url 新版本的下载URL地址
	// version_log 新版本的更新记录提示
	public class LastVerInfo {
		/**
		 * Read from the response's required "update" key. The other fields are read only when it
		 * is non-zero, and a missing one keeps the value from an earlier check because this object
		 * is reused.
		 */
		public int update;
		public String version_code;
		public String version_name;
		public String download_url;
		public String version_log;
	}
	
	//定义UI刷新的handler
	private Handler mHandler = new Handler() {
		// Runs on the Looper of the thread that constructed the instance, since the Handler is
		// given no explicit Looper; this is how the worker threads hand UI work back.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_OVER:
				Log.e(TAG,"Check version complete...");
				if (mLastVerInfo.update != 0){
					Log.d(TAG,"VERSION code = " + mLastVerInfo.version_code);
					Log.d(TAG,"VERSION name = " + mLastVerInfo.version_name);
					Log.d(TAG,"VERSION update = " + mLastVerInfo.update);
					Log.d(TAG,"VERSION download_url = " + mLastVerInfo.download_url);
					Log.d(TAG,"VERSION version_log = " + mLastVerInfo.version_log);
					// Mode 1 lets the user decline. Mode 2 goes straight to downloading on WIFI;
					// on any other network it first shows a warning whose decline button exits the
					// app.
					if (mLastVerInfo.update == 1)
					{
						// 不强制升级 显示更新提示对话框
						showNoticeDialog();
					}else if (mLastVerInfo.update == 2)
					{
						//强制升级 调用下载对话框接口
						// 网络类型 4 为 WIFI
                        if(NetWorkUtil.getNetWorkType(HFApplication.getContext())== 4){
                            showDownloadDialog();
                        }else {
                            showNoticeFor4GDialog();
                        }
						
					}
				}
				else
				{
					if(!mForceCheck){
						Toast.makeText(mContext, mDontUpdateToastText, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case DOWN_UPDATE:
				// mProgressBar is assigned in showDownloadDialog before that method starts the
				// download, so it exists before any DOWN_UPDATE arrives.
				mProgressBar.setProgress(mProgressValue);
				break;
			case DOWN_OVER:
				// The progress dialog is dismissed before installing. A failing dismiss is only
				// logged, so installation still starts.
				if (mNoticeDialog != null && mNoticeDialog.isShowing())
				{
					try
					{
						mNoticeDialog.dismiss();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				installApk();
				break;
			case DOWN_ERROR:
				if (mNoticeDialog != null && mNoticeDialog.isShowing())
				{
					// While the progress dialog is open, the error replaces its title instead of
					// showing a toast, and the cancel button is left as the way out.
					mNoticeDialog.setTitle(mDownErrorToastText);
				}else{
					Toast.makeText(mContext, mDownErrorToastText, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns the shared instance, creating it on the first call. A fresh instance has no context
	 * or save path until checkUpdate runs.
	 */
	public static UpdateManager getUpdateManager()
	{
		if (mInstance == null)
		{
			mInstance = new UpdateManager();
		}
		return mInstance;
	}
	
	// 构造函数
	private UpdateManager() {
	}
	
	/**
	 * Entry point: creates the instance if needed and starts an asynchronous check. Because the
	 * Handler binds to the creating thread's Looper, the first creation must happen on a thread
	 * that has one, such as the main thread.
	 */
	public static void checkUpdate(Activity context, String checkUrl , boolean forceCheck)
	{
		Log.e(TAG,"CHECK VER URL=" + checkUrl);
		if (mInstance == null)
		{
			mInstance = new UpdateManager();
		}
		mInstance.doCheck(context, checkUrl, forceCheck);
	}
	
	/**
	 * Records this call's settings, sets the download target to upgrade.apk in the directory
	 * SDFiletools.getCardRoot returns for "upgrade", and then starts the check thread. If that
	 * directory is null, the check is skipped without any message.
	 */
	private void doCheck(Context context, String checkUrl, boolean forceCheck)
	{
		mCheckUrl = checkUrl;
	    mContext = context;
		mForceCheck = forceCheck;
		String fileName = "upgrade";
		String dir = SDFiletools.getCardRoot(mContext,fileName);
		if(dir !=null){
			File file = new File(dir);
			if(!file.exists()){
				// Only the last path level is created. If that fails, opening the file during the
				// download raises IOException, which leads to DOWN_ERROR.
				file.mkdir();
			}
		}else {
			return;
		}
		mSaveFileName = dir
				+ File.separator + "upgrade.apk";	
		mCheckThread = new Thread(mCheckRunnable);
		mCheckThread.start();
	}
	
	
    /**
	 * 显示更新程序提示对话框
	 */
	public void showNoticeDialog() 
	{
		// Opens nothing while mNoticeDialog is showing, so repeated CHECK_OVER messages do not
		// stack dialogs.
		if (mNoticeDialog == null || !mNoticeDialog.isShowing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mNoticeDialogTitle);
			builder.setMessage(mUpdateMsg);

			builder.setPositiveButton(mUpdateButtonCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						dialog.dismiss();
						// The notice is dismissed first so that showDownloadDialog's isShowing
						// guard lets the progress dialog open.
						showDownloadDialog();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			builder.setNegativeButton(mDontUpdateButtonCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						dialog.dismiss();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Not cancelable, so the back key and outside taps cannot close it without a choice.
			builder.setCancelable(false);
			mNoticeDialog = builder.create();
			mNoticeDialog.show();
		}
	}

    /**
     * 显示运营商网络下更新程序提示对话框
     */
    public void showNoticeFor4GDialog()
    {
        // Shown only for a forced update on a non-WIFI network. Accepting downloads anyway;
        // declining runs exitApp and ends the process, so the app does not continue on the old
        // version.
        if (mNoticeDialog == null || !mNoticeDialog.isShowing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mNoticeDialogTitle);
            builder.setMessage(mUpdate4GMsg);

            builder.setPositiveButton(mUpdateButtonCaption, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(mDontUpdateButtonCaption, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();

						//提示强制升级后退出应用
						CommonActivityManager.getActivityManager().exitApp();
						// The process is killed after exitApp, and System.exit is reached only if
						// killProcess returns.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            builder.setCancelable(false);
            mNoticeDialog = builder.create();
            mNoticeDialog.show();
        }
    }

	/**
	 * 显示下载进度框
	 */
	public void showDownloadDialog()
	{
		// Inflates R.layout.progress for the bar and starts the download thread right after
		// showing, so progress messages always have a bar to update.
		if (mNoticeDialog == null || !mNoticeDialog.isShowing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mDownloadDialogTitle);

			final LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.progress, null);
			mProgressBar = (ProgressBar) v.findViewById(R.id.progress);

			builder.setView(v);
			builder.setNegativeButton(mCancelButtonCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						dialog.dismiss();
						// Cancelling a forced update exits the app. For an optional one the dialog
						// just closes, and the flag below stops the download loop after its
						// current block.
						if (mLastVerInfo.update == 2)
						{
							//提示强制升级后退出应用
							CommonActivityManager.getActivityManager().exitApp();
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Read by the download thread after each written block. The thread resets it
					// to false when a download starts, so only a cancel made after that reset
					// stops the loop.
					mInterceptFlag = true;
				}
			});
			builder.setCancelable(false);
			mNoticeDialog = builder.create();
			mNoticeDialog.show();
			downloadApk();
		}
	}
	
	/**
	 * 下载apk文件
	 */
	private void downloadApk()
	{
		mCheckThread = new Thread(mDownApkRunnable);
		mCheckThread.start();
	}
	
	/**
	 * 安装文件
	 */
	private void installApk() {
	    // Reached only through DOWN_OVER, which the download loop sends when the stream ends and
	    // not after a cancel.
	    File apkfile = new File(mSaveFileName);
	    if (!apkfile.exists()) {
	        return;
	    }

	    Intent i = new Intent(Intent.ACTION_VIEW);

		int sdkint = Build.VERSION.SDK_INT;
		if (sdkint >= Build.VERSION_CODES.N) {//如果 API level 是大于等于 24(VERSION_CODES。 N是24)
			Uri apkUri = MyFileProvider.getUriForFile(HFApplication.getContext(), "com.evtenor.activity.fileprovider", apkfile);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
			mContext.startActivity(i);
		} else {
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}
	
	/**
	 * Lets callers close whichever dialog mNoticeDialog currently holds.
	 */
	public void exitDialog()
	{
		if (mNoticeDialog != null && mNoticeDialog.isShowing())
		{
			mNoticeDialog.dismiss();
		}
	}
	
	/**
	   * 下载实现的runnable
	   */
	private Runnable mDownApkRunnable = new Runnable() 
	{
		// A field of the runnable so the finally block can disconnect it; the same runnable
		// instance serves every download.
		HttpURLConnection conn = null;
		@Override  
	    public void run() 
		{
	        InputStream is = null;
	        FileOutputStream fos = null;
	        try 
	        {
                URL url = new URL(mLastVerInfo.download_url);
                Log.e(TAG, "Download apk from url:" + mLastVerInfo.download_url);
	            conn = (HttpURLConnection) url.openConnection();  
	            conn.connect();  
	            // Returns -1 when the server sends no length, and then no progress messages are
	            // sent.
	            int length = conn.getContentLength();  
	            is = conn.getInputStream();  
	  
	            File file = new File(mSaveFileName);  
	            fos = new FileOutputStream(file);  
	            int count = 0;  
	            byte[] buf = new byte[1024];  
	              
	            mInterceptFlag = false;
	            for (;;) 
	            {  
	                // With length 2048 and full 1024-byte reads, the first read gives
	                // (1024/2048)*100 = 50 and the second gives 100. A read of -1 ends the loop
	                // with DOWN_OVER before anything more is written.
	                int numread = is.read(buf);  
	                count += numread;  
	                if (length > 0)
	                {
	                    mProgressValue = (int)(((float)count / length) * 100);  
	                    mHandler.sendEmptyMessage(DOWN_UPDATE);  
	                }
	                if (numread <= 0)
	                {  
	                    mHandler.sendEmptyMessage(DOWN_OVER);  
	                    break;
	                }  
	                fos.write(buf,0,numread);  
	                // Checked after each write, so a cancel leaves a partial file and posts no
	                // message.
	                if (mInterceptFlag)
	                {
	                	break;
	                }
	            }  
	            fos.close();  
	            is.close();  
	        } 
	        catch (MalformedURLException e) 
	        {
	            e.printStackTrace(); 
	            // No DOWN_OVER follows a failure, so the handler only reports the error.
	            mHandler.sendEmptyMessage(DOWN_ERROR);
	        } 
	        catch(IOException e)
	        {
	        	e.printStackTrace(); 
	        	mHandler.sendEmptyMessage(DOWN_ERROR);
	        }
	        finally
	        {
	        	if(fos != null)
	        	{
	        		try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
	        	}
	        	if(is != null)
	        	{
	        		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
	        	}
	        	if(conn != null)
	        		conn.disconnect();
	        }  
	    }  
	};
	
	/**
	 * 检查版本实现的runnable
	 */
	private Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(mCheckUrl);

				// Builds a form-style body packetname=...&versionname=...&versioncode=... with
				// values that are not URL-encoded. A non-forced check also appends
				// forcecheck=checkversion.
				StringBuffer param = new StringBuffer();
				param.append("packetname");
				param.append("=");
				param.append(GlobalVar.PACKAGENAME);
				param.append("&");
				param.append("versionname");
				param.append("=");
				param.append(GlobalVar.VERSIONNAME);
				param.append("&");
				param.append("versioncode");
				param.append("=");
				param.append(GlobalVar.VERSIONCODE);
				if (!mForceCheck) {
					param.append("&forcecheck");
					param.append("=");
					param.append("checkversion");
				}
				conn = (HttpURLConnection) url.openConnection();
				// POST with output enabled: the body is written and its stream closed before
				// getInputStream sends the request and reads the reply.
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(param.toString().getBytes());
				} finally {
					os.close();
				}
				Log.e(TAG, param.toString());
				InputStream inStream = conn.getInputStream();
				if (inStream != null) {
					String response = StringUtil.convertStreamToString(inStream);
					Log.d(TAG, "CHECK VER RESPONSE:" + response);
					try {
						// Expects a JSON object whose integer "update" is 0, 1 or 2. A missing or
						// non-integer value ends the check through the JSONException branch below.
						JSONObject jsonObject = new JSONObject(response);
						mLastVerInfo.update = jsonObject.getInt("update");
						if (mLastVerInfo.update != 0) {
							// Each optional field is read in its own try, so one missing key does
							// not discard the others.
							try {
								mLastVerInfo.version_code = jsonObject.getString("version_code");
							} catch (JSONException e) {
							}
							try {
								mLastVerInfo.version_name = jsonObject.getString("version_name");
							} catch (JSONException e) {
							}
							try {
								mLastVerInfo.download_url = jsonObject.getString("download_url");
							} catch (JSONException e) {
							}
							try {
								mLastVerInfo.version_log = jsonObject.getString("version_log");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure reports DOWN_ERROR (for non-forced checks only) and
						// returns before CHECK_OVER, so no update dialog appears.
						if (!mForceCheck) {
							mHandler.sendEmptyMessage(DOWN_ERROR);
						}
						return;
					} catch (Exception e) {
						// Any other exception is only logged, and the check still ends with
						// CHECK_OVER using whatever was parsed.
						e.printStackTrace();
					}
					conn.disconnect();
					mHandler.sendEmptyMessage(CHECK_OVER);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Like parse failures, URL and network failures are shown only for non-forced
				// checks.
				if (!mForceCheck) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (!mForceCheck) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};
}
