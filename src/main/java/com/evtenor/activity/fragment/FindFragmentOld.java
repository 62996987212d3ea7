/*
 * Entry screen with four rows, and tapping a row starts an album, order or shop activity.
 * onCreateView builds the root view once and reuses it on later calls, detaching it from any
 * current parent first, then wires each row's click listener to this fragment. onAttach requires
 * the host activity to implement ITitleLayoutListener and keeps it in titleLayoutListener.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evtenor.HFBaseFragment;
import com.evtenor.activity.AlbumOrderListActivity;
import com.evtenor.activity.AlbumSchoolActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.ShopActivity;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;

public class FindFragmentOld extends HFBaseFragment implements EventUpdateListener, View.OnClickListener {
    private static final String TAG = FindFragmentOld.class.getSimpleName();

    private RelativeLayout photoServiceRl;
    private RelativeLayout albumProductionRl;
    private RelativeLayout photoOrderRl;
    private RelativeLayout homeShopRl;


    private ITitleLayoutListener titleLayoutListener;

    /**
     * Cached across onCreateView calls so the inflated layout is reused when the fragment's view
     * is recreated.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getRootView(inflater);
        initViews(rootView);
        initData();
        return rootView;
    }

    /**
     * @return 返回值为找到view
     */
    public View getRootView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.find_home_fragment_old, null);

        } else {
            Log.e(TAG, "视图还存在吗");
            // The parent is null when the cached view is not attached, and removal is skipped in
            // that case.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        photoServiceRl = (RelativeLayout) rootView.findViewById(R.id.rl_photo_service);
        photoServiceRl.setOnClickListener(this);
        albumProductionRl = (RelativeLayout) rootView.findViewById(R.id.rl_album_production);
        albumProductionRl.setOnClickListener(this);
        photoOrderRl = (RelativeLayout) rootView.findViewById(R.id.rl_photo_order);
        photoOrderRl.setOnClickListener(this);
        homeShopRl = (RelativeLayout) rootView.findViewById(R.id.rl_home_shop);
        homeShopRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message that names the missing interface.
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleLayoutListener");
        }
    }

    public void onClick(View view) {
        // A single Intent serves every row, and each case sets its target class. A click from any
        // other id starts nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_photo_service:
                intent.setClass(getActivity(), AlbumSchoolActivity.class);
                // Two rows open AlbumSchoolActivity and are told apart by the fromPhotoService
                // extra: 1 from the photo-service row, 2 from the album-production row.
                intent.putExtra("fromPhotoService", 1);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_album_production:
                intent.setClass(getActivity(), AlbumSchoolActivity.class);
                intent.putExtra("fromPhotoService", 2);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_photo_order:
                intent.setClass(getActivity(), AlbumOrderListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_home_shop:
                intent.setClass(getActivity(), ShopActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Event event) {

    }
}
