package com.daldavel.module.util;

import android.util.Log;

/**
 * Debug logger of one module, writing to Android's log under the module's name.
 */
public class Logger {
	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void d(String msg) {
		Log.d(name, msg);
	}

	public void d(String tag, String msg) {
		Log.d(name, "[" + tag + "] " + msg);
	}
}
