/*
 * Feeds push payloads straight into a freshly set up MessagingService. The tests check the
 * notification it posts through the notification manager shadow, the package-scoped PUSH_RECEIVED
 * broadcast, the wake lock, and the "push"/"enabled" preference that turns all of this off.
 * receive turns alternating key/value arguments into the message's data map.
 */
package com.daldavel.module.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private void receive(String body, String... keyValues) {
		Map<String, String> data = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
		// Each call sets up a new service instance, so no service state carries over between two
		// receives in one test.
		Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage("sender", data, body));
	}

	@Test
	public void pushBecomesNotificationAndBroadcast() {
		// noticeID 5 is posted as notification id 1000005 and is broadcast under that same id,
		// while the message text goes into the "message" extra.
		receive(null, "noticeID", "5", "title", "Match day", "message", "Play now");
		Notification n = notices.getNotification(1000005);
		assertEquals("Match day", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Play now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The screen is interactive by default, so no wake lock is taken.
		assertNull(ShadowPowerManager.getLatestWakeLock());
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(app.getPackageName() + ".PUSH_RECEIVED", sent.getAction());
		assertEquals(app.getPackageName(), sent.getPackage());
		assertEquals("Play now", sent.getStringExtra("message"));
		assertEquals(1000005, sent.getIntExtra("noticeID", 0));
	}

	@Test
	public void noticeIdDefaultsAndNotificationOnlyIsLogged() {
		// Without a noticeID the notification gets id 1100001. A body-only message posts nothing
		// and broadcasts nothing; it is only logged under the PushConfig tag.
		receive(null, "title", "No id");
		receive("Only a notification");
		assertEquals(1, notices.size());
		assertEquals("No id", notices.getNotification(1100001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertTrue(ShadowLog.getLogsForTag("PushConfig").stream().anyMatch(l -> l.msg.endsWith("Body: Only a notification")));
	}

	@Test
	public void pushSettingOffShowsNothing() {
		// With the preference off, neither a notification nor a broadcast is produced.
		app.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).commit();
		receive(null, "noticeID", "5", "title", "t");
		assertEquals(0, notices.size());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void screenOffWakesItAndShowsThePush() {
		// A non-interactive screen makes the service take a wake lock, which is still held after
		// onMessageReceived returns.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		receive(null, "noticeID", "7", "title", "t");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotNull(notices.getNotification(1000007));
	}
}
