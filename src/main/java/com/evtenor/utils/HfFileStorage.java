/*
 * Uploads and downloads resource files whose server URLs and local paths come from ResManager by
 * resource type. upLoadFile posts the given parameters asynchronously with FinalHttp and reports
 * the outcome through UploadStatusListener. downLoadRes derives a sized download URL and a
 * destination path for an id and passes them, with the caller's listener, to DownFile.
 */
package com.evtenor.utils;

import android.util.Log;

import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HfFileStorage implements SharedPrefConstant{

	private static final String TAG = HfFileStorage.class.getSimpleName();
	public static final String FILES = "fils[]"; 
	public static final String AUDIO = "audio";
	public static final String R_FORMAT = "r_format"; 
	public static final String CONTENT_ID = "content_id";
	public static final String AUDIO_TYPE = "audio_type";
	
	/**
	 * 上传文件的接口，返回的服务器地址需要在CallBack中解析
	 * @param resType : 资源类型
	 * @param ajaxParams ：参数
	 * @param listener ： 监听
	 */
	public static void upLoadFile(ResUrlType resType, AjaxParams ajaxParams, final UploadStatusListener listener){
		String url =ResManager.getUpAndDownLoadUrl(resType);
		Log.e(TAG, "上传的地址   ------------- " +url);
		try {
			FinalHttp fh = new FinalHttp();
			// The post returns at once and the callbacks run later, so the catch below only covers
			// errors thrown while starting the request.
			fh.post(url, ajaxParams , new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					Log.e(TAG, "上传中...！");
				}

				@Override  
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// listener must be non-null, since both callbacks call it without a check.
					listener.onFailed(strMsg);
					Log.e(TAG, "上传失败");  
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The response is cast to String, so a non-String result throws
					// ClassCastException inside this callback.
					listener.onCompleted((String) t);

					Log.e(TAG, "上传成功" + t.toString());  
				}
			});  

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 文件下载
	 *  @param resType :  学校、班级等类型
	 *  @param orgId : 参数的ID 
	 *  @param status ： 下载监听
	 *  @param width : 宽度（单位 ： 像素）
	 *  @param height : 高度（单位 ： 像素）
	 */
	public static void downLoadRes(ResUrlType resType, int orgId, final downStatusListener status, int width, int height){
		String wholeUrl =ResManager.getDownLoadUrl(resType, orgId, width, height);
		// The URL and the destination directory are derived from the same type and id, keeping
		// each download paired with its local cache location.
		String destFileDir=ResManager.getLocatFilePath(resType, orgId);
		
		DownFile down=new DownFile();
		down.downloadRes(wholeUrl, destFileDir, status);
	}
	
	public interface downStatusListener{
		public void onSuccess(File target);
		public void onFailure(Exception e, String s);
	}
	
	public interface UploadStatusListener{
		public void onCompleted(String url);
		public void onFailed(String msg);
	}
}
