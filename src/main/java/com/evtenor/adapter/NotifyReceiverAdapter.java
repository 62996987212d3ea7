/*
 * Drives an expandable receiver picker in which each class is a group and every group has the same
 * four children: everyone, all parents, all teachers and all students. setGroupList must run
 * before the list is shown, because it stores the classes and maps every group index to one shared
 * label list. A tap on a group row reports its position to the listener given to the constructor.
 * A tap on a child reports the class and the chosen label to the OnChildSelectListener, which must
 * be set before any child tap.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactClassModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyReceiverAdapter extends BaseExpandableListAdapter {

    /**
     * Every key maps to the same list instance, so a change to one group's children shows in all
     * groups.
     */
    private Map<Integer, List<String>> mChildData = new HashMap<>();
    private List<ContactClassModel> mClassNameModelList = new ArrayList<>();
    private List<String> mStringList = new ArrayList<>();
    private Context mContext;
    private OnGroupViewClickListener mOnGroupViewClickListener;
    private OnChildSelectListener mOnChildSelectListener;

    public NotifyReceiverAdapter(Context context, OnGroupViewClickListener onGroupViewClickListener) {
        mContext = context;
        mOnGroupViewClickListener = onGroupViewClickListener;
    }

    public void setGroupList(List<ContactClassModel> classNameModelList) {
        mClassNameModelList.clear();
        mClassNameModelList = classNameModelList;
        // Each call inserts the four labels at indices 0 to 3 again, so repeated calls lengthen
        // the shared list; only indices 0 to 3 are read, because getChildrenCount is fixed at 4.
        mStringList.add(0, "所有人");
        mStringList.add(1, "所有家长");
        mStringList.add(2, "所有老师");
        mStringList.add(3, "所有学生");
        mChildData.clear();
        for (int i = 0; i < mClassNameModelList.size(); i++) {
            mChildData.put(i, mStringList);
        }
    }

    @Override
    public int getGroupCount() {
        return mClassNameModelList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at four to match the four receiver labels, whatever the class.
        return 4;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClassNameModelList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the group list changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ContactClassModel tempClassNameModel = mClassNameModelList.get(groupPosition);
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_class, null);
            groupViewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            groupViewHolder.ivGroupState = (ImageView) convertView.findViewById(R.id.iv_select_receiver);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.tvGroupName.setText(tempClassNameModel.getClassName());
        // Expanded groups get the title-bar colour and the down arrow, and collapsed ones the
        // description colour and the up arrow.
        if (isExpanded) {
            groupViewHolder.tvGroupName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));
            groupViewHolder.ivGroupState.setImageResource(R.drawable.hf_contants_icon_down);
        } else {
            groupViewHolder.tvGroupName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
            groupViewHolder.ivGroupState.setImageResource(R.drawable.hf_contants_icon_up);
        }

        // The listener is set again on each bind so a recycled row reports its current
        // groupPosition and not the position it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NotifyReceiverAdapter", "-------父view的OnClickListener");
                mOnGroupViewClickListener.onGroupViewClick(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String content = mChildData.get(groupPosition).get(childPosition);
        final ContactClassModel classModel = mClassNameModelList.get(groupPosition);
        ChildViewHodler childViewHodler;
        if (convertView == null) {
            childViewHodler = new ChildViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_receiver_item, null);
            childViewHodler.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_receiver);
            childViewHodler.llChildReceiver = (LinearLayout) convertView.findViewById(R.id.ll_child_receiver);
            convertView.setTag(childViewHodler);
        } else {
            childViewHodler = (ChildViewHodler) convertView.getTag();
        }
        childViewHodler.tvChildName.setText(content);
        // The click goes on the inner layout, and the class and label are captured per bind, so
        // the callback receives the values for the row as it is bound now.
        childViewHodler.llChildReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NotifyReceiverAdapter", "-------我真点击了");
                // Used with no null check, so setOnChildSelectListener must be called before a
                // child can be tapped.
                mOnChildSelectListener.popupDisMiss(classModel, content);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnGroupViewClickListener {
        void onGroupViewClick(int groupPosition);
    }

    public interface OnChildSelectListener {
        void popupDisMiss(ContactClassModel classModel, String content);
    }

    public void setOnChildSelectListener(OnChildSelectListener onChildSelectListener) {
        mOnChildSelectListener = onChildSelectListener;
    }

    static class GroupViewHolder {
        TextView tvGroupName;
        ImageView ivGroupState;
    }

    static class ChildViewHodler {
        TextView tvChildName;
        LinearLayout llChildReceiver;
    }

}
