package com.evtenor.pay;

/**
 * Base64 编解码 (签名用的私钥与签名结果)
 */
public class Base64 {

	/**
	 * 编码, 不换行
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码, 忽略换行等非 Base64 字符
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
