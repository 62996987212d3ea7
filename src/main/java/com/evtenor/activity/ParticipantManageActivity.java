/*
 * Shows the sign-up list for one event and lets the user email that roster to an address they type
 * in. initView registers this activity with EventCenter for the member-list and roster-sent
 * sources and finds the views. initData then reads the event id, requests the member list and
 * wires the export button to an email prompt. Both server replies come back through update, which
 * moves to the UI thread to fill the list, close an empty screen or confirm the send. onDestroy
 * removes the two listeners that initView added.
 */
package com.evtenor.activity;

import android.view.View;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.ParticipantManageAdapter;
import com.evtenor.dao.model.EventItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetActivityRosterParse;
import com.evtenor.event.parse.GetEventMemberListParse;
import com.evtenor.model.EventMemberModel;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与者管理
 */
public class ParticipantManageActivity extends HFBaseActivity implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();

	// 参与者管理的Adapter
	private ParticipantManageAdapter mAdapter;
	private MyListView campaignLv;
	private TextView exportTv;
	private List<EventItem> eventList = new ArrayList<EventItem>();
	private GetEventMemberListParse getEventMemberListParse;
	/**
	 * Stays 0 when the launching intent carries no "eventId" extra, and that 0 is still sent in
	 * both requests.
	 */
	private int eventId = 0;
	private List<EventMemberModel> memberModelList = new ArrayList<EventMemberModel>();
	private GetActivityRosterParse mGetActivityRosterParse;

	@Override
	public int layoutResID() {
		return R.layout.activity_participant_manage;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.participant_manage));
		// 113: 报名成员列表, 143: 导出名单到邮箱
		EventCenter.addEventUpdateListener(Source.EVENT_MEMBER_LIST_RETURN, this);
		EventCenter.addEventUpdateListener(Source.CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS, this);
		campaignLv = (MyListView) findViewById(R.id.lv_campaign);
		exportTv = (TextView) findViewById(R.id.tv_export);
		mAdapter = new ParticipantManageAdapter(this);
	}

	@Override
	public void initData() {
		// Runs after initView, because it uses the list view, export view and adapter created
		// there.
		eventId = getIntent().getIntExtra("eventId", 0);
		getEventMemberListParse = GetEventMemberListParse.getInstance(ParticipantManageActivity.this);
		getEventMemberListParse.getEventMemberList(eventId);
		mGetActivityRosterParse = GetActivityRosterParse.getInstance(this);
		// The adapter is attached while still empty; update fills it once the member list arrives.
		campaignLv.setAdapter(mAdapter);
		exportTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DialogUtil(ParticipantManageActivity.this).customEditDialog("请输入邮箱", "发送", "取消", 1,
						new DialogUtil.ClickEditYes() {

							@Override
							public void onClickEditYes(String e) {
								// The typed text goes straight to the roster request together with
								// this screen's event id, so the server sends that event's list to
								// that address.
								mGetActivityRosterParse.getActivityRoster(e, eventId);

							}
						}, new DialogUtil.ClickNo() {

							@Override
							public void onClickNo() {

							}
						});
			}
		});
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.EVENT_MEMBER_LIST_RETURN:
			// Replaces the whole list with the event payload through an unchecked cast; the
			// payload must be a list of EventMemberModel.
			memberModelList = (List<EventMemberModel>) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// With no members the user gets a short notice and this activity is popped, so
					// the screen is never left open with an empty list.
					if (memberModelList.size() > 0) {
						mAdapter.setList(memberModelList);
						campaignLv.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						T.showShort(ParticipantManageActivity.this, "还没有人报名呢");
						CommonActivityManager.getActivityManager().popActivity(ParticipantManageActivity.this);
					}

				}
			});
			break;
		case Source.CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS:
			// Uses the activity's own runOnUiThread, while the member-list branch posts through
			// the application instance.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog("已发送到邮箱! 如遇到网络延迟,请耐心等待", true);

				}
			});

			break;
		default:
			break;
		}

	}

	/**
	 * Shows a single-button notice whose confirm handler does nothing, so it only informs the
	 * user.
	 */
	private void dialog(String content, boolean cancleable) {
		DialogUtil dialogUtil = new DialogUtil(ParticipantManageActivity.this);
		dialogUtil.customOneBtnDialog(cancleable, content, "确定", new DialogUtil.ClickYes() {

			@Override
			public void onClickYes() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each removal matches a registration in initView, so EventCenter keeps no reference to
		// this activity after it is destroyed.
		EventCenter.removeListener(Source.EVENT_MEMBER_LIST_RETURN, this);
		EventCenter.removeListener(Source.CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS, this);
	}

}
