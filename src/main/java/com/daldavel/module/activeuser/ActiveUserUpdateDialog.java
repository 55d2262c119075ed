/*
 * Shows a non-cancelable, dimmed popup built from either a configuration response or a notice
 * response, and turns button presses into actions: opening a URL, opening settings, closing the
 * popup, or finishing the host activity. Each constructor reads the display size and calls
 * createUI, which computes a scale factor, collects text, number and text-size maps, picks layout
 * and drawable resource names, and resolves them through getIdentifier. A remaining time of zero
 * or more makes a maintenance popup with a countdown run by a Handler and TimerRunnable; a
 * negative one makes an update popup. Exactly one of the two data objects is expected to be
 * non-null, and every helper branches on which one is null. The fields scale, remain_second,
 * dialogCloseTime and handler are shared between createUI, the timer and the helpers.
 */
package com.daldavel.module.activeuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.HashMap;

/**
 * Its content view is built once, in the constructor; the fields below carry state from createUI
 * to the countdown and to the button handlers.
 */
public class ActiveUserUpdateDialog extends Dialog {
	/**
	 * Reference phone dialog sizes in layout units; setLayoutScale divides the usable screen width
	 * by the width for the chosen dialog type.
	 */
	public static int originMaintenanceDlgWidthForPhone = 560;
	public static int originMaintenanceDlgHeightForPhone = 480;
	public static int originUpdateDlgWidthForPhone = 560;
	public static int originUpdateDlgHeightForPhone = 370;
	
	/**
	 * Tablet counterparts of the phone reference sizes, picked when isTablet returns true.
	 */
	public static final int originMaintenanceDlgWidthForTablet = 716;
	public static final int originMaintenanceDlgHeightForTablet = 596;
	public static final int originUpdateDlgWidthForTablet = 716;
	public static final int originUpdateDlgHeightForTablet = 476;
	
	/**
	 * Both are created only for maintenance popups, so they stay null for update popups, which is
	 * why dismiss checks handler first.
	 */
	private Handler handler;
	private TimerRunnable runnable;
	private OnFinishListener mlistener = null;
	
	private static Logger logger = LoggerGroup.createLogger("ActiveUser");
	private static Context context = null;
	/**
	 * Ratio of the on-screen dialog width to the reference width; setLayoutScale overwrites the
	 * default of 1.0 before any text size is derived from it.
	 */
	private float scale = 1.0f;
	
	/**
	 * Filled from the default display's metrics in each constructor before createUI runs, because
	 * setLayoutScale reads them.
	 */
	public int deviceWidth = 0;
	public int deviceHeight = 0;
	
	/**
	 * Fraction of the screen side kept as margin on each side, e.g. 0.078125 of a 1080 px side is
	 * 84.375 px per side.
	 */
	private float marginRatioWidthPortrait	= 0.078125f;
	private float marginRatioWidthLandscape = 0.21875f;
	private float marginRatioWidthPortrait_Tablet	= 0.265625f;
	private float marginRatioWidthLandscape_Tablet = 0.32421875f;
	
	/**
	 * remain_second holds the seconds still shown on the countdown; dialogCloseTime is the
	 * elapsedRealtime value in ms at which it reaches zero.
	 */
	private int remain_second = 0;
	private long dialogCloseTime = 0;
	
	/**
	 * Static, so it keeps the activity of the most recently built dialog; getLayoutId's
	 * maintenance fallback reads it to reach the window manager.
	 */
	private static Activity _activity = null;
	
	/**
	 * Builds the popup from configuration data; the notice argument to createUI is null so the
	 * helpers take their configuration branch.
	 */
	public ActiveUserUpdateDialog(Activity activity, ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData, final ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
		super(activity);
		_activity = activity;
		
		// The title feature must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// A transparent window background leaves only the inflated layout's own drawables visible,
		// and FLAG_DIM_BEHIND with dimAmount 0.8 darkens the activity underneath.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();  
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		// deviceWidth and deviceHeight must be set here because createUI, called next, uses them
		// through setLayoutScale.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		deviceWidth  = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
		
		setContentView(createUI(activity, recvConfigurationData, null, nspCallBack));
	}
	
	/**
	 * Same window setup as the other constructor, but the popup is built from notice data with the
	 * configuration argument null.
	 */
	public ActiveUserUpdateDialog(Activity activity, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData, final ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
		super(activity);
		_activity = activity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();  
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		deviceWidth  = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
		
		setContentView(createUI(activity, null, recvGetNoticeData, nspCallBack));
	}
	
