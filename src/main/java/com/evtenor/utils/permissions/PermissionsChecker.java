/*
 * Tests runtime permissions against the application context and stops at the first permission that
 * is not granted.
 */
package com.evtenor.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查运行时权限
 */
public class PermissionsChecker {

	private final Context context;

	public PermissionsChecker(Context context) {
		// Keeps the application context rather than the caller's, so a checker created by an
		// activity does not hold on to that activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 有任一权限未授予时为 true
	 */
	public boolean lacksPermissions(String... permissions) {
		// An empty list returns false, meaning nothing is missing.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
}
