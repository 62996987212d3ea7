/*
 * Shows one class photo batch, passed in through the intent, as a swipeable full-screen pager with
 * a page counter, the batch description, each photo's praise count and names, and a voice badge.
 * onCreate runs initView to find views, wire listeners, register for events and create DAOs, then
 * initData to load the batch, attach the pager and request voice info for the first photo. User
 * actions (praise, tip, save to pictorial, download, record) go out as protocol packets or calls
 * on parse helpers. Their answers return through update(Event), which hands view changes to the
 * handler or HFApplication.runOnUiThread. mPosition is the shared index of the current photo for
 * these actions. The flags redStatus, isDialog, isReload and currentPage control repeats and page
 * reloads.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.DownloadFileDao;
import com.evtenor.dao.DownloadManager;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.DownloadPhotoParse;
import com.evtenor.event.parse.PhotoVoiceGetParse;
import com.evtenor.event.parse.TipGiveParse;
import com.evtenor.event.parse.UploadVoiceOssParse;
import com.evtenor.model.DownloadPhotoModel;
import com.evtenor.model.PayResultInfoModel;
import com.evtenor.model.TipUserModel;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.floatingView.Floating;
import com.evtenor.view.floatingView.FloatingBuilder;
import com.evtenor.view.floatingView.FloatingElement;
import com.evtenor.view.floatingView.effect.TranslateFloatingTransition;
import com.evtenor.view.media.LinxunCoreUiHelper;
import com.evtenor.view.media.record.OnRecordCallback;
import com.evtenor.view.media.record.RecordResultCallBack;
import com.evtenor.view.media.record.RecordTouchListener;
import com.evtenor.view.photoView.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives EventCenter events by id in update. It is also the click listener for the views that
 * setOnClickListener(this) wires in initView.
 */
public class ClassSocialCommentActivity extends BaseActivity implements EventUpdateListener, View.OnClickListener {
	private final String TAG=ClassSocialCommentActivity.class.getSimpleName();
	private Activity context=this;
	private ImageView mImgLeft,mImgRight,mImgPullDrop,mImgPraise,voiceIv;
	private RelativeLayout mRelPullDrop,mRelFoot,mRlTitle;
	private ViewPager mVpImg;
	private LinearLayout mTitleLin,mLinBottomTextView,mLinCollectionPhoto,voiceLl;
	private TextView mTvTitle,mTvDescripiton,mTvPraiseName,mTvPraiseRed;
	private HFinalBitmap mHfinalBitmap;
	private ProgressBar loadbar;
	private PopupWindow mPopup,recordPopup;
	/**
	 * Screen size, set only when a page is loaded from the network. The reload option in showPopup
	 * reuses these values so that its URL matches the cache key that displayImage used. They stay
	 * 0 until such a load happens.
	 */
	private int width,height;
	private Button mBtnBuyPhoto;
	private ClassBatchModel mClassBatchModel;
	/**
	 * Intent key whose extra must be a serializable ClassBatchModel. initData casts it without a
	 * null check.
	 */
	public static final String PHOTO_PRAISE = "comment_classBatchModel";
	/**
	 * Intent key for the index of the first photo to show. It defaults to 0 when absent.
	 */
	public static final String CHILD_POSITION = "child_position";
	/**
	 * The pager's pages index into this list. Praise and tip answers also update its entries in
	 * place.
	 */
	private List<ClassPhotoModel> photoList;
	private int mPosition=0;
	private String description;
	/**
	 * redStatus is true while no praise request is waiting for an answer. isDialog is true while
	 * the "not enough flowers" dialog is open and is cleared by either of its buttons.
	 */
	private boolean redStatus=true,isDialog;
	private CommentAdapter adapter;
	private ClassBatchDao mBatchDao;
	private ClassPhotoDao mPhotoDao;
	private BabyPhotoInfoDao mBabyPhotoDao;
	private DialogUtil dialogUtil;
	private DownloadManager mDownLoadManager;
	private DownloadPhotoParse mDownloadPhotoParse;
	private DownloadFileDao mDownloadFileDao;
	private Floating mFloating;
	private View flowerView;
	/**
	 * Together with currentPage, this marks the one page that should be rebuilt after a reload.
	 * Any finished, failed or cancelled image load sets it back to false.
	 */
	private boolean isReload=false;
	private int currentPage=-1;
	private UploadVoiceOssParse mUploadVoiceOssParse;
	private TipGiveParse mTipGiveParse;
	private PhotoVoiceGetParse mPhotoVoiceGetParse;
	/**
	 * Created during field initialisation on the main thread, so the runnables posted to it run on
	 * the main thread too.
	 */
	private Handler handler=new Handler();
	/**
	 * Shows the voice badge. Any running animation on it is cleared before the visibility changes.
	 */
	Runnable visibleThread=new Runnable() {
		@Override
		public void run() {
			voiceLl.clearAnimation();
			voiceLl.setVisibility(View.VISIBLE);
			Log.e(TAG,"getVisibility111111==="+voiceLl.getVisibility());
		}
	};
	/**
	 * Hides the voice badge. The pager posts it when the page changes.
	 */
	Runnable invisibleThread=new Runnable() {
		@Override
		public void run() {
			voiceLl.clearAnimation();
			voiceLl.setVisibility(View.INVISIBLE);
			Log.e(TAG,"getVisibility22222==="+voiceLl.getVisibility());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_social_comment);
		// mFloating has to exist before tip events come in, because GIVE_TIP_SUCCESS uses it to
		// float a flower.
		mFloating=new Floating(this);
		// initView must run first because initData uses the views, the pager and mPhotoDao that it
		// sets up.
		initView();

		initData();

	}

