/*
 * Shows one campaign's details and its signed-up members, and leads to the member list or to
 * ticket selection. initData reads eventId from the intent and sends two requests. update receives
 * their replies, stores model and memberModelList, and moves the rendering onto the UI thread.
 * fillData formats the dates, place, poster, avatar and lowest fee. Clicks read the stored model
 * and list, so before the replies arrive they use the freshly constructed model and an empty list.
 * Both listeners registered in initView are removed in onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.EventMemberListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetEventInfoParse;
import com.evtenor.event.parse.GetEventMemberListParse;
import com.evtenor.model.CampaignInfoModel;
import com.evtenor.model.EventMemberModel;
import com.evtenor.model.FeeOptions;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.HorizontalListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CampaignDetailActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    /**
     * 活动图片
     */
    private ImageView campaignPosterIv;

    /**
     * 发布人图标
     */
    private ImageView publisherIconIv;

    /**
     * 活动名字
     */
    private TextView campaignNameTv;


    /**
     * 发布时间
     */
    private TextView publishTimeTv;

    /**
     * 开始时间
     */
    private TextView startTimeTv;

    /**
     * 结束时间
     */
    private TextView endTimeTv;

    /**
     * 活动类型
     */
    private TextView campaignTypeTv;

    /**
     * 报名人数
     */
    private TextView signUpCountTv;

    /**
     * 活动地点
     */
    private TextView placesTv;

    /**
     * 票类型
     */
    private TextView ticketTypeTv;

    /**
     * 发布人名字
     */
    private TextView publisherNameTv;

    /**
     * 活动详情
     */
    private TextView CampaignDetailTv;

    /**
     * 已报名人物
     */
    private HorizontalListView applicant;

    /**
     * 已报名布局
     */
    private LinearLayout enrollmentLl;

    /**
     * 报名人数
     */
    private TextView enrollmentTv;

    /**
     * 报名按钮
     */
    private LinearLayout signUpLl;

    private EventMemberListAdapter memberListAdapter;

    private GetEventInfoParse mGetEventInfoParse;

    /**
     * Starts as a new instance so onClick has an object to read before the info reply; each
     * CAMPAIGN_INFO_RETURN replaces it.
     */
    private CampaignInfoModel model = new CampaignInfoModel();

    /**
     * Non-null from the start so the size check in onClick works before the member reply arrives.
     */
    private List<EventMemberModel> memberModelList = new ArrayList<EventMemberModel>();

    private int eventId;

    private HFinalBitmap mFinalBitMap = null;
    private GetEventMemberListParse getEventMemberListParse;
    /**
     * Generated once per screen in initData; the same value goes with every sign-up launch from
     * this instance.
     */
    private String uuid;

    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_detail;
    }

    @Override
    public void initView() {
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_INFO_RETURN, this);
        EventCenter.addEventUpdateListener(Source.EVENT_MEMBER_LIST_RETURN, this);
        setTitleText("活动详情");

        campaignPosterIv = (ImageView) findViewById(R.id.iv_campaign_poster);
        // Kept hidden until fillData finds a non-zero bannerId.
        campaignPosterIv.setVisibility(View.GONE);
        publisherIconIv = (ImageView) findViewById(R.id.iv_campaign_sponsor_avatar);
        campaignNameTv = (TextView) findViewById(R.id.tv_campaign_name);
        publishTimeTv = (TextView) findViewById(R.id.tv_publish_date);
        startTimeTv = (TextView) findViewById(R.id.tv_start_time);
        endTimeTv = (TextView) findViewById(R.id.tv_end_time);
        campaignTypeTv = (TextView) findViewById(R.id.tv_campaign_type);
        signUpCountTv = (TextView) findViewById(R.id.tv_sign_up_count);
        placesTv = (TextView) findViewById(R.id.tv_places);
        ticketTypeTv = (TextView) findViewById(R.id.tv_ticket_type);
        publisherNameTv = (TextView) findViewById(R.id.tv_campaign_sponsor_name);
        CampaignDetailTv = (TextView) findViewById(R.id.tv_campaign_detail);


        applicant = (HorizontalListView) findViewById(R.id.hlv_applicant);

        enrollmentTv = (TextView) findViewById(R.id.tv_enrollment);
        enrollmentLl = (LinearLayout) findViewById(R.id.ll_enrollment);
        enrollmentLl.setOnClickListener(this);
        signUpLl = (LinearLayout) findViewById(R.id.llayout_sign_up);
        signUpLl.setOnClickListener(this);
        // Created here but attached to the applicant list only once a non-empty member list
        // arrives.
        memberListAdapter = new EventMemberListAdapter(this);
    }

    @Override
    public void initData() {
        getEventMemberListParse = GetEventMemberListParse.getInstance(this);
        // Defaults to 0 when the caller sends no eventId, and both requests then go out with 0.
        eventId = getIntent().getIntExtra("eventId", 0);
        mGetEventInfoParse = GetEventInfoParse.getInstance(this);
        mGetEventInfoParse.getEventInfo(eventId);
        getEventMemberListParse.getEventMemberList(eventId);
        mFinalBitMap = HFinalBitmap.create(this);

        // A new random value is made each time this screen is created.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.CAMPAIGN_INFO_RETURN:
                // Stored before posting because onClick later reads this field. The Runnable reads
                // the field when it runs, so a newer reply that lands first is the one rendered.
                model = (CampaignInfoModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillData(model);
                    }
                });
                break;
            case Source.EVENT_MEMBER_LIST_RETURN:
                memberModelList = (List<EventMemberModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For an empty list only "(0)" is written. The adapter and signUpCountTv
                        // keep whatever they showed before.
                        if (memberModelList.size() > 0) {
                            memberListAdapter.setList(memberModelList);
                            applicant.setAdapter(memberListAdapter);
                            memberListAdapter.notifyDataSetChanged();
                            enrollmentTv.setText("(" + memberModelList.size() + ")");
                            signUpCountTv.setText("已报名" + memberModelList.size() + "人");
                        } else {
                            enrollmentTv.setText("(0)");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_enrollment:
                // With no members, tapping the enrollment row does nothing.
                if (memberModelList.size() == 0) {
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClass(this, CampaignMemberListActivity.class);
                    intent1.putExtra("memberModelList", (Serializable) memberModelList);
                    startActivity(intent1);
                }
                break;
            case R.id.llayout_sign_up:

                Intent intent = new Intent();
                intent.setClass(this, CampaignSelectTicketTypeActivity.class);
                // Passes the model's lists and fields as they stand. Before the info reply these
                // come from the freshly constructed model.
                intent.putExtra("feeOptionsesList",(Serializable) model.getFeeOptionsesList());
                intent.putExtra("registionOptionsList",(Serializable) model.getRegistionOptionsList());
                intent.putExtra("theme",model.getTheme());
                intent.putExtra("startTime",model.getBeginTime());
                intent.putExtra("bannerId",model.getBannerId());
                intent.putExtra("publisherName",model.getPublisherName());
                intent.putExtra("publisherIcon",model.getPublisherIcon());
                intent.putExtra("eventId", eventId);
                intent.putExtra("uuid", uuid);
                intent.putExtra("address",model.getLocation());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void fillData(CampaignInfoModel model) {
        campaignNameTv.setText(model.getTheme());
        // A zero timestamp is treated as unset and leaves the field's existing text in place.
        if (model.getPublishTime() != 0) {
            String publishTime = DateUtils.getLongToDay(model.getPublishTime());
            publishTimeTv.setText(publishTime);
        }
        if (model.getBeginTime() != 0) {
            String beginTime = DateUtils.getLongToDay(model.getBeginTime());
            // The start text ends with " 至 " so that it reads as a range together with the end
            // time.
            startTimeTv.setText(beginTime + " 至 ");
        }
        if (model.getEndTime() != 0) {
            String endTime = DateUtils.getLongToDay(model.getEndTime());
            endTimeTv.setText(endTime);
        }
        // Online events show a fixed label instead of the location.
        if(model.isOnlineEvent()) {
            campaignTypeTv.setText("线上活动");
        }else{
            campaignTypeTv.setText(model.getLocation());
        }
        publisherNameTv.setText(model.getPublisherName());
        CampaignDetailTv.setText(model.getDetial());


        // A bannerId of 0 means there is no poster, and the image stays hidden.
        if (model.getBannerId() != 0) {
            campaignPosterIv.setVisibility(View.VISIBLE);
            int width = ViewUtils.getScreenWidth(this);
            ViewGroup.LayoutParams p = campaignPosterIv.getLayoutParams();
            p.width = width - ViewUtils.dip2px(this, 0);
            // The box is kept at a 3:2 ratio. For example, a screen width of 1080 gives 1080 ×
            // 720, since dip2px of 0 subtracts nothing.
            p.height = (int) ((width - ViewUtils.dip2px(this, 0)) / 1.5);

            campaignPosterIv.setLayoutParams(p);

            // The banner id is passed as a string together with the computed box size.
            mFinalBitMap.display(campaignPosterIv, String.valueOf(model.getBannerId()), p.width, p.height, ResUrlType.HEAD_PHOTO_GET, true);
        }else{
            campaignPosterIv.setVisibility(View.GONE);
        }
        if (model.getPublisherIcon() != 0) {
            // The avatar is requested as a square of PictureSizeUtil.getPix(120) on each side.
            int size = PictureSizeUtil.getPix(120);
            mFinalBitMap.display(publisherIconIv, String.valueOf(model.getPublisherIcon()),
                    size, size, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            publisherIconIv.setImageResource(R.drawable.hf_defult_head);
        }

        // "免费" is shown either for a single option costing 0 or, in the next branch, for no
        // options at all.
        if(model.getFeeOptionsesList().size()==1 && model.getFeeOptionsesList().get(0).getFee() ==0) {
            ticketTypeTv.setText("免费");
        }else if(model.getFeeOptionsesList().size()==0){
            ticketTypeTv.setText("免费");
        }else {
            // Collects every option's fee, held in hundredths, to find the cheapest one.
            List<Integer> list = new ArrayList<Integer>();
            for (FeeOptions options : model.getFeeOptionsesList()) {
                list.add(options.getFee());
            }
            BigDecimal min = new BigDecimal(Collections.min(list));
            BigDecimal change = new BigDecimal(100);
            DecimalFormat df = new DecimalFormat("#0.00");
            // A zero minimum, for example fees 0 and 500, shows "¥0元起" without decimals.
            if (min.compareTo(BigDecimal.ZERO) == 0) {
                ticketTypeTv.setText("¥0元起");
            } else {
                // Converts hundredths to yuan: a minimum of 1250 becomes 12.5, which is formatted
                // as "¥12.50元起". Dividing by 100 always gives an exact result, so divide needs no
                // rounding mode.
                ticketTypeTv.setText("¥" + df.format(min.divide(change)) + "元起");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners registered in initView.
        EventCenter.removeListener(Source.CAMPAIGN_INFO_RETURN, this);
        EventCenter.removeListener(Source.EVENT_MEMBER_LIST_RETURN, this);
    }
}
