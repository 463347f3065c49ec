/*
 * Turns an incoming push payload into a system notification on the task's background thread. The
 * task takes a Context and a payload, either a Bundle or a Map, and reports the message to
 * PushManager. Hidden messages are then handed back to PushManager. Visible ones are built, styled
 * and posted under the message's system id. A tap sends a broadcast limited to the app's own
 * package, carrying the message.
 */
package com.eltenix.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.eltenix.android.R;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushManager;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.NotificationStyler;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        // The task's result is always null; the work is done through side effects.
        return buildNotification(objects);
    }

    protected Notification buildNotification(Object... params) {

        // params[0] must be a Context and params[1] the payload; other types fail the casts.
        Context context = (Context) params[0];
        PushMessage msg = new PushMessage(extractPayload(params[1]));
        int systemId = msg.getSystemId();
        CoreLog.d("DTDPushMessages", "Message: " + msg);
        PushManager.getInstance().onMessageReceived(msg);
        // Hidden messages post nothing; only PushManager handles them.
        if (msg.isHidden()) {
            PushManager.getInstance().handleHiddenMessage(context, msg, null);
        } else {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PushStorage pushStorage = IOUtils.loadStorage(context, PushStorage.class, "PS", false);

            // Without a notification manager nothing is posted, although the message has already
            // been reported as received.
            if (notificationManager == null) {
                Log.e("ElteNix", "notificationManager is null");
                return null;
            }

            Intent clickIntent = createClickIntent(context);

            if (clickIntent == null) {
                return null;
            }
            // The whole message travels in the click intent, so the broadcast receiver can read it
            // back.
            clickIntent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", msg);
            // Sets the notification's channel
            Notification notification;
            String channel = msg.getChannel();
            // On API 26+ the default "_eltenix" channel is created once, so it is there as the
            // fallback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("_eltenix") == null) {
                notificationManager.createNotificationChannel(new NotificationChannel("_eltenix", context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel named by the message is used only if it already exists on the device;
                // otherwise the default channel is used.
                if (channel != null && notificationManager.getNotificationChannel(channel) != null)
                    builder = new Notification.Builder(context, channel);
                else
                    builder = new Notification.Builder(context, "_eltenix");
            } else {
                builder = new Notification.Builder(context);
            }
            // Extends the notification
            NotificationStyler styler = new NotificationStyler(context);
            styler.apply(builder, msg, pushStorage);

            // Sets the PendingIntent that handles a tap on the notification
            builder.setContentIntent(createClickPendingIntent(context,
                    clickIntent, systemId));

            // Builder.build() exists from API 16; older versions use getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Posting again with the same system id replaces the earlier notification.
            notificationManager.notify(systemId, notification);
        }
        return null;
    }


    private PendingIntent createClickPendingIntent(Context context, Intent notificationIntent, int systemId) {
        // The message's system id is the request code, so each notification has its own
        // PendingIntent and FLAG_UPDATE_CURRENT rewrites only that one's extras.
        return PendingIntent.getBroadcast(context, systemId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createClickIntent(Context context) {
        Intent notificationIntent = new Intent();
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.setAction("com.eltenix.android.push.CLICKED");
        return notificationIntent;
    }

    private HashMap<String, String> extractPayload(Object message) {
        HashMap<String, String> payload = new HashMap<>();
        // Bundle values are turned into strings with String.valueOf, so a null value becomes the
        // text "null". Any other payload is copied as a raw Map without type checks.
        if (message instanceof Bundle) {
            Bundle fcmBundle = (Bundle) message;
            for (String key : fcmBundle.keySet()) {
                payload.put(key, String.valueOf(fcmBundle.get(key)));
            }
        } else {
            payload = new HashMap<>((Map) message);
        }
        return payload;
    }
}
