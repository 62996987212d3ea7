/*
 * Shows the album templates of one school and opens a template's detail screen when a row is
 * tapped. initView reads the school and launch mode from the Intent and binds an empty list to the
 * adapter. initData registers for the list events and asks GetAlbumTempListParse for that school's
 * templates. When the list event arrives, update swaps albumList and refreshes the adapter;
 * onDestroy removes both listeners.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AlbumTempAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetAlbumTempListParse;
import com.evtenor.model.AlbumTemp;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

public class AlbumTempActivity extends HFBaseActivity implements
		EventUpdateListener, OnClickListener {

	private String TAG = getClass().getSimpleName();
	private Activity context = this;
	private ListView mListView;
	private AlbumTempAdapter mAdapter;
	private List<AlbumTemp> albumList = new ArrayList<AlbumTemp>();
	private GetAlbumTempListParse mGetAlbumTempParse;
	/**
	 * Launch mode from the caller: 1 and 2 choose the title, any other value leaves it unchanged,
	 * and it is passed on to the detail screen.
	 */
	private int fromPhotoService;
	private int schoolId;
	private String schoolName;

	@Override
	public int layoutResID() {
		return R.layout.activity_album_temp;
	}


	@Override
	public void initView() {
		
		fromPhotoService = getIntent().getIntExtra("fromPhotoService", 0);	
		schoolId = getIntent().getIntExtra("schoolId", 0);
		schoolName = getIntent().getStringExtra("schoolName");
		// 0 is the getIntExtra default, so a missing schoolId is met with a toast and finish().
		if(schoolId==0){
			T.showShort(this, "学校选择有误,请重新选择");
			finish();
		}
				
		if(fromPhotoService==1){
			setTitleText(getResString(R.string.photo_service));
		}else if(fromPhotoService==2){
			setTitleText(getResString(R.string.album_production));
		}
		
		mListView = (ListView) findViewById(R.id.my_school_listView);			
		mAdapter = new AlbumTempAdapter(context);
		mAdapter.setList(albumList);
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	public void initData() {
		
		// 152: album template list loaded, 153: loading failed
		EventCenter.addEventUpdateListener(Source.ALBUM_TEMP_LIST_RETURN, this);
		EventCenter.addEventUpdateListener(Source.ALBUM_TEMP_NO_DATA, this);
		
		// The request uses schoolId and the listener uses mListView, both set in initView, so
		// initView must run first.
		mGetAlbumTempParse = GetAlbumTempListParse.getInstance(this);
		mGetAlbumTempParse.getAlbumTempList(schoolId);					
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					Intent intent = new Intent();
					intent.setClass(AlbumTempActivity.this, AlbumDetailActivity.class);
					// Reads the albumList field at click time, so after update replaces it the
					// position indexes the list the adapter shows.
					intent.putExtra("albumId", albumList.get(position).getAlbumId());					
					intent.putExtra("albumPrice", albumList.get(position).getAlbumPrice());
					intent.putExtra("schoolId", schoolId);
					intent.putExtra("schoolName", schoolName);
					intent.putExtra("fromPhotoService", fromPhotoService);	
					intent.putExtra("albumName", albumList.get(position).getAlbumName());
					startActivity(intent);												
					
			}
		});	
	}


	@Override
	public void update(final Event event) {
		switch (event.getId()) {
		
		case Source.ALBUM_TEMP_LIST_RETURN:
			// Unchecked cast; the field is replaced rather than filled, so the adapter is
			// re-pointed before the refresh.
			albumList = (List<AlbumTemp>) event.getObject();
			
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mAdapter.setList(albumList);
					mAdapter.notifyDataSetChanged();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two sources added in initData.
		EventCenter.removeListener(Source.ALBUM_TEMP_LIST_RETURN, this);	
		EventCenter.removeListener(Source.ALBUM_TEMP_NO_DATA, this);
		
	}
	
}
