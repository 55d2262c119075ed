/*
 * Shows a single full-screen, non-cancellable dialog holding a WebView, whose page can save a user
 * ID that is later appended to the page URL. All state is static: start records the activity and
 * shows the dialog, open loads mURL plus the saved ID, and close dismisses the dialog and clears
 * the fields. Each step is posted to the UI thread. Every other method uses mActivity, which only
 * start sets.
 */
package com.daldavel.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;

public class HerculesDialog extends Dialog{
	private static Dialog mDialog = null;
	private static Activity mActivity = null;
	private static String mID = null;
	private static String mURL = null;
	private MyWebView mWebView = null;
	
	private HerculesDialog(Activity a) {
		super(a, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// never true; keeps the otherwise unreferenced static methods
		if (Math.random() == -1000) {
			start(null);
			start(mActivity);
			open();
			close();
			message(null);
			message("");
			setID(null);
			setID("");
		}
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// show() triggers this method, so start must assign mActivity beforehand.
		mWebView = new MyWebView(mActivity);
		RelativeLayout.LayoutParams webParm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(webParm);
		addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the dialog under the name AndroidWebKit.
		mWebView.addJavascriptInterface(mDialog, "AndroidWebKit");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setBackgroundColor(-14145501);
	}
	
	
	@JavascriptInterface
	public static void setID(String id) {
		// A null ID becomes an empty string, and an empty ID changes mID without touching the
		// saved UserID. apply writes the preference asynchronously.
		if (id == null) {
			mID = "";
		}
		else {
			mID = id;
		}
		
		if (!mID.isEmpty()) {
			SharedPreferences pref = mActivity.getSharedPreferences("HerculesPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("UserID", mID);
			editor.apply();
		}
	}
	
	
	private static void message(final String message) {
		// Posting to the UI thread lets this be called from any thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private static void start(final Activity a) {
		// Assigned before posting because the runnable and onCreate both read it.
		mActivity = a;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mDialog = new HerculesDialog(a);
				Window w = mDialog.getWindow();
				if (w != null) {
					w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				mDialog.show();
			}
		});
	}
	
	
	private static void open() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The saved ID is URL-encoded before it is appended, so "a b" becomes "a+b".
					// mWebView exists only after start's runnable has shown the dialog.
					String url = mURL;
					SharedPreferences pref = mActivity.getSharedPreferences("HerculesPreferences", Context.MODE_PRIVATE);
					String id = pref.getString("UserID", "");
					id = URLEncoder.encode(id, "UTF-8");
					url += id;
					((HerculesDialog)mDialog).mWebView.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private static void close() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// After this runs, start must be called again before open, message or a setID with
				// a non-empty ID.
				mDialog.dismiss();
				mDialog = null;
				mActivity = null;
			}
		});
	}
	
	
	private static class MyWebView extends WebView {
		private boolean clicked = false;
		public MyWebView(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean ret = true;
			int action = event.getAction();
			// Move events are consumed and never reach the WebView, so touch cannot drag or scroll
			// the page.
			if (action == MotionEvent.ACTION_MOVE) {
			}
			else {
				super.onTouchEvent(event);
				// A down followed by an up calls performClick. Other actions, such as cancel,
				// still go to the WebView but are reported as unhandled.
				if (action == MotionEvent.ACTION_DOWN) {
					clicked = true;
				}
				else if (action == MotionEvent.ACTION_UP) {
					if (clicked) {
						clicked = false;
						performClick();
					}
				}
				else {
					ret = false;
				}
			}
			return ret;
		}
		@Override
		public boolean performClick() {
			super.performClick();
			return true;
		}
	}
}
