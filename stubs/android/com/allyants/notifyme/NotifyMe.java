// Small replacement of the NotifyMe library (com.allyants.notifyme) for this app:
// schedules a reminder notification with AlarmManager.
package com.allyants.notifyme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;

import java.util.Date;

public class NotifyMe {
    public static final String EXTRA_KEY = "com.allyants.notifyme.KEY";

    /** The alarm's broadcast; equal for equal keys so that cancel() can find it. */
    static PendingIntent alarmIntent(Context context, String key) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.setData(Uri.parse("notifyme:" + Uri.encode(key)));
        intent.putExtra(EXTRA_KEY, key);
        return PendingIntent.getBroadcast(context, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancel(Context context, String key) {
        SQLiteDatabase db = new Notification.NotificationDBHelper(context).getWritableDatabase();
        Notification.NotificationDBHelper.delete(db, key);
        db.close();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context, key));
        }
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String content = "";
        private int color = Color.BLACK;
        private int ledColor = Color.WHITE;
        private Date time;
        private String key;
        private Intent action;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) { this.title = title; return this; }

        public Builder content(String content) { this.content = content; return this; }

        public Builder color(int r, int g, int b, int a) { color = Color.argb(a, r, g, b); return this; }

        public Builder led_color(int r, int g, int b, int a) { ledColor = Color.argb(a, r, g, b); return this; }

        public Builder time(Date time) { this.time = time; return this; }

        public Builder key(String key) { this.key = key; return this; }

        /** The intent is started when the notification is tapped; text and flags are ignored. */
        public Builder addAction(Intent intent, String text, boolean dismiss, boolean collapse) {
            this.action = intent;
            return this;
        }

        public void build() {
            SQLiteDatabase db = new Notification.NotificationDBHelper(context).getWritableDatabase();
            Notification.NotificationDBHelper.save(db, key, title, content, color, ledColor, time.getTime(), action.toUri(0));
            db.close();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent(context, key));
            }
        }
    }
}
