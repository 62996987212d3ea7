/*
 * Binds a card number and a label to the current user for the school and student passed in the
 * intent. initView subscribes to BIND_CARD_SUCCESS, wires the bind button and a one-group
 * expandable list whose picked entry becomes the label. A click, when the client is connected and
 * the number is filled in, sends a bind request through GetCardListParse. The reply comes back
 * later as the success event, which closes this screen and two earlier card screens. onDestroy
 * drops the subscription.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;

public class AttendanceAddActivity extends HFBaseActivity implements EventUpdateListener{
	private String TAG = getClass().getSimpleName();
	private Activity context = AttendanceAddActivity.this;
	private int schoolId;
	private int studentId;
	/**
	 * Read from the text box on each click; cardlabel stays null until a list entry is picked or
	 * the user-name fallback fills it.
	 */
	private String cardnumber;
	private String cardlabel;
	private EditText mcardNumber;
	private ExpandableListView mcardLabel;
	private Button mbinding;
	private LinearLayout mlinearLayout;
	private CardInfoModel cardin;
    private RegisterExpendListViewAdapter relationAdapter;
    private ArrayList<RegisterSelectBean> relationList;
	
	@Override
	public int layoutResID() {
		return R.layout.attendance_manager_add;
	}

	@Override
	public void initView() {
		
		// Subscribed before the request can be sent so the bind reply reaches update; the matching
		// removal is in onDestroy.
		EventCenter.addEventUpdateListener(Source.BIND_CARD_SUCCESS, this);
			
		setTitleText(getResString(R.string.attendance_add));
		// Missing extras fall back to 0, and those zeros are sent unchanged in the bind request.
		schoolId = getIntent().getIntExtra("schoolId", 0);
		studentId = getIntent().getIntExtra("studentId", 0);
		mcardNumber = (EditText) findViewById(R.id.ctten_card_number);
		mcardLabel  = (ExpandableListView) findViewById(R.id.card_label_expendList);
		mbinding 	= (Button) findViewById(R.id.attendance_binding_button);
		mlinearLayout = (LinearLayout) findViewById(R.id.card_user_info);
		
		mbinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a number made only of spaces counts as empty.
				cardnumber =  mcardNumber.getText().toString().trim();
				// The connection check comes first, so when offline the login toast shows even if
				// the number is empty.
				if (Client.getInstance().isConnection()){
					if (TextUtils.isEmpty(cardnumber)) {
						T.showShort(context, R.string.card_number);
					} else {
						// With no relation picked the user name becomes the label; once set, it
						// stays for later clicks.
						if (TextUtils.isEmpty(cardlabel)) {
							cardlabel = MyUserUtil.getUserName();
						}
						aadCardInfo();
					}
				}else{
					T.showShort(context, R.string.login_can_not);
				}
				
			}
		});
		initRelationExpendLv();
	}
	/**
	 * Builds a single group titled with the relation prompt whose children are the
	 * register_relation_array strings, and turns a child click into the card label.
	 */
	private void initRelationExpendLv() {
        String[] relation = getResources().getStringArray(R.array.register_relation_array);
        RegisterSelectBean info = new RegisterSelectBean();
        info.setGroupName(getResString(R.string.register_select_relationship));
        info.setListSelects(relation);
        relationAdapter = new RegisterExpendListViewAdapter(this);
        relationList = new ArrayList<RegisterSelectBean>();
        relationList.add(info);
        relationAdapter.setReisterList(relationList);
        mcardLabel.setAdapter(relationAdapter);
        mcardLabel.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                RegisterSelectBean group = (RegisterSelectBean) relationAdapter.getGroup(groupPosition);
                // The expanded flag lives on the bean, so it is set before the list height is
                // recomputed and the adapter redraws.
                group.setExpend(true);
                ViewUtils.setExListViewHeight(mcardLabel);
                relationAdapter.notifyDataSetChanged();
            }
        });
        mcardLabel.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                RegisterSelectBean group = (RegisterSelectBean) relationAdapter.getGroup(groupPosition);
                group.setExpend(false);
                ViewUtils.setExListViewHeight(mcardLabel);
                relationAdapter.notifyDataSetChanged();
            }
        });
        mcardLabel.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Picking a child closes the group and puts the chosen text in the group title, so
                // the header shows the choice. For example, child 2 sets the title to relation[2],
                // and cardlabel reads back that same string. The prompt text is lost for later
                // openings. Returning false leaves the click unconsumed.
                mcardLabel.collapseGroup(groupPosition);
                RegisterSelectBean group = relationList.get(groupPosition);
                String cCord = group.getSingleContant(childPosition);
                group.setGroupName(cCord);
                cardlabel = relationList.get(groupPosition).getGroupName();
                relationAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }
	/**
	 *绑定校园卡
	 */
	private void aadCardInfo() { 
		// This local request object holds the user id, the trimmed number and the label, and is
		// passed to the bind call.
		CardInfoModel cardin = new CardInfoModel();
		cardin.setUserId(MyUserUtil.getUserId());
		cardin.setCardId(cardnumber);
		cardin.setCardLabel(cardlabel);
		
		Log.e(TAG, "绑定是" + cardnumber +" " + cardlabel);
		// Only sends the request; success arrives later as a BIND_CARD_SUCCESS event handled in
		// update.
		GetCardListParse.getInstance(AttendanceAddActivity.this).getBindCardReqV2(cardin,schoolId,studentId);
		
	}
	
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.BIND_CARD_SUCCESS:
			//添加成功
			Log.e(TAG, "添加了一个");
			// Closes this screen and also the KqCardMemberActivity and KqCardSchoolActivity
			// screens through the shared activity manager.
			finish();
			CommonActivityManager.getActivityManager().finishActivity(KqCardMemberActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(KqCardSchoolActivity.class);
			break;
		default:
			break;
		}
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.BIND_CARD_SUCCESS, this);
	}
}
