/*
 * Supplies the three panels of a drop-down filter menu for activities (category, area and date
 * range) and turns the user's picks into EventCenter events. The constructor subscribes to three
 * list-return events, and update() feeds those lists into the category double list and the area
 * list that getView builds, so the panels must exist before the data arrives. Choosing a category
 * also asks GetActivityManager for its sub-categories using the stored city name, and the reply
 * fills the right-hand list. A finished choice dispatches its own event and calls onFilterDone,
 * and the list panels also record their tab position and title in the FilterUrl singleton.
 * removeListeners undoes the constructor's subscriptions.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.dao.model.GetActivityManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.ActivityAreaModel;
import com.evtenor.model.ActivityTimeFillterModel;
import com.evtenor.model.CategoryModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.view.dropdownmenu.adapter.MenuAdapter;
import com.evtenor.view.dropdownmenu.adapter.SimpleTextAdapter;
import com.evtenor.view.dropdownmenu.entity.FilterUrl;
import com.evtenor.view.dropdownmenu.interfaces.OnFilterDoneListener;
import com.evtenor.view.dropdownmenu.interfaces.OnFilterItemClickListener;
import com.evtenor.view.dropdownmenu.typeview.DoubleListView;
import com.evtenor.view.dropdownmenu.typeview.SingleGridView;
import com.evtenor.view.dropdownmenu.typeview.SingleListView;
import com.evtenor.view.dropdownmenu.util.UIUtil;
import com.evtenor.view.dropdownmenu.view.FilterCheckedTextView;
import com.evtenor.view.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述：用于筛选活动
 */
public class DropMenuAdapter implements MenuAdapter, EventUpdateListener {
    private String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    private OnFilterDoneListener onFilterDoneListener;
    // 时间选择器
    private TimePickerView startPvTime;
    /**
     * Lower and upper limits handed to the date picker; both are rebuilt each time timeFilter
     * runs.
     */
    private Calendar startDate, endDate;
    /**
     * Chosen start and end as millisecond values from DateUtils.getSocialClassLongTime; 0 means
     * not chosen, which is also what the reset button restores and what gets sent if the user
     * confirms without picking.
     */
    private long startTime = 0,endTime = 0;
    /**
     * Which text field the shared picker currently writes into, true for start; being a field, its
     * last value survives a rebuild of the time panel.
     */
    private boolean isStartTime = true;

    // 单双列表
    private DoubleListView<CategoryModel, CategoryModel> comTypeDoubleListView;
    /**
     * Fetches category and sub-category lists; the results come back as EventCenter events handled
     * in update().
     */
    private GetActivityManager mManager;
    /**
     * City sent with every sub-category request; it stays null until setCityName is called.
     */
    private String cityName;
    /**
     * Area panel most recently built by getView; update() fills whichever instance was built last.
     */
    private SingleListView<ActivityAreaModel> singleListView;
    /**
     * Tab titles; their count is getMenuCount, so getMenuTitle positions must stay below
     * titles.length.
     */
    private String[] titles;


