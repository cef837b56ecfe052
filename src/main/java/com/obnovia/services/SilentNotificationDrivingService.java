/*
 * Listens to every posted notification and acts only while both the notification setting and the
 * trip status in commonFunctions are on. In that case it counts the notification, forwards
 * recognized messaging notifications and cancels it from the status bar. getNotificationCode maps
 * the posting package to a code, and notifications with a known code and usable text are sent as a
 * local broadcast with their title, text and subtext. The running count is read from and written
 * back to a stored value under "NotificationListener", so each call continues from the stored
 * count.
 */
package com.obnovia.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnovia.utils.commonFunctions;

public class SilentNotificationDrivingService extends NotificationListenerService {

    public int notificationCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Codes sent as the "Notification Code" extra. Every package not listed in getNotificationCode
     * gets OTHER_NOTIFICATIONS_CODE, which is never forwarded.
     */
    public final static class InterceptedNotificationCode {
        public final static int FACEBOOK_CODE = 1;
        public final static int WHATSAPP_CODE = 2;
        public final static int INSTAGRAM_CODE = 3;
        public final static int GMAIL_CODE = 4;
        public final static int SKYPE_CODE = 5;
        public final static int SKYPE_FB_CODE = 6;
        public final static int FACEBOOK_MESSENGER_CODE = 7;
        public final static int TELEGRAM_CODE = 8;
        public final static int OTHER_NOTIFICATIONS_CODE = 9;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (commonFunctions.getNotificationStatus(this)) {
            if (commonFunctions.getStatusTrip(this)) {
                // The stored count is read and incremented here but written back only when the
                // notification has extras.
                this.notificationCount = commonFunctions.getNotificationListener(getApplicationContext(), "NotificationListener");
                this.notificationCount++;

                int notificationCode = getNotificationCode(sbn);

                Bundle extras = sbn.getNotification().extras;

                try {
                    if (extras != null) {
                        commonFunctions.updateNotificationListener(getApplicationContext(), "NotificationListener", this.notificationCount);

                        if (notificationCode != InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE) {
                            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                            String subtext = text != null ? text.toString() : null;
                            // Nothing is forwarded when the text is missing or contains "mensajes
                            // nuevos" or "chats". Such notifications are still cancelled below.
                            if (subtext == null || subtext.contains("mensajes nuevos") || subtext.contains("chats") == true) {

                            } else {
                                Intent intent = new Intent("com.obnovia.services.SilentNotificationDrivingService");
                                intent.putExtra("Notification Code", notificationCode);
                                // Each value is prefixed with a newline, and a missing title or
                                // subtext becomes the text "\nnull" through string concatenation.
                                intent.putExtra(Notification.EXTRA_TITLE, "\n" + extras.getCharSequence(Notification.EXTRA_TITLE));
                                intent.putExtra(Notification.EXTRA_TEXT, "\n" + extras.getCharSequence(Notification.EXTRA_TEXT));
                                intent.putExtra(Notification.EXTRA_SUB_TEXT, "\n" + extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
                                // Sent through LocalBroadcastManager with appContext, so only
                                // receivers registered inside this app get it.
                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            }
                        }
                    }
                    // Every notification that passes the two gates is cancelled, filtered and
                    // unrecognized ones included, unless an earlier step in the try threw.
                    cancelNotification(sbn.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Compares the exact package name of the poster. Any name not in the list falls through to
     * OTHER_NOTIFICATIONS_CODE.
     */
    public final int getNotificationCode(StatusBarNotification sbn) {

        String packageName = sbn.getPackageName();
        if (packageName.equals("com.facebook.katana")) {
            return (InterceptedNotificationCode.FACEBOOK_CODE);
        } else if (packageName.equals("com.facebook.orca")) {
            return (InterceptedNotificationCode.FACEBOOK_MESSENGER_CODE);
        } else if (packageName.equals("com.instagram.android")) {
            return (InterceptedNotificationCode.INSTAGRAM_CODE);
        } else if (packageName.equals("com.whatsapp")) {
            return (InterceptedNotificationCode.WHATSAPP_CODE);
        } else if (packageName.equals("com.google.android.gm")) {
            return (InterceptedNotificationCode.GMAIL_CODE);
        } else if (packageName.equals("org.telegram.messenger")) {
            return (InterceptedNotificationCode.TELEGRAM_CODE);
        } else if (packageName.equals("com.skype.raider")) {
            return (InterceptedNotificationCode.SKYPE_CODE);
        } else if (packageName.equals("com.microsoft.office.lync15")) {
            return (InterceptedNotificationCode.SKYPE_FB_CODE);
        } else {
            return (InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE);
        }
    }

    /**
     * Set in onCreate and used for the local broadcast in onNotificationPosted.
     */
    public Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = getApplicationContext();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
