/*
 * Provides a shared screen frame for subclasses: a title bar with optional left and right buttons
 * and texts, a two-tab message/contact header, a content area and a side sliding layer. onCreate
 * sets the frame layout and looks up the bar views in findView. It then inflates the subclass
 * layout from layoutResID() into the content area and calls the subclass hooks initView and
 * initData in that order. Most getters also make their view visible, so calling one is how a
 * subclass turns that bar element on. onResume restyles the bar with a flat background whenever
 * the title text is empty.
 */
package com.evtenor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.slidinglayer.SlidingLayer;

public abstract class HFBaseActivity extends BaseActivity {
	/** inflater */
	public LayoutInflater inflater;
	/** context */
	public Activity context = this;
	/** 内容区布局 */
	private android.widget.LinearLayout mLinSub;
	/**
	 * Match-parent params used when adding the inflated subclass layout, so it fills the content
	 * area.
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	private TextView tvTitle;
	private ImageView imgLeft;
	private ImageView imgRight;
	private LinearLayout mLinRight;
	private TextView mRightText;
	private TextView mLeftText;
	private TextView mRightText1;
	private RelativeLayout mRelSliding;
	private LinearLayout mLinLeft;
	/**
	 * Sliding is switched off in findView and only initBabySlidingLayer switches it on.
	 */
	public SlidingLayer mSlidingLayer;
	private ListView mSlidingListView;
	private ImageView mImageShare;
	private View mViewDivider;
	private View textViewDivider;
	/**
	 * Title bar root, public so subclasses can restyle it; on API 19+ it gets top padding equal to
	 * the status bar height.
	 */
	public View mViewTitle;
	private LinearLayout messageLl;
	private TextView messageTitleText;
	private LinearLayout linClassName;
	private TextView contactTitleText;
	public View mTitleBg;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after initView has had the chance to call setTitleText. An empty
		// title removes the bar shadow on API 21+, where setElevation exists, and gives both the
		// bar and its background the view background color. A screen that only calls
		// setMessageTitle or setContactTitle also gets this styling if tvTitle's text is empty.
		if (((String) tvTitle.getText()).isEmpty()) {
			if (Build.VERSION.SDK_INT >= 21) {
				mViewTitle.setElevation(0);
			}
			mTitleBg.setBackgroundResource(R.color.cr_view_bg);
			mViewTitle.setBackgroundResource(R.color.cr_view_bg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("onCreate","onCreate");
		// Order matters: the getters and setters dereference fields that findView sets, and
		// initView runs after the content layout is added, so subclass findViewById calls can
		// reach views inside it.
		setContentView(R.layout.hf_base_activity);
		findView();
		initSubView();
		initView();
		initData();
	}

	/**
	 * 
	 * Function 内容区布局
	 * 
	 */
	private void initSubView() {
		inflater = LayoutInflater.from(this);
		View view = null;
		// A layoutResID() of 0 means no content layout, and the content area stays empty.
		if (layoutResID() != 0) {
			// With a null parent the root's own layout_* attributes are dropped, and the
			// match-parent params below are used instead.
			view = inflater.inflate(layoutResID(), null);
		}
		mLinSub = (LinearLayout) this.findViewById(R.id.hf_base_lin_sub);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (null != view) {
			mLinSub.addView(view, layoutParams);
		}
	}

	private void findView() {
		tvTitle = (TextView) this.findViewById(R.id.hf_base_text_title);
		imgLeft = (ImageView) this.findViewById(R.id.hf_base_btn_sliding);
		imgRight = (ImageView) this.findViewById(R.id.hf_base_btn_right);
		mImageShare = (ImageView) this.findViewById(R.id.hf_base_share);
		mViewDivider = (View) this.findViewById(R.id.view_divider);
		textViewDivider = (View) this.findViewById(R.id.textView_divider);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		mViewTitle = (View) this.findViewById(R.id.hf_base_head);
		mRightText = (TextView) this.findViewById(R.id.hf_base_text_right);
		mRightText1 = (TextView) this.findViewById(R.id.hf_base_text_right_1);
		mSlidingListView = (ListView) this.findViewById(R.id.baby_lv_sliding);
		// Disabled by default, so the side layer cannot be dragged open on screens that never call
		// initBabySlidingLayer.
		mSlidingLayer.setSlidingEnabled(false);
		mLinRight = (LinearLayout) this.findViewById(R.id.hf_base_right_lin);
		messageLl = (LinearLayout) this.findViewById(R.id.ll_message_title);
		messageTitleText  = (TextView) this.findViewById(R.id.message_text_title);
		contactTitleText = (TextView) this.findViewById(R.id.contact_text_title);

		mRelSliding = (RelativeLayout) this.findViewById(R.id.hf_base_sliding_rel);
		mLinLeft = (LinearLayout) findViewById(R.id.hf_base_left_lin);
		mLeftText = (TextView) this.findViewById(R.id.hf_base_text_left);
		// The left image calls finish() directly, without going through onKeyDown; setLeftClick
		// replaces this listener.
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The left text area goes through onKeyDown with a null event, which that method never
		// reads, so it ends in onBackPressed.
		mLinLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
		linClassName = (LinearLayout) findViewById(R.id.class_name_list);
		mTitleBg  = findViewById(R.id.rl_title_bg);
		Log.e("状态栏高度",ViewUtils.px2dip(this,getStatusBarHeight())+"");
		// From API 19 the title bar content is pushed down by the status bar height; the value
		// passed to setPadding is in pixels, e.g. 72 px of status bar gives 72 px of top padding.
		if (Build.VERSION.SDK_INT >= 19) {
            mViewTitle.setPadding(0, getStatusBarHeight(), 0, 0);
        }
	}

	public ListView getSlidingListView() {
		return mSlidingListView;
	}

	public RelativeLayout getRelSliding() {
		return mRelSliding;
	}

	public View getTitleBar() {
		return mViewTitle;
	}
	/**
	 * Every call shows the image again, so a subclass uses it both to show and to configure the
	 * left button.
	 */
	public ImageView getLeftImg() {
		imgLeft.setVisibility(View.VISIBLE);
		return imgLeft;
	}
	public ImageView getShareImg() {
		mImageShare.setVisibility(View.VISIBLE);
		return mImageShare;
	}

	public View getDividerView() {
		return mViewDivider;
	}
	public View getTextViewDividerView() {
		return textViewDivider;
	}

	/**
	 * Shows the right area and sets its text; TextView.setTextSize(float) reads size as sp.
	 */
	public LinearLayout getRightTvLin(String text,float size) {
		mLinRight.setVisibility(View.VISIBLE);
		mRightText.setText(text);
		mRightText.setTextSize(size);
		return mLinRight;
	}
	public LinearLayout getRightLin() {
		mLinRight.setVisibility(View.VISIBLE);
		return mLinRight;
	}
	public TextView getRightText() {
		mRightText.setVisibility(View.VISIBLE);
		return mRightText;
	}
	public TextView getRightText1() {
		mRightText1.setVisibility(View.VISIBLE);
		return mRightText1;
	}
	/**
	 * Left-side counterpart of getRightTvLin; size is likewise read as sp.
	 */
	public LinearLayout getLeftTvLin(String text,float size) {
		mLinLeft.setVisibility(View.VISIBLE);
		mLeftText.setText(text);
		mLeftText.setTextSize(size);
		return mLinLeft;
	}
	public LinearLayout getLeftLin() {
		mLinLeft.setVisibility(View.VISIBLE);
		return mLinLeft;
	}

	public TextView getLeftText() {
		mLeftText.setVisibility(View.VISIBLE);
		return mLeftText;
	}
	/**
	 * color is passed straight to setTextColor, so it must be a color value, not a resource id.
	 */
	public LinearLayout getLeftLinColor(int color) {
		mLeftText.setTextColor(color);
		return mLinLeft;
	}

	public ImageView getRightImg() {
		imgRight.setVisibility(View.VISIBLE);
		return imgRight;
	}

	/**
	 * Switches the header to single-title mode by hiding the message/contact pair; the two modes
	 * are kept apart only through visibility.
	 */
	public void setTitleText(String title) {
		messageLl.setVisibility(View.GONE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	}
	/**
	 * 设置“消息”头标题
	 * @param clickListener
     */
	public void setMessageTitle(View.OnClickListener  clickListener){
		// The message tab is drawn as selected, with bar-colored text, and the contact tab as
		// unselected, with white text. Only the contact tab gets the listener. A listener set on
		// the message tab by an earlier setContactTitle call stays, because neither method clears
		// listeners.
		tvTitle.setVisibility(View.GONE);
		messageLl.setVisibility(View.VISIBLE);
		messageTitleText.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
		contactTitleText.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_white));
		messageTitleText.setBackgroundResource(R.drawable.message_title_w_left_shape_bg);
		contactTitleText.setBackgroundResource(R.drawable.message_title_o_right_shape_bg);
		contactTitleText.setOnClickListener(clickListener);
	}
	/**
	 * 设置“联系”头标题
	 * @param clickListener
	 */
	public void setContactTitle(View.OnClickListener  clickListener) {
		// Mirror of setMessageTitle: the contact tab is drawn as selected and the listener goes on
		// the message tab.
		tvTitle.setVisibility(View.GONE);
		messageLl.setVisibility(View.VISIBLE);
		contactTitleText.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
		messageTitleText.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_white));
		contactTitleText.setBackgroundResource(R.drawable.message_title_w_right_shape_bg);
		messageTitleText.setBackgroundResource(R.drawable.message_title_o_left_shape_bg);
		messageTitleText.setOnClickListener(clickListener);
	}

	/**
	 * Called once from onCreate, after the content layout has been added.
	 */
	public abstract void initView();

	/**
	 * Layout resource inflated into the content area; return 0 for none.
	 */
	public abstract int layoutResID();

	/**
	 * Optional hook run right after initView; empty by default.
	 */
	public void initData() {

	}

	/**
	 * Replaces the finish() listener that findView set on the left image.
	 */
	public void setLeftClick(View.OnClickListener clickListener) {
		imgLeft.setOnClickListener(clickListener);
	}

	public void setRightClick(View.OnClickListener clickListener) {
		imgRight.setOnClickListener(clickListener);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to onBackPressed; the method returns false for every key code,
		// back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
			onBackPressed();
		}
		return false;
	}

	/**
	 *  初始化宝贝内容列表
	 */
	public void initBabySlidingLayer(){
		// The layer width is 4/9 of the screen, e.g. a 1080 px wide screen gives 1080 * 4 / 9 =
		// 480 px; dragging is then enabled.
		mSlidingLayer.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth() * 4 / 9, RelativeLayout.LayoutParams.MATCH_PARENT));
		mSlidingLayer.setSlidingEnabled(true);
		// mRelSliding is shown when the layer starts or finishes opening and hidden when it starts
		// or finishes closing; a tap on it closes the layer.
		mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			@Override
			public void onOpen() {
				mRelSliding.setVisibility(View.VISIBLE);
				mRelSliding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap only closes the layer when the layer reports itself opened;
						// otherwise it is ignored and the overlay stays visible.
						if(mSlidingLayer != null && mSlidingLayer.isOpened()) {
							mRelSliding.setVisibility(View.GONE);
							mSlidingLayer.closeLayer(true);
						}
					}
				});
			}

			@Override
			public void onOpened() {
				mRelSliding.setVisibility(View.VISIBLE);
				mRelSliding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mSlidingLayer != null && mSlidingLayer.isOpened()){
							mRelSliding.setVisibility(View.GONE);
							mSlidingLayer.closeLayer(true);
						}
					}
				});
			}

			@Override
			public void onClose() {
				mRelSliding.setVisibility(View.GONE);
			}

			@Override
			public void onClosed() {
				mRelSliding.setVisibility(View.GONE);
			}
		});
	}

	public LinearLayout getClassLin(){
		return linClassName;
	}
	public TextView getTitleTextView(){
		return tvTitle;
	}
}
