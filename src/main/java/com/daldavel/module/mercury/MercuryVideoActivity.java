/*
 * Plays one YouTube video full screen and tells the launching caller how playback ended. onCreate
 * reads the video id, developer key and close-button timings from the Intent, then initializes the
 * YouTube player. If that initialization fails, playWithVideoView switches to a VideoView and uses
 * the nested YouTubeExtractor to fetch a stream link on a background thread. Once playback is
 * underway, a translucent YouTubeControlDialog covers the video and reveals a close button after a
 * delay, optionally hiding it again later. Each path that finishes the activity first calls
 * prepareFinish, then returns a copy of the launching Intent with a "result" extra under
 * RESULT_OK.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Extends YouTubeBaseActivity because the YouTubePlayerView in the main layout must be hosted by
 * that activity type.
 */
public class MercuryVideoActivity extends YouTubeBaseActivity {

    private static final String TAG = "MercuryVideoActivity";

    /**
     * Lets the anonymous listeners below call setResult on this activity without qualifying it.
     */
    private final Activity mActivity = this;

    private YouTubePlayerView mYTPlayerView;

    // DeveloperKey & VideoID
    private String mYTVideoId = null, mYTDeveloperKey = null;

    // customized parameters
    private long mDelayToShowCloseButton = -1;
    /**
     * Both delays are in milliseconds. A negative hide delay keeps the close button visible once
     * shown, and showCloseButton then never creates a hide timer. The show delay is reset to 0
     * after the first reveal, so later dialogs show the button at once.
     */
    private long mDelayToHideCloseButton = -1;

    /**
     * Each result Intent is built as a copy of this one, so the caller gets its own extras back
     * together with "result" and, on failure, "errorMessage".
     */
    Intent mIntent;

    // YouTube : Flags
    private boolean isVideoStarted = false;
    /**
     * Set by the player listeners. isVideoEnded decides two things: whether onResume restarts the
     * YouTube player, and whether onStopped finishes the activity.
     */
    private boolean isVideoPlaying = false;
    private boolean isVideoPaused = false;
    private boolean isVideoEnded = false;
    private boolean isVideoStopped = false;

    // VideoView based playback
    private VideoView mVideoView = null;
    /**
     * Playback position of the fallback VideoView in milliseconds. onPause saves it and onResume
     * seeks back to it.
     */
    private int mCurrentPosition = 0;

    /**
     * Values stored in the "result" extra. The activity result code itself is always RESULT_OK, so
     * callers must read the extra to tell these outcomes apart.
     */
    public static final int VIDEO_PLAY_FINISHED = 0;
    public static final int VIDEO_PLAY_CANCELED = 1;
    public static final int UNABLE_TO_PLAY = 2;
    public static final int UNDEFINED_RESULT = -1;
    // result of this activity
    private int mResult = UNDEFINED_RESULT;

    /**
     * Epoch time in milliseconds, kept as text from the "startAt" extra. YouTubeControlDialog.show
     * subtracts the time already elapsed since then from the close-button delay.
     */
    private String startAt = ""; // for calculate delta

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Layouts and ids are looked up by name through getIdentifier, so this class needs no
        // compiled R reference from the package that hosts it.
        setContentView(getApplicationContext().getResources().getIdentifier("promotion_video_main", "layout", getApplicationContext().getPackageName()));

        mIntent = getIntent();

