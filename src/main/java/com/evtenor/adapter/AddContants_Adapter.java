package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.model.RmberInfo;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lists contacts with a checkbox each. The map keeps the selected rows, keyed by adapter position.
 */
public class AddContants_Adapter extends RecyclerView.Adapter<AddContants_Adapter.UserViewholder> {
	private List<ContactUserModelV2> list;
	private Context context;
	private HashMap<Integer, RmberInfo.Array> map = new HashMap<Integer, RmberInfo.Array>();
	// Positions the user has unchecked, so binding them again does not select them.
	private HashSet<Integer> uncheckedSet = new HashSet<Integer>();
	private HFinalBitmap mFinalBitMap;


	public AddContants_Adapter(Context context) {
		super();
		this.context = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	/**
	 * Does not call notifyDataSetChanged. The caller must refresh, and the list must be set before
	 * the first layout because getItemCount reads it.
	 */
	public void setList(List<ContactUserModelV2> list){
		this.list = list;

	}

	@Override
	public UserViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.user_contant_item, parent,false);
		return new UserViewholder(view);
	}

	/**
	 * Binding stores this row in the map unless the user has unchecked it, so every row shown
	 * starts out selected.
	 */
	@Override
	public void onBindViewHolder(UserViewholder holder, final int position) {
		ContactUserModelV2 userModel = list.get(position);
		holder.contacts_school_name_tv.setText(userModel.getUserName());
		// An icon id of 0 means no picture, so the bundled logo is used instead.
		if(userModel.getUserIcon() != 0){
			// Requests a square image: for example getPix(120) = w gives w × w.
			int iconWidth = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.contacts_school_icon_iv,String.valueOf(userModel.getUserIcon()), iconWidth, iconWidth, ResUrlType.HEAD_PHOTO_GET, true);
		}else{
			holder.contacts_school_icon_iv.setImageResource(R.drawable.login_logo);
		}
		holder.contacts_school_cb.setOnCheckedChangeListener(null);
		holder.contacts_school_cb.setChecked(true);
		final RmberInfo.Array array = new RmberInfo.Array();
		array.setName(list.get(position).getUserName());
		array.setUserId(list.get(position).getUserId()+"");
		Log.e("学生的id",list.get(position).getUserId()+"");
		if (!uncheckedSet.contains(position)) {
			map.put(position, array);
		}

		// The listener captures this binding's position and entry. Toggling the box adds or
		// removes exactly that key.
		holder.contacts_school_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					map.put(position, array);
					uncheckedSet.remove(position);
				} else {
					map.remove(position);
					uncheckedSet.add(position);
				}

			}
		});

		if (map != null && map.containsKey(position)) {
			holder.contacts_school_cb.setChecked(true);
		} else {
			holder.contacts_school_cb.setChecked(false);

		}

	}

	@Override
	public int getItemCount() {
		return list.size();
	}


	class UserViewholder extends RecyclerView.ViewHolder {

		public TextView contacts_school_name_tv;
		public ImageView contacts_school_icon_iv;
		public CheckBox contacts_school_cb;

		public UserViewholder(View itemView) {
			super(itemView);
			contacts_school_name_tv = (TextView) itemView.findViewById(R.id.contacts_school_name_tv);
			contacts_school_icon_iv = (ImageView) itemView.findViewById(R.id.contacts_school_icon_iv);
			contacts_school_cb = (CheckBox) itemView.findViewById(R.id.contacts_school_cb);

		}

	}
	/**
	 * Returns the live map, not a copy. Later binds and toggles change what the caller holds. Keys
	 * are list positions, so they go stale if the list is replaced.
	 */
	public HashMap<Integer, RmberInfo.Array> getMap() {
		return map;
	}

}
