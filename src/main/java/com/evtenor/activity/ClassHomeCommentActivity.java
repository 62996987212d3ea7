/*
 * Shows one class post, passed in as the "comment" extra, in a single-item list and lets the user
 * send a text comment on it. Sending checks that the trimmed text is not empty, sends it with the
 * post's batch id through ClassCommentAndDeleteParser, then clears the input and hides the
 * keyboard. From initData until onDestroy the screen listens for CLASS_BATCH_DELETE, which closes
 * it, and CLASS_BATCH_PRAISER, which the adapter uses to refresh its praiser list.
 */
package com.evtenor.activity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ClassCommentAndDeleteParser;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述 ：回复
 */
public class ClassHomeCommentActivity extends HFBaseActivity implements EventUpdateListener {

	private final String TAG=ClassHomeCommentActivity.class.getSimpleName();
	private MyListView mLvClass;
	private ClassHomeAdapter mClassAdapter;
	/**班级模型*/
	private ClassBatchModel mClassBatch;
	private List<ClassBatchModel> mClassBatchList;
	private EditText etComment;
	private Button mBtSend;
	private RelativeLayout mRelativeLayout;

	@Override
	public void initView() {

		mRelativeLayout=(RelativeLayout) findViewById(R.id.rl_coment);

		//设置标题
		setTitleText(getResString(R.string.class_home_item_discuss));
		etComment=(EditText)findViewById(R.id.et_comment);

		mLvClass=(MyListView)findViewById(R.id.class_home_frament_pullToZoomListView);

		// Must run after mRelativeLayout is looked up above, because it reads and replaces that
		// view's layout parameters.
		setListViewMargin();
		/**评论对象*/
		mClassBatch=(ClassBatchModel)getIntent().getSerializableExtra("comment");
		mBtSend=(Button)findViewById(R.id.bt_send_comment);

		// The adapter takes a list, so the single post is wrapped in a one-item list.
		mClassBatchList=new ArrayList<ClassBatchModel>();
		mClassBatchList.add(mClassBatch);

		mClassAdapter=ClassHomeAdapter.getInstance(this,2);
		mClassAdapter.setClassList(mClassBatchList);
		mLvClass.setAdapter(mClassAdapter);
		mBtSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentPhotoReq();
			}
		});



		//设置左侧返回按钮
		getLeftImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void initData() {
		// Both listeners stay registered until onDestroy removes them.
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_DELETE, this);
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISER, this);

	}

	@Override
	public int layoutResID() {
		return R.layout.activity_class_comment;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.CLASS_BATCH_DELETE, this);
		EventCenter.removeListener(Source.CLASS_BATCH_PRAISER, this);

	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "event:"+event.getId());
		switch (event.getId()) {
		case Source.CLASS_BATCH_DELETE:
			//回复成功，关闭页面
			CommonActivityManager.getActivityManager().popActivity(this);
			break;
        case Source.CLASS_BATCH_PRAISER://更新点赞人列表

			mClassAdapter.updatePraiser(event);
			break;
		default:
			break;
		}
	}

	/**评论图片*/
	private void commentPhotoReq(){
		// Empty or whitespace-only text shows a toast and sends nothing.
		if(TextUtils.isEmpty(etComment.getText().toString().trim())){
			T.showShort(this, R.string.class_content_cannot_null);
			return ;
		}
		/**评论*/
		ClassCommentAndDeleteParser.getInstance(this).commentPhotoReq(mClassBatch.getBatchId(), etComment.getText().toString().trim());
		//软键盘调用
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				etComment.setText("");
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(etComment.getApplicationWindowToken(), 0);
				}

			}
		});
	}

	/**api 19 及以上时将布局上移状态栏高度*/
	private void setListViewMargin(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//            需要状态栏参数
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams();
			lp.setMargins(0,-getStatusBarHeight(),0,0);
			mRelativeLayout.setLayoutParams(lp);
		}
	}

}
