/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification. onMessageReceived
 * logs the sender, any data payload and any notification body. Only messages with a notification
 * part reach sendNotification, which builds a high-priority, auto-cancelling notification that
 * reopens MainActivity when tapped. Data-only payloads are logged but never shown.
 */
package com.zalmelio.maashakti;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zalmelio.maashakti.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        //Calling method to generate notification
        if (remoteMessage.getNotification() != null) {
            // Title and body are passed as received and may be null or blank; sendNotification
            // supplies a fallback title.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }


    /**
     * A null, empty or whitespace-only title such as " " becomes the maa_shakti_garba string. The
     * body is used both as the collapsed text and as the expanded BigTextStyle text.
     */
    private void sendNotification(String mTitle,String mMessage) {

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and clears the
        // activities above it. FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0 /* Request code */,resultIntent,PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle((mTitle == null || mTitle.trim().length() <= 0) ? getString(R.string.maa_shakti_garba) :mTitle)
                .setContentText(mMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mMessage)).setContentIntent(resultPendingIntent);

        // From Lollipop on, the small icon is the ic_noti drawable tinted with colorPrimary; older
        // versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_noti);
            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, mBuilder.build());
    }

}
