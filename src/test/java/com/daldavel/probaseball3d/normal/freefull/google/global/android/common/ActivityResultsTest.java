/*
 * Checks how UnityPlayerActivity routes incoming activity results by request code. A sign-in
 * result, a Tencent login answer and a cancelled purchase are fed in that order, and the test then
 * checks the login state, the token callback and the messages recorded for the Unity player.
 */
package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import static com.daldavel.peppermint.socialextension.PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.inapp.unityplugin.InAppUnityPlugin;
import com.daldavel.peppermint.socialextension.PeppermintSocialManager;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultsTest {
	// Job 15: each result the activity gets is offered to Play Games, Peppermint and the in-app
	// plugin, and each takes only its own.
	@Test
	public void resultsReachPlayGamesPeppermintAndInApp() throws Exception {
		UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		List<JSONObject> token = new ArrayList<>();
		// A token request is made first so that the Tencent result has a pending callback to
		// complete.
		PeppermintSocialManager.requestAction(PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN, token::add);
		InAppUnityPlugin.unityObjectName = "Shop";
		// Cleared after setup, so only messages caused by the results below are compared.
		UnityPlayer.received.clear();

		a.onActivityResult(GameHelper.RC_SIGN_IN, Activity.RESULT_OK, null);
		a.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
				"{\"access_token\":\"t\",\"expires_in\":\"60\",\"openid\":\"o\"}"));
		a.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE, Activity.RESULT_CANCELED, null);
		// A permission result with empty arrays must neither throw nor add messages.
		a.onRequestPermissionsResult(1, new String[0], new int[0]);

		assertTrue(a.isLogined());
		assertEquals(1, token.size());
		assertEquals("o", token.get(0).getString("openId"));
		// The order follows the results fed in: the sign-in success first, then the
		// purchase-cancel sequence ending in sendCallback. The Tencent login adds nothing to this
		// list.
		assertEquals(Arrays.asList("C2SModuleManage.OnGameCenterLoginSuccess()", "Shop.setPid(null)", "Shop.setQuantity(0)",
				"Shop.setUid(null)", "Shop.setAdditionalInfo(null)", "Shop.setStateValue(null)", "Shop.sendCallback(BUY_CANCELED)"),
				UnityPlayer.received);
	}
}
