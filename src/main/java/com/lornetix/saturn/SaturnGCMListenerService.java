/*
 * Receives Google Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived reads the title and body strings from the message data and passes them to
 * showNotificationWithTitleAndBody, which builds a maximum-priority notification whose tap opens
 * HondaActivity. A separate helper can show a toast by posting to the main thread.
 */
package com.lornetix.saturn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;

public class SaturnGCMListenerService extends GcmListenerService {

    private static final String TAG = "SaturnGCMListenerSvc";
    /**
     * Bound to the main looper so that a toast can be shown from the worker thread that runs the
     * service's callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either key may be absent, and getString then returns null.
        String title = data.getString("title");
        String body = data.getString("body");
        Log.d(TAG, data.toString());
        showNotificationWithTitleAndBody(title, body);
    }

    private void showToastWithMessage(String message) {
        mHandler.post(new ToastRunnable(message));
    }

    /**
     * Carries the text to the main thread, where run shows it as a short toast using the
     * application context.
     */
    private class ToastRunnable implements Runnable {
        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Log.d("TOAST", "Making a toast, yup.");
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNotificationWithTitleAndBody(String title, String body) {
        Intent resultIntent = new Intent(this, HondaActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HondaActivity in its
        // task when the notification is tapped.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the PendingIntent can be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(resultPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id means each new message replaces the previous notification instead of adding
        // another one.
        int mId = 1337;
        mNotificationManager.notify(mId, mBuilder.build());
    }
}
