/*
 * Collects the registration form answers for each attendee before the order is submitted. The
 * ticket list from the intent is expanded into one entry per ticket bought. Each attendee row
 * embeds one edit field per registration option, and every edit writes into answerMap, keyed by
 * attendee position and option position. On submit, validateData checks that every attendee
 * answered every option and turns the answers into CampaignSignUpInfoModel entries. These are
 * forwarded with the original ticket and campaign data to CampaignSignUpInfoActivity, and
 * MyUserUtil.setCanExit is false while this screen is active and true again on submit and on
 * destroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.CampaignerInfoAdapter;
import com.evtenor.model.CampaignAnswerModel;
import com.evtenor.model.CampaignSignUpInfoModel;
import com.evtenor.model.FeeOptions;
import com.evtenor.model.OptionItemModel;
import com.evtenor.model.RegistionOptions;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.NestFullListview.NestFullListView;
import com.evtenor.view.NestFullListview.NestFullListViewAdapter;
import com.evtenor.view.NestFullListview.NestFullViewHolder;
import com.evtenor.view.RecycleLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignerInfoActivity extends HFBaseActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    private NestFullListView campaignerRlv;
    private TextView submitOrderBtn;
    private RecycleLinearLayoutManager mLayoutManager;

    private List<FeeOptions> ticketList = new ArrayList<>();
    /**
     * One entry per attendee, built from ticketList in initData; its index is the attendee
     * position used as the key in answerMap.
     */
    private List<FeeOptions> campaignerList = new ArrayList<>();//新建一个人员个数的list<>
    private List<RegistionOptions> registionOptionsList = new ArrayList<>();
    private CampaignerInfoAdapter mAdapter;

    private Map<String, String> submitInfoMap = new HashMap<>();//报名表不定项用户输入填写

    /**
     * Cleared at the start of each validateData run and then filled with one entry per attendee.
     */
    private List<CampaignSignUpInfoModel> infoList = new ArrayList<>();

    //得到购票信息
    private double total;
    private String theme;
    private long startTime;
    private int bannerId;
    private String publisherName;
    private int publisherIcon;
    private int eventId;
    private String uuid;
    private String address;

    //将用户针对自定义报名表单填写的答案收拢
    Map<Integer, CampaignAnswerModel> answerMap = new HashMap<>();//报名人位置和一个个模板


    @Override
    public void initView() {
        //TitleBar
        setTitleText("报名信息");
        submitOrderBtn = (TextView) findViewById(R.id.tv_campaign_submit_order);
        submitOrderBtn.setOnClickListener(this);
        campaignerRlv = (NestFullListView) findViewById(R.id.rlv_campaigner);
        mAdapter = new CampaignerInfoAdapter(this);
    }

    @Override
    public void initData() {
        //得到购票信息的intent
        Intent intent = getIntent();
        ticketList = (List<FeeOptions>) intent.getSerializableExtra("ticketList");
        registionOptionsList = (List<RegistionOptions>) intent.getSerializableExtra("registionOptionsList");
        total = intent.getDoubleExtra("total", 0);
        theme = intent.getStringExtra("theme");
        startTime = intent.getLongExtra("startTime", 0);
        bannerId = intent.getIntExtra("bannerId", 0);
        publisherName = intent.getStringExtra("publisherName");
        publisherIcon = intent.getIntExtra("publisherIcon", 0);
        eventId = intent.getIntExtra("eventId", 0);
        uuid = intent.getStringExtra("uuid");
        address = intent.getStringExtra("address");

        //将车票类型种类转换成报名人个数
        for (FeeOptions feeOptions : ticketList) {
            // For example, a ticket A with count 2 and a ticket B with count 1 give three entries:
            // A #1, A #2 and B #1. The count is copied so each entry still knows how many of its
            // type were bought.
            for (int i=0; i<feeOptions.getCount(); i++) {
                FeeOptions campaignerOptions = new FeeOptions();
                campaignerOptions.setTitle(feeOptions.getTitle());
                campaignerOptions.setFee(feeOptions.getFee());
                campaignerOptions.setSignerNum(i+1);
                campaignerOptions.setCount(feeOptions.getCount());
                campaignerOptions.setTicketType(feeOptions.getTicketType());
                campaignerList.add(campaignerOptions);
            }
        }


        //显示人员个数列表
        campaignerRlv.setAdapter(new NestFullListViewAdapter<FeeOptions>(R.layout.campaigner_info_item, campaignerList) {
            @Override
            public void onBind(final int pos, final FeeOptions feeOptions, final NestFullViewHolder holder) {
                holder.setText(R.id.tv_ticket_type, feeOptions.getTitle());
                holder.setText(R.id.tv_ticket_number, "#报名人" + feeOptions.getSignerNum() + "#");

                // Registers an answer holder for this attendee before the nested adapter is
                // attached, so addAnswer finds the key when a field is edited. An existing holder
                // is kept when a row is bound again.
                onAddTickketType(pos,feeOptions.getTicketType());
                //自定义报名信息列表
                NestFullListView customRlv = (NestFullListView) holder.getView(R.id.rlv_custom);
                customRlv.setAdapter(new NestFullListViewAdapter<RegistionOptions>(R.layout.campaign_custom_info_item, registionOptionsList) {
                    @Override
                    public void onBind(final int positon, RegistionOptions registionOptions, NestFullViewHolder holder) {
                        holder.setText(R.id.tv_title,registionOptions.getTitle());
                        final EditText customInfoEdit = (EditText) holder.getView(R.id.edit_campaigner_info);

                        // Option position 1 gets a phone keyboard, which matches validateData
                        // reading position 1 as the phone number.
                        if (positon == 1) {
                            customInfoEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                        }
                        else {
                            customInfoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        customInfoEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Every change stores the trimmed text, so clearing a field leaves
                                // an empty string that validation rejects.
                                addAnswer(pos, positon, editable.toString().trim());
                            }
                        });
                    }
                });
            }
        });

        // Set back to true on submit and in onDestroy.
        MyUserUtil.setCanExit(false);
    }

    private boolean validateData() {
        infoList.clear();
        submitInfoMap.clear();
        Log.e(TAG,"answerMap.size()======"+answerMap.size());
        // Attendee keys are the bind positions 0 to n-1, so index i fetches the answer holder of
        // the i-th attendee in campaignerList.
        for (int i=0; i<answerMap.size(); i++) {
            CampaignSignUpInfoModel infoModel = new CampaignSignUpInfoModel();
            Log.e(TAG,"getEditMap.size()======"+answerMap.get(i).getEditMap().size());
            // A holder with an empty editMap means the attendee has not typed into any field.
            if(answerMap.get(i).getEditMap().size() == 0) {
                T.showShort(this, "请完善报名人信息");
                return false;
            }
            for (int j=0;j<answerMap.get(i).getEditMap().size();j++) {
                String contentEdit = answerMap.get(i).getEditMap().get(j);
                Log.e(TAG,"i===="+i+"j===="+j+"contentEdit======"+contentEdit);
                // Each answer must be non-empty, every attendee must have a holder, and each
                // attendee must have answered at least as many fields as there are options. The
                // first failure stops validation with a single toast.
                if (TextUtils.isEmpty(contentEdit) || answerMap.size()<campaignerList.size() || answerMap.get(i).getEditMap().size()<registionOptionsList.size()) {
                    T.showShort(this, "请完善报名人信息");
                    return false;
                }
                OptionItemModel itemModel = new OptionItemModel();
                // Position 0 is taken as the name and position 1 as the phone. Later positions
                // become single-text option items with itemType 1, one OptionItemModel each.
                if (j == 0) {
                    infoModel.setName(contentEdit);
                    Log.e(TAG,"infoModel.name======"+infoModel.getName());
                }
                else if (j == 1) {
                    infoModel.setTel(contentEdit);
                    Log.e(TAG,"infoModel.tel======"+infoModel.getTel());
                }
                else {
                    itemModel.getStrList().add(contentEdit);
                    Log.e(TAG,"infoModel.String======"+contentEdit);
                    itemModel.setItemType(1);
                    infoModel.getOptionItemList().add(itemModel);
                }
            }
            // The ticket type comes from the expanded attendee list at the same index.
            infoModel.setTicketType(campaignerList.get(i).getTicketType());
            Log.e(TAG,"infoModel.ticketType======"+campaignerList.get(i).getTitle()+"infoModel.ticketType======"+infoModel.getTicketType());
            infoList.add(infoModel);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_campaign_submit_order:
                if (validateData()) {
                    Intent intent = new Intent();
                    intent.setClass(this, CampaignSignUpInfoActivity.class);
                    intent.putExtra("ticketList", (Serializable) ticketList);
                    intent.putExtra("registionOptionsList", (Serializable) registionOptionsList);
                    intent.putExtra("infoList", (Serializable) infoList);
                    intent.putExtra("total", total);
                    intent.putExtra("theme", theme);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("bannerId", bannerId);
                    intent.putExtra("publisherName", publisherName);
                    intent.putExtra("publisherIcon", publisherIcon);
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("address", address);

                    // Restored before moving on to the next screen; onDestroy sets it again for
                    // any other way of leaving.
                    MyUserUtil.setCanExit(true);

                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_campaigner_info;
    }

    //为每个人员添加一个模板类
    public void onAddTickketType(int peoplePos, int ticketType) {
        // Only the first call for a position creates the holder, so repeated binds keep the
        // answers already typed.
        if (!answerMap.containsKey(peoplePos)) {//之前不包含人类型，就往answerMap中动态添加一个模板
            CampaignAnswerModel answerModel = new CampaignAnswerModel();
            answerModel.setTicketType(ticketType);
            answerMap.put(peoplePos, answerModel);
        }
    }

    //为每个人填写报名表单信息
    public void addAnswer(int peoplePos, int itemPos, String itemContent) {
        // Answers for an attendee without a holder are dropped.
        if (answerMap.containsKey(peoplePos)) {//之前包含人,就往这个人的模板中的一个c自定义表单中填表
            answerMap.get(peoplePos).getEditMap().put(itemPos, itemContent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUserUtil.setCanExit(true);
    }
}
