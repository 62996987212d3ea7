package com.evtenor.dao.model;

/**
 * 登录时随请求上报的设备信息, 以 Gson 转成 json
 */
public class LoginInfoModel {
	// 手机厂商
	private String system;
	// 推送注册id
	private String deviceId;

	public void setSystem(String system) {
		this.system = system;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
