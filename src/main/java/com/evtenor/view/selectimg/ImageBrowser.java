/*
 * Full-screen browser for a list of image paths passed in as "img_list". It shows a ViewPager of
 * zoomable PhotoViews and a thumbnail GridView, kept in step through the shared mIndex. initData
 * builds one PhotoView per path before binding the pager, then setViewBySelectType binds the
 * thumbnail adapter. Tapping a thumbnail moves the pager. The pager's getCount, which ViewPager
 * calls whenever it checks its data, reads the current item back into mIndex and refreshes the
 * thumbnails and the "n/total" counter. The right top button returns the list with RESULT_OK, and
 * the left one closes without a result.
 */
package com.evtenor.view.selectimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageBrowser extends Activity {

    /**
     * Position of the image now shown; Myadapter draws the stroke frame only on this row.
     */
    private int mIndex = 0;
    private ArrayList<String> mImageList = new ArrayList<>();
    private Bitmap mbitmap;
    private Myadapter adapter;
    private ImageView mImageView;

    private View topLeftView;
    private View topRightView;
    private ImageView topLeftIv;
    private TextView title;
    private TextView topRightIv;
    private ImageView cutImagevImageView;
    private ViewPager viewpager;
    private GridView gridView;
    private TextView count;
    private int selectType;
    private List<ImageView> listImageview;

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_layout_left_view:
                    finish();
                    break;
                case R.id.top_layout_right_view:
                    Intent intent = new Intent();
                    // Returns the list as received, under the same "img_list" key.
                    intent.putExtra("img_list", mImageList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case R.id.cut:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_bitmap);
        // initViews must run first, because initData and setupListeners use the views it finds.
        // setupListeners also uses the adapter that initData creates.
        initViews();
        initData();
        setupListeners();
    }

    private void setupListeners() {
        cutImagevImageView.setOnClickListener(mClickListener);
        topLeftView.setOnClickListener(mClickListener);
        topRightView.setOnClickListener(mClickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The counter is 1-based: tapping position 2 of 5 images shows "3/5".
                count.setText((position + 1) + "/" + mImageList.size());

                viewpager.setCurrentItem(position);
                mIndex = position;
                adapter.setAdapter(mImageList);
                // Makes the grid rebuild every row, so the stroke moves to the new mIndex.
                adapter.notifyDataSetInvalidated(); // 刷新缩略图列表
            }
        });
    }

    private void initData() {
        adapter = new Myadapter();
        // Precondition: the intent must carry "img_list", because its size is read without a null
        // check.
        mImageList = getIntent().getStringArrayListExtra("img_list");
        listImageview = new ArrayList<>();

        for (int i = 0; i < mImageList.size(); i++) {
            String url = mImageList.get(i);
            url = UriUtil.CheckUri(url);
            PhotoView imageView = new PhotoView(this);
            setImageView(imageView, url);
            listImageview.add(imageView);
        }
        // The pager is bound only after listImageview is filled, since getCount and
        // instantiateItem read it.
        viewpager.setAdapter(pagerAdapter);

        selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, 0);
        setViewBySelectType();
    }

    private void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        topLeftView = findViewById(R.id.top_layout_left_view);
        topRightView = findViewById(R.id.top_layout_right_view);
        cutImagevImageView = (ImageView) findViewById(R.id.cut);
        count = (TextView) findViewById(R.id.geshu);

        topLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        title.setText("图片浏览");
        topRightIv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_iv);
        topRightIv.setText(R.string.photo_finish);

        gridView = (GridView) findViewById(R.id.browsegridview);

    }

    private void setViewBySelectType() {

        // For any non-empty list, the cut button is hidden unless the mode is multi-choice. The
        // default select type 0 counts as not multi-choice.
        if (mImageList.size() > 0 && selectType != MediaChooserUtil.SELECT_TYPE_MUTI_CHOICE) {
            cutImagevImageView.setVisibility(View.GONE);
        }

        if (mImageList != null && mImageList.size() > 0) {
            String file = mImageList.get(0);
            count.setText("1" + "/" + mImageList.size());
            // saveBefore decodes the first image at half size into mbitmap.
            mbitmap = saveBefore(file);
            adapter.setAdapter(mImageList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }

    private void setImageView(final ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the view shows a fixed placeholder drawable. The other callbacks
                // leave the view to ImageLoader.
                imageView.setImageResource(R.drawable.zhx_icon);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    public class Myadapter extends BaseAdapter {
        List<String> list = new ArrayList<>();
        Bitmap bm = null;

        /**
         * Replaces the list by reference, not by copy; callers pass mImageList itself.
         */
        public void setAdapter(List<String> path) {
            this.list = path;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the path's hash, so equal paths share an id.
            return list.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.selected_Imageview);
                holder.stroke = (ImageView) convertView.findViewById(R.id.stroke);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows must set GONE explicitly, or a stale highlight from an earlier
            // position would stay visible.
            if (mIndex == position) {
                System.out.println("mindex--------" + position + "------position------" + mIndex);

                holder.stroke.setVisibility(View.VISIBLE);
            } else {
                holder.stroke.setVisibility(View.GONE);
            }

            String url = list.get(position);
            url = UriUtil.CheckUri(url);
            // The image is reloaded on every bind, so a recycled row's old picture is replaced by
            // the new path's.
            setImageView(holder.imageView, url);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView stroke;
        }
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        // Each page's key object is the PhotoView itself, so this identity check matches it to its
        // view.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // On page index 3 of 6 images, the counter reads "4/6".
            mIndex = viewpager.getCurrentItem();
            adapter.setAdapter(mImageList);
            adapter.notifyDataSetChanged();

            int index = 1 + viewpager.getCurrentItem();
            count.setText(index + "/" + listImageview.size());
            return listImageview.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listImageview.get(position));
        }

        // Adds the prebuilt PhotoView for this position and returns it as the page key;
        // destroyItem removes the same view.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listImageview.get(position));
            return listImageview.get(position);
        }

    };

    // 缩放
    public static Bitmap saveBefore(String filePath) {
        // Two-pass decode: the first pass with inJustDecodeBounds reads only the size into opts
        // without allocating pixels, and the second pass decodes the pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只描边，不读取数据
        BitmapFactory.decodeFile(filePath, opts);

        opts.inJustDecodeBounds = false;// 读取图片数据
        int hh = (int) (opts.outHeight / 200f);

        // A sample size of 2 halves both width and height, so a 4000×3000 photo decodes to
        // 2000×1500, a quarter of the pixels.
        opts.inSampleSize = 2;
        return BitmapFactory.decodeFile(filePath, opts);
    }
}
