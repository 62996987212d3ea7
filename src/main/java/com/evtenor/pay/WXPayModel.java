package com.evtenor.pay;

/**
 * 微信支付订单参数.
 * <br/>
 */
public class WXPayModel {
	/** 微信开放平台审核通过的应用 APPID */
	public static String APP_ID = "";
	/** 微信支付分配的帐号 */
	public static String PARTNER_ID = "";
	/** 微信返回的支付交易会话 ID */
	public static String PREPAY_ID = "";
	/** 商家根据财付通文档填写的数据和签名 */
	public static String PACKAGE = "";
	/** 随机字符串，不长于 32 位 */
	public static String NONCESTR = "";
	/** 时间戳 */
	public static String TIME_STAMP = "";
	/** 商家根据文档填写的订单参数的签名 */
	public static String SIGN = "";
	/** JS传入的函数名 */
	public static String FUNCTION_NAME = "";
}
