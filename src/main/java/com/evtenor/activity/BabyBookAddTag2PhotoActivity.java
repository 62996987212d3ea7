/*
 * Lets the user pick tags for one photo and submit them, with a way to create a new tag along the
 * way. The photo id arrives as an intent extra, and the tag list is requested in initData. The tag
 * list and its tap-to-toggle chips are built when the EventCenter returns the list. Selection
 * state lives on the BabyBookTagModel objects themselves. The "done" button reads that state and
 * sends the selected ids, and the activity finishes once the success event comes back.
 */
package com.evtenor.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyBookCreateTagParse;
import com.evtenor.event.parse.BabyBookGetTagParse;
import com.evtenor.event.parse.BabyBookSetPhotoTagParse;
import com.evtenor.model.BabyBookTagModel;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:宝宝书，添加标签
 */

public class BabyBookAddTag2PhotoActivity extends HFBaseActivity implements View.OnClickListener,EventUpdateListener {

    /**
     * Not read anywhere in the code shown.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Application context, used both for dp conversion and as the context of every tag TextView
     * built here.
     */
    private Context mContext = HFApplication.getContext();

    private LinearLayout mlinRight;
    private FlowLayout flowLayout;

    /**
     * Holds one model per view in flowLayout, so the view count matches this list's size. The
     * CREATE_TAG_SUCCESS insert index depends on that match.
     */
    private List<BabyBookTagModel> babyTagList = new ArrayList<>();

    private BabyBookCreateTagParse mBabyBookCreateTagParse;
    private BabyBookGetTagParse mBabyBookGetTagParse;
    private BabyBookSetPhotoTagParse mBabyBookSetPhotoTagParse;

    /**
     * Holds at most the single id from the intent, wrapped in a list because the set-tag request
     * takes a list.
     */
    private List<Integer> photoIds = new ArrayList<>() ;
    /**
     * Rebuilt from scratch on each "done" tap, so it never carries ids from an earlier tap.
     */
    private List<Integer> tagIds = new ArrayList<>();

    @Override
    public int layoutResID() {
        return R.layout.activity_babybook_add_tag2photo;
    }

