/*
 * Popup that lists image folders. It finds the first ListView inside the given content view and
 * fills it with rows built in code, each showing a folder's first image through ImageLoader plus
 * its name and count. On a tap it reports the folder and closes. The popup is focusable and closes
 * on outside touches.
 */
package com.evtenor.view.new_select_photo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 图片文件夹列表弹窗。contentView中的ListView列出各文件夹(首张图片、名称、张数)，
 * 点击回调OnImageDirSelected并关闭弹窗。
 */
public class ListImageDirPopupWindow extends PopupWindow {
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View contentView) {
        super(contentView, width, height, true);
        // The background drawable is set together with outside touch so that a touch outside the
        // popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // contentView must contain a ListView; otherwise this is null and setAdapter below throws.
        ListView listView = findListView(contentView);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout item = (LinearLayout) convertView;
                if (item == null) {
                    // 80 dp in pixels, used as the thumbnail side; the row padding is an eighth of
                    // it (10 dp) and the text indent a quarter (20 dp).
                    int size = (int) (80 * parent.getResources().getDisplayMetrics().density);
                    item = new LinearLayout(parent.getContext());
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setPadding(size / 8, size / 8, size / 8, size / 8);
                    ImageView image = new ImageView(parent.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Child order matters: index 0 is the image and index 1 the text, as they are
                    // read back below.
                    item.addView(image, new LinearLayout.LayoutParams(size, size));
                    TextView text = new TextView(parent.getContext());
                    text.setTextColor(0xFF333333);
                    text.setPadding(size / 4, 0, 0, 0);
                    item.addView(text);
                }
                ImageFloder floder = datas.get(position);
                // ImageLoader tags the view with the path, so a recycled row shows only its latest
                // folder's image, not one from an earlier request that finishes late.
                ImageLoader.getInstance().loadImage(floder.getFirstImagePath(), (ImageView) item.getChildAt(0));
                ((TextView) item.getChildAt(1)).setText(floder.getName() + "\n" + floder.getCount() + "张");
                return item;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(datas.get(position));
                }
                // Dismisses after every tap, whether or not a listener is set.
                dismiss();
            }
        });
    }

    /**
     * 弹窗布局里的第一个ListView
     */
    private static ListView findListView(View view) {
        // Depth-first search that checks the view itself and then each child in order, returning
        // the first match or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView listView = findListView(((ViewGroup) view).getChildAt(i));
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
        mImageDirSelected = imageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }
}
