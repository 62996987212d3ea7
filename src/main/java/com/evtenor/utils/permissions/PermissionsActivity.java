/*
 * A screen with no layout of its own that a caller starts for a result to obtain runtime
 * permissions. The permission list travels in an intent extra. On resume, the activity checks that
 * list and either finishes with the granted code or asks the system for the permissions. A denied
 * or empty answer shows a dialog: its exit button finishes with the denied code, and its settings
 * button opens the app's system settings page. isRequireCheck skips the check for the one resume
 * that follows a denied request, so the activity waits for the user's choice instead of asking
 * again.
 */
package com.evtenor.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请界面：申请调用方给的权限，全部授予后返回 0；拒绝且不去设置时返回 1
 */
public class PermissionsActivity extends Activity {

	private static final String EXTRA_PERMISSIONS = "com.evtenor.permission.extra_permission";
	private static final int PERMISSIONS_GRANTED = 0;
	private static final int PERMISSIONS_DENIED = 1;
	private static final int PERMISSION_REQUEST_CODE = 0;

	private PermissionsChecker checker;
	private boolean isRequireCheck;

	/**
	 * The caller receives code 0 or 1 in onActivityResult under the requestCode it passes here.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checker = new PermissionsChecker(this);
		isRequireCheck = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRequireCheck) {
			String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
			// If nothing is missing, the activity finishes at once without showing a system
			// request.
			if (checker.lacksPermissions(permissions)) {
				ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
			} else {
				finishWith(PERMISSIONS_GRANTED);
			}
		} else {
			// This re-arms the check, so a later return to this screen, for example from the
			// settings page, tests the permissions again.
			isRequireCheck = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		// An empty result means the request was interrupted; it is handled the same way as a
		// denial.
		if (grantResults.length == 0) {
			isRequireCheck = false;
			showMissingPermissionDialog();
			return;
		}
		// A single denied permission is enough to show the dialog.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				isRequireCheck = false;
				showMissingPermissionDialog();
				return;
			}
		}
		isRequireCheck = true;
		finishWith(PERMISSIONS_GRANTED);
	}

	private void showMissingPermissionDialog() {
		// The dialog cannot be cancelled, so the back key cannot dismiss it; the user must choose
		// exit or settings.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("当前应用缺少必要权限，请点击“设置”-“权限”打开所需权限。")
				.setCancelable(false)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWith(PERMISSIONS_DENIED);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button click dismisses the dialog; when the user comes back,
						// onResume checks again and either finishes with the granted code or
						// requests the permissions again.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				}).show();
	}

	private void finishWith(int result) {
		setResult(result);
		finish();
	}
}
