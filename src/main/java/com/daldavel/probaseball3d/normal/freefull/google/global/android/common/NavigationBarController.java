/*
 * Applies one fixed set of six system UI flags to a decor view through a lazily made shared
 * instance, and installs a listener on that view that reapplies the whole set whenever the
 * hide-navigation bit is cleared. create must be given the window's decor view, and the instance
 * itself keeps no per-view state.
 */
package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.view.View;

/**
 * Keeps a window's navigation bar hidden (immersive full screen) and hides it again whenever it
 * comes back.
 */
public class NavigationBarController
{
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	private static NavigationBarController instance = null;

	public static NavigationBarController getInstance()
	{
		if (instance == null)
			instance = new NavigationBarController();
		return instance;
	}

	public void create(final View decorView)
	{
		decorView.setSystemUiVisibility(HIDDEN);
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				// Only the hide-navigation bit is checked. When the system reports it cleared, all
				// six flags are set again, not just that one bit.
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
					decorView.setSystemUiVisibility(HIDDEN);
			}
		});
	}
}
