/*
 * Runs as a started, non-bindable foreground service that keeps a notification showing while it
 * lives. Each start builds the notification, creating its channel first, and promotes the service
 * with notification id 1, declaring the microphone service type on Android Q and above.
 */
package com.fenvenex.m2iEuropenew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

public class IDnowForegroundService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  /**
   * Creating a channel that already exists does nothing, so calling this on every start does not
   * duplicate the channel.
   */
  private Notification buildNotification() {
    NotificationChannel chan = new NotificationChannel("your_channel_id", "Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.createNotificationChannel(chan);

    return new Notification.Builder(this, "your_channel_id")
            .setContentTitle("Service is running")
            .setContentText("Foreground service is active")
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .build();
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The foreground service type argument is only available from Android Q
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    } else {
      startForeground(1, buildNotification());
    }

    // START_STICKY asks the system to recreate the service after killing it, calling
    // onStartCommand again with a null intent.
    return START_STICKY;
  }
}
