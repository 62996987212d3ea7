/*
 * Join-class screen where the caller, not the user, fixes the role: at submit the isStudent extra
 * maps to role 1 or 2. initData registers four EventCenter sources and prefills the name and the
 * class label from extras. It can also take a preselected classId. Tapping the class row opens
 * ClassSelectActivity when the screen came from a school list, otherwise CitySelectActivity; both
 * return classId and name under one request code. Submit validates and calls joinClass, and update
 * turns the resulting events into one-button dialogs on the UI thread.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.JoinClassParse;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * 申请加入班级界面
 */
public class JoinSchoolActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{
    private String TAG = getClass().getSimpleName();
    private LinearLayout classSettingLl;
    private Button submitBtn;
    private TextView classSelectTv;
    private TextView classAlreadySetTv;
    private EditText nameEdit;

    /**
     * Both selection activities use this code, so onActivityResult handles either result the same
     * way.
     */
    private int REQUEST_JOIN_SCHOOL_CODE = 1001;
    private JoinClassParse mJoinClassParse;
    /**
     * A value of 0 means no class. It can be preset by the "classId" extra or set by a selection
     * result.
     */
    private int classId;
    private String nickName;

    /**
     * Comes from the "babyId" extra. When it is 0, submit substitutes the current user id, and the
     * substitute stays for later submits.
     */
    private int babyId;
    private boolean isStudent = false;
    private boolean fromJoinSchool = true;

    /**
     * Decides which selection activity the class row opens. When true, kinderModel and
     * combinationName are forwarded to it.
     */
    private boolean fromSchoolList;
    private KindergartenModel kinderModel;
    private String combinationName;
    private String className;
    @Override
    public void initView() {
        setTitleText("加入班级");
        classSettingLl = (LinearLayout) findViewById(R.id.ll_class_setting);
        classSelectTv = (TextView) findViewById(R.id.tv_class_select);
        classAlreadySetTv = (TextView) findViewById(R.id.tv_class_already_set);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        classSettingLl.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventCenter.addEventUpdateListener(Source.SUBMIT_JOIN_CLASS, this);
        EventCenter.addEventUpdateListener(Source.JOIN_CLASS_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.JOIN_CLASS_FAIL, this);
        EventCenter.addEventUpdateListener(Source.JOINED_CLASS, this);
        mJoinClassParse = JoinClassParse.getInstance(this);

        Intent intent = getIntent();
        this.isStudent = intent.getBooleanExtra("isStudent", false);
        this.nickName = intent.getStringExtra("babyName");
        this.babyId = intent.getIntExtra("babyId", 0);

        // Only prefills the field; validateData reads the field again, so the user's edits are
        // what get sent.
        nameEdit.setText(nickName);

        fromSchoolList = getIntent().getBooleanExtra("fromSchoolList", false);
        kinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
        combinationName = getIntent().getStringExtra("combinationName");
        // Sets the label to combinationName plus the class suffix. A non-empty className set just
        // after replaces it. Example: combinationName "A" and className "B" show "B".
        if(!TextUtils.isEmpty(combinationName)) {
            classSelectTv.setText(combinationName+"班级");
        }
        className = getIntent().getStringExtra("className");
        if(!TextUtils.isEmpty(className)) {
            classSelectTv.setText(className);
        }

        // A preset class id lets submit pass validation without opening a selector.
        classId = getIntent().getIntExtra("classId", 0);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ll_class_setting:
                if(fromSchoolList) {
                    Intent intent = new Intent(this, ClassSelectActivity.class);
                    intent.putExtra("kinderModel", kinderModel);
                    intent.putExtra("combinationName", combinationName);
                    startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
                } else {
                    Intent intent = new Intent(this, CitySelectActivity.class);
                    intent.putExtra("fromJoinSchool", fromJoinSchool);
                    startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
                }
                break;

            case R.id.submit_btn:
                if(validateData()) {
                    // isStudent true sends role 1, otherwise role 2; this screen never sends role
                    // 0.
                    int role = isStudent ? 1 : 2;
                    Log.e(TAG, "role===" + role);
                    // Only a babyId of 0 from extras is replaced, so a child passed by the caller
                    // is submitted as given.
                    if(babyId == 0) {
                        babyId = MyUserUtil.getUserId();
                    }
                    mJoinClassParse.joinClass(babyId, role, classId,nickName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both selectors report here. After a result the "already set" hint view is shown. A
        // result without classId gives 0, so the next submit fails validation.
        if (resultCode == RESULT_OK && requestCode == REQUEST_JOIN_SCHOOL_CODE) {
            classId = data.getIntExtra("classId",0);
            String name = data.getStringExtra("name");
            classSelectTv.setText(name);
            classAlreadySetTv.setHint("已设置");
            classAlreadySetTv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stops at the first failure with a toast: the class is checked first, then the trimmed name.
     */
    public boolean validateData()
    {
        if (classId == 0)
        {
            T.showShort(JoinSchoolActivity.this, "请选择所在班级");
            return false;
        }
        nickName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName))
        {
            T.showShort(JoinSchoolActivity.this, "请输入姓名");
            return false;
        }
        return true;
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_join_school;
    }

    /**
     * Each case posts its dialog to the UI thread. Success and submitted use sure true; rejected
     * and already-joined use false. Any other id does nothing.
     */
    @Override
    public void update(Event e) {
        switch(e.getId()) {
            case Source.JOIN_CLASS_SUCCESS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog("加入班级成功",true);
                    }
                });
                break;

            case Source.JOIN_CLASS_FAIL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog("加入班级被拒绝",false);
                    }
                });
                break;

            case Source.SUBMIT_JOIN_CLASS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog("提交成功!等待学校审核,审核结果将在公告中显示,注意查收",true);
                    }
                });
                break;

            case Source.JOINED_CLASS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog("已经在此班级中",false);
                    }
                });
                break;
        }
    }

    /**
     * The confirm callback is empty, so the screen stays open after any outcome.
     */
    private void dialog(String message,boolean sure) {
        DialogUtil dialogUtil = new DialogUtil(this);
        dialogUtil.customOneBtnDialog(sure, message, "确定", new DialogUtil.ClickYes() {
            @Override
            public void onClickYes() {
            }
        });
    }

    /**
     * Matches the four registrations in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.JOIN_CLASS_SUCCESS, this);
        EventCenter.removeListener(Source.JOIN_CLASS_FAIL, this);
        EventCenter.removeListener(Source.JOINED_CLASS, this);
        EventCenter.removeListener(Source.SUBMIT_JOIN_CLASS, this);
    }
}
