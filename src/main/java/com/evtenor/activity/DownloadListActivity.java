/*
 * Shows two lists of download records, those still in progress and those finished, read from the
 * download DAO in initData, with a count in each header. It listens on the event centre for five
 * photo-download events. For each event, update finds the matching in-progress record by download
 * id, copies the new byte counts or status into it, and posts the list change and adapter refresh
 * to the UI thread. A completed record moves to the finished list. The pause-all row forwards to
 * the download manager, and onDestroy drops the five listeners.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.DownloadFileAdapter;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.DownloadFileDao;
import com.evtenor.dao.DownloadManager;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.view.RecycleLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends HFBaseActivity implements EventUpdateListener,View.OnClickListener {

    private String TAG;
    private RelativeLayout allPauseRl;
    private TextView downloadingTv,downloadedTv;
    private RecyclerView downloadingRlv,downloadedRlv;
    /**
     * Starts empty and is replaced by the DAO result in initData; update changes this list only
     * inside runnables posted to the UI thread.
     */
    private List<DownloadFileModel> downloadingList = new ArrayList<>();
    private List<DownloadFileModel> downloadedList = new ArrayList<>();
    private DownloadFileAdapter downloadingAdapter,downloadedAdapter;
    private RecycleLinearLayoutManager mDownloadingLayoutManager;
    private RecycleLinearLayoutManager mDownloadedLayoutManager;
    private DownloadFileDao mDownloadFileDao;
    private DownloadManager mDownLoadManager;
    private DownloadManager mDownloadManager;
    private Intent intent;
    public DownloadListActivity() {
        TAG = getClass().getSimpleName();
    }

    /**
     * Only binds views and creates the adapters, layout managers, DAO and manager; initData reads
     * every field set here, so this must run first.
     */
    @Override
    public void initView() {
        setTitleText(getString(R.string.download_list));
        allPauseRl = (RelativeLayout) findViewById(R.id.rl_all_pause);
        downloadingTv = (TextView) findViewById(R.id.tv_downloading);
        downloadedTv = (TextView) findViewById(R.id.tv_downloaded);
        downloadingRlv = (RecyclerView) findViewById(R.id.rlv_downloading);
        downloadedRlv = (RecyclerView) findViewById(R.id.rlv_downloaded);
        downloadingAdapter = new DownloadFileAdapter(this);
        downloadedAdapter = new DownloadFileAdapter(this);
        mDownloadFileDao = DaoFactory.getDownloadFileDao(context);
        mDownLoadManager = DownloadManager.getInstance(this);
        mDownloadingLayoutManager = new RecycleLinearLayoutManager(this);
        mDownloadedLayoutManager = new RecycleLinearLayoutManager(this);
        mDownloadManager = DownloadManager.getInstance(this);
    }

    @Override
    public void initData() {
        // Until the lists are read below, downloadingList is the empty initial list, so an event
        // arriving this early finds no match and is dropped.
        EventCenter.addEventUpdateListener(Source.DOWNLOAD_PHOTO_PROGRESS, this);
        EventCenter.addEventUpdateListener(Source.DOWNLOAD_PHOTO_START, this);
        EventCenter.addEventUpdateListener(Source.DOWNLOAD_PHOTO_PAUSE, this);
        EventCenter.addEventUpdateListener(Source.DOWNLOAD_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.DOWNLOAD_PHOTO_ERROR, this);
        allPauseRl.setOnClickListener(this);
        intent = new Intent();

        // Both lists come from the DAO, split by downloaded state, and replace the empty lists
        // created with the fields.
        downloadingList = mDownloadFileDao.getUnDownloadedList();
        downloadedList = mDownloadFileDao.getDownloadedList();
        // The headers show the list sizes, for example 正在下载(3) for three pending records; later
        // only a completion event rewrites them.
        downloadingTv.setText("正在下载("+downloadingList.size()+")");
        downloadedTv.setText("下载成功("+downloadedList.size()+")");
        downloadingRlv.setLayoutManager(mDownloadingLayoutManager);
        downloadedRlv.setLayoutManager(mDownloadedLayoutManager);
        downloadingAdapter.setDownloadFileList(downloadingList);
        downloadedAdapter.setDownloadFileList(downloadedList);
        downloadingRlv.setAdapter(downloadingAdapter);
        downloadedRlv.setAdapter(downloadedAdapter);
        downloadingAdapter.notifyDataSetChanged();
        downloadedAdapter.notifyDataSetChanged();
    }

    /**
     * Only the pause-all row is handled; the manager's pause events then flow back through update.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_all_pause:
                mDownloadManager.pauseAll();
                break;
        }
    }

    /**
     * Events may arrive off the UI thread, so each case edits the record's fields directly but
     * posts the list and adapter changes through runOnUiThread.
     */
    @Override
    public void update(Event event) {
        switch (event.getId()){
            case Source.DOWNLOAD_PHOTO_PROGRESS://更新下载信息
            {
                final DownloadFileModel model = (DownloadFileModel)event.getObject();
                // Linear search by download id; position stays 0 when nothing matches, so the
                // check on the next line must confirm the id again.
                int position = 0;
                for(int i=0;i<downloadingList.size();i++){
                    if(downloadingList.get(i).getDownloadId() == model.getDownloadId()){
                        position = i;
                        break;
                    }
                }
                final int finalPosition = position;
                // The ternary turns a miss into null. With ids [7, 9] and event id 9, position is
                // 1 and matches. With event id 4, position stays 0 and id 7 differs, so the result
                // is null. With an empty list, 0 < 0 fails, so the result is also null.
                final DownloadFileModel fileModel = (position < downloadingList.size() && downloadingList.get(position).getDownloadId() == model.getDownloadId()) ? downloadingList.get(position) : null;
                if(fileModel != null){
                    // A progress event copies only the byte counts; the status is left as it was.
                    fileModel.setSofarBytes(model.getSofarBytes());
                    fileModel.setTotalBytes(model.getTotalBytes());
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The record was already changed in place, so this writes the same
                            // instance back at its index before redrawing.
                            downloadingList.set(finalPosition,fileModel);
                            downloadingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;
            case Source.DOWNLOAD_PHOTO_PAUSE:
            {
                final DownloadFileModel model = (DownloadFileModel)event.getObject();
                int position = 0;
                for(int i=0;i<downloadingList.size();i++){
                    if(downloadingList.get(i).getDownloadId() == model.getDownloadId()){
                        position = i;
                        break;
                    }
                }
                final int finalPosition1 = position;
                final DownloadFileModel fileModel = (position < downloadingList.size() && downloadingList.get(position).getDownloadId() == model.getDownloadId()) ? downloadingList.get(position) : null;
                if(fileModel != null){
                    // A pause event keeps the total size and copies the bytes so far and the new
                    // status.
                    fileModel.setSofarBytes(model.getSofarBytes());
                    fileModel.setDownloadStatus(model.getDownloadStatus());
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadingList.set(finalPosition1,fileModel);
                            downloadingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;
            case Source.DOWNLOAD_PHOTO_COMPLETE://下载成功
            {
                final DownloadFileModel model = (DownloadFileModel)event.getObject();
                int position = 0;
                for(int i=0;i<downloadingList.size();i++){
                    if(downloadingList.get(i).getDownloadId() == model.getDownloadId()){
                        position = i;
                        break;
                    }
                }
                final int finalPosition2 = position;
                final DownloadFileModel fileModel = (position < downloadingList.size() && downloadingList.get(position).getDownloadId() == model.getDownloadId()) ? downloadingList.get(position) : null;
                if(fileModel != null){
                    // Completion copies the final bytes and status, then the posted runnable moves
                    // the record from the in-progress list to the finished list.
                    fileModel.setSofarBytes(model.getSofarBytes());
                    fileModel.setDownloadStatus(model.getDownloadStatus());
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal is by the index found above, and both headers are recounted,
                            // so 3 and 5 become 2 and 6.
                            downloadingList.remove(finalPosition2);
                            downloadedList.add(fileModel);
                            downloadingAdapter.notifyDataSetChanged();
                            downloadedAdapter.notifyDataSetChanged();
                            downloadingTv.setText("正在下载("+downloadingList.size()+")");
                            downloadedTv.setText("下载成功("+downloadedList.size()+")");
                        }
                    });
                }
            }
            break;
            case Source.DOWNLOAD_PHOTO_ERROR:
            {
                final DownloadFileModel model = (DownloadFileModel)event.getObject();
                int position = 0;
                for(int i=0;i<downloadingList.size();i++){
                    if(downloadingList.get(i).getDownloadId() == model.getDownloadId()){
                        position = i;
                        break;
                    }
                }
                final int finalPosition3 = position;
                final DownloadFileModel fileModel = (position < downloadingList.size() && downloadingList.get(position).getDownloadId() == model.getDownloadId()) ? downloadingList.get(position) : null;
                if(fileModel != null){
                    // An error event changes only the status; the byte counts shown stay at their
                    // last values.
                    fileModel.setDownloadStatus(model.getDownloadStatus());
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadingList.set(finalPosition3,fileModel);
                            downloadingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;
            case Source.DOWNLOAD_PHOTO_START:
            {
                final DownloadFileModel model = (DownloadFileModel)event.getObject();
                int position = 0;
                for(int i=0;i<downloadingList.size();i++){
                    if(downloadingList.get(i).getDownloadId() == model.getDownloadId()){
                        position = i;
                        break;
                    }
                }
                final int finalPosition5 = position;
                final DownloadFileModel fileModel = (position < downloadingList.size() && downloadingList.get(position).getDownloadId() == model.getDownloadId()) ? downloadingList.get(position) : null;
                if(fileModel != null){
                    // A start event copies all three values, so the row shows the size and
                    // progress the manager reports at start.
                    fileModel.setSofarBytes(model.getSofarBytes());
                    fileModel.setTotalBytes(model.getTotalBytes());
                    fileModel.setDownloadStatus(model.getDownloadStatus());
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadingList.set(finalPosition5,fileModel);
                            downloadingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_download_list;
    }

    @Override
    protected void onDestroy() {
        // The same five sources registered in initData are removed, so later download events no
        // longer reach this activity.
        super.onDestroy();
        EventCenter.removeListener(Source.DOWNLOAD_PHOTO_PROGRESS,this);
        EventCenter.removeListener(Source.DOWNLOAD_PHOTO_START,this);
        EventCenter.removeListener(Source.DOWNLOAD_PHOTO_PAUSE,this);
        EventCenter.removeListener(Source.DOWNLOAD_PHOTO_COMPLETE,this);
        EventCenter.removeListener(Source.DOWNLOAD_PHOTO_ERROR,this);
    }
}
