/*
 * Shows a copy of the passed photo paths in a pager of zoomable views and keeps the "n/total"
 * title in step with the page on screen. A delete removes the current path from the local list,
 * broadcasts that index, then either closes the screen or makes the pager rebuild every page so
 * pages and title match the shorter list.
 */
package com.evtenor.view.new_select_photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览待发布的照片，可以删除。Extras: "selectedImage" (the List of file paths) and "position" (the
 * page to open). Deleting a photo dispatches event 42 with its index in the list as the caller
 * holds it at that moment (an Integer), so the caller removes the same index; the screen closes
 * when no photo is left. It sets no result.
 */
public class ShowPhotosActivity extends Activity {
    private List<String> mPhotos;
    private MutipleTouchViewPager mViewPager;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photos);
        // This copy is the only list the screen edits, and remove() works on it whatever list type
        // the extra held.
        mPhotos = new ArrayList<String>((List<String>) getIntent().getSerializableExtra("selectedImage"));
        mTitleTv = (TextView) findViewById(R.id.tv_show_photos_title);
        mViewPager = (MutipleTouchViewPager) findViewById(R.id.vp_show_photos);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView imageView = new ZoomImageView(ShowPhotosActivity.this);
                ImageLoader.getInstance().displayImage("file://" + mPhotos.get(position), imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a delete, so every page shows the photo now at its index.
                return POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // If "position" is 0 the pager is already on that page and no onPageSelected follows, so
        // the title is also set directly below.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        updateTitle();

        findViewById(R.id.tv_show_photos_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_show_photos_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    private void updateTitle() {
        // With 5 photos and the third page showing, getCurrentItem() is 2, so the title reads
        // "3/5".
        mTitleTv.setText((mViewPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    private void deleteCurrent() {
        // The removed index and the dispatched index are the same value, and the event goes out
        // before the empty check, so the caller also drops the last photo.
        int position = mViewPager.getCurrentItem();
        mPhotos.remove(position);
        Event event = new Event(Source.DELETE_PUBLIC_PHOTO);
        event.setObject(position);
        EventCenter.dispatch(event);
        if (mPhotos.isEmpty()) {
            finish();
            return;
        }
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt: deleting index 2
        // of 5 shows the former index-3 photo at index 2, and the title becomes "3/4".
        mViewPager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }
}
