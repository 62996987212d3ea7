/*
 * Shows the image URIs passed in the "img_list" extra in a grid, lets the user pick some, then
 * sends the picks in order to ImageBrowser. Each URI is wrapped in an ImageVO whose index is 0
 * while unpicked and otherwise is its 1-based place in choosedList. The grid adapter's click
 * handlers keep choosedList and these indexes in step and refresh both adapters. Select type 18
 * allows one pick and leaves the bottom preview hidden. Other types allow picks while choosedList
 * plus MyUserUtil.getPhotoCounts() stays under 6, shown in the bottom strip through BitmapAdapter.
 */
package com.evtenor.view.selectimg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.activity.R;
import com.evtenor.utils.MyUserUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SelectImgGridViewActivity extends Activity implements View.OnClickListener {

    private TextView titleTv;
    private TextView rightIv;
    private ImageView backIv;
    /* 主gridview */
    private GridView gridviwe;
    /* 返回局部视图 */
    private View topLeftView;
    /* 底部预览布局 */
    private LinearLayout bottomGallary;
    /* 底部GridView */
    private GridView selectGridView;
    /* 预览控件数量 */
    private TextView selectedCount;
    /* 下一步布局按钮 */
    private View topRightView;

    private MyAdapter adapter;
    private BitmapAdapter bitmapAdapter;

    private int selectType;
    /* 被选中的数组对象 */
    ArrayList<ImageVO> choosedList = new ArrayList<ImageVO>();

    List<ImageVO> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_img_gridview_layout);

        // initview must come first, because initData and addListtner both use the views it looks
        // up.
        initview();
        initData();
        addListtner();


    }

    /*
     * 添加监听
     */
    private void addListtner() {
        topLeftView.setOnClickListener(mClickListener);
        topRightView.setOnClickListener(mClickListener);
    }

    private void initData() {

        selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, -1);

        // The bottom preview strip and its counter are made visible for every type except 18.
        if (selectType != 18) {
            bottomGallary.setVisibility(View.VISIBLE);
        }

        adapter = new MyAdapter();
        bitmapAdapter = new BitmapAdapter();

        selectGridView.setAdapter(bitmapAdapter);

        ArrayList<String> list = getIntent().getStringArrayListExtra("img_list");

        // list2MyList always assigns a fresh list, even for a null or empty extra, so
        // setAdapterData never receives null and the grid simply shows no cells.
        list2MyList(list);
        adapter.setAdapterData(mImageList);

        gridviwe.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /*
     * 控件初始化initview
     */
    private void initview() {

        topLeftView = findViewById(R.id.top_layout_left_view);
        topRightView = findViewById(R.id.top_layout_right_view);
        selectGridView = (GridView) findViewById(R.id.selectGridView);
        selectedCount = (TextView) findViewById(R.id.selected_count);
        bottomGallary = (LinearLayout) findViewById(R.id.bottomgallary);

        gridviwe = (GridView) findViewById(R.id.select_img_gridview);
        titleTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        titleTv.setText("图片预览");
        rightIv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_iv);
        rightIv.setText(R.string.photo_next);
        backIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
        backIv.setImageResource(R.drawable.lx_btn_back_normal);


        // Both flags are false, so ImageLoader keeps loading while the bottom strip scrolls or
        // flings; the listener sits on selectGridView, not on the main grid.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
        selectGridView.setOnScrollListener(listener);
    }

    /**
     * Every wrapper starts with index 0, so nothing is picked when the grid first appears.
     */
    private void list2MyList(List<String> list) {
        mImageList = new ArrayList<ImageVO>();
        if (list == null || list.size() == 0) {
            return;
        }
        for (String string : list) {
            ImageVO vo = new ImageVO();
            vo.uri = string;
            mImageList.add(vo);
        }
    }

    /**
     * index 0 means unpicked; any other value is the item's position in choosedList plus one.
     * Neither equals nor hashCode is overridden, so list removal and getItemId work by object
     * identity.
     */
    public class ImageVO {
        int index = 0;
        String uri;
    }

    /**
     * 主内容界面gridview适配器
     */
    public class MyAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        Bitmap bm = null;
        ContentResolver resolver;
        List<ImageVO> imageVos = new ArrayList<ImageVO>();

        public void setAdapterData(List<ImageVO> imageVos) {
            this.imageVos = imageVos;
        }

        public MyAdapter() {
            resolver = getContentResolver();

        }

        public int getCount() {
            return imageVos.size();
        }

        public Object getItem(int position) {
            return imageVos.get(position);
        }

        /**
         * The id comes from the ImageVO's identity hash, not from its position.
         */
        public long getItemId(int position) {
            return imageVos.get(position).hashCode();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled cells reuse the holder stored in their tag, so the findViewById lookups run
            // only when a cell is first inflated.
            if (convertView == null) {
                mInflater = LayoutInflater.from(getApplicationContext());
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.select_img_gv_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewviewview);
                holder.selectorImage = (ImageView) convertView.findViewById(R.id.selector);
                holder.countTV = (TextView) convertView.findViewById(R.id.select_count);
                holder.frameLayout = (RelativeLayout) convertView.findViewById(R.id.FrameLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImageVO mImageVO = imageVos.get(position);
            setImageView(holder, imageVos.get(position).uri);

            // Three bind states. A pick in multi mode shows its number badge, a pick in type 18
            // shows the selector mark instead, and an unpicked item hides both. Each branch sets
            // the badge's visibility, because a recycled cell may still show an earlier item's
            // state.
            if (mImageVO.index != 0 && selectType != 18) {
                holder.countTV.setText("" + mImageVO.index);
                holder.countTV.setVisibility(View.VISIBLE);
            } else if (mImageVO.index != 0 && selectType == 18) {
                holder.countTV.setVisibility(View.GONE);
                holder.selectorImage.setVisibility(View.VISIBLE);
            } else {
                holder.countTV.setVisibility(View.GONE);
                holder.selectorImage.setVisibility(View.GONE);
            }

            final ViewHolder viewHolder = holder;

            // A new listener is set on every bind, because the cell may be recycled for another
            // position; it captures this position's ImageVO and holder.
            if (selectType == 18) {

                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (mImageVO.index == 0) {
                            // Type 18 keeps at most one pick; a second pick only shows a toast and
                            // leaves the list unchanged.
                            if (choosedList.size() >= 1) {
                                Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0461\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                            } else {
                                mImageVO.index = 1;
                                // mImageList is the same list the grid reads, so this adds the
                                // same object as mImageVO.
                                choosedList.add(mImageList.get(position));
                                adapter.notifyDataSetChanged();
                                bitmapAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Deselecting clears this cell's mark directly instead of refreshing
                            // the grid.
                            mImageVO.index = 0;
                            viewHolder.selectorImage.setVisibility(View.GONE);
                            viewHolder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);
                            // The removal matches by object identity, since ImageVO keeps Object's
                            // equals.
                            choosedList.remove(mImageList.get(position));

                            viewHolder.selectorImage.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (mImageVO.index == 0) {
                            // The limit counts new picks plus MyUserUtil.getPhotoCounts(). With 3
                            // picked and a count of 2, 5 < 6, so a fourth pick is allowed and
                            // numbered 4; with 4 picked, 6 is not below 6 and the toast is shown.
                            if (choosedList.size() + MyUserUtil.getPhotoCounts() < 6) {

                                mImageVO.index = choosedList.size() + 1;
                                choosedList.add(mImageVO);

                                viewHolder.imageView.setBackgroundResource(R.drawable.tmoban);
                                // Passes choosedList itself, so after each notify the strip shows
                                // the current picks.
                                bitmapAdapter.setselectData(choosedList);
                                bitmapAdapter.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                                selectedCount.setText(choosedList.size() + "/6");
                            } else {
                                Toast.makeText(getApplicationContext(), "最多选择六张图片", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            viewHolder.selectorImage.setVisibility(View.GONE);
                            viewHolder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);
                            // 移除后，后面已选图片的序号依次前移
                            int start = mImageVO.index - 1;
                            // index is 1-based, so the item sits at index - 1. With A=1, B=2 and
                            // C=3 picked, tapping B removes position 1 and leaves [A, C]. The loop
                            // then turns C's 3 into 2, keeping every index equal to its position
                            // plus one.
                            choosedList.remove(start);
                            for (int i = start; i < choosedList.size(); i++) {
                                choosedList.get(i).index -= 1;
                            }
                            // Reset after the renumbering, because the loop only covers items
                            // still in the list.
                            mImageVO.index = 0;
                            viewHolder.selectorImage.setVisibility(View.GONE);
                            viewHolder.countTV.setVisibility(View.GONE);

                            bitmapAdapter.setselectData(choosedList);
                            bitmapAdapter.notifyDataSetChanged();
                            // Refreshing the grid redraws the shifted badge numbers of the
                            // remaining picks.
                            adapter.notifyDataSetChanged();
                            selectedCount.setText(choosedList.size() + "/6");
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Builds new options on every bind: memory caching on, the old bitmap kept while the new
         * one loads, and EXIF orientation applied. The string returned by UriUtil.CheckUri is what
         * ImageLoader loads.
         */
        private void setImageView(ViewHolder holder, String uri) {
            String mUriString = UriUtil.CheckUri(uri);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(false)
                    .considerExifParams(true).build();

            ImageLoader.getInstance().displayImage(mUriString, holder.imageView, options);
        }

        class ViewHolder {
            ImageView imageView;
            ImageView selectorImage;
            TextView countTV;
            RelativeLayout frameLayout;
        }

    }

    /**
     * Bottom preview strip of picked images. Its list starts as its own empty list and becomes
     * choosedList once setselectData is called. getItem and getItemId return fixed placeholders,
     * so callers must not rely on them.
     */
    public class BitmapAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        ArrayList<ImageVO> list = new ArrayList<ImageVO>();

        public void setselectData(ArrayList<ImageVO> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolders holder;
            if (convertView == null) {
                mInflater = LayoutInflater.from(getApplicationContext());
                holder = new ViewHolders();
                convertView = mInflater.inflate(R.layout.look_bitmap_adapter, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.selected_Imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }

            final ViewHolders viewHolder = holder;

            String uri = list.get(position).uri;
            String mUriString = UriUtil.CheckUri(uri);
            // The placeholder icon is shown when loading starts and when it fails; on success
            // ImageLoader sets the bitmap itself, so the other callbacks are left empty.
            ImageLoader.getInstance().displayImage(mUriString, holder.imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    viewHolder.imageView.setImageResource(R.drawable.zhx_icon);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    viewHolder.imageView.setImageResource(R.drawable.zhx_icon);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });

            return convertView;
        }

        class ViewHolders {
            ImageView imageView;
        }

    }

    /*
     * 监听事件
     */
    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_layout_left_view:
                    finish();
                    break;
                case R.id.top_layout_right_view:
                    // With no pick, a toast is shown and the browser is not opened.
                    if (choosedList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    } else {

                        Intent intent = new Intent(SelectImgGridViewActivity.this, ImageBrowser.class);

                        ArrayList<String> ulists = new ArrayList<String>();

                        // URIs are copied in pick order, so ImageBrowser receives them in their
                        // numbered order.
                        for (ImageVO vo : choosedList) {
                            ulists.add(vo.uri);
                        }

                        intent.putExtra("img_list", ulists);
                        intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
                        // The result for request 36 comes back through onActivityResult below.
                        startActivityForResult(intent, 36);

                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed on whatever its code, but only RESULT_OK closes this screen;
        // otherwise the picks stay in place.
        setResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
