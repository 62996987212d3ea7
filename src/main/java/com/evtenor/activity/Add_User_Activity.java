/*
 * Lets the user tick members of a class, filtered by role and by typed name, and returns the
 * selection as JSON. initData reads "classId" and requests all members. Each CONTACT_USER_UPDATE
 * event then appends the rows held in MyUserUtil to lists and shows them in the RecyclerView.
 * Switching the radio group empties lists and requests another role, while the search box filters
 * lists into a new list. Pressing the right title text turns the adapter's selection map into an
 * RmberInfo, posts its JSON on the EventBus default bus, stores it through MyUserUtil and
 * finishes.
 */
package com.evtenor.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AddContants_Adapter;
import com.evtenor.adapter.ContactUserAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.RmberInfo;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class Add_User_Activity extends HFBaseActivity implements EventUpdateListener {
    private int classId;
    private LinearLayout content_list;
    private ClearEditText search_bar;
    private ContactUserAdapter adapter;
    private TextView hf_base_text_right, hf_base_text_right_1, tv_serch, tv_serch1;
    private LinearLayout hf_base_right_lin;
    private ImageView iv_serch;
    private RadioGroup radioGroup;
    private RecyclerView contact_member;
    /**
     * Holds the rows for the role currently selected in the radio group; the radio listener clears
     * it before each new request, and update appends to it.
     */
    private List<ContactUserModelV2> lists = new ArrayList<>();
    private CharacterParser characterParser;
    private ContactManager contantManger;
    private AddContants_Adapter addContants_adapter;
    /**
     * Role codes passed as the last argument of getContactUserList; ALL_MEMBER is used for the
     * first load, and each radio button passes one of them.
     */
    private static int ALL_MEMBER = 0;
    private static int ALL_TEACHER = 1;
    private static int ALL_STUDENTS = 2;
    private static int ALL_PARENTS = 3;

    @Override
    public int layoutResID() {
        return R.layout.add_user_activity;
    }

    @Override
    public void initView() {
        setTitleText("添加人员");
        characterParser = CharacterParser.getInstance();
        contantManger = ContactManager.getInstance(this);
        hf_base_right_lin = (LinearLayout) findViewById(R.id.hf_base_right_lin);
        hf_base_right_lin.setVisibility(View.VISIBLE);
        hf_base_text_right = (TextView) findViewById(R.id.hf_base_text_right);
        hf_base_text_right.setText("完成");
        hf_base_text_right.setOnClickListener(clickListener);
        content_list = (LinearLayout) findViewById(R.id.content_list);
        tv_serch1 = (TextView) findViewById(R.id.tv_serch);
        search_bar = (ClearEditText) findViewById(R.id.search_bar);
        search_bar.addTextChangedListener(textWatcher);
        radioGroup = (RadioGroup) findViewById(R.id.group);
        radioGroup.setOnCheckedChangeListener(groupLister);
        contact_member = (RecyclerView) findViewById(R.id.contact_member);
        contact_member.setLayoutManager(new LinearLayoutManager(this));
        // Created in initView but attached to contact_member only once update has rows.
        addContants_adapter = new AddContants_Adapter(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to 0 when the activity is started without the "classId" extra.
        classId = getIntent().getIntExtra("classId", 0);
        EventCenter.addEventUpdateListener(Source.CONTACT_USER_UPDATE, this);
        contantManger.getContactUserList(classId, GlobalVar.CONTACT_GET_USER_LIST, false, ALL_MEMBER);
    }

    @Override
    public void update(Event event) {
        // Unlike the school and class screens, this changes the views directly with no
        // runOnUiThread, so it depends on the event being delivered on the main thread.
        if (event.getId() == Source.CONTACT_USER_UPDATE) {

            // A null or empty result leaves lists as it is, so after a role switch the list stays
            // empty.
            if (MyUserUtil.getContactUserModelV2s() != null && MyUserUtil.getContactUserModelV2s().size() != 0) {
                Log.e("示例公司", MyUserUtil.getContactUserModelV2s().size() + "+++++++++++++++++");
                lists.addAll(MyUserUtil.getContactUserModelV2s());
                addContants_adapter.setList(lists);
                contact_member.setAdapter(addContants_adapter);
                addContants_adapter.notifyDataSetChanged();
            }

        }

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String key = s.toString();
            findUserList(key);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private void findUserList(String key) {
        List<ContactUserModelV2> contactUserModelV2List = new ArrayList<ContactUserModelV2>();
        if (TextUtils.isEmpty(key)) {
            // With an empty key the adapter gets lists itself and content_list is shown; any other
            // key hides content_list and shows only the matches.
            content_list.setVisibility(View.VISIBLE);
            contactUserModelV2List = lists;
        } else {
            content_list.setVisibility(View.INVISIBLE);
            contactUserModelV2List.clear();
            for (ContactUserModelV2 contactUserModelV2 : lists) {
                String name = contactUserModelV2.getUserName();
                if (name != null) {
                    // A member matches when the name contains key or getSelling(name) starts with
                    // key. Members with a null name never match, and contains stops equal models
                    // from being added twice.
                    if (name.indexOf(key) != -1 || characterParser.getSelling(name).startsWith(key)) {
                        if (!contactUserModelV2List.contains(contactUserModelV2)) {
                            contactUserModelV2List.add(contactUserModelV2);
                        }
                    }
                }
            }
        }
        addContants_adapter.setList(contactUserModelV2List);
        addContants_adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clickListener is attached only to hf_base_text_right in this file.
            if (v == hf_base_text_right) {
                HashMap<Integer, RmberInfo.Array> map1 = addContants_adapter.getMap();
                ArrayList<RmberInfo.Array> list = new ArrayList<RmberInfo.Array>();
                RmberInfo rmberInfo = new RmberInfo();

                Set<Integer> map2 = map1.keySet();
                // Values are collected in HashMap key-iteration order, which is neither insertion
                // order nor tap order; an empty map still yields an RmberInfo with an empty array.
                for (Integer num : map2) {
                    list.add(map1.get(num));
                }
                rmberInfo.setArray(list);
                String json = new Gson().toJson(rmberInfo);
                // The JSON is posted as a plain String event, so it reaches EventBus subscribers
                // registered for String events.
                EventBus.getDefault().post(json);
                MyUserUtil.setRemberInfo(json);
                Log.e("json", json);
                finish();
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener groupLister = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.cb_all:
                    // Each branch empties lists and refreshes the adapter before the request, so
                    // update's append starts from an empty list and holds only the new role's
                    // rows.
                    lists.clear();
                    addContants_adapter.notifyDataSetChanged();
                    contantManger.getContactUserList(classId,
                            GlobalVar.CONTACT_GET_USER_LIST, false, ALL_MEMBER);
                    break;
                case R.id.cb_all_teacher:
                    lists.clear();
                    addContants_adapter.notifyDataSetChanged();
                    contantManger.getContactUserList(classId,
                            GlobalVar.CONTACT_GET_USER_LIST, false, ALL_TEACHER);

                    break;
                case R.id.cb_all_student:
                    lists.clear();
                    addContants_adapter.notifyDataSetChanged();
                    contantManger.getContactUserList(classId,
                            GlobalVar.CONTACT_GET_USER_LIST, false, ALL_STUDENTS);

                    break;
                case R.id.cb_all_parent:
                    lists.clear();
                    addContants_adapter.notifyDataSetChanged();
                    contantManger.getContactUserList(classId,
                            GlobalVar.CONTACT_GET_USER_LIST, false, ALL_PARENTS);

                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addContants_adapter = null;
        lists.clear();
        EventCenter.removeListener(Source.CONTACT_USER_UPDATE, this);
    }
}
