/*
 * Builds resource URLs by looking up a base address for a ResUrlType and appending a resource id
 * or string, image size parameters, or the current user's account or id. It also maps download
 * types to local file paths through IOUtils. Every base address comes from getUpAndDownLoadUrl,
 * which reads ResUrlType's parallel IntResTypes and strResUrls arrays, so each URL reflects
 * whatever UpdateResourceParse has written into strResUrls at call time. No result is cached; each
 * call rebuilds the string.
 */
package com.evtenor.utils.res;

import android.util.Log;

import com.evtenor.utils.HFUtil;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源工具类
 */
public class ResManager {

	private static String TAG = "ResManager";
	/**
	 * 显示图片的宽度
	 */
	private static final String WIDTH = "w";
	/**
	 * 显示图片的高度
	 */
	private static final String HEIGHT = "h";
	
	/**
	 * 资源id
	 */
	private static final String R_ID = "r_id";
	
	/**
	 * 打开商城照片界面的地址参数
	 */
	private static final String photoUrl = "&toUrl=phone/phototpl/query.do";
	
	/**
	 * 打开商城相册详情界面的地址参数
	 */
	private static final String albumUrl = "&toUrl=showProduct.html?l=phototpl&tplId=";

	public static void getResUrl(ResUrlType resUrlType, int r_id) {
		getResUrl(resUrlType, r_id, 0, 0);
	}
	
	/**
	 * 根据资源id得到资源下载地址
	 */
	public static String getDownLoadUrl(ResUrlType resUrlType, int r_id) {
		// Passing 0 for both sizes means HEAD_PHOTO_GET is sent as w=0 and h=0, while the other
		// non-voice types get twice the HFUtil screen resolution.
		return getDownLoadUrl(resUrlType, r_id, 0, 0);
	}
	
	public static void getResUrl(ResUrlType resUrlType, int r_id, int w, int h) {
		
	}
	
	/**
	 * 根据资源id得到资源下载地址
	 */
	public static String getDownLoadUrl(ResUrlType resUrlType, int r_id, int w, int h) {
		Map<String, Object> map = null;
		StringBuilder urlBd = new StringBuilder();
		// Voice downloads carry no size parameters, so the result is the base + r_id + "?", for
		// example base + "12?".
		if (resUrlType == ResUrlType.CHAT_VOC_GET) {
			 String urlStr = getUpAndDownLoadUrl(resUrlType);
			 Log.e(TAG, "getDownLoadUrl1111==" + urlStr);
			 urlBd.append(urlStr);
			 urlBd.append(r_id + "?");
		} else {
			String urlStr = getUpAndDownLoadUrl(resUrlType);
			Log.e(TAG, "getDownLoadUr2222==" + urlStr + "--TYPE===" + resUrlType);
			map = new HashMap<String, Object>();
			if (resUrlType == ResUrlType.HEAD_PHOTO_GET) {
				// 头像尺寸按比例缩小，较大边每次缩小50，直到宽高都小于720
				boolean flag = true;
				while (flag) {
					if (w >= 720 || h >= 720) {
						int max = Math.max(w, h);
						// The larger side drops by exactly 50 and the other side by its
						// proportional share, in integer arithmetic: 1000x800 becomes 950x760,
						// 900x720, 850x680, 800x640, 750x600 and finally 700x560.
						w -= 50 * w / max;
						h -= 50 * h / max;
						continue;
					} else {
						flag = false;
					}
				}
			} else {
				// A size is replaced only when both sides are 0; a single zero side is sent as 0.
				if (w == 0 && h == 0) {
					w = HFUtil.getScreenResolutionWidth() * 2;
					h = HFUtil.getScreenResolutionHeight() * 2;
				}
			}
			map.put(WIDTH, w);
			map.put(HEIGHT, h);
			urlBd.append(urlStr);
			urlBd.append(r_id + "?");
			
	        // HashMap fixes no order, so w and h may come in either order, and every pair ends in
	        // "&", which leaves a trailing "&", as in base + "12?w=700&h=560&".
	        for (Map.Entry<String, Object> entry: map.entrySet()) {
	        	urlBd.append(entry.getKey());
	        	urlBd.append("=");
	        	urlBd.append(entry.getValue());
	        	urlBd.append("&");
	        }
		}
		
        Log.e(TAG, "getDownLoadUrl3333==" + urlBd.toString());
        return urlBd.toString();
	}
	
