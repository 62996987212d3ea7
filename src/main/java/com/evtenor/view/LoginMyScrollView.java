/*
 * A ScrollView that passes each new vertical scroll offset to an optional listener after the
 * normal scroll handling has run.
 */
package com.evtenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LoginMyScrollView extends ScrollView {

	public LoginMyScrollView(Context context) {
		this(context, null);
	}

	public LoginMyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoginMyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollListener onScrollListener;
	
	public void setOnScrollListener(OnScrollListener sl){
		onScrollListener = sl;
	}
	/**
	 * Receives the vertical scroll position whenever it changes.
	 */
	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves like a plain ScrollView; t is the new top
		// offset, which is passed on as scrollY.
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

}
