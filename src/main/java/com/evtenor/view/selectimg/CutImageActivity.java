/*
 * Base activity that lets a subclass get image paths from an in-app multi-choice picker or the
 * system camera, then hands them to the abstract saveImagePath. seleteLocationPhoto and takePhoto
 * each check a permission first. If it is missing on Android M or later they request it, and
 * onRequestPermissionsResult rechecks it and calls the same method again. takePhoto creates a temp
 * file and records its path, and onSaveInstanceState and onCreate carry that path and the user id
 * across recreation so onActivityResult can still find the photo. MyUserUtil's exit flag is off
 * while the camera is open and back on once a result arrives.
 */
package com.evtenor.view.selectimg;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.webView4H5.PermissionUtil;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CutImageActivity extends HFBaseActivity {

    /**
     * Request codes for startActivityForResult. The P_CODE values are the permission request codes
     * matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SELECT_PIC = 2;
    private static final int REQUEST_CODE_TAKEPHOTO = 3;
    private static final int REQUEST_CODE = 0;
    private static final int P_CODE_SELECT_PIC = 102;
    private static final int P_CODE_TAKEPHOTO = 103;


    private File mTakePhotoFile;
    private Context mContext = this;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera target path, since the system may destroy this activity while
            // the camera app is in front.
            filePath = savedInstanceState.getString("filePath");
            if (!TextUtils.isEmpty(filePath)) {
                mTakePhotoFile = new File(filePath);
            }
            // A saved id of 0 means no user, so user info is reloaded only for a nonzero id.
            int id = savedInstanceState.getInt("myUserId");
            if (id != 0) {
                MyUserUtil.getUserInfo(id);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not read here. The needed permission is rechecked before calling the handler.
        switch (requestCode) {
            case P_CODE_SELECT_PIC:
                if (PermissionUtil.isPermissionValid(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    seleteLocationPhoto();
                }
                break;
            case P_CODE_TAKEPHOTO:
                if (PermissionUtil.isPermissionValid(this, Manifest.permission.CAMERA)) {
                    takePhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开相册
     */
    public void seleteLocationPhoto() {
        if (!PermissionUtil.isPermissionValid(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // On M and later, the camera and both storage permissions are requested in one prompt
            // under P_CODE_SELECT_PIC. Below M there are no runtime requests, so only a toast is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                PermissionUtil.requestPermissions(this, P_CODE_SELECT_PIC, permissions);
            } else {
                T.showShort(this, "");
            }
            return;
        }
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        // Opens the picker in multi-choice mode. Its result comes back in onActivityResult as the
        // "img_list" string list.
        intent.putExtra(MediaChooserUtil.SELECT_TYPE, MediaChooserUtil.SELECT_TYPE_MUTI_CHOICE);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
    }


    /**
     * 拍照
     */
    public void takePhoto() {
        if (!PermissionUtil.isPermissionValid(this, Manifest.permission.CAMERA)) {
            // Same prompt, but under P_CODE_TAKEPHOTO, so a grant leads back into takePhoto.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                PermissionUtil.requestPermissions(this, P_CODE_TAKEPHOTO, permissions);
            } else {
                T.showShort(this, "");
            }
            return;
        }
        try {
            // Back-key exit is turned off while the camera is open. onActivityResult and the catch
            // below turn it back on.
            MyUserUtil.setCanExit(false);
            mTakePhotoFile = IOUtils.getCameraTempFile();
            if (!mTakePhotoFile.exists()) {
                Log.e("CutImageAc", "!mTakePhotoFile.exists()");
                try {
                    // A failure to create the file is only logged, and the capture intent is still
                    // sent with this path.
                    mTakePhotoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("CutImageAc", IOUtils.ExistSDCard() + "SD卡");
            if (mTakePhotoFile == null) {
                Log.e("CutImageAc", "mTakePhotoFile==null11");
            }

            // filePath mirrors the target path so onSaveInstanceState can persist it.
            filePath = mTakePhotoFile.getAbsolutePath();
            Intent mediaCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoUri = FileProvider.getUriForFile(HFApplication.getContext(), "com.evtenor.activity.fileprovider", mTakePhotoFile);//通过FileProvider创建一个content类型的Uri（android 7.0需要，这样的话可以把FileProvider授信的URL，把这个URL提供给需要使用的app，即可根据这个URL获取FileProvider共享的数据）
                mediaCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//直接将拍取的照片存入设置好的目录中
            } else {
                mediaCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile)); //直接将拍取的照片存入设置好的目录中
            }
            startActivityForResult(mediaCapture, REQUEST_CODE_TAKEPHOTO);
        } catch (ActivityNotFoundException e) {
            MyUserUtil.setCanExit(true);
            Toast.makeText(mContext, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 接收拍照或选择照片后的通知
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1 for REQUEST_CODE finishes the activity, but the method keeps running. Since
        // 1 is RESULT_FIRST_USER and not RESULT_OK (-1), the next check returns.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
        Log.e("onActivityResult", "收到返回");
        // Any cancelled or failed result, from either request, restores back-key exit and stops
        // here.
        if (resultCode != Activity.RESULT_OK) {
            if (!MyUserUtil.isCanExit()) {
                MyUserUtil.setCanExit(true);//返回键可以使用
            }
            return;
        }

        if (requestCode == REQUEST_CODE_SELECT_PIC) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<String> imgList = bundle.getStringArrayList("img_list");
                    Log.e("this", (imgList != null ? imgList.size() : 0) + "=qq");
                    // Only a non-empty list is passed on, so saveImagePath never gets an empty
                    // pick.
                    if (imgList != null && imgList.size() > 0) {
                        Log.e("onActivityResult", "收到返回");
                        saveImagePath(imgList);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
            if (!MyUserUtil.isCanExit()) {
                MyUserUtil.setCanExit(true);//返回键可以使用
            }
            // Stays null if the activity was recreated without a saved path, in which case a
            // message is shown instead.
            if (mTakePhotoFile == null) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
                    }
                });
                return;
            }
            String picPaths = mTakePhotoFile.getAbsolutePath();
            Log.e("picPaths", picPaths + "");
            if (picPaths == null || TextUtils.isEmpty(picPaths)) {
                return;
            }
            BitmapFactory.decodeFile(picPaths, null);
            List<String> imgList = new ArrayList<>();
            // The photo path is wrapped in a one-item list, so subclasses handle picks and photos
            // through the same method.
            imgList.add(picPaths);

            saveImagePath(imgList);

        }
    }


    /**
     * Called for each successful pick or photo with one or more absolute file paths.
     */
    public abstract void saveImagePath(List<String> imgPaths);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        // The user id is saved alongside the path so onCreate can reload user info after
        // recreation.
        outState.putInt("myUserId", MyUserUtil.getUserId());
    }
}
