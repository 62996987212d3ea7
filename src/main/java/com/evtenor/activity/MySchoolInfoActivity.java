/*
 * Shows a school's introduction text. initView reads schoolId and schoolName from the launching
 * intent, and initData depends on those fields. initData registers for the MY_SCHOOL_INFO and
 * SELECT_STUDENT events and asks GetMySchoolInfoParse for the school's info. update receives the
 * reply, stores the returned school id through MyUserUtil and shows the text in the synopsis
 * TextView. Both listeners are removed in onDestroy, so adding or dropping one registration means
 * changing both places.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMySchoolInfoParse;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * 我的学校信息
 */
public class MySchoolInfoActivity extends HFBaseActivity implements EventUpdateListener,View.OnClickListener{

	private Activity context = this;
	private String TAG = getClass().getSimpleName();
    private int schoolId = 0;
    private String schoolName = "";

    private GetMySchoolInfoParse mySchoolInfoParse;
    private TextView schoolSynopsis;
    private String synopsis = "";

    @Override
    public int layoutResID() {
        return R.layout.my_school_info;
    }

    @Override
    public void initView() {
        schoolSynopsis = (TextView) findViewById(R.id.school_synopsis);

        Intent intent = getIntent();
        // A missing extra yields 0, which initData treats as a failed lookup.
        schoolId = intent.getIntExtra("schoolId", 0);
        schoolName = intent.getStringExtra("schoolName");
    }

    @Override
    public void initData() {
        mySchoolInfoParse = GetMySchoolInfoParse.getInstance(context);
        EventCenter.addEventUpdateListener(Source.MY_SCHOOL_INFO,this);
        EventCenter.addEventUpdateListener(Source.SELECT_STUDENT,this);
        // With no valid id, no request is sent and the screen closes after a toast. The listeners
        // were already added above and are still removed in onDestroy.
        if (schoolId != 0) {
            mySchoolInfoParse.getSchoolInfo(schoolId);
        } else {
            T.showShort(context, "学校信息获取失败,请重新获取");
            finish();
        }

        // schoolName is null when the extra is absent; isEmpty covers both null and "" and falls
        // back to the string resource.
        if (TextUtils.isEmpty(schoolName))
            setTitleText(getResString(R.string.set_my_school));
        else
            setTitleText(schoolName);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            // 获取我的园所信息
            case Source.MY_SCHOOL_INFO:
                HfProtocol.GetMySchoolInfoRes info = (HfProtocol.GetMySchoolInfoRes) event.getObject();
                // A null payload leaves the previous text shown.
                if (info == null) return;
                Log.e(TAG, "SchoolInfo==" + info.getSchoolInfo());
                synopsis = info.getSchoolInfo();

                MyUserUtil.setKindergartenId(info.getSchoolId());
                // The TextView is set through runOnUiThread, so the view is touched on the main
                // thread whichever thread delivers the event.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        schoolSynopsis.setText(synopsis);
                    }
                });
                break;
            case Source.SELECT_STUDENT:
                // Any SELECT_STUDENT event arriving while this screen is registered opens the
                // attendance page.
                startActivity(new Intent(this, AttendanceActivity.class));
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.MY_SCHOOL_INFO, this);
        EventCenter.removeListener(Source.SELECT_STUDENT,this);
    }
}
