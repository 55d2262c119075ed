package com.daldavel.module.manager;

import android.webkit.CookieManager;

/**
 * The app's web cookies, kept by Android's CookieManager.
 */
public class WebCookieManager {
	/** The cookies stored for url, or null when there are none. */
	public static String getCookieString(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/** Writes the cookies held in memory to storage. */
	public static void syncCookie() {
		CookieManager.getInstance().flush();
	}
}
