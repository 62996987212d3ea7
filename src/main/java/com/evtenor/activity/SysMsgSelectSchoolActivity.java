/*
 * Lets the user pick one school to publish a message to, and returns it to the caller. initView
 * wires the back and Done buttons, reads fromWhere and registers for two school-list events;
 * initData loads schools from the local DAO on a background task. When the DAO has nothing,
 * ContactManager.getMessageSchoolList is called with fromWhere, and either event triggers a fresh
 * DAO load. Done returns the first selected model with RESULT_OK.
 */
package com.evtenor.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.SysMsgSelectSchoolAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.MessageSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetSysMsgSchoolParse;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 选择要发布消息的学校
 */
public class SysMsgSelectSchoolActivity extends HFBaseActivity implements EventUpdateListener {
    private static final String TAG = "SelectSchoolActivity";
    private Context mContext = this;
    private ImageView imgLeft;
    private LinearLayout mlinRight;
    private MyListView mMyListView;
    private SysMsgSelectSchoolAdapter mSelectSchoolAdapter;
    /**
     * Replaced as a whole by each DAO result rather than merged with it.
     */
    private List<MessageSchoolModel> mSchoolNameList = new ArrayList<>();
    private MessageSchoolModel mSchoolNameModel;
    private ContactManager mContactManager;
    private GetSysMsgSchoolParse mSysSchoolParse;
    /**
     * Read from the launching intent's fromWhere extra, 0 when absent, and passed on only when the
     * DAO list is empty.
     */
    private int fromWhere = 0;


    @Override
    public int layoutResID() {
        return R.layout.activity_select_school;
    }

    @Override
    public void initView() {
        setTitleText("请选择学校");
        imgLeft = (ImageView) getLeftImg();
        imgLeft.setImageResource(R.drawable.image_back);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mlinRight = getRightTvLin("完成", 18.0f);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first entry of the adapter's selection is returned, as the
                // MessageSchoolModel extra. An empty selection shows a toast and keeps the screen
                // open.
                if (mSelectSchoolAdapter.getListSelected().size() != 0) {
                    mSchoolNameModel = (MessageSchoolModel) mSelectSchoolAdapter.getListSelected().get(0);
                    Log.e(TAG, "选择的学校是" + mSchoolNameModel.getSchoolName());
                    Intent intent = new Intent();
                    intent.putExtra("MessageSchoolModel", mSchoolNameModel);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    T.showShort(mContext, "请选择要发布的学校");
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            fromWhere = intent.getIntExtra("fromWhere", 0);
        }
        // Registered here and removed in onDestroy; both events lead to the same reload through
        // update.
        EventCenter.addEventUpdateListener(Source.PUBLIC_PHOTO_SCHOOL_LIST, this);
        EventCenter.addEventUpdateListener(Source.SEND_NOTIFY_SHCOOL_LIST, this);
        mContactManager = ContactManager.getInstance(this);
        mSysSchoolParse = GetSysMsgSchoolParse.getInstance(this);
        mMyListView = (MyListView) findViewById(R.id.lv_selclass);
        mSelectSchoolAdapter = new SysMsgSelectSchoolAdapter(this);
    }

    @Override
    public void initData() {
        super.initData();
        getSchoolNameFromDao();
    }

    private void getSchoolNameFromDao() {
        // The DAO query runs in doInBackground, and the list is filtered and bound in
        // onPostExecute.
        new AsyncTask<String, Integer, List<MessageSchoolModel>>() {
            @Override
            protected List<MessageSchoolModel> doInBackground(String... params) {
                return mContactManager.getMessageSchoolListFromDao();
            }

            @Override
            protected void onPostExecute(List<MessageSchoolModel> result) {
                super.onPostExecute(result);
                if (result.size() > 0) {
                    Log.e(TAG, "result" + result.size());
                    //去掉学校id为0的项
                    Iterator<MessageSchoolModel> iterator = result.iterator();
                    // Removing through the iterator lets entries be dropped during the walk; for
                    // example, ids 0, 12 and 15 leave 12 and 15.
                    while (iterator.hasNext()) {
                        MessageSchoolModel model = iterator.next();
                        Log.e(TAG, "班级名" + model.getSchoolName() + "班级id" + model.getSchoolId());
                        if (model.getSchoolId() == 0) {
                            iterator.remove();
                            Log.e(TAG, "result 班级圈列表 " + result.size() + MyUserUtil.getClassId());
                        }

                    }
                    mSchoolNameList = result;
                    // The adapter is attached on the first non-empty result and attached again on
                    // each later one before the new list is set.
                    if (mSelectSchoolAdapter != null) {
                        mMyListView.setAdapter(mSelectSchoolAdapter);
                        mSelectSchoolAdapter.setSchoolNameModelList(mSchoolNameList);
                    }
                } else {
                    // With nothing cached, this asks ContactManager for the list. A later
                    // PUBLIC_PHOTO_SCHOOL_LIST or SEND_NOTIFY_SHCOOL_LIST event then reruns
                    // getSchoolNameFromDao. A result made only of id-0 entries doesn't reach this
                    // branch; it shows an empty list.
                    mContactManager.getMessageSchoolList(fromWhere);
                }
            }
        }.execute();

    }


    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.PUBLIC_PHOTO_SCHOOL_LIST:
                getSchoolNameFromDao();
                break;
            case Source.SEND_NOTIFY_SHCOOL_LIST:
                getSchoolNameFromDao();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.PUBLIC_PHOTO_SCHOOL_LIST, this);
        EventCenter.removeListener(Source.SEND_NOTIFY_SHCOOL_LIST, this);
    }
}
