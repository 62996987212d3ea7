/*
 * Lets the user pick one of their children to join a class, or opens screens to link or create a
 * child account. Every onResume requests the children from GetMyChildrenParse. MY_CHILDREN_RETURN
 * swaps in the new list and hides the placeholder image, while MY_CHILDREN_IS_NULL brings the
 * image back. Tapping a child opens JoinSchoolActivity with that child's id and name plus the
 * class id and name from the launching Intent. The kindergarten data is added only when
 * fromSchoolList is set.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RelationChildrenListAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMyChildrenParse;
import com.evtenor.model.ChildInfo;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SelectChildrenActivity extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();
	private Button relationChildrenBtn;
	private Button createChildBtn;
	private ImageView relationChildrenIv;
	private MyListView childrenLv;
	private List<ChildInfo> childrenList = new ArrayList<ChildInfo>();
	private RelationChildrenListAdapter mAdapter;
	private GetMyChildrenParse mGetMyChildrenParse;
	private boolean fromSchoolList;
	private KindergartenModel kinderModel;
	private String combinationName;
	private String className;
	private int classId;

	@Override
	public int layoutResID() {
		return R.layout.activity_select_children;
	}

	@Override
	public void initView() {

		setTitleText(getString(R.string.select_children));
		// Both ids route to update and are removed in onDestroy.
		EventCenter.addEventUpdateListener(Source.MY_CHILDREN_RETURN,
				this);
		EventCenter.addEventUpdateListener(
				Source.MY_CHILDREN_IS_NULL, this);
		relationChildrenIv = (ImageView) findViewById(R.id.relation_children_bg);
		childrenLv = (MyListView) findViewById(R.id.children_lv);
		// The list stays hidden until a children list arrives. The placeholder image is shown in
		// its place.
		childrenLv.setVisibility(View.GONE);
		mAdapter = new RelationChildrenListAdapter(this);
		relationChildrenBtn = (Button) findViewById(R.id.btn_relation_child_account);
		relationChildrenBtn.setOnClickListener(this);
		createChildBtn = (Button) findViewById(R.id.btn_create_child_account);
		createChildBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {

		mGetMyChildrenParse = GetMyChildrenParse
				.getInstance(this);
		fromSchoolList = getIntent().getBooleanExtra("fromSchoolList", false);
		kinderModel = (KindergartenModel) getIntent().getSerializableExtra(
				"kinderModel");
		combinationName = getIntent().getStringExtra("combinationName");
		className = getIntent().getStringExtra("className");
		// Defaults to 0 when the extra is absent. The class id and class name are forwarded on
		// every child tap.
		classId = getIntent().getIntExtra("classId", 0);
		childrenLv.setAdapter(mAdapter);
		childrenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SelectChildrenActivity.this,
						JoinSchoolActivity.class);
				// The kindergarten model, the flag and combinationName are forwarded only when
				// fromSchoolList is true. The child and class extras are always sent.
				if (fromSchoolList) {
					intent.putExtra("kinderModel", kinderModel);
					intent.putExtra("fromSchoolList", fromSchoolList);
					intent.putExtra("combinationName", combinationName);
				}
				intent.putExtra("isStudent", true);

				// The tap position is shifted down by one, so position 1 reads childrenList index
				// 0. The index reads whichever list update stored last.
				intent.putExtra("babyId", childrenList.get(position - 1)
						.getUserId());
				intent.putExtra("babyName", childrenList.get(position - 1)
						.getUserName());
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				startActivity(intent);
			}
		});

	}

	/**
	 * Linking passes kinderModel and fromSchoolList on to RelationChildrenActivity. Creating
	 * starts CreateChildrenActivity with no extras. Any other view id starts nothing.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_relation_child_account:
			intent.setClass(SelectChildrenActivity.this,
					RelationChildrenActivity.class);
			intent.putExtra("kinderModel", kinderModel);
			intent.putExtra("fromSchoolList", fromSchoolList);
			startActivity(intent);
			break;
		case R.id.btn_create_child_account:
			intent.setClass(SelectChildrenActivity.this,
					CreateChildrenActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the children are requested again after returning from the link
		// or create screens.
		mGetMyChildrenParse.getMyChildren();
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.MY_CHILDREN_RETURN:
			// The field is replaced on the UI thread together with the adapter. The click handler
			// reads whichever list was stored last.
			final List<ChildInfo> newList = (List<ChildInfo>) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					childrenList = newList;
					relationChildrenIv.setVisibility(View.GONE);
					childrenLv.setVisibility(View.VISIBLE);
					mAdapter.setList(childrenList);
				}
			});
			break;
		case Source.MY_CHILDREN_IS_NULL:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Switches back only when the image is hidden, which happens after a list was
					// shown. If the image is already visible, nothing changes.
					if (relationChildrenIv.getVisibility() == View.GONE) {
						relationChildrenIv.setVisibility(View.VISIBLE);
						childrenLv.setVisibility(View.GONE);
					}
				}
			});
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Removes the two listeners that initView registered.
		super.onDestroy();
		EventCenter
				.removeListener(Source.MY_CHILDREN_RETURN, this);
		EventCenter.removeListener(
				Source.MY_CHILDREN_IS_NULL, this);
	}
}
