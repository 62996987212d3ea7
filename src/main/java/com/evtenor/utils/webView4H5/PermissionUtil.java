/*
 * Thin wrappers over the support library's permission calls, plus an API level test that tells
 * callers whether runtime requests apply.
 */
package com.evtenor.utils.webView4H5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * 网页选图用的运行时权限辅助
 */
public class PermissionUtil {

	/**
	 * 是否 Android 6.0（API 23）及以上，需要运行时申请权限
	 */
	public static boolean isOverMarshmallow() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isPermissionValid(Context context, String permission) {
		// Goes through ContextCompat, so the check also compiles and runs below API 23.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, int requestCode, List<String> permissions) {
		// The list is converted to an array for the platform call; the answer arrives in the
		// activity's onRequestPermissionsResult under requestCode.
		ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
	}
}
