/*
 * Shows the signed-in user's name, account and avatar, opens one screen per settings row, and
 * changes the avatar in steps. Tapping the avatar opens a menu for the camera or the gallery. The
 * chosen image is copied to a temp file and sent to ClipImageActivity for cropping, and the
 * cropped file is handed to UploadAvatarParse. When the UPLOAD_AVATAR_PHOTO_COMPLETE event
 * arrives, the new photo id is stored, sent to the server and saved locally. The fields filePath,
 * mTakePhotoFile, mPicTmpPath and avatarUri carry state between these steps and survive recreation
 * through onSaveInstanceState and onCreateView.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.ClipImageActivity;
import com.evtenor.activity.DownloadListActivity;
import com.evtenor.activity.GreateSchool_Preapar;
import com.evtenor.activity.JoinClass_Activity;
import com.evtenor.activity.LoginSelectSchoolActivity;
import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.MyChildrenActivity;
import com.evtenor.activity.MyKqCardActivity;
import com.evtenor.activity.MyQrCodeActivity;
import com.evtenor.activity.MySchoolActivity;
import com.evtenor.activity.MyWalletActivity;
import com.evtenor.activity.PersonInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SetActivity;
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
import com.evtenor.event.parse.UploadAvatarParse;
import com.evtenor.socket.Packet;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.SystemVersionGetPicPathUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.facebook.rebound.RoundImageView;

import java.io.File;
import java.io.IOException;

/**
 * 我的界面
 *
 */
