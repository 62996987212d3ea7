/*
 * Renders a feed of class photo batches as list rows, picking a dedicated layout for one to six
 * photos and a grid for any other count. Each row gets its sender, text, date, upload state,
 * praise count, comments and action buttons. One shared instance comes from getInstance, and every
 * call there replaces the static context and source mode that decide which controls and events
 * apply. The constructor subscribes the adapter to EventCenter, and update() routes delete,
 * comment, praise and upload-progress events to handlers that edit the row list on the UI thread
 * and then redraw. User taps go out through the praise manager, the photo publisher, the
 * comment-and-delete parser and new activities, and the adapter shows zero rows until setClassList
 * supplies a list.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.ClassHomeCommentActivity;
import com.evtenor.activity.ClassSelectPicActvity;
import com.evtenor.activity.ClassSocialCommentActivity;
import com.evtenor.activity.PersonCenterActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.PraiseManager;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.event.parse.ClassCommentAndDeleteParser;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.ButtonUtils;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UploadFileUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.MyListView2;
import com.evtenor.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the list adapter and an EventUpdateListener. The constructor is private, so
 * instances come only from getInstance, which keeps the first one in a static field and hands that
 * same object to every later caller.
 */
public class PersonCenterAdapter extends BaseAdapter implements
		EventUpdateListener, SharedPrefConstant {

	private final String TAG = PersonCenterAdapter.class.getSimpleName();
	private TextView tv_copy;
	/**
	 * Last upload progress report received through UPLOAD_PROGRESS. getView compares its client
	 * context with each shown photo's id and writes the percentage on the matching slot. It starts
	 * as a fresh model rather than null, and the null checks in getView cover an event that
	 * carried no object.
	 */
	private UploadInfoModel mInfo = new UploadInfoModel();
	/**
	 * Row data, held by reference and not copied, so removals and replacements made by the event
	 * handlers also change the list object the caller passed to setClassList. The event handlers
	 * make those edits inside runOnUiThread runnables.
	 */
	private List<ClassBatchModel> mBatchInfoList;
	/**
	 * Rebuilt for every grid-layout row in getView, so this field only holds the adapter of the
	 * most recently bound grid row.
	 */
	private ClassHomeGridAdapter gridAdapter;
	/**
	 * Loader used for the sender avatar and for photos that still have a local file path; photos
	 * fetched from the server go through the image loader in setImageUIDetail and
	 * setImageUIDetailW2H instead.
	 */
	private HFinalBitmap mFinalBitmap;
	/**
	 * Used by the retry tap to hand a batch with failed photos back for publishing.
	 */
	private PublishClassPtoParse mPublishParse;
	/**
	 * Supplies the batch and photo DAOs below, and also the batch lookups that the two praise
	 * handlers use to fetch the stored batch model.
	 */
	private ClassBatchsParse mBatchParse;
	/**
	 * deleteMyBatch uses the batch DAO and the photo DAO below to drop a batch that never got a
	 * server id, and the retry tap writes photo state through the photo DAO.
	 */
	private ClassBatchDao mBatchDao;
	private ClassPhotoDao mPhotoDao;
	/**
	 * Static and replaced on every getInstance call. It inflates rows and popups, starts
	 * activities and builds the delete dialog, so it has to be the Activity currently showing the
	 * list.
	 */
	private static Context mContext;
	private static PersonCenterAdapter instance;

	// 判断来源的标识
	public static final int FROM_HOME = 1;
	/**
	 * Source modes stored in fromWhere. Only FROM_HOME and FROM_COMMENT are tested in this class,
	 * so FROM_PERSON acts like any mode that is neither of those.
	 */
	public static final int FROM_COMMENT = 2;
	public static final int FROM_PERSON = 3;

	/**
	 * Static source mode. FROM_COMMENT makes comment lists show everything. FROM_HOME turns on
	 * avatar clicks, the class-name strip, and the delete and per-photo praise event handlers.
	 * Because it is static, a getInstance call from another screen changes how rows already on
	 * screen react to later events.
	 */
	private static int fromWhere = FROM_HOME;
	private PraiseManager mPraiseManager;
	/**
	 * Sent as the second argument of every batch praise request made from the praise button.
	 */
	private int FROM_CLASS_SOCIAL = 1;
	/**
	 * Edit field of the most recently opened comment popup, replaced by each showDiscussPopup.
	 * commentPhotoReq, popupInputMethodWindow and the length watcher all read it, so they need a
	 * popup to have been built first.
	 */
	private EditText etDiscuss;
	/**
	 * Trimmed text captured by the popup's send button just before commentPhotoReq sends it.
	 * setComment can also set it from outside.
	 */
	private String mComment;

	private List<ImageView> imageviews = new ArrayList<ImageView>();

	/**
	 * Mask tested against each batch's privileges to decide whether the comment button shows.
	 * Privileges 3 gives 3 & 1 = 1, so the button shows. Privileges 2 gives 0, so the button is
	 * made INVISIBLE.
	 */
	private int batchPrivileges = 1;

	/**
	 * Shared display options for both server image loaders. The same placeholder drawable is used
	 * while loading, for an empty URI and on failure. Memory and disk caching are on, so repeated
	 * binds can reuse cached bitmaps.
	 */
	private DisplayImageOptions dio;

	/**
	 * Runs only on getInstance's first call, so the five event subscriptions below are registered
	 * once for the shared instance. The parsers and praise manager are obtained with that first
	 * caller's context.
	 */
	private PersonCenterAdapter(Context context, int fromwhere) {
		mContext = context;
		fromWhere = fromwhere;
		mFinalBitmap = HFinalBitmap.create(mContext);
		mPublishParse = PublishClassPtoParse.getInstance(mContext);
		mBatchParse = ClassBatchsParse.getInstance(mContext);
		mBatchDao = mBatchParse.getClassBatchDao();
		mPhotoDao = mBatchParse.getPhotoDao();
		mPraiseManager = PraiseManager.getInstance(mContext);
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_DELETE, this); // 删除批次
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_COMMENT, this); // 评论
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISER, this); // 点赞
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISE_SUCCESS, this); // 批次点赞
		EventCenter.addEventUpdateListener(Source.UPLOAD_PROGRESS, this); // 上传进度

		dio = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.class_social_defult_pic) // 加载过程中的提示图片
				.showImageForEmptyUri(R.drawable.class_social_defult_pic) // uri地址为空时的提示图片
				.showImageOnFail(R.drawable.class_social_defult_pic) // 加载失败时显示的图片
				.cacheInMemory(true).cacheOnDisk(true)
				.build();

	}

	/**
	 * Returns the shared adapter, then points the static context and mode at this caller, so
	 * whichever screen called last decides how every row binds and which events are applied.
	 * Nothing here resets the row list, so a screen reusing the instance still sees the previous
	 * list until it calls setClassList.
	 */
	public static PersonCenterAdapter getInstance(Activity context, int from) {
		if (instance == null) {
			// The constructor receives the old static mode rather than from; the assignment just
			// below overwrites it with from, so the outcome is the same.
			instance = new PersonCenterAdapter(context, fromWhere);
		}
		mContext = context;
		fromWhere = from;
		return instance;
	}

	/**
	 * Keeps the given list itself and redraws. Passing null makes getCount report zero rows.
	 */
	public void setClassList(List<ClassBatchModel> mBatchInfoList) {
		this.mBatchInfoList = mBatchInfoList;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list object that the event handlers edit in place.
	 */
	public List<ClassBatchModel> getClassList() {
		return this.mBatchInfoList;
	}

	/**
	 * Overrides the text commentPhotoReq will send, but the popup's send button overwrites it
	 * again before each send.
	 */
	public void setComment(String mComment) {
		this.mComment = mComment;
	}

	/**
	 * Builds or reuses a row, then binds it in a fixed order: failure notice, praise and retry
	 * listeners, sender and text, the photo block sized by photo count, praise state, delete
	 * control, comments, comment button, avatar, grid and photo taps, and finally the class-name
	 * strip. Some listeners use the batch captured for this position. The delete, comment, avatar
	 * and grid listeners instead re-read the list by position when tapped.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Final so the click listeners below keep this exact model. When an event handler later
		// puts a different object at this position, the listeners only see it after the next bind.
		final ClassBatchModel batchInfo = mBatchInfoList.get(position);
		Log.e("点赞事件", "点赞数更新getview。。。。333" + fromWhere + "当前批次照片数量"
				+ batchInfo.getPhotoList().size());
		// A fresh row and holder are built when there is no view to recycle. They are also built
		// when the recycled view returns null for the key made by adding the fixed offset to this
		// batch's photo count. Otherwise the else branch reads the holder from that same key.
		if (convertView == null
				|| convertView
						.getTag(batchInfo.getPhotoList().size() + 2131231057) == null) {
			holder = new ViewHolder();

			// Each photo-count branch inflates its own layout and looks up the image views,
			// overlays, state labels and progress labels for that many slots only. Holder fields
			// for higher slots stay null, and the null checks before the per-photo click listeners
			// rely on that.
			if (batchInfo.getPhotoList().size() == 1) { // 一张

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_one_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);

			} else if (batchInfo.getPhotoList().size() == 2) { // 两张
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_two_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.secondImage = (ImageView) convertView
						.findViewById(R.id.second_image);

				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);
				holder.llSecondImage = (LinearLayout) convertView
						.findViewById(R.id.ll_second_image);
				holder.tvTypeSecondImage = (TextView) convertView
						.findViewById(R.id.typetv_second_image);
				holder.tvProgressSecondImage = (TextView) convertView
						.findViewById(R.id.pbtv_second_image);

			} else if (batchInfo.getPhotoList().size() == 3) { // 三张
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_three_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.secondImage = (ImageView) convertView
						.findViewById(R.id.second_image);
				holder.thirdImage = (ImageView) convertView
						.findViewById(R.id.third_image);

				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);
				holder.llSecondImage = (LinearLayout) convertView
						.findViewById(R.id.ll_second_image);
				holder.tvTypeSecondImage = (TextView) convertView
						.findViewById(R.id.typetv_second_image);
				holder.tvProgressSecondImage = (TextView) convertView
						.findViewById(R.id.pbtv_second_image);
				holder.llThirdImage = (LinearLayout) convertView
						.findViewById(R.id.ll_third_image);
				holder.tvTypeThirdImage = (TextView) convertView
						.findViewById(R.id.typetv_third_image);
				holder.tvProgressThirdImage = (TextView) convertView
						.findViewById(R.id.pbtv_third_image);

			} else if (batchInfo.getPhotoList().size() == 4) { // 四张
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_four_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.secondImage = (ImageView) convertView
						.findViewById(R.id.second_image);
				holder.thirdImage = (ImageView) convertView
						.findViewById(R.id.third_image);
				holder.fourthImage = (ImageView) convertView
						.findViewById(R.id.fourth_image);

				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);
				holder.llSecondImage = (LinearLayout) convertView
						.findViewById(R.id.ll_second_image);
				holder.tvTypeSecondImage = (TextView) convertView
						.findViewById(R.id.typetv_second_image);
				holder.tvProgressSecondImage = (TextView) convertView
						.findViewById(R.id.pbtv_second_image);
				holder.llThirdImage = (LinearLayout) convertView
						.findViewById(R.id.ll_third_image);
				holder.tvTypeThirdImage = (TextView) convertView
						.findViewById(R.id.typetv_third_image);
				holder.tvProgressThirdImage = (TextView) convertView
						.findViewById(R.id.pbtv_third_image);
				holder.llFourthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_fourth_image);
				holder.tvTypeFourthImage = (TextView) convertView
						.findViewById(R.id.typetv_fourth_image);
				holder.tvProgressFourthImage = (TextView) convertView
						.findViewById(R.id.pbtv_fourth_image);

			} else if (batchInfo.getPhotoList().size() == 5) { // 五张
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_five_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.secondImage = (ImageView) convertView
						.findViewById(R.id.second_image);
				holder.thirdImage = (ImageView) convertView
						.findViewById(R.id.third_image);
				holder.fourthImage = (ImageView) convertView
						.findViewById(R.id.fourth_image);
				holder.fifthImage = (ImageView) convertView
						.findViewById(R.id.fifth_image);

				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);
				holder.llSecondImage = (LinearLayout) convertView
						.findViewById(R.id.ll_second_image);
				holder.tvTypeSecondImage = (TextView) convertView
						.findViewById(R.id.typetv_second_image);
				holder.tvProgressSecondImage = (TextView) convertView
						.findViewById(R.id.pbtv_second_image);
				holder.llThirdImage = (LinearLayout) convertView
						.findViewById(R.id.ll_third_image);
				holder.tvTypeThirdImage = (TextView) convertView
						.findViewById(R.id.typetv_third_image);
				holder.tvProgressThirdImage = (TextView) convertView
						.findViewById(R.id.pbtv_third_image);
				holder.llFourthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_fourth_image);
				holder.tvTypeFourthImage = (TextView) convertView
						.findViewById(R.id.typetv_fourth_image);
				holder.tvProgressFourthImage = (TextView) convertView
						.findViewById(R.id.pbtv_fourth_image);
				holder.llFifthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_fifth_image);
				holder.tvTypeFifthImage = (TextView) convertView
						.findViewById(R.id.typetv_fifth_image);
				holder.tvProgressFifthImage = (TextView) convertView
						.findViewById(R.id.pbtv_fifth_image);

			} else if (batchInfo.getPhotoList().size() == 6) { // 六张
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_fragment_item_six_pic, null);
				holder.firstImage = (ImageView) convertView
						.findViewById(R.id.first_image);
				holder.secondImage = (ImageView) convertView
						.findViewById(R.id.second_image);
				holder.thirdImage = (ImageView) convertView
						.findViewById(R.id.third_image);
				holder.fourthImage = (ImageView) convertView
						.findViewById(R.id.fourth_image);
				holder.fifthImage = (ImageView) convertView
						.findViewById(R.id.fifth_image);
				holder.sixthImage = (ImageView) convertView
						.findViewById(R.id.sixth_image);

				holder.llFirstImage = (LinearLayout) convertView
						.findViewById(R.id.ll_first_image);
				holder.tvTypeFirstImage = (TextView) convertView
						.findViewById(R.id.typetv_first_image);
				holder.tvProgressFirstImage = (TextView) convertView
						.findViewById(R.id.pbtv_first_image);
				holder.llSecondImage = (LinearLayout) convertView
						.findViewById(R.id.ll_second_image);
				holder.tvTypeSecondImage = (TextView) convertView
						.findViewById(R.id.typetv_second_image);
				holder.tvProgressSecondImage = (TextView) convertView
						.findViewById(R.id.pbtv_second_image);
				holder.llThirdImage = (LinearLayout) convertView
						.findViewById(R.id.ll_third_image);
				holder.tvTypeThirdImage = (TextView) convertView
						.findViewById(R.id.typetv_third_image);
				holder.tvProgressThirdImage = (TextView) convertView
						.findViewById(R.id.pbtv_third_image);
				holder.llFourthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_fourth_image);
				holder.tvTypeFourthImage = (TextView) convertView
						.findViewById(R.id.typetv_fourth_image);
				holder.tvProgressFourthImage = (TextView) convertView
						.findViewById(R.id.pbtv_fourth_image);
				holder.llFifthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_fifth_image);
				holder.tvTypeFifthImage = (TextView) convertView
						.findViewById(R.id.typetv_fifth_image);
				holder.tvProgressFifthImage = (TextView) convertView
						.findViewById(R.id.pbtv_fifth_image);
				holder.llSixthImage = (LinearLayout) convertView
						.findViewById(R.id.ll_sixth_image);
				holder.tvTypeSixthImage = (TextView) convertView
						.findViewById(R.id.typetv_sixth_image);
				holder.tvProgressSixthImage = (TextView) convertView
						.findViewById(R.id.pbtv_sixth_image);

			} else {
				// Empty batches and batches of more than six photos both take the grid layout.
				// Only the grid field is bound here, so every per-photo holder field stays null
				// for these rows.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_social_home_fragment_item, null);
				holder.gbBitmap = (NoScrollGridView) convertView
						.findViewById(R.id.class_home_item_gridView);
			}

			// These lookups run for every layout, so each of the seven layouts has to contain
			// these ids, or the setters called on them later fail.
			holder.headPortrait = (ImageView) convertView
					.findViewById(R.id.class_home_item_img_avater);
			holder.lvComment = (MyListView2) convertView
					.findViewById(R.id.class_home_item_listview);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.class_home_item_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.class_home_item_content);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.class_home_item_date);
			holder.lyPraise = (LinearLayout) convertView
					.findViewById(R.id.class_home_item_praise_lin);
			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.iv_praise);
			holder.tvPraise = (TextView) convertView
					.findViewById(R.id.class_home_item_praise);
			holder.llDiscuss = (LinearLayout) convertView
					.findViewById(R.id.class_home_item_discuss_lin);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.class_home_item_delete);
			holder.tvMoreComment = (TextView) convertView
					.findViewById(R.id.class_discuss_text_time);
			holder.tvFail = (TextView) convertView
					.findViewById(R.id.class_home_item_tv_fail);
			holder.tvPhotoCounts = (TextView) convertView
					.findViewById(R.id.photo_count_tv);
			holder.tvClassName = (TextView) convertView
					.findViewById(R.id.tv_schoolId);
			holder.llClassName = (LinearLayout) convertView
					.findViewById(R.id.ll_class_from);
			// The class-name label is tagged with the batch id of the row it was first built for.
			holder.tvClassName.setTag(batchInfo.getBatchId());

			convertView.setTag(R.string.app_name,
					batchInfo.getPhotoList().size() + 2131231057);
		} else {
			holder = (ViewHolder) convertView.getTag(batchInfo
					.getPhotoList().size() + 2131231057);
		}

		// 上传失败的图片提示
		if (batchInfo.getFailPhotoList().size() > 0) {
			// The notice puts the failed-photo count in front of the retry prompt; two failed
			// uploads give "2张上传失败，点击重传!". With no failures it is GONE, so a recycled row does not
			// keep an old notice.
			holder.tvFail.setVisibility(View.VISIBLE);
			holder.tvFail.setText(batchInfo.getFailPhotoList().size()
					+ "张上传失败，点击重传!");
		} else {
			holder.tvFail.setVisibility(View.GONE);
		}

		holder.lyPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The debounce check receives only the praise container's resource id, which is
				// the same for every row, so it cannot tell one row's tap from another's.
				if (ButtonUtils.isFastDoubleClick(R.id.class_home_item_praise_lin)) {
					return;
				}
				Log.e("点赞事件", "点赞按钮点击走了吗");
				// Praise needs a live server connection. An already-praised batch only gets a
				// toast, and an empty batch is ignored silently, so neither sends a request.
				if (Client.getInstance().isConnection()) {
					if (batchInfo.getIsPraise() == 1)
						T.showShort(mContext, "这张图片已经点过赞了~");
					else {
						if (batchInfo.getPhotoList().size() != 0)// 空批次不能点赞
							mPraiseManager.praiseBatchReq(
									batchInfo.getBatchId(), FROM_CLASS_SOCIAL);

					}
				} else {
					T.showShort(mContext, R.string.connect_server_string);
				}
			}
		});

		// 当批次有失败的图片时----重新上传该批次
		holder.tvFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each failed photo is moved to SENDING in memory and its state is written through
				// the photo DAO. The failure list is then cleared so the notice disappears on the
				// redraw, and the whole batch goes back to the publisher.
				for (int i = 0; i < batchInfo.getPhotoList().size(); i++) {
					ClassPhotoModel photo = batchInfo.getPhotoList().get(i);
					if (photo.getSendState() == PhotoState.FAIL.value()) {
						batchInfo.getPhotoList()
								.get(i)
								.setSendState(PhotoState.SENDING.value());
						mPhotoDao.updatePhotoState(photo.getId());
					}
				}
				batchInfo.getFailPhotoList().clear();
				mPublishParse
						.publicPhotos(batchInfo, true, 0, true,
								UploadFileResType.CLASS_PHOTO.value());
				// Redraws at once, so the retried slots show their SENDING overlay with a progress
				// label instead of the failure label.
				notifyDataSetChanged();

			}
		});

		// 动态数据设置
		holder.tvName.setText(batchInfo.getSenderName()); // 发送者名称
		// An empty icon URI or the literal "0" both mean there is no avatar, so the default head
		// drawable is shown. Any other value is loaded through mFinalBitmap at a 120 size
		// converted by PictureSizeUtil.getPix.
		if (TextUtils.isEmpty(batchInfo.getSenderIconUri())
				|| "0".equals(batchInfo.getSenderIconUri())) {
			holder.headPortrait.setImageResource(R.drawable.hf_defult_head);
		} else {
			int picLength = PictureSizeUtil.getPix(120);
			mFinalBitmap.display(holder.headPortrait,
					batchInfo.getSenderIconUri(), picLength, picLength,
					ResUrlType.CLASS_GET, true);// 有id再去加载

		}

		// An empty description clears the text and hides the view, so a recycled row neither shows
		// stale text nor reserves space for it.
		if (TextUtils.isEmpty(batchInfo.getDescription())) { // 班级社观内容
			holder.tvContent.setText("");
		} else {
			holder.tvContent.setText(batchInfo.getDescription());
		}
		holder.tvContent.setVisibility(TextUtils.isEmpty(batchInfo
				.getDescription()) ? View.GONE : View.VISIBLE);
		if (mBatchInfoList.size() == 0) // 时间
			holder.tvDate.setText("");
		else
			holder.tvDate.setText(DateUtils.strToDateString(mBatchInfoList.get(
					position).getBatchTime()));

		// 划分图片显示比例
		int screenWidth = ViewUtils.getScreenWidth(mContext);
		// Screen height only feeds the target heights passed to the image loaders: a third of it
		// for the larger slots and a sixth for the smaller ones, e.g. 640 and 320 on a 1920 px
		// tall screen.
		int screenHeight = ViewUtils.getScreenHeight(mContext);

		float imageWidth = mContext.getResources().getDimension(
				R.dimen.class_home_item_img_width);
		int otherwidth = ViewUtils.dip2px(mContext, imageWidth);
		int gridview_width = screenWidth
				- ViewUtils.dip2px(mContext, 0);
		Log.e(TAG, "gridview_width===" + gridview_width + "imageWidth"
				+ imageWidth + "otherwidth" + otherwidth);
		// Grid cells are a third of the screen width, and the height is one, two or three cell
		// rows. For a 1080 px screen that gives 360 px cells, 720 px for four to six photos and
		// 1080 px for seven or more. Only the grid layout reads this height.
		int gridview_item = gridview_width / 3;
		// The start value 1 is never kept, because the three branches below cover every count.
		int gridview_height = 1;

		// 点九宫格的，设置九宫格的高度（大框的高度）
		if (batchInfo.getPhotoList().size() <= 3) {
			gridview_height = gridview_item;
		} else if (batchInfo.getPhotoList().size() > 3
				&& batchInfo.getPhotoList().size() <= 6) {
			gridview_height = gridview_item * 2;
		} else if (batchInfo.getPhotoList().size() > 6) {
			gridview_height = gridview_item * 3;
		}

		// Everything photo-related, including the praise icon, praise count and photo count, is
		// bound only when the batch has at least one photo. An empty batch's row keeps whatever
		// those views showed before.
		if (batchInfo.getPhotoList() != null
				&& batchInfo.getPhotoList().size() != 0) {

			if (batchInfo.getPhotoList().size() == 1) {// 一张图
				// One photo spans the full width and is two thirds of that tall, e.g. 1080 x 720
				// on a 1080 px wide screen. The same params object goes on the image and its
				// overlay, so later edits to it by the load callback change the object both hold.
				LayoutParams params = holder.firstImage.getLayoutParams();
				int width = screenWidth
						- ViewUtils.dip2px(mContext, 0);
				int height = (int) ((screenWidth - ViewUtils.dip2px(mContext,
						0)) / 1.5);
				params.width = width;
				params.height = height;

				holder.firstImage.setLayoutParams(params);
				holder.llFirstImage.setLayoutParams(params);

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				// Upload state decides the overlay. SUCCESS hides it. FAIL shows the state label
				// without progress. SENDING shows the progress label without the state label. A
				// state outside these three leaves the overlay as the recycled row had it, and the
				// same pattern repeats for every slot below.
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}
				// Only the slot whose photo id equals the reported client context gets the
				// percentage text; other slots keep the text they last had.
				if (mInfo != null) {
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId()) {
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					}
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					// A photo that still has a local file path is shown from that path through
					// mFinalBitmap; only photos without one are fetched from the server.
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					// The photo id is turned into a string and parsed back, so any id whose text
					// is not a valid int throws NumberFormatException here. The parsed id and the
					// slot size then build the download URL.
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					// Passes the full screen width and a third of the screen height, with height
					// changes allowed. On a 1080 x 1920 screen the slot is 1080 wide, and portrait
					// bitmaps taller than 640 are cropped to 640.
					setImageUIDetail(imageUrl, holder.firstImage, screenWidth,
							screenHeight / 3, true);
				}

			} else if (batchInfo.getPhotoList().size() == 2) {// 两张图

				LayoutParams params = holder.firstImage.getLayoutParams();
				// Two photos share one params object: half the width each and two thirds of the
				// full width tall, e.g. 540 x 720 on a 1080 px screen.
				params.width = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 2;
				params.height = (int) ((screenWidth - ViewUtils.dip2px(
						mContext, 0)) / 1.5);
				holder.firstImage.setLayoutParams(params);
				holder.secondImage.setLayoutParams(params);// 两张宽高一样，

				holder.llFirstImage.setLayoutParams(params);// 本地
				holder.llSecondImage.setLayoutParams(params);

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int secSendState = batchInfo.getPhotoList().get(1)
						.getSendState();
				if (PhotoState.getType(secSendState) == PhotoState.SUCCESS) {
					holder.llSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.FAIL) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
					holder.tvProgressSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.SENDING) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.GONE);
					holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
				}

				if (mInfo != null) {
					// The checks form one else-if chain, so at most one slot's progress text
					// changes per bind, which fits a single progress report naming one photo.
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId())
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(1).getId())
						holder.tvProgressSecondImage.setText(mInfo
								.getUploadProgress() + "%");
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					// The height-driven loader keeps the slot 720 tall on a 1080 px screen and
					// crops any bitmap wider than 540. Narrower bitmaps get their height
					// recomputed because changeHeight is true.
					setImageUIDetailW2H(imageUrl, holder.firstImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 2, true);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.secondImage, batchInfo
							.getPhotoList().get(1).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(1).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.secondImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 2, true);
				}

			} else if (batchInfo.getPhotoList().size() == 3) {

				LayoutParams firstParams = holder.firstImage.getLayoutParams();
				// Three photos: the first takes half the width and is two thirds of the width
				// tall. The second and third share half that height, e.g. 540 x 720 and 540 x 360
				// on a 1080 px screen.
				firstParams.width = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 2;
				firstParams.height = (int) ((screenWidth - ViewUtils.dip2px(
						mContext, 0)) / 1.5);
				holder.firstImage.setLayoutParams(firstParams);
				holder.llFirstImage.setLayoutParams(firstParams);

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}

				// The second slot's params object is resized, then set on the third image and on
				// both overlays as well. All four views hold one object, so a change made by one
				// load callback alters the params of the others too.
				LayoutParams secAndThirParams = holder.secondImage
						.getLayoutParams();
				secAndThirParams.width = firstParams.width;
				secAndThirParams.height = firstParams.height / 2;
				holder.secondImage.setLayoutParams(secAndThirParams);
				holder.thirdImage.setLayoutParams(secAndThirParams);// 第二、三张一样大

				holder.llSecondImage.setLayoutParams(secAndThirParams);// 本地上传进来的
				holder.llThirdImage.setLayoutParams(secAndThirParams);// 本地上传进来的

				// 显示本地的数据
				int secSendState = batchInfo.getPhotoList().get(1)
						.getSendState();
				if (PhotoState.getType(secSendState) == PhotoState.SUCCESS) {
					holder.llSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.FAIL) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
					holder.tvProgressSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.SENDING) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.GONE);
					holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int thirdSendState = batchInfo.getPhotoList().get(2)
						.getSendState();
				if (PhotoState.getType(thirdSendState) == PhotoState.SUCCESS) {
					holder.llThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thirdSendState) == PhotoState.FAIL) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
					holder.tvProgressThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thirdSendState) == PhotoState.SENDING) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.GONE);
					holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
				}

				if (mInfo != null) {
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId())
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(1).getId())
						holder.tvProgressSecondImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(2).getId())
						holder.tvProgressThirdImage.setText(mInfo
								.getUploadProgress() + "%");
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, firstParams.width,
							firstParams.height);
					// changeHeight is false here, so the first slot keeps its fixed height. Only
					// bitmaps wider than half the screen switch to center crop at the slot width.
					setImageUIDetailW2H(imageUrl, holder.firstImage,
							firstParams.width, firstParams.height,
							screenHeight / 3, screenWidth / 2, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.secondImage, batchInfo
							.getPhotoList().get(1).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(1).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId,
							secAndThirParams.width, secAndThirParams.height);
					// With needChangeHeight false, the target is a sixth of the screen height. A
					// bitmap taller than that is center-cropped to it. A shorter one is scaled to
					// the slot width, except that 600 x 250 in a 540 slot keeps height 250,
					// because the bitmap is already wider than the slot.
					setImageUIDetail(imageUrl, holder.secondImage,
							secAndThirParams.width, screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.thirdImage, batchInfo
							.getPhotoList().get(2).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(2).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId,
							secAndThirParams.width, secAndThirParams.height);
					setImageUIDetail(imageUrl, holder.thirdImage,
							secAndThirParams.width, screenHeight / 6, false);
				}

			} else if (batchInfo.getPhotoList().size() == 4) {

				LayoutParams params = holder.firstImage.getLayoutParams();
				// Four photos use one square params object for all four images and overlays, half
				// the width on each side, e.g. 540 x 540 on a 1080 px screen.
				params.width = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 2;
				params.height = params.width;

				holder.firstImage.setLayoutParams(params);// 批次显示的第一张图片
				holder.secondImage.setLayoutParams(params);
				holder.thirdImage.setLayoutParams(params);
				holder.fourthImage.setLayoutParams(params);

				holder.llFirstImage.setLayoutParams(params);// 本地上传进来的
				holder.llSecondImage.setLayoutParams(params);// 本地上传进来的
				holder.llThirdImage.setLayoutParams(params);// 本地上传进来的
				holder.llFourthImage.setLayoutParams(params);// 本地上传进来的

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int secSendState = batchInfo.getPhotoList().get(1)
						.getSendState();
				if (PhotoState.getType(secSendState) == PhotoState.SUCCESS) {
					holder.llSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.FAIL) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
					holder.tvProgressSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.SENDING) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.GONE);
					holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int thridSendState = batchInfo.getPhotoList().get(2)
						.getSendState();
				if (PhotoState.getType(thridSendState) == PhotoState.SUCCESS) {
					holder.llThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thridSendState) == PhotoState.FAIL) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
					holder.tvProgressThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thridSendState) == PhotoState.SENDING) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.GONE);
					holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int fouSendState = batchInfo.getPhotoList().get(3)
						.getSendState();
				if (PhotoState.getType(fouSendState) == PhotoState.SUCCESS) {
					holder.llFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.FAIL) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
					holder.tvProgressFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.SENDING) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.GONE);
					holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
				}

				if (mInfo != null) {
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId())
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(1).getId())
						holder.tvProgressSecondImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(2).getId())
						holder.tvProgressThirdImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(3).getId())
						holder.tvProgressFourthImage.setText(mInfo
								.getUploadProgress() + "%");
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					// The sixth-of-height target replaces the square height once the bitmap
					// arrives. On a 1920 px tall screen a 540 x 800 bitmap is cropped to 320, so
					// the shared slot size becomes 540 x 320.
					setImageUIDetail(imageUrl, holder.firstImage, params.width,
							screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.secondImage, batchInfo
							.getPhotoList().get(1).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(1).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetail(imageUrl, holder.secondImage, params.width,
							screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.thirdImage, batchInfo
							.getPhotoList().get(2).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(2).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetail(imageUrl, holder.thirdImage, params.width,
							screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.fourthImage, batchInfo
							.getPhotoList().get(3).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(3).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetail(imageUrl, holder.fourthImage, params.width,
							screenHeight / 6, false);
				}

			} else if (batchInfo.getPhotoList().size() == 5) {

				LayoutParams params = holder.firstImage.getLayoutParams();
				// Five photos: the first two are half-width squares, and the last three share a
				// third-width params object at the same height, e.g. 540 x 540 and 360 x 540 on a
				// 1080 px screen.
				params.width = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 2;
				params.height = params.width;
				holder.firstImage.setLayoutParams(params);
				holder.secondImage.setLayoutParams(params);

				holder.llFirstImage.setLayoutParams(params);// 本地上传进来的
				holder.llSecondImage.setLayoutParams(params);// 本地上传进来的

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int secSendState = batchInfo.getPhotoList().get(1)
						.getSendState();
				if (PhotoState.getType(secSendState) == PhotoState.SUCCESS) {
					holder.llSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.FAIL) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
					holder.tvProgressSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.SENDING) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.GONE);
					holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
				}

				LayoutParams secThirFifParam = holder.thirdImage
						.getLayoutParams();
				secThirFifParam.width = (screenWidth - ViewUtils.dip2px(
						mContext, 0)) / 3;
				secThirFifParam.height = params.height;
				holder.thirdImage.setLayoutParams(secThirFifParam);// 后三张图片的宽高
				holder.fourthImage.setLayoutParams(secThirFifParam);
				holder.fifthImage.setLayoutParams(secThirFifParam);

				holder.llThirdImage.setLayoutParams(secThirFifParam);// 本地上传进来的
				holder.llFourthImage.setLayoutParams(secThirFifParam);
				holder.llFifthImage.setLayoutParams(secThirFifParam);

				// 显示本地的数据
				int thidSendState = batchInfo.getPhotoList().get(2)
						.getSendState();
				if (PhotoState.getType(thidSendState) == PhotoState.SUCCESS) {
					holder.llThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thidSendState) == PhotoState.FAIL) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
					holder.tvProgressThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thidSendState) == PhotoState.SENDING) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.GONE);
					holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int fouSendState = batchInfo.getPhotoList().get(3)
						.getSendState();
				if (PhotoState.getType(fouSendState) == PhotoState.SUCCESS) {
					holder.llFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.FAIL) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
					holder.tvProgressFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.SENDING) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.GONE);
					holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int fifSendState = batchInfo.getPhotoList().get(4)
						.getSendState();
				if (PhotoState.getType(fifSendState) == PhotoState.SUCCESS) {
					holder.llFifthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fifSendState) == PhotoState.FAIL) {
					holder.llFifthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFifthImage.setVisibility(View.VISIBLE);
					holder.tvProgressFifthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fifSendState) == PhotoState.SENDING) {
					holder.llFifthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFifthImage.setVisibility(View.GONE);
					holder.tvProgressFifthImage.setVisibility(View.VISIBLE);
				}

				if (mInfo != null) {
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId())
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(1).getId())
						holder.tvProgressSecondImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(2).getId())
						holder.tvProgressThirdImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(3).getId())
						holder.tvProgressFourthImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(4).getId())
						holder.tvProgressFifthImage.setText(mInfo
								.getUploadProgress() + "%");
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetail(imageUrl, holder.firstImage, params.width,
							screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.secondImage, batchInfo
							.getPhotoList().get(1).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(1).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetail(imageUrl, holder.secondImage, params.width,
							screenHeight / 6, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.thirdImage, batchInfo
							.getPhotoList().get(2).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(2).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId,
							secThirFifParam.width, secThirFifParam.height);
					// The last three slots use the height-driven loader with a third of the screen
					// as the width limit. On a 1080 px screen, bitmaps wider than 360 are
					// center-cropped and the 540 height does not change.
					setImageUIDetailW2H(imageUrl, holder.thirdImage,
							secThirFifParam.width, secThirFifParam.height,
							screenHeight / 3, screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.fourthImage, batchInfo
							.getPhotoList().get(3).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(3).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId,
							secThirFifParam.width, secThirFifParam.height);
					setImageUIDetailW2H(imageUrl, holder.fourthImage,
							secThirFifParam.width, secThirFifParam.height,
							screenHeight / 3, screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(4)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.fifthImage, batchInfo
							.getPhotoList().get(4).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(4).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId,
							secThirFifParam.width, secThirFifParam.height);
					setImageUIDetailW2H(imageUrl, holder.fifthImage,
							secThirFifParam.width, secThirFifParam.height,
							screenHeight / 3, screenWidth / 3, false);
				}

			} else if (batchInfo.getPhotoList().size() == 6) {
				LayoutParams params = holder.firstImage.getLayoutParams();
				// Six photos share one params object, a third of the width wide and half of it
				// tall, e.g. 360 x 540 on a 1080 px screen.
				params.width = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 3;
				params.height = (screenWidth - ViewUtils.dip2px(mContext,
						0)) / 2;
				holder.firstImage.setLayoutParams(params);// 六张图片的宽高
				holder.secondImage.setLayoutParams(params);
				holder.thirdImage.setLayoutParams(params);
				holder.fourthImage.setLayoutParams(params);
				holder.fifthImage.setLayoutParams(params);
				holder.sixthImage.setLayoutParams(params);

				holder.llFirstImage.setLayoutParams(params);// 本地上传进来的
				holder.llSecondImage.setLayoutParams(params);// 本地上传进来的
				holder.llThirdImage.setLayoutParams(params);// 本地上传进来的
				holder.llFourthImage.setLayoutParams(params);// 本地上传进来的
				holder.llFifthImage.setLayoutParams(params);// 本地上传进来的
				holder.llSixthImage.setLayoutParams(params);// 本地上传进来的

				// 显示本地的数据
				int firSendState = batchInfo.getPhotoList().get(0)
						.getSendState();
				if (PhotoState.getType(firSendState) == PhotoState.SUCCESS) {
					holder.llFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.FAIL) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
					holder.tvProgressFirstImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(firSendState) == PhotoState.SENDING) {
					holder.llFirstImage.setVisibility(View.VISIBLE);
					holder.tvTypeFirstImage.setVisibility(View.GONE);
					holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int secSendState = batchInfo.getPhotoList().get(1)
						.getSendState();
				if (PhotoState.getType(secSendState) == PhotoState.SUCCESS) {
					holder.llSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.FAIL) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
					holder.tvProgressSecondImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(secSendState) == PhotoState.SENDING) {
					holder.llSecondImage.setVisibility(View.VISIBLE);
					holder.tvTypeSecondImage.setVisibility(View.GONE);
					holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int thidSendState = batchInfo.getPhotoList().get(2)
						.getSendState();
				if (PhotoState.getType(thidSendState) == PhotoState.SUCCESS) {
					holder.llThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thidSendState) == PhotoState.FAIL) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
					holder.tvProgressThirdImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(thidSendState) == PhotoState.SENDING) {
					holder.llThirdImage.setVisibility(View.VISIBLE);
					holder.tvTypeThirdImage.setVisibility(View.GONE);
					holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int fouSendState = batchInfo.getPhotoList().get(3)
						.getSendState();
				if (PhotoState.getType(fouSendState) == PhotoState.SUCCESS) {
					holder.llFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.FAIL) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
					holder.tvProgressFourthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fouSendState) == PhotoState.SENDING) {
					holder.llFourthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFourthImage.setVisibility(View.GONE);
					holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int fifSendState = batchInfo.getPhotoList().get(4)
						.getSendState();
				if (PhotoState.getType(fifSendState) == PhotoState.SUCCESS) {
					holder.llFifthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fifSendState) == PhotoState.FAIL) {
					holder.llFifthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFifthImage.setVisibility(View.VISIBLE);
					holder.tvProgressFifthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(fifSendState) == PhotoState.SENDING) {
					holder.llFifthImage.setVisibility(View.VISIBLE);
					holder.tvTypeFifthImage.setVisibility(View.GONE);
					holder.tvProgressFifthImage.setVisibility(View.VISIBLE);
				}

				// 显示本地的数据
				int sixSendState = batchInfo.getPhotoList().get(5)
						.getSendState();
				if (PhotoState.getType(sixSendState) == PhotoState.SUCCESS) {
					holder.llSixthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(sixSendState) == PhotoState.FAIL) {
					holder.llSixthImage.setVisibility(View.VISIBLE);
					holder.tvTypeSixthImage.setVisibility(View.VISIBLE);
					holder.tvProgressSixthImage.setVisibility(View.GONE);
				} else if (PhotoState.getType(sixSendState) == PhotoState.SENDING) {
					holder.llSixthImage.setVisibility(View.VISIBLE);
					holder.tvTypeSixthImage.setVisibility(View.GONE);
					holder.tvProgressSixthImage.setVisibility(View.VISIBLE);
				}

				if (mInfo != null) {
					if (mInfo.getClientContext() == batchInfo.getPhotoList()
							.get(0).getId())
						holder.tvProgressFirstImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(1).getId())
						holder.tvProgressSecondImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(2).getId())
						holder.tvProgressThirdImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(3).getId())
						holder.tvProgressFourthImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(4).getId())
						holder.tvProgressFifthImage.setText(mInfo
								.getUploadProgress() + "%");
					else if (mInfo.getClientContext() == batchInfo
							.getPhotoList().get(5).getId())
						holder.tvProgressSixthImage.setText(mInfo
								.getUploadProgress() + "%");
				}

				// 有本地路径时显示本地数据
				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.firstImage, batchInfo
							.getPhotoList().get(0).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(0).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.firstImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.secondImage, batchInfo
							.getPhotoList().get(1).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(1).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.secondImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.thirdImage, batchInfo
							.getPhotoList().get(2).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(2).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.thirdImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.fourthImage, batchInfo
							.getPhotoList().get(3).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(3).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.fourthImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(4)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.fifthImage, batchInfo
							.getPhotoList().get(4).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(4).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.fifthImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

				if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(5)
						.getLocalUrl())) {
					mFinalBitmap.classDisplay(holder.sixthImage, batchInfo
							.getPhotoList().get(5).getLocalUrl());
				} else {
					int imgId = Integer.parseInt(""
							+ batchInfo.getPhotoList().get(5).getPhotoId());
					String imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET, imgId, params.width,
							params.height);
					setImageUIDetailW2H(imageUrl, holder.sixthImage,
							params.width, params.height, screenHeight / 3,
							screenWidth / 3, false);
				}

			} else {

				// Grid rows size the grid from the height computed earlier, e.g. 1080 x 1080 for
				// nine photos on a 1080 px screen. A new grid adapter then gets the photos, the
				// latest progress report and a cell image height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						gridview_width, gridview_height);
				holder.gbBitmap.setLayoutParams(params);

				// The grid adapter receives a third of the screen width as its cell width. The
				// image height set below is smaller: a third of the width after 104 dp are
				// removed.
				gridAdapter = new ClassHomeGridAdapter(mContext,
						(screenWidth - ViewUtils.dip2px(mContext, 0)) / 3);
				Log.e("点赞事件", "设置点赞数。。。。888走了没有啊啊啊啊啊啊啊");
				holder.gbBitmap.setVisibility(View.VISIBLE);
				gridAdapter.setPhotoList(batchInfo.getPhotoList());
				if (mInfo != null)
					gridAdapter.setInfo(mInfo);
				gridAdapter.setImgHeight(OnMeasuredGridWidth());
				holder.gbBitmap.setAdapter(gridAdapter);
			}
			// 点赞状态与数量
			if (holder.ivPraise != null) {
				if (batchInfo.getIsPraise() == 0)
					holder.ivPraise.setImageResource(R.drawable.compliment_normal);
				else {
					holder.ivPraise.setImageResource(R.drawable.compliment_pressed);
				}
				Log.e("点赞事件", batchInfo.getPraiseNumber() + "点赞数量是");
				holder.tvPraise.setText(batchInfo.getPraiseNumber() + "");
			}
			holder.tvPhotoCounts.setText(Integer.toString(batchInfo
					.getPhotoList().size()));

		}

		// Only the sender sees an active delete control in blue. Everyone else sees it grey with
		// its listener cleared, so a recycled row cannot keep the sender's delete action.
		if (batchInfo.getSenderId() == MyUserUtil.getUserId()) {
			holder.tvDelete.setVisibility(View.VISIBLE);
			holder.tvDelete.setTextColor(HFApplication.getContext()
					.getResources().getColor(R.color.class_title_blue));
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("删除", "删除的点击事件走了");
					// The batch id is read from the list by position at tap time, not from the
					// model captured at bind time.
					if (mBatchInfoList.size() == 0)
						return;
					int id = mBatchInfoList.get(position).getBatchId();
					deleteMyBatch(id, position);
				}
			});
		} else {
			holder.tvDelete.setTextColor(HFApplication.getContext()
					.getResources().getColor(R.color.gray_text_color));
			holder.tvDelete.setVisibility(View.VISIBLE);
			holder.tvDelete.setOnClickListener(null);
		}

		// 评论
		ClassHomeListViewAdapter adapter = new ClassHomeListViewAdapter(mContext);
		if (fromWhere == FROM_COMMENT) // 来自评论界面
			adapter.setIsCommentActivity(true); // 评论内容显示全部
		else
			adapter.setIsCommentActivity(false); // 评论内容显示条数有限
		if (batchInfo.getCommentList() != null
				&& batchInfo.getCommentList().size() != 0) {
			holder.lvComment.setVisibility(View.VISIBLE);
			adapter.setCommentList(batchInfo.getCommentList());
			holder.lvComment.setAdapter(adapter); // 为listview设置适配器
		} else
			holder.lvComment.setVisibility(View.GONE);

		// 隐藏更多评论
		holder.tvMoreComment.setVisibility(View.GONE);

		// 评论按钮是否可见
		if ((batchInfo.getBatchPrivileges() & batchPrivileges) == 0) {
			holder.llDiscuss.setVisibility(View.INVISIBLE);
		} else
			holder.llDiscuss.setVisibility(View.VISIBLE);

		holder.llDiscuss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("评论", "评论按钮点击");
				if (mBatchInfoList.size() == 0)
					return;
				// A batch id of 0 marks a batch not yet created on the server, so it cannot be
				// commented on. Otherwise the popup opens and the keyboard is forced up right
				// after.
				if (mBatchInfoList.get(position).getBatchId() != 0) {
					showDiscussPopup(v, position);
					popupInputMethodWindow();
				} else {
					T.showShort(mContext, R.string.upload_error_no_operation);
				}
			}
		});

		// The more-comments label is hidden above, but its listener is still attached. If the
		// label is shown, it opens the full comment screen with this batch and its position.
		holder.tvMoreComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ClassHomeCommentActivity.class);
				intent.putExtra("comment", mBatchInfoList.get(position));
				intent.putExtra("commentPosition", position);
				mContext.startActivity(intent);
			}
		});

		// Only the home mode attaches the avatar listener. It opens the person center screen with
		// the batch at this position.
		if (fromWhere == FROM_HOME) { // 仅首页可点击头像进入个人中心

			holder.headPortrait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, position + "点击的位置");
					if (mBatchInfoList.size() == 0)
						return;
					Intent intent = new Intent(mContext,
							PersonCenterActivity.class);
					intent.putExtra("person_class_batchModel",
							mBatchInfoList.get(position));
					Log.e(TAG, mBatchInfoList.get(position).getSenderName()
							+ position);
					mContext.startActivity(intent);
				}
			});

		}

		if (batchInfo.getPhotoList().size() > 6) {
			// With more than nine photos, tapping the ninth cell (index 8) opens the album screen
			// with the captured batch. Any other cell opens the comment screen at that cell. For
			// example, twelve photos and index 8 open the album, while exactly nine photos and
			// index 8 open the comment screen.
			holder.gbBitmap.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int childPosition, long id) {
					if (mBatchInfoList.size() == 0)
						return;
					Log.e(TAG, "gbBitmap:" + position + "---" + position
							+ "childPosition===" + childPosition + "size==="
							+ mBatchInfoList.get(position).getPhotoList()
									.size());

					if (mBatchInfoList.get(position) != null
							&& mBatchInfoList.get(position).getPhotoList()
									.size() != 0) {
						if (mBatchInfoList.get(position).getPhotoList().size() > 9
								&& childPosition == 8) {
							// 跳转到相册查看更多
							Intent intent = new Intent(mContext,
									ClassSelectPicActvity.class);
							intent.putExtra("photo", batchInfo);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ClassSocialCommentActivity.class);
							intent.putExtra("child_position", childPosition);
							intent.putExtra("comment_classBatchModel",
									mBatchInfoList.get(position));
							mContext.startActivity(intent);
						}
					}
				}
			});
		}
		// The null checks matter because only the fixed layouts bind these image fields, and only
		// up to their photo count. A tap opens the comment screen at that photo's index.
		if (holder.firstImage != null) {
			holder.firstImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(0, batchInfo);
				}
			});
		}
		if (holder.secondImage != null) {
			holder.secondImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(1, batchInfo);
				}
			});
		}
		if (holder.thirdImage != null) {
			holder.thirdImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(2, batchInfo);
				}
			});
		}
		if (holder.fourthImage != null) {
			holder.fourthImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(3, batchInfo);
				}
			});
		}
		if (holder.fifthImage != null) {
			holder.fifthImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(4, batchInfo);
				}
			});
		}
		if (holder.sixthImage != null) {
			holder.sixthImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setImageClick(5, batchInfo);
				}
			});
		}

		Log.e(TAG, "学校名称" + batchInfo.getSchoolName() + batchInfo.getClassName());
		// School and class names are joined only when both exist. Otherwise the label keeps
		// whatever text the recycled row had.
		if (batchInfo.getSchoolName() != null
				&& batchInfo.getClassName() != null) {
			holder.tvClassName.setText(batchInfo.getSchoolName()
					+ batchInfo.getClassName());
		}

		// A class-name tap broadcasts CLASS_NAME_CLICK carrying the batch's class id and name to
		// whichever listeners subscribe to it.
		holder.tvClassName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发出班级名称点击事件
				Event event = new Event(Source.CLASS_NAME_CLICK);
				ClassNameModel className = new ClassNameModel();
				className.setClassId(batchInfo.getClassId());
				className.setClassName(batchInfo.getClassName());
				event.setObject(className);
				EventCenter.dispatch(event);
				Log.e(TAG, "发出班级名称被点击事件");

			}
		});

		// The class-name strip shows only on the home screen, and only when the current user's
		// class id is 0.
		if (MyUserUtil.getClassId() == 0 && fromWhere == FROM_HOME) {
			holder.llClassName.setVisibility(View.VISIBLE);
		} else {
			holder.llClassName.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Reports zero rows while no list is set, so the list view never calls getView against a
		// null list.
		if (mBatchInfoList != null)
			return mBatchInfoList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null check, so a list must have been set first.
		return mBatchInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are removed.
		return position;
	}

	private int OnMeasuredGridWidth() {
		int screenWith;
		screenWith = HFUtil.getScreenResolutionWidth(mContext);
		// Cell image height for the grid: a third of the screen width after 104 dp are taken off,
		// e.g. 256 px on a 1080 px screen if 104 dp is 312 px.
		int itemWidth = (screenWith - ViewUtils.dip2px(mContext, 104)) / 3;// 差值
		return itemWidth;
	}

	/**
	 * Caches every view the binder touches. Only the fields belonging to the inflated layout are
	 * set, so photo fields beyond the batch's count, and every photo field of a grid row, stay
	 * null.
	 */
	static class ViewHolder {
		ImageView headPortrait;
		TextView tvName;
		TextView tvContent;
		TextView tvDate;
		GridView gbBitmap;
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
		ImageView fourthImage;
		ImageView fifthImage;
		ImageView sixthImage;
		TextView tvNumber;
		TextView tvTime;
		ImageView ivPraise;
		TextView tvPraise;
		TextView tvFail;
		TextView tvMoreComment;// 更多评论
		LinearLayout llDiscuss;
		LinearLayout lyPraise;
		TextView tvDelete;
		TextView tvClassName;
		LinearLayout llClassName;

		MyListView2 lvComment;
		TextView tvPhotoCounts; // 照片数量

		LinearLayout llFirstImage;
		LinearLayout llSecondImage;
		LinearLayout llThirdImage;
		LinearLayout llFourthImage;
		LinearLayout llFifthImage;
		LinearLayout llSixthImage;

		TextView tvTypeFirstImage;
		TextView tvTypeSecondImage;
		TextView tvTypeThirdImage;
		TextView tvTypeFourthImage;
		TextView tvTypeFifthImage;
		TextView tvTypeSixthImage;

		TextView tvProgressFirstImage;
		TextView tvProgressSecondImage;
		TextView tvProgressThirdImage;
		TextView tvProgressFourthImage;
		TextView tvProgressFifthImage;
		TextView tvProgressSixthImage;

	}

	private void setImageClick(int position, ClassBatchModel batchInfo) {
		// Opens the comment screen with the tapped photo's index and the whole batch, using the
		// same extras the grid tap sends to that screen.
		Intent intent = new Intent(mContext, ClassSocialCommentActivity.class);
		intent.putExtra("child_position", position);
		intent.putExtra("comment_classBatchModel", batchInfo);
		mContext.startActivity(intent);
	}

	/** 动态评论框 **/
	private void showDiscussPopup(View view, final int position) {

		// Builds a focusable popup from the comment layout, anchors it at the bottom of the tapped
		// view's window and wires its send button. The edit field goes into etDiscuss, which
		// commentPhotoReq and the keyboard helper read later.
		Log.e(TAG, "position..." + position);
		View contentView = View.inflate(mContext, R.layout.popup_class_home, null);
		etDiscuss = (EditText) contentView
				.findViewById(R.id.popup_class_home_discuss);
		// The length watcher must be attached after etDiscuss points at the new field, because the
		// watcher reads that field.
		setTextCountLimit(); // 调用设置评论字数

		TextView tvSend = (TextView) contentView
				.findViewById(R.id.popup_class_home_send_comment);

		final PopupWindow popWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		tvSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank input only shows a toast and keeps the popup open. Non-blank input closes
				// the popup whether or not the connection was up, and the field is cleared only
				// after a send.
				mComment = etDiscuss.getText().toString().trim();
				if (!TextUtils.isEmpty(mComment)) {
					if (Client.getInstance().isConnection()) {
						commentPhotoReq(position);
						// Clearing comes after commentPhotoReq because that method checks the
						// field's text again and would reject an empty field.
						etDiscuss.setText("");
					} else {
						T.showShort(mContext, R.string.connect_server_string);
					}
					popWindow.dismiss();
				} else {
					T.showShort(mContext, R.string.class_content_cannot_null); // 内容不能为空
				}
			}
		});

		popWindow.setAnimationStyle(R.style.Animations_MenuAnimation); // 设置动画
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true); // 设置可点击窗口外部关闭dismiss窗口
		// A background drawable is set so that, together with the outside-touchable flag above,
		// touches outside the popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		// ADJUST_RESIZE lets the window resize when the keyboard opens, so the input row stays
		// visible above it.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		etDiscuss.requestFocus(); // 给输入框抢夺焦点

		// Every touch on the popup re-attaches a long-click listener to the edit field. That
		// listener returns false, so default long-press handling still runs, and the interceptor
		// itself also returns false, so the touch is not consumed.
		popWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				etDiscuss
						.setOnLongClickListener(new OnLongClickListener() {

							@SuppressLint("NewApi")
							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
				return false;
			}
		});
	}

	/**
	 * Inflates the same comment layout without a popup and stores its edit field in etDiscuss. Its
	 * send button checks general network availability instead of the server connection, and hides
	 * the inflated view after a non-blank send.
	 */
	private void findCommentView(final int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_class_home, null);
		etDiscuss = (EditText) view
				.findViewById(R.id.popup_class_home_discuss);

		TextView tvSend = (TextView) view
				.findViewById(R.id.popup_class_home_send_comment);
		tvSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mComment = etDiscuss.getText().toString().trim();
				if (!TextUtils.isEmpty(mComment)) {
					if (NetUtils.isNetworkAvailable(mContext)) {
						commentPhotoReq(position);
						etDiscuss.setText("");
					} else {
						T.showShort(mContext, R.string.connect_server_string);
					}
					view.setVisibility(View.GONE);
				} else {
					T.showShort(mContext, R.string.class_content_cannot_null);
				}
			}
		});
	}

	private void popupInputMethodWindow() {
		// The keyboard toggle is posted to the current thread's handler with no delay. It
		// therefore runs after the click that opened the popup has finished and the popup's field
		// has requested focus.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) etDiscuss
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED makes the toggled keyboard stay up until it is closed explicitly.
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "event.getid:" + event.getId());
		// Comment and batch-praise events are applied in any mode, while delete and per-photo
		// praise events are applied only in home mode. Each branch makes its list edits and redraw
		// on the UI thread.
		switch (event.getId()) {
		case Source.CLASS_BATCH_COMMENT: // 评论
			Log.e("ClassHomeAdapter收到评论", "在这");
			updateComment(event);
			break;
		case Source.CLASS_BATCH_DELETE: // 删除
			Log.e("删除批次", "adapter接收到批次删除回调");
			if (fromWhere == FROM_HOME) {
				Log.e("删除事件", "adapter的点赞事件收到了");
				updateDeleteBatch(event);
			}
			break;

		case Source.CLASS_BATCH_PRAISER: // 点赞
			if (fromWhere == FROM_HOME) {
				Log.e("点赞事件", "adapter的点赞事件收到了");
				updatePraiser(event);
			}
			break;

		case Source.CLASS_BATCH_PRAISE_SUCCESS: // 批次点赞
			Log.e(TAG + "BATCH_PRAISE点赞事件", "adapter的点赞事件收到了");
			updateBatchPraiser(event);
			break;

		case Source.UPLOAD_PROGRESS: // 上传进度
			// The report is stored before the redraw is posted. The runnable reads whatever report
			// is current when it runs, so a quicker later report replaces this one.
			mInfo = (UploadInfoModel) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG, "progress===" + mInfo.getUploadProgress());
					notifyDataSetChanged();
				}
			});
			break;
		default:
			break;
		}

	}

	// 删除数据，同步更新
	public void updateDeleteBatch(final Event e) {
		// The event object must be an Integer batch id. Anything else throws ClassCastException
		// inside the runnable, and a null object throws NullPointerException on unboxing.
		Log.e("删除", "adapter的删除更新");
		// Entries whose batch id matches the event's Integer are removed from the shared list on
		// the UI thread, followed by the refresh.
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					int batchId = (Integer) e.getObject();
					if (mBatchInfoList.get(i).getBatchId() == batchId) {
						mBatchInfoList.remove(i);
						Log.e("删除批次", "批次信息列表删除批次");
					}
				}
				notifyDataSetChanged();
			}
		});

	}

	// 评论更新
	public void updateComment(Event event) {
		Log.e("评论", "评论更新了");
		// The event object must be a BatchCommentModel. It is appended to the first row with the
		// same batch id, whose comment list must not be null. With no matching row, only the
		// redraw happens.
		final BatchCommentModel batchComment = (BatchCommentModel) event.getObject();
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					if (mBatchInfoList.get(i).getBatchId() == batchComment.getBatchId()) {
						mBatchInfoList.get(i).getCommentList().add(batchComment);
						break;
					}
				}
				Log.e(TAG, "评论更新。。。。");

				notifyDataSetChanged();
				Log.e("评论", "评论更新了吗");
			}
		});

	}

	public void updateBatchPraiser(Event event) {
		Log.e("updateBatchPraiser点赞事件", "更新点赞数");
		// The event carries a batch with the new praise flag and count. The stored batch list is
		// looked up from the parser and the entry with the same batch id is found. Its praise
		// fields are copied from the event, and that stored object replaces the matching row.
		ClassBatchModel classBatchPraise = (ClassBatchModel) event.getObject(); // 修改后点赞对象
		// 找不到对应批次时取第一个
		int index = 0;
		// The parser lookup is repeated on each loop pass. For example, a lookup returning batches
		// 5 and 9 for an event about batch 9 stops at index 1.
		for (int i = 0; i < mBatchParse.getClassBatchById(classBatchPraise)
				.size(); i++) {
			if (mBatchParse.getClassBatchById(classBatchPraise).get(i)
					.getBatchId() == classBatchPraise.getBatchId()) {
				index = i;
				break;
			}
		}
		final ClassBatchModel classBatchTemp = mBatchParse
				.getClassBatchById(classBatchPraise).get(index);
		classBatchTemp.setIsPraise(classBatchPraise.getIsPraise());
		classBatchTemp.setPraiseNumber(classBatchPraise.getPraiseNumber());
		if (classBatchTemp == null)
			return;

		// The stored object, not the event's model, goes into the list, so the row shows stored
		// data with only the two praise fields taken from the event.
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					if (mBatchInfoList.get(i).getBatchId() == classBatchTemp
							.getBatchId()) {
						Log.e("updateBatchPraiser点赞事件", "有没有");
						mBatchInfoList.set(i, classBatchTemp);
						Log.e("updateBatchPraiser点赞事件",
								mBatchInfoList.get(i).getPraiseNumber() + "点赞数量是");
						break;
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	// 更新点赞
	public void updatePraiser(Event event) {
		Log.e("点赞事件", "更新点赞数");
		// The event carries a praised photo, and the parser's lookup by that photo returns its
		// batch list. The first entry replaces the row whose batch id equals the photo's batch id.
		// The shown count therefore comes from that stored batch, not from the photo's own praise
		// number.
		final ClassPhotoModel praisePhoto = (ClassPhotoModel) event.getObject();
		List<ClassBatchModel> classBatch = mBatchParse
				.getClassBatchById(praisePhoto);
		final ClassBatchModel classBatchTemp = classBatch.get(0); // 一张图片对应一个批次ID，只取第一个对象
		Log.e("点赞事件", praisePhoto.getPraisesNumber() + "点赞数量是");
		if (classBatchTemp == null)
			return;

		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					if (mBatchInfoList.get(i).getBatchId() == praisePhoto.getBatchId())
					{
						Log.e("点赞事件", "有没有");
						mBatchInfoList.set(i, classBatchTemp);
						Log.e("点赞事件", mBatchInfoList.get(i).getPraiseNumber() + "点赞数量是");
						break;
					}
				}
				notifyDataSetChanged();
			}
		});

	}

	@SuppressLint("UseValueOf")
	private void deleteMyBatch(final int batchId, final int position) {
		// Confirm dialog for deleting a batch. On confirm, the row's local id is removed from the
		// persisted upload queue and from the in-memory upload id list. A batch with a server id
		// is then deleted through a server request; one without is deleted locally and removed
		// from the list at once.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您确定删除该批次照片及评论？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 当前没有上传完毕的，也要在集合队列中去掉
						String uploadFileListJson = (String) SpUtils.get(
								HFApplication.getContext(),
								"classUploadFileBatchList", "");
						// 封装在list中
						List<Long> ids = new ArrayList<Long>();
						// 还原集合对象
						if (!TextUtils.isEmpty(uploadFileListJson)) {
							// The queue is stored under "classUploadFileBatchList" as a serialized
							// list of Long. An exception from these steps is printed, and the rest
							// of the delete still runs.
							try {
								ids = UploadFileUtil
										.String2SceneList(uploadFileListJson);
								// The cast to Long selects List.remove(Object), so the matching id
								// value is removed instead of the element at that index.
								ids.remove((Long) mBatchInfoList.get(position)
										.getId());

								uploadFileListJson = UploadFileUtil.SceneList2String(ids);
								// 存取序列化list中
								SpUtils.put(HFApplication.getContext(),
										"classUploadFileBatchList",
										uploadFileListJson);
							} catch (StreamCorruptedException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (MyUserUtil.uploadImageIdList
								.contains(mBatchInfoList.get(position).getId())) {
							// Boxing the id again selects remove(Object) on the shared upload id
							// list, and the contains check guards it.
							MyUserUtil.uploadImageIdList.remove(new Long(
									mBatchInfoList.get(position).getId()));
						}

						if (batchId != 0) { // 说明可以删除

							Log.e("删除", "发送删除请求");
							// For a server batch the row stays until the CLASS_BATCH_DELETE event
							// comes back, and update() applies that event only in home mode.
							ClassCommentAndDeleteParser
									.getInstance(mContext).DeleteBatchReq(
											batchId);
						} else { // 说明该批次还没有创建，自己删自己的
							// With batch id 0, the local batch record and its photos are deleted
							// by the row's local id, and the row at the captured position is
							// removed right away.
							mBatchDao.deleteId(mBatchInfoList.get(
									position).getId());
							// The photo DAO takes the local id narrowed to int.
							mPhotoDao.deleteClassBatchID((int) mBatchInfoList
									.get(position).getId());
							mBatchInfoList.remove(position);
							notifyDataSetChanged();
						}

					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	// 发送评论
	private void commentPhotoReq(int position) {
		Log.e("评论", "评论发送请求");
		// Re-checks the edit field's current text, but the server request sends mComment, which
		// the send button set from the same trimmed text just before this call.
		String toMesg = etDiscuss.getText().toString().trim();
		if (TextUtils.isEmpty(toMesg)) {
			T.showShort(mContext, R.string.class_content_cannot_null);
			return;
		}
		ClassCommentAndDeleteParser.getInstance(mContext)
				.commentPhotoReq(
						mBatchInfoList.get(position).getBatchId(),
						mComment);
	}

	/**
	 * 设置评论框最大输入字数
	 */
	private void setTextCountLimit() {
		// Caps a comment at 128 characters. When an edit pushes the length past the cap, the text
		// is cut to its first 128 characters and the cursor goes back to its old place, or to the
		// end if that place is now out of range.
		etDiscuss.addTextChangedListener(new TextWatcher() {

			private int maxLen = 128;
			private Editable editable;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				editable = etDiscuss.getText();
				int len = editable.length();
				if (len > maxLen) {

					int selEndIndex = Selection.getSelectionEnd(editable); // 光标所在位置
					String str = editable.toString();
					// For example, pasting into a 120-character comment to reach 140 with the
					// cursor at 140 cuts the text to 128 and puts the cursor at 128. The setText
					// call fires this watcher again, but at 128 nothing more happens.
					String newStr = str.substring(0, maxLen);
					etDiscuss.setText(newStr);
					editable = etDiscuss.getText(); // 得到编辑框所有内容

					int newLen = editable.length(); // 长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The toast appears whenever the length is exactly 128, both when typing reaches
				// the cap and after a cut.
				if (s.length() == maxLen) {
					T.showShort(mContext, "单条评论最多128字"); // 输入内容过多！
				}
			}

		});

	}

	/**
	 * 设置图片不同显示方式
	 * 
	 * @param url
	 * @param imageview
	 */
	public void setImageUIDetail(String url, final ImageView imageview,
			int imageWidth, final int gold_height, final boolean needChangeHeight) {

		// 加载完成后根据图片尺寸调整控件宽高
		ImageLoader.getInstance().displayImage(url, imageview, dio,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						// Shows one toast for each image that fails to load, so a row with several
						// failures can show several.
						T.showShort(HFApplication.getContext(),"加载图片失败,请重新加载");
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {

						// Once the bitmap arrives, the slot width is set to imageWidth and the
						// height is chosen by comparing the bitmap's size with gold_height. The
						// edited params go back on the image view, and any other view holding the
						// same object sees the new values too.
						LayoutParams params = imageview.getLayoutParams();
						double rate = 0;
						// rate is the exact ratio: 1080 / 400 gives 2.7. It
						// stays 0 when the bitmap is at least imageWidth wide.
						if (loadedImage.getWidth() < imageWidth) {
							rate = (double) imageWidth / loadedImage.getWidth();
						}
						// The width is imageWidth in every case, so only the height differs
						// between the branches below.
						params.width = imageWidth;

						Log.e(TAG, "loadedImage.getHeight()====" + loadedImage.getHeight() + "gold_height====" + gold_height + "loadedImage.getWidth()===" + loadedImage.getWidth());

						// Bitmaps taller than gold_height are center-cropped. With height changes
						// allowed, a landscape one keeps its own height: gold 640 with a 1200 x
						// 900 bitmap gives 900. Without height changes, the height is gold_height.
						if (loadedImage.getHeight() > gold_height) { // 图片高度大于了设置的默认高度，就会被裁剪了。需要单独ui处理。
							imageview.setScaleType(ScaleType.CENTER_CROP);
							if (needChangeHeight) {
								if (loadedImage.getHeight() > loadedImage
										.getWidth()) {// 图片高度大于宽度，设置的Height为gold_height
									params.height = gold_height;
								} else {
									params.height = loadedImage.getHeight();
								}
							} else {
								params.height = gold_height;
							}

						} else {

							if (needChangeHeight) { // 实际图片高度小于设置的默认高度

								// Landscape and square bitmaps are cropped to gold_height.
								// Narrower portrait bitmaps are scaled by rate, and any rate
								// over 1.5 crops to gold_height
								// instead. For example, gold_height 640 with a 400 x 500 bitmap in
								// a 1080 slot gives rate 2.7, so the bitmap is cropped at 640.
								if (loadedImage.getWidth() >= loadedImage
										.getHeight()) {
									imageview.setScaleType(ScaleType.CENTER_CROP);
									params.height = gold_height;
								} else if (rate != 0) {
									if (rate > 1.5) {
										imageview
												.setScaleType(ScaleType.CENTER_CROP);
										params.height = gold_height;
									} else {
										// Example: a 400 x 600 bitmap in a 540 slot with gold 640
										// gives a rate of 1.35, which is not over 1.5, so the
										// height becomes 810.
										params.height = (int) (loadedImage
												.getHeight() * rate);
									}
								} else {
									// A rate of 0 means the bitmap is already at least as wide as
									// the slot, so the portrait bitmap keeps its own height.
									params.height = loadedImage.getHeight();
								}

							} else { // 实际图片小于设置的默认高度
								// Worked example: a 300 x 200 bitmap in a 540 slot gives rate 540
								// / 300 = 1.8, so the height becomes 360.
								if (rate != 0) {
									params.height = (int) (loadedImage
											.getHeight() * rate); // 倍数数值
								} else {
									// A rate of 0 here means the bitmap is at least as wide as the
									// slot, so its own height is used unscaled.
									params.height = loadedImage.getHeight();
								}
							}
						}

						Log.e(TAG, "loadedImage.getHeight()===" + loadedImage.getHeight() + "gold_height===" + gold_height);

						// 为布局设置长宽

						imageview.setLayoutParams(params);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

	/**
	 * 设置图片不同显示方式 按宽度限制
	 * 
	 * @param url
	 * @param imageview
	 */
	public void setImageUIDetailW2H(String url, ImageView imageview,
			int imageWidth, int imageHeight, final int gold_height,
			final int gold_width, final boolean changeHeight) {

		// 加载完成后根据图片尺寸调整控件宽高
		ImageLoader.getInstance().displayImage(url, imageview, dio,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						T.showShort(HFApplication.getContext(),"加载图片失败,请重新加载");
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {

						// Mirrors setImageUIDetail with the height as the fixed side. The height
						// starts at imageHeight, and bitmaps wider than gold_width are cropped to
						// imageWidth. Narrower ones get a new height only when changeHeight is
						// true.
						LayoutParams params = imageview.getLayoutParams();
						double rate2 = 0;
						// imageHeight 720 over a 300 px bitmap gives 2.4, so the height becomes
						// 720. It stays 0 when the bitmap is at least imageHeight tall.
						if (loadedImage.getHeight() < imageHeight) {
							rate2 = (double) imageHeight / loadedImage.getHeight();
						}
						params.height = imageHeight;

						// Only this branch rewrites the width. In the other branch the width stays
						// whatever the params already held, which getView set to the slot width.
						if (loadedImage.getWidth() > gold_width) { // 实际图片宽度大于设置的默认宽
							imageview.setScaleType(ScaleType.CENTER_CROP);
							params.width = imageWidth;

						} else { // 实际图片宽度小于了设置的默认宽

							// A landscape bitmap narrower than gold_width is center-cropped. A
							// portrait or square one keeps the view's current scale type, which an
							// earlier bind of a recycled view may have set to center crop.
							if (loadedImage.getWidth() > loadedImage.getHeight()) {
								imageview.setScaleType(ScaleType.CENTER_CROP); // 先居中
							}
							if (changeHeight) {
								if (loadedImage.getWidth() == loadedImage
										.getHeight()) {
									// Example: in a two-photo slot 540 wide, a 500 x 500 bitmap
									// gives a 540 x 540 slot.
									params.height = params.width; // 正方形
								} else if (rate2 != 0) {
									// Multiplying by the rate gives imageHeight back, or one less
									// when the double product falls just below it before the int
									// cast.
									params.height = (int) (loadedImage
											.getHeight() * rate2); // 拉伸的倍数
								} else {
									// Example: a 500 x 900 bitmap in a 720 tall slot is at least
									// imageHeight tall, so the rate stays 0 and the slot becomes
									// 900 tall.
									params.height = loadedImage.getHeight();
								}

							}

						}

						Log.e(TAG, "loadedImage.getHeight()===" + loadedImage.getHeight() + "gold_height===" + gold_height);
						// 为布局设置长宽
						imageview.setLayoutParams(params);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

}
