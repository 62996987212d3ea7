/*
 * Lists the current user's own lessons and offers a title-bar entry that opens
 * SocialClassPublishActivity; tapping a row opens SocialClassPublishDetailActivity with that
 * lesson's id. onResume calls SocialClassPublishManager.getOwnLesson each time the screen is
 * shown, and results reach update() through EventCenter. update() either refills classHourList or
 * switches to the empty state. Listeners are registered in initData and removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.SocialClassAddClasshourAdapter;
import com.evtenor.dao.SocialClassPublishManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassPublishLessonModel;

import java.util.ArrayList;
import java.util.List;

public class SocialClassAddClasshourActivity extends HFBaseActivity implements EventUpdateListener ,View.OnClickListener{

    private String TAG = getClass().getSimpleName();
    private Activity context = this;
    private android.widget.ListView mListView;
    private SocialClassAddClasshourAdapter mAdapter;
    /**
     * Shared with the adapter; each successful return replaces its whole contents.
     */
    private List<SocialClassPublishLessonModel> classHourList = new ArrayList<>();
    private android.widget.LinearLayout noDataLl;
    private android.widget.TextView noDataTv;
    private android.widget.ImageView noDataIv;
    private int schoolId;
    private SocialClassPublishManager mManager;
    private LinearLayout titleRightText;

    @Override
    public int layoutResID() {
        return R.layout.activity_social_class_add_classhour;
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.publish_social_class_list));
        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataTv.setText("当前没有课程呢~");
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        mListView = (ListView) findViewById(R.id.lv_class_hour);
        mAdapter = new SocialClassAddClasshourAdapter(context);
        // The right title entry is wired in initData to open the publish screen.
        titleRightText=getRightTvLin("发布",18.0F);
    }

    @Override
    public void initData() {
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_GET_OWN_LESSON_RETURN, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_GET_OWN_LESSON_NO_DATA, this);

        mManager=SocialClassPublishManager.getInstance(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(SocialClassAddClasshourActivity.this,SocialClassPublishDetailActivity.class);
                // Row position p reads entry p-1 of classHourList to get the lessonId passed on.
                intent.putExtra("lessonId",classHourList.get(position-1).getLessonId());
                startActivity(intent);
            }
        });

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SocialClassAddClasshourActivity.this,SocialClassPublishActivity.class);
                startActivity(intent);
            }
        });

    }


    @Override
    public void update(Event event) {
        short id = event.getId();
        switch (id) {
            // own lesson list loaded
            case Source.SOCIAL_CLASS_GET_OWN_LESSON_RETURN:
                // The list is changed before posting to the UI thread; the adapter is updated
                // inside the posted task.
                final List<SocialClassPublishLessonModel> dataList = (List<SocialClassPublishLessonModel>) event.getObject();
                classHourList.clear();
                classHourList.addAll(dataList);
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noDataLl.getVisibility() == View.VISIBLE) {
                            noDataLl.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setList(classHourList);
                        // The adapter is attached only when the first data arrives, so an empty
                        // result leaves the list without one.
                        if(mListView.getAdapter()==null){
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;

            // own lesson list failed or empty
            case Source.SOCIAL_CLASS_GET_OWN_LESSON_NO_DATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData does not fetch, so this call supplies the first load and also reloads after
        // returning from publish screens.
        mManager.getOwnLesson();
        // Restores the title entry if it has been hidden, as onDestroy does.
        if (titleRightText.getVisibility()==View.GONE){
            titleRightText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.SOCIAL_CLASS_GET_OWN_LESSON_RETURN, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_GET_OWN_LESSON_NO_DATA, this);
        titleRightText.setVisibility(View.GONE);
    }
}
