/*
 * Decides where the app goes at launch. onCreate first clears cached lists for a logged-in user,
 * registers app listeners, starts a background resource-URL parse and stores version info in
 * GlobalVar. If HfService is already ready it goes straight to onServiceReady; otherwise it starts
 * the service and a ServiceWaitThread that polls until the service is ready, then posts
 * onServiceReady back through mHandler. onServiceReady routes to the guide, the login screen, the
 * password-change prompt or the home page. Two static helpers schedule and cancel a repeating
 * service alarm.
 */
package com.evtenor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.HfService;
import com.evtenor.R;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.AppInfoUtil;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.UpdateResourceParse;
import com.evtenor.utils.sp.SpUtilsPublic;

public class SplashActivity extends BaseActivity {

    /**
     * Created along with the activity on the main thread, so runnables that ServiceWaitThread
     * posts here run on that thread. onDestroy empties its queue, so a pending onServiceReady
     * never runs after the activity is destroyed.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the running ServiceWaitThread, or null when none was started or it has already posted
     * its callback.
     */
    private Thread mThread;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查数据
        initConfig();
        //初始化 相关的配置文件和服务注册
        initData();
        if (HfService.isReady()) {
            onServiceReady();//如果服务准备就绪
        } else {
            //否则跳转进入service 等待服务完成
            startService(new Intent(Intent.ACTION_MAIN)
                    .setClass(SplashActivity.this, HfService.class));
            mThread = new ServiceWaitThread();
            mThread.start();//开始等待服务就绪
        }
    }

    @Override
    protected void onDestroy() {
        // Copied to a local because ServiceWaitThread sets mThread to null on its own thread, so
        // the null check and the interrupt use the same reference.
        Thread waitThread = mThread;
        if (waitThread != null) {
            waitThread.interrupt();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //启动定时服务
    public static void startPollingService(Context context, int seconds, Class<?> cls,
                                            String action) {
        // The interval is seconds * 1000 ms, so 30 gives 30000 ms. The first alarm is due at the
        // current elapsed time, so it fires at once. ELAPSED_REALTIME alarms don't wake a sleeping
        // device.
        AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per cls and action pair,
        // and a repeat call replaces its extras rather than adding a second alarm target.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //基于SystemClock.elapsedRealtime系统运行时间
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000, pendingIntent);
    }

    //停止定时任务
    public static void stopPollingService(Context context, Class<?> cls,
                                           String action) {
        // Must be given the same cls and action as startPollingService, since cancel only matches
        // an equal rebuilt intent; otherwise nothing is cancelled.
        AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }

    private void initData() {
        // App listeners are registered here, before the resource and version setup; the
        // message-notify listener waits until onServiceReady.
        HfReqAndResRigiter.registerAppListener(this);
        //初始化资源文件的url 但是不是从网络
        initResUrl();
        //初始化版本信息 ...
        initVersionInfo();
    }

    /**
     * 初始化配置信息数据
     */
    private void initConfig() {
        Log.e("SplashActivity", "初始化配置文件");
        // Only a login with a nonzero user id clears the cached list data.
        if (MyUserUtil.isLogin(SplashActivity.this) && MyUserUtil.getLoginUser(SplashActivity.this).getUserId() != 0) {
            MyUserUtil.resetListData();
        }
    }

    /**
     * 初始化url地址
     */
    private void initResUrl() {
        // The parse runs on its own thread while the calling thread sleeps for two seconds. The
        // sleep doesn't wait for the parse to finish, and an interrupt only prints the trace and
        // ends the wait early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateResourceParse.getInstance(HFApplication.getContext()).initNativeUrl();
            }
        }).start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务准备就绪后回调
     */
    private void onServiceReady() {
        HfReqAndResRigiter.regiterMessageNotifyListener(HFApplication.getContext());
        HFConfig config = HFUtil.initConfig();
        Log.e(getClass().getSimpleName(), config.getSkipGuide() + "");
        // The stored flag defaults to true, so a fresh install sees the guide unless the config's
        // skipGuide is the string "true".
        boolean isFirst = (boolean) SpUtilsPublic.get(SplashActivity.this, "guideIsFirst", true);
        if (config.getSkipGuide().equals("true")) {
            isFirst = false;
        }
        if (isFirst) {
            Intent intent = new Intent(SplashActivity.this, GuideAnimationActivity.class);
            startActivity(intent);
            // After launching the guide, the splash is removed from CommonActivityManager, as the
            // login and home routes also do.
            CommonActivityManager.getActivityManager().popActivity(this);
            return;
        } else {
            startApp();
        }
    }

    /**
     * 开始进入app
     */
    private void startApp() {
        //不是第一次进入，检查是否第一次登录
        if (MyUserUtil.getAccount() != null && MyUserUtil.isLogin(this)) {
            // Reached only with a non-null account and the stored login flag set; otherwise the
            // else branch clears the flag and opens LoginActivity.
            MyUserUtil.getLoginUser(this);
            Log.e("splash", "已经登录了" + MyUserUtil.getAccount() + MyUserUtil.getUserName());
            //开始注册 小米推送
            HFApplication.getInstance().registerMiPush();
            // The default-password check compares the account's last six characters with
            // getPassWordW. For account 13800138000 the suffix is 138000, and a match leads to the
            // change-password prompt. Accounts of six or fewer characters skip the check and go
            // home.
            String skyUserName = MyUserUtil.getAccount();
            //判断用户名 的长度是否大于六位
            if (MyUserUtil.getAccount().length() > 6) {
                //密码仍为账号后六位时，提示修改密码
                if (skyUserName.substring(skyUserName.length() - 6, skyUserName.length())
                        .equals(MyUserUtil.getPassWordW())) {
                    boolean isApplicationOnScreenFlag = AppInfoUtil.isScreenOn(HFApplication.getContext());
                    //判断手机是否有app在前台，是否是亮屏状态
                    boolean isBackgroundFlag = AppInfoUtil.isApplicationBroughtToBackground(HFApplication.getContext());

                    // The prompt appears only with the screen on, the app in front, and no
                    // SetPasswordActivity already tracked, so it never stacks twice. Otherwise the
                    // home screen opens.
                    if (isApplicationOnScreenFlag && !isBackgroundFlag && CommonActivityManager.getActivityManager().findActivity(SetPasswordActivity.class) == null) {
                        // The activity is started from the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is set; EXCLUDE_FROM_RECENTS keeps it out of the
                        // recents list.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), R.string.login_password_modi);
                                Intent intent = new Intent(HFApplication.getContext(), SetPasswordActivity.class);
                                intent.putExtra("changePassWord", SetPasswordActivity.FROM_LOGIN);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                HFApplication.getContext().startActivity(intent);
                            }
                        });
                    } else {
                        toHomePageActivity();
                    }
                } else {
                    toHomePageActivity();
                }
            } else {
                toHomePageActivity();
            }
        } else {
            MyUserUtil.setLogin(this, false);//第一次登陆为false
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            CommonActivityManager.getActivityManager().popActivity(this);
        }
    }

    /**
     * Shared by the three fallbacks of startApp: opens HomePageActivity and removes the splash
     * from the activity manager.
     */
    private void toHomePageActivity() {
        startActivity(new Intent(SplashActivity.this, HomePageActivity.class));
        CommonActivityManager.getActivityManager().popActivity(this);

    }

    /**
     * 初始化软件版本信息
     */
    private void initVersionInfo() {
        //获取包名
        String local_package_name = getPackageName();
        PackageInfo info = null;
        int code = 0;
        String name = null;
        try {
            info = getPackageManager().getPackageInfo(local_package_name,
                    0);
            code = info.versionCode;//获取版本号
            name = info.versionName;//版本名称
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, GlobalVar gets version code 0 and version name "not set";
        // the package name is stored either way.
        GlobalVar.VERSIONCODE = code;
        GlobalVar.PACKAGENAME = local_package_name;
        GlobalVar.VERSIONNAME = name == null ? "not set" : name;
    }

    /**
     * Polls once a second, re-sending startService each round. An interrupt ends the thread,
     * so onServiceReady is never reached.
     */
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            // Readiness is checked before each sleep, so a service that becomes ready during a
            // sleep still gets one more startService call before the loop exits.
            while (!HfService.isReady()) {
                try {
                    sleep(1000);
                    //当服务没有准备就绪后
                    startService(new Intent(Intent.ACTION_MAIN).setClass(
                            SplashActivity.this, HfService.class));
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Posted to mHandler so that onServiceReady runs on the main thread; onDestroy drops
            // it if it is still pending.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Cleared after posting, so a later onDestroy finds no thread to interrupt.
            mThread = null;
        }
    }

}