	/**
	 * 根据资源标识得到资源下载地址
	 */
	public static String getDownLoadUrl(ResUrlType resUrlType, String url, int w, int h) {
		// Follows the same steps as the id overload, except that the path segment is the given
		// string instead of a numeric id.
		Map<String, Object> map = null;
		StringBuilder urlBd = new StringBuilder();
		if (resUrlType == ResUrlType.CHAT_VOC_GET) {
			 String urlStr = getUpAndDownLoadUrl(resUrlType);
			 Log.e(TAG, "getDownLoadUrl4444==" + urlStr);
			 urlBd.append(urlStr);
			 urlBd.append(url + "?");
		} else {
			String urlStr = getUpAndDownLoadUrl(resUrlType);
			Log.e(TAG, "getDownLoadUrl5555==" + urlStr);
			map = new HashMap<String, Object>();
			if (resUrlType == ResUrlType.HEAD_PHOTO_GET) {
				// 头像尺寸按比例缩小，较大边每次缩小50，直到宽高都小于720
				boolean flag = true;
				while (flag) {
					if (w >= 720 || h >= 720) {
						int max = Math.max(w, h);
						w -= 50 * w / max;
						h -= 50 * h / max;
						continue;
					} else {
						flag = false;
					}
				}
			} else {
				if (w == 0 && h == 0) {
					w = HFUtil.getScreenResolutionWidth() * 2;
					h = HFUtil.getScreenResolutionHeight() * 2;
				}
			}
			map.put(WIDTH, w);
			map.put(HEIGHT, h);
			urlBd.append(urlStr);
			urlBd.append(url + "?");
			
	        for (Map.Entry<String, Object> entry: map.entrySet()) {
	        	urlBd.append(entry.getKey());
	        	urlBd.append("=");
	        	urlBd.append(entry.getValue());
	        	urlBd.append("&");
	        }
		}
		
        Log.e(TAG, "getDownLoadUrl6666==" + urlBd.toString());
        return urlBd.toString();
	}
	
