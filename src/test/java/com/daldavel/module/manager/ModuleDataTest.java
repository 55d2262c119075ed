/*
 * Checks two module pieces: that the device id from ModuleManager survives a fresh AnalyticsID,
 * and that NetworkTimeChecker's wait time and retry limit behave as the asserts trace. The library
 * version constant is pinned as well.
 */
package com.daldavel.module.manager;

import static org.junit.Assert.*;

import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleDataTest {
	@Test
	public void analyticsIdIsStableAcrossRestartAndVersionIs256() throws Exception {
		UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		String did = ModuleManager.getDatas(a).getDID();
		assertEquals(24, did.length());
		// A restarted app makes a new AnalyticsID, which reads the id kept in module properties.
		Constructor<AnalyticsID> restart = AnalyticsID.class.getDeclaredConstructor();
		restart.setAccessible(true);
		assertEquals(did, restart.newInstance().toString());
		assertEquals("2.5.6", Constants.Version);
	}

	@Test
	public void timeCheckerFollowsLastAttemptAndThrowsAfterMaxRetries() throws Exception {
		// With 2 retries, setTimeToWait(10) is raised to MIN_TIME_TO_WAIT and 5000 reads back as
		// 10000. Each of the two errors doubles it, 10000 to 20000 to 40000, and retrying is still
		// allowed.
		NetworkTimeChecker c = new NetworkTimeChecker(2, 100);
		c.setTimeToWait(10);
		assertEquals(NetworkTimeChecker.MIN_TIME_TO_WAIT, c.getTimeToWait());
		c.setTimeToWait(5000);
		assertEquals(10000, c.getTimeToWait());
		c.errorOccured();
		c.errorOccured();
		assertEquals(40000, c.getTimeToWait());
		assertTrue(c.shouldRetry());
		try {
			// A third error exceeds the two retries and throws, after which shouldRetry is false.
			// stopRetry alone also ends retrying.
			c.errorOccured();
			fail("third timeout with 2 retries must throw");
		} catch (Exception expected) {
		}
		assertFalse(c.shouldRetry());
		NetworkTimeChecker d = new NetworkTimeChecker(3, 100);
		d.stopRetry();
		assertFalse(d.shouldRetry());
	}
}
