package com.evtenor.share;

/**
 * 分享结果, 以 Gson 转成 json 交给网页的回调函数.
 * code: 1111 成功, 2222 失败, 3333 未安装客户端
 */
public class HfShareResult {
	private String code;
	private String msg;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
