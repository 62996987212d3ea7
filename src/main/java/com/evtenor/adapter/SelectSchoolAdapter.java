/*
 * Backs a single-choice list of schools, using the same row layout and ids as the class picker.
 * Each ContactSchoolModel carries its own checked flag, read and written through
 * isClassSocialSelected and setClassSocialSelected. listSelected mirrors that flag and holds at
 * most one model. A tap first clears every flag through setItemCheckStatus. If the tapped school
 * was not checked before, it then checks that school and makes it the only entry in listSelected.
 * notifyDataSetChanged rebinds the rows, and getView redraws each icon and name color from its
 * model's flag.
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
import com.evtenor.dao.model.ContactSchoolModel;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolAdapter extends BaseAdapter {

  private Context mContext;
  private List<ContactSchoolModel> mContactSchoolModelList = new ArrayList<>();
  /**
   * Zero or one school, since every add is preceded by clear. getListSelected returns this same
   * list object, so callers see later changes.
   */
  private List<ContactSchoolModel> listSelected = new ArrayList<>();

  private static final String TAG = "SelectClassAdapter";

  public SelectSchoolAdapter(Context context) {
    mContext = context;
  }

  public List<ContactSchoolModel> getListSelected() {
    return listSelected;
  }

  /**
   * Keeps the passed list without copying it and refreshes the views. Selection flags already set
   * on these models show as checked, while listSelected keeps whatever it held before the call.
   */
  public void setSchoolNameModelList(List<ContactSchoolModel> mClassNameModelList) {
    this.mContactSchoolModelList = mClassNameModelList;
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return mContactSchoolModelList.size();
  }

  @Override public Object getItem(int position) {
    return mContactSchoolModelList.get(position);
  }

  /**
   * The id equals the position, so it identifies a slot in the list, not a particular school.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  static class ViewHolder {
    ImageView imgSelect;
    TextView tvClassName;
    LinearLayout llSelectClass;
    View divider;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.select_class_item, null);
      holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
      holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
      holder.llSelectClass = (LinearLayout) convertView.findViewById(R.id.ll_select_class);
      holder.divider = (View) convertView.findViewById(R.id.select_divider);

      // This tag is written only when the row is inflated, so after recycling it still holds the
      // first position that row was built for.
      holder.llSelectClass.setTag(position);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final ContactSchoolModel model = mContactSchoolModelList.get(position);
    holder.tvClassName.setText(model.getSchoolName());
    // The listener is replaced on each bind so that the captured model and holder match the row's
    // current position.
    holder.llSelectClass.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (model.isClassSocialSelected()) {
          Log.e(TAG, "选中的班级是" + model.getSchoolName() + model.isClassSocialSelected());

          holder.imgSelect.setImageResource(R.drawable.selclass_normal);
          holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
          // Clears the flag on every school, the tapped one included. A second tap on the checked
          // school therefore leaves nothing checked, and listSelected is emptied just below.
          setItemCheckStatus(false);

          if (listSelected.contains(model)) {
            listSelected.clear();
            Log.e(TAG, "还在么" + listSelected.contains(model));
          }
        } else {
          Log.e(TAG, "选中的班级是" + model.getSchoolName() + model.isClassSocialSelected());

          holder.imgSelect.setImageResource(R.drawable.selclass_selected);
          holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));

          // Resets all schools before checking the tapped one, so only one flag is true
          // afterwards. For example, with school A checked, tapping B leaves A false and B true.
          setItemCheckStatus(false);
          model.setClassSocialSelected(true);
          listSelected.clear();
          listSelected.add(model);
        }
        // Triggers getView for the visible rows, so every row's look is redrawn from the updated
        // flags, not only the tapped one.
        notifyDataSetChanged();
      }
    });
    // Hides the divider for the last row and shows it on every other row.
    if (position == mContactSchoolModelList.size() - 1) {
      holder.divider.setVisibility(View.GONE);
    } else {
      holder.divider.setVisibility(View.VISIBLE);
    }
    // The icon and color are set on every bind because recycled views keep the last state they
    // were drawn with.
    if (!model.isClassSocialSelected()) {
      holder.imgSelect.setImageResource(R.drawable.selclass_normal);
      holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
    } else {
      holder.imgSelect.setImageResource(R.drawable.selclass_selected);
      holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));
    }
    return convertView;
  }

  /**
   * Private helper used only by the click handler. It writes the same value into every school's
   * flag.
   */
  private void setItemCheckStatus(boolean bSelected) {
    for (ContactSchoolModel model : mContactSchoolModelList) {
      model.setClassSocialSelected(bSelected);
    }
  }
}
