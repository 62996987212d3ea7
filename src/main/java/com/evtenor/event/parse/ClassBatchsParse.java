/*
 * Keeps the local class photo album in step with the server, using one listener registered with
 * EventCenter. Each request is built as a protobuf body, wrapped in a Packet and dispatched as a
 * PacketEvent, and its response comes back through update(). A batch page response writes each
 * batch into the batch table, then sends one comment request and one photo request for that batch;
 * those responses fill the comment and photo tables. Reads go the other way: batches come from the
 * DAO and get their photos, failed and sending photos, and comments attached before they are
 * returned. currentPage, lasTime and checkClass are shared between the request calls and the
 * response handlers.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

// 班级相册首页解析类
public class ClassBatchsParse implements EventUpdateListener {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Created lazily by getInstance; only the Context from the first call is used to build the
	 * DAOs.
	 */
	private static ClassBatchsParse instance;// 班级相册首页解析实例

	private ClassBatchDao mClassBatchDao;
	private ClassCommentDao mCommentDao;
	private ClassPhotoDao mPhotoDao;

	/**
	 * Page number sent with the batch list request, starting at 1. onRefreshData and
	 * checkClassPhotoList reset it to 1, and onLoadMoreData increments it.
	 */
	private int currentPage = 1;//当前页数
	/**
	 * Last update time reported by the server's update check. It is copied onto every batch saved
	 * from page responses and stays 0 until a check reports an update.
	 */
	private int lasTime = 0 ;
	/**
	 * Set by checkClassPhotoList. When it is false, an update check that finds new data also
	 * dispatches CLASS_REFRESH_NEW_DATA carrying lasTime.
	 */
	private boolean checkClass = true;

	/**
	 * Page size used for every batch list request, so one full page leads to 100 follow-up comment
	 * and photo requests.
	 */
	private final int ITEMS_PER_PAGE = 50;

	/**
	 * Subscribes to the response commands here, so no response is processed until getInstance has
	 * been called once.
	 */
	private ClassBatchsParse(Context mContext) {
		super();
		mClassBatchDao = DaoFactory.getClassBatchDao(mContext);
		mCommentDao = DaoFactory.getBatchCommentDao(mContext);
		mPhotoDao = DaoFactory.getBatchPhotoDao(mContext);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckClassPhotoListRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_V2GetClassBatchsRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBatchCommentsRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBatchPhotosRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckClassPhotoListByTimeRes, this);
	}

	/**
	 * The context argument matters only on the first call; later calls return the existing
	 * instance whatever is passed.
	 */
	public static ClassBatchsParse getInstance(Context context) {
		if (instance == null) {
			instance = new ClassBatchsParse(context);
		}
		return instance;
	}

	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}

	public ClassCommentDao getCommentDao() {
		return mCommentDao;
	}

	public ClassPhotoDao getPhotoDao() {
		return mPhotoDao;
	}

	@Override
	public void update(Event event) {
		// Routes each response to its handler; ids without a case here are ignored.
		switch (event.getId()) {
		case ProtoIncPB.CMD_V2GetClassBatchsRes:// 班级相册首页
			getClassBatchsRes(event);
			break;
		case ProtoIncPB.CMD_GetBatchCommentsRes:
			getBatchCommentsRes(event);
			break;
		case ProtoIncPB.CMD_GetBatchPhotosRes:
			getBatchPhotosRes(event);
			break;
		case ProtoIncPB.CMD_CheckClassPhotoListByTimeRes:
			getCheckClassPhotoListByTimeRes(event);
			break;
		}
	}
	/**
	 * 下拉刷新事件
	 * 刷新主页集合
	 */
	public void onRefreshData(){
		Log.e(TAG, "onRefreshData");
		// Goes back to the first page. The completion event is dispatched as soon as the request
		// is queued, without waiting for the server's reply.
		currentPage = 1 ;
		getClassBatchsReqW(currentPage,ITEMS_PER_PAGE);
		EventCenter.dispatch(new Event(Source.ClASS_REFRESH_COMPLETE));
	}
	
	/**
	 * 加载更多数据
	 */
	public void onLoadMoreData(){
		// Increments before requesting, so the first load-more after a refresh asks for page 2.
		// The page number is not stepped back when the reply is empty; getClassBatchsRes
		// dispatches ClASS_CAN_NOT_LOADMORE in that case.
		currentPage ++ ;
		Log.e(TAG, "currentPage+++" + currentPage);
		getClassBatchsReqW( currentPage,ITEMS_PER_PAGE);
		EventCenter.dispatch(new Event(Source.CLASS_LOADMORE_COMPLETE));
	}

	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * 从数据库获取相册首页集合
	 * @param offset  起始位置
	 * @param count  获取条数
	 */
	public List<ClassBatchModel> getClassBatchList(int offset,int count) {
		List<ClassBatchModel> listModel = null;
		// A class id of 0 reads batches of every class; any other id reads only that class's
		// batches.
		if (MyUserUtil.getClassId() == 0) {
			listModel = mClassBatchDao.checkAllClassBatchList(offset, count);
			Log.e(TAG, "走1");
		} else {
			listModel = mClassBatchDao.getClassBatchList(offset, count,MyUserUtil.getClassId());
			Log.e(TAG, "走2");
		}
		for (int i = 0; i < listModel.size(); i++) {
			Log.e(TAG, "getClassBatchList:从数据库获取的某个班级的班级批次 " + listModel.get(i).getClassName());
		}
		return daoListConvertToUiList(listModel);
	}

	/** 从数据库获取所有班级的批次记录 **/
	public List<ClassBatchModel> getAllClassBatchList(int offset,int count) {
		// Ignores the current class id and reads batches of all classes.
		List<ClassBatchModel> listModel = mClassBatchDao.checkAllClassBatchList(offset, count);
		Log.e(TAG, "从数据库获取的班级批次数量 " + listModel.size());
		for (int i = 0; i < listModel.size(); i++) {
			Log.e(TAG, "getClassBatchList:从数据库获取的班级批次 " + listModel.get(i).getClassName());
		}
		return daoListConvertToUiList(listModel);
	}

	/**获取所有相册首页*/
	public List<ClassBatchModel> getAllClassBatchList(int offset) {
		// Unlike the two-argument overload, passes the current class id and an offset but no count
		// to the DAO.
		return daoListConvertToUiList(mClassBatchDao.getAllClassBatchList(offset, MyUserUtil.getClassId()));
	}

	/**
	 * 按批次id从数据库获取批次
	 */
	synchronized public List<ClassBatchModel> getClassBatchById(ClassBatchModel classBatchModel) {
		// Finds the batch by its server batch id. Photos are then read by the local row id and
		// comments by the batch id. The list holds one element when the batch is found and is
		// empty otherwise.
		ClassBatchModel uiModel = mClassBatchDao.getClassBatchByBathchId(classBatchModel
				.getBatchId());
		List<ClassBatchModel> listModel = new ArrayList<ClassBatchModel>();
		if (uiModel != null) {
			List<ClassPhotoModel> photoList = mPhotoDao
					.getPhotoList(uiModel.getId());
			uiModel.setPhotoList(photoList);
			// Photos whose state is neither FAIL nor SENDING appear only in the full photo list.
			for (ClassPhotoModel model2 : photoList) {
				if (model2.getSendState() == PhotoState.FAIL.value()) {
					uiModel.getFailPhotoList().add(model2);
				} else if (model2.getSendState() == PhotoState.SENDING.value()) {
					uiModel.getSendPhotoList().add(model2);
				}
			}
			List<BatchCommentModel> commentList = mCommentDao
					.getBatchCommentList(uiModel.getBatchId());
			uiModel.setCommentList(commentList);
			listModel.add(uiModel);
		}
		return listModel;
	}

	synchronized public List<ClassBatchModel> getClassBatchById(ClassPhotoModel uiModel) {
		// Same attachment of photos and comments as the other overload, but the batch is found
		// through the photo's native batch id.
		ClassBatchModel classBatchModel = mClassBatchDao
				.getClassBatchById(uiModel.getNativeClassBatchId());
		List<ClassBatchModel> listModel = new ArrayList<ClassBatchModel>();
		if (classBatchModel != null) {
			List<ClassPhotoModel> photoList = mPhotoDao
					.getPhotoList(classBatchModel.getId());
			classBatchModel.setPhotoList(photoList);
			for (ClassPhotoModel model2 : photoList) {
				if (model2.getSendState() == PhotoState.FAIL.value()) {
					classBatchModel.getFailPhotoList().add(model2);
				} else if (model2.getSendState() == PhotoState.SENDING.value()) {
					classBatchModel.getSendPhotoList().add(model2);
				}
			}
			List<BatchCommentModel> commentList = mCommentDao
					.getBatchCommentList(classBatchModel.getBatchId());
			classBatchModel.setCommentList(commentList);
			listModel.add(classBatchModel);
		}
		return listModel;
	}

	/**
	 * 为每个批次填充照片、发送失败与发送中的照片以及评论
	 * @param listModel
	 *            数据库中的批次集合
	 * @return 处理之后的班级集合
	 */
	synchronized private List<ClassBatchModel> daoListConvertToUiList(
			List<ClassBatchModel> listModel) {
		// Changes and returns the same list it receives. For each batch, photos are read by the
		// local row id getId() and comments by the server batch id. The method is synchronized on
		// the same lock as getClassBatchById.
		for (ClassBatchModel model1 : listModel) {
			List<ClassPhotoModel> photoList = mPhotoDao.getPhotoList(model1.getId());
			Log.e(TAG, model1.getBatchId() + "批次id照片数量" + photoList.size() + model1.getClassName());
			model1.setPhotoList(photoList);
			for (ClassPhotoModel photoModel : photoList) {
				if (photoModel.getSendState() == PhotoState.FAIL.value()) {
					model1.getFailPhotoList().add(photoModel);
				} else if (photoModel.getSendState() == PhotoState.SENDING .value()){
					model1.getSendPhotoList().add(photoModel);
				}
			}
			List<BatchCommentModel> commentList = mCommentDao
					.getBatchCommentList(model1.getBatchId());
			model1.setCommentList(commentList);
		}
		return listModel;
	}

	/**
	 * 校验相册是否有更新
	 */
	public void checkClassPhotoList(boolean classCheck) {
		checkClass = classCheck;
		Log.e(TAG , checkClass + "checkClass");
		currentPage = 1;
		// Reads only the newest local batch (offset 0, count 1), filtered by class in the same way
		// as getClassBatchList, to get its last update time.
		List<ClassBatchModel> listModel = getClassBatchList(0, 1);
		Log.e(TAG, listModel.size()+"=listModel今天天气好");
		// With local data, asks the server whether anything changed since that time. With no local
		// batch, skips the check and fetches page 1 directly.
		if(listModel.size() > 0){
			ClassBatchModel classBatchModel = listModel.get(0);
			Log.e(TAG, classBatchModel.getLastTime() + "lastTime");
			getCheckClassPhotoListByTimeReq(classBatchModel.getLastTime());
		}else {
			this.onRefreshData();
		}
	}

	/**
	 * 校验相册是否有更新 获取最后一次更新时间
	 *
	 * */
	public void getCheckClassPhotoListByTimeReq(int lastTime) {
		HfProtocol.CheckClassPhotoListByTimeReq.Builder builder = HfProtocol.CheckClassPhotoListByTimeReq
				.newBuilder();
		Log.e(TAG, "getCheckClassPhotoListReq:" + lastTime + "-------"
				+ lastTime);
		builder.setUserId(MyUserUtil.getUserId());
		builder.setClassId(MyUserUtil.getClassId());
		builder.setLastTime(lastTime);

		Packet packet = new Packet(ProtoIncPB.CMD_CheckClassPhotoListByTimeReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	/**
	 * 服务器返回更新检查请求
	 *
	 * */
	private void getCheckClassPhotoListByTimeRes(Event event) {
		try {
			HfProtocol.CheckClassPhotoListByTimeRes res = HfProtocol.CheckClassPhotoListByTimeRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());

			Log.d(TAG, "是否有更行+++" + res.getIsupdate());

			// Both branches call onRefreshData, so page 1 is requested either way. Only an update
			// also records the server's last time and, when checkClass is false, announces it.
			if(res.getIsupdate()){
				//如果有更新，拉取列表
				onRefreshData();
				// Assigned after the page request has been dispatched. Batches saved from a page
				// response take whatever lasTime holds when that response is handled.
				lasTime = res.getLastTime();
				if(!checkClass){
					Event event1 = new Event(Source.CLASS_REFRESH_NEW_DATA);
					event1.setObject(lasTime);
					EventCenter.dispatch(event1);
				}
			}else {
				this.onRefreshData();
			}

		} catch (Exception e) {
			// A parse failure or a non-PacketEvent is only printed, and no refresh is requested.
			e.printStackTrace();
		}
	}


	/**
	 * 班级相册首页
	 */
	private void getClassBatchsReqW(int page,int getCount) {

		HfProtocol.V2GetClassBatchsReq.Builder builder = HfProtocol.V2GetClassBatchsReq
				.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setClassId(MyUserUtil.getClassId());
		// Page numbers start at 1; currentPage supplies this value.
		builder.setPage(page);
		builder.setItemsPerPage(getCount);

		Packet packet = new Packet(ProtoIncPB.CMD_V2GetClassBatchsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 班级相册首页
	 */
	private void getClassBatchsRes(Event event) {
		try {
			HfProtocol.V2GetClassBatchsRes res = HfProtocol.V2GetClassBatchsRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "上啦加载getClassBatchsRes:" + res.getBatchListCount() + "---");
			// An empty page marks the end of the list, whether it answers a refresh or a
			// load-more.
			if (res.getBatchListCount() > 0) {
				for (int i = 0; i < res.getBatchListCount(); i++) {
					HfProtocol.V2GetClassBatchsRes.PhotoBatch batch = res
							.getBatchList(i);
					ClassBatchModel clsMode = new ClassBatchModel();
					clsMode.setContentType(batch.getContentType());
					clsMode.setContentUrl(batch.getContentUrl());
					clsMode.setBatchId(batch.getBatchId());
					// The server sends seconds, which are stored as a millisecond string; for
					// example, 1500000000 becomes "1500000000000". Casting 1000 to long makes the
					// multiplication run in long, so large times do not overflow int.
					clsMode.setBatchTime(String.valueOf(
							batch.getBatchTime() * (long) 1000));
					clsMode.setClassId(batch.getClassId());
					// An empty or null description is stored as a single space.
					if (TextUtils.isEmpty(batch.getDescription())) {
						clsMode.setDescription(" ");
					} else {
						clsMode.setDescription(batch.getDescription());
					}
					clsMode.setSenderIconUri(String.valueOf(batch.getSenderIcon()));
					clsMode.setSenderId(batch.getSenderId());
					clsMode.setSenderName(batch.getSenderName());
					clsMode.setClassName(batch.getClassName());
					clsMode.setSchoolName(batch.getSchoolName());
					clsMode.setLasTime(lasTime);
					clsMode.setBatchPrivileges(batch.getPrivileges());
					clsMode.setPraiseNumber(batch.getPraiseCnt());
					clsMode.setContentType(batch.getContentType());
					clsMode.setContentUrl(batch.getContentUrl());
					if (batch.getHavePraised()) {
						clsMode.setIsPraise(1);
					} else {
						clsMode.setIsPraise(0);
					}
					// 已存在的批次保留本地发送状态
					if (mClassBatchDao.isHasIdInTable(batch.getBatchId())) {
						clsMode.setSendState(mClassBatchDao.getClassBatchByBathchId(batch.getBatchId()).getSendState());
					} else {
						// Batches not yet in the table start with send state 0.
						clsMode.setSendState(0);
					}
					Log.e(TAG, lasTime + "======2我的bitchId是============================" + batch.getBatchId());
					// The batch is saved before its comment and photo requests go out, because
					// getBatchPhotosRes looks this row up by batch id to get its local id.
					mClassBatchDao.updateAndAddClassBatch(clsMode);
					getBatchCommentsReq(batch.getBatchId());
					getBatchPhotosReq(batch.getBatchId());
				}
			} else {
				EventCenter.dispatch(new Event(Source.ClASS_CAN_NOT_LOADMORE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取批次评论
	 * 
	 * @param batchId
	 */
	private void getBatchCommentsReq(int batchId) {

		HfProtocol.GetBatchCommentsReq.Builder builder = HfProtocol.GetBatchCommentsReq
				.newBuilder();
		builder.setBatchId(batchId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetBatchCommentsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 批次评论回调
	 */
	private void getBatchCommentsRes(Event event) {
		try {
			HfProtocol.GetBatchCommentsRes res = HfProtocol.GetBatchCommentsRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "GetBatchCommentsRes:" + res.getCommentListCount());
			// The collected list is passed to addBatchCommentList even when the response has no
			// comments.
			List<BatchCommentModel> resModelList = new ArrayList<BatchCommentModel>();
			for (int i = 0; i < res.getCommentListCount(); i++) {
				BatchCommentModel model = new BatchCommentModel();
				model.setBatchId(res.getBatchId());
				model.setCommentId(res.getCommentList(i).getCommentId());
				model.setContent(res.getCommentList(i).getContent());
				model.setSenderName(res.getCommentList(i).getSenderName());
				model.setSenderTime(String.valueOf(res.getCommentList(i)
						.getSendTime() * (long) 1000));
				model.setSenderId(res.getCommentList(i).getSenderId());
				resModelList.add(model);
			}
			mCommentDao.addBatchCommentList(resModelList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批次下图片列表
	 * 
	 * @param batchId
	 */
	private void getBatchPhotosReq(int batchId) {

		HfProtocol.GetBatchPhotosReq.Builder builder = HfProtocol.GetBatchPhotosReq
				.newBuilder();
		builder.setBatchId(batchId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetBatchPhotosReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 批次下图片列表回调
	 */
	private void getBatchPhotosRes(Event event) {
		try {
			HfProtocol.GetBatchPhotosRes res = HfProtocol.GetBatchPhotosRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "getBatchPhotosRes:" + res.getPhotoListCount() + "批次id" + res.getBatchId());
			// A batch with photos has each photo merged into the photo table. A batch without
			// photos writes nothing; a placeholder photo carrying only the batch ids is sent with
			// CLASS_BATCH_PUBLIC_REFRESH instead.
			if (res != null && res.getPhotoListCount() != 0) {
				for (int i = 0; i < res.getPhotoListCount(); i++) {
					HfProtocol.GetBatchPhotosRes.PhotoInfo photoInfo = res.getPhotoList(i);
					Log.e(TAG, "服务器返回的照片" + res.getBatchId() + "照片id" + photoInfo.getPhotoid());
					// Reuses the stored row for this photo and batch when there is one, so fields
					// not set below keep their stored values.
					ClassPhotoModel model = mPhotoDao.getBatchPhoto(photoInfo.getPhotoid(), res.getBatchId());
					if (model == null) {
						model = new ClassPhotoModel();
					}
					model.setBatchId(res.getBatchId());
					model.setPhotoId(photoInfo.getPhotoid());
					model.setPraisesNumber(photoInfo.getPraiseCount());
					model.setSenderTime(String.valueOf(photoInfo.getSendTime() * (long) 1000));
					// Every photo returned by the server is marked SUCCESS, which keeps it out of
					// the failed and sending lists built by daoListConvertToUiList.
					model.setSendState(PhotoState.SUCCESS.value());
					// Depends on the batch row saved by getClassBatchsRes. If that row is missing,
					// getId() throws and the catch drops the rest of this response.
					ClassBatchModel classBatchModel = mClassBatchDao.getClassBatchByBathchId(res.getBatchId());
					model.setNativeClassBatchId(classBatchModel.getId());
					model.setIsPraised(0);
					// Joins praiser names with commas; praisers A, B and C become "A,B,C".
					// isPraised starts at 0 and becomes 1 when any praiser id equals the current
					// user's id.
					StringBuffer praisersName = new StringBuffer();
					for (int j = 0; j < photoInfo.getPraiserListCount(); j++) {
						HfProtocol.GetBatchPhotosRes.PhotoInfo.Praiser praiser = photoInfo
								.getPraiserList(j);
						if (j == 0) {
							praisersName.append(praiser.getPraiserName());
						} else {
							praisersName.append(",");
							praisersName.append(praiser.getPraiserName());
						}
						if (MyUserUtil.getUserId() == praiser.getPraiserId()) {
							model.setIsPraised(1);
						}
					}
					model.setPraisesName(praisersName.toString());
					mPhotoDao.updateAndAddPhotoByPtoId(model);
				}
			} else {
				ClassPhotoModel model = new ClassPhotoModel();
				model.setBatchId(res.getBatchId());
				// Also depends on the stored batch row, to fill in the native batch id carried by
				// the placeholder.
				ClassBatchModel classBatchModel = mClassBatchDao.getClassBatchByBathchId(res.getBatchId());
				model.setNativeClassBatchId(classBatchModel.getId());
				Event event1 = new Event(Source.CLASS_BATCH_PUBLIC_REFRESH);
				event1.setObject(model);
				EventCenter.dispatch(event1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ClassBatchModel findBatchById(String batchId) {
		return mClassBatchDao.getClassBatchByBatchId(batchId);
	}

	private void notifyUIDataChanged() {
	}

}
