/*
 * Shows news entries as rows with a title and a formatted date, inflating one item layout per row
 * view and reusing it through a ViewHolder kept in the view tag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.KindergartenNewsEntity;
import com.evtenor.utils.HFTimeUtil;

import java.util.List;

public class LoginSchoolBriefAdapter extends BaseAdapter {

	private List<KindergartenNewsEntity> mList = null;
    private Context context = null;
	
	public LoginSchoolBriefAdapter(Context context) {
        this.context = context;
	}

    /**
     * Does not notify; the caller must call notifyDataSetChanged after setting a list.
     */
    public void setList(List<KindergartenNewsEntity> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
        // A null list gives 0 rows and is left null, so getView is only called once a list has
        // been set.
        if(mList != null) {
            return mList.size();
        } else {
            return 0;
        }
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		KindergartenNewsEntity model = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.login_school_brief_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.login_brief_item_title);
			holder.time= (TextView) convertView.findViewById(R.id.login_brief_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(model.getTitle());
		// The stored time text is parsed as a long before formatting; text such as "abc" throws
		// NumberFormatException and stops this row from binding.
		holder.time.setText(HFTimeUtil.getDate(Long.parseLong(model.getTime())));
		return convertView;
	}

	static class ViewHolder {
		   TextView title;
		   TextView time;
	}

}
