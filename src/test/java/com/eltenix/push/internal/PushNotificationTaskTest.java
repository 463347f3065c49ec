/*
 * Drives PushNotificationTask with string maps and a Bundle and checks, through Robolectric's
 * notification manager shadow, which payloads are posted and with which channel, title, small icon
 * and tap intent. The first test covers an existing channel, a fallback to the "_eltenix" channel
 * for an unknown one, and a hidden payload that posts nothing; the second checks that two
 * notifications posted in turn each keep their own tap message.
 */
package com.eltenix.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.eltenix.push.data.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTaskTest {

    @Test
    public void payloadIsShownOnItsChannelOrTheDefaultOneAndHiddenIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The "news" channel is created first so payload 7 names a channel that exists, unlike
        // payload 8's "unknown".
        manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_DEFAULT));

        HashMap<String, String> map = new HashMap<>();
        map.put("id", "7");
        map.put("title", "Sale");
        map.put("channel", "news");
        // get() blocks until each task has finished, so all three have posted, or not, before the
        // shadow is read.
        new PushNotificationTask().execute(app, map).get();
        // A Bundle with an int id is accepted as well as a string map, and its id 8 becomes the
        // notification id.
        Bundle bundle = new Bundle();
        bundle.putInt("id", 8);
        bundle.putString("channel", "unknown");
        new PushNotificationTask().execute(app, bundle).get();
        HashMap<String, String> hidden = new HashMap<>();
        hidden.put("id", "9");
        hidden.put("hidden", "true");
        new PushNotificationTask().execute(app, hidden).get();

        ShadowNotificationManager shadow = shadowOf(manager);
        // Two, not three: the hidden payload 9 is never posted.
        assertEquals(2, shadow.size());
        Notification shown = shadow.getNotification(7);
        assertEquals("news", shown.getChannelId());
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("_eltenix", shadow.getNotification(8).getChannelId());
        assertNull(shadow.getNotification(9));
    }

    @Test
    public void eachNotificationsTapCarriesItsOwnMessageAndAMissingIconFallsBackToTheAppIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String id : new String[]{"101", "102"}) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("icon", "missing");
            new PushNotificationTask().execute(app, map).get();
        }

        ShadowNotificationManager shadow = shadowOf(app.getSystemService(NotificationManager.class));
        for (int id : new int[]{101, 102}) {
            Notification shown = shadow.getNotification(id);
            PushMessage tapped = (PushMessage) shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE");
            assertEquals(id, tapped.getSystemId());
            // The icon name "missing" does not resolve, so the expected small icon is the app's
            // own icon.
            assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        }
    }
}
