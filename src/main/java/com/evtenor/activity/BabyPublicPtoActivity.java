/*
 * Lets the user compose a baby-photo post. Photos arrive through the "imgList" intent extra or
 * later batches passed to saveImagePath, are shown in a grid and get scaled copies made.
 * Publishing stores one local record per photo before handing the records to BabyMonthActivity.
 * Four lists share the state: imageList is the batch being processed, smallList backs the grid,
 * and loaclUrlList and publicPhotoList hold originals and their scaled copies at matching indices.
 * Deletions arrive as DELETE_PUBLIC_PHOTO events, with the listener registered in initData and
 * removed in onDestroy, and MyUserUtil's photo count follows the size of smallList.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.adapter.PictureGridAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.PublishBabyPhotoParse;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.ToggleButton;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;
import com.evtenor.view.selectimg.CutImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implements EventUpdateListener so that a delete request raised from the grid reaches update
 * through EventCenter.
 */
public class BabyPublicPtoActivity extends CutImageActivity implements EventUpdateListener{
    private String TAG = this.getClass().getSimpleName();

    //发表动态  1 ---- 联系人
    public static int IS_FROM_CONTANT = 1;

    //发表动态  2 ---- 宝宝周月
    public static int IS_FROM_BABYPUBLIC = 2;

    /**
     * A third origin value, following the two codes above.
     */
    public static int IS_FROM_BABYFRAGMENT = 3;

    private ToggleButton toggleBtn; //原图开关

    private String mDesc;

    private TextView tv_num;

    /**
     * Holds only the batch still waiting for thumbnails; saveImagePath clears it for each new
     * selection, so unlike smallList it does not accumulate across batches.
     */
    private  List<String> imageList = new ArrayList<String>();

    /**
     * Backs the grid adapter and grows across batches; it shrinks when a thumbnail fails or a
     * delete event arrives, and each change is mirrored into MyUserUtil.setPhotoCounts.
     */
    private List<String> smallList = new ArrayList<String>();//小图

    private Context mContext = this;

    private EditText mContentEtx;

    private GridView mGridView;

    private PictureGridAdapter mAdapter;

    private HomePageSelectedMenu menu;

    private BabyPhotoInfoDao mPtoInfoDao;

    private BabyMonthDao mBabyMonthDao;

    /**
     * Static and assigned in initData, so it is null until initData has run.
     */
    public static  InputMethodManager mInputManager;

    private CustomProgressDialog mProgressDialog;

    private PublishBabyPhotoParse mPublishBabyPhotoParse;//宝宝发照片

    private RelativeLayout mRelSum;

    private static final String MODEL = "model";

    /**
     * Thumbnail paths returned by CommonUtils.resizeAndSaveImg; publishing requires at least one,
     * and this is the list handed to ShowPhotosActivity.
     */
    private List<String> publicPhotoList=new ArrayList<>();

    /**
     * Original paths whose thumbnail succeeded, kept at the same index as their thumbnail in
     * publicPhotoList.
     */
    private List<String> loaclUrlList=new ArrayList<>();

    /**
     * Driven by the toggle; when true, publicPhotos records the original path as each photo's
     * upload URL instead of the thumbnail.
     */
    private boolean original=false;

    /**
     * Intent extra key under which publicPhotos passes IS_FROM_BABYPUBLIC to BabyMonthActivity.
     */
    public static String FROM_WHERE = "from_where_baby";

    @Override
    public int layoutResID() {
        return R.layout.baby_send_publish;
    }

