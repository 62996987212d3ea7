/*
 * Lets the user build a class photo post by choosing a school and then a class, adding photos from
 * the gallery or camera, writing a description of at most 1000 characters, and publishing. Chosen
 * paths come from saveImagePath or the "imgList" intent extra and go into imageList and the grid's
 * smallList. resizeImageList then stores each original in loaclUrlList and its resized copy in
 * publicPhotoList, and these lists are kept aligned by index for the delete handler and the
 * publish loop. Publishing writes one batch row and one photo row per image through the DAOs,
 * hands the batch to PublishClassPtoParse, broadcasts CLASS_BATCH_PUBLIC_ADD and closes the
 * screen.
 */
package com.evtenor.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.PictureGridAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SchoolListDao;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ClassPublicPtoParse;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.ToggleButton;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;
import com.evtenor.view.selectimg.CutImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description (班级发表, 用于展示需要发送的照片, 并弹出发布照片框)
 */
public class ClassPublicPtoActivity extends CutImageActivity implements EventUpdateListener {
    
    private final String TAG = ClassPublicPtoActivity.class.getSimpleName();
    private Activity mContext = this;    
    private GridView mGridView;
    /**
     * Holds only the paths from the most recent pick, because saveImagePath clears it first;
     * resizeImageList compresses exactly these paths.
     */
    private List<String> imageList = new ArrayList<>();
    /** 展示图片GridView的adapter */
    private PictureGridAdapter mAdapter;
    /**
     * Every thumbnail currently in the grid, added to across picks. Its size feeds the MyUserUtil
     * photo count and marks which grid position is the add cell.
     */
    private List<String> smallList = new ArrayList<>();
    /** 照片实体本地类 */
    private List<ClassPhotoModel> mBatchList = new ArrayList<>();
    /**
     * Static, and assigned in initData; the grid click listener uses it to hide the keyboard
     * before showing the add menu.
     */
    public static InputMethodManager mInputManager;
    private String mContent;
    private EditText mContentEtx;
    private HomePageSelectedMenu menu;
    //压缩后的图片地址集合
    private List<String> publicPhotoList = new ArrayList<>();
    /**
     * Original paths whose resize succeeded, kept index-aligned with publicPhotoList. When
     * original is on, these are the upload paths.
     */
    private List<String> loaclUrlList = new ArrayList<>();
    private ClassPublicPtoParse mPublicParse;
    private PublishClassPtoParse mPublishParse;
    //实体类查询
    private ClassPhotoDao mPtoDao;
    private ClassBatchDao mClassBatchDao;
    /**
     * Request codes for the class and school selection screens; onActivityResult tells the two
     * results apart by these values.
     */
    private int REQUEST_CLASS_CODE = 10;
    private int REQUEST_SCHOOL_CODE = 20;
    private TextView mSelectSchool;
    private TextView mSelectClass;
    /**
     * A school must be set before the class screen can open, and choosing a new school resets
     * classModel to null.
     */
    private ContactSchoolModel schoolModel;
    private ContactClassModel classModel;
    private SchoolListModel mSchoolListModel;
    private SchoolListDao mSchoolListDao;
    /**
     * Set by the toggle. When true, each photo row uploads the original file while keeping the
     * resized file as its local path.
     */
    private boolean original = false;
    private ToggleButton toggleBtn;