	public void initView(){
		mTitleLin= (LinearLayout) findViewById(R.id.hf_base_title_lin);
		// From KitKat on, the title row is padded down by the status bar height so its content
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mTitleLin.setPadding(0,getStatusBarHeight(), 0, 0);
		}
		// Announces that the big-photo view is open. onKeyDown sends the matching CLOSE event.
		EventCenter.dispatch( new Event(Source.OPEN_CLASS_SOCIAL_BIG_PHOTO));
		mTitleLin.setBackgroundResource(R.drawable.class_social_detail_lin_top_bg);
		mRlTitle= (RelativeLayout) findViewById(R.id.rl_title_bg);
		mRlTitle.setBackgroundResource(R.color.transparent);
		mTvTitle= (TextView) findViewById(R.id.hf_base_text_title);
		mVpImg= (ViewPager) findViewById(R.id.class_social_comment_viewpage);
		mRelPullDrop= (RelativeLayout) findViewById(R.id.class_social_rel_detail);
		mImgPullDrop= (ImageView) findViewById(R.id.class_comment_triangle_img);
		mImgPullDrop.setOnClickListener(this);
		mImgPraise= (ImageView) findViewById(R.id.class_social_comment_photoButton0);
		mImgPraise.setOnClickListener(this);
		mLinCollectionPhoto= (LinearLayout) findViewById(R.id.ll_collection_photo);
		mLinCollectionPhoto.setOnClickListener(this);
		mLinBottomTextView= (LinearLayout) findViewById(R.id.class_comment_lin_bottom_textView);

