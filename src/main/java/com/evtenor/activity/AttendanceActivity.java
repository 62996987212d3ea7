/*
 * Shows the attendance cards stored for the current student and lets the user unbind a card by
 * swiping its row. On start it asks MyUserUtil for the card list and reads the card DAO on an
 * AsyncTask. Each CARD_LIST event from EventCenter triggers another DAO read that replaces the
 * adapter's list. The single swipe action sends an unbind request and removes the row locally, but
 * only after confirmation and only while the client is connected. The title bar's right button
 * opens the add-card screen.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AttendanceAdapter;
import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤管理页面
 *
 */

public class AttendanceActivity extends HFBaseActivity implements
		EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private Activity context = this;
	private Context mcontext;
	private CardInfoDao cardinfoDao;
	private AttendanceAdapter attendanceAdapter;
	private SwipeMenuListView mListView;
	/**
	 * Rows shown by the adapter; each DAO read replaces this list, and a confirmed delete shortens
	 * it locally.
	 */
	private List<CardInfoModel> cardList = new ArrayList<>();

	@Override
	public void initView() {
		// Registered before the card list request below and removed in onDestroy.
		EventCenter.addEventUpdateListener(Source.CARD_LIST,
				this);
		setTitleText(getResString(R.string.attendance_manager));
		mListView = (SwipeMenuListView) findViewById(R.id.attendance_listView);
		initSwipeMenuItem(mListView);
		// 加载卡信息    获取卡list
		MyUserUtil.getCardList();
		cardinfoDao = DaoFactory.getCardInfoDao(this);

		// The adapter is bound to the empty list first, so the screen renders before the DAO read
		// finishes.
		attendanceAdapter = new AttendanceAdapter(this);
		attendanceAdapter.setList(cardList);
		Log.e(TAG, "有吗只" + cardList.size());
		mListView.setAdapter(attendanceAdapter);

		getRightTvLin(getResString(R.string.attendance_add), 15)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(AttendanceActivity.this,
								AttendanceAddActivity.class);
						startActivity(it);
					}
				});
		refreshCardDao();
	}

	/**
	 * 获取卡的信息
	 */
	private synchronized void refreshCardDao() {
		new AsyncTask<String, Integer, List<CardInfoModel>>() {

			@Override
			protected List<CardInfoModel> doInBackground(String... params) {
				// Runs off the main thread and reads cards for the current student id;
				// onPostExecute applies the result.
				return cardinfoDao.cardInfoList(MyUserUtil.getStudentId());
			}

			@Override
			protected void onPostExecute(List<CardInfoModel> result) {
				super.onPostExecute(result);
				Log.e(TAG, "你你就你你你" + (result == null ? 0 : result.size()));
				// A failed (null) read keeps the rows already shown; an empty read clears them.
				if (result == null) {
					return;
				}
				cardList = result;
				attendanceAdapter.setList(cardList);
				// Setting the adapter again, together with notifyDataSetChanged, makes the list
				// rebind to the replaced list.
				mListView.setAdapter(attendanceAdapter);
				attendanceAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public int layoutResID() {
		return R.layout.attendance_manager;
	}

	/**
	 * 滑动删除
	 */
	private void initSwipeMenuItem(SwipeMenuListView mListView) {
		// Every row gets the same single delete item, so index 0 in the click listener is that
		// item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						AttendanceActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(ViewUtils.dip2px(
						AttendanceActivity.this, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
												   SwipeMenu menu, int index) {
						switch (index) {
							case 0:
								// 确定解除解除绑定吗？
								new DialogUtil(context)
										.customTwoButtonDialog(
												"确定删除此考勤卡信息吗?", "确定", "取消",
												new DialogUtil.ClickYes() {

													@Override
													public void onClickYes() {
														// The row is removed locally right after the request
														// is sent, without waiting for a reply; with no
														// connection nothing is sent or removed, and a toast
														// is shown instead.
														CardInfoModel item = (CardInfoModel) attendanceAdapter
																.getItem(position);
														/** 测试网络连接 **/
														if (Client.getInstance()
																.isConnection()) {
															/** 发送解除绑定考勤卡请求 **/
															getUnBindCardReq(item
																	.getCardId());
															cardList.remove(position);
															attendanceAdapter
																	.setList(cardList);
															attendanceAdapter
																	.notifyDataSetChanged();
														} else {
															T.showShort(
																	context,
																	R.string.connect_server_string);
														}
													}
												}, new DialogUtil.ClickNo() {

													@Override
													public void onClickNo() {
													}
												});
								break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
	}

	/**
	 * 发送删除考勤卡
	 */
	private void getUnBindCardReq(String cardId) {

		// Sends the unbind request for this card id through the shared parse instance.
		GetCardListParse.getInstance(this).getUnBindCardReq(cardId);
	}


	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case Source.CARD_LIST:
				Log.e(TAG, "数据库操作完毕");
				// A CARD_LIST event re-reads the DAO, and that read replaces any rows removed
				// locally.
				refreshCardDao();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops CARD_LIST events from reaching this screen after it is destroyed.
		EventCenter.removeListener(Source.CARD_LIST, this);
	}
}
