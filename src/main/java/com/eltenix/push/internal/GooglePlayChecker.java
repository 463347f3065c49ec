/*
 * Reports whether Google Play services are usable on the device, and tells the push listener why
 * when they are not.
 */
package com.eltenix.push.internal;

import android.content.Context;

import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayChecker {

    public static boolean isGooglePlayAvailable(Context context, PushListener pushListener) {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Any other result code, such as one for a missing or outdated services app, is logged
            // and included in the listener's failure message.
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                CoreLog.i("ElteNix", "This device is not supported. Code: " + resultCode);
                if (pushListener != null)
                    pushListener.onFailedToRegisteredForPushNotifications("This device is not supported. Code: " + resultCode);
                return false;
            }
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Google play services not available");
            if (pushListener != null)
                pushListener.onFailedToRegisteredForPushNotifications(e.getMessage());
            return false;
        } catch (Error e) {
            e.printStackTrace();
            if (pushListener != null)
                pushListener.onFailedToRegisteredForPushNotifications(e.getMessage());
            return false;
        }
    }
}
