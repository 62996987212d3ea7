/*
 * Sizes list and grid views to fit every row by measuring adapter item views, and converts between
 * dp and px using the display density. The three sizing methods work the same way: they build each
 * item view with no convertView, measure it unconstrained, add up the sizes and write the total
 * into the view's existing LayoutParams. Each sizing method catches any exception and only prints
 * it, so a failure before setLayoutParams leaves the view's size as it was.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按子项测量结果设置ListView、GridView等的高度，以及屏幕尺寸相关的工具
 */
public class ViewUtils {
       /**
        * 动态设置ListView的高度
        */
       public static void setListViewHeight(ListView listView) {
              try {  
                     ListAdapter listAdapter = listView.getAdapter();
                     if (listAdapter == null) {  
                            return ;  
                     }  
      
                     int totalHeight = 0;  
                     for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
                            // Passing null as convertView makes the adapter build a new view for
                            // every position, so this costs one inflation per row; a null view is
                            // skipped.
                            View listItem = listAdapter.getView(i, null, listView);
                            if (listItem != null) {
	                            // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes,
	                            // so each row reports its natural height rather than one limited
	                            // by the list's width.
	                            listItem.measure(0, 0);    
	                            totalHeight += listItem.getMeasuredHeight();  
                            }
                     }  
      
                     ViewGroup.LayoutParams params = listView.getLayoutParams();  
                     // Dividers sit only between rows, hence count - 1, and Math.max keeps an
                     // empty adapter from subtracting a divider. For example, three 100px rows
                     // with a 2px divider give 300 + 2*2 = 304px.
                     params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
                     listView.setLayoutParams(params);
              } catch (Exception e) {
                     e.printStackTrace();
              }

       }

       /**
        * 动态设置ExpandableListView的高度
        */
       public static void setExListViewHeight(ExpandableListView listView) {
              try {  
                     // ExpandableListView.getAdapter() returns a ListAdapter over the flattened
                     // rows, so the count covers the groups plus the children of groups expanded
                     // at call time.
                     ListAdapter listAdapter = listView.getAdapter();
                     if (listAdapter == null) {  
                            return ;  
                     }  
      
                     int totalHeight = 0;  
                     for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
                            View listItem = listAdapter.getView(i, null, listView);
                            if (listItem != null) {
	                            listItem.measure(0, 0);    
	                            totalHeight += listItem.getMeasuredHeight();  
                            }
                     }  
      
                     ViewGroup.LayoutParams params = listView.getLayoutParams();  
                     params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
                     listView.setLayoutParams(params);
              } catch (Exception e) {
                     e.printStackTrace();
              }

       }
       
       /**
        * Sizes the grid from its first item alone, so every cell is assumed to match it. perNums
        * is the column count and must be positive once there are more items than columns, because
        * otherwise count / perNums throws and the exception is caught below.
        */
       public static void setGridViewHeight(GridView gridView, int perNums) {
              try {  
                     ListAdapter listAdapter = gridView.getAdapter();  
                     int count = listAdapter.getCount();
                     if (count > 0) {  
                         View listItem = listAdapter.getView(0, null, gridView);
                         listItem.measure(0, 0);    
                         int height = listItem.getMeasuredHeight();
                         int width = listItem.getMeasuredWidth();
                         int nums = 1;
                         // The row count is the ceiling of count / perNums: 7 items in 3 columns
                         // give 7/3 = 2 with remainder 1, so 3 rows, and 3 or fewer items give 1
                         // row.
                         if (count <= perNums) {
	                         nums = 1;
                         } else {
	                         nums = count / perNums;
	                         if (count % perNums != 0) {
		                         nums++;
	                         }
                         }
                         ViewGroup.LayoutParams params = gridView.getLayoutParams();  
                         // The fixed 20px added to height and width is the whole allowance for
                         // spacing and padding, since neither is measured.
                         params.height = height * nums + 20;  
                         params.width = width * perNums + 20;
                         gridView.setLayoutParams(params);  
                     }
              } catch (Exception e) {
                     e.printStackTrace();
              } 

       }

       /**
        * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
        */
       public static int dip2px(Context context, float dpValue) {
              final float scale = context.getResources().getDisplayMetrics().density;
              // Adding 0.5 before the int cast rounds to the nearest whole number for non-negative
              // results: 15dp at density 1.5 gives 22.5 + 0.5, cast to 23px.
              return (int) (dpValue * scale + 0.5f);
       }

       /**
        * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
        */
       public static int px2dip(Context context, float pxValue) {
              final float scale = context.getResources().getDisplayMetrics().density;
              Log.e("分辨率", "dm.widthpixels分辨率" + scale + "");
              return (int) (pxValue / scale + 0.5f);
       }
       
       /**
        * 按固定的1.5倍密度把 px(像素) 转成为 dp
        */
       public static int px200Display2dip(Context context, float pxValue) {
    	   // The result does not depend on the device's density: 100px gives 66.67 + 0.5, cast to
    	   // 67.
    	   final float scale = 1.5f;
    	   Log.e("ViewUtils", "1.5");
    	   return (int) (pxValue / scale + 0.5f);
       }
       
       /**
        * 返回屏幕宽度，context须为Activity
        */
       public static int getScreenWidth(Context context) {
       	DisplayMetrics dm = new DisplayMetrics();
       	// A Context that is not an Activity throws ClassCastException here, and nothing catches
       	// it.
       	Activity activity = (Activity)context;
       	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	   return dm.widthPixels;
    }
       
       /**
        * 返回屏幕高度，context须为Activity
        */
       public static int getScreenHeight(Context context) {
       	DisplayMetrics dm = new DisplayMetrics();
       	Activity activity = (Activity)context;
       	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	   return dm.heightPixels;
    }
}
