/*
 * Lets a parent link a child account by entering the child's account and password and picking a
 * relationship from a one-group expandable list. The chosen relationship is kept in mChildRelation
 * by the list's child-click handler. onClick runs validateData, which fills the three request
 * fields, before AssociateChildParse sends the request. The result comes back as a
 * RELATION_CHILD_SUCCESS or RELATION_CHILD_FAIL event through EventCenter, and update posts a
 * one-button dialog for it to the UI thread. Both listeners are registered in initData and removed
 * in onDestroy.
 */
package com.evtenor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.AssociateChildParse;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Description：关联子账号
 *
 */
public class RelationChildAccountActivity extends HFBaseActivity implements View.OnClickListener,EventUpdateListener {

	private String TAG = getClass().getSimpleName();
	/**
	 * Obtained in initData; associateChild sends the request, and its outcome reaches update as an
	 * event rather than as a return value.
	 */
	private AssociateChildParse mAssociateChildParse;
	
	/**
	 * mChildRelation stays null until an entry is picked in the relationship list, so validateData
	 * rejects submission until then.
	 */
	private String mChildMobile,mChildPassWord,mChildRelation;
	
	private Button sureBtn;
	
	private EditText childAccountEdit,childPasswordEdit;
	
	private ExpandableListView exListViewRelation;
	private ArrayList<RegisterSelectBean>  relationList;
	private RegisterExpendListViewAdapter relationAdapter;

	@Override
	public void initView() {
		setTitleText(getString(R.string.relation_children));
		childAccountEdit = (EditText) findViewById(R.id.edit_kid_account);
		childPasswordEdit = (EditText) findViewById(R.id.edit_kid_password);
		exListViewRelation = (ExpandableListView) findViewById(R.id.expendList_relationShip);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// These registrations must stay paired with the removals in onDestroy, or the parser's
		// events would still reach a destroyed activity.
		EventCenter.addEventUpdateListener(Source.RELATION_CHILD_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.RELATION_CHILD_FAIL, this);
		mAssociateChildParse = AssociateChildParse.getInstance(this);
		
		initRelationExpendLv();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_children_account;
	}
	
	/**
	 * 设置亲属关系的ListView
	 */
	private void initRelationExpendLv() {
		// Builds a single group whose header is the prompt text and whose children are the array
		// entries, so the adapter shows one collapsible picker.
		String[] relation =  getResources().getStringArray(R.array.register_relation_array);
		
		RegisterSelectBean relationBean = new RegisterSelectBean();
		relationBean.setGroupName(getResString(R.string.register_select_relationship));
		relationBean.setListSelects(relation);
		
		relationAdapter = new RegisterExpendListViewAdapter(this);
		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(relationBean);
		relationAdapter.setReisterList(relationList);
		exListViewRelation.setAdapter(relationAdapter);
		exListViewRelation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(true);
				// The height is reset after every expand or collapse, and the adapter is notified
				// so the group row redraws with its new expanded flag.
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});

		exListViewRelation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});

		/**
		 * 点击子节点
		 */
		exListViewRelation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Collapses the picker first, then overwrites the group name with the chosen entry
				// so the header shows the selection. For example, tapping child 0 replaces the
				// prompt with the first array string, which is then read back into mChildRelation.
				exListViewRelation.collapseGroup(groupPosition);

				relationList.get(groupPosition).setGroupName(relationList.get(groupPosition).getSingleContant(childPosition));
				

				mChildRelation = relationList.get(groupPosition).getGroupName();
				relationAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * Checks run in order of account, password, relationship; the first empty one shows a toast
	 * and returns false. Account and password are trimmed, so input made only of spaces counts as
	 * empty.
	 */
	public boolean validateData(){
		mChildMobile = childAccountEdit.getText().toString().trim();
		mChildPassWord = childPasswordEdit.getText().toString().trim();

		if(TextUtils.isEmpty(mChildMobile)){
			T.showShort(this, "请输入孩子账号");
			return false;
		}
		if(TextUtils.isEmpty(mChildPassWord)){
			T.showShort(this, "请输入孩子密码");
			return false;
		}
		if(TextUtils.isEmpty(mChildRelation)){
			T.showShort(this, "请选择亲属关系");
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			  // validateData must run first because it is what fills mChildMobile and
			  // mChildPassWord from the text fields.
			  if(validateData()) {
				mAssociateChildParse.associateChild(mChildRelation, mChildMobile,
						mChildPassWord);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void update(Event event) {
		// Neither branch touches views directly; each posts its dialog through the application's
		// runOnUiThread.
		switch (event.getId()) {
		case Source.RELATION_CHILD_SUCCESS: //关联成功
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("关联成功",true);
				}
			});
			break;
		case Source.RELATION_CHILD_FAIL://关联失败
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog("关联失败,账号或密码错误,请重试",false);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * @describe:退出
	 */
	private void dialog(String msg,boolean isFinish) {
		// On success, confirming closes this screen and RelationChildrenActivity through
		// CommonActivityManager. On failure, confirming only closes the dialog, so the typed
		// values stay for a retry.
		DialogUtil dialogUtil = new DialogUtil(this);
		dialogUtil.customOneBtnDialog(isFinish, msg, "确定", new DialogUtil.ClickYes() {
			@Override
			public void onClickYes() {
				if(isFinish) {
					finish();
					CommonActivityManager.getActivityManager().finishActivity(RelationChildrenActivity.class);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both listeners registered in initData.
		EventCenter.removeListener(Source.RELATION_CHILD_SUCCESS, this);
		EventCenter.removeListener(Source.RELATION_CHILD_FAIL, this);
	}


}
