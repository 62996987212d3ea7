/*
 * Shows a baby's photos by month: a ViewPager of pictures plus a sliding month list that the
 * hosting activity supplies. Both adapters are fed from one list that is read from BabyMonthDao
 * for the selected year, mYear, on an AsyncTask. EventCenter events start either a local reload
 * only (refreshNative) or a local reload followed by getPictorialMonthListReq for the year
 * (refreshBabyMonthListView). The host must implement ITitleLayoutListener: onAttach checks this,
 * and initViews takes the sliding list and the title icons from it. Users of level 1 see an
 * unverified overlay with the title icons hidden; other users see the camera, calendar and share
 * icons.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SelectIdentityActivity;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.adapter.BabyImgAdapter;
import com.evtenor.adapter.BabySlidingAdapter;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.ViewpagerAnimation.RotateYTransformer;

import java.util.Calendar;
import java.util.List;

public class BabyFragment extends HFBaseFragment implements EventUpdateListener, View.OnClickListener {
    private static final String TAG = BabyFragment.class.getSimpleName();

    private ListView mSlidingLv;
    /**
     * List shared by both adapters; each reload replaces it with the list returned by the DAO, and
     * it is null until the first load finishes.
     */
    private List<BabyMonthModel> mListSliding;
    private Activity context = getActivity();
    private BabySlidingAdapter mSlidingAdapter;
    private RelativeLayout viewPagerContainer;
    /**
     * Used as the offscreen page limit, so up to 3 pages on each side of the current page stay
     * built.
     */
    private static int TOTAL_COUNT = 3;
    private ViewPager viewPager;
    private BabyImgAdapter mImgAdapter;

    private BabyMonthDao mBabyMonthDao;
    private AlertDialog mdialogCalen;

    private TextView tvYear;
    /**
     * Year whose months are shown; it starts at the current year and is changed by the year
     * dialog. Every DAO read and pictorial request uses it.
     */
    private int mYear;
    private ITitleLayoutListener titleLayoutListener;
    private ImageView imgRight;
    private View rootView;
    private RelativeLayout babyUnverifiedLayout;
    private ImageView unverifiedBg;
    private Button unverifiedBtn;
    private ImageView rightTi,leftTi;
    private ImageView mImageShare;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "babyMonth ONcreateVIEW");
        // Reuses a view that was already inflated instead of inflating a new one when the
        // fragment's view is recreated.
        rootView = getRootView(inflater);
        mBabyMonthDao = DaoFactory.getBabyMonthDao(getActivity());

        // Each of these eight sources is handled in update() and removed again in onDestroy.
        EventCenter.addEventUpdateListener(Source.BABY_MONTH_LIST, this);
        EventCenter.addEventUpdateListener(Source.BABY_MONTH_UPDATE_HOME_BY_MONTH, this);
        EventCenter.addEventUpdateListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
        EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
        EventCenter.addEventUpdateListener(Source.BABY_PHOTO_NO_DATA, this);
        EventCenter.addEventUpdateListener(Source.GET_INTO_BABY, this);
        EventCenter.addEventUpdateListener(Source.BABY_PHOTO_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.BABY_PHOTO_UPLOAD, this);
        initViews(rootView);
        initData();
        return rootView;
    }

    public View getRootView(LayoutInflater inflater) {

        // A reused view may still be attached to its old parent, and Android does not let a view
        // be added to a second parent, so it is detached before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.baby_home, null);
        } else {
            Log.e(TAG, "视图还存在吗");
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void initData() {
        mSlidingAdapter = new BabySlidingAdapter(getActivity());
        // mListSliding is normally still null at this point; the real month list is set when
        // refreshBabyMonthListView finishes.
        mSlidingAdapter.setListMonth(mListSliding);
        mSlidingLv.setAdapter(mSlidingAdapter);
        refreshBabyMonthListView();
    }

    @Override
    public void initViews(final View rootView) {
        mYear = HFTimeUtil.getYear(System.currentTimeMillis());
        Log.e(TAG, "mYear: " + mYear);
        //侧拉时班的顶部布局
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_baby_sliding_year, null);
        tvYear = (TextView) headerView.findViewById(R.id.tv_year);

        // titleLayoutListener is set in onAttach, which runs before onCreateView, so the host's
        // views can be read here.
        mSlidingLv = titleLayoutListener.getSlidingListView();
        // The year header takes the first row of the list, so the positions the ListView reports
        // are one higher than the month index.
        mSlidingLv.addHeaderView(headerView);
        rightTi = (ImageView) titleLayoutListener.getRightImg();
        leftTi = (ImageView) titleLayoutListener.getLeftImg();
        mImageShare = titleLayoutListener.getShareImg();
        mView = titleLayoutListener.getDividerView();
        tvYear.setOnClickListener(this);

        //初始化轮播控件
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPagerContainer = (RelativeLayout) rootView.findViewById(R.id.pager_layout);
        // Placeholder background shown until a non-empty month list is loaded.
        viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
        mImgAdapter = new BabyImgAdapter(getActivity());
        mImgAdapter.setPicList(mListSliding);
        babyUnverifiedLayout = (RelativeLayout) rootView.findViewById(R.id.baby_unverified);
        unverifiedBg = (ImageView) rootView.findViewById(R.id.unverified_bg);
        unverifiedBtn = (Button) rootView.findViewById(R.id.unverified_btn);
        unverifiedBtn.setOnClickListener(this);
        viewPager.setAdapter(mImgAdapter);
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.baby_page_margin));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (viewPagerContainer != null) {
                    // The container is redrawn on every scroll step so the pages drawn around the
                    // current one follow the movement.
                    viewPagerContainer.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // true reverses the drawing order of the pages while the transformer rotates them.
        viewPager.setPageTransformer(true, new RotateYTransformer(45));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails as soon as the fragment is attached, with a message naming the host, if the
            // activity does not implement the interface; initViews depends on it.
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITitleLayoutListener");
        }
    }

    public void initUnverifiedData() {
        // Called from update() and onResume, so the view changes are posted to the UI thread.
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Level 1 shows the unverified overlay and hides the camera, calendar, share and
                // divider views; any other level does the opposite and sets the camera and
                // calendar icons.
                if (MyUserUtil.getUserLevel() == 1) {
                    babyUnverifiedLayout.setVisibility(View.VISIBLE);
                    unverifiedBg.setImageResource(R.drawable.baby_unverified_bg);
                    rightTi.setVisibility(View.GONE);
                    mImageShare.setVisibility(View.GONE);
                    mView.setVisibility(View.GONE);
                    leftTi.setVisibility(View.GONE);
                } else {
                    babyUnverifiedLayout.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                    mImageShare.setVisibility(View.VISIBLE);
                    rightTi.setImageResource(R.drawable.image_camera);
                    rightTi.setVisibility(View.VISIBLE);
                    leftTi.setImageResource(R.drawable.image_calander);
                    leftTi.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_year:
                // Tapping the year header opens the number-picker year dialog.
                dateDialog();
                break;
            case R.id.unverified_btn:
                // The unverified overlay's button opens identity selection.
                Intent i = new Intent(getActivity(), SelectIdentityActivity.class);
                getActivity().startActivity(i);
                break;
        }
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.BABY_MONTH_LIST:
                Log.e(TAG, "接收到更新信息");
                refreshNative();
                break;
            case Source.BABY_MONTH_UPDATE_HOME_BY_MONTH:
                // The payload is unboxed as the page index and shown at once; a null payload would
                // throw here.
                int curPos = (int) event.getObject();
                viewPager.setCurrentItem(curPos);
                break;
            case Source.ClASS_SAVE_PHOTO_TO_PICTORIAL:
                Log.e(TAG, "宝宝画报有新保存");
                BabyMonthAndPhotoParser momentParser = BabyMonthAndPhotoParser.getInstance(getActivity());
                // After a photo is saved, the month list for mYear is requested through the parser
                // instead of being read locally.
                momentParser.getPictorialMonthListReq(mYear);
                break;
            case Source.BABY_PHOTO_DELETE:
                refreshBabyMonthListView();
                break;
            case Source.BABY_PHOTO_NO_DATA:
                // Runs on the UI thread: empties the month list, rebinds the pager so it shows no
                // pages and puts back the placeholder background.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListSliding != null) {
                            mListSliding.clear();
                        }
                        mImgAdapter.setPicList(mListSliding);
                        viewPager.setAdapter(mImgAdapter);
                        viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                        Log.e(TAG, "refreshBabyMonthListView" + "==========" + 1);
                        mSlidingAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case Source.GET_INTO_BABY:
                // Entering the baby page updates the verification view and reloads the months.
                initUnverifiedData();
                refreshBabyMonthListView();
                break;
            case Source.BABY_PHOTO_CHANGE:
                refreshNative();
                break;
            case Source.BABY_PHOTO_UPLOAD:
                refreshBabyMonthListView();
                break;
        }
    }

    /**
     * synchronized covers only creating and starting the task; the read and the UI update run
     * later, so two calls can overlap and the last onPostExecute to run decides what is shown.
     */
    private synchronized void refreshBabyMonthListView() {
        new AsyncTask<String, Integer, List<BabyMonthModel>>() {
            @Override
            protected List<BabyMonthModel> doInBackground(String... params) {
                // Reads the months of mYear from the local DAO on a background thread.
                return mBabyMonthDao.getMonthList(mYear);
            }

            @Override
            protected void onPostExecute(List<BabyMonthModel> list) {
                super.onPostExecute(list);
                // onDestroy sets viewPager to null, so a task that finishes after the fragment is
                // destroyed stops here without touching views.
                if (viewPager == null) {
                    return;
                }
                Log.e(TAG, "refreshBabyMonthListView" + "==========" + 2);
                Log.e(TAG, "refreshBabyMonthListView" + list.size());

                // The old list is emptied before being replaced; the background chosen here is set
                // again below from the new list.
                if (mListSliding != null && mListSliding.size() != 0) {
                    mListSliding.clear();
                    viewPagerContainer.setBackgroundResource(R.color.baby_month_bg);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                mListSliding = list;
                Log.e(TAG, mListSliding.size() + "有多少张照片");
                // A non-empty result is rebound to both the ListView and the ViewPager; an empty
                // or null one only gets the placeholder background.
                if (mListSliding != null && mListSliding.size() != 0) {
                    mSlidingAdapter.setListMonth(mListSliding);
                    mImgAdapter.setPicList(mListSliding);
                    mSlidingLv.setAdapter(mSlidingAdapter);
                    viewPager.setAdapter(mImgAdapter);

                    viewPagerContainer.setBackgroundResource(R.color.baby_month_bg);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                // Unlike refreshNative, every reload here also sends getPictorialMonthListReq for
                // mYear.
                BabyMonthAndPhotoParser momentParser = BabyMonthAndPhotoParser.getInstance(getActivity());
                momentParser.getPictorialMonthListReq(mYear);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume走了");
        // 宝宝页可见时刷新认证状态视图
        if (HomePageActivity.isBabyVisiable) {
            initUnverifiedData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "babymonth ondestroy");
        // Detaches adapters, drops the view references and then unregisters every listener added
        // in onCreateView.
        if (mListSliding != null) {
            mListSliding.clear();
        }
        // The sliding ListView belongs to the host activity, so its adapter is detached here so
        // the list does not keep this fragment's adapter.
        mSlidingLv.setAdapter(null);
        viewPager.setAdapter(null);
        mSlidingAdapter = null;
        mSlidingLv = null;
        mImgAdapter = null;
        viewPager = null;
        EventCenter.removeListener(Source.BABY_MONTH_LIST, this);
        EventCenter.removeListener(Source.BABY_MONTH_UPDATE_HOME_BY_MONTH, this);
        EventCenter.removeListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
        EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
        EventCenter.removeListener(Source.BABY_PHOTO_NO_DATA, this);
        EventCenter.removeListener(Source.GET_INTO_BABY, this);
        EventCenter.removeListener(Source.BABY_PHOTO_CHANGE, this);
        EventCenter.removeListener(Source.BABY_PHOTO_UPLOAD, this);
    }

    private void datePickerDialog() {
        Calendar c = Calendar.getInstance();
        // The dialog is built once and then reused, so the starting date and listener from the
        // first build stay for later shows.
        if (mdialogCalen == null) {
            mdialogCalen = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // mYear changes even when the client is not connected and no request
                            // is sent.
                            mYear = year;
                            Log.e(TAG, "选择的年份是" + year);
                            Client client = Client.getInstance();
                            if (client.isConnection()) {
                                BabyMonthAndPhotoParser momentParser = BabyMonthAndPhotoParser.getInstance(getActivity());
                                momentParser.getPictorialMonthListReq(mYear);
                            } else {
                                T.showShort(getActivity(), R.string.connect_server_string);
                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        mdialogCalen.show();

        // Finds the DatePicker inside the dialog's view tree and hides the second and third
        // children of its first nested group; this depends on that view layout.
        DatePicker dp = findDatePicker((ViewGroup) mdialogCalen.getWindow().getDecorView());
        if (dp != null) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search that returns the first DatePicker found, or null if the group is null or
     * holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    private void dateDialog() {
        DialogUtil dialogUtil = new DialogUtil(getActivity());
        dialogUtil.customNumberPickerDialog("请选择年份", "确定", "取消", new DialogUtil.ClickNumberPickerYes() {
            @Override
            public void onClickNumberPickerYes(String string) {
                // The picked string is parsed as the year; text that is not a number would throw
                // NumberFormatException here.
                mYear = Integer.parseInt(string);
                Client client = Client.getInstance();
                // As in the date dialog, mYear is already updated even if the request is skipped
                // for lack of a connection.
                if (client.isConnection()) {
                    BabyMonthAndPhotoParser momentParser = BabyMonthAndPhotoParser.getInstance(getActivity());
                    momentParser.getPictorialMonthListReq(mYear);
                } else {
                    T.showShort(getActivity(), R.string.connect_server_string);
                }
            }
        }, new DialogUtil.ClickNo() {
            @Override
            public void onClickNo() {
            }
        });
    }


    //---------------------------------------------本地数据加载-------------------------------------------------------//
    private synchronized void refreshNative() {
        // Same local reload as refreshBabyMonthListView, but it sends no pictorial request
        // afterwards; it is used for BABY_MONTH_LIST and BABY_PHOTO_CHANGE.
        new AsyncTask<String, Integer, List<BabyMonthModel>>() {
            @Override
            protected List<BabyMonthModel> doInBackground(String... params) {
                return mBabyMonthDao.getMonthList(mYear);
            }

            @Override
            protected void onPostExecute(List<BabyMonthModel> list) {
                super.onPostExecute(list);
                if (viewPager == null) {
                    return;
                }
                // Checks that the list is non-null and non-empty before reading its first element
                // for the log.
                if (list != null && list.size() != 0) {
                    Log.e(TAG, "refreshNative" + "==========" + 3 + list.get(0).getCoverPhotoId());
                }

                if (mListSliding != null && mListSliding.size() != 0) {
                    mListSliding.clear();
                    viewPagerContainer.setBackgroundResource(R.color.baby_month_bg);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                mListSliding = list;
                // Both adapters get the new list only when it is non-empty; otherwise only the
                // placeholder background is shown.
                if (mListSliding != null && mListSliding.size() != 0) {
                    mSlidingAdapter.setListMonth(mListSliding);
                    mImgAdapter.setPicList(mListSliding);
                    mSlidingLv.setAdapter(mSlidingAdapter);
                    viewPager.setAdapter(mImgAdapter);

                    viewPagerContainer.setBackgroundResource(R.color.baby_month_bg);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
            }
        }.execute();
    }

}
