/*
 * Starts MercuryVideoActivity with string extras and checks the result codes it returns, the close
 * button's show and hide timing, and the stream extractor used when the player fails to
 * initialize. HTTPS requests are answered in-process from served. The close button's timers run on
 * real threads, so waitFor polls in real time while idling the main looper. Every activity started
 * is kept so that it can be torn down after each test.
 */
package com.daldavel.module.mercury;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class MercuryVideoActivityTest {
	private final List<ActivityController<MercuryVideoActivity>> started = new ArrayList<>();

	// The extractor's host is served in-process: an https request reads `served`, or fails when it
	// is null.
	private static String served;
	static {
		// The factory can be set only once per JVM, and this static block runs it once per class
		// load. Returning null for other protocols leaves their default handlers in use.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				// The abstract HttpsURLConnection methods are stubbed out; connect does nothing,
				// and only getInputStream carries data.
				return new HttpsURLConnection(u) {
					@Override public InputStream getInputStream() throws IOException {
						if (served == null) throw new IOException("unreachable");
						return new ByteArrayInputStream(served.getBytes());
					}
					@Override public String getCipherSuite() { return null; }
					@Override public Certificate[] getLocalCertificates() { return null; }
					@Override public Certificate[] getServerCertificates() { return null; }
					@Override public void connect() {}
					@Override public void disconnect() {}
					@Override public boolean usingProxy() { return false; }
				};
			}
		});
	}

	// Pausing dismisses the control dialog, which cancels its timers before the next test.
	@After
	public void end() {
		// Each activity is taken through pause, stop and destroy, in that order.
		for (ActivityController<MercuryVideoActivity> c : started) c.pause().stop().destroy();
	}

	private MercuryVideoActivity start(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MercuryVideoActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			// Extras come as key/value pairs and are all strings, so showAfter "1" is put as a
			// String.
			intent.putExtra(extras[i], extras[i + 1]);
		}
		started.add(Robolectric.buildActivity(MercuryVideoActivity.class, intent).setup());
		return started.get(started.size() - 1).get();
	}

	private static View closeButton() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(d.getContext().getResources().getIdentifier("iv_close_button", "id", d.getContext().getPackageName()));
	}

	// The close button's timers run on their own threads, in real time.
	private static boolean waitFor(View v, int visibility, long ms) throws InterruptedException {
		// Idles the main looper every 50 ms until the view reaches the visibility or ms run out;
		// false means it timed out.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (v.getVisibility() == visibility) return true;
		}
		return false;
	}

	private static int result(MercuryVideoActivity a) {
		// -9 stands for no result extra, which none of the codes checked here equals.
		return shadowOf(a).getResultIntent().getIntExtra("result", -9);
	}

	@Test
	public void videoPlaysAndTheCloseButtonCancelsIt() throws Exception {
		long t0 = System.currentTimeMillis();
		// With showAfter 1, the close button starts GONE and appears no sooner than one second
		// after the start.
		MercuryVideoActivity a = start("videoId", "abc", "developerId", "key", "showAfter", "1");
		View close = closeButton();
		assertEquals(View.GONE, close.getVisibility());
		assertTrue(waitFor(close, View.VISIBLE, 5000));
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		// An ACTION_UP on the close button finishes the activity with VIDEO_PLAY_CANCELED.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(MercuryVideoActivity.VIDEO_PLAY_CANCELED, result(a));
	}

	@Test
	public void closeButtonWaitsOnlyTheRestFromStartAtAndHidesAgainUntilTouched() throws Exception {
		// startAt 60 s ago with showAfter 30 means the wait is already over, so the button shows
		// within 2 s. hideAfter 1 hides it again, and a touch on the dialog shows it at once.
		start("videoId", "abc", "developerId", "key", "showAfter", "30", "hideAfter", "1",
				"startAt", String.valueOf(System.currentTimeMillis() - 60000));
		View close = closeButton();
		assertTrue(waitFor(close, View.VISIBLE, 2000));
		assertTrue(waitFor(close, View.GONE, 5000));
		ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.VISIBLE, close.getVisibility());
	}

	@Test
	public void resultCodes() {
		// A missing videoId finishes at once with UNABLE_TO_PLAY and "invalid_parameter".
		MercuryVideoActivity a = start("developerId", "key");
		assertTrue(a.isFinishing());
		assertEquals(MercuryVideoActivity.UNABLE_TO_PLAY, result(a));
		assertEquals("invalid_parameter", shadowOf(a).getResultIntent().getStringExtra("errorMessage"));

		a = start("videoId", "abc", "developerId", "key");
		// onStopped alone does not finish the activity. After onVideoEnded, onStopped yields
		// VIDEO_PLAY_FINISHED.
		a.mPlaybackEventListener.onStopped();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.mPlayerStateChangeListener.onVideoEnded();
		a.mPlaybackEventListener.onStopped();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MercuryVideoActivity.VIDEO_PLAY_FINISHED, result(a));

		a = start("videoId", "abc", "developerId", "key");
		// A player error finishes with UNABLE_TO_PLAY, and NETWORK_ERROR becomes "network_error".
		a.mPlayerStateChangeListener.onError(YouTubePlayer.ErrorReason.NETWORK_ERROR);
		assertEquals(MercuryVideoActivity.UNABLE_TO_PLAY, result(a));
		assertEquals("network_error", shadowOf(a).getResultIntent().getStringExtra("errorMessage"));
	}

	@Test
	public void fallbackWithoutAPlayableStreamEndsUnableToPlay() throws Exception {
		// Format 18 has an unsigned URL and format 37 has none at all. Whether the fetch fails
		// (served null) or returns this body, the fallback started by the initialization failure
		// ends with UNABLE_TO_PLAY.
		String unsigned = "url_encoded_fmt_stream_map=" + enc("itag=18&type=video%2Fmp4&url=" + enc("http://v/18"))
				+ "&adaptive_fmts=" + enc("itag=37&type=video%2Fmp4");
		for (String body : new String[] { null, unsigned }) {
			served = body;
			MercuryVideoActivity a = start("videoId", "abc", "developerId", "key");
			a.mOnInitializeListener.onInitializationFailure(null, null);
			// Polls for up to five seconds, idling the main looper every 50 ms, until the activity
			// finishes.
			for (long end = System.currentTimeMillis() + 5000; !a.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(a.isFinishing());
			assertEquals(MercuryVideoActivity.UNABLE_TO_PLAY, result(a));
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void extractorKeepsSignedStreamsInPreferredOrder() throws Exception {
		// Three streams: 36 with an unsigned URL, 22 whose URL already has signature=s, and 18
		// with a separate sig=q.
		String streams = "itag=36&type=" + enc("video/mp4; codecs=x") + "&url=" + enc("http://v/36")
				+ ",itag=22&type=video%2Fmp4&url=" + enc("http://v/22?b=2&signature=s")
				+ ",itag=18&type=video%2Fmp4&url=" + enc("http://v/18?a=1") + "&sig=q";
		String info = "status=ok&url_encoded_fmt_stream_map=" + enc(streams) + "&adaptive_fmts=" + enc("itag=37&type=video%2Fmp4");
		MercuryVideoActivity.YouTubeExtractor yte = new MercuryVideoActivity.YouTubeExtractor("abc");
		// By default format 18 is chosen and its sig is added as signature=q. Preferring 36 then
		// 22 skips the unsigned 36 and returns 22 unchanged. status=fail throws with the reason in
		// the message.
		assertEquals("http://v/18?a=1&signature=q", yte.getYouTubeResult(info).getVideoUri().toString());
		yte.setPreferredVideoQualities(Arrays.asList(36, 22));
		assertEquals("http://v/22?b=2&signature=s", yte.getYouTubeResult(info).getVideoUri().toString());
		try {
			yte.getYouTubeResult("status=fail&reason=gone");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Reason: gone"));
		}
	}
}
