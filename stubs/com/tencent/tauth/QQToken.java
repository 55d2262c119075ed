// Stand-in for the QQ SDK's session token (the SDK is not served to this build).
package com.tencent.tauth;

/** The session that a Tencent instance keeps: access token, its expiry time and the openId. */
public class QQToken {
	String accessToken = null;
	long expireTimeMs = 0;
	String openId = null;

	public String getOpenId() {
		return openId;
	}
}
