/*
 * Lists comments by sender name and content. It shows every comment when flagged as the comment
 * screen and otherwise at most five. The setters only store values and do not notify, and getCount
 * applies the flag each time it runs.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.BatchCommentModel;

import java.util.List;

/**
 * 
 * @description:  班级点击留言评论的地方
 *
 */
public class ClassHomeListViewAdapter extends BaseAdapter {
	private Context context;
	private List<BatchCommentModel> commentList;
	private boolean isCommentActivity=false;
	public ClassHomeListViewAdapter(Context context) {
		this.context = context;
	}
	
	public void setIsCommentActivity(boolean isCommentActivity) {
		this.isCommentActivity = isCommentActivity;
	}

	public void setCommentList(List<BatchCommentModel> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		if (commentList != null)
			if(isCommentActivity){
				return commentList.size();
			}else{
				if(commentList.size()<6){
					return commentList.size();
				}else{
					return 5;
				}
			}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		// Positions come from getCount, so they stay within the first five entries when the count
		// is capped.
		BatchCommentModel model = commentList.get(position);
		if (convertView == null) {
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.class_social_home_fragment_listview_item, null);
			holder.tvName = (TextView) view
					.findViewById(R.id.class_discuss_text_name);
			holder.tvContent=(TextView) view
					.findViewById(R.id.class_discuss_text_content);
			view.setTag(holder);
		} else {
			// A recycled row carries its holder in its tag, so the view lookups are done once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
			view=convertView;
		}
		holder.tvName.setText(model.getSenderName());
		holder.tvContent.setText(model.getContent());

		return view;
	}


	static class ViewHolder {
		TextView tvName;
		TextView tvContent;
	}
}