    @Override
    public void initView() {
        setTitleText("添加标签");

        // These three registrations are removed one-for-one in onDestroy. A source added here also
        // needs removing there.
        EventCenter.addEventUpdateListener(Source.SET_PHOTO_TAG_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.BABY_BOOK_TAG_RETURN,this);
        EventCenter.addEventUpdateListener(Source.CREATE_TAG_SUCCESS,this);

        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        // Stays hidden until the first tag list has been laid out.
        flowLayout.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        mBabyBookSetPhotoTagParse = BabyBookSetPhotoTagParse.getInstance(this);
        mBabyBookGetTagParse = BabyBookGetTagParse.getInstance(this);
        mBabyBookCreateTagParse = BabyBookCreateTagParse.getInstance(this);

        // A missing extra yields the default 0, which is treated as an invalid id.
        int id = getIntent().getIntExtra("photoId",0);
        if (id==0) {
            T.showShort(HFApplication.getContext(), "照片id有误,请返回重试");
            finish();
        } else {
            photoIds.add(id);
        }
        mlinRight = getRightTvLin("完成", 18.0F);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collect only tags whose model was toggled to selected by a chip tap.
                tagIds.clear();
                for (BabyBookTagModel tagModel : babyTagList) {
                    if (tagModel.isSelected()) {
                        tagIds.add(tagModel.getTagId());
                    }
                }
                // Nothing selected: warn and send no request.
                if (tagIds.size()==0) {
                    T.showShort(HFApplication.getContext(), "请选择要给照片添加的标签");
                    return;
                }
                mBabyBookSetPhotoTagParse.babyBookSetPhotoTag(photoIds,tagIds);
            }
        });
        // The reply comes back through update() as BABY_BOOK_TAG_RETURN.
        mBabyBookGetTagParse.babyBookGetTag(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void update(Event event) {
        // Each branch does its view work inside runOnUiThread.
        switch (event.getId()) {
            case Source.CREATE_TAG_SUCCESS:
                // A newly created tag is inserted before the last view in the layout
                final BabyBookTagModel newTag = (BabyBookTagModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Chips are 20dp tall with wrap-content width, 5dp side margins and 10dp
                        // side padding. The same values are used in the list branch.
                        int height = ViewUtils.dip2px(mContext, 20);
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, height);
                        layoutParams.setMargins(ViewUtils.dip2px(mContext, 5), 0, ViewUtils.dip2px(mContext, 5), 0);

                        final TextView tv = new TextView(mContext);
                        tv.setPadding(ViewUtils.dip2px(mContext, 10), 0, ViewUtils.dip2px(mContext, 10), 0);
                        tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_date));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        tv.setText(newTag.getTagName());
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setLines(1);
                        tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any tag arriving through this branch with id 0 does nothing when
                                // tapped. Here no dialog is offered.
                                if (newTag.getTagId()!=0) {
                                    if (newTag.isSelected()) {
                                        tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_date));
                                        tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                                        newTag.setSelected(false);
                                    } else {
                                        tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_white));
                                        tv.setBackgroundResource(R.drawable.baby_book_tag_o_bg);
                                        newTag.setSelected(true);
                                    }
                                }
                            }
                        });
                        // Say the list holds 3 real tags plus the create entry, giving 4 views.
                        // The index is 4 - 1 = 3, so the new chip goes before the create entry.
                        // Adding the model right after keeps size equal to the view count, so the
                        // next insert also lands second to last. The model itself is appended at
                        // the list's end, so list order and view order differ. Only selection
                        // state is read from the list, so the order mismatch does no harm.
                        flowLayout.addView(tv, babyTagList.size() - 1, layoutParams);
                        babyTagList.add(newTag);
                    }
                });
                break;
            case Source.BABY_BOOK_TAG_RETURN:
                // Replaces the list reference outright. Selections made on the old models are
                // dropped along with them.
                babyTagList = (List<BabyBookTagModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the old chips so a repeated reply rebuilds the layout instead of
                        // duplicating it.
                        flowLayout.removeAllViews();
                        for (BabyBookTagModel tag : babyTagList) {
                            int height = ViewUtils.dip2px(mContext, 20);
                            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
                            layoutParams.setMargins(ViewUtils.dip2px(mContext, 5), 0, ViewUtils.dip2px(mContext, 5), 0);

                            final TextView tv = new TextView(mContext);
                            tv.setPadding(ViewUtils.dip2px(mContext, 10), 0, ViewUtils.dip2px(mContext, 10), 0);
                            tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(),R.color.baby_image_date));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                            tv.setText(tag.getTagName());
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tv.setLines(1);
                            tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tag with id 0 is the create entry. Tapping it opens a name
                                    // dialog instead of toggling selection.
                                    if (tag.getTagId()!=0) {
                                        // Toggling flips both the model's flag and the chip's
                                        // look: grey background and colour when off, orange
                                        // background and white text when on.
                                        if (tag.isSelected()) {
                                            tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(),R.color.baby_image_date));
                                            tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                                            tag.setSelected(false);
                                        } else {
                                            tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(),R.color.cr_white));
                                            tv.setBackgroundResource(R.drawable.baby_book_tag_o_bg);
                                            tag.setSelected(true);
                                        }
                                    } else {
                                        new DialogUtil(BabyBookAddTag2PhotoActivity.this).customEditDialog("新建标签", "创建", "取消",2 ,new DialogUtil.ClickEditYes() {
                                            @Override
                                            public void onClickEditYes(String string) {
                                                // The created tag is delivered later as
                                                // CREATE_TAG_SUCCESS, which adds its chip.
                                                mBabyBookCreateTagParse.createTag(string);
                                            }
                                        }, new DialogUtil.ClickNo() {
                                            @Override
                                            public void onClickNo() {

                                            }
                                        });
                                    }
                                }
                            });
                            // Appended in list order, so view i matches babyTagList[i] until a
                            // created tag is added.
                            flowLayout.addView(tv, layoutParams);
                        }
                        flowLayout.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case Source.SET_PHOTO_TAG_SUCCESS:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "添加标签成功");
                        // Closing here is the only exit after a successful submit. No result is
                        // passed back to the caller.
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the same three sources added in initView, so this destroyed activity gets no
        // further events.
        EventCenter.removeListener(Source.SET_PHOTO_TAG_SUCCESS, this);
        EventCenter.removeListener(Source.BABY_BOOK_TAG_RETURN, this);
        EventCenter.removeListener(Source.CREATE_TAG_SUCCESS, this);
    }
}
