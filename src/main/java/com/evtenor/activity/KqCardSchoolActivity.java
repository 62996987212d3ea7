/*
 * Shows the user's schools as a list and opens the member screen for the tapped school. initData
 * registers this activity for three EventCenter sources and then sends a GetOwnSchoolListV2
 * request packet. update receives both the reply and pushed school lists, turns each entry into a
 * ContactSchoolModel, and merges the models into the shared schoolList inside a runnable run
 * through HFApplication.runOnUiThread. A no-data event shows a toast and closes the screen, and
 * onDestroy removes the three registrations made in initData.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择学校页面
 */

public class KqCardSchoolActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {


    @Override
    public int layoutResID() {
        return R.layout.activity_kq_card_school;
    }

    private String TAG = KqCardSchoolActivity.this.getClass().getSimpleName();

    private ListView mListView;
    private Activity context = KqCardSchoolActivity.this;
    /**
     * Backs the adapter and the click handler. Rows are only ever appended to it, inside UI-thread
     * runnables, and onItemClick reads it by row position, so it must match what the adapter
     * shows.
     */
    private List<ContactSchoolModel> schoolList = new ArrayList<>();
    private MySchoolAdapter mAdapter;

    @Override
    public void initView() {
        setTitleText("我的学校");
        mListView = (ListView) findViewById(R.id.my_school_listView);
        mAdapter = new MySchoolAdapter(context);
        mAdapter.setList(schoolList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        // initData uses mListView, so initView must have run before it. The listeners are
        // registered before the request goes out, so a reply dispatched through EventCenter finds
        // this activity listening.
        EventCenter.addEventUpdateListener(Source.MY_SCHOOL_LIST, this);
        EventCenter.addEventUpdateListener(Source.NOTIFY_MY_SCHOOL_LIST, this);
        EventCenter.addEventUpdateListener(Source.KQ_CARD_SCHOOL_NO_DATA, this);


        // GlobalVar.MY_SCHOOL_GET_SCHOOL_LIST becomes the request's contextId.
        getContactSchoolList(GlobalVar.MY_SCHOOL_GET_SCHOOL_LIST);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(KqCardSchoolActivity.this, KqCardMemberActivity.class);
                // The tapped school's id is stored through MyUserUtil and also passed as an extra,
                // together with its name, to KqCardMemberActivity.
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
            case Source.MY_SCHOOL_LIST: { // 学校列表 下行
                // A null reply, or one with no schools, leaves received empty, and the posted
                // runnable then only refreshes the adapter.
                HfProtocol.GetOwnSchoolListV2Res res = (HfProtocol.GetOwnSchoolListV2Res) event.getObject();
                // Models are built on the calling thread into this local list. It is final so that
                // the runnable can capture it.
                final List<ContactSchoolModel> received = new ArrayList<>();
                if (res != null && res.getSchoolListCount() != 0) {
                    List<HfProtocol.GetOwnSchoolListV2Res.School> schoolLists = res.getSchoolListList();

                    for (HfProtocol.GetOwnSchoolListV2Res.School schoolList1 : schoolLists) {
                        ContactSchoolModel schoolModel1 = new ContactSchoolModel();
                        schoolModel1.setSchoolName(schoolList1.getSchoolName());
                        schoolModel1.setSchoolId(schoolList1.getSchoolId());
                        schoolModel1.setSchoolIcon(schoolList1.getSchoolIcon());
                        // A school is added on the main thread below, only when no equal model is
                        // already listed. This relies on ContactSchoolModel equality, so repeated
                        // 106 or 107 events do not add equal entries twice.
                        received.add(schoolModel1);

                    }

                }

                // The merge runs in a runnable because schoolList is read by the adapter. Each
                // model is appended only if schoolList.contains, which uses equals, finds no
                // match; existing rows are never removed or replaced.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ContactSchoolModel model : received) {
                            if (!schoolList.contains(model)) {
                                schoolList.add(model);
                            }
                        }
                        mAdapter.setList(schoolList);
                        mAdapter.notifyDataSetChanged();
                    }
                });


            }
            break;
            // Pushed school lists use a different message type but get the same conversion and
            // merge as the reply above.
            case Source.NOTIFY_MY_SCHOOL_LIST: { // 学校列表 下行
                HfProtocol.NotifyOwnSchoolListV2Data res = (HfProtocol.NotifyOwnSchoolListV2Data) event.getObject();
                final List<ContactSchoolModel> received = new ArrayList<>();
                if (res != null && res.getSchoolListCount() != 0) {
                    List<HfProtocol.NotifyOwnSchoolListV2Data.School> schoolLists = res.getSchoolListList();

                    for (HfProtocol.NotifyOwnSchoolListV2Data.School schoolList1 : schoolLists) {
                        ContactSchoolModel schoolModel1 = new ContactSchoolModel();
                        schoolModel1.setSchoolName(schoolList1.getSchoolName());
                        schoolModel1.setSchoolId(schoolList1.getSchoolId());
                        schoolModel1.setSchoolIcon(schoolList1.getSchoolIcon());
                        received.add(schoolModel1);

                    }


                }
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ContactSchoolModel model : received) {
                            if (!schoolList.contains(model)) {
                                schoolList.add(model);
                            }
                        }
                        mAdapter.setList(schoolList);
                        mAdapter.notifyDataSetChanged();
                    }
                });


            }
            break;
            case Source.KQ_CARD_SCHOOL_NO_DATA: {

                // Posted as a runnable, like the list updates. Finishing goes through
                // CommonActivityManager by class, not by calling finish on this instance.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "请先加入学校或班级");
                        CommonActivityManager.getActivityManager().finishActivity(KqCardSchoolActivity.class);
                    }
                });


            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only join_new_school_rl is handled, and it opens JoinSchoolActivity; any other view id
        // does nothing.
        switch (v.getId()) {

            case R.id.join_new_school_rl:
                startActivity(new Intent(this, JoinSchoolActivity.class));
                break;
        }
    }


    /**
     * 我的学校：
     * 获取学校列表，上行
     */
    public void getContactSchoolList(int contextId) {
        // Builds the request from the current user id, a client anchor of 0, and the caller's
        // contextId.
        HfProtocol.GetOwnSchoolListV2Req.Builder builder = HfProtocol.GetOwnSchoolListV2Req.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClientAnchor(0);
        builder.setContextId(contextId);
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + 0);
        // The serialized protobuf bytes become the body of a packet tagged with
        // CMD_GetOwnSchoolListV2Req. The packet is handed to EventCenter as a PacketEvent rather
        // than written to a socket here.
        Packet packet = new Packet(ProtoIncPB.CMD_GetOwnSchoolListV2Req);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same three registrations made in initData, so EventCenter stops calling
        // update on this activity once it is destroyed.
        EventCenter.removeListener(Source.MY_SCHOOL_LIST, this);
        EventCenter.removeListener(Source.NOTIFY_MY_SCHOOL_LIST, this);
        EventCenter.removeListener(Source.KQ_CARD_SCHOOL_NO_DATA, this);


    }


}
