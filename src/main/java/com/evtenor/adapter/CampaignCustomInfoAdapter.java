/*
 * Shows one editable row per RegistionOptions item in a RecyclerView, with a title and an answer
 * field, and reports answer edits upward through OnAddEditListener. Each report carries the parent
 * position given to the constructor, the row's adapter position, the content and the edit field's
 * view id. Binding first reports the row with isAdd true and empty content. It then removes any
 * TextWatcher kept in the field's tag, fills in the stored answer and attaches a new watcher that
 * writes each change back into the item. The add/edit listener has to be set before any row binds,
 * because binding calls it with no null check.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.RegistionOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignCustomInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {
	private List<RegistionOptions> registionOptionsList = new ArrayList<>();
	private Context mContext;

	private Map<Integer,String> strMap = new HashMap<Integer,String>();
	private Map<Integer, Map<Integer,String>> mapList = new HashMap<>();
	/**
	 * Passed as the first argument of every onAddEditClick call, so the receiver can tell which
	 * outer row this adapter's answers belong to.
	 */
	private int parentPosition;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;



	public CampaignCustomInfoAdapter(Context context,int parentPosition) {
		super();
		Log.e("CustomInfoAdapter","CustomInfoAdapter初始化");
		this.mContext = context;
		this.parentPosition = parentPosition;

	}

	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view);
		void onItemLongClick(View view);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}


	/**
	 * Keeps the caller's list reference rather than a copy, so addItem and removeItem later change
	 * that same list.
	 */
	public void setRegistionOptionsList(List<RegistionOptions> registionOptionsList) {
		this.registionOptionsList = registionOptionsList;
		notifyDataSetChanged();
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CostViewHolder(LayoutInflater.from(mContext).inflate(R.layout.campaign_custom_info_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		// Reads the item at the holder's current adapter position, and the watcher below reuses
		// that same position when it reports.
		final RegistionOptions registionOptions = registionOptionsList.get(holder.getAdapterPosition());
		// Together with the per-position view types, this keeps each holder tied to a single row,
		// so a watcher stored in its tag only ever edits its own item.
		holder.setIsRecyclable(false);
		CostViewHolder costViewHolder = (CostViewHolder) holder;
		costViewHolder.titleTv.setText(registionOptions.getTitle());
		Log.e("CustomInfoAdapter", "registionOptions===" + registionOptions.getTitle()+"positon==="+position);

		// The first report for a bind always has empty content and isAdd true, before any stored
		// answer is shown.
		listener.onAddEditClick(parentPosition,holder
				.getAdapterPosition(),"",costViewHolder.contentTv
				.getId(),true);

		// The tag holds the watcher from an earlier bind of this holder. The current trimmed
		// answer is reported with isAdd false, and the old watcher is removed before setText, so
		// filling the field neither fires it nor leaves two watchers stacked.
		if(costViewHolder.contentTv.getTag() instanceof TextWatcher ){
			// 移除旧的 TextWatcher 以避免重复添加
			Log.e("CustomInfoAdapter", "移除掉");
			listener.onAddEditClick(parentPosition,holder
					.getAdapterPosition(),registionOptions.getAnswer().trim(),costViewHolder.contentTv
					.getId(),false);
			costViewHolder.contentTv.removeTextChangedListener((TextWatcher) costViewHolder.contentTv.getTag());
		}

		// No watcher is attached at this point, so setting the stored answer triggers no report.
		costViewHolder.contentTv.setText(registionOptions.getAnswer());


		// 创建新的 TextWatcher
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field resets the answer and reports empty content to the listener.
				if(TextUtils.isEmpty(s.toString())){
					registionOptions.setAnswer("");
					mapList.put(parentPosition,strMap);
					listener.onAddEditClick(parentPosition,holder
							.getAdapterPosition(),"",((CostViewHolder)holder).contentTv
							.getId(),false);
				}else{
					registionOptions.setAnswer(s.toString());
					mapList.put(parentPosition,strMap);
					listener.onAddEditClick(parentPosition,holder
							.getAdapterPosition(),s.toString().trim(),((CostViewHolder)holder).contentTv
							.getId(),false);
				}
			}
		};

		// 设置新的 TextWatcher
		costViewHolder.contentTv.addTextChangedListener(textWatcher);
		// Storing the watcher in the tag is what lets the next bind find and remove it.
		costViewHolder.contentTv.setTag(textWatcher);
		
	}

	@Override
	public int getItemCount() {
		return registionOptionsList.size();
	}

	class CostViewHolder extends RecyclerView.ViewHolder {
		TextView titleTv;
		EditText contentTv;

		public CostViewHolder(View convertView){
			super(convertView);
			titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			contentTv = (EditText) convertView.findViewById(R.id.edit_campaigner_info);
			
		}
	}


	@Override
	public void onClick(View view) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(view);
		}

	}


	@Override
	public boolean onLongClick(View view) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemLongClick(view);
		}
		// Returning false leaves the long-click unconsumed.
		return false;
	}

	private OnAddEditListener listener;


	public interface OnAddEditListener {
		/**
		 * index is the row's adapter position and id is the answer field's view id. isAdd is true
		 * only for the first report made during a bind.
		 */
		void onAddEditClick(int position,int index,String content,int id,boolean isAdd);
	}
	public void setOnAddEditListener(OnAddEditListener listener)
	{
		this.listener = listener;
	}

	/**
	 * position must lie between 0 and the list size. Only the inserted row is announced to the
	 * RecyclerView.
	 */
	public void addItem(RegistionOptions options,int position){
		registionOptionsList.add(position, options);
		notifyItemInserted(position);
	}
	public void removeItem(int position){
		registionOptionsList.remove(position);
		notifyItemRemoved(position);
	}

	// 每个位置使用独立的视图类型
	@Override
	public int getItemViewType(int position) {
		// Because every position has its own view type, a holder built for one position is never
		// reused for another.
		return position;
	}
}
