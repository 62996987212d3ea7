package com.evtenor.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evtenor.HFApplication;
import com.evtenor.activity.fragment.BabyBookFragment;
import com.evtenor.activity.fragment.ClassSocialFragment;
import com.evtenor.activity.fragment.FindFragment;
import com.evtenor.activity.fragment.MessageListFragment2;
import com.evtenor.activity.fragment.MineFragment;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.CityDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.GlobalHelperDao;
import com.evtenor.dao.SysMessageManager;
import com.evtenor.dao.model.CityModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.google.zxing.activity.CaptureActivity;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.LocalDbUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UpdateManager;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.citypicker.utils.StringUtils;
import com.evtenor.view.materialshowcaseview.MaterialShowcaseSequence;
import com.evtenor.view.materialshowcaseview.ShowcaseConfig;
import com.evtenor.view.selectimg.CutImageActivity;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends CutImageActivity implements View.OnClickListener, ITitleLayoutListener,
        SharedPrefConstant, EventUpdateListener {
    private final String TAG = getClass().getSimpleName();
    private View classLayout, mineLayout, communiCateLayout, findLayout;
    private View babyLayout;
    private ImageView classImage, mineImage, communiCateImage, babyImage;
    private ImageView rightTi, leftTi;
    private LinearLayout mLeftLin;
    private ImageView findImage;
    private ImageView babyImgRed, communicatImgRed, classImgRed, findImgRed;
    private TextView classText, mineText, communiCateText, babyText;
    private TextView findText;
    private TextView rightText;
    private ImageView mImageShare;
    private LinearLayout mLinRight;
    private View mView;
    private LinearLayout mLinFragment;
    public static final String FROM_WHERE_TO_HOMEPAGE = "fromWhereToHomepage";
    public static final int FROM_CHAT_ACTIVITY = 2;
    private ImageView mineImgRed;

    private FragmentManager fragmentManager;
    private ClassSocialFragment classFragment;
    private MessageListFragment2 communiCateFragment;
    private MineFragment mineFragment;
    private BabyBookFragment babyFragment;
    private FindFragment findFragment;
    private Context mContext = this;
    private static CharacterParser characterParser;
    private static final String[] FRAGMENT_TAG = {"classFragment", "communiCateFragment", "babyFragment",
            "findFragment", "mineFragment"};
    private int index = 0, fromWhere = 0;

    private int fromBabyMonth = 0;
    private static final int REQUEST_CODE_CITYPICK = 1;
    private LinearLayout mLyfinishGreetings, mLyselectGreetings;

    private HomePageSelectedMenu menu;

    private String showID = null;

    private boolean isClass;

    public static boolean isClassVisiable = false, isBabyVisiable = false;

    private final static String SHOWCHAT_ID = "chat example", SHOWCLASS_ID = "class example",
            SHOWMESSAGE_ID = "message_example", SHOWBABY_ID = "baby example";

    private final static String PRV_SELINDEX = "PREV_SELINDEX";
    private int selindex = 0;

    private int publishClassSocial = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) HFApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int heightPixels = ViewUtils.px2dip(HFApplication.getContext(), 32 * 3);
        Log.e(TAG, "dm.widthpixels分辨率" + heightPixels);
        registerListener();

        initPopupWindow();

        mImageShare = getShareImg();
        mView = getDividerView();

        fragmentManager = getSupportFragmentManager();
        if (getIntent() != null) {
            fromWhere = getIntent().getIntExtra(HfNotificationManager.FROM_WHERE, 0);
            if (fromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
                Log.e(TAG, "收到通知isNotify");
                fromWhere = 0;
                getIntent().removeExtra(HfNotificationManager.FROM_WHERE);
                ChatManager.getInstance(this).resetNotifyCount();
                index = 1;
                selindex = 1;
            } else if (fromWhere == HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY) {
                Log.e(TAG, "收到系统通知------IS_FROM_SYS_MSG_NOTIFY");
                fromWhere = 0;
                getIntent().removeExtra(HfNotificationManager.FROM_WHERE);
                index = 1;
                selindex = 1;
            } else {
                fromWhere = 0;
                getIntent().removeExtra(HfNotificationManager.FROM_WHERE);
                index = 0;
                selindex = 0;
            }
            initIndex(); // 指定默认要选中的tab
        }
        if (savedInstanceState != null) {
            selindex = savedInstanceState.getInt(PRV_SELINDEX, index);
            classFragment = (ClassSocialFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG[0]);
            communiCateFragment = (MessageListFragment2) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG[1]);
            babyFragment = (BabyBookFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG[2]);
            findFragment = (FindFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG[3]);
            mineFragment = (MineFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG[4]);
            setTabSelection(selindex, false);
        } else {
            Log.e(TAG, selindex + "selindex---------------------->");
            if (!MyUserUtil.isTansmitMsg()) {
                setTabSelection(selindex, false);
            }
        }

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mLinFragment.measure(w, h);
        fraheight = mLinFragment.getMeasuredHeight();
        frawidth = mLinFragment.getMeasuredWidth();
        Log.e(TAG, "底端的高是" + fraheight + " 宽是：" + frawidth);
        mCityDao = new CityDao(mContext);
       if(mCityDao.getCityList().size() == 0){
           HFApplication.getInstance().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   LocalDbUtils dbUtils = new LocalDbUtils(mContext);
                   characterParser = CharacterParser.getInstance();
                   mDb = dbUtils.openDatabase();
                   List<CityModel> allList = getCityList();
                   List<CityModel> cityList = filledData(allList);
                   mCityDao.updateAndAddCity(cityList);
               }
           });

       }
        initLocation();
    }

    int fraheight, frawidth;

    /**
     * 获取当前手机定位信息
     */
    private void initLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // 包括经纬度和地址，默认只有经纬度
        option.setIsNeedAddress(true);
        // 地图精确度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 是否打开gps进行定位
        option.setOpenGps(true);
        // 是否使用百度坐标系统
        option.setCoorType("bd09ll");
        // 定位多长时间获取一次
        option.setScanSpan(1000);
        // 设置配置好的属性
        mLocClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_layout:
                setTabSelection(0, false);
                break;
            case R.id.communiCate_layout:
                setTabSelection(1, false);
                break;
            case R.id.baby_layout:
                setTabSelection(2, false);
                break;
            case R.id.find_layout:
                setTabSelection(3, false);
                break;
            case R.id.mine_layout:
                setTabSelection(4, false);
                break;
            default:
                break;

        }
    }
        /*
     * 功能描述： 程序入口显示首页可以显示宝宝画报、班级圈、沟通中心三个tab之一，
     程序页面跳转
     */

    public void setTabSelection(int index, boolean isFromCamera) {
        isClassVisiable = false;
        isBabyVisiable = false;
        this.index = index;
        int whiteTextColor = getResources().getColor(R.color.cr_title_bar_bg);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        clearSelection();
        setRightImageClick();
        switch (index) {
            case 0:
                // 当点击了班级圈tab时，改变控件的图片和文字颜色
                showID = SHOWCLASS_ID;
                isClassVisiable = true;
                isClass = true;
                mLinRight.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                closeSildingLayer();
                if (MyUserUtil.getUserLevel() == 1) {
                    leftTi.setVisibility(View.GONE);
                    getLeftTvLin("注销",16);
                    setLeftLinExit();
                    rightTi.setVisibility(View.GONE);
                    mImageShare.setVisibility(View.GONE);
                    mView.setVisibility(View.GONE);
                    Log.e(TAG, "setTabSelection: 第一次登陆");
                } else {
                    mLeftLin.setVisibility(View.GONE);
                    rightTi.setImageResource(R.drawable.image_camera);
                    leftTi.setVisibility(View.GONE);
                    Log.e(TAG, "===================走的homeAC里面的case0 ");
                    setClassLeftImageClick();
                    mImageShare.setVisibility(View.GONE);
                    mView.setVisibility(View.GONE);

                }
                if (MyUserUtil.getClassId() != 0) {
                    leftTi.setVisibility(View.VISIBLE);
                    leftTi.setImageResource(R.drawable.image_back);
                    if (!TextUtils.isEmpty(MyUserUtil.getClassName())) {
                        setTitleText(MyUserUtil.getClassName());
                    } else {
                        setTitleText("班级圈");
                    }
                } else {
                    setTitleText("班级圈");
                }
                if ((MyUserUtil.getUserPrivileges() & publishClassSocial) == 0) {//屏蔽发布照片功能
                    rightTi.setVisibility(View.GONE);
                }
                mSlidingLayer.setSlidingEnabled(false);
                classImage.setImageResource(R.drawable.home_page_class_pressed);
                classText.setTextColor(whiteTextColor);
                classImgRed.setVisibility(View.INVISIBLE);
                Log.e(TAG, "===================怎么就不走了 ");
                if (classFragment == null) {
                    classFragment = new ClassSocialFragment();
                    transaction.add(R.id.content, classFragment, FRAGMENT_TAG[index]);
                } else {
                    Log.e(TAG, "===================为啥啊啊啊啊啊");
                    transaction.show(classFragment);
                }
                EventCenter.dispatch(new Event(Source.CLICK_CLASS_SOCIAL));

                Log.e(TAG, "班级圈" + MyUserUtil.getClassGuide());
                break;
            case 1:
                // 当点击了沟通中心tab时，改变控件的图片和文字颜色
                showID = SHOWCHAT_ID;
                clearTiltleClickListener();
                mLinRight.setVisibility(View.GONE);
                mImageShare.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                getLeftImg().setVisibility(View.INVISIBLE);
                rightTi.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);

                leftTi.setImageResource(R.drawable.hf_base_title_img_user_selector);
                closeSildingLayer();
                mLeftLin.setVisibility(View.INVISIBLE);
                mSlidingLayer.setSlidingEnabled(false);
                setTitleText("沟通中心");
                if (ChatManager.getInstance(this).getChatDao().getAllUnReadCount() > 0) {
                    communicatImgRed.setVisibility(View.VISIBLE);
                } else {
                    communicatImgRed.setVisibility(View.INVISIBLE);
                }
                communiCateImage.setImageResource(R.drawable.home_page_communciate_pressed);
                communiCateText.setTextColor(whiteTextColor);
                if (communiCateFragment == null) {
                    communiCateFragment = new MessageListFragment2();
                    transaction.add(R.id.content, communiCateFragment, FRAGMENT_TAG[index]);
                } else {
                    transaction.show(communiCateFragment);
                }
                EventCenter.dispatch(new Event(Source.CLICK_MESSAGE_LIST));

                Log.e(TAG, "沟通中心" + MyUserUtil.getChatGuide());
                break;
            case 2:
                isClass = false;
                showID = SHOWBABY_ID;
                isBabyVisiable = true;
                // 当点击了宝宝tab时，改变控件的图片和文字颜色
                clearTiltleClickListener();
                mLinRight.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                babyImgRed.setVisibility(View.INVISIBLE);
                mLeftLin.setVisibility(View.GONE);
                rightTi.setVisibility(View.INVISIBLE);
                mImageShare.setVisibility(View.INVISIBLE);
                mView.setVisibility(View.GONE);
                leftTi.setVisibility(View.INVISIBLE);
                mImageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(HomePageActivity.this,AlbumSchoolActivity.class);
                        intent.putExtra("fromPhotoService", 3);
                        startActivity(intent);
                    }
                });


                setTitleText(getResString(R.string.home_page_title_baby));
                babyImage.setImageResource(R.drawable.home_page_grow_up_pressed);// img
                babyText.setTextColor(whiteTextColor);
                Log.e(TAG, "宝宝画报" + MyUserUtil.getBabyGuide());
                if (babyFragment == null) {
                    Log.e(TAG, "宝宝画报添加到activity");
                    babyFragment = new BabyBookFragment();
                    transaction.add(R.id.content, babyFragment, FRAGMENT_TAG[index]);
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(babyFragment);
                    EventCenter.dispatch(new Event(Source.GET_BABY_BOOK_HEART));
                }
                break;
            case 3:
                // 当点击了发现tab时，改变控件的图片和文字颜色
                mImageShare.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                clearTiltleClickListener();
                mLinRight = getRightTvLin("扫一扫",16);
                mLinRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomePageActivity.this,CaptureActivity.class);


                        startActivity(intent);

                    }
                });
                rightText.setVisibility(View.GONE);
                mLeftLin.setVisibility(View.GONE);
                getRightImg().setVisibility(View.GONE);
                getLeftImg().setVisibility(View.GONE);
                leftTi.setVisibility(View.GONE);
                closeSildingLayer();
                mSlidingLayer.setSlidingEnabled(false);
                setTitleText(getResString(R.string.home_page_title_find));
                findImgRed.setVisibility(View.INVISIBLE);
                findImage.setImageResource(R.drawable.home_page_find_pressed);
                findText.setTextColor(whiteTextColor);
                if (findFragment == null) {
                    Log.e("findFragment", "findFragment1" + findFragment);
                    findFragment = new FindFragment();
                    Log.e("发现打开", "发现创建了" + findFragment);
                    transaction.add(R.id.content, findFragment, FRAGMENT_TAG[index]);
                } else {
                    Log.e("findFragment", "findFragment2" + findFragment);
                    transaction.show(findFragment);
                }
                break;
            case 4:
                // 当点击了我的tab时，改变控件的图片和文字颜色
                showID = SHOWMESSAGE_ID;
                mImageShare.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                clearTiltleClickListener();

                mLinRight.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                rightTi.setVisibility(View.GONE);
                getLeftImg().setVisibility(View.GONE);
                mLeftLin.setVisibility(View.GONE);
                leftTi.setImageResource(R.drawable.image_back);
                closeSildingLayer();
                mSlidingLayer.setSlidingEnabled(false);
                setTitleText(getResString(R.string.home_page_title_mine));
                mineImgRed.setVisibility(View.INVISIBLE);
                mineImage.setImageResource(R.drawable.home_page_mine_pressed);
                mineText.setTextColor(whiteTextColor);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.content, mineFragment, FRAGMENT_TAG[index]);
                    Log.e("HomePageActivity", "-----------------------111111");
                } else {
                    transaction.show(mineFragment);
                    Log.e("HomePageActivity", "-----------------------222222");
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /*
         * 功能描述：跳转到设置或者相册界面的时候清除相应View的点击事件
		  *
		  */
    private void clearTiltleClickListener() {
        getTitleTextView().setCompoundDrawablePadding(0);
        getTitleTextView().setCompoundDrawables(null, null, null, null);
        getTitleTextView().setOnClickListener(null);
        getClassLin().setVisibility(View.GONE);
    }

    /*
     * 功能描述：点击每个tab之前先清除子元素的选中状态
	 *
	 */
    private void clearSelection() {
        int HfBaseBottonTvColor = getResources().getColor(R.color.hf_base_botton_tv_normal);
        classImage.setImageResource(R.drawable.home_page_class_normal);
        classText.setTextColor(HfBaseBottonTvColor);
        mineImage.setImageResource(R.drawable.home_page_mine_normal);
        mineText.setTextColor(HfBaseBottonTvColor);
        communiCateImage.setImageResource(R.drawable.home_page_communciate_normal);
        communiCateText.setTextColor(HfBaseBottonTvColor);
        babyImage.setImageResource(R.drawable.home_page_grow_up_normal);
        babyText.setTextColor(HfBaseBottonTvColor);
        findImage.setImageResource(R.drawable.home_page_find_normal);
        findText.setTextColor(HfBaseBottonTvColor);
        leftTi = getLeftImg();
        rightTi = getRightImg();
        rightText = getRightText1();
        mLinRight = getRightLin();
        mLeftLin = getLeftTvLin(getString(R.string.exit),16);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (classFragment != null) {
            transaction.hide(classFragment);
        }
        if (communiCateFragment != null) {
            transaction.hide(communiCateFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (babyFragment != null) {
            transaction.hide(babyFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMsgListRedMark();

        Log.e(TAG, "onResume走了");
        UpdateManager.checkUpdate(this, HFUtil.initConfig()
                .getCheckVerUrl(), true);
        mLocClient.start();
        if (getIntent() != null) {
            Log.e(TAG, "getIntent()!=null");
            fromWhere = getIntent().getIntExtra(HfNotificationManager.FROM_WHERE, 0);
            Log.e(TAG, fromBabyMonth + "收到宝宝画报");
            if (fromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
                Log.e(TAG, "收到通知isNotify");
                fromWhere = 0;
                getIntent().removeExtra(HfNotificationManager.FROM_WHERE);
                ChatManager.getInstance(this).resetNotifyCount();
                setTabSelection(1, false);
            } else if (fromWhere == HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY) {
                Log.e(TAG, "收到系统通知------IS_FROM_SYS_MSG_NOTIFY");
                fromWhere = 0;
                getIntent().removeExtra(HfNotificationManager.FROM_WHERE);
                setTabSelection(1, false);
            }

            initIndex(); // 指定默认要选中的tab
        }

    }

    @Override
    public void initView() {
        mLinFragment = (LinearLayout) findViewById(R.id.fragment_lay);
        classLayout = findViewById(R.id.class_layout);
        mineLayout = findViewById(R.id.mine_layout);
        communiCateLayout = findViewById(R.id.communiCate_layout);
        babyLayout = findViewById(R.id.baby_layout);
        findLayout = findViewById(R.id.find_layout);

        classImage = (ImageView) findViewById(R.id.classLayout_image);
        mineImage = (ImageView) findViewById(R.id.mineLayout_image);
        communiCateImage = (ImageView) findViewById(R.id.communiCateLayout_image);
        babyImage = (ImageView) findViewById(R.id.babyLayout_image);
        findImage = (ImageView) findViewById(R.id.findLayout_image);

        classText = (TextView) findViewById(R.id.classLayout_text);
        mineText = (TextView) findViewById(R.id.mineLayout_text);
        communiCateText = (TextView) findViewById(R.id.communiCateLayout_text);
        babyText = (TextView) findViewById(R.id.babyLayout_text);
        findText = (TextView) findViewById(R.id.findLayout_text);

        classImgRed = (ImageView) findViewById(R.id.classLayout_image_icon_red);
        communicatImgRed = (ImageView) findViewById(R.id.communiCateLayout_image_icon_red);
        mineImgRed = (ImageView) findViewById(R.id.mineLayout_image_icon_red);
        babyImgRed = (ImageView) findViewById(R.id.babyLayout_image_icon_red);
        findImgRed = (ImageView) findViewById(R.id.findLayout_image_icon_red);

        classLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        communiCateLayout.setOnClickListener(this);
        babyLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
    }

    /**
     * 为activity添加侧滑布局
     */
    private void initSlidingLayer() {

        leftTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSlidingLayer.openLayer(true);
            }
        });
    }

    /**
     * 设置班级圈页面左侧Image按钮的点击事件
     */
    private void setClassLeftImageClick() {

        leftTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (MyUserUtil.getClassId() != 0) {
                    ClassNameModel model = classFragment.getModel();
                    model.setClassId(0);
                    model.setClassName("班级圈");
                    classFragment.changeClassName(model);
                }
            }
        });

    }

    /**
     * 设置activity右侧页面的添加按钮的点击事件
     */
    private void setRightImageClick() {

        rightTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "activity右边按钮点击事件");
                if (MyUserUtil.getUserLevel() == 1) {
                    T.showShort(HomePageActivity.this, getString(R.string.user_level_error));
                } else {
                    Intent intent = new Intent(v.getContext(),
                            ClassPublicPtoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setLeftLinExit(){
        mLeftLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalHelperDao globalHelperDao = new GlobalHelperDao(HFApplication.getContext());
                globalHelperDao.clearTables();
                SpUtils.put(HFApplication.getContext(),"group_list_mark",0);
                DaoFactory.getChatDao(HomePageActivity.this).deleteChatExceptGroups();
                MyUserUtil.logout(mContext);

            }
        });
    }

    private void setContactImageClick() {
        rightTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HFApplication.getContext(), ContactActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果侧滑菜单没有打开，弹出消息提示exit；如果打开，关闭；
            if (!mSlidingLayer.isOpened()) {
                exit();
                return true;
            } else {
                return showOrHideSlider(keyCode);
            }
        } else {
            return false;
        }
    }

    public boolean showOrHideSlider(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // 如果菜单打开了，关闭；如果关闭，打开；
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);

                } else {
                    mSlidingLayer.openLayer(true);

                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // 如果菜单是打开的，关闭
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    private void closeSildingLayer() {

        if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
    }

    /*
     * @功能描述： 注册监听
     */
    private void registerListener() {
        EventCenter.addEventUpdateListener(Source.NOTIFY_UNREAD_MSG, this);
        EventCenter.addEventUpdateListener(Source.MSG_READ_STATE, this);
        EventCenter.addEventUpdateListener(Source.MSG_RECEIVE_NOTIFY, this);
        EventCenter.addEventUpdateListener(Source.BABY_CLOSE_SlIDING_LAYER, this);
        EventCenter.addEventUpdateListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
        EventCenter.addEventUpdateListener(Source.CLOSE_SHOP, this);
        EventCenter.addEventUpdateListener(Source.REMOVE_CONTACT_FRAGMENT, this);
        EventCenter.addEventUpdateListener(Source.CLASS_PUBLISH_PHOTO_HEART, this);
    }

    /*
     * @功能描述： 监听事件触发后的处理，72、100 不做处理
     */
    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.MSG_RECEIVE_NOTIFY:
            case Source.MSG_READ_STATE:
                updateMsgListRedMark();
                break;
            case Source.NOTIFY_UNREAD_MSG:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        communicatImgRed.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case Source.BABY_CLOSE_SlIDING_LAYER:
                closeSildingLayer();
                break;
            case Source.ClASS_SAVE_PHOTO_TO_PICTORIAL:
                babyImgRed.setVisibility(View.VISIBLE);
                break;
            case Source.CLASS_PUBLISH_PHOTO_HEART:
                startActivity(new Intent(HomePageActivity.this, ClassPublicPtoActivity.class));
                break;
            default:
                break;
        }
    }

    private void updateMsgListRedMark() {
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int msgFromContact = ChatManager.getInstance(context).getChatDao().getAllUnReadCount();
                int otherUnReadCount = SysMessageManager.getInstance(context).getSysMessageDao().getAllUnReadCount();
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

                Log.e(TAG, "未读消息的个数" + (msgFromContact + otherUnReadCount));
                if (msgFromContact + otherUnReadCount > 0) {
                    communicatImgRed.setVisibility(View.VISIBLE);
                } else {
                    communicatImgRed.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private boolean isExit = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                isExit = false;
            }

        }
    };

    /*
     * @功能描述： 退出程序时返回到后台运行
     *
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getBaseContext(), getString(R.string.msg_back_to_logout), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(10, 2000);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void saveImagePath(List<String> allPath) {
        Log.e(TAG, "homePage收到了返回的结果");
        switch (index) {
            case 0:
                Intent intent = new Intent(HomePageActivity.this, ClassPublicPtoActivity.class);
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) allPath);
                startActivity(intent);
                break;
            case 2:
                Log.e(TAG, "homePage跳转到照片发布界面");
                Intent intent1 = new Intent(HomePageActivity.this, BabyPublicPtoActivity.class);
                intent1.putStringArrayListExtra("imgList", (ArrayList<String>) allPath);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

    public void initPopupWindow() {
        menu = new HomePageSelectedMenu(this);
        // 处理相机监听
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {

            @Override
            public void onItemClick(int btnId) {
                switch (btnId) {
                    case R.id.class_social_item_dismiss:
                        if (index == 0) {
                            if (MyUserUtil.getClassGuide() == 1) {
                                MyUserUtil.setClassGuide(0);
                                UserModel userModel = new UserModel();
                                userModel.setUserId(MyUserUtil.getUserId());
                                userModel.setClassGuide(0);
                                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateClassGuide(userModel);
                            }
                        } else if (index == 3) {
                            if (MyUserUtil.getBabyGuide() == 1) {
                                MyUserUtil.setBabyGuide(0);
                                UserModel userModel = new UserModel();
                                userModel.setUserId(MyUserUtil.getUserId());
                                userModel.setBabyGuide(0);
                                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateBabyGuide(userModel);
                            }
                        }

                        break;
                    case R.id.ll_camera:
                        takePhoto();
                        break;
                    case R.id.ll_gallery:
                        seleteLocationPhoto();
                        break;
                    default : break;
                }
            }
        });
    }

    private void initIndex() {
        if (getIntent().getIntExtra(FROM_WHERE_TO_HOMEPAGE, 0) == FROM_CHAT_ACTIVITY) {
            setTabSelection(2, false);
            setImageLeftClick();
        }
    }

    private void setImageLeftClick() {
        getLeftImg().setVisibility(View.VISIBLE);
        leftTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mineFragment != null) {
                    if (mineFragment.isVisible()) {
                        if (MyUserUtil.isTansmitMsg()) {
                            MyUserUtil.setTansmitMsg(false);
                            mineFragment.getActivity().onBackPressed();
                        }
                    }
                }
            }
        });

    }

    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // 获取定位城市
            String city = location.getCity();
            String district = location.getDistrict();
            String locationStr = StringUtils.extractLocation(city, district);
            Log.e(TAG, "city===" + city + "--district===" + district
                    + "locationStr===" + locationStr);
            if (!TextUtils.isEmpty(locationStr)) {
                MyUserUtil.setLocalCity(locationStr);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        mLocClient.stop();

        EventCenter.removeListener(Source.NOTIFY_UNREAD_MSG, this);
        EventCenter.removeListener(Source.MSG_READ_STATE, this);
        EventCenter.removeListener(Source.MSG_RECEIVE_NOTIFY, this);
        EventCenter.removeListener(Source.BABY_CLOSE_SlIDING_LAYER, this);
        EventCenter.removeListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
        EventCenter.removeListener(Source.CLOSE_SHOP, this);
        EventCenter.removeListener(Source.REMOVE_CONTACT_FRAGMENT, this);
        EventCenter.removeListener(Source.CLASS_PUBLISH_PHOTO_HEART, this);
    }

    private void presentShowcaseSequences() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCHAT_ID);

        sequence.setConfig(config);

        sequence.addSequenceItem(false, true, true, R.drawable.chat_select_greetings_laybg);

        sequence.addSequenceItem(true, false, false, R.drawable.greetings_finish_tu);

        sequence.start();

    }

    /**
     * 从数据库里面获取城市信息
     *
     * @return
     */
    private SQLiteDatabase mDb;
    private CityDao mCityDao;

    public List<CityModel> getCityList() {
        List<CityModel> result = new ArrayList<CityModel>();
        CityModel cityModel = null;
        Cursor cursor = null;
        try {
            cursor = query("select * from region");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cityModel = createCityModel(cursor);
                    result.add(cityModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return result;
    }

    /**
     * 根据sql查询
     *
     * @param sql
     * @return
     */
    public Cursor query(String sql) {
        return mDb.rawQuery(sql, null);
    }

    /**
     * 关闭数据库
     *
     * @param cursor
     */
    public void closeDb(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 建立city实体对象
     *
     * @param cursor
     * @return
     */
    private CityModel createCityModel(Cursor cursor) {
        CityModel cityModel = new CityModel();
        try {
            cityModel.setCityCode(cursor.getString(0));
            cityModel.setCityName(cursor.getString(1));
            cityModel.setCityMark(cursor.getInt(2));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityModel;
    }

    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<CityModel> filledData(List<CityModel> date) {
        List<CityModel> mSortList = new ArrayList<CityModel>();

        for (int i = 0; i < date.size(); i++) {
            CityModel cityModel = date.get(i);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(cityModel.getCityName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                cityModel.setSortLetters(sortString.toUpperCase());
            } else {
                cityModel.setSortLetters("#");
            }

            mSortList.add(cityModel);
        }
        return mSortList;

    }

    @Override
    protected void onSaveInstanceState(Bundle BundleInstance) {
        super.onSaveInstanceState(BundleInstance);
        BundleInstance.putInt(PRV_SELINDEX, index);
        MyUserUtil.setNeedReconnection(false);
    }

    @Override
    public int layoutResID() {
        return R.layout.home_page;
    }

}
