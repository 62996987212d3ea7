/*
 * Collects a child's name, sex, birthday and relationship and asks the server to register that
 * child. Sex and relationship are picked from two expandable lists of one group each, and the
 * birthday comes from a number-picker dialog. A submit with a live connection arms a 60-second
 * fallback timer, validates the fields and dispatches a RegisterChildReq packet through
 * EventCenter. The reply comes back through update, which initData subscribes for network errors
 * and register-child responses. On a zero return code update opens JoinSchoolActivity; any other
 * code shows the server's error text. onDestroy unsubscribes.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CreateChildrenActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {
    private final String TAG = getClass().getSimpleName();
    private EditText mChildName;
    /**
     * Static, so the value is shared by every instance of this activity; it holds the trimmed name
     * last read by checkChildInfoReq.
     */
    private static String mBabyName;
    private Button mBtnNext;
    private RelativeLayout mRelBirthday;
    /**
     * mChildSex, mBirthday and mChildRelation stay null until the user picks a value, and
     * checkChildInfoReq treats null or empty as not chosen.
     */
    private String mChildSex;
    private String mBirthday;
    private String mChildRelation;
    private CustomProgressDialog mProgressDialog;
    /**
     * A new Timer and task are created on each submit tap; only the latest pair is kept in these
     * fields.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView mTextBirthday;
    private AlertDialog dialogBirthday;
    private ExpandableListView exListViewSex;
    private ExpandableListView exListViewRelation;
    private RegisterExpendListViewAdapter sexAdapter;
    /**
     * Each list holds exactly one RegisterSelectBean, and that group's name also serves as the
     * shown selection.
     */
    private ArrayList<RegisterSelectBean> sexList;
    private RegisterExpendListViewAdapter relationAdapter;
    private ArrayList<RegisterSelectBean> relationList;

    @Override
    public int layoutResID() {
        return R.layout.activity_create_children;
    }

    @Override
    public void initView() {
        mChildName = (EditText) findViewById(R.id.register_first_child_name);
        mBtnNext = (Button) findViewById(R.id.btn_submit);
        mBtnNext.setOnClickListener(this);
        setTitleText(getResString(R.string.create_children_account_text));
        exListViewSex = (ExpandableListView) findViewById(R.id.register_first_expendList_sex); // 性别
        exListViewRelation = (ExpandableListView) findViewById(R.id.register_first_expendList_relationShip); // 关系
        mTextBirthday = (TextView) findViewById(R.id.register_first_child_birthday_tv);
        mRelBirthday = (RelativeLayout) findViewById(R.id.register_first_child_birthday_rel);
        mRelBirthday.setOnClickListener(this);
        MyUserUtil.setCanExit(false);
    }

    @Override
    public void initData() {
        // These two ids are the only events update handles; onDestroy removes both.
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_RegisterChildRes, this);
        initSexExpendLv();
        initRelationExpendLv();
    }

    /**
     * Builds the sex picker: one group titled with the select-sex prompt and children from
     * register_sex_array. Expanding or collapsing flips the bean's expanded flag, recomputes the
     * list height through ViewUtils and refreshes the adapter.
     */
    private void initSexExpendLv() {

        String[] sexContent = getResources().getStringArray(R.array.register_sex_array);
        RegisterSelectBean childSex = new RegisterSelectBean();
        childSex.setGroupName(getResString(R.string.register_select_sex));
        childSex.setListSelects(sexContent);
        sexAdapter = new RegisterExpendListViewAdapter(this);
        sexList = new ArrayList<RegisterSelectBean>();
        sexList.add(childSex);
        sexAdapter.setReisterList(sexList);
        exListViewSex.setAdapter(sexAdapter);

        exListViewSex.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                ((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(true);
                ViewUtils.setExListViewHeight(exListViewSex);
                sexAdapter.notifyDataSetChanged();
            }
        });

        exListViewSex.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                ((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(false);
                ViewUtils.setExListViewHeight(exListViewSex);
                sexAdapter.notifyDataSetChanged();
            }
        });

        exListViewSex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                                        long id) {
                // The group is collapsed first so the list shrinks back before the header text
                // changes.
                exListViewSex.collapseGroup(groupPosition);
                // The chosen child text replaces the group name, so the header shows the choice.
                // For example, picking "男孩" sets both the header and mChildSex to "男孩", which
                // checkChildInfoReq later maps to true.
                sexList.get(groupPosition).setGroupName(sexList.get(groupPosition).getSingleContant(childPosition));
                mChildSex = sexList.get(groupPosition).getGroupName();
                sexAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Same single-group pattern as the sex picker, with children from register_relation_array and
     * the choice stored in mChildRelation.
     */
    private void initRelationExpendLv() {

        String[] relationContent = getResources().getStringArray(R.array.register_relation_array);

        RegisterSelectBean childRelation = new RegisterSelectBean();
        childRelation.setGroupName(getResString(R.string.register_select_relationship));
        childRelation.setListSelects(relationContent);
        relationAdapter = new RegisterExpendListViewAdapter(this);
        relationList = new ArrayList<RegisterSelectBean>();
        relationList.add(childRelation);
        relationAdapter.setReisterList(relationList);
        exListViewRelation.setAdapter(relationAdapter);
        exListViewRelation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // 点击分组展开
                ((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(true);
                ViewUtils.setExListViewHeight(exListViewRelation);
                relationAdapter.notifyDataSetChanged();
            }
        });
        exListViewRelation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // 点击分组收起时调用该方法
                ((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(false);
                ViewUtils.setExListViewHeight(exListViewRelation);
                relationAdapter.notifyDataSetChanged();
            }
        });

        exListViewRelation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                                        long id) {
                // 点击分组中的子项时调用，
                exListViewRelation.collapseGroup(groupPosition);
                relationList.get(groupPosition).setGroupName(
                        relationList.get(groupPosition).getSingleContant(childPosition));
                // The chosen text is sent verbatim as the request's relations field.
                mChildRelation = relationList.get(groupPosition).getGroupName();
                relationAdapter.notifyDataSetChanged();
                return false;
            }
        });

    }

    /**
     * The confirm callback stores the picker's result string as the birthday and shows it. Cancel
     * does nothing, so an earlier choice is kept.
     */
    private void datePickerDialog() {
        DialogUtil dialogUtil = new DialogUtil(this);
        dialogUtil.birthDayNumberPickerDialog("请选择出生日期", "确定", "取消", new DialogUtil.ClickNumberPickerYes() {

            @Override
            public void onClickNumberPickerYes(String result) {
                Log.e(TAG, "xuanze shi " + result);
                // Sent unchanged as babyBirthday, in whatever format DialogUtil produces.
                mBirthday = result;
                mTextBirthday.setText(mBirthday);
            }
        }, new DialogUtil.ClickNo() {

                    @Override
                    public void onClickNo() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // 向服务器发送注册孩子的请求
            if (Client.getInstance().isConnection()) {
                // The timer is armed before validation, so it is scheduled on every connected tap,
                // even when a missing field stops the request.
                setTimerDialog();
                checkChildInfoReq();// 验证数据
            } else {
                com.evtenor.utils.T.showShort(context, R.string.login_can_not);
            }
            break;
        case R.id.register_first_child_birthday_rel:// 孩子生日
            datePickerDialog();
            break;

        }
    }

    /**
     * Fields are checked in the order name, sex, birthday, relationship. The first missing one
     * shows its prompt and returns without sending. The name is trimmed first, so a name of only
     * spaces counts as empty.
     */
    private void checkChildInfoReq() {
        mBabyName = mChildName.getText().toString().trim();
        Log.e(TAG, "babyName:" + mBabyName);
        if (TextUtils.isEmpty(mBabyName)) {
            showToast(R.string.register_toast_chird_name);
            return;
        }
        if (TextUtils.isEmpty(mChildSex)) {
            showToast(R.string.register_select_sex);
            return;
        }
        if (TextUtils.isEmpty(mBirthday)) {
            showToast(R.string.register_select_date);
            return;
        }
        if (TextUtils.isEmpty(mChildRelation)) {
            showToast(R.string.register_select_relationship);
            return;
        }
        HfProtocol.RegisterChildReq.Builder build = HfProtocol.RegisterChildReq.newBuilder();
        build.setUserId(MyUserUtil.getUserId());
        build.setBabyBirthday(mBirthday);
        build.setBabyName(mBabyName);
        // Only the exact text "男孩" gives true; every other option gives false, so this depends on
        // register_sex_array containing that exact string.
        if ("男孩".equals(mChildSex)) {
            build.setBabySex(true);
        } else {
            build.setBabySex(false);
        }
        build.setRelations(mChildRelation);
        // The packet is tagged CMD_RegisterChildReq and carries the serialized protobuf. It is
        // handed to EventCenter rather than written to the client here, and the answer returns to
        // update as CMD_RegisterChildRes.
        Packet packet = new Packet(ProtoIncPB.CMD_RegisterChildReq);
        packet.setBody(build.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
        // 显示进度条
        showLoadingProgressDialog();
        Log.e(TAG, "babyName3:" + mBabyName);
    }

    @Override
    public void update(Event event) {
        Log.e(TAG, "babyName4:" + mBabyName);
        switch (event.getId()) {
        case Source.NET_ERROR:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.evtenor.utils.T.showShort(CreateChildrenActivity.this, getString(R.string.hf_net_slow));
                    dismissProgressDialog();
                }
            });
            // A network error hides the dialog and stops here; no response is parsed.
            return;
        case ProtoIncPB.CMD_RegisterChildRes:
            try {
                Packet packet = ((PacketEvent) event).getPacket();
                // If parsing throws, the catch below only prints the trace and the dismiss below
                // is never posted, so the 60-second timer is the only thing that hides the dialog.
                final HfProtocol.RegisterChildRes res = HfProtocol.RegisterChildRes.parseFrom(packet.getBody());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                // Return code 0 means the child was registered; any other code shows the
                // server-supplied errorInfo text.
                if (res.getReturnCode() == 0) {
                    // 孩子添加成功，下一步跳转加入学校
                    Intent intent = new Intent(this, JoinSchoolActivity.class);
                    // The baby id and name are taken from the response, not from the form.
                    // finish() removes this form, so back from the next screen does not return to
                    // it.
                    intent.putExtra("isStudent", true);
                    intent.putExtra("babyId", res.getBabyUserId());
                    intent.putExtra("babyName", res.getBabyName());
                    startActivity(intent);
                    finish();
                } else {
                    // 孩子添加失败
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.evtenor.utils.T.showShort(CreateChildrenActivity.this, res.getErrorInfo());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * A local final copy of the timer lets the task cancel its own timer. After 60 * 1000 = 60000
     * ms it hides the dialog and stops the timer's thread.
     */
    private void setTimerDialog() {
        final Timer timer = new Timer();
        mTimer = timer;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                dismissProgressDialog();
                timer.cancel();
            }
        };
        mTimer.schedule(mTimerTask, 60 * 1000l);
    }

    public void showLoadingProgressDialog() {
        com.evtenor.utils.T.showShort(this, getString(R.string.certification_loaging));
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(this);
        }
        mProgressDialog.show();
    }

    public final void dismissProgressDialog() {
        // Dismissal is skipped once the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is returned for every key, so the default back
        // handling does not run. For the back key, removal is left to popActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonActivityManager.getActivityManager().popActivity(this);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(ProtoIncPB.CMD_CheckChildInfoRes, this);
        // Unsubscribes the two ids added in initData, so later events no longer reach this
        // destroyed instance.
        EventCenter.removeListener(Source.NET_ERROR, this);
        EventCenter.removeListener(ProtoIncPB.CMD_RegisterChildRes, this);
    }
}
