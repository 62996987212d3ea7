/*
 * Sends webpage-card shares to WeChat through the Tencent SDK. Every share method builds the same
 * chain: a WXWebpageObject holding the link, wrapped in a WXMediaMessage with title, description
 * and a 120×120 thumbnail, then sent as a SendMessageToWX.Req with a timestamped transaction id
 * through the IWXAPI handle that each constructor creates and registers. sceneShare2WX takes its
 * values and thumbnail from the caller. sceneShare2WXFromJS parses a JSON string into the static
 * fields of WXShareModel and then reads them back. sceneSessionForWX always targets a chat
 * session, and GetLocalOrNetBitmap with copy fetches a thumbnail image from a URL.
 */
package com.evtenor.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.BitmapUtils;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WXShare {

	/**
	 * Created on the first getInstance call with the no-argument constructor and returned by every
	 * later call.
	 */
	private static WXShare instance;

	private Context mContext;

	/**
	 * Created from the application context and registered in both constructors, so the share
	 * methods can call isWXAppInstalled and sendReq without further setup.
	 */
	private IWXAPI wxApi;

	/**
	 * Thumbnail edge in pixels: every thumbnail is scaled to exactly this width and height, so the
	 * aspect ratio is not kept.
	 */
	private static final int THUMB_SIZE = 120;

	public WXShare() {
		wxApi = WXAPIFactory.createWXAPI(HFApplication.getContext(), "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public WXShare(Context context) {
		this.mContext = context;
		wxApi =WXAPIFactory.createWXAPI(HFApplication.getContext(), "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public static WXShare getInstance() {
		if (instance == null) {
			instance = new WXShare();
		}
		return instance;
	}

	/**
	 * Java调用
	 * 
	 * @param url
	 * @param title
	 * @param description
	 * @param bitmap
	 * @param flag
	 */
	public void sceneShare2WX(String url, String title, String description,
			Bitmap bitmap, int flag) {
		// Checked before any message is built; when WeChat is missing this path only shows a
		// toast, with no event dispatched, unlike sceneShare2WXFromJS.
		if (!wxApi.isWXAppInstalled()) {
			T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
			return;
		}
		try {

			Log.e("WXShare", "url===" + url + "title===" + title + "desc===" + description + "flag===" + flag);
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;

			if (bitmap != null) {
				Log.e("WXShare", "bitmap不是空的");
			} else {
				bitmap = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.hf_defult_head);
				Log.e("WXShare", "bitmap是空的");
			}
			// Scaling ignores the source shape, so a 600×300 image becomes a stretched 120×120
			// thumbnail.
			bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");   
			req.message = msg;
			// A flag of 0 sends to a chat session; any other value, such as 1 or -1, sends to the
			// timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);

		} catch (Exception e) {
			// Any failure while building or sending is only printed, so the caller gets no sign
			// that nothing was shared.
			e.printStackTrace();
		}
	}

	/**
	 * 接收来自js的调用
	 */
	public void sceneShare2WXFromJS(String json) {
		Log.e("WXShareFormJS", json);
		try {
			// The keys are read one by one into the shared model, and getString or getInt throws
			// on the first missing key. With "flag" missing, for example, TITLE, DESC, IMG_URL and
			// SHARE_URL are already overwritten while FLAG and FUNCTION_NAME keep the previous
			// call's values, and the method returns before sharing.
			JSONObject jsonObject = new JSONObject(json);
			WXShareModel.TITLE = jsonObject.getString("title");
			WXShareModel.DESC = jsonObject.getString("desc");
			WXShareModel.IMG_URL = jsonObject.getString("img_url");
			WXShareModel.SHARE_URL = jsonObject.getString("share_url");
			WXShareModel.FLAG = jsonObject.getInt("flag");
			WXShareModel.FUNCTION_NAME = jsonObject.getString("functionName");
		} catch (JSONException e) {
			Log.e("WXShareException", e.toString());
			e.printStackTrace();
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
			// Instead of failing silently, this path reports the missing app to EventCenter
			// listeners as an HfShareResult with code "3333".
			HfShareResult hfShareResult=new HfShareResult();
			hfShareResult.setCode("3333");
			hfShareResult.setMsg("客户端未安装微信");
			Event event=new Event(Source.WXSHARE_UNINSTALL);
			event.setObject(hfShareResult);
			EventCenter.dispatch(event);
			return;
		}
		
		try {

			Log.e("WXShare", "url===" + WXShareModel.SHARE_URL + "title===" + WXShareModel.TITLE + "desc===" + WXShareModel.DESC + "flag===" + WXShareModel.FLAG);
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = WXShareModel.SHARE_URL;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = WXShareModel.TITLE;
			msg.description = WXShareModel.DESC;
			Bitmap bitmap=null;
			// A null or empty image URL uses the bundled default image. Otherwise the image is
			// downloaded, and a null result from a failed download or decode also falls back to
			// the default.
			if(TextUtils.isEmpty(WXShareModel.IMG_URL)){
				bitmap = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.hf_defult_head);
				bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				Log.e("WXShare", "bitmap是空的");
			}else{
				bitmap = GetLocalOrNetBitmap(WXShareModel.IMG_URL);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.hf_defult_head);
				}
				bitmap=Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			}
			
			msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = WXShareModel.FLAG == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享到微信好友
	 * 
	 * @param url
	 * @param title
	 * @param description
	 */
	public void sceneSessionForWX(String url, String title, String description, String img_url) {
		try {
			
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap bmp = BitmapFactory.decodeResource(HFApplication.getContext()
					.getResources(), R.drawable.hf_defult_head);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap GetLocalOrNetBitmap(String url) {
		BufferedInputStream bis = null;
		try {
			URL myFileUrl = new URL(url);
			bis = new BufferedInputStream(myFileUrl.openStream(), 1024);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(baos, 1024);
			copy(bis, out);
			// The BufferedOutputStream holds up to 1024 bytes, so without this flush the tail of
			// the image would be missing from baos and decoding could fail.
			out.flush();
			byte[] data = baos.toByteArray();
			// Returns null when the bytes are not a decodable image; an IOException, including a
			// malformed URL, also ends in null after the finally block closes the stream.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, writing only bytesRead each time. A
	 * 2500-byte stream is written as 1024, 1024 and 452 bytes.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			int bytesRead = in.read(buffer);
			if (bytesRead == -1) {
				break;
			}
			out.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Gives each request a distinct id such as "webpage" followed by the current milliseconds; a
	 * null type yields the timestamp alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
