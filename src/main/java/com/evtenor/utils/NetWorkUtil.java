/*
 * Sorts the active connection into one of four codes: none, Wi-Fi, or mobile, with mobile split by
 * its telephony subtype.
 */
package com.evtenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型：0 无网络，2 2G，3 3G 及以上的移动网络，4 WIFI
 */
public class NetWorkUtil {

	private static final int NETWORKTYPE_INVALID = 0;
	private static final int NETWORKTYPE_2G = 2;
	private static final int NETWORKTYPE_3G = 3;
	private static final int NETWORKTYPE_WIFI = 4;

	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORKTYPE_INVALID;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORKTYPE_WIFI;
		}
		// Only the five subtypes listed count as 2G. Every other subtype, including unknown and
		// newer ones, returns the 3G code, and so does any connection type that is neither Wi-Fi
		// nor absent.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORKTYPE_2G;
		default:
			return NETWORKTYPE_3G;
		}
	}
}
