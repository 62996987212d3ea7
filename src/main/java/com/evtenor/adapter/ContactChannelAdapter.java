/*
 * Lists channels by name with an icon downloaded by channel icon id, falling back to a fixed
 * drawable when the id is 0. setList swaps in a new list and notifies the attached view so it
 * redraws. A contact user DAO is obtained at construction, and a select listener can be stored
 * through OnUserSelectListener.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 联系人中频道列表的适配器
 *
 */
public class ContactChannelAdapter extends BaseAdapter {
	private String TAG=getClass().getSimpleName();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;
	/**
	 * Starts empty, so getCount is 0 before setList is called.
	 */
	private List<ContactChannelModel> list=new ArrayList<ContactChannelModel>();
	private ContactUserModelDao mUserDao;
	public ContactChannelAdapter(Context context){
		this.mContext=context;
		mFinalBitMap=HFinalBitmap.create(context);
		mUserDao=AppBaseDaoFactory.getContactUserDao(mContext);
	}
	public void setList(List<ContactChannelModel> list){
		this.list=list;
		notifyDataSetChanged();
	}
	public List<ContactChannelModel> getList(){
		return list;
	}

	@Override
	public int getCount() {
		// The list must not be null here, because its size is read directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View view;
		final ContactChannelModel mContent = list.get(position);

		if(convertView==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.contants_channel_item, null);
			holder.ivUserAvatar=(ImageView) view.findViewById(R.id.contacts_school_icon_iv);
			holder.tvUserName=(TextView) view.findViewById(R.id.contacts_school_name_tv);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			view=convertView;
		}
		holder.tvUserName.setText(mContent.getChannelName());
		// An icon id of 0 means the channel has no icon of its own.
		if(mContent.getChannelIcon()!=0){
			Log.e(TAG, "用户Avatar===="+mContent.getChannelIcon()+"用户名字为----"+mContent.getChannelName());
			// The same size is used for both dimensions of the requested head photo, derived by
			// PictureSizeUtil from 120.
			int size=PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivUserAvatar, String.valueOf(mContent.getChannelIcon()), size, size, ResUrlType.HEAD_PHOTO_GET, true);
		}else{
			// The fallback is set explicitly so a recycled row does not keep another channel's
			// downloaded icon.
			holder.ivUserAvatar.setImageResource(R.drawable.channel_list_icon);
		}
		return view;
	}

	static final class ViewHolder{
		ImageView ivUserAvatar;
		TextView tvUserName;
	}
	
	/**
	 * Despite its type-like name, this method only stores the listener.
	 */
	public void OnUserSelectListener(OnUserSelectListener listener){
		this.listener=listener;
	}
	
	private OnUserSelectListener listener;
	public interface OnUserSelectListener{
		void onUserSelect(int position,boolean isChecked);
	}

}
