package com.daldavel.module.mercury;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

/**
 * The promotion module. The game creates it with its activity; the popup and the video reach it
 * through instance.
 */
public class Mercury
{
	public enum VIEW_TYPE { ACTIVITY_TYPE }

	public static Mercury instance = null;
	public static Logger logger = LoggerGroup.createLogger("Mercury");
	public static boolean isPopupOpened = false;

	private final Activity activity;

	public Mercury(Activity _activity)
	{
		activity = _activity;
		instance = this;
	}

	public boolean isTablet()
	{
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// ACTIVITY_TYPE, the only view type, opens the url in a browser activity.
	public void openUrl(String url, VIEW_TYPE viewType)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendPopoupLogging(int popupType)
	{
		logger.d("Mercury", "popup " + popupType + " : " + MercuryPopupDialog.instance.getUserInput(popupType));
	}
}
