/*
 * Shows a full-window greeting guide over an activity: a translucent mask drawn into an offscreen
 * bitmap, plus an inflated panel with greeting radio buttons, next and finish buttons and a skip
 * image. The Builder configures one instance, show() adds it to the decor view and fades it in
 * after a delay, and hide() fades it out and calls removeFromWindow(), whose removeView triggers
 * onDetachedFromWindow and the listener callbacks. A global layout listener re-runs setTarget on
 * every layout pass, so the panel sits above or below the target point. Pressing next sends the
 * checked greeting through ChatManager to one teacher or to a group, or stores it when contacts
 * are not loaded yet.
 */
package com.evtenor.view.materialshowcaseview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch and click listener: init registers it for touches on the overlay and for
 * clicks on the skip, next and finish controls.
 */
public class ChatMaterialShowcase extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
    private int mXPosition;//水平定点
    private int mYPosition;//垂直定点
    private int mContentTopMargin;
    private int mGravity;
    private int mContentBottomMargin;
    private View mContentBox;
    /**
     * Only hide() sets this, so a detach caused by anything else reports false to the detached
     * listener.
     */
    private boolean mWasDismissed = false;//是否已被关闭，传给 mDetachedListener
    private IDListener mDetachedListener;//销毁监听事件
    /**
     * Size of the current mBitmap; onDraw compares it with the measured size to decide whether the
     * bitmap must be rebuilt.
     */
    private int mOldHeight;
    private UpdateOnGlobalLayout mLayoutListener;
    private Canvas mCanvas;//画图面板
    private Bitmap mBitmap;//位图
    private int mOldWidth;
    private Paint mEraser;//擦除画笔
    /**
     * Added to the target's y coordinate when setTarget computes the panel margins; it is
     * overwritten by the target's own radius while mUseAutoRadius is true.
     */
    private int mRadius = 200;//半径 圆形显示阴影区域
    private boolean mUseAutoRadius = true;//自动设置半径
    private boolean mDismissOnTouch = false;//是否设置为触摸消失
    /**
     * False until show(), so onDraw paints nothing before the view has been added to the window.
     */
    private boolean mShouldRender = false;//是否需要渲染
    private Targets mTarget;//目标对象
    private PrefsManager mPrefsManager;//SharedPreferences 管理器
    private Handler mHandler;//处理消息
    /**
     * Has no setter in this class, so show() and hide() always take the fade path.
     */
    private boolean mShouldAnimate = true;//是否需要动画
    private long mFadeDurationInMillis = 100;//默认动画持续时间
    /**
     * Used as the postDelayed delay in show(); 0 schedules the fade-in for the next pass of the
     * message loop.
     */
    private long mDelayInMillis = 0;//默认延时时间
    private int mMaskColour;
    private AnimationFactory mAnimationFactory;
    /**
     * notifyOnDismissed sets this to null, so listeners can only be added before the first detach.
     */
    List<ISListener> mListeners;
    private int mBottomMargin = 0;//底部边界
    /**
     * When true, show() checks mPrefsManager and refuses to show again once this id has fired.
     */
    private boolean mSingleUse = false;//是否开启只使用一次，SharedPreferences开启
    private Button mBtnSendGreetings, mBtnNextGreetings;//发送或者下一步
    private ImageView mImageSkip;//跳过事件
    private boolean isPerformClick = false;

    /**
     * All three constructors end in init, so every instance inflates the same panel and starts
     * invisible.
     */
    public ChatMaterialShowcase(Context context) {
        super(context);
        init(context);
    }

    public ChatMaterialShowcase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatMaterialShowcase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private ImageView mImageContent;
    private RadioButton mBtnHard;
    private RadioButton mBtnBeauty;
    private RadioButton mBtnMmd;
    private RadioButton mBtnLove;
    private RadioGroup mRadioGroup;
    private LinearLayout mRadioGroupLay;

    private void init(Context context) {
        setWillNotDraw(false);//决定是否不绘制任何内容,如果为false则执行onDraw()
        mAnimationFactory = new AnimationFactory();
        mListeners = new ArrayList<>();
        mLayoutListener = new UpdateOnGlobalLayout();//初始化监听器
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);//将监听器添加到视图树的观察者中
        // Touches that reach the overlay go to onTouch, which consumes each of them.
        setOnTouchListener(this);
        isPerformClick = false;
        // Default mask colour; setConfig or Builder.setMaskColour replace it before the first
        // draw.
        mMaskColour = Color.parseColor("#c8000000");
        // Stays hidden until the delayed runnable posted by show() fades it in.
        setVisibility(INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the layout's views become children of this FrameLayout and the
        // returned view is this one, so the lookups below search the inflated panel.
        View contentView = inflater.inflate(R.layout.chat_greetings_layout, this, true);
        mContentBox = contentView.findViewById(R.id.content_box);
        mRadioGroupLay = (LinearLayout) contentView.findViewById(R.id.radio_group_lay);
        //单选按钮组
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);

        mBtnHard = (RadioButton) contentView.findViewById(R.id.greetings_btn_hard);
        // Each option's text is the prefix, the name from MyUserUtil.getBabyName() and a string
        // resource; onClick later sends or stores exactly this text as the greeting.
        mBtnHard.setText("我是" + MyUserUtil.getBabyName() + HFApplication.getContext().getString(R.string.greetings_hard));
        mBtnBeauty = (RadioButton) contentView.findViewById(R.id.greetings_btn_beauty);
        mBtnBeauty.setText("我是" + MyUserUtil.getBabyName() + HFApplication.getContext().getString(R.string.greetings_beauty));
        mBtnMmd = (RadioButton) contentView.findViewById(R.id.greetings_btn_mmd);
        mBtnMmd.setText("我是" + MyUserUtil.getBabyName() + HFApplication.getContext().getString(R.string.greetings_mmd));
        mBtnLove = (RadioButton) contentView.findViewById(R.id.greetings_btn_love);
        mBtnLove.setText("我是" + MyUserUtil.getBabyName() + HFApplication.getContext().getString(R.string.greetings_love));

        mBtnSendGreetings = (Button) contentView.findViewById(R.id.greetings_send_but);
        mBtnNextGreetings = (Button) contentView.findViewById(R.id.greetings_next_but);
        mImageContent = (ImageView) contentView.findViewById(R.id.image_content);

        // The three clickable controls share onClick, which tells them apart by view id.
        mBtnNextGreetings.setOnClickListener(this);
        mBtnSendGreetings.setOnClickListener(this);
        mImageSkip = (ImageView) contentView.findViewById(R.id.imag_skip);
        mImageSkip.setOnClickListener(this);
    }

    /**
     * Paints the mask into an offscreen bitmap and copies it onto the view's canvas; the bitmap is
     * reused across frames and only rebuilt when the measured size changes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mShouldRender) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //如果bitmap没有被初始化，或者画布为空，或者宽高度发生变化
        if (mBitmap == null || mCanvas == null || mOldHeight != height || mOldWidth != width) {
            if (mBitmap != null) {
                mBitmap.recycle();//释放位图占用的内存
            }
            // At 4 bytes per pixel, a 1080 by 1920 view needs 1080 × 1920 × 4 = 8,294,400 bytes,
            // which is why the bitmap is reused rather than created each frame.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建位图
            //ARGB_8888 每个像素占4个字节，每个通道8位
            mCanvas = new Canvas(mBitmap);//创建画布
        }
        // Recorded after the check, so the next frame reallocates only if its size differs from
        // this one.
        mOldWidth = width;
        mOldHeight = height;

        //先清除上次绘制的内容
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//以清除模式清空此画布
        //在画布上绘制半透明的遮罩颜色，这样可以让下面的布局隐约可见
        mCanvas.drawColor(mMaskColour);
        if (mEraser == null) {
            mEraser = new Paint();//实例化画笔
            mEraser.setColor(0xFFFFFFFF);//擦除画笔的颜色设置成白色
            mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//图形混合 设置为清除模式
            mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);//设置抗锯齿
        }

        // Drawn with a null paint, so the mask colour's alpha carries through and the content
        // underneath stays partly visible.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every removal ends here, whether through removeFromWindow after hide() or because the
        // window itself goes away, so dismissal callbacks run in both cases.
        super.onDetachedFromWindow();
        notifyOnDismissed();
    }

    /**
     * 通知每一个Listener,已经显示了Showcase
     */
    private void notifyOnDisplayed() {
        // Runs once per show, from fadeIn's start callback or from the non-animated branch of
        // show().
        for (ISListener listener : mListeners) {
            listener.onShowcaseDisplayed(this);
        }
    }

    /**
     * 通知每一个Listener,已经销毁了自己
     */
    private void notifyOnDismissed() {
        // The list is null after the first run, so each ISListener hears about dismissal once; the
        // detached listener below has no such guard and is called on every detach.
        if (mListeners != null) {
            for (ISListener listener : mListeners) {
                listener.onShowcaseDismissed(this);
            }
            // Clearing and dropping the list stops the view from keeping listeners after
            // dismissal.
            mListeners.clear();
            mListeners = null;
        }
        if (mDetachedListener != null) {
            mDetachedListener.onShowcaseDetached(this, mWasDismissed);
        }
    }

    // 下一步按钮是否仍可发送问候
    private boolean canSendGreeting = true;

    /**
     * Dispatches the panel controls by id: skip ends every guide, finish only hides, and next
     * sends or stores the checked greeting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imag_skip://跳过本次自我介绍功能
                Log.e("点击跳过", "跳过事件触发");
                hide();
                // The three guide flags are cleared both in MyUserUtil and in the user table
                // through the DAO, keyed by the current user id.
                MyUserUtil.setChatGuide(0);
                MyUserUtil.setClassGuide(0);
                MyUserUtil.setBabyGuide(0);
                UserModel userModel = new UserModel();
                userModel.setUserId(MyUserUtil.getUserId());
                userModel.setChatGuide(0);
                userModel.setBabyGuide(0);
                userModel.setClassGuide(0);
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateChatGuide(userModel);
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateClassGuide(userModel);
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateBabyGuide(userModel);
                // Empties the shared showcase queue held by MaterialShowcaseSequence, so no queued
                // showcase is left after skipping.
                MaterialShowcaseSequence.mShowcaseQueue.clear();
                break;
            case R.id.greetings_send_but://完成事件点击
                Log.e("点击完成", "完成事件触发");
                // Finish changes no guide flags; it only closes the overlay.
                hide();
                break;
            case R.id.greetings_next_but://下一页事件
                // Becomes false once a greeting has been sent, after which presses on next do
                // nothing.
                if (canSendGreeting) {
                    // Each child is cast to RadioButton, so the group must hold only RadioButtons;
                    // RadioGroup keeps at most one of them checked, so at most one greeting is
                    // handled per press and none when nothing is checked.
                    for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                        if (radioButton.isChecked()) {
                            // When contacts are not loaded yet the text is only saved through
                            // setGreetings and the overlay closes; canSendGreeting stays true and
                            // the chat guide flag is not cleared.
                            if (!MyUserUtil.isContactsLoadSuccess()) {//本地通讯录没加载完成
                                MyUserUtil.setGreetings(radioButton.getText().toString());
                                if (!MyUserUtil.isChatGuideHide()) {//检查首页视图是否显示了
                                    MyUserUtil.setChatGuideHide(true);
                                }
                                hide();
                            } else {//本地通讯录已经加载完了
                                DaoFactory.getRosterDao(HFApplication.getContext());//通讯录Dao类
                                ContactUserModelDao userDao = AppBaseDaoFactory.getContactUserDao(HFApplication.getContext());//通讯录人员表操作Dao
                                ChatManager chatManager = ChatManager.getInstance(HFApplication.getContext());//聊天通讯 管理类

                                // The size of this list picks the branch: one entry sends a single
                                // message, more than one sends a group message, and an empty list
                                // shows a toast.
                                List<ContactUserModel> teacherList = userDao.getUserByType(1);//从数据库获取讲师列表
                                Log.e("teacherList", "teacherList是几啊 " + teacherList);
                                // One teacher: that user's id serves as both the message target
                                // and the conversation key.
                                if (teacherList.size() == 1) {//有一个讲师
                                    ContactUserModel contactUserModel = teacherList.get(0);
                                    MsgItem msgItem = new MsgItem(MyUserUtil.getUserId()//自我介绍信息内容属性
                                            , String.valueOf(contactUserModel.getUserId())//聊天对象id 唯一标识
                                            , String.valueOf(contactUserModel.getUserId())//唯一标识
                                            , -1//消息Id
                                            , contactUserModel.getUserName()//用户名
                                            , MsgType.TEXT//消息类型
                                            , radioButton.getText().toString()//消息内容
                                            , MyUserUtil.getIconUrl()//图像地址
                                            , ""//动作
                                            , ""//资源路径
                                            , System.currentTimeMillis()//时间戳
                                            , AudienceType.SINGLE//观看类型
                                            , null//组类型
                                            , MsgState.SENDING//消息状态
                                            , true//是否需要更新联系人
                                            , null//数据库聊天内容存储

                                    );
                                    // The message is saved for the UI in state SENDING, given
                                    // command 0, and only then passed to sendMsg; the group branch
                                    // keeps the same order.
                                    chatManager.saveUiMsg(msgItem);
                                    msgItem.setCmd(0);
                                    chatManager.sendMsg(msgItem);
                                    hide();
                                    // Blocks any further send from this panel, and the button is
                                    // restyled to show the sending text.
                                    canSendGreeting = false;
                                    mBtnNextGreetings.setBackgroundResource(R.drawable.guidance_end_btn_bg);
                                    mBtnNextGreetings.setText(getResources().getString(R.string.greetings_sending));
                                    // Only the chat guide flag is cleared here, in memory and in
                                    // the user table; the class and baby guides keep their values.
                                    MyUserUtil.setChatGuide(0);//设置数据保存常量
                                    UserModel userModel1 = new UserModel();
                                    userModel1.setUserId(MyUserUtil.getUserId());
                                    userModel1.setChatGuide(0);
                                    AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateChatGuide(userModel1);

                                    // Broadcasts MSG_SEND_NOTIFY through EventCenter once sendMsg
                                    // has returned.
                                    EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));
                                } else if (teacherList.size() > 1) {
                                    // Several teachers: each becomes a MsgItem, and their ids and
                                    // names are joined with commas, e.g. ids 11, 12 and 13 become
                                    // "11,12,13"; no comma follows the last item.
                                    List<MsgItem> msgItems = chatManager.rosteModelToMsgItem(teacherList);
                                    StringBuilder target = new StringBuilder();
                                    StringBuilder target_name = new StringBuilder();
                                    for (int i1 = 0; i1 < msgItems.size(); i1++) {
                                        MsgItem msgItem = msgItems.get(i1);
                                        target.append(msgItem.getToId());
                                        target_name.append(msgItem.getName());
                                        if (i1 != msgItems.size() - 1) {
                                            target.append(",");
                                            target_name.append(",");
                                        }
                                    }
                                    // The joined ids serve as both target and key, with
                                    // AudienceType.GROUP, GroupType.MIX and the per-teacher items
                                    // attached.
                                    MsgItem msgItem = new MsgItem(MyUserUtil.getUserId()//自我介绍信息内容属性
                                            , target.toString()//聊天对象id
                                            , target.toString()//唯一标识
                                            , -1//消息Id
                                            , target_name.toString()//用户名
                                            , MsgType.TEXT//消息类型
                                            , radioButton.getText().toString()//消息内容
                                            , MyUserUtil.getIconUrl()//图像地址
                                            , ""//动作
                                            , ""//资源路径
                                            , System.currentTimeMillis()//时间戳
                                            , AudienceType.GROUP//观看类型
                                            , GroupType.MIX//组类型
                                            , MsgState.SENDING//消息状态
                                            , true//是否需要更新联系人
                                            , msgItems//数据库聊天内容存储

                                    );
                                    // Same save, send, flag and event sequence as the
                                    // single-teacher branch.
                                    chatManager.saveUiMsg(msgItem);
                                    msgItem.setCmd(0);
                                    chatManager.sendMsg(msgItem);
                                    hide();
                                    canSendGreeting = false;
                                    mBtnNextGreetings.setBackgroundResource(R.drawable.guidance_end_btn_bg);
                                    mBtnNextGreetings.setText(getResources().getString(R.string.greetings_sending));
                                    MyUserUtil.setChatGuide(0);//设置数据保存常量
                                    UserModel userModel1 = new UserModel();
                                    userModel1.setUserId(MyUserUtil.getUserId());
                                    userModel1.setChatGuide(0);
                                    AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateChatGuide(userModel1);

                                    EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));
                                } else {
                                    // Empty list: the overlay is not hidden and canSendGreeting stays
                                    // true, so the user can press next again.
                                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            T.showLong(HFApplication.getContext(), "通讯录尚未加载完毕,请稍后再试");
                                        }
                                    });
                                }

                            }

                            // Logged for the checked button whichever branch ran.
                            Log.e("tag", "单选按钮，您的选择是：" + radioButton.getText());
                        }
                    }

                }
                break;
        }
    }

    /**
     * touch listener to dismiss the details if needed
     *
     * @param v     the view that was touched
     * @param event the event that was triggered
     * @return always true, the touch is consumed
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // mDismissOnTouch defaults to false, so touches on the mask are swallowed without closing
        // the overlay unless Builder.setDismissOnTouch(true) was used.
        if (mDismissOnTouch) {
            hide();
        }
        return true;
    }

    /**
     * Places the panel on the side away from the target point, using the measured height; it is
     * called from Builder.setTarget and again on every global layout.
     */
    public void setTarget(Targets target) {
        mTarget = target;
        if (mTarget != null) {
            //获取View的中心点坐标
            Point point = mTarget.getPoint();
            //将position赋值给x，y成员变量
            setPosition(point);
            if (mUseAutoRadius) {
                // With auto radius on, the target's radius replaces any value from
                // Builder.setRadius, here and on every later layout pass.
                setRadius(mTarget.getRadius());
            }

            // Before the first layout the measured height is 0, so any positive y takes the bottom
            // branch with a negative margin, e.g. y 500 and radius 200 give (0 - 500) + 200 =
            // -300; the next global layout recomputes it.
            int height = getMeasuredHeight();
            int halfHeight = height / 2;
            int cy = point.y;
            //如果目标点的Y坐标比View一半的高度多，就把内容框放到上面，反之放到下面
            if (cy > halfHeight) {
                mContentTopMargin = 0;
                mContentBottomMargin = (height - cy) + mRadius;
                mGravity = Gravity.BOTTOM;
            } else {
                mContentTopMargin = cy + mRadius;
                mContentBottomMargin = 0;
                mGravity = Gravity.TOP;
            }

        }
        // Runs even when the target is null, reapplying the last computed margins, which start at
        // 0 with gravity 0.
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Does nothing when the panel is missing or has no layout params.
        if (mContentBox == null || mContentBox.getLayoutParams() == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mContentBox.getLayoutParams();
        boolean wasChanged = false;
        if (layoutParams.bottomMargin != mContentBottomMargin) {
            layoutParams.bottomMargin = mContentBottomMargin;
            wasChanged = true;
        }
        if (layoutParams.topMargin != mContentTopMargin) {
            layoutParams.topMargin = mContentTopMargin;
            wasChanged = true;
        }
        if (layoutParams.gravity != mGravity) {
            layoutParams.gravity = mGravity;
            wasChanged = true;
        }

        // setLayoutParams requests a new layout, which fires onGlobalLayout and calls setTarget
        // again; writing only when a value changed lets that cycle stop once the margins settle.
        if (wasChanged) {
            mContentBox.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置目标点的坐标
     *
     * @param position
     */
    void setPosition(Point position) {
        setPosition(position.x, position.y);
    }

    /**
     * 设置目标点的坐标
     *
     * @param x
     * @param y
     */
    void setPosition(int x, int y) {
        mXPosition = x;
        mYPosition = y;
    }

    /**
     * 设置单选按钮可用
     *
     * @param use
     */
    private void setLinRadioGroup(boolean use) {
        if (mRadioGroupLay != null) {
            if (use) {
                mRadioGroupLay.setVisibility(VISIBLE);
            } else {
                mRadioGroupLay.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置完成按钮可用
     *
     * @param use
     */
    private void setBtnSendGreet(boolean use) {
        if (mBtnSendGreetings != null) {
            if (use) {
                mBtnSendGreetings.setVisibility(VISIBLE);
            } else {
                mBtnSendGreetings.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置下一步按钮可用
     *
     * @param use
     */
    private void setBtnNextGreet(boolean use) {
        if (mBtnNextGreetings != null) {
            if (use) {
                mBtnNextGreetings.setVisibility(VISIBLE);
            } else {
                mBtnNextGreetings.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置触摸时是否消失
     *
     * @param use 是否消失
     */
    private void setDismissOnTouch(boolean use) {
        mDismissOnTouch = use;
    }

    /**
     * 设置是否自动延展半径
     *
     * @param use 是否延展
     */
    private void setUseAutoRadius(boolean use) {
        mUseAutoRadius = use;
    }

    /**
     * 设置阴影半径
     *
     * @param radius 阴影区域半径
     */
    private void setRadius(int radius) {
        mRadius = radius;
    }

    /**
     * 设置是否需要渲染
     *
     * @param should 是否渲染
     */
    private void setShouldRender(boolean should) {
        mShouldRender = should;
    }

    /**
     * 设置阴影遮罩区域颜色
     *
     * @param color
     */
    private void setMaskColour(int color) {
        mMaskColour = color;
    }

    /**
     * 设置显示前的延时时间
     *
     * @param duration
     */
    private void setDelay(long duration) {
        // Read by show() when it posts the fade-in.
        mDelayInMillis = duration;
    }

    /**
     * 设置淡入淡出动画持续时间
     *
     * @param duration
     */
    private void setFadeDuration(long duration) {
        // Passed to the animation factory for both fade-in and fade-out.
        mFadeDurationInMillis = duration;
    }

    /**
     * 添加showcase监听器
     *
     * @param listener
     */
    public void addShowcaseListener(ISListener listener) {
        // mListeners is null after the first detach, so this must be called before the overlay is
        // removed.
        mListeners.add(listener);
    }

    /**
     * 设置分离监听器
     *
     * @param listener
     */
    void setDetachedListener(IDListener listener) {
        mDetachedListener = listener;
    }

    /**
     * 设置图片内容
     *
     * @param resId
     */
    public void setImageContent(int resId) {
        // mImageContent is found in init, so this works before show().
        mImageContent.setImageDrawable(getResources().getDrawable(resId));
    }


    public void setPerformClick(boolean performClick) {
        isPerformClick = performClick;
    }

    /**
     * 应用配置中的延时、动画时长和遮罩颜色
     *
     * @param config
     */
    public void setConfig(ShowcaseConfig config) {
        // Call before show(), which reads the delay when it posts the fade-in.
        setDelay(config.getDelay());
        setFadeDuration(config.getFadeDuration());
        setMaskColour(config.getMaskColor());
    }

    /**
     * 使用一次
     *
     * @param showcaseID
     */
    private void singleUse(String showcaseID) {
        mSingleUse = true;
        // show() asks this PrefsManager, keyed by showcaseID, whether the showcase has already
        // fired.
        mPrefsManager = new PrefsManager(getContext(), showcaseID);
    }

    /**
     * 从父 ViewGroup 中移除自己并释放引用
     */
    public void removeFromWindow() {
        // The listener is removed while still attached, where the observer is the window's one.
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        // removeView detaches the view, which runs onDetachedFromWindow and the listener callbacks
        // before the references below are dropped.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
        //引用置空
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mEraser = null;
        mAnimationFactory = null;
        mCanvas = null;
        mHandler = null;
        mLayoutListener = null;
        if (mPrefsManager != null) {
            mPrefsManager.close();
        }
        mPrefsManager = null;
    }

    /**
     * 调用它展示view
     *
     * @param activity activity来展示这个view
     */
    public boolean show(Activity activity) {
        // A single-use showcase is marked fired before it is added, so it appears at most once per
        // id; a repeat call returns false without touching the window.
        if (mSingleUse) {
            if (mPrefsManager.hasFired()) {
                return false;
            } else {
                mPrefsManager.setFired();
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        setShouldRender(true);
        // A Handler created with no arguments binds to the calling thread's looper, so show() must
        // run on a thread that has one, normally the UI thread.
        mHandler = new Handler();//处理消息
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mShouldAnimate) {
                    fadeIn();//渐显动画
                } else {
                    setVisibility(VISIBLE);
                    notifyOnDisplayed();
                }
            }
        }, mDelayInMillis);

        // True means the overlay was added and its appearance scheduled.
        return true;
    }

    /**
     * 调用这个来手动删除showcase
     */
    public void hide() {
        // Set first so the detached listener receives true when removal finishes.
        mWasDismissed = true;
        if (mShouldAnimate) {
            Log.e("点击完成", "fadeOut");

            // Removal happens in the fade-out end callback, so the view stays attached for
            // mFadeDurationInMillis.
            fadeOut();
        } else {
            removeFromWindow();
            Log.e("点击完成", "removeFromWindow();");
        }
    }

    /**
     * 显示早期定义的view
     */
    public void fadeIn() {
        // Kept invisible until the animation actually starts; the start callback then makes it
        // visible and notifies the listeners.
        setVisibility(INVISIBLE);//不可视但view仍然占据布局空间
        mAnimationFactory.fadeInView(this, mFadeDurationInMillis, new IAnimationFactory.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                setVisibility(VISIBLE);//可视见
                notifyOnDisplayed();
            }
        });
    }

    /**
     * 隐藏显示的view
     */
    public void fadeOut() {
        // On end the view is hidden and then removed through removeFromWindow, which also fires
        // the dismissal callbacks.
        mAnimationFactory.fadeOutView(this, mFadeDurationInMillis, new IAnimationFactory.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(INVISIBLE);
                removeFromWindow();
            }
        });
    }

    /**
     * 重置所有的阴影首选项
     *
     * @param c
     */
    public static void resetAll(Context c) {
        PrefsManager.resetAll(c);
    }

    /**
     * Height of the system navigation bar in pixels, found as real display height minus usable
     * height, e.g. 1920 - 1794 = 126; it returns 0 when the two match or below API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }


    /**
     * 构建一个新的阴影视图
     */
    public static class Builder {
        final ChatMaterialShowcase showcaseView;
        private final Activity activity;

        /**
         * The view is created right away with the activity as context, so every setter below
         * configures this one instance.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new ChatMaterialShowcase(activity);
        }

        /**
         * 设置要显示阴影的目标视图
         *
         * @param target 视图通过调用show ()来高亮显示
         * @return Builder
         */
        public Builder setTarget(View target) {
            // Runs setTarget before the view has been measured; the global layout listener repeats
            // it with the real height.
            showcaseView.setTarget(new ViewTarget(target));
            return this;
        }

        /**
         * 启用和禁用自动调整阴影视图的大小
         *
         * @param useAutoRadius 是否自动设置半径
         * @return Builder
         */
        public Builder setUseAutoRadius(boolean useAutoRadius) {
            showcaseView.setUseAutoRadius(useAutoRadius);
            return this;
        }

        /**
         * 设置阴影半径
         *
         * @param radius 半径
         * @return Builder
         */
        public Builder setRadius(int radius) {
            // Overwritten by the target's radius on the next setTarget unless
            // setUseAutoRadius(false) is also set.
            showcaseView.setRadius(radius);
            return this;
        }

        /**
         * 设置在触摸屏幕时关闭ShowcaseView
         *
         * @param shouldDismiss should dismiss?
         * @return Builder
         */
        public Builder setDismissOnTouch(boolean shouldDismiss) {
            showcaseView.setDismissOnTouch(shouldDismiss);
            return this;
        }

        /**
         * 设置阴影遮罩的颜色
         *
         * @return Builder
         */
        public Builder setMaskColour(int colour) {
            showcaseView.setMaskColour(colour);
            return this;
        }

        /**
         * 设置showcaseView前要延迟的时间
         *
         * @param delayInMillis time in mill
         * @return Builder
         */
        public Builder setDelay(int delayInMillis) {
            // The int is widened to the long delay used by show().
            showcaseView.setDelay(delayInMillis);
            return this;
        }

        /**
         * 设置显示和隐藏showcaseView时的淡入/淡出动画持续时间
         *
         * @param durationInMillis 以毫秒为单位的持续时间
         * @return Builder
         */
        public Builder setFadeDuration(int durationInMillis) {
            showcaseView.setFadeDuration(durationInMillis);
            return this;
        }

        /**
         * 设置ShowcaseListener
         *
         * @param listener
         * @return Builder
         */
        public Builder setListener(ISListener listener) {
            showcaseView.addShowcaseListener(listener);
            return this;
        }

        /**
         * 只保存并使用这个showcase一次
         */
        public Builder singleUse(String showcaseID) {
            showcaseView.singleUse(showcaseID);
            return this;
        }

        /**
         * 设置ShowcaseDetachedListener
         *
         * @param listener
         * @return Builder
         */
        public Builder setListener(IDListener listener) {
            // Overload for the detach callback, which also receives whether hide() caused the
            // removal.
            showcaseView.setDetachedListener(listener);
            return this;
        }

        /**
         * These toggles set the next button, the radio group or the finish button to VISIBLE or
         * GONE.
         */
        public Builder setBtnNextGreet(boolean use) {
            showcaseView.setBtnNextGreet(use);
            return this;
        }

        public Builder setLinRadioGroup(boolean use) {
            showcaseView.setLinRadioGroup(use);
            return this;
        }

        public Builder setBtnSendGreet(boolean use) {
            showcaseView.setBtnSendGreet(use);
            return this;
        }

        public Builder setImageContent(int resId) {
            showcaseView.setImageContent(resId);
            return this;
        }

        public Builder performClick(boolean perform) {
            showcaseView.setPerformClick(perform);
            return this;
        }

        /**
         * 返回这个视图
         */
        public ChatMaterialShowcase build() {
            // Returns the view without adding it to the window; the caller must call
            // show(activity) itself.
            return showcaseView;
        }

        /**
         * 展示这个的视图并返回它
         */
        public ChatMaterialShowcase show() {
            // The view is returned even when show(activity) returned false for a single-use id
            // that had already fired.
            showcaseView.show(activity);
            return showcaseView;
        }

    }

    /**
     * Registered in init and removed in removeFromWindow; each layout pass re-runs setTarget so
     * the margins follow the measured height.
     */
    private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        //布局变化时重新设置目标
        @Override
        public void onGlobalLayout() {
            setTarget(mTarget);
        }
    }
}
