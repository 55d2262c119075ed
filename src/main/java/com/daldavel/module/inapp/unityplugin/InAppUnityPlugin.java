package com.daldavel.module.inapp.unityplugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the store's purchase-screen outcome to Unity through UnityInAppCallback.
 *
 * The purchase screen is started with request code REQUEST_PURCHASE; any other request code is
 * not the store's and is left alone. Its result intent carries the purchase in these extras:
 * "pid" (String), "quantity" (int), "uid" (String), "additionalInfo" (String), and then
 * - "errorCode" (int, nonzero), "errorValue" and "errorMsg" (String): BUY_FAILED;
 * - otherwise, RESULT_OK with "stateValue" (String[], the purchase data): BUY_SUCCESS;
 * - otherwise (cancelled, or no purchase in the intent): BUY_CANCELED, with "stateValue" as a
 *   String or null.
 */
public class InAppUnityPlugin {
    public static final int REQUEST_PURCHASE = 0x1200;

    /** The Unity object that receives the callbacks; the game sets it. */
    public static String unityObjectName = null;

    private static InAppUnityPlugin instance = null;

    private final UnityInAppCallback callback = new UnityInAppCallback();

    public static synchronized InAppUnityPlugin getInstance() {
        if (instance == null) {
            instance = new InAppUnityPlugin();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return;
        }
        if (data == null) {
            data = new Intent();
        }
        String pid = data.getStringExtra("pid");
        int quantity = data.getIntExtra("quantity", 0);
        String uid = data.getStringExtra("uid");
        String additionalInfo = data.getStringExtra("additionalInfo");
        int errorCode = data.getIntExtra("errorCode", 0);
        String[] purchase = data.getStringArrayExtra("stateValue");

        if (errorCode != 0) {
            callback.BUY_FAILED(pid, quantity, uid, additionalInfo,
                    new ErrorStateValue(errorCode, data.getStringExtra("errorValue"), data.getStringExtra("errorMsg")));
        } else if (resultCode == Activity.RESULT_OK && purchase != null) {
            callback.BUY_SUCCESS(pid, quantity, uid, additionalInfo, purchase);
        } else {
            callback.BUY_CANCELED(pid, quantity, uid, additionalInfo, data.getStringExtra("stateValue"));
        }
    }
}
