package com.wellbia.xigncode;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xigncode anti-cheat client (the engine is not rebuilt here). It starts clean
 * (initialize gives 0), hands out cookies made from the user info, and records every call in
 * {@link #received} as "method(arguments)", so that a run can read what reached the anti-cheat.
 */
public class XigncodeClient {
	public static final List<String> received = new ArrayList<String>();

	private static final XigncodeClient instance = new XigncodeClient();

	// Read by Hercules.getXigncodeVersion through reflection.
	private XigncodeClientSystem mXigncodeClient = null;
	private String userInfo = null;

	private static synchronized void record(String what) {
		received.add(what);
	}

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
		mXigncodeClient = new XigncodeClientSystem();
		record("initialize");
		return 0;
	}

	public void setUserInfo(String info) {
		userInfo = info;
		record("setUserInfo(" + info + ")");
	}

	public void onPause() {
		record("onPause");
	}

	public void onResume() {
		record("onResume");
	}

	public String getCookie() {
		return "cookie:" + userInfo;
	}

	public String getCookie2(String tag) {
		return "cookie2:" + tag + ":" + userInfo;
	}
}
