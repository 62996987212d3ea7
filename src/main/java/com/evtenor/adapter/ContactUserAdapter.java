/*
 * Shows contact users in a list, one row each with a name, an avatar and a checkbox, and reports
 * every checkbox change to a registered OnUserSelectListener. setList swaps in a new list and
 * redraws. getView reuses row views through a ViewHolder kept in the view tag. When a box changes,
 * getView writes the new state into that row's model and passes the row position and state to the
 * listener.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class ContactUserAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;
	private ContactUserModelDao mUserDao;
	/**
	 * Starts empty, so getCount returns 0 before setList is called; setList keeps the caller's
	 * list reference, so getList returns that same instance with the checked flags written into
	 * its models.
	 */
	private List<ContactUserModelV2> list = new ArrayList<ContactUserModelV2>();
	private OnUserSelectListener listener;
	
	
	public ContactUserAdapter(Context mContext){
		this.mContext = mContext;
		this.mFinalBitMap = HFinalBitmap.create(mContext);
		this.mUserDao = AppBaseDaoFactory.getContactUserDao(mContext);
	}
	
	/**
	 * 设置数据
	 */
	public void setList(List<ContactUserModelV2> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取结果集
	 */
	public List<ContactUserModelV2> getList(){
		return list;
	}
	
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		final ContactUserModelV2 mContent = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contants_school_item, null);
			holder.ivUserAvatar = (ImageView) view.findViewById(R.id.contacts_school_icon_iv);
			holder.tvUserName = (TextView) view.findViewById(R.id.contacts_school_name_tv);
			holder.cbUser = (CheckBox) view.findViewById(R.id.contacts_school_cb);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tvUserName.setText(mContent.getUserName());
		// The handler is replaced on every bind so that a recycled row reports to the model now
		// shown; because it is attached before the state is restored below, a restore that changes
		// the recycled box's state also runs it, and the listener is told about that position.
		holder.cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mContent.setChecked(isChecked);
				listener.onUserSelect(position, isChecked);
			}
		});
		
		holder.cbUser.setChecked(mContent.isChecked());
		// An icon value of 0 falls back to the default head drawable; any other value goes to the
		// image loader as a string id at the size PictureSizeUtil gives for 120.
		if (mContent.getUserIcon() != 0) {
			int size = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivUserAvatar, String.valueOf(mContent.getUserIcon()), size, size, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			holder.ivUserAvatar.setImageResource(R.drawable.hf_defult_head);
		}

		return view;
	}
	
	/**
	 * Holds the three child views found once at inflation, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		ImageView ivUserAvatar;
		TextView tvUserName;
		CheckBox cbUser;
	}

	
	public interface OnUserSelectListener{
		void onUserSelect(int positon,boolean isChecked);
	}
	
	/**
	 * Despite sharing the interface's name, this is the setter; each call replaces the single
	 * stored listener.
	 */
	public void OnUserSelectListener(OnUserSelectListener listener){
		this.listener = listener;
	}
}
