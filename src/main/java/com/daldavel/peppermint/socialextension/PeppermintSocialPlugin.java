package com.daldavel.peppermint.socialextension;

import android.content.Intent;

import com.daldavel.peppermint.PeppermintCallback;

import org.json.JSONObject;

/**
 * A social service plugged into Peppermint. An action that needs a connection is kept as the
 * waiting work while connect() runs; the plugin calls doWork() when the connection attempt ends.
 */
public abstract class PeppermintSocialPlugin {
	private Runnable work = null;

	public abstract String getServiceName();

	public abstract boolean isSupportedAction(PeppermintSocialActionType type);

	public abstract boolean isConnected();

	public abstract void connect();

	public abstract void disconnect();

	public abstract void logout(PeppermintCallback callback);

	public abstract void requestConnectWithResponseCallback(PeppermintCallback responseCallback);

	public abstract void requestUserTokenWithResponseCallback(PeppermintCallback responseCallback);

	public abstract void requestUserTokenWithResponseCallback(JSONObject jObj, PeppermintCallback responseCallback);

	public abstract void requestUserProfileImage(JSONObject jObj, PeppermintCallback callback);

	public abstract void isAuthorized(PeppermintCallback callback);

	public abstract void sendBusinessModel(PeppermintCallback callback);

	public abstract void queryWithParams(JSONObject jObj, PeppermintCallback callback);

	public abstract void sendAppInvitationWithParams(JSONObject jObj, PeppermintCallback callback);

	public abstract void sendAppMessageWithParams(JSONObject jObj, PeppermintCallback callback);

	public abstract void shareAppActivityWithParams(JSONObject jObj, PeppermintCallback callback);

	public abstract void requestInvitationListWithResponseCallback(PeppermintCallback callback);

	public abstract void requestFriendsWithResponseCallback(PeppermintCallback responseCallback);

	public abstract void requestFriendsWithResponseCallback(JSONObject jObj, PeppermintCallback responseCallback);

	public abstract void requestReceivedInvite(JSONObject jObj, PeppermintCallback callback);

	public abstract void requestInviteDialog(JSONObject jObj, PeppermintCallback callback);

	public abstract void requestUserMeWithResponseCallback(PeppermintCallback responseCallback);

	/** Activity results that reach Peppermint; a plugin that waits for one overrides this. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Keeps work to run when the coming connect() ends, replacing any work still waiting. */
	void setWork(Runnable work) {
		this.work = work;
	}

	/** Runs the waiting work, if any, once. */
	protected void doWork() {
		Runnable w = work;
		work = null;
		if (w != null) {
			w.run();
		}
	}
}
