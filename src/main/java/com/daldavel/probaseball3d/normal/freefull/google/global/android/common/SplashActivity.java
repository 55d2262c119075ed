package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * The splash screen that the main activity starts over the game while it loads; it shows the
 * splash image and closes itself after SPLASH_MILLIS.
 */
public class SplashActivity extends Activity
{
	static final long SPLASH_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(R.drawable.splash);
		setContentView(splash);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SPLASH_MILLIS);
	}
}
