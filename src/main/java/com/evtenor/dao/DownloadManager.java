/*
 * Downloads photo files through the FileDownloader library and mirrors each task's lifecycle into
 * DownloadFileDao and into EventCenter. downloadPhotos starts a task whose listener first records
 * the task id against the photo id. Every later callback then updates the row by task id and
 * dispatches a DownloadFileModel carrying the task id, byte counts and status. Statuses written
 * are 1 on connect, 2 on pause, 3 on completion and 4 on error. One shared instance, built on
 * first getInstance, owns the library setup and the DAO.
 */
package com.evtenor.dao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.T;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class DownloadManager implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DownloadManager instance ;
    private DownloadFileDao mDownloadFileDao;

    private DownloadManager(Context context){
        // FileDownloader.setup must run before FileDownloader.getImpl is used, which is why it
        // happens once here in the singleton's constructor.
        FileDownloader.setup(context);
        mDownloadFileDao = DaoFactory.getDownloadFileDao(context);
    }

    public static DownloadManager getInstance(Context context){
        if(instance == null){
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance; the context passed by later calls is ignored.
            synchronized (ChatManager.class){
                if(instance == null){
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public void downloadPhotos(String url, String savePath, final int photoId){
        // Starts one download to savePath. The listener below closes over photoId, and
        // setCallbackProgressMinInterval(500) limits progress callbacks to one every 500 ms.
        FileDownloader.getImpl().create(url).setPath(savePath).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                //等待，已经进入下载队列
                Log.e(TAG, "pending===soFarBytes==" + soFarBytes + "totalBytes===" + totalBytes + "task.getId()===" + task.getId());
                // Must happen first: every later DAO write in this listener finds the row by task
                // id, so until this runs those writes match nothing.
                mDownloadFileDao.updateDownloadDownloadId(task.getId(),photoId);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.e(TAG, "connected===soFarBytes==" + soFarBytes + "totalBytes" + totalBytes);
                // Stores the total size reported on connect; the START event that follows carries
                // status 1, but only the total bytes are written to the table here.
                mDownloadFileDao.updateDownloadTotalBytes(totalBytes,task.getId());
                DownloadFileModel downloadFileModel = new DownloadFileModel();
                downloadFileModel.setDownloadId(task.getId());
                downloadFileModel.setSofarBytes(soFarBytes);
                downloadFileModel.setTotalBytes(totalBytes);
                downloadFileModel.setDownloadStatus(1);
                Event event = new Event(Source.DOWNLOAD_PHOTO_START);
                event.setObject(downloadFileModel);
                EventCenter.dispatch(event);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e(TAG, "progress===soFarBytes==" + soFarBytes + "totalBytes" + totalBytes);
                // Only the byte count is stored; the PROGRESS event leaves the status unset on its
                // model.
                mDownloadFileDao.updateDownloadSofarBytes(soFarBytes,task.getId());
                DownloadFileModel downloadFileModel = new DownloadFileModel();
                downloadFileModel.setDownloadId(task.getId());
                downloadFileModel.setSofarBytes(soFarBytes);
                downloadFileModel.setTotalBytes(totalBytes);
                Event event = new Event(Source.DOWNLOAD_PHOTO_PROGRESS);
                event.setObject(downloadFileModel);
                EventCenter.dispatch(event);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Log.e(TAG, "blockComplete===task.getUrl()===" + task.getUrl() + "task.getPath()===" + task.getPath());
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                Log.e(TAG, "retry===soFarBytes==" + soFarBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.e(TAG, "completed===task.getUrl()===" + task.getUrl() + "task.getPath()===" + task.getPath());
                // The toast is posted through runOnUiThread so it is shown on the main thread
                // whichever thread runs this callback.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(),"照片下载成功");
                    }
                });
                // Backfill: a stored download id of 0 means the pending write never linked this
                // task, so it is written now, before the status update below, which needs it to
                // find the row.
                if(mDownloadFileDao.getDownloadFileByPhotoId(photoId).getDownloadId() == 0){
                    mDownloadFileDao.updateDownloadDownloadId(task.getId(),photoId);
                }
                // Likewise, a total still at 0 (for example when connected never ran) is filled
                // from the finished task.
                if(mDownloadFileDao.getDownloadFileByPhotoId(photoId).getTotalBytes() == 0){
                    mDownloadFileDao.updateDownloadTotalBytes(task.getTotalBytes(),task.getId());
                }
                mDownloadFileDao.updateDownloadFileStatus(3,task.getId());
                DownloadFileModel downloadFileModel = new DownloadFileModel();
                downloadFileModel.setDownloadId(task.getId());
                // The completion event reports bytes so far equal to the total, so listeners see
                // the download as full.
                downloadFileModel.setSofarBytes(task.getTotalBytes());
                downloadFileModel.setTotalBytes(task.getTotalBytes());
                downloadFileModel.setDownloadStatus(3);
                Event event = new Event(Source.DOWNLOAD_PHOTO_COMPLETE);
                event.setObject(downloadFileModel);
                EventCenter.dispatch(event);
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://"+task.getPath());
                intent.setData(uri);
                HFApplication.getContext().sendBroadcast(intent);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e(TAG, "paused===soFarBytes==" + soFarBytes + "totalBytes" + totalBytes);
                // Status 2 marks a paused download; it stays in getUnDownloadedList because that
                // query only excludes 3.
                mDownloadFileDao.updateDownloadFileStatus(2,task.getId());
                DownloadFileModel downloadFileModel = new DownloadFileModel();
                downloadFileModel.setDownloadId(task.getId());
                downloadFileModel.setSofarBytes(soFarBytes);
                downloadFileModel.setTotalBytes(totalBytes);
                downloadFileModel.setDownloadStatus(2);

                Event event = new Event(Source.DOWNLOAD_PHOTO_PAUSE);
                event.setObject(downloadFileModel);
                EventCenter.dispatch(event);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.e(TAG, "error===task.getUrl()===" + task.getUrl() + "task.getPath()===" + task.getPath());
                // Status 4 marks failure; the ERROR event's model gets status 4 after being
                // attached to the event, but before it is dispatched.
                mDownloadFileDao.updateDownloadFileStatus(4,task.getId());
                DownloadFileModel downloadFileModel = new DownloadFileModel();
                downloadFileModel.setDownloadId(task.getId());
                downloadFileModel.setTotalBytes(task.getTotalBytes());
                Event event = new Event(Source.DOWNLOAD_PHOTO_ERROR);
                event.setObject(downloadFileModel);
                downloadFileModel.setDownloadStatus(4);
                EventCenter.dispatch(event);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.e(TAG, "warn===task.getUrl()===" + task.getUrl() + "task.getPath()===" + task.getPath());
            }
        }).setCallbackProgressMinInterval(500).start();
    }
    public void pause(int downloadId){
        // Takes the downloader's task id, which is the value stored as the download id, not the
        // photo id.
        FileDownloader.getImpl().pause(downloadId);
    }
    public void pauseAll(){
        FileDownloader.getImpl().pauseAll();
    }

    @Override
    public void update(Event event) {
        event.getId();
    }
}
