/*
 * Shows the photographer's view of album orders as five tabs in a ViewPager under a
 * PagerSlidingTabStrip, reusing the layout of the customer order list. onCreate runs initView to
 * find the views, set the title and build the fragment list. It then runs initData, which needs
 * those fields, to attach the adapter, tab strip, tab text colour and an empty page listener. Tab
 * titles sit in the inner adapter and are paired with fragments only by list position.
 */
package com.evtenor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.activity.fragment.AllAlbumOrderPhotoGrapherFragment;
import com.evtenor.activity.fragment.CompletedAlbumOrderPhotoGrapherFragment;
import com.evtenor.activity.fragment.MakingAlbumOrderPhotoGrapherFragment;
import com.evtenor.activity.fragment.SendingAlbumOrderPhotoGrapherFragment;
import com.evtenor.activity.fragment.UnSelectAlbumOrderPhotoGrapherFragment;
import com.evtenor.dao.AlbumOrderListManager;

import java.util.ArrayList;

public class AlbumOrderPhotoGrapherActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    private ImageView backImage;
    private AlbumOrderListManager mManager;
    private TextView titleText;
    
    private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with AlbumOrderListActivity, so every view id looked up below must
        // exist in that one layout.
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
        titleText.setText("摄影师订单管理");
        
        AllAlbumOrderPhotoGrapherFragment fragment1 = new AllAlbumOrderPhotoGrapherFragment();
        UnSelectAlbumOrderPhotoGrapherFragment fragment2 = new UnSelectAlbumOrderPhotoGrapherFragment();
        SendingAlbumOrderPhotoGrapherFragment fragment3 = new SendingAlbumOrderPhotoGrapherFragment();
        MakingAlbumOrderPhotoGrapherFragment fragment4 = new MakingAlbumOrderPhotoGrapherFragment();
        CompletedAlbumOrderPhotoGrapherFragment fragment5 = new CompletedAlbumOrderPhotoGrapherFragment();
        // List order sets tab order. Because fragment4 is added before fragment3, the making
        // fragment sits at index 2 under "待制作" and the sending fragment at index 3 under "进行中";
        // changing either these adds or TITLES shifts that pairing.
        fragmentlist.add(fragment1);
        fragmentlist.add(fragment2);
        fragmentlist.add(fragment4);
        fragmentlist.add(fragment3);
        fragmentlist.add(fragment5);
        
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
       
    }
    
    /**
     * A colour resource id, resolved to a real colour only inside changeColor.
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
    	
        // The adapter holds this same list object, so it must already contain all five fragments.
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentlist);

        pager.setAdapter(pagerAdapter);

        // Converts 5 dp to pixels for this screen and truncates to int; at density 2.0 that is 10
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The pager's adapter must be set first, since the strip builds its tabs from it.
        tabs.setViewPager(pager);

        changeColor(currentColor);
        
        setPageChangeListener();
        
    }
    /**
     * 设置标签文字颜色
     * @param newColor
     */
    private void changeColor(int newColor) {

        // The resource id is resolved here and applied to every tab label; currentColor then
        // records the id.
        tabs.setTextColor(getResources().getColor(newColor));
        
        currentColor = newColor;
    }
    
    /**
     * getCount follows the list size, while titles come from a fixed array of five, so the list
     * must not grow past five entries.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
    	
    	private ArrayList<Fragment> fragmentlist;

        private final String[] TITLES = { "全部", "未选片", "待制作", "进行中", "已完成"};
        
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
    	// All three callbacks are empty, so the listener adds no behaviour to page changes.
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
