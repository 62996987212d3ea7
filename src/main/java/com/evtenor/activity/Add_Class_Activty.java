/*
 * Lists the classes of the school whose id arrives as the "school_id" extra, lets the user filter
 * them by typing, and opens Add_User_Activity for the tapped class. initData requests the classes
 * through ContactManager and listens for CONTACT_CLASS_UPDATE. update then copies the rows kept in
 * MyUserUtil into lists on the UI thread and binds the adapter. Filtering builds a new list from
 * lists on each keystroke, and onDestroy nulls the adapter and removes the listener.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.ContactClassAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.MyListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;

public class Add_Class_Activty extends HFBaseActivity implements EventUpdateListener {
    private int school_id;
    private MyListView myListView;
    private ContactManager mContactManager;
    private ContactClassAdapter contactClassAdapter;
    /**
     * Master list of classes; it only grows, with each update appending the rows held in
     * MyUserUtil.
     */
    private ArrayList<ContactClassModel> lists=new ArrayList<ContactClassModel>();
    private CharacterParser characterParser;
    private ClearEditText hf_search_list_filter_edit;
    private LinearLayout hf_search_list_lin;
    @Override
    public int layoutResID() {
        return R.layout.add_class_activity;
    }

    @Override
    public void initView() {
        setTitleText("添加人员");
        characterParser=CharacterParser.getInstance();
        mContactManager=ContactManager.getInstance(this);
        myListView= (MyListView) this.findViewById(R.id.class_list);
        hf_search_list_filter_edit= (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
        hf_search_list_lin= (LinearLayout) findViewById(R.id.hf_search_list_lin);

        hf_search_list_filter_edit.addTextChangedListener(textWatcher);

        // The adapter exists from initView on, but the list view gets it only once update has
        // data.
        contactClassAdapter=new ContactClassAdapter(this);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 indexes the list the adapter currently shows.
                int class_id=contactClassAdapter.getList().get(position-1).getClassId();
                // The tapped class's id is passed as "classId", the key Add_User_Activity reads,
                // and this screen then finishes.
                startActivity(new Intent(Add_Class_Activty.this,Add_User_Activity.class).putExtra("classId",class_id));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Falls back to 0 when the extra is missing, and that 0 is still sent with the request.
        school_id=getIntent().getIntExtra("school_id",0);
        EventCenter.addEventUpdateListener(Source.CONTACT_CLASS_UPDATE, this);
        mContactManager.getContactClassList(school_id,GlobalVar.CONTACT_GET_CLASS_LIST);

    }

    @Override
    public void update(Event event) {
        if (event.getId()==Source.CONTACT_CLASS_UPDATE){
            Log.e("获取event.getId()",event.getId()+"lakdsjglksdjlgjskd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls the adapter, so a runnable still queued after destruction
                    // returns here.
                    if (contactClassAdapter==null){
                        return;
                    }
                    // A null or empty result leaves lists and the list view unchanged.
                    if(MyUserUtil.getContactClassModels()!=null&&MyUserUtil.getContactClassModels().size()!=0) {
                        lists.addAll(MyUserUtil.getContactClassModels());
                        contactClassAdapter.setList(lists);
                        myListView.setAdapter(contactClassAdapter);
                    }
                }
            });
        }
    }
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String key=s.toString();
            findSerch(key);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private void findSerch(String key){
        ArrayList<ContactClassModel> classModelList=new ArrayList<ContactClassModel>();
        if (TextUtils.isEmpty(key)){

            hf_search_list_lin.setVisibility(View.VISIBLE);
            // With an empty key the adapter is given lists itself and hf_search_list_lin is shown
            // again.
            classModelList=lists;
        }else{
            hf_search_list_lin.setVisibility(View.INVISIBLE);
            classModelList.clear();

            for (ContactClassModel contactClassModel:lists){
                String name=contactClassModel.getClassName();
                if (name!=null){
                    // Uses the same match rule as the school search: key anywhere in the class
                    // name, or getSelling(name) starting with key. A null name is skipped, and
                    // contains keeps equal models from being added twice.
                    if (name.indexOf(key)!=-1||characterParser.getSelling(name).startsWith(key)){
                        if (!classModelList.contains(contactClassModel)){

                            classModelList.add(contactClassModel);

                        }
                    }
                }
            }
        }
        contactClassAdapter.setList(classModelList);
        contactClassAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contactClassAdapter=null;
        // Only the adapter is nulled; myListView is kept. Removing the listener stops further
        // CONTACT_CLASS_UPDATE events from reaching update.
        EventCenter.removeListener(Source.CONTACT_CLASS_UPDATE,this);
    }
}
