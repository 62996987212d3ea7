/*
 * Shows a swipeable full-screen preview of album photos, each identified by a numeric id string.
 * The user ticks or unticks each photo, and the ticked ones are saved through AlbumManager.
 * onCreate reads the intent extras into the mode, the selection and the grid items, fills
 * pagerImagesList from them, then builds the views, the adapter and the listeners in that order.
 * The page-change listener keeps strCurrent and the "n/total" title in step with the visible page,
 * and the checkbox listener adds strCurrent to selectImagesList or removes it. The back button and
 * the back key both return the current selection as the activity result.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.dao.AlbumManager;
import com.evtenor.model.AlbumGridItem;
import com.evtenor.model.AlbumPhotos;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.SystemBarTintManager;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.new_select_photo.MutipleTouchViewPager;
import com.evtenor.view.new_select_photo.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册管理-照片预览
 */
public class AlbumZonePreviewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout bv_back_lh;
    private TextView tv_title_vb,saveTv;
    private MutipleTouchViewPager mViewPager;

    private CheckBox cb_select_photo;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Replaced in onCreate by the list passed in the intent. It is then shared by the page
     * listener, the checkbox listener, the save action and the returned result.
     */
    private List<String> selectImagesList = new LinkedList<>(); //存放选择的照片集合
    private List<String> pagerImagesList = new LinkedList<>(); //viewPager显示的照片集合
    /**
     * Id of the page now shown; the checkbox listener adds or removes exactly this value. It is
     * set by onPageSelected, and for the first page by onCreate (model 2) or instantiateItem
     * (model 1).
     */
    private String strCurrent;

    private RelativeLayout mHeadBar,mStatusBar,mTitleLin;

    /**
     * Only used by destroyItem as a holder for the page being removed.
     */
    private ImageView view = null;

    /**
     * Rewritten each time a page is created and passed to the download URL as the requested size.
     */
    private int width, height; //获取显示的分辨率

    private DisplayImageOptions dio;
    private ProgressBar loadbar;

    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, ImageView> bmMap = new HashMap<Integer, ImageView>();

    /**
     * Rebuilt from scratch on every save click.
     */
    private List<AlbumPhotos> savePhotos = new ArrayList<>();
    private List<AlbumGridItem> mGirdList = new ArrayList<>();
    private AlbumManager mManager;
    /**
     * Static, so it belongs to the class rather than one activity instance; it is replaced on each
     * launch in model 2.
     */
    private static List<String> allPhotoIds = new LinkedList<>();
    /**
     * model 1 pages through the passed selection only; model 2 pages through allPhotoIds starting
     * at gvPosition. Any other value leaves the pager empty.
     */
    private int model, gvPosition, albumCount, schoolId, folderId, classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_zone_preview);
        if (getIntent() != null) {
            model = getIntent().getIntExtra("model", 0);
            // The list from the extra becomes the selection itself, so later ticks edit that list
            // and it is sent back unchanged in type.
            selectImagesList = (List<String>) getIntent().getSerializableExtra("selectedImage");
            mGirdList = (List<AlbumGridItem>)getIntent().getSerializableExtra("mGirdList");
            albumCount = getIntent().getIntExtra("albumCount",0);
            schoolId = getIntent().getIntExtra("schoolId",0);
            folderId = getIntent().getIntExtra("folderId",0);
            classId = getIntent().getIntExtra("classId",0);
            // Example: model 2, position 3 and ten ids give ten pages opening on the fourth, with
            // the title "4/10".
            if (model == 1) {
                pagerImagesList.addAll(selectImagesList);
            } else if (model == 2) {
                gvPosition = getIntent().getIntExtra("position", 0);
                allPhotoIds = (List<String>) getIntent().getSerializableExtra("allPhotoIds");
                pagerImagesList.addAll(allPhotoIds);
            }
        } else {
            // Without an intent the activity closes instead of building its pages.
            finish();
        }
        Log.e("PhotoPreviewActivity", pagerImagesList.size() + "=========" + pagerImagesList.toString());
        initView();
        data2Views();
        setListener();

        if (model == 2) {
            // When gvPosition is 0 the pager is already on that page, so onPageSelected does not
            // run; the block below syncs strCurrent and the checkbox itself.
            mViewPager.setCurrentItem(gvPosition);
            // 刷新第一次 不走滑动监听
            if (gvPosition == 0) {
                strCurrent = pagerImagesList.get(gvPosition);
                if (selectImagesList.contains(strCurrent)) {
                    // The checkbox listener is already attached, so this also runs it. Checking
                    // adds strCurrent only if absent, and unchecking removes a value that is not
                    // in the list, so the selection is unchanged either way.
                    cb_select_photo.setChecked(true);
                } else {
                    cb_select_photo.setChecked(false);

                }
            }
            Log.e("PhotoPreviewActivity", gvPosition + "");
        }

        // Shared by every page's image load: the same placeholder is shown while loading, for an
        // empty URI and on failure, with memory and disk caching on.
        dio = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.class_social_defult_pic)   //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.class_social_defult_pic) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.class_social_defult_pic) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
    }

    private void initView() {
        mTitleLin = (RelativeLayout) findViewById(R.id.rl_title);
        // The translucent status bar and its tint are applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cr_title_bar_bg);
        }
        bv_back_lh = (LinearLayout) findViewById(R.id.bv_back_lh);
        bv_back_lh.setOnClickListener(this);

        tv_title_vb = (TextView) findViewById(R.id.tv_title_vb);

        saveTv = (TextView) findViewById(R.id.tv_preview_ar);
        saveTv.setOnClickListener(this);

        cb_select_photo = (CheckBox) findViewById(R.id.cb_select_photo);

        mViewPager = (MutipleTouchViewPager) findViewById(R.id.id_viewpager);
        loadbar = (ProgressBar) findViewById(R.id.loadbarphoto);
    }

    /**
     * 使能 沉浸式状态栏
     * 目前支持在 Android 4.4 以上版本使用
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void data2Views() {
        mManager = AlbumManager.getInstance(this);
        if (model == 1) {
            // Model 1 always opens on the first selected photo, so the title starts at "1/total".
            tv_title_vb.setText("1/" + selectImagesList.size());
        } else if (model == 2) {
            // 1 + gvPosition is added as numbers before the string is joined, so gvPosition 2 with
            // five ids gives "3/5", not "12/5".
            tv_title_vb.setText(1 + gvPosition + "/" + pagerImagesList.size());

        }
        // The adapter keeps a reference to pagerImagesList rather than a copy, so its page count
        // follows that list.
        pagerAdapter = new ViewPagerAdapter(pagerImagesList);
        mViewPager.setAdapter(pagerAdapter);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Both modes do the same thing here. Only model 2 logs the new index.
                if (model == 1) {
                    strCurrent = pagerImagesList.get(i);
                    tv_title_vb.setText(1 + i + "/" + pagerImagesList.size());
                } else if (model == 2) {
                    strCurrent = pagerImagesList.get(i);
                    tv_title_vb.setText(1 + i + "/" + pagerImagesList.size());
                    Log.e("PhotoPreviewActivity", i + "");
                }
                // When the selection is null or empty, the checkbox keeps whatever state it had.
                if (selectImagesList != null && !selectImagesList.isEmpty()) {
                    if (selectImagesList.contains(strCurrent)) {
                        cb_select_photo.setChecked(true);
                    } else {
                        cb_select_photo.setChecked(false);

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Also fires when the code calls setChecked, not only on user taps.
        cb_select_photo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps each id in the selection at most once, so remove
                    // below clears it fully.
                    if (!selectImagesList.contains(strCurrent)) {
                        selectImagesList.add(strCurrent);
                    }


                } else {
                    selectImagesList.remove(strCurrent);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Result code 0 carries the possibly edited selection back to the caller under
            // "selectImagesList".
            case R.id.bv_back_lh:
                Intent data = new Intent();
                data.putExtra("selectImagesList", (Serializable) selectImagesList);
                setResult(0, data);
                finish();
                break;
            case R.id.tv_preview_ar:
                // The save logic is handed to the application object as a Runnable rather than run
                // inline.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectImagesList.size() != 0){
                            savePhotos.clear();
                            // Each grid item whose path equals a selected id becomes one
                            // AlbumPhotos. Example: selection ["12","40"] and grid paths
                            // "12","33","40" give two photos with ids 12 and 40. The path must be
                            // a decimal integer string, or parseInt throws NumberFormatException.
                            for (AlbumGridItem item : mGirdList){
                                for (String str : selectImagesList){
                                    if (item.getPath().equals(str)){
                                        AlbumPhotos photo = new AlbumPhotos();
                                        photo.setPhotoId(Integer.parseInt(item.getPath()));
                                        photo.setAuthorId(item.getAuthorId());
                                        savePhotos.add(photo);
                                    }
                                }
                            }
                            // An empty result means no selected id matched any grid item path.
                            if (savePhotos.size() != 0){
                                // The matched photos are saved under the classId read from the
                                // intent.
                                mManager.savePhotos(savePhotos,classId);
                            } else {
                                T.showShort(HFApplication.getContext(), "保存图片出错,请重新选择");
                            }
                        } else {
                            T.showShort(AlbumZonePreviewActivity.this, "请选择您想保存的照片");
                        }
                    }
                });

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: returns the selection with result code 0 and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("selectImagesList", (Serializable) selectImagesList);
            setResult(0, intent);
            finish();
        }
        // false is returned for every key, including back, so the event is reported as not
        // consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pager and adapter references along with the map once the activity is
        // destroyed.
        bmMap.clear();
        mViewPager = null;
        pagerAdapter = null;
    }

    /**
     * Builds one ZoomImageView per photo id on demand and discards it when the pager no longer
     * needs it.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        List<String> viewLists = new LinkedList<>();

        public ViewPagerAdapter(List<String> viewLists) {
            // Shares the caller's list, so getCount reflects any later change to pagerImagesList.
            this.viewLists = viewLists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its view, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView view = new ZoomImageView(getApplicationContext());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(otherParams);

            if (model == 1) {
                width = HFUtil.getScreenResolutionWidth();
                height = HFUtil.getScreenResolutionHeight();
                // The id string is parsed as an integer to build the download URL, so a
                // non-numeric id throws here.
                String src = ResManager.getDownLoadUrl(ResUrlType.BABY_GET, Integer.parseInt(viewLists.get(position)), width, height);
                //显示图片
                ImageLoader.getInstance().displayImage(src, view, AlbumZonePreviewActivity.this.dio, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // One progress bar serves all pages, so whichever page reports last
                        // decides whether it is shown.
                        loadbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
                        loadbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadbar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loadbar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }

                });
                Log.e("PhotoViewActivity", viewLists.get(position));
                // 刷新第一次 不走滑动监听
                if (position == 0) {
                    strCurrent = viewLists.get(position);
                    if (selectImagesList.contains(strCurrent)) {
                        cb_select_photo.setChecked(true);
                    } else {
                        cb_select_photo.setChecked(false);
                    }
                }
            }else if (model == 2) {
                width = HFUtil.getScreenResolutionWidth();
                height = HFUtil.getScreenResolutionHeight();
                String src = ResManager.getDownLoadUrl(ResUrlType.BABY_GET, Integer.parseInt(viewLists.get(position)), width, height);
                //显示图片
                ImageLoader.getInstance().displayImage(src, view, AlbumZonePreviewActivity.this.dio, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loadbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
                        loadbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadbar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loadbar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }

                });
            }

            // The container must hold the view before it is returned, since isViewFromObject
            // matches pages by the view itself.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap before removal lets the discarded view stop holding the decoded
            // image.
            view = (ImageView) object;
            view.setImageBitmap(null);
            container.removeView(view);
        }
    }
}
