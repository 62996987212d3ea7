/*
 * Builds ListView rows for ticket types, each showing a FeeOptions title, its price converted from
 * fen to yuan, and a CounterView limited to 0–10. Every row's counter shares one callback, which
 * forwards the ticket type, count and amount to OnTicketSelectListener. That listener has to be
 * registered through OnTicketSelectListener before a counter reports an amount, because the
 * callback calls it with no null check. Each getView also calls setDefultCount(0) on the counter.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.FeeOptions;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.view.customcarcountview.CounterView;
import com.evtenor.view.customcarcountview.IChangeCoutCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CampaignSelectTicketTypeAdapter extends BaseAdapter {
    private String TAG = getClass().getSimpleName();
	private List<FeeOptions> list = new ArrayList<FeeOptions>();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;

	public CampaignSelectTicketTypeAdapter(Context context) {
		super();
		this.mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	public void setList(List<FeeOptions> list) {
		this.list = list;
        notifyDataSetChanged();
	};

	public List<FeeOptions> getList() {
		return list;
	};

	@Override
	public int getCount() {
        return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;

        final FeeOptions mContent = list.get(position);
		// Only new rows are inflated and looked up. Recycled rows take the holder back from the
		// tag.
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_ticket_type_item, null);
            vh.cvCounter = (CounterView) convertView.findViewById(R.id.cv_counter);
            vh.tvTicketType = (TextView) convertView.findViewById(R.id.tv_ticket_type);
			vh.tvTicketSum = (TextView) convertView.findViewById(R.id.tv_ticket_sum);


			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

			vh.tvTicketType.setText(mContent.getTitle());
		// 费用以分为单位，转换为元显示
		DecimalFormat df = new DecimalFormat("#####0.00");
		BigDecimal bd1 = new BigDecimal(mContent.getFee());
		BigDecimal bd2 = new BigDecimal(100);
		// A zero fee is written directly as "¥0.00", the same text the formatter would give.
		if (bd1.compareTo(BigDecimal.ZERO) == 0) {
			vh.tvTicketSum.setText("¥0.00");
		}else{
			vh.tvTicketSum.setText("¥" + df.format(bd1.divide(bd2)));
		}


        // These bounds are applied on every bind, so a recycled counter gets the same range again.
        vh.cvCounter.setMaxValue(10);
		vh.cvCounter.setMinValue(0);

		// The counter receives the ticket type and the unit price in yuan as a double, for example
		// 2550 becomes 25.5.
		vh.cvCounter.setType(mContent.getTicketType());
        vh.cvCounter.setAmount(mContent.getFee()/100.0);
        // Every row gets the same callback instance. Rows are told apart only by the ticketType
        // passed back.
        vh.cvCounter.setCallback(callback);
        vh.cvCounter.setDefultCount(0);

		return convertView;
	}


	static final class ViewHolder {
		CounterView cvCounter;
		TextView tvTicketType;
		TextView tvTicketSum;

	}

	private OnTicketSelectListener listener;

	public void OnTicketSelectListener(OnTicketSelectListener listener) {
		this.listener = listener;
	}

	public interface OnTicketSelectListener {
        public void onTicketSelect(int type, int num,double amount);
	}

    /**
     * change only logs the count. amount passes its three values straight to the registered
     * listener.
     */
    private IChangeCoutCallback callback = new IChangeCoutCallback() {

        @Override
        public void change(int count) {
            Log.e(TAG, "我变成了" + count);

        }

        @Override
        public void amount(int ticketType, int count,double amount) {
            listener.onTicketSelect(ticketType,count,amount);
        }
    };
}