        final View decorView = this.getWindow().getDecorView();
        // System UI flags passed by the caller, defaulting to 0. They are applied to this window,
        // and the listener below puts them back whenever the fullscreen bit is cleared, for
        // example when the system bars are revealed.
        final int uiFlags = mIntent.getIntExtra("uiFlags", 0);
        Log.i("PromotionVideoActivity", "Ya uiFlags of this : " + decorView.getSystemUiVisibility());
        Log.i("PromotionVideoActivity", "Ya uiFlags from intent : " + uiFlags);
        decorView.setSystemUiVisibility(uiFlags);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.i("PromotionVideoActivity", "Ya visibility a : " + visibility);
                    decorView.setSystemUiVisibility(uiFlags);
                } else {
                    Log.i("PromotionVideoActivity", "Ya visibility b : " + visibility);
                }
            }
        });


        mYTVideoId = mIntent.getStringExtra("videoId");
        mYTDeveloperKey = mIntent.getStringExtra("developerId");
        final String showAfter = mIntent.getStringExtra("showAfter");
        final String hideAfter = mIntent.getStringExtra("hideAfter");
        startAt = mIntent.getStringExtra("startAt");

        // The extra is a count of seconds: "5" becomes 5000 ms. When the extra is absent or empty,
        // the button appears after 3000 ms.
        if (!TextUtils.isEmpty(showAfter)) {
            mDelayToShowCloseButton = Long.valueOf(showAfter) * 1000;
        } else {
            mDelayToShowCloseButton = 3000; // default 3sec
        }

        // Same conversion as above: "10" becomes 10000 ms. When the extra is absent, the -1 means
        // the button is never hidden.
        if (!TextUtils.isEmpty(hideAfter)) {
            mDelayToHideCloseButton = Long.valueOf(hideAfter) * 1000;
        } else {
            mDelayToHideCloseButton = -1; // default -1 : never goes hidden.
        }

        // Both the id and the key are required. Without them the activity ends at once with
        // UNABLE_TO_PLAY and "invalid_parameter". prepareFinish does nothing here because neither
        // player exists yet.
        if (TextUtils.isEmpty(mYTVideoId) || TextUtils.isEmpty(mYTDeveloperKey)) {
            prepareFinish();
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNABLE_TO_PLAY);
            intent.putExtra("errorMessage", "invalid_parameter");
            mActivity.setResult(RESULT_OK, intent);
            mResult = UNABLE_TO_PLAY;
            finish();
            return;
        }

        // Initialization is asynchronous. The outcome arrives at mOnInitializeListener, which
        // either starts the YouTube player or falls back to playWithVideoView.
        mYTPlayerView = (YouTubePlayerView)findViewById(getApplicationContext().getResources().getIdentifier("player", "id", getApplicationContext().getPackageName()));
        mYTPlayerView.initialize(mYTDeveloperKey, mOnInitializeListener);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        // just ignore
    }

    /**
     * Called on ACTION_UP from the close button. Posting to the main looper runs the teardown on
     * the UI thread, after the touch event in progress has been handled.
     */
    public void onCancelVideo() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_CANCELED);
                mActivity.setResult(RESULT_OK, intent);
                mResult = VIDEO_PLAY_CANCELED;
                finish();
            }
        });
    }

    /**
     * Reached from VideoView completion and from onStopped after the YouTube video has ended. Like
     * onCancelVideo, it posts the teardown to the main thread.
     */
    public void onFinishVideo() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_FINISHED);
                mActivity.setResult(RESULT_OK, intent);
                mResult = VIDEO_PLAY_FINISHED;
                finish();
            }
        });
    }

    /**
     * Releases whichever player exists and nulls the field. Later lifecycle calls such as onResume
     * and onDestroy then skip it, and a second call here does nothing.
     */
    private void prepareFinish() {
        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        if (mYTCtrlDialog != null) {
            mYTCtrlDialog.dismiss();
            mYTCtrlDialog = null;
        }

        if (mVideoView != null) {
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");

        if (mYTPlayer != null) {
            if (isVideoEnded == false) {
                Log.i(TAG, "::onResume() : mYTPlayer's video is not ended. Try to play.");
                mYTPlayer.play();
            } else {
                Log.i(TAG, "::onResume() : mYTPlayer's video is ended. Do nothing.");
            }
        }

        if (mVideoView != null) {
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");

        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }

        if (mResult == UNDEFINED_RESULT) {
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNDEFINED_RESULT);
            mActivity.setResult(RESULT_OK, intent);
       }

        super.onDestroy();
    }

    /**
     * Null whenever no control dialog is showing. It is set only on the main thread through
     * initControlDialog and cleared in onPause.
     */
    private YouTubeControlDialog mYTCtrlDialog;
    private void initControlDialog() {
        mYTCtrlDialog = new YouTubeControlDialog(mActivity);
        mYTCtrlDialog.show();
    }

    /**
     * Fallback when the YouTube player cannot initialize. It swaps in a layout holding a
     * VideoView, wires completion, error and prepared listeners, then asks the extractor for a
     * stream URI to play.
     */
    private void playWithVideoView() {
        setContentView(getApplicationContext().getResources().getIdentifier("promotion_video_sub", "layout", getApplicationContext().getPackageName()));
        mVideoView = (VideoView) findViewById(getApplicationContext().getResources().getIdentifier("vv_youtube", "id", getApplicationContext().getPackageName()));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "::OCL::onCompletion(MediaPlayer)");
                onFinishVideo();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "::OCL::onError(MediaPlayer, what(" + what + "), extra(" + extra + "))");
                prepareFinish();
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", UNABLE_TO_PLAY);
                intent.putExtra("errorMessage", "mediaplayer_error");
                mActivity.setResult(RESULT_OK, intent);
                mResult = UNABLE_TO_PLAY;
                finish();
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mYTCtrlDialog == null) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initControlDialog();
                        }
                    });
                }
            }
        });

        // Both extractor callbacks are posted to the main looper, so setting the URI and finishing
        // the activity happen on the UI thread.
        YouTubeExtractor yte = new YouTubeExtractor(mYTVideoId);
        yte.startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
            @Override
            public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
                Uri uri = result.getVideoUri();
                // No preferred quality had a signed link: nothing can be played.
                if (uri == null) {
                    onFailure(new Error("no_playable_stream"));
                    return;
                }
                mVideoView.setVideoURI(uri);
                mVideoView.start();
            }
            @Override
            public void onFailure(Error error) {
                prepareFinish();
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", UNABLE_TO_PLAY);
                intent.putExtra("errorMessage", "extractor_error");
                mActivity.setResult(RESULT_OK, intent);
                mResult = UNABLE_TO_PLAY;
                finish();
            }
        });
    }

    // OnInitializedListener
    private YouTubePlayer mYTPlayer;
    /**
     * On success the player is stored for the lifecycle methods, switched to fullscreen with
     * minimal controls, and given the video through loadVideo, which starts playback. On failure
     * control passes to the VideoView path.
     */
    YouTubePlayer.OnInitializedListener mOnInitializeListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
            mYTPlayer = youTubePlayer;
            youTubePlayer.setOnFullscreenListener(mOnFullScreenListener);
            youTubePlayer.setFullscreen(true);
            youTubePlayer.setPlaybackEventListener(mPlaybackEventListener);
            youTubePlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            youTubePlayer.loadVideo(mYTVideoId);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            playWithVideoView();
        }
    };

    // From YouTubePlayer
    YouTubePlayer.OnFullscreenListener mOnFullScreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean b) {
        }
    };

    // From YouTubePlayer
    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            Log.i(TAG, "PEL::onPlaying()");
            isVideoPlaying = true;
            isVideoPaused = false;
            isVideoStopped = false;

            // The null check keeps repeated onPlaying events, such as after a pause, from stacking
            // a second dialog on top of the first.
            if (mYTCtrlDialog == null) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initControlDialog();
                    }
                });
            }
        }

        @Override
        public void onPaused() {
            Log.i(TAG, "PEL::onPaused()");
            isVideoPlaying = false;
            isVideoPaused = true;

        }

        @Override
        public void onStopped() {
            Log.i(TAG, "PEL::onStopped()");
            isVideoPlaying = false;
            isVideoStopped = true;

            // A stop counts as completion only after onVideoEnded has set the flag. Other stops,
            // such as one caused by backgrounding, leave the activity running.
            if (isVideoEnded) {
                Log.i(TAG, "::PEL::onStopped() : with Video Ended");
                onFinishVideo();
            }
        }

        @Override
        public void onBuffering(boolean b) {
            String log = "PEL::onBuffering(";
            log += b;
            log += ")";
            Log.i(TAG, log);
        }

        @Override
        public void onSeekTo(int i) {
            String log = "PEL::onSeekTo(";
            log += i;
            log += ")";
            Log.i(TAG, log);
        }
    };

    // From YouTubePlayer
    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            Log.i(TAG, "PSCL::onLoading()");
        }

        @Override
        public void onLoaded(String s) {
            String log = "PSCL::onLoaded(";
            log += s;
            log += ")";
            Log.i(TAG, log);
        }

        @Override
        public void onAdStarted() {
            Log.i(TAG, "PSCL::onAdStarted()");
        }

        @Override
        public void onVideoStarted() {
            Log.i(TAG, "PSCL::onVideoStarted()");
            isVideoStarted = true;
            isVideoEnded = false;
        }

        @Override
        public void onVideoEnded() {
            Log.i(TAG, "PSCL::onVideoEnded()");
            isVideoStarted = false;
            isVideoEnded = true;
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            String log = "PSCL::onError(";
            log += errorReason;
            log += ")";
            Log.i(TAG, log);

            prepareFinish();
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNABLE_TO_PLAY);
            // The reason enum name is lower-cased with Locale.ROOT, so a constant such as
            // SOME_REASON becomes "some_reason" on every device locale.
            intent.putExtra("errorMessage", errorReason.toString().toLowerCase(Locale.ROOT));
            mActivity.setResult(RESULT_OK, intent);
            mResult = UNABLE_TO_PLAY;
            finish();
        }
    };

    // UI
    public class YouTubeControlDialog extends Dialog {
        private Context mParentContext = null;
        ImageView ivCloseButton;
        Timer showCloseButtonTimer;
        Timer hideCloseButtonTimer;

        /**
         * The context must be an Activity, because setSystemUiVisibility casts it to read the
         * parent window's flags. The layout is resolved by name from the context's package.
         */
        public YouTubeControlDialog(@NonNull Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mParentContext = context;
            setCancelable(false);
            setSystemUiVisibility();
            final int resId = context.getResources().getIdentifier("promotion_video_control_dialog", "layout", context.getPackageName());
            this.setContentView(resId);
        }

        @Override
        public void dismiss() {
            if (showCloseButtonTimer != null) {
                showCloseButtonTimer.cancel();
                showCloseButtonTimer.purge();
                showCloseButtonTimer = null;
            }
            if (hideCloseButtonTimer != null) {
                hideCloseButtonTimer.cancel();
                hideCloseButtonTimer.purge();
                hideCloseButtonTimer = null;
            }
            super.dismiss();

        }

        @Override
        public void show() {
            super.show();
            showCloseButtonTimer = new Timer();

            final TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so the view work is posted to the
                    // main looper. Setting the delay to 0 makes any later dialog show the button
                    // at once.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showCloseButton();
                            mDelayToShowCloseButton = 0;
                        }
                    });
                }
            };

            // Without a start time, the countdown begins now, so diff is about 0 and the full
            // delay applies.
            if (TextUtils.isEmpty(startAt)) {
                startAt = String.valueOf(System.currentTimeMillis());
            }

            long from = Long.valueOf(startAt);
            long to = System.currentTimeMillis();
            long diff = to - from;
            long delay = 0 < mDelayToShowCloseButton ? (mDelayToShowCloseButton < diff ? 0 : mDelayToShowCloseButton - diff) : mDelayToShowCloseButton;
            showCloseButtonTimer.schedule(tt, delay);
        }


        /**
         * Called by the show timer and by taps on the dialog. The view, its bitmap and its touch
         * listener are set up only on the first call. Later calls just make the view visible again
         * and arm the hide timer if none is pending.
         */
        public void showCloseButton() {
            if (ivCloseButton == null) {
                ivCloseButton = (ImageView) findViewById(mParentContext.getResources().getIdentifier("iv_close_button", "id", mParentContext.getPackageName()));
                Bitmap closeButton = BitmapFactory.decodeResource(mParentContext.getResources(), mParentContext.getResources().getIdentifier("hive_promotion_btn_native_x", "drawable", mParentContext.getPackageName()));
                int width = closeButton.getWidth();
                int height = closeButton.getHeight();
                closeButton = Bitmap.createScaledBitmap(closeButton, width, height, true);
                ivCloseButton.setImageBitmap(closeButton);
                ivCloseButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Cancels only on ACTION_UP, so a press that is dragged away and released
                        // still counts. Returning true consumes the whole gesture, so it never
                        // reaches the dialog's onTouchEvent.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            onCancelVideo();
                        }
                        return true;
                    }
                });
            }
            ivCloseButton.setVisibility(View.VISIBLE);
            // a negative delay means the button is never hidden
            if (hideCloseButtonTimer == null && mDelayToHideCloseButton >= 0) {
                hideCloseButtonTimer = new Timer();
                final TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideCloseButton();
                            }
                        });
                    }
                };
                hideCloseButtonTimer.schedule(tt, mDelayToHideCloseButton);
            }
        }

        /**
         * Acts only while a hide timer exists. Clearing the timer lets the next reveal arm a new
         * one. For example, with hideAfter "4", the button vanishes 4 s after appearing, and a tap
         * brings it back for another 4 s.
         */
        public void hideCloseButton() {
            if (hideCloseButtonTimer != null) {
                ivCloseButton.setVisibility(View.GONE);
                hideCloseButtonTimer.cancel();
                hideCloseButtonTimer.purge();
                hideCloseButtonTimer = null;
            }
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // A tap anywhere on the dialog reveals the close button, even before the show delay
            // has run out.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d(TAG, "Video Area Touched");
                showCloseButton();
            }
            return true;
        }

        /**
         * Copies the parent activity's current decor flags onto this dialog's window. Whenever the
         * fullscreen bit is cleared later, the copied flags are put back, mirroring the activity's
         * own listener in onCreate.
         */
        public void setSystemUiVisibility() {
            final int uiFlags = ((Activity)mParentContext).getWindow().getDecorView().getSystemUiVisibility();
            final View decorView = this.getWindow().getDecorView();
            Log.i("PromotionVideoActivity", "Ycd uiFlags of this : " + decorView.getSystemUiVisibility());
            Log.i("PromotionVideoActivity", "Ycd uiFlags from parent : " + uiFlags);
            decorView.setSystemUiVisibility(uiFlags);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        Log.i("PromotionVideoActivity", "Ycd visibility : " + visibility);
                        decorView.setSystemUiVisibility(uiFlags);
                    } else {
                        Log.i("PromotionVideoActivity", "Ycd visibility : " + visibility);
                    }
                }
            });
        }
    }

    /**
     * Fetches the video info query string for a video id over HTTPS on a background thread. It
     * parses the stream entries, keeps only links that carry a signature, and picks one by
     * preferred quality. Callbacks are delivered on the main thread.
     */
    final static class YouTubeExtractor {
        /**
         * Smallest available resolution
         */
        public static final int YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36;
        /**
         * Medium resolution supported on mobiles
         */
        public static final int YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18;
        /**
         * High resolution
         */
        public static final int YOUTUBE_VIDEO_QUALITY_HD_720 = 22;
        /**
         * Highest resolution
         */
        public static final int YOUTUBE_VIDEO_QUALITY_HD_1080 = 37;
        private final String mVideoIdentifier;
        /**
         * Candidate values for the "el" query parameter. Each startExtracting call consumes the
         * front entry, and the empty entry means no "el" parameter at all.
         */
        private final List<String> mElFields;

        /**
         * Shared between the worker Runnable and its finally block, which disconnects it after
         * success or failure.
         */
        HttpsURLConnection mConnection;
        /**
         * The order is the preference. Each value is compared with the parsed "itag" of the stream
         * entries, and the first match wins.
         */
        private List<Integer> mPreferredVideoQualities;
        /**
         * Checked between lines while reading and again before parsing. Once set, no callback is
         * posted.
         */
        boolean mCancelled;

        /**
         * Retrieves the video Uri and the thumbnail from a YouTube videoId.
         *
         * @param videoIdentifier Video string identifier
         */
        public YouTubeExtractor(String videoIdentifier) {
            mVideoIdentifier = videoIdentifier;

            mElFields = new ArrayList<String>(Arrays.asList("embedded", "detailpage", "vevo", ""));
            // Default preference: medium 360, then small 240, then 720, then 1080.
            mPreferredVideoQualities = Arrays.asList(YOUTUBE_VIDEO_QUALITY_MEDIUM_360, YOUTUBE_VIDEO_QUALITY_SMALL_240, YOUTUBE_VIDEO_QUALITY_HD_720, YOUTUBE_VIDEO_QUALITY_HD_1080);
        }

        /**
         * @return a list of preferred video qualities.
         */
        public List<Integer> getPreferredVideoQualities() {
            return mPreferredVideoQualities;
        }

        /**
         * @param preferredVideoQualities a list of preferredVideoQualities. The order
         *                                defines the preference
         */
        public void setPreferredVideoQualities(List<Integer> preferredVideoQualities) {
            this.mPreferredVideoQualities = preferredVideoQualities;
        }

        /**
         * Start the extraction of the video Uri and the thumbnail on a
         * background thread. Upon completion onSuccess() callback is called on
         * the listener
         *
         * @param listener a listener to be called upon Success or Failure
         */
        public void startExtracting(final YouTubeExtractorListener listener) {
            // The first call on a new extractor takes "embedded" and appends "&el=embedded". A
            // call that reaches the empty entry adds no parameter.
            final String elField = mElFields.get(0);
            mElFields.remove(0);
            String el = elField.length() > 0 ? ("&el=" + elField) : "";

            // The device language, for example "en", is sent both as the hl parameter and as the
            // Accept-Language header.
            final String language = Locale.getDefault().getLanguage();
            final String link = String.format(
                    "https://www.youtube.com/get_video_info?video_id=%s%s&ps=default&eurl=&gl=US&hl=%s",
                    mVideoIdentifier, el, language);

            // Start extracting!
            HandlerThread youtubeExtractorThread = new HandlerThread("YouTubeExtractorThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            youtubeExtractorThread.start();
            final Handler youtubeExtractorHandler = new Handler(youtubeExtractorThread.getLooper());
            final Handler listenerHandler = new Handler(Looper.getMainLooper());

            youtubeExtractorHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection = (HttpsURLConnection) new URL(link).openConnection();
                        mConnection.setRequestProperty("Accept-Language", language);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // Lines are joined without separators, because the response is parsed as
                        // one &-separated query string.
                        while ((line = reader.readLine()) != null && !mCancelled) {
                            builder.append(line);
                        }
                        reader.close();

                        if (!mCancelled) {
                            final YouTubeExtractorResult result = getYouTubeResult(builder.toString());
                            listenerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(result);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        listenerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(new Error(e));
                            }
                        });
                    } finally {
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                        youtubeExtractorHandler.getLooper().quit();
                    }
                }
            });
        }

        public void cancelExtracting() {
            mCancelled = true;
        }

        /**
         * Splits on '&' and keeps only fields with exactly one '=' separating a non-empty key and
         * value. "a=1&b=x%20y&c&d=e=f" gives {a=1, b="x y"}; "c" and "d" are dropped, as is "k=".
         * Values are URL-decoded, then any '+' left is turned into a space.
         */
        private static HashMap<String, String> getQueryMap(String query, String charset) throws UnsupportedEncodingException {
            String[] fields = query.split("&");
            HashMap<String, String> map = new HashMap<String, String>();
            for (String field : fields) {
                int l = field.split("=").length;
                if(l == 2) {
                    String key = field.split("=")[0];
                    String value = URLDecoder.decode(field.split("=")[1], charset).replace('+',' ');
                    map.put(key, value);
                }
            }
            return map;
        }

        /**
         * Parses the whole response. When the stream map is missing it throws with the status,
         * reason and error code. Otherwise it returns the chosen stream URI, which is null if no
         * preferred quality had a signed link, together with any thumbnails found.
         */
        final YouTubeExtractorResult getYouTubeResult(String ytInfoString) throws UnsupportedEncodingException, YouTubeExtractorException {
            HashMap<String, String> videoInfo = getQueryMap(ytInfoString, "UTF-8");

            Uri mediumThumbnail = null, highThumbnail = null, defaultThumbnail = null, standardThumbnail = null;
            Uri videoUri = null;

            if (videoInfo.containsKey("url_encoded_fmt_stream_map")) {
                // Combines muxed and adaptive stream entries into one list, so both kinds compete
                // for the preferred qualities.
                List<String> streamQueries = new ArrayList<String>(Arrays.asList(videoInfo.get("url_encoded_fmt_stream_map").split(",")));
                String[] split = videoInfo.get("adaptive_fmts").split(",");
                streamQueries.addAll(Arrays.asList(split));
                SparseArray<String> streamLinks = new SparseArray<String>();

                for (String streamQuery : streamQueries) {
                    HashMap<String, String> stream = getQueryMap(streamQuery, "UTF-8");
                    // Keeps only the media type before any parameters: "video/mp4; codecs=x"
                    // becomes "video/mp4". It must be a type known to MimeTypeMap.
                    String type = stream.get("type").split(";")[0];
                    String link = stream.get("url");
                    if (link != null && MimeTypeMap.getSingleton().hasMimeType(type)) {
                        String signature = stream.get("sig");

                        if (signature != null) {
                            link += "&signature=" + signature;
                        }

                        // Only links whose own query string has a non-empty signature are stored,
                        // keyed by the parsed itag. A later entry with the same itag replaces an
                        // earlier one.
                        if (getQueryMap(link, "UTF-8").containsKey("signature")) {
                            streamLinks.put(Integer.parseInt(stream.get("itag")), link);
                        }
                    }
                }

                // Walks the preferences in order. If only qualities 22 and 36 exist, the default
                // order picks 36, because it comes before 22.
                for (int videoQuality : mPreferredVideoQualities) {
                    if (streamLinks.get(videoQuality, null) != null) {
                        String videoURL = streamLinks.get(videoQuality);
                        videoUri = Uri.parse(videoURL);
                        break;
                    }
                }
            } else {
                throw new YouTubeExtractorException("Status: " + videoInfo.get("status") + "\nReason: "
                        + videoInfo.get("reason") + "\nError code: " + videoInfo.get("errorcode"));
            }

            // Each thumbnail is optional and stays null when its key is absent.
            if (videoInfo.containsKey("iurlmq"))
                mediumThumbnail = Uri.parse(videoInfo.get("iurlmq"));

            if (videoInfo.containsKey("iurlhq"))
                highThumbnail = Uri.parse(videoInfo.get("iurlhq"));

            if (videoInfo.containsKey("iurl"))
                defaultThumbnail = Uri.parse(videoInfo.get("iurl"));

            if (videoInfo.containsKey("iurlsd"))
                standardThumbnail = Uri.parse(videoInfo.get("iurlsd"));

            return new YouTubeExtractorResult(videoUri, mediumThumbnail, highThumbnail,
                    defaultThumbnail, standardThumbnail);
        }

        /**
         * Callbacks to be notified by the YouTubeExtractor class upon Success or
         * Failure
         */
        public static interface YouTubeExtractorListener {
            /**
             * Callback that will be called when the YouTubeExtractor completes
             * extracting video Uris
             *
             * @param result the result object
             */
            public void onSuccess(YouTubeExtractorResult result);

            /**
             * Callback that will be called when an exception occurs during the
             * extraction
             *
             * @param error the error wrapping the cause
             */
            public void onFailure(Error error);
        }

        /**
         * Class holding the Uris and thumbnails extracted by YouTubeExtractor.
         */
        public static final class YouTubeExtractorResult {
            /**
             * Immutable holder built only by getYouTubeResult. The video URI may be null, and the
             * activity treats that case as a failure.
             */
            private final Uri mVideoUri, mMediumThumbUri, mHighThumbUri, mDefaultThumbUri,
                    mStandardThumbUri;

            private YouTubeExtractorResult(Uri videoUri, Uri mediumThumbUri, Uri highThumbUri,
                                           Uri defaultThumbUri, Uri standardThumbUri) {
                this.mVideoUri = videoUri;
                this.mMediumThumbUri = mediumThumbUri;
                this.mHighThumbUri = highThumbUri;
                this.mDefaultThumbUri = defaultThumbUri;
                this.mStandardThumbUri = standardThumbUri;
            }

            public Uri getVideoUri() {
                return mVideoUri;
            }

            public Uri getMediumThumbUri() {
                return mMediumThumbUri;
            }

            public Uri getHighThumbUri() {
                return mHighThumbUri;
            }

            public Uri getDefaultThumbUri() {
                return mDefaultThumbUri;
            }

            public Uri getStandardThumbUri() {
                return mStandardThumbUri;
            }
        }

        /**
         * Carries the status, reason and error code text when the response has no stream map.
         */
        public final class YouTubeExtractorException extends Exception {
            public YouTubeExtractorException(String detailMessage) {
                super(detailMessage);
            }
        }
    }
}