    /**
     * Subscribes to the three list-return events straight away; the adapter keeps receiving them
     * until removeListeners is called.
     */
    public DropMenuAdapter(Context context, String[] array, OnFilterDoneListener onFilterDoneListener) {
        mContext = context;
        titles = array;
        this.onFilterDoneListener = onFilterDoneListener;
        mManager=GetActivityManager.getInstance(context);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_CATEGORY_LIST_RETURN,this);// 活动分类监听
        EventCenter.addEventUpdateListener(Source.ACTIVITY_SUB_CATEGORY_LIST_RETURN,this);// 活动子分类监听
        EventCenter.addEventUpdateListener(Source.ACTIVITY_AREA_LIST_RETURN,this);// 活动区域监听
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // The time panel (position 2) sits flush with the bottom, while the list panels leave a
        // 140dp gap converted by UIUtil.dp.
        if (position == 2) {
            return 0;
        } else {
            return UIUtil.dp(mContext, 140);
        }
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // Starts from the container's existing child at this index; positions 0 to 2 replace it
        // with a freshly built panel, so only other positions return that child.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0://分类
                view = createDoubleListView();
                break;
            case 1://区域
                view = createSingleListView();
                break;
            case 2://时间
                view = timeFilter();
                break;
            default:
                break;
        }
        return view;
    }


    // 区域
    private View createSingleListView() {
        // Starts with no items (null list); the areas arrive later through
        // ACTIVITY_AREA_LIST_RETURN in update().
        singleListView = new SingleListView<ActivityAreaModel>(mContext)
                .adapter(new SimpleTextAdapter<ActivityAreaModel>(null, mContext) {
                    @Override
                    public String provideText(ActivityAreaModel dataBean) {
                        return dataBean.getAreaName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView contentTextView) {
                        int dp = UIUtil.dp(mContext, 15);
                        contentTextView.setPadding(dp, dp, 0, dp);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<ActivityAreaModel>() {
                    @Override
                    public void onItemClick(ActivityAreaModel item) {
                        // The area choice is published as the area id, then FilterUrl records tab
                        // 1 with the area name as the tab title before the menu is told the filter
                        // is done.
                        Event event = new Event(Source.SOCIAL_CLASS_LIST_AREAID_FILTER);// 选择区域
                        event.setObject(item.getAreaId());
                        EventCenter.dispatch(event);
                        FilterUrl.instance().position = 1;
                        FilterUrl.instance().positionTitle = item.getAreaName();
                        onFilterDone();
                    }
                });
        return singleListView;
    }

    /**
     * 双列表
     */
    private View createDoubleListView() {
        // Both sides start empty: the left list is filled by ACTIVITY_CATEGORY_LIST_RETURN and the
        // right list by ACTIVITY_SUB_CATEGORY_LIST_RETURN.
        comTypeDoubleListView = new DoubleListView<CategoryModel, CategoryModel>(mContext)
                .leftAdapter(new SimpleTextAdapter<CategoryModel>(null, mContext) {
                    @Override
                    public String provideText(CategoryModel dataBean) {
                        return dataBean.getCategoryName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView contentTextView) {
                        int dp15 = UIUtil.dp(mContext, 15);
                        contentTextView.setPadding(UIUtil.dp(mContext, 44), dp15, 0, dp15);
                    }
                })

                .rightAdapter(new SimpleTextAdapter<CategoryModel>(null, mContext) {
                    @Override
                    public String provideText(CategoryModel dataBean) {
                        return dataBean.getCategoryName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView contentTextView) {
                        contentTextView.setPadding(UIUtil.dp(mContext, 30), UIUtil.dp(mContext, 15), 0, UIUtil.dp(mContext, 15));
                        contentTextView.setBackgroundResource(android.R.color.white);
                    }
                })
                .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<CategoryModel>() {
                    @Override
                    public void onLeftItemClick(CategoryModel item) {
                        // 发布左边条目点击的事件
                        Event event = new Event(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER);// 活动分类条目点击
                        // A left click does two things: it publishes the category id right away
                        // and asks for that category's sub-categories, whose reply refills the
                        // right list in update().
                        event.setObject(item.getCategoryId());
                        EventCenter.dispatch(event);
                        // 分类点击
                        mManager.getActivitySubCategoryList(cityName,item.getCategoryId());
                    }
                })
                .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<CategoryModel, CategoryModel>() {
                    @Override
                    public void onRightItemClick(CategoryModel item, CategoryModel item1) {
                        // Tab 0 is recorded first; the title chosen below becomes the category
                        // tab's caption.
                        FilterUrl.instance().position = 0;
                        Event event1 = new Event(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER);// 活动二级分类条目点击
                        event1.setObject(item1.getCategoryId());
                        EventCenter.dispatch(event1);
                        // 二级分类id为0时，以左边的名字为主
                        if (item1.getCategoryId() == 0) {
                            FilterUrl.instance().positionTitle = item.getCategoryName();
                        } else {
                            FilterUrl.instance().positionTitle = item1.getCategoryName();
                        }
                        onFilterDone();
                    }
                });
        comTypeDoubleListView.getLeftListView().setBackgroundColor(mContext.getResources().getColor(R.color.b_c_fafafa));

        return comTypeDoubleListView;
    }

    /**
     * 时间选择
     */
    private View timeFilter() {
        // Current time, used as the picker's starting value and to derive the upper year limit.
        Calendar selectedDate=Calendar.getInstance();//系统当前时间
        startDate = Calendar.getInstance();
        startDate.set(2013, 0, 23);
        //设置选择最大时间限制
        endDate = Calendar.getInstance();
        // Upper limit is month index 11 (Calendar months are zero-based), day 28, of the larger of
        // the fixed year and next year, so the range always reaches at least one year past the
        // current one.
        endDate.set(Math.max(2022, selectedDate.get(Calendar.YEAR) + 1), 11, 28);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_select_time, null, false);
        final TextView startTimeTV = (TextView) contentView.findViewById(R.id.tv_start_time);
        final TextView endTimeTV = (TextView) contentView.findViewById(R.id.tv_end_time);
        RelativeLayout layoutYes= (RelativeLayout) contentView.findViewById(R.id.layout_yes);
        RelativeLayout layoutNo= (RelativeLayout) contentView.findViewById(R.id.layout_no);
        LinearLayout timepickerLayout= (LinearLayout) contentView.findViewById(R.id.ll_timepicker);

        // One picker serves both ends of the range: onTimeSelect formats the date as yyyy-MM-dd,
        // shows it in the active text view and converts the same string to the stored millisecond
        // value. A ParseException leaves the previous millisecond value in place, although the
        // text has already been updated.
        startPvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View view) {
                try {
                    if(isStartTime){
                        startTimeTV.setText(getTime(date));
                        startTime=DateUtils.getSocialClassLongTime(getTime(date));
                        Log.e(TAG, "startTime===" + startTime);
                    }else{
                        endTimeTV.setText(getTime(date));
                        endTime=DateUtils.getSocialClassLongTime(getTime(date));
                        Log.e(TAG, "endTime===" + endTime);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setTitleLlStatus(View.GONE)
                .setDecorView(timepickerLayout)
                .build();
        // After the picker is shown, returnData is called while isStartTime still holds its
        // current value, so any date it reports lands in that field before the user touches
        // anything.
        startPvTime.show(false);
        startPvTime.returnData();
        // 点击开始时间
        startTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: returnData runs before the flag flips, so a date still on the
                // wheel is saved to the field that was being edited, and only later picks go to
                // the start field.
                startPvTime.returnData();
                isStartTime=true;
            }
        });
        // 点击结束时间
        endTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as the start field: any pending wheel date is saved to the
                // previous target first, and only later picks go to the end field.
                startPvTime.returnData();
                isStartTime=false;
            }
        });

        // 确定筛选
        layoutYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the wheel's current date into the active field before the range is
                // read, so a pick that was never reported is not lost; an end that was never set
                // is sent as 0.
                startPvTime.returnData();
                ActivityTimeFillterModel activityTimeFillterModel=new ActivityTimeFillterModel();
                activityTimeFillterModel.setStartTime(startTime);
                activityTimeFillterModel.setEndTime(endTime);

                // The range travels as an ActivityTimeFillterModel on this event; unlike the list
                // panels, this path sets no FilterUrl position or title.
                Event event4=new Event(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT);// 选择时间
                event4.setObject(activityTimeFillterModel);
                EventCenter.dispatch(event4);
                onFilterDone();
            }
        });

        // 重置
        layoutNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only restores the placeholder labels and zeroes both values; the wheel and
                // isStartTime keep their state, and no event is sent until confirm is pressed.
                startTimeTV.setText("开始时间");
                endTimeTV.setText("结束时间");
                startTime=0;
                endTime=0;
            }
        });

        return contentView;
    }

    /**
     * 日期转换
     */
    private String getTime(Date date2) {
        // A new formatter is made on each call; its yyyy-MM-dd output is the same string that
        // DateUtils.getSocialClassLongTime parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date2);
    }

    private void onFilterDone() {
        if (onFilterDoneListener != null) {
            // Always reports position 0 with empty strings; the real selection travels in the
            // FilterUrl singleton and in the events dispatched before this call.
            onFilterDoneListener.onFilterDone(0, "", "");
        }
    }

    /**
     * 事件通知处理
     */
    @Override
    public void update(Event event) {
        // Each case posts its list to the UI thread before touching views, and each relies on
        // getView having already built the matching panel.
        switch (event.getId()) {
            case Source.ACTIVITY_CATEGORY_LIST_RETURN:// 活动分类
                final List<CategoryModel> categoryList=(List<CategoryModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "ACTIVITY_CATEGORY_LIST_RETURN+categoryList===" + categoryList.size());
                        // Selects the first category (index 0) and requests its sub-categories at
                        // once, so the list must be non-empty: get(0) on an empty list throws
                        // IndexOutOfBoundsException.
                        comTypeDoubleListView.setLeftList(categoryList, 0);// 填充左边列表数据

                        mManager.getActivitySubCategoryList(cityName,categoryList.get(0).getCategoryId());// 请求二级分类列表
                    }
                });

                break;
            case Source.ACTIVITY_SUB_CATEGORY_LIST_RETURN:// 二级分类列表
                final List<CategoryModel> subCategoryList=(List<CategoryModel>)event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "ACTIVITY_SUB_CATEGORY_LIST_RETURN+categoryList===" + subCategoryList.size());
                        // Replaces the whole right list on each reply, whether the request came
                        // from the first-category call above or from a left-item click.
                        comTypeDoubleListView.setRightList(subCategoryList,-1);// 填充右边列表数据
                    }
                });
                break;
            case Source.ACTIVITY_AREA_LIST_RETURN:// 活动区域列表
                final List<ActivityAreaModel> areaList=(List<ActivityAreaModel>)event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "ACTIVITY_AREA_LIST_RETURN+areaList===" + areaList.size());
                        // Area lists are not requested anywhere in this class; they are only
                        // received here.
                        singleListView.setList(areaList, -1);// 填充区域列表数据
                    }
                });
                break;
        }
    }

    /**
     * 设置城市名
     */
    public void setCityName(String cityName) {
        // Must be set before a category click or a category reply arrives, or the sub-category
        // request goes out with a null city.
        this.cityName = cityName;
    }

    /**
     * Builds a grid of the numbers 20 to 38 as text (the loop stops before 39, giving 19 items); a
     * tap stores the value in FilterUrl.singleGridPosition, records tab 2 with the value as the
     * title and closes the filter.
     */
    private View createSingleGridView() {
        SingleGridView<String> singleGridView = new SingleGridView<String>(mContext)
                .adapter(new SimpleTextAdapter<String>(null, mContext) {
                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView contentTextView) {
                        contentTextView.setPadding(0, UIUtil.dp(context, 3), 0, UIUtil.dp(context, 3));
                        contentTextView.setGravity(Gravity.CENTER);
                    }

                    @Override
                    public String provideText(String s) {
                        return s;
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String item) {
                        FilterUrl.instance().singleGridPosition = item;
                        FilterUrl.instance().position = 2;
                        FilterUrl.instance().positionTitle = item;
                        onFilterDone();
                    }
                });
        List<String> array = new ArrayList<>();
        for (int i = 20; i < 39; i++) {
            array.add(String.valueOf(i));
        }
        singleGridView.setList(array, -1);//设置列表并选择指定位置
        return singleGridView;
    }

    /**
     * 移除监听
     */
    public void removeListeners(){
        // 移除监听
        EventCenter.removeListener(Source.ACTIVITY_AREA_LIST_RETURN,this);//区域
        // Call this when the menu goes away, so EventCenter stops delivering list replies to this
        // adapter and its panels.
        EventCenter.removeListener(Source.ACTIVITY_CATEGORY_LIST_RETURN,this);//分类
        EventCenter.removeListener(Source.ACTIVITY_SUB_CATEGORY_LIST_RETURN,this);//二级分类

    }
}
