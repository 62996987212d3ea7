package com.evtenor.pay;

/**
 * 支付结果, 以 Gson 转成 json 交给网页的回调函数.
 * code: 1111 成功, 2222 用户取消, 3333 未安装客户端, 5555 其他错误
 */
public class HfPayResult {
	private String code;
	private String msg;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