    /**
     * Finds the views, wires both selectors and creates the grid adapter. It also registers for
     * DELETE_PUBLIC_PHOTO, which onDestroy removes again. initData uses mAdapter and toggleBtn, so
     * this method must run before it.
     */
    @Override
    public void initView() {

        mSchoolListDao = DaoFactory.getSchoolListDao(this);
        EventCenter.addEventUpdateListener(Source.DELETE_PUBLIC_PHOTO, this);
        mGridView = (GridView) findViewById(R.id.class_send_publish_gridView);
        mContentEtx = (EditText) findViewById(R.id.class_pulibc_editText_intro);
        toggleBtn = (ToggleButton) findViewById(R.id.toggle_btn);
        mSelectSchool = (TextView) findViewById(R.id.tv_select_school);
        mSelectSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassPublicPtoActivity.this,SelectSchoolActivity.class);
                intent.putExtra("fromWhere",GlobalVar.PUBLIC_PHOTO_GET_SCHOOL_LIST);
                startActivityForResult(intent,REQUEST_SCHOOL_CODE);
            }
        });
        mSelectClass = (TextView) findViewById(R.id.textview);
        mSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Classes are looked up per school, so the class screen receives the chosen
                // school's id and cannot open without one.
                if(schoolModel==null){
                    T.showShort(mContext,R.string.select_send_school);
                    return;
                }
                Intent intent = new Intent(ClassPublicPtoActivity.this,SelectClassActivity.class);
                intent.putExtra("schoolId",schoolModel.getSchoolId());
                startActivityForResult(intent,REQUEST_CLASS_CODE);
            }
        });
        setTextCountLimit();

        setTitleText(getString(R.string.home_page_title_class));
        initPopupWindow();
        mAdapter = new PictureGridAdapter(this);
        mAdapter.setImageArray(smallList);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

        // The photo and batch DAOs are taken from the publish parser, so rows are written through
        // the same DAO objects that the parser holds.
        mPublicParse = ClassPublicPtoParse.getInstance(this);
        mPublishParse = PublishClassPtoParse.getInstance(this);
        mPtoDao = mPublishParse.getPtoDao();
        mClassBatchDao = mPublishParse.getClassBatchDao();
        //选择图片后跳转回该界面
        if (getIntent() != null) {
            // A caller that already has photos can pass them as "imgList". They fill both the grid
            // list and the list to compress, so they are resized like a normal pick.
            ArrayList<String> imgList = getIntent().getStringArrayListExtra("imgList");
            if (imgList != null) {
                smallList.addAll(imgList);
                imageList.addAll(imgList);
                mAdapter.setImageArray(smallList);
                mAdapter.notifyDataSetChanged();
            }
        }
        MyUserUtil.setPhotoCounts(smallList.size());
        //压缩本地照片
        resizeImageList();
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mGridView.setOnItemClickListener(new PtoItemClickListener());


        //右侧按钮（发布）对应事件响应
        getRightTvLin("发布", 17f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent = mContentEtx.getText().toString();
                if (schoolModel == null) {
                    T.showShort(mContext, R.string.select_send_school);
                    return;
                }

                if(classModel==null){
                    T.showShort(mContext,R.string.select_send_class);
                    return;
                }
                if (publicPhotoList.size() > 0) {
                    Log.e(TAG,"选择发送的班级是" + classModel.getClassName()+schoolModel.getSchoolName());
                    publicPtos();

                } else {
                    T.showShort(mContext,R.string.class_pic_cannot_null);
                    smallList.clear();
                    MyUserUtil.setPhotoCounts(smallList.size());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        //点击是否要同时发布原图
        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                original = on;
                Log.e(TAG,"original===="+original);
            }
        });

    }

    //删除待发布照片的事件
    @Override
    public void update(final Event event) {
        // The event carries the tapped grid position as an Integer. Removal is posted to the UI
        // thread so the list edits and notifyDataSetChanged happen there.
        if (event.getId() == Source.DELETE_PUBLIC_PHOTO) {
            final int position = (Integer) event.getObject();
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each non-empty list loses the same index, which relies on the lists still
                    // being aligned. For example, deleting position 1 of three photos drops the
                    // second entry from all three lists. The size checks skip a list that is still
                    // empty, such as publicPhotoList before any resize result exists.
                    if (smallList.size() != 0) {
                        smallList.remove(position);
                    }
                    //设置选择照片的数量
                    MyUserUtil.setPhotoCounts(smallList.size());
                    if (publicPhotoList.size() != 0) {
                        publicPhotoList.remove(position);
                    }
                    if (loaclUrlList.size() != 0) {
                        loaclUrlList.remove(position);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });


        }


    }
    /**
     * 发表照片功能
     */
    private void publicPtos() {
        // An empty description stops publishing with a toast. Otherwise a single timestamp is
        // shared by the batch row and every photo row.
        if (!TextUtils.isEmpty(mContent)) {

            long senderTime = System.currentTimeMillis();
            //下面的内容生成一个封装的实体类，包含上传的照片的描述(进行上传)
            ClassBatchModel batch = new ClassBatchModel();
            batch.setDescription(mContent);
            batch.setSenderId(MyUserUtil.getUserId());
            //classId应该随着用户点击发送图片的按钮时随时替换
            batch.setClassId(classModel.getClassId());
            batch.setBatchTime(String.valueOf(senderTime));
            batch.setSenderName(MyUserUtil.getUserName());
            batch.setSenderIconUri(MyUserUtil.getIconUrl());
            batch.setClassName(classModel.getClassName());
            batch.setSchoolName(schoolModel.getSchoolName());
            //正在发送
            batch.setSendState(2);
            //写入本地批次表
            long classBatchID = mClassBatchDao.addClassBatch(batch);
            // The id returned by the batch insert is kept on the batch and set as the foreign key
            // of each photo row below.
            batch.setId(classBatchID);


            // Original mode walks loaclUrlList by index and reads publicPhotoList at the same
            // index, so both lists must be the same length. For two photos, row 0 gets resized
            // path 0 as its local url and original path 0 as its upload url.
            if(original){
                for (int i = 0; i < loaclUrlList.size(); i++) {
                    ClassPhotoModel classPhoto = new ClassPhotoModel();
                    classPhoto.setSenderTime(String.valueOf(senderTime));
                    //将压缩后的图片的地址保存到这里
                    classPhoto.setLocalUrl(publicPhotoList.get(i));
                    classPhoto.setUploadUrl(loaclUrlList.get(i));
                    //关联Batch表中的id
                    classPhoto.setNativeClassBatchId(classBatchID);
                    classPhoto.setSendState(PhotoState.SENDING.value());
                    // The id returned by updateAndAddPhoto is copied onto the model before the
                    // model joins mBatchList.
                    long photoId = mPtoDao.updateAndAddPhoto(classPhoto);
                    Log.e(TAG,"存入时的ID为==="+photoId);
                    classPhoto.setId(photoId);
                    mBatchList.add(classPhoto);
                }
            }else{
                // Without original mode, the resized file serves as both the local path and the
                // upload path.
                for (String smallPic : publicPhotoList) {
                    ClassPhotoModel classPhoto = new ClassPhotoModel();
                    classPhoto.setSenderTime(String.valueOf(senderTime));
                    //压缩后的图片地址
                    classPhoto.setLocalUrl(smallPic);
                    classPhoto.setUploadUrl(smallPic);
                    //关联Batch表中的id
                    classPhoto.setNativeClassBatchId(classBatchID);
                    classPhoto.setSendState(PhotoState.SENDING.value());
                    //插入ClassPhoto表,photoId是插入成功的ClassPhotoModel的ID
                    long photoId = mPtoDao.updateAndAddPhoto(classPhoto);
                    Log.e(TAG,"存入时的ID为==="+photoId);
                    classPhoto.setId(photoId);
                    mBatchList.add(classPhoto);
                }
            }

            batch.setPhotoList(mBatchList);

            if(MyUserUtil.getClassGuide()==1){  //新手引导下发布照片后关闭引导
                MyUserUtil.setClassGuide(0);
                UserModel u = new UserModel();
                u.setUserId(MyUserUtil.getUserId());
                u.setClassGuide(0);
                // The guide flag is turned off in MyUserUtil and also in the stored user row,
                // keyed by the current user id.
                AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateClassGuide(u);
            }

            //发送照片
            mPublishParse.publicPhotos(batch, true, 0,false,UploadFileResType.CLASS_PHOTO.value());
            mBatchList.clear();
            imageList.clear();
            smallList.clear();
            publicPhotoList.clear();
            loaclUrlList.clear();
            //发布后分发事件，携带所选班级
            Event event = new Event(Source.CLASS_BATCH_PUBLIC_ADD);
            event.setObject(classModel);
            EventCenter.dispatch(event);

            // Closes this screen through the shared activity manager once the event has been
            // dispatched.
            CommonActivityManager.getActivityManager().popActivity(mContext);

        }else{
            T.showShort(getApplicationContext(),"照片描述不能为空");
        }

    }

    /**
     * Builds the add-photo menu. The gallery entry calls seleteLocationPhoto, the camera entry
     * calls takePhoto, and the dismiss entry does nothing.
     */
    private void initPopupWindow() {
        menu = new HomePageSelectedMenu(this);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {

            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case R.id.ll_gallery:
                        //选择本地文件
                        seleteLocationPhoto();
                        break;
                    case R.id.ll_camera:
                        takePhoto();
                        break;
                    case R.id.class_social_item_dismiss:
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Handles grid taps. A position equal to smallList.size() lies just past the last thumbnail:
     * it hides the keyboard and opens the add menu. Any other position opens a preview of the
     * resized photos, starting at that position.
     */
    class PtoItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * position 为点击的图片的位置
         *
         * @param parent
         * @param view
         * @param position 该图片所在的位置
         * @param id
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            if (position == smallList.size()) {
                //下面的表示隐藏键盘
                mInputManager.hideSoftInputFromWindow(mContentEtx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //自定义的PopupWindow()
                menu.show(view);
            } else {
                // The preview needs resized paths, so a tap on a thumbnail does nothing while
                // publicPhotoList is still empty.
                if(publicPhotoList.size()==0){
                    return;
                }
                Intent intent = new Intent(ClassPublicPtoActivity.this, ShowPhotosActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("selectedImage", (Serializable) publicPhotoList);
                startActivityForResult(intent, 0);

            }
        }
    }


    /**
     * 保存选择或者拍摄的图片地址
     *
     * @param paths
     */
    @Override
    public void saveImagePath(List<String> paths) {

        Log.e(TAG, "saveImagePath: " + imageList.size() + "small" + smallList.size() + "myUserUtil" + MyUserUtil.getPhotoCounts());
        //清空原有的图片地址
        imageList.clear();
        //将集合paths中的所有元素添加到imageList中
        imageList.addAll(paths);
        // smallList keeps earlier picks while imageList holds only this pick, so only the new
        // paths are compressed. For example, 3 shown photos plus 4 picked gives imageList 4 and
        // smallList 7.
        smallList.addAll(paths);
        MyUserUtil.setPhotoCounts(smallList.size());
        mAdapter.setImageArray(smallList);
        mAdapter.notifyDataSetChanged();
        //选择的图片多余9张，就弹出吐司
        if (imageList.size() > 9) {
            T.showShort(mContext,R.string.toast_select_picture);
            // Only this pick is capped. With 12 picked paths, num is 3, and the last 3 entries are
            // removed from imageList and from the tail of smallList; both tails hold the same
            // paths.
            int num = imageList.size() - 9;
            for (int j = 0; j < num; j++) {
                Log.e(TAG,"imageList"+imageList.size());
                imageList.remove(imageList.size() - 1);
                smallList.remove(smallList.size() - 1);
            }

        }
        //压缩图片
        resizeImageList();

    }

    /**
     * 调用resizeAndSaveImg()方法,将原图片添加到列表loaclUrlList(该列表存储的是有效地址)
     * 压缩成功的话就将压缩后的地址添加到publicPhotoList
     */
    public synchronized void resizeImageList() {

        // doInBackground only returns imageList. All resizing runs in onPostExecute on the UI
        // thread, the same thread that edits the lists in the delete handler and the adapter.
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                return imageList;
            }

            @Override
            protected void onPostExecute(List<String> picPathsTakeNO) {
                super.onPostExecute(picPathsTakeNO);
                // Returns at once if no list arrived; otherwise each path is handled in order.
                if (picPathsTakeNO == null) {
                    return;
                }
                for (String filePath : picPathsTakeNO) {
                    //将原图片添加到列表loaclUrlList
                    Log.e("picPathsTakeNO",""+filePath);
                    // 照片地址有效，则打包
                    if (!TextUtils.isEmpty(filePath)) {
                        // 本地地址列表(该列表中只存储有效地址)
                        loaclUrlList.add(filePath);//String of file path
                    }
                    // This is called for every path, including empty ones. An empty result removes
                    // that path from smallList and loaclUrlList and refreshes the count, so the
                    // thumbnail cannot be sent.
                    String newFilePath = CommonUtils.resizeAndSaveImg(mContext, filePath);
                    if (!TextUtils.isEmpty(newFilePath)) {
                        //完成了压缩图片的添加
                        publicPhotoList.add(newFilePath);
                    } else {
                        if (!TextUtils.isEmpty(filePath)) {
                            // Removing the last entry undoes the add made for this same path,
                            // which keeps loaclUrlList and publicPhotoList index-aligned. An empty
                            // path was never added, so nothing is removed for it.
                            loaclUrlList.remove(loaclUrlList.size() - 1);
                        }
                        // remove(Object) drops the first entry equal to the path, not an entry at
                        // a position.
                        smallList.remove(filePath);
                        MyUserUtil.setPhotoCounts(smallList.size());
                        mAdapter.notifyDataSetChanged();

                    }
                }

            }
        }.execute();
    }
    /*判断输入的内容是否超过限制*/
    private void setTextCountLimit() {
        // Caps the description at maxLen characters. If an edit pushes the text past the cap, such
        // as a paste that makes 1005 characters with the cursor at 1005, the text is cut to 1000
        // and the cursor moves back to 1000. The setText call fires the watcher again, but the
        // length is then no longer over the cap.
        mContentEtx.addTextChangedListener(new TextWatcher() {
            private int maxLen =1000;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mContentEtx.getText();
                int len = editable.length();
                if(len > maxLen)
                {
                    //获取输入框选中的位置
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    //只截取1000字之内的内容
                    String str = editable.toString();
                    String newStr = str.substring(0,maxLen);
                    mContentEtx.setText(newStr);
                    editable = mContentEtx.getText();
                    //截取后的文本长度
                    int newLen = editable.length();
                    if(selEndIndex > newLen)
                    {
                        //光标不能超过截取后的文本长度
                        selEndIndex = editable.length();
                    }
                    //设置光标位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                //输入1000字时提示不能再输入
                if(s.length() == maxLen)
                    T.showShort(mContext, "照片描述最多为1000字");
            }
        });
    }
    //点返回键时，弹出Dialog是否取消编辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog. Confirming clears every working list and pops the
        // screen, while cancelling only closes the dialog. For every key the method returns false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否要放弃当前编辑?");//dialog中的提示语句
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    imageList.clear();
                    smallList.clear();
                    mBatchList.clear();
                    publicPhotoList.clear();
                    loaclUrlList.clear();
                    CommonActivityManager.getActivityManager().popActivity(ClassPublicPtoActivity.this);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        // Removes the listener added in initView, resets the shared photo count in MyUserUtil to 0
        // and drops the chosen class.
        super.onDestroy();
        Log.e(TAG,"onDestroy啦");
        EventCenter.removeListener(Source.DELETE_PUBLIC_PHOTO,this);
        //设置发送照片总数为0
        MyUserUtil.setPhotoCounts(0);
        classModel = null ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are read only when resultCode is RESULT_OK. The class screen returns its model
        // under "ClassNameModel" and the school screen returns its model under
        // "ContactSchoolModel".
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_CLASS_CODE){
                classModel = (ContactClassModel) data.getSerializableExtra("ClassNameModel");
                mSelectClass.setText(classModel.getClassName());
                // Once a chosen name is shown, the compound drawables are removed from the
                // selector text.
                mSelectClass.setCompoundDrawables(null,null,null,null);
                Log.e(TAG,"收到传递过来的班级"+classModel.getClassName()+classModel.getClassId());
            }else if(requestCode==REQUEST_SCHOOL_CODE){
                schoolModel = (ContactSchoolModel) data.getSerializableExtra("ContactSchoolModel");
                mSelectSchool.setText(schoolModel.getSchoolName());
                mSelectSchool.setCompoundDrawables(null,null,null,null);
                //清空原有选择的班级信息
                mSelectClass.setText("");
                mSelectClass.setHint("请选择班级");
                // The class list depends on the school, so a new school forces the user to pick
                // the class again before publishing can pass its class check.
                classModel = null;

                Log.e(TAG,"收到传递过来的学校"+schoolModel.getSchoolName()+schoolModel.getSchoolId());

            }
        }
    }

    /**
     * 查询当前幼儿园对应的学校信息
     */
    private void querySchoolName() {
        // Uses the user's kindergarten id as the key into the school list table and stores the row
        // it returns in mSchoolListModel.
        int currentId = MyUserUtil.getKindergartenId();
        mSchoolListModel = mSchoolListDao.getSchoolListById(currentId);
        Log.e(TAG,"querySchoolName: "+currentId+"哪个是空"+mSchoolListModel);
    }

    @Override
    public int layoutResID() {
        return R.layout.class_send_publish;
    }
}
