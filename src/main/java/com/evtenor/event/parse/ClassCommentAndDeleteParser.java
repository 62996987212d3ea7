/*
 * Sends comment and batch-delete requests for the class album and applies the server's replies to
 * the local tables. commentPhotoReq keeps the comment text in mComment, because the reply carries
 * only ids, a result and a time. commentPhotoRes combines the two into a stored comment and
 * announces it with CLASS_BATCH_COMMENT. A successful delete removes the batch, its comments and
 * its photos and dispatches CLASS_BATCH_DELETE. A failure of either request only shows a short
 * toast.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

// 班级相册评论解析类
// 班级相册删除批次解析类
public class ClassCommentAndDeleteParser implements EventUpdateListener {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Context from the first getInstance call; it is used for the DAOs and for the failure toasts.
     */
    private Context mContext;
     public static ClassCommentAndDeleteParser instance;// 评论与删除解析实例

    /**
     * Holds only the most recently sent text, and each comment reply is paired with whatever text
     * was sent last.
     */
    private String mComment;//发送评论后的文字

    /**
     * Subscribes to the two responses handled in update().
     */
    private ClassCommentAndDeleteParser(Context mContext) {
        super();
        this.mContext = mContext;
        mCommentDao = DaoFactory.getBatchCommentDao(mContext);
        mPhotoDao = DaoFactory.getBatchPhotoDao(mContext);
        mBatchDao = DaoFactory.getClassBatchDao(mContext);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeleteBatchRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentPhotoRes, this);
    }

    public static ClassCommentAndDeleteParser getInstance(Context context) {
        if (instance == null) {
            instance = new ClassCommentAndDeleteParser(context);
        }
        return instance;
    }


    /**
     * Declared after the constructor but assigned inside it.
     */
    private ClassCommentDao mCommentDao;
    private ClassPhotoDao mPhotoDao;
    private ClassBatchDao mBatchDao;

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_DeleteBatchRes://删除批次
                DeleteBatchRes(event);
                break;
            case ProtoIncPB.CMD_CommentPhotoRes://评论返回
                commentPhotoRes(event);
                break;
        }
    }

    /**
     * 评论照片请求
     *
     * @param batchId
     * @param comment
     */
    public void commentPhotoReq(int batchId, String comment) {
        Log.e("评论", "评论请求");
        this.mComment = comment;
        HfProtocol.CommentPhotoReq.Builder builder = HfProtocol.CommentPhotoReq
                .newBuilder();
        builder.setBatchId(batchId);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setContent(comment);
        Packet packet = new Packet(ProtoIncPB.CMD_CommentPhotoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 评论照片返回
     */
    private void commentPhotoRes(Event event) {
        Log.e("评论", "评论返回结果");
        try {
            HfProtocol.CommentPhotoRes res = HfProtocol.CommentPhotoRes
                    .parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "CommentPhotoRes:" + res.getResult() + "----"
                    + res.getBatchId() + "--comment--:" + mComment);
            // The comment is stored from local data. The text comes from mComment, the sender name
            // and id from the current user, and the time is converted from seconds to
            // milliseconds.
            if (res.getResult()) {
                List<BatchCommentModel> resModelList = new ArrayList<BatchCommentModel>();
                BatchCommentModel model = new BatchCommentModel();
                model.setBatchId(res.getBatchId());
                model.setCommentId(res.getCommentId());
                model.setContent(mComment);
                model.setSenderTime(String.valueOf(res.getCommentTime()*(long)1000));
                model.setSenderName(MyUserUtil.getUserName());
                model.setSenderId(MyUserUtil.getUserId());
                resModelList.add(model);
                // Uses the list-based DAO insert with a one-element list.
                mCommentDao.addBatchCommentList(resModelList);

                Event event1 = new Event(Source.CLASS_BATCH_COMMENT);
                event1.setObject(model);
                EventCenter.dispatch(event1);
            } else {
                // Shown on the calling thread; the delete failure toast is instead posted through
                // runOnUiThread.
                T.showShort(mContext, "发送失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除批次请求
     *
     * @param batchId
     */
    public void DeleteBatchReq(int batchId) {
        Log.e("删除批次", "删除批次请求");
        HfProtocol.DeleteBatchReq.Builder builder = HfProtocol.DeleteBatchReq
                .newBuilder();
        builder.setBatchId(batchId);
        builder.setUserId(MyUserUtil.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_DeleteBatchReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 删除批次返回
     *
     * @param event
     */
    private void DeleteBatchRes(Event event) {
        Log.e("删除批次", "删除批次返回结果");
        try {
            HfProtocol.DeleteBatchRes res = HfProtocol.DeleteBatchRes
                    .parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "DeleteBatchRes" + res.getResult());
            if (res.getResult()) {
                // Rows are removed by the batch id returned in the response, and removed in the
                // same order from the batch, comment and photo tables.
                mBatchDao.deleteBatchByBatchId(res.getBatchId());
                mCommentDao.deleteBatchCommentByBatchId(res.getBatchId());
                mPhotoDao.deleteBatchByBatchId(res.getBatchId());
                Log.e("删除批次", "数据库删除批次");

                //通知删除成功
                Event event1 = new Event(Source.CLASS_BATCH_DELETE);
                // The event object is the deleted batch's integer id.
                event1.setObject(res.getBatchId());
                EventCenter.dispatch(event1);
            } else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showShort(mContext, "删除失败");
					}
				});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
