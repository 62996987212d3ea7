package com.evtenor.socket;

/**
 * 包头字段与小端字节序（低字节在前）之间的转换
 */
public class FormatTransfer {

	/**
	 * short 转 2 字节
	 */
	public static byte[] toLH(short n) {
		return new byte[] { (byte) n, (byte) (n >> 8) };
	}

	/**
	 * int 转 4 字节
	 */
	public static byte[] toLH(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}

	/**
	 * long 按包头的 4 字节字段输出，只取低 32 位
	 */
	public static byte[] toLH(long n) {
		return toLH((int) n);
	}

	/**
	 * 前 2 字节转 short
	 */
	public static short lBytesToShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/**
	 * 前 4 字节转 int
	 */
	public static int lBytesToInt(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
