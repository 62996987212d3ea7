/*
 * Keeps app-wide mutable static state: version and package info, the previous and current
 * authorization values, service configuration strings and a contact cache keyed by user id. Most
 * fields are plain int keys that callers pass around to tell data-loading requests, payment entry
 * points and voice playback sources apart, with filter item type codes in a separate 2000xx range;
 * every key value in the class is distinct. loadContactsToCache fills rosterMap asynchronously
 * from the roster DAO, so readers may see an empty or older map until its background load
 * finishes.
 */
package com.evtenor.utils;

import android.os.AsyncTask;

import com.evtenor.HFApplication;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.RosterModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVar {
	//整体的配置类
	public static boolean canRecordPlay = true;
	
	//package
	public static String PACKAGENAME;
	
	/**
	 * Stays 0 until assigned elsewhere, since it has no initializer.
	 */
	public static int VERSIONCODE ;
	
	/**
	 * Starts as an empty string rather than null, so it can be concatenated or compared before it
	 * is set.
	 */
	public static String VERSIONNAME ="";
	
	//上一次授权
	public static String lastAuthValue;
	//当前授权
	public static String authValue;
	
	public static String CLENTNAME="";
    /**
     * 
     * 通讯录映射，key 为 RosterModel 中的 userId,
     */
    public static Map<Integer,RosterModel> rosterMap = new HashMap<Integer, RosterModel>();
	//定义加载数据的常量key
	//公共相册获取学校列表
	public static int PUBLIC_PHOTO_GET_SCHOOL_LIST = 100001 ;
	//发通知
	public static int SEND_NOTIFY_GET_SCHOOL_LIST = 100002 ;
	//通讯录
	public static int CONTACT_GET_SCHOOL_LIST = 100003 ;
	//转发
	public static int TRANSMIT_GET_SCHOOL_LIST = 100004 ;
	//刷卡
	public static int REFRESH_GET_SCHOOL_LIST = 100005 ;
	/**
	 * Listed with the school-list keys but numbered 100014; keys are matched by value, so where it
	 * sits here has no effect.
	 */
	public static int REFRESH_GET_CHANNEL_LIST = 100014 ;
	//公共相册获取班级列表
	public static int PUBLIC_PHOTO_GET_CLASS_LIST = 100006 ;
	//班级通知
	public static int SEND_NOTIFY_GET_CLASS_LIST = 100007 ;
	//通讯录
	public static int CONTACT_GET_CLASS_LIST = 100008 ;
	//转发
	public static int TRANSMIT_GET_CLASS_LIST = 100009 ;
	//刷卡
	public static int REFRESH_GET_CLASS_LIST = 100010 ;
	//通讯录获取用户
	public static int CONTACT_GET_USER_LIST = 100011 ;
	//转发
	public static int TRANSMIT_GET_USER_LIST = 100012 ;
	//刷卡
	public static int REFRESH_GET_USER_LIST = 100013 ;
	
	//我的学校
	public static int MY_SCHOOL_GET_SCHOOL_LIST = 100015 ;
	
	//班级相册
	public static int ALBUM_CLASS_LIST = 100016 ;
	//获取所有学校
	public static int ALBUM_GET_SCHOOL_LIST = 100017 ;
	//微信
	public static int CAMPAIGN_WXPAY = 100035 ;
	//支付宝
	public static int CAMPAIGN_ALIPAY = 100036 ;
		//专辑微信from已参加
		public static int CAMPAIGN_WXPAY_FROM_JOIN = 100020 ;
		//专辑微信from全部
		public static int CAMPAIGN_WXPAY_FROM_ALL = 100021 ;
		//专辑微信from未支付
		public static int CAMPAIGN_WXPAY_FROM_UNPAID = 100022 ;
	
	//班级相册	微信
	public static int ALBUM_WXPAY_FROM_PAY = 100023 ;
	//班级相册	微信from全部
	public static int ALBUM_WXPAY_FROM_ALL = 100024 ;
	//班级相册	微信from未支付
	public static int ALBUM_WXPAY_FROM_UNPAID = 100025 ;
	//班级相册	支付宝
	public static int ALBUM_ALIPAY_FROM_PAY = 100026 ;
	//班级相册	支付宝from全部
	public static int ALBUM_ALIPAY_FROM_ALL = 100027 ;
	//班级相册	支付宝from未支付
	public static int ALBUM_ALIPAY_FROM_UNPAID = 100028 ;
	
	//社交关系 微信
	public static int SOCIAL_CLASS_WXPAY = 100029 ;
	//社交关系 支付宝
	public static int SOCIAL_CLASS_ALIPAY = 100030 ;
	
	//购买鲜花(礼物)微信
	public static int BUY_FLOWER_WXPAY = 100031 ;
	//购买鲜花(礼物)支付宝
	public static int BUY_FLOWER_ALIPAY  = 100032 ;
	
	
	//我的相册下载课程微信
	public static int DOWNLOAD_PIC_WXPAY = 100033 ;
	//我的相册下载课程支付宝
	public static int DOWNLOAD_PIC_ALIPAY = 100034 ;
	
	//家校互动群（群聊）微信
	public static int HOME_CLASS_WXPAY =  100037;
	//家校互动群（群聊）支付宝
	public static int HOME_CLASS_ALIPAY =  100038;
	
	//个人聊天（班级宝贝赠送图片）播放语音
	public static int CLASS_PIC_VOICE= 100039 ;
	//个人聊天（聊天赠送图片）播放语音
	public static int CHAT_PIC_VOICE=  100040;
	//个人聊天（他人发送的宝贝图片）播放语音
	public static int BABY_PIC_VOICE=   100041;
	
	//筛选
	public static int ITEM_TYPE_NAME = 200000;
	/**
	 * The item type codes are not in declaration order: name 200000, phone 200001, single-line
	 * text 200002, multi-line text 200003, single select 200004, multi select 200005.
	 */
	public static int ITEM_TYPE_PHONE = 200001;
	public static int ITEM_TYPE_MULTILINE_TEXT = 200003;
	public static int ITEM_TYPE_MULTI_SELECT= 200005;
	public static int ITEM_TYPE_SINGLELINE_TEXT = 200002;
	public static int ITEM_TYPE_SINGLE_SELECT = 200004;
	
	/**
	 * 上次授权码
	 */
	public static String getLastAuthValue() {
		// Returns null until setLastAuthValue or a direct write assigns the field.
		return lastAuthValue;
	}
	public static void setLastAuthValue(String lastAuthValue) {
		GlobalVar.lastAuthValue = lastAuthValue;
	}
	/**
	 * 加载缓存中的通讯录
	 */
	public static  synchronized void loadContactsToCache(){
		// synchronized only covers creating and starting the task; the map is filled later in
		// onPostExecute, so two quick calls start two loads that both write into the same map.
		new AsyncTask<String, Integer, List<RosterModel>>(){

			@Override
			protected List<RosterModel> doInBackground(String... params) {
				// Runs off the main thread and uses the application context, so the load holds no
				// activity.
				return DaoFactory.getRosterDao(HFApplication.getContext()).getRosterList();
			}

			@Override
			protected void onPostExecute(List<RosterModel> list) {
				super.onPostExecute(list);
				// A null or empty result leaves rosterMap as it was, keeping any earlier cache.
				if(list == null || list.size() == 0){
					return ;
				}
				// Entries are added or replaced by userId and nothing here removes them, so users
				// missing from the new list stay cached; with duplicate userIds the last one in
				// the list wins.
				for (RosterModel rosterModel : list) {
					rosterMap.put(rosterModel.getUserId() , rosterModel) ;
				}
			}
			
		}.execute() ;
	}
	// 阿里云服务器配置
    public static final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY";
    public static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    public static final String OSS_BUCKET_NAME = "hf-production";
    public static final String OSS_SERVER = "http://oss-cn-beijing.aliyuncs.com";
    
    public static final String WXAPP_ID = "YOUR_WXAPP_ID";

}
