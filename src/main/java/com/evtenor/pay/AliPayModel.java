package com.evtenor.pay;

/**
 * 支付宝支付参数.
 * <br/>
 */
public class AliPayModel {
	/** 签名的密钥算法 */
	public static final String ALGORITHM = "RSA";
	/** 签名算法 */
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	/** 签名内容的编码 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	/** JS传入的函数名, 支付结果回调给它 */
	public static String FUNCTION_NAME = "";
}
