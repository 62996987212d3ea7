/*
 * Shows the user's bound attendance cards grouped by school, with a swipe-to-delete action on each
 * card. initData first shows any schools cached in the local DAO. onResume then asks the server
 * for the card list, and the reply comes back through EventCenter as KQ_CARD_DATA_UPDATE or
 * KQ_CARD_NO_DATA. update then switches between the binding hint image and the nested school list,
 * and fillData rebuilds that list, reading each school's cards from CardInfoDao. Confirming a
 * delete sends an unbind request, and its success event triggers a fresh list request.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.MyKqCardAdapter;
import com.evtenor.adapter.RelationChildrenListAdapter;
import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.KqCardSchoolDao;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.dao.model.KqCardSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.event.parse.GetKqCardListParse;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.NestFullListview.NestFullListView;
import com.evtenor.view.NestFullListview.NestFullListViewAdapter;
import com.evtenor.view.NestFullListview.NestFullViewHolder;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的考勤卡
 */
public class MyKqCardActivity extends HFBaseActivity implements View.OnClickListener,EventUpdateListener{
    private String TAG = getClass().getSimpleName();
    private Button relationChildrenBtn;
    private ImageView kqCardBindingIv;
    private RelationChildrenListAdapter mAdapter;
    private GetKqCardListParse mGetKqCardListParse;
    private NestFullListView kqCardRlv;
    private KqCardSchoolDao mKqCardSchoolDao;
    private CardInfoDao mCardInfoDao;
    /**
     * Replaced as a whole, either by the cached DAO list in initData or by an event payload in
     * update; fillData binds whatever this field holds when it is called.
     */
    private List<KqCardSchoolModel> kqCardSchoolList = new ArrayList<KqCardSchoolModel>();
    /**
     * Overwritten in every school row's onBind, so after a full bind it holds only the cards of
     * the last school bound.
     */
    private List<CardInfoModel> kqCardList = new ArrayList<>();
    @Override
    public int layoutResID() {
        return R.layout.activity_my_kq_card;
    }

    @Override
    public void initView() {
        setTitleText(getResources().getString(R.string.kq_card_binding));
        // These three registrations are matched by the three removals in onDestroy; adding an
        // event here needs a matching removal there.
        EventCenter.addEventUpdateListener(Source.KQ_CARD_DATA_UPDATE,this);
        EventCenter.addEventUpdateListener(Source.KQ_CARD_NO_DATA,this);
        EventCenter.addEventUpdateListener(Source.KQ_CARD_UNBINDING_SUCCESS,this);
        kqCardRlv = (NestFullListView)findViewById(R.id.rlv_kq_card);
        // Hidden at start so the binding hint image shows until at least one school is known.
        kqCardRlv.setVisibility(View.GONE);
        mAdapter = new RelationChildrenListAdapter(this);
        kqCardBindingIv = (ImageView)findViewById(R.id.binding_kq_card_bg);
        relationChildrenBtn = (Button)findViewById(R.id.binding_kq_card_btn);
        relationChildrenBtn.setOnClickListener(this);
    }

