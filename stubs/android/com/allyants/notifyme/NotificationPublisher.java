// Small replacement of the NotifyMe library (com.allyants.notifyme) for this app:
// posts a kept reminder when its alarm fires.
package com.allyants.notifyme;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.net.URISyntaxException;

public class NotificationPublisher extends BroadcastReceiver {
    public static final String CHANNEL_ID = "notifyme";

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra(NotifyMe.EXTRA_KEY);
        if (key == null) {
            return;
        }
        Notification.NotificationDBHelper helper = new Notification.NotificationDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(Notification.NotificationDBHelper.TABLE_NAME, null,
                Notification.NotificationDBHelper.COLUMN_KEY + " = ?", new String[]{key},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return; // cancelled meanwhile
            }
            String title = cursor.getString(cursor.getColumnIndexOrThrow(Notification.NotificationDBHelper.COLUMN_TITLE));
            String content = cursor.getString(cursor.getColumnIndexOrThrow(Notification.NotificationDBHelper.COLUMN_CONTENT));
            int color = cursor.getInt(cursor.getColumnIndexOrThrow(Notification.NotificationDBHelper.COLUMN_COLOR));
            int ledColor = cursor.getInt(cursor.getColumnIndexOrThrow(Notification.NotificationDBHelper.COLUMN_LED_COLOR));
            String action = cursor.getString(cursor.getColumnIndexOrThrow(Notification.NotificationDBHelper.COLUMN_ACTION));

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setColor(color)
                        .setLights(ledColor, 1000, 1000)
                        .setAutoCancel(true);
                if (action != null) {
                    try {
                        Intent actionIntent = Intent.parseUri(action, 0);
                        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        builder.setContentIntent(PendingIntent.getActivity(context, key.hashCode(),
                                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                manager.notify(key.hashCode(), builder.build());
            }
            Notification.NotificationDBHelper.delete(db, key);
        } finally {
            cursor.close();
            db.close();
        }
    }
}
