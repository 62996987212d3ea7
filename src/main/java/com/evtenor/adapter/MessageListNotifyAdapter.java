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
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SysMessageDao;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;

/**
 * 
 * 消息页面的List 适配器
 *
 */
public class MessageListNotifyAdapter extends BaseAdapter implements SharedPrefConstant {
	private String TAG = getClass().getSimpleName();
	protected LayoutInflater mLayoutInflater;
	protected ArrayList<SysMessageModel> mList;

	// bitMap
	private HFinalBitmap mFinalBitMap;

	// 系统消息数据库
	private SysMessageDao mSysMessageDao;
	/**
	 * This field is shared across rows and is overwritten on each bind by the type branch below.
	 */
	private int mUnReadCount = 0;

	protected Context context;

	/**
	 * 构造
	 * @param context
	 */
	public MessageListNotifyAdapter(Context context) {
		this.context = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFinalBitMap=HFinalBitmap.create(context);
		mSysMessageDao=DaoFactory.getmSysMessageDao(context);
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public ArrayList<SysMessageModel> getmList() {
		return mList;
	}

	/**
	 * 设置数据
	 * 
	 * @param mList
	 */
	public void setList(ArrayList<SysMessageModel> mList) {
		// The list is kept by reference with no refresh; call notifyDataSetChanged afterwards.
		this.mList = mList;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		View view;
		SysMessageModel model=mList.get(position);
		if (convertView == null) {
			holder=new ViewHolder();
			view=mLayoutInflater.inflate(R.layout.message_list_fragment_notify_item,null);
			holder.constactName=(TextView)view.findViewById(R.id.notify_constants_name);
			holder.lastMsg=(TextView)view.findViewById(R.id.tv_notify_title);
			holder.tvTime=(TextView)view.findViewById(R.id.tv_notify_time);
			holder.tvCount=(TextView)view.findViewById(R.id.tv_notify_count);
			holder.imgAvater=(ImageView)view.findViewById(R.id.notify_avater);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
		
		//时间
		String msgTime= HFTimeUtil.getFormatTime(model.getMsgTime()*1000);
		//内容
		holder.lastMsg.setText(model.getMsgTitle());
		holder.tvTime.setText(msgTime);
		Log.e(TAG,"lastMsg====="+model.getMsgTitle());
		
		//各类型消息标题、图片处理
		if(model.getMsgType()==2){
			// Types 1 to 5 each set a label and an icon. Each also sets the unread count for that
			// whole type, queried from SysMessageDao on every bind.
			holder.constactName.setText("公告");
			Log.e(TAG,"公告");
			holder.imgAvater.setImageResource(R.drawable.broad_cast_icon);
			mUnReadCount=mSysMessageDao.getUnReadCountByType(2);
			
		}else if(model.getMsgType() ==4){
			holder.constactName.setText("活动");
			Log.e(TAG,"活动");
			holder.imgAvater.setImageResource(R.drawable.activity_icon);
			mUnReadCount=mSysMessageDao.getUnReadCountByType(4);
			
		}else if(model.getMsgType() ==3){
			holder.constactName.setText("考勤");
			Log.e(TAG,"考勤");
			holder.imgAvater.setImageResource(R.drawable.kq_icon);
			mUnReadCount=mSysMessageDao.getUnReadCountByType(3);
			
		}else if(model.getMsgType() ==5){
			holder.constactName.setText("新闻");
			Log.e(TAG,"新闻");
			holder.imgAvater.setImageResource(R.drawable.news_icon);
			mUnReadCount=mSysMessageDao.getUnReadCountByType(5);
		
		}else if(model.getMsgType() ==1){
			holder.constactName.setText("作业");
			Log.e(TAG,"作业");
			holder.imgAvater.setImageResource(R.drawable.home_work_icon);
			mUnReadCount=mSysMessageDao.getUnReadCountByType(1);
		}
		
		//未读数处理
		if(mUnReadCount!=0){
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(""+mUnReadCount);
		}else{
			// A zero count removes the badge from the layout with GONE.
			holder.tvCount.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		if(mList!=null){
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder{
		//消息类型名称
		private TextView constactName;
		//最新的一条信息
		private TextView lastMsg;
		//最后发送信息的时间
		private TextView tvTime;
		//未读取的数目
		private TextView tvCount;
		//头像
		private ImageView imgAvater;
	}

}
