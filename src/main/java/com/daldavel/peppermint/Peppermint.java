package com.daldavel.peppermint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.daldavel.peppermint.socialextension.PeppermintSocialManager;
import com.daldavel.peppermint.util.PeppermintLog;

/**
 * Peppermint for the game's main activity. Making it starts the social plugins, which then get
 * the activity's results.
 */
public class Peppermint {
	private static Activity mainActivity = null;

	private final Activity activity;

	public Peppermint(Activity activity) {
		this.activity = activity;
		mainActivity = activity;
		PeppermintSocialManager.initialize(this);
	}

	/** The activity of the Peppermint made last. */
	public static Activity getPeppermintMainActivity() {
		return mainActivity;
	}

	/** The app's Peppermint app id, the string resource "peppermint_appid". */
	public static String getAppId() {
		return mainActivity.getString(mainActivity.getResources().getIdentifier("peppermint_appid", "string", mainActivity.getPackageName()));
	}

	public Activity getMainActivity() {
		return activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PeppermintLog.i("Peppermint onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		PeppermintSocialManager.onActivityResult(requestCode, resultCode, data);
	}

	/** The dialog Peppermint has open. Nothing here opens one, so there is none. */
	public Dialog getDialog() {
		return null;
	}

	/** Permission results for Peppermint's open dialog; with no dialog there is nothing to do. */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PeppermintLog.i("Peppermint onRequestPermissionsResult requestCode=" + requestCode);
	}
}
