/*
 * Runs under Robolectric and checks static helpers of the security module: version strings,
 * HttpRequest against a local echo server, and the dialog that HerculesDialog shows, whose static
 * methods are called by name through ReflectionHelpers. Order matters: the Xigncode version is
 * read only after the game activity's setup, and the last request runs after the server has
 * stopped.
 */
package com.daldavel.security;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HerculesTest {
	@Test
	public void versionsAndHttpRequest() throws Exception {
		assertEquals("", Hercules.getAppguardVersion());
		// The game's start initializes the anti-cheat client, whose engine reports revision 1, SDK 1.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals("Rev:1 Sdk:1", Hercules.getXigncodeVersion());

		// Port 0 lets the system pick a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			// Echoing both method and body shows that null data sends a GET, while bytes send a
			// POST carrying them.
			byte[] answer = (ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes())).getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("GET:", new String(Hercules.HttpRequest(base + "/echo", null)));
			assertEquals("POST:abc", new String(Hercules.HttpRequest(base + "/echo", "abc".getBytes())));
			// An error status or an unreachable server gives null.
			assertNull(Hercules.HttpRequest(base + "/missing", null));
		} finally {
			// Stopped without delay, so the request after the try block finds no server.
			server.stop(0);
		}
		assertNull(Hercules.HttpRequest(base + "/echo", "abc".getBytes()));
	}

	/**
	 * Each ClassParameter names the declared type, so a null String still selects setID(String).
	 */
	private static void call(String name, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(HerculesDialog.class, name, args);
	}

	@Test
	public void nativeCodeDrivesTheWebDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		call("start", ClassParameter.from(Activity.class, activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		call("setID", ClassParameter.from(String.class, "kim a"));
		assertEquals("kim a", activity.getSharedPreferences("HerculesPreferences", 0).getString("UserID", null));
		// The null id is expected not to replace the stored one, since open() still adds it to the
		// URL.
		call("setID", ClassParameter.from(String.class, null));
		ReflectionHelpers.setStaticField(HerculesDialog.class, "mURL", "https://web.test/login?id=");
		call("open");
		WebView web = ReflectionHelpers.getField(dialog, "mWebView");
		// open() is expected to append the stored id to mURL form-encoded, so the space in it
		// becomes a plus sign.
		assertEquals("https://web.test/login?id=kim+a", shadowOf(web).getLastLoadedUrl());

		call("message", ClassParameter.from(String.class, "checked"));
		assertEquals("checked", ShadowToast.getTextOfLatestToast());
		call("close");
		assertFalse(dialog.isShowing());
	}
}
