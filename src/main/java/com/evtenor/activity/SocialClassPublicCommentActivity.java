/*
 * Collects a comment or reading note for an order, made of three star ratings, free text and
 * optional photos, and submits it through event-driven parser objects. Photos picked from the
 * camera/gallery menu arrive in saveImagePath, show in the grid from smallList, and are resized
 * into publicPhotoList. On publish, the ratings are checked; with photos, publicPtos starts
 * uploading them one at a time, and each UPLOAD_COMMENT_PHOTO_COMPLETE event in update records a
 * resource id and starts the next pending upload until all ids exist and activityComment is sent.
 * The uploading flag blocks photo edits and resubmits while a submit is in flight, and listeners
 * registered in initView are removed in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.PictureGridAdapter;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ActivityCommentParse;
import com.evtenor.event.parse.SendSocialClassCommentPhotoParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.EditLinearLayout;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.NoScrollGridView;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;
import com.evtenor.view.selectimg.CutImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialClassPublicCommentActivity extends CutImageActivity implements EventUpdateListener {
    private final String TAG = SocialClassPublicCommentActivity.class.getSimpleName();

    private Activity mContext = this;
    private NoScrollGridView mGridView;
    private PictureGridAdapter mAdapter;
    /**
     * imageList holds only the latest selected batch, because saveImagePath clears it each time,
     * and it is what resizeImageList processes; smallList accumulates every selected path shown in
     * the grid.
     */
    private List<String> imageList = new ArrayList<String>();
    private List<String> smallList = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance; it is assigned in initData before the grid click
     * listener that uses it is set.
     */
    public static InputMethodManager mInputManager;
    private EditText mContentEtx;
    private String mContent = "";

    /**
     * Upload bookkeeping: each mPhotoList entry's contextId equals its index in publicPhotoList,
     * photoMap maps that contextId to whether its upload finished, and photoResIdList collects the
     * returned resource ids in completion order.
     */
    private List<MsgItem> mPhotoList = new ArrayList<MsgItem>();
    private List<String> publicPhotoList = new ArrayList<String>();
    private List<Integer> photoResIdList = new ArrayList<Integer>();
    private Map<Integer, Boolean> photoMap = new HashMap<Integer, Boolean>();

    private SendSocialClassCommentPhotoParse mSendPhotoParse;
    private ActivityCommentParse mActivityCommentParse;

    private EditLinearLayout ell;
    private ScrollView sv;
    /**
     * Set true when publish passes validation; only the comment-failure event sets it back to
     * false, and success finishes the screen.
     */
    private boolean uploading = false;

    /**
     * Each rating is the RatingBar value times 10, truncated to int, so 3.5 stars is stored as 35.
     */
    private int classRating;
    private int mechanismRating;
    private int teacherRating;

    private RatingBar classRb;
    private RatingBar mechanismRb;
    private RatingBar teacherRb;

    private String orderId;
    /**
     * A value of 1 selects the comment wording for the title and success message; any other value,
     * including the default 0, selects the reading-note wording.
     */
    private int commentType;

    @Override
    public int layoutResID() {
        return R.layout.social_class_comment_publish;
    }

    @Override
    public void initView() {
        // Each of these five registrations has a matching removeListener call in onDestroy.
        EventCenter.addEventUpdateListener(Source.DELETE_PUBLIC_PHOTO, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_COMMENT_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_COMMENT_PHOTO_PROGRESS, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL, this);
        mGridView = (NoScrollGridView) findViewById(R.id.class_send_publish_gridView);
        mContentEtx = (EditText) findViewById(R.id.class_pulibc_editText_intro);
        classRb = (RatingBar) findViewById(R.id.rb_class_score);
        mechanismRb = (RatingBar) findViewById(R.id.rb_mechanism_score);
        teacherRb = (RatingBar) findViewById(R.id.rb_teacher_score);

        sv = (ScrollView) findViewById(R.id.sv);
        ell = (EditLinearLayout) findViewById(R.id.ell);
        ell.setParentScrollview(sv);
        ell.setEditeText(mContentEtx);
        setTextCountLimit();
        // The menu must exist before a grid click can call menu.show.
        initPopupWindow();

        mAdapter = new PictureGridAdapter(this);
        mAdapter.setImageArray(smallList);
        mGridView.setAdapter(mAdapter);
        screenWidth = ViewUtils.getScreenWidth(mContext);
        // Cell size is a third of the grid width, and dip2px with 0 adds no margin; on a
        // 1080px-wide screen each cell is 360 by 360, which saveImagePath later uses for the grid
        // height.
        gridview_width = screenWidth - ViewUtils.dip2px(mContext, 0);
        width = (gridview_width) / 3;
        height = width;
    }

    @Override
    public void initData() {
        mSendPhotoParse = SendSocialClassCommentPhotoParse.getInstance(this);
        mActivityCommentParse = ActivityCommentParse.getInstance(this);
        if (getIntent() != null) {
            // Without the extras, orderId stays null and commentType stays 0.
            orderId = getIntent().getStringExtra("orderId");
            commentType = getIntent().getIntExtra("commentType", 0);
        }

        if (commentType == 1)
            setTitleText(getString(R.string.publish_social_comment));
        else
            setTitleText(getString(R.string.publish_social_read));
        // Publishes the current photo count (0 on a fresh screen) through MyUserUtil, which every
        // path that changes smallList updates again.
        MyUserUtil.setPhotoCounts(smallList.size());
        // imageList is empty here, so the task's onPostExecute returns without changing anything.
        resizeImageList();
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                if (!uploading) {
                    // A position one past the last image opens the camera/gallery menu after
                    // hiding the keyboard; other positions open a preview of the resized photos at
                    // that index.
                    if (pos == smallList.size()) {
                        mInputManager.hideSoftInputFromWindow(mContentEtx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        menu.show(arg1);
                    } else {
                        // publicPhotoList stays empty until resizing finishes, so a preview is not
                        // opened before there are files to show.
                        if (publicPhotoList.size() == 0) {
                            return;
                        }
                        Intent intent = new Intent(SocialClassPublicCommentActivity.this, ShowPhotosActivity.class);
                        intent.putExtra("position", pos);
                        intent.putExtra("selectedImage", (Serializable) publicPhotoList);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "评价提交中,无法修改图片");
                        }
                    });
                }
            }
        });

        //发表
        getRightTvLin("发表", 17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publish reads the text and ratings only when no submit is in flight; each rating
                // must be non-zero or the method returns after T.showShort with uploading still
                // false.
                if (!uploading) {
                    mContent = mContentEtx.getText().toString();
                    classRating = (int) (classRb.getRating() * 10);
                    mechanismRating = (int) (mechanismRb.getRating() * 10);
                    teacherRating = (int) (teacherRb.getRating() * 10);

                    if (classRating == 0) {
                        T.showShort(mContext, "请为活动作出评分");
                        return;
                    }

                    if (mechanismRating == 0) {
                        T.showShort(mContext, "请为机构作出评分");
                        return;
                    }

                    if (teacherRating == 0) {
                        T.showShort(mContext, "请为老师作出评分");
                        return;
                    }

                    // The flag is set before any request is sent, so a second tap during the
                    // upload is rejected.
                    uploading = true;
                    if (publicPhotoList.size() > 0) {
                        publicPtos();
                    } else {
                        // Without photos, the comment goes out with the empty id list, and the
                        // grid is cleared right away.
                        mActivityCommentParse.activityComment(orderId, photoResIdList, mContent, classRating, mechanismRating, teacherRating, commentType);
                        smallList.clear();
                        MyUserUtil.setPhotoCounts(smallList.size());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "评价提交中,请勿重复提交");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void update(Event event) {
        // The upload case runs directly on the calling thread, while the three other cases post
        // their UI work through runOnUiThread; UPLOAD_COMMENT_PHOTO_PROGRESS is registered but has
        // no case here.
        switch (event.getId()) {
            case Source.UPLOAD_COMMENT_PHOTO_COMPLETE:
                // The event's MsgItem identifies the finished upload by contextId; the resource id
                // is then read from the matching mPhotoList entry, not from the event object.
                MsgItem photos = (MsgItem) event.getObject();
                Log.e(TAG, "评价图片上传成功-----resId==" + photos.getContent());
                int contextId = photos.getContextId();
                boolean isSendSQL = false;
                //判断请求是否属于此形象照片
                if (mPhotoList.size() > 0) {
                    for (MsgItem item : mPhotoList) {
                        if (item.getContextId() == contextId) {
                            // If the matching entry has no content yet, the first photo is
                            // requested again and handling stops.
                            if (TextUtils.isEmpty(item.getContent())) {
                                mSendPhotoParse.sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), mPhotoList.get(0), false);
                                return;
                            }


                            // Integer.parseInt throws NumberFormatException on non-numeric
                            // content; an id already in the list is not added twice.
                            if (!photoResIdList.contains(Integer.parseInt(item.getContent())))
                                photoResIdList.add(Integer.parseInt(item.getContent()));
                            photoMap.put(item.getContextId(), true);
                            isSendSQL = true;
                            break;
                        }
                    }
                }
                if (isSendSQL) {
                    Log.e(TAG, "1111111");
                    MsgItem sendItem = null;
                    // Finds any contextId still marked false; mPhotoList.get(id) is valid because
                    // publicPtos gives each item a contextId equal to its list index.
                    for (Integer id : photoMap.keySet()) {
                        if (!photoMap.get(id)) {
                            sendItem = mPhotoList.get(id);
                            break;
                        }
                    }
                    if (sendItem != null) {
                        Log.e(TAG, "2222222");
                        mSendPhotoParse.sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), sendItem, false);
                    } else {
                        Log.e(TAG, "33333333333");
                        // With nothing pending, the comment is sent once the id count equals the
                        // photo count; for 3 photos, the third completion leaves all map entries
                        // true and 3 ids, so activityComment is called.
                        if (photoResIdList.size() == publicPhotoList.size()) {
                            mActivityCommentParse.activityComment(orderId, photoResIdList, mContent, classRating, mechanismRating, teacherRating, commentType);
                        } else {
                            Log.e(TAG, "4444444444");
                            int position = -1;
                            boolean flag = false;
                            Set<Integer> set = photoMap.keySet();
                            // Scans keys 0 to size-1 in index order for a false entry; when every
                            // entry is true, flag stays false and no request is made.
                            for (int i = 0; i < set.size(); i++) {
                                if (!photoMap.get(i)) {
                                    position = i;
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag) {
                                Log.e(TAG, "555555555");
                                mSendPhotoParse.sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), mPhotoList.get(position), false);
                            }
                        }
                    }
                } else {
                    // Reached when the event matched no mPhotoList entry; it resumes by requesting
                    // the lowest-index photo still false, and with an empty photoMap the loop does
                    // not run.
                    Log.e(TAG, "66666666");
                    int position = -1;
                    boolean flag = false;
                    Set<Integer> set = photoMap.keySet();
                    for (int i = 0; i < set.size(); i++) {
                        if (!photoMap.get(i)) {
                            Log.e(TAG, "77777777");
                            position = i;
                            flag = true;
                            break;
                        }
                    }
                    Log.e(TAG, "888888");
                    if (flag) {
                        Log.e(TAG, "99999999");
                        mSendPhotoParse.sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), mPhotoList.get(position), false);
                    }
                }
                break;
            case Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the success message matching commentType, then closes the screen.
                        if (commentType == 1)
                            T.showShort(HFApplication.getContext(), "提交评价成功");
                        else T.showShort(HFApplication.getContext(), "提交读后感成功");
                        finish();
                    }
                });
                break;

            case Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the flag and the upload bookkeeping so the next publish rebuilds
                        // them in publicPtos; publicPhotoList is kept, so the same resized files
                        // are uploaded again.
                        uploading = false;
                        mPhotoList.clear();
                        photoMap.clear();
                        photoResIdList.clear();
                        T.showShort(HFApplication.getContext(), "服务器错误,请重试");
                    }
                });

                break;
            case Source.DELETE_PUBLIC_PHOTO:
                // The event object is an int position, and the same index is removed from both
                // lists, which assumes smallList and publicPhotoList stay index-aligned.
                final int position1 = (int) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (smallList.size() != 0)
                            smallList.remove(position1);
                        MyUserUtil.setPhotoCounts(smallList.size());
                        if (publicPhotoList.size() != 0)
                            publicPhotoList.remove(position1);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Builds one MsgItem per resized path with contextId equal to its index, marks each as not
     * uploaded, and sends only the first; each later send is started by the completion event in
     * update.
     */
    private void publicPtos() {
        MsgItem photo;
        for (int i = 0; i < publicPhotoList.size(); i++) {
            photo = new MsgItem();
            photo.setContextId(i);
            photo.setLocalUrl(publicPhotoList.get(i));
            mPhotoList.add(photo);
            photoMap.put(i, false);
        }
        mSendPhotoParse.sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), mPhotoList.get(0), false);
    }

    private HomePageSelectedMenu menu;

    /**
     * Camera and gallery choices call the inherited takePhoto and seleteLocationPhoto; the dismiss
     * item does nothing.
     */
    private void initPopupWindow() {
        menu = new HomePageSelectedMenu(this);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
            @Override
            public void onItemClick(int res) {
                switch (res) {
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

    int screenWidth;
    int gridview_width;
    int width;
    int height;
    /**
     * Starts at 1 and is replaced on the first saveImagePath call.
     */
    int gridViewHeight = 1;

    /**
     * Adds a newly picked batch of paths to the grid, sizes the grid by row count, trims the batch
     * at 9 entries and then starts resizing.
     */
    @Override
    public void saveImagePath(List<String> mimageList) {
        Log.e(TAG, "saveImagePath: " + imageList.size() + "small" + smallList.size() + "myUserUtil" + MyUserUtil.getPhotoCounts());
        imageList.clear();
        imageList.addAll(mimageList);
        smallList.addAll(mimageList);
        MyUserUtil.setPhotoCounts(smallList.size());

        // One row for up to 3 images, two rows for 4 to 6, three rows for 9 or more; with 360px
        // cells, 5 images give a 720px-tall grid, and 7 or 8 images keep the previous height.
        if (smallList.size() <= 3) {
            gridViewHeight = height;
        } else if (smallList.size() > 3 && smallList.size() <= 6) {
            gridViewHeight = height * 2;
        } else if (smallList.size() >= 9) {
            gridViewHeight = height * 3;
        }
        mGridView.setLayoutParams(new LinearLayout.LayoutParams(gridview_width, gridViewHeight));

        mAdapter.setImageArray(smallList);
        mAdapter.notifyDataSetChanged();
        int counts = 0;
        // For 11 paths in one batch, counts is 2, so two passes each drop the last imageList entry
        // and one smallList entry.
        if (imageList.size() > 9) {
            T.showShort(mContext, R.string.toast_select_picture);
            counts = imageList.size() - 9;
            for (int i = 0; i < counts; i++) {
                Log.e(TAG, "imageList" + imageList.size());
                imageList.remove(imageList.size() - 1);
                smallList.remove(imageList.size() - 1);
            }
        }
        // Runs after the trim, so only the kept paths in imageList are resized.
        resizeImageList();
    }

    /**
     * doInBackground just returns imageList, so the resizing in onPostExecute runs on the main
     * thread; synchronized only covers creating and starting the task.
     */
    public synchronized void resizeImageList() {
        //压缩照片并加入待上传列表
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                return imageList;
            }

            @Override
            protected void onPostExecute(List<String> list) {
                super.onPostExecute(list);
                if (list == null || list.size() == 0) {
                    return;
                }
                for (String path : list) {
                    Log.e("picPathsTakeNO", path + "");
                    // A non-empty file name is appended to publicPhotoList, so the order of the
                    // resized files follows the batch order; an empty result removes that path
                    // from smallList and refreshes the count and grid.
                    String fileName = CommonUtils.resizeAndSaveImg(mContext, path);
                    if (!TextUtils.isEmpty(fileName)) {
                        publicPhotoList.add(fileName);
                    } else {
                        smallList.remove(path);
                        MyUserUtil.setPhotoCounts(smallList.size());
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }.execute();
    }

    /**
     * The same 1000-character limit is enforced by truncation in onTextChanged and reported in
     * afterTextChanged.
     */
    private int maxLen = 1000;

    /**
     * If a paste makes the text 1005 characters with the cursor at 1005, it is cut to the first
     * 1000 and the cursor is clamped to 1000; the setText call runs the watcher again, but at 1000
     * characters nothing more is cut.
     */
    private void setTextCountLimit() {
        mContentEtx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** 得到输入框对象 */
                Editable editable = mContentEtx.getText();
                /*** 得到输入框文本内容长度 */
                int len = editable.length();
                /** 如果长度大于1000字 */
                if (len > maxLen) {

                    /** 取选中框位置 */
                    int selectEndIndex = Selection.getSelectionEnd(editable);
                    /** 更新编辑框的内容只取限制的最大长度在字符窜 */
                    String str = editable.toString().substring(0, maxLen);
                    /** 重设置编辑框状态 */
                    mContentEtx.setText(str);
                    // setText replaces the buffer, so the editable is read again before the cursor
                    // is placed in it.
                    editable = mContentEtx.getText();

                    /** 得到新字符串长度 */
                    int newLen = editable.length();
                    /** 旧选中位置大于新内容的长度 */
                    if (selectEndIndex > newLen) {
                        /** 让新的选中的位置为最大 */
                        selectEndIndex = editable.length();
                    }
                    /** 设置新的光标所在位置 */
                    Selection.setSelection(editable, selectEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message fires whenever the text ends at exactly 1000 characters, including
                // right after a truncation.
                if (s.length() == maxLen) {
                    T.showShort(mContext, "照片描述最多为1000字");
                }
            }
        });
    }

    /**
     * The back key opens a confirm dialog; confirming clears every photo list, closes the upload
     * socket through mSendPhotoParse and pops this activity via CommonActivityManager, while
     * cancelling only dismisses the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否要放弃当前评价?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    imageList.clear();
                    smallList.clear();
                    mPhotoList.clear();
                    publicPhotoList.clear();
                    mSendPhotoParse.socketClose();
                    CommonActivityManager.getActivityManager().popActivity(SocialClassPublicCommentActivity.this);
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
     * Unregisters all five listeners added in initView and resets the shared photo count to 0 so a
     * later screen starts from zero.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy啦");
        EventCenter.removeListener(Source.DELETE_PUBLIC_PHOTO, this);
        EventCenter.removeListener(Source.UPLOAD_COMMENT_PHOTO_COMPLETE, this);
        EventCenter.removeListener(Source.UPLOAD_COMMENT_PHOTO_PROGRESS, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL, this);
        MyUserUtil.setPhotoCounts(0);
    }
}
