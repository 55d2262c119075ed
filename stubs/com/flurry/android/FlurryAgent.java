package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics agent (the service is not rebuilt here). It keeps whether a
 * session is open and records every call in {@link #received} as "method(arguments)", event
 * parameters sorted by key, so that a run can read what the analytics got. {@link #agentVersion}
 * is what getAgentVersion reports.
 */
public class FlurryAgent {
	public static final List<String> received = new ArrayList<String>();
	public static int agentVersion = 200;

	private static boolean sessionActive = false;

	private static synchronized void record(String what) {
		received.add(what);
	}

	public static int getAgentVersion() {
		return agentVersion;
	}

	public static void init(Context context, String apiKey) {
		record("init(" + apiKey + ")");
	}

	public static void setLogEnabled(boolean enabled) {
		record("setLogEnabled(" + enabled + ")");
	}

	public static void setLogLevel(int level) {
		record("setLogLevel(" + level + ")");
	}

	public static void setLogEvents(boolean logEvents) {
		record("setLogEvents(" + logEvents + ")");
	}

	public static void onStartSession(Context context, String apiKey) {
		sessionActive = true;
		record("onStartSession(" + apiKey + ")");
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		record("onEvent(" + eventId + "," + new TreeMap<String, String>(parameters) + ")");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record("logEvent(" + eventId + "," + new TreeMap<String, String>(parameters) + ")");
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}

	public static void onEndSession(Context context) {
		sessionActive = false;
		record("onEndSession");
	}
}
