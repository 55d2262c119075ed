package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the app's registered activities so that all of them can be finished at once, which ends
 * the app.
 */
public class ActivityManager
{
	private static ActivityManager instance = null;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance()
	{
		if (instance == null)
			instance = new ActivityManager();
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public void finishAllActivity()
	{
		for (Activity activity : activities)
			activity.finish();
		activities.clear();
	}
}
