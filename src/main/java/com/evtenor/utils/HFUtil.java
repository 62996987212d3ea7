/*
 * Static helpers with no state of their own. Most of them reach the app through HFApplication's
 * static context. Configuration is read fresh from a bundled properties file on every initConfig
 * call, including the one MakePhone makes when it needs the service number. clearCache runs the
 * two DAO factories' wipes, both image caches and the user logout in one pass.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.model.HFConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;

/**
 * 应用级工具：配置、屏幕尺寸、图片加载器、拨号等
 */
public class HFUtil {

	/** assets 中的配置文件 */
	private static final String CONFIG_FILE = "hfconfig.properties";

	/**
	 * 读 assets/hfconfig.properties（键 ip、port、app_id、skip_guide、check_ver_url、service_phone、oss_*）
	 */
	public static HFConfig initConfig() {
		Properties properties = new Properties();
		// A missing or unreadable file is fatal: the IOException is rethrown as
		// IllegalStateException.
		try (InputStream in = HFApplication.getContext().getAssets().open(CONFIG_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("can not read assets/" + CONFIG_FILE, e);
		}
		// port is required. A missing key makes trim throw NullPointerException, and non-numeric
		// text throws NumberFormatException. skip_guide defaults to "false", and check_ver_url and
		// service_phone to empty strings. ip, app_id and the three oss keys come back null when
		// absent.
		return new HFConfig(properties.getProperty("ip"),
				Integer.parseInt(properties.getProperty("port").trim()),
				properties.getProperty("app_id"),
				properties.getProperty("skip_guide", "false"),
				properties.getProperty("check_ver_url", ""),
				properties.getProperty("service_phone", ""),
				properties.getProperty("oss_endpoint"),
				properties.getProperty("oss_bucket"),
				properties.getProperty("oss_sts_url"));
	}

	public static int getScreenResolutionWidth() {
		return getScreenResolutionWidth(HFApplication.getContext());
	}

	public static int getScreenResolutionWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenResolutionHeight() {
		return getScreenResolutionHeight(HFApplication.getContext());
	}

	public static int getScreenResolutionHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 本机的 IPv4 地址，取不到时为 null
	 */
	public static String getIPAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in the order the interfaces are listed.
			// No match, or any error while listing, gives null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件扩展名（不含点），没有时返回空串
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		// A dot must exist and not be the last character: "a.jpg" gives "jpg", "a.b.c" gives "c",
		// ".png" gives "png", and "a." or "noext" give "".
		return dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
	}

	public static void initImageLoader() {
		// Default configuration. It must run once before any displayImage call, such as the one in
		// DialogUtil.buyPhotoDialog.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(HFApplication.getContext()));
	}

	/**
	 * 打开拨号界面；number 为空时用配置里的客服电话
	 */
	public static void MakePhone(Activity activity, String number) {
		if (TextUtils.isEmpty(number)) {
			// An empty or null number falls back to the configured service phone. If that is empty
			// too, the dialer opens with a bare "tel:".
			number = initConfig().getServicePhone();
		}
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * 用系统打开链接；没有能打开它的应用时只记日志
	 */
	public static void openUrl(Context context, String url) {
		try {
			// Only the case where no app can handle the intent is caught. Any other exception from
			// startActivity propagates.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e("HFUtil", "no activity for url");
		}
	}

	/**
	 * 换服务器后清掉本地数据（数据库、偏好设置、图片缓存）并退出登录，重启后连新服务器
	 */
	public static void clearCache(Context context) {
		DaoFactory.clearDataAll(context);
		AppBaseDaoFactory.clearDataAll(context);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		MyUserUtil.logout(context);
	}
}
