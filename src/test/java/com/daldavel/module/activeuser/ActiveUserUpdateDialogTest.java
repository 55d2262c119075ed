/*
 * Drives ActiveUserUpdateDialog inside a Robolectric-launched UnityPlayerActivity. show builds
 * configuration data from "action=url" strings, press touches a button by its 1-based position,
 * and states records each POPUP_STATE passed to the callback. The tests pin down the countdown
 * format, what each button action does to the activity, and which layout is chosen for device
 * size, orientation and remaining time.
 */
package com.daldavel.module.activeuser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.R;
import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserUpdateDialogTest {
	/**
	 * JUnit makes a new instance per test, so each test starts with its own activity. The layout
	 * test reassigns it so that later dialogs attach to the relaunched activity.
	 */
	private Activity activity = launch();
	private final List<ActiveUser.POPUP_STATE> states = new ArrayList<>();
	private ActiveUserUpdateDialog dialog;

	private static Activity launch() {
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Drops any intents started during setup, so getNextStartedActivity later returns only
		// what a dialog button started.
		shadowOf(game).clearNextStartedActivities();
		return game;
	}

	/** Shows a notice; each button is "action=url". */
	private void show(int remainingTime, String... buttons) throws Exception {
		ActiveUserNetwork.ReceivedConfigurationData data = new ActiveUserNetwork.ReceivedConfigurationData();
		data.remaining_time = remainingTime;
		data.notice_title = "Maintenance";
		data.notice_message = "Back soon";
		data.buttonListInfo = new ArrayList<>();
		for (String b : buttons) {
			// The limit of 2 keeps every '=' after the first inside the URL. "11=" gives action
			// "11" and an empty URL, because a positive limit keeps the trailing empty string.
			String[] p = b.split("=", 2);
			data.buttonListInfo.add(new JSONObject().put("action", p[0]).put("url", p[1]).put("button", "Go " + p[0]));
		}
		dialog = new ActiveUserUpdateDialog(activity, data, states::add);
		shadowOf(getMainLooper()).idle();
		dialog.show();
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private ViewGroup buttons() {
		return dialog.findViewById(R.id.popup_button_layout);
	}

	private void press(int button) {
		// Only an ACTION_DOWN is sent, so the assertions after each press rely on the buttons
		// acting on touch down.
		buttons().getChildAt(button - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void maintenanceNoticeCountsDownAndOpensUrlOrSettings() throws Exception {
		// 3725 seconds is 1 h 2 min 5 s, so the timer reads "01:02:05" and two seconds of looper
		// time later "01:02:03". Action 1 opens its URL and finishes the activity; action 11 with
		// an empty URL opens the system settings.
		show(3725, "11=", "1=market://details?id=game");
		assertEquals("Maintenance", text(R.id.popup_title_text));
		assertEquals("Back soon", text(R.id.popup_content_text));
		assertEquals(14f, ((TextView) dialog.findViewById(R.id.popup_title_text)).getTextSize(), 0);
		assertEquals("01:02:05", text(R.id.popup_timer_text));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("01:02:03", text(R.id.popup_timer_text));
		assertEquals(2, buttons().getChildCount());
		press(2);
		assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
		press(1);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void updateNoticeButtonsCloseFinishOrOpenAppSettings() throws Exception {
		ActiveUserNetwork.ReceivedGetNoticeData data = new ActiveUserNetwork.ReceivedGetNoticeData();
		// A remaining time of -1 gives a layout with no timer view, as the assertNull below
		// checks.
		data.remaining_time = -1;
		data.notice_title = "Update";
		data.buttonListInfo = new ArrayList<>();
		// Button 1 (action 3) only dismisses the dialog and reports CLOSE. Button 2 (action 2)
		// finishes the activity. Button 3 (action 11) opens application details settings with the
		// button's URL as data.
		for (String action : new String[] {"3", "2", "11"}) {
			data.buttonListInfo.add(new JSONObject().put("action", action).put("url", "package:game").put("button", "Go"));
		}
		dialog = new ActiveUserUpdateDialog(activity, data, states::add);
		dialog.show();
		assertEquals("Update", text(R.id.popup_title_text));
		assertNull(dialog.findViewById(R.id.popup_timer_text));
		assertEquals(3, buttons().getChildCount());
		press(1);
		assertEquals(List.of(ActiveUser.POPUP_STATE.CLOSE), states);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		press(2);
		assertTrue(activity.isFinishing());
		press(3);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:game", settings.getDataString());
	}

	@Test
	public void noticeWithoutButtonListGetsItsOwnButton() throws Exception {
		// With no buttonListInfo, the single button is built from notice_button, notice_url and
		// notice_action.
		ActiveUserNetwork.ReceivedConfigurationData data = new ActiveUserNetwork.ReceivedConfigurationData();
		data.remaining_time = -1;
		data.notice_button = "Store";
		data.notice_url = "market://details?id=game";
		data.notice_action = 1;
		dialog = new ActiveUserUpdateDialog(activity, data, states::add);
		dialog.show();
		assertEquals(1, buttons().getChildCount());
		assertEquals("Store", ((TextView) buttons().getChildAt(0)).getText().toString());
		press(1);
		assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void layoutFollowsDeviceAndOrientation() throws Exception {
		// A positive remaining time selects a maintenance layout and -1 selects an update layout.
		// Phone or pad and the requested orientation pick the variant.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		show(10, "2=");
		assertNotNull(dialog.findViewById(R.id.popup_maintenance_phone_landscape_root));
		activity = launch();
		show(-1, "2=");
		assertNotNull(dialog.findViewById(R.id.popup_update_phone_portrait_root));
		// The new qualifiers apply only to activities launched afterwards, which is why the
		// activity is relaunched. A width of 960dp makes it a pad.
		RuntimeEnvironment.setQualifiers("w960dp-h600dp-land");
		activity = launch();
		show(-1, "2=");
		assertNotNull(dialog.findViewById(R.id.popup_update_pad_landscape_root));
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		show(10, "2=");
		assertNotNull(dialog.findViewById(R.id.popup_maintenance_pad_portrait_root));
	}

	@Test
	public void countdownShowsLongHoursAndStopsAtZeroWhereUrlIsSkipped() throws Exception {
		// 360000 seconds is 100 hours, so the hours field is not limited to two digits.
		show(360000, "2=");
		assertEquals("100:00:00", text(R.id.popup_timer_text));
		// Two seconds left with five seconds idled: the timer stops at 00:00:00 instead of going
		// negative. The action 1 press then starts no URL but still finishes the activity.
		show(2, "1=market://details?id=game");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:00:00", text(R.id.popup_timer_text));
		press(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
