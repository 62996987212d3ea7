/*
 * Builds the "my" profile screen: user name, account and avatar, entries that open other screens,
 * a square baby-book image, and a row of baby-book tag chips. Tag data and upload results arrive
 * as EventCenter events, which update() handles after initViews registers for them; onDestroy
 * removes the same seven registrations. Changing the avatar runs as a chain: the avatar menu, then
 * camera or gallery, then onActivityResult, then cropImage and ClipImageActivity, then the upload
 * request. The completion event stores the new icon id, sends a portrait request packet, and
 * triggers a refresh. On resume it may also show a one-time prompt about automatic photo backup.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.BabyActivity;
import com.evtenor.activity.BabyMonthByTagActivity;
import com.evtenor.activity.BuyFlowerActivity;
import com.evtenor.activity.ClipImageActivity;
import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.MyChildrenActivity;
import com.evtenor.activity.MyKqCardActivity;
import com.evtenor.activity.MyWalletActivity;
import com.evtenor.activity.PersonInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyBookCreateTagParse;
import com.evtenor.event.parse.BabyBookGetTagParse;
import com.evtenor.event.parse.UploadAvatarParse;
import com.evtenor.event.parse.UploadOssParse;
import com.evtenor.model.BabyBookTagModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.SystemVersionGetPicPathUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.FlowLayout;
import com.evtenor.view.HomePageSelectedMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 */
public class BabyBookFragment extends HFBaseFragment implements OnClickListener, EventUpdateListener, SharedPrefConstant {
    private String TAG = getClass().getSimpleName();
    /**
     * The application context, not the activity; it is used for dip conversions and to build the
     * tag chip TextViews.
     */
    private Context mContext = HFApplication.getContext();

    private Activity mActivity;

    private TextView mAccountNumber, mUserName;
    private ImageView mImgHead;
    private HomePageSelectedMenu menu;
    private LinearLayout myWalletLl;
    private LinearLayout myChildrenLl;
    private LinearLayout myCollectionLl;
    private LinearLayout myOrderLl;
    private LinearLayout bindKqCardLl;
    private ImageView babyBookIv;
    private RelativeLayout mRelPhoto;

    /**
     * These request codes and SELECET_A_PICTURE_AFTER_KIKAT (0x4) must stay distinct, because
     * onActivityResult picks its branch by request code alone.
     */
    private static final int REQUEST_CODE_CROP_PIC = 0x8; //裁剪图片大小
    private static final int REQUEST_CODE_SELECT_PIC = 0x2; //选择图片
    private static final int REQUEST_CODE_TAKEPHOTO = 0x3; //拍照
    /**
     * Set from the picked image, then pointed by cropImage at the temporary copy; the crop branch
     * of onActivityResult uploads only when it is non-null. Saved under "uriStr" across
     * recreation.
     */
    private Uri avatarUri;
    /**
     * filePath is the value that survives recreation; onCreateView rebuilds mTakePhotoFile from
     * it, so a camera result can still be located if the fragment was recreated while the camera
     * app was open.
     */
    private File mTakePhotoFile;
    private String filePath;
    private HFinalBitmap mFinalBitmap;
    private ITitleLayoutListener titleLayoutListener;
    /**
     * Holds the path of the temporary copy, then the crop result path, which is uploaded and later
     * decoded into the avatar view on UPLOAD_AVATAR_PHOTO_COMPLETE.
     */
    private String mPicTmpPath;

    private UploadAvatarParse mUploadAvatarParse;
    private UploadOssParse uploadOssParse;

    private BabyBookGetTagParse mBabyBookGetTagParse;

    /**
     * A tag-list event replaces this list whole, and a created tag is appended to it; its size
     * sets where a new chip is inserted.
     */
    private List<BabyBookTagModel> babyTagList = new ArrayList<>();

