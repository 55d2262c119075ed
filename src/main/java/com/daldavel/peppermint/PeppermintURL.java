package com.daldavel.peppermint;

public class PeppermintURL {
	/** The URL whose web cookies Peppermint requests read. The .invalid domain names no real host. */
	public static final String PEPPERMINT_QPYOU_COOKIE_URL = "https://peppermint.invalid/";
}
