/*
 * Writes info lines to Android's log under the tag Peppermint.
 */
package com.daldavel.peppermint.util;

import android.util.Log;

public class PeppermintLog {
	public static void i(String msg) {
		Log.i("Peppermint", msg);
	}
}
