/*
 * Lists the device's image buckets and opens a grid of one bucket's images when a row is tapped.
 * onCreateView inflates the layout, then initData queries every external image's bucket id, name
 * and path, newest first. It folds those rows into one BucketEntry per bucket id and binds them to
 * the list. That order matters because configureAdapter needs the mListView found by setupViews. A
 * tap looks up the bucket's name, collects that bucket's image paths and starts
 * SelectImgGridViewActivity through the host activity, passing the stored select type.
 */
package com.evtenor.view.selectimg;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenor.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class BucketImageFragment extends Fragment {
	final String TAG = BucketImageFragment.class.getSimpleName();
	private ListView mListView;
	private SelectImgListViewAdapter mAdapter;
	private ArrayList<BucketEntry> data;
	private int selectType;
	/**
	 * These indexes follow the column order of the projection in buildCursor: bucket id, display
	 * name, then path.
	 */
	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	public BucketImageFragment() {
		super();
		// Keeps this instance across configuration changes. onCreateView still runs for each new
		// view, so data is rebuilt each time.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_img_fragment_layout,
				container, false);
		setupViews(view);
		initData();
		setupListeners();
		return view;
	}

	private void setupViews(View view) {
		mListView = (ListView) view
				.findViewById(R.id.select_img_fragment_listview);
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false);
		mListView.setOnScrollListener(listener);
	}

	private void setupListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewImages(position);
			}
		});

	}

	private void viewImages(int position) {
		// The bucket is matched by display name, not id, so images from every bucket sharing that
		// name are included.
		String selected = data.get(position).getBucketName();
		ArrayList<String> list = getImgsList(selected);
		Intent intent = buildIntent(list);
		// Started on the host activity, so the REQUEST_GET_IMG_LIST result arrives in the
		// activity's onActivityResult, not this fragment's.
		getActivity().startActivityForResult(intent,
				MediaChooserUtil.REQUEST_GET_IMG_LIST);
	}

	private Intent buildIntent(ArrayList<String> list) {
		Intent intent = new Intent(getActivity(),
				SelectImgGridViewActivity.class);
		intent.putStringArrayListExtra("img_list", list);
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
		return intent;
	}

	protected ArrayList<String> getImgsList(String selectedDirctory) {
		Cursor selectedCursor = MediaChooserUtil.createImgsCursor(getActivity(),
				selectedDirctory);
		ArrayList<String> imgList = new ArrayList<String>();
		try {
			// Rows are read by position from 0 to count-1, and an empty bucket yields an empty
			// list. The cursor is closed in finally even if a read throws.
			int count = selectedCursor.getCount();
			for (int i = 0; i < count; i++) {
				selectedCursor.moveToPosition(i);
				imgList.add(selectedCursor.getString(selectedCursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
			}
		} finally {
			selectedCursor.close();
		}
		return imgList;
	}

	private void initData() {
		data = new ArrayList<BucketEntry>();
		Bundle bundle = getArguments();
		// Precondition: the fragment must be built through getInstance, because the arguments
		// bundle is read without a null check.
		selectType = bundle.getInt(MediaChooserUtil.SELECT_TYPE);
		Cursor cursor = buildCursor();
		configureAdapter(cursor);
	}

	private Cursor buildCursor() {
		String[] columns = new String[] { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		return getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, order);
	}

	private void configureAdapter(Cursor cursor) {
		try {
			while (cursor.moveToNext()) {
				BucketEntry item = new BucketEntry(
						cursor.getInt(INDEX_BUCKET_ID),
						cursor.getString(INDEX_BUCKET_NAME),
						cursor.getString(INDEX_BUCKET_URL));
				// Rows arrive sorted by DATE_TAKEN descending and only the first row per bucket id
				// is kept, so each entry's path is that bucket's newest image. For example, rows
				// for buckets 7, 7, 3 give entries 7 then 3.
				if (!data.contains(item)) {
					data.add(item);
				}
			}
			// When the query returns no rows, no adapter is set and the list stays empty.
			if (cursor.getCount() > 0) {
				mAdapter = new SelectImgListViewAdapter(getActivity(), data);
				mListView.setAdapter(mAdapter);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores selectType in the arguments bundle, which initData reads back under the same key.
	 */
	public static BucketImageFragment getInstance(int selectType) {
		BucketImageFragment instance = new BucketImageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(MediaChooserUtil.SELECT_TYPE, selectType);
		instance.setArguments(bundle);
		return instance;
	}
}
