/*
 * Keeps two lists of photo ids held as strings. pagerImagesList is fixed when the screen starts
 * and backs the pager. selectImagesList is changed by the check box and is what 确定 and back hand
 * on. showPage keeps the box in step with the page being shown. The box listener reads the current
 * pager item to know which id to add or remove. Ids are parsed to int only where a download URL is
 * built or the photos are sent to AlbumManager.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AlbumManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.photoView.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片预览: pages through album photos while they are picked for a printed album. With
 * "model" 1 it shows the picked photos ("selectedImage"), with 2 all photos ("allPhotoIds") from
 * "position". The check box picks or drops the shown photo, up to "albumCount". 确定 with exactly
 * albumCount photos adds them to the order "orderId"; back returns the picks under
 * "selectImagesList" with RESULT_CANCELED.
 */
public class AlbumPhotoPreviewActivity extends HFBaseActivity {

    /**
     * Reads the current item only inside the box listener, after initView has assigned this field.
     */
    private ViewPager mViewPager;
    private CheckBox mSelectBox;
    /**
     * The photos picked so far; it is returned on back and sent on 确定.
     */
    private ArrayList<String> selectImagesList = new ArrayList<>();
    /**
     * The ids the pager pages through; it is not changed after initView, so dropping a pick leaves
     * its page in place.
     */
    private List<String> pagerImagesList = new ArrayList<>();
    private int albumCount;
    private String orderId;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_photo_preview;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        Intent intent = getIntent();
        int model = intent.getIntExtra("model", 0);
        albumCount = intent.getIntExtra("albumCount", 0);
        orderId = intent.getStringExtra("orderId");
        // The "selectedImage" extra is required in every mode, because addAll on a null list
        // throws.
        selectImagesList.addAll((List<String>) intent.getSerializableExtra("selectedImage"));
        int position = 0;
        // In mode 1 the pager gets a copy of the picks at launch. Dropping a photo keeps its page,
        // so the user can check it again. Any other mode value than 1 or 2 leaves the pager empty.
        if (model == 1) {
            pagerImagesList.addAll(selectImagesList);
        } else if (model == 2) {
            pagerImagesList.addAll((List<String>) intent.getSerializableExtra("allPhotoIds"));
            position = intent.getIntExtra("position", 0);
        }
        mSelectBox = (CheckBox) findViewById(R.id.album_photo_preview_check);
        mSelectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already flipped its state when onClick runs, so "not checked"
                // means the user just dropped this photo.
                String current = pagerImagesList.get(mViewPager.getCurrentItem());
                if (!mSelectBox.isChecked()) {
                    selectImagesList.remove(current);
                } else if (selectImagesList.size() >= albumCount) {
                    mSelectBox.setChecked(false);
                    T.showShort(AlbumPhotoPreviewActivity.this, "最多选择" + albumCount + "张照片");
                } else {
                    selectImagesList.add(current);
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.album_photo_preview_pager);
        mViewPager.setAdapter(new PhotoPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // showPage is also called directly so the title and box are set even when setCurrentItem
        // leaves the page unchanged, as it does for position 0.
        mViewPager.setCurrentItem(position);
        showPage(position);
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getRightTvLin("确定", 16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order needs exactly albumCount photos; fewer are refused here, and more
                // cannot be picked.
                if (selectImagesList.size() != albumCount) {
                    T.showShort(AlbumPhotoPreviewActivity.this, "请选择" + albumCount + "张照片");
                    return;
                }
                List<Integer> photos = new ArrayList<>();
                for (String id : selectImagesList) {
                    // Ids must be decimal strings, because parseInt throws NumberFormatException
                    // on anything else.
                    photos.add(Integer.parseInt(id));
                }
                // Event 191 closes this screen and the select screen once the photos are added.
                AlbumManager.getInstance(AlbumPhotoPreviewActivity.this).addPhotos(orderId, photos);
            }
        });
    }

    private void showPage(int position) {
        // Guards an empty pager list, where position 0 has no photo and the title is left as it
        // was.
        if (position < pagerImagesList.size()) {
            // The title counts from 1: position 2 of 10 photos shows "3/10".
            setTitleText((position + 1) + "/" + pagerImagesList.size());
            mSelectBox.setChecked(selectImagesList.contains(pagerImagesList.get(position)));
        }
    }

    @Override
    public void onBackPressed() {
        // The picks go back even though the result code is RESULT_CANCELED, so the caller can take
        // over any changes made on this screen.
        Intent data = new Intent();
        data.putStringArrayListExtra("selectImagesList", selectImagesList);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, loaded from a URL built from the photo id at screen
            // resolution.
            PhotoView photoView = new PhotoView(AlbumPhotoPreviewActivity.this);
            String url = ResManager.getDownLoadUrl(ResUrlType.BABY_GET, Integer.parseInt(pagerImagesList.get(position)),
                    HFUtil.getScreenResolutionWidth(), HFUtil.getScreenResolutionHeight());
            ImageLoader.getInstance().displayImage(url, photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, which isViewFromObject matches
            // by identity.
            container.removeView((View) object);
        }
    }
}
