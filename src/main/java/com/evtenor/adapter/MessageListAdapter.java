package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.ChannelUpdateDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChannelUpdateModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;

/**
 * 
 * 消息页面的List 适配器
 *
 */
public class MessageListAdapter extends BaseAdapter implements SharedPrefConstant {
	private String TAG = getClass().getSimpleName();
	protected LayoutInflater mLayoutInflater;
	protected ArrayList<MsgItem> mList;

	// bitMap
	private HFinalBitmap mFinalBitMap;

	// 未读数防重数据库
	private ChannelUpdateDao mChannelUpdateDao;

	protected Context context;

	/**
	 * 构造
	 * @param context
	 */
	public MessageListAdapter(Context context) {
		this.context = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mFinalBitMap=HFinalBitmap.create(context);
		mChannelUpdateDao=DaoFactory.getmChannelUpdateDao(context);
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public ArrayList<MsgItem> getmList() {
		return mList;
	}

	/**
	 * 设置数据
	 * 
	 * @param mList
	 */
	public void setList(ArrayList<MsgItem> mList) {
		// The list is kept by reference and no refresh is triggered; call notifyDataSetChanged
		// after setting or changing it.
		this.mList = mList;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		View view;
		MsgItem model=mList.get(position);
		// Recycled rows keep whatever their previous item set, so every field below is assigned on
		// each call, not only when the row is inflated.
		if (convertView == null) {
			holder=new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.communicate_message_list_fragment_item,null);
			holder.constactName=(TextView)view.findViewById(R.id.message_list_constants_name);
			holder.lastMsg=(TextView)view.findViewById(R.id.message_list_last_msg);
			holder.tvTime=(TextView)view.findViewById(R.id.message_list_time);
			holder.tvCount=(TextView)view.findViewById(R.id.message_list_count_text);
			holder.imgAvater=(ImageView)view.findViewById(R.id.message_list_avater);
			holder.msg_state_img=(ImageView)view.findViewById(R.id.msg_last_send_fail);
			holder.msg_state_arrow=(ImageView)view.findViewById(R.id.msg_last_chat_send_img);
			view.setTag(holder);
		} else {
			view=convertView;
			holder=(ViewHolder) view.getTag();
			
		}
		
		//消息发送状态控制
		MsgState mMsgState=model.getMsgState();
		// Both icons get a visibility in every branch: sending shows the arrow, success hides
		// both, and any other state shows the failure icon.
		if(mMsgState==MsgState.SENDING){
			holder.msg_state_img.setVisibility(View.GONE);
			holder.msg_state_arrow.setVisibility(View.VISIBLE);
		}else if(mMsgState==MsgState.SUCCESS){
			holder.msg_state_img.setVisibility(View.GONE);
			holder.msg_state_arrow.setVisibility(View.GONE);
		}else{
			holder.msg_state_img.setVisibility(View.VISIBLE);
			holder.msg_state_arrow.setVisibility(View.GONE);
		}
		
		//消息内容处理
		MsgType mMsgType=model.getMsgType();
		if(mMsgType==MsgType.JSON){
			/**********未读数处理**************/
			//语音
			if(model.getCmd()==1){
				// Voice items (cmd 1) take their unread count from the item itself. Other JSON
				// items read it from the channel update table, keyed by sender id.
				if(model.getUnReCount()>0){
					holder.tvCount.setVisibility(View.VISIBLE);
					holder.tvCount.setText(String.valueOf(model.getUnReCount()));
				}else{
					// INVISIBLE rather than GONE keeps the badge's space, so the row layout does
					// not shift when the count drops to zero.
					holder.tvCount.setVisibility(View.INVISIBLE);
				}
			//非语音
			}else{	//非语音
				//非语音更新未读表（有在数据库中）
				if(mChannelUpdateDao.isInChannelIdTable(model.getFromId())){
					ChannelUpdateModel mUpdateModel=mChannelUpdateDao.getChannelUpdate(model.getFromId());
					if(mUpdateModel.getNewCount()>0){
						holder.tvCount.setVisibility(View.VISIBLE);
						holder.tvCount.setText(String.valueOf(mUpdateModel.getNewCount()));
					}else{
						holder.tvCount.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			// The preview text depends on cmd: 2, 4 and 5 show the first property, 3 shows the
			// text content, and 1 shows a fixed voice label.
			if(model.getCmd()==2 ||
					model.getCmd()==4 ||
					model.getCmd()==5){
				holder.lastMsg.setText(model.getPropertyFirst());
			}else if(model.getCmd()==3){
				//文字显示，文本内容
				holder.lastMsg.setText(model.getContent());
			}else if(model.getCmd()==1){
				//语音显示（语音）
				holder.lastMsg.setText(context.getString(R.string.msg_list_voice));
			}
			
		}else if(mMsgType==MsgType.IMAGE){
			//图片信息为（图片）
			holder.lastMsg.setText(context.getString(R.string.msg_list_picture));
		}else if(mMsgType ==MsgType.JYSC){
			holder.lastMsg.setText(context.getString(R.string.msg_list_jysc));
		}else{
			//其他消息显示文字内容
			holder.lastMsg.setText(model.getContent());
		}
		
		//名字
		holder.constactName.setText(model.getName());
		
		//头像处理
		if(TextUtils.isEmpty(model.getAvaterUrl())||model.getAvaterUrl().equals("0") || model.getAvaterUrl().equals("null")){
			// An empty avatar URL, or the literal string "0" or "null", counts as no avatar. The
			// placeholder then depends on the audience type.
			if(model.getAudienceType()==AudienceType.GROUP){
				holder.imgAvater.setImageResource(R.drawable.group_icon);
				
			}else if(model.getAudienceType()==AudienceType.SINGLE){
				holder.imgAvater.setImageResource(R.drawable.hf_defult_head);
				
			}else if(model.getAudienceType()==AudienceType.AUDIENCE_AD){
				if(model.getCmd()==4||model.getCmd()==3 || model.getCmd()==2 || model.getCmd()==5){
					holder.imgAvater.setImageResource(R.drawable.service_channel_icon);
				}
				
			}else{
				holder.imgAvater.setImageResource(R.drawable.hf_defult_head);
			}
			
		}else{
			// The avatar is loaded square, with both sides taken from the same derived size.
			int pix=PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.imgAvater, model.getAvaterUrl(),pix,pix, ResUrlType.HEAD_PHOTO_GET);
		}
		
		//未读数
		if(mMsgType!=MsgType.JSON){
			if(model.getUnReCount()>0){
				holder.tvCount.setVisibility(View.VISIBLE);
				holder.tvCount.setText(String.valueOf(model.getUnReCount()));
			}else{
				holder.tvCount.setVisibility(View.INVISIBLE);
			}
		}
		
		//时间
		holder.tvTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime()));
		
		return view;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no row is bound before setList is called.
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
		//名字
		private TextView constactName;
		//最新的一条信息
		private TextView lastMsg;
		//最后发送信息的时间
		private TextView tvTime;
		//未读取的数目
		private TextView tvCount;
		//头像
		private ImageView imgAvater;
		//消息发送失败
		private ImageView msg_state_img;
		//消息发送中
		private ImageView msg_state_arrow;
	}

}
