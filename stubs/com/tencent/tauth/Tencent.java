// Stand-in for the QQ SDK's entry class (the SDK is not served to this build). It starts no real
// login: login() starts an activity for result, and the answer that comes back as that activity's
// result is handed to onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
	/** The action and request code of the login activity that login() starts. */
	public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
	public static final int REQUEST_LOGIN = 0x7151;
	/** The login result's extra holding the JSON answer (access_token, expires_in, openid). */
	public static final String KEY_RESPONSE = "key_response";

	private final String appId;
	private final QQToken qqToken = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("appid", appId);
		intent.putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	/**
	 * Answers listener for a login result: a cancelled result calls onCancel, a JSON answer
	 * onComplete, anything else onError. Results of other requests are not the SDK's.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		JSONObject answer = null;
		try {
			answer = new JSONObject(response);
		} catch (Exception e) {
			listener.onError(new UiError(-4, "login answer is not JSON", response));
			return;
		}
		listener.onComplete(answer);
	}

	/** Valid while an access token is set and its expiry time has not passed. */
	public boolean isSessionValid() {
		return qqToken.accessToken != null && System.currentTimeMillis() < qqToken.expireTimeMs;
	}

	public String getAccessToken() {
		return qqToken.accessToken;
	}

	/** expiresIn: the token's lifetime in seconds. */
	public void setAccessToken(String token, String expiresIn) {
		qqToken.accessToken = token;
		qqToken.expireTimeMs = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		qqToken.openId = openId;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void logout(Context context) {
		qqToken.accessToken = null;
		qqToken.expireTimeMs = 0;
		qqToken.openId = null;
	}
}
