/*
 * Pulls the resultStatus value out of a raw Alipay result string; it stays empty when the input is
 * null or has no such part.
 */
package com.fenletro.cloud.activity;

/** An Alipay pay() result, "resultStatus={9000};memo={...};result={...}": its status code. */
public class McldActivityAliPayResult {
	private String resultStatus = "";

	public McldActivityAliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.trim().startsWith("resultStatus={") && part.endsWith("}")) {
				// For the part "resultStatus={9000}" this keeps the text between the first brace
				// and the final one, which is "9000".
				resultStatus = part.substring(part.indexOf('{') + 1, part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
