/*
 * Keeps one device id per install in a private file named "store_for_udid". Before minting a UUID,
 * it looks for a file with the same relative path under the data dir of each installed app. A
 * found or generated id is written back, so later calls take the fast path through
 * readStoredValue.
 */
package com.eltenix.cheat.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Returns a device id kept in the app's files dir. When none is stored there, it reuses one found
 * under another installed app's data dir, else a new random UUID, and saves it.
 */
public class UdidStore {

    public static final String DEFAULT_NAME = "a";

    public static String getUdid(Context context) {
        // A null here means either no file, or whatever IOUtils.loadString returns for an
        // unreadable one.
        String udid = readStoredValue(context, "store_for_udid");
        if (udid == null) {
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

            // Only a canonical path that starts with this app's dataDir is searched. For example,
            // with dataDir "/data/user/0/pkg" and file "/data/user/0/pkg/files/store_for_udid",
            // relPath becomes "/files/store_for_udid", and that suffix is appended to every other
            // app's dataDir.
            String relPath = file.getCanonicalPath();
            if ((current != null) && (relPath.startsWith(current.dataDir))) {
                relPath = relPath.substring(current.dataDir.length());
                for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
                    File f = new File(ai.dataDir, relPath);
                    if (f.exists()) {
                        // The first existing match wins, in the order PackageManager lists the
                        // apps.
                        file = f;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after an IOException. If no match was found, file still points at this
            // app's own path and is read only if it exists.
            if (file.exists()) {
                result = IOUtils.loadString(file);
            }
        }
        return result;
    }

}