    @Override
    public void initView() {

        // Both DAOs are used by publicPhotos and the upload callback, so they must exist before
        // any publish or upload.
        mPtoInfoDao = DaoFactory.getBabyPhoto(this);

        mBabyMonthDao = DaoFactory.getBabyMonthDao(this);

        mGridView = (GridView) findViewById(R.id.class_send_publish_gridView);//发布的图片

        toggleBtn = (ToggleButton) findViewById(R.id.toggle_btn); //原图

        mRelSum= (RelativeLayout) findViewById(R.id.class_publish_rel);

        mContentEtx = (EditText) findViewById(R.id.class_pulibc_editText_intro);

        setTitleText(getString(R.string.home_page_title_baby));

        initPopupWindow();

        // The adapter starts on imageList but is switched to smallList in initData and
        // saveImagePath, and smallList is the list later edits go through.
        mAdapter=new PictureGridAdapter(this);

        mAdapter.setImageArray(imageList);

        mGridView.setAdapter(mAdapter);

        mContentEtx.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void initData() {

        mPublishBabyPhotoParse = PublishBabyPhotoParse.getInstance(this);

        // 42: 删除网格中的照片
        EventCenter.addEventUpdateListener(Source.DELETE_PUBLIC_PHOTO, this);

        if (getIntent() != null) {
            // Both lists start with the same paths, so grid position i and the later thumbnail
            // index i refer to the same photo.
            ArrayList<String> stringArrayListExtra = getIntent().getStringArrayListExtra("imgList");

            imageList.addAll(stringArrayListExtra);
            smallList.addAll(stringArrayListExtra);
            mAdapter.setImageArray(smallList);
            mAdapter.notifyDataSetChanged();

        }
        MyUserUtil.setPhotoCounts(smallList.size());
        //检察是否有缩略图生成，生成的返回值保存在大图相同位置，方便查找
        resizeImageList();

        // Needed by the grid click handler to hide the keyboard before the popup menu opens.
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //显示PopupWindow
                Log.e("TAG", "position===" + i + "smallList.size()===" + smallList.size());
                // A tap on the position just past the last photo opens the add-photo menu; any
                // smaller position previews a photo.
                if(i == smallList.size()){
                    mInputManager.hideSoftInputFromWindow(mContentEtx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    menu.show(view);
                }else{
                    // Thumbnails are produced in resizeImageList after the grid is filled. Until
                    // the tapped photo's thumbnail exists, tapping it does nothing.
                    if(i >= publicPhotoList.size()){
                        return;
                    }else{
                        Intent intent = new Intent(BabyPublicPtoActivity.this, ShowPhotosActivity.class);
                        intent.putExtra("position", i);
                        intent.putExtra("selectedImage", (Serializable) publicPhotoList);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        getRightTvLin(getString(R.string.class_public_title_public), 17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is read and trimmed when publish is pressed, so later edits do
                // not affect the stored records.
                mDesc  = mContentEtx.getText().toString().trim();

                // Counts thumbnails rather than grid entries, so publishing is refused while no
                // thumbnail has been produced yet.
                if(publicPhotoList.size()>0){
                    publicPhotos();
                }else{
                    T.showShort(mContext, R.string.class_pic_cannot_null);
                }
            }
        });

        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                original=on;
                Log.e(TAG,"original===="+ original);
            }
        });
    }

    /**
     * 调整图片集合,显示缩略图
     */
    public synchronized void resizeImageList () {

        // doInBackground returns imageList unchanged, so every resize runs in onPostExecute on the
        // main thread; that is also where the shared lists and the adapter are modified.
        new AsyncTask<String, Integer, List<String>>() {
            protected List<String> doInBackground(String[] params) {
                return imageList;
            }

            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                if (result == null) return;

                for (String picPathsTakeNO : result) {
                    Log.e("picPathsTakeNO", picPathsTakeNO + "");

                    String sPath = CommonUtils.resizeAndSaveImg(mContext, picPathsTakeNO);

                    // loaclUrlList and publicPhotoList are appended together, skipping empty
                    // paths. publicPhotos and update pair them by index, so they must stay
                    // the same length.
                    if(!TextUtils.isEmpty(picPathsTakeNO) && !TextUtils.isEmpty(sPath)){
                        loaclUrlList.add(picPathsTakeNO);
                        publicPhotoList.add(sPath);
                    } else if (loaclUrlList.size() < smallList.size()) {
                        smallList.remove(loaclUrlList.size());
                        MyUserUtil.setPhotoCounts(smallList.size());
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        }.execute();
    }

    private void publicPhotos(){

        List<BabyPhotoInfoModel> list=new ArrayList<>();

        // Both branches build the same record and differ only in the upload URL: the original path
        // when the toggle is on, otherwise the thumbnail. The original branch loops over
        // loaclUrlList, which has the same length as publicPhotoList.
        if(original){
            for(int i=0;i<loaclUrlList.size();i++){

                BabyPhotoInfoModel model=new BabyPhotoInfoModel();

                // The timestamp is taken anew for each photo, and year and month come from that
                // same value, so a record's fields always agree with each other.
                long millis = System.currentTimeMillis();

                int year = HFTimeUtil.getYear(millis);
                int month=HFTimeUtil.getMonth(millis);
                model.setPhotoTime(millis);
                // The stored month is one more than HFTimeUtil.getMonth returns; if it returns 4,
                // the record holds 5.
                model.setMonth(month+1);
                Log.e(TAG,model.getMonth()+"月份！"+month);

                model.setYear(year);

                model.setComment(mDesc);

                model.setLocalUrl(publicPhotoList.get(i));

                model.setUploadUrl(loaclUrlList.get(i));

                model.setPhotState(PhotoState.SENDING.value());

                // addPhoto returns a long row id, which is narrowed to int and written back so
                // that later updates can find this record.
                int id2 = (int) mPtoInfoDao.addPhoto(model);

                model.setId(id2);

                list.add(model);
            }

        }else {
            for(int i=0;i<publicPhotoList.size();i++){

                BabyPhotoInfoModel model=new BabyPhotoInfoModel();

                long millis = System.currentTimeMillis();

                int year = HFTimeUtil.getYear(millis);

                int month=HFTimeUtil.getMonth(millis);
                model.setPhotoTime(millis);
                model.setMonth(month+1);
                Log.e(TAG,model.getMonth()+"月份！"+month);

                model.setYear(year);

                model.setComment(mDesc);

                model.setLocalUrl(publicPhotoList.get(i));

                model.setUploadUrl(publicPhotoList.get(i));

                model.setPhotState(PhotoState.SENDING.value());

                int id1 = (int) mPtoInfoDao.addPhoto(model);

                model.setId(id1);

                list.add(model);
            }

        }

        // A guide flag of 1 is cleared in both MyUserUtil and the user table, so it is done only
        // on the first publish.
        if(MyUserUtil.getBabyGuide()==1){
            MyUserUtil.setBabyGuide(0);

            UserModel model= new UserModel();

            model.setUserId(MyUserUtil.getUserId());

            model.setBabyGuide(0);

            AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateBabyGuide(model);
        }

                // Sends the publish request, then opens BabyMonthActivity with the saved records,
                // each carrying its database id, and removes this screen.
                mPublishBabyPhotoParse.publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value());
                Intent intent = new Intent(this, BabyMonthActivity.class);
                intent.putExtra("modelList", (Serializable) list);
                intent.putExtra(FROM_WHERE, IS_FROM_BABYPUBLIC);

        startActivity(intent);
        CommonActivityManager.getActivityManager().popActivity(this);
    }

    /**
     * Uploads one file for a saved record. The record id goes out as content_id, and the server's
     * reply is used to attach a resource id to the record and to the month cover.
     */
    private void upLoadImg(final BabyPhotoInfoModel model,String localUrl) {
        try {
            AjaxParams params = new AjaxParams();
            params.put("content_id", String.valueOf(model.getId()));
            String extentionName = HFUtil.getExtensionName(localUrl);
            params.put("r_format", extentionName);
            File localFile = new File(localUrl);
            // Adding the File to the params is what can throw FileNotFoundException; it is only
            // logged, and no upload starts.
            params.put("fils[]", localFile);
            Log.e(TAG,localUrl+"....");
            HfFileStorage.upLoadFile(ResUrlType.BABY_PUT, params, new HfFileStorage.UploadStatusListener() {

                @Override
                public void onFailed(String arg0) {

                    Log.e(TAG, "上传照片失败！");
                    T.showShort(mContext, "上传失败！");
                }

                @Override
                public void onCompleted(String response) {
                    Log.e(TAG, "上传照片成功！"+response);

                    try {
                        // The response must carry content_id (the record id sent) and resource_id.
                        // A missing key or non-numeric value is caught below, so the record keeps
                        // no photo id.
                        JSONObject obj = new JSONObject(response);
                        String content_id=obj.getString("content_id");
                        String resouce_id=obj.getString("resource_id");
                        BabyPhotoInfoModel photoModel = new BabyPhotoInfoModel();
                        photoModel.setId(Integer.parseInt(content_id));
                        photoModel.setPhotoId(Integer.parseInt(resouce_id));
                        mPtoInfoDao.updatePtoIdAndState(photoModel);

                        // Uses the new resource as the cover of the photo's year and month, taken
                        // from the record built in publicPhotos.
                        BabyMonthModel model1=new BabyMonthModel();
                        model1.setCoverPhotoId(Integer.parseInt(resouce_id));
                        Log.e(TAG,model.getMonth()+"月份！");
                        model1.setMonth(model.getMonth());
                        model1.setYear(model.getYear());
                        mBabyMonthDao.updateAndAddMonth(model1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //设置PopupWindow
    private void initPopupWindow() {

        // The camera and gallery items start capture or picking, and the dismiss item does nothing
        // beyond closing the menu.
        menu = new HomePageSelectedMenu(this);

        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
            @Override
            public void onItemClick(int id) {
                switch (id) {

                    case R.id.ll_camera:

                        takePhoto();
                        break;

                    case R.id.ll_gallery:

                        seleteLocationPhoto();
                        break;

                    case R.id.class_social_item_dismiss:

                        break;
                }
            }
        });
    }

    @Override
    public void saveImagePath(List<String> strings) {
        Log.e("(List<String> list", strings.get(0)+ "");

        // imageList is replaced while smallList is appended, so only the new batch is resized, and
        // the grid keeps earlier photos.
        imageList.clear();

        imageList.addAll(strings);

        smallList.addAll(strings);

        MyUserUtil.setPhotoCounts(smallList.size());

        mAdapter.setImageArray(smallList);
        mAdapter.notifyDataSetChanged();

        // Caps the batch at nine by removing from the end; with 12 selected, num is 3 and three
        // passes leave nine paths in imageList.
        if(imageList.size()>9){
            T.showShort(mContext, R.string.toast_select_picture);
            int num=imageList.size()-9;
            for(int i=0;i<num;i++){
                Log.e(TAG, "imageList" + imageList.size());
                imageList.remove(imageList.size() - 1);
                smallList.remove(imageList.size() - 1);
            }
        }
        // Thumbnails for the new batch are appended after those already in publicPhotoList,
        // keeping the index alignment with smallList.
        resizeImageList();
    }

    private void savePhotoToPictorialReq(int resourceId, String desc) {
        // Builds a protobuf request with the user id, photo id and comment, wraps its bytes in a
        // Packet tagged CMD_SavePhotoToPictorialReq, and sends it through EventCenter for
        // delivery.
        HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        Log.e(TAG,MyUserUtil.getUserId()+"photoId"+resourceId+"描述"+desc);
        builder.setPhotoId(resourceId);
        builder.setComment(desc);
        Packet p = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }

    @Override
    public void update(Event event) {
        if (event.getId() == Source.DELETE_PUBLIC_PHOTO) {
            // The event object is the grid position to delete and is expected to be an Integer; it
            // indexes smallList and publicPhotoList alike.
            final int position = (Integer) event.getObject();
            // Runs on the UI thread because it modifies the list backing the adapter before
            // notifying it.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    smallList.remove(position);

                    MyUserUtil.setPhotoCounts(smallList.size());

                    publicPhotoList.remove(position);

                    mAdapter.notifyDataSetChanged();

                    // loaclUrlList is checked first because removing from an empty list at any
                    // index would throw.
                    if(loaclUrlList.size()!=0){
                        loaclUrlList.remove(position);
                    }
                }
            });
        }
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here: it asks for confirmation, and confirming discards
        // every list and the temporary photo files before closing. The method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否要放弃当前编辑?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    imageList.clear();

                    smallList.clear();

                    publicPhotoList.clear();

                    loaclUrlList.clear();

                    IOUtils.clearPublicPhotosFiles();

                    CommonActivityManager.getActivityManager().popActivity(BabyPublicPtoActivity.this);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });
            builder.create().show();
        }
        return false;
    }


    /**
     * 编辑框监听
     */
    TextWatcher mTextWatcher=new TextWatcher() {

        // Upper bound on the description length in characters.
        private int maxLen = 1000;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            Editable editable = mContentEtx.getText();
            int len = editable.length();

            // Pasting 30 characters into 990 gives 1020; the text is cut to the first 1000, and a
            // cursor at 1020 is clamped to 1000.
            if (len > maxLen)
            {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,maxLen);
                // setText calls this watcher again, but the new length equals maxLen, so the check
                // fails and the nested call stops.
                mContentEtx.setText(newStr);
                editable = mContentEtx.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires whenever the text is exactly at the limit, including right after the
            // truncation above.
            if (s.length() == maxLen) {

                T.showShort(mContext, "照片描述最多为1000字");
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared photo count and drops the listener registered in initData, so delete
        // events no longer reach this destroyed screen.
        MyUserUtil.setPhotoCounts(0);
        EventCenter.removeListener(Source.DELETE_PUBLIC_PHOTO,this);
    }

}
