/*
 * Lists the user's children and offers buttons to create a child or link an existing one. initView
 * registers the two result events and builds the adapter, and initData fetches the parse singleton
 * and attaches the adapter. onResume requests the list again each time the screen returns to the
 * front, so children added on the create or link screens show up on return. Results reach
 * update(): a returned list replaces the adapter's data on the UI thread, while an empty result
 * changes nothing. onDestroy removes both listeners.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RelationChildrenListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMyChildrenParse;
import com.evtenor.model.ChildInfo;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户模块 我的宝贝
 *
 */
public class MyChildrenActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{

    /**
     * TAG值
     */
    private String TAG = getClass().getSimpleName();
    
    /**
     * 我的宝贝列表Lv
     */
    private MyListView childrenLv;
    
    /**
     * 我的宝贝列表 Adapter
     */
    private RelationChildrenListAdapter mAdapter;
    
	/**
	 * 创建宝贝
	 */
	private ImageButton create_children;
	
	/**
	 * 关联宝贝
	 */
    private ImageButton contanct_children;
    
    /**
     * 绑定用户list
     */
    private List<ChildInfo> childrenList=new ArrayList<ChildInfo>();
    /**
     * 绑定用户界面 icon
     */
    private ImageView relationChildrenIv;

    private GetMyChildrenParse mGetMyChildrenParse;

    @Override
    public int layoutResID() {
        return R.layout.activity_my_children;
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.set_my_children));
        EventCenter.addEventUpdateListener(Source.MY_CHILDREN_RETURN, this);
        EventCenter.addEventUpdateListener(Source.MY_CHILDREN_IS_NULL, this);
        childrenLv = (MyListView) findViewById(R.id.children_lv);

        create_children = (ImageButton) findViewById(R.id.create_children);
        create_children.setOnClickListener(this);
        contanct_children = (ImageButton) findViewById(R.id.contanct_children);
        contanct_children.setOnClickListener(this);
        mAdapter = new RelationChildrenListAdapter(this);
    }

    @Override
    public void initData() { 
        mGetMyChildrenParse = GetMyChildrenParse.getInstance(this);
        childrenLv.setAdapter(mAdapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The buttons are matched by object identity with the stored fields rather than by view
        // id; any other view starts nothing.
        Intent intent = new Intent();
        if (v == create_children) {
            intent.setClass(this, CreateChildrenActivity.class);
            startActivity(intent);
        } else if (v == contanct_children) {
            intent.setClass(this, RelationChildrenActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This depends on initData having set mGetMyChildrenParse first; the result comes back
        // through update(), not as a return value.
        mGetMyChildrenParse.getMyChildren();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
        case Source.MY_CHILDREN_RETURN:
            // The whole list object from the event replaces the field and is handed to the
            // adapter, rather than being merged with earlier results.
            childrenList=(List<ChildInfo>) event.getObject();
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                
                @Override
                public void run() { 
                
                mAdapter.setList(childrenList);
                }
            });
            break;
            
        case Source.MY_CHILDREN_IS_NULL:
            // The posted runnable is empty, so an empty result leaves whatever list the adapter
            // already shows.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                
                @Override
                public void run() { 
                }
            });
            break;
        default:
            break;
        }
      
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.MY_CHILDREN_RETURN, this);
        EventCenter.removeListener(Source.MY_CHILDREN_IS_NULL, this);
    }
}
