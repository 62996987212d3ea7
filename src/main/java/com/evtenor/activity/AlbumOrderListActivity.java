/*
 * Shows the album order list as five swipeable tabs in a ViewPager, with a PagerSlidingTabStrip on
 * top. onCreate inflates the layout and runs initView, which finds the views, sets the title, may
 * add a photographer-management link based on the user's privilege bits, and builds the fragment
 * list. Only then does initData wire up the adapter, tab strip, tab text colour and page listener.
 * initData depends on the fields initView fills, so the two must run in that order. Tab titles
 * live in the inner adapter and are matched to fragments only by list position.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.activity.fragment.AllAlbumOrderFragment;
import com.evtenor.activity.fragment.CompletedAlbumOrderFragment;
import com.evtenor.activity.fragment.MakingAlbumOrderFragment;
import com.evtenor.activity.fragment.UnSelectAlbumOrderFragment;
import com.evtenor.activity.fragment.UnpaidAlbumOrderFragment;
import com.evtenor.dao.AlbumOrderListManager;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;

public class AlbumOrderListActivity extends FragmentActivity{
	
	private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    private ImageView backImage;
    private AlbumOrderListManager mManager;
	private TextView titleText;
	private TextView mRightText;
	private LinearLayout mRightLl;
    
    /**
     * Fragment order here is the tab order: index i is shown under TITLES[i] in the adapter, so
     * any add, removal or reorder must be mirrored there.
     */
    private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_order_list);
        initView();
        initData();
    }
    
    /**
     * 初始化
     */
	public void initView(){
    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.viewPager);
        backImage= (ImageView) findViewById(R.id.hf_base_btn_sliding);
        
        titleText= (TextView) findViewById(R.id.hf_base_text_title);
        titleText.setText("订单管理");
        
        mRightLl = (LinearLayout)findViewById(R.id.hf_base_right_lin);
        mRightText = (TextView)findViewById(R.id.hf_base_text_right);
        // The test below is a bitwise AND, so other bits are ignored: privileges 0x81 passes and
        // 0x01 does not. Only when it passes is the right-hand area made visible and set to open
        // AlbumOrderPhotoGrapherActivity on tap.
        int privileges = MyUserUtil.getUserPrivileges();
        // 具有 0x80 权限时显示摄影师管理入口
        if((privileges & 0x80) != 0) {
        	mRightLl.setVisibility(View.VISIBLE);
        	mRightText.setText("摄影师管理");
        	mRightText.setTextSize(14);
        	mRightText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AlbumOrderListActivity.this, AlbumOrderPhotoGrapherActivity.class);
					startActivity(intent);
				}
        	});
        }
        
        // Each tab gets its own fragment instance, created once per onCreate; the
        // FragmentPagerAdapter hands these same objects to the FragmentManager.
        AllAlbumOrderFragment fragment1 = new AllAlbumOrderFragment();
        UnpaidAlbumOrderFragment fragment2 = new UnpaidAlbumOrderFragment();
        UnSelectAlbumOrderFragment fragment3 = new UnSelectAlbumOrderFragment();
        MakingAlbumOrderFragment fragment4 = new MakingAlbumOrderFragment();
        CompletedAlbumOrderFragment fragment5 = new CompletedAlbumOrderFragment();
        fragmentlist.add(fragment1);
        fragmentlist.add(fragment2);
        fragmentlist.add(fragment3);
        fragmentlist.add(fragment4);
        fragmentlist.add(fragment5);
        
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
       
    }
    
	/**
	 * Holds a colour resource id, not a resolved colour value; changeColor turns it into a colour.
	 */
	private int currentColor = com.evtenor.R.color.cr_title_bar_bg;

    private int dir = +1;

    public void initData(){
    	backImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
    	
        // The adapter keeps a reference to this same fragmentlist, so the list must already be
        // filled by initView before the adapter is created and queried.
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentlist);

        pager.setAdapter(pagerAdapter);

        // Converts 5 dp to pixels for the current screen and truncates the float result; at
        // density 1.5 that is 7.5 px, which becomes 7.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip builds its tabs from the pager's adapter, so the adapter must be set before
        // this call.
        tabs.setViewPager(pager);

        changeColor(currentColor);
        
        setPageChangeListener();
        
    }
    /**
     * 设置标签文字颜色
     * @param newColor
     */
    private void changeColor(int newColor) {

        // Resolves the resource id to a colour, applies it to every tab label, and then records
        // the id in currentColor.
        tabs.setTextColor(getResources().getColor(newColor));
        
        currentColor = newColor;
    }
    
    /**
     * Serves fragments and titles by position. getCount follows the list size, while getPageTitle
     * indexes a fixed array of five titles, so the list must hold no more than five fragments for
     * every position to have a title.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
    	
    	private ArrayList<Fragment> fragmentlist;

        private final String[] TITLES = { "全部", "待付款", "未选片", "待收货", "已完成"};
        
        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentlist) {
            super(fm);
            this.fragmentlist = fragmentlist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return fragmentlist.size();
        }

        @Override
        public Fragment getItem(int position) {
        	return fragmentlist.get(position);          
        }

    }
    
    public void setPageChangeListener(){
    	// All three callbacks have empty bodies, so page changes cause no extra work in this
    	// activity.
    	pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()   
    	{  
    	    @Override  
    	    public void onPageSelected(int index)   
    	    {  
    	    }  
    	       
    	    @Override  
    	    public void onPageScrolled(int arg0, float arg1, int arg2)   
    	    {  
    	    }  
    	       
    	    @Override  
    	    public void onPageScrollStateChanged(int state)   
    	    {  
    	    }  
    	});  
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
