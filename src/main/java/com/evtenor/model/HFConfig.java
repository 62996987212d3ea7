/*
 * Holds the app settings as nine values passed once to the constructor; no setter changes them
 * afterwards. HFUtil.initConfig() builds it, and Client.connect() reads the host and port from it
 * when no test server is chosen.
 */
package com.evtenor.model;

/**
 * 应用配置，由 HFUtil.initConfig() 从 assets/hfconfig.properties 读出
 */
public class HFConfig {

	private String ip;
	private int port;
	private String appID;
	private String skipGuide;
	private String checkVerUrl;
	private String servicePhone;
	private String ossEndpoint;
	private String ossBucket;
	private String ossStsUrl;

	/**
	 * Stores every argument exactly as passed; nothing checks that port is in range or that the
	 * strings are non-null.
	 */
	public HFConfig(String ip, int port, String appID, String skipGuide, String checkVerUrl,
			String servicePhone, String ossEndpoint, String ossBucket, String ossStsUrl) {
		this.ip = ip;
		this.port = port;
		this.appID = appID;
		this.skipGuide = skipGuide;
		this.checkVerUrl = checkVerUrl;
		this.servicePhone = servicePhone;
		this.ossEndpoint = ossEndpoint;
		this.ossBucket = ossBucket;
		this.ossStsUrl = ossStsUrl;
	}

	/** 后台地址 */
	public String getIP() {
		return ip;
	}

	/** 后台端口 */
	public int getPort() {
		return port;
	}

	/** 公共数据库文件名前缀 */
	public String getAppID() {
		return appID;
	}

	/** 为 "true" 时不显示引导页 */
	public String getSkipGuide() {
		return skipGuide;
	}

	/** 版本检查地址，空时不检查 */
	public String getCheckVerUrl() {
		return checkVerUrl;
	}

	/** 客服电话 */
	public String getServicePhone() {
		return servicePhone;
	}

	/** 相册自动备份的对象存储地址 */
	public String getOssEndpoint() {
		return ossEndpoint;
	}

	public String getOssBucket() {
		return ossBucket;
	}

	/** 对象存储临时凭证（STS）的取得地址 */
	public String getOssStsUrl() {
		return ossStsUrl;
	}
}
