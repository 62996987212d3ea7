/*
 * Lets the user pick a school from a contact list that can be filtered by typing, then hands the
 * chosen school's id to Add_Class_Activty. initData asks ContactManager for the school list and
 * listens for CONTACT_SCHOOL_UPDATE. update then reads the rows from the DAO on the UI thread,
 * appends them to schoollist and binds the adapter. The text watcher filters schoollist into a new
 * list for the adapter on every keystroke, and onDestroy nulls the adapter and list view and
 * removes the listener.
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
import com.evtenor.adapter.ContactSchoolAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class AddSchool_Acticity extends HFBaseActivity implements EventUpdateListener,SharedPrefConstant{
    private final String TAG=this.getClass().getSimpleName();
    public String searchWord="";
    private ClearEditText hf_search_list_filter_edit;
    private LinearLayout hf_search_list_lin;
    private MyListView mListView;
    private ContactManager mContactManager;
    private ContactSchoolAdapter mSchoolAdapter;
    /**
     * Master list, filled only by update and never replaced, so every filter pass starts from all
     * rows loaded so far.
     */
    private ArrayList<ContactSchoolModel> schoollist=new ArrayList<ContactSchoolModel>();
    private CharacterParser characterParser;
    @Override
    public int layoutResID() {
        return R.layout.addcontant_activity;
    }

    @Override
    public void initView() {
        setTitleText("添加人员");
        mListView= (MyListView) findViewById(R.id.school_list);
        hf_search_list_filter_edit= (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
        hf_search_list_lin= (LinearLayout) findViewById(R.id.hf_search_list_lin);
        hf_search_list_filter_edit.addTextChangedListener(textWatcher);
        // initData uses this manager, so initView has to run before it.
        mContactManager=ContactManager.getInstance(this);


    }

    @Override
    public void initData() {
        EventCenter.addEventUpdateListener(Source.CONTACT_SCHOOL_UPDATE, this);
        mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
        // The adapter is created after the request is made; while it is still null, update's
        // runnable returns without touching the list.
        mSchoolAdapter=new ContactSchoolAdapter(this);
        characterParser=CharacterParser.getInstance();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is shifted down by one and looked up in the list the
                // adapter currently shows.
                int schoolId=mSchoolAdapter.getList().get(position-1).getSchoolId();
                // The chosen school's id goes out as the "school_id" extra, and this activity
                // finishes once the class screen is started.
                startActivity(new Intent(AddSchool_Acticity.this,Add_Class_Activty.class).putExtra("school_id",schoolId));
                finish();
            }
        });



    }

    @Override
    public void update(Event event) {
        Log.e("event_id","++++++++"+event.getId());
        if (event.getId()==Source.CONTACT_SCHOOL_UPDATE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy sets both to null, so a runnable still queued when the activity is
                    // destroyed does nothing.
                    if (mSchoolAdapter==null || mListView==null){
                        return;
                    }
                    List<ContactSchoolModel> models=mContactManager.getContactSchoolListFromDao();
                   // Rows are appended to those earlier events already added; schoollist is not
                   // cleared first.
                   for (ContactSchoolModel m:models){
                       schoollist.add(m);
                   }
                    mSchoolAdapter.setList(schoollist);
                    mListView.setAdapter(mSchoolAdapter);
                    Log.e("学校结合类表",models.size()+"++++++++++++");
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
            String key = s.toString();
            findSchool(key);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private void findSchool(String key){
        List<ContactSchoolModel> contactSchoolModelslist=new ArrayList<ContactSchoolModel>();
        // An empty key restores the full list: the adapter gets schoollist itself, not a copy, and
        // hf_search_list_lin is shown again.
        if (TextUtils.isEmpty(key)){

            hf_search_list_lin.setVisibility(View.VISIBLE);
            contactSchoolModelslist=schoollist;
        }else{
            hf_search_list_lin.setVisibility(View.INVISIBLE);
            contactSchoolModelslist.clear();
            for (ContactSchoolModel contactSchoolModels : schoollist){
                String schoolname = contactSchoolModels.getSchoolName();
                if (schoolname !=null){
                    // A school matches when its name contains key anywhere, or when
                    // characterParser.getSelling(name) starts with key; for example, key "ab"
                    // matches a name "xabx" by substring. Schools with a null name never match.
                    if (schoolname.indexOf(key) !=-1 || characterParser.getSelling(schoolname).startsWith(key)){
                        // contains relies on ContactSchoolModel.equals; since the loop walks
                        // schoollist once, a row is skipped only if an equal row was already
                        // added.
                        if (!contactSchoolModelslist.contains(contactSchoolModels)){
                            contactSchoolModelslist.add(contactSchoolModels);
                        }
                    }
                }
            }


        }
        mSchoolAdapter.setList(contactSchoolModelslist);
        mSchoolAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSchoolAdapter=null;
        mListView=null;
        EventCenter.removeListener(Source.CONTACT_SCHOOL_UPDATE,this);
    }
}
