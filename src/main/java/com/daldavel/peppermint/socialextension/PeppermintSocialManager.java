package com.daldavel.peppermint.socialextension;

import android.content.Intent;

import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;

/**
 * Runs social actions through the social plugin (QQ) of the running Peppermint.
 */
public class PeppermintSocialManager {
	private static Peppermint peppermint = null;
	private static PeppermintSocialPlugin plugin = null;

	/** Called by Peppermint when it is made: it becomes the running one and gets a new plugin. */
	public static void initialize(Peppermint running) {
		peppermint = running;
		plugin = PeppermintSocialPluginQQ.plugin();
	}

	public static Peppermint getPeppermint() {
		return peppermint;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs a social action; its result goes to callback. A user-token request runs at once when
	 * the plugin is connected, else it waits for the plugin's connect() (a login) to end.
	 */
	public static void requestAction(PeppermintSocialActionType type, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialManager requestAction " + type);
		final PeppermintSocialPlugin p = plugin;
		switch (type) {
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN:
				Runnable request = new Runnable() {
					@Override
					public void run() {
						p.requestUserTokenWithResponseCallback(null, callback);
					}
				};
				if (p.isConnected()) {
					request.run();
				} else {
					p.setWork(request);
					p.connect();
				}
				break;
			case PEPPERMINT_SOCIAL_ACTION_LOGOUT:
				p.logout(callback);
				break;
		}
	}
}
