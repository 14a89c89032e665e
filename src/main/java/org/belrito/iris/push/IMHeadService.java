package org.belrito.iris.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;

import app.client.services.managers.ChatManager;

/**
 * While the app is in the background, shows the number of unread messages as a notification
 * that opens the home screen; the home screen stops the service when it comes back, and the
 * notification goes with it.
 */
public class IMHeadService extends Service {
    public static final int NOTIFICATION_ID = 1003;
    private static final String CHANNEL_ID = "im_head";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int unread = ChatManager.getInstance().getUnreadMessageCount();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (unread <= 0) {
            manager.cancel(NOTIFICATION_ID);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.support_im_head_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_top)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getResources().getQuantityString(R.plurals.support_unread_messages, unread, unread))
                .setNumber(unread)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
