package com.caldenor.everlink.frontend;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldenor.everlink.AppConstants;

/**
 * Receives the alarm that FollowUpRemidner schedules and posts the follow-up notification
 * that the alarm's intent carries.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(AppConstants.NOTIFICATION);
        int id = intent.getIntExtra(AppConstants.NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
