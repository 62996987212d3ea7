/*
 * Enumerates resource address types, each carrying a fixed protocol number, and holds the mutable
 * table of base URLs keyed by those numbers. IntResTypes and strResUrls are parallel arrays, so
 * index i of one pairs with index i of the other, and ResManager finds a base URL by locating the
 * type's number in IntResTypes. UpdateResourceParse replaces strResUrls entries at run time, so
 * the table starts from the private fields and changes as updates arrive.
 */
package com.evtenor.utils.res;

/**
 * 资源上传下载url地址类型
 */
public enum ResUrlType {
	/**
	 * 班级上传地址
	 */
	CLASS_PUT(1),
	
	/**
	 * 班级下载地址
	 */
	CLASS_GET(2),
	
	/**
	 * 宝贝上传地址
	 */
	BABY_PUT(7),
	
	/**
	 * 宝贝下载地址
	 */
	BABY_GET(8),
	
	/**
	 * 校园头像上传地址
	 */
	LOGO_PUT(5),
	
	/**
	 * 校园头像下载地址
	 */
	LOGO_GET(6),
	
	/**
	 * 空间封面上传
	 */
	COVER_PUT(3),
	
	/**
	 * 空间封面下载地址
	 */
	COVER_GET(4),
	
	/**
	 * 消息语音上传地址
	 */
	CHAT_VOC_PUT(9),
    
    /**
     * 消息语音下载地址
     */
	CHAT_VOC_GET(10),
	
	/**
	 * 聊天图片上传地址
	 */
	CHAT_PIC_PUT(13),
	
	/**
	 * 聊天图片下载地址
	 */
	CHAT_PIC_GET(14),
	
	/**
	 * 头像上传地址
	 */
	HEAD_PHOTO_PUT(11),
	
	/**
	 * 头像下载地址
	 */
	HEAD_PHOTO_GET(12),
	
	/**
	 * 广告下载地址
	 */
	AD_GET(15),
	
	/**
	 * 商城的url
	 */
	SHOP_GET_URL(17),
	
	/**
	 * 系统消息显示的Url
	 */
	SYS_MSG_GET_URL(18),
	
	/**
	 * 相册的详细内容与商城页面的交互地址，最后加tplId
	 */
	ALBUM_DETAIL_URL(19),
	
	/**
	 * 宝贝心情照片浏览的地址
	 */
	BABYBOOK_HEART_URL(20),
	
	/**
	 * 创建学校的Url+account
	 */
	CREATE_SCHOOL_URL(21),
	
	/**
	 * 在个人空间查看我的运势的url+userId
	 */
	MY_FORTUNE_URL(22),
	
	/**
	 * 在个人空间查看我的二维码的url+userId
	 */
	MY_QR_CODE_URL(23),
	
	/**
	 * 班级管理的链接
	 */
	CLASS_MANAGER_URL(24),
	
	/**
	 * 社交首页的url
	 */
	SOCIAL_HOME_URL(25);
	
	/**
	 * The protocol number is distinct from ordinal(), because constants are not declared in
	 * numeric order: COVER_PUT is 3 but is declared seventh.
	 */
	private int type;
	
	/**
	 * 构造资源地址类型枚举实例
	 */
	private ResUrlType(int type) {
		this.type = type;
	}

	/**
	 * 获取上传下载类型值
	 */
	public int value(){
	    return type;
	}	
	
	/**
	 * 根据类型值得到资源类型，未知值返回CHAT_VOC_PUT
	 */
	public static ResUrlType getType(int type) {
		ResUrlType resType = ResUrlType.CHAT_VOC_PUT;
		// Number 16 has no constant and no case, so it falls to the default like any other unknown
		// value.
		switch (type) {
		case 1:
			resType = CLASS_PUT;
			break;
		case 2: 
			resType = CLASS_GET;
			break;
		case 3:
			resType = COVER_PUT;
			break;
		case 4:
			resType = COVER_GET;
			break;
		case 5:
			resType = LOGO_PUT;
			break;
		case 6:
			resType = LOGO_GET;
			break;
		case 7: 
			resType = BABY_PUT;
			break;
		case 8:
			resType = BABY_GET;
			break;
		case 9: 
			resType = CHAT_VOC_PUT;
			break;
		case 10:
			resType = CHAT_VOC_GET;
			break;
		case 11: 
			resType = HEAD_PHOTO_PUT;
			break;
		case 12:
			resType = HEAD_PHOTO_GET;
			break;
		case 13:
			resType = ResUrlType.CHAT_PIC_PUT;
			break;
		case 14: 
			resType = CHAT_PIC_GET;
			break;
		case 15:
			resType = AD_GET;
			break;
		case 17: 
			resType = SHOP_GET_URL;
			break;
		case 18:
			resType = SYS_MSG_GET_URL;
			break;
		case 19: 
			resType = ALBUM_DETAIL_URL;
			break;
		case 20:
			resType = BABYBOOK_HEART_URL;
			break;
		case 21: 
			resType = CREATE_SCHOOL_URL;
			break;
		case 22:
			resType = MY_FORTUNE_URL;
			break;
		case 23:
			resType = MY_QR_CODE_URL;
			break;
		case 24:
			resType = CLASS_MANAGER_URL;
			break;
		case 25:
			resType = SOCIAL_HOME_URL;
			break;
		}
		return resType;
	}
	
