/*
 * Shows a month's baby photos in two grids: one with every photo of the month from the DAO and one
 * with only those taken in the last 24 hours. initView reads the month model from the intent, and
 * initData attaches both adapters, labels the month and starts refreshListView. That method
 * queries by the model's year and month off the UI thread and fills both grids afterwards. A
 * BABY_PHOTO_THUM event reruns the same load until onDestroy unregisters it.
 */
package com.evtenor.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyThumAdapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝缩略图的Activity
 * 
 * 
 */
public class BabyThumActivitiy extends HFBaseActivity implements EventUpdateListener {

	private GridView mGvLast, mGvDate; // 最近的grid和日期的grid
	private TextView mTvLast, mTvDate; // 最近和日期的text
	private BabyThumAdapter mDateAdapter, mLastAdapter;
	private BabyPhotoInfoDao mPhotoInfoDao;
	private BabyMonthModel mMonthModel;
	private List<BabyPhotoInfoModel> mListBaby;
	private List<BabyPhotoInfoModel> mListBabyNew;
	private String TAG = this.getClass().getSimpleName();

	@Override
	public void initView() {
		mTvLast = (TextView) findViewById(R.id.baby_thum_tv_last);
		mTvDate = (TextView) findViewById(R.id.baby_thum_tv_date);
		mGvLast = (NoScrollGridView) findViewById(R.id.baby_thum_grid_last);
		mGvDate = (NoScrollGridView) findViewById(R.id.baby_thum_grid_date);
		mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
		if (this.getIntent() != null) {
			// initData and refreshListView read year and month from this model, so the "model"
			// extra is required.
			mMonthModel = (BabyMonthModel) this.getIntent().getSerializableExtra("model");
		}

	}

	@Override
	public void initData() {
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_THUM, this);
		setTitleText(getString(R.string.home_page_title_baby));

		mLastAdapter = new BabyThumAdapter(this, true);
		// mListBaby is still unset here; the grids get real data only when refreshListView
		// finishes.
		mLastAdapter.setList(mListBaby);
		mGvLast.setAdapter(mLastAdapter);
		ViewUtils.setGridViewHeight(mGvLast, 3);

		mDateAdapter = new BabyThumAdapter(this, false);
		mDateAdapter.setList(mListBaby);
		mGvDate.setAdapter(mDateAdapter);
		ViewUtils.setGridViewHeight(mGvDate, 3);
		
		// The label is the month number followed by 月; for example, 3 becomes "3月".
		mTvDate.setText(mMonthModel.getMonth() + "月");
		refreshListView();
	}

	private synchronized void refreshListView() {
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(
					String... params) {
				return mPhotoInfoDao.getPhotoListByDate(mMonthModel.getYear(), mMonthModel.getMonth());
			}

			@Override
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				mListBaby = result;
				Log.e(TAG, (mListBaby != null ? String.valueOf(mListBaby.size()) : "null") + "=mListBaby.size");
				// On a null or empty result neither grid is updated, so both keep what they showed
				// before.
				if (mListBaby != null && mListBaby.size() != 0) {
					mListBabyNew = new ArrayList<BabyPhotoInfoModel>();
					Log.e(TAG, System.currentTimeMillis() + "..." + mListBaby.get(0).getPhotoTime() * 1000L);
					// 最近一天内拍的照片
					for (int i = 0; i < mListBaby.size(); i++) {
						// photoTime is multiplied by 1000 to compare with the millisecond clock,
						// so it is treated as seconds. A photo 23 hours old gives 82,800,000 ms,
						// under the 86,400,000 ms limit, and is shown; one 25 hours old is not.
						if ((System.currentTimeMillis() - (mListBaby.get(i).getPhotoTime() * 1000L)) < 1000 * 60 * 60 * 24) {
							mListBabyNew.add(mListBaby.get(i));
						}
					}

					Log.e(TAG, mListBabyNew.size() + "=mListBabyNew.size");
					mLastAdapter.setList(mListBabyNew);
					// The height is recomputed after the list changes and before the adapter is
					// notified.
					ViewUtils.setGridViewHeight(mGvLast, 3);
					mLastAdapter.notifyDataSetChanged();

					mDateAdapter.setList(mListBaby);

					ViewUtils.setGridViewHeight(mGvDate, 3);
					mDateAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.BABY_PHOTO_THUM:
			refreshListView();
			break;
		}
	}

	@Override
	public int layoutResID() {
		return R.layout.baby_thum;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.BABY_PHOTO_THUM, this);
	}

}
