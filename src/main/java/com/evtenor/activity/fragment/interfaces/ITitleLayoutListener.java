package com.evtenor.activity.fragment.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Hands the title bar's child views to callers so they can change them directly. Each getter
 * returns a view, not a copy.
 */
public interface ITitleLayoutListener {
	public TextView getLeftText();
	public TextView getRightText();
	public TextView getRightText1();
	public View getLeftImg();
	public View getRightImg();
	public TextView getTitleTextView();
	public ImageView getShareImg();
	public View getClassLin();
	public View getDividerView();
	public LinearLayout getLeftTvLin(String left,float width);
	public LinearLayout getRightTvLin(String left,float width);
	public LinearLayout getLeftLin();
	public View getRelSliding() ;
	public ListView getSlidingListView();
	public void setTitleText(String text);
	public void setMessageTitle(View.OnClickListener clickListener);
	public void setContactTitle(View.OnClickListener clickListener);
}