    @Override
    public void initData(){
        mGetKqCardListParse = GetKqCardListParse.getInstance(MyKqCardActivity.this);
        mKqCardSchoolDao = DaoFactory.getKqCardSchoolDao(this);
        mCardInfoDao = DaoFactory.getCardInfoDao(this);
        // With an empty cache nothing changes here and the hint stays visible until the server
        // reply arrives through update.
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mKqCardSchoolDao.getSchoolList().size()>0){
                    kqCardSchoolList = mKqCardSchoolDao.getSchoolList();
                    // The swap happens only while the hint is showing, so running it again when
                    // the list is already visible does not change visibility.
                    if (kqCardBindingIv.getVisibility() == View.VISIBLE){
                        kqCardBindingIv.setVisibility(View.GONE);
                        kqCardRlv.setVisibility(View.VISIBLE);
                    }

                    fillData();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            // The binding button is the only view given this listener; it opens
            // KqCardSchoolActivity to bind a new card.
            case R.id.binding_kq_card_btn:
                intent.setClass(this,KqCardSchoolActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the binding screen refreshes the list. This
        // relies on initData having already set mGetKqCardListParse.
        mGetKqCardListParse.getKqCardListReq();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            // no card bound: show the binding hint
            case Source.KQ_CARD_NO_DATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (kqCardBindingIv.getVisibility() == View.GONE){
                            kqCardBindingIv.setVisibility(View.VISIBLE);
                            kqCardRlv.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            // school list received
            case Source.KQ_CARD_DATA_UPDATE:
                // The field is assigned on the thread that delivers the event; the posted Runnable
                // reads the field when it runs on the UI thread.
                kqCardSchoolList =(List<KqCardSchoolModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty payload is handled the same way as KQ_CARD_NO_DATA: the hint is
                        // shown and the list is hidden.
                        if (kqCardSchoolList.size() == 0){
                            if (kqCardBindingIv.getVisibility() == View.GONE){
                                kqCardBindingIv.setVisibility(View.VISIBLE);
                                kqCardRlv.setVisibility(View.GONE);
                            }
                        }else{
                            if (kqCardBindingIv.getVisibility()==View.VISIBLE){
                                kqCardBindingIv.setVisibility(View.GONE);
                                kqCardRlv.setVisibility(View.VISIBLE);
                            }

                            Log.e(TAG,"kqCardSchoolList.size==="+kqCardSchoolList.size());
                            fillData();
                        }
                    }
                });
                break;
            // card list changed: request it again
            case Source.KQ_CARD_UNBINDING_SUCCESS:
                // Asks for the list again so the unbound card drops out once the new
                // KQ_CARD_DATA_UPDATE or KQ_CARD_NO_DATA arrives.
                mGetKqCardListParse.getKqCardListReq();
                break;
        }
    }

    /**
     * Gives one school's inner list a swipe menu with a single delete item, so menu index 0 is
     * that item. It also attaches the confirm-then-unbind click handling.
     */
    private void initSwipeMenuItem(final SwipeMenuListView listView){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyKqCardActivity.this);
                // Red background; the width is 90dp converted to pixels, so the button keeps the
                // same physical size on every screen density.
                deleteItem.setBackground(new ColorDrawable(Color.rgb( 0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(ViewUtils.dip2px(MyKqCardActivity.this,90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        new DialogUtil(MyKqCardActivity.this.context).customTwoButtonDialog(
                                "确定删除此考勤卡信息吗?", "确定", "取消", new DialogUtil.ClickYes() {
                                    @Override
                                    public void onClickYes() {
                                        // The card is looked up when the user confirms, by
                                        // position in this inner list's current adapter.
                                        CardInfoModel cardModel = (CardInfoModel) listView.getAdapter().getItem(position);
                                        // The unbind request is sent only while the client reports
                                        // a live connection; otherwise a short toast is shown and
                                        // nothing is sent.
                                        if (Client.getInstance().isConnection()){
                                            getUnBindCardReq(cardModel.getCardId());
                                        }else{
                                            T.showShort(MyKqCardActivity.this.context, R.string.connect_server_string);
                                        }
                                    }
                                }, new DialogUtil.ClickNo() {
                                    @Override
                                    public void onClickNo() {
                                    }
                                });
                        break;
                }

                return false;
            }
        });
    }

    /**
     * 解绑考勤卡
     * @param cardId
     */
    private void getUnBindCardReq(String cardId){
        // Delegates to GetCardListParse. update handles KQ_CARD_UNBINDING_SUCCESS by requesting
        // the list again.
        GetCardListParse.getInstance(this).getUnBindCardReq(cardId);
    }

    /**
     * Each call sets a new outer adapter over kqCardSchoolList. Each school row's onBind reads
     * that school's cards from the local database by school id and gives the row's inner list a
     * new swipe menu and a new MyKqCardAdapter. For two schools, the DAO is queried twice, once
     * per row.
     */
    public void fillData(){

        kqCardRlv.setAdapter(new NestFullListViewAdapter<KqCardSchoolModel>(R.layout.kq_card_school_item,kqCardSchoolList) {

            @Override
            public void onBind(int position, KqCardSchoolModel kqCardSchool, NestFullViewHolder holder) {
                Log.e(TAG, "kqCardSchool.getSchoolName()===" + kqCardSchool.getSchoolName());
                holder.setText(R.id.tv_school_name, kqCardSchool.getSchoolName());
                SwipeMenuListView swipeMenuListView = (SwipeMenuListView)holder.getView(R.id.attendance_listView);
                // The swipe menu is attached before the adapter is set, so delete is available as
                // soon as rows appear.
                initSwipeMenuItem(swipeMenuListView);
                // Cards come from CardInfoDao, not from the event payload, so the inner rows show
                // whatever the local database holds for this school id.
                kqCardList = mCardInfoDao.getCardListBySchoolId(kqCardSchool.getSchoolId());
                Log.e(TAG,"kqCardList.size==="+kqCardList.size());
                // Built with the application context rather than the activity.
                MyKqCardAdapter adapter = new MyKqCardAdapter(HFApplication.getContext());
                adapter.setList(kqCardList);
                ((SwipeMenuListView)holder.getView(R.id.attendance_listView)).setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same three ids registered in initView, so no later event calls update on
        // this finished activity.
        EventCenter.removeListener(Source.KQ_CARD_DATA_UPDATE,this);
        EventCenter.removeListener(Source.KQ_CARD_NO_DATA,this);
        EventCenter.removeListener(Source.KQ_CARD_UNBINDING_SUCCESS,this);
    }
}
