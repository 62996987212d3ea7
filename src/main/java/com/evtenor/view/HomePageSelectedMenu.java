/*
 * Shows a popup menu at the bottom of the screen with gallery, camera and cancel entries, and
 * passes the tapped entry's view id to a listener. The mPopupWindow field holds the open state:
 * show builds a window only while it is null, and hide dismisses it and clears it so it can be
 * shown again. Touches outside the menu and clicks on its entries both close it through hide.
 */
package com.evtenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.evtenor.activity.R;

public class HomePageSelectedMenu implements OnClickListener {
	private Context mContext = null;
	private volatile PopupWindow mPopupWindow = null;
	private onItemClickListener listener = null;
	private String[] mStr;
	private Button btnCancle;
	private LinearLayout mLinAddBtn;
	
	public HomePageSelectedMenu(Context context){
		this.mContext = context;
		
		
	}

	public String[] getStrArray() {
		return mStr;
	}

	public void setStrArray(String[] mStr) {
		this.mStr = mStr;
	}

	public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Acts on the current window, so it only takes effect when called after show and before hide.
	 */
	public void setOnDismissListener (OnDismissListener listener){
		mPopupWindow.setOnDismissListener(listener);
	}

	@SuppressWarnings("deprecation")
	public PopupWindow show(View view) {
		
		
		// A second show while the menu is open returns null and leaves the existing window as it
		// is.
		if (mPopupWindow != null) {
			return null;
		}
		
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		
		// The context given to the constructor must be an Activity, because its layout inflater is
		// used here.
		View contentView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.activity_circle_home_page_selected_menu3, null);
		
		
		LinearLayout mlin = (LinearLayout)contentView.findViewById(R.id.ll_gallery);
		mlin.setOnClickListener(this);
		mlin = (LinearLayout)contentView.findViewById(R.id.ll_camera);
		mlin.setOnClickListener(this);
		
		TextView cancelTextView = (TextView) contentView.findViewById(R.id.class_social_item_dismiss);
		cancelTextView.setOnClickListener(this);
		
		
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setAnimationStyle(R.style.Animations_MenuAnimation);
		mPopupWindow.setWidth(display.getWidth());
		BitmapDrawable drawable = new BitmapDrawable();
		mPopupWindow.setBackgroundDrawable(drawable);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);

		// Close the menu when the user touches outside of it
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_OUTSIDE is consumed; every other event returns false, so the popup's
				// own views still receive taps.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hide();
					return true;
				}
				return false;
			}
		});

		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		return mPopupWindow;
	}

	public void hide() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	@Override
	public void onClick(View v) {
			// Hiding first leaves the field null when the listener runs, so the listener can
			// reopen the menu; it receives the clicked view's id, such as R.id.ll_camera.
			hide();
			listener.onItemClick(v.getId());
	}
	
	public interface onItemClickListener {
		public void onItemClick(int position);
	}

}
