/*
 * Lets the user choose how many tickets of each type to buy for a campaign and shows the running
 * price. initData reads the fee options and campaign details from the intent, registers this
 * activity as the adapter's selection listener and fills the header. Each onTicketSelect call from
 * the adapter updates per-type amount and count maps and recomputes the total. Submitting collects
 * the chosen FeeOptions with their counts and forwards them, with the total and the campaign
 * details, to CampaignerInfoActivity.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignSelectTicketTypeAdapter;
import com.evtenor.model.FeeOptions;
import com.evtenor.model.RegistionOptions;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CampaignSelectTicketTypeActivity extends HFBaseActivity implements
		CampaignSelectTicketTypeAdapter.OnTicketSelectListener, View.OnClickListener {

	private String TAG = this.getClass().getSimpleName();

	private CampaignSelectTicketTypeAdapter mAdapter;

	private ListView ticketTypeLv;

	private TextView campaignNameTv;

	private TextView campaignDateTv;

	private TextView orderSumTv;

	private TextView submitTv;

	private ImageView posterIv;

	private List<FeeOptions> feeOptionsList = new ArrayList<FeeOptions>();

	private List<RegistionOptions> registionOptionsList = new ArrayList<RegistionOptions>();

	/**
	 * Line totals keyed by ticket type, each the price times the quantity. Only types with a
	 * nonzero quantity are kept, and onTicketSelect rebuilds total from these values.
	 */
	private Map<Integer, Double> amountMap = new HashMap<Integer, Double>();

	/**
	 * Quantity per ticket type, kept in step with amountMap; an empty map means nothing is chosen,
	 * and onClick then blocks submission.
	 */
	private Map<Integer, Integer> countMap = new HashMap<Integer, Integer>();

	private double total;

	private HFinalBitmap mFinalBitMap;

	private long startTime;

	private String theme;

	private String publisherName;

	private int publisherIcon;

	private int bannerId;

	private int eventId;

	private String uuid;

	private String address;

	@Override
	public void initView() {
		setTitleText("选择票种");
		campaignNameTv = (TextView) findViewById(R.id.tv_campaign_name);
		posterIv = (ImageView) findViewById(R.id.iv_poster);
		campaignDateTv = (TextView) findViewById(R.id.iv_campaign_date);
		ticketTypeLv = (ListView) findViewById(R.id.lv_ticket_type);
		orderSumTv = (TextView) findViewById(R.id.tv_order_sum);
		submitTv = (TextView) findViewById(R.id.tv_campaign_submit_order);
		submitTv.setOnClickListener(this);
		mAdapter = new CampaignSelectTicketTypeAdapter(this);
	}

	@Override
	public void initData() {

		Intent intent = getIntent();
		feeOptionsList = (List<FeeOptions>) intent
				.getSerializableExtra("feeOptionsesList");
		// The extra must be present. When the list is empty, a single placeholder of type 0 with
		// fee 0 is added so the screen still offers one free ticket.
		if (feeOptionsList.size() == 0) {
			FeeOptions mFeeOptions = new FeeOptions();
			mFeeOptions.setTitle("免费票");
			mFeeOptions.setTicketType(0);
			mFeeOptions.setFee(0);
			feeOptionsList.add(mFeeOptions);
		}
		registionOptionsList = (List<RegistionOptions>) intent
				.getSerializableExtra("registionOptionsList");
		Log.e(TAG, "" + feeOptionsList.size());

		theme = intent.getStringExtra("theme");
		startTime = intent.getLongExtra("startTime", 0);
		bannerId = intent.getIntExtra("bannerId", 0);
		publisherName = intent.getStringExtra("publisherName");
		publisherIcon = intent.getIntExtra("publisherIcon", 0);
		eventId = intent.getIntExtra("eventId", 0);
		uuid = intent.getStringExtra("uuid");
		address = intent.getStringExtra("address");

		mAdapter.OnTicketSelectListener(this);
		ticketTypeLv.setAdapter(mAdapter);
		mAdapter.setList(feeOptionsList);
		mFinalBitMap = HFinalBitmap.create(this);
		fillData();
	}

	private void fillData() {
		campaignNameTv.setText(theme);

		// 设置海报
		if (bannerId != 0) {
			// The poster is requested as a square of the size PictureSizeUtil gives for 120; with
			// no banner id the bundled default poster is shown instead.
			int width = PictureSizeUtil.getPix(120);
			int height = width;
			mFinalBitMap.display(posterIv, String.valueOf(bannerId), width,
					height, ResUrlType.HEAD_PHOTO_GET, true);

		} else {

			posterIv.setImageResource(R.drawable.campaign_defult_poster);
		}

		// 设置时间
		if (startTime != 0) {

			String time = DateUtils.getLongToDay(startTime);
			campaignDateTv.setText(time);
		}

		DecimalFormat df = new DecimalFormat("#0.00");
		// On first display no ticket is chosen yet, so this shows ¥0.00. Later amounts are
		// formatted to two decimals, for example 75.5 as ¥75.50.
		if (total == 0) {

			orderSumTv.setText("¥0.00");
		} else {
			orderSumTv.setText("¥" + df.format(total));
		}

	}

	@Override
	public void onTicketSelect(int number, int type, double amaount) {

		Log.e(TAG, "amount====" + amaount);

		// The total is rebuilt from scratch on each call rather than adjusted by a difference.
		// Example: type 1 at 30.0 with 2 tickets and type 2 at 15.5 with 1 give 60.0 + 15.5 =
		// 75.5; choosing 0 of type 1 then removes its entry and the total becomes 15.5.
		total = 0;
		if (number == 0) {

			amountMap.remove(type);
			countMap.remove(type);

		} else {
			amountMap.put(type, amaount * number);
			countMap.put(type, number);
		}

		Iterator iterator = amountMap.keySet().iterator();// 获得map中所有的key
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			total = total + amountMap.get(key);
			Log.e(TAG, "type==" + key + "amount===" + amountMap.get(key)
					+ "total===" + total);
		}

		// The label is updated through the application's runOnUiThread, so the change lands on the
		// main thread whichever thread the adapter calls from.
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DecimalFormat df = new DecimalFormat("#0.00");
				if (total == 0) {

					orderSumTv.setText("¥0.00");
				} else {
					orderSumTv.setText("¥" + df.format(total));
				}
			}
		});

	}

	@Override
	public int layoutResID() {

		return R.layout.activity_campaign_select_ticket_type;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_campaign_submit_order:

			// An empty count map means no type has a nonzero quantity, so a toast asks for a
			// ticket type instead of moving on.
			if (countMap.keySet().size() == 0) {
				T.showShort(this, "请选择票种");

			} else {

				Intent mIntent = new Intent();
				mIntent.setClass(this, CampaignerInfoActivity.class);
				List<FeeOptions> ticketList = new ArrayList<FeeOptions>();
				Iterator iterator = countMap.keySet().iterator();// 获得map中所有的key
				while (iterator.hasNext()) {
					Integer key = (Integer) iterator.next();
					// Each selected type is matched against every fee option, and the matching
					// FeeOptions objects themselves get their count set before being added.
					// HashMap key order is unspecified, so ticketList may come out in a different
					// order from the list on screen.
					for (FeeOptions mFeeOptions : feeOptionsList) {

						if (mFeeOptions.getTicketType() == key) {
							mFeeOptions.setCount(countMap.get(key));
							ticketList.add(mFeeOptions);
						}
					}
				}

				// Forwards the same campaign detail extras this screen received, plus the chosen
				// tickets and the total, to the next step.
				mIntent.putExtra("ticketList", (Serializable) ticketList);
				mIntent.putExtra("registionOptionsList",
						(Serializable) registionOptionsList);
				mIntent.putExtra("total", total);
				mIntent.putExtra("theme", theme);
				mIntent.putExtra("startTime", startTime);
				mIntent.putExtra("bannerId", bannerId);
				mIntent.putExtra("publisherName", publisherName);
				mIntent.putExtra("publisherIcon", publisherIcon);
				mIntent.putExtra("eventId", eventId);
				mIntent.putExtra("uuid", uuid);
				mIntent.putExtra("address", address);

				startActivity(mIntent);

			}

			break;
		}

	}

}
