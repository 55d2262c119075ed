// Stand-in for the QQ SDK's error answer (the SDK is not served to this build).
package com.tencent.tauth;

public class UiError {
	private final int errorCode;
	private final String errorMessage;
	private final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError " + errorCode + ": " + errorMessage + " (" + errorDetail + ")";
	}
}
