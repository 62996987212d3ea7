/*
 * Entry screen with three image tiles, and tapping a tile starts a different activity.
 * onCreateView builds the root view once and reuses it on later calls, then wires the tiles' click
 * listeners to this fragment. onAttach requires the host activity to implement
 * ITitleLayoutListener. The home-class tile opens a chat screen for a fixed ad-type conversation
 * described by a MsgItem.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtenor.HFBaseFragment;
import com.evtenor.activity.CampaignListActivity;
import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassActivity;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.HfNotificationManager;

public class FindFragment extends HFBaseFragment implements EventUpdateListener, View.OnClickListener {
    private static final String TAG = FindFragment.class.getSimpleName();

    // 3个条目
    private ImageView socialClassIv;
    private ImageView homeClassIv;
    private ImageView schoolCampaignIv;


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
        // The first call inflates the layout. Later calls reuse the cached view and first remove
        // it from its old parent, because a view with a parent cannot be added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.find_home_fragment, null);

        } else {
            Log.e(TAG, "视图还存在吗");
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        socialClassIv = (ImageView) rootView.findViewById(R.id.iv_social_class);
        socialClassIv.setOnClickListener(this);
        homeClassIv = (ImageView) rootView.findViewById(R.id.iv_home_class);
        homeClassIv.setOnClickListener(this);
        schoolCampaignIv = (ImageView) rootView.findViewById(R.id.iv_school_campaign);
        schoolCampaignIv.setOnClickListener(this);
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
        // A single Intent serves every tile, and each case sets its target class. A click from any
        // other id starts nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_social_class:
                intent.setClass(getActivity(), SocialClassActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.iv_home_class:
                intent.setClass(getActivity(), ChatActivity.class);
                // Builds the conversation passed to ChatActivity as the msgItem extra. It is an ad
                // audience whose audience id and recipient id are the same value, and its time is
                // the moment of the tap.
                MsgItem msgItem = new MsgItem();
                msgItem.setAudienceType(AudienceType.AUDIENCE_AD);
                msgItem.setGroupType(GroupType.AD);
                msgItem.setName("示例商家");
                msgItem.setAudienceId("1652247");
                msgItem.setToId("1652247");
                msgItem.setMsgTime(System.currentTimeMillis());
                intent.putExtra("msgItem", msgItem);
                // Tells the chat screen where it was launched from, through the FROM_WHERE extra.
                intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
                getActivity().startActivity(intent);
                break;
            case R.id.iv_school_campaign:
                intent.setClass(getActivity(), CampaignListActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Event event) {

    }
}
