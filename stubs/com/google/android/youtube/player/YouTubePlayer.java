/*
 * Plays nothing: loadVideo fires the listener callbacks synchronously within the call, whereas the
 * real player reports them as the video actually loads.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player. loadVideo() reports loading, loaded,
 * video started and playing to the listeners set on it; release() ends it, after which nothing
 * is reported.
 */
public class YouTubePlayer {
	public interface Provider {
	}

	public enum PlayerStyle { MINIMAL }

	public enum ErrorReason { NETWORK_ERROR }

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	public interface OnFullscreenListener {
		void onFullscreen(boolean fullscreen);
	}

	public interface PlaybackEventListener {
		void onPlaying();
		void onPaused();
		void onStopped();
		void onBuffering(boolean buffering);
		void onSeekTo(int millis);
	}

	public interface PlayerStateChangeListener {
		void onLoading();
		void onLoaded(String videoId);
		void onAdStarted();
		void onVideoStarted();
		void onVideoEnded();
		void onError(ErrorReason reason);
	}

	private PlaybackEventListener playbackListener;
	private PlayerStateChangeListener stateListener;

	public void setOnFullscreenListener(OnFullscreenListener listener) {
	}

	public void setFullscreen(boolean fullscreen) {
	}

	public void setPlaybackEventListener(PlaybackEventListener listener) {
		playbackListener = listener;
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		stateListener = listener;
	}

	public void setPlayerStyle(PlayerStyle style) {
	}

	public void loadVideo(String videoId) {
		if (stateListener != null) {
			stateListener.onLoading();
			stateListener.onLoaded(videoId);
			stateListener.onVideoStarted();
		}
		if (playbackListener != null) {
			playbackListener.onPlaying();
		}
	}

	public void play() {
	}

	public void release() {
		playbackListener = null;
		stateListener = null;
	}
}
