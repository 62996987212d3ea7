/*
 * Shows the page opened by tapping an avatar: a header with the sender's name, avatar and like
 * counts above a list of that sender's class batches. onCreate builds the views, fills the header
 * from the ClassBatchModel passed in the intent, sends a praise-count request and loads the
 * sender's batches from the local database in the background. Events from EventCenter arrive in
 * update(), which sends each event id to its handler. Like counts and list refreshes reach the
 * views through the inner Handler with message codes 2 and 1. Listeners added in registerListener
 * and initData are removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.adapter.PersonCenterAdapter;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.model.ComparatorClassBatchTime;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.FastBlur;
import com.evtenor.view.MyListView;
import com.evtenor.view.ScrollListView;
import com.evtenor.view.facebook.rebound.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 点头像进入的界面
 */
public class PersonCenterActivity extends BaseActivity implements EventUpdateListener, MyListView.OnLoadMoreListener {

	private final String TAG = PersonCenterActivity.class.getSimpleName();
	private ImageView mImgHeadBg;// 背景图和头像
	private ScrollListView mLvClass;
	private TextView mName;
	private RoundImageView mImgHeadDrawable;
	private RelativeLayout mRelHeadSum;//此mRelHeadSum是为了对整个布局范围应用毛玻璃效果，
    private ImageView mImgLeft, mImgRight;
    private TextView mTvTitle;
    private LinearLayout mTitleLin;
    private LinearLayout mLinTitle;
    private View headView;
    private View mTitleBg;//标题背景view
    /**
     * Alias for this, so the anonymous listeners and Runnables can pass the activity to
     * CommonActivityManager and PersonCenterAdapter.
     */
    private Activity mContext = this;
	private PersonCenterAdapter mPersonalAdapter;
	/**
	 * The same list object is given to the adapter; comparedWithUI merges into it and sorts it in
	 * place.
	 */
	private List<ClassBatchModel> mClassBatchList = new ArrayList<ClassBatchModel>(); // 班级列表数据集合
	private List<ClassPhotoModel> mPhotoList;
	private List<BatchCommentModel> mCommentList;
	private ClassBatchsParse mClassBatchParse;
	private ClassCommentDao mCommentDao;
	public final static String PERSON_CLALL_BATCHMODEL="person_class_batchModel";	
	/**
	 * mPage starts at 1 and goes up by one after each non-empty GetPersonBatchsRes.
	 * batchInfoReqSum holds the number of batches in the last page, and batchInfoReqNumber counts
	 * the comment and photo replies received for that page.
	 */
	private int mPage = 1, mStartNumber = 0, mTakeNumber = 10, batchInfoReqNumber = 0, batchInfoReqSum = 0;
	private HFinalBitmap mHfinalBitmap;
	private TextView mPressedPraise, mPraise;//点赞数量,被赞数量
	private int mClassId, mSenderId;
	private String mSenderName;
	/**
	 * Written by getPraiseCountRes and read by handler message 2, which puts them into
	 * mPressedPraise and mPraise.
	 */
	private int praiseCounts = 0, // 点赞数量
			bePraiseCounts = 0; // 被赞数量
	private ClassBatchModel mClassBatchModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData reads mClassBatchModel and the
		// header views that initView sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mTitleLin=(LinearLayout) findViewById(R.id.hf_base_title_lin);
		// On API 19 and up the title bar is padded down by the status bar height, so its content
		// sits below the status bar.
		if(Build.VERSION.SDK_INT>=19){
		mTitleLin.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		mTitleBg=(View) this.findViewById(R.id.rl_title_bg);
		mTitleBg.setBackgroundResource(R.color.transparent);
		// The intent must carry a ClassBatchModel under PERSON_CLALL_BATCHMODEL; without it the
		// next line throws when it reads the sender name.
		mClassBatchModel=(ClassBatchModel) getIntent().getSerializableExtra(PERSON_CLALL_BATCHMODEL);
		Log.e("点击了哪个头像", mClassBatchModel.getSenderName()+"SENDERNAME");
		mLvClass = (ScrollListView) findViewById(R.id.person_center_pullToZoomListView);
		mTvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		// The header is inflated without a parent and handed to the ScrollListView through
		// addHeadViews instead of being placed in the activity layout.
		headView = LayoutInflater.from(this).inflate(R.layout.person_center_headview, null);
		mImgHeadDrawable = (RoundImageView) headView.findViewById(R.id.person_center_headview_avater);
		mRelHeadSum = (RelativeLayout) headView.findViewById(R.id.person_center_headview_rel_sum);
		mImgHeadBg = (ImageView) headView.findViewById(R.id.person_center_headview_img_bg);
		mName = (TextView) headView.findViewById(R.id.person_center_headview_tv);
		mPressedPraise = (TextView) headView.findViewById(R.id.person_center_pressed_praise);
		mPraise = (TextView) headView.findViewById(R.id.person_center_praise);
		// This is the same view as mTitleLin, since both look up hf_base_title_lin; the list view
		// gets it as its title layout.
		mLinTitle=(LinearLayout) findViewById(R.id.hf_base_title_lin);
		mLvClass.setTitleLayout(mLinTitle);
		mLvClass.addHeadViews(headView);
		mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		mImgLeft.setVisibility(View.GONE);
		mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		mImgRight.setVisibility(View.VISIBLE);
		mImgRight.setImageResource(R.drawable.image_close);
		mImgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonActivityManager.getActivityManager().popActivity(mContext);
			}
		});
	}

	private void registerListener() {
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_DELETE, this);
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISER, this);
		EventCenter.addEventUpdateListener(Source.MY_INFO_NOTIFY, this);
	}

	private void initData() {
		mName.setText(mClassBatchModel.getSenderName());
		// The adapter comes from PersonCenterAdapter.getInstance with the argument 3; onResume
		// fetches it again the same way.
		mPersonalAdapter = PersonCenterAdapter.getInstance(this, 3);
		// The list is emptied before it is handed to the adapter, so the screen starts blank until
		// the database task or replies fill it.
		mClassBatchList.clear();
		mPersonalAdapter.setClassList(mClassBatchList); // 把listview数据传给adapter
		mLvClass.setAdapter(mPersonalAdapter); // 把adapter给listview
		getPraiseCountReq(mClassBatchModel.getSenderId());
		mHfinalBitmap = HFinalBitmap.create(this);
		// An empty icon URI or "0" counts as no icon. The fallback reads the roster entry of
		// the sender, and only the round avatar is set; the background stays as it is.
		if (TextUtils.isEmpty(mClassBatchModel.getSenderIconUri())|| mClassBatchModel.getSenderIconUri().equals("0")) {
			// 没得到我的头像地址,就到我的花名册里面去取
			RosterModel rosterModel = GlobalVar.rosterMap.get(mClassBatchModel
					.getSenderId());
			// If the roster has no entry or no icon URL, the avatar is left as it is.
			if (rosterModel != null && !TextUtils.isEmpty(rosterModel.getIconUrl())) {
				// Both sides of the square image request use the size that PictureSizeUtil.getPix
				// returns for 120.
				int pix=PictureSizeUtil.getPix(120);
				mHfinalBitmap.display(mImgHeadDrawable, rosterModel.getIconUrl(), pix,pix, ResUrlType.HEAD_PHOTO_GET, true);
				// When the page belongs to the current user, the roster URL is also stored as the
				// user's own icon URL, which refreshMyinfo later reads.
				if (mClassBatchModel.getSenderId() == MyUserUtil.getUserId()) {
					MyUserUtil.setIconUrl(rosterModel.getIconUrl());
				}
			}
		} else {
			int pix = PictureSizeUtil.getPix(120);
			// With a usable icon URI, the same image goes to both the background and the round
			// avatar.
			mHfinalBitmap.display(mImgHeadBg, mClassBatchModel.getSenderIconUri(),pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
			mHfinalBitmap.display(mImgHeadDrawable, mClassBatchModel.getSenderIconUri(), pix, pix,ResUrlType.HEAD_PHOTO_GET, true);
		}
		// 从数据库取数据
		mClassBatchParse = ClassBatchsParse.getInstance(this);
		// Praise-count replies reach update() through this listener; they are shown by
		// getPraiseCountRes and handler message 2.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPraiseCountRes, this);
		getAllClassBatchFromDao(mClassBatchModel.getSenderId());
	}

	/**
	 * 从数据库查询获取该发送者的所有日志
	 * 
	 */

	private synchronized void getAllClassBatchFromDao(final int sender_id) {
		// Following the AsyncTask pattern, the database query runs in doInBackground and the merge
		// runs in onPostExecute, so the list and adapter are changed from the callback and not
		// from the query.
		new AsyncTask<String, Integer, List<ClassBatchModel>>() {

			@Override
			protected List<ClassBatchModel> doInBackground(String... params) {
				return mClassBatchParse.getAllClassBatchList(sender_id);
			}

			@Override
			protected void onPostExecute(List<ClassBatchModel> result) {
				super.onPostExecute(result);
				// An empty result leaves the list and the adapter untouched.
				if (result.size() > 0) { // 数据库里有数据
					comparedWithUI(result);
					// After the merge and sort, the same list is set again so the adapter shows
					// the merged rows.
					mPersonalAdapter.setClassList(mClassBatchList); // 有数据的话设置适配器
				}
			}
		}.execute();
	}
	/**
	 * 拿数据库取出来的数据和已有界面上的数据进行比对排序
	 */
	private void comparedWithUI(List<ClassBatchModel> result) {

		// For each loaded batch, the UI list is scanned from the end for a matching id. A match is
		// replaced in place; otherwise the batch is appended. Example: the UI holds ids [5, 3] and
		// the result has [3, 7]; 3 replaces index 1 and 7 is appended, giving [5, 3, 7] before
		// sorting. If the result holds an id twice, the second copy replaces the first.
		for (ClassBatchModel newBatch : result) {
			long newId = newBatch.getId();
			boolean isExist = false;
			// 用新id和UI上已经有的进行比对,如果存在就set替换原有的,如果不存在就add
			for (int n = mClassBatchList.size() - 1; n >= 0; n--) {
				if (newId == mClassBatchList.get(n).getId()) {
					mClassBatchList.set(n, newBatch);
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				mClassBatchList.add(newBatch);
			}
		}
		// 比较完后排序
		ComparatorClassBatchTime Comparator = new ComparatorClassBatchTime();
		// The list is sorted once, after all merges, in whatever order ComparatorClassBatchTime
		// defines.
		Collections.sort(mClassBatchList, Comparator);
	}
	/**应用了一开始进行布局所有的毛玻璃效果*/
	private void appBlur() {
		// A pre-draw listener waits until mRelHeadSum has been laid out, so its drawing cache has
		// real sizes. The listener removes itself first, so the blur runs once.
		mRelHeadSum.
				getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mRelHeadSum.
						getViewTreeObserver().removeOnPreDrawListener(this);
				// The drawing cache of the whole header layout is the source image blurred into
				// mImgHeadBg.
				mRelHeadSum.buildDrawingCache();

				Bitmap bmp = mRelHeadSum.getDrawingCache();
				blur(bmp, mImgHeadBg);
				return true;
			}
		});

	}
	
	/**
	 * Draws the part of the snapshot that lies behind the view into a bitmap of the view's
	 * measured size, blurs it with FastBlur and sets it as the view's background.
	 */
	private void blur(Bitmap bkg, View view) {
		//进行毛玻璃效果
		float radius = (float) 20;
		Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
		view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// The shift by the view's left and top edges moves the region behind the view to the
		// origin. Example: a 720x300 view at top 40 gets a 720x300 overlay, with the snapshot
		// drawn 40 px higher.
		canvas.translate(-view.getLeft(), -view.getTop());
		canvas.scale(1, 1);
		Paint paint = new Paint();
		// Bitmap filtering smooths the image when it is drawn onto the canvas.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		// Blur radius 20 is passed to FastBlur.doBlur, which returns the bitmap that becomes the
		// background.
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
	}

	@Override
	public void update(Event event) {
		// Delete and praise events let the adapter apply the change, then ask again for the like
		// counts so the header numbers follow.
		switch (event.getId()) {
		// 头像修改
		case Source.MY_INFO_NOTIFY:
			refreshMyinfo();
			break;
		case ProtoIncPB.CMD_GetBatchCommentsRes:
			getBatchCommentsRes(event);
			break;
		case ProtoIncPB.CMD_GetBatchPhotosRes:
			getBatchPhotosRes(event);
			break;
		case ProtoIncPB.CMD_GetPersonBatchsRes:
			getPersonBatchsRes(event);
			break;
		case ProtoIncPB.CMD_GetPraiseCountRes:
			getPraiseCountRes(event);
			break;
		// 删除事件
		case Source.CLASS_BATCH_DELETE:
			Log.e("删除", "个人中心收到删除事件");
			mPersonalAdapter.updateDeleteBatch(event);
			getPraiseCountReq(mClassBatchModel.getSenderId());
			break;
		// 点赞事件
		case Source.CLASS_BATCH_PRAISER:
			Log.e("点赞事件", "点赞事件个人中心走了");
			mPersonalAdapter.updatePraiser(event);
			getPraiseCountReq(mClassBatchModel.getSenderId());
			break;
		default:
			break;
		}
	}

	/** 用新的头像地址刷新头像和背景 */
	private void refreshMyinfo() {
		// The image calls are posted through HFApplication.runOnUiThread because update() may be
		// called from the thread that dispatches events.
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only null is tested; an empty URL still goes to display.
				if (MyUserUtil.getIconUrl() != null) {
					int pix = PictureSizeUtil.getPix(120);
					mHfinalBitmap.display(mImgHeadBg, MyUserUtil.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
					mHfinalBitmap.display(mImgHeadDrawable, MyUserUtil.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
				}
			}
		});
	}

	// /////////// 点赞 ////////////

	/** 请求点赞数量和被点赞数量 */
	private void getPraiseCountReq(int userId) {
		Log.e("点赞事件", "请求点赞数量和被点赞数量");
		// The protobuf request is serialized into a Packet body with its command id and dispatched
		// through EventCenter; the answer comes back as CMD_GetPraiseCountRes.
		HfProtocol.GetPraiseCountReq.Builder builder = HfProtocol.GetPraiseCountReq.newBuilder();
		builder.setUserId(userId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetPraiseCountReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	// 点赞数量和被点赞数量
	private void getPraiseCountRes(Event event) {
		HfProtocol.GetPraiseCountRes res; // 点赞
		Log.e("点赞事件", "请求点赞数量和被点赞数量" + event);
		try {
			// The event is cast to PacketEvent and its body parsed. A cast or parse failure is
			// caught and logged, and then no counts are stored and message 2 is not sent.
			res = HfProtocol.GetPraiseCountRes.parseFrom(((PacketEvent) event).getPacket()
					.getBody());
			if (res != null) {
				Log.e(TAG, "getPraiseCountRes:" + res.getBePraisedCount() + "----"
						+ res.getPraiseCount());
					praiseCounts =	res.getPraiseCount();	//点赞数量
					bePraiseCounts = res.getBePraisedCount();	//被点赞数量
			}
			// The counts reach the TextViews through the Handler, which was created with the
			// activity and so runs on the main looper.
			handler.sendEmptyMessage(2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 获取个人日志
	 * 
	 */
	private void getPersonBatchsReq() {
		// Asks for page mPage of the batches of mSenderId, on behalf of the current user.
		HfProtocol.GetPersonBatchsReq.Builder builder = HfProtocol.GetPersonBatchsReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setPage(mPage);
		// The page size of 10 matches the "< 10" test in handler message 1, where a short page
		// means there are no more pages.
		builder.setItemsPerPage(10);
		builder.setPersonalUserId(mSenderId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetPersonBatchsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private void getPersonBatchsRes(Event event) {
		HfProtocol.GetPersonBatchsRes res;
		try {
			res = HfProtocol.GetPersonBatchsRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "GetPersonBatchsRes:" + res.getBatchListCount() + "----"+res.getItemsPerPage());
			// An empty page turns off load-more and hides the footer on the UI thread; mPage is
			// not advanced.
			if (res.getBatchListCount() == 0) { // 没有数据
				/**
				 * 停止加载更多
				 */
				HFApplication.getInstance().runOnUiThread(
						new Runnable() {

							@Override
							public void run() {
								mLvClass.setCanLoadMore(false);
								mLvClass.setAutoLoadMore(false);
								mLvClass.setEndFootVisiable(false);
								mLvClass.onLoadMoreComplete();
								mPersonalAdapter.notifyDataSetChanged();
							}
						});
			} else {
				// Each batch in the page sends two requests (comments and photos), so handler
				// message 1 waits for twice batchInfoReqSum replies. Example: a page of 4 batches
				// needs 8 replies, and because 4 < 10 load-more is then turned off.
				batchInfoReqNumber = 0;// 这两个计数从头开始数
				batchInfoReqSum = 0;// 这两个计数从头开始数
				batchInfoReqSum = res.getBatchListCount();// 得到有几份请求
				List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
				for (int i = 0; i < res.getBatchListCount(); i++) {
					ClassBatchModel batch = new ClassBatchModel();
					batch.setBatchId(res.getBatchList(i).getBatchId()); // 日志id
					// Reply times are in seconds; multiplying by 1000L gives milliseconds, stored
					// as a string, so 1 becomes "1000".
					batch.setBatchTime(res.getBatchList(i).getBatchTime() * 1000L
							+ ""); // 日志发布时间
					// The class id comes from the mClassId field, not from the reply.
					batch.setClassId(mClassId); // 日志所属班级
					batch.setDescription(res.getBatchList(i).getDescription()); // 日志内容
					batch.setSenderIconUri(res.getBatchList(i).getSenderIconUri()
							+ ""); // 发送者头像链接地址
					batch.setSenderId(res.getBatchList(i).getSenderId()); // 发送者uid
					batch.setSenderName(res.getBatchList(i).getSenderName()); // 发送者姓名
					// Inserting at index 0 reverses the reply's order in this local list.
					list.add(0, batch);
					// 顺便把每个的评论和图片也取了
					getBatchCommentsReq(res.getBatchList(i).getBatchId());
					getBatchPhotosReq(res.getBatchList(i).getBatchId());
				}
				// The page number moves on only after a reply with items.
				mPage++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取日志评论
	private void getBatchCommentsReq(int batchId) {
		HfProtocol.GetBatchCommentsReq.Builder builder = HfProtocol.GetBatchCommentsReq.newBuilder();
		Log.e(TAG, "getBatchCommentsReq:" + batchId);
		builder.setBatchId(batchId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetBatchCommentsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * GetBatchCommentsRes, 收到的评论数据包
	 * 
	 * @param event
	 */
	private void getBatchCommentsRes(Event event) {
		HfProtocol.GetBatchCommentsRes res;
		try {
			Log.e(TAG, "GetBatchCommentsRes");
			res = HfProtocol.GetBatchCommentsRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "GetBatchCommentsRes:" + res.getCommentListCount());
			// An empty comment list skips storage but still sends message 1, so the reply is
			// counted.
			if (res != null && res.getCommentListCount()!=0) { // 日志评论
				mCommentList = new ArrayList<BatchCommentModel>();
				for (int i = 0; i < res.getCommentListCount(); i++) {
					BatchCommentModel comment = new BatchCommentModel();
					comment.setBatchId(res.getBatchId()); // 日志id
					comment.setCommentId(res.getCommentList(i).getCommentId());
					comment.setContent(res.getCommentList(i).getContent());
					comment.setSenderName(res.getCommentList(i).getSenderName());
					comment.setSenderTime(res.getCommentList(i).getSendTime()
							* 1000L + "");// 评论发布时间
					comment.setSenderId(res.getCommentList(i).getSenderId());// 评论人id
					// 把评论加入数组，统一存数据库
					mCommentList.add(comment);
				}
				// All comments of one reply are stored in a single call to mCommentDao.
				mCommentDao.addBatchCommentList(mCommentList);
			}
			// A reply that fails to parse sends no message, so the 2 × batchInfoReqSum total is
			// not reached and the list is not refreshed for that page.
			handler.sendEmptyMessage(1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取日志中图片信息
	private void getBatchPhotosReq(int batchId) {
		HfProtocol.GetBatchPhotosReq.Builder builder = HfProtocol.GetBatchPhotosReq.newBuilder();
		builder.setBatchId(batchId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetBatchPhotosReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 获取日志中图片信息响应
	 * 
	 * @param event
	 */
	private void getBatchPhotosRes(Event event) {
		HfProtocol.GetBatchPhotosRes res;
		try {
			res = HfProtocol.GetBatchPhotosRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "getBatchPhotosRes:" + res.getPhotoListCount());
			if (res != null) {
				res.getPhotoListCount();
			}
			// Photo replies are only logged and counted toward the comment-and-photo total.
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// / 底部正在加载更多 ////////
	@Override
	public void onLoadMore() {
	}

	private String getNowTime() { // 获取现在的时间
		// The pattern "a" formats only the AM/PM marker, such as "PM" at 15:00 in an English
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("a");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				batchInfoReqNumber++;
				// 当所有评论和图片请求都收到时刷新列表
				if (batchInfoReqNumber == batchInfoReqSum * 2) {
					if(mClassBatchList!=null){
						mLvClass.onLoadMoreComplete();//隐藏底部“正在加载更多界面”
						// A page shorter than the requested 10 items is taken as the last page.
						if (batchInfoReqSum < 10) {
							mLvClass.setCanLoadMore(false);//底部那个条不让显示
							mLvClass.setAutoLoadMore(false);//取消自动加载更多
							mLvClass.setEndFootVisiable(false);//底部界面隐藏
							mLvClass.onLoadMoreComplete();
						}else{
							mLvClass.setCanLoadMore(true);
						}
					}
					if(mClassBatchList!=null){
						// mStartNumber follows the list size after each completed page.
						mStartNumber = mClassBatchList.size();
					}
					mPersonalAdapter.setClassList(mClassBatchList);
				}
				break;
			case 2:		//获取点赞变化
				mPressedPraise.setText(praiseCounts + "");
				mPraise.setText(bePraiseCounts + "");
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Drops the adapter reference and removes the event listeners added in registerListener and
	 * initData, along with the listeners for the three reply ids.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mPersonalAdapter = null;
		EventCenter.removeListener(Source.CLASS_BATCH_DELETE, this);
		EventCenter.removeListener(Source.CLASS_BATCH_PRAISER, this);
		EventCenter.removeListener(ProtoIncPB.CMD_GetPersonBatchsRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_GetBatchCommentsRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_GetBatchPhotosRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_GetPraiseCountRes, this);
		EventCenter.removeListener(Source.MY_INFO_NOTIFY, this);
	}
	protected void onResume() {
		super.onResume();
		// The adapter is fetched again from getInstance and refreshed, so rows changed while the
		// screen was hidden are redrawn.
		mPersonalAdapter=PersonCenterAdapter.getInstance(mContext, 3);
		mPersonalAdapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the activity is also popped from CommonActivityManager
		// so that manager's stack matches.
		CommonActivityManager.getActivityManager().popActivity(mContext);
	}
	
}
