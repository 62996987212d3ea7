/*
 * Binds a list of AreaModel rows into a list view with a letter header, and maps each row to its
 * sort letter for SectionIndexer. getView asks getSectionForPosition for the row's letter, then
 * asks getPositionForSection for the first row carrying that letter. The header shows only when
 * those two positions agree. Every method reads the one list field, and setList replaces that
 * field as a whole.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.AreaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Area list where the letter header shows only on the first area of each letter group. The list
 * must be grouped by sort letter.
 */
public class AreaAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    private List<AreaModel> list;

    public AreaAdapter(Context context, List<AreaModel> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<AreaModel>() : list;
    }

    public void setList(List<AreaModel> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AreaModel model = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.login_area_select_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            // The holder is stored as the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 分类的第一项显示首字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(model.getAreaName());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the first sort letter, e.g. 'B' gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each header check costs up to getCount steps; returns -1
        // when no row's upper-cased first letter matches.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ViewHolder {
        TextView tvTitle;
        TextView tvLetter;
    }
}
