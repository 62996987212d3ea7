/*
 * Lists the album folders of one class in a school's class space. initView reads the school and
 * class IDs from the intent and sets up the list. initData registers for CMD_GetClassAlbumListRes,
 * sets the row click that opens AlbumZoneActivity for a folder, then sends a GetClassAlbumListReq.
 * update parses the response packet body, turns each folder into an AlbumClassFolderModel and, on
 * the UI thread, either replaces albumList or shows the empty view. onDestroy removes the listener
 * added in initData.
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

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AlbumClassZoneAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.model.AlbumClassFolderModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 *@description : 班级空间中的相册文件
 */
public class AlbumClassZoneActivity extends HFBaseActivity implements EventUpdateListener ,View.OnClickListener{

    private String TAG = getClass().getSimpleName();
    private ListView mListView;
    private Activity context = this;
    /**
     * Folders shown by the adapter; each non-empty response replaces its whole content, and the
     * item click reads it by position.
     */
    private List<AlbumClassFolderModel> albumList = new ArrayList<>();
    private AlbumClassZoneAdapter mAdapter;
    private TextView noDataTv;
    private ImageView noDataIv;
    private LinearLayout noDataLl;
    private String schoolName;
    private int schoolId;
    private int classId;
    private int fromPhotoService;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_class_zone;
    }

    @Override
    public void initView() {
        fromPhotoService = getIntent().getIntExtra("fromPhotoService",0);
        // getIntExtra falls back to 0 when an extra is missing; only schoolId is checked, while
        // classId goes into the request as read.
        schoolId = getIntent().getIntExtra("schoolId",0);
        classId = getIntent().getIntExtra("classId",0);
        if (schoolId == 0) {
            T.showShort(this,"学校选择有误,请重新选择");
            this.finish();
        }
        setTitleText(getResString(R.string.album_class_zone));
        noDataLl = (LinearLayout)findViewById(R.id.ll_no_data);
        noDataTv = (TextView)findViewById(R.id.tv_no_data);
        noDataTv.setText("班级空间还没有创建文件夹呢~");
        noDataIv = (ImageView)findViewById(R.id.iv_no_data);
        noDataIv.setImageResource(R.drawable.album_no_data_icon);
        mListView = (ListView) findViewById(R.id.class_zone_listView);
        mAdapter = new AlbumClassZoneAdapter(context);
        mAdapter.setList(albumList);
        mListView.setAdapter(mAdapter);
    }
    @Override
    public void initData() {
        // 571: class album list response
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassAlbumListRes,this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(AlbumClassZoneActivity.this, AlbumZoneActivity.class);
                // position indexes albumList, so the rows must stay in the same order as the list.
                intent.putExtra("folderId",albumList.get(position).getFolderId());
                intent.putExtra("folderName",albumList.get(position).getFolderName());
                intent.putExtra("schoolId",schoolId);
                intent.putExtra("classId",classId);
                startActivity(intent);
            }
        });
        // The request uses schoolId and classId, which initView has already filled in.
        getAlbumClassZone();
    }

    @Override
    public void update(Event e) {
        switch (e.getId()) {
            case ProtoIncPB.CMD_GetClassAlbumListRes: {
                try {
                    // The body is parsed here from the raw packet; a parse error or a failed cast
                    // is caught below and only printed, leaving the shown list unchanged.
                    HfProtocol.GetClassAlbumListRes classAlbumListRes = HfProtocol.GetClassAlbumListRes.parseFrom(((PacketEvent)e).getPacket().getBody());
                    // Every folder in the response is kept; a count of zero goes to the empty-view
                    // branch.
                    if (classAlbumListRes.getFolderListCount() > 0) {
                        final List<AlbumClassFolderModel> newList = new ArrayList<>();
                        for (HfProtocol.GetClassAlbumListRes.Folder folder : classAlbumListRes.getFolderListList()) {
                            AlbumClassFolderModel folderModel = new AlbumClassFolderModel();
                            folderModel.setFolderId(folder.getFolderId());
                            folderModel.setFolderIcon(folder.getFolderIcon());
                            folderModel.setFolderName(folder.getFolderName());
                            folderModel.setFolderDesc(folder.getFolderDesc());
                            folderModel.setFolderAhchor(folder.getFolderAnchor());
                            folderModel.setFolderCreateTime(folder.getFolderCreateTime());
                            folderModel.setFolderUpdateTime(folder.getFolderUpdateTime());
                            folderModel.setFolderSize(folder.getFolderSize());
                            newList.add(folderModel);
                        }

                        // The folders are collected on the thread that delivered the event.
                        // albumList and the views are then updated on the UI thread through runOnUiThread.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                                // Clearing before adding makes each response replace the previous
                                // one, e.g. a response with three folders followed by one with two
                                // leaves two rows.
                                albumList.clear();
                                albumList.addAll(newList);
                                mAdapter.setList(albumList);
                                // Setting the adapter again makes the ListView rebuild its rows
                                // from the updated list.
                                mListView.setAdapter(mAdapter);
                            }
                        });
                    } else {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty response only swaps the views; albumList keeps any
                                // folders from an earlier response while the list is hidden.
                                if(noDataLl.getVisibility() == View.GONE) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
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
     * Builds the album-list request from the current user ID and the schoolId and classId fields,
     * with client anchor 0, and dispatches it as a PacketEvent. The answer returns to update as
     * CMD_GetClassAlbumListRes.
     */
    public void getAlbumClassZone(){
        HfProtocol.GetClassAlbumListReq.Builder builder = HfProtocol.GetClassAlbumListReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setSchoolId(schoolId);
        builder.setClassId(classId);
        builder.setClientAnchor(0);
        // 570: class album list request
        Packet msg_request = new Packet(ProtoIncPB.CMD_GetClassAlbumListReq);
        // The packet body is the serialized protobuf request.
        msg_request.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(msg_request));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later album-list events from reaching this activity's destroyed
        // views.
        EventCenter.removeListener(ProtoIncPB.CMD_GetClassAlbumListRes,AlbumClassZoneActivity.this);
    }
}
