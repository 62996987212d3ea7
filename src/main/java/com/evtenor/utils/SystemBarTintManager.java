/*
 * Adds a hidden, full-width view to the top of the activity's decor view, sized to the system
 * status bar height, which callers can then show and color. Each constructor call adds a new view,
 * so constructing twice for one activity stacks two views.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下在状态栏位置垫一块着色的视图
 */
public class SystemBarTintManager {

	private final View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		int height = 0;
		// The height comes from the platform's status_bar_height dimension; if that resource is
		// not found, the height stays 0 and the view takes no space.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			height = activity.getResources().getDimensionPixelSize(id);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		// The view starts hidden until setStatusBarTintEnabled(true) is called.
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
