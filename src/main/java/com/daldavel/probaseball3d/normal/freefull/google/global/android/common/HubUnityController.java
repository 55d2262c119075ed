package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.app.Activity;

import com.daldavel.peppermint.Peppermint;

/**
 * Joins the main activity to the Peppermint module: it makes the activity's Peppermint and keeps it.
 */
public class HubUnityController
{
	private final Peppermint mPeppermint;

	public HubUnityController(Activity activity)
	{
		mPeppermint = new Peppermint(activity);
	}

	public Peppermint getPeppermint()
	{
		return mPeppermint;
	}
}
