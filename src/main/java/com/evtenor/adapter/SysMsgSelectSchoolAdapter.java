/*
 * Shows schools as a single-choice list where tapping a row selects it and tapping the selected
 * row clears the choice. The selection is kept in two places. Each MessageSchoolModel's
 * class-social flag is what getView reads to draw the check image and text colour. listSelected is
 * left by the click handler holding the chosen model or nothing. Each click resets every flag
 * through setItemCheckStatus, updates the tapped model and listSelected, then calls
 * notifyDataSetChanged so visible rows redraw from the flags.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.MessageSchoolModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择学校信箱Adapter
 */
public class SysMsgSelectSchoolAdapter extends BaseAdapter{
    private Context mContext;

    private List<MessageSchoolModel> mContactSchoolModelList = new ArrayList<>();

    /**
     * The click handler clears this list before adding, so callers of getListSelected see either
     * the current choice alone or an empty list.
     */
    private List<MessageSchoolModel> listSelected = new ArrayList<>();

    private static final String TAG = "SelectClassAdapter";

    public SysMsgSelectSchoolAdapter(Context context){
        this.mContext = context;
    }

    public List<MessageSchoolModel> getListSelected() {
        return listSelected;
    }

    /**
     * Keeps the given list itself rather than a copy, so getCount, getItem and getView read the
     * caller's list directly.
     */
    public void setSchoolNameModelList(List<MessageSchoolModel> mContactSchoolModelList) {
        this.mContactSchoolModelList = mContactSchoolModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContactSchoolModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactSchoolModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MessageSchoolModel model = mContactSchoolModelList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_class_item, null);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.llSelectClass = (LinearLayout) convertView.findViewById(R.id.ll_select_class);
            holder.divider = convertView.findViewById(R.id.select_divider);
            holder.llSelectClass.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvClassName.setText(model.getSchoolName());

        final ViewHolder finalHolder1 = holder;
        // The listener is set on every bind, not only when the row is inflated, so a recycled row
        // always acts on the model at its current position.
        holder.llSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected row deselects it: all flags go false, and
                // listSelected is emptied if it held this model, leaving no school chosen.
                if(model.isClassSocialSelected()){
                    Log.e(TAG,"选中的班级是"+model.getSchoolName()+model.isClassSocialSelected());
                    finalHolder1.imgSelect.setImageResource(R.drawable.selclass_normal);
                    finalHolder1.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
                    setItemCheckStatus(false);
                    if (listSelected.contains(model)){
                        listSelected.clear();
                        Log.e(TAG,"还在么"+listSelected.contains(model));
                    }
                }else {
                    Log.e(TAG,"选中的班级是"+model.getSchoolName()+model.isClassSocialSelected());
                    finalHolder1.imgSelect.setImageResource(R.drawable.selclass_selected);
                    finalHolder1.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));
                    // Other rows lose their flag before this model gets it, so only one school is
                    // marked; with three schools and the second chosen, tapping the third leaves
                    // only the third flagged and listSelected holding just the third.
                    setItemCheckStatus(false);
                    model.setClassSocialSelected(true);
                    listSelected.clear();
                    listSelected.add(model);
                }
                // Redrawing every row makes the previously chosen row drop its highlight; the
                // direct image and colour changes above only touch the tapped row.
                notifyDataSetChanged();
            }
        });

        // The divider is hidden only on the last row and shown on every other row.
        if (position == mContactSchoolModelList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Image and colour are set in both branches because a recycled row may still show the
        // other state.
        if (!model.isClassSocialSelected()){
            holder.imgSelect.setImageResource(R.drawable.selclass_normal);
            holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
        }else {
            holder.imgSelect.setImageResource(R.drawable.selclass_selected);
            holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));
        }

        return convertView;
    }
    static class ViewHolder {
        ImageView imgSelect;
        TextView tvClassName;
        LinearLayout llSelectClass;
        View divider;
    }
    /**
     * Sets the same flag on every school; both callers pass false to clear all choices before one
     * is set.
     */
    private void setItemCheckStatus(boolean setInit){
        for (MessageSchoolModel classModel : mContactSchoolModelList) {
            classModel.setClassSocialSelected(setInit);
        }
    }
}
