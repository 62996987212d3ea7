/*
 * Loads images into views through one shared FinalBitmap instance, using one of three placeholder
 * bitmaps: a default head image, a class image or a micro-class image. Public calls take either a
 * numeric file id plus resource type, which ResManager turns into a download URL and a local
 * disk-cache path, or a path used as both. They then reach one of three private methods that set
 * the cache path and the loading and failure placeholders on the shared instance just before
 * asking it to display. create must run before any static helper, since those read the static
 * finalBitmap that only the constructor sets.
 */
package com.evtenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.display.Displayer;

public class HFinalBitmap {

	private String TAG = getClass().getSimpleName();
	/**
	 * Only the first context passed to create reaches FinalBitmap; the placeholders are decoded
	 * from the application context's resources, each only while still null.
	 */
	private HFinalBitmap(Context context){
		finalBitmap = FinalBitmap.create(context);

		if(bitDefault == null){
			bitDefault = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.hf_defult_head);
		}

		if(classDefault == null){
			classDefault = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.class_social_defult_pic);
		}

		if(microClassDefault == null){
			microClassDefault = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.class_social_list_head_zoom_view_bg1);
		}
	}
	
	private static Bitmap bitDefault;
	private static Bitmap classDefault;
	private static Bitmap microClassDefault;
	private  static FinalBitmap finalBitmap;
	private  static HFinalBitmap instance;
	
	/**
	 * Lazily builds the single instance; synchronized so concurrent first calls cannot construct
	 * two.
	 */
	public synchronized static HFinalBitmap create(Context context){
		if(instance == null){
			instance = new HFinalBitmap(context);
		}
		
		return instance;
	}
	
	public void display(ImageView imageView, String fileName, ResUrlType resType){
		// Width and height 0 make the private display call the unsized overload.
		display(imageView, fileName, 0, 0, resType);
	}
	
	public void displayByClassSocial(ImageView imageView, String fileName, ResUrlType resType, String defaultUrl){
		// Replaces the static default head bitmap for every later display call, not just this one;
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// default null.
		bitDefault = BitmapFactory.decodeFile(defaultUrl);

		display(imageView, fileName, 0, 0, resType);
	}
	
	public void display(ImageView imageView, String fileId, int width, int height, ResUrlType resType){
		display(imageView, fileId, width, height, resType, false);
	}

	public void classDisplay(ImageView imageView, String fileId, int width, int height, ResUrlType resType){
		classDisplay(imageView, fileId, width, height, resType, false);
	}
	/**
	 *  加载图片
	 * @param imageView : 图片所在的ImageView
	 * @param fileId : 图片 ID
	 * @param width : 图片宽度
	 * @param height : 图片高度
	 * @param resType : 图片的类型，用于生产URL (value ：班级、学校等)
	 * @param isUserCache : 是否使用缓存路径
	 */
	public void display(ImageView imageView, String fileId, int width, int height, ResUrlType resType, boolean isUserCache){
		// A null id shows the default image.
		// Otherwise fileId must be a decimal integer string.
		if(fileId == null){
			imageView.setImageBitmap(bitDefault);
			return;
		}
		fileId = fileId == null ? "" : fileId;
		
		int screenWidth = HFUtil.getScreenResolutionWidth();
		int screenHeight = HFUtil.getScreenResolutionHeight();

		// Clamps each dimension to the screen: a width of 2000 on a 1080-pixel-wide screen becomes
		// 1080, while 0 stays 0 and later selects the unsized load.
		height = height > screenHeight ? screenHeight : height;
		width = width < screenWidth ? width : screenWidth;
		
		// 缓存路径
		String cacheRes = ResManager.getLocatFilePath(resType, Integer.parseInt(fileId),isUserCache);
		// 下载路径
		String downUrl = ResManager.getDownLoadUrl(resType, Integer.parseInt(fileId), width, height);
		
		// Hands the computed URL and cache path to the private overload that uses the head
		// placeholder; a non-numeric id has already thrown NumberFormatException from the parse
		// above, before anything is shown.
		display(imageView, downUrl, width, height, cacheRes);
	}


	//班级相关的加载图片调用此函数，使用班级默认图片
	public void classDisplay(ImageView imageView, String fileId, int width, int height, ResUrlType resType, boolean isUserCache){
		// Same flow as display, but a null id shows the class placeholder, and the load uses it
		// too.
		if(fileId == null){
			imageView.setImageBitmap(classDefault);
			return;
		}
		fileId = fileId == null ? "" : fileId;

		int screenWidth = HFUtil.getScreenResolutionWidth();
		int screenHeight = HFUtil.getScreenResolutionHeight();

		height = height > screenHeight ? screenHeight : height;
		width = width < screenWidth ? width : screenWidth;

		// 缓存路径
		String cacheRes = ResManager.getLocatFilePath(resType, Integer.parseInt(fileId),isUserCache);
		// 下载路径
		String downUrl = ResManager.getDownLoadUrl(resType, Integer.parseInt(fileId), width, height);

		classDisplay(imageView, downUrl, width, height, cacheRes);
	}
	
	public void display(ImageView imageView, String  filename){
		// The filename serves both as the address to load and as the disk-cache path.
		display(imageView, filename, 0, 0, filename);
	}

	public void classDisplay(ImageView imageView, String filename){
		classDisplay(imageView, filename, 0, 0, filename);
	}

	public void microClassDisplay(ImageView imageView, String filename){
		microClassDisplay(imageView, filename, 0, 0, filename);
	}

	/**
	 * 加载图片的方法
	 * @param imageView : ImageView实例
	 * @param filePath : 图片的网络路径
	 * @param cacheFileName : 生成的本地缓存路径
	 */
	private void display(View imageView, String filePath, int width, int height, String cacheFileName){
		// The shared instance is reconfigured on each call so this load gets its own cache path
		// and placeholders; these settings stay on the instance until the next call changes them.
		finalBitmap.configDiskCachePath(cacheFileName); // 设置缓存路径
		finalBitmap.configLoadingImage(bitDefault); // 设置加载时的默认图片
		finalBitmap.configLoadfailImage(bitDefault);
		// Both dimensions must be non-zero for a sized load; a single zero falls back to the
		// unsized overload.
		if(width!=0&&height!=0){
			finalBitmap.display(imageView, filePath, width, height);
		}else{
			finalBitmap.display(imageView, filePath);
		}
	}

	//班级默认图片
	private void classDisplay(View imageView, String filePath, int width, int height, String cacheFileName){
		finalBitmap.configDiskCachePath(cacheFileName); // 设置缓存路径
		finalBitmap.configLoadingImage(classDefault); // 设置加载时的默认图片
		finalBitmap.configLoadfailImage(classDefault);
		if(width!=0&&height!=0){
			finalBitmap.display(imageView, filePath, width, height);
		}else{
			finalBitmap.display(imageView, filePath);
		}
	}

	//class_social_list_head_zoom_view_bg1
	private void microClassDisplay(View imageView, String filePath, int width, int height, String cacheFileName){
		finalBitmap.configDiskCachePath(cacheFileName); // 设置缓存路径
		finalBitmap.configLoadingImage(microClassDefault); // 设置加载时的默认图片
		finalBitmap.configLoadfailImage(microClassDefault);
		if(width!=0&&height!=0){
			finalBitmap.display(imageView, filePath, width, height);
		}else{
			finalBitmap.display(imageView, filePath);
		}
	}
	
	public void setDisplayer(Displayer displayer){
		// Applies to the shared instance, so it affects loads started by every caller.
		finalBitmap.configDisplayer(displayer);
	}
	
	/**
	 * 从缓存的磁盘中读出图片
	 * @param directoryPath : 缓存文件的路径
	 * @return : 如果缓存中没有路径对应的图片，返回null;
	 */
	public static Bitmap getBitmapFromDiskCache(String directoryPath){
		return finalBitmap.getBitmapFromCache(directoryPath);
	}
	
	/**
	 * 从缓存的内存中读出图片,没了
	 * @param key
	 * @return
	 */
	public static Bitmap getBitmapFromMemoryCache(String key){
		try{
			finalBitmap.getBitmapFromMemoryCache(key);
		}catch(Exception e){
			// 忽略读取内存缓存时的异常
		}
		return null;
	}
	
	/**
	 * 是否结束之前的任务
	 * @param isExit : true:结束之前的任务
	 */
	public static void setExitTasksEarly(boolean isExit){
		// Forwards to the shared instance, so it affects tasks started by every caller.
		finalBitmap.setExitTasksEarly(isExit);
	}
	

	public static void closeCache(){
		// 关闭finalBitmap
		finalBitmap.closeCache();
	}
	
	/**
	 * 从ImageLoader的缓存中读出图片
	 * @param uri
	 * @return
	 */
	public static File getBitmapFromImageLoaderDiskCache(String uri){

		// Looks in Universal Image Loader's disk cache, which is separate from the FinalBitmap
		// caches used by the rest of this class.
		return ImageLoader.getInstance().getDiskCache().get(uri);
	}
}
