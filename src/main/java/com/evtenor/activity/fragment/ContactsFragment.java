/*
 * Shows the contact roster as an expandable list of groups loaded from local DAOs, lets the user
 * tick single contacts or whole groups into a selection panel, and then opens a chat with that
 * selection or forwards a message to it. getDaoData reads groups and their members and sorts them;
 * refreshNativeData runs it on an AsyncTask and swaps the result into the adapter on the UI
 * thread. Selection lives in two places that the click handlers keep in step: the tempContants
 * list backing the panel, and the checked flags on RosterModel and RosterGroupModel objects in the
 * adapter's list, matched by user id across groups. EventCenter events trigger reloads, end
 * pull-to-refresh, and restore a mixed selection; createAndSendMsg picks a single, group or mixed
 * target and sendMsg either forwards a message or starts ChatActivity.
 */
package com.evtenor.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.adapter.ContantTempAdapter;
import com.evtenor.adapter.ContantsAllAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NameComparator;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.pulltorefreshview.PullToRefreshLayout;
import com.evtenor.view.pulltorefreshview.PullableExpandableListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as listener for child clicks, group checkbox changes, selection-panel item clicks and
 * EventCenter updates; the EventCenter registrations made in initData are removed in onDestroy.
 */
public class ContactsFragment extends HFBaseFragment implements
        ExpandableListView.OnChildClickListener, ContantsAllAdapter.OnGroupCheckBoxSelectChangeListener,
        AdapterView.OnItemClickListener, EventUpdateListener, SharedPrefConstant {

    private ImageView loadingImageView;
    private TextView loadingTextView;
    private String TAG = getClass().getSimpleName();
    private PullableExpandableListView mExLvAll;
    private ListView mLvTemp;
    private ClearEditText mClearEditText;
    /**
     * Static, so it is shared by every instance; each finished load replaces it, and onDestroy
     * clears it. Selection code reads the adapter's current list instead, which differs from this
     * one while a search result is shown.
     */
    public static List<RosterGroupModel> mGroupSortList;
    private ContantsAllAdapter mGroupAdapter;
    /**
     * Panel holding the selected-contacts list; handlers show it when tempContants is non-empty
     * and hide it otherwise.
     */
    private LinearLayout mRelLeft;
    private LinearLayout mLinSearch;
    /**
     * Selected contacts, unique by user id through addToList. The same list object is handed to
     * mTempAdapter, so it is always emptied in place (removeAllData) rather than replaced, which
     * keeps the adapter and this field pointing at one list.
     */
    private List<RosterModel> tempContants;
    private ContantTempAdapter mTempAdapter;
    private TextView mTextSearch;
    private CharacterParser characterParser;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout loadingLayout;
    private LinearLayout contactsLayout;
    private ImageView leftTi, mImageRight;
    /**
     * Set by initTransmitMsgItem on resume and cleared only in sendMsg; while true, sending
     * forwards mTransmitMsgItem instead of opening a chat, and AD contacts cannot be picked.
     */
    private boolean isTransmit = false;
    private MsgItem mTransmitMsgItem = null;
    /**
     * Intent extra key under which initTransmitMsgItem reads the message to forward.
     */
    public static final String MSG_ITEM_CONTACTS = "msg_item_contacts";
    /**
     * Assigned from the host activity in onAttach, which fails if the activity lacks this
     * interface.
     */
    private ITitleLayoutListener titleLayoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contants_fragment, null);
        // initViews must run first: initData uses mExLvAll, mLvTemp and refreshLayout, which are
        // only found there.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void initData() {
        // The four sources handled in update; onDestroy removes the same four.
        EventCenter.addEventUpdateListener(Source.CONTACTS_LIST_CHANGED, this);
        EventCenter.addEventUpdateListener(Source.CONTACTS_LIST_ON_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        EventCenter.addEventUpdateListener(Source.PLUS_MIX_ROSTER, this);

        // An empty list gives the adapter data before the asynchronous load completes.
        mGroupSortList = new ArrayList<RosterGroupModel>();
        characterParser = CharacterParser.getInstance();
        mGroupAdapter = new ContantsAllAdapter(getActivity());
        mGroupAdapter.setGroupSortsList(mGroupSortList);
        mGroupAdapter.setCbChangeListener(this);
        mExLvAll.setAdapter(mGroupAdapter);
        // The load completes later on the UI thread, so onPostExecute repeats the expansion of the
        // first group once real data is present.
        refreshNativeData();
        if (mGroupAdapter.getGroupCount() > 0) {
            mExLvAll.expandGroup(0);
        }
        tempContants = new ArrayList<>();
        mTempAdapter = new ContantTempAdapter(getActivity());
        mTempAdapter.setContantList(tempContants);
        mLvTemp.setAdapter(mTempAdapter);
        mLvTemp.setOnItemClickListener(this);
        // Hooks expand and collapse so each group's expend flag follows the list view.
        expendIconChange(mExLvAll, mGroupAdapter);
    }

    /**
     * Only starts the task; the database work runs in doInBackground through getDaoData, and the
     * result is applied in onPostExecute on the UI thread.
     */
    public synchronized void refreshNativeData() {
        new AsyncTask<String, Integer, List<RosterGroupModel>>() {
            @Override
            protected List<RosterGroupModel> doInBackground(String... params) {
                return getDaoData();
            }

            @Override
            protected void onPostExecute(List<RosterGroupModel> sortList) {
                super.onPostExecute(sortList);
                // mGroupAdapter is null after onDestroy, so a load finishing after destruction is
                // dropped; sortList is null when the group DAO returned null.
                if (sortList == null || mGroupAdapter == null) {
                    return;
                }
                mGroupSortList = sortList;
                // Empties the list the adapter held until now (the initial empty list, an earlier
                // load, or a search result), not the new sortList.
                mGroupAdapter.getGroupSortsList().clear();
                Log.e("ContactsFragment", "异步获取本地数据" + mGroupSortList.size());
                String[] objNames = {"rosterGroupName"};
                // Groups are ordered by their rosterGroupName property through NameComparator.
                Comparator comp = new NameComparator(objNames, 1);
                Collections.sort(mGroupSortList, comp);
                mGroupAdapter.setGroupSortsList(mGroupSortList);
                // Setting the adapter again resets the list view's expansion state, hence group 0
                // is expanded again just after.
                mExLvAll.setAdapter(mGroupAdapter);
                if (mGroupAdapter.getGroupCount() > 0) {
                    mExLvAll.expandGroup(0);
                }
                // The first completed load swaps the loading view for the contacts view set up in
                // initViews.
                contactsLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Re-enabled after every load; findWhat sets it false when a search finds a match.
                refreshLayout.isRefresh = true;
            }
        }.execute();


    }

    @Override
    public void initViews(View view) {

        contactsLayout = (LinearLayout) view.findViewById(R.id.ll_contants);
        // Contacts stay hidden and the loading view visible until the first onPostExecute.
        contactsLayout.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImageView = (ImageView) view.findViewById(R.id.iv_loading);
        loadingTextView = (TextView) view.findViewById(R.id.tv_loading);


        mLinSearch = (LinearLayout) view.findViewById(R.id.hf_search_list_lin);
        mTextSearch = (TextView) view.findViewById(R.id.hf_search_list_filter_text);
        mClearEditText = (ClearEditText) view.findViewById(R.id.hf_search_list_filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change filters at once; findWhat calls getDaoData directly on the
                // calling thread rather than through refreshNativeData.
                findWhat(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Marks a refresh in progress (checked by the NET_ERROR case in update), resets
                // the "group_list_mark" preference to 0 and requests the roster; the pull ends
                // when update receives CONTACTS_LIST_ON_REFRESH or NET_ERROR.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyUserUtil.setOnRefresh(true);
                        SpUtils.put(HFApplication.getContext(), "group_list_mark", 0);
                        MyUserUtil.newGetRosterId();

                    }
                });

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        mExLvAll = (PullableExpandableListView) view
                .findViewById(R.id.contants_list_all_expandable);
        mLvTemp = (ListView) view.findViewById(R.id.contants_list_temp);
        mExLvAll.setOnChildClickListener(this);
        mRelLeft = (LinearLayout) view.findViewById(R.id.contants_list_left_lin);
        // Hidden until something is selected.
        mRelLeft.setVisibility(View.GONE);
    }

    /**
     * AD groups open a chat with the tapped contact directly (or show a toast in forward mode);
     * other groups toggle the contact's selection. The same user can appear in several groups, so
     * the flag is set or cleared on every copy with that user id. Returns false so the list view
     * still performs its default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        RosterGroupModel temp = mGroupAdapter.getGroupSortsList().get(groupPosition);

        RosterModel rosterModel = temp.getSingleContant(childPosition);
        if (temp.getGroupType() == GroupType.AD.value()) {
            if (isTransmit) {
                T.showShort(getActivity(), getString(R.string.ad_cant_transmit));
            } else {
                MsgItem msgItem = new MsgItem();
                msgItem.setAudienceType(AudienceType.AUDIENCE_AD);
                msgItem.setGroupType(GroupType.AD);
                msgItem.setName(rosterModel.getName());
                msgItem.setAudienceId(String.valueOf(rosterModel.getUserId()));
                msgItem.setToId(String.valueOf(rosterModel.getUserId()));
                startIntent(msgItem);
            }
        } else {
            mRelLeft.setVisibility(View.VISIBLE);
            // While this flag is false, an unchecked group reported to onGroupCheckBoxChange does
            // not remove the group's members from the selection.
            mGroupAdapter.isGroupCancle = false;
            List<RosterGroupModel> groupSortsList = mGroupAdapter.getGroupSortsList();
            if (!rosterModel.isChecked()) {
                for (int i = 0; i < groupSortsList.size(); i++) {
                    RosterGroupModel rosterGroupModel1 = groupSortsList.get(i);
                    List<RosterModel> user_info = rosterGroupModel1.getUser_info();
                    for (int j = 0; j < user_info.size(); j++) {
                        RosterModel rosterModel1 = user_info.get(j);
                        if (rosterModel1.getUserId() == rosterModel.getUserId()) {
                            rosterModel1.setChecked(true);
                        }
                    }
                }
                // addToList ignores the contact if a model with its user id is already selected.
                addToList((ArrayList<RosterModel>) tempContants, rosterModel);
            } else {
                for (int i = 0; i < groupSortsList.size(); i++) {
                    RosterGroupModel rosterGroupModel1 = groupSortsList.get(i);
                    List<RosterModel> user_info = rosterGroupModel1.getUser_info();
                    for (int j = 0; j < user_info.size(); j++) {
                        RosterModel rosterModel1 = user_info.get(j);
                        if (rosterModel1.getUserId() == rosterModel.getUserId()) {
                            rosterModel1.setChecked(false);
                            // Only the tapped group is unchecked here, even when the user's other
                            // copies sit in other groups; it runs at least once because the tapped
                            // group contains the user.
                            temp.setChecked(false);
                        }
                    }
                }
                removeFromList((ArrayList<RosterModel>) tempContants, rosterModel);
            }
            mGroupAdapter.setGroupSortsList(mGroupAdapter.getGroupSortsList());
            mGroupAdapter.notifyDataSetChanged();
            mTempAdapter.notifyDataSetChanged();
        }

        // Runs for both branches; the AD branch has already emptied the selection via startIntent
        // unless forward mode blocked it.
        if (tempContants.size() > 0) {
            mRelLeft.setVisibility(View.VISIBLE);
        } else {
            mRelLeft.setVisibility(View.GONE);
        }
        return false;
    }

    /*
     * filter what keyboard input
     */
    private void findWhat(String input) {
        // mTemp collects only groups with at least one match; non-matching members are pruned from
        // the lists returned by this fresh getDaoData call.
        List<RosterGroupModel> mTemp = new ArrayList<RosterGroupModel>();
        List<RosterGroupModel> mSorts = new ArrayList<RosterGroupModel>();
        mSorts = getDaoData();
        // Empty input restores the search hint and reloads asynchronously; meanwhile mTemp stays
        // empty, so the list briefly shows no groups until onPostExecute installs the reloaded
        // data.
        if (TextUtils.isEmpty(input)) {
            mTextSearch.setVisibility(View.VISIBLE);
            mLinSearch.setVisibility(View.VISIBLE);
            refreshNativeData();
        } else {
            mTextSearch.setVisibility(View.INVISIBLE);
            mLinSearch.setVisibility(View.INVISIBLE);
            for (RosterGroupModel group : mSorts) {
                // Groups with id 0 never appear in search results.
                if (group.getRosterGroupId() == 0) {
                    continue;
                }
                List<RosterModel> list = group.getUser_info();
                List<RosterModel> rosterModels = new ArrayList<RosterModel>();
                for (RosterModel item : list) {
                    String name = item.getName();
                    // A member matches when the input occurs anywhere in the name, or when
                    // CharacterParser.getSelling(name) starts with it; e.g. input "li" matches a
                    // name containing "li" or one whose getSelling value begins with "li".
                    if ((name.indexOf(input) != -1)
                            || characterParser.getSelling(name)
                            .startsWith(input)) {
                        // Matching groups get setCbGone(true) and are marked expanded;
                        // pull-to-refresh is turned off while the result is shown.
                        group.setCbGone(true);
                        refreshLayout.isRefresh = false;
                        group.setExpend(true);
                        // A group with several matching members is added only once.
                        if (!mTemp.contains(group)) {

                            mTemp.add(group);
                        }
                    } else {
                        rosterModels.add(item);
                    }
                }
                // Non-matches are collected and removed after the loop, since removing during the
                // for-each over list would throw ConcurrentModificationException.
                list.removeAll(rosterModels);
            }
        }
        String[] objNames = {"rosterGroupName"};
        Comparator comp = new NameComparator(objNames, 1);
        Collections.sort(mTemp, comp);
        mGroupAdapter.setGroupSortsList(mTemp);
        // Every group in the result is expanded so matches are visible.
        for (int i = 0; i < mGroupAdapter.getGroupCount(); i++) {
            mExLvAll.expandGroup(i);
        }
        // Any search, including clearing the text, drops the whole selection and hides the panel.
        mTempAdapter.setContantList(removeAllData((ArrayList<RosterModel>) tempContants));
        mRelLeft.setVisibility(View.GONE);
        mTempAdapter.notifyDataSetChanged();
    }

    /**
     * Despite the parameter name, true clears the checked flag on every copy of the user in all
     * groups, while false sets it only on the copy inside the group whose id equals
     * rosterModel.getGroupId(). startIntent uses true to reset; the PLUS_MIX_ROSTER event uses
     * false to restore.
     */
    public void childCheckBoxStateChanged(RosterModel rosterModel, boolean ischecked) {
        List<RosterGroupModel> groupSortsList2 = mGroupAdapter.getGroupSortsList();
        for (RosterGroupModel group : groupSortsList2) {
            List<RosterModel> listData = group.getUser_info();
            for (RosterModel item : listData) {
                int userId = item.getUserId();
                if (rosterModel.getUserId() == userId) {
                    if (ischecked) {
                        item.setChecked(false);
                    } else {
                        if (group.getRosterGroupId() == rosterModel.getGroupId()) {
                            item.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onGroupCheckBoxChange(int position, boolean isChecked) {
        mRelLeft.setVisibility(View.VISIBLE);
        RosterGroupModel rosterGroupModel = mGroupAdapter.getGroupSortsList().get(position);
        List<RosterModel> list = rosterGroupModel.getUser_info();
        for (RosterModel model : list) {

            Log.e(TAG, "isChecked......" + mGroupSortList.get(position).isChecked() + " " + position);
            /**
             * group is checked add to temp contacts
             */
            if (isChecked == true) {
                addToList((ArrayList<RosterModel>) tempContants, model);
                model.setChecked(isChecked);
                Log.e(TAG, "add---model......" + model.getName());
            } else {
                if (mGroupAdapter.isGroupCancle == true) {
                    removeFromList((ArrayList<RosterModel>) tempContants, model);
                    Log.e(TAG, "remove---model......" + model.getName() + " " + position);
                    model.setChecked(false);
                    List<RosterGroupModel> groupSortsList = mGroupAdapter.getGroupSortsList();
                    for (int i = 0; i < groupSortsList.size(); i++) {
                        RosterGroupModel rosterGroupModel1 = groupSortsList.get(i);
                        List<RosterModel> user_info = rosterGroupModel1.getUser_info();
                        for (int j = 0; j < user_info.size(); j++) {
                            RosterModel rosterModel1 = user_info.get(j);
                            if (rosterModel1.getUserId() == model.getUserId()) {
                                rosterModel1.setChecked(false);
                                rosterGroupModel1.setChecked(false);
                            }
                        }
                    }

                    // Checked after each member's removal, so the panel is hidden as soon as the
                    // last selected contact goes.
                    if (tempContants.size() <= 0) {
                        mRelLeft.setVisibility(View.GONE);
                    }
                }
            }
        }

        mTempAdapter.notifyDataSetChanged();
        mGroupAdapter.setGroupSortsList(mGroupAdapter.getGroupSortsList());
        mGroupAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps onGroupCheckBoxChange from removing whole groups if the adapter reports a group
        // being unchecked as a result of this change.
        mGroupAdapter.isGroupCancle = false;
        RosterModel model = tempContants.get(position);
        removeFromList((ArrayList<RosterModel>) tempContants, model);
        List<RosterGroupModel> groupSortsList = mGroupAdapter.getGroupSortsList();

        for (int i = 0; i < groupSortsList.size(); i++) {
            RosterGroupModel localgroup = groupSortsList.get(i);
            List<RosterModel> user_info = localgroup.getUser_info();
            for (int j = 0; j < user_info.size(); j++) {
                RosterModel temp = user_info.get(j);
                if (temp.getUserId() == model.getUserId()) {
                    temp.setChecked(false);
                    if (localgroup.isChecked()){
                        localgroup.setChecked(false);
                    }
                    // Stops after the first copy per group; the outer loop still visits every
                    // group.
                    break;
                }
            }
        }
        mTempAdapter.notifyDataSetChanged();
        mGroupAdapter.setGroupSortsList(groupSortsList);
        mGroupAdapter.notifyDataSetChanged();
        if (tempContants.size() > 0) {
            mRelLeft.setVisibility(View.VISIBLE);
        } else {
            mRelLeft.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the same list it was given. Duplicates are rejected twice: first through contains
     * (RosterModel's equals), then by user id; e.g. a list holding user 7 stays unchanged when a
     * different object with user id 7 is added.
     */
    private ArrayList<RosterModel> addToList(ArrayList<RosterModel> list, RosterModel newItem) {
        Log.e(TAG, "addToList.getUserId===" + newItem.getUserId());
        if (list.contains(newItem)) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            RosterModel item = list.get(i);
            if (item.getUserId() == newItem.getUserId()) {
                return list;
            }
        }
        list.add(newItem);
        return list;
    }

    private ArrayList<RosterModel> removeFromList(ArrayList<RosterModel> list,
                                                  RosterModel newItem) {
        // Removes only the first model with the same user id; addToList keeps ids unique, so at
        // most one matches.
        for (RosterModel item : list) {
            if (item.getUserId() == newItem.getUserId()) {
                list.remove(item);
                // Breaking right after remove avoids the ConcurrentModificationException the
                // for-each iterator would raise on its next step.
                break;
            }
        }
        return list;
    }

    private ArrayList<RosterModel> removeAllData(ArrayList<RosterModel> list) {
        // Clears in place so callers can pass the result back to mTempAdapter and it still shares
        // the object with tempContants.
        list.clear();
        return list;
    }

    /*
     * add search slide animation
     */
    private void animationStart() {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // X moves from -1 times the panel's own width to 0, so the panel slides in from its full
        // width to the left over 250 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(250);
        // Keeps the panel at its end position after the animation, and the end callback makes it
        // visible.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRelLeft.setVisibility(View.VISIBLE);
            }
        });
        mRelLeft.setAnimation(translateAnimation);
    }

    /*
     * expend listview group icon change
     */
    private void expendIconChange(PullableExpandableListView expandableListView,

                                  final ContantsAllAdapter mGroupAdapter) {
        // The adapter parameter shadows the field with the same object; the field is only ever set
        // once in initData (and nulled in onDestroy), so these listeners keep using the adapter
        // that later loads refill. They record expansion in each group's expend flag and redraw.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                RosterGroupModel item = (RosterGroupModel) mGroupAdapter.getGroup(groupPosition);
                item.setExpend(true);
                mGroupAdapter.notifyDataSetChanged();
            }
        });
        expandableListView
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        RosterGroupModel item = (RosterGroupModel) mGroupAdapter
                                .getGroup(groupPosition);
                        item.setExpend(false);
                        mGroupAdapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Loads groups, then each group's members by group id and type, overlays type, icon URL and
     * name from the contact-user DAO when a record exists, and sorts members by their name
     * property. Returns null if the group DAO does; a group whose member lookup returns null keeps
     * its previous user_info. Synchronized on the fragment, so an AsyncTask load and a search load
     * never run it at the same time.
     */
    private synchronized List<RosterGroupModel> getDaoData() {
        List<RosterGroupModel> list = new ArrayList<RosterGroupModel>();
        RosterGroupDao rosterGroupDao = DaoFactory.getRosterGroupDao(HFApplication.getContext());
        RosterDao rosterDao = DaoFactory.getRosterDao(HFApplication.getContext());
        ContactUserModelDao userDao = AppBaseDaoFactory.getContactUserDao(HFApplication.getContext());
        // Replaces the empty list created above; only this DAO result is returned.
        list = rosterGroupDao.getRosterGroupList();
        if (list != null && list.size() > 0) {
            for (RosterGroupModel groupItem : list) {
                List<RosterModel> userInfoList = rosterDao.getRosterByGroupId(
                        groupItem.getRosterGroupId(), groupItem.getGroupType());
                String[] objNames = {"name"};
                Log.e(TAG, "排序前1" + groupItem.getRosterGroupName());
                if (userInfoList != null) {
                    for (int i = 0; i < userInfoList.size(); i++) {
                        RosterModel item = userInfoList.get(i);
                        ContactUserModel tempModel = userDao.getContactUserModelByUserId(item.getUserId());
                        if (tempModel != null) {
                            item.setType(tempModel.getUserType());
                            item.setIconUrl(tempModel.getIconUrl());
                            item.setName(tempModel.getUserName());
                        }
                        Log.e(TAG, "排序前" + item.getName());
                    }
                    try {
                        Comparator comp = new NameComparator(objNames, 1);
                        Collections.sort(userInfoList, comp);
                    } catch (IllegalArgumentException e) {
                        // leave the list in its stored order
                    }

                    // Members are stored on the group and also indexed globally by user id through
                    // loadRosterMap.
                    groupItem.setUser_info(userInfoList);
                    loadRosterMap(userInfoList);
                }
            }
        }
        return list;
    }

    /**
     * put replaces any earlier entry, so a user in several groups maps to the model from the group
     * loaded last; e.g. user 5 in groups A then B ends up mapped to B's copy.
     */
    private void loadRosterMap(List<RosterModel> userInfoList) {
        for (RosterModel rosterUser : userInfoList) {
            int userId = rosterUser.getUserId();
            if (GlobalVar.rosterMap.containsKey(userId)) {
                GlobalVar.rosterMap.remove(userId);
            }
            GlobalVar.rosterMap.put(userId, rosterUser);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITitleLayoutListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Requires a non-empty selection, otherwise shows a toast. All checked groups' ids are
     * collected; checked GROUP or AD groups decide the target: exactly one such group whose member
     * count equals the selection size gives a group chat, any other mix gives a MIX target
     * carrying the ids. With no such group, one contact gives a single chat and several a MIX
     * target without group ids.
     */
    public void createAndSendMsg() {
        // Placeholder; every branch after the empty check replaces it.
        MsgItem msgItem = new MsgItem();
        if (tempContants.size() == 0) {
            T.showShort(getActivity(), getString(R.string.select_contant));
            return;
        }
        List<RosterGroupModel> list = mGroupAdapter.getGroupSortsList();
        List<RosterGroupModel> mixGroup = new ArrayList<>();
        List<Integer> groupIdList = new ArrayList<>();
        for (RosterGroupModel item : list) {
            if (item.isChecked()) {
                int rosterGroupId = item.getRosterGroupId();
                groupIdList.add(rosterGroupId);
                int groupType = item.getGroupType();
                if (groupType == GroupType.GROUP.value() || groupType == GroupType.AD.value()) {
                    mixGroup.add(item);
                }
            }
        }
        if (mixGroup.size() > 0) {
            // Only counts are compared and only the first group is used; e.g. a checked 3-member
            // group with 3 selected contacts sends to the group, but one extra contact makes 4 ≠ 3
            // and yields a mixed target.
            int preSize = mixGroup.get(0).getUser_info().size();
            int finalSize = tempContants.size();
            boolean same;
            same = (preSize == finalSize);
            if (mixGroup.size() == 1 && same) {
                msgItem = setIntentMsgItem(null, mixGroup.get(0), AudienceType.GROUP, null, false, null);
            } else {
                msgItem = setIntentMsgItem(null, null, AudienceType.GROUP, rosteModelToMsgItem(tempContants), true,groupIdList);
            }

        } else {
            if (tempContants.size() == 1) {
                msgItem = setIntentMsgItem(tempContants.get(0), null, AudienceType.SINGLE, null, false, null);
            } else {
                msgItem = setIntentMsgItem(null, null, AudienceType.GROUP, rosteModelToMsgItem(tempContants), true,null);
            }

        }
        sendMsg(msgItem);

    }

    /**
     * In forward mode, the flag is cleared, the stored message is sent to the new target on a
     * separate thread, and the screen goes back without waiting for that thread. Otherwise the
     * chat opens and the search text is reset.
     */
    private void sendMsg(final MsgItem msgItem) {
        if (isTransmit) {
            isTransmit = false;
            if (mTransmitMsgItem != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MyUserUtil.setTansmitMsg(false);
                        ChatManager.getInstance(getActivity())
                                .sendTansmitMsg(mTransmitMsgItem, msgItem);
                    }
                }).start();
            }
            getActivity().onBackPressed();
        } else {
            startIntent(msgItem);
            if (mClearEditText.getText() != null) {
                // Setting empty text fires the TextWatcher, so findWhat("") runs and reloads the
                // contacts asynchronously.
                mClearEditText.setText("");
            }
        }
    }


    /**
     * Builds one of three shapes. Mixed: ids and names are joined with commas in listItem order,
     * e.g. ids 3 and 9 with names A and B give toId "3,9" and name "A,B"; type MIX keeps listItem
     * and optional group ids. Non-mixed GROUP takes id, name and type from groupItem. Any other
     * type targets the single item, including its avatar. Each shape needs its matching argument
     * non-null.
     */
    private MsgItem setIntentMsgItem(RosterModel item, RosterGroupModel groupItem, AudienceType type, List<MsgItem> listItem, boolean isMixed, List<Integer> rosterGroupIds) {
        MsgItem intentMsgItem = new MsgItem();
        intentMsgItem.setFromId(MyUserUtil.getUserId());
        if (type == AudienceType.GROUP) {
            intentMsgItem.setAudienceType(type);
            if (isMixed) {
                StringBuilder userIds = new StringBuilder();
                StringBuilder userNames = new StringBuilder();
                for (int i = 0; i < listItem.size(); i++) {
                    MsgItem msgItem = listItem.get(i);
                    userIds.append(msgItem.getToId());
                    userNames.append(msgItem.getName());
                    if (i != listItem.size() - 1) {
                        userIds.append(",");
                        userNames.append(",");
                    }
                }
                intentMsgItem.setName(userNames.toString());
                intentMsgItem.setToId(userIds.toString());
                intentMsgItem.setAudienceId(userIds.toString());
                intentMsgItem.setGroupType(GroupType.MIX);
                intentMsgItem.setListItem(listItem);
                if (rosterGroupIds != null){
                    intentMsgItem.setGroupIdList(rosterGroupIds);
                }
            } else {
                intentMsgItem.setGroupType(GroupType.getType(groupItem.getGroupType()));
                intentMsgItem.setToId(String.valueOf(groupItem.getRosterGroupId()));
                intentMsgItem.setAudienceId(String.valueOf(groupItem.getRosterGroupId()));
                intentMsgItem.setName(groupItem.getRosterGroupName());
            }

        } else {
            intentMsgItem.setToId(String.valueOf(item.getUserId()));
            intentMsgItem.setAudienceId(String.valueOf(item.getUserId()));
            intentMsgItem.setName(item.getName());
            intentMsgItem.setAvaterUrl(item.getIconUrl());
            intentMsgItem.setAudienceType(type);
        }
        return intentMsgItem;
    }

    /**
     * One MsgItem per contact in the same order, keeping each contact's group id so the
     * PLUS_MIX_ROSTER case in update can put it back into its original group.
     */
    private List<MsgItem> rosteModelToMsgItem(List<RosterModel> listRoster) {
        List<MsgItem> msgItemList = new ArrayList<>();
        MsgItem msgItem = null;
        for (RosterModel item : listRoster) {
            msgItem = new MsgItem();
            msgItem.setToId(String.valueOf(item.getUserId()));
            msgItem.setName(item.getName());
            msgItem.setAvaterUrl(item.getIconUrl());
            msgItem.setGroupId(item.getGroupId());
            msgItemList.add(msgItem);
        }
        return msgItemList;

    }

    // 开启聊天窗口
    private void startIntent(MsgItem msgItem) {
        // Stamps the send time and marks the launch as coming from contacts, then resets the whole
        // selection before starting the chat.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        msgItem.setMsgTime(System.currentTimeMillis());
        intent.putExtra("msgItem", msgItem);
        intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
        // 清空数据
        List<RosterGroupModel> sortsList = mGroupAdapter.getGroupSortsList();
        for (RosterGroupModel item : sortsList) {
            item.setChecked(false);
            // AD groups keep their expend flag; others are marked collapsed.
            if (item.getGroupType() != GroupType.AD.value()) {
                item.setExpend(false);
            }
        }
        // Collapses every group except the first one.
        for (int i = 0; i < mGroupAdapter.getGroupCount(); i++) {
            if (i != 0) {
                mExLvAll.collapseGroup(i);
            }
        }
        // Must run before removeAllData below, since it iterates the selection to clear each
        // member's checked flag.
        for (RosterModel temp : tempContants) {
            // 修改组内对应成员状态
            childCheckBoxStateChanged(temp, true);
        }

        mGroupAdapter.notifyDataSetChanged();
        mTempAdapter.setContantList(removeAllData((ArrayList<RosterModel>) tempContants));
        mTempAdapter.notifyDataSetChanged();
        mRelLeft.setVisibility(View.GONE);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forward mode is re-evaluated on every resume from the host activity's intent.
        initTransmitMsgItem();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.CONTACTS_LIST_CHANGED:
                Log.e(TAG, "通讯录更新");
                refreshNativeData();
                break;
            case Source.CONTACTS_LIST_ON_REFRESH:
                Log.e(TAG, "通讯录下拉刷新完成");
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                        MyUserUtil.setOnRefresh(false);
                        // After a successful pull, MSG_SEND_NOTIFY is dispatched to other
                        // listeners.
                        EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));
                    }
                });

                break;
            case Source.PLUS_MIX_ROSTER:

                // Expects the shape made by setIntentMsgItem's mixed path: a listItem whose
                // entries each carry one user id in toId and the contact's group id.
                MsgItem createMsgItem = (MsgItem) event.getObject();
                List<Integer> rosterList = null;
                if (createMsgItem.getGroupIdList() != null){
                    rosterList = createMsgItem.getGroupIdList();
                }
                List<MsgItem> listItem = createMsgItem.getListItem();
                for (MsgItem item : listItem) {
                    RosterModel model = new RosterModel();
                    // A non-numeric toId throws NumberFormatException here.
                    model.setUserId(Integer.parseInt(item.getToId()));
                    model.setName(item.getName());
                    model.setChecked(true);
                    model.setGroupId(item.getGroupId());
                    addToList((ArrayList<RosterModel>) tempContants, model);
                    for (RosterGroupModel group : mGroupAdapter.getGroupSortsList()) {

                        // Expands the contact's original group so the restored selection is
                        // visible.
                        if (group.getRosterGroupId() == item.getGroupId()) {
                            mExLvAll.expandGroup(mGroupAdapter.getGroupSortsList().indexOf(group));

                        }
                    }

                    // Marks the contact only in its original group, matching the group id set just
                    // above.
                    childCheckBoxStateChanged(model, false);

                }

                for (RosterGroupModel sortList : mGroupAdapter.getGroupSortsList()){

                    if (rosterList != null){
                        for (int group : rosterList){
                            // Looking the group up via indexOf returns sortList itself, so this
                            // marks that listed group checked.
                            if (group == sortList.getRosterGroupId()){
                                Log.e(TAG, "groupId===" +group);
                                ((RosterGroupModel)mGroupAdapter.getGroupSortsList().get(mGroupAdapter.getGroupSortsList().indexOf(sortList))).setChecked(true);

                            }
                        }
                    }
                }

                if (tempContants.size() > 0) {
                    mRelLeft.setVisibility(View.VISIBLE);
                } else {
                    mRelLeft.setVisibility(View.GONE);
                }
                // Same list re-set before redraw, as the click handlers do.
                mGroupAdapter.setGroupSortsList(mGroupAdapter.getGroupSortsList());
                mTempAdapter.notifyDataSetChanged();
                mGroupAdapter.notifyDataSetChanged();

                break;
            case Source.NET_ERROR:
                // Network errors outside a pull-to-refresh are ignored here.
                if (MyUserUtil.isOnRefresh) {
                    Log.e(TAG, "与服务器断连,通讯录下拉刷新失败");
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshFinish(1);
                            MyUserUtil.setOnRefresh(false);

                        }
                    });

                }

                break;

        }

    }

    /**
     * Called from onResume. Forward mode is entered only when the activity's intent carries
     * "fromWhereToHomepage" equal to HomePageActivity.FROM_CHAT_ACTIVITY, and then the forwarded MsgItem is read from
     * MSG_ITEM_CONTACTS.
     */
    private void initTransmitMsgItem() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // When the extra does not match, isTransmit keeps its previous value; only sendMsg
            // clears it.
            int fromHomePage = getActivity().getIntent().getIntExtra("fromWhereToHomepage", 0);
            if (fromHomePage == HomePageActivity.FROM_CHAT_ACTIVITY) {
                mTransmitMsgItem = (MsgItem) intent.getSerializableExtra(MSG_ITEM_CONTACTS);
                isTransmit = true;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGroupSortList!= null){
            mGroupSortList.clear();
        }
        if (tempContants != null) {
            tempContants.clear();
        }
        mGroupAdapter = null;
        mExLvAll = null;
        // The adapter is detached from the list view before both references are dropped.
        mLvTemp.setAdapter(null);
        mTempAdapter = null;
        mLvTemp = null;

        EventCenter.removeListener(Source.CONTACTS_LIST_CHANGED, this);
        EventCenter.removeListener(Source.CONTACTS_LIST_ON_REFRESH, this);
        EventCenter.removeListener(Source.NET_ERROR, this);
        EventCenter.removeListener(Source.PLUS_MIX_ROSTER, this);

    }
}
