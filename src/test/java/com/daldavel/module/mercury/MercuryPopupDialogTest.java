/*
 * Shows MercuryPopupDialog over a plain activity and checks its texts, hidden areas, pressed
 * images and button results. Views are found by resource name at run time. click performs a click,
 * runs the main looper and returns the next started activity, or null if none was started.
 * Mercury.isPopupOpened is set before each show so that the tests can see a button clear it.
 */
package com.daldavel.module.mercury;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MercuryPopupDialogTest {
	private Activity activity;
	private MercuryPopupDialog dialog;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A Mercury is made for the activity before any dialog; the instance itself is not kept.
		new Mercury(activity);
	}

	private void show(int type, String title, String sub, String button1) {
		// The center and right texts are always "Later" and "Rate"; only the left text varies
		// between tests.
		dialog = new MercuryPopupDialog(activity, type, title, sub, button1, "Later", "Rate");
		dialog.setStrUrl("market://details?id=game");
		Mercury.isPopupOpened = true;
		dialog.show();
	}

	private View view(String name) {
		return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private Intent click(String name) {
		view(name).performClick();
		// Runs work posted by the click before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void reviewPopupShowsTextsAndRightButtonOpensUrl() {
		show(MercuryPopupDialog.MERCURY_POPUP_REVIEW, "Like it?", "Rate us", "Never");
		assertEquals("Like it?", text("promotion_popup_dialog_title"));
		assertEquals("Rate us", text("promotion_popup_dialog_message"));
		assertEquals("Never", text("promotion_popup_dialog_3button_1_left"));
		assertEquals("Later", text("promotion_popup_dialog_3button_2_center"));
		assertEquals("Rate", text("promotion_popup_dialog_3button_3_right"));

		Intent opened = click("promotion_popup_dialog_3button_3_right");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=game", opened.getDataString());
		// The right button of a review popup opens the URL with ACTION_VIEW, records "ok", clears
		// the flag and dismisses the dialog.
		assertEquals("ok", dialog.getUserInput(MercuryPopupDialog.MERCURY_POPUP_REVIEW));
		assertFalse(Mercury.isPopupOpened);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutSubtitleTheMessageAreaIsHiddenAndArticlesShortened() {
		show(MercuryPopupDialog.MERCURY_POPUP_MOREGAMES, "More games", null, "Close");
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(View.GONE, view("promotion_popup_dialog_message_scrollview").getVisibility());
		// A null subtitle hides the message and sets the article heights to 17 and 32 dp,
		// converted by density and truncated by the int cast. At density 1.5 that gives 25 and 48
		// px.
		assertEquals((int) (17 * density), view("promotion_popup_dialog_article_bottom").getLayoutParams().height);
		assertEquals((int) (32 * density), view("promotion_popup_dialog_article_top").getLayoutParams().height);
	}

	@Test
	public void emptyTitleIsHiddenAndEmptyButtonWordKeepsTheDefault() {
		// A null title is hidden, and an empty left text leaves the promotion_popup_button_left
		// string in place.
		show(MercuryPopupDialog.MERCURY_POPUP_REVIEW, null, "Rate us", "");
		assertEquals(View.GONE, view("promotion_popup_dialog_title").getVisibility());
		String left = activity.getString(activity.getResources().getIdentifier("promotion_popup_button_left", "string", activity.getPackageName()));
		assertEquals(left, text("promotion_popup_dialog_3button_1_left"));

		// Given no texts at all, the popup shows the layout's own.
		dialog = new MercuryPopupDialog(activity, MercuryPopupDialog.MERCURY_POPUP_MOREGAMES);
		dialog.show();
		assertEquals(View.GONE, view("promotion_popup_dialog_title").getVisibility());
		assertEquals(left, text("promotion_popup_dialog_3button_1_left"));
	}

	@Test
	public void pressedImageShowsWhileTheButtonIsHeld() {
		show(MercuryPopupDialog.MERCURY_POPUP_REVIEW, "T", "S", "No");
		View pressed = view("promotion_popup_dialog_3touch_2_center");
		View button = view("promotion_popup_dialog_3button_2_center");
		assertNotEquals(View.VISIBLE, pressed.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Holding the center button shows only its own pressed image. Release sets it to
		// INVISIBLE, not GONE.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, pressed.getVisibility());
		assertNotEquals(View.VISIBLE, view("promotion_popup_dialog_3touch_1_left").getVisibility());
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, pressed.getVisibility());
	}

	@Test
	public void moreGamesChoicesGiveTheirWordsAndOnlyRightOpensUrl() {
		String[] buttons = { "promotion_popup_dialog_3button_1_left", "promotion_popup_dialog_3button_2_center", "promotion_popup_dialog_3button_3_right" };
		String[] words = { "close", "cancel", "more" };
		// A new moregames dialog is made for each button. Left, center and right record "close",
		// "cancel" and "more", only right starts an activity, and every button clears the flag.
		for (int i = 0; i < 3; i++) {
			show(MercuryPopupDialog.MERCURY_POPUP_MOREGAMES, "More", "Games", "Close");
			Intent opened = click(buttons[i]);
			assertEquals(words[i], dialog.getUserInput(MercuryPopupDialog.MERCURY_POPUP_MOREGAMES));
			assertEquals(i == 2, opened != null);
			assertFalse(Mercury.isPopupOpened);
		}
	}
}
