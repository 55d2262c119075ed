package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not rebuilt here). It shows a
 * plain placeholder view and records every call it gets, so that a run can read what reached
 * Unity: lifecycle and input calls by name, and messages as "object.method(message)".
 */
public class UnityPlayer extends TextView {
	public static final List<String> received = new ArrayList<String>();

	public UnityPlayer(Activity activity) {
		super(activity);
		setText("Unity player");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(20, 60, 30));
		setFocusable(true);
		record("create");
	}

	private static synchronized void record(String what) {
		Log.i("UnityPlayer", what);
		received.add(what);
	}

	public static void UnitySendMessage(String object, String method, String message) {
		record(object + "." + method + "(" + message + ")");
	}

	public void quit() { record("quit"); }
	public void pause() { record("pause"); }
	public void resume() { record("resume"); }
	public void start() { record("start"); }
	public void stop() { record("stop"); }
	public void lowMemory() { record("lowMemory"); }
	public void configurationChanged(Configuration config) { record("configurationChanged"); }
	public void windowFocusChanged(boolean hasFocus) { record("windowFocusChanged(" + hasFocus + ")"); }

	public boolean injectEvent(InputEvent event) {
		record("injectEvent(" + event.getClass().getSimpleName() + ")");
		return true;
	}
}
