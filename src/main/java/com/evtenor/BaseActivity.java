/*
 * Base class for the app's activities, sharing setup and small helpers. The onCreate and onDestroy
 * overrides pair a push with a pop on CommonActivityManager, so the manager's list changes only
 * with the activity's own lifecycle. The remaining methods are helpers that subclasses call. They
 * read resources, check the audio permission, and show toasts through T.
 */
package com.evtenor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;

/**
 * 所有界面的基类：创建时压入 CommonActivityManager，销毁时移出；
 * API 19 起状态栏透明，子类用 getStatusBarHeight() 把标题栏往下让出状态栏。
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		CommonActivityManager.getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		CommonActivityManager.getActivityManager().popActivity(this);
		super.onDestroy();
	}

	/**
	 * 状态栏高度（px）
	 */
	public int getStatusBarHeight() {
		// getIdentifier returns 0 when the platform has no "status_bar_height" resource. The
		// height is then reported as 0 instead of failing the lookup.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 录音前检查录音权限，没有时向用户申请
	 */
	public void CheckRecorderPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous and uses request code 0. This method returns before the
			// user answers, so the permission may still be missing right after the call.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
		}
	}

	public String getResString(int resId) {
		return getString(resId);
	}

	public void showToast(int resId) {
		T.showShort(this, resId);
	}
}
