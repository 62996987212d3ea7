/*
 * Lists the schools the current user has joined and opens a detail screen for one of them.
 * initData subscribes to two EventCenter sources and sends a GetOwnSchoolListV2Req packet. The
 * reply and server-pushed lists arrive through update, where they are merged on the UI thread into
 * schoolList, the list handed to MySchoolAdapter. Tapping a row stores its id as the kindergarten
 * id in MyUserUtil and starts MySchoolInfoActivity with the id and name; the join entry is shown
 * only when privilege bit 2 is set. onDestroy removes both listeners.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.MySchoolAdapter;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.ScrollListView2;

import java.util.ArrayList;
import java.util.List;

public class MySchoolActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Activity context = this;
    private ScrollListView2 mListView;
    private MySchoolAdapter mAdapter;
    private RelativeLayout joinNewSchoolRl;
    private View joinSchoolLine;
    /**
     * Backs both the adapter and the item click handler. It only grows, since both update cases
     * add entries and none of the shown methods removes any.
     */
    private List<ContactSchoolModel> schoolList = new ArrayList<>();

    /**
     * The privilege test reads bit 2. Privileges 6 (binary 110) give 6 & 2 = 2 and keep the entry;
     * 5 (binary 101) give 0 and hide both the entry and its divider. The adapter gets schoolList
     * before any data arrives, so the list starts empty.
     */
    @Override
    public void initView() {
        setTitleText(getResString(R.string.set_my_school));
        joinNewSchoolRl = (RelativeLayout) findViewById(R.id.join_new_school_rl);
        joinNewSchoolRl.setOnClickListener(this);
        joinSchoolLine = (View) findViewById(R.id.join_school_line);
        // 没有加入学校的权限时隐藏入口
        if ((MyUserUtil.getUserPrivileges() & 2) == 0) {
            Log.e(TAG, "UserPrivileges===" + MyUserUtil.getUserPrivileges() + "JoinSchool常量===2");
            joinNewSchoolRl.setVisibility(View.GONE);
            joinSchoolLine.setVisibility(View.GONE);
        }
        mListView = (ScrollListView2) findViewById(R.id.my_school_listView);
        mAdapter = new MySchoolAdapter(context);
        mAdapter.setList(schoolList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public int layoutResID() {
        return R.layout.my_school;
    }

    @Override
    public void initData() {
        // Both listeners are registered before the request is dispatched, so the reply handler is
        // in place before the request goes out.
        EventCenter.addEventUpdateListener(Source.MY_SCHOOL_LIST, this);
        EventCenter.addEventUpdateListener(Source.NOTIFY_MY_SCHOOL_LIST, this);
        getContactSchoolList(GlobalVar.MY_SCHOOL_GET_SCHOOL_LIST);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes schoolList directly. The kindergarten id is set in MyUserUtil
                // before MySchoolInfoActivity starts, and the id is also passed as an extra
                // alongside the name.
                Intent intent = new Intent(MySchoolActivity.this, MySchoolInfoActivity.class);
                //这里是当前幼儿园的id
                MyUserUtil.setKindergartenId(schoolList.get(position).getSchoolId());
                intent.putExtra("schoolId", schoolList.get(position).getSchoolId());
                intent.putExtra("schoolName", schoolList.get(position).getSchoolName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.MY_SCHOOL_LIST:
                final HfProtocol.GetOwnSchoolListV2Res schoolListRes = (HfProtocol.GetOwnSchoolListV2Res) event.getObject();
                // Replies are merged into schoolList, not swapped in. Entries already present
                // according to ContactSchoolModel.equals are skipped. A null or empty reply still
                // refreshes the adapter below.
                // The list and the adapter are touched on the UI thread, so the merge is posted there.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(schoolListRes!=null && schoolListRes.getSchoolListCount()!=0)
                            for (HfProtocol.GetOwnSchoolListV2Res.School school : schoolListRes.getSchoolListList()) {
                                ContactSchoolModel contactSchoolModel = new ContactSchoolModel();
                                contactSchoolModel.setSchoolName(school.getSchoolName());
                                contactSchoolModel.setSchoolId(school.getSchoolId());
                                contactSchoolModel.setSchoolIcon(school.getSchoolIcon());
                                if (!schoolList.contains(contactSchoolModel)) {
                                    schoolList.add(contactSchoolModel);
                                }
                            }
                        mAdapter.setList(schoolList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case Source.NOTIFY_MY_SCHOOL_LIST:
                // Pushed lists take the same path as the reply above: the same fields are copied,
                // the same duplicate check applies, the merge runs on the UI thread, and the
                // adapter is refreshed even when the push is null or empty.
                final HfProtocol.NotifyOwnSchoolListV2Data schoolListV2Data = (HfProtocol.NotifyOwnSchoolListV2Data) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(schoolListV2Data!=null && schoolListV2Data.getSchoolListCount()!=0)
                            for (HfProtocol.NotifyOwnSchoolListV2Data.School school : schoolListV2Data.getSchoolListList()) {
                                ContactSchoolModel contactSchoolModel = new ContactSchoolModel();
                                contactSchoolModel.setSchoolName(school.getSchoolName());
                                contactSchoolModel.setSchoolId(school.getSchoolId());
                                contactSchoolModel.setSchoolIcon(school.getSchoolIcon());
                                if (!schoolList.contains(contactSchoolModel)) {
                                    schoolList.add(contactSchoolModel);
                                }
                            }
                        mAdapter.setList(schoolList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the join entry is handled; it opens SelectIdentityActivity and can be tapped only
        // when initView left it visible.
        switch (v.getId()) {
            case R.id.join_new_school_rl:
                startActivity(new Intent(this, SelectIdentityActivity.class));
                break;
        }
    }


    /**
     * 获取已经加入的学校列表
     *
     * @param contextID
     */
    public void getContactSchoolList(int contextID) {
        // Builds the request from the current user id, a client anchor of 0 and the given context
        // id, serializes it into the body of a Packet tagged CMD_GetOwnSchoolListV2Req and hands
        // it to EventCenter. Nothing is returned; update handles MY_SCHOOL_LIST events by casting
        // their object to GetOwnSchoolListV2Res.
        HfProtocol.GetOwnSchoolListV2Req.Builder body = HfProtocol.GetOwnSchoolListV2Req.newBuilder();
        body.setUserId(MyUserUtil.getUserId());//用户ID
        body.setClientAnchor(0);//客户端标识
        body.setContextId(contextID);//命令标识
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==0");
        Packet packet = new Packet(ProtoIncPB.CMD_GetOwnSchoolListV2Req);
        packet.setBody(body.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    @Override
    protected void onDestroy() {
        // Unsubscribes from both sources registered in initData, so no further lists are merged
        // once the screen is destroyed.
        super.onDestroy();
        EventCenter.removeListener(Source.MY_SCHOOL_LIST, this);
        EventCenter.removeListener(Source.NOTIFY_MY_SCHOOL_LIST, this);
    }
}
