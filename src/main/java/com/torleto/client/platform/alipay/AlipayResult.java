package com.torleto.client.platform.alipay;

import java.util.Map;

/**
 * The answer of an Alipay payment (PayTask.payV2): resultStatus ("9000" paid, "8000" in process,
 * others failed or cancelled) and result.
 */
public class AlipayResult {
	private final Map<String, String> raw;
	private String resultStatus;
	private String result;

	public AlipayResult(Map<String, String> raw) {
		this.raw = raw;
		parse();
	}

	public void parse() {
		if (raw == null) {
			return;
		}
		resultStatus = raw.get("resultStatus");
		result = raw.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
