/*
 * Shows the members returned for a school and opens AttendanceAddActivity for the one tapped.
 * initData registers for MY_SCHOOL_INFO_RETURN and installs the item click handler. onResume
 * requests the school info for schoolId each time the screen comes to the foreground. update then
 * replaces studentList with the event payload and rebinds the adapter on the UI thread.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.KqCardMemberAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMySchoolInfoV2Parse;
import com.evtenor.model.StudentModel;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class KqCardMemberActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    private MyListView studentLv;

    private GetMySchoolInfoV2Parse mGetMySchoolInfoV2Parse;
    private KqCardMemberAdapter mAdapter;
    /**
     * Replaced whole by each payload; the click handler indexes into whichever list is current.
     */
    private List<StudentModel> studentList = new ArrayList<>();

    /**
     * Comes from the "schoolId" extra, or 0 if it is absent. It is used for the request and is
     * passed on to the next screen.
     */
    private int schoolId;
    @Override
    public void initView() {
        setTitleText(getString(R.string.new_kq_card_binding));
        studentLv = (MyListView) findViewById(R.id.student_lv);
    }

    @Override
    public void initData() {
        EventCenter.addEventUpdateListener(Source.MY_SCHOOL_INFO_RETURN, this);
        mGetMySchoolInfoV2Parse = GetMySchoolInfoV2Parse.getInstance(this);
        mAdapter = new KqCardMemberAdapter(this);


        schoolId = getIntent().getIntExtra("schoolId", 0);
        // A member with user type 1 is sent with its own studentId; any other type uses the
        // logged-in user's id. Example: tapping position 1 reads list index 0.
        studentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the list header
                int studentId = studentList.get(position-1).getUserType() == 1 ? studentList.get(position-1).getStudentId() : MyUserUtil.getUserId();
                Intent intent = new Intent(KqCardMemberActivity.this, AttendanceAddActivity.class);
                intent.putExtra("schoolId", schoolId);
                intent.putExtra("studentId", studentId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_kq_card_member;
    }

    @Override
    public void update(Event event) {
        if(event.getId() == Source.MY_SCHOOL_INFO_RETURN) {
            // Reassigned before the UI post, so the click handler uses the new list as soon as
            // this runs.
            studentList = (List<StudentModel>) event.getObject();
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setList(studentList);
                    // The adapter is first attached here, so the list view has no adapter until
                    // the first response arrives.
                    studentLv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here refreshes the list each time the screen returns, for example after
        // AttendanceAddActivity closes.
        mGetMySchoolInfoV2Parse.getMySchoolInfoV2Req(schoolId);
    }

    /**
     * Removes the only registration made in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.MY_SCHOOL_INFO_RETURN, this);
    }
}
