/*
 * Shows the user's schools from one server request. initData registers for the reply event before
 * it dispatches the request packet, so the reply cannot arrive unheard. update runs when the reply
 * comes and moves to the UI thread. There it merges the schools into schoolList, the same list the
 * adapter shows, and switches between the list and the empty message. The click listener reads
 * schoolList by position and passes the school and fromPhotoService on to the next screen.
 * onDestroy removes the listener.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 学校相册: lists the user's schools for the album screens. The "fromPhotoService" extra says what
 * a picked school opens: 1 (照片服务) and 2 (相册制作) open its album templates, 3 opens its class
 * albums.
 */
public class AlbumSchoolActivity extends HFBaseActivity implements EventUpdateListener {

    private ListView mListView;
    private LinearLayout noDataLl;
    private MySchoolAdapter mAdapter;
    private List<ContactSchoolModel> schoolList = new ArrayList<>();
    private int fromPhotoService;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_school;
    }

    @Override
    public void initView() {
        // A missing extra gives 0, which shows the title 学校相册 and opens templates on click, like 1
        // and 2.
        fromPhotoService = getIntent().getIntExtra("fromPhotoService", 0);
        if (fromPhotoService == 1) {
            setTitleText(getResString(R.string.photo_service));
        } else if (fromPhotoService == 2) {
            setTitleText(getResString(R.string.album_production));
        } else {
            setTitleText("学校相册");
        }
        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        // Hidden until the reply arrives, so the empty message does not flash while loading.
        noDataLl.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_no_data)).setText("您还没有加入学校呢");
        mListView = (ListView) findViewById(R.id.my_school_listView);
        mAdapter = new MySchoolAdapter(this);
        // The adapter holds this same list object; update appends to it and then calls
        // notifyDataSetChanged.
        mAdapter.setList(schoolList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // 197: the reply to the school list request below
        EventCenter.addEventUpdateListener(Source.ALBUM_SCHOOL_RETURN, this);
        HfProtocol.GetOwnSchoolListV2Req.Builder body = HfProtocol.GetOwnSchoolListV2Req.newBuilder();
        body.setUserId(MyUserUtil.getUserId());
        body.setClientAnchor(0);
        body.setContextId(GlobalVar.ALBUM_GET_SCHOOL_LIST);
        Packet packet = new Packet(ProtoIncPB.CMD_GetOwnSchoolListV2Req);
        packet.setBody(body.build().toByteArray());
        // The packet goes out through EventCenter and this method returns at once; results come
        // back only through update.
        EventCenter.dispatch(new PacketEvent(packet));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes schoolList directly, the list handed to the adapter in
                // initView.
                ContactSchoolModel school = schoolList.get(position);
                Intent intent = new Intent();
                // Only 3 opens class albums; every other value, 0 included, opens the template
                // screen.
                intent.setClass(AlbumSchoolActivity.this, fromPhotoService == 3 ? AlbumClassActivity.class : AlbumTempActivity.class);
                intent.putExtra("schoolId", school.getSchoolId());
                intent.putExtra("schoolName", school.getSchoolName());
                intent.putExtra("fromPhotoService", fromPhotoService);
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Event event) {
        // Ignores any other event that reaches this listener.
        if (event.getId() != Source.ALBUM_SCHOOL_RETURN) {
            return;
        }
        final HfProtocol.GetOwnSchoolListV2Res res = (HfProtocol.GetOwnSchoolListV2Res) event.getObject();
        // Views and the adapter's list are touched only on the UI thread, so the work is posted
        // there.
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HfProtocol.GetOwnSchoolListV2Res.School school : res.getSchoolListList()) {
                    ContactSchoolModel model = new ContactSchoolModel();
                    model.setSchoolId(school.getSchoolId());
                    model.setSchoolName(school.getSchoolName());
                    model.setSchoolIcon(school.getSchoolIcon());
                    // Schools equal, by ContactSchoolModel.equals, to one already listed are
                    // skipped, so a repeated reply adds no duplicate rows.
                    if (!schoolList.contains(model)) {
                        schoolList.add(model);
                    }
                }
                // An empty reply with no schools so far shows "您还没有加入学校呢" in place of the list.
                boolean empty = schoolList.isEmpty();
                noDataLl.setVisibility(empty ? View.VISIBLE : View.GONE);
                mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so a reply arriving after close does not reach this finished screen.
        EventCenter.removeListener(Source.ALBUM_SCHOOL_RETURN, this);
    }
}
