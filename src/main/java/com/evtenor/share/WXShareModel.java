/*
 * Global mutable share parameters written by sceneShare2WXFromJS and read back there.
 */
package com.evtenor.share;

public class WXShareModel {
	public static int FLAG = 0; //默认朋友
	public static String IMG_URL = "";
	public static String TITLE = "";
	public static String DESC = "";
	public static String SHARE_URL = "";
	public static String FUNCTION_NAME = "functionName";
}
