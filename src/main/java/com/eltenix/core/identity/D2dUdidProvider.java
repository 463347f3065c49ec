/*
 * Returns a device id stored in a private file named "store_for_udid", creating it on first use.
 * When the file is absent, it looks for the same relative path under each installed app's data
 * dir. If none is found, it generates a random UUID and saves whichever id it settled on. A null
 * context yields null without touching any files.
 */
package com.eltenix.core.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class D2dUdidProvider {

    public static final String DEFAULT_NAME = "a";

    public static String getUdid(Context context) {
        if (context == null) {
            return null;
        }
        String udid = readStoredValue(context, "store_for_udid");
        if (udid == null) {
            // readStoredValue returned null, so the stored file is absent or unreadable; only then
            // are other apps searched.
            udid = findInSiblingApps(context, "store_for_udid");
            if (udid == null) {
                udid = UUID.randomUUID().toString();
            }
            IOUtils.saveString(context, "store_for_udid", udid);
        }
        return udid;
    }

    private static String readStoredValue(Context context, String name) {
        String result = null;
        File file = context.getFileStreamPath(name);
        if (file.exists()) {
            result = IOUtils.loadString(file);
        }
        return result;
    }

    private static String findInSiblingApps(Context context, String name) {
        String result = null;
        File file = context.getFileStreamPath(name);
        try {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo current = null;
            try {
                current = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The search runs only when the canonical path starts with this app's dataDir. For
            // example, "/data/user/0/pkg/files/store_for_udid" with dataDir "/data/user/0/pkg"
            // leaves relPath "/files/store_for_udid".
            String relPath = file.getCanonicalPath();
            if ((current != null) && (relPath.startsWith(current.dataDir))) {
                relPath = relPath.substring(current.dataDir.length());
                List<ApplicationInfo> applicationInfoList = pm.getInstalledApplications(0);
                // A null list is skipped, leaving file at this app's own path.
                if (applicationInfoList != null) {
                    for (ApplicationInfo ai : applicationInfoList) {
                        File f = new File(ai.dataDir, relPath);
                        if (f.exists()) {
                            file = f;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also runs after an IOException. With no match, this reads this app's own file only
            // if it exists.
            if (file.exists()) {
                result = IOUtils.loadString(file);
            }
        }
        return result;
    }

}
