/*
 * Builds the intents that a web page's file upload can launch (gallery image, gallery video or
 * camera) and turns the result back into a path. A camera intent carries its target file Uri as an
 * extra, so retrievePath checks the launching intent for that extra first and otherwise resolves
 * the Uri in the result data.
 */
package com.evtenor.utils.webView4H5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evtenor.utils.IOUtils;
import com.evtenor.utils.SystemVersionGetPicPathUtil;

import java.io.File;

/**
 * 网页上传文件用的选图、选视频、拍照意图，以及结果文件路径
 */
public class ImageUtil {

	/**
	 * 拍照文件所在目录
	 */
	public static String getDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/" + IOUtils.APP_NAME + "/.camera";
	}

	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static Intent chooseVideo() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		return intent;
	}

	/**
	 * 拍照，原图存到 getDirPath() 下
	 */
	public static Intent takeBigPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named after the current time in milliseconds, so repeated shots get
		// different names; the directory is not created here.
		File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 结果文件路径：拍照取 sourceIntent 指定的输出文件，选取取 dataIntent 返回的 Uri 对应的文件
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
		// The launching intent must be kept and passed back, because this method reads the camera
		// output path from it rather than from the result. Pick intents carry no such extra and
		// fall through to the result data.
		Uri output = sourceIntent == null ? null : (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			return output.getPath();
		}
		if (dataIntent != null && dataIntent.getData() != null) {
			return SystemVersionGetPicPathUtil.getPath(context, dataIntent.getData());
		}
		// A cancelled pick with no data returns null.
		return null;
	}
}
