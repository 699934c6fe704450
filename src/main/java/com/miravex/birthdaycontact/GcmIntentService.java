/*
 * Handles GCM messages passed on by the wakeful receiver and turns them into local notifications.
 * onHandleIntent reads the message type and, for regular messages, the "type" extra. Send-error,
 * deleted and type "1" messages go to sendNotification, which builds its text from today's
 * birthday rows in the local database. Types "2" and "3" show the server's "message" text and open
 * HomeActivity with the message's extras. All three notification paths post under NOTIFICATION_ID,
 * so a new one replaces whichever of them is still showing, and once the branches finish the
 * receiver's wake lock is released.
 */
package com.miravex.birthdaycontact;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GcmIntentService extends IntentService {
    NotificationCompat.Builder builder;
    /**
     * Shared by all three notification methods, so each post from this service replaces the
     * previous one; NotificationService posts under 0 and so does not collide with these.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Reassigned from getSystemService right before each notify, so no method depends on another
     * having run first.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A message with no extras skips every branch, but still reaches the wake-lock release
        // below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are
             * not handled here are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("Services....", "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                String msg = extras.getString("message");
                String type = extras.getString("type");
                // type and msg are null when the server leaves them out; the string concatenation
                // logs them as "null", and equalsIgnoreCase on the literals below returns false
                // for a null type.
                Log.d("type", type + " " + msg);
                // Type "1" posts today's birthdays, "2" and "3" post the server's own text, and
                // any other type, or none, posts nothing.
                if ("1".equalsIgnoreCase(type)) {
                    // What sendNotification posts is built from today's birthday rows in the
                    // database; when there are none it posts nothing.
                    sendNotification("Received: " + msg);
                } else if ("2".equalsIgnoreCase(type)) {
                    showCustomNoti(extras);
                } else if ("3".equalsIgnoreCase(type)) {
                    showUserCustomNoti(extras);
                }
                Log.i("Services....", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Posts a notification listing today's birthdays, if there are any.
    private void sendNotification(String msg) {
        // createDataBase runs before the query; an IOException is only printed, and the query
        // below still runs.
        DBConnector dbConnector = DBConnector.getInstance(this);
        try {
            dbConnector.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<HashMap<String, String>> friendsBirthday = dbConnector.getTodaysBirthdayList();
        // An empty list posts nothing and leaves any earlier notification under this id in place.
        if (friendsBirthday.size() > 0) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            List<String> friendsName = new ArrayList<>();
            for (int i = 0; i < friendsBirthday.size(); i++) {
                friendsName.add(friendsBirthday.get(i).get("name"));
            }
            mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with no flags: if a matching PendingIntent for CalendarView already
            // exists, it is reused unchanged.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, CalendarView.class), 0);
            // List.toString gives "[A, B]", and stripping the brackets leaves "A, B". Two rows
            // therefore read "A, B are having birthday today.", while a single row reads "A
            // birthday is today".
            String message = friendsName.toString().replace("[", "").replace("]", "");
            if(friendsName.size()>1){
                message = message+ " are having birthday today.";
            }else{
                message = message+ " birthday is today";
            }
            // BigTextStyle lets a long list of names expand past the one-line content text, and
            // auto-cancel removes the notification once it is tapped.
            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(Constants.APP_LABEL)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setContentText(message).setSound(soundUri).setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Type "2": shows the server's "message" text and, when tapped, opens HomeActivity with the
     * type, message, link and a shownotify flag.
     */
    private void showCustomNoti(Bundle extras) {
        String message = extras.getString("message");
        String type = extras.getString("type");
        String link = extras.getString("link");

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentOpenWeb = new Intent(this, HomeActivity.class);
        intentOpenWeb.putExtra("type", type);
        intentOpenWeb.putExtra("shownotify",true);
        intentOpenWeb.putExtra("message", message);
        intentOpenWeb.putExtra("link", link);
        // putExtras runs after the explicit puts, so any key in the GCM bundle, including one
        // named shownotify, type, message or link, overwrites the value set just above.
        intentOpenWeb.putExtras(extras);
        intentOpenWeb.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Both custom methods use request code 0 and the same target activity, so they resolve to
        // one PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras, and FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intentOpenWeb, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(Constants.APP_LABEL)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message).setSound(soundUri).setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    /**
     * Type "3": works like showCustomNoti but adds no link or shownotify extra, so HomeActivity
     * gets only type, message and whatever the server bundle carries.
     */
    private void showUserCustomNoti(Bundle extras) {
        String message = extras.getString("message");
        String type = extras.getString("type");

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentOpenWeb = new Intent(this, HomeActivity.class);
        intentOpenWeb.putExtra("type", type);
        intentOpenWeb.putExtra("message", message);
        intentOpenWeb.putExtras(extras);
        intentOpenWeb.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intentOpenWeb, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(Constants.APP_LABEL)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message).setSound(soundUri).setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
