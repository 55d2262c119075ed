/*
 * Drives the OTA certification dialog against a local HTTP server. setUp starts a server that
 * answers OK for only one form-encoded id and password pair, launches the activity, and swaps its
 * Resources so that ota_certification_url resolves to that server. open() shows the dialog through
 * the static OTASetting call and takes it as the latest dialog. login() fills both fields, clicks,
 * and pumps the main looper until the dialog closes or a new toast appears. The tests check that
 * an accepted login closes the view and pre-fills the next one, while a refusal or an unreachable
 * server keeps the view open with a message and stores nothing.
 */
package com.daldavel.module.otacertification;

import android.content.res.Resources;

import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTACertificationTest {
	private HttpServer server;
	private UnityPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// The certification server: accepts "kim a" with "p&w" only.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ota", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// The body is compared raw, so it must arrive form-encoded: the space becomes '+' and
			// the '&' inside the password becomes %26. Any other body, including one encoded
			// another way, gets NO.
			byte[] answer = (body.equals("id=kim+a&pw=p%26w") ? "OK" : "NO").getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Point the setting ota_certification_url at the local server.
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ota";
		Resources res = activity.getResources();
		final int id = res.getIdentifier("ota_certification_url", "string", activity.getPackageName());
		// Replacing the mResources field sends every getString call through this override. Only
		// the id of ota_certification_url is redirected; all other ids fall through to the real
		// resources. This runs after setup, so only lookups made later see the local URL.
		ReflectionHelpers.setField(activity, "mResources", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int i) {
				return i == id ? url : super.getString(i);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private OTAView open() {
		UnityPlayerActivity.OTASetting();
		return (OTAView) ShadowDialog.getLatestDialog();
	}

	private void login(OTAView view, String id, String pw) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		view.mID_TextInput.setText(id);
		view.mPW_TextInput.setText(pw);
		view.mLoginBtn.performClick();
		// The wait is at most 200 × 25 ms = 5 s. The loop ends early once the dialog closes or the
		// toast count rises above the value taken before the click, since either one means the
		// answer was handled. Idling the main looper runs whatever was posted to it.
		for (int i = 0; i < 200 && view.isShowing() && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(25);
			shadowOf(activity.getMainLooper()).idle();
		}
	}

	@Test
	public void acceptedLoginClosesAndIsFilledInNextTime() throws Exception {
		OTAView view = open();
		assertTrue(view.isShowing());
		login(view, "kim a", "p&w");
		assertFalse(view.isShowing());

		OTAView next = open();
		assertTrue(next.isShowing());
		assertEquals("kim a", next.mID_TextInput.getText().toString());
		assertEquals("p&w", next.mPW_TextInput.getText().toString());
	}

	@Test
	public void refusedOrUnreachableKeepsTheViewWithAMessage() throws Exception {
		OTAView view = open();
		login(view, "kim a", "wrong");
		assertTrue(view.isShowing());
		assertEquals("Login refused", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same good credentials now fail to connect, and this must
		// give a different toast from a refusal.
		server.stop(0);
		login(view, "kim a", "p&w");
		assertTrue(view.isShowing());
		assertEquals("Cannot reach the certification server", ShadowToast.getTextOfLatestToast());
		// Neither failure stored an ID, so a freshly opened dialog starts with an empty id field.
		assertNull(activity.getSharedPreferences("OTACertification", 0).getString("ID", null));
		assertEquals("", open().mID_TextInput.getText().toString());
	}
}
