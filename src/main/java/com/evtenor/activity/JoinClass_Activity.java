/*
 * Lets the user pick a class, enter a name and choose one of three roles, then submit a request to
 * join the class. initView wires the views and checks checkbox1, so role starts at 0. initData
 * registers for five EventCenter sources and reads the intent extras. Submit validates the class
 * and the name. Role 0 then opens SelectChildrenActivity, while roles 1 and 2 send joinClass with
 * the current user id. Server outcomes reach update and are shown as one-button dialogs, and
 * onDestroy removes the same five listeners.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.JoinClassParse;
import com.evtenor.google.zxing.activity.CaptureActivity;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class JoinClass_Activity extends HFBaseActivity implements EventUpdateListener{
	/**
	 * Obtained in initData; join requests go through it, and their outcomes come back as events
	 * that update handles.
	 */
	private JoinClassParse mJoinClassParse;
	private LinearLayout line ;
	private TextView seclect_result;
	private TextView hf_base_text_right;
	private ImageButton saoma;
	private EditText input_name;
	private CheckBox checkbox1,checkbox2,checkbox3;
	/**
	 * A value of 0 means no class is chosen, and validateData rejects it. Set by onActivityResult
	 * or by a SEND_CLASS_NAME event.
	 */
	private int classId;
	/**
	 * Pairs the CitySelectActivity launch with the check in onActivityResult.
	 */
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;
	/**
	 * Starts as the "babyName" extra, but validateData overwrites it with the trimmed input_name
	 * text before any submit.
	 */
	private String nickName;
	/**
	 * Read from extras, but the submit paths for roles 1 and 2 replace it with the user id before
	 * sending.
	 */
	private int babyId;
	/**
	 * Values: checkbox1 gives 0, checkbox2 gives 2, checkbox3 gives 1.
	 */
	private int role;
	/**
	 * Passed to CitySelectActivity as the "fromJoinSchool" extra.
	 */
	private boolean fromJoinSchool = true;
	private boolean isStudent = false;
	@Override
	public void initView() {
		setTitleText("加入班级");
		line = (LinearLayout) findViewById(R.id.line);
		line.setOnClickListener(listener);
		seclect_result = (TextView) findViewById(R.id.seclect_result);
		saoma = (ImageButton) findViewById(R.id.saoma);
		saoma.setOnClickListener(listener);
		input_name = (EditText) findViewById(R.id.input_name);
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox1.setOnCheckedChangeListener(changeListener);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox2.setOnCheckedChangeListener(changeListener);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkbox3.setOnCheckedChangeListener(changeListener);
		LinearLayout hf_base_right_lin = (LinearLayout) findViewById(R.id.hf_base_right_lin);
		hf_base_right_lin.setVisibility(View.VISIBLE);
		hf_base_text_right = (TextView) findViewById(R.id.hf_base_text_right);
		hf_base_text_right.setText("提交");
		hf_base_text_right.setOnClickListener(listener);
		// Done after the listener is attached, so changeListener runs, sets role to 0 and clears
		// the other two boxes.
		checkbox1.setChecked(true);

	}
	@Override
	public void initData() {
		super.initData();
		// Every source registered here is removed in onDestroy, so a new source needs a matching
		// removal.
		EventCenter.addEventUpdateListener(Source.SUBMIT_JOIN_CLASS, this);
		EventCenter.addEventUpdateListener(Source.JOIN_CLASS_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.JOIN_CLASS_FAIL, this);
		EventCenter.addEventUpdateListener(Source.JOINED_CLASS, this);
		mJoinClassParse = JoinClassParse.getInstance(this);
		EventCenter.addEventUpdateListener(Source.SEND_CLASS_NAME,this);

		Intent intent = getIntent();
		this.isStudent = intent.getBooleanExtra("isStudent", false);
		this.nickName = intent.getStringExtra("babyName");
		this.babyId = intent.getIntExtra("babyId", 0);
		MyUserUtil.getUserId();
	}

	/**
	 * Makes the three checkboxes act as a radio group. Unchecking a box calls back with isChecked
	 * false, which changes nothing, so role keeps the last box checked. Example: tapping checkbox3
	 * sets role 1 and then clears checkbox1 and checkbox2.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == checkbox1) {
				if (isChecked) {
					role = 0;
					checkbox2.setChecked(false);
					checkbox3.setChecked(false);
				}
			}else if(buttonView == checkbox2){
				if (isChecked) {
					role = 2;
					checkbox1.setChecked(false);
					checkbox3.setChecked(false);
				}
			}else if(buttonView == checkbox3){
				if (isChecked) {
					role = 1;
					checkbox1.setChecked(false);
					checkbox2.setChecked(false);
				}
			}
		}
	};
	/**
	 * A single handler that tells views apart by identity: the submit text, the class row and the
	 * scan button.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == hf_base_text_right) {
				// validateData also refreshes nickName from the input field, so joinClass receives
				// the typed name.
				if (validateData())
				{
					// Role 0 sends no request here; it only opens SelectChildrenActivity, with no
					// extras.
					if (role == 0)
					{
						Intent intent = new Intent();
						intent.setClass(JoinClass_Activity.this, SelectChildrenActivity.class);
						startActivity(intent);
					}else if(role == 1)
					{
						// The account's user id is sent as the babyId argument and overrides any
						// extra.
						babyId = MyUserUtil.getUserId();
						Log.e("我是学生", babyId+"++++"+role+"++++"+nickName);
						mJoinClassParse.joinClass(babyId, role, classId,nickName);
					}else if(role ==2)
					{
						babyId = MyUserUtil.getUserId();
						Log.e("我是老师", babyId+"++++"+role+"++++"+nickName);
						mJoinClassParse.joinClass(babyId, role, classId,nickName);
					}
				}
			}else if (v == line)
			{
				// The choice comes back through onActivityResult under REQUEST_JOIN_SCHOOL_CODE.
				Intent intent = new Intent(JoinClass_Activity.this,CitySelectActivity.class);
				intent.putExtra("fromJoinSchool",fromJoinSchool);
				startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
			}else if (v == saoma)
			{
				// Started without asking for a result, so onActivityResult never sees this
				// screen's output.
				Intent intent = new Intent(JoinClass_Activity.this,CaptureActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unrelated result leaves classId and the label unchanged. A missing
		// "classId" extra gives 0, which validateData treats as no class chosen.
		if (resultCode == RESULT_OK && requestCode == REQUEST_JOIN_SCHOOL_CODE) {
			classId = data.getIntExtra("classId",0);
			String name = data.getStringExtra("name");
			seclect_result.setText(name);
		}

	}
	/**
	 * Stops at the first failure with a toast, checking the class first and then the name. A name
	 * of only spaces trims to empty and fails.
	 */
	public boolean validateData()
	{
		if (classId == 0)
		{
			T.showShort(JoinClass_Activity.this, "请选择所在班级");
			return false;
		}
		nickName = input_name.getText().toString().trim();
		if (TextUtils.isEmpty(nickName))
		{
			T.showShort(JoinClass_Activity.this, "请输入姓名");
			return false;
		}
		return true;
	}
	@Override
	public int layoutResID() {
		return R.layout.joinclss_activity;
	}
	@Override
	public void update(Event e) {
		if (e.getId() == Source.JOIN_CLASS_SUCCESS)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("加入班级成功",true);
				}
			});
		}else if (e.getId() == Source.JOIN_CLASS_FAIL)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("加入班级被拒绝",false);
				}
			});
		}else if(e.getId() == Source.JOINED_CLASS)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("已经在此班级中",false);
				}
			});
		}else if (e.getId() == Source.SUBMIT_JOIN_CLASS)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("提交成功!等待学校审核,审核结果将在公告中显示,注意查收",true);
				}
			});
		}else if (e.getId() == Source.SEND_CLASS_NAME)
		{
		// Only a non-empty stored class name updates the label. classId comes from parseInt on the
		// stored id string, so that string must be numeric.
		if (MyUserUtil.getClass_Name() != null && !MyUserUtil.getClass_Name().isEmpty())
        {
            seclect_result.setText(MyUserUtil.getClass_Name());
            classId = Integer.parseInt(MyUserUtil.getClass_Id());
        }
		}

	}
	/**
	 * Creates a new DialogUtil on each call. The confirm callback is empty, so this class does not
	 * finish the activity after any outcome.
	 */
	private void dialog(String message,boolean sure)
	{
		DialogUtil dialogUtil = new DialogUtil(this);
		dialogUtil.customOneBtnDialog(sure, message, "确定", new DialogUtil.ClickYes() {
			@Override
			public void onClickYes() {
			}
		});
	}

	/**
	 * Mirrors the five registrations in initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.SEND_CLASS_NAME, this);
		EventCenter.removeListener(Source.SUBMIT_JOIN_CLASS, this);
		EventCenter.removeListener(Source.JOIN_CLASS_SUCCESS, this);
		EventCenter.removeListener(Source.JOIN_CLASS_FAIL, this);
		EventCenter.removeListener(Source.JOINED_CLASS, this);
	}
}
