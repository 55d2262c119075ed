/*
 * Drives the QQ social plugin through PeppermintSocialManager. A token request made while logged
 * out starts the Tencent login activity, and the test feeds back that activity's result as if the
 * user had answered. Callback JSON objects gather in results and are removed as they are checked,
 * so each assertion also shows how many callbacks arrived.
 */
package com.daldavel.peppermint.socialextension;

import static com.daldavel.peppermint.socialextension.PeppermintSocialActionType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeppermintSocialPluginQQTest {
	private final List<JSONObject> results = new ArrayList<>();
	private UnityPlayerActivity a;

	@Before
	public void launch() {
		a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Launches made during start-up are cleared, so the next started activity is the QQ login.
		shadowOf(a).clearNextStartedActivities();
	}

	/** Asks for the user token while not logged in; returns the QQ login that this started. */
	private Intent requestTokenStartsLogin() {
		PeppermintSocialManager.requestAction(PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN, results::add);
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Tencent.ACTION_LOGIN, login.getAction());
		assertTrue(results.isEmpty());
		return login;
	}

	/**
	 * Wraps a raw response string as the login-result extra under Tencent.KEY_RESPONSE.
	 */
	private static Intent answer(String response) {
		return new Intent().putExtra(Tencent.KEY_RESPONSE, response);
	}

	@Test
	public void loginAnswerGivesTokenAndLogoutEndsIt() throws Exception {
		shadowOf(a).receiveResult(requestTokenStartsLogin(), Activity.RESULT_OK,
				answer("{\"access_token\":\"tok\",\"expires_in\":\"3600\",\"openid\":\"oid\"}"));
		JSONObject r = results.remove(0);
		assertEquals(0, r.getInt("error_code"));
		assertEquals("tok", r.getString("token"));
		assertEquals("oid", r.getString("openId"));
		assertEquals("qq", r.getString("service"));
		assertEquals("social/requestUserToken", r.getString("type"));

		// Connected now: the next request is answered at once, without a login.
		PeppermintSocialManager.requestAction(PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN, results::add);
		assertEquals("tok", results.remove(0).getString("token"));
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// Logout answers at once with error_code 0. After it, a token request starts a login
		// again.
		PeppermintSocialManager.requestAction(PEPPERMINT_SOCIAL_ACTION_LOGOUT, results::add);
		r = results.remove(0);
		assertEquals("social/logout", r.getString("type"));
		assertEquals(0, r.getInt("error_code"));
		requestTokenStartsLogin();
		// The stored token and openId outlive the logout, yet the plugin refuses them.
		PeppermintSocialPluginQQ.plugin().requestUserTokenWithResponseCallback(null, results::add);
		assertEquals(2003, results.remove(0).getInt("error_code"));
	}

	@Test
	public void cancelledOrFailedLoginGives2003() throws Exception {
		shadowOf(a).receiveResult(requestTokenStartsLogin(), Activity.RESULT_CANCELED, null);
		assertEquals(2003, results.remove(0).getInt("error_code"));
		// A response that is not JSON counts as a failed login, just like a cancel. Each case
		// yields exactly one callback.
		shadowOf(a).receiveResult(requestTokenStartsLogin(), Activity.RESULT_OK, answer("denied"));
		assertEquals(2003, results.remove(0).getInt("error_code"));
		assertTrue(results.isEmpty());
	}
}
