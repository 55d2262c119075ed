package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's base activity: a plain Activity that can hold a
 * YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
