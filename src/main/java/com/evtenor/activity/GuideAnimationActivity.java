/*
 * Runs a five-step animated guide in which each step's animation end starts the next through
 * chained listeners. Each image fades in, then its title slides in, then both fade out, and that
 * fade-out's end shows the next image. After five images, the frame background fades in and a last
 * image slides in, after which the enter button appears or, when opened from about, the activity
 * closes. Background music starts on the first fade-in, and isPlay keeps it from starting twice or
 * stopping when never started. judgeIntent runs before the layout is set and may send the user to
 * SplashActivity and pop this activity.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.media.MediaManager;

public class GuideAnimationActivity extends BaseActivity{

	private Activity mContex = this;
	
	/**
	 * Intent extra read by judgeIntent; when it stays true, the end of the guide and the skip
	 * button close this activity instead of opening login.
	 */
	public static String ISFROMABOUT= "isFromAbout";

	// 渐变显示
	private Animation alphaAnimation = null;

	// 渐变消失
	private Animation alphaAnimationGone = null;
	//透明度+移动变换
	private Animation translateAnimation = null;

	private FrameLayout fl;
	private ImageView mImgEnter;
	private ImageView mImglastBg;
	private TextView tvSkip;
	private ImageView iv_i, iv_t;
	/**
	 * Five step images indexed by imageNum; ivts holds the matching titles indexed by textNum, and
	 * both lengths match the hard-coded 5 in imageVisiable and textVisiable.
	 */
	int[] ivs = { R.drawable.guidance1, R.drawable.guidance2,
			R.drawable.guidance3, R.drawable.guidance4, R.drawable.guidance5 };
	int[] ivts = { R.drawable.guidance_title1, R.drawable.guidance_title2,
			R.drawable.guidance_title3, R.drawable.guidance_title4,
			R.drawable.guidance_title5 };
	/**
	 * imageNum is incremented when an image is shown, textNum when its title is shown, so textNum
	 * trails by one during each fade-in. Example: showing ivs[2] leaves imageNum 3 and textNum 2,
	 * so the next title is ivts[2].
	 */
	int imageNum = 0;
	int textNum = 0;
	private MediaManager mMediaManager = new MediaManager();
	/**
	 * Set at the first fade-in start; every fade-in, including the final one, carries the listener
	 * that checks it, so playSound runs once.
	 */
	boolean isPlay = false;

	boolean isFromAbout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView; even when it redirects to splash, the rest of onCreate still
		// builds the views and starts the chain.
		judgeIntent();
		setContentView(R.layout.activity_anima_guidance);
		iv_i = (ImageView) findViewById(R.id.iv_i);
		iv_t = (ImageView) findViewById(R.id.iv_t);
		tvSkip = (TextView) findViewById(R.id.skip);
		mImglastBg = (ImageView) findViewById(R.id.guide_last_img_bg);
		mImgEnter = (ImageView) findViewById(R.id.guide_last_img_enter);
		fl = (FrameLayout) findViewById(R.id.fl);
		// Starts the chain with ivs[0], leaving imageNum at 1.
		imageVisiable();
		mImgEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visible only at the end of a non-about run; clears login state, opens login and
				// pops this activity.
				MyUserUtil.setLogin(mContex, false);
				Intent intent = new Intent(mContex, LoginActivity.class);
				mContex.startActivity(intent);
				CommonActivityManager.getActivityManager().popActivity(mContex);
			}
		});
		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The argument only appears in the log.
				stopMedia(1);
				// Opened from about: just close and return to the caller; otherwise it behaves
				// like the enter button.
				if(isFromAbout){
					CommonActivityManager.getActivityManager().popActivity(mContex);
				}else{
					MyUserUtil.setLogin(mContex, false);
					Intent intent = new Intent(mContex, LoginActivity.class);
					mContex.startActivity(intent);
					CommonActivityManager.getActivityManager().popActivity(mContex);
				}
			}
		});
	}

	/**
	 * 渐变显示动画监听
	 * @param alphaAnimation
	 */
	private void animationListener(Animation alphaAnimation) {
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(!isPlay){
					mMediaManager.playSound(R.raw.guide_bgm ,GuideAnimationActivity.this);
					isPlay = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Every fade-in end moves to the title step, including the final background
				// fade-in, which reaches textVisiable's last-page branch because textNum is then
				// 5.
				textVisiable();
			}
		});
	}
	/**
	 * 文字和背景显示动画监听
	 * @param translateAnimation
	 */
	private void animationTextVisiableListener(Animation translateAnimation) {
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Title slide-in end starts the fade-out of image and title.
				imageGone();
			}
		});
	}
	/**
	 * 渐变消失动画监听
	 * @param goneAnimation
	 */
	private void animationGoneListener(Animation goneAnimation) {
		goneAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Fade-out end loops back to show the next image.
				imageVisiable();
			}
		});
	}

	/**
	 * 最后一页背景和文字显示动画监听
	 * @param translateAnimation
	 */
	private void animationMediaListener(Animation translateAnimation) {
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// End of the whole guide: the music stops before either the enter button shows or
				// the activity closes.
				stopMedia(2);
				if(!isFromAbout){
					mImgEnter.setVisibility(View.VISIBLE);
				}else{
					CommonActivityManager.getActivityManager().popActivity(mContex);
				}
			}
		});
	}

	/**
	 * 图片显示
	 */
	@SuppressWarnings("deprecation")
	private void imageVisiable() {
		// The else branch does not increment imageNum, and it is reached only once because its
		// fade-in leads to textVisiable's last-page branch, which does not return here.
		if (imageNum < 5) {
			alphaAnimation = AnimationUtils.loadAnimation(this,
					R.anim.guide_alpha_anim);
			iv_i.setImageResource(ivs[imageNum]);
			iv_i.setAnimation(alphaAnimation);
			// Hidden until its slide-in step; textVisiable makes it visible again.
			iv_t.setVisibility(View.INVISIBLE);
			animationListener(alphaAnimation);
			imageNum++;
		} else {
			// Last page: both step views are removed from layout and the frame background itself
			// fades in.
			iv_t.setVisibility(View.GONE);
			iv_i.setVisibility(View.GONE);
			fl.setBackgroundResource(R.drawable.guide_enter);
			alphaAnimation = AnimationUtils.loadAnimation(this,
					R.anim.guide_alpha_anim);
			fl.setAnimation(alphaAnimation);
			animationListener(alphaAnimation);
		}
	}

	/**
	 * 文字显示
	 */
	@SuppressWarnings("deprecation")
	private void textVisiable() {
		if (textNum < 5) {
			translateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.guide_translate_anim);
			iv_t.setVisibility(View.VISIBLE);
			iv_t.setImageResource(ivts[textNum]);
			iv_t.setAnimation(translateAnimation);
			animationTextVisiableListener(translateAnimation);
			textNum++;
		} else {
			// Last page: a separate image slides in, and its listener ends the guide instead of
			// starting a fade-out.
			mImglastBg.setVisibility(View.VISIBLE);
			mImglastBg.setImageResource(R.drawable.guide_entert);
			translateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.guide_translate_anim);
			mImglastBg.setAnimation(translateAnimation);
			animationMediaListener(translateAnimation);
		}
	}

	/**
	 * 图片和文字消失
	 */
	@SuppressWarnings("deprecation")
	private void imageGone() {
		alphaAnimationGone = AnimationUtils.loadAnimation(this,
				R.anim.guide_alpha_anim_gone);
		// One animation instance is set on both views so image and title fade out together, with
		// one listener attached.
		iv_i.setAnimation(alphaAnimationGone);
		iv_t.setAnimation(alphaAnimationGone);
		animationGoneListener(alphaAnimationGone);
	}
	
	private void judgeIntent() {
		HFConfig config = HFUtil.initConfig();
		Log.e(this.getClass().getSimpleName(),config.getSkipGuide()+"");
		// Stored flag defaulting to true, meaning the guide has not been shown; a config skipGuide
		// of "true" overrides it to not-first.
		boolean isFirst = (Boolean)SpUtilsPublic.get(this,"guideIsFirst",true);
		boolean retIsFirst = isFirst;
		if(config.getSkipGuide().equals("true")){
			retIsFirst = false;
		}
		isFromAbout = getIntent().getBooleanExtra(ISFROMABOUT, false);
		// First show: the about flag is forced false so the guide ends at login, and the flag is
		// stored false so later launches skip the guide.
		if(retIsFirst){
			isFromAbout=false;
			SpUtilsPublic.put(this,"guideIsFirst",false);
		}else{
			// Not first and not from about: go to splash and pop this activity.
			if(!isFromAbout){
				startActivity(new Intent(this,SplashActivity.class));
				CommonActivityManager.getActivityManager().popActivity(this);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the music and pops this activity; false is returned for every key, so the
		// event is reported as not handled.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			stopMedia(3);
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false; 
	}
	
	private void stopMedia(int i) {
		Log.e("GuideAnimationActivity", "i=========" + i + "isPlay====" + isPlay);
		if (isPlay) {
			if (mMediaManager != null) {
				Log.e("GuideAnimationActivity", "mMediaManager != null");
				mMediaManager.stopSound();
			}
			isPlay = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checks the player's own state rather than isPlay, so sound still playing is stopped even
		// if the flag is out of step.
		if (mMediaManager.isPlaying()) {
			mMediaManager.stopSound();
			isPlay = false;
		}
	}
}