	/**
	 * These fields are read only when strResUrls is built during class initialization; later
	 * writes go into the array, not into these fields.
	 */
	private static String CLASS_PUT_URL = "";
	private static String CLASS_GET_URL = "";
	private static String BABY_PUT_URL = "";
	private static String BABY_GET_URL =  "";
	private static String LOGO_PUT_URL = "";
	private static String LOGO_GET_URL = "";
	private static String COVER_PUT_URL = "";
	private static String COVER_GET_URL = "";
	private static String CHAT_VOC_PUT_URL = "";
	private static String CHAT_VOC_GET_URL = "";
	private static String CHAT_PIC_PUT_URL = "";
	private static String CHAT_PIC_GET_URL = "";
	private static String HEAD_PHOTO_GET_URL = "";
	private static String HEAD_PHOTO_PUT_URL = "";
	private static String AD_GET_URL = "";
	private static String SHOP_URL = "";
	private static String NOTIFY_URL = "";
	private static String ALBUM_TPL_URL = "";
	private static String BABYBOOK_HEART_PIC_URL = "";
	private static String GET_CREATE_SCHOOL_URL = "";
	private static String GET_MY_FORTUNE_URL = "";
	private static String GET_MY_QR_CODE_URL = "";
	private static String GET_CLASS_MANAGER_URL = "";
	private static String GET_SOCIAL_HOME_URL = "";
	
	/**
	 * The order must match IntResTypes entry for entry, with 24 in each, so adding a type means
	 * inserting its URL and its number at the same index in both arrays.
	 * UpdateResourceParse.initResUrl writes into this array.
	 */
	public static String[] strResUrls = {CLASS_PUT_URL, CLASS_GET_URL, BABY_PUT_URL, BABY_GET_URL, LOGO_PUT_URL, 
	                               LOGO_GET_URL, COVER_PUT_URL, COVER_GET_URL, CHAT_VOC_PUT_URL, CHAT_VOC_GET_URL, 
	                               
	                               CHAT_PIC_PUT_URL, CHAT_PIC_GET_URL, HEAD_PHOTO_PUT_URL, HEAD_PHOTO_GET_URL, AD_GET_URL, 
	                               SHOP_URL, NOTIFY_URL, ResUrlType.ALBUM_TPL_URL, ResUrlType.BABYBOOK_HEART_PIC_URL, 
	                               
	                               ResUrlType.GET_CREATE_SCHOOL_URL, ResUrlType.GET_MY_FORTUNE_URL, ResUrlType.GET_MY_QR_CODE_URL,
	                               ResUrlType.GET_CLASS_MANAGER_URL,
	                               ResUrlType.GET_SOCIAL_HOME_URL
	                               };
	
	
	/**
	 * Lists each constant's number exactly once, in the same pairing order as strResUrls rather
	 * than numeric order; 16 is absent.
	 */
	public static int[] IntResTypes = {CLASS_PUT.value(), CLASS_GET.value(), BABY_PUT.value(), BABY_GET.value(), LOGO_PUT.value(), 
        LOGO_GET.value(), COVER_PUT.value(), COVER_GET.value(), CHAT_VOC_PUT.value(), CHAT_VOC_GET.value(),
        
        CHAT_PIC_PUT.value(), CHAT_PIC_GET.value(), HEAD_PHOTO_PUT.value(), HEAD_PHOTO_GET.value(), AD_GET.value(), 
        SHOP_GET_URL.value(), SYS_MSG_GET_URL.value(), ResUrlType.ALBUM_DETAIL_URL.value(), ResUrlType.BABYBOOK_HEART_URL.value(),
        
        CREATE_SCHOOL_URL.value(), MY_FORTUNE_URL.value(), MY_QR_CODE_URL.value(), CLASS_MANAGER_URL.value(), SOCIAL_HOME_URL.value()};
	
	/**
	 * 得到url，目前不区分类型，只返回第一个资源地址
	 */
	public static String getUrl(int type) {
		String url = null;
		// With the table as declared, IntResTypes[0] is CLASS_PUT's 1, so this test passes and the
		// first table entry is returned.
		if (IntResTypes[0] > 0) {
			int tip = IntResTypes[0];
			url = strResUrls[0];
		}
		
		return url;
	}
	
}
