/*
 * Shows the classes of one school as a list from which a class album is chosen. initData registers
 * this activity for class-list responses, reads schoolId from the intent and sends a
 * GetClassListV2Req packet through EventCenter. update receives the parsed response, keeps the
 * matching classes and posts list and empty-view changes to the UI thread through HFApplication.
 * Tapping a row opens AlbumClassZoneActivity with the school ID and the tapped class ID. onDestroy
 * removes the listener that initData added, so the two calls must stay paired.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AlbumClassAdapter;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 *@description : 班级相册
 */
public class AlbumClassActivity extends HFBaseActivity implements EventUpdateListener ,View.OnClickListener{

    /**
     * Tag used only by the log call in update.
     */
    private String TAG = getClass().getSimpleName();
    private ListView mListView;
    private Activity context = this;
    /**
     * Rows shown by the adapter; update changes it only inside UI-thread runnables, and the item
     * click reads it by position, so its order must match the rows.
     */
    private List<ContactClassModel> classList = new ArrayList<>();
    private AlbumClassAdapter mAdapter;
    private TextView noDataTv;
    private ImageView noDataIv;
    private LinearLayout noDataLl;
    /**
     * Filled from the "schoolId" intent extra in initData; 0 stands for a missing extra.
     */
    private int schoolId;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_school;
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.album_class));
        noDataLl = (LinearLayout)findViewById(R.id.ll_no_data);
        noDataTv = (TextView)findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有加入班级呢");
        noDataIv = (ImageView)findViewById(R.id.iv_no_data);
        mListView = (ListView) findViewById(R.id.my_school_listView);
        // The adapter is given classList here, and update passes it again with setList after
        // adding entries.
        mAdapter = new AlbumClassAdapter(context);
        mAdapter.setList(classList);
        mListView.setAdapter(mAdapter);
    }
    @Override
    public void initData() {
        // 151: class list response
        EventCenter.addEventUpdateListener(Source.ALBUM_CLASS_LIST_RETURN,this);
        // getIntExtra returns the default 0 when the extra is absent, which is the case the check
        // below treats as a bad selection.
        schoolId = getIntent().getIntExtra("schoolId",0);
        if (schoolId == 0) {
            T.showShort(this,"学校选择有误,请重新选择");
            this.finish();
        }
        // The request goes out after the listener is registered, so the response event already has
        // a receiver.
        getContactClassList(GlobalVar.ALBUM_CLASS_LIST,schoolId);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumClassActivity.this, AlbumClassZoneActivity.class);
                //传递学校ID和班级ID
                intent.putExtra("schoolId",schoolId);
                // position is used directly as an index into classList, relying on one row per
                // list entry in the same order.
                intent.putExtra("classId",classList.get(position).getClassId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Event e) {
        switch (e.getId()) {
            case Source.ALBUM_CLASS_LIST_RETURN: {
                // The event object for this ID is cast to the protobuf response; a null object is
                // treated as a failed fetch and only shows a toast.
                HfProtocol.GetClassListV2Res response = (HfProtocol.GetClassListV2Res) e.getObject();
                if (response != null) {
                    final List<ContactClassModel> fetched = new ArrayList<>();
                    for (HfProtocol.GetClassListV2Res.Class albumClass : response.getClassListList()){
                        ContactClassModel classModel = new ContactClassModel();
                        classModel.setClassName(albumClass.getClassName());
                        classModel.setClassId(albumClass.getClassId());
                        Log.e(TAG,"albumClass.getClassName()==="+albumClass.getClassName()+"albumClass.getClassType()===="+albumClass.getClassType());
                        // Only entries with class type 6 are listed and all other types are
                        // skipped. classList is never cleared, so repeated responses add to it.
                        // The entries are merged into classList on the UI thread, where contains()
                        // uses ContactClassModel equality to keep an entry from being added twice.
                        if (albumClass.getClassType() == 6) {
                            fetched.add(classModel);
                        }
                    }
                    // An empty result, whether the response had no classes or none passed the type
                    // check, shows the empty view only when classList is still empty.
                    if (fetched.size() != 0) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty view is hidden and the list shown again the first time
                                // classes arrive after it was displayed.
                                if(noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                                for (ContactClassModel classModel : fetched) {
                                    if (!classList.contains(classModel))
                                    classList.add(classModel);
                                }
                                mAdapter.setList(classList);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, after one response added two classes, a later
                                // response with none leaves those two rows visible instead of
                                // switching to the empty view.
                                if(classList.isEmpty() && noDataLl.getVisibility() == View.GONE) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(),"班级列表获取失败,请返回重试");
                        }
                    });
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Builds the class-list request from the current user ID, the given school ID and contentId as
     * the context ID, with client anchor 0. The packet is dispatched as a PacketEvent, and the
     * answer comes back to update under Source.ALBUM_CLASS_LIST_RETURN.
     */
    public void getContactClassList(int contentId,int schoolId){
        HfProtocol.GetClassListV2Req.Builder builder = HfProtocol.GetClassListV2Req.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setSchoolId(schoolId);
        builder.setContextId(contentId);
        builder.setClientAnchor(0);
        // 473: get class list request
        Packet msg_request = new Packet(ProtoIncPB.CMD_GetClassListV2Req);
        // The packet body is the serialized protobuf request.
        msg_request.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(msg_request));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later class-list events from reaching this activity's destroyed
        // views.
        EventCenter.removeListener(Source.ALBUM_CLASS_LIST_RETURN,AlbumClassActivity.this);
    }
}
