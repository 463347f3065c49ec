/*
 * Checks that a saved registration id is read back trimmed, and is treated as gone, giving an
 * empty string, once the app's version code changes.
 */
package com.eltenix.push.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationStorageTest {

    @Test
    public void registrationIdIsDroppedWhenTheAppVersionChanges() {
        Application app = RuntimeEnvironment.getApplication();
        PushRegistrationStorage.saveRegistrationId(app, " token-1 ");
        assertEquals("token-1", PushRegistrationStorage.getRegistrationId(app));

        // Bumping the package's versionCode by one makes the stored id stale without saving
        // anything new.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        assertEquals("", PushRegistrationStorage.getRegistrationId(app));
    }
}
