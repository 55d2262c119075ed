/*
 * Turns each incoming Firebase message's data payload into an Intent of extras, tags it and
 * rewrites its noticeID, then lets PushConfig.setReceiveData adjust or veto it. An Intent that
 * survives goes either to the wake-lock path or to setPushType, and may then be rebroadcast inside
 * this app. A notification payload is only logged.
 */
package com.daldavel.module.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.module.push.PushConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        PushConfig.LogI("[FirebaseMsgService] From: " + remoteMessage.getFrom());
        Context context = getApplicationContext();
        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();

        if (data.size() > 0) {
            PushConfig.LogI("[FirebaseMsgService] Message data payload: " + data);

            Intent receiveIntent = new Intent();
            for(String key:data.keySet())
            {
                PushConfig.LogI(key + " = " + data.get(key));
                receiveIntent.putExtra(key, data.get(key));
            }
            receiveIntent.putExtra("isGCMPush", true);	// 내부에서 구분하기 위한 flag

            // Push notice IDs are offset by 1000000; 1100001 is used when the payload has no valid noticeID
            int noticeID = 1100001;
            try {
                // For example "42" gives 1000042, while a missing or non-numeric value throws and
                // keeps the default. The int put below replaces the original string extra of the
                // same key.
                noticeID = Integer.parseInt(receiveIntent.getStringExtra("noticeID")) + 1000000;
            } catch(Exception ex) {
            }
            receiveIntent.putExtra("noticeID", noticeID);

            receiveIntent = PushConfig.setReceiveData(context, receiveIntent);

            // A null result or an explicit false for isGCMOperation stops processing, and an
            // absent flag counts as true.
            if(receiveIntent == null || !receiveIntent.getBooleanExtra("isGCMOperation", true)) {
                return;
            }

            // Exactly one of the two display paths runs, and bScreenLock defaults to false.
            if(receiveIntent.getBooleanExtra("bScreenLock", false)) {
                PushConfig.LogI("[FirebaseMsgService] startPushWakeLock");
                PushConfig.startPushWakeLock(context, receiveIntent);
            } else {
                PushConfig.LogI("[FirebaseMsgService] setPushType");
                PushConfig.setPushType(context, receiveIntent);
            }

            String broadcastAction = receiveIntent.getStringExtra("broadcastAction");

            if (!TextUtils.isEmpty(broadcastAction)) {
                PushConfig.LogI("[FirebaseMsgService] start broadcasting");
                Intent broadcastIntent = new Intent(broadcastAction);
                // Carries every extra of the processed Intent, including the int noticeID.
                broadcastIntent.putExtras(receiveIntent);
                // Limits delivery to receivers in this app's own package.
                broadcastIntent.setPackage(context.getPackageName());

                PushConfig.LogI("[FirebaseMsgService] context.getPackageName() : " + context.getPackageName());

                context.sendBroadcast(broadcastIntent);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads get no handling beyond this log.
            PushConfig.LogI("[FirebaseMsgService] Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


}