    private FlowLayout flowLayout;
    private BabyBookCreateTagParse mBabyBookCreateTagParse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the photo state first, so that onActivityResult finds the camera file and crop
        // URI after recreation. Temp path and URI are restored only when a filePath was saved,
        // which happens once takePhoto has run. initViews must run before initData, because
        // initData writes into the views it looks up.
        View view = inflater.inflate(R.layout.fragment_grow_up, null);
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            if (filePath != null) {
                mPicTmpPath = savedInstanceState.getString("mPicTmpPath");
                if (savedInstanceState.getString("uriStr") != null) {
                    avatarUri = Uri.parse(savedInstanceState.getString("uriStr"));
                }
                mTakePhotoFile = new File(filePath);
            }
            MyUserUtil.getUserInfo(savedInstanceState.getInt("myUserId"));
            MyUserUtil.setCanExit(savedInstanceState.getBoolean("isCanExit"));

        }
        initViews(view);
        initData();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement ITitleLayoutListener; otherwise the cast fails here at
        // attach time, with a message naming the activity.
        super.onAttach(activity);
        try {
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITitleLayoutListener");
        }

    }

    @Override
    public void initViews(View view) {
        // Clears the upload-in-progress flag so that an avatar tap opens the picker menu, not the
        // "loading" toast.
        MyUserUtil.setUploadAvatar(false);
        // The seven sources registered here match the seven removed in onDestroy; adding one
        // without removing it would keep this fragment receiving events after it is destroyed.
        EventCenter.addEventUpdateListener(Source.BABY_BOOK_TAG_RETURN, this);
        EventCenter.addEventUpdateListener(Source.GET_BABY_BOOK_HEART, this);
        EventCenter.addEventUpdateListener(Source.BABY_BOOK_HEART_URL, this);
        EventCenter.addEventUpdateListener(Source.CREATE_TAG_SUCCESS, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadPortraitRes, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_AVATAR_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.MY_INFO_NOTIFY, this);
        mActivity = getActivity();
        mRelPhoto = (RelativeLayout) view.findViewById(R.id.set_photo);
        mImgHead = (ImageView) view.findViewById(R.id.set_img_avater);
        mUserName = (TextView) view.findViewById(R.id.set_user_name);
        mAccountNumber = (TextView) view.findViewById(R.id.set_account_number);
        myWalletLl = (LinearLayout) view.findViewById(R.id.ll_wallet);
        myCollectionLl = (LinearLayout) view.findViewById(R.id.ll_collection);
        myChildrenLl = (LinearLayout) view.findViewById(R.id.ll_child);
        bindKqCardLl = (LinearLayout) view.findViewById(R.id.ll_kq);
        myOrderLl = (LinearLayout) view.findViewById(R.id.ll_order);
        babyBookIv = (ImageView) view.findViewById(R.id.iv_baby_book);
        myWalletLl.setOnClickListener(this);
        myChildrenLl.setOnClickListener(this);
        bindKqCardLl.setOnClickListener(this);
        myOrderLl.setOnClickListener(this);
        myCollectionLl.setOnClickListener(this);
        babyBookIv.setOnClickListener(this);
        mImgHead.setOnClickListener(this);
        mRelPhoto.setOnClickListener(this);
        flowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        // Hidden until the first tag list has been rendered in update.
        flowLayout.setVisibility(View.GONE);
        mFinalBitmap = HFinalBitmap.create(HFApplication.getContext());
    }

    @Override
    public void initData() {
        // The parse helpers are fetched before anything below uses them; babyBookGetTag needs
        // mBabyBookGetTagParse.
        mUploadAvatarParse = UploadAvatarParse.getInstance(HFApplication.getContext());
        mBabyBookGetTagParse = BabyBookGetTagParse.getInstance(HFApplication.getContext());
        mBabyBookCreateTagParse = BabyBookCreateTagParse.getInstance(HFApplication.getContext());

        mUserName.setText(MyUserUtil.getUserName());
        Log.e("账号是", "账号" + MyUserUtil.getUserName() + MyUserUtil.getAccount());
        mAccountNumber.setText(MyUserUtil.getAccount());
        Log.e(TAG, MyUserUtil.getIconUrl() + " 123..");
        refreshMyinfo();
        int screenWidth = ViewUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = babyBookIv.getLayoutParams();
        // Width is the screen width minus dip2px(0), which is zero, and height copies width. On a
        // 1080 px wide screen the image becomes 1080 by 1080.
        params.width = screenWidth - ViewUtils.dip2px(mContext, 0 + 0);
        params.height = params.width;
        babyBookIv.setLayoutParams(params);
        // The tag list comes back asynchronously as BABY_BOOK_TAG_RETURN in update, not from this
        // call.
        mBabyBookGetTagParse.babyBookGetTag(0);
    }

    private void refreshMyinfo() {
        // Fallback order: the icon URL cached in MyUserUtil, then the user's roster entry, then
        // the bundled placeholder. Both remote cases load a square of PictureSizeUtil.getPix(120)
        // pixels.
        if (!TextUtils.isEmpty(MyUserUtil.getIconUrl())) {
            int pix = PictureSizeUtil.getPix(120);
            mFinalBitmap.display(mImgHead, MyUserUtil.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            RosterModel userInfo = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getIconUrl())) {
                int pix = PictureSizeUtil.getPix(120);
                mFinalBitmap.display(mImgHead, userInfo.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
                // Caching the roster URL means the next refresh takes the first branch directly.
                MyUserUtil.setIconUrl(userInfo.getIconUrl());
            } else {
                mImgHead.setImageResource(R.drawable.upload_avater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_img_avater:
                // While an avatar upload is flagged, a tap only shows a toast. Otherwise a new
                // menu is built on every tap and shown anchored to the tapped view.
                if (MyUserUtil.isUploadAvatar()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), getString(R.string.hf_avatar_loading));
                        }
                    });
                } else {
                    initPopupWindow();
                    menu.show(v);
                }

                break;
            case R.id.set_photo:
                startActivity(new Intent(HFApplication.getContext(), PersonInfoActivity.class));
                break;
            case R.id.ll_wallet:
                startActivity(new Intent(HFApplication.getContext(), MyWalletActivity.class));
                break;
            case R.id.ll_collection:
                Intent intent3 = new Intent(HFApplication.getContext(), BuyFlowerActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_child:
                startActivity(new Intent(HFApplication.getContext(), MyChildrenActivity.class));
                break;
            case R.id.ll_kq:
                startActivity(new Intent(HFApplication.getContext(), MyKqCardActivity.class));
                break;
            case R.id.ll_order:
                startActivity(new Intent(HFApplication.getContext(), MyCampaignActivity.class));
                break;
            case R.id.iv_baby_book:
                Intent intent = new Intent();
                intent.setClass(getActivity(), BabyActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Event event) {
        // View changes are posted through runOnUiThread. The rest, such as parsing, saving and
        // dispatching, runs on whichever thread delivered the event.
        switch (event.getId()) {
            case Source.BABY_BOOK_TAG_RETURN: // baby book tag list
                List<BabyBookTagModel> localData = (List<BabyBookTagModel>) event.getObject();
                // The field takes the event's list reference; the runnable reads the field when it
                // runs, not at this moment.
                babyTagList = localData;
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first keeps a repeated reply, such as one triggered by
                        // GET_BABY_BOOK_HEART, from duplicating chips.
                        flowLayout.removeAllViews();
                        for (final BabyBookTagModel tagModel : babyTagList) {
                            // Each chip is 30 dp tall, with 5 dp side margins, 10 dp side padding,
                            // 20 sp single-line text, and the tag background.
                            int height = ViewUtils.dip2px(mContext, 30);
                            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    height);
                            layoutParams.setMargins(ViewUtils.dip2px(mContext, 5), 0, ViewUtils.dip2px(mContext, 5), 0);
                            TextView tv = new TextView(mContext);
                            tv.setPadding(ViewUtils.dip2px(mContext, 10), 0, ViewUtils.dip2px(mContext, 10), 0);
                            tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_date));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                            tv.setText(tagModel.getTagName());
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tv.setLines(1);
                            tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                            tv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A real tag opens BabyMonthByTagActivity with its id and
                                    // name. The entry with id 0 instead opens the new-tag dialog.
                                    if (tagModel.getTagId() != 0) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), BabyMonthByTagActivity.class);
                                        intent.putExtra("tagId", tagModel.getTagId());
                                        intent.putExtra("title", tagModel.getTagName());
                                        startActivity(intent);
                                    }else {
                                        // a tag with id 0 opens the dialog for creating a new tag
                                        new DialogUtil(getActivity()).customEditDialog("新建标签", "创建", "取消", 2, new DialogUtil.ClickEditYes() {
                                            @Override
                                            public void onClickEditYes(String tag) {
                                                // The server's answer arrives later as
                                                // CREATE_TAG_SUCCESS, which adds the chip.
                                                mBabyBookCreateTagParse.createTag(tag);
                                            }
                                        }, new DialogUtil.ClickNo() {
                                            @Override
                                            public void onClickNo() {

                                            }
                                        });
                                    }
                                }
                            });
                            flowLayout.addView(tv, layoutParams);
                        }
                        flowLayout.setVisibility(View.VISIBLE);
                    }
                });

                break;
            case Source.GET_BABY_BOOK_HEART:
                Log.e(TAG, "GET_BABY_BOOK_HEART");
                // Re-requests the tag list with the same argument as initData; the reply rebuilds
                // every chip.
                mBabyBookGetTagParse.babyBookGetTag(0);
                break;
            case Source.CREATE_TAG_SUCCESS: // tag created
                final BabyBookTagModel tagModel = (BabyBookTagModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A chip added here is 20 dp tall with 10 sp text, smaller than the 30 dp
                        // and 20 sp chips built from a full list. Its click only navigates and has
                        // no create-dialog branch.
                        int height = ViewUtils.dip2px(mContext, 20);
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                height);
                        layoutParams.setMargins(ViewUtils.dip2px(mContext, 5), 0, ViewUtils.dip2px(mContext, 5), 0);
                        TextView tv = new TextView(mContext);
                        tv.setPadding(ViewUtils.dip2px(mContext, 10), 0, ViewUtils.dip2px(mContext, 10), 0);
                        tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_date));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                        tv.setText(tagModel.getTagName());
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setLines(1);
                        tv.setBackgroundResource(R.drawable.baby_book_tag_g_bg);
                        tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tagModel.getTagId() != 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), BabyMonthByTagActivity.class);
                                    intent.putExtra("tagId", tagModel.getTagId());
                                    intent.putExtra("title", tagModel.getTagName());
                                    startActivity(intent);
                                }
                            }
                        });
                        // The index is computed before the list grows. With 4 tags it is 3, so the
                        // new chip goes ahead of the fourth chip, and the list becomes 5, so the
                        // next new tag lands at 4, again ahead of the last chip. With an empty
                        // list the index is -1, which ViewGroup.addView treats as appending at the
                        // end.
                        flowLayout.addView(tv, babyTagList.size() - 1, layoutParams);
                        babyTagList.add(tagModel);

                    }
                });


                break;
            case Source.BABY_BOOK_HEART_URL:
                break;
            case ProtoIncPB.CMD_UploadPortraitRes: // avatar upload result
                PacketEvent pEvent = (PacketEvent) event;
                // The packet body is a serialized UploadPortraitRes protobuf.
                Packet packet = pEvent.getPacket();

                HfProtocol.UploadPortraitRes res;
                try {
                    res = HfProtocol.UploadPortraitRes.parseFrom(packet.getBody());
                    Log.e(TAG, "上传头像结果。。" + res.getResult());
                    // Only a true result produces a toast; a false result and a parse failure are
                    // just logged.
                    if (res.getResult()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(mActivity, "上传头像成功！");
                            }
                        });

                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;

            case Source.UPLOAD_AVATAR_PHOTO_COMPLETE: // avatar photo uploaded
                // The event carries one Integer, which is stored below both as the icon URL string
                // and as the photo id sent to the server.
                final int userId = (Integer) event.getObject();
                // Re-allows exiting; choosing the camera or gallery in the menu set this flag to
                // false.
                if (!MyUserUtil.isCanExit()) {
                    MyUserUtil.setCanExit(true);
                }

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the local cropped file at once, without waiting for a download of
                        // the new avatar.
                        Bitmap bitmap = BitmapFactory.decodeFile(mPicTmpPath);
                        mImgHead.setImageBitmap(bitmap);
                    }
                });

                // The order is: update memory, send the portrait request, persist to the user
                // table, then notify. MY_INFO_NOTIFY also reaches this fragment, which then reruns
                // refreshMyinfo against the new icon URL.
                MyUserUtil.setIconUrl(String.valueOf(userId));
                UserModel userModel = new UserModel();
                userModel.setUserId(MyUserUtil.getUserId());
                userModel.setHasIcon(true);
                userModel.setIconUrl(String.valueOf(userId));
                // updateResourceReq parses this URL back to an int, so it must stay the decimal
                // form written here.
                updateResourceReq(userModel);
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUser(userModel);
                EventCenter.dispatch(new Event(Source.MY_INFO_NOTIFY));

                break;
            case Source.MY_INFO_NOTIFY: // refresh user data

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMyinfo();
                    }
                });

                break;
        }

    }

    private void initPopupWindow() {
        // The dismiss item does nothing. The camera and gallery items both start an activity whose
        // result comes back through onActivityResult.
        menu = new HomePageSelectedMenu(getActivity());
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {

            @Override
            public void onItemClick(int item) {
                switch (item) {
                    case R.id.class_social_item_dismiss:
                        break;
                    case R.id.ll_camera:
                        takePhoto();
                        break;
                    case R.id.ll_gallery:
                        // Exiting stays blocked until UPLOAD_AVATAR_PHOTO_COMPLETE sets the flag
                        // back.
                        MyUserUtil.setCanExit(false);
                        // On KitKat and later, the picker asks for openable content and uses
                        // request code 0x4; that result's path is resolved by
                        // SystemVersionGetPicPathUtil. Older versions use 0x2, and their result is
                        // resolved through a MediaStore query.
                        if (mIsKitKat) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(IMAGE_TYPE);
                            startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
                        }
                        break;
                }
            }
        });

    }

    // 照相
    public void takePhoto() {
        try {
            Log.e(TAG, "shangchuan");
            // Also blocks exiting until the avatar upload completes. The photo is written to a
            // temp file whose absolute path is kept in filePath, so that onSaveInstanceState can
            // carry it across recreation.
            MyUserUtil.setCanExit(false);

            // Launch camera to take photo
            mTakePhotoFile = IOUtils.getCameraTempFile();
            if (!mTakePhotoFile.exists())
                mTakePhotoFile.createNewFile();
            filePath = mTakePhotoFile.getAbsolutePath();// 保存照片的绝对路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            Uri uri;
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(HFApplication.getContext(), "com.evtenor.activity.fileprovider", mTakePhotoFile);
            } else {
                uri = Uri.fromFile(mTakePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // With EXTRA_OUTPUT set, the camera writes into the file instead of returning the
            // image in the intent, which is why the result branch reads mTakePhotoFile.
            startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // Shown when no app can handle the capture intent.
            Toast.makeText(HFApplication.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancel at any step leaves state unchanged. Each of the
        // three source branches calls cropImage, which starts the crop screen. Its result returns
        // here with REQUEST_CODE_CROP_PIC, and that branch starts the upload.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "....-1" + resultCode + "-----data===" + data);
        String picPath = null;
        // 结果码不等于取消时候
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_PIC) {// 本地图库选择
                if (data == null)
                    return;
                avatarUri = data.getData();
                if (data.getData() != null) {
                    // Turns the content URI into a file path by reading the MediaStore DATA column
                    // of the first row.
                    String[] proj = new String[]{MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = getActivity().managedQuery(avatarUri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    // 照片路径
                    picPath = actualimagecursor.getString(actual_image_column_index);
                    Log.e(TAG, "path===" + picPath);
                    mPicTmpPath = cropImage(picPath, avatarUri);
                    Log.e("log", picPath + "----url:" + avatarUri + "----" + mPicTmpPath);
                    // The cursor is closed here only below API 14; on other versions it is not
                    // closed here.
                    if (actualimagecursor != null &&
                            (android.os.Build.VERSION.SDK_INT < 14)) {
                        actualimagecursor.close();
                    }
                }
            } else if (requestCode == SELECET_A_PICTURE_AFTER_KIKAT) {
                if (data == null)
                    return;
                // The path resolved here is also reused as the URI string handed to cropImage.
                picPath = SystemVersionGetPicPathUtil.getPath(getActivity().getApplicationContext(), data.getData());
                Log.e(TAG, "path===" + picPath);
                avatarUri = Uri.parse(picPath);
                mPicTmpPath = cropImage(picPath, avatarUri);
                Log.e("log", picPath + "----url:" + "----" + mPicTmpPath);
            } else if (requestCode == REQUEST_CODE_TAKEPHOTO) {// 拍照
                // The file reference is null if the fragment was recreated without a saved
                // filePath, so a toast is shown instead of cropping.
                if (mTakePhotoFile == null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
                        }
                    });
                    return;
                }
                picPath = mTakePhotoFile.getAbsolutePath();
                if (!TextUtils.isEmpty(picPath)) {
                    avatarUri = Uri.parse(picPath);
                    mPicTmpPath = cropImage(picPath, avatarUri);
                    Log.e("picPaths", mPicTmpPath + "");
                }

            } else if (requestCode == REQUEST_CODE_CROP_PIC) {// 返回的图片
                Log.e(TAG, mPicTmpPath + "");
                // avatarUri is set by cropImage in every source branch; null means no pick went
                // through cropImage, so nothing is uploaded.
                if (avatarUri == null) {
                    return;
                }
                // The crop screen returns its output path in "crop_image", which replaces the
                // temp-copy path. The upload result returns as UPLOAD_AVATAR_PHOTO_COMPLETE.
                mPicTmpPath = data.getStringExtra("crop_image");
                mUploadAvatarParse.publishClassPhotoReq(mPicTmpPath, UploadFileResType.HEAD_PORTRAIT.value());

            }
        }
    }

    private final String IMAGE_TYPE = "image/*";
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 0x4;
    String saveName = "";

    /**
     * KITKAT is API 19; the value is fixed when the fragment is constructed.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private void startCropImageActivity(String path) {
        // Sends the image path to ClipImageActivity under "path"; its result is routed by
        // REQUEST_CODE_CROP_PIC.
        Intent intent = new Intent(getActivity(), ClipImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }

    private String cropImage(String picPath, Uri uri2) {

        // Copies the picked image into a new temp file and points avatarUri at that copy. It then
        // opens the crop screen on the original path and returns the copy's path, which callers
        // store in mPicTmpPath. The actual crop result arrives later in onActivityResult.
        File tmpCropFile = IOUtils.getCameraTempFile();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image dimensions into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);

        int side = Math.min(options.outWidth, options.outHeight);
        FileUtil.copy(new File(picPath), tmpCropFile);
        avatarUri = Uri.fromFile(tmpCropFile);
        startCropImageActivity(picPath);
        return tmpCropFile.getAbsolutePath();

    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the URI cannot be opened.
        try {
            return BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得bitmap
     *
     * @param uri
     * @return
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        // Static, so it uses the application content resolver. Any exception, not only a missing
        // file, yields null.
        try {
            // 读取uri所在的图片
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    HFApplication.getContext().getContentResolver(), uri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public void updateResourceReq(UserModel user) {
        // Precondition: the user's icon URL must be a decimal integer string, as set on
        // UPLOAD_AVATAR_PHOTO_COMPLETE; otherwise Integer.parseInt throws NumberFormatException.
        // The packet is sent by dispatching it through EventCenter, and the reply arrives as
        // CMD_UploadPortraitRes.
        HfProtocol.UploadPortraitReq.Builder b = HfProtocol.UploadPortraitReq.newBuilder();
        b.setUserId(user.getUserId());
        b.setPhotoId(Integer.parseInt(user.getIconUrl()));

        Packet mPacket = new Packet(ProtoIncPB.CMD_UploadPortraitReq);
        mPacket.setBody(b.build().toByteArray());

        EventCenter.dispatch(new PacketEvent(mPacket));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreateView. "uriStr" is written only when a URI exists,
        // which is why the restore checks it for null.
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        outState.putInt("myUserId", MyUserUtil.getUserId());
        outState.putBoolean("isCanExit", MyUserUtil.isCanExit());
        outState.putString("mPicTmpPath", mPicTmpPath);
        if (avatarUri != null) {
            outState.putString("uriStr", avatarUri.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Removes exactly the sources registered in initViews.
        super.onDestroy();
        EventCenter.removeListener(Source.BABY_BOOK_TAG_RETURN, this);
        EventCenter.removeListener(Source.GET_BABY_BOOK_HEART, this);
        EventCenter.removeListener(Source.BABY_BOOK_HEART_URL, this);
        EventCenter.removeListener(Source.CREATE_TAG_SUCCESS, this);
        EventCenter.removeListener(ProtoIncPB.CMD_UploadPortraitRes, this);
        EventCenter.removeListener(Source.UPLOAD_AVATAR_PHOTO_COMPLETE, this);
        EventCenter.removeListener(Source.MY_INFO_NOTIFY, this);
    }


    /**
     * 初始化云存储
     */
    @Override
    public void onResume() {
        // A stored value of 1 means the backup question was already answered. Both dialog buttons
        // set it to 1, so the prompt repeats on each resume only until it is answered.
        super.onResume();
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyUserUtil.getUploadOss() == 1)
                    return;
                initUploadOss();
            }
        });
    }

    public void initUploadOss() {
        // "Enable" stores Wi-Fi upload 2, traffic upload 1 and "traffic_upload_oss" 2, then starts
        // a sync. "Later" stores Wi-Fi upload 1, traffic upload 1 and "traffic_upload_oss" 1, and
        // does not sync. Both mark the question as answered in memory and in the user table.
        new DialogUtil(getActivity()).customOneTextDialog("“校脸+”为您提供私密的相册自动备份功能，此功能可在" +
                        "“我的->设置”选择开关，建议您在WIFI下使用。是否现在启用？",
                "启用", "稍后", new DialogUtil.ClickYes() {
                    @Override
                    public void onClickYes() {
                        MyUserUtil.setUploadOss(1);
                        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUploadOss(MyUserUtil.getUserId());
                        MyUserUtil.setWifiUpload(2);
                        MyUserUtil.setTrafficUpload(1);
                        SpUtils.put(HFApplication.getContext(), "traffic_upload_oss", 2);
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPhoto();
                            }
                        });
                    }
                }, new DialogUtil.ClickNo() {
                    @Override
                    public void onClickNo() {
                        MyUserUtil.setUploadOss(1);
                        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUploadOss(MyUserUtil.getUserId());
                        MyUserUtil.setWifiUpload(1);
                        MyUserUtil.setTrafficUpload(1);
                        SpUtils.put(HFApplication.getContext(), "traffic_upload_oss", 1);
                    }
                });
    }

    private void uploadPhoto() {

        // Sync runs when Wi-Fi upload is 2 and the network type is 4, or when traffic upload is 2
        // on any connection. Right after "Enable" (Wi-Fi 2, traffic 1), it runs on type 4 but does
        // nothing on any other type.
        uploadOssParse = UploadOssParse.getInstance(getActivity());
        // network type 0: no network, 4: wifi
        if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 0) {
            return;
        } else {
            if (MyUserUtil.getWifiUpload() == 2 && NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4) {
                uploadOssParse.synchronizationPhotos();
            } else if (MyUserUtil.getTrafficUpload() == 2) {
                uploadOssParse.synchronizationPhotos();
            }
        }
    }
}
