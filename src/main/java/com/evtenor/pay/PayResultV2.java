/*
 * Copies the two keys this code reads from the map that payV2 returns. A key absent from the map
 * leaves its field null.
 */
package com.evtenor.pay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果
 */
public class PayResultV2 {
	/** 9000 成功, 8000 处理中, 6001 用户取消, 其余为失败 */
	private String resultStatus;
	/** 同步返回需要验证的信息 */
	private String result;

	public PayResultV2(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
