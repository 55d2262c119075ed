package com.daldavel.module.push;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * Push settings and display. The user's push setting is the boolean "enabled" of the shared
 * preferences "push", on until set otherwise. A push shows as a notification whose title and text
 * are the payload's "title" and "message" and whose id is the intent's int "noticeID".
 */
public class PushConfig {
	private static final String TAG = "PushConfig";
	private static final String CHANNEL_ID = "push";
	
	public static void LogI(String msg) {
		Log.i(TAG, msg);
	}
	
	/**
	 * Fills in what the receiver of a push reads: isGCMOperation (the push setting), bScreenLock
	 * (the screen is off or locked) and broadcastAction (the action the game listens for).
	 */
	public static Intent setReceiveData(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		intent.putExtra("isGCMOperation", context.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("enabled", true));
		intent.putExtra("bScreenLock", !pm.isInteractive() || km.isKeyguardLocked());
		intent.putExtra("broadcastAction", context.getPackageName() + ".PUSH_RECEIVED");
		return intent;
	}
	
	public static void setPushType(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName()))
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"));
		nm.notify(intent.getIntExtra("noticeID", 0), builder.build());
	}
	
	/** Turns the screen on for five seconds, then shows the push as setPushType does. */
	public static void startPushWakeLock(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG).acquire(5000);
		setPushType(context, intent);
	}
}
