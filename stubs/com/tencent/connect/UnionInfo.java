// Stand-in for the QQ SDK's union id lookup (the SDK is not served to this build). There is no
// QQ service behind it, so the lookup answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

public class UnionInfo {
	public UnionInfo(Context context, QQToken token) {
	}

	public void getUnionId(IUiListener listener) {
		listener.onError(new UiError(-1, "no union id service", null));
	}
}
