package com.daldavel.module.otacertification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.daldavel.security.Hercules;

import java.net.URLEncoder;

/**
 * Shows the OTA login (OTAView) and checks its id and password with the certification server,
 * whose URL is the string resource ota_certification_url. The request is a POST with the body
 * "id=<id>&pw=<pw>" (URL-encoded UTF-8); the answer "OK" means certified, any other answer is a
 * refusal. Certified credentials are stored in the SharedPreferences "OTACertification" and filled
 * in the next time the view opens.
 */
public class OTACertification {
	private static final String PREFS = "OTACertification";
	private static OTACertification instance = null;
	
	private Activity mActivity = null;
	private OTAView mView = null;
	
	public static synchronized OTACertification getInstance() {
		if (instance == null) {
			instance = new OTACertification();
		}
		return instance;
	}
	
	public static void startOnUiThread(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				getInstance().start(activity);
			}
		});
	}
	
	private void start(Activity activity) {
		mActivity = activity;
		mView = new OTAView(activity);
		// show() runs onCreate, so the fields exist for autoLoginProcess.
		mView.show();
		
		SharedPreferences pref = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String strID = pref.getString("ID", null);
		String strPW = pref.getString("PW", null);
		if (strID != null && strPW != null) {
			mView.autoLoginProcess(strID, strPW);
		}
	}
	
	public void login(final String strID, final String strPW) {
		final Activity activity = mActivity;
		final OTAView view = mView;
		final String url = activity.getString(activity.getResources().getIdentifier("ota_certification_url", "string", activity.getPackageName()));
		
		// The server is asked off the UI thread; the answer is handled back on it.
		new Thread(new Runnable() {
			public void run() {
				byte[] answer = null;
				try {
					String body = "id=" + URLEncoder.encode(strID, "UTF-8") + "&pw=" + URLEncoder.encode(strPW, "UTF-8");
					answer = Hercules.HttpRequest(url, body.getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final byte[] result = answer;
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (result == null) {
							Toast.makeText(activity, "Cannot reach the certification server", Toast.LENGTH_LONG).show();
						} else if (!new String(result).trim().equals("OK")) {
							Toast.makeText(activity, "Login refused", Toast.LENGTH_LONG).show();
						} else {
							activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
								.putString("ID", strID).putString("PW", strPW).apply();
							view.dismiss();
						}
					}
				});
			}
		}).start();
	}
}
