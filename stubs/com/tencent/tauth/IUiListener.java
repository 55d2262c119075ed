// Stand-in for the QQ SDK's answer listener (the SDK is not served to this build).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