public class MineFragment extends HFBaseFragment implements OnClickListener,
        EventUpdateListener, SharedPrefConstant
{

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Assigned in onAttach; the host activity must implement ITitleLayoutListener or attaching
     * fails.
     */
    private ITitleLayoutListener titleLayoutListener;

    /**
     * 选择相册中的图片
     */
    private static final int REQUEST_CODE_SELECT_PIC = 2;
    /**
     * 拍照
     */
    private static final int REQUEST_CODE_TAKEPHOTO = 3;

    /**
     * Request code for ClipImageActivity, the last step before upload; codes 2, 3, 4 and 8 are
     * distinct so onActivityResult can tell the steps apart.
     */
    private static final int REQUEST_CODE_CROP_PIC = 8;

    private RoundImageView avatarBi; // 头像
    private TextView userNameTv; // 用户名字
    private TextView userAccountTv; // 用户账号

    /**
     * Image loader created in initViews and used by refreshMyinfo to load the remote avatar.
     */
    private HFinalBitmap mFinalBitmap;

    private RelativeLayout personalRl; // 个人信息
    private RelativeLayout myWalletRl; // 我的钱包
    private RelativeLayout myKqRl; // 我的考勤
    private RelativeLayout myCollectionRl; // 我的收藏
    private RelativeLayout myOrdersRl; // 我的订单
    private RelativeLayout myChildrenRl; // 我的儿童
    private RelativeLayout setRl; // 设置
    private RelativeLayout myQRCodeRl; // 我的二维码
    private RelativeLayout createSchoolRl; // 创建学校
    /**
     * Rebuilt by initPopupWindow on each avatar tap; null until the first tap.
     */
    private HomePageSelectedMenu menu;

    /**
     * MIME filter used by both gallery pick intents.
     */
    private final String IMAGE_TYPE = "image/*";

    /**
     * Gallery request code on API 19 and above, where the returned URI is resolved with
     * SystemVersionGetPicPathUtil instead of a MediaStore cursor query.
     */
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 4;

    /**
     * Captured in initViews; used as the context for the upload-success toast.
     */
    private Activity mActivity;

    /**
     * URI of the image being cropped; cropImage replaces it with the temp copy's file URI, a crop
     * result is ignored while it is null, and it is saved as "uriStr".
     */
    private Uri avatarUri;

    String saveName = "";

    /**
     * Camera output file; rebuilt from filePath if the fragment is recreated while the camera app
     * is open.
     */
    private File mTakePhotoFile;

    /**
     * True on API 19 and above; picks which gallery request code is used.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;

    /**
     * Absolute path of mTakePhotoFile, saved under "filePath" so the camera file can be rebuilt.
     */
    private String filePath;

    /**
     * Path of the avatar image: first the temp copy from cropImage, then the "crop_image" result;
     * decoded when the upload completes.
     */
    private String mPicTmpPath;

    /**
     * Obtained in initData; publishClassPhotoReq starts the upload of the cropped file.
     */
    private UploadAvatarParse mUploadAvatarParse;

    private RelativeLayout mattendance;
    private RelativeLayout mDownloadListRl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // initViews must run first, because initData writes into the text views it looks up.
        initViews(view);
        initData();
        // The camera or gallery app can cause this fragment to be recreated, and onActivityResult
        // depends on these fields, so they are restored here.
        if (savedInstanceState != null)
        {
            filePath = savedInstanceState.getString("filePath");
            if (filePath != null)
            {
                // Rebuilding the file lets the REQUEST_CODE_TAKEPHOTO branch find the photo after
                // recreation.
                mTakePhotoFile = new File(filePath);
            }
            mPicTmpPath = savedInstanceState.getString("mPicTmpPath");
            String uriStr = savedInstanceState.getString("uriStr");
            // "uriStr" is only present when avatarUri was non-null at save time.
            if (uriStr != null)
            {
                avatarUri = Uri.parse(uriStr);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            titleLayoutListener = (ITitleLayoutListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with a message that names the activity.
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleLayoutListener");
        }
    }

    @Override
    public void initViews(View view)
    {
        // Clears the flag that onClick checks before opening the picker menu.
        MyUserUtil.setUploadAvatar(false);
        // Both event ids route to update(); they are removed again in onDestroy.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadPortraitRes, this);

        EventCenter.addEventUpdateListener(Source.UPLOAD_AVATAR_PHOTO_COMPLETE, this);

        // Kept for the toast in update, which posts its UI work with runOnUiThread.
        mActivity=getActivity();

        avatarBi = (RoundImageView) view.findViewById(R.id.set_img_avater);
        userNameTv = (TextView) view.findViewById(R.id.set_user_name);
        userAccountTv = (TextView) view.findViewById(R.id.set_account_number);

        personalRl = (RelativeLayout) view.findViewById(R.id.set_photo);
        myWalletRl = (RelativeLayout) view.findViewById(R.id.rl_my_wallet);
        myKqRl = (RelativeLayout) view.findViewById(R.id.rl_my_kq);
        myCollectionRl = (RelativeLayout) view.findViewById(R.id.rl_my_collection);
        myOrdersRl = (RelativeLayout) view.findViewById(R.id.rl_my_orders);
        myChildrenRl = (RelativeLayout) view.findViewById(R.id.rl_my_children);
        setRl = (RelativeLayout) view.findViewById(R.id.rl_set);
        mattendance=(RelativeLayout) view.findViewById(R.id.set_attendance_manager);
        mDownloadListRl = (RelativeLayout) view.findViewById(R.id.rl_download_list);
        myQRCodeRl = (RelativeLayout) view.findViewById(R.id.set_my_qr_code);
        createSchoolRl = (RelativeLayout) view.findViewById(R.id.set_create_school);

        avatarBi.setOnClickListener(this);
        personalRl.setOnClickListener(this);
        myWalletRl.setOnClickListener(this);
        myKqRl.setOnClickListener(this);
        myCollectionRl.setOnClickListener(this);
        myOrdersRl.setOnClickListener(this);
        myChildrenRl.setOnClickListener(this);
        setRl.setOnClickListener(this);
        mattendance.setOnClickListener(this);

        mDownloadListRl.setOnClickListener(this);
        myQRCodeRl.setOnClickListener(this);
        createSchoolRl.setOnClickListener(this);
        // These two rows are not kept in fields; onClick handles them by id alone.
        view.findViewById(R.id.rl_my_school).setOnClickListener(this);
        view.findViewById(R.id.rl_select_school).setOnClickListener(this);

        // Built with the application context, so the loader does not hold this fragment's
        // activity.
        mFinalBitmap = HFinalBitmap.create(HFApplication.getContext());

    }

    @Override
    public void initData()
    {
        // Shared instance used later by onActivityResult to upload the cropped avatar.
        mUploadAvatarParse = UploadAvatarParse.getInstance(HFApplication.getContext());

        userNameTv.setText(MyUserUtil.getUserName());
        Log.e("账号是", "账号" + MyUserUtil.getUserName() + MyUserUtil.getAccount());
        userAccountTv.setText(MyUserUtil.getAccount());

        Log.e(TAG, MyUserUtil.getIconUrl() + " ------IconUrl");

        // Loads the avatar only after the name and account are shown.
        refreshMyinfo();
    }

    /**
     * Prefers the user's own icon URL, falls back to the roster entry for the user id in
     * GlobalVar.rosterMap, and otherwise shows the placeholder drawable.
     */
    private void refreshMyinfo()
    {
        if (!TextUtils.isEmpty(MyUserUtil.getIconUrl()))
        {
            // Converts 120 through PictureSizeUtil.getPix and requests a square image of w by w.
            int w = PictureSizeUtil.getPix(120);

            mFinalBitmap.display(avatarBi, MyUserUtil.getIconUrl(), w, w,
                ResUrlType.HEAD_PHOTO_GET, true);

        }
        else
        {
            RosterModel rosterModel = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
            if (rosterModel != null && !TextUtils.isEmpty(rosterModel.getIconUrl()))
            {
                int w = PictureSizeUtil.getPix(120);

                mFinalBitmap.display(avatarBi, rosterModel.getIconUrl(), w, w,
                    ResUrlType.HEAD_PHOTO_GET, true);

                // Copying the roster URL into MyUserUtil lets later refreshes take the first
                // branch.
                MyUserUtil.setIconUrl(rosterModel.getIconUrl());
            }
            else
            {
                // Neither source has a URL, so the upload placeholder is shown.
                avatarBi.setImageResource(R.drawable.upload_avater);
            }
        }
    }

    /**
     * The avatar either shows a loading toast while an upload is marked in progress or opens the
     * picker menu anchored at the tapped view. Every other handled id starts one activity through
     * the application context, and ids not listed do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.set_img_avater:
            {
                if (MyUserUtil.isUploadAvatar())
                {
                    // The toast is posted through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            T.showShort(HFApplication.getContext(), getString(R.string.hf_avatar_loading));

                        }
                    });
                }
                else
                {
                    // The menu is built anew on every tap before being shown.
                    initPopupWindow();
                    menu.show(v);
                }

                break;
            }

            case R.id.set_photo:
            {
                // 个人信息
                startActivity(new Intent(HFApplication.getContext(), PersonInfoActivity.class));
                break;
            }

            case R.id.rl_my_wallet:
            {
                // 我的钱包
                startActivity(new Intent(HFApplication.getContext(), MyWalletActivity.class));
                break;
            }

            case R.id.rl_my_kq:
            {
                // 我的考勤
                startActivity(new Intent(HFApplication.getContext(), MyKqCardActivity.class));
                break;
            }

            case R.id.rl_my_orders:
            {
                // 我的订单
                startActivity(new Intent(HFApplication.getContext(), MyCampaignActivity.class));

                break;
            }

            case R.id.rl_my_children:
            {
                // 我的儿童
                startActivity(new Intent(HFApplication.getContext(), MyChildrenActivity.class));
                break;
            }
            case R.id.rl_my_school:
            {
                // 我的学校
                startActivity(new Intent(HFApplication.getContext(), MySchoolActivity.class));
                break;
            }
            case R.id.rl_select_school:
            {
                // 选择幼儿园
                startActivity(new Intent(HFApplication.getContext(), LoginSelectSchoolActivity.class));
                break;
            }
            case R.id.set_attendance_manager:
            {
                // 考勤管理
                startActivity(new Intent(HFApplication.getContext(), JoinClass_Activity.class));
                break;
            }

            case R.id.rl_set:
            {
                // 设置
                startActivity(new Intent(HFApplication.getContext(), SetActivity.class));
                break;
            }

            case R.id.rl_download_list:
            {
                startActivity(new Intent(HFApplication.getContext(), DownloadListActivity.class));

                break;
            }

            case R.id.set_my_qr_code:
            {
                startActivity(new Intent(HFApplication.getContext(), MyQrCodeActivity.class));

                break;
            }

            case R.id.set_create_school:
            {
                // 跳转创建学校
                Intent intent = new Intent(HFApplication.getContext(), GreateSchool_Preapar.class);
                startActivity(intent);
                break;

            }

        }
    }

    /**
     * Handles two events. A CMD_UploadPortraitRes packet body is parsed as UploadPortraitRes and
     * shows a toast only on a true result; a false result is only logged and parse errors are
     * printed. UPLOAD_AVATAR_PHOTO_COMPLETE carries the new photo id and drives the local update.
     */
    @Override
    public void update(Event event)
    {
        switch (event.getId())
        {
            case ProtoIncPB.CMD_UploadPortraitRes:

            {
                try
                {
                    // Assumes every event with this id is a PacketEvent; any other type would
                    // throw ClassCastException.
                    PacketEvent packetEvent = (PacketEvent) event;

                    HfProtocol.UploadPortraitRes portraitRes = HfProtocol.UploadPortraitRes
                            .parseFrom(packetEvent.getPacket().getBody());
                    Log.e(TAG, "上传头像结果。。" + portraitRes.getResult());
                    if (portraitRes.getResult())
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                T.showShort(mActivity, "上传头像成功！");
                            }
                        });
                    }

                }
                catch (InvalidProtocolBufferException e)
                {
                    e.printStackTrace();
                }

                break;
            }

            case Source.UPLOAD_AVATAR_PHOTO_COMPLETE:

            {
                // The Integer is a numeric photo id despite the name. It is stored as a string and
                // parsed back in updateResourceReq; for example, 5321 becomes "5321" and then 5321
                // again.
                int url = (Integer) event.getObject();

                // Exit was blocked when picking started in takePhoto or the gallery branch; it is
                // allowed again here.
                if (!MyUserUtil.isCanExit())
                {
                    MyUserUtil.setCanExit(true);
                }
                
                // Shows the cropped local file at once on the UI thread instead of waiting for a
                // remote load.
                HFApplication.getInstance().runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        avatarBi.setImageBitmap(BitmapFactory.decodeFile(mPicTmpPath));
                        
                    }
                });

                // 更新我的数据
                MyUserUtil.setIconUrl(String.valueOf(url));

                UserModel user = new UserModel();
                user.setUserId(MyUserUtil.getUserId());
                user.setHasIcon(true);
                user.setIconUrl(String.valueOf(url));

                // 上传头像
                updateResourceReq(user);

                // Persists the new icon on the stored user record.
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUser(user);

                // Tells other listeners that the user's info changed.
                EventCenter.dispatch(new Event(Source.MY_INFO_NOTIFY));
                break;
            }

        }
    }

    /**
     * Sets up the menu actions. Camera calls takePhoto, gallery blocks exit and starts an image
     * pick, and dismiss does nothing.
     */
    private void initPopupWindow()
    {
        menu = new HomePageSelectedMenu(getActivity());
        menu.setListener(new HomePageSelectedMenu.onItemClickListener()
        {

            @Override
            public void onItemClick(int id)
            {
                switch (id)
                {
                    case R.id.ll_camera:
                    {
                        takePhoto();
                        break;
                    }
                    case R.id.ll_gallery:
                    {

                        // Exit stays blocked until the UPLOAD_AVATAR_PHOTO_COMPLETE handler allows
                        // it again.
                        MyUserUtil.setCanExit(false);
                        if (mIsKitKat)
                        {
                            // On API 19 and above, CATEGORY_OPENABLE is added and request code 4
                            // is used; older versions use code 2.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(IMAGE_TYPE);
                            startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
                        }
                        else
                        {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType(IMAGE_TYPE);
                            startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);

                        }

                        break;
                    }
                    case R.id.class_social_item_dismiss:

                        break;

                }
            }
        });

    }

    /**
     * 拍照
     */
    public void takePhoto()
    {
        try
        {
            Log.e(TAG, "shangchuan");
            // Exit stays blocked until the upload completes.
            MyUserUtil.setCanExit(false);

            // Gets a temp file from IOUtils and creates it if missing, so the camera writes into
            // an existing file.
            mTakePhotoFile = IOUtils.getCameraTempFile();
            if (!mTakePhotoFile.exists())
            {
                mTakePhotoFile.createNewFile();
            }

            // Remembered so onSaveInstanceState can keep it across recreation.
            filePath = mTakePhotoFile.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

            Uri photoUri = Uri.fromFile(mTakePhotoFile);
            if (Build.VERSION.SDK_INT >= 24)
            {
                photoUri = FileProvider.getUriForFile(HFApplication.getContext(),
                    "com.evtenor.activity.fileprovider", mTakePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        }
        catch (IOException e)
        {
            // createNewFile failed, so the user is told the camera cannot be used.
            e.printStackTrace();
            T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
        }
        catch (ActivityNotFoundException e)
        {
            // No app handles the capture intent.
            Toast.makeText(HFApplication.getContext(), R.string.msg_photo_picker_notfound,
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each request code is one step of the avatar flow. A gallery pick (2 or 4) or a photo (3)
     * ends in cropImage, which starts ClipImageActivity with code 8, and the crop result (8)
     * starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "....-1" + resultCode + "-----data===" + data);
        // Cancelled or failed results fall through without any effect.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_SELECT_PIC)
            {
                if (data == null) return;

                // Set to the picked URI, then replaced with the temp copy's URI inside cropImage.
                avatarUri = data.getData();
                Uri uri = data.getData();
                if (uri != null)
                {
                    // Queries the DATA column to turn the content URI into a file path.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor actualimagecursor = getActivity().managedQuery(avatarUri, proj, null,
                        null, null);
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String path = actualimagecursor.getString(actual_image_column_index);
                    // Both version branches crop the same way; only the cursor close below depends
                    // on the version.
                    if (Build.VERSION.SDK_INT < 14)
                    {
                        Log.e(TAG, "path===" + path);
                        mPicTmpPath = cropImage(path, avatarUri);
                        Log.e("log", path + "----url:" + avatarUri + "----" + mPicTmpPath);
                    }
                    else
                    {
                        Log.e(TAG, "path===" + path);
                        mPicTmpPath = cropImage(path, avatarUri);
                        Log.e("log", path + "----url:" + avatarUri + "----" + mPicTmpPath);
                    }
                    if (actualimagecursor != null && Build.VERSION.SDK_INT < 14)
                    {
                        actualimagecursor.close();
                    }

                }
            }
            else if (requestCode == SELECET_A_PICTURE_AFTER_KIKAT)
            {
                if (data == null) return;

                Uri uri = data.getData();
                // On API 19 and above, the helper resolves the returned URI to a file path.
                String path = SystemVersionGetPicPathUtil.getPath(getActivity()
                        .getApplicationContext(), uri);
                Log.e(TAG, "path===" + path);
                // Parsing a plain path gives a URI without a scheme; it only has to be non-null
                // until cropImage replaces it.
                avatarUri = Uri.parse(path);
                mPicTmpPath = cropImage(path, avatarUri);
                Log.e("log", path + "----url:----" + mPicTmpPath);
            }
            else if (requestCode == REQUEST_CODE_TAKEPHOTO)
            {
                // mTakePhotoFile is set by takePhoto or restored from saved state. If it is null, the
                // user is told the camera is unavailable instead of cropping a missing file.
                if (mTakePhotoFile == null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
                        }
                    });
                    return;
                }
                // Uses the file the camera wrote into through EXTRA_OUTPUT.
                String path = mTakePhotoFile.getAbsolutePath();
                if (!TextUtils.isEmpty(path))
                {
                    avatarUri = Uri.parse(path);

                    mPicTmpPath = cropImage(path, avatarUri);

                    Log.e("picPaths", "" + mPicTmpPath);
                }
            }
            else if (requestCode == REQUEST_CODE_CROP_PIC)
            {
                Log.e(TAG, "" + mPicTmpPath);
                // avatarUri is set by the gallery or camera branches or restored from saved state. A crop
                // result that arrives without one of those steps is ignored.
                if (avatarUri == null)
                {
                    return;
                }
                // ClipImageActivity returns the cropped file's path in "crop_image"; it replaces
                // the temp copy's path, so the complete handler shows the cropped image.
                mPicTmpPath = data.getStringExtra("crop_image");
                // HEAD_PORTRAIT's value marks this upload as a portrait.
                mUploadAvatarParse.publishClassPhotoReq(mPicTmpPath,
                    UploadFileResType.HEAD_PORTRAIT.value());
            }

        }
    }

    /**
     * Passes the source path under the "path" extra and waits for the result under
     * REQUEST_CODE_CROP_PIC.
     */
    private void startCropImageActivity(String path)
    {
        Intent intent = new Intent(getActivity(), ClipImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }

    /**
     * Reads the image bounds, copies the source into a fresh camera temp file, points avatarUri at
     * that copy and starts the cropper on the source path. It returns the copy's path, which
     * callers store in mPicTmpPath.
     */
    private String cropImage(String path, Uri uri)
    {
        File file = IOUtils.getCameraTempFile();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight without
        // loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int min = Math.min(options.outWidth, options.outHeight);

        FileUtil.copy(new File(path), file);

        avatarUri = Uri.fromFile(file);
        startCropImageActivity(path);

        return file.getAbsolutePath();

    }

    /**
     * 上传头像
     * 
     * @param user
     */
    public void updateResourceReq(UserModel user)
    {
        // The user's icon URL must hold a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        HfProtocol.UploadPortraitReq.Builder builder = HfProtocol.UploadPortraitReq.newBuilder();
        builder.setUserId(user.getUserId());
        int id = Integer.parseInt(user.getIconUrl());
        builder.setPhotoId(id);
        // The serialized request is wrapped in a Packet tagged CMD_UploadPortraitReq and
        // dispatched through EventCenter.
        Packet packet = new Packet(ProtoIncPB.CMD_UploadPortraitReq);

        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));

    }

    /**
     * The keys "filePath", "mPicTmpPath" and "uriStr" must match those read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        outState.putInt("myUserId", MyUserUtil.getUserId());
        outState.putBoolean("isCanExit", MyUserUtil.isCanExit());
        outState.putString("mPicTmpPath", mPicTmpPath);
        if (avatarUri != null)
        {
            outState.putString("uriStr", avatarUri.toString());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Matches the registrations in initViews, so EventCenter stops calling this fragment once
        // it is destroyed.
        EventCenter.removeListener(ProtoIncPB.CMD_UploadPortraitRes, this);

        EventCenter.removeListener(Source.UPLOAD_AVATAR_PHOTO_COMPLETE, this);

    }
}
