/*
 * Shows the about screen with the app version, a way to replay the guide screens, and a hidden
 * server switcher. Taps on the version label do anything only while the configured IP differs from
 * both of the first two server_ip entries. In that case the "is_develop" preference decides the
 * path. While it is false, five() counts taps and sets it true after five quick ones. While it is
 * true, getDialog() lists the servers and saves a chosen ip and port; on confirm it clears the
 * cache and sets "is_develop" back to false.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsSever;
import com.evtenor.view.facebook.rebound.RoundImageView;

public class AboutActivity extends HFBaseActivity implements SharedPrefConstant {

    private String TAG = this.getClass().getSimpleName();

    private RoundImageView mImgSchoolLogo;
    private TextView mWelcomePage,mGrade,mVersion;

    //实现计时器
    long[] mHits = new long[5];

    private static final String IsTestServer = "isTestServer_data";
    private static boolean isTestServer;
    /**
     * Set by a row tap in the server dialog, read by its confirm button and cleared only by its
     * cancel button; confirm leaves it as it is.
     */
    private boolean selectedServer = false;
    private boolean isDevelop = false;

    @Override
    public int layoutResID() {
        return R.layout.about_activity;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.about_title));
        mWelcomePage = (TextView) findViewById(R.id.about_welcome_page);
        mGrade = (TextView) findViewById(R.id.about_grade);
        mVersion=(TextView)findViewById(R.id.about_version);
        mImgSchoolLogo = (RoundImageView) findViewById(R.id.about_school_logo_img);
        AppBaseDaoFactory.getKindergartenDao(this).getKindergartenById(MyUserUtil.getKindergartenId());
        // Both default addresses are read once here and captured by the version-label listener
        // below; the resource array must hold at least two entries or this line throws.
        final String def_ip0 = getResources().getStringArray(R.array.server_ip)[0];
        final String def_ip1 = getResources().getStringArray(R.array.server_ip)[1];
         /*
            注意当用户连续按下对应的TextView五次的时候会启动开发者模式
         */
        mVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the app points at either default address, taps on the version label are
                // ignored entirely.
                if (!(HFUtil.initConfig().getIP().equals(def_ip0)) && !(HFUtil.initConfig().getIP().equals(def_ip1))) {

                    // The preference is read fresh on each tap, so the tap on which five() turns
                    // developer mode on only shows a toast, and the following tap opens the
                    // dialog.
                    isDevelop = (boolean) SpUtilsSever.get(context, "is_develop", false);
                    Log.e(TAG, isDevelop + "IsDevelop");
                    //已经开启开发者模式就弹对话框，否则记录点击次数
                    if (isDevelop) {
                        getDialog();

                    } else {
                        five();
                    }
                }
            }
        });
        /*
          获取版本号
         */
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            String version=packageInfo.versionName;//版本名
            int versionCode=packageInfo.versionCode;//版本号
            mVersion.setText("版本号:"+version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*
            查看启动页
         */
        mWelcomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,GuideAnimationActivity.class);
                intent.putExtra(GuideAnimationActivity.ISFROMABOUT,true);
                startActivity(intent);
            }
        });
        mGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /*
        启用开发者模式
     */
    public void five(){
        // Shifts the five stored tap times left by one and drops the oldest, so mHits holds the
        // times of the last five taps, with zero in slots not yet filled.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果第一个时间距今小于2500ms,即连续点击5次
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        // Example: taps at uptime 10000, 10400, 10800, 11200 and 11600 ms leave mHits[0] = 10000,
        // and 10000 > 11600 - 2500 = 9100, so developer mode turns on; had the first tap been at
        // 9000, 9000 > 9100 fails and nothing happens.
        if (mHits[0] > SystemClock.uptimeMillis()-2500){
            SpUtilsSever.put(this, "is_develop", true);
            T.showShort(this,"已经开启测试模式");
        }
    }

    /*
        Dialog框编辑
     */
    public void getDialog(){
        // Ports and IPs are paired by index, so server_port must have at least as many entries as
        // server_ip or building the list below throws.
        final int [] itemPorts=getResources().getIntArray(R.array.server_port);
        final String [] itemIps=getResources().getStringArray(R.array.server_ip);
        isTestServer = (boolean) SpUtilsSever.get(HFApplication.getContext(), "is_test_server", false);
        String result ;
        // The title shows where requests currently go: the ip and port saved by an earlier dialog
        // choice when "is_test_server" is true, otherwise the values from HFConfig, with the port
        // written straight after the closing parenthesis.
        if (isTestServer){
            String whichIP="("+SpUtilsSever.get(context, "sever_whitch_ip","")+")";

            String whichPort=""+SpUtilsSever.get(context, "sever_whitch_port",0);
            result ="当前"+whichIP+whichPort;
        }else{
            HFConfig config = HFUtil.initConfig();
            String ip="("+config.getIP()+")";
            String port=""+config.getPort();
            result ="当前"+ip+port;
        }

        String [] servers =new String[itemIps.length];
        for (int i=0;i<servers.length;i++){
            servers[i]=itemIps[i]+"("+itemPorts[i]+")";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(result);
        // Non-cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        builder.setCancelable(false);
                /*描述：设置单选列表
                 *参数1：单选框的显示文本的数组
                 *参数2：选中的显示最开始选中的哪一个，－1表示不选中任何一个
                 *参数3：监听点击事件
                 */
        builder.setSingleChoiceItems(
                servers, -1,
                new DialogInterface.OnClickListener() {
                    // Runs on each row tap, so the ip, the port and is_test_server=true are saved
                    // at once, before confirm is pressed; a later row tap overwrites them.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存选中的网址跟端口号
                        SpUtilsSever.put(context,"sever_whitch_ip" ,itemIps[which]);
                        SpUtilsSever.put(context,"sever_whitch_port" ,itemPorts[which]);
                        SpUtilsSever.put(context,"is_test_server" ,true);
                        Log.e(TAG, SpUtilsSever.get(HFApplication.getContext(), "is_test_server", false) + "isTestServer");
                        /*
                            标记已选中服务器
                         */
                        selectedServer = true;
                        Log.e(TAG, "which这有值吗 " + which+" "+itemIps[which]+" "+itemPorts[which]);
                    }
                });
        //描述：给对话框设置确定按钮
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cache is cleared and "is_develop" reset only after a row was tapped;
                        // the reset means the next version tap counts toward five() again instead
                        // of reopening the dialog.
                        if (selectedServer) {
                            HFUtil.clearCache(context);
                            SpUtilsSever.put(context,"is_develop",false);
                        }else{
                            T.showLong(getApplicationContext(), "请选择所需的服务器");
                        }
                        Log.e(TAG, "which有值吗 " + which);
                    }
                });
        //描述：给对话框设置取消按钮
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag is cleared; the ip, port and is_test_server values saved
                        // by a row tap stay in preferences.
                        selectedServer = false;
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
