/*
 * Keeps the application object as a static singleton and, in onCreate, initialises Bugly, Stetho,
 * the WeChat API, the image loader, the Baidu map SDK and the X5 web core. It also offers helpers
 * that post work to the handler made at construction or run it on a pool of eight background
 * threads. MiPush registration lives in registerMiPush, which onCreate does not call, and it
 * registers only when the app runs in its main process.
 */
package com.evtenor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.stetho.Stetho;
import com.evtenor.utils.HFUtil;
import com.tencent.bugly.Bugly;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HFApplication extends MultiDexApplication {

    /**
     * Set in the constructor, so getInstance works even before onCreate. It throws only if no
     * instance has been constructed yet.
     */
    private static HFApplication instance;

    public static HFApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public static Context getContext() {
        return getInstance().getBaseContext();
    }

    /**
     * Null until onCreate has run registToWX.
     */
    public static IWXAPI msgApi;

    private void registToWX() {
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private Handler handler;
    private final ExecutorService backgroundExecutor;

    public HFApplication() {
        instance = this;

        // A no-argument Handler binds to the looper of the constructing thread, and the
        // runOnUiThread helpers post to that looper.
        handler = new Handler();

        // Eight fixed threads at minimum priority, all with the same name. They are daemons, so
        // they do not keep the process alive.
        backgroundExecutor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Background executor service");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Stetho.initializeWithDefaults(this);
        registToWX();
        HFUtil.initImageLoader();
        SDKInitializer.initialize(getApplicationContext());

        // Only the view-init result is logged; core-init completion is ignored.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("XIAOLIAN+", " onViewInitFinished is " + arg0);
            }
        };
        /**
         * 设置 tbs 事件监听
         */
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("XIAOLIAN+", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("XIAOLIAN+", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("XIAOLIAN+", "onDownloadProgress:" + i);
            }
        });
        // The TBS listener is set before this call, so download and install events raised during
        // initialisation reach it.
        QbSdk.initX5Environment(this.getApplicationContext(), cb);
    }

    /**
     * Build.VERSION.SDK is the API level in string form, so it is parsed to an int here.
     */
    public static final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK);
    public static final String TAG = "com.evtenor.activity";
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * The logger below is installed in every process; only the push registration is limited by
     * shouldInit.
     */
    public void registerMiPush() {
        Log.e(TAG, "--------------->注册mipush1");
        if (shouldInit()) {


            Log.e(TAG, "--------------->注册mipush2");
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        Log.e(TAG, "--------------->注册mipush3");
        // 打开Log
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    /**
     * Returns true only when a running process has this pid and its name equals the package name.
     * A secondary process named like "pkg:remote" fails the check, and an empty process list
     * returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void removeOnUiThreadRunable(Runnable runnable) {
        // Removes only pending posts of this exact runnable object, not one that is already
        // running.
        handler.removeCallbacks(runnable);
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void runInBackground(final Runnable runnable) {
        // Without the catch, submit would store the exception in the returned Future, which is
        // thrown away here, so the failure would go unseen. Errors that are not Exceptions are
        // still not caught.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("===", e.toString());
                }
            }
        });
    }
}
