/*
 * Connects the Peppermint social layer to QQ login through the Tencent SDK. plugin() captures the
 * main activity and reads the app id from a "qq_appid" string resource, then constructs the
 * instance, which creates the Tencent client and the login listener only when both are present.
 * connect() starts an SDK login; the listener stores token, expiry and open id in static fields,
 * sets isLoginSuccess and calls doWork(). requestUserTokenWithResponseCallback later reports those
 * stored values, or error code 2003 when any is missing. All state is static, so every instance
 * shares it, and onActivityResult must forward results so the SDK can reach the listener.
 */
package com.daldavel.peppermint.socialextension;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintSocialPluginQQ extends PeppermintSocialPlugin {

	/**
	 * Created by the constructor and stays null until an instance is built with a valid activity
	 * and app id; connect() hands it to login and onActivityResult hands it to the SDK.
	 */
	private static IUiListener loginListener;
	/**
	 * Set true only by a non-empty login response, and reset by cancel, error, disconnect and
	 * logout; a token request fails with 2003 while it is false.
	 */
	private static boolean isLoginSuccess = false;
	public static String mAppid;
	public static Tencent mTencent;
	public static Activity activity;
	private static String openId;
	private static String expires;
	private static String token;
	private static String accessToken;
	private static String unionId;

	/**
	 * Relies on the static activity and mAppid being set first, as plugin() does; otherwise
	 * mTencent keeps its previous value, possibly null, and no listener is created.
	 */
	public PeppermintSocialPluginQQ() {
		PeppermintLog.i("PeppermintSocialPluginQQ()");
		if (null != activity && !TextUtils.isEmpty(mAppid)) {

			PeppermintLog.i("PeppermintSocialPluginQQ init");
			try {
				// If this throws, the exception is only logged and mTencent keeps its previous
				// value, so connect() may take its null branch and call doWork() directly.
				mTencent = Tencent.createInstance(mAppid, activity);
				setLoginListener();
			} catch (Exception e) {
				e.printStackTrace();
				PeppermintLog.i("PeppermintSocialPluginQQ init exception");

			}
		} else {
			PeppermintLog.i("PeppermintSocialPluginQQ init fail");
		}
	}

	static public PeppermintSocialPlugin plugin() {
		PeppermintLog.i("PeppermintSocialPluginQQ plugin");

		// The activity must be stored before setQQAppId and the constructor run, since both read
		// it.
		PeppermintSocialPluginQQ.activity = PeppermintSocialManager.getPeppermint().getMainActivity();
		PeppermintSocialPluginQQ.setQQAppId(activity);
		return new PeppermintSocialPluginQQ();
	}

	private static void setQQAppId(Activity activity) {
		PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId");
		if (activity != null) {
			try {
				// Looks the resource up by name; if it is absent, getIdentifier returns 0,
				// getString throws, and mAppid becomes null, so the constructor skips
				// initialisation.
				mAppid = activity.getApplicationContext().getString(activity.getApplicationContext().getResources().getIdentifier("qq_appid", "string", activity.getApplicationContext().getPackageName()));
				PeppermintLog.i("PeppermintSocialPluginQQ mAppid : " + mAppid);
			} catch (Exception e) {
				e.printStackTrace();
				PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId failed, mAppid is null");
				mAppid = null;
			}
		}
	}

	@Override
	public boolean isSupportedAction(PeppermintSocialActionType type) {
		PeppermintLog.i("PeppermintSocialPluginQQ isSupportedAction");
		boolean isSupported = false;

		// Only the user-token request is reported as supported; every other action type returns
		// false.
		switch (type) {
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN:
				isSupported = true;
				break;
			default:
				isSupported = false;
				break;
		}
		return isSupported;
	}

	@Override
	public boolean isConnected() {
		PeppermintLog.i("PeppermintSocialPluginQQ isConnected");
		boolean isConnected = false;

		if (null == mTencent) {
			PeppermintLog.i("isConnected mTencent is null");
		} else {
			// Requires both a valid session and an open id on the SDK token; either missing means
			// not connected.
			if (mTencent.isSessionValid() && (null != mTencent.getQQToken().getOpenId())) {
				isConnected = true;
			}
			if (!isConnected) {
				PeppermintLog.i("isConnected need to login");
			}
		}
		return isConnected;
	}

	@Override
	public void connect() {
		PeppermintLog.i("PeppermintSocialPluginQQ connect");
		if (null != mTencent) {
			// When the session is already valid nothing further happens here, so no listener
			// callback and no doWork() follow.
			if (!mTencent.isSessionValid()) {
				PeppermintLog.i("connect isSessionValid false");
				// Asks for the "all" scope; the result returns through loginListener once
				// onActivityResult forwards it.
				mTencent.login(activity, "all", loginListener, true);
			}
			else {
				PeppermintLog.i("connect isSessionValid true");
			}
		}
		else {
			PeppermintLog.i("PeppermintSocialPluginQQ mTencent is null");
			doWork();
		}
	}

	@Override
	public void disconnect() {
		PeppermintLog.i("PeppermintSocialPluginQQ disconnect");
		isLoginSuccess = false;
		// The flag above is cleared even when there is no activity or client to log out.
		if (null != activity && null != mTencent) {
			PeppermintLog.i("disconnect logout");
			mTencent.logout(activity);
		}
	}

	private void setLoginListener() {

		loginListener = new IUiListener() {

			@Override
			public void onCancel() {
				PeppermintLog.i("loginListener onCancel");
				isLoginSuccess = false;
				doWork();
			}

			@Override
			public void onComplete(Object response) {
				PeppermintLog.i("loginListener onComplete");

				// A null response or an empty JSON object is only logged: neither isLoginSuccess
				// nor doWork() is touched on these paths.
				if (null == response) {
					PeppermintLog.i("loginListener onComplete response is null");
				} else {
					JSONObject jResponse = (JSONObject) response;
					if (null != jResponse && jResponse.length() == 0) {
						PeppermintLog.i("loginListener onComplete response is null");
					}
					else {
						setOpenIdAndToken(jResponse);
						isLoginSuccess = true;
						doWork();
					}
				}
			}

			@Override
			public void onError(UiError uiError) {
				PeppermintLog.i("loginListener onError : " + uiError.toString());
				isLoginSuccess = false;
				doWork();
			}
		};
	}

	/**
	 * Each getString throws JSONException when its key is absent, which is caught here; fields
	 * read before the missing key keep their new values and later ones keep their old. For
	 * example, a response without "openid" updates token and expires but leaves openId as before,
	 * and the SDK is not updated.
	 */
	private void setOpenIdAndToken(JSONObject jObject) {
		PeppermintLog.i("PeppermintSocialPluginQQ setOpenIdAndToken");
		try {
			token = jObject.getString("access_token");
			PeppermintLog.i("setOpenIdAndToken token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));

			expires = jObject.getString("expires_in");
			PeppermintLog.i("setOpenIdAndToken expires : " + expires);

			openId = jObject.getString("openid");
			PeppermintLog.i("setOpenIdAndToken openId : " + openId);

			// Read before setAccessToken below, so this reflects the SDK's earlier token and is
			// used only for logging.
			accessToken = mTencent.getAccessToken();
			PeppermintLog.i("setOpenIdAndToken accessToken : " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));

			// The SDK session is updated only when all three values are non-empty.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				PeppermintLog.i("setOpenIdAndToken set token, expires, openId");
			}

		} catch (JSONException e) {
			PeppermintLog.i("setOpenIdAndToken JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			PeppermintLog.i("setOpenIdAndToken Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the union id only when a client exists with a valid session; a successful reply
	 * stores it in the static unionId, while errors and cancels are just logged.
	 */
	private void getUnionId() {
		PeppermintLog.i("PeppermintSocialPluginQQ getUnionId");
		final IUiListener unionlistener = new IUiListener() {

			@Override
			public void onError(UiError uiError) {
				PeppermintLog.i("getUnionId unionlistener onError");
			}

			@Override
			public void onComplete(Object response) {
				PeppermintLog.i("getUnionId unionlistener onComplete : " + response);
				if (null == response) {
					PeppermintLog.i("getUnionId unionlistener onComplete response is null");
				} else {
					JSONObject json = (JSONObject) response;
					try {
						unionId = json.getString("unionid");

					} catch (Exception e) {
						PeppermintLog.i("getUnionId unionlistener onComplete Exception");
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onCancel() {
				PeppermintLog.i("getUnionId unionlistener onCancel");

			}
		};
		if (mTencent != null && mTencent.isSessionValid()) {
			UnionInfo info = new UnionInfo(activity, mTencent.getQQToken());
			info.getUnionId(unionlistener);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PeppermintLog.i("PeppermintSocialPluginQQ onActivityResult");
		// Passes the login result to the shared listener; if no instance has been built yet,
		// loginListener is still null here.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	@Override
	public void logout(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ logout");
		isLoginSuccess = false;
		if (null != activity) {
			PeppermintLog.i("do logout");
			disconnect();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("service", getServiceName());
				jsonObject.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_LOGOUT));
				jsonObject.put("error_code", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback.run(jsonObject);
		}
	}

	@Override
	public void requestConnectWithResponseCallback(PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestConnectWithResponseCallback");
	}

	@Override
	public void requestUserTokenWithResponseCallback(PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(PeppermintCallback");
	}

	@Override
	public void requestUserTokenWithResponseCallback(JSONObject jObj, PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(JSONOBject, PeppermintCallback)");
		JSONObject result = new JSONObject();

		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback openId : " + openId);

		// Any one of these three conditions produces the 2003 response and returns early.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId) || !isLoginSuccess) {
			PeppermintLog.i("requestUserTokenWithResponseCallback token or openId is null");
			try {
				result.put("error_code", 2003);
				result.put("service", getServiceName());
				result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			responseCallback.run(result);

			return;
		} else {
			// If a put here throws, control leaves this try and falls through to the 2003 response
			// below.
			try {
				result.put("error_code", 0);
				result.put("service", getServiceName());
				result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
				result.put("token", token);
				result.put("openId", openId);

				responseCallback.run(result);

				return;
			}
			catch (JSONException e) {
				e.printStackTrace();
				PeppermintLog.i("requestUserTokenWithResponseCallback JSONException");
			}
			catch (Exception e) {
				e.printStackTrace();
				PeppermintLog.i("requestUserTokenWithResponseCallback Exception");
			}
		}

		// Reached only when building the success result threw; put replaces existing keys, so
		// error_code 0 becomes 2003 while any token or openId already added stays in the object.
		try {
			result.put("error_code", 2003);
			result.put("service", getServiceName());
			result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		responseCallback.run(result);

	}

	/**
	 * Like the other overrides from here down, this one only logs and never calls the callback it
	 * receives.
	 */
	@Override
	public void requestUserProfileImage(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserProfileImage");
	}

	@Override
	public void isAuthorized(PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ isAuthorized");
	}


	@Override
	public void sendBusinessModel(PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendBusinessModel");
	}

	@Override
	public void queryWithParams(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ queryWithParams");
	}

	@Override
	public void sendAppInvitationWithParams(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendAppInvitationWithParams");
	}

	@Override
	public void sendAppMessageWithParams(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendAppMessageWithParams");
	}

	@Override
	public void shareAppActivityWithParams(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ shareAppActivityWithParams");
	}

	@Override
	public void requestInvitationListWithResponseCallback(PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestInvitationListWithResponseCallback");
	}

	@Override
	public void requestFriendsWithResponseCallback(PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
	}

	@Override
	public void requestFriendsWithResponseCallback(JSONObject jObj, PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
	}

	@Override
	public void requestReceivedInvite(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestReceivedInvite");
	}

	@Override
	public void requestInviteDialog(JSONObject jObj, PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestInviteDialog");
	}

	@Override
	public void requestUserMeWithResponseCallback(PeppermintCallback responseCallback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserMeWithResponseCallback");
	}

	@Override
	public String getServiceName() {
		// Written into the "service" field of every result object built by logout and the token
		// request.
		return "qq";
	}
}
