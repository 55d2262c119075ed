/*
 * Covers UnityPlayerActivity as a whole: start-up and the splash; the forwarding of lifecycle,
 * input and memory events to the Unity player; and the static helpers for device facts, vibration,
 * spinners, saved pictures, anti-cheat, deep links, Flurry and QA temperatures. UnityPlayer,
 * XigncodeClient and FlurryAgent each expose a received list. clear() empties these lists before
 * every test, and the assertions compare them in order.
 */
package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	/**
	 * The Robolectric application context, used here for settings, system services and
	 * permissions.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		UnityPlayer.received.clear();
		XigncodeClient.received.clear();
		FlurryAgent.received.clear();
	}

	private static UnityPlayerActivity launch() {
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	private static <T> T last(java.util.List<T> l) {
		return l.get(l.size() - 1);
	}

	@Test
	public void gameStartsWithSplashUnityViewAndHiddenNavigationBar() {
		UnityPlayerActivity a = launch();
		Intent splash = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The Unity player view must be the first child of the content frame.
		assertSame(a.mUnityPlayer, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(Arrays.asList("create", "start", "resume"), UnityPlayer.received);
		assertEquals("initialize", XigncodeClient.received.get(0));
		// Start-up initialises the anti-cheat client first, then sets user info with an AID:
		// prefix.
		assertTrue(XigncodeClient.received.get(1).startsWith("setUserInfo(AID:"));
		assertNotNull(a.getGameHelper());
		assertFalse(a.isLogined());

		View decor = a.getWindow().getDecorView();
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// Clearing the flags and sending the change acts like the system showing the bar, and the
		// activity must hide navigation again.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertNotNull(((ImageView) ((android.view.ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		assertFalse(s.isFinishing());
		// Advancing the main looper by SPLASH_MILLIS makes the splash finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS));
		assertTrue(s.isFinishing());
	}

	@Test
	public void lifecycleFocusConfigMemoryKeysAndTouchReachUnity() {
		ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity a = c.get();
		// Cleared after setup, so only the calls below are compared. Destroy appears as quit, and
		// the character KeyEvent is injected just like the key press.
		UnityPlayer.received.clear();
		XigncodeClient.received.clear();
		c.pause().resume();
		c.windowFocusChanged(true);
		a.onConfigurationChanged(new Configuration(a.getResources().getConfiguration()));
		a.onLowMemory();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		a.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		c.pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged(true)", "configurationChanged", "lowMemory",
				"injectEvent(KeyEvent)", "injectEvent(KeyEvent)", "injectEvent(MotionEvent)", "pause", "stop", "quit"), UnityPlayer.received);
		// Only pause and resume reach the anti-cheat client: the pause before resume, the resume,
		// and the pause before stop.
		assertEquals(Arrays.asList("onPause", "onResume", "onPause"), XigncodeClient.received);
	}

	@Test
	public void onlyCriticalRunningTrimReachesUnity() {
		UnityPlayerActivity a = launch();
		UnityPlayer.received.clear();
		a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertTrue(UnityPlayer.received.isEmpty());
		a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		assertEquals(Arrays.asList("lowMemory"), UnityPlayer.received);
	}

	@Test
	public void multiWindowKeepsPlayerRunningAndResumesOnlyAfterRecordedPause() {
		ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class);
		// Multi-window mode is set before setup so that it applies from creation.
		shadowOf(c.get()).setInMultiWindowMode(true);
		c.setup();
		c.pause().resume();
		// Unity's list shows no pause or resume beyond start-up. After its two start-up entries,
		// the anti-cheat list holds a single onResume and no onPause.
		assertEquals(Arrays.asList("create", "start", "resume"), UnityPlayer.received);
		assertEquals(Arrays.asList("onResume"), XigncodeClient.received.subList(2, XigncodeClient.received.size()));
	}

	@Test
	public void deviceFactsAndStoragePermission() {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			// The ID and the Korean locale are set before launch, and the locale is restored in
			// finally. The getters still return the Korean values afterwards, so the values were
			// read at launch.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
			launch();
		} finally {
			Locale.setDefault(old);
		}
		assertEquals("a1b2c3", UnityPlayerActivity.GetUserDeviceID());
		assertEquals("KR", UnityPlayerActivity.GetDeviceCountry());
		assertEquals("kor", UnityPlayerActivity.GetDeviceLanguage());
		assertEquals(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(), UnityPlayerActivity.GetMacAddress());
		assertFalse(UnityPlayerActivity.IsTablet());
		assertTrue(UnityPlayerActivity.AndroidversionCheck());
		assertFalse(UnityPlayerActivity.PermissionStorageCheck());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(UnityPlayerActivity.PermissionStorageCheck());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenIsTablet() {
		launch();
		assertTrue(UnityPlayerActivity.IsTablet());
	}

	@Test
	public void firstRunFlagIsFalseOnlyOnFirstLaunch() {
		launch();
		// The flag persists across launches: false on the first, true on the second.
		assertFalse(UnityPlayerActivity.GetGameFirstRunState());
		launch();
		assertTrue(UnityPlayerActivity.GetGameFirstRunState());
	}

	@Test
	public void vibrationOnAndOff() {
		UnityPlayerActivity a = launch();
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(UnityPlayerActivity.AndroidVibrateOn(300));
		assertTrue(shadowOf(v).isVibrating());
		assertEquals(300, shadowOf(v).getMilliseconds());
		assertTrue(UnityPlayerActivity.AndroidVibrateOff());
		assertFalse(shadowOf(v).isVibrating());
	}

	@Test
	public void progressSpinnerOpensOnceAndCloses() {
		launch();
		UnityPlayerActivity.ProgressOpenActivity();
		Dialog first = ShadowDialog.getLatestDialog();
		UnityPlayerActivity.ProgressOpenActivity();
		Dialog second = ShadowDialog.getLatestDialog();
		// Opening a second spinner dismisses the first, so only the newest one is showing.
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertFalse(shadowOf(second).isCancelable());
		UnityPlayerActivity.ProgressCloseActivity();
		assertFalse(second.isShowing());
		// With no spinner open, closing returns at once.
		UnityPlayerActivity.ProgressCloseActivity();
	}

	@Test
	public void savedPictureAnnouncedToMediaScanner() {
		launch();
		assertTrue(UnityPlayerActivity.SaveJPGProcess("/sdcard/DCIM/shot.jpg"));
		assertEquals(Set.of("/sdcard/DCIM/shot.jpg"), ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void antiCheatUserInfoCookiesAndHackDetectedClosesApp() {
		UnityPlayerActivity a = launch();
		UnityPlayerActivity.XignCodeUserInfo("777");
		assertEquals("setUserInfo(UID:777)", last(XigncodeClient.received));
		assertTrue(UnityPlayerActivity.GetXignCodeCookie().contains("UID:777"));
		assertTrue(UnityPlayerActivity.GetXignCodeCookie2("tag").contains("UID:777"));

		// The hack alert's message ends with a number in parentheses. Pressing its positive button
		// and idling the looper finishes the activity.
		a.OnHackDetected(0xE0191015, "speed");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().endsWith("(101)"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void hackCodesMapToTheirMessages() {
		UnityPlayerActivity a = launch();
		// The arrays are read in step, so codes[i] must yield ends[i]. The last two codes both end
		// in (106), as does ServerCookieError below.
		int[] codes = { 0xE0191017, 0xE0191015, 0xE019100B, 0xE0191019, 0xE0191016, 0xE0191018, 0x0191017, 0xE019101A };
		String[] ends = { "(100)", "(101)", "(102)", "(103)", "(104)", "(105)", "(106)", "(106)" };
		for (int i = 0; i < codes.length; i++) {
			a.OnHackDetected(codes[i], "");
			assertTrue(ends[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(ends[i]));
		}
		UnityPlayerActivity.ServerCookieError();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("(106)"));
	}

	@Test
	public void deepLinkCouponReachesUnityAtLaunchAndLater() {
		String msg = "UIOnOffController.SendDeepLinkCouponInfoToMercury(code=ABC)";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("probaseball3d://coupon?code=ABC"));
		// The coupon link in the launch intent reaches Unity with its query as given. After the
		// list is cleared, a later link sent as a new intent is the only message.
		ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class, view).setup();
		assertTrue(UnityPlayer.received.contains(msg));
		UnityPlayer.received.clear();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("probaseball3d://coupon?code=XYZ")));
		assertEquals(Arrays.asList("UIOnOffController.SendDeepLinkCouponInfoToMercury(code=XYZ)"), UnityPlayer.received);
	}

	@Test
	public void flurrySessionAndEvents() {
		launch();
		// At version 200, start also turns logging on and events go through logEvent.
		FlurryAgent.agentVersion = 200;
		UnityPlayerActivity.FlurryStart("KEY");
		// Pairs arrive as value then key, so {v1,k1,v2,k2} becomes k1=v1 and k2=v2. The count 2 is
		// the number of pairs.
		UnityPlayerActivity.FlurrySend("Buy", 2, new String[] { "v1", "k1", "v2", "k2" });
		UnityPlayerActivity.FlurryEnd();
		assertEquals(Arrays.asList("init(KEY)", "setLogEnabled(true)", "setLogLevel(2)", "setLogEvents(true)",
				"onStartSession(KEY)", "logEvent(Buy,{k1=v1, k2=v2})", "onEndSession"), FlurryAgent.received);
	}

	@Test
	public void flurryVersionBranchesPairsAndEmptyEvents() {
		launch();
		// At 129, only init and onStartSession run and events go through onEvent. At 130, logEvent
		// is used but the logging setup is still skipped. In {a,k,b,k} the key k repeats, so the
		// later value b is kept. The event with zero pairs records nothing, and the second
		// FlurryEnd adds no further onEndSession.
		FlurryAgent.agentVersion = 129;
		UnityPlayerActivity.FlurryStart("K");
		UnityPlayerActivity.FlurrySend("E", 2, new String[] { "a", "k", "b", "k" });
		UnityPlayerActivity.FlurrySend("E", 0, new String[0]);
		FlurryAgent.agentVersion = 130;
		UnityPlayerActivity.FlurryStart("K");
		UnityPlayerActivity.FlurrySend("E", 1, new String[] { "v", "k" });
		UnityPlayerActivity.FlurryEnd();
		UnityPlayerActivity.FlurryEnd();
		assertEquals(Arrays.asList("init(K)", "onStartSession(K)", "onEvent(E,{k=b})",
				"init(K)", "onStartSession(K)", "logEvent(E,{k=v})", "onEndSession"), FlurryAgent.received);
	}

	@Test
	public void qaTemperaturesFromBatteryAndAmbientSensor() {
		UnityPlayerActivity a = launch();
		UnityPlayerActivity.CallUnityFunc_SetNativeQA();
		assertEquals("UIOnOffController.Callback_SetNativeQA(true)", last(UnityPlayer.received));
		// Battery temperature arrives in tenths of a degree, so 315 becomes 31.5. With no ambient
		// sensor, the other reading stays 0.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31.5", UnityPlayerActivity.GetDeviceTemperature_Battery());
		assertEquals("0", UnityPlayerActivity.GetDeviceTemperature_X());

		// An ambient temperature sensor reports a single value.
		ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class);
		SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		shadowOf(sensors).addSensor(ambient);
		c.setup();
		UnityPlayerActivity.CallUnityFunc_SetNativeQA();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[] { 24.5f }).build());
		assertEquals("24.5", UnityPlayerActivity.GetDeviceTemperature_X());
	}
}
