/*
 * Shows one course's detail screen: a video/audio player at the top, three tabbed fragments, a
 * sign-up bar and a title-bar audio button. Intent extras fill the title and price, and later
 * state arrives through EventCenter events that initView registers and onDestroy removes. A
 * course-flag event decides whether sign-up is shown and whether audio or video exist. A
 * lesson-selection event loads that lesson's video or audio into the player and refreshes the
 * audio button. An order-created event opens the payment screen, and onCreate must run initView
 * before initData because initData uses the views and fragment list initView prepares.
 */
package com.evtenor.activity;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import com.astuetz.PagerSlidingTabStrip;
import com.evtenor.HFApplication;
import com.evtenor.activity.fragment.HomeClassCommentFragment;
import com.evtenor.activity.fragment.HomeClassDataFragment;
import com.evtenor.activity.fragment.HomeClassHourFragment;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.MCOrderParse;
import com.evtenor.model.HomeClassHourModel;
import com.evtenor.model.MCOrderModel;
import com.evtenor.music.MusicService;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.JZVideoPlayer.MyJZVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeClassroomDetailActivity extends FragmentActivity implements View.OnClickListener, EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Holds the three tab fragments in tab order; the adapter reads this same list, so its order
     * must match the adapter's title array.
     */
    private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
    private ImageView backImage, rightImage;
    private TextView titleText, priceTv;
    private LinearLayout signUpLl;
    /**
     * Holds a color resource id, not a resolved color value; changeColor resolves it through
     * getResources().
     */
    private int currentColor = R.color.cr_title_bar_bg;
    private int courseId;
    private String courseName, audioUrl, lessonName, lessonDesc, teacherName, price;
    /**
     * needBuyCourse comes from the course-level flag event, while needBuyLesson and the two
     * has-flags are overwritten by whichever event arrived last.
     */
    private boolean needBuyCourse = false, needBuyLesson = false, hasLessonAudio = false, hasLessonVideo = false;
    private int lessonLogo;
    private HFinalBitmap mFinalBitMap;
    private MCOrderParse mcOrderParse;
    SensorManager mSensorManager;
    JZVideoPlayer.JZAutoFullscreenListener mSensorEventListener;
    private MyJZVideoPlayerStandard jzVideoPlayerStandard;
    /**
     * True only after a selected lesson with a non-empty video URL is loaded; it decides whether
     * onPause, onResume and onDestroy pause, resume or release the player.
     */
    private boolean isVideo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_classroom_detail);
        initView();
        initData();
    }


    /**
     * Registers the three event listeners and blocks exit through MyUserUtil; onDestroy undoes
     * both, so each registration here needs a matching removal there.
     */
    public void initView() {
        EventCenter.addEventUpdateListener(Source.SELECT_HOME_CLASS_PLAY, this);
        EventCenter.addEventUpdateListener(Source.MC_ORDER_CREAT_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.COURSE_FLAG_RERURN, this);
        MyUserUtil.setCanExit(false);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.viewPager);
        backImage = (ImageView) findViewById(R.id.hf_base_btn_sliding);
        titleText = (TextView) findViewById(R.id.hf_base_text_title);
        signUpLl = (LinearLayout) findViewById(R.id.llayout_sign_up);
        signUpLl.setOnClickListener(this);
        priceTv = (TextView) findViewById(R.id.tv_price);
        // A missing extra gives courseId 0, and that value is what the sign-up click sends to the
        // order request.
        courseId = getIntent().getIntExtra("courseId", 0);
        courseName = getIntent().getStringExtra("courseName");
        teacherName = getIntent().getStringExtra("teacherName");
        price = getIntent().getStringExtra("price");
        // An empty or absent course name falls back to the fixed default title text.
        if (TextUtils.isEmpty(courseName)) {
            titleText.setText("课堂详情");
        } else {
            titleText.setText(courseName);
        }
        rightImage = (ImageView) findViewById(R.id.hf_base_btn_right);
        rightImage.setImageResource(R.drawable.home_class_audio_icon);
        // The audio button starts hidden and only audioState makes it visible after a lesson is
        // selected.
        rightImage.setVisibility(View.GONE);
        rightImage.setOnClickListener(this);
        jzVideoPlayerStandard = (MyJZVideoPlayerStandard) findViewById(R.id.jz_video);

        HomeClassDataFragment dataFragment = new HomeClassDataFragment();
        HomeClassHourFragment hourFragment = new HomeClassHourFragment();
        HomeClassCommentFragment commentFragment = new HomeClassCommentFragment();
        fragmentlist.add(dataFragment);
        fragmentlist.add(hourFragment);
        fragmentlist.add(commentFragment);
    }

    /**
     * Starts any lesson audio already held by MyUserUtil, then builds the sensor listener, back
     * button, price text and the tab pager.
     */
    public void initData() {

        // 如果有微课音频，先播放
        if (MyUserUtil.getMicroAudioModel() != null) {
            // The thumbnail URL asks ResManager for the lesson logo sized to the screen width by
            // 200dp converted to pixels, for example 400 px on a density-2 screen.
            String imageUrl = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + MyUserUtil.getMicroAudioModel().getLessonLogo()), ViewUtils.getScreenWidth(this), ViewUtils.dip2px(this, 200));
            // Playback is started directly rather than waiting for a tap, and the same image
            // serves as both thumbnail and background.
            jzVideoPlayerStandard.setUp(MyUserUtil.getMicroAudioModel().getAudioUrl(), 0, MyUserUtil.getMicroAudioModel().getLessonTitle());
            ImageLoader.getInstance().displayImage(imageUrl, jzVideoPlayerStandard.thumbImageView);
            jzVideoPlayerStandard.onEvent(4);
            JZMediaManager.start();
            jzVideoPlayerStandard.onStatePlaying();
            jzVideoPlayerStandard.setBackGroundImage(imageUrl);
        }

        mFinalBitMap = HFinalBitmap.create(this);
        mcOrderParse = MCOrderParse.getInstance(this);
        // 获取传感器管理者
        mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        // 创建传感器监听者
        mSensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        priceTv.setText(price);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentlist);
        pager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever tab is showing.
        pager.setOffscreenPageLimit(2);
        // Converts 5dp to pixels for the gap between pages, for example 10 px when the display
        // density is 2.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        changeColor(currentColor);

        setPageChangeListener();
    }

    private void changeColor(int newColor) {

        tabs.setTextColor(getResources().getColor(newColor));
        currentColor = newColor;
    }

    public void setPageChangeListener() {

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The sign-up bar requests an order for courseId, and its result comes back later as the
     * order-created event. The audio button only proceeds when the current lesson has audio.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_sign_up: //报名上课
                mcOrderParse.createMCOrderReq(courseId);
                break;
            case R.id.hf_base_btn_right: // 音频播放
                if (!hasLessonAudio) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "当前课时没有音频文件");
                        }
                    });
                } else {
                    // When the lesson's audio differs from the one MyUserUtil reports as current,
                    // the running MusicService is stopped and AUDIO_PLAY_CLOSE is broadcast before
                    // the player screen opens. With the same URL, playback is left running.
                    if (!TextUtils.isEmpty(audioUrl)) { // 与正在播放的音频不是同一个
                        if (!audioUrl.equals(MyUserUtil.getAudioUrl())) {
                            MyUserUtil.setMediaIsPlay(false);
                            stopService(new Intent(HomeClassroomDetailActivity.this, MusicService.class));
                            Event event = new Event();
                            event.setId(Source.AUDIO_PLAY_CLOSE);
                            EventCenter.dispatch(event);
                        }
                    }
                    // The music screen gets course, lesson and teacher details as extras, and the
                    // logo id is sent as a string.
                    Intent intent = new Intent();
                    intent.setClass(HomeClassroomDetailActivity.this, MusicPlayActivity2.class);
                    intent.setAction("music");
                    intent.putExtra("Title", courseName);
                    intent.putExtra("Uri", audioUrl);
                    intent.putExtra("Author", teacherName);
                    intent.putExtra("Name", lessonName);
                    intent.putExtra("Icon", String.valueOf(lessonLogo));
                    intent.putExtra("Announcer", teacherName);
                    intent.putExtra("Descript", lessonDesc);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the three registered event ids; every other id falls through and is ignored.
     */
    @Override
    public void update(Event event) {
        switch (event.getId()) {

            case Source.COURSE_FLAG_RERURN://当前课程是否需要购买，并检测是否有课时视频和音频文件

                // Bit value 4 means the course can be bought, 1 means audio exists and 2 means
                // video exists. For example, flag 5 (4|1) shows the sign-up bar and sets audio
                // true and video false.
                final int flag = (Integer) event.getObject();
                // The field and view updates run on the UI thread through HFApplication, because
                // the event may be dispatched from elsewhere.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((flag & 4) != 0) {//购买状态：true，可以购买,false 不可以，进度试听
                            signUpLl.setVisibility(View.VISIBLE);
                            needBuyCourse = true;
                        } else {
                            signUpLl.setVisibility(View.GONE);
                            needBuyCourse = false;
                        }

                        if ((flag & 1) != 0) {//是否有音频文件
                            hasLessonAudio = true;
                        } else {
                            hasLessonAudio = false;
                        }

                        if ((flag & 2) != 0) {//是否有微课文件
                            hasLessonVideo = true;
                        } else {
                            hasLessonVideo = false;
                        }
                        jzVideoPlayerStandard.setHasLessonVideo(hasLessonVideo);
                        jzVideoPlayerStandard.setCourseFlag(needBuyCourse);

                    }
                });
                break;

            case Source.SELECT_HOME_CLASS_PLAY://点击微课播放，刷新视频界面

                // The event object is the lesson the user chose; its flags use the same bit layout
                // as the course flag.
                HomeClassHourModel vedioModel = (HomeClassHourModel) event.getObject();
                Log.e(TAG, "vedioModel.getName===" + vedioModel.getLessonTitle());
                // The running player is released only when a held micro audio belongs to a
                // different lesson; reselecting that same lesson keeps it playing.
                if (MyUserUtil.getMicroAudioModel() != null) {
                    if (MyUserUtil.getMicroAudioModel().getLessonId() != vedioModel.getLessonId()) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                }
                Log.e(TAG, "vedioModel.getVideoUrl()===" + vedioModel.getVideoUrl());

                int flags = vedioModel.getFlags();
                if ((flags & 4) != 0) {//购买状态：true，可以购买,false 不可以，进度试听
                    needBuyLesson = true;
                } else {
                    needBuyLesson = false;
                }

                // Audio details are copied only when the audio bit is set. Otherwise the previous
                // lesson's values stay, but hasLessonAudio false keeps the button click from using
                // them.
                if ((flags & 1) != 0) {//是否有音频文件
                    hasLessonAudio = true;
                    audioUrl = vedioModel.getAudioUrl();
                    lessonName = vedioModel.getLessonTitle();
                    lessonDesc = vedioModel.getLessonDesc();
                    lessonLogo = vedioModel.getLessonLogo();
                } else {
                    hasLessonAudio = false;
                }

                if ((flags & 2) != 0) {//是否有微课文件
                    hasLessonVideo = true;
                } else {
                    hasLessonVideo = false;
                }
                jzVideoPlayerStandard.setHasLessonVideo(hasLessonVideo);
                jzVideoPlayerStandard.setLessonFlag(needBuyLesson);
                String imageUrl = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + vedioModel.getLessonLogo()), ViewUtils.getScreenWidth(this), ViewUtils.dip2px(this, 200));
                // Video wins over audio: a video URL plays with no background image, an audio URL
                // plays over the logo image, and with neither the player is set up with an empty
                // URL.
                String surl = "";
                if (!TextUtils.isEmpty(vedioModel.getVideoUrl())) {
                    isVideo = true;
                    surl = vedioModel.getVideoUrl();
                    jzVideoPlayerStandard.setMicroAudioModel(null);
                    jzVideoPlayerStandard.setBackGroundGone();
                } else if (!TextUtils.isEmpty(vedioModel.getAudioUrl())) {
                    isVideo = false;
                    surl = vedioModel.getAudioUrl();
                    jzVideoPlayerStandard.setMicroAudioModel(vedioModel);
                    jzVideoPlayerStandard.setBackGroundImage(imageUrl);
                } else {
                    jzVideoPlayerStandard.setMicroAudioModel(null);
                }
                jzVideoPlayerStandard.setUp(surl, 0, vedioModel.getLessonTitle());
                ImageLoader.getInstance().displayImage(imageUrl, jzVideoPlayerStandard.thumbImageView);
                // Uses needBuyCourse from the latest course-flag event; before one arrives it is
                // false, so the button is shown.
                audioState(hasLessonAudio, needBuyLesson, needBuyCourse);

                break;
            case Source.MC_ORDER_CREAT_SUCCESS://创建报名课程订单成功，打开支付界面

                MCOrderModel orderModel = (MCOrderModel) event.getObject();
                Intent intent = new Intent();
                intent.setClass(HomeClassroomDetailActivity.this, SocialClassPayActivity.class);
                intent.putExtra("fromType", 7);
                intent.putExtra("orderPrice", orderModel.getTotalFee());
                intent.putExtra("className", courseName);
                intent.putExtra("orderId", orderModel.getOrderId());
                intent.putExtra("platformId", orderModel.getPlatformId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Decides the audio button's visibility on the UI thread. When the course needs buying, the
     * button shows only if the lesson needs no purchase and has audio. Otherwise it always shows,
     * so course true, lesson false and audio true gives visible, while course true with lesson
     * true gives hidden.
     */
    public void audioState(final boolean hasLessonAudio, final boolean needBuyLesson, final boolean needBuyCourse) {
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needBuyCourse) {
                    if (needBuyLesson || !hasLessonAudio) {
                        rightImage.setVisibility(View.GONE);
                    } else {
                        rightImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Removes the listeners and restores the exit permission. The player is released only for
     * video, so an audio lesson's player is neither paused nor released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.SELECT_HOME_CLASS_PLAY, this);
        EventCenter.removeListener(Source.MC_ORDER_CREAT_SUCCESS, this);
        EventCenter.removeListener(Source.COURSE_FLAG_RERURN, this);
        if (isVideo) {
            JZVideoPlayer.releaseAllVideos();
        }
        MyUserUtil.setCanExit(true);
    }

    /**
     * Registers the accelerometer with the player's auto-fullscreen listener each time the screen
     * returns; onPause unregisters it so both calls stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //方向传感器
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (isVideo) {
            Log.e(TAG, "goOnPlayOnResume");
            JZVideoPlayer.goOnPlayOnResume();
        }
    }

    @Override
    public void onBackPressed() {

        // When the player consumes the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * For video, saved progress is cleared before pausing, so the resumed video is not tied to an
     * earlier saved position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        if (isVideo) {
            Log.e(TAG, "goOnPlayOnPause");
            JZVideoPlayer.clearSavedProgress(HomeClassroomDetailActivity.this, null);
            JZVideoPlayer.goOnPlayOnPause();
        }
    }


    /**
     * Serves the shared fragment list to the pager and labels the tabs from a fixed three-title
     * array.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"课程详情", "课程目录", "评价"};
        private ArrayList<Fragment> fragmentlist;

        public MyPagerAdapter(final FragmentManager supportFragmentManager, ArrayList<Fragment> fragmentlist) {
            super(supportFragmentManager);
            this.fragmentlist = fragmentlist;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Indexes the title array by position, so any fragment added beyond three without a
            // title would throw ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return fragmentlist.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return fragmentlist.get(position);
        }
    }
}
