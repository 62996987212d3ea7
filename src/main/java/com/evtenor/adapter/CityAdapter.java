/*
 * Feeds a ListView of cities and implements SectionIndexer keyed on the first character of each
 * city's sort letters. getView uses the two section methods to show a letter header only on the
 * first row of each letter. The holder is cached in the row view's tag so it can be reused.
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
import com.evtenor.dao.model.CityModel;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    private List<CityModel> list = new ArrayList<>();

    public CityAdapter(Context context, List<CityModel> list) {
        // A null list becomes an empty one here, but setList stores whatever it gets, including
        // null.
        if (list == null) {
            list = new ArrayList<>();
        }
        this.mContext = context;
        this.list = list;
    }

    public void setList(List<CityModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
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
        final CityModel mContent = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.login_area_select_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if(position == getPositionForSection(section)){
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(mContent.getSortLetters());
        }else{
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(this.list.get(position).getCityName());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the stored first letter, without changing case, so 'B'
        // gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Item letters are upper-cased before comparing, so only upper-case section codes can
            // match.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // No row starts with that character, so the caller's position check can never match.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns no section labels, so no section captions are offered.
        return null;
    }

    final static class ViewHolder {
        TextView tvTitle;
        TextView tvLetter;
    }
}
