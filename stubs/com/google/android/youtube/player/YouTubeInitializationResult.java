package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's reason of a failed initialisation. The stand-in
 * player always initialises, so no reason is ever given.
 */
public enum YouTubeInitializationResult {
}