	/**
	 * 根据资源id得到资源下载html
	 */
	public static String getdownLoadHtml(ResUrlType resUrlType, int r_id) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, "getDownLoadUrl7777==" + urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 urlBd.append("/");
		 // The result is the base + "/" + r_id + ".html", for example base/42.html, with no size
		 // parameters.
		 urlBd.append(r_id + ".");
		 urlBd.append("html");
		 Log.e(TAG, "getDownLoadUrl8888==" + urlBd.toString());
		 return urlBd.toString();
	}
	
	/**
	 * 得到商城url
	 */
	public static String getMallUrl(ResUrlType resUrlType) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 // The result has the shape base?account=<account>&pwd=<MD5 password>, and the mall photo
		 // and album URLs extend it with further "&" parameters.
		 urlBd.append("?account=");
		 urlBd.append(MyUserUtil.getAccount() + "&pwd=");
		 urlBd.append(MyUserUtil.getMd5PassWord());
		 return urlBd.toString();
	}
	
	/**
	 * 得到商城照片url
	 */
	public static String getMallPhotoUrl(ResUrlType resUrlType) {
		// photoUrl starts with "&", so it depends on getMallUrl having already opened the query
		// with "?".
		return getMallUrl(resUrlType) + photoUrl;
	}
	
	/**
	 * 得到商城查看相册具体内容url
	 */
	public static String getAlbumDetailUrl(ResUrlType resUrlType) {
		// albumUrl ends with "tplId=", so the caller must append the template id to the returned
		// string.
		return getMallUrl(resUrlType) + albumUrl;
	}
	
	/**
	 * 得到创建校园的Url
	 */
	public static String getCreateSchoolUrl(ResUrlType resUrlType) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 // The account is appended with no separator, so the base address has to end exactly where
		 // the account belongs.
		 urlBd.append(MyUserUtil.getAccount());
		 Log.e(TAG, urlBd.toString());
		 return urlBd.toString();
	}
	
	/**
	 * 得到运势的Url
	 */
	public static String getMyForTuneUrl(ResUrlType resUrlType) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 // As with the school URL, the user id is appended directly to the base.
		 urlBd.append(MyUserUtil.getUserId());
		 Log.e(TAG, urlBd.toString());
		 return urlBd.toString();
	}

	/**
	 * 得到我的二维码Url
	 */
	public static String getMyQrCodeUrl(ResUrlType resUrlType) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 urlBd.append(MyUserUtil.getUserId());
		 Log.e(TAG, urlBd.toString());
		 return urlBd.toString();
	}
	
	/**
	 * 得到通知的链接Url
	 */
	public static String getNotifyUrl(ResUrlType resUrlType, String notifyId) {
		 String urlStr = getUpAndDownLoadUrl(resUrlType);
		 Log.e(TAG, urlStr);
		 StringBuilder urlBd = new StringBuilder();
		 urlBd.append(urlStr);
		 // The result is base?userId=<id>&notifyId=<notifyId>.
		 urlBd.append("?userId=");
		 urlBd.append(MyUserUtil.getUserId() + "&notifyId=");
		 urlBd.append(notifyId);
		 Log.e(TAG, urlBd.toString());
		 return urlBd.toString();
	}
	
	/**
	 * 获取上传下载资源的类型的url
	 */
	public static String getUpAndDownLoadUrl(ResUrlType resUrlType) {
		String url = "";
		// A null resUrlType throws here. Every ResUrlType constant's number appears in
		// IntResTypes, so the loop finds a match for any non-null type.
		int urlType = resUrlType.value();
		for (int i = 0; i < ResUrlType.IntResTypes.length; i++) {
			if (urlType == ResUrlType.IntResTypes[i]) {
				url = ResUrlType.strResUrls[i];
				break;
			}
		}
		return url;
	}
	
	/**
	 * 根据资源id以及类型获取本地存储的路径
	 */
	public static String getLocatFilePath(ResUrlType resUrlType, int r_id) {
		return getLocatFilePath(resUrlType, r_id, false);
	}
	
	/**
	 * 根据资源id以及类型获取本地存储的路径
	 */
	public static String getLocatFilePath(ResUrlType resUrlType, int r_id, boolean hdpi) {
		String url = "";
		// Only the six download types listed map to files; any other type returns the initial ""
		// and a null type throws NullPointerException from the switch. hdpi affects only
		// CLASS_GET.
		switch (resUrlType) {
		case CLASS_GET: //班级
			 File file = IOUtils.getClassPicFilePath(r_id, hdpi);
			 url = file.getPath();
			break;
		case BABY_GET: //宝贝
			File file1 = IOUtils.getBabyPicFilePath(r_id);
			url = file1.getPath();
			break;
		case LOGO_GET: //校园头像
			File file2 = IOUtils.getLogoPicFilePath(r_id);
			url = file2.getPath();
			break;
		case COVER_GET: //空间封面
			File file3 = IOUtils.getCoverPicFilePath(r_id);
			url = file3.getPath();
			break;
		case CHAT_VOC_GET: //语音
			File file4 = IOUtils.getChatAudioRecordFilePath(r_id);
			url = file4.getPath();
			break;
		case CHAT_PIC_GET: //聊天图片
			File file5 = IOUtils.getChatPicFilePath(r_id);
			url = file5.getPath();
			break;
		}
		return url;
	}
}
