// Stand-in for the Youzan shop SDK's result status (2: WeChat is not installed).
package com.youzan.sdk;

public class YouzanStatus {
	private final int errorCode;

	YouzanStatus(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
