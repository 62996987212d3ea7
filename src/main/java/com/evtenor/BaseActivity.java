package com.evtenor;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public String getResString(int resId) {
		return getString(resId);
	}

	public void showToast(int resId) {
		T.showShort(this, resId);
	}
}
