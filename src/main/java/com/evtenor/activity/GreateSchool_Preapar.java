/*
 * Lists the schools that can be used when creating schools and classes, and opens the school
 * creation screen from an image button. initData subscribes to CONTACT_SCHOOL_UPDATE and asks
 * ContactManager for the school list. When the event arrives, the schools are read from the DAO on
 * the UI thread, added to schoollist and shown through the adapter. onDestroy removes the
 * listener.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.Create_School_Adapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class GreateSchool_Preapar extends HFBaseActivity implements View.OnClickListener,EventUpdateListener {

	private final String TAG;
	private ImageButton imageButton;
	private Create_School_Adapter adapter;
	private MyListView mListView;
	private ContactManager mContactManager;
	private ArrayList<ContactSchoolModel> schoollist=new ArrayList<ContactSchoolModel>();

	public GreateSchool_Preapar() {
		TAG = getClass().getSimpleName();
	}
	
	@Override
	public void initView() {
		setTitleText("创建学校与班级");
		mListView = (MyListView) findViewById(R.id.school_list);
		imageButton=(ImageButton) findViewById(R.id.create_school_iv);
		imageButton.setOnClickListener(this);
		mContactManager = ContactManager.getInstance(this);
		adapter=new Create_School_Adapter(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Registration comes first, so the activity is already listening when the school list
		// request is issued.
		EventCenter.addEventUpdateListener(Source.CONTACT_SCHOOL_UPDATE, this);
		mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
	}

	@Override
	public int layoutResID() {
		
		return R.layout.great_school;
	}

	
	@Override
	public void onClick(View v) {
		// Compares by identity with the bound button, not by view id.
		if (v==imageButton) {
			Intent intent=new Intent(this,CreateSchoolActivity2.class);
			startActivity(intent);
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case Source.CONTACT_SCHOOL_UPDATE:
				// The DAO query and list updates run inside this runnable, so schoollist and the
				// ListView are only touched on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<ContactSchoolModel> model=mContactManager.getContactSchoolListFromDao();//数据库查询初始化SchoolList
						// The rows read from the DAO are added to whatever schoollist already
						// holds before the adapter is set again.
						for (ContactSchoolModel sModel : model) {
							schoollist.add(sModel);
						}
						adapter.setList(schoollist);
						mListView.setAdapter(adapter);
						Log.e("学校的集合", "++++++++" + schoollist.size());
					}
				});
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListView = null;
		EventCenter.removeListener(Source.CONTACT_SCHOOL_UPDATE,this);
	}
}
