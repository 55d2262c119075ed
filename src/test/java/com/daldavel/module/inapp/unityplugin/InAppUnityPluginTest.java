/*
 * Checks the messages that the in-app plugin and UnityInAppCallback send to the Unity object
 * "IAP". UnityPlayer.received records every sent message, sent() keeps those for "IAP" as one call
 * per line, and fields() builds the six-call sequence a purchase-style callback is expected to
 * send. Purchase results come in through onActivityResult, either directly or by way of
 * UnityPlayerActivity.
 */
package com.daldavel.module.inapp.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppUnityPluginTest {
	@Before
	public void clear() {
		// Setting the object name makes the plugin's messages start with "IAP.", and clearing
		// received isolates each test's output.
		InAppUnityPlugin.unityObjectName = "IAP";
		UnityPlayer.received.clear();
	}

	private static String sent() {
		StringBuilder b = new StringBuilder();
		// Keeps only messages addressed to IAP and strips the 4-character "IAP." prefix.
		for (String m : UnityPlayer.received)
			if (m.startsWith("IAP."))
				b.append(m.substring(4)).append('\n');
		return b.toString();
	}

	/**
	 * Expected order: pid, quantity, uid, additional info, state value, then the callback name.
	 * The uid and info are fixed to match result().
	 */
	private static String fields(String pid, String quantity, String state, String callback) {
		return "setPid(" + pid + ")\nsetQuantity(" + quantity + ")\nsetUid(u7)\nsetAdditionalInfo(info)\nsetStateValue("
				+ state + ")\nsendCallback(" + callback + ")\n";
	}

	private static Intent result() {
		return new Intent().putExtra("pid", "gem10").putExtra("quantity", 2).putExtra("uid", "u7").putExtra("additionalInfo", "info");
	}

	@Test
	public void purchaseScreenResultReachesUnity() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Intent screen = new Intent("store.purchase");
		activity.startActivityForResult(screen, InAppUnityPlugin.REQUEST_PURCHASE);
		// Clears whatever was sent during activity setup, so only the forwarded result is
		// compared.
		UnityPlayer.received.clear();

		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, result().putExtra("stateValue", new String[] {"data", "sig"}));

		// A String[] stateValue is sent joined with tabs: {"data","sig"} becomes "data\tsig".
		assertEquals(fields("gem10", "2", "data\tsig", "BUY_SUCCESS"), sent());
	}

	@Test
	public void cancelErrorAndForeignResults() {
		InAppUnityPlugin plugin = InAppUnityPlugin.getInstance();
		// A foreign request code sends nothing. A cancel sends state "null" even when an array is
		// present. RESULT_OK with a plain string state reports BUY_CANCELED. Error extras are sent
		// as code, value and message joined with tabs under BUY_FAILED. A null intent gives null
		// fields and quantity 0.
		plugin.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE + 1, Activity.RESULT_OK, result().putExtra("stateValue", new String[] {"x"}));
		plugin.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE, Activity.RESULT_CANCELED, result().putExtra("stateValue", new String[] {"x"}));
		plugin.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE, Activity.RESULT_OK, result().putExtra("stateValue", "later"));
		plugin.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE, Activity.RESULT_OK,
				result().putExtra("errorCode", 7).putExtra("errorValue", "v").putExtra("errorMsg", "no funds").putExtra("stateValue", new String[] {"x"}));
		plugin.onActivityResult(InAppUnityPlugin.REQUEST_PURCHASE, Activity.RESULT_CANCELED, null);

		assertEquals(fields("gem10", "2", "null", "BUY_CANCELED") + fields("gem10", "2", "later", "BUY_CANCELED")
				+ fields("gem10", "2", "7\tv\tno funds", "BUY_FAILED")
				+ "setPid(null)\nsetQuantity(0)\nsetUid(null)\nsetAdditionalInfo(null)\nsetStateValue(null)\nsendCallback(BUY_CANCELED)\n", sent());
	}

	@Test
	public void eachCallbackSendsItsFieldsInOrder() {
		UnityInAppCallback callback = new UnityInAppCallback();
		InAppCallback.ItemList item = new InAppCallback.ItemList();
		item.productID = "gem10";
		item.formattedString = "$1.99";
		item.localizedTitle = "Gems";
		item.localizedDescription = "Ten gems";
		item.currencyCode = "USD";
		item.amountMicros = 1990000;
		String one = "gem10\t$1.99\tGems\tTen gems\tUSD\t1990000";

		// Each item's six fields are joined with tabs, and so are the items. An empty array and a
		// null state both send an empty string.
		callback.GET_ITEM_LIST("gem10", 1, "u7", "info", new InAppCallback.ItemList[] {item, item});
		callback.GET_ITEM_LIST("gem10", 1, "u7", "info", new InAppCallback.ItemList[0]);
		callback.RESTORE_SUCCESS("gem10", 3, "u7", "info", new String[] {"a", "b", "c"});
		callback.PURCHASE_UPDATED("gem10", 3, "u7", "info", null);
		// License and targeting callbacks each send a single call named set plus the callback
		// name.
		callback.AUTHORIZE_LICENSE_SUCCESS("ok");
		callback.AUTHORIZE_LICENSE_FAILED("no");
		callback.TARGETING_SUCCESS(3);
		callback.TARGETING_FAILED(-1);

		assertEquals(fields("gem10", "1", one + "\t" + one, "GET_ITEM_LIST") + fields("gem10", "1", "", "GET_ITEM_LIST")
				+ fields("gem10", "3", "a\tb\tc", "RESTORE_SUCCESS") + fields("gem10", "3", "", "PURCHASE_UPDATED")
				+ "setAUTHORIZE_LICENSE_SUCCESS(ok)\nsetAUTHORIZE_LICENSE_FAILED(no)\nsetTARGETING_SUCCESS(3)\nsetTARGETING_FAILED(-1)\n", sent());
	}
}
