/*
 * Shows a two-page swipe guide on a ViewPager, with a start button shown only on the last page
 * that clears login state and opens login. At the start of initView, judgeIntent applies the same
 * first-run check as the animated guide: on a first run it records that the guide was shown, and
 * otherwise, unless opened from about, it redirects to SplashActivity. The inner adapter serves a
 * fixed list of pre-built full-screen ImageViews, and this activity listens for page changes to
 * toggle the button.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtilsPublic;

import java.util.ArrayList;
import java.util.List;

public class GulideActicity extends HFBaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<View> viewList;

    private int[] imageIdArray;
    private ImageButton btn_star;

    /**
     * Intent extra read by judgeIntent; a first run forces it to false.
     */
    public static String ISFROMABOUT = "isFromAbout";

    boolean isFromAbout = false;

    @Override
    public int layoutResID() {
        return R.layout.gulide_activity;
    }

    @Override
    public void initView() {
        // Runs before the views are looked up, and setup continues even after a redirect to
        // splash.
        judgeIntent();
        getTitleBar().setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        btn_star = (ImageButton) findViewById(R.id.guide_ib_start);
        // Does not consult isFromAbout; it always clears login state, opens login and pops this
        // activity.
        btn_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转达下一个页面
                MyUserUtil.setLogin(GulideActicity.this, false);
                Intent intent = new Intent(GulideActicity.this, LoginActivity.class);
                startActivity(intent);
                CommonActivityManager.getActivityManager().popActivity(GulideActicity.this);
            }
        });

        // 加载ViewPager中的图片
        imageIdArray = new int[]{ R.drawable.guilde1, R.drawable.guilde2};
        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // One full-screen ImageView per drawable, added in array order, so array index equals page
        // position.
        int length = imageIdArray.length;
        for (int i = 0; i < length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setBackgroundResource(imageIdArray[i]);
            viewList.add(iv);
        }

        GuidePageAdapter pageAdapter = new GuidePageAdapter(viewList);
        viewPager.setAdapter(pageAdapter);
        // Registers this activity, so onPageSelected controls the start button.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The last index is length - 1; with two drawables, page 1 shows the button and page 0
        // hides it. Before any page change, its visibility comes from the layout.
        if (position == imageIdArray.length - 1) {
            btn_star.setVisibility(View.VISIBLE);
        } else {
            btn_star.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Wraps views built in advance: instantiateItem adds the view at the position and returns that
     * same view as the page key, isViewFromObject compares by identity, and destroyItem removes it
     * from the container.
     */
    public class GuidePageAdapter extends PagerAdapter {

        private List<View> viewList;

        public GuidePageAdapter(List<View> views) {
            viewList = views;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            if (viewList != null) {
                return viewList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }
    }

    private void judgeIntent() {
        HFConfig config = HFUtil.initConfig();
        Log.e(this.getClass().getSimpleName(),config.getSkipGuide()+"");
        boolean isFirst = (Boolean)SpUtilsPublic.get(this,"guideIsFirst",true);
        boolean retIsFirst = isFirst;
        // The config value is compared as a string, so only exactly "true" skips the first-run
        // guide.
        if(config.getSkipGuide().equals("true")){
            retIsFirst = false;
        }
        isFromAbout = getIntent().getBooleanExtra(ISFROMABOUT, false);
        // First run: the about flag is cleared and the stored flag set false; otherwise, unless
        // from about, the user goes to splash and this activity is popped.
        if(retIsFirst){
            isFromAbout=false;
            SpUtilsPublic.put(this,"guideIsFirst",false);
        }else{
            if(!isFromAbout){
                startActivity(new Intent(this,SplashActivity.class));
               CommonActivityManager.getActivityManager().popActivity(this);
            }
        }
    }
}