		mRelPullDrop.setOnClickListener(this);
		voiceLl= (LinearLayout) findViewById(R.id.voice_ll);
		voiceLl.clearAnimation();
		// The badge starts hidden. It is shown only after PHOTO_VOICE_RETURN confirms a stored
		// voice path for the photo on screen.
		voiceLl.setVisibility(View.INVISIBLE);
		Log.e(TAG,"getVisibility55555555==="+voiceLl.getVisibility());
		voiceIv= (ImageView) findViewById(R.id.voice_icon_iv);
		voiceIv.setOnClickListener(this);
		mTvPraiseRed= (TextView) findViewById(R.id.class_comment_text_red);
		mTvDescripiton= (TextView) findViewById(R.id.class_social_comment_ptoDescripton);
		mTvDescripiton.setMovementMethod(ScrollingMovementMethod.getInstance());
		mTvPraiseName= (TextView) findViewById(R.id.class_social_comment_commentusers);
		mRelFoot= (RelativeLayout) findViewById(R.id.class_social_comment_bottom_total);
		mHfinalBitmap=HFinalBitmap.create(context);
		loadbar = (ProgressBar)findViewById(R.id.loadbarphoto);
		mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		mImgRight.setImageResource(R.drawable.image_menu);
		mImgRight.setVisibility(View.VISIBLE);
		// Opens the action popup at the bottom of the screen. The button only supplies the window
		// that the popup attaches to.
		mImgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(mImgRight);

			}
		});
		mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		mBtnBuyPhoto = (Button) findViewById(R.id.btn_buy_photo);
		mBtnBuyPhoto.setOnClickListener(this);
		// Sends the left button through the same close path as the back key. Passing a null event
		// is fine because onKeyDown never reads it.
		mImgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// flowerView is the anchor and size template for the flower that floats up after a tip
		// succeeds.
		flowerView = findViewById(R.id.img_red);
		flowerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Each id registered here is removed again in onDestroy, so this instance stops getting
		// events once it is destroyed.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PraisePhotoRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
		EventCenter.addEventUpdateListener(Source.GIVE_TIP_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.GIVE_TIP_NOT_ENOUGH, this);
		EventCenter.addEventUpdateListener(Source.GIVE_TIP_ONESELF, this);
		EventCenter.addEventUpdateListener(Source.PHOTO_VOICE_RETURN, this);
		EventCenter.addEventUpdateListener(Source.PHOTO_VOICE_NONE, this);
		EventCenter.addEventUpdateListener(Source.VOICE_PHOTO_UPLOAD_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.PHOTO_CAN_DOWNLOAD, this);
		EventCenter.addEventUpdateListener(Source.PHOTO_NEED_PAY, this);
		EventCenter.addEventUpdateListener(Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN, this);
		mPhotoDao= DaoFactory.getBatchPhotoDao(this);
		mBabyPhotoDao=DaoFactory.getBabyPhoto(this);
		mBatchDao=DaoFactory.getClassBatchDao(this);
		mDownLoadManager=DownloadManager.getInstance(this);
		mDownloadPhotoParse=DownloadPhotoParse.getInstance(this);
		mDownloadFileDao=DaoFactory.getDownloadFileDao(this);
		dialogUtil=new DialogUtil(this);
		recordCallBack();

	}
	/**
	 * Expects the intent to carry the batch model with a non-empty photo list, and CHILD_POSITION
	 * inside that list. Otherwise the photoList lookups here throw.
	 */
	public void initData(){
		// The three parse helpers come from getInstance with this activity.
		mTipGiveParse=TipGiveParse.getInstance(this);
		mPhotoVoiceGetParse= PhotoVoiceGetParse.getInstance(this);
		mUploadVoiceOssParse=UploadVoiceOssParse.getInstance(this);
		Intent intent=this.getIntent();
		int lastPosition=0;
		mClassBatchModel= (ClassBatchModel) intent.getSerializableExtra(PHOTO_PRAISE);
		lastPosition=intent.getIntExtra(CHILD_POSITION, 0);
		photoList=mClassBatchModel.getPhotoList();
		description=mClassBatchModel.getDescription();
		mTvDescripiton.setText(description);

		adapter=new CommentAdapter();
		mVpImg.setAdapter(adapter);
		// The page-change listener is attached only afterwards, so onPageSelected does not fire
		// for this first page. That is why its voice info is requested by hand on the next two
		// lines.
		mVpImg.setCurrentItem(lastPosition);
		// Reads the stored database row for the photo id rather than the intent's copy, so later
		// praise updates are picked up.
		ClassPhotoModel photoModel=mPhotoDao.getPhotoByPhotoId(photoList.get(lastPosition).getPhotoId());
		mPhotoVoiceGetParse.photoVoiceGet(photoModel.getPhotoId(), GlobalVar.CLASS_PIC_VOICE);
		mVpImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//表示页面滑动过程的方法。表示对于当前的 父容器(ViewPage) 下的所有子view，发现它们有相对移动时的响应函数，
			// 也就是只要当父容器ViewPager下的各个子View 有相对移动时，会连续响应该方法（但并不会处于父容器正中间）
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This runs on every scroll frame, so mPosition is kept at the pager's current
				// item while dragging. Click handlers, events and popups all use mPosition as the
				// current photo.
				mPosition=mVpImg.getCurrentItem();
				// Here position is the left-most page that is at least partly visible. During a
				// drag, the praise labels therefore follow that page, which may differ from the
				// current item.
				ClassPhotoModel photoModel=mPhotoDao.getPhotoByPhotoId(photoList.get(position).getPhotoId());
				mTvPraiseRed.setText(""+photoModel.getPraisesNumber());
				mTvPraiseName.setText(photoModel.getPraisesName());
				mImgPraise.setImageResource(R.drawable.comment_handselect);

			}

			//判定当前是哪一个页面 position参数代表被选中的那个页面(页面下标)
			@Override
			public void onPageSelected(int position) {
				// Hides the badge straight away for the newly selected page and asks for its voice
				// info. PHOTO_VOICE_RETURN shows the badge again if this photo has a voice path.
				mPosition=position;
				handler.post(invisibleThread);
				ClassPhotoModel photoModel=mPhotoDao.getPhotoByPhotoId(photoList.get(position).getPhotoId());
				mPhotoVoiceGetParse.photoVoiceGet(photoModel.getPhotoId(),GlobalVar.CLASS_PIC_VOICE);

			}

			//表示页面滑动的各种状态
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
	/**
	 * Any state other than VISIBLE, including INVISIBLE, counts as closed. A call then opens the
	 * bottom text panel with the up arrow; otherwise it sets the panel to GONE and shows the down
	 * arrow.
	 */
	private void linPullDrop(){
		if(mLinBottomTextView.getVisibility()!= View.VISIBLE) {
			mImgPullDrop.setImageResource(R.drawable.class_social_comment_triangle_up);
			mLinBottomTextView.setVisibility(View.VISIBLE);
		}else{
			mImgPullDrop.setImageResource(R.drawable.class_social_comment_triangle_down);
			mLinBottomTextView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Every branch below acts on the photo at mPosition.
		switch (v.getId()) {
			case R.id.class_social_rel_detail:
				// Sends a tip of 1 for the current photo through TipGiveParse. The labels change
				// only when a tip event later reaches update.
				mTipGiveParse.tipGive(photoList.get(mPosition).getPhotoId(), 1);
				break;
			case R.id.ll_collection_photo:
				// The request is built only while the socket client reports a connection;
				// otherwise a toast is shown. The reply, CMD_SavePhotoToPictorialRes, is handled
				// in savePhotoToPictorialRes.
				if (Client.getInstance().isConnection()) {
					HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
					builder.setUserId(MyUserUtil.getUserId());
					builder.setPhotoId(photoList.get(mPosition).getPhotoId());
					Log.e(TAG, photoList.get(mPosition).getPhotoId() + "照片id");
					builder.setComment("");
					// This path also sends the batch sender as fromUserId.
					builder.setFromUserId(mClassBatchModel.getSenderId());
					Log.e(TAG, "class_fromId====" + mClassBatchModel.getSenderId());
					Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
					packet.setBody(builder.build().toByteArray());
					EventCenter.dispatch(new PacketEvent(packet));
				} else {
					T.showShort(context, R.string.connect_server_string);
				}

				break;
			case R.id.class_social_comment_photoButton0:
				// One praise at a time: praisePhotoRes sets redStatus back.
				if (redStatus) {
					redStatus = false;
					praisePhotoReq(photoList.get(mPosition).getPhotoId());
				}
				break;
			case R.id.btn_buy_photo:
				// An empty order id and trade type 0 make a request with no payment yet. After
				// PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN, update repeats this call with the order id and
				// trade type.
				mDownloadPhotoParse.downloadPhoto("",photoList.get(mPosition).getPhotoId(),"",0);
				break;
			case R.id.voice_icon_iv:
				// Plays the voice path stored on the database row, passing mPosition along with
				// it.
				ClassPhotoModel photoModel=mPhotoDao.getPhotoByPhotoId(photoList.get(mPosition).getPhotoId());
				LinxunCoreUiHelper.playRecord(context, photoModel.getVioceServicePath(), mPosition);
				break;
			default:
				break;
		}

	}
	@Override
	public void update(Event event) {
		// Each case below matches one of the ids registered in initView.
		switch (event.getId()) {
			case ProtoIncPB.CMD_PraisePhotoRes:
				praisePhotoRes(event);
				break;
			case ProtoIncPB.CMD_SavePhotoToPictorialRes:
				savePhotoToPictorialRes(event);
				break;
			case Source.PHOTO_VOICE_RETURN:
				// The event object is an Integer photo id. Nothing happens unless it is still the
				// photo at mPosition, so a late answer for a page already swiped away shows no
				// badge.
				int	photoId = (Integer) event.getObject();
				Log.e(TAG,"photoId==="+photoId);
				if (photoId == photoList.get(mPosition).getPhotoId()) {
					long photoIdlong=photoId;
					// The badge is shown only when the stored voice path is non-empty. The long
					// conversion matches the id type that getPhotoByPhotoId takes here.
					if(!TextUtils.isEmpty(mPhotoDao.getPhotoByPhotoId(photoIdlong).getVioceServicePath())){
						Log.e(TAG,"getVioceServicePath==="+mPhotoDao.getPhotoByPhotoId(photoIdlong).getVioceServicePath());
						handler.post(visibleThread);
						Log.e(TAG,"444444444444Visibility===="+voiceLl.getVisibility());

					}

				}
				break;
			case Source.PHOTO_VOICE_NONE:
				// Hides the badge on the UI thread, but only if the event is for the photo
				// currently at mPosition.
				int id = (Integer) event.getObject();
				if(id == photoList.get(mPosition).getPhotoId()) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voiceLl.clearAnimation();
							voiceLl.setVisibility(View.INVISIBLE);
							Log.e(TAG,"33333333333333Visibility===="+voiceLl.getVisibility());
						}
					});

				}
				break;
			case Source.VOICE_PHOTO_UPLOAD_SUCCESS:
				// After a voice upload, asks again for that photo's voice info so the badge can
				// appear through PHOTO_VOICE_RETURN.
				int photoID = (Integer) event.getObject();
				mPhotoVoiceGetParse.photoVoiceGet(photoID,GlobalVar.CLASS_PIC_VOICE);
				break;
			case Source.GIVE_TIP_SUCCESS:
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The label shows the server's total when the returned photo is still shown.
						// The count is also stored on the list entry and on the database row for it.
						HfProtocol.TipGiveRes tipGiveRes= (HfProtocol.TipGiveRes) event.getObject();
						int totalCnt=tipGiveRes.getTotalCnt();
						int photoId=tipGiveRes.getPhotoId();
						// Compares against the pager's current item rather than mPosition.
						if (photoList.get(mVpImg.getCurrentItem()).getPhotoId() == photoId) {
							mTvPraiseRed.setText(""+totalCnt);
						}
						//刷新viewpager页面，设当前照片点赞数
						for (ClassPhotoModel p : photoList) {
							// Only the first list entry with this id is updated.
							if (p.getPhotoId() == photoId) {
								p.setPraisesNumber(totalCnt);
								break;
							}
						}
						//刷新数据库中的照片，设当前照片点赞数
						ClassPhotoModel photo=mPhotoDao.getPhotoByPhotoId(photoId);
						photo.setPraisesNumber(totalCnt);
						mPhotoDao.updatePraises(photo);
						// A new flower view the size of flowerView is floated up from flowerView
						// using a translate transition.
						ImageView imageView = new ImageView(ClassSocialCommentActivity.this);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(flowerView.getMeasuredWidth(),flowerView.getMeasuredHeight());
						imageView.setLayoutParams(layoutParams);
						imageView.setImageResource(R.drawable.flower);
						FloatingElement element = new FloatingBuilder().anchorView(flowerView).targetView(imageView).floatingTransition(new TranslateFloatingTransition()).build();
						mFloating.startFloating(element);

					}
				});
				break;
			case Source.GIVE_TIP_NOT_ENOUGH:
				// While isDialog is true, further "not enough" events show no second dialog. Both
				// buttons clear the flag, and the yes button opens BuyFlowerActivity.
				if (!isDialog) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isDialog = true;
							dialogUtil.customTwoTextDialog("小红花余额不足", "", "去购买", "取消", new DialogUtil.ClickYes() {
								@Override
								public void onClickYes() {
									Intent intent = new Intent();
									intent.setClass(ClassSocialCommentActivity.this,
											BuyFlowerActivity.class);
									startActivity(intent);
									isDialog = false;
								}
							}, new DialogUtil.ClickNo() {
								@Override
								public void onClickNo() {
									isDialog = false;
								}
							});
						}
					});
				}
				break;
			case Source.GIVE_TIP_ONESELF:
				// Builds "name(count)" entries joined by commas with none after the last. For
				// example, A with 2 and B with 1 gives "A(2),B(1)". An empty list leaves the names
				// label as it was, but linPullDrop still toggles the panel.
				final StringBuffer sb=new StringBuffer();
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<TipUserModel> tipUsers=(List<TipUserModel>) event.getObject();
						if(tipUsers.size()>0){
							for(int i=0;i<tipUsers.size();i++){
								if(i!=tipUsers.size()-1){
									sb.append(tipUsers.get(i).getUserName()).append("(").append(tipUsers.get(i).getUserCnt()).append(")").append(",");
								}else{
									sb.append(tipUsers.get(i).getUserName()).append("(").append(tipUsers.get(i).getUserCnt()).append(")");
								}
							}
							mTvPraiseName.setText(sb.toString());
						}
						linPullDrop();
					}
				});
				break;
			case Source.PHOTO_CAN_DOWNLOAD:
				// Reuses the stored download row when one exists with a non-zero download id.
				// Otherwise it builds a new row with download id 0 and a local path derived from
				// the file name. Either way the status is set to 1 and the row is saved before the
				// download starts.
				DownloadPhotoModel downModel= (DownloadPhotoModel) event.getObject();
				DownloadFileModel downModelFile;
				if(mDownloadFileDao.getDownloadFileByPhotoId(downModel.getPhotoId())!=null&&mDownloadFileDao.getDownloadFileByPhotoId(downModel.getPhotoId()).getDownloadId()!=0){
					downModelFile=mDownloadFileDao.getDownloadFileByPhotoId(downModel.getPhotoId());
					downModelFile.setDownloadStatus(1);
				}else{
					downModelFile=new DownloadFileModel();
					downModelFile.setPhotoId(downModel.getPhotoId());
					downModelFile.setDownloadId(0);
					downModelFile.setFileUrl(downModel.getPhotoUrl());
					downModelFile.setLocalPath(IOUtils.getDownloadFile(downModel.getFileName()).getPath());
					downModelFile.setFileName(downModel.getFileName());
					downModelFile.setDownloadStatus(1);
				}

				mDownloadFileDao.updateAndAddDownloadFile(downModelFile);
				// Only the toast goes to the UI thread. The database write and the download call
				// run on whichever thread delivered the event.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(HFApplication.getContext(), "正在下载中");
					}
				});
				// Downloads to the same local path computed for a new row.
				mDownLoadManager.downloadPhotos(downModel.getPhotoUrl(), IOUtils.getDownloadFile(downModel.getFileName()).getPath(),downModel.getPhotoId());
				break;
			case Source.PHOTO_NEED_PAY:
				// Shows a purchase dialog with the author's icon, name and fee. Yes opens
				// SocialClassPayActivity with fromType 5, the fee, the payee platform id and the
				// order id; no does nothing.
				final DownloadPhotoModel payPhoto= (DownloadPhotoModel) event.getObject();
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogUtil.buyPhotoDialog(""+payPhoto.getPhotoAuthorIcon(),payPhoto.getPhotoAuthorName(),payPhoto.getPhotoFee(),new DialogUtil.ClickYes(){
							@Override
							public void onClickYes() {
								Intent intent=new Intent();
								intent.setClass(ClassSocialCommentActivity.this, SocialClassPayActivity.class);
								intent.putExtra("fromType",5);
								intent.putExtra("orderPrice", payPhoto.getPhotoFee());
								intent.putExtra("platformId",payPhoto.getPlatformId());//收款方云平台用户id
								intent.putExtra("orderId", payPhoto.getOrderId());//订单id
								startActivity(intent);
							}
						},new DialogUtil.ClickNo() {
							@Override
							public void onClickNo() {

							}
						});
					}
				});

				break;
			case Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN:
				// Repeats the download with the paid order id and trade type, for the photo at
				// mPosition when this event arrives.
				PayResultInfoModel payResultInfoModel= (PayResultInfoModel) event.getObject();
				mDownloadPhotoParse.downloadPhoto("",photoList.get(mPosition).getPhotoId(),payResultInfoModel.getOrderId(),payResultInfoModel.getTradeType());
				break;
			default:
				break;
		}


	}
	// 收藏照片响应
	private void savePhotoToPictorialRes(final Event event) {
		try {
			// The event must be a PacketEvent whose body parses as SavePhotoToPictorialRes. A
			// parse failure is printed and no toast is shown.
			final HfProtocol.SavePhotoToPictorialRes res = HfProtocol.SavePhotoToPictorialRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "savePhotoToPictorialRes" + res.getResult());
			// On success, announces ClASS_SAVE_PHOTO_TO_PICTORIAL so other screens can react.
			if (res.getResult()){
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(ClassSocialCommentActivity.this, "加入成长印记成功");
						EventCenter.dispatch(new Event(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL));
					}
				});

			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Error number 2 shows the "already saved" string; every other failure
						// shows a generic message.
						if (res.getErrorNo() == 2) {
							T.showShort(ClassSocialCommentActivity.this, getString(R.string.already_save_to_baby));
						} else {
							T.showShort(ClassSocialCommentActivity.this, "保存成长印记失败");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//点赞请求
	private void praisePhotoReq(int photoId){
		HfProtocol.PraisePhotoReq.Builder praisePhotoReq=HfProtocol.PraisePhotoReq.newBuilder();
		praisePhotoReq.setPhotoId(photoId);
		praisePhotoReq.setUserId(MyUserUtil.getUserId());
		Log.e(TAG,"praisePhotoReq:"+photoId+"----"+MyUserUtil.getUserId());
		Packet packet=new Packet(ProtoIncPB.CMD_PraisePhotoReq);
		packet.setBody(praisePhotoReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	//点赞响应
	private void praisePhotoRes(final Event event){
		try {
			HfProtocol.PraisePhotoRes praisePhotoRes=HfProtocol.PraisePhotoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG,"PraisePhotoRes"+praisePhotoRes.getResult()+"---"+praisePhotoRes.getPhotoId());
			if (praisePhotoRes.getResult()){
				// The new count is the praised photo's stored count plus one, e.g. 4 becomes 5.
				final ClassPhotoModel praisedPhoto=mPhotoDao.getPhotoByPhotoId(praisePhotoRes.getPhotoId());
				final int praiseNumber=praisedPhoto.getPraisesNumber()+1;
				// The current user's name is appended after a space. For example, "A" becomes "A
				// B", and empty names give " B" with a leading space.
				final String praisePersonName=(TextUtils.isEmpty(praisedPhoto.getPraisesName())?"":praisedPhoto.getPraisesName())+" "+MyUserUtil.getUserName();
				// Updates the list entry in place, so pages and later tip handling see the new
				// values. Only the first match with this id changes.
				for (int j=0;j<photoList.size();j++){
					if (photoList.get(j).getPhotoId()==praisePhotoRes.getPhotoId()){
						photoList.get(j).setIsPraised(1);
						photoList.get(j).setPraisesNumber(praiseNumber);
						photoList.get(j).setPraisesName(praisePersonName);
						break;
					}
				}

				// The model passed to updatePraises carries only the praise fields, the photo id
				// and the batch id. The row it returns becomes the CLASS_BATCH_PRAISER payload.
				ClassPhotoModel classPhotoModel=new ClassPhotoModel();
				classPhotoModel.setPraisesName(praisePersonName);
				classPhotoModel.setPraisesNumber(praiseNumber);
				classPhotoModel.setIsPraised(1);
				classPhotoModel.setPhotoId(praisePhotoRes.getPhotoId());
				classPhotoModel.setBatchId(mClassBatchModel.getBatchId());
				ClassPhotoModel photoDao=mPhotoDao.updatePraises(classPhotoModel);
				Event resEvent=new Event(Source.CLASS_BATCH_PRAISER);
				resEvent.setObject(photoDao);
				if(photoDao==null){
					Log.e(TAG,"classModel==null");
				}
				EventCenter.dispatch(resEvent);
				Log.e(TAG, "praisePhotoRes:" + praisePersonName);
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTvPraiseName.setText(praisePersonName);
						mTvPraiseRed.setText(""+praiseNumber);
						mImgPraise.setImageResource(R.drawable.comment_handselect);
					}
				});

			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(context, "点赞失败");
					}
				});
			}

			// Runs after both outcomes, so the praise button can send again once an answer has
			// been parsed.
			redStatus=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same eleven ids that initView registered.
		EventCenter.removeListener(ProtoIncPB.CMD_PraisePhotoRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
		EventCenter.removeListener(Source.GIVE_TIP_SUCCESS, this);
		EventCenter.removeListener(Source.GIVE_TIP_NOT_ENOUGH, this);
		EventCenter.removeListener(Source.GIVE_TIP_ONESELF, this);
		EventCenter.removeListener(Source.PHOTO_CAN_DOWNLOAD, this);
		EventCenter.removeListener(Source.PHOTO_NEED_PAY, this);
		EventCenter.removeListener(Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN, this);
		EventCenter.removeListener(Source.PHOTO_VOICE_RETURN, this);
		EventCenter.removeListener(Source.PHOTO_VOICE_NONE, this);
		EventCenter.removeListener(Source.VOICE_PHOTO_UPLOAD_SUCCESS, this);
	}
	/**
	 * Builds one PhotoView per photo in photoList.
	 */
	public class CommentAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Also refreshes the title as "current/total" each time the pager asks for the count.
			// For example, item index 2 of 5 photos shows "3/5".
			if (photoList != null) {
				int position = mVpImg.getCurrentItem() + 1;
				mTvTitle.setText(position + "/" + photoList.size());
				return photoList.size();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, the one instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			View view= (View) object;
			if(currentPage == (Integer)view.getTag() && isReload) {
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reads the stored row to decide between the local file and a network load.
			ClassPhotoModel photo=mPhotoDao.getPhotoByPhotoId(photoList.get(position).getPhotoId());
			PhotoView view = new PhotoView(ClassSocialCommentActivity.this.getBaseContext());
			view.setTag(position);
			view.enable();
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// A long press checks record permission and opens the record popup. Returning false
			// leaves the long press unconsumed.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.e(TAG,"OnLongClickListener~~~~~~~~~~~~~~~");
					CheckRecorderPermission();
					showRecordPopup(mImgRight);
					return false;
				}
			});
			// Loads from the network when there is no local file, or when this page is being
			// reloaded; otherwise HFinalBitmap shows the local file.
			if( TextUtils.isEmpty(photo.getLocalUrl()) || isReload) {

				// The default picture stands in while loading, for an empty URI and on failure.
				// The result is cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.class_social_defult_pic)
						.showImageForEmptyUri (R.drawable.class_social_defult_pic)
						.showImageOnFail(R.drawable.class_social_defult_pic)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				width = HFUtil.getScreenResolutionWidth();
				height = HFUtil.getScreenResolutionHeight();
				// The URL is built from the photo id and the screen size stored in width and
				// height, which the reload option later rebuilds to clear the cache.
				String imgUrl = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt(""+photoList.get(position).getPhotoId()),width,height);
				ImageLoader.getInstance().displayImage(imgUrl.trim(), view, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// All pages share one progress bar, so any page's load shows or hides it.
						loadbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
						// Every terminal callback clears isReload, which lets the reloaded page
						// return POSITION_UNCHANGED again.
						isReload = false;
						loadbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						isReload = false;
						loadbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						isReload = false;
						loadbar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});

			}else {
				mHfinalBitmap.display(view, photo.getLocalUrl());
			}
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

	}
	/**
	 * Builds a new focusable popup on every call and stores it in mPopup, which its item listeners
	 * dismiss. The delete item is always hidden.
	 */
	private void showPopup(View parent) {
		View view=View.inflate(this,R.layout.popup_class_praise,null);
		ImageView recordIv=(ImageView) view.findViewById(R.id.pic_record_iv);
		TextView recordText=(TextView) view.findViewById(R.id.tv_pic_record);
		LinearLayout llWindow= (LinearLayout) view.findViewById(R.id.ll_window);
		LinearLayout llDownloadPic= (LinearLayout) view.findViewById(R.id.ll_download_pic);
		LinearLayout llRecordPic= (LinearLayout) view.findViewById(R.id.ll_record_pic);
		LinearLayout llReloadPic= (LinearLayout) view.findViewById(R.id.ll_reload_pic);
		LinearLayout llCollectionPic= (LinearLayout) view.findViewById(R.id.ll_collection_pic);
		LinearLayout llDeletePic= (LinearLayout) view.findViewById(R.id.ll_delete_pic);
		llDeletePic.setVisibility(View.GONE);

		LinearLayout llReportPic= (LinearLayout) view.findViewById(R.id.ll_report_pic);
		TextView mTvdismiss = (TextView) view.findViewById(R.id.class_social_item_dismiss);
		mPopup=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

		mTvdismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();

			}
		});
		mPhotoDao.getPhotoByPhotoId(photoList.get(mPosition).getPhotoId());
		Log.e(TAG,"mPosition==="+mPosition+"------mPopup == null,getPhotoId=="+photoList.get(mPosition).getPhotoId());
		recordIv.setImageResource(R.drawable.dialog_recording_icon);
		recordText.setText("照片录音");
		// Opens the record popup after the permission check and closes this menu.
		llRecordPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckRecorderPermission();
				showRecordPopup(mImgRight);
				mPopup.dismiss();
			}
		});
		llDownloadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				// Sends the same unpaid download request as the buy button.
				mDownloadPhotoParse.downloadPhoto("",photoList.get(mPosition).getPhotoId(),"",0);
			}
		});
		llReloadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				// Uses the current pager item and the stored width and height so the key matches
				// the one used when the page was loaded.
				String imgUrl = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt(""+photoList.get(mVpImg.getCurrentItem()).getPhotoId()),width,height);
				ImageLoader.getInstance().getDiskCache().get(imgUrl).getPath();
				// Removes the disk and memory cache entries so the next load has to fetch from the
				// network.
				boolean remove=ImageLoader.getInstance().getDiskCache().remove(imgUrl);
				Log.e(TAG,"removeDiskCache==="+remove);
				Log.e(TAG,"removeMemoryCache==="+ImageLoader.getInstance().getMemoryCache().get(imgUrl));
				MemoryCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getMemoryCache());
				// With these two set, notifyDataSetChanged rebuilds only the current page, and
				// instantiateItem takes the network path even if a local file exists.
				isReload = true;
				currentPage = mVpImg.getCurrentItem();
				mVpImg.getAdapter().notifyDataSetChanged();
			}
		});
		llCollectionPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				// Same save request as the onClick branch, without fromUserId. The reply is
				// handled by savePhotoToPictorialRes.
				if (Client.getInstance().isConnection()) {
					HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
					builder.setUserId(MyUserUtil.getUserId());
					builder.setPhotoId(photoList.get(mPosition).getPhotoId());
					builder.setComment("");
					Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
					packet.setBody(builder.build().toByteArray());
					EventCenter.dispatch(new PacketEvent(packet));
				} else {
					T.showShort(context, R.string.connect_server_string);
				}
			}
		});
		llReportPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a network, it shows the report toast and closes the menu; without one, the
				// menu stays open and a connection toast is shown.
				if(NetUtils.isNetworkAvailable(context)) {
					showToast(R.string.toast_class_social_item_inform);
					mPopup.dismiss();
				} else {
					T.showShort(context, R.string.connect_server_string);
				}
			}
		});
		mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		// The background drawable is set so that, together with outside-touchable, a touch outside
		// the popup can dismiss it.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	private void showRecordPopup(View parent) {
		// The record popup is built only once and reused, so its listeners stay attached across
		// openings.
		if (recordPopup==null){
			View view=View.inflate(this,R.layout.popup_pic_record,null);
			ImageView recordIv=(ImageView) view.findViewById(R.id.ll_record_pic);
			TextView sureRecord=(TextView) view.findViewById(R.id.class_social_item_dismiss);
			recordPopup=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

			sureRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordPopup.dismiss();
				}
			});
			// RecordTouchListener drives recording on the button and reports the file path and
			// duration through recordResult.
			recordIv.setOnTouchListener(new RecordTouchListener(this, recordIv, recordCallBack(), new RecordResultCallBack() {

				@Override
				public void recordResult(final String audiopath,  final long secondTime) {
					// Nothing is shown unless the recorded file exists.
					if(FileUtil.fileIsExists(audiopath)) {
						HFApplication.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog label ends with the duration in seconds followed by
								// two single quotes, for example 12 gives 12''.
								dialogUtil.customRecordDialog("播放录音  "+secondTime+"''",audiopath,mPosition,new DialogUtil.ClickYes() {
									@Override
									public void onClickYes() {
										// Saves the recording path on the row of the photo at
										// mPosition at the moment of confirmation. It then closes
										// the popup and uploads the file through OSS, and
										// VOICE_PHOTO_UPLOAD_SUCCESS later refreshes the voice
										// badge.
										ClassPhotoModel photo=mPhotoDao.getPhotoByPhotoId(photoList.get(mPosition).getPhotoId());
										photo.setRecordPath(audiopath);
										mPhotoDao.updatePicRecord(photo);

										recordPopup.dismiss();
										List<String> fileList = new ArrayList<>();
										fileList.add(audiopath);
										mUploadVoiceOssParse.ossUpload(fileList,GlobalVar.CLASS_PIC_VOICE);
									}
								}, new DialogUtil.ClickNo() {
									@Override
									public void onClickNo() {
									}
								});
							}
						});

					}
				}
			}
			));

			recordPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
			recordPopup.setFocusable(true);
			recordPopup.setOutsideTouchable(true);
			recordPopup.setBackgroundDrawable(new BitmapDrawable());
			recordPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		recordPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Returns a new callback whose three methods do nothing.
	 */
	private OnRecordCallback recordCallBack(){
		return new OnRecordCallback() {

			@Override
			public void onStopRecord() {
			}

			@Override
			public void onStartRecord() {

			}

			@Override
			public void onShowCancelStateChanged(boolean isShowCancel) {

			}
		};


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key announces that the big-photo view is closing and pops this activity from
		// the app's activity manager. The method returns false for every key without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventCenter.dispatch(new Event(Source.CLOSE_CLASS_SOCIAL_BIG_PHOTO));
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}
}