	/**
	 * Every close path in popupButtonEvent goes through this override, so the countdown never
	 * outlives the popup.
	 */
	@Override
	public void dismiss() {
		// A dismissed notice stops its countdown.
		if(handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.dismiss();
	}
	
	/**
	 * The listener is called only by the "3" action in popupButtonEvent, just before the dialog
	 * dismisses itself.
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.mlistener = listener;
	}
	
	public interface OnFinishListener {
		public void onFinish();
	}
	
	/**
	 * Each tick recomputes the remaining seconds from dialogCloseTime instead of subtracting one,
	 * so late ticks do not make the display drift; e.g. 2500 ms left shows "00:00:02".
	 */
	public class TimerRunnable implements Runnable {
		TextView textViewTimer = null;

		public TimerRunnable(TextView textView) {
			textViewTimer = textView;
		}

		@Override
		public void run() {
			// Once remain_second is 0 or less the timer shows 00:00:00 and stops reposting itself;
			// a tick that computes 0 in the other branch still reposts once and ends here on the
			// next run.
			if(remain_second <= 0) {
				remain_second = 0;
				String remainTimeString = calTime(remain_second);
				textViewTimer.setText(remainTimeString);
			} else {
				// Integer division truncates, so 59999 ms left displays as 59 seconds.
				remain_second = (int)((dialogCloseTime - SystemClock.elapsedRealtime() ) / 1000);
				String remainTimeString = calTime(remain_second);
				textViewTimer.setText(remainTimeString);
				handler.postDelayed(runnable, 1000);
			}
		}
	}
	
	/**
	 * Returns resource names rather than ids, keyed by role; createUI resolves each one with
	 * getIdentifier. Button drawables depend only on phone or tablet, while the base and root
	 * layouts also depend on the dialog type and orientation.
	 */
	private HashMap<String, String> getLayoutId(Activity activity, HashMap<String, Integer> numData) {
		HashMap<String, String> retVal = new HashMap<String, String>();
		
		retVal.put("buttonLayout", "popup_button_layout");
		
		if(!isTablet(activity)) {
			//Phone
			retVal.put("type3Button1", "hive_popup_box_type3_phone_1_btn");
			retVal.put("type3Button2", "hive_popup_box_type3_phone_2_btn");
			retVal.put("type3Button3", "hive_popup_box_type3_phone_3_btn");
			
			retVal.put("type2Button1", "hive_popup_box_type2_phone_1_btn");
			retVal.put("type2Button2", "hive_popup_box_type2_phone_2_btn");
			
			retVal.put("type1Button1", "activeuser_popup_box_maintenance_phone_1_btn");
		} else {
			//Tablet
			retVal.put("type3Button1", "hive_popup_box_type3_pad_1_btn");
			retVal.put("type3Button2", "hive_popup_box_type3_pad_2_btn");
			retVal.put("type3Button3", "hive_popup_box_type3_pad_3_btn");
			
			retVal.put("type2Button1", "hive_popup_box_type2_pad_1_btn");
			retVal.put("type2Button2", "hive_popup_box_type2_pad_2_btn");
			
			retVal.put("type1Button1", "activeuser_popup_box_maintenance_pad_1_btn");
		}
		
		if (!activity.equals(null) && !numData.equals(null)) {
			// dialogType 0 comes from getLayoutNumData when remaining_time is zero or more,
			// meaning a maintenance popup.
			if(numData.get("dialogType").equals(0)) {
				// Maintenance Dialog
				switch (activity.getRequestedOrientation()){
					case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: 
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
						if(!isTablet(activity)) {
							retVal.put("baseLayout", "activeuser_popup_maintenance_phone_landscape");
							retVal.put("rootLayout", "popup_maintenance_phone_landscape_root");
						} else {
							retVal.put("baseLayout", "activeuser_popup_maintenance_pad_landscape");
							retVal.put("rootLayout", "popup_maintenance_pad_landscape_root");
						}
						
						break;
					case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: 
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
						if(!isTablet(activity)) {
							retVal.put("baseLayout", "activeuser_popup_maintenance_phone_portrait");
							retVal.put("rootLayout", "popup_maintenance_phone_portrait_root");
						} else {
							retVal.put("baseLayout", "activeuser_popup_maintenance_pad_portrait");
							retVal.put("rootLayout", "popup_maintenance_pad_portrait_root");
						}
						break;
					default:
					   	// Rotation 0 or 180 is treated as portrait and 90 or 270 as landscape.
					   	WindowManager wManager = (WindowManager) _activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					   	int rotation = wManager.getDefaultDisplay().getRotation();

					   	if(Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
							if(!isTablet(activity)) {
								retVal.put("baseLayout", "activeuser_popup_maintenance_phone_portrait");
								retVal.put("rootLayout", "popup_maintenance_phone_portrait_root");
							} else {
								retVal.put("baseLayout", "activeuser_popup_maintenance_pad_portrait");
								retVal.put("rootLayout", "popup_maintenance_pad_portrait_root");
							}
					   	} else if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
							if(!isTablet(activity)) {
								retVal.put("baseLayout", "activeuser_popup_maintenance_phone_landscape");
								retVal.put("rootLayout", "popup_maintenance_phone_landscape_root");
							} else {
								retVal.put("baseLayout", "activeuser_popup_maintenance_pad_landscape");
								retVal.put("rootLayout", "popup_maintenance_pad_landscape_root");
							}
					   	}
						break;
				}
			} else {
				// Update Dialog
				switch (activity.getRequestedOrientation()){
					case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: 
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
						if(!isTablet(activity)) {
							retVal.put("baseLayout", "activeuser_popup_update_phone_landscape");
							retVal.put("rootLayout", "popup_update_phone_landscape_root");
						} else {
							retVal.put("baseLayout", "activeuser_popup_update_pad_landscape");
							retVal.put("rootLayout", "popup_update_pad_landscape_root");
						}
						break;
					case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: 
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
						if(!isTablet(activity)) {
							retVal.put("baseLayout", "activeuser_popup_update_phone_portrait");
							retVal.put("rootLayout", "popup_update_phone_portrait_root");
						} else {
							retVal.put("baseLayout", "activeuser_popup_update_pad_portrait");
							retVal.put("rootLayout", "popup_update_pad_portrait_root");
						}
						break;
					default:
						// The update fallback compares screen width to height instead of rotation;
						// a square screen (x equal to y) counts as landscape.
						Point display = getScreenSize(activity);
						boolean isPortraitScreen = display.x < display.y;
						if(isPortraitScreen) {
							if(!isTablet(activity)) {
								retVal.put("baseLayout", "activeuser_popup_update_phone_portrait");
								retVal.put("rootLayout", "popup_update_phone_portrait_root");
							} else {
								retVal.put("baseLayout", "activeuser_popup_update_pad_portrait");
								retVal.put("rootLayout", "popup_update_pad_portrait_root");
							}
						} else {
							if(!isTablet(activity)) {	
								retVal.put("baseLayout", "activeuser_popup_update_phone_landscape");
								retVal.put("rootLayout", "popup_update_phone_landscape_root");
							} else {
								retVal.put("baseLayout", "activeuser_popup_update_pad_landscape");
								retVal.put("rootLayout", "popup_update_pad_landscape_root");
							}
						}
						break;
				}
			}
		}
		
		return retVal;
	}
	/**
	 * Computes the layout scale from the device size and the dialog base width
	 * @param recvConfigurationData
	 * @param recvGetNoticeData
	 */
	private void setLayoutScale(Activity activity, ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData) {
		// If both data objects are null, iArticleBoxW stays 0 and the float division below gives
		// Infinity rather than throwing.
		float ratioBmToReal = 0.0f;
		int iArticleBoxW = 0;
		// With the values declared above, both branches give 560 on a phone and 716 on a tablet.
		if(recvGetNoticeData == null) {
			if (isTablet(activity)) {
				if(recvConfigurationData.remaining_time >= 0) {
					iArticleBoxW = originMaintenanceDlgWidthForTablet;
				} else {
					iArticleBoxW = originUpdateDlgWidthForTablet;
				}
			} else {
				if(recvConfigurationData.remaining_time >= 0) {
					iArticleBoxW = originMaintenanceDlgWidthForPhone;
				} else {
					iArticleBoxW = originUpdateDlgWidthForPhone;
				}
			}
		} else if (recvConfigurationData == null) {
			if (isTablet(activity)) {
				if(recvGetNoticeData.remaining_time >= 0 ) {
					iArticleBoxW = originMaintenanceDlgWidthForTablet;
				} else {
					iArticleBoxW = originUpdateDlgWidthForTablet;
				}
			} else {
				if(recvGetNoticeData.remaining_time >= 0) {
					iArticleBoxW = originMaintenanceDlgWidthForPhone;
				} else {
					iArticleBoxW = originUpdateDlgWidthForPhone;
				}
			}
		}
		
		// Portrait phone, 1080 px wide: 1080 - 1080*0.078125*2 = 911.25, and 911.25 / 560 gives a
		// scale of about 1.627. Portrait tablet, 1600 px wide: 1600 - 850 = 750, and 750 / 716
		// gives about 1.047.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isTablet(activity)) {
				ratioBmToReal = ((deviceWidth - (deviceWidth * marginRatioWidthPortrait_Tablet * 2)) / iArticleBoxW);
			} else {
				ratioBmToReal = ((deviceWidth - (deviceWidth * marginRatioWidthPortrait * 2)) / iArticleBoxW);
			}
		} else {
			// In landscape the height is used in place of the width, with the same margin ratios,
			// so a phone 1080 px tall also gets a scale of about 1.627.
			if (isTablet(activity)) {
				ratioBmToReal = ((deviceHeight - (deviceHeight * marginRatioWidthPortrait_Tablet * 2)) / iArticleBoxW);
			} else {
				ratioBmToReal = ((deviceHeight - (deviceHeight * marginRatioWidthPortrait * 2)) / iArticleBoxW);
			}
		}
		// getLayoutTextSize multiplies by this field, so this method must run before it, as
		// createUI does.
		scale = ratioBmToReal;
	}
	
	/**
	 * Collects the numeric layout data (remaining time, action, dialog type, button count)
	 * @param recvConfigurationData
	 * @param recvGetNoticeData
	 */
	private HashMap<String, Integer> getLayoutNumData(ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData) {
		// Keys are remainingTime, action, dialogType (0 maintenance, 1 update) and numButtons.
		// With both data objects null the map is empty, and the first unboxing of dialogType
		// throws inside createUI's try block.
		HashMap<String, Integer> retVal = new HashMap<String, Integer>();
		
		if(recvGetNoticeData == null) {
			retVal.put("remainingTime", recvConfigurationData.remaining_time);
			retVal.put("action",  recvConfigurationData.notice_action);
			
			if(recvConfigurationData.remaining_time >= 0) {
				retVal.put("dialogType", 0);
			} else {
				retVal.put("dialogType", 1);
			}
			
			// Without a button list the notice's own button is the only one.
			if(recvConfigurationData.buttonListInfo != null) {
				// createUI treats only 2 and 3 specially; any other count, including 0, shows a
				// single button.
				retVal.put("numButtons", recvConfigurationData.buttonListInfo.size());
			} else {
				retVal.put("numButtons", 1);
			}
		} else if (recvConfigurationData == null) {
			retVal.put("remainingTime", recvGetNoticeData.remaining_time);
			retVal.put("action",  recvGetNoticeData.notice_action);
			
			if(recvGetNoticeData.remaining_time >= 0) {
				retVal.put("dialogType", 0);
			} else {
				retVal.put("dialogType", 1);
			}
			
			if(recvGetNoticeData.buttonListInfo != null) {
				retVal.put("numButtons", recvGetNoticeData.buttonListInfo.size());
			} else {
				retVal.put("numButtons", 1);
			}
		}
		return retVal;
	}
	
	/**
	 * Setter function of Text string
	 * @param recvConfigurationData
	 * @param recvGetNoticeData
	 */
	private HashMap<String, String> getLayoutText(ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData) {
		// Per-button keys are numbered from 1 (btn_n, url_n, action_n); actions are stored as
		// strings because popupButtonEvent switches on string values such as "1", "3" and "11".
		HashMap<String, String> retVal = new HashMap<String, String>();
		
		if(recvGetNoticeData == null) {
			retVal.put("title", recvConfigurationData.notice_title);		// Title
			retVal.put("message", recvConfigurationData.notice_message);	// Text
			retVal.put("btn", recvConfigurationData.notice_button);			// Button Text	
			retVal.put("url", recvConfigurationData.notice_url);			// Hyperlink
			// The notice's own button is button 1 unless the button list gives one.
			retVal.put("btn_1", recvConfigurationData.notice_button);
			retVal.put("url_1", recvConfigurationData.notice_url);
			retVal.put("action_1", String.valueOf(recvConfigurationData.notice_action));
			
			if(recvConfigurationData.buttonListInfo != null) {
				int infoCnt = 0;
				for(infoCnt = 0; infoCnt < recvConfigurationData.buttonListInfo.size(); infoCnt++) {
					// List entries overwrite the slot-1 values taken from the notice's own fields;
					// a two-entry list fills btn_1, url_1, action_1 and btn_2, url_2, action_2.
					retVal.put("url_" + String.valueOf(infoCnt+1), recvConfigurationData.buttonListInfo.get(infoCnt).optString("url"));
					retVal.put("btn_" + String.valueOf(infoCnt+1), recvConfigurationData.buttonListInfo.get(infoCnt).optString("button"));
					retVal.put("action_" + String.valueOf(infoCnt+1), recvConfigurationData.buttonListInfo.get(infoCnt).optString("action"));
				}
			} else {
				return retVal;
			}
		} else if(recvConfigurationData == null) {
			retVal.put("title", recvGetNoticeData.notice_title);			// Title
			retVal.put("message", recvGetNoticeData.notice_message);		// Text
			retVal.put("btn", recvGetNoticeData.notice_button);				// Button Text	
			retVal.put("url", recvGetNoticeData.notice_url);				// Hyperlink
			retVal.put("btn_1", recvGetNoticeData.notice_button);
			retVal.put("url_1", recvGetNoticeData.notice_url);
			// String.valueOf turns a notice_action of 3 into "3", which matches popupButtonEvent's
			// close case.
			retVal.put("action_1", String.valueOf(recvGetNoticeData.notice_action));
			
			if(recvGetNoticeData.buttonListInfo != null) {
				int infoCnt = 0;
				for(infoCnt = 0; infoCnt < recvGetNoticeData.buttonListInfo.size(); infoCnt++) {
					retVal.put("url_" + String.valueOf(infoCnt+1), recvGetNoticeData.buttonListInfo.get(infoCnt).optString("url"));
					retVal.put("btn_" + String.valueOf(infoCnt+1), recvGetNoticeData.buttonListInfo.get(infoCnt).optString("button"));
					retVal.put("action_" + String.valueOf(infoCnt+1), recvGetNoticeData.buttonListInfo.get(infoCnt).optString("action"));
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Setter function of Text Size
	 * @param recvConfigurationData
	 * @param recvGetNoticeData
	 */
	private HashMap<String, Integer> getLayoutTextSize(Activity activity, ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData) {
		// Sizes are pixels, since createUI applies them with COMPLEX_UNIT_PX, and each is
		// truncated by the int cast; a phone title at scale 1.627 is 30*1.627 = 48.8, stored as
		// 48.
		HashMap<String, Integer> retVal = new HashMap<String, Integer>();
		
		if(recvGetNoticeData == null) {
			// The timer size is added only for maintenance popups; createUI reads it only when
			// dialogType is 0, which uses the same remaining_time test.
			if(recvConfigurationData.remaining_time >= 0) {		// Maintenance
				if (isTablet(activity)) {
					retVal.put("title", (int)(36 * scale));		// Title Size
					retVal.put("message", (int)(28 * scale));	// Text Size
					retVal.put("timer", (int)(40 * scale));		// Timer Text Size
					retVal.put("btn", (int)(34 * scale));		// Button Text Size
					retVal.put("spacing", (int)(10 * scale));
				} else {
					retVal.put("title", (int)(30 * scale));		// Title Size
					retVal.put("message", (int)(22 * scale));	// Text Size
					retVal.put("timer", (int)(34 * scale));		// Timer Text Size
					retVal.put("btn", (int)(28 * scale));		// Button Text Size
					retVal.put("spacing", (int)(8 * scale));
				}
			} else {											// Update	
				if(isTablet(activity)) {
					retVal.put("title", (int)(36 * scale));		// Title Size
					retVal.put("message", (int)(28 * scale));	// Text Size
					retVal.put("btn", (int)(34 * scale));		// Button Text Size
					retVal.put("spacing", (int)(10 * scale));
				} else {
					retVal.put("title", (int)(30 * scale));		// Title Size
					retVal.put("message", (int)(22 * scale));	// Text Size
					retVal.put("btn", (int)(28 * scale));		// Button Text Size
					retVal.put("spacing", (int)(8 * scale));
				}
			}
		} else if(recvConfigurationData == null) {
			if(recvGetNoticeData.remaining_time >= 0) {		// Maintenance
				if (isTablet(activity)) {
					retVal.put("title", (int)(36 * scale));		// Title Size
					retVal.put("message", (int)(28 * scale));	// Text Size
					retVal.put("timer", (int)(40 * scale));		// Timer Text Size
					retVal.put("btn", (int)(34 * scale));		// Button Text Size
					retVal.put("spacing", (int)(10 * scale));
				} else { 
					retVal.put("title", (int)(30 * scale));		// Title Size
					retVal.put("message", (int)(22 * scale));	// Text Size
					retVal.put("timer", (int)(34 * scale));		// Timer Text Size
					retVal.put("btn", (int)(28 * scale));		// Button Text Size
					retVal.put("spacing", (int)(8 * scale));
				}
			} else {											// Update	
				if(isTablet(activity)) {
					retVal.put("title", (int)(36 * scale));		// Title Size
					retVal.put("message", (int)(28 * scale));	// Text Size
					retVal.put("btn", (int)(34 * scale));		// Button Text Size
					retVal.put("spacing", (int)(10 * scale));
				} else {
					retVal.put("title", (int)(30 * scale));		// Title Size
					retVal.put("message", (int)(22 * scale));	// Text Size
					retVal.put("btn", (int)(28 * scale));		// Button Text Size
					retVal.put("spacing", (int)(8 * scale));
				}
			}
		}
		
		return retVal;
	}
	/**
	 * Builds the popup view; falls back to an empty layout on failure
	 * @param activity
	 * @param recvConfigurationData
	 * @param recvGetNoticeData
	 * @return the popup view
	 */
	private View createUI(final Activity activity
					, ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData
					, ActiveUserNetwork.ReceivedGetNoticeData recvGetNoticeData
					, final ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
		logger.d("createUI");
		
		LinearLayout popupBaseLayout = null;
		// Order matters: scale before text sizes, and number data before getLayoutId. A missing
		// resource name makes getIdentifier return 0, so inflate throws or findViewById returns
		// null, and a missing map key fails on unboxing; each case lands in the catch block.
		try {
			setLayoutScale(activity, recvConfigurationData, recvGetNoticeData);
			final HashMap<String, Integer> layoutNumData 	= getLayoutNumData(recvConfigurationData, recvGetNoticeData);
			final HashMap<String, String>  layoutText 		= getLayoutText(recvConfigurationData, recvGetNoticeData);
			final HashMap<String, Integer> layoutTextSize 	= getLayoutTextSize(activity, recvConfigurationData, recvGetNoticeData);
			HashMap<String, String> layoutId	= getLayoutId(activity, layoutNumData);
			
			// Inflated with a null parent, so the base view gets no layout params; the root found
			// next is a child and does have LinearLayout params from the XML.
			popupBaseLayout = (LinearLayout)getLayoutInflater().inflate(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("baseLayout"), "layout", activity.getApplicationContext().getPackageName()), null);

			LinearLayout popupRootLayout = (LinearLayout)popupBaseLayout.findViewById(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("rootLayout"), "id", activity.getApplicationContext().getPackageName()));
			LinearLayout.LayoutParams popupLayoutParams = null;

			// root layout
			popupLayoutParams = (LinearLayout.LayoutParams)popupRootLayout.getLayoutParams();

			// The root is stretched to the full screen size from getScreenSize, and the dimmed
			// window fills around the popup drawn inside it.
			Point size = getScreenSize(activity);
			popupLayoutParams.width   = size.x;
			popupLayoutParams.height  = size.y;

			// Title
			TextView tvTitle = (TextView)popupBaseLayout.findViewById(activity.getApplicationContext().getResources().getIdentifier("popup_title_text", "id", activity.getApplicationContext().getPackageName()));
			tvTitle.setText(layoutText.get("title"));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("title"));

			// Message
			TextView tvContent = (TextView)popupBaseLayout.findViewById(activity.getApplicationContext().getResources().getIdentifier("popup_content_text", "id", activity.getApplicationContext().getPackageName()));
			tvContent.setText(layoutText.get("message"));
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("message"));

			// Time Left
			if(layoutNumData.get("dialogType").equals(0)) {
				TextView tvTimer = (TextView)popupBaseLayout.findViewById(activity.getApplicationContext().getResources().getIdentifier("popup_timer_text", "id", activity.getApplicationContext().getPackageName()));
				tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("timer"));
				// Example: a remainingTime of 3725 sets the close time 3,725,000 ms after now, and
				// the first tick shows "01:02:05".
				remain_second = layoutNumData.get("remainingTime");
				// remain_second is in seconds; the product is taken as a long.
				dialogCloseTime = SystemClock.elapsedRealtime() + (remain_second * 1000L);

				// Handler() binds to the calling thread's Looper, and post runs the first tick
				// without delay; later ticks repost themselves every 1000 ms.
				handler		 = new Handler();
				runnable 	 = new TimerRunnable(tvTimer);

				handler.post(runnable);
			}
			
			LinearLayout popupButtonLayout = (LinearLayout)popupBaseLayout.findViewById(activity.getApplicationContext().getResources().getIdentifier("popup_button_layout", "id", activity.getApplicationContext().getPackageName()));
			
			// All three buttons are always created, but only the first numButtons of them are
			// configured and added below.
			Button popupButton_1 = new Button(activity.getApplicationContext());
			Button popupButton_2 = new Button(activity.getApplicationContext());
			Button popupButton_3 = new Button(activity.getApplicationContext());
			// Buttons
			switch(layoutNumData.get("numButtons")) {
				case 3:
					popupButton_3.setText(layoutText.get("btn_3"));
					popupButton_3.setTextColor(Color.rgb(42, 132, 216));
					popupButton_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("btn"));
					popupButton_3.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type3Button3"), "drawable", activity.getApplicationContext().getPackageName()));
					
					LinearLayout.LayoutParams lpBtn3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					// With three buttons the weights 186, 188 and 186 add up to 560, so the middle
					// button gets slightly more space; two buttons at 50 each split it evenly.
					lpBtn3Params.weight = 186.0f;
					popupButton_3.setLayoutParams(lpBtn3Params);
					// Returning true consumes every touch event, so no click is generated;
					// popupButtonEvent acts on ACTION_DOWN only. remain_second here reads the
					// outer field at touch time.
					popupButton_3.setOnTouchListener(new OnTouchListener()
					{	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupButtonEvent(event, 3, layoutNumData, layoutText, remain_second, activity, nspCallBack);
							return true;
						}
					});
				case 2:
					popupButton_2.setText(layoutText.get("btn_2"));
					popupButton_2.setTextColor(Color.rgb(42, 132, 216));
					popupButton_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("btn"));

					LinearLayout.LayoutParams lpBtn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					if(layoutNumData.get("numButtons").equals(3)) {
						// Support BUTTON 3
						lpBtn2Params.weight = 188.0f;
						popupButton_2.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type3Button2"), "drawable", activity.getApplicationContext().getPackageName()));
					} else {
						lpBtn2Params.weight = 50.0f;
						popupButton_2.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type2Button2"), "drawable", activity.getApplicationContext().getPackageName()));
					}
					popupButton_2.setLayoutParams(lpBtn2Params);
					popupButton_2.setOnTouchListener(new OnTouchListener()
					{	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupButtonEvent(event, 2, layoutNumData, layoutText, remain_second, activity, nspCallBack);
							return true;
						}
					});
				default:
					popupButton_1.setText(layoutText.get("btn_1"));
					popupButton_1.setTextColor(Color.rgb(42, 132, 216));
					popupButton_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize.get("btn"));

					LinearLayout.LayoutParams lpBtn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					if(layoutNumData.get("numButtons").equals(3)) {
						// Support BUTTON 3
						lpBtn1Params.weight = 186.0f;
						popupButton_1.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type3Button1"), "drawable", activity.getApplicationContext().getPackageName()));
					} else if(layoutNumData.get("numButtons").equals(2)) {
						lpBtn1Params.weight = 50.0f;
						popupButton_1.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type2Button1"), "drawable", activity.getApplicationContext().getPackageName()));
					} else {
						// A lone button has weight 1, so it takes the whole button row.
						lpBtn1Params.weight = 1.0f;
						popupButton_1.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(layoutId.get("type1Button1"), "drawable", activity.getApplicationContext().getPackageName()));
					}
					popupButton_1.setLayoutParams(lpBtn1Params);
					popupButton_1.setOnTouchListener(new OnTouchListener()
					{	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupButtonEvent(event, 1, layoutNumData, layoutText, remain_second, activity, nspCallBack);
							return true;
						}
					});
					break;
			}
			// Buttons are added in number order, so button 1 always comes first in the row.
			switch(layoutNumData.get("numButtons")) {
				case 2:
					popupButtonLayout.addView(popupButton_1);
					popupButtonLayout.addView(popupButton_2);
					break;
				case 3:
					popupButtonLayout.addView(popupButton_1);
					popupButtonLayout.addView(popupButton_2);
					popupButtonLayout.addView(popupButton_3);
					break;
				default:
					popupButtonLayout.addView(popupButton_1);
					break;
			}
		}
		catch(Exception e) {
			// The fallback is an empty LinearLayout, so the dialog still gets a content view,
			// though it shows nothing.
			e.printStackTrace();		
			logger.d("createUI : fall in exception");
			popupBaseLayout = new LinearLayout(activity);
		}
		return popupBaseLayout;
	}

	/**
	 * Handles ACTION_DOWN only; the pressed button's action_n string chooses the case. The
	 * remain_second parameter shadows the field and holds its value at touch time. Action "3"
	 * closes only the popup, and every other case also finishes the activity.
	 */
	public void popupButtonEvent(MotionEvent event, int btnCnt, HashMap<String, Integer> layoutNumData, HashMap<String, String> layoutText, int remain_second, final Activity activity, final ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
		if(layoutNumData.get("dialogType").equals(0)) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch(layoutText.get("action_"+String.valueOf(btnCnt))) {
						case "1":
							// Once the maintenance countdown has reached zero, action "1" skips
							// opening the URL and only closes the popup and the activity.
							if(remain_second <= 0) {
								this.dismiss();
								activity.finish();
							} else {
								// FLAG_ACTIVITY_NEW_TASK lets the intent start outside the current
								// task; if startActivity throws, for example when no app handles
								// the URL, the error is printed and the popup still closes.
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(layoutText.get("url_"+String.valueOf(btnCnt))));
				                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                try {
				                    activity.startActivity(marketIntent);
				                } catch (Exception e) {
				                    e.printStackTrace();
				                }
						        this.dismiss();
						        activity.finish();
							}
							break;
						case "2":
					        this.dismiss();
					        activity.finish();
							break;
						case "3":
							// Touch events arrive on the UI thread, where runOnUiThread runs at
							// once, so the CLOSE callback fires before onFinish and before
							// dismiss.
							activity.runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						        	if(nspCallBack != null) {
										nspCallBack.noticeShowPopupCBWithData(ActiveUser.POPUP_STATE.CLOSE);
									}
						        }
						    });
							if(mlistener != null) {
								mlistener.onFinish();
							}
							this.dismiss();
							break;
						case "11":
							Intent settingIntent = null;
							// An empty or missing URL opens the general settings screen; otherwise
							// the URL is passed to the app details settings screen, which expects
							// a package: URI.
							if(android.text.TextUtils.isEmpty(layoutText.get("url_"+String.valueOf(btnCnt)))) {
								settingIntent = new Intent(Settings.ACTION_SETTINGS);
							} else {
								settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(layoutText.get("url_"+String.valueOf(btnCnt))));
							}
							settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								activity.startActivity(settingIntent);
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
							this.dismiss();
							activity.finish();
							break;
						default:
							this.dismiss();
							activity.finish();
							break;
					}
				break;
			}
		} else {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch(layoutText.get("action_"+String.valueOf(btnCnt))) {
						// In update popups action "1" always opens the button's URL, since there
						// is no countdown to check.
						case "1":
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(layoutText.get("url_"+String.valueOf(btnCnt))));
			                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                try {
			                    activity.startActivity(marketIntent);
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
					        this.dismiss();
					        activity.finish();
							break;
						case "2":
					        this.dismiss();
					        activity.finish();
							break;
						case "3":
							activity.runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						        	if(nspCallBack != null) {
										nspCallBack.noticeShowPopupCBWithData(ActiveUser.POPUP_STATE.CLOSE);
									}
						        }
						    });
							
							if(mlistener != null) {
								mlistener.onFinish();
							}
							this.dismiss();
							break;
						case "11":
							Intent settingIntent = null;
							
							if(android.text.TextUtils.isEmpty(layoutText.get("url_"+String.valueOf(btnCnt)))) {
								settingIntent = new Intent(Settings.ACTION_SETTINGS);
							} else {
								settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(layoutText.get("url_"+String.valueOf(btnCnt))));
							}
							settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								activity.startActivity(settingIntent);
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
							this.dismiss();
							activity.finish();
							break;
						default:
							this.dismiss();
							activity.finish();
							break;
					}
				break;
			}
		}
	}
	
	/**
	 * Calculate remaining TIME
	 * @param remain_time
	 * @return remaining time formatted as HH:MM:SS
	 */
	private String calTime(int remain_time)
	{
		// Example: 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 5, formatted as
		// "01:02:05". Hours above 99 print all their digits, so 360000 becomes "100:00:00".
		int hour, minute, second;
		hour = remain_time/60/60;
		minute = (remain_time - hour*60*60)/60;
		second = remain_time - (hour*60*60) - (minute*60);

		String cal_time = "";
		if(hour < 10) {
			cal_time += "0" + String.valueOf(hour) + ":";
		} else {
			cal_time += String.valueOf(hour) + ":";
		}

		if(minute < 10) {
			cal_time += "0" + String.valueOf(minute) + ":";
		} else {
			cal_time += String.valueOf(minute) + ":";
		}

		if(second < 10) {
			cal_time += "0" + String.valueOf(second);
		} else {
			cal_time += String.valueOf(second);
		}

		return cal_time;
	}
	
	/**
	  * Check if current device is a Tablet(Pad)
	  * @return boolean
	  */
	public boolean isTablet(Activity activity) {
		// Takes the shorter side so the result does not change with rotation, then divides pixels
		// by densityDpi. Integer division means 1080 px at 420 dpi gives 2 (phone) and 1600 px at
		// 320 dpi gives 5 (tablet); only 3 or more counts as a tablet.
		Point screenSize = getScreenSize(activity);
        
		int portrait_width_pixel = Math.min(screenSize.x, screenSize.y);
		int dots_per_virtual_inch = activity.getResources().getDisplayMetrics().densityDpi;

		// Truncation means a 2.9-inch short side still counts as a phone.
		int virtual_width_inch = portrait_width_pixel / dots_per_virtual_inch;

		return virtual_width_inch > 2;
	}
	
	/**
	 * x is the width and y the height in the current orientation, so they swap on rotation;
	 * callers that need a fixed value, such as isTablet, take the minimum.
	 */
	public  Point getScreenSize(Activity activity) {
		final Point retVal = new Point();
		
		int screenWidth = 0;
		int screenHeight = 0;
		
		View curView = activity.getWindow().getDecorView();
		
		// On API 11 and 12 the decor view's size is used, which is 0 until the window has been
		// laid out. All other levels use the resource display metrics.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
			screenWidth = curView.getWidth();
			screenHeight = curView.getHeight();
		} else {
			screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		}
		
		retVal.x = screenWidth;
		retVal.y = screenHeight;
		
		return retVal;
	}
	
}
