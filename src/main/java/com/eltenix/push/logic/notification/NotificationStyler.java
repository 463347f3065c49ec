package com.eltenix.push.logic.notification;

import android.app.Notification;
import android.content.Context;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.internal.ResourceLookup;
import com.eltenix.push.logic.PushStorage;

/**
 * Sets what a push notification shows: the message's title and text, and its icon.
 */
public class NotificationStyler {

    private Context context;

    public NotificationStyler(Context context) {
        this.context = context;
    }

    /**
     * The icon is the message's drawable; without one, or when the app lacks it, it is the app icon.
     */
    public void apply(Notification.Builder builder, PushMessage message, PushStorage pushStorage) {
        // A result of 0 means the message names no drawable, or the app has none by that name.
        int icon = ResourceLookup.getResourceId(context, "drawable", message.getIcon());
        // A small icon is always set, because Android refuses to post a notification without one.
        builder.setSmallIcon(icon != 0 ? icon : ResourceLookup.getResourceId(context, "drawable", null));
        // A null title or text leaves that line of the notification empty.
        builder.setContentTitle(message.getTitle());
        builder.setContentText(message.getText());
    }
}
